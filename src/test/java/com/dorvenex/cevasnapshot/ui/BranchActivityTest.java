/*
 * Checks the branch screen for a logged-in user. The spinner is filled from the service's branch
 * list. Save stores the picked branch in Globals and then opens either the survey web view or the
 * main screen, depending on whether that branch's application is a survey. The branch list loads
 * off the UI thread, and the application check after Save runs there too, so setup and each Save
 * wait for their results instead of reading them at once.
 */
package com.dorvenex.cevasnapshot.ui;

import static com.dorvenex.cevasnapshot.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.dorvenex.cevasnapshot.R;
import com.dorvenex.cevasnapshot.global.Globals;
import com.dorvenex.cevasnapshot.model.CEVALoginEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BranchActivityTest {

    private BranchActivity activity;
    private Spinner spinner;

    @Before
    public void openBranchesOfLoggedInUser() throws Exception {
        // The user is put in Globals before the activity is built, since its branch list is
        // requested while it opens.
        Globals.LoginInfo = new CEVALoginEntity("ahmet", "1234");
        activity = Robolectric.setupActivity(BranchActivity.class);
        spinner = activity.findViewById(R.id.spinner1);
        // The adapter is null until the load finishes, hence the null check before the count. This
        // user gets four entries, and Snapshot Merkez appears twice: once under the ordinary
        // application and once under the survey one.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 4);
    }

    @Test
    public void spinnerListsBranchesOfOrdinaryAndSurveyApplications() {
        SpinnerAdapter adapter = spinner.getAdapter();
        assertEquals("Snapshot Merkez", adapter.getItem(0).toString());
        assertEquals("İstanbul Depo", adapter.getItem(1).toString());
        assertEquals("Anket Şube", adapter.getItem(2).toString());
        assertEquals("Snapshot Merkez", adapter.getItem(3).toString());
    }

    /** Waits for the screen that Save opens once the application type is known. */
    private String nextScreen() throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that peek only looked at, so each later Save
        // in the same test sees only the screen that it opened itself.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void saveSetsBranchAndOpensSurveyOrMainScreen() throws Exception {
        spinner.setSelection(2);
        activity.findViewById(R.id.btnSave).performClick();
        // the type check runs off the UI thread
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(WebViewActivity.class.getName(), nextScreen());
        assertEquals("ANK", Globals.branchCode);
        assertEquals("anket", Globals.applicationCode);
        assertEquals("20", Globals.applicationId);
        assertEquals("201", Globals.branchId);
        assertEquals("Anket Şube", Globals.branchName);
        assertTrue(Globals.isSurvey);

        spinner.setSelection(1);
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertEquals("IST", Globals.branchCode);
        assertFalse(Globals.isSurvey);

        // the survey application has this branch too; the one picked keeps its own application
        spinner.setSelection(0);
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertEquals("kronos", Globals.applicationCode);
        assertEquals("10", Globals.applicationId);
        assertFalse(Globals.isSurvey);
    }
}
