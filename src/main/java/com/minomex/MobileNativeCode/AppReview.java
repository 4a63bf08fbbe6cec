package com.minomex.MobileNativeCode;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;


/**
 * Starts the Play in-app review flow and reports the outcome to native code through
 * CallBackCppAndroid.
 */
public class AppReview 
{
    /**
     * Each call creates its own ReviewManager; on either path native code gets exactly one
     * callback, "Success" or "Failed".
     */
    public static void requestReview(Activity activity) 
    {
        Log.d("InAppReview","Call AppReview::requestReview()");

        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() 
        {
            @Override
            public void onComplete(Task<ReviewInfo> task) 
            {
                Log.d("InAppReview","Call AppReview::onComplete()");

                // Here request and task refer to the same task, so checking request is the same as
                // checking task.
                if (request.isSuccessful()) 
                {
                    Log.d("InAppReview","Request Successed.");

                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = request.getResult();
                    // The review flow can only launch with the ReviewInfo from a successful
                    // request, so it starts inside this branch.
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() 
                    {
                        @Override
                        public void onComplete(Task<Void> task) 
                        {
                            // "Success" means only that the flow ended, because the API does not
                            // say whether a review was left or the dialog shown.
                            Log.d("InAppReview","Review Flow completed.");

                            // The flow has finished. The API does not indicate whether the user
                            // reviewed or not, or even whether the review dialog was shown. Thus, no
                            // matter the result, we continue our app flow.

                            CallBackCppAndroid("Success");
                        }
                    });
                } 
                else 
                {
                    // getException() is read only on this failure path, where the task did not
                    // succeed.
                    Log.d("InAppReview","Request failed." + request.getException().getMessage());
                    // There was some problem, continue regardless of the result.
                    CallBackCppAndroid("Failed");
                }
            }
        });   
    }



    /**
     * Same sequence as requestReview, but FakeReviewManager shows no real review dialog, so native
     * callbacks can be tested.
     */
    public static void requestFakeReview(Activity activity) 
    {
        Log.d("InAppReview","Call AppReview::requestFakeReview()");

        ReviewManager manager = new FakeReviewManager(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() 
        {
            @Override
            public void onComplete(Task<ReviewInfo> task) 
            {
                Log.d("InAppReview","Call AppReview::onComplete()");

                if (request.isSuccessful()) 
                {
                    Log.d("InAppReview","Request Successed.");

                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = request.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() 
                    {
                        @Override
                        public void onComplete(Task<Void> task) 
                        {
                            Log.d("InAppReview","Review Flow completed.");

                            // The flow has finished. The API does not indicate whether the user
                            // reviewed or not, or even whether the review dialog was shown. Thus, no
                            // matter the result, we continue our app flow.

                            CallBackCppAndroid("Success");
                        }
                    });
                } 
                else 
                {
                    Log.d("InAppReview","Request failed." + request.getException().getMessage());
                    // There was some problem, continue regardless of the result.
                    CallBackCppAndroid("Failed");
                }
            }
        });   
    }


    //Native Call on InApp review Finished.
    public static native void CallBackCppAndroid(String StatusStr);
}
