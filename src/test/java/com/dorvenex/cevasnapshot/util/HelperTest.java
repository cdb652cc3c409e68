/*
 * Checks that Helper.getImageByteArray reads a named image from Globals.CevaSnapshotPath and
 * returns it re-encoded as JPEG at full size, and that it throws IOException for a missing file.
 */
package com.dorvenex.cevasnapshot.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dorvenex.cevasnapshot.global.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void imageByteArrayReencodesStoredImageAsJpeg() throws Exception {
        File folder = new File(Globals.CevaSnapshotPath);
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // A PNG is stored so that the JPEG check below proves the bytes were re-encoded rather
        // than copied.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "photo.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        byte[] jpeg = Helper.getImageByteArray(80, "photo.png");

        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, size);
        // inJustDecodeBounds decodes only the size, which stays 64 by 48, so no scaling took
        // place.
        assertEquals(64, size.outWidth);
        assertEquals(48, size.outHeight);

        assertThrows(IOException.class, () -> Helper.getImageByteArray(80, "missing.png"));
    }
}
