/*
 * Shows an alert with the given title and message and one positive button that only closes it.
 */
package com.RalveRix.Dialog;

import android.app.AlertDialog;
import android.content.Context;

public class SimpleDlg {

	public static void Show(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
}
