/*
 * Builds and shows Android alert dialogs that report their result through a Handler rather than a
 * return value. The single-choice picker posts the chosen item, and the input dialog posts the
 * trimmed text of an EditText once it is confirmed.
 */
package com.brameria.smartaircondition.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class DialogUtil {

	/**
	 * type is the row checked when the dialog opens; -1 checks no row.
	 */
	public static void showAlertDialog(final Context context, final String[] array, String title, int type,
			final Handler mhandler, final int mymsg) {
		Dialog alertDialog = new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(array, type, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The message object joins the label and its index with an underscore. For
						// example, with array {"Low","High"} and the second row tapped, obj is
						// "High_1".
						mhandler.obtainMessage(mymsg, array[which] + "_" + which).sendToTarget();
						dialog.dismiss();
					}
				}).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

	public static Dialog alertDialog_Edite(final Context context, int icon_id, String title, View mview,
			final EditText text, final Handler mhandler, final int msg_what) {
		Dialog alertDialog = new AlertDialog.Builder(context).setTitle(title).setIcon(icon_id)
				.setView(mview).setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The text is read only when the positive button is pressed, so it holds
						// what the user typed by then, with surrounding spaces removed.
						String newtext = text.getText().toString().trim();
						Toast.makeText(context, newtext, Toast.LENGTH_SHORT).show();
						// arg1 and arg2 are always 0, and the text travels in obj under msg_what.
						Message message = mhandler.obtainMessage(msg_what, 0, 0, newtext);
						mhandler.sendMessage(message);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		alertDialog.show();
		// The dialog is returned already showing, so the caller can keep it and dismiss it later.
		return alertDialog;

	}

}
