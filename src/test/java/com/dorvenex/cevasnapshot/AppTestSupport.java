package com.dorvenex.cevasnapshot;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Waits for the app's AsyncTasks, which run for real against the stand-in server, and reads its dialogs. */
public class AppTestSupport {

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    public static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String latestMessage() {
        return String.valueOf(shadowOf(latestDialog()).getMessage());
    }

    /** Presses a button of the latest dialog, as the user does. */
    public static void press(int whichButton) {
        latestDialog().getButton(whichButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
