package com.dorvenex.cevasnapshot.ui;

import static com.dorvenex.cevasnapshot.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        Globals.LoginInfo = new CEVALoginEntity("ahmet", "1234");
        activity = Robolectric.setupActivity(BranchActivity.class);
        spinner = activity.findViewById(R.id.spinner1);
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
    }

    @Test
    public void spinnerListsBranchesOfOrdinaryAndSurveyApplications() {
        SpinnerAdapter adapter = spinner.getAdapter();
        assertEquals("Snapshot Merkez", adapter.getItem(0).toString());
        assertEquals("İstanbul Depo", adapter.getItem(1).toString());
        assertEquals("Anket Şube", adapter.getItem(2).toString());
    }

    @Test
    public void saveSetsBranchAndOpensSurveyOrMainScreen() {
        spinner.setSelection(2);
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("ANK", Globals.branchCode);
        assertEquals("anket", Globals.applicationCode);
        assertEquals("20", Globals.applicationId);
        assertEquals("201", Globals.branchId);
        assertEquals("Anket Şube", Globals.branchName);
        assertTrue(Globals.isSurvey);
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        spinner.setSelection(1);
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("IST", Globals.branchCode);
        assertFalse(Globals.isSurvey);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
