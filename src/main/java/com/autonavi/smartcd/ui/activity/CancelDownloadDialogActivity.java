/*
 * Shows a stop-download confirmation dialog chosen by a boolean intent extra. "fromEdogNotify" is
 * checked first and "fromTopNotify" second. Confirming sends the matching stop broadcast and
 * finishes the activity, and cancelling dismisses the dialog and finishes. With neither extra set,
 * no dialog is shown.
 */
package com.autonavi.smartcd.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.autonavi.smartcd.utils.UIUtils;

/**
 * 取消下载全国图对话框
 */
public class CancelDownloadDialogActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();

    boolean fromEdogNotify = intent.getBooleanExtra("fromEdogNotify", false);
    boolean fromTopNotify = intent.getBooleanExtra("fromTopNotify", false);

    if (fromEdogNotify) {
      // A transition of 0, 0 disables the open animation, so only the dialog appears to open.
      overridePendingTransition(0, 0);
      DialogInterface.OnClickListener onConfirmClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Intent intent = new Intent();
          // Stopping is requested by broadcast; whatever registers for this action must do the
          // actual stop.
          intent.setAction("com.autonavi.smartcd.BROADCAST_STOP_EDOGDOWNSERVICE");
          sendBroadcast(intent);
          // The activity finishes after the broadcast is sent, and the dialog is not dismissed
          // first.
          CancelDownloadDialogActivity.this.finish();
        }
      };
      DialogInterface.OnClickListener onCancelClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          CancelDownloadDialogActivity.this.finish();
        }
      };
      UIUtils.createAlertDialog(this, "提示", "是否停止下载电子眼全国数据包？", "停止",
          onConfirmClick, "取消", onCancelClick).show();
    } else if (fromTopNotify) {
      overridePendingTransition(0, 0);
      DialogInterface.OnClickListener onConfirmClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Intent intent = new Intent();
          // Same flow as the e-dog branch, with a different action for the topology download.
          intent.setAction("com.autonavi.smartcd.BROADCAST_STOP_TOPDOWNSERVICE");
          sendBroadcast(intent);
          CancelDownloadDialogActivity.this.finish();
        }
      };
      DialogInterface.OnClickListener onCancelClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          CancelDownloadDialogActivity.this.finish();
        }
      };
      UIUtils.createAlertDialog(this, "提示", "是否停止下载拓扑全国数据包？", "停止",
          onConfirmClick, "取消", onCancelClick).show();
    }
  }

}
