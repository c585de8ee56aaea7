/*
 * Shared colour constants, parsed once from hex strings when the class loads. Dialog and list code
 * use them for titles and button text.
 */
package app.fragments;

import android.graphics.Color;

public class ColorPalette {

    public static final int redColor = Color.parseColor("#de0101");
    public static final int blueGreyColor = Color.parseColor("#455a64");
    public static final int lightGreyColor = Color.parseColor("#CCCCCC");
    public static final int tealColor = Color.parseColor("#008577");
    public static final int darkBlueGreyColor = Color.parseColor("#455A64");
}
