/*
 * Gson reads a file response into this: status and error fields, the content as Base64 text, a
 * file name and a url. content64AsByteArray decodes the text with Android's Base64 DEFAULT flags,
 * and save writes those bytes to a file named by Name in a folder under external storage.
 */
package com.fennetor.proton.rest.model;

import android.os.Environment;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PdfModel {

    @SerializedName("status")
    String Status ;

    @SerializedName("error_code")
    String ErrorCode ;

    @SerializedName("error_description")
    String ErrorDescription ;

    @SerializedName("content64")
    String Content64 ;

    @SerializedName("name")
    String Name ;

    @SerializedName("url")
    String Url ;

    public String getStatus() {
        return Status;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public String getErrorDescription() {
        return ErrorDescription;
    }

    public byte[] content64AsByteArray() {
        // Decodes again on each call; text that is not valid Base64 makes decode throw
        // IllegalArgumentException, which save does not catch.
        return Base64.decode(this.Content64, Base64.DEFAULT);
    }

    public String getName() {
        return Name;
    }

    /**
     * Writes the file under the external storage directory. It returns that directory path, not
     * the file path, or null when writing failed.
     */
    public String save(String directory) {
        String path = directory ;
        try {
            path = Environment.getExternalStorageDirectory() + "/" + directory;
            File f = new File(path);
            if (!f.exists()) {
                // mkdir creates one level only, so when the parent is missing the folder is not
                // made, and the write below fails with FileNotFoundException and save returns
                // null.
                f.mkdir();
            }
            new File(path);
            File target = new File(f, Name);
            String baseDir = f.getCanonicalPath();
            // The resolved target must stay inside the folder, e.g. a Name of "../a.pdf" resolves
            // outside it and is refused; the separator is added so that a sibling folder such as
            // "docs2" does not pass the check for "docs".
            if (!target.getCanonicalPath().startsWith(baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator)) {
                throw new IOException("Invalid file name: " + Name);
            }
            try (OutputStream os = new FileOutputStream(target)) {
                os.write(this.content64AsByteArray());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return path ;
    }
}
