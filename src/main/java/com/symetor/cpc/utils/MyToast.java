package com.symetor.cpc.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class MyToast {

    /**
     * Shows the text as a short toast and logs it under the tag.
     */
    public static void myToast(Context context, String text, String tag) {
        Log.i(tag, text);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
