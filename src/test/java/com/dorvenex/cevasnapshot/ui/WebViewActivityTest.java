/*
 * Follows the survey flow from start to end. WebViewActivity creates a new survey through the
 * service off the UI thread and then loads its page. When the page's link is followed, it opens
 * the main screen, which in survey mode hides the barcode row and Cancel. AsyncTask's serial
 * executor is blocked first, so the test can check that nothing is loaded before the service call
 * finishes.
 */
package com.dorvenex.cevasnapshot.ui;

import static com.dorvenex.cevasnapshot.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import com.dorvenex.cevasnapshot.R;
import com.dorvenex.cevasnapshot.global.Globals;
import com.dorvenex.cevasnapshot.global.WebServiceConstants;
import com.dorvenex.cevasnapshot.model.CEVALoginEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void surveyLoadsNewSurveyAndItsEndOpensMainScreenWithoutBarcode() throws Exception {
        // The survey is created for this user, user id and branch, which are set here in Globals
        // before the activity is built.
        Globals.LoginInfo = new CEVALoginEntity("ahmet", "1234");
        Globals.UserId = 7;
        Globals.branchId = "201";
        Globals.isSurvey = true;
        // the survey is created off the UI thread: the screen opens while the service is still busy
        CountDownLatch busy = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time, so this waiting task holds back the activity's
        // task queued after it until countDown; the 10-second await limits the hang if the test
        // stops early.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        WebViewActivity activity = Robolectric.setupActivity(WebViewActivity.class);
        WebView webView = activity.findViewById(R.id.webView);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        busy.countDown();
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);

        String surveyUrl = shadowOf(webView).getLastLoadedUrl();
        assertTrue(surveyUrl, surveyUrl.startsWith(new URL(new URL(WebServiceConstants.WS_URL_NEPHTYS), "/").toString()));
        // The loaded URL ends with =guid, and that value must equal Globals.Guid; 36 characters is
        // the length of a hyphenated UUID string.
        assertEquals(surveyUrl.substring(surveyUrl.indexOf('=') + 1), Globals.Guid);
        assertEquals(36, Globals.Guid.length());

        // the user fills the survey in and follows its one link
        String page;
        try (InputStream in = new URL(surveyUrl).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        // The href is resolved against the survey URL, so a relative link becomes absolute, as the
        // WebView would load it.
        String end = new URL(new URL(surveyUrl), link.group(1)).toString();
        // Calling the client's shouldOverrideUrlLoading plays the WebView's navigation to the end
        // link, and that navigation is where the activity opens the main screen.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, end);

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The started intent is passed to a new MainActivity, so it opens as it would after the
        // survey ends.
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(View.GONE, mainActivity.findViewById(R.id.layout_barkod).getVisibility());
        assertEquals(View.GONE, mainActivity.findViewById(R.id.btnCancel).getVisibility());
    }
}
