/*
 * A broadcast receiver that shows a short toast in the given context for any intent it receives,
 * without reading the intent.
 */
package com.dorvenex.cevasnapshot.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class LocationModel extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "I'm running", Toast.LENGTH_SHORT).show();
    }
}
