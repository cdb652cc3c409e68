/*
 * Shows a titled alert with a single OK button whose listener is empty, so pressing it only
 * dismisses the dialog.
 */
package com.dorvenex.cevasnapshot.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorvenex.cevasnapshot.R;

public class AlertDialogCreator {
	
	/**
	 * status is a boxed Boolean, so passing null throws NullPointerException when it is unboxed at
	 * the icon check.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        
		alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        
        // the error icon is shown only for a failed status
        if (!status)
        	alertDialog.setIcon(R.drawable.error_icon);
        
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		
        	}
        });
        
        alertDialog.show();
	}
	
	
}
