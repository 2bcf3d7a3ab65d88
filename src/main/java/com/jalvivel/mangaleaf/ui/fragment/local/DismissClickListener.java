/*
 * One shared instance with no state, which closes whichever dialog's button it is set on and does
 * nothing else.
 */
package com.jalvivel.mangaleaf.ui.fragment.local;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener DISMISS = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
