package app.fragments;

import android.graphics.Color;

public class ColorPalette {

    public static final Integer redColor = Color.parseColor("#de0101");
    /**
     * blueGreyColor and darkBlueGreyColor parse the same hex value; only the letter case differs.
     */
    public static final Integer blueGreyColor = Color.parseColor("#455a64");
    public static final Integer lightGreyColor = Color.parseColor("#CCCCCC");
    public static final Integer tealColor = Color.parseColor("#008577");
    public static final Integer darkBlueGreyColor = Color.parseColor("#455A64");
}
