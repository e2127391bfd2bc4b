/*
 * Protocol holds one protocol's header data as strings plus an id, with a getter and setter for
 * each. getFileName derives an export file name from meas_date and number_text, and falls back to
 * a fixed name when the date cannot be read.
 */
package com.fennetor.proton.database;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Protocol {

    private long id;
    private String number_text, meas_date, customer_firm, customer_address,
            object_description, object_address, object_voltage, notes, decision, type;

    /**
     * Every field is assigned as given and no parsing happens here, so a malformed meas_date is
     * noticed only later, by getFileName.
     */
    public Protocol(long id,
                    String number_text, String meas_date, String customer_firm, String customer_address,
                    String object_description, String object_address, String object_voltage, String notes,
                    String decision, String type) {
        this.id = id;
        this.number_text = number_text;
        this.meas_date = meas_date;
        this.customer_firm = customer_firm;
        this.customer_address = customer_address;
        this.object_description = object_description;
        this.object_address = object_address;
        this.object_voltage = object_voltage;
        this.notes = notes;
        this.decision = decision;
        this.type = type;
    }

    /**
     * Marks an unsaved object with id -1. Every string field stays null, so getFileName on such an
     * object returns the fallback name.
     */
    public Protocol() {
        this.id = -1;
        this.number_text = null;
        this.meas_date = null;
        this.customer_firm = null;
        this.customer_address = null;
        this.object_description = null;
        this.object_address = null;
        this.object_voltage = null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public String getNumberText() {
        return number_text;
    }

    public void setNumberText(String NumberText) {
        this.number_text = NumberText;
    }

    public String getMeasDate() {
        return meas_date;
    }

    public void setMeasDate(String MeasDate) {
        this.meas_date = MeasDate;
    }

    public String getCustomerFirm() {
        return customer_firm;
    }

    public void setCustomerFirm(String CustomerFirm) {
        this.customer_firm = CustomerFirm;
    }

    public String getCustomerAddress() {
        return customer_address;
    }

    public void setCustomerAddress(String CustomerAddress) {
        this.customer_address = CustomerAddress;
    }

    public String getObjectDescription() {
        return object_description;
    }

    public void setObjectDescription(String ObjectDescription) {
        this.object_description = ObjectDescription;
    }

    public String getObjectAddress() {
        return object_address;
    }

    public void setObjectAddress(String ObjectAddress) {
        this.object_address = ObjectAddress;
    }

    public String getObjectVoltage() {
        return object_voltage;
    }

    public void setObjectVoltage(String ObjectVoltage) {
        this.object_voltage = ObjectVoltage;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String Notes) {
        this.notes = Notes;
    }

    public String getDecision() {
        return decision;
    }

    public void setDecision(String Decision) {
        this.decision = Decision;
    }

    public String getType() {
        return type;
    }

    public void setType(String Type) {
        this.type = Type;
    }

    public String getFileName() {
        // Builds "year-month-day-proton-mobile-nr-<number>.mxml" from meas_date, which must start
        // with a date in yyyy-MM-dd form.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String filename = "";

        try {
            // Calendar.MONTH counts from 0, hence the +1 below, so month index 2 becomes "03".
            // %02d pads month and day to two digits, while a four-digit year prints in full.
            // number_text goes in through %s, so "17" ends the name with "-nr-17.mxml" and a null
            // prints as "null".
            c.setTime(dateFormat.parse(this.getMeasDate()));
            long year = c.get(Calendar.YEAR);
            long month = c.get(Calendar.MONTH) + 1;
            long day = c.get(Calendar.DAY_OF_MONTH);
            filename = (String.format("%02d-%02d-%02d-proton-mobile-nr-%s.mxml", year, month, day, this.getNumberText()));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            filename = "proton-mobile.mxml";
        }
        return filename;
    }
}
