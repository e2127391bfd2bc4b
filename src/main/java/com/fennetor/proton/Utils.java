/*
 * Static helpers used by several screens: EditText behaviour (an error icon while focused, a
 * read-only guard built on a text watcher), parsing of two meter reading formats, and decoding
 * image files at reduced size. Text readings go through GetTMMeterValue, which scales and rounds
 * up with RoundDobule. Byte buffers go through GetUTMeterValue, which combines four GetUTDigit
 * digits with a GetUTDecimal factor. setReadOnly returns the watcher it installs, and that object
 * must be passed back in a later call with isReadOnly false to lift the guard.
 */
package com.fennetor.proton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class Utils {
    /**
     * Installs a listener only when focresult is true; with false nothing changes. With true, any
     * earlier focus listener is replaced, and message and drawable stay fixed for all later focus
     * changes.
     */
    public static void setFocuInfo(Context context, final EditText editText, boolean focresult, final String message , final Drawable drawable) {
        if (focresult){
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus) {
                        // setError(CharSequence, Drawable) draws the icon with the bounds it
                        // already has, so they are set to the drawable's own size first.
                        drawable.setBounds(0, 0,
                                drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight());

                        editText.setError(message, drawable);
                    } else {  // this part will make the icon disapper when it's out of focus
                        editText.setError(null);
                    }

                }

            });
        }
    }
    /**
     * In read-only mode the current text is kept as a snapshot. Any later change is undone back to
     * it, unless the new text starts with "#", which is then dropped and the rest kept. For
     * example, with snapshot "5", setText("#7") shows "7". The snapshot is not updated by such
     * writes, so a later plain edit puts "5" back.
     */
    public static TextWatcher setReadOnly(Context context, final EditText editText, final EditText editCount, boolean isReadOnly, TextWatcher textWatcher)
    {
        if(isReadOnly) {
            editText.setCursorVisible(false);
            final String actValue = editText.getText().toString();
            TextWatcher tw = new TextWatcher() {

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Removed during setText because setText fires onTextChanged again and would
                    // re-enter this method. It is added back afterwards so the guard stays in
                    // place.
                    editText.removeTextChangedListener(this);
                    String strValue = editText.getText().toString();
                    if( strValue.startsWith("#")) {
                        editText.setText(strValue.substring(1));
                    } else {
                        editText.setText(actValue);
                    }
                    editText.addTextChangedListener(this);
                }

                public void afterTextChanged(Editable s) {

                }
            };
            editText.addTextChangedListener(tw);
            return tw;
        } else {
            editText.setCursorVisible(true);
            editText.removeTextChangedListener(textWatcher);
        }
        return textWatcher;
    }

    /**
     * Always rounds up to the given number of decimals, not to the nearest value. For example,
     * (1.231, 2) gives 1.24, and (-1.239, 2) gives -1.23. A value that already has those decimals
     * stays, though its product with the scale lies a rounding error above: (1.1, 2) gives 1.1.
     */
    public static double RoundDobule(double value, double precision){
        double scale = Math.pow(10, precision);
        return Math.ceil(value * scale - 1e-9) / scale;
    }

    /**
     * Parses the text from the first "+" (kept as the sign) up to the first "E". It returns 0 for
     * null, a missing marker, an "E" before the "+", or unparsable text. A ratio other than 1.0
     * scales the value and rounds it up, to 2 decimals below 20 and to 1 decimal from 20 on:
     * "+1.234E" with ratio 2 gives 2.468, then 2.47.
     */
    public static double GetTMMeterValue(String strMeter, double ratio) {
        if(strMeter == null) { return 0; }
        int startPos = strMeter.indexOf("+");
        int endPos = strMeter.indexOf("E");
        if(startPos < 0 || endPos <= startPos) return 0;
        double result = 0;
        try {
            result = Double.valueOf(strMeter.substring(startPos, endPos));
            if (ratio != 1.0){
                result *= ratio;
                if(result < 20) {
                    result = RoundDobule(result, 2);
                } else {
                    result = RoundDobule(result, 1);
                }
            }
        } catch(NumberFormatException nfe) {
            result = 0;
        }
        return result;
    }

    public static String GetTMMeterInfo(String strMeter) {
        String result = "Meter: None";
        if(strMeter == null || strMeter.isEmpty()) {
            return result;
        }

        // The +1 skips the comma. Without a comma, indexOf gives -1, so startPos is 0, the check
        // fails and "Meter: None" is returned.
        int startPos = strMeter.indexOf(",")+1;
        // The first "]" must come after the comma: "[A,XYZ]" gives "Meter: XYZ".
        int endPos = strMeter.indexOf("]");
        if(startPos > 0 && endPos > startPos) {
            result = "Meter: " + strMeter.substring(startPos, endPos);
        }
        return result;
    }

    /**
     * Packs the low 3 bits of valh above the low 4 bits of vall into one code and matches it
     * against the fixed table below. Any code not listed yields 0. Bit 3 of valh is not part of
     * the code; GetUTDecimal reads it.
     */
    private static int GetUTDigit(byte valh, byte vall ) {
        int result = 0;
        byte LCDSym = (byte)(((valh & 0x07)<< 4) | (vall & 0x0F));
        if (LCDSym == 96){
            result = 1; //1
        }else if (LCDSym == 94){
            result = 2; //2
        }else if (LCDSym == 124){
            result = 3; //3
        }else if (LCDSym == 101){
            result = 4; //4
        }else if (LCDSym == 61){
            result = 5; //5
        }else if (LCDSym == 63){
            result = 6; //6
        }else if (LCDSym == 112){
            result = 7; //7
        }else if (LCDSym == 127){
            result = 8; //8
        }else if (LCDSym == 125){
            result = 9; //9
        }else {
            result = 0; // 0
        }
        return result;
    }
    /**
     * The factor is 1.0 when v1 has bit 3 set or none does. Otherwise the first of v2, v3 or v4
     * with the bit set gives 0.1, 0.01 or 0.001.
     */
    private static double GetUTDecimal(byte v1, byte v2, byte v3, byte v4) {
        double result = 1.0;
        int d1 = (v1 >> 3)& 0x01;
        int d2 = (v2 >> 3)& 0x01;
        int d3 = (v3 >> 3)& 0x01;
        int d4 = (v4 >> 3)& 0x01;
        if (d1 <= 0) {
            if (d2 > 0) result = 0.1;
            else if (d3 > 0) result = 0.01;
            else if (d4 > 0) result = 0.001;
        };
        return result;
    }

    /**
     * Returns 0 unless more than 18 bytes are given; only bytes 2 to 9 are read. Pairs 3/2, 5/4,
     * 7/6 and 9/8 give units, tens, hundreds and thousands. Digits 1, 2, 3 and 4 make 4321, and
     * bit 3 set only in buffer[5] turns that into 432.1.
     */
    public static double GetUTMeterValue(byte[] buffer, int len) {
        double result = 0;
        if(len > 18) {
            result = ((double) GetUTDigit(buffer[3], buffer[2]) + (GetUTDigit(buffer[5], buffer[4])*10) + (GetUTDigit(buffer[7], buffer[6])*100) + (GetUTDigit(buffer[9], buffer[8])*1000))
                        *GetUTDecimal(buffer[3], buffer[5], buffer[7], buffer[9]);
        }
        return result;
    }

    public static Bitmap getScaledBitmap(String path, int destWidth, int destHeight) {
        // Read in the dimensions of the image on disk
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In this mode decodeFile only fills outWidth and outHeight, without allocating pixels, so
        // the size is known before sampling.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        inSampleSize = calculateInSampleSize(options, destWidth, destHeight);

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns 1 when the image fits. Otherwise each side's ratio is rounded and the smaller one is
     * used: a 4000x3000 file for a 1000x1000 target gives ratios 4 and 3, so 3.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int destWidth, int destHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int  inSampleSize = 1;

        if (height > destHeight || width > destWidth) {
            final int heightRatio = Math.round((float)height / (float)destHeight);
            final int widthRatio = Math.round((float)width / (float)destWidth);
            inSampleSize = (heightRatio < widthRatio) ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
}
