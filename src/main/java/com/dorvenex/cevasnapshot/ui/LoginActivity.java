/*
 * Signs the user in. It restores remembered credentials from the default shared preferences,
 * checks the network and that both fields are filled, then calls the authentication service on a
 * background task while a progress dialog shows. On success it saves the user code, saves or
 * removes the password according to the remember-me box, copies the credentials into the shared
 * login entity and opens BranchActivity. On failure it shows an error dialog. It also requests
 * camera and storage permissions when the screen is created.
 */
package com.dorvenex.cevasnapshot.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvenex.cevasnapshot.R;
import com.dorvenex.cevasnapshot.global.Globals;
import com.dorvenex.cevasnapshot.util.AlertDialogCreator;
import com.dorvenex.cevasnapshot.util.Helper;
import com.dorvenex.cevasnapshot.webservices.WebServiceProcess;

public class LoginActivity extends Activity {
    /**
     * Static, so every instance shares it; loginProcess sets it, and the background task and
     * setActivityResult read it.
     */
    private static String userName;
    private static String password;
    /**
     * Holds the service's answer as text; the login succeeds only when it equals "true".
     */
    private static String isLoggedIn;
    private static boolean isAppAuthorized;
    private AlertDialogCreator alert = new AlertDialogCreator();
    private Button btnLogin;
    private TextView txtUserName;
    private TextView txtPassword;
    private CheckBox chkRememberMe;
    private ProgressDialog progressDialog;

    public void init() {
        txtUserName = findViewById(R.id.txtUsername);
        txtPassword = findViewById(R.id.txtPassword);
        btnLogin = findViewById(R.id.btnLogin);
        chkRememberMe = findViewById(R.id.chkRememberMe);
    }

    public void registerEventHandlers() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginProcess();
            }
        });

        txtPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acts only on key-down, so one Enter press starts one login rather than two.
                // Returning false lets the field still handle the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            loginProcess();
                    }
                }
                return false;
            }
        });
    }

    private void loginProcess() {
        // Without a reported network connection, this method stops before reading the fields.
        if (!Helper.isNetworkAvailable(LoginActivity.this)) {
            return;
        }
        userName = txtUserName.getText().toString();
        password = txtPassword.getText().toString();

        // An empty user name or password shows an alert and skips the call; input made only of
        // spaces counts as filled.
        if (userName.length() == 0 || password.length() == 0) {
            alert.showAlertDialog(LoginActivity.this, "Kullanici Bilgileri Hatali",
                    "Kullanici adi ve sifre bos olamaz.", false);
        } else {
            // The dialog is dismissed in the task's onPostExecute, on both the success and the
            // failure path.
            progressDialog = ProgressDialog.show(LoginActivity.this, "", "Kontrol ediliyor...");
            new AsyncCallWebService().execute();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getActionBar().hide();
        init();
        registerEventHandlers();

        // Requests camera and storage read access together under request code 1, which
        // onRequestPermissionsResult handles.
        String[] permissionList = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(LoginActivity.this, permissionList, 1);

        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String savedUserCode = appSharedPrefs.getString("UserCode", "");
        String savedPassword = appSharedPrefs.getString("Password", "");
        String isRememberMe = appSharedPrefs.getString("RememberMe", "");
        // Restores the fields only when the stored flag is exactly "true". The password is filled
        // in only when a user code was saved as well.
        if (!isRememberMe.isEmpty() && isRememberMe.equals("true")) {
            chkRememberMe.setChecked(true);

            if (!savedUserCode.isEmpty()) {
                txtUserName.setText(savedUserCode);
                txtPassword.requestFocus();
                if (!savedPassword.isEmpty()) {
                    txtPassword.setText(savedPassword);
                }
            }
        }
    }

    /**
     * Sets RESULT_OK with the credentials as extras, under the same names that BranchActivity
     * reads in onActivityResult. It also writes them to the shared login entity, then opens
     * BranchActivity.
     */
    public void setActivityResult() {
        Intent intent = new Intent();
        intent.putExtra("UserName", userName);
        intent.putExtra("Password", password);
        Globals.LoginInfo.UserName = userName;
        Globals.LoginInfo.Password = password;
        setResult(Activity.RESULT_OK, intent);
        Intent branchIntent = new Intent(this, BranchActivity.class);
        startActivity(branchIntent);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the home screen instead of an earlier screen, and this activity is not
        // finished.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // grantResults[0] belongs to the camera entry, the first one requested in
                    // onCreate, so only a camera denial shows this dialog.
                    alert.showAlertDialog(LoginActivity.this, "Ceva",
                            "Lütfen ekrana tekrar girip Kamera yetkisi veriniz", true);
                }
            }
        }
    }

    private class AsyncCallWebService extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs on a background thread because it calls the web service, using the static
            // credentials captured before execute was called.
            isLoggedIn = WebServiceProcess.Authentication(userName, password);
            isAppAuthorized = true;
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            // Preferences are written only after a successful check.
            if (isLoggedIn.equals("true")) {
                SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this.getApplicationContext());
                SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                // The user code is saved on every success, even with remember-me off. The password
                // is kept only when the box is checked and is removed otherwise.
                prefsEditor.putString("UserCode", txtUserName.getText().toString());
                if (chkRememberMe.isChecked()) {
                    prefsEditor.putString("Password", txtPassword.getText().toString());
                } else {
                    prefsEditor.remove("Password");
                }
                // Stored as "true" or "false", which matches the check in onCreate.
                prefsEditor.putString("RememberMe", String.valueOf(chkRememberMe.isChecked()).toLowerCase());
                // commit writes synchronously, so the values are stored before BranchActivity
                // starts.
                prefsEditor.commit();
                setActivityResult();
            } else {
                alert.showAlertDialog(LoginActivity.this, "Hata",
                        "Kullanici adi veya sifre hatali", false);
            }
        }
    }
}
