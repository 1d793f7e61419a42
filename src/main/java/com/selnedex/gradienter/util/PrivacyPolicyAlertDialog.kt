/*
 * Builds the privacy notice from string resources; the positive button only dismisses it, and
 * nothing here records that it was agreed.
 */
package com.selnedex.gradienter.util

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.selnedex.gradienter.R

/** The first-launch privacy notice; its button closes it. */
class PrivacyPolicyAlertDialog(context: Context) : AlertDialog(context) {
    init {
        setTitle(R.string.privacy_title)
        setMessage(context.getString(R.string.privacy_notice))
        setButton(BUTTON_POSITIVE, context.getString(R.string.agree)) { dialog, _ -> dialog.dismiss() }
    }
}
