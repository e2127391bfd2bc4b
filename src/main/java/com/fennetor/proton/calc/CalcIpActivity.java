/*
 * Builds an explanation of a code made of up to four characters picked in spinners, with a
 * checkbox deciding whether positions 3 and 4 are used. Every listener (item selected, checkbox
 * change, click on the output, key) first calls UpdateValues, which copies the selections into
 * POS1..POS4 and CHECK34 and shows or hides the row for positions 3 and 4. It then calls
 * calculate, which rebuilds the HTML text in Output. The character lists in onCreate and calculate
 * are parallel and share indexes with the string-array resources, so they must change together. A
 * help button opens HelpActivity unless the hidehelpbutton preference hides it.
 */
package com.fennetor.proton.calc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennetor.proton.HelpActivity;
import com.fennetor.proton.ProtonApp;
import com.fennetor.proton.R;

import java.util.Locale;

public class CalcIpActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemSelectedListener, CheckBox.OnCheckedChangeListener{
    private Spinner ipSpinnerPos1;
    private Spinner ipSpinnerPos2;
    private Spinner ipSpinnerPos3;
    private Spinner ipSpinnerPos4;
    private CheckBox ipCheckBox34;
    private TextView Output;

    private int POS1;
    private int POS2;
    private int POS3;
    private int POS4;
    boolean CHECK34;

    ProtonApp app;

    /**
     * Each position is looked up in its character list and in two resource arrays at the same
     * index. Each array therefore needs at least 8 entries for position 1, 11 for position 2, and
     * 5 for positions 3 and 4. The header formats strIPExplanation with the four characters;
     * indexes 6, 5, 0, 0 give "6", "5", "" and "". Always returns 0.
     */
    int calculate(int pos1, int pos2, int pos3, int pos4, boolean check34)
    {
        String strPos1[] = new String[] {"0", "1", "2", "3", "4", "5", "6", "X" };
        String strPos2[] = new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "X" };
        String strPos3[] = new String[] {"", "A", "B", "C", "D" };
        String strPos4[] = new String[] {"", "H", "M", "S", "W" };

        String expStr = String.format(Locale.US,getString(R.string.strIPExplanation),strPos1[pos1], strPos2[pos2], strPos3[pos3], strPos4[pos4]);
        String arPos1[] = getResources().getStringArray(R.array.ipPos1Arr);
        String arPos1Title[] = getResources().getStringArray(R.array.ipPos1TitleArr);
        expStr += "<BR><B>" + strPos1[pos1] + " - " + arPos1[pos1] +".</B> " + arPos1Title[pos1];

        String arPos2[] = getResources().getStringArray(R.array.ipPos2Arr);
        String arPos2Title[] = getResources().getStringArray(R.array.ipPos2TitleArr);
        expStr += "<BR><BR><B>" + strPos2[pos2] + " - " + arPos2[pos2] +".</B> " + arPos2Title[pos2];
        // The header above inserts the position 3 and 4 characters whatever the checkbox says.
        // Their descriptions, though, are added only when it is ticked and the index is above 0,
        // index 0 being the empty entry.
        if (check34 == true) {
            if (pos3 > 0) {
                String arPos3[] = getResources().getStringArray(R.array.ipPos3Arr);
                String arPos3Title[] = getResources().getStringArray(R.array.ipPos3TitleArr);
                expStr += "<BR><BR><B>" + strPos3[pos3] + " - " + arPos3[pos3] + ".</B> " + arPos3Title[pos3];
            }

            if (pos4 > 0) {
                String arPos4[] = getResources().getStringArray(R.array.ipPos4Arr);
                String arPos4Title[] = getResources().getStringArray(R.array.ipPos4TitleArr);
                expStr += "<BR><BR><B>" + strPos4[pos4] + " - " + arPos4[pos4] + ".</B> " + arPos4Title[pos4];
            }
        }

        // Html.fromHtml turns the <BR> and <B> tags into line breaks and bold text.
        Output.setText(Html.fromHtml(String.format(Locale.US, expStr)));

        return 0;
    }

    /**
     * Must run before calculate, which is passed these fields rather than reading the spinners.
     * GONE also frees the row's space. Positions 3 and 4 are still read while hidden, so their
     * selections return when the box is ticked again. Always returns 0.
     */
    int UpdateValues()
    {
        // przypisanie zmamiennych
        TableRow tr = (TableRow) super.findViewById(R.id.ipTableRow34);
        POS1 = ipSpinnerPos1.getSelectedItemPosition();
        POS2 = ipSpinnerPos2.getSelectedItemPosition();
        POS3 = ipSpinnerPos3.getSelectedItemPosition();
        POS4 = ipSpinnerPos4.getSelectedItemPosition();
        CHECK34 = ipCheckBox34.isChecked();
        if (CHECK34 == true){
            tr.setVisibility(View.VISIBLE);
        } else {
            tr.setVisibility(View.GONE);
        }

        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = ProtonApp.getInstance();

        setContentView(R.layout.calc_ip);

        Output = (TextView) super.findViewById(R.id.ipOutput);

        // Spinner POS1
        ipSpinnerPos1 = (Spinner) super.findViewById(R.id.ipSpinnerPos1);
        // Same order as strPos1 in calculate, because the spinner position indexes both.
        String strPos1[] = new String[] {"0", "1", "2", "3", "4", "5", "6", "X" };
        ArrayAdapter<String> adpPos1 = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, strPos1);
        adpPos1.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        ipSpinnerPos1.setAdapter(adpPos1);
        ipSpinnerPos1.setOnItemSelectedListener(this);
        ipSpinnerPos1.setPrompt(Html.fromHtml(getResources().getString(R.string.ipPos1Title)));

        // Spinner POS2
        ipSpinnerPos2 = (Spinner) super.findViewById(R.id.ipSpinnerPos2);
        String strPos2[] = new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "X" };
        ArrayAdapter<String> adpPos2 = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, strPos2);
        adpPos2.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        ipSpinnerPos2.setAdapter(adpPos2);
        ipSpinnerPos2.setOnItemSelectedListener(this);
        ipSpinnerPos2.setPrompt(Html.fromHtml(getResources().getString(R.string.ipPos2Title)));

        //checkbox 3 i 4
        ipCheckBox34 = (CheckBox) super.findViewById(R.id.ipCheckBoxPos34);
        ipCheckBox34.setOnCheckedChangeListener(this);

        // Spinner POS3
        ipSpinnerPos3 = (Spinner) super.findViewById(R.id.ipSpinnerPos3);
        String strPos3[] = new String[] {"", "A", "B", "C", "D" };
        ArrayAdapter<String> adpPos3 = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, strPos3);
        adpPos3.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        ipSpinnerPos3.setAdapter(adpPos3);
        ipSpinnerPos3.setOnItemSelectedListener(this);
        ipSpinnerPos3.setPrompt(Html.fromHtml(getResources().getString(R.string.ipPos3Title)));

        // Spinner POS4
        ipSpinnerPos4 = (Spinner) super.findViewById(R.id.ipSpinnerPos4);
        String strPos4[] = new String[] {"", "H", "M", "S", "W" };
        ArrayAdapter<String> adpPos4 = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, strPos4);
        adpPos4.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        ipSpinnerPos4.setAdapter(adpPos4);
        ipSpinnerPos4.setOnItemSelectedListener(this);
        ipSpinnerPos4.setPrompt(Html.fromHtml(getResources().getString(R.string.ipPos4Title)));

        // Starts on "6" and "5", with positions 3 and 4 on their empty entry and not in use.
        ipSpinnerPos1.setSelection(6);
        ipSpinnerPos2.setSelection(5);
        ipSpinnerPos3.setSelection(0);
        ipSpinnerPos4.setSelection(0);
        ipCheckBox34.setChecked(false);

        Output.setOnClickListener(this);

        // UpdateValues has not run yet, so POS1..POS4 are still 0 and CHECK34 false, and this
        // first text describes index 0 of positions 1 and 2. The selections made above reach the
        // text once a listener fires.
        calculate(POS1, POS2, POS3, POS4, CHECK34);
        FloatingActionButton helpButton = (FloatingActionButton) findViewById(R.id.helpbutton);

        // Odczytaj, czy ukryc guzik pomocy
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The preference defaults to false, so the button shows unless it has been set.
        boolean hidehelp = SP.getBoolean("hidehelpbutton", false);
        if (hidehelp) helpButton.setVisibility(View.GONE);
        else helpButton.setVisibility(View.VISIBLE);

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getBaseContext(), HelpActivity.class);
                i.putExtra("HELP_TOPIC", ProtonApp.HELP_TOPIC_CALCIP);
                startActivity(i);
            }
        });

    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        UpdateValues();
        calculate(POS1, POS2, POS3, POS4, CHECK34);
        // Returns false so the key event is not consumed.
        return false;
    }
    @Override
    public void onClick(View view) {
        UpdateValues();
        calculate(POS1, POS2, POS3, POS4, CHECK34);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        UpdateValues();
        calculate(POS1, POS2, POS3, POS4, CHECK34);
    }

    /**
     * Nothing changes; the last values read stay in use.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Toggles the row for positions 3 and 4 and rebuilds the text to match.
        UpdateValues();
        calculate(POS1, POS2, POS3, POS4, CHECK34);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();  // close this activity and return to preview activity (if there is any)
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
