/*
 * Panel is a plain data holder for one panel: an id, three text fields (Manufacturer, Type,
 * Description) and five doubles, each with a getter and setter and no checks on any value.
 */
package com.fennetor.proton.database;

public class Panel {
    private long id;
    private String Manufacturer, Type, Description;
    private double ValueIsc, ValueVoc, ValuePmax, ValueImax, ValueVmax;

    /**
     * The full constructor takes the doubles in field order, Isc, Voc, Pmax, Imax, Vmax; because
     * all five share one type, swapping two of them still compiles.
     */
    public Panel(
            long id,
            String Manufacturer, String Type, String Description,
            double ValueIsc, double ValueVoc,
            double ValuePmax, double ValueImax, double ValueVmax) {
        this.id = id;
        this.Manufacturer = Manufacturer;
        this.Type = Type;
        this.Description = Description;
        this.ValueIsc = ValueIsc;
        this.ValueVoc = ValueVoc;
        this.ValuePmax = ValuePmax;
        this.ValueImax = ValueImax;
        this.ValueVmax = ValueVmax;
    }

    /**
     * Sets only the id; the strings stay null and the five doubles stay 0.0 until their setters
     * are called, so anything reading them first must handle null.
     */
    public Panel(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getManufacturer() {
        return Manufacturer;
    }

    public void setManufacturer(String Manufacturer) {
        this.Manufacturer = Manufacturer;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public double getValueIsc() {
        return ValueIsc;
    }

    public void setValueIsc(double ValueIsc) {
        this.ValueIsc = ValueIsc;
    }

    public double getValueVoc() {
        return ValueVoc;
    }

    public void setValueVoc(double ValueVoc) {
        this.ValueVoc = ValueVoc;
    }

    public double getValuePmax() {
        return ValuePmax;
    }

    public void setValuePmax(double ValuePmax) {
        this.ValuePmax = ValuePmax;
    }

    public double getValueImax() {
        return ValueImax;
    }

    public void setValueImax(double ValueImax) {
        this.ValueImax = ValueImax;
    }

    public double getValueVmax() {
        return ValueVmax;
    }

    public void setValueVmax(double ValueVmax) {
        this.ValueVmax = ValueVmax;
    }
}
