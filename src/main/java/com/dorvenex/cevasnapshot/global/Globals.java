/*
 * Keeps process-wide state in public static fields. These are the login entity that the screens
 * fill after sign-in, the application list fetched from the service, and the branch and
 * application values copied from the chosen entry. Each field holds an empty, false or zero value
 * until some screen assigns it.
 */
package com.dorvenex.cevasnapshot.global;

import android.os.Environment;

import com.dorvenex.cevasnapshot.model.Application;
import com.dorvenex.cevasnapshot.model.CEVALoginEntity;

import java.util.List;

/**
 * Static class. You can store information shared across the application with static variables.
 */

public class Globals {

    public static CEVALoginEntity LoginInfo = new CEVALoginEntity();
    /**
     * Built once, when the class first loads, from the external storage root.
     */
    public static String CevaSnapshotPath = Environment.getExternalStorageDirectory().getPath() + "/CEVA/Snapshot";
    public static List<Application> _Application;
    public static String[] branchNameList = new String[0];
    public static String branchCode = "";
    public static String applicationCode = "";
    public static String applicationId = "";
    public static String branchId = "";
    public static String branchName = "";

    public static String Guid = "";

    public static boolean isSurvey = false;
    public static int UserId = 0;
    public static String SurveyResultUrl = "DynamicSurveySuccessMessage.xhtml";

}
