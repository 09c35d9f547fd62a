/*
 * On-screen keyboard for D-pad remotes. It types into the EditText it was shown for (letters and
 * digits, or digits only for PINs) and reports the whole text to textListener after each key.
 */
package com.tv.qsmart.dialogs

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import app.ui.listeners.BackspaceFocusListener
import app.ui.listeners.FocusDispatcher
import com.tv.qsmart.R

class CustomKeyboardDialog(context: Context) : Dialog(context) {

    var textListener: (String) -> Unit = {}

    private var target: EditText? = null

    fun show(editText: EditText, isNumeric: Boolean) {
        target = editText
        setContentView(buildKeys(if (isNumeric) listOf("123", "456", "789", "0") else ROWS))
        window?.setGravity(Gravity.BOTTOM)
        if (!isShowing) show()
    }

    fun dismissIfShowing() {
        if (isShowing) dismiss()
    }

    private fun buildKeys(rows: List<String>): LinearLayout {
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        rows.forEachIndexed { index, row ->
            val line = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            row.forEach { key -> line.addView(keyButton(key.toString()) { type(key.toString()) }) }
            if (index == rows.lastIndex) {
                if (rows === ROWS) line.addView(keyButton("␣") { type(" ") })
                line.addView(ImageButton(context).apply {
                    setImageResource(R.drawable.baseline_backspace_24)
                    setBackgroundResource(R.drawable.rounded_main_background)
                    onFocusChangeListener = BackspaceFocusListener(this)
                    setOnClickListener { backspace() }
                })
                line.addView(keyButton("OK") { dismiss() })
            }
            root.addView(line, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return root
    }

    private fun keyButton(label: String, onClick: () -> Unit): Button = Button(context).apply {
        text = label
        isAllCaps = false
        setBackgroundResource(R.drawable.rounded_main_background)
        onFocusChangeListener = FocusDispatcher(this, 0, this@CustomKeyboardDialog)
        setOnClickListener { onClick() }
    }

    private fun type(key: String) {
        val editText = target ?: return
        editText.text.append(key)
        textListener(editText.text.toString())
    }

    private fun backspace() {
        val editText = target ?: return
        val text = editText.text
        if (text.isNotEmpty()) text.delete(text.length - 1, text.length)
        textListener(text.toString())
    }

    companion object {
        private val ROWS = listOf("1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm")
    }
}
