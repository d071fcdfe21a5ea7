/*
 * Downloads a file over HTTP GET on a background thread and saves it in the app's cache directory.
 * When it finishes, it passes the saved file's absolute path to an optional listener on the UI
 * thread. The path is null if anything failed.
 */
package com.tormeria;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileAsync extends AsyncTask<String, String, String> {

    private Context context;
    private String url = "";
    private DownloadLitenner litenner;

    public DownloadFileAsync(Context context, String url) {
        this(context, url, null);
    }

    public DownloadFileAsync(Context context, String url, DownloadLitenner litenner) {
        this.context = context;
        this.url = url;
        this.litenner = litenner;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    /**
     * The bytes are fetched from the first argument passed to execute, but the file name comes
     * from the constructor's url.
     */
    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();

            connection.setRequestMethod("GET");
            connection.connect();
            File mFolder = context.getCacheDir();
            File mFile = new File(mFolder, this.url.substring(this.url.lastIndexOf("/") + 1));
            // getting file length
            int lenghtOfFile = connection.getContentLength();

            try (FileOutputStream fileOutput = new FileOutputStream(mFile);
                 InputStream inputStream = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                long total = 0;
                int bufferLength = 0;

                // read returns -1 at end of stream, which ends the loop.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    total += bufferLength;
                    // Sends the percentage received so far. For example, 512 of 2048 bytes
                    // publishes "25".
                    publishProgress("" + (int) (total * 100 / lenghtOfFile));
                    fileOutput.write(buffer, 0, bufferLength);
                }
            } finally {
                // try-with-resources closes both streams before this finally block disconnects.
                connection.disconnect();
            }
            return mFile.getAbsolutePath();

        } catch (Exception e) {
            // Any exception is logged and control falls through to return null.
            Log.e("反馈", String.valueOf(e.getMessage()));
        }

        return null;

    }

    protected void onProgressUpdate(String... progress) {


    }

    @Override
    protected void onPostExecute(String path) {

        // Without a listener the result is dropped.
        if (litenner != null)
            litenner.onFilsh(path);

    }

    public interface DownloadLitenner {
        public void onFilsh(String path);
    }
}
