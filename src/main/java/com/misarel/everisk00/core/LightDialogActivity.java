/*
 * Shows a modal, light-styled alert dialog on top of a translucent, title-less activity. onCreate
 * prepares the window and theme, calls loadJson with "alertActionKey", then builds the dialog with
 * createDialog and stores it in the dialog field. createDialog replaces the stock title with a
 * centred bold TextView and shows the dialog. It then widens the window to three quarters of the
 * display width and restyles the framework panels and the positive button. Each of its try stages
 * returns the dialog as soon as it throws, so later styling is skipped. Click, key and destroy
 * callbacks pass their arguments to JniLib1695611012 with a fixed integer.
 */
package com.misarel.everisk00.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnolio.device.SdkStarter;
import com.fort.andJni.JniLib1695611012;

import org.json.JSONObject;

public class LightDialogActivity
        extends Activity
        implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {

    public AlertDialog dialog = null;
    /**
     * title feeds the custom title TextView and message feeds the stock message view, both read
     * inside createDialog.
     */
    public String title = null;
    public String message = null;
    public int statusCode = 0;

    public final JSONObject loadJson(String key) {
        return (JSONObject) JniLib1695611012.cL(this, key, 18);
    }

    /**
     * 初始化SDK
     */
    public void initSdk(Context context) {
        SdkStarter.start(context);
    }

    public final AlertDialog createDialog(View dialogSubView) {
        AlertDialog.Builder dialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            // Before API 21 the Holo dark theme is requested explicitly instead of the Material
            // alert theme.
            dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        }

        //定义dialog标题
        TextView textView = new TextView(this);
        textView.setText(this.title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setPadding takes pixels, so newer devices get 50 px above and below the title versus
            // 10 px on older ones.
            textView.setPadding(10, 50, 10, 50);
        } else {
            textView.setPadding(10, 10, 10, 10);
        }
        textView.setGravity(Gravity.CENTER);
        // The single-argument setTextSize is in sp, so the title is 16 sp.
        textView.setTextSize(16);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextColor(Color.BLACK);

        dialogBuilder.setCustomTitle(textView).setMessage(this.message).setView(dialogSubView).setOnKeyListener(this).setCancelable(false);
        dialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // this here is the anonymous listener, not the activity, so the activity's
                        // own onClick is a separate path.
                        JniLib1695611012.cV(this, dialogInterface, which, 17);
                    }
                });

        AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        // Showing first lets the lookups and getButton below find views in the dialog.
        dialog.show();

        Display display;
        WindowManager.LayoutParams params;
        // display and params are only assigned inside this block. Returning on failure is what keeps
        // the later blocks from reading them unassigned.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                // The radius is in pixels, and the rounded white background is applied only on API
                // 21 and later.
                drawable.setCornerRadius(30);
                drawable.setColor(Color.WHITE);
                dialog.getWindow().setBackgroundDrawable(drawable);
            }
            display = getWindowManager().getDefaultDisplay();
            params = dialog.getWindow().getAttributes();
            // Example: a 1080 px wide display gives (int)(1080 * 0.75) = 810 px.
            params.width = (int) (display.getWidth() * 0.75);
            dialog.getWindow().setAttributes(params);

        } catch (Exception e) {
            return dialog;
        }

        //设置Dialog的大小
        try {
            // This applies the same 0.75 factor only when the display is wider than 800 px. For
            // 1080 px, params.width stays 810. At 720 px, nothing is reapplied.
            if (display.getWidth() > 800) {
                params.width = (int) (display.getWidth() * 0.75);
                dialog.getWindow().setAttributes(params);
            }

        } catch (Exception e) {
            return dialog;
        }

        try {
            String topPanelId = "android:id/" + "topPanel";
            int resId = dialog.getContext().getResources()
                    .getIdentifier(topPanelId, null, null);
            ViewGroup topPanel = dialog.findViewById(resId);
            // The stock title area turns white to match the custom black title text.
            topPanel.setBackgroundColor(Color.WHITE);

            String contentPanelId = "android:id/" + "contentPanel";
            resId = dialog.getContext().getResources()
                    .getIdentifier(contentPanelId, null, null);
            String customPanelId = "android:id/" + "customPanel";
            int customPanelResId = dialog.getContext().getResources()
                    .getIdentifier(customPanelId, null, null);
            String messageId = "android:id/" + "message";
            int messageResId = dialog.getContext().getResources()
                    .getIdentifier(messageId, null, null);
            ViewGroup contentPanel = dialog.findViewById(resId);
            ViewGroup customPanel = dialog.findViewById(customPanelResId);
            contentPanel.setBackgroundColor(Color.WHITE);
            // customPanel holds the view given to setView, so hiding it removes dialogSubView from
            // the layout.
            customPanel.setVisibility(View.GONE);
            TextView dialogMessage = dialog.findViewById(messageResId);
            dialogMessage.setTextColor(Color.BLACK);
            dialogMessage.setGravity(Gravity.CENTER);
            // The message is centred and set to 15 sp.
            dialogMessage.setTextSize(15);

            Button dialogBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // The cast assumes the button sits in a LinearLayout. Any other parent makes it throw,
            // and the catch returns the dialog unstyled from here on.
            LinearLayout.LayoutParams dialogBtnLP = (LinearLayout.LayoutParams) dialogBtn.getLayoutParams();
            dialogBtnLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogBtnLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogBtnLP.gravity = Gravity.CENTER;

            // Converts 32 sp to pixels with the current display metrics. For example, a scaled
            // density of 3.0 gives 96 px.
            float prDefaultPadding = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    32,
                    this.getResources().getDisplayMetrics()
            );

            // The minimum is 200 px plus the converted padding, e.g. 200 + 96 = 296.
            int dialogMessageMinW = 200;
            dialogMessageMinW += (int) prDefaultPadding;

            // Example: with params.width 810 and minimum 296, the margin is (810 - 296) / 2 = 257.
            // Since that is over 100, it becomes 207. A width of 250 gives -23, which is clamped
            // to 1.
            int sideMargin = (params.width - dialogMessageMinW) / 2;
            if (sideMargin <= 0) {
                sideMargin = 1;
            }
            if (sideMargin > 100) {
                sideMargin -= 50;
            }
            // The left and right margins are equal, with 10 px above and 20 px below.
            dialogBtnLP.setMargins(sideMargin, 10, sideMargin, 20);

            dialogBtn.setLayoutParams(dialogBtnLP);
            dialogBtn.setBackgroundColor(Color.WHITE);
            dialogBtn.setTextColor(Color.rgb(59, 137, 255));
            dialogBtn.setTextSize(16);
            // The fixed Chinese label "确定" (OK) replaces the localized android.R.string.ok text
            // set on the builder.
            dialogBtn.setText("确定");

            String buttonPanelId = "android:id/" + "buttonPanel";
            resId = dialog.getContext().getResources()
                    .getIdentifier(buttonPanelId, null, null);
            ViewGroup buttonPanel = dialog.findViewById(resId);
            buttonPanel.setBackgroundColor(Color.WHITE);

        } catch (Exception e) {
            return dialog;
        }
        // Reached only when every styling step succeeded. Earlier failures return the same shown
        // dialog.
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        JniLib1695611012.cV(this, dialogInterface, which, 19);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Passing true forces the translucent full-screen, no-title attributes over the
                // existing theme on API 21 and later.
                getTheme().applyStyle(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, true);
            }
            // This layout becomes the dialog's custom view, but createDialog hides the custom
            // panel that holds it.
            RelativeLayout dialogLayout = new RelativeLayout(this);
            dialogLayout.setGravity(Gravity.CENTER); // set Gravity.center

            // The returned JSONObject is not kept. Only the call itself happens here.
            loadJson("alertActionKey");

            // Any exception from createDialog is swallowed, leaving dialog null.
            dialog = createDialog(dialogLayout);

        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        JniLib1695611012.cV(this, 20);
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        return JniLib1695611012.cZ(this, dialogInterface, keyCode, event, 21);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return JniLib1695611012.cZ(this, keyCode, event, 22);
    }
}
