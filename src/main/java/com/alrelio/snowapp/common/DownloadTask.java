/*
 * Downloads a URL to a local file on the AsyncTask worker thread. execute takes the URL first and
 * the target path second, and optional headers are copied onto the HttpURLConnection as request
 * properties. The response body is streamed to the path in 10 KB chunks. Errors go to onFailed on
 * the worker thread and cancel the task; onSuccess with the path comes from onPostExecute.
 */
package com.alrelio.snowapp.common;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 文件下载任务
 */
public class DownloadTask extends AsyncTask<String, Void, Void> {

    public interface OnTaskListener {
        void onFailed(Exception e);

        void onSuccess(String path);
    }

    /**
     * Set from the execute parameters in doInBackground and read back in onPostExecute.
     */
    private String mUrl;
    private String mPath;
    private Map<String, String> mHeader;
    private OnTaskListener mListener;

    public DownloadTask(OnTaskListener listener) {
        mListener = listener;
    }

    /**
     * Each entry becomes a request property; a null map means no extra headers.
     */
    public DownloadTask(Map<String, String> header, OnTaskListener listener) {
        mHeader = header;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(String... params) {
        HttpURLConnection connection = null;
        OutputStream file = null;
        // At least two parameters are required; fewer throws here, outside the try, so onFailed is
        // not called.
        mUrl = params[0];
        mPath = params[1];
        try {
            URL url = new URL(mUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 15000 ms; an expiry throws into the catch below and reaches
            // onFailed.
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            if (mHeader != null) {
                for (Map.Entry<String, String> entry : mHeader.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // When external storage is not mounted, the connection is never opened, no file is
            // written and the download fails.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // getInputStream sends the request and throws an IOException for an HTTP error
                // status, which is reported through onFailed.
                InputStream inputStream = connection.getInputStream();
                // Creates the target file or truncates an existing one.
                file = new FileOutputStream(mPath);
                byte[] buffer = new byte[1024 * 10];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    file.write(buffer, 0, len);
                }
                inputStream.close();
            } else {
                throw new IOException("External storage is not mounted");
            }
        } catch (Exception e) {
            // Runs on the worker thread, so the listener must hand any UI work to the main thread
            // itself.
            mListener.onFailed(e);
            // A cancelled task skips onPostExecute, so a failed download does not report success too.
            cancel(false);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e) {
                    // A failed close is also reported and cancels the task, so a fully read body
                    // still counts as a failure; if both the transfer and the close fail, onFailed
                    // is called twice.
                    mListener.onFailed(e);
                    cancel(false);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread and only when the task was not cancelled.
        mListener.onSuccess(mPath);
    }

}
