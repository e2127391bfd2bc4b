/*
 * Base screen for editing one measurement record, loaded from the database by the ID extra.
 * Subclasses set the layout and then call initUI and setUiValues, and this class supplies the
 * shared symbol, circuit, notes and photo handling. getUiValues copies the edit fields into the
 * record and runs the checkMValue hook, which may set the result, and setUiValues copies the
 * record back into the fields. A QR scanner app, a circuit picker and a camera app all report back
 * through onActivityResult. On each pause the fields are copied into the record and the record is
 * written back to the database.
 */
package com.fennetor.proton;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fennetor.proton.database.Mvalue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import la.droid.qr.services.Services;

/**
 * initUI and setUiValues look up views by ID, but this class never sets a layout, so a subclass
 * must call setContentView before calling them.
 */
public class ProtocolMvalueEditActivity  extends AppCompatActivity {

    public ProtonApp app;
    /**
     * Record under edit. onCreate loads it, and almost every other method reads or changes it.
     */
    public Mvalue m_Mvalue;
    EditText etSymbol;
    EditText etCircuit;
    Button btnMvalueSymbol;
    Button btnMvalueCircuit;
    Button btnMvalueResult;
    private static final int ACTIVITY_RESULT_QR_DRDROID = 1;
    private static final int ACTIVITY_RESULT_CIRCUIT = 2;
    private static final int TAKE_PHOTO_CODE = 3;
    EditText etMvalueResult;
    ImageView ivMvaluePhoto;
    /**
     * Kept as a field because onActivityResult needs the same path to store the photo once the
     * camera returns.
     */
    String photoFileName;
    private long m_ID;

    public static int count;

    /**
     * Created during construction on the main thread, so it handles messages there. Each message
     * only shows a toast and is logged.
     */
    public Handler btHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(getApplicationContext(), "ProtocolMValueEdit: Otrzymałem dane", Toast.LENGTH_LONG).show();
            Log.d("INFO", String.format("Handler.handleMessage(): msg=%s", msg));
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        app = ProtonApp.getInstance();
        // If there are no extras the ID stays -1. If there are extras but no ID key,
        // Bundle.getLong returns 0.
        m_ID = -1;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            m_ID = extras.getLong("ID");
        }
        m_Mvalue = app.protonDBAdapter.getMvalue(m_ID);
        // Stores this instance on the shared app object so that it can be reached from there.
        app.protocolMvalueEditActivity = this;
    }

    /**
     * Any non-empty note replaces the result with the notes result string. A null or empty note is
     * still stored but leaves the result as it was. What is typed is taken first, so the closing
     * setUiValues shows it again.
     */
    void setMvalueNotes(String msg) {
        getUiValues();
        m_Mvalue.setNotes(msg);
        if (msg != null) {
            if (!msg.isEmpty()) {
                m_Mvalue.setResult((getString(R.string.strMvalueResultNotes)));
            }
        }
        setUiValues();
    }

    void initUI() {
        etSymbol = (EditText) findViewById(R.id.etMvalueSymbol);
        btnMvalueSymbol = (Button) findViewById(R.id.btnMvalueSymbol);
        btnMvalueSymbol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQRCode();
            }
        });

        btnMvalueCircuit = (Button) findViewById(R.id.btnMvalueCircuit);
        btnMvalueCircuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCircuit();
            }
        });
        etCircuit = (EditText) findViewById(R.id.etMvalueCircuit);
        etMvalueResult = (EditText) findViewById(R.id.etMvalueResult);
        final Context context = this;
        btnMvalueResult = (Button) findViewById(R.id.btnMvalueResult);
        btnMvalueResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.protocol_edit_mvalue_notes, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
                // The dialog opens with the current notes so they can be edited rather than
                // retyped.
                userInput.setText(m_Mvalue.getNotes());
                alertDialogBuilder.setTitle("Uwagi do pomiaru");
                // Because the dialog cannot be cancelled, it closes only through Ok or Anuluj, and
                // both buttons hide the keyboard.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Ok passes on even an empty text. That clears the notes but keeps
                                // the current result.
                                setMvalueNotes(userInput.getText().toString());
                                InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
                            }
                        })
                        .setNegativeButton("Anuluj",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        ivMvaluePhoto = (ImageView) findViewById(R.id.ivMvaluePhoto);
        ivMvaluePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null description is opened as an image file path. Otherwise a new photo is
                // taken.
                if (m_Mvalue.getDescription() != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(m_Mvalue.getDescription())), "image/png");
                    startActivity(intent);
                } else {
                    String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/proton";
                    // For record id 42 the path becomes the external storage path followed by
                    // /proton/pomiar-42.jpg.
                    photoFileName = dir+ "/pomiar-"+Long.toString(m_Mvalue.getId()) +".jpg";

                    File pict_dir = new File(dir);
                    boolean isDirectoryCreated = true;
                    if(!pict_dir.exists()) {
                        isDirectoryCreated = pict_dir.mkdir();
                    }
                    // If the folder cannot be created, the tap does nothing and no camera is
                    // started.
                    if (isDirectoryCreated == true) {
                        File file = new File(photoFileName);
                        try {
                            // If createNewFile fails, the error is only printed and the camera is
                            // still given the path.
                            file.createNewFile();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                        Uri outputFileUri = Uri.fromFile(file);

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                        // The capture comes back to onActivityResult with TAKE_PHOTO_CODE, and
                        // only a RESULT_OK reply is used.
                        startActivityForResult(intent, TAKE_PHOTO_CODE);
                    }
                }
            }
        });
    }

    public void scanQRCode() {
        // If no installed app handles this action, startActivityForResult throws
        // ActivityNotFoundException, and the catch hands the case to Services.qrDroidRequired.
        Intent intent = new Intent("la.droid.qr.scan");
        intent.putExtra("la.droid.qr.complete", true);
        try {
            startActivityForResult(intent, ACTIVITY_RESULT_QR_DRDROID);
        } catch (ActivityNotFoundException anfe) {
            Services.qrDroidRequired(this);
        }
    }

    public void getCircuit() {
        // Reads the fields first, so the picker receives the circuit as it is currently typed
        // rather than the stored one.
        getUiValues();
        Intent selectCircuit = new Intent(this, CircuitSelectActivity.class);
        selectCircuit.putExtra("CIRCUIT_DESCRIPTION", m_Mvalue.getCircuit());
        selectCircuit.putExtra("TYPE_ID", m_Mvalue.getTypeId());
        startActivityForResult(selectCircuit, ACTIVITY_RESULT_CIRCUIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result code is not checked here. A null intent or missing extras simply ends the
        // handling.
        if (ACTIVITY_RESULT_QR_DRDROID==requestCode) {
            if (intent != null) {
                if (intent.getExtras() == null)
                    return;

                String response = intent.getExtras().getString("la.droid.qr.result");

                // The response is split on the pipe character. For example, PROTON|V.1|S.A12|C.L3
                // gives four parts.
                ArrayList<String> myList = new ArrayList<String>(Arrays.asList(response.split("\\|")));

                // A response made only of separators, such as a single pipe, splits into an empty
                // list.
                if (myList.size() == 0) return;

                int QR_TAG_PROTON = 0;
                // The tag is compared case-insensitively: a first part of proton or PROTON sets
                // the type to -1.
                if (myList.get(0).toUpperCase().equals("PROTON")) {
                    QR_TAG_PROTON = -1;
                }

                int QR_TAG_TYPE = QR_TAG_PROTON;

                if(myList.size() > 1){
                    // replaceAll treats V. as a regex, so it removes a V together with any one
                    // following character. V.1 becomes 1 and V.12 becomes 12.
                    String sVersion = myList.get(1).replaceAll("V.", "");
                    try {
                        QR_TAG_TYPE = Integer.parseInt(sVersion);
                    }
                    catch(NumberFormatException nfe){
                        // A second part that is not a number, as in X|Y, falls back to type 0.
                        QR_TAG_TYPE = 0;
                    }
                }

                // With type 0 the whole response goes into the symbol field. Plain ABC and X|Y
                // both end up there unchanged.
                if (QR_TAG_TYPE ==0){
                    etSymbol.setText(response);
                }
                else if(QR_TAG_TYPE == 1) {
                    for (int i = 2; i < myList.size(); i++) {
                        if (myList.get(i).startsWith("S.")) {
                            etSymbol.setText(myList.get(i).replaceFirst("S.", ""));
                        }
                        if (myList.get(i).startsWith("C.")) {
                            etCircuit.setText(myList.get(i).replaceFirst("C.", ""));
                        }
                    }
                }


            }

        }
        else if (ACTIVITY_RESULT_CIRCUIT==requestCode) {
            if (intent != null) {
                if(intent.getExtras() == null)
                    return;

                String sSelectedCircuit = intent.getExtras().getString("CIRCUIT_DESCRIPTION");
                etCircuit.setText(sSelectedCircuit);
                // Pushes the chosen circuit into the record at once, rather than waiting for the
                // next pause.
                getUiValues();
            }
        }
        else if (requestCode == TAKE_PHOTO_CODE && resultCode == RESULT_OK) {
            // The photo path is stored on the record. The preview is scaled to fit 800 by 800.
            m_Mvalue.setPhoto(photoFileName);
            ivMvaluePhoto.setImageBitmap(Utils.getScaledBitmap(photoFileName, 800, 800));
            Toast.makeText(getApplicationContext(),
                    "Zdjęcie zapisane: " + photoFileName, Toast.LENGTH_SHORT).show();
            Log.d("ProtonMobile", "Zdjęcie zapisane: " + photoFileName);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The fields must be copied into the record before it is saved, or the typed edits would
        // be lost.
        getUiValues();
        saveValues();
    }

    void getUiValues() {
        m_Mvalue.setSymbol(etSymbol.getText().toString());
        m_Mvalue.setCircuit(etCircuit.getText().toString());
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etSymbol.getWindowToken(), 0);
            // A NumberFormatException thrown by the check is swallowed. Symbol and circuit are
            // already stored by then.
            checkMValue();
        }
        catch(NumberFormatException nfe) {
        }

    }

    void setUiValues() {
        etSymbol.setText(m_Mvalue.getSymbol());
        etCircuit.setText(m_Mvalue.getCircuit());
        etMvalueResult.setText(m_Mvalue.getResult());
        String fn = m_Mvalue.getPhoto();

        // The camera icon is set first, so a missing or empty photo path never leaves an older
        // bitmap showing.
        ivMvaluePhoto.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_camera_black_24dp));

        if (fn !=null) {
            if(!fn.isEmpty()) {
                File f = new File(fn);
                if(f.exists()) {
                    ivMvaluePhoto.setImageBitmap(Utils.getScaledBitmap(fn, 800, 800));
                }
            }
        }
    }

    void saveValues() {
        app.protonDBAdapter.updateMvalue(m_Mvalue);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.prot_editswz_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Home and the save item both just finish the activity, and the record is written by
        // onPause. Any other item returns false.
        boolean result = super.onOptionsItemSelected(item);
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.itemSaveMvalue:
                finish();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * The base hook leaves the result unchanged and reports failure. Subclasses override it to
     * derive the result from the record.
     */
    boolean checkMValue() {
        return false;
    }
}
