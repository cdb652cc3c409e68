/*
 * Lets the signed-in user pick a branch and application, then opens either a survey web view or
 * the main screen. On creation it binds the spinner and save button. While the shared branch name
 * list is empty, it starts a background fetch that refills the shared application list and binds
 * it to the spinner when done. Saving copies the chosen entry's codes and ids into the shared
 * globals. A second background task then asks the service whether the application is a survey and
 * starts the matching activity.
 */
package com.dorvenex.cevasnapshot.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.dorvenex.cevasnapshot.R;
import com.dorvenex.cevasnapshot.global.Globals;
import com.dorvenex.cevasnapshot.model.Application;
import com.dorvenex.cevasnapshot.webservices.WebServiceProcess;

import java.io.IOException;
import java.util.ArrayList;

public class BranchActivity extends Activity implements AdapterView.OnItemSelectedListener {
    /**
     * Request code matched in onActivityResult; a result carrying it refreshes the shared
     * credentials and reloads the list.
     */
    private static final int LOGIN_ACTION_CODE = 1;
    private Spinner spinner1;
    private Application[] applicationList;
    private Button btnSave;
    /**
     * Set to a job name before the background task starts and cleared after its post-execute step,
     * so both halves of AsyncCallWebService run the same work.
     */
    private String AsyncCallWebServiceCode = "";

    /* Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch);
        init();
        registerEventHandlers();
        getValues();
    }

    public void init() {
        spinner1 = findViewById(R.id.spinner1);
        btnSave = findViewById(R.id.btnSave);
    }

    public void registerEventHandlers() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Matches the spinner item to the shared list by both branch id and application
                // id. If several entries match, the last one wins; if none matches, the globals
                // keep their earlier values.
                Application selectedApp = (Application) spinner1.getSelectedItem();
                for (Application app : Globals._Application) {
                    if (app.BranchId.equals(selectedApp.BranchId) && app.ApplicationId.equals(selectedApp.ApplicationId)) {
                        Globals.branchCode = app.BranchCode;
                        Globals.applicationCode = app.ApplicationCode;
                        Globals.applicationId = app.ApplicationId;
                        Globals.branchId = app.BranchId;
                        Globals.branchName = app.BranchName;
                    }
                }
                // Survey applications open in the web view instead of the main screen, once the
                // check answers.
                try {
                    AsyncTaskCheckSurvey asyncTaskCheckSurvey = new AsyncTaskCheckSurvey();
                    asyncTaskCheckSurvey.execute();
                } catch (Exception e){
                    // Only an exception thrown while creating or starting the task lands here; the
                    // task's own work runs later on another thread.
                    Globals.isSurvey = false;
                }
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any result other than RESULT_OK, including a cancel, is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case LOGIN_ACTION_CODE:
                // Takes the credentials returned as extras, then runs the same load as onCreate.
                Globals.LoginInfo.UserName = data.getStringExtra("UserName");
                Globals.LoginInfo.Password = data.getStringExtra("Password");
                getValues();
        }
    }

    public void getValues() {
        // Fetches only while the name list is empty. setApplicationList then runs at once, before
        // the fetch ends, binding any list already held; onPostExecute binds again once the fetch
        // is done.
        if (Globals.branchNameList.length == 0) {
            AsyncCallWebServiceCode = "GET_APPLICATIONS_WS";
            AsyncCallWebService task = new AsyncCallWebService();
            task.execute();
        }
        try {
            setApplicationList();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void getApplications() throws IOException {
        try {
            // Starts a fresh shared list, so entries from an earlier fetch are dropped before the
            // two calls, with arguments 0 and 2, run in that order.
            Globals._Application = new ArrayList<Application>();
            WebServiceProcess.GetApplicationList(0);
            WebServiceProcess.GetApplicationList(2);
        } catch (Exception e) {
            // A failure in either call is logged and not rethrown, leaving the list with whatever
            // it holds at that point.
            Log.e("Hata !", "Kullanıcı rol hatası !");
        }
    }

    public void setApplicationList() throws IOException {
        try {
            // With no list yet, the spinner keeps its current adapter. The adapter shows each
            // entry through Application.toString, which is the branch name.
            if (Globals._Application != null) {
                ArrayAdapter adapter = new ArrayAdapter(this,
                        android.R.layout.simple_spinner_item, Globals._Application);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner1.setAdapter(adapter);
            }

        } catch (Exception e) {
            Log.e("Hata !", "Uygulama Listesi Hatası !");
        }
    }

    public class AsyncCallWebService extends android.os.AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // Compared by reference. This matches because the field was set from the same
                // literal, and Java interns string literals.
                if (AsyncCallWebServiceCode == "GET_APPLICATIONS_WS") {
                    getApplications();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            try {
                if (AsyncCallWebServiceCode == "GET_APPLICATIONS_WS") {
                    setApplicationList();
                    // Cleared only after the list has been bound.
                    AsyncCallWebServiceCode = "";
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class AsyncTaskCheckSurvey extends android.os.AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... strings) {
            // Runs off the main thread because it calls the service; the answer goes into the
            // shared flag that onPostExecute reads.
            Globals.isSurvey = WebServiceProcess.CheckApplicationType(Globals.applicationId);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Void result) {
            // Survey applications open WebViewActivity and all others open MainActivity. This
            // activity is not finished, so it stays on the back stack.
            Intent intent = null;
            if (Globals.isSurvey) {
                intent = new Intent(BranchActivity.this, WebViewActivity.class);
            } else {
                intent = new Intent(BranchActivity.this, MainActivity.class);
            }
            startActivity(intent);
        }

    }

    /**
     * Selection changes do nothing here; the choice is read only when save is pressed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
