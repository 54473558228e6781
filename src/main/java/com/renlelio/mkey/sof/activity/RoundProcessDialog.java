package com.renlelio.mkey.sof.activity;

import android.content.Context;

import com.renlelio.eseal.util.LoadingDialog;

/**
 * 圆形进度加载框: the SDK's LoadingDialog under the names the app calls.
 */
public class RoundProcessDialog extends LoadingDialog {

	public void showRoundProcessDialog(Context context) {
		show(context);
	}

	public void showRoundProcessDialogloading(Context context) {
		show(context);
	}

	public void dissmissProcessDialog(Context context) {
		dismiss(context);
	}
}
