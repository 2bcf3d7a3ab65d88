/*
 * Shared, stateless dialog button listener that closes the dialog for whichever button it is
 * attached to.
 */
package com.jalvivel.mangaleaf.ui.fragment.recent;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
