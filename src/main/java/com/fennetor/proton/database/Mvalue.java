/*
 * Mvalue holds one measurement record as plain fields: identifiers (id, lp, p_id, type_id, ref1),
 * a group flag, text fields, sixteen doubles value1 to value16 and two ints. The single positional
 * constructor fills them, and getters and setters read or change them. A few extra accessors with
 * short names reuse value1 to value6 under other names. ToXML writes the record as one XML element
 * named from the id, with a child element per field in a fixed order, and formats the doubles
 * through getProtonDoubleFormat. A number that fails its sign check, or a null string, still
 * produces its element, just with no text.
 */
package com.fennetor.proton.database;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

public class Mvalue {
    /**
     * The long identifiers; ToXML writes lp and type_id but never p_id or ref1, and uses id only
     * in the outer element name.
     */
    private long id, lp, p_id, type_id, ref1;
    private int isgroup;
    /**
     * These are package-private rather than private, so other classes in
     * com.fennetor.proton.database can read or assign vinteger1 and vinteger2 directly without the
     * setters.
     */
    int vinteger1, vinteger2;
    /**
     * Of these strings, ToXML writes symbol, circuit, notes, string1, string2, description and
     * result; string3 and string4 are reachable only through their accessors.
     */
    private String symbol, circuit, notes, string1, string2, string3, string4, description, result;
    private double value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, value11, value12,
            value13, value14, value15, value16;

    /**
     * The parameter order differs from the field declarations: ref1 comes after value16, and
     * string1 to string4 and vinteger1, vinteger2 come before description and result. Callers must
     * pass arguments in exactly this sequence, and every field is assigned as given, nulls
     * included.
     */
    public Mvalue(
            long id, long lp,
            long p_id, long type_id, int isgroup, String symbol, String circuit, String notes,
            double value1, double value2, double value3, double value4,
            double value5, double value6, double value7, double value8,
            double value9, double value10, double value11, double value12,
            double value13, double value14, double value15, double value16,
            long ref1, String string1, String string2, String string3, String string4, int vinteger1, int vinteger2,
            String description, String result) {
        this.id = id;
        this.lp = lp;
        this.p_id = p_id;
        this.type_id = type_id;
        this.isgroup = isgroup;
        this.symbol = symbol;
        this.circuit = circuit;
        this.notes = notes;

        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
        this.value7 = value7;
        this.value8 = value8;
        this.value9 = value9;
        this.value10 = value10;
        this.value11 = value11;
        this.value12 = value12;
        this.value13 = value13;
        this.value14 = value14;
        this.value15 = value15;
        this.value16 = value16;

        this.ref1 = ref1;

        this.string1 = string1;
        this.string2 = string2;
        this.string3 = string3;
        this.string4 = string4;

        this.vinteger1 = vinteger1;
        this.vinteger2 = vinteger2;

        this.description = description;
        this.result = result;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLp() {
        return lp;
    }

    public void setLp(long lp) {
        this.lp = lp;
    }

    public long getPId() {
        return p_id;
    }

    public void setPId(long p_id) {
        this.p_id = p_id;
    }

    public long getTypeId() {
        return type_id;
    }

    public void setTypeId(long type_id) {
        this.type_id = type_id;
    }

    public int getIsGroup() {
        return isgroup;
    }

    public void setIsGroup(int isgroup) {
        this.isgroup = isgroup;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getCircuit() {
        return circuit;
    }

    public void setCircuit(String circuit) {
        this.circuit = circuit;
    }


    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setValue1(double value1) {
        this.value1 = value1;
    }

    public double getValue1() {
        return this.value1;
    }

    public void setValue2(double value2) {
        this.value2 = value2;
    }

    public double getValue2() {
        return this.value2;
    }

    public void setValue3(double value3) {
        this.value3 = value3;
    }

    public double getValue3() {
        return this.value3;
    }

    public void setValue4(double value4) {
        this.value4 = value4;
    }

    public double getValue4() {
        return this.value4;
    }

    public void setValue5(double value5) {
        this.value5 = value5;
    }

    public double getValue5() {
        return this.value5;
    }

    public void setValue6(double value6) {
        this.value6 = value6;
    }

    public double getValue6() {
        return this.value6;
    }

    public void setValue7(double value7) {
        this.value7 = value7;
    }

    public double getValue7() {
        return this.value7;
    }

    public void setValue8(double value8) {
        this.value8 = value8;
    }

    public double getValue8() {
        return this.value8;
    }

    public void setValue9(double value9) {
        this.value9 = value9;
    }

    public double getValue9() {
        return this.value9;
    }

    public void setValue10(double value10) {
        this.value10 = value10;
    }

    public double getValue10() {
        return this.value10;
    }

    public void setValue11(double value11) {
        this.value11 = value11;
    }

    public double getValue11() {
        return this.value11;
    }

    public void setValue12(double value12) {
        this.value12 = value12;
    }

    public double getValue12() {
        return this.value12;
    }

    public void setValue13(double value13) {
        this.value13 = value13;
    }

    public double getValue13() {
        return this.value13;
    }

    public void setValue14(double value14) {
        this.value14 = value14;
    }

    public double getValue14() {
        return this.value14;
    }

    public void setValue15(double value15) {
        this.value15 = value15;
    }

    public double getValue15() {
        return this.value15;
    }

    public void setValue16(double value16) {
        this.value16 = value16;
    }

    public double getValue16() {
        return this.value16;
    }


    public void setRef1(long ref1) {
        this.ref1 = ref1;
    }

    public long getRef1() {
        return this.ref1;
    }

    public void setString1(String string1) {
        this.string1 = string1;
    }

    public String getString1() {
        return this.string1;
    }

    public void setString2(String string2) {
        this.string2 = string2;
    }

    public String getString2() {
        return this.string2;
    }

    public void setString3(String string3) {
        this.string3 = string3;
    }

    public String getString3() {
        return this.string3;
    }

    public void setString4(String string4) {
        this.string4 = string4;
    }

    public String getString4() {
        return this.string4;
    }

    public void setVinteger1(int vinteger1) {
        this.vinteger1 = vinteger1;
    }

    public int getVinteger1() {
        return this.vinteger1;
    }

    public void setVinteger2(int vinteger2) {
        this.vinteger2 = vinteger2;
    }

    public int getVinteger2() {
        return this.vinteger2;
    }

    public String getDescription() {
        return description;
    }

    // the photo is kept in the description field
    public String getPhoto() {
        return description;
    }

    public String getResult() {
        return result;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // the photo is kept in the description field
    public void setPhoto(String description) {
        // This writes the same field as setDescription, so setting a photo replaces any
        // description. getDescription then returns the photo value, which ToXML emits under the
        // notes tag.
        this.description = description;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * getSWZIa, getSWZZs, getSWZT and getOSWE are read-only aliases for value2, value4, value6 and
     * value1. Only the SWZZsz pair (value3) also has a setter, and writing through either name
     * changes the same stored value.
     */
    public double getSWZIa() {
        return this.getValue2();
    }

    public void setSWZZsz(double value) {
        this.setValue3(value);
    }

    public double getSWZZsz() {
        return this.getValue3();
    }

    public double getSWZZs() {
        return this.getValue4();
    }

    public double getSWZT() {
        return this.getValue6();
    }

    public double getOSWE() {
        return this.getValue1();
    }

    /**
     * Formats with exactly three decimals and a comma separator whatever the device locale,
     * starting from US symbols so nothing else follows local settings. The pattern has no
     * grouping, so 12345.6789 becomes "12345,679" and 0.5 becomes "0,500"; rounding follows
     * DecimalFormat's default half-even mode.
     */
    private String getProtonDoubleFormat(double value) {
        final DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
        dfs.setDecimalSeparator(',');
        DecimalFormat df = new DecimalFormat("0.000", dfs);
        return df.format(value);
    }

    /**
     * Writes this record into a serializer the caller has already started, and returns true, or
     * false if any serializer call throws. The caller owns the document: this method neither
     * starts nor ends it, and on failure the tags opened so far are left open in the output.
     */
    public boolean ToXML(XmlSerializer serializer) {
        try {
            // The outer element name embeds the id, e.g. id 42 gives "pomiar_42"; a negative id
            // such as -1 gives "pomiar_-1", since Long.toString keeps the sign.
            String variable_name = "pomiar_" + Long.toString(this.getId());
            serializer.startTag(null, variable_name);

            long lp = this.getLp();
            serializer.startTag(null, "lp");
            // Integer fields are written only when zero or greater; a negative value still
            // produces the element, just empty, so readers always see every tag.
            if (lp >= 0) serializer.text(Long.toString(lp));
            serializer.endTag(null, "lp");

            // lp_txt carries the same lp value again, with the same non-negative check.
            long lp_txt = this.getLp();
            serializer.startTag(null, "lp_txt");
            if (lp_txt >= 0) serializer.text(Long.toString(lp_txt));
            serializer.endTag(null, "lp_txt");

            String symbol = this.getSymbol();
            serializer.startTag(null, "symbol");
            // Strings are checked only for null, so an empty string and a null both produce an
            // empty element and a reader cannot tell them apart.
            if (symbol != null) serializer.text(symbol);
            serializer.endTag(null, "symbol");

            String circuit = this.getCircuit();
            serializer.startTag(null, "circuit");
            if (circuit != null) serializer.text(circuit);
            serializer.endTag(null, "circuit");

            long type_id = this.getTypeId();
            serializer.startTag(null, "type_id");
            if (type_id >= 0) serializer.text(Long.toString(type_id));
            serializer.endTag(null, "type_id");

            int isgroup = this.getIsGroup();
            serializer.startTag(null, "isgroup");
            if (isgroup >= 0) serializer.text(Integer.toString(isgroup));
            serializer.endTag(null, "isgroup");

            // notes are written under the "description" tag
            String description = this.getNotes();
            serializer.startTag(null, "description");
            if (description != null) serializer.text(description);
            serializer.endTag(null, "description");

            String string1 = this.getString1();
            serializer.startTag(null, "string1");
            if (string1 != null) serializer.text(string1);
            serializer.endTag(null, "string1");

            String string2 = this.getString2();
            serializer.startTag(null, "string2");
            if (string2 != null) serializer.text(string2);
            serializer.endTag(null, "string2");

            double value1 = this.getValue1();
            serializer.startTag(null, "value1");
            // Doubles are written only when strictly positive, so 0, negatives and NaN all give an
            // empty element. A value of 0.0004 is positive but is written as "0,000" after
            // rounding.
            if (value1 > 0) serializer.text(this.getProtonDoubleFormat(value1));
            serializer.endTag(null, "value1");

            double value2 = this.getValue2();
            serializer.startTag(null, "value2");
            if (value2 > 0) serializer.text(this.getProtonDoubleFormat(value2));
            serializer.endTag(null, "value2");

            double value3 = this.getValue3();
            serializer.startTag(null, "value3");
            if (value3 > 0) serializer.text(this.getProtonDoubleFormat(value3));
            serializer.endTag(null, "value3");

            double value4 = this.getValue4();
            serializer.startTag(null, "value4");
            if (value4 > 0) serializer.text(this.getProtonDoubleFormat(value4));
            serializer.endTag(null, "value4");

            double value5 = this.getValue5();
            serializer.startTag(null, "value5");
            if (value5 > 0) serializer.text(this.getProtonDoubleFormat(value5));
            serializer.endTag(null, "value5");

            double value6 = this.getValue6();
            serializer.startTag(null, "value6");
            if (value6 > 0) serializer.text(this.getProtonDoubleFormat(value6));
            serializer.endTag(null, "value6");

            double value7 = this.getValue7();
            serializer.startTag(null, "value7");
            if (value7 > 0) serializer.text(this.getProtonDoubleFormat(value7));
            serializer.endTag(null, "value7");

            double value8 = this.getValue8();
            serializer.startTag(null, "value8");
            if (value8 > 0) serializer.text(this.getProtonDoubleFormat(value8));
            serializer.endTag(null, "value8");

            double value9 = this.getValue9();
            serializer.startTag(null, "value9");
            if (value9 > 0) serializer.text(this.getProtonDoubleFormat(value9));
            serializer.endTag(null, "value9");

            double value10 = this.getValue10();
            serializer.startTag(null, "value10");
            if (value10 > 0) serializer.text(this.getProtonDoubleFormat(value10));
            serializer.endTag(null, "value10");

            double value11 = this.getValue11();
            serializer.startTag(null, "value11");
            if (value11 > 0) serializer.text(this.getProtonDoubleFormat(value11));
            serializer.endTag(null, "value11");

            double value12 = this.getValue12();
            serializer.startTag(null, "value12");
            if (value12 > 0) serializer.text(this.getProtonDoubleFormat(value12));
            serializer.endTag(null, "value12");

            double value13 = this.getValue13();
            serializer.startTag(null, "value13");
            if (value13 > 0) serializer.text(this.getProtonDoubleFormat(value13));
            serializer.endTag(null, "value13");

            double value14 = this.getValue14();
            serializer.startTag(null, "value14");
            if (value14 > 0) serializer.text(this.getProtonDoubleFormat(value14));
            serializer.endTag(null, "value14");

            double value15 = this.getValue15();
            serializer.startTag(null, "value15");
            if (value15 > 0) serializer.text(this.getProtonDoubleFormat(value15));
            serializer.endTag(null, "value15");

            double value16 = this.getValue16();
            serializer.startTag(null, "value16");
            if (value16 > 0) serializer.text(this.getProtonDoubleFormat(value16));
            serializer.endTag(null, "value16");

            // This follows the same rule as lp: vinteger1 and vinteger2 are written when zero or
            // greater.
            int vinteger1 = this.getVinteger1();
            serializer.startTag(null, "vinteger1");
            if (vinteger1 >= 0) serializer.text(Integer.toString(vinteger1));
            serializer.endTag(null, "vinteger1");

            int vinteger2 = this.getVinteger2();
            serializer.startTag(null, "vinteger2");
            if (vinteger2 >= 0) serializer.text(Integer.toString(vinteger2));
            serializer.endTag(null, "vinteger2");

            // the description is written under the "notes" tag
            String notes = this.getDescription();
            serializer.startTag(null, "notes");
            if (notes != null) serializer.text(notes);
            serializer.endTag(null, "notes");

            String result = this.getResult();
            serializer.startTag(null, "result");
            if (result != null) serializer.text(result);
            serializer.endTag(null, "result");

            // Closes the outer element with the same name used to open it, which is why
            // variable_name is kept in a local.
            serializer.endTag(null, variable_name);
            return true;
        } catch (Exception e) {
            Log.e("Exception", "Exception occured in wroting");
            return false;
        }
    }
}
