/*
 * Shows a survey page in a WebView. AsyncTaskSurvey asks CreateSurveyWebService for a survey URL,
 * stores the text after its first '=' in Globals.Guid, and loads the URL on the main thread. The
 * client set in registerEventHandler opens MainActivity when a followed link's last path segment
 * equals Globals.SurveyResultUrl. It loads every other link in the same WebView.
 */
package com.dorvenex.cevasnapshot.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvenex.cevasnapshot.R;
import com.dorvenex.cevasnapshot.global.Globals;
import com.dorvenex.cevasnapshot.webservices.CreateSurveyWebService;

public class WebViewActivity extends Activity {

    private WebView webView;
    String surveyUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_web_view);
            init();
            loadWebView();
            // Must run after loadWebView, whose plain WebViewClient it replaces; in the reverse
            // order the link handling here would be lost.
            registerEventHandler();

        } catch (Exception e) {
            // Any setup exception is logged with a fixed message and none of its details.
            Log.e("hata","hata");
        }
    }

    private void init(){
        webView = findViewById(R.id.webView);

    }

    private void registerEventHandler(){
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Takes the text after the last '/', so any query string stays part of it; for a
                // URL ending in /x/y the segment is y.
                String lastPath = url.substring(url.lastIndexOf('/') + 1);

                if (lastPath.equals(Globals.SurveyResultUrl)) {
                    Intent mainIntent = new Intent(getApplicationContext(),
                            MainActivity.class);

                    startActivity(mainIntent);
                } else {
                    view.loadUrl(url);
                }
                // Returning true stops the WebView from loading the URL on its own, so the else
                // branch loads it explicitly.
                return true;
            }

        });
    }

    private void loadWebView(){
        try {

            // InsertSurvey runs off the UI thread; onPostExecute loads the page once surveyUrl and
            // Globals.Guid are set.
            new AsyncTaskSurvey().execute();

            WebViewClient client = new WebViewClient();
            webView.setWebViewClient(client);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(true);


        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private class AsyncTaskSurvey extends AsyncTask<String,Void,Void>{

        @Override
        protected Void doInBackground(String... params) {
            surveyUrl = CreateSurveyWebService.InsertSurvey(0,0,0,0,0,0);

            if(!surveyUrl.isEmpty()) {
                // The Guid is the text between the first and second '='. A non-empty URL with no
                // '=' is not loaded.
                String[] arrSplittedUrl = surveyUrl.split("=");
                if (arrSplittedUrl.length < 2) {
                    // cancel(false) makes AsyncTask call onCancelled instead of onPostExecute,
                    // which is why such a URL is never loaded.
                    cancel(false);
                    return null;
                }
                Globals.Guid = arrSplittedUrl[1];
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // An empty string from InsertSurvey is still loaded as given, and Globals.Guid keeps
            // its earlier value.
            webView.loadUrl(surveyUrl);

            super.onPostExecute(aVoid);
        }
    }

}
