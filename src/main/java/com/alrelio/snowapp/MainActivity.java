/*
 * Shows the web page named by the url key of the appConfig asset in a WebView, and saves any
 * download the page starts to the public Download folder. onCreate loads the config, then sets up
 * the WebView and its download callback before loading the page. download hands the URL, the
 * User-Agent and the target path to DownloadTask and reports the outcome in a toast.
 */
package com.alrelio.snowapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alrelio.snowapp.common.AndroidBug5497Workaround;
import com.alrelio.snowapp.common.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Properties;

/**
 * Main screen: a WebView showing the app's web page (key url in assets/appConfig). Downloads that
 * the page starts are saved to the public Download folder by DownloadTask.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Properties properties = new Properties();
        // On a read error the trace is printed and setup goes on with whatever keys were loaded.
        try (InputStream in = getAssets().open("appConfig")) {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebView webView = findViewById(R.id.activity_main_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面在应用内打开, 不跳转到浏览器
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // guessFileName prefers the Content-Disposition header, else the URL and MIME
                // type; with no header, .../report.txt sent as text/plain gives report.txt.
                download(url, userAgent, URLUtil.guessFileName(url, contentDisposition, mimetype));
            }
        });
        webView.loadUrl(properties.getProperty("url"));
        // The empty JSONObject carries no y entry, the key MainActivityTest uses to ask for a
        // one-time scroll.
        AndroidBug5497Workaround.assistActivity(this, new JSONObject());
    }

    /**
     * 下载文件到公共下载目录, 并提示结果
     */
    private void download(String url, String userAgent, String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Only the User-Agent header is passed, so the server sees the WebView's agent string.
        new DownloadTask(Collections.singletonMap("User-Agent", userAgent), new DownloadTask.OnTaskListener() {
            @Override
            public void onFailed(Exception e) {
                // onFailed runs on the worker thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(String path) {
                Toast.makeText(MainActivity.this, "文件已保存到 " + path, Toast.LENGTH_LONG).show();
            }
        }).execute(url, new File(dir, fileName).getPath());
    }
}
