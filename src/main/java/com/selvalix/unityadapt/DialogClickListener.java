/*
 * Click listener with an empty handler, so a click gets only the dialog's default handling.
 */
package com.selvalix.unityadapt;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
    }
}
