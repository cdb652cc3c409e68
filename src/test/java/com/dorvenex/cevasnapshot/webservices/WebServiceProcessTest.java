/*
 * Checks that getApplicationPermission grants access only when the service accepts the login and
 * the user has the snapshot branch under the kronos application.
 */
package com.dorvenex.cevasnapshot.webservices;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceProcessTest {

    @Test
    public void applicationPermissionNeedsKronosWithSnapshotBranch() {
        assertTrue(WebServiceProcess.getApplicationPermission("ahmet", "1234"));
        // ayse has a "snapshot" branch, but in another application
        assertFalse(WebServiceProcess.getApplicationPermission("ayse", "5678"));
        // ahmet passes with 1234 but not with 9999, so the password is checked as well as the
        // branch.
        assertFalse(WebServiceProcess.getApplicationPermission("ahmet", "9999"));
    }
}
