/*
 * Transfer holds one data transfer: an id, the raw blob text, tester identity, a date, a used flag
 * and nine measured doubles. The constructor calls parseBlobValues at once. That method rewrites
 * the bracket-style blob into XML, parses it with loadXMLFromString and, only if parsing succeeds,
 * sets every field other than id and blobvalues. A null blob or any parse error leaves those
 * fields at their Java defaults (0 or null) and makes parseBlobValues return false.
 */
package com.fennetor.proton.database;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;

public class Transfer {

    private long id;
    private long transfer_date;
    private int used;
    private String tester_mac, tester_name, blobvalues;
    private double value_r, value_riso, value_uiso, value_zs, value_ik, value_idn,
            value_id, value_td, value_re;

    /**
     * The boolean from parseBlobValues is dropped here, so a caller learns of a failed parse only
     * by calling parseBlobValues again, which repeats the whole conversion.
     */
    public Transfer(
            long id,
            String blobvalues
    ) {
        this.id = id;
        this.blobvalues = blobvalues;

        this.parseBlobValues();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTransferDate() {
        return transfer_date;
    }
    public void setTransferDate(long transfer_date) {
        this.transfer_date = transfer_date;
    }

    public int getUsed() {
        return used;
    }
    public void setUsed(int used) {
        this.used = used;
    }

    public String getTesterMac() {
        return tester_mac;
    }
    public void setTesteMac(String tester_mac) {
        this.tester_mac = tester_mac;
    }

    public String getTesterName() {
        return tester_name;
    }
    public void setTesteName(String name) {
        this.tester_name = name;
    }

    public String getBlobValues() {
        return blobvalues;
    }

    public void setBlobValues(String blobvalues) {
        this.blobvalues = blobvalues;
    }

    public double getValueR() {
        return this.value_r;
    }
    public void setValueR(double value_r) { this.value_r = value_r; }

    public double getValueRiso() {
        return this.value_riso;
    }
    public void setValueRiso(double value_riso) { this.value_riso = value_riso; }

    public double getValueUiso() {
        return this.value_uiso;
    }
    public void setValueUiso(double value_uiso) { this.value_uiso = value_uiso; }

    public double getValueZs() {
        return this.value_zs;
    }
    public void setValueZs(double value_zs) { this.value_zs = value_zs; }

    public double getValueIk() {
        return this.value_ik;
    }
    public void setValueIk(double value_ik) { this.value_ik = value_ik; }

    public double getValueIdn() {
        return this.value_idn;
    }
    public void setValueIdn(double value_idn) { this.value_idn = value_idn; }

    public double getValueId() {
        return this.value_id;
    }
    public void setValueId(double value_id) { this.value_id = value_id; }

    public double getValueTd() {
        return this.value_td;
    }
    public void setValueTd(double value_td) { this.value_td = value_td; }

    public double getValueRe() {
        return this.value_re;
    }
    public void setValueRe(double value_re) { this.value_re = value_re; }

    /**
     * Returns true only when blobvalues is non-null and the converted text parses. After
     * setBlobValues it can be called again to process the new blob.
     */
    public boolean parseBlobValues() {

        try {
            if(blobvalues != null) {
                XmlPullParser parser = Xml.newPullParser();

                ArrayList<String> all_fields = new ArrayList<String>();

                blobvalues.replaceAll("]","]\n");
                blobvalues.replaceAll("\r","");
                String[] fields_array = blobvalues.split("\n");
                int i=0;
                for(String line : fields_array) {
                }
                i = fields_array.length;


                // turn the "[...]" blob into XML markup
                String xmlraw = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+ blobvalues.replace(">", "").replace("[", "<").replace("]", ">").replaceAll("[\\s\"]"," name=\"");
                // Trace: the blob "[xml]" becomes "<xml>", and with the declaration and the
                // appended "</xml>" it forms a one-element document; each space or double quote in
                // the blob turns into ' name="'. Because of the appended close tag, the blob must
                // open an element named xml and balance every other tag. Otherwise parse throws
                // and the method returns false before any field is set.
                Document doc = loadXMLFromString(xmlraw+"</xml>");
                Node n = doc.getFirstChild();
                String name = n.getNodeName();

                // fixed values, independent of the parsed document
                used = 0;
                tester_mac = "00:00:00:00:00";
                tester_name = "Megger";
                transfer_date = 0;

                value_r = 1.1;
                value_riso = 2.2;
                value_uiso = 3.3;
                value_zs = 4.4;
                value_ik = 5.5;
                value_idn = 6.6;
                value_id = 7.7;
                value_td = 8.8;
                value_re = 9.9;


                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parses a complete XML string into a DOM Document and lets malformed input throw to the
     * caller. It first asks the factory to reject any DOCTYPE, and only if that feature is
     * unsupported turns off entity reference expansion instead. Input arrives through a
     * StringReader, so the characters are read as given and the encoding named in the declaration
     * plays no part in decoding.
     */
    public Document loadXMLFromString(String xml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(xml));
        return builder.parse(is);
    }
}
