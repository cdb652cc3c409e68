/*
 * Collects images for one key (the scanned barcode, or Globals.Guid in survey mode), shows them as
 * thumbnails and uploads them as Document records through WebServiceProcess. Each image comes from
 * the camera or the gallery and arrives in onActivityResult. That method calls addImageView to add
 * a thumbnail and createDocument to add a pending entry to documents. Both are labelled with the
 * current documentName, which is the only link from a thumbnail to its document. The upload button
 * runs AsyncTaskSendDocument: sendDocumentToWS trims documents to the part not sent, and
 * onPostExecute then trims the thumbnails to match. A separate button schedules a repeating
 * broadcast aimed at LocationModel.
 */
package com.dorvenex.cevasnapshot.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvenex.cevasnapshot.R;
import com.dorvenex.cevasnapshot.global.Globals;
import com.dorvenex.cevasnapshot.model.Document;
import com.dorvenex.cevasnapshot.model.LocationModel;
import com.dorvenex.cevasnapshot.util.AlertDialogCreator;
import com.dorvenex.cevasnapshot.webservices.WebServiceProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class MainActivity extends Activity {

    private Button btnReadBarcode, btnTakePicture, btnZimmet,btnTripStart,btnCancel;
    private TextView txtBarcode, txtImageCount;
    /**
     * Set by takePhoto before the camera starts and read back in onActivityResult, so the captured
     * file can be found without the result Intent naming it.
     */
    String pictureImagePath;
    private Uri imageUri;
    private File file;
    private AlarmManager manager;
    private PendingIntent pendingIntent;
    private ImageView croppedImageView;
    private List<String> imagesEncodedList;
    private String imageEncoded;
    /**
     * Pending uploads in the order they were added. Thumbnails are added to layoutPictures in the
     * same order, and onPostExecute relies on this when it removes the sent ones from the front.
     */
    private ArrayList<Document> documents = new ArrayList<>();
    /**
     * Name of the image being added. addImageView uses it as the thumbnail tag and createDocument
     * as DocumentName, so it must be set before either is called.
     */
    private String documentName;
    private ProgressDialog progressDialog;
    private LinearLayout layoutBarkod;
    Context cx;

    private AlertDialogCreator alertDialog = new AlertDialogCreator();
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * BARCODE_SCAN_ACTION_CODE is also checked in onRequestPermissionsResult.
     */
    private static final int BARCODE_SCAN_ACTION_CODE = 1;
    private static final int TAKE_PHOTO_ACTION_CODE = 2;
    private static final int RESULT_LOAD_IMG = 3;

    /**
     * Counter appended to generated names so that images created in the same second still get
     * distinct names; callers reset it to 0 before each batch.
     */
    int imgCount = 0;

    /**
     * Builds "img_" plus the current date, a T and the time to the second, then the incremented
     * counter and ".jpg". With imgCount at 0 before the call, the name ends in "_1.jpg".
     */
    private String GetDocumentName()
    {
        String dateSql = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()) + "T" +
                new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
        String name = "img_" + dateSql;

        // The format pattern yields no spaces, so the space replace changes nothing; removing
        // colons leaves only digits, dashes, the T and the underscores.
        name = name.replace(" ", "");
        name = name.replace(":", "");

        // Incremented before use, so the first name after a reset gets suffix 1, the next 2, and
        // so on.
        imgCount++;
        name += "_" + String.valueOf(imgCount);

        return name + ".jpg";
    }

    /**
     * Must run before registerEventHandlers and CancelClick, which attach listeners to the views
     * found here.
     */
    public void init() {
        btnReadBarcode = findViewById(R.id.btnReadBarcode);
        btnTakePicture = findViewById(R.id.btnTakePicture);
        txtBarcode = findViewById(R.id.txtBarkod);
        btnZimmet = findViewById(R.id.btnCreateRecord);
        txtImageCount = findViewById(R.id.txtImageCount);
        btnTripStart = findViewById(R.id.btnTripStart);
        btnCancel = findViewById(R.id.btnCancel);
        layoutBarkod = findViewById(R.id.layout_barkod);

        // On API 24 and later, StrictMode's disableDeathOnFileUriExposure is looked up and invoked
        // by reflection; if either step throws, the stack trace is printed and init continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Installs a VM policy built with no detections enabled, which replaces any VM policy set
        // before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // In survey mode the key comes from Globals.Guid rather than a barcode, so the barcode row
        // and the cancel button are hidden.
        if(Globals.isSurvey){
            layoutBarkod.setVisibility(View.GONE);
        }

        if(Globals.isSurvey){
            btnCancel.setVisibility(View.GONE);
        }
    }

    public void registerEventHandlers() {

        btnReadBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });

        btnTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Outside survey mode a barcode is required before any image is added, because
                // createDocument copies the barcode text into every document.
                if(!Globals.isSurvey && txtBarcode.getText().toString().equals("")){
                    alertDialog.showAlertDialog(MainActivity.this, "Ceva Snapshot", "Lütfen barkod alanını okutunuz.", true);
                }
                else {
                    // The counter restarts for each camera or gallery choice. The name made here
                    // is used by the camera path; the gallery path makes its own names in
                    // onActivityResult.
                    imgCount = 0;

                    documentName = GetDocumentName();

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Lütfen seçim yapınız.");

                    builder.setPositiveButton("Kamera Aç", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            takePhoto();
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("Galeriden Seç", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SelectImageFromGallery();
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setLayout(600, 250);
                    dialog.show();
                }
            }
        });

        btnZimmet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: a missing barcode (outside survey mode) first, then an
                // empty list. Only when both pass is the progress dialog shown and the upload
                // started; onPostExecute dismisses the dialog.
                if(!Globals.isSurvey && txtBarcode.getText().toString().equals("")){
                    alertDialog.showAlertDialog(MainActivity.this, "Ceva Snapshot", "Lütfen barkod alanını okutunuz.", true);
                }

                else if(documents.size() < 1){
                    alertDialog.showAlertDialog(MainActivity.this, "Ceva Snapshot", "Lütfen resim ekleyiniz.", true);
                }

                else {
                    progressDialog = ProgressDialog.show(MainActivity.this, "Ceva Snapshot", "Resimler yükleniyor...");
                    AsyncTaskSendDocument task = new AsyncTaskSendDocument();
                    task.execute();
                }
            }
        });

        btnTripStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Schedules a wake-up alarm that fires immediately and then every 10,000 ms (1000
                // * 10), each time broadcasting an Intent addressed to LocationModel. The
                // PendingIntent is always built with request code 0 and the same Intent, so
                // pressing again makes a matching PendingIntent, and setRepeating replaces the
                // earlier alarm instead of adding a second one.
                manager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, new Intent(MainActivity.this, LocationModel.class), PendingIntent.FLAG_IMMUTABLE);
                manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 10, pendingIntent);
            }
        });


    }

    /**
     * Opens a chooser for image content with multiple selection allowed. Results return under
     * RESULT_LOAD_IMG, where one pick and several picks can arrive through different Intent
     * fields.
     */
    public void SelectImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(intent, "Resimleri seçiniz"), RESULT_LOAD_IMG);
    }

    /**
     * Confirming resets the screen to its empty state. It re-enables the barcode field and scanner,
     * which addImageView locks, and drops all unsent documents and thumbnails.
     */
    public void CancelClick(){
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("İptal");
                builder.setMessage("İptal Edilsin mi?");
                builder.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        txtBarcode.setEnabled(true);
                        btnReadBarcode.setEnabled(true);
                        txtBarcode.setText("");
                        txtImageCount.setText("");

                        LinearLayout layout = findViewById(R.id.layoutPictures);
                        layout.removeAllViews();

                        documents.clear();
                    }
                });
                builder.setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
        registerEventHandlers();
        CancelClick();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case BARCODE_SCAN_ACTION_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    alertDialog.showAlertDialog(this, "Kronos", "Lütfen ekrana tekrar girip Kamera yetkisi veriniz", true);
                }
            }
        }
    }

    /**
     * Launches the ZXing scan Intent with the CODE 128 mode extra, and onActivityResult reads the
     * text from SCAN_RESULT. If starting the activity throws, the error is only logged.
     */
    public void startScan() {
        try {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "CODE 128");
            startActivityForResult(intent, BARCODE_SCAN_ACTION_CODE);
        } catch (Exception ex) {
            Log.e("Service", ex.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped before any request code is checked, so data is
        // read only on RESULT_OK.
        if (resultCode != RESULT_OK) { return; }

        if (requestCode == BARCODE_SCAN_ACTION_CODE) {
            String contents = data.getStringExtra("SCAN_RESULT");
            txtBarcode.setText(contents);
        }

        if (requestCode == TAKE_PHOTO_ACTION_CODE) {
            try {
                // The camera writes the full image to pictureImagePath. The file is decoded, shown
                // and turned into a document, then deleted, since the document now holds the image
                // as Base64. The documentName set when the camera opened labels both the thumbnail
                // and the document.
                File imgFile = new File(pictureImagePath);
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    addImageView(myBitmap);
                    createDocument(myBitmap);
                    imgFile.delete();
                }
            } catch (Exception ex) {
                Log.e("Service", ex.getMessage());
            }
        }

        if (requestCode == RESULT_LOAD_IMG) {
            try {
                // Several selections arrive as ClipData. Each item gets its own name from
                // GetDocumentName before addImageView and createDocument run, so with three items
                // the names end in _1, _2 and _3. Each stream is closed after decoding and before
                // the next one opens.
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    int count = data.getClipData().getItemCount();
                    imgCount = 0;
                    for (int i = 0; i < count; i++) {
                        documentName = GetDocumentName();
                        Uri imageUri = data.getClipData().getItemAt(i).getUri();
                        InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        addImageView(bitmap);
                        createDocument(bitmap);
                    }
                } else if (data.getData() != null) {
                    imgCount = 0;
                    documentName = GetDocumentName();
                    Uri imageUri = data.getData();
                    InputStream imageStream = getContentResolver().openInputStream(imageUri);
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    addImageView(bitmap);
                    createDocument(bitmap);
                }
            } catch (Exception ex) {
                Log.e("Service", ex.getMessage());
            }

        }

    }

    /**
     * The upload runs in doInBackground, and onPostExecute resets the UI, or reports a failure, on
     * the main thread.
     */
    public class AsyncTaskSendDocument extends android.os.AsyncTask
    {

        /**
         * An IOException from the upload is logged and swallowed, so onPostExecute judges success
         * only by whether documents is empty.
         */
        @Override
        protected Object doInBackground(Object[] objects)
        {
            try {
                sendDocumentToWS();
            } catch (IOException e) {
                Log.e("Service", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            try {
                // A failed upload leaves only the unsent documents, which are the last ones added,
                // on screen and tells the user. The documents list itself is emptied only by
                // sendDocumentToWS.
                progressDialog.dismiss();
                LinearLayout layout = findViewById(R.id.layoutPictures);
                if (!documents.isEmpty()) {
                    // Removes from the front the thumbnails whose documents were sent. With 5
                    // thumbnails and 2 unsent documents, for example, the first 3 views go and the
                    // last 2 stay.
                    layout.removeViews(0, layout.getChildCount() - documents.size());
                    txtImageCount.setText(documents.size() + " adet resim mevcut.");
                    alertDialog.showAlertDialog(MainActivity.this, "Ceva Snapshot", "Resimler yüklenemedi, lütfen tekrar deneyiniz.", false);
                    return;
                }
                // On full success, barcode input is unlocked and the screen cleared, in the same
                // way as the cancel confirmation.
                txtBarcode.setEnabled(true);
                btnReadBarcode.setEnabled(true);
                txtBarcode.setText("");
                txtImageCount.setText("");

                layout.removeAllViews();
            } catch (Exception ex) {
                Log.e("Service", ex.getMessage());
            }
        }
    }

    /**
     * Sends documents in list order and stops at the first insert that returns false. The list is
     * cleared when every insert succeeds; after an early stop it holds only the documents not
     * sent, so a retry does not send any twice.
     */
    public void sendDocumentToWS() throws IOException {
        // The loop returns as soon as it changes the list, so the for-each never steps past a
        // structural change.
        for (Document document: documents) {
            if(!WebServiceProcess.InsertDocument(document)) {
                // indexOf finds the failing document by equals, and clearing subList(0, index)
                // removes the earlier ones, which were sent. With 4 documents and a failure on the
                // third, index 2 is found, the first two are removed and 2 are left.
                documents.subList(0, documents.indexOf(document)).clear();
                return;
            }
        }

        documents.clear();
    }

    /**
     * The path is Globals.CevaSnapshotPath plus the thumbnail tag. The boolean result of delete is
     * ignored, so a missing file goes unreported.
     */
    private void deleteImageFile(String fileName){
        File file = new File(Globals.CevaSnapshotPath +"/" + fileName);
        file.delete();
    }


    /**
     * The key is Globals.Guid in survey mode and the barcode text otherwise. The image is stored
     * as a quality-50 JPEG encoded with Base64.DEFAULT, which inserts line breaks into
     * the output.
     */
    public void createDocument(Bitmap bitmap) throws IOException {
        Document doc = new Document();
        doc.ApplicationCode = Globals.applicationCode;
        doc.BranchCode = Globals.branchCode;
        // documentkey holds the same value as DocumentKey, so it also fills DocumentCode and
        // DocumentDescription.
        String documentkey = "";

        if (Globals.isSurvey){
            doc.DocumentKey = Globals.Guid;
            documentkey = Globals.Guid;
        }else {
            doc.DocumentKey = txtBarcode.getText().toString();
            documentkey = txtBarcode.getText().toString();
        }
        doc.DocumentCode = documentkey;
        doc.BoxCode = "";
        // Timestamp in the same date-T-time shape that GetDocumentName starts from, but with its
        // colons kept.
        String dateTime = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()) + "T" +
                new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
        doc.BoxDocumentDate = dateTime;
        doc.DocumentDescription = documentkey;
        doc.DocumentName = documentName;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compresses the full decoded bitmap passed in, not the 140-pixel thumbnail that
        // addImageView makes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        doc.DocBinaryArray = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        doc.FormCode = "MainActivity.java";
        doc.FormName = "cevasnapshotAndroidApp";
        doc.Barcode1 = txtBarcode.getText().toString();
        // When Globals.Guid is non-empty it fills Barcode2 and DocumentRefKey. Otherwise Barcode2
        // is not set here, and each image gets its own random UUID as DocumentRefKey.
        if(!Globals.Guid.isEmpty()) {
            doc.Barcode2 = Globals.Guid;
        }
        doc.Barcode3 = "";
        doc.InsertedUser = Globals.LoginInfo.UserName;
        doc.DocumentDetailDescription = txtBarcode.getText().toString();
        doc.DocumentSequence = "0";
        if(!Globals.Guid.isEmpty()) {
            doc.DocumentRefKey = Globals.Guid;
        }
        else {
            doc.DocumentRefKey = UUID.randomUUID().toString();
        }

        // Appended only after every field is set, and the count label is then refreshed from the
        // new size.
        documents.add(doc);

        txtImageCount.setText(documents.size() + " adet resim mevcut.");
        stream.close();
    }

    /**
     * Shows a 140 by 140 scaled copy tagged with documentName. Clicking it asks for confirmation,
     * then removes each document whose DocumentName equals the tag, the view itself and the file
     * of that name under Globals.CevaSnapshotPath.
     */
    public void addImageView(Bitmap bitmap) {
        Bitmap out = Bitmap.createScaledBitmap(bitmap, 140, 140, true);

        LinearLayout newImageLayout = findViewById(R.id.layoutPictures);
        final ImageView newImage = new ImageView(this);
        newImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Silme Onayı");
                    builder.setMessage("Seçilen resim silinsin mi?");
                    builder.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LinearLayout newImageLayout = findViewById(R.id.layoutPictures);

                            // Matching is by name because the tag is the only link from a view to
                            // its document.
                            for (int i=0; i < documents.size(); i++){
                                if(documents.get(i).DocumentName.equals(v.getTag().toString())){
                                    documents.remove(i);
                                }
                            }

                            newImageLayout.removeView(v);

                            deleteImageFile(v.getTag().toString());

                            txtImageCount.setText(documents.size() + " adet resim mevcut.");
                        }
                    });
                    builder.setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } catch (Exception ex) {
                    Log.e("Service", ex.getMessage());
                }
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(140, 140);
        params.setMarginEnd(5);
        params.setMarginStart(5);
        newImage.setLayoutParams(params);

        newImage.setImageBitmap(out);
        // The tag must equal the DocumentName that createDocument gives the matching document.
        // That holds because both calls read documentName and nothing changes it between them.
        newImage.setTag(documentName);

        newImageLayout.addView(newImage);

        // Once any image exists, the barcode and its scanner are locked so every pending document
        // shares the same barcode.
        txtBarcode.setEnabled(false);
        btnReadBarcode.setEnabled(false);
    }

    public void takePhoto() {
        try {
            // Targets the app-specific Pictures directory. getExternalFilesDir returns null when
            // shared storage is unavailable, and then no camera is opened.
            File file = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            if (file == null) { return; }

            pictureImagePath = file.getAbsolutePath() + "/" + documentName;
            File imgFile = new File(pictureImagePath);

            // The target file is shared with the camera app as a content Uri from the FileProvider
            // whose authority is the package name plus ".provider". The camera writes there, and
            // onActivityResult reads the file back through pictureImagePath.
            Uri outputFileUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", imgFile);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(takePictureIntent, TAKE_PHOTO_ACTION_CODE);
        } catch (Exception ex) {
            Log.e("Service", ex.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, BranchActivity.class);
        this.startActivity(intent);
    }

}
