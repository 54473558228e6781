package com.renlelio.eseal.activity;

import android.content.Context;

import com.symetor.cpc.LinePathViewD;

/**
 * The handwriting pad of ESHandwriteSignActivity: the app's signature pad under the name the e-seal SDK uses.
 */
public class LinePathView extends LinePathViewD {

    public LinePathView(Context context) {
        super(context);
    }
}
