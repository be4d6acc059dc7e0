/*
 * Each helper wraps one platform call. The cancelable progress dialog builds on the plain one and
 * adds a message and a cancel listener.
 */
package com.autonavi.smartcd.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.autonavi.smartcd.R;

/**
 * 界面工具：资源查找、对话框（只创建不显示，由调用者 show）和 Toast
 */
public final class UIUtils {

	private UIUtils() {
	}

	/**
	 * 按名称查找 drawable 资源
	 * 
	 * @return 资源 ID，不存在时为 0
	 */
	public static int getResourceId(String drawableName) {
		try {
			// Reads the static field of that name from the generated R.drawable class by
			// reflection. Any failure, such as an unknown name, returns 0, which is never a valid
			// resource ID.
			return R.drawable.class.getField(drawableName).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	public static AlertDialog createAlertDialog(Context context, String title, String msg, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText,
			DialogInterface.OnClickListener negativeListener) {
		// Clicking either button calls its listener, which may be null, and then dismisses the
		// dialog.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(positiveText, positiveListener).setNegativeButton(negativeText, negativeListener)
				.create();
	}

	/**
	 * 水平进度对话框
	 */
	public static ProgressDialog createLoadingDialog(Context context, String title, int max) {
		ProgressDialog dialog = new ProgressDialog(context);
		// Horizontal style shows the numeric progress against max; callers update it through
		// setProgress on the returned dialog.
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle(title);
		dialog.setMax(max);
		return dialog;
	}

	/**
	 * 可取消的水平进度对话框
	 */
	public static ProgressDialog createCancelableLoadingDialog(Context context, String title, String msg, int max,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = createLoadingDialog(context, title, max);
		dialog.setMessage(msg);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	public static void showToast(Context context, String text) {
		// Same as showToastShort. Toasts need a thread with a Looper, normally the UI thread.
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showToastLong(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
}
