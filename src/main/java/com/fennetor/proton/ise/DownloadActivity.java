/*
 * Downloads three reference catalogues from the REST service, protection devices, lighting
 * standards and photovoltaic panels, and rewrites the matching local database tables. A click on
 * the download button runs the single DownloadData task: doInBackground calls the three downloads
 * in order on a worker thread, each reporting its stage through publishProgress, while
 * onPreExecute and onProgressUpdate update the label and progress bar on the UI thread. The field
 * progress_description is shared between threads: failure paths write it before posting a Toast,
 * and onPostExecute shows it or a generic interrupted message, then swaps the download button for
 * the close button.
 */
package com.fennetor.proton.ise;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetor.proton.ProtonApp;
import com.fennetor.proton.R;
import com.fennetor.proton.isepl.Internet;
import com.fennetor.proton.rest.model.LGroup;
import com.fennetor.proton.rest.model.LStandard;
import com.fennetor.proton.rest.model.LStandards;
import com.fennetor.proton.rest.model.LValue;
import com.fennetor.proton.rest.model.PVPanel;
import com.fennetor.proton.rest.model.PVPanels;
import com.fennetor.proton.rest.model.Protection;
import com.fennetor.proton.rest.model.ProtectionIa;
import com.fennetor.proton.rest.model.ProtectionManufacturer;
import com.fennetor.proton.rest.model.ProtectionManufacturers;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DownloadActivity extends AppCompatActivity implements android.view.View.OnClickListener {
    Button btnDownload;
    Button btnClose;
    /**
     * Shared between the worker thread, which writes server or network error text into it, and the
     * UI thread, which reads it in Toasts and in onPostExecute.
     */
    public String progress_description;
    private int progress_max;
    private int progress_pos;

    public ProtonApp app;
    ProgressBar progressBar;
    ProgressBar taskProgressBar;
    TextView progressTextView;

    /**
     * Cleared on every click and checked in onPostExecute alongside the task result.
     */
    boolean m_Error;

    /**
     * One task instance for the activity's lifetime; an AsyncTask can be executed only once, which
     * is why the download button is hidden when the run starts and is not shown again.
     */
    DownloadData mDownloadData;

    /**
     * Binds the views and click handlers and hides everything except the download button, which is
     * the only control shown until a run starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_download);

        // Gives the worker thread its database adapter through app.protonDBAdapter.
        app = ProtonApp.getInstance();

        setTitle(getText(R.string.downloadTitle));

        btnDownload = (Button) findViewById(R.id.toolsDownloadBtn);
        btnClose = (Button) findViewById(R.id.toolsDownloadOkbtn);

        btnClose.setOnClickListener(this);
        btnDownload.setOnClickListener(this);

        // The close button appears only after a download run has finished.
        btnClose.setVisibility(View.GONE);

        // The progress widgets stay hidden until onPreExecute shows them.
        progressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
        progressBar.setVisibility(View.GONE);
        taskProgressBar = (ProgressBar) findViewById(R.id.taskProgressBar);
        taskProgressBar.setVisibility(View.GONE);
        progressTextView = (TextView) findViewById(R.id.downloadProgressTextView);
        progressTextView.setVisibility(View.GONE);

        // Kept unchanged only when all three downloads succeed, since every failed run ends with
        // onPostExecute replacing it.
        progress_description = "Zakończono pobieranie danych";

        mDownloadData = new DownloadData();
    }

    /**
     * Both buttons share this handler and are told apart by view id.
     */
    @Override
    public void onClick(View v) {
        m_Error = false;

        switch (v.getId()) {
            case R.id.toolsDownloadOkbtn:
                finish();
                break;
            case R.id.toolsDownloadBtn:
                new Internet(getApplicationContext());
                // doInBackground does not read its arguments; the run starts with the protections
                // download whatever string is passed.
                mDownloadData.execute("Protections");
                break;
        }
    }

    /**
     * Worker task: doInBackground returns true only when all three downloads return true, and
     * onPostExecute turns that into the final message.
     */
    class DownloadData extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... args) {

            boolean resultProt;

            // Each download deletes its old rows only once the server has sent a list to replace
            // them, so a failed or skipped download leaves the stored tables as they were.
            resultProt = DownloadProtections();

            // Lighting standards are only downloaded when the protections succeeded, and PV panels
            // only after both.
            return resultProt && DownloadLightingStandards() && DownloadPVPanles();
        }

        /**
         * Returns true on an "ok" status with a manufacturer list, even an empty one. It returns
         * false on an HTTP error, a null status, a null list, a non-ok status or an IOException. It
         * runs on the worker thread, so Toasts are posted with runOnUiThread.
         */
        private boolean DownloadProtections() {

            // The call is run with the blocking execute, which Android allows only off the UI
            // thread; the stage label is published before the request so it shows while waiting.
            Call<ProtectionManufacturers> call = ProtonApp.getRestClient().getISEService().getManufacturers();
            publishProgress("Protections", "Pobieranie definicji zabezpieczeń...");
            // Only IOException is caught here; the catch turns network failures into a Toast and a
            // false result.
            try {
                Response<ProtectionManufacturers> response = call.execute();
                // HTTP errors return false without a Toast, so the user sees only the generic
                // interrupted message.
                if (!response.isSuccessful()){
                    return false;
                }
                ProtectionManufacturers body = response.body();
                if (null == body.getStatus()){
                    return false;
                }
                // The status must be exactly the lowercase string ok; any other value takes the
                // error branch below.
                if (body.getStatus().equals("ok")) {
                    List<ProtectionManufacturer> manufacturers = body.getManufacturers();

                    if (null == manufacturers) {
                        return false;
                    } else {
                        // Old rows go, child tables first: Ia values, then protections, then
                        // manufacturers.
                        app.protonDBAdapter.deleteAllProtectionsIa();
                        app.protonDBAdapter.deleteAllProtectionsProtections();
                        app.protonDBAdapter.deleteAllProtectionsManufacturers();
                        // Each manufacturer row gets a new local id from the insert, which becomes
                        // the parent key for its protections.
                        for (ProtectionManufacturer manufacturer : manufacturers) {

                            // The server id is read but not stored; parent and child rows are
                            // linked only through the ids the inserts return.
                            manufacturer.getId();
                            String manufacturer_descr = manufacturer.getDescription();

                            long target_id = app.protonDBAdapter.insertProtectionsManufacturer(manufacturer_descr);

                            List<Protection> protections = manufacturer.getProtections();

                            // A manufacturer with no protection list is still stored, just without
                            // children; the same holds below for a protection without Ia values.
                            if (null == protections) {
                                continue;
                            } else {
                                for (Protection protection : protections) {
                                    protection.getId();
                                    int protection_type = protection.getType();
                                    String protection_descr = protection.getDescription();
                                    double protection_in = protection.getIn();

                                    // The protection's local id is the parent key for its Ia rows.
                                    long protection_target_id = app.protonDBAdapter.insertProtectionsProtection(protection_type, protection_descr, protection_in, target_id);

                                    List<ProtectionIa> protection_Ia = protection.getIas();

                                    if (null == protection_Ia) {
                                        continue;
                                    } else {
                                        for (ProtectionIa ia : protection_Ia) {
                                            ia.getId();
                                            Double ia_in;
                                            Double ia_t01;
                                            Double ia_t02;
                                            Double ia_t04;
                                            Double ia_t1;
                                            Double ia_t4;
                                            Double ia_t5;
                                            // Each of the seven Ia values is read in its own try
                                            // block, so an exception from one getter sets only
                                            // that value to 0.0 and the row is still inserted.
                                            try {
                                                ia_in = ia.getIn();
                                            } catch (Exception ex) {
                                                ia_in = 0.0;
                                            }
                                            try {
                                                ia_t01 = ia.getT01();
                                            } catch (Exception ex) {
                                                ia_t01 = 0.0;
                                            }
                                            try {
                                                ia_t02 = ia.getT02();
                                            } catch (Exception ex) {
                                                ia_t02 = 0.0;
                                            }
                                            try {
                                                ia_t04 = ia.getT04();
                                            } catch (Exception ex) {
                                                ia_t04 = 0.0;
                                            }
                                            try {
                                                ia_t1 = ia.getT1();
                                            } catch (Exception ex) {
                                                ia_t1 = 0.0;
                                            }
                                            try {
                                                ia_t4 = ia.getT4();
                                            } catch (Exception ex) {
                                                ia_t4 = 0.0;
                                            }
                                            try {
                                                ia_t5 = ia.getT5();
                                            } catch (Exception ex) {
                                                ia_t5 = 0.0;
                                            }
                                            app.protonDBAdapter.insertProtectionsIa(ia_in, ia_t01, ia_t02, ia_t04, ia_t1, ia_t4, ia_t5, protection_target_id);
                                        }
                                    }
                                }
                            }
                        }
                        return true;
                    }

                } else {
                    // A non-ok status without an error description brought no data either.
                    if (null == body.getErrorDescription()) {
                        return false;
                    } else {
                        // The Runnable reads progress_description when it runs on the UI thread,
                        // not when it is posted, so the Toast shows whatever the field holds at
                        // that moment.
                        progress_description = body.getErrorDescription();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DownloadActivity.this, progress_description, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return false;
                    }
                }
            } catch (IOException e) {
                // If the exception has no message, string concatenation appends the text null.
                progress_description = "Problem z siecią. " + e.getLocalizedMessage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DownloadActivity.this, progress_description, Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Same status handling and return values as DownloadProtections: true for an ok status
         * with a non-null standard list, false otherwise, with a Toast only for a server error
         * description or an IOException.
         */
        private boolean DownloadLightingStandards() {

            Call<LStandards> call = ProtonApp.getRestClient().getISEService().getLStandards();
            publishProgress("LightingStandards", "Pobieranie norm oświetleniowych");
            try {
                Response<LStandards> response = call.execute();
                if (!response.isSuccessful()){
                    return false;
                }
                LStandards body = response.body();
                if (null == body.getStatus()){
                    return false;
                }
                if (body.getStatus().equals("ok")) {
                    List<LStandard> standards = body.getLStandards();
                    if (null == standards) {
                        return false;
                    } else {
                        // Old rows go children first: values, then groups, then standards.
                        app.protonDBAdapter.deleteAllLightValues();
                        app.protonDBAdapter.deleteAllLightGroups();
                        app.protonDBAdapter.deleteAllLightStandards();
                        for (LStandard standard : standards) {
                            standard.getId();
                            String std_descr = standard.getDescription();
                            String std_reference = standard.getReference();
                            // The getLicDate value is read but not stored, like the ids.
                            standard.getLicDate();

                            // The standard's local id links each of its groups, and each group's
                            // local id links its values.
                            long std_target_id = app.protonDBAdapter.insertLightStandard(std_descr, std_reference);

                            List<LGroup> lgroups = standard.getlGroupList();

                            if (null == lgroups) {
                                continue;
                            } else {
                                for (LGroup group : lgroups) {
                                    group.getId();
                                    group.getNormId();
                                    String group_descr = group.getDescription();
                                    String group_reference = group.getReference();

                                    long group_target_id = app.protonDBAdapter.insertLightGroup(group_descr, group_reference, std_target_id);

                                    List<LValue> lvalues = group.getlValueList();

                                    if (null == lvalues) {
                                        continue;
                                    } else {
                                        for (LValue value : lvalues) {
                                            value.getId();
                                            value.getGroupId();
                                            String value_descr = value.getDescription();
                                            String value_reference = value.getReference();
                                            String value_notes = value.getNotes();
                                            // Each numeric value falls back to 0.0 on its own if
                                            // its getter throws; RA is the only one whose
                                            // exception is not printed.
                                            Double value_ue;
                                            Double value_ugrl;
                                            Double value_ra;
                                            Double value_uy;
                                            try {
                                                value_ue = value.getValueE();
                                            } catch (Exception ex) {
                                                value_ue = 0.0;
                                                ex.printStackTrace();
                                            }
                                            try {
                                                value_ugrl = value.getValueUGRL();
                                            } catch (Exception ex) {
                                                value_ugrl = 0.0;
                                                ex.printStackTrace();
                                            }
                                            try {
                                                value_ra = value.getValueRA();
                                            } catch (Exception ex) {
                                                value_ra = 0.0;
                                            }
                                            try {
                                                value_uy = value.getValueUY();
                                            } catch (Exception ex) {
                                                value_uy = 0.0;
                                                ex.printStackTrace();
                                            }

                                            // insertLightValue takes the numbers in the order E,
                                            // UY, UGRL, RA, which differs from the order they are
                                            // read above, so keep the argument positions when
                                            // editing.
                                            app.protonDBAdapter.insertLightValue(value_descr, value_reference, value_notes,
                                                    group_target_id, value_ue, value_uy, value_ugrl, value_ra);

                                        }
                                    }
                                }
                            }
                        }

                        return true;
                    }

                } else {
                    // A non-ok status fails with a Toast only when the server sent an error
                    // description.
                    if (null == body.getErrorDescription()) {
                        return false;
                    } else {
                        progress_description = body.getErrorDescription();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DownloadActivity.this, progress_description, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return false;
                    }
                }
            } catch (IOException e) {
                progress_description = "Problem z siecią. " + e.getLocalizedMessage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DownloadActivity.this, progress_description, Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
                return false;

            }
        }

        /**
         * Same status handling as the other downloads, over a single flat panel table.
         */
        private boolean DownloadPVPanles() {

            Call<PVPanels> call = ProtonApp.getRestClient().getISEService().getPVPanels();
            publishProgress("PVPanels", "Pobieranie katalogu paneli fotowoltaicznych");
            try {
                Response<PVPanels> response = call.execute();
                if (!response.isSuccessful()){
                    return false;
                }
                PVPanels body = response.body();
                if (null == body.getStatus()){
                    return false;
                }
                if (body.getStatus().equals("ok")) {
                    List<PVPanel> panels = body.getPanels();
                    if (null == panels) {
                        return false;
                    } else {
                        // Only one table is cleared, since panels have no child rows here.
                        app.protonDBAdapter.deleteAllPVPanels();
                        for (PVPanel panel : panels) {


                            String pv_manufacturer = panel.getManufacturer();
                            String pv_type = panel.getType();
                            String pv_descr = panel.getDescription();
                            // Unlike the other downloads, panel values are passed on as the
                            // getters return them, with no 0.0 fallback.
                            Double pv_isc = panel.getValueIsc();
                            Double pv_voc = panel.getValueVoc();
                            Double pv_pmax = panel.getValuePmax();
                            Double pv_imax = panel.getValueImax();
                            Double pv_vmax = panel.getValueVmax();

                            app.protonDBAdapter.insertPVPanel(pv_manufacturer, pv_type, pv_descr, pv_isc, pv_voc, pv_pmax, pv_imax, pv_vmax);

                        }

                        // An ok status with an empty panel list leaves the table empty and still
                        // counts as success.
                        return true;
                    }

                } else {
                    if (null == body.getErrorDescription()) {
                        return false;
                    } else {
                        progress_description = body.getErrorDescription();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DownloadActivity.this, progress_description, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return false;
                    }
                }
            } catch (IOException e) {
                progress_description = "Problem z siecią. " + e.getLocalizedMessage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DownloadActivity.this, progress_description, Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
                return false;

            }

        }

        /**
         * Runs on the UI thread before the worker starts: shows the label and progress bar and
         * hides the download button so the single-use task cannot be started twice.
         */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        progressTextView.setVisibility( View.VISIBLE);
        progressTextView.setText( "Trwa pobieranie danych...");

        progressBar.setVisibility(View.VISIBLE);

        btnDownload.setVisibility(View.GONE);

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // The first value names the stage and the second is the label text; a stage name other
            // than the three used by the downloads leaves the label unchanged.
            if( null == values) return;
            if( 1 > values.length) return;
            if( values[0].equals( "LightingStandards") || values[0].equals( "Protections") || values[0].equals( "PVPanels")){

                progressTextView.setText( values[1]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A run counts as successful only when the result is true, the task was not cancelled
            // and m_Error is still false.
            boolean isError = true;

            if( true == result){
                if( false == isCancelled() && false == m_Error){
                    isError = false;
                }
            }

            // Example: when the protections download hits an IOException it posts the network
            // message as a Toast and returns false, so the label here shows this generic message
            // instead, and the lighting and panel downloads never run.
            if( isError ){

                progress_description = "Pobieranie danych zostało przerwane!";
            }

            progressBar.setVisibility(View.GONE);
            // The download button stays hidden, leaving close as the only action once a run ends.
            btnDownload.setVisibility(View.GONE);

            btnClose.setVisibility(View.VISIBLE);

            // On success this is still the text set in onCreate, because only failure paths change
            // the field.
            progressTextView.setText(progress_description);
        }
    }


}
