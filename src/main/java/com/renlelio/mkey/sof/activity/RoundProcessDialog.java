package com.renlelio.mkey.sof.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlelio.mkey.sof.activity.commonactivity.LayoutUtil;

/**
 * 圆形进度加载框. Each instance shows at most one dialog at a time; dissmissProcessDialog closes
 * it and does nothing when none is shown.
 */
public class RoundProcessDialog {

	private AlertDialog dialog;

	public void showRoundProcessDialog(Context context) {
		show(context, null);
	}

	/**
	 * The same box with a "loading" line under the progress.
	 */
	public void showRoundProcessDialogloading(Context context) {
		show(context, "加载中...");
	}

	public void dissmissProcessDialog(Context context) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private void show(Context context, String message) {
		dissmissProcessDialog(context);
		int padding = LayoutUtil.dip2px(context, 15);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER_HORIZONTAL);
		box.setPadding(padding, padding, padding, padding);
		box.setBackground(LayoutUtil.getLoadShape(context));
		box.addView(new ProgressBar(context));
		if (message != null) {
			TextView text = new TextView(context);
			text.setText(message);
			text.setTextColor(Color.WHITE);
			box.addView(text);
		}
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(box);
	}
}
