package com.minomex.MobileNativeCode;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * All state is static, so only one download runs at a time; a new DownloadFile call overwrites the
 * fields of the previous one.
 */
public class MobileNativeDownloader
{
    public static Handler ThreadHandler;
    public static volatile Runnable RunTask;

    public static HandlerThread WorkerThread;
    /**
     * The worker loop reads this before each read; Pause and Resume only change this flag.
     */
    public static volatile boolean IsPaused;

    public static String URL = "";
    public static String FileName = "";
    public static String DownloadPath = "";
    public static long FileSize;


    //Worker Thread Handler Start
    static void DownloadFile(Activity activity, String trgUrl, String trgFileName, String trgFilePath, long trgFilesize)
    {
        IsPaused = false;

        URL = trgUrl;
        FileName = trgFileName;
        DownloadPath = trgFilePath;
        FileSize = trgFilesize;

        // 이 스레드가 백그라운드 작업이 수행될 스레드
        WorkerThread = new HandlerThread("MobileNativeDownloader");
        // As a daemon thread it does not keep the process alive, and its minimum priority keeps it
        // from competing with the game threads.
        WorkerThread.setDaemon(true);
        WorkerThread.setPriority(Thread.MIN_PRIORITY);
        WorkerThread.start();

        ThreadHandler = new Handler(WorkerThread.getLooper());
        RunTask = new Runnable()
        {
            @Override
            public void run()
            {
                HttpURLConnection conn = null;
                FileOutputStream fileOutput = null;
                try
                {
                    Log.d("Patch", "Try File Download, FileName = " + FileName + ", URL = " + URL);

                    // Create URL.
                    java.net.URL url = new URL(URL);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.connect();

                    // Save file path.
                    File file_path = new File(DownloadPath);
                    if (!file_path.exists()) {
                        file_path.mkdirs();
                    }

                    // Open file stream.
                    File file = new File(DownloadPath + "/" + FileName);
                    // FileOutputStream truncates any existing file with the same name, so each
                    // attempt starts from zero bytes.
                    fileOutput = new FileOutputStream(file);

                    // Get the content stream.
                    InputStream inputStream = conn.getInputStream();

                    // Download loop.
                    int bufferSize = 1024 * 4;
                    byte[] buffer = new byte[bufferSize];
                    long totalRead = 0;

                    long lastTime = System.currentTimeMillis();

                    Log.d("Patch", "start Downloading... (" + totalRead + "/" + FileSize + ")");

                    // Completion depends on the FileSize the caller passes in, not on a length
                    // from the server; a smaller size ends the loop early, and a stream that ends
                    // before a larger size fails the download.
                    while (totalRead < FileSize)
                    {
                        // A stopped or replaced task ends with no callback; finally closes its file.
                        if (RunTask != this)
                        {
                            return;
                        }

                        // While paused, nothing is read and the connection stays open.
                        if (IsPaused)
                        {
                            continue;
                        }

                        int bytesRead = inputStream.read(buffer);
                        if (bytesRead > 0)
                        {
                            fileOutput.write(buffer, 0, bytesRead);

                            totalRead += bytesRead;

                            long curTime = System.currentTimeMillis();
                            double UpdateDur = (curTime - lastTime) / 1000.0;

                            // Status callbacks go out at most once every 0.5 s; a 4 KB read 200 ms
                            // after the last report adds bytes but sends no callback.
                            if (UpdateDur >= 0.5)
                            {
                                lastTime = curTime;

                                Log.d("MobileNativeDownloader", "Downloading... " + FileName + "(" + totalRead + "/" + FileSize + "), From = " + URL);
                                // Native Callback Status.
                                OnNativeDownloadStatus(false, URL, FileName, DownloadPath, totalRead, FileSize);
                            }
                        }
                        else if (bytesRead < 0)
                        {
                            throw new IOException("Stream ended at " + totalRead + "/" + FileSize);
                        }
                    }

                    fileOutput.close();

                    Log.d("Patch", "Download Complete!!! File = " + FileName + "(" + totalRead + "/" + FileSize + "), From = " + URL);
                    // Terminate runs before the completion callback, so the handler and thread are
                    // already cleared when native code reacts.
                    Terminate();

                    // Native Callback Status.
                    OnNativeDownloadComplete(true, "Success");
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                    Log.d("Patch", "Catch MalformedURLException, Exception = " + e.getMessage());

                    Terminate();
                    OnNativeDownloadComplete(false, e.getMessage());
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    Log.d("Patch", "Catch IOException, Exception = " + e.getMessage());

                    Terminate();
                    OnNativeDownloadComplete(false, e.getMessage());
                }
                finally
                {
                    // Closes the file after a failed read or write too, and always the connection.
                    try
                    {
                        if (fileOutput != null) fileOutput.close();
                    }
                    catch (IOException ignored)
                    {
                    }
                    if (conn != null) conn.disconnect();
                }
            }
        };

        ThreadHandler.post(RunTask);
    }

    static void Pause()
    {
        Log.d("Patch", "Downloader HandlerTask Paused.");
        IsPaused = true;
    }

    static void Resume()
    {
        Log.d("Patch", "Downloader HandlerTask Resumed.");
        IsPaused = false;
    }

    static void Stop()
    {
        Log.d("Patch", "Downloader HandlerTask Stoped.");
        IsPaused = true;

        Terminate();
    }

    static void Terminate()
    {
        Log.d("Patch", "Remove TheadHander.");
        // Passing null removes every pending post and message on this handler.
        ThreadHandler.removeCallbacksAndMessages(null);

        Log.d("Patch", "Unbine RunTask.");
        RunTask = null;

        Log.d("Patch", "Try WorkerThread Quit...");

        // Thread 종료, 종료하겠습니다 경고
        if (WorkerThread != null)
        {
            // quitSafely lets the task that is running finish first; Terminate is called from
            // inside that task, or by Stop, whose task then ends at its next turn of the loop.
            WorkerThread.quitSafely();
            WorkerThread = null;

            Log.d("Patch", "WorkerThread Quitted.");
        }
    }
    //Worker Thread Handler Ends


    //Native Call for status update, complete and error.
    public static native void OnNativeDownloadStatus(boolean IsFinished, String FileURL, String FileName, String FilePath, long DownloadedSize, long FullSize);
    public static native void OnNativeDownloadComplete(boolean IsSuccess, String FailedReason);
}
