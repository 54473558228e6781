/*
 * Hosts an activity that shows a modal alert dialog and recolours its stock panels to a black
 * background with white text. Most lifecycle, click and key callbacks hand their arguments to
 * JniLib1598432143 together with a fixed integer, so their behaviour is not written in Java here.
 * createDialog shows the dialog first and only then restyles it, because the framework panels it
 * looks up by name are found through the shown dialog. A Timer is created with each instance and
 * cancelled in onDestroy.
 */
package com.misarel.everisk.core.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.misarel.andJni.JniLib1598432143;
import com.galnolio.sea01.Launcher;

import java.util.Timer;

import org.json.JSONObject;

public class DarkDialogActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
    public AlertDialog dialog = null;
    /**
     * createDialog reads title and message when it builds the dialog, so both must be set before
     * it is called. Until then they stay null.
     */
    public String title = null;
    public String message = null;
    public int statusCode = 0;
    /**
     * Created in the constructor and cancelled in onDestroy. Cancelling discards any tasks still
     * scheduled on it.
     */
    private final Timer timer;

    public DarkDialogActivity() {
        timer = new Timer();
    }

    public final JSONObject loadJson(String key) {
        // The cast throws ClassCastException if the returned object is not a JSONObject. A null
        // result passes through unchanged.
        return (JSONObject) JniLib1598432143.cL(this, key, 22);
    }

    public final AlertDialog createDialog(View view) {
        AlertDialog.Builder builder;
        // On API 21 and later the Material alert theme is forced. Older devices get the activity's
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        // Because the dialog is not cancelable, Back does not dismiss it by itself, and key events
        // go to this activity's onKey as the dialog's key listener.
        builder.setTitle(this.title).setMessage(this.message).setView(view).setOnKeyListener(this).setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Inside this anonymous listener, this is the listener object, not the activity,
                // so the call receives the listener.
                JniLib1598432143.cV(this, dialogInterface, which, 21);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.setCanceledOnTouchOutside(false);
        // Shown before the lookups below, which search the dialog's view hierarchy for the
        // framework panels.
        alertDialog.show();
        // Every id is resolved by name from the android package at runtime. If a name is not found
        // or a view is absent, a later call throws. The catch then swallows it, styling stops at
        // that point, and the already shown dialog is still returned.
        try {
            String id = "android:id/";
            int topPanelResId = alertDialog.getContext().getResources().getIdentifier(id + "topPanel", null, null);
            ViewGroup topPanel = alertDialog.findViewById(topPanelResId);
            topPanel.setBackgroundColor(Color.BLACK);
            int contentPanelResId = alertDialog.getContext().getResources().getIdentifier(id + "contentPanel", null, null);
            int customPanelResId = alertDialog.getContext().getResources().getIdentifier(id + "customPanel", null, null);
            int messageResId = alertDialog.getContext().getResources().getIdentifier(id + "message", null, null);
            ViewGroup contentPanel = alertDialog.findViewById(contentPanelResId);
            ViewGroup customPanel = alertDialog.findViewById(customPanelResId);
            contentPanel.setBackgroundColor(Color.BLACK);
            customPanel.setBackgroundColor(Color.BLACK);
            ((TextView)alertDialog.findViewById(messageResId)).setTextColor(Color.WHITE);
            int buttonPanelResId = alertDialog.getContext().getResources().getIdentifier(id + "buttonPanel", null, null);
            int button1ResId = alertDialog.getContext().getResources().getIdentifier(id + "button1", null, null);
            int button2ResId = alertDialog.getContext().getResources().getIdentifier(id + "button2", null, null);
            int button3ResId = alertDialog.getContext().getResources().getIdentifier(id + "button3", null, null);
            ViewGroup buttonPanel = alertDialog.findViewById(buttonPanelResId);
            buttonPanel.setBackgroundColor(Color.BLACK);
            ((Button)alertDialog.findViewById(button1ResId)).setTextColor(Color.WHITE);
            ((Button)alertDialog.findViewById(button2ResId)).setTextColor(Color.WHITE);
            ((Button)alertDialog.findViewById(button3ResId)).setTextColor(Color.WHITE);
            return alertDialog;
        }
        catch (Exception exception) {
        }
        return alertDialog;
    }

    public void initSdk(Context context) {
        Launcher.start(context);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        JniLib1598432143.cV(this, dialogInterface, which, 23);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        JniLib1598432143.cV(this, savedInstanceState, 24);
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before the native call, so this runs even if that call throws.
        timer.cancel();
        JniLib1598432143.cV(this, 25);
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return JniLib1598432143.cZ(this, dialogInterface, keyCode, keyEvent, 26);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return JniLib1598432143.cZ(this, keyCode, keyEvent, 27);
    }
}
