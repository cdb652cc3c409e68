/*
 * Drives the login screen through its real widgets. The checks cover the prefill from remembered
 * preferences and a login against the service with its effect on Globals and the stored
 * preferences. They also cover the alerts for a wrong, empty or offline login, the permission
 * request made on open, and Back. A right or wrong password is answered by the service off the UI
 * thread, so those tests wait for the next activity or for the progress dialog to give way. The
 * empty-field and no-network alerts appear at once.
 */
package com.dorvenex.cevasnapshot.ui;

import static com.dorvenex.cevasnapshot.AppTestSupport.latestDialog;
import static com.dorvenex.cevasnapshot.AppTestSupport.latestMessage;
import static com.dorvenex.cevasnapshot.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvenex.cevasnapshot.R;
import com.dorvenex.cevasnapshot.global.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The screen keeps RememberMe, UserCode and Password here as strings, so the tests seed and
     * read these same preferences.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** The login screen, past the permission request that it sends when it opens. */
    private LoginActivity open() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // The permission request made on open is recorded as a started activity, and taking it
        // here leaves the next started activity to be the one that the login opens.
        shadowOf(activity).getNextStartedActivity();
        return activity;
    }

    private LoginActivity login(String userName, String password, boolean rememberMe) {
        LoginActivity activity = open();
        ((TextView) activity.findViewById(R.id.txtUsername)).setText(userName);
        ((TextView) activity.findViewById(R.id.txtPassword)).setText(password);
        ((CheckBox) activity.findViewById(R.id.chkRememberMe)).setChecked(rememberMe);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void startFillsRememberedUser() {
        // commit writes synchronously, so the values are in place before onCreate reads them;
        // RememberMe is the string "true", not a boolean.
        prefs.edit().putString("RememberMe", "true").putString("UserCode", "ahmet").putString("Password", "1234").commit();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("ahmet", ((TextView) activity.findViewById(R.id.txtUsername)).getText().toString());
        assertEquals("1234", ((TextView) activity.findViewById(R.id.txtPassword)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.chkRememberMe)).isChecked());
    }

    @Test
    public void rightLoginOpensBranchesAndSavesPasswordOnlyWhenRemembered() throws Exception {
        ShadowActivity shadow = shadowOf(login("ahmet", "1234", false));
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(BranchActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("ahmet", Globals.LoginInfo.UserName);
        // The user id comes from the service's login answer for ahmet, not from anything typed on
        // the screen.
        assertEquals(7, Globals.UserId);
        assertEquals("ahmet", prefs.getString("UserCode", null));
        assertEquals("false", prefs.getString("RememberMe", null));
        // Without Remember me, the user code is still saved, RememberMe becomes "false" and the
        // password is not stored.
        assertNull(prefs.getString("Password", null));

        ShadowActivity remembered = shadowOf(login("ahmet", "1234", true));
        waitFor(() -> remembered.peekNextStartedActivity() != null);
        // The second login, now with Remember me checked, stores the password in the preferences
        // that the first login left without one.
        assertEquals("1234", prefs.getString("Password", null));
        assertEquals("true", prefs.getString("RememberMe", null));
    }

    @Test
    public void wrongOrEmptyLoginOrNoNetworkShowsAlert() throws Exception {
        ShadowActivity wrong = shadowOf(login("ahmet", "9999", false));
        // While the service call runs, the latest dialog is the ProgressDialog; once another
        // dialog has replaced it, the answer has arrived.
        waitFor(() -> !(latestDialog() instanceof ProgressDialog));
        assertEquals("Kullanici adi veya sifre hatali", latestMessage());
        assertNull(wrong.peekNextStartedActivity());

        login("ahmet", "", false);
        // An empty password is rejected before any service call, so the alert is already showing
        // with no wait.
        assertFalse(latestDialog() instanceof ProgressDialog);
        assertEquals("Kullanici adi ve sifre bos olamaz.", latestMessage());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the login stops with the connection-error alert, which is checked
        // by its title rather than its message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login("ahmet", "1234", false);
        assertEquals("Baglanti hatasi", String.valueOf(shadowOf(latestDialog()).getTitle()));
    }

    @Test
    public void deniedCameraPermissionShowsAlert() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both permissions are asked for in one request and in this order, so the grant results
        // below line up with them one for one.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        // The result is fed back by hand, with both permissions denied, to reach the denial alert.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Lütfen ekrana tekrar girip Kamera yetkisi veriniz", latestMessage());
    }

    @Test
    public void backGoesHome() {
        LoginActivity activity = open();
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        // Back on this screen starts the home screen, an ACTION_MAIN intent with CATEGORY_HOME,
        // instead of leading to another app screen.
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
