/*
 * Builds its form in code. The three callbacks stay in static fields, read at each press and never
 * cleared here. So they outlast the screen and may be swapped while it is open. Through current,
 * startCountDown and closeActivity reach the open screen from outside.
 */
package com.renlelio.mkey.sof.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renlelio.mkey.sof.activity.commonactivity.LayoutUtil;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.WhiteListInfo;
import com.renlelio.mkey.sof.interfaces.CheckWhiteListCallBack;
import com.renlelio.mkey.sof.interfaces.VertificationCodeBack;
import com.renlelio.mkey.sof.interfaces.WhiteListPhoneCallBack;

/**
 * 白名单校验界面: the phone number, "获取验证码" (hands the number to the phone callback) and the
 * verification code with "确定" (hands number and code to the code callback). Back reports
 * SAR_USER_CANCEL_OPERATION_RESULTCODE to checkWhiteListCallBack.
 */
public class CheckWhiteListActivity extends Activity {

    /** The caller of the white-list check; the checker sets it. */
    public static CheckWhiteListCallBack checkWhiteListCallBack;
    /** The verification code field. */
    public static EditText edit_auth;
    /** Set by CertStorageImpl. */
    public static WhiteListPhoneCallBack phoneCallBack;
    public static VertificationCodeBack codeCallBack;

    /**
     * The newest screen created; the two static methods act on it.
     */
    private static CheckWhiteListActivity current;
    private EditText editPhone;
    private Button sendCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        int padding = LayoutUtil.dip2px(this, 20);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(padding, padding, padding, padding);
        editPhone = new EditText(this);
        editPhone.setHint("手机号");
        editPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        box.addView(editPhone);
        sendCode = new Button(this);
        sendCode.setText("获取验证码");
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneCallBack != null) {
                    // The whole info goes, so whatever the code field holds is sent along with the
                    // number; the button stays enabled until startCountDown is called.
                    phoneCallBack.whiteListPhoneCallBack(CheckWhiteListActivity.this, info());
                }
            }
        });
        box.addView(sendCode);
        // The static field is replaced by this screen's field, so other code reaches the newest
        // screen's code field.
        edit_auth = new EditText(this);
        edit_auth.setHint("验证码");
        edit_auth.setInputType(InputType.TYPE_CLASS_NUMBER);
        box.addView(edit_auth);
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeCallBack != null) {
                    codeCallBack.vertificationCodeBack(CheckWhiteListActivity.this, info());
                }
            }
        });
        box.addView(ok);
        setContentView(box);
    }

    /**
     * Read fresh at each press; empty fields give empty strings, with no format check of number or
     * code.
     */
    private WhiteListInfo info() {
        WhiteListInfo info = new WhiteListInfo();
        info.setPhone(editPhone.getText().toString());
        info.setAuth(edit_auth.getText().toString());
        return info;
    }

    @Override
    public void onBackPressed() {
        // The form has no cancel button, so this is the user's way out; phoneCallBack and
        // codeCallBack hear nothing of it.
        finish();
        if (checkWhiteListCallBack != null) {
            ResultVo resultVo = new ResultVo();
            resultVo.setResultCode(ResultCodeConstant.SAR_USER_CANCEL_OPERATION_RESULTCODE.getResultCode());
            resultVo.setResultDesc(ResultCodeConstant.SAR_USER_CANCEL_OPERATION_RESULTCODE.getResultDesc());
            checkWhiteListCallBack.checkWhiteListCallBack(resultVo);
        }
    }

    @Override
    protected void onDestroy() {
        // Only cleared while still this screen, so a newer screen stays reachable.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /** "获取验证码" waits 60 seconds before a new code may be asked for. */
    public static void startCountDown() {
        // With no open screen no timer starts; otherwise the timer holds the button itself, not
        // the screen.
        final Button button = current == null ? null : current.sendCode;
        if (button == null) {
            return;
        }
        button.setEnabled(false);
        // 60000 ms in 1000 ms ticks; the label shows the whole seconds left, so 45300 ms left
        // shows 45秒后重新获取.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(millisUntilFinished / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                // Only here is the button enabled again and its first label restored.
                button.setText("获取验证码");
                button.setEnabled(true);
            }
        }.start();
    }

    public static void closeActivity() {
        // Does nothing when no screen is open.
        if (current != null) {
            current.finish();
            current = null;
        }
    }
}
