package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.CoreDependencies
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx

/**
 * Adapts a plain click handler to the selection callback by ignoring both the view and the
 * selected item.
 */
private fun LinearLayout.addActionRow(
    title: String,
    subtitle: String,
    onClickAction: () -> Unit,
    items: Set<String> = emptySet()
) =
    addSelectionRow(title, subtitle, { _, _ -> onClickAction() }, items)

/**
 * Inflates one clickable row with a title, a subtitle and, only when items is non-empty, a visible
 * spinner; the click passes the current spinner choice.
 */
private fun LinearLayout.addSelectionRow(
    title: String,
    subtitle: String,
    onSelectionAction: (view: View, selection: String?) -> Unit,
    items: Set<String> = emptySet()
) {
    val view = View.inflate(context, R.layout.com_weldedor_simple_list_item, null)

    val text1 = view.findViewById<TextView>(R.id.text1)
    text1.text = title
    text1.setTextColor(
        ContextCompat.getColor(
            text1.context,
            R.color.com_weldedor_color_on_background
        )
    )

    val text2 = view.findViewById<TextView>(R.id.text2)
    text2.text = subtitle
    text2.setTextColor(
        ContextCompat.getColor(
            text2.context,
            R.color.com_weldedor_color_on_background
        )
    )

    // Resolving the theme's selectableItemBackground gives the row the standard touch ripple
    // instead of a flat background.
    val outValue = TypedValue()
    view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
    view.setBackgroundResource(outValue.resourceId)
    // Defaults to the first item so a click before any spinner change still reports a choice;
    // stays null when items is empty.
    var selectedItem: String? = items.firstOrNull()
    if (items.isNotEmpty()) {
        val spinner = view.findViewById<Spinner>(R.id.spinner)
        spinner.visibility = View.VISIBLE
        spinner.adapter =
            ArrayAdapter(
                spinner.context,
                android.R.layout.simple_spinner_item,
                items.toList()
            )
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Set order matches the adapter's list order, so the spinner position maps back to
                // the same element.
                selectedItem = items.elementAt(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // ignore
            }
        }
    }

    view.setOnClickListener {
        onSelectionAction(view, selectedItem)
    }

    addView(view)
}

private fun LinearLayout.addTitle(title: String) {
    val textView = TextView(context)
    textView.setBackgroundColor(
        ContextCompat.getColor(
            textView.context,
            R.color.com_weldedor_color_background_custom
        )
    )
    textView.setTextColor(
        ContextCompat.getColor(
            textView.context,
            R.color.com_weldedor_color_on_background
        )
    )
    // Padding is given in dp and converted to pixels, so spacing stays the same across screen
    // densities.
    textView.setPadding(16.toPx(), 8.toPx(), 16.toPx(), 8.toPx())
    textView.text = title
    addView(textView)
}

private fun Context.getGoogleAppId() =
    CoreDependencies.packageManagerService.getAppInfoMetaDataFrom(
        this,
        "com.google.android.gms.ads.APPLICATION_ID"
    )

// Calls the Yandex adapter's debug panel through reflection
private fun Activity.openYandexDebugPanel() {
    // Reflection throws if the Yandex adapter class or its openDebugPanel method is not on the
    // classpath.
    Class.forName("com.drabenex.xmediator.mediation.yandex.utils.UtilsKt")
        .getMethod("openDebugPanel", Context::class.java)
        .invoke(null, this)
}

fun Context.copyToClipboard(text: String) {
    val clipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip: ClipData = ClipData.newPlainText("Copied Text", text)
    clipboard.setPrimaryClip(clip)
    // From Android 13 onward the system shows its own clipboard confirmation, so the toast is
    // shown only up to 12L to avoid a duplicate notice.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
        Toast.makeText(this, "'Copied Text' copied to clipboard", Toast.LENGTH_SHORT).show()
    }
}
