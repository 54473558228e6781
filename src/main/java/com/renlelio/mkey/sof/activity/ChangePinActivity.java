/*
 * Builds its form in code. onCreate takes the callback out of the static field, and both buttons
 * end in report. The screen closes only on cancel, back or closeActivity, which reaches it through
 * current.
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
import com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack;

/**
 * 修改PIN界面. "确定" hands the old and the new PIN as typed to the waiting callback; the screen stays
 * until closeActivity (a wrong old PIN may be typed again). "取消" and back report
 * SAR_USER_CANCEL_OPERATION_RESULTCODE.
 */
public class ChangePinActivity extends Activity {

    /** Set by CertStorageImpl before it starts the screen. */
    public static ResetPinResultCallBack resetPinCallBack;

    /**
     * The newest screen created.
     */
    private static ChangePinActivity current;
    private ResetPinResultCallBack callBack;
    private EditText editOld;
    private EditText editNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        // The static is emptied after reading, so a later screen gets no callback unless the field
        // is set again. This includes this screen when the system recreates it. Such a screen
        // reports to no one.
        callBack = resetPinCallBack;
        resetPinCallBack = null;
        int padding = LayoutUtil.dip2px(this, 20);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(padding, padding, padding, padding);
        editOld = addPinField(box, "原PIN码");
        editNew = addPinField(box, "新PIN码");
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(ResultCodeConstant.SAR_OK);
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

    private EditText addPinField(LinearLayout box, String label) {
        TextView text = new TextView(this);
        text.setText(label);
        box.addView(text);
        EditText edit = new EditText(this);
        // Digits only, shown masked.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        box.addView(edit);
        return edit;
    }

    @Override
    public void onBackPressed() {
        finish();
        // Reported after finish: the fields are still readable, so both PINs as typed go along
        // with the cancel code.
        report(ResultCodeConstant.SAR_USER_CANCEL_OPERATION_RESULTCODE);
    }

    private void report(ResultCodeConstant code) {
        PinResultVo pinResultVo = new PinResultVo();
        pinResultVo.setResultCode(code.getResultCode());
        pinResultVo.setResultDesc(code.getResultDesc());
        // No length or match check here; empty fields give empty strings and the callback judges
        // them.
        pinResultVo.setOldPin(editOld.getText().toString());
        pinResultVo.setNewPin(editNew.getText().toString());
        // With no callback both buttons still run but report to no one; cancel still closes the
        // screen.
        if (callBack != null) {
            callBack.callBackResetPin(this, pinResultVo);
        }
    }

    @Override
    protected void onDestroy() {
        // Only cleared while still this screen, so an older screen's destroy does not unhook a
        // newer one.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /**
     * Does nothing when no screen is open; after finishing, onDestroy finds current already null.
     */
    public static void closeActivity() {
        if (current != null) {
            current.finish();
            current = null;
        }
    }
}
