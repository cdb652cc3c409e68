/*
 * Static helpers. One checks for a connected network and, if there is none, shows an error dialog
 * through a shared AlertDialogCreator. The other loads an image from the snapshot folder and
 * returns it as JPEG bytes.
 */
package com.dorvenex.cevasnapshot.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.util.Log;

import com.dorvenex.cevasnapshot.global.Globals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Helper {
	
	private static AlertDialogCreator alert = new AlertDialogCreator();
	public static boolean isNetworkAvailable(Activity activity) {
	    ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    // The null test must come first because getActiveNetworkInfo returns null when no network
	    // is active; the network must also be both available and connected to count.
	    if(connectivityManager.getActiveNetworkInfo()!= null && 
	    		connectivityManager.getActiveNetworkInfo().isAvailable() && 
	    		connectivityManager.getActiveNetworkInfo().isConnected())
	    {
	        return true;
	    }
	    else
	    {
	    	// The dialog is shown before returning false, so call this with an Activity that can
	    	// display dialogs, on the UI thread.
	    	alert.showAlertDialog(activity, "Baglanti hatasi", 
		        		  "Internet baglantinizi kontrol ediniz.", 
		        		  false);
	    	return false;
	    }
	}
	
	/**
	 * Decodes the file found under Globals.CevaSnapshotPath and re-encodes it as JPEG. quality
	 * runs from 0 to 100, as Bitmap.compress expects. A missing or undecodable file throws
	 * IOException.
	 */
	public static byte[] getImageByteArray (int quality, String filePath) throws IOException {
		File imgFile = new  File(Globals.CevaSnapshotPath + "/" +filePath);

		FileInputStream fis = null;
		Bitmap bm = null;
		try {
		    fis = new FileInputStream(imgFile); 
		    bm = BitmapFactory.decodeStream(fis);
		}	
		catch (FileNotFoundException e) {
		    Log.e("Service", e.getMessage());
		} 
		finally {
		    if (fis != null) {
		        fis.close();
		    }
		}
		if (bm == null) {
		    throw new IOException("Resim okunamadi: " + imgFile.getPath());
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality , stream);
		stream.close();
		return stream.toByteArray();
	}
}
