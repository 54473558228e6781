/*
 * Shows a loading dialog whose content is a vertical layout built in code: a progress bar above a
 * hidden 40-dip image. While the view_switch config value is "1", each show dismisses the earlier
 * dialog and creates a fresh AlertDialog and view tree. dismiss tears both down, so the instance
 * holds at most one dialog. Touches outside don't close it, but the back key can.
 */
package com.renlelio.eseal.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlelio.mkey.sof.activity.commonactivity.LayoutUtil;
import com.renlelio.mkey.sof.constant.ConstantPartOfConfig;

public class LoadingDialog {
    private AlertDialog dialog;

    ProgressBar progressBar;
    ImageView imageView;
    TextView messageView;
    /**
     * Rebuilt on every show call with the caller's Context; dismiss drops it and its views, so no
     * Context is kept once the dialog is gone.
     */
    private LinearLayout container;

    /**
     * Fills the view fields for show to install; the background shape and dip-to-pixel sizes come
     * from LayoutUtil, and messageView gets only a white text color here.
     */
    private void buildLayout(Context context) {
        container = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        Drawable drawable = LayoutUtil.getLoadShape(context);
        container.setBackgroundDrawable(drawable);

        progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        progressParams.setMargins(LayoutUtil.dip2px(context, 10), LayoutUtil.dip2px(context, 10), LayoutUtil.dip2px(context, 10), LayoutUtil.dip2px(context, 10));
        progressParams.gravity = Gravity.CENTER_HORIZONTAL;
        progressBar.setLayoutParams(progressParams);
        progressBar.setIndeterminate(false);
        container.addView(progressBar);

        imageView = new ImageView(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                LayoutUtil.dip2px(context, 40),
                LayoutUtil.dip2px(context, 40));
        imageParams.setMargins(LayoutUtil.dip2px(context, 10), LayoutUtil.dip2px(context, 10), LayoutUtil.dip2px(context, 10), LayoutUtil.dip2px(context, 10));
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(imageParams);
        // The image starts as GONE, so it takes no space until made visible.
        imageView.setVisibility(View.GONE);
        container.addView(imageView);

        messageView = new TextView(context);

        messageView.setTextColor(Color.parseColor("#ffffff"));
    }

    public void show(Context context) {

        // The theme is set on the passed Context before the view_switch check, so it changes even
        // when no dialog appears.
        context.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        // The dialog is shown only when view_switch is "1". Otherwise show does nothing, and a
        // later dismiss finds no dialog.
        if ("1".equals(ConstantPartOfConfig.view_switch)) {

            // A dialog still showing from an earlier show is dismissed, not left on screen.
            dismiss(context);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            dialog = builder.create();
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            // An empty ColorDrawable is transparent, so only container's background shape is
            // visible.
            window.setBackgroundDrawable(new ColorDrawable());
            buildLayout(context);
            // setContentView runs after show, replacing the AlertDialog's own layout with
            // container.
            dialog.setContentView(container);//设置该新窗体的view
        }

    }


    /**
     * Dismiss any visible progress dialog
     */
    public void dismiss(Context context) {
        // With no dialog this does nothing, so show can call it first and repeated calls are
        // harmless.
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
            container = null;
            progressBar = null;
            imageView = null;
            messageView = null;
        }
    }

}
