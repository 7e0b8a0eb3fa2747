/*
 * Builds a full-screen developer settings panel that is laid over an activity's existing content
 * and lists tappable rows grouped under section titles. The constructors chain down to one that
 * styles the panel, adds a fixed-height toolbar and then a scrolling list, in that order, so the
 * toolbar sits above the list. Each row is inflated by addSelectionRow, which can show a spinner
 * and hands the row view and the current spinner choice to its click callback; addActionRow wraps
 * it for callbacks that need neither. Row callbacks delegate to DeveloperSettingsHelper, the
 * XMediatorAds interstitial and rewarded APIs, reflection calls or the tracking data source. The
 * toolbar's navigation action closes the panel by removing it from its parent.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget.LoomitToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx

import kotlinx.coroutines.runBlocking

/**
 * A vertical LinearLayout built entirely in code; every constructor needs an Activity because
 * several rows launch tools or show ads against that activity rather than a plain Context.
 */
class DeveloperSettingsScreen : LinearLayout {

    constructor(
        activity: Activity,
        isLoomit: Boolean,
    ) : this(activity, null, isLoomit)

    constructor(
        activity: Activity,
        attrs: AttributeSet?,
        isLoomit: Boolean,
    ) : this(activity, attrs, 0, isLoomit)

    constructor(
        activity: Activity,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        isLoomit: Boolean,
    ) : this(activity, attrs, defStyleAttr, 0, isLoomit)

    /**
     * The three setup steps run after super in a fixed order: styling first, then the toolbar,
     * then the scroll view, because a vertical LinearLayout stacks children in the order they are
     * added.
     */
    constructor(
        activity: Activity,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int,
        isLoomit: Boolean,
    ) : super(activity, attrs, defStyleAttr, defStyleRes) {
        setupScreenView(context)
        addToolbar(context, isLoomit)
        setupScrollView(activity)
    }

    private fun setupScreenView(context: Context) {
        orientation = VERTICAL
        // Being clickable makes the panel consume touches, so taps on empty areas do not reach the
        // activity content beneath it, which the opaque background also hides.
        isClickable = true
        fitsSystemWindows = true
        setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_background))
    }

    /**
     * The scroll view is attached to the panel at once and then given a single vertical
     * LinearLayout that holds every title and row, since a ScrollView accepts only one direct
     * child.
     */
    private fun setupScrollView(activity: Activity) {
        val scrollView =
            ScrollView(context).apply {
                orientation = VERTICAL
                this@DeveloperSettingsScreen.addView(
                    this,
                    LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT,
                    ),
                )
            }
        scrollView.addView(
            LinearLayout(context).apply {
                orientation = VERTICAL
                addTitle("Network's SDK Tools")
                addActionRow("Open Google's AdInspector", "Launches Google's AdInspector", { openGoogleAdInspectorAction() }, emptySet())
                addActionRow("Open Max's Mediation Debugger", "Launches Mediation Debugger", { openMaxMediationDebuggerAction() }, emptySet())
                addActionRow("Open Max's Creative Debugger", "Launches Creative Debugger", { openCreativeDebuggerAction() }, emptySet())
                addActionRow("Open LevelPlay's Test Suite", "Launches Levelplay's Integration Test Suite", { openLevelPlayTestSuiteAction() }, emptySet())
                addActionRow("Open Fairbid Test suite", "Launches Test suite", { openFairbidTestSuiteAction(activity) }, emptySet())
                addActionRow("Open Yandex Debug Panel", "Launches Debug Panel", { openYandexDebugPanelAction(activity) }, emptySet())
                // The spinner lists these keys in the set's insertion order, and the first key is
                // passed to the dashboard helper if the user taps the row without touching the
                // spinner.
                addSelectionRow(
                    "Open AppHarbr Integration Dashboard",
                    "Launches AppHarbr Integration Dashboard",
                    { _, network -> openAppHarbrDashboardAction(network) },
                    setOf("admob", "gam", "levelplay", "max"),
                )

                addTitle("X3M Tools")
                // The subtitle shows the ads application id read from the app's manifest metadata
                // when the screen is built; tapping the row copies it to the clipboard.
                addActionRow("Google App Id", "${context.getGoogleAppId()}", { copyGoogleAppIdAction() }, emptySet())
                addActionRow("Dump JNI", "Logs the content of the JNI table to the console", { dumpJniTablesAction() }, emptySet())
                // The subtitle is computed once, when the screen is built, from the helper's
                // current fake country code.
                addActionRow("Set fake country code",
                    DeveloperSettingsHelper.customCountryCode?.let { countryCode -> "Current fake country code ($countryCode)" }
                        ?: "Not set",
                    { showCountryCodeDialogAction() },
                    emptySet(),
                )

                addTitle("X3M Simplified API")
                addActionRow("Is ready any Interstitial?", "Calls XMediatorAds.Interstitial.isReady() SDK API", { checkInterstitialReadyAction() }, emptySet())
                addActionRow("Show any Interstitial", "Calls XMediatorAds.Interstitial.show() SDK API", { showInterstitial(activity) }, emptySet())
                addActionRow("Is ready any Rewarded?", "Calls XMediatorAds.Rewarded.isReady() SDK API", { checkRewardedReadyAction() }, emptySet())
                addActionRow("Show any Rewarded", "Calls XMediatorAds.Rewarded.show() SDK API", { showRewarded(activity) }, emptySet())

                // The Xifa row appears only when the container reports an app key; runBlocking
                // blocks the calling thread until the block, including the readPending call for
                // the subtitle, finishes.
                if (DependencyContainer.hasAppKey()) {
                    runBlocking {
                        addSelectionRow(
                            "Generate new Xifa",
                            "Xifa: ${DependencyContainer.trackingDataSource.readPending()}",
                            { view: View, _: String? ->
                                onGenerateXifaClick(view)
                            },
                            emptySet(),
                        )
                    }
                }
            },
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            ),
        )
    }

    /**
     * Uses a height of 48 dp converted through the system display metrics rather than the
     * context's; at a density of 2.0 this gives 96 px, and toInt drops any fraction.
     */
    fun addToolbar(
        context: Context,
        isLoomit: Boolean,
    ) {
        val height: Int =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                48f,
                Resources.getSystem().displayMetrics,
            ).toInt()

        addView(
            LoomitToolbar(context).apply {
                setTitle("Developer Settings \uD83D\uDC1B")

                // Only the background colour depends on isLoomit; the title and navigation
                // behaviour are the same for both variants.
                if (isLoomit) {
                    setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_loomit_blue))
                } else {
                    setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_x3m_red))
                }

                showNavigationAsArrow()
                // The navigation arrow closes the panel by detaching it from whatever parent
                // showIn attached it to.
                setNavigationAction { removeFromParentAction() }
            },
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                height,
            ),
        )
    }

    /**
     * Shows an input dialog prefilled with the current fake country code, if one is set.
     */
    fun showCountryCodeDialogAction() {
        val input = EditText(context).apply { hint = "Enter country code, or empty to reset" }
        DeveloperSettingsHelper.customCountryCode?.let { input.setText(it) }

        val builder = AlertDialog.Builder(context)

        builder
            .setTitle("Set fake country")
            .setView(input)
            .setPositiveButton("Set") { dialog, _ ->
                val value = input.text.toString()
                // Blank input, including input of only spaces, clears the fake code by passing
                // null; any other text is passed to the helper exactly as typed, without trimming.
                if (value.isNotBlank()) {
                    DeveloperSettingsHelper.setFakeCountryCode(value)
                } else {
                    DeveloperSettingsHelper.setFakeCountryCode(null)
                }
                dialog.dismiss()
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }

        builder.create().show()
    }

    companion object {

        /**
         * Attaches a new panel over the activity's content with match-parent frame parameters;
         * each call adds another panel, and each removeFromParentAction removes only the panel it
         * belongs to.
         */
        fun showIn(
            activity: Activity,
            isLoomit: Boolean,
        ) {
            val params =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                )
            activity.addContentView(
                DeveloperSettingsScreen(
                    activity = activity,
                    isLoomit = isLoomit,
                ),
                params,
            )
        }
    }

    /**
     * Regenerates the pending Xifa and rewrites the row's subtitle; view is the row handed over by
     * addSelectionRow, so R.id.text2 finds that row's own subtitle. runBlocking keeps the write
     * before the read and blocks the UI thread until both finish.
     */
    private fun onGenerateXifaClick(view: View) =
        runBlocking {
            val imageTracker = DependencyContainer.trackingDataSource
            imageTracker.writePending()
            view.findViewById<TextView>(R.id.text2).text = "Xifa: ${imageTracker.readPending()}"
        }

    /**
     * Does nothing when the panel has no ViewGroup parent, for example after it has already been
     * removed.
     */
    private fun removeFromParentAction() {
        (parent as? ViewGroup)?.removeView(this)
    }

    private fun openAppHarbrDashboardAction(networkKey: String?) {
        DeveloperSettingsHelper.openAppHarbrIntegrationDashboard(networkKey)
    }

    /**
     * Nothing is copied when the metadata entry is absent and getGoogleAppId returns null.
     */
    private fun copyGoogleAppIdAction() {
        context.getGoogleAppId()?.let { googleAppId -> context.copyToClipboard(googleAppId) }
    }

    private fun dumpJniTablesAction() {
        dumpJniTables()
    }

    // Calls the hidden VMDebug API through reflection to log the JNI reference tables.
    private fun dumpJniTables() {
        try {
            // VMDebug is not a public API, so it is looked up by name and made accessible; the
            // null receiver is for a static method, and any failure along the way is caught below
            // and logged.
            val method = Class.forName("dalvik.system.VMDebug").getDeclaredMethod("dumpReferenceTables")
            method.isAccessible = true
            method.invoke(null)
        } catch (e: Throwable) {
            XMediatorLogger.error(Category.debuggingSuite) { "Couldn't dump JNI tables: ${e.message}" }
        }
    }

    private fun checkInterstitialReadyAction() {
        // The result goes both to the debug log and to a short toast, so it is visible with or
        // without a console.
        val ready: Boolean = XMediatorAds.interstitial.isReady()
        XMediatorLogger.debug(Category.debuggingSuite) { "Is any Interstitial ready: $ready" }

        Toast.makeText(context, "Interstitial is ready: $ready", Toast.LENGTH_SHORT).show()
    }

    private fun checkRewardedReadyAction() {
        val ready: Boolean = XMediatorAds.rewarded.isReady()
        XMediatorLogger.debug(Category.debuggingSuite) { "Is any Rewarded ready: $ready" }

        Toast.makeText(context, "Rewarded is ready: $ready", Toast.LENGTH_SHORT).show()
    }

    private fun showInterstitial(activity: Activity) {
        XMediatorAds.interstitial.show(activity)
    }

    private fun showRewarded(activity: Activity) {
        XMediatorAds.rewarded.show(activity)
    }

    private fun openGoogleAdInspectorAction() {
        DeveloperSettingsHelper.openGoogleAdInspector(context)
    }

    private fun openMaxMediationDebuggerAction() {
        DeveloperSettingsHelper.openMaxMediationDebugger(context)
    }

    private fun openCreativeDebuggerAction() {
        DeveloperSettingsHelper.openCreativeDebugger(context)
    }

    private fun openLevelPlayTestSuiteAction() {
        DeveloperSettingsHelper.openLevelPlayTestSuite(context)
    }

    private fun openFairbidTestSuiteAction(activity: Activity) {
        DeveloperSettingsHelper.openFairbidTestSuite(activity)
    }

    private fun openYandexDebugPanelAction(activity: Activity) {
        activity.openYandexDebugPanel()
    }
}

/**
 * Adapts a no-argument action to addSelectionRow by discarding the row view and the spinner
 * selection; every call in this file passes an empty set, so these rows show no spinner.
 */
private fun LinearLayout.addActionRow(
    title: String,
    subtitle: String,
    onClickAction: () -> Unit,
    items: Set<String> = emptySet()
) =
    addSelectionRow(title, subtitle, { _, _ -> onClickAction() }, items)

/**
 * Inflates one list item, fills its title and subtitle, applies the theme's selectable background
 * for touch feedback, optionally shows a spinner and appends the item to the receiver layout. The
 * click callback receives the row view and the current spinner choice, which is null when items is
 * empty.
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

    val outValue = TypedValue()
    view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
    view.setBackgroundResource(outValue.resourceId)
    // Holds the current choice and is captured by both the spinner listener and the click
    // listener; it starts at the first item so that a click before any spinner event still passes
    // a value.
    var selectedItem: String? = items.firstOrNull()
    // The spinner keeps the visibility its layout defines unless there are items to show.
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
                // Positions line up with elementAt because the adapter list was built from the
                // same set in iteration order; position 1 yields the set's second element.
                selectedItem = items.elementAt(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // ignore
            }
        }
    }

    // The whole row is the click target, and the spinner selection is read at click time, not when
    // the row was built.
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
    // Padding is 16 dp horizontally and 8 dp vertically, converted to pixels by toPx.
    textView.setPadding(16.toPx(), 8.toPx(), 16.toPx(), 8.toPx())
    textView.text = title
    addView(textView)
}

/**
 * Returns the manifest metadata value for the ads application id key through the package manager
 * service; callers treat the result as nullable.
 */
private fun Context.getGoogleAppId() =
    DependencyContainer.packageManagerService.getAppInfoMetaDataFrom(
        this,
        "com.google.android.gms.ads.APPLICATION_ID"
    )

// Calls the Yandex adapter's debug panel through reflection
private fun Activity.openYandexDebugPanel() {
    // Looks up the adapter's top-level openDebugPanel(Context) function by class name, so this
    // module needs no compile-time dependency on that adapter; invoke passes null as the receiver
    // of the static method. Exceptions such as ClassNotFoundException are not caught here and
    // reach the row's click handler.
    Class.forName("com.drabenex.xmediator.mediation.yandex.utils.UtilsKt")
        .getMethod("openDebugPanel", Context::class.java)
        .invoke(null, this)
}

/**
 * Places the text on the primary clip under the label "Copied Text".
 */
fun Context.copyToClipboard(text: String) {
    val clipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip: ClipData = ClipData.newPlainText("Copied Text", text)
    clipboard.setPrimaryClip(clip)
    // On API 32 and lower a toast confirms the copy; from API 33 the system shows its own
    // clipboard confirmation, so the toast is skipped.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
        Toast.makeText(this, "'Copied Text' copied to clipboard", Toast.LENGTH_SHORT).show()
    }
}
