/*
 * Dialog button listener that only dismisses the dialog; one shared, stateless instance is reused.
 */
package com.jalvivel.mangaleaf.ui.view;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

	public static final DismissListener instance = new DismissListener();

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
