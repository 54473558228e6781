/*
 * One form built in code serves both checking and setting a PIN. onCreate takes whichever static
 * callback is set, and the title and report follow from which one it was. Both buttons end in
 * report, and current lets closeActivity finish an open check screen.
 */
package com.renlelio.mkey.sof.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelio.mkey.sof.activity.commonactivity.LayoutUtil;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;

/**
 * PIN输入界面. "确定" hands the PIN as typed (setPin) to the waiting callback: for a check the screen
 * stays until closeActivity (a wrong PIN may be typed again), a new PIN closes it. "取消" and back
 * report SAR_USER_CANCEL_OPERATION_RESULTCODE with no PIN.
 */
public class InputPinActivity extends Activity {

    /** The callback of the screen to open; CertStorageImpl sets one of the two before starting it. */
    public static CheckPinResultCallBack checkPinCallBack;
    public static SetPinResultCallBack setPinCallBack;

    /**
     * The newest screen created, which closeActivity finishes.
     */
    private static InputPinActivity current;
    private CheckPinResultCallBack checkCallBack;
    private SetPinResultCallBack setCallBack;
    private EditText editPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        checkCallBack = checkPinCallBack;
        setCallBack = setPinCallBack;
        checkPinCallBack = null;
        // Both statics are emptied after reading, so each start needs its callback set again, and
        // a screen recreated by the system reports to no one.
        setPinCallBack = null;
        int padding = LayoutUtil.dip2px(this, 20);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        // If both were set, the screen acts as the set-PIN screen, here and in report.
        title.setText(setCallBack != null ? "请设置证书PIN码" : "请输入证书PIN码");
        box.addView(title);
        editPin = new EditText(this);
        editPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        box.addView(editPin);
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN goes as typed, empty included; length or digit rules are the callback's
                // to apply.
                report(ResultCodeConstant.SAR_OK, editPin.getText().toString());
            }
        });
        box.addView(ok);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        box.addView(cancel);
        setContentView(box);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Cancel sends a null PIN, while 确定 on an empty field sends an empty string.
        report(ResultCodeConstant.SAR_USER_CANCEL_OPERATION_RESULTCODE, null);
    }

    private void report(ResultCodeConstant code, String pin) {
        PinResultVo pinResultVo = new PinResultVo();
        pinResultVo.setResultCode(code.getResultCode());
        pinResultVo.setResultDesc(code.getResultDesc());
        pinResultVo.setSetPin(pin);
        if (setCallBack != null) {
            // A new PIN needs no retry, so the screen finishes before its callback runs.
            finish();
            setCallBack.setPinResultCallBack(this, pinResultVo);
        } else if (checkCallBack != null) {
            // With neither callback set, a press reports to no one.
            checkCallBack.checkPinResultCallBack(this, pinResultVo);
        }
    }

    @Override
    protected void onDestroy() {
        // Only cleared while still this screen, so a newer one stays reachable.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    public static void closeActivity() {
        // Does nothing when no screen is open.
        if (current != null) {
            current.finish();
            current = null;
        }
    }
}
