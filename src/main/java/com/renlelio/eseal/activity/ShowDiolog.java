/*
 * A bottom-aligned, full-screen dialog with two text buttons that reports the user's choice to an
 * AgreeListener: 1 for cancel, 2 for agree. It closes neither on back nor on a choice, so the
 * listener must dismiss it.
 */
package com.renlelio.eseal.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlelio.eseal.ESealSDK.R;

/**
 * Description: 弹出框
 */
public class ShowDiolog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView diolog_cancel;
    private TextView diolog_ok;
    private AgreeListener mAgreeListener;

    public ShowDiolog(Context context,AgreeListener agreeListener) {
        super(context);
        mContext = context;
        mAgreeListener = agreeListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_diolog_item);
        diolog_cancel = findViewById(R.id.tv_cancel);
        diolog_ok = findViewById(R.id.tv_ok);
        diolog_cancel.setOnClickListener(this);
        diolog_ok.setOnClickListener(this);
        // Back presses and outside touches do not close it, so the listener is the only way out.
        setCancelable(false);
    }
    @Override
    public void show() {
        super.show();
        // The window is reshaped after super.show, with zero bottom padding.
        setPDBack(0);
    }
    /**
     * 设置居底
     */
    private void setPDBack(int bottomStyle) {
        WindowManager.LayoutParams layoutParams = this.getWindow()
                .getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // System dimming is off; the decor view's translucent black background darkens the screen
        // instead, filling it because width and height match the parent.
        layoutParams.dimAmount = 0;
        this.getWindow().getDecorView().setPadding(0, 0, 0, bottomStyle);
        this.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#8F000000"));
        this.getWindow().setAttributes(layoutParams);
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_cancel) {
            // The dialog does not dismiss itself after either choice.
            mAgreeListener.onClick(1);
        } else if (view.getId() == R.id.tv_ok) {
            mAgreeListener.onClick(2);
        }
    }
    public interface AgreeListener {
        void onClick(int choice);		//1表示弹出框的义不同意 2 表示同意
    }
}
