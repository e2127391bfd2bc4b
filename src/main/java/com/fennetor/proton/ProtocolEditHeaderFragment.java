/*
 * Edits the header fields of one protocol: object description, number, measurement date, type,
 * decision and notes. The record is loaded in onActivityCreated using the id from the hosting
 * ProtocolEditActivity, and the form is filled with defaults for missing values. On every pause
 * the form is copied back into the record and written to the database. A button opens a date
 * picker seeded from the date field, and the chosen date is written back as year-month-day text.
 */
package com.fennetor.proton;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.fennetor.proton.database.Protocol;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProtocolEditHeaderFragment extends Fragment {
    public ProtonApp  app;

    EditText etProtObjectDescription;
    EditText etProtNumber;
    EditText etProtMeasDate;
    EditText etProtNotes;
    Spinner spProtType;
    Spinner spProtDecision;
    Button btnSetProtMeasDate;
    /**
     * Copied from the hosting activity in onActivityCreated.
     */
    long m_ProtID;

    /**
     * Loaded in onActivityCreated and written back in onPause, so onPause relies on
     * onActivityCreated having run.
     */
    Protocol m_Protocol;

    static final int DATE_DIALOG_ID = 999;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app=ProtonApp.getInstance();
        // Placeholder widgets created before any view exists; onCreateView replaces each one with
        // the inflated layout's widget.
        etProtObjectDescription=new EditText(getActivity());
        etProtNumber=new EditText(getActivity());
        etProtMeasDate=new EditText(getActivity());
        spProtType=new Spinner(getActivity());
        spProtDecision=new Spinner(getActivity());
        etProtNotes=new EditText(getActivity());
        btnSetProtMeasDate=new Button(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vwHeader=inflater.inflate(R.layout.protocol_edit_header,container,false);
        etProtObjectDescription=(EditText)vwHeader.findViewById(R.id.etProtObjectDescriptionText);
        etProtNumber=(EditText)vwHeader.findViewById(R.id.etProtNumberText);
        etProtMeasDate=(EditText)vwHeader.findViewById(R.id.etProtMeasDate);
        btnSetProtMeasDate=(Button)vwHeader.findViewById(R.id.btnSetProtMeasDate);
        btnSetProtMeasDate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                showDatePicker();
            }
        });
        spProtType=(Spinner)vwHeader.findViewById(R.id.sp_ProtType);
        // The item order is periodic, maintenance, new. The stored type is the selected item's
        // text, which getSpinnerIndex matches back when the form is filled.
        String [] sprotTypeListData={app.getString(R.string.strProtocolKindPeriodic),app.getString(R.string.strProtocolKindMaintenance),app.getString(R.string.strProtocolKindNew)};
        ArrayAdapter<String> adapterProtType = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, sprotTypeListData);
        adapterProtType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spProtType.setAdapter(adapterProtType);
        spProtType.setPrompt(app.getString(R.string.strProtocolKindSelect));
        spProtDecision=(Spinner)vwHeader.findViewById(R.id.sp_ProtDecision);
        String [] sprotDecisionListData={app.getString(R.string.strProtocolDecisionYes),app.getString(R.string.strProtocolDecisionNo)};
        ArrayAdapter<String> adapterProtDecision = new ArrayAdapter<String>(getActivity(),R.layout.simple_spinner_item, sprotDecisionListData);
        adapterProtDecision.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spProtDecision.setAdapter(adapterProtDecision);
        spProtDecision.setPrompt(app.getString(R.string.strProtocolDecision));
        etProtNotes=(EditText)vwHeader.findViewById(R.id.etProtNotes);
        return vwHeader;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The cast requires the hosting activity to be ProtocolEditActivity.
        m_ProtID=((ProtocolEditActivity)getActivity()).getProtID();
        m_Protocol=app.protonDBAdapter.getProtocol(m_ProtID);

        // A missing description falls back to a default string formatted with the protocol id.
        if (m_Protocol.getObjectDescription()!=null)
            etProtObjectDescription.setText(m_Protocol.getObjectDescription());
        else
            etProtObjectDescription.setText(String.format(app.getString(R.string.strProtocolObjectDescriptionDefault),m_Protocol.getId()));
        // A missing number falls back to the id, so id 42 shows "42".
        if (m_Protocol.getNumberText()!=null)
            etProtNumber.setText(m_Protocol.getNumberText());
        else
            etProtNumber.setText(String.format("%d",m_Protocol.getId()));
        // The stored date is shown as is and may be null.
        etProtMeasDate.setText(m_Protocol.getMeasDate());
        // Selection is found by matching the stored text against the spinner items through
        // getSpinnerIndex.
        spProtType.setSelection(app.getSpinnerIndex(spProtType, m_Protocol.getType()));
        spProtDecision.setSelection(app.getSpinnerIndex(spProtDecision, m_Protocol.getDecision()));
        if(m_Protocol.getNotes()!=null){
            etProtNotes.setText(m_Protocol.getNotes());
        }else{
            etProtNotes.setText(app.getString(R.string.strProtocolNotesNothing));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.prot_header_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and save both close the activity and mark the item handled; other items return
        // false and are left to other handlers.
        boolean mOut=false;
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.itemSaveProtocol:
                getActivity().finish();
                mOut=true;
            break;
        }
        return mOut;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Runs on every pause, including the one caused by finish from the menu, so closing the
        // editor writes the form to the database.
        getUiValues();
        saveValues();
        super.onPause();
    }

    void getUiValues(){
        m_Protocol.setObjectDescription(etProtObjectDescription.getText().toString());
        m_Protocol.setNumberText(etProtNumber.getText().toString());
        m_Protocol.setMeasDate(etProtMeasDate.getText().toString());
        // The spinner's selected item text is stored, not its position.
        m_Protocol.setType(spProtType.getSelectedItem().toString());
        m_Protocol.setDecision(spProtDecision.getSelectedItem().toString());
        m_Protocol.setNotes(etProtNotes.getText().toString());
    }

    void saveValues() {
        app.protonDBAdapter.updateProtocol(m_Protocol);
    }

    /**
     * Handed to the picker as its callback; it writes the chosen date into the date field only,
     * and saving happens on the next pause.
     */
    DatePickerDialog.OnDateSetListener ondate=new DatePickerDialog.OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker view,int year,int monthofYear,int dayofMonth){
            // The picker gives a 0-based month, so 1 is added. Example: month 0 day 5 is written as
            // "01-05".
            etProtMeasDate.setText(String.format (Locale.US,"%d-%02d-%02d",year,monthofYear+1,dayofMonth));
        }
    };

    private void showDatePicker(){
        DatePickerFragment date=new DatePickerFragment();
        Calendar calender=Calendar.getInstance();
        // Parses the field as yyyy-MM-dd. An empty or unparsable field throws ParseException and
        // leaves the calendar at the current date.
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateFormated=new Date();
        try {
            dateFormated.setTime(sdFormat.parse(etProtMeasDate.getText().toString()).getTime());
            calender.setTime(dateFormated);
        } catch (ParseException e) {
            // unparsable date: keep today's date
        }
        Bundle args= new Bundle();
        args.putInt("year",calender.get(Calendar.YEAR));
        // The month is passed 0-based, as Calendar returns it, which matches the 0-based month the
        // picker reports back to ondate.
        args.putInt("month",calender.get(Calendar.MONTH));
        args.putInt("day",calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        // The picker reports the chosen date back through ondate.
        date.setCallBack(ondate);
        date.show(getActivity().getSupportFragmentManager(),"Date Picker");
    }
}
