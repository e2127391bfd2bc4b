/*
 * Holds an item's image addresses in five sizes, from extra small to extra large, as Gson reads
 * them from the item's "images" object; any size missing from the JSON is null, so callers pick a
 * size that is present.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

public class K2ItemImages {

    @SerializedName("imageXLarge")
    String ImageXLarge ;

    @SerializedName("imageLarge")
    String ImageLarge ;

    @SerializedName("imageMedium")
    String ImageMedium ;

    @SerializedName("imageSmall")
    String ImageSmall ;

    @SerializedName("imageXSmall")
    String ImageXSmall ;

    public String getImageXSmall() {
        return ImageXSmall;
    }

    public String getImageSmall() {
        return ImageSmall;
    }

    public String getImageMedium() {
        return ImageMedium;
    }

    public String getImageLarge() {
        return ImageLarge;
    }

    public String getImageXLarge() {
        return ImageXLarge;
    }
}
