package com.misarel.everisk.core.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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

/**
 * Hosts one AlertDialog built by createDialog and is also that dialog's key listener, through
 * setOnKeyListener(this).
 */
public class DarkDialogActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
    public AlertDialog dialog = null;
    public String title = null;
    public String message = null;
    public int statusCode = 0;
    private final Timer timer;

    public DarkDialogActivity() {
        timer = new Timer();
    }

    public final JSONObject loadJson(String str) {
        return (JSONObject) JniLib1598432143.cL(this, str, 22);
    }

    /**
     * The title and message fields must be set before this call, because the builder reads them
     * here. show() runs before any styling because the internal panels only exist in the view tree
     * once the dialog has been shown.
     */
    public final AlertDialog createDialog(View view) {
        AlertDialog.Builder builder;
        // API 21 and later use the Material alert theme. Older devices fall back to the activity's
        // own theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        // With setCancelable(false) and setCanceledOnTouchOutside(false), neither back nor an
        // outside tap dismisses the dialog. Leaving it depends on the positive button or on what
        // onKey returns.
        builder.setTitle(this.title).setMessage(this.message).setView(view).setOnKeyListener(this).setCancelable(false);
        // The listener is an anonymous class, so the `this` passed to JniLib is that inner
        // instance, not the activity. The activity's own onClick is not attached to this button.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                JniLib1598432143.cV(this, dialogInterface, which, 21);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Each framework panel is looked up by its full "android:id/<name>" string, so the type
        // and package arguments can stay null. An unknown name gives id 0 and findViewById returns
        // null. The resulting exception is caught, and every recolouring after the failing step is
        // skipped.
        try {
            String id = "android:id/";
            StringBuilder topPanelBuilder = new StringBuilder();
            topPanelBuilder.append(id);
            topPanelBuilder.append("topPanel");
            String topPanelId = topPanelBuilder.toString();
            Resources topPanelResources = alertDialog.getContext().getResources();
            int topPanelResId = topPanelResources.getIdentifier(topPanelId, null, null);
            ViewGroup topPanel = (ViewGroup)alertDialog.findViewById(topPanelResId);
            topPanel.setBackgroundColor(Color.BLACK);
            StringBuilder contentPanelBuilder = new StringBuilder();
            contentPanelBuilder.append(id);
            contentPanelBuilder.append("contentPanel");
            String contentPanelId = contentPanelBuilder.toString();
            Resources contentPanelResources = alertDialog.getContext().getResources();
            int contentPanelResId = contentPanelResources.getIdentifier(contentPanelId, null, null);
            StringBuilder customPanelBuilder = new StringBuilder();
            customPanelBuilder.append(id);
            customPanelBuilder.append("customPanel");
            String customPanelId = customPanelBuilder.toString();
            Resources customPanelResources = alertDialog.getContext().getResources();
            int customPanelResId = customPanelResources.getIdentifier(customPanelId, null, null);
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append(id);
            messageBuilder.append("message");
            String messageId = messageBuilder.toString();
            Resources messageResources = alertDialog.getContext().getResources();
            int messageResId = messageResources.getIdentifier(messageId, null, null);
            // The content and custom panels are both resolved before either is coloured. A missing
            // one therefore leaves both uncoloured, along with the message text.
            ViewGroup contentPanel = (ViewGroup)alertDialog.findViewById(contentPanelResId);
            ViewGroup customPanel = (ViewGroup)alertDialog.findViewById(customPanelResId);
            contentPanel.setBackgroundColor(Color.BLACK);
            customPanel.setBackgroundColor(Color.BLACK);
            ((TextView)alertDialog.findViewById(messageResId)).setTextColor(Color.WHITE);
            StringBuilder buttonPanelBuilder = new StringBuilder();
            buttonPanelBuilder.append(id);
            buttonPanelBuilder.append("buttonPanel");
            String buttonPanelId = buttonPanelBuilder.toString();
            Resources buttonPanelResources = alertDialog.getContext().getResources();
            int buttonPanelResId = buttonPanelResources.getIdentifier(buttonPanelId, null, null);
            StringBuilder button1Builder = new StringBuilder();
            button1Builder.append(id);
            button1Builder.append("button1");
            String button1Id = button1Builder.toString();
            Resources button1Resources = alertDialog.getContext().getResources();
            int button1ResId = button1Resources.getIdentifier(button1Id, null, null);
            StringBuilder button2Builder = new StringBuilder();
            button2Builder.append(id);
            button2Builder.append("button2");
            String button2Id = button2Builder.toString();
            Resources button2Resources = alertDialog.getContext().getResources();
            int button2ResId = button2Resources.getIdentifier(button2Id, null, null);
            StringBuilder button3Builder = new StringBuilder();
            button3Builder.append(id);
            button3Builder.append("button3");
            String button3Id = button3Builder.toString();
            Resources button3Resources = alertDialog.getContext().getResources();
            int button3ResId = button3Resources.getIdentifier(button3Id, null, null);
            // The buttons are only recoloured after the button panel. A missing panel leaves all
            // three buttons in the theme's colours.
            ViewGroup buttonPanel = (ViewGroup)alertDialog.findViewById(buttonPanelResId);
            buttonPanel.setBackgroundColor(Color.BLACK);
            ((Button)alertDialog.findViewById(button1ResId)).setTextColor(Color.WHITE);
            ((Button)alertDialog.findViewById(button2ResId)).setTextColor(Color.WHITE);
            ((Button)alertDialog.findViewById(button3ResId)).setTextColor(Color.WHITE);
            // The same shown dialog is returned whether the styling finished or stopped early.
            // Callers cannot tell which happened.
            return alertDialog;
        }
        catch (Exception exception) {
        }
        return alertDialog;
    }

    /**
     * Starting the SDK is handed to Launcher.start with the given context.
     */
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
