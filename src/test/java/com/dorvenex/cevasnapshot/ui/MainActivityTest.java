/*
 * Exercises the main capture screen for a non-survey branch. The tests cover scanning a barcode
 * and adding photos from the camera or gallery, which become 140-pixel thumbnails and Document
 * entries holding the image as Base64 JPEG. They also cover deleting a thumbnail, cancelling the
 * batch, uploading it, keeping what failed to upload, starting the trip alarm and going Back. The
 * activity's private documents list is read by reflection and checked against the thumbnails in
 * layoutPictures, each tagged with its document name. Uploads run off the UI thread, so those
 * tests wait until the dialog closes and the thumbnails are gone.
 */
package com.dorvenex.cevasnapshot.ui;

import static com.dorvenex.cevasnapshot.AppTestSupport.latestDialog;
import static com.dorvenex.cevasnapshot.AppTestSupport.latestMessage;
import static com.dorvenex.cevasnapshot.AppTestSupport.press;
import static com.dorvenex.cevasnapshot.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvenex.cevasnapshot.R;
import com.dorvenex.cevasnapshot.global.Globals;
import com.dorvenex.cevasnapshot.model.CEVALoginEntity;
import com.dorvenex.cevasnapshot.model.Document;
import com.dorvenex.cevasnapshot.model.LocationModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ShadowActivity shadow;
    private TextView txtBarkod;
    private LinearLayout pictures;

    @Before
    public void openForOrdinaryBranch() throws Exception {
        // FileProvider keeps the roots of its first context; each test here has new folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Globals are static and are read as the activity opens, so they are set before it is
        // built; isSurvey false with an empty Guid gives the ordinary screen with its barcode row.
        Globals.LoginInfo = new CEVALoginEntity("ahmet", "1234");
        Globals.isSurvey = false;
        Globals.Guid = "";
        Globals.applicationCode = "kronos";
        Globals.branchCode = "snapshot";
        activity = Robolectric.setupActivity(MainActivity.class);
        shadow = shadowOf(activity);
        txtBarkod = activity.findViewById(R.id.txtBarkod);
        pictures = activity.findViewById(R.id.layoutPictures);
    }

    @SuppressWarnings("unchecked")
    private List<Document> documents() throws Exception {
        // Field.get returns the activity's own list rather than a copy, so later additions and
        // removals by the activity show through it.
        Field field = MainActivity.class.getDeclaredField("documents");
        field.setAccessible(true);
        return (List<Document>) field.get(activity);
    }

    private String imageCount() {
        return ((TextView) activity.findViewById(R.id.txtImageCount)).getText().toString();
    }

    private static void writeJpeg(OutputStream out, int color) throws Exception {
        // A 320 by 240 single-colour bitmap compressed at quality 90 gives a small valid JPEG;
        // closing the stream afterwards flushes it into the file or the provider Uri.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** A picture that the gallery holds, as a file Uri. */
    private Uri galleryImage(String name, int color) throws Exception {
        // The app's external Pictures folder is used, the same folder where the camera flow below
        // puts its photo file.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        writeJpeg(new FileOutputStream(file), color);
        return Uri.fromFile(file);
    }

    /** "Resim Ekle", then "Galeriden Seç"; the gallery answers with the given pictures. */
    private void pickFromGallery(Uri... images) {
        activity.findViewById(R.id.btnTakePicture).performClick();
        // In the add-picture dialog the negative button is the gallery choice, and the positive
        // button is the camera, as the camera test shows.
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        // One picture comes back as the result's data and several as ClipData, as a gallery
        // answers single and multiple picks; the first Uri seeds the clip and the rest are
        // appended in order.
        if (images.length == 1) {
            result.setData(images[0]);
        } else {
            ClipData clip = ClipData.newRawUri("", images[0]);
            for (int i = 1; i < images.length; i++) {
                clip.addItem(new ClipData.Item(images[i]));
            }
            result.setClipData(clip);
        }
        // receiveResult hands the result to the activity for the intent it started, so it arrives
        // under the gallery's own request code.
        shadow.receiveResult(chooser, MainActivity.RESULT_OK, result);
    }

    @Test
    public void readBarcodeFillsBarcodeField() {
        activity.findViewById(R.id.btnReadBarcode).performClick();
        Intent scan = shadow.getNextStartedActivityForResult().intent;
        // The scan is requested from an external barcode scanner by action, and the answer carries
        // the scanned text in the SCAN_RESULT extra.
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadow.receiveResult(scan, MainActivity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "BRK123"));
        assertEquals("BRK123", txtBarkod.getText().toString());
    }

    @Test
    public void cameraPhotoBecomesThumbnailAndDocument() throws Exception {
        activity.findViewById(R.id.btnTakePicture).performClick();
        // With the barcode field empty, adding a picture is refused with this alert before any
        // choice dialog is shown.
        assertEquals("Lütfen barkod alanını okutunuz.", latestMessage());

        txtBarkod.setText("BRK123");
        activity.findViewById(R.id.btnTakePicture).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is told to write to a content Uri of the app's FileProvider authority; here
        // the test plays the camera by writing a JPEG through the content resolver to that Uri.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dorvenex.cevasnapshot.provider", output.getAuthority());
        writeJpeg(activity.getContentResolver().openOutputStream(output), Color.BLUE);
        // The Uri's last segment is the file name, so the written photo should now exist in the
        // Pictures folder.
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertTrue(photo.exists());

        shadow.receiveResult(capture, MainActivity.RESULT_OK, new Intent());

        assertEquals(1, pictures.getChildCount());
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) pictures.getChildAt(0)).getDrawable()).getBitmap();
        // The thumbnail is 140 by 140 even though the source picture is 320 by 240.
        assertEquals(140, thumbnail.getWidth());
        assertEquals(140, thumbnail.getHeight());
        Document document = documents().get(0);
        assertEquals("BRK123", document.DocumentKey);
        assertEquals("BRK123", document.Barcode1);
        // The name is img_, then a timestamp in the form yyyy-MM-ddTHHmmss, then _ and the
        // picture's position within the pick that added it, here 1.
        assertTrue(document.DocumentName, document.DocumentName.matches("img_\\d{4}-\\d\\d-\\d\\dT\\d{6}_1\\.jpg"));
        byte[] jpeg = Base64.decode(document.DocBinaryArray, Base64.DEFAULT);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the Base64 text decodes to a JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals("1 adet resim mevcut.", imageCount());
        // The camera's file is deleted once its bytes are in the document, and the barcode field
        // is locked for the rest of the batch.
        assertFalse(photo.exists());
        assertFalse(txtBarkod.isEnabled());
    }

    @Test
    public void galleryPicksBecomeThumbnailsAndDocuments() throws Exception {
        txtBarkod.setText("BRK123");
        pickFromGallery(galleryImage("one.jpg", Color.RED));
        assertEquals(1, pictures.getChildCount());
        assertTrue(documents().get(0).DocumentName.endsWith("_1.jpg"));

        // The second pick mixes a FileProvider content Uri with a plain file Uri, so both kinds of
        // answer are read.
        Uri content = FileProvider.getUriForFile(activity, "com.dorvenex.cevasnapshot.provider",
                new File(galleryImage("two.jpg", Color.GREEN).getPath()));
        pickFromGallery(content, galleryImage("three.jpg", Color.BLUE));
        assertEquals(3, pictures.getChildCount());
        // Numbering restarts with each pick: the two-picture pick gives _1 and _2, although one
        // document already exists from the earlier pick.
        assertTrue(documents().get(1).DocumentName.endsWith("_1.jpg"));
        assertTrue(documents().get(2).DocumentName.endsWith("_2.jpg"));
        assertEquals("3 adet resim mevcut.", imageCount());
    }

    @Test
    public void tappedThumbnailIsDeletedOnlyOnYes() throws Exception {
        txtBarkod.setText("BRK123");
        pickFromGallery(galleryImage("one.jpg", Color.RED), galleryImage("two.jpg", Color.GREEN));
        String second = documents().get(1).DocumentName;

        // Tapping a thumbnail asks for confirmation, and No (the negative button) leaves both
        // pictures and both documents.
        pictures.getChildAt(0).performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, pictures.getChildCount());
        assertEquals(2, documents().size());

        pictures.getChildAt(0).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, pictures.getChildCount());
        // The remaining thumbnail's tag is the document name, which is what ties each view to its
        // Document after a removal.
        assertEquals(second, pictures.getChildAt(0).getTag());
        assertEquals(second, documents().get(0).DocumentName);
        assertEquals("1 adet resim mevcut.", imageCount());
    }

    @Test
    public void cancelEmptiesTheScreen() throws Exception {
        txtBarkod.setText("BRK123");
        pickFromGallery(galleryImage("one.jpg", Color.RED));
        // the batch's barcode is locked, scanner included
        assertFalse(activity.findViewById(R.id.btnReadBarcode).isEnabled());
        activity.findViewById(R.id.btnCancel).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", txtBarkod.getText().toString());
        assertTrue(txtBarkod.isEnabled());
        assertTrue(activity.findViewById(R.id.btnReadBarcode).isEnabled());
        // Cancel blanks the image-count text rather than writing a count of zero.
        assertEquals("", imageCount());
        assertEquals(0, pictures.getChildCount());
        assertTrue(documents().isEmpty());
    }

    @Test
    public void createRecordSendsDocumentsToService() throws Exception {
        // The checks run in order, barcode first and then at least one picture, so each message
        // appears only once the earlier condition is met.
        activity.findViewById(R.id.btnCreateRecord).performClick();
        assertEquals("Lütfen barkod alanını okutunuz.", latestMessage());
        txtBarkod.setText("BRK777");
        activity.findViewById(R.id.btnCreateRecord).performClick();
        assertEquals("Lütfen resim ekleyiniz.", latestMessage());

        pickFromGallery(galleryImage("one.jpg", Color.RED), galleryImage("two.jpg", Color.GREEN));
        // A copy is needed because the live list is emptied once the upload succeeds.
        List<Document> sent = List.copyOf(documents());
        activity.findViewById(R.id.btnCreateRecord).performClick();
        // The wait ends only when the dialog is closed and the thumbnails are cleared, which
        // together mark a finished upload.
        waitFor(() -> !latestDialog().isShowing() && pictures.getChildCount() == 0);

        assertTrue(documents().isEmpty());
        assertEquals("", txtBarkod.getText().toString());
        assertTrue(activity.findViewById(R.id.btnReadBarcode).isEnabled());
        // The service writes each document under its own name in the folder given by WS_STORE,
        // plus a name.txt holding one key=value line per field it received.
        File store = new File(System.getProperty("WS_STORE"));
        for (Document document : sent) {
            assertTrue(new File(store, document.DocumentName).length() > 0);
            List<String> fields = Files.readAllLines(new File(store, document.DocumentName + ".txt").toPath());
            assertTrue(fields.toString(), fields.contains("DocumentKey=BRK777"));
            assertTrue(fields.toString(), fields.contains("InsertedUser=ahmet"));
        }
    }

    @Test
    public void failedUploadKeepsOnlyUnsentDocumentsOnScreenAndTellsUser() throws Exception {
        txtBarkod.setText("BRK778");
        pickFromGallery(galleryImage("one.jpg", Color.RED), galleryImage("two.jpg", Color.GREEN));
        String first = documents().get(0).DocumentName;
        String second = documents().get(1).DocumentName;
        // the service can't store the second document
        File store = new File(System.getProperty("WS_STORE"));
        // A directory with the second document's name stops the service from writing that file,
        // while the first document still goes through.
        File blocked = new File(store, second);
        assertTrue(blocked.mkdir());
        activity.findViewById(R.id.btnCreateRecord).performClick();
        // The latest dialog is taken right after the click, while it is still the upload's
        // progress dialog and before the result alert replaces it.
        ProgressDialog upload = (ProgressDialog) latestDialog();
        waitFor(() -> !upload.isShowing());

        assertEquals("Resimler yüklenemedi, lütfen tekrar deneyiniz.", latestMessage());
        // The barcode and the unsent second picture stay on screen for a retry, while the picture
        // that was sent is removed.
        assertEquals("BRK778", txtBarkod.getText().toString());
        assertEquals(1, pictures.getChildCount());
        assertEquals(second, pictures.getChildAt(0).getTag());
        assertEquals("1 adet resim mevcut.", imageCount());

        // the retry sends only what the service didn't take
        assertTrue(blocked.delete() && new File(store, first).delete());
        activity.findViewById(R.id.btnCreateRecord).performClick();
        waitFor(() -> !latestDialog().isShowing() && pictures.getChildCount() == 0);
        assertTrue(new File(store, second).length() > 0);
        assertFalse(new File(store, first).exists());
        assertTrue(documents().isEmpty());
    }

    @Test
    public void tripStartRepeatsAlarmThatReachesLocationModel() {
        activity.findViewById(R.id.btnTripStart).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm repeats every 10000 ms, and its PendingIntent targets LocationModel.
        assertEquals(10000, alarm.getIntervalMs());
        assertEquals(LocationModel.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarms.fireAlarm(alarm);
        // Firing the alarm only queues delivery, so the main looper is drained before the toast
        // from LocationModel is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("I'm running", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOpensBranches() {
        activity.onBackPressed();
        // Back from the main screen leads to the branch screen.
        assertEquals(BranchActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
