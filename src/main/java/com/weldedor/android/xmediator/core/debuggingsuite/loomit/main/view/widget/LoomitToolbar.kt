/*
 * A custom view that inflates its own layout, then applies the title, background color and arrow
 * icon given as XML attributes. Code can change the title or the icon later. setNavigationAction
 * both makes the navigation button visible and gives it its click action.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R

/** Toolbar with a navigation button and a title, for screens drawn without an action bar. */
class LoomitToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    private val navigationButton: ImageView
    private val title: TextView

    init {
        // Inflating first is required, because the findViewById calls below search the inflated
        // layout.
        inflate(context, R.layout.com_weldedor_layout_toolbar, this)
        navigationButton = findViewById(R.id.navigationButton)
        title = findViewById(R.id.title)
        // The color is applied only when the attribute is present, so the 0 fallback is never
        // used. The TypedArray is recycled once it has been read.
        context.obtainStyledAttributes(attrs, R.styleable.X3MToolbar).apply {
            getString(R.styleable.X3MToolbar_title)?.let(title::setText)
            if (hasValue(R.styleable.X3MToolbar_color)) setBackgroundColor(getColor(R.styleable.X3MToolbar_color, 0))
            if (getBoolean(R.styleable.X3MToolbar_showNavigationAsArrow, false)) showNavigationAsArrow()
            recycle()
        }
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun showNavigationAsArrow() {
        navigationButton.setImageResource(R.drawable.com_weldedor_drawable_baseline_arrow_back)
    }

    fun setNavigationAction(action: () -> Unit) {
        navigationButton.visibility = View.VISIBLE
        navigationButton.setOnClickListener { action() }
    }
}
