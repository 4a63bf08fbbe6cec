/*
 * Opens the system app-details settings page for this app as soon as it is created. When the user
 * comes back, it calls native OnSimpleActivityResult and finishes itself.
 */
package com.minomex.MobileNativeCode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

public class SimpleActivityForResult extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d("SimpleActivity", "---- SimpleActivity : " + "Call onCreate()" + "...");
		super.onCreate(savedInstanceState);
		
		// get package URI
		Uri packageUri = Uri.fromParts("package", this.getApplicationContext().getPackageName(), null);
		// configure intent to move AppSetting
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A URI of the form package:<name> tells the settings screen which app's details to show.
		intent.setData(packageUri);

		// go to my app detail setting page && wait user result
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("SimpleActivity", "---- SimpleActivity : " + "Call onActivityResult()" + "...");
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every result code. Leaving the settings page gives no grant or deny result, so
		// native code must check permissions again itself.
		OnSimpleActivityResult();
		finish();
	}

	public static native void OnSimpleActivityResult();
}
