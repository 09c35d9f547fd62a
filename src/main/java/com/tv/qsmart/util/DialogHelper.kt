package com.tv.qsmart.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui.ToggleClickListener
import com.tv.qsmart.R
import kotlin.jvm.internal.Ref

/**
 * The app's stock dialogs. showConfirmDialog serves every caller's spelling of its options
 * (okText/positiveText, onOkClick/onConfirm/onPositive, iconResId/iconRes, ...) through named
 * parameters with defaults.
 */
object DialogHelper {

    /** Told whether the PIN typed in a PIN dialog matched the saved parental PIN. */
    interface PinDialogCallback {
        fun onPinVerified()

        fun onError(message: String)
    }

    /**
     * A title, a message and up to two buttons. Both buttons close the dialog after their action.
     * The negative button shows only when there is a negative text and showNegative is set.
     */
    fun showConfirmDialog(
        context: Context,
        title: String,
        message: String,
        iconResId: Int = 0,
        okText: String? = null,
        cancelText: String? = null,
        onConfirm: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
        isCenter: Boolean = false,
        onOkClick: (() -> Unit)? = null,
        onCancelClick: (() -> Unit)? = null,
        iconRes: Int = 0,
        positiveText: String? = null,
        negativeText: String? = null,
        cancelable: Boolean = false,
        showNegative: Boolean = true,
        onPositive: (() -> Unit)? = null,
        onNegative: (() -> Unit)? = null,
    ): Dialog {
        val icon = if (iconResId != 0) iconResId else iconRes
        val positive = okText ?: positiveText ?: context.getString(android.R.string.ok)
        val negative = cancelText ?: negativeText
        val positiveAction = onConfirm ?: onOkClick ?: onPositive
        val negativeAction = onCancel ?: onCancelClick ?: onNegative

        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(positive) { dialog, _ ->
                dialog.dismiss()
                positiveAction?.invoke()
            }
        if (icon != 0) builder.setIcon(icon)
        if (showNegative && !negative.isNullOrEmpty()) {
            builder.setNegativeButton(negative) { dialog, _ ->
                dialog.dismiss()
                negativeAction?.invoke()
            }
        }
        // Back on a cancelable dialog counts as the negative answer.
        builder.setOnCancelListener { negativeAction?.invoke() }
        val dialog = builder.create()
        dialog.show()
        if (isCenter) {
            dialog.findViewById<TextView>(android.R.id.message)?.gravity = Gravity.CENTER
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.requestFocus()
        return dialog
    }

    /** A title and message with one or two buttons; used where the caller passes them in order. */
    fun showDialog(
        context: Context,
        title: String,
        message: String,
        iconResId: Int = 0,
        okText: String? = null,
        cancelText: String? = null,
        onConfirm: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
        @Suppress("UNUSED_PARAMETER") flags: Int = 0,
    ): Dialog = showConfirmDialog(
        context, title, message, iconResId, okText, cancelText,
        onConfirm = onConfirm, onCancel = onCancel, cancelable = true,
    )

    /** A spinner with a message; the message view is android.R.id.message, for later updates. */
    fun showLoadingDialog(activity: Activity, message: String): Dialog {
        val padding = (24 * activity.resources.displayMetrics.density).toInt()
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(activity))
            addView(TextView(activity).apply {
                id = android.R.id.message
                text = message
                setPadding(padding, 0, 0, 0)
            })
        }
        val dialog = AlertDialog.Builder(activity)
            .setView(content)
            .setCancelable(false)
            .create()
        dialog.show()
        return dialog
    }

    /** Asks for a 4-digit PIN and hands it to [onConfirm]. */
    fun showPinDialog(
        activity: Activity,
        title: String,
        message: String?,
        buttonText: String,
        onConfirm: (String) -> Unit,
        @Suppress("UNUSED_PARAMETER") flags: Int = 0,
    ): Dialog {
        val input = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            filters = arrayOf(InputFilter.LengthFilter(4))
            gravity = Gravity.CENTER
        }
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(input)
            .setCancelable(true)
            .setPositiveButton(buttonText) { dialog, _ ->
                dialog.dismiss()
                onConfirm(input.text.toString())
            }
        if (!message.isNullOrEmpty()) builder.setMessage(message)
        val dialog = builder.create()
        dialog.show()
        input.requestFocus()
        return dialog
    }

    /**
     * Asks for the parental PIN and checks it against the saved one ("0000" until the user sets
     * one); [callback] hears whether it matched.
     */
    fun showPinDialog(
        activity: Activity,
        title: String,
        message: String?,
        buttonText: String,
        callback: PinDialogCallback,
        flags: Int = 0,
    ): Dialog = showPinDialog(activity, title, message, buttonText, { entered: String ->
        val saved = activity.getSharedPreferences("FILE_NAME", Context.MODE_PRIVATE)
            .getString("PIN", null)
            .takeUnless { it.isNullOrEmpty() } ?: "0000"
        if (entered == saved) callback.onPinVerified() else callback.onError("Incorrect PIN")
    }, flags)

    /** A single-choice list; [onSelected] gets the chosen index and the dialog closes. */
    fun showSelectionDialog(
        activity: Activity,
        title: String,
        labels: List<String>,
        selectedIndex: Int,
        onSelected: (Int) -> Unit,
    ): Dialog {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setSingleChoiceItems(labels.toTypedArray(), selectedIndex) { dialog, which ->
                dialog.dismiss()
                onSelected(which)
            }
            .setCancelable(true)
            .create()
        dialog.show()
        return dialog
    }

    /** The same single-choice list, under the name the player screens use. */
    fun showSingleChoiceDialog(
        activity: Activity,
        title: String,
        labels: List<String>,
        selectedIndex: Int,
        onSelected: (Int) -> Unit,
    ): Dialog = showSelectionDialog(activity, title, labels, selectedIndex, onSelected)

    /**
     * Labels each tab of a selection dialog with its count of selected (hidden) items and marks
     * the active one.
     */
    fun updateTabButtons(
        tabViews: List<View>,
        hidden: List<List<String>>,
        labels: List<String>,
        activeTab: Ref.IntRef,
    ) {
        tabViews.forEachIndexed { i, tab ->
            val count = hidden.getOrNull(i)?.size ?: 0
            val label = labels.getOrNull(i) ?: ""
            (tab as? TextView)?.text = if (count > 0) "$label ($count)" else label
            tab.isSelected = i == activeTab.element
        }
    }

    /**
     * Fills [container] with one row per item of the active tab; a row's check mark shows whether
     * its id is selected, and clicking it toggles the id.
     */
    fun populateSelectionItems(
        container: LinearLayout,
        itemsProvider: (Int) -> List<Pair<String, String>>,
        activeTab: Ref.IntRef,
        hidden: List<List<String>>,
        activity: FragmentActivity,
        onToggle: (Int, List<String>) -> Unit,
        tabViews: List<View>,
        labels: List<String>,
    ) {
        container.removeAllViews()
        val selectedIds = hidden.getOrNull(activeTab.element).orEmpty().toMutableSet()
        val padding = (12 * activity.resources.displayMetrics.density).toInt()
        for ((id, name) in itemsProvider(activeTab.element)) {
            val checked = selectedIds.contains(id)
            val icon = ImageView(activity).apply {
                setImageResource(android.R.drawable.checkbox_on_background)
                visibility = if (checked) View.VISIBLE else View.GONE
            }
            val row = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                isFocusable = true
                isClickable = true
                isActivated = checked
                setBackgroundResource(R.drawable.search_selector)
                setPadding(padding, padding, padding, padding)
                addView(TextView(activity).apply { text = name }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                addView(icon)
            }
            row.setOnClickListener(ToggleClickListener(selectedIds, id, onToggle, activeTab, icon, row, tabViews, hidden, labels))
            container.addView(row)
        }
    }
}
