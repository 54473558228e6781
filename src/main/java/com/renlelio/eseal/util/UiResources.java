/*
 * Holds shared color strings and a shadow color, converts dip to pixels, and builds drawables from
 * PNG asset files, such as the normal and pressed states of a pen-clear button.
 */
package com.renlelio.eseal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.InputStream;

public class UiResources {

    public static String colorWhite = "#FFFFFF";
    public static String colorSlate = "#33475F";
    public static String colorCyan = "#00aaef";
    public static String colorPrimary = "#3F51B5";
    public static String colorPrimaryDark = "#303F9F";
    public static String colorAccent = "#FF4081";
    public static int colorShadow = Color.parseColor("#50000000");

    public static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 3 dip at density 1.5 gives 4.5, plus
        // 0.5, cast to 5.
        return (int) (dip * scale + 0.5f);
    }

    public static BitmapDrawable loadAssetDrawable(Context context, String name) {
        BitmapDrawable bitmapDrawable = null;
        try {
            // ".png" is appended, so callers pass the bare asset name; any failure to open or
            // decode is printed and returns null.
            name = name + ".png";
            InputStream inputStream = context.getAssets().open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            bitmapDrawable = (new BitmapDrawable(bitmap));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmapDrawable;
    }

    public static StateListDrawable createPenClearDrawable(Context context) {
        StateListDrawable penButtonDrawable = new StateListDrawable();
        BitmapDrawable normalDrawable = loadAssetDrawable(context, "ico_pen_clear");
        BitmapDrawable pressDrawable = loadAssetDrawable(context, "ico_pen_clear_hover");
        // States match in the order added, so the pressed-and-enabled entry goes before the empty
        // state set, which matches every state.
        penButtonDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                pressDrawable);
        penButtonDrawable.addState(new int[]{},
                normalDrawable);
        return penButtonDrawable;
    }

}
