/*
 * Both dialogs share one shape: a title, a message, a confirm button that calls onConfirm, and a
 * cancel button. The context must be able to show a window, such as an Activity.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view

import android.app.AlertDialog
import android.content.Context
import com.drabenex.xmediator.core.R

/** Confirmation dialogs for forcing and resetting an A/B test group; onConfirm runs only on accept. */
internal object ABTestDialogHelper {
    fun showForceGroupDialog(context: Context, onConfirm: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(R.string.com_weldedor_string_ab_testing_force_title)
            .setMessage(R.string.com_weldedor_string_ab_testing_force_message)
            .setPositiveButton(R.string.com_weldedor_string_start) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.com_weldedor_string_cancel, null)
            .show()
    }

    fun showResetGroupDialog(context: Context, onConfirm: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(R.string.com_weldedor_string_ab_testing_label)
            .setMessage(R.string.com_weldedor_string_ab_testing_reset_message)
            .setPositiveButton(R.string.str_reset_ab_button) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.com_weldedor_string_cancel, null)
            .show()
    }
}
