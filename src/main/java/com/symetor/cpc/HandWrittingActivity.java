/*
 * Builds a signature screen in code: a LinePathViewD filling the space above a row of three
 * equal-width buttons. All three buttons get one click handler that branches on the button's
 * label: clear the pad, cancel, or, once something has been drawn, compress the pad's bitmap to
 * PNG and return it Base64-encoded together with the stroke JSON. The calling screen's
 * BaseActivity.onActivityResult keeps only Handwrite_PNGData, as the bytes of that Base64 text.
 */
package com.symetor.cpc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renlelio.eseal.util.Base64Codec;
import com.symetor.cpc.utils.MyToast;

import java.io.ByteArrayOutputStream;

/**
 * The handwriting pad (WebAppInterface.handwritingSign, request 7). "确定" returns RESULT_OK with
 * "Handwrite_PNGData" (the signature as Base64 PNG) and "Handwrite_PointData" (its strokes, see
 * LinePathViewD.getPointData); "取消" and back return RESULT_CANCELED.
 */
public class HandWrittingActivity extends BaseActivity {
    private LinePathViewD pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("手写签名");
        pathView = new LinePathViewD(this);
        pathView.setBackgroundColor(Color.WHITE);
        LinearLayout buttons = new LinearLayout(this);
        // Width 0 with weight 1 splits the row into three equal parts.
        buttons.addView(button("清除"), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button("取消"), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button("确定"), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the pad all the height left over after the wrap_content
        // button row.
        root.addView(pathView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private Button button(final String text) {
        Button button = new Button(this);
        button.setText(text);
        // The label passed in picks the action, so changing a button's text changes what it does;
        // any label other than the first two acts as confirm.
        button.setOnClickListener(v -> {
            if ("清除".equals(text)) {
                pathView.clear();
            } else if ("取消".equals(text)) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            } else if (!pathView.getTouched()) {
                MyToast.myToast(this, "请先签名", "HandWrittingActivity");
            } else {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // The quality argument is ignored for PNG, which is lossless.
                pathView.getBitMap().compress(Bitmap.CompressFormat.PNG, 100, png);
                setResult(Activity.RESULT_OK, new Intent()
                        .putExtra("Handwrite_PNGData", Base64Codec.encode(png.toByteArray()))
                        .putExtra("Handwrite_PointData", pathView.getPointData()));
                finish();
            }
        });
        return button;
    }
}
