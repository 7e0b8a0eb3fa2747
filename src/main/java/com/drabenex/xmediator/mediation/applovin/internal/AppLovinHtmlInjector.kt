package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.util.Locale

/**
 * Detects the type (CTA or NEXT) of an AppLovin fullscreen ad and logs that detection in logcat.
 *
 * This class registers lifecycle callbacks for [android.app.Activity] and, when the
 * native `AppLovinFullscreenActivity` with name "com.applovin.adview.AppLovinFullscreenActivity" becomes visible, it locates the embedded
 * AppLovin HTML container [android.webkit.WebView], extracts its current HTML,
 * and classifies it as one of the known types.
 */
internal object AppLovinHtmlInjector {

    private val htmlLogCategory = Category("MAX-HTML")

    /**
     * Shared holder for the latest interstitial classification.
     */
    internal object ClassificationHolder {
        @JvmField
        @Volatile
        var type: HtmlType? = null
    }


    // Enable/disable logs of the fetched HTML on fullscreen ad
    private var debugLogging: Boolean = false

    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null
    private var application: Application? = null

    // Weak references to avoid leaks
    internal var activityRef: WeakReference<Activity>? = null
    internal var webViewRef: WeakReference<WebView>? = null

    // Small retry loop utilities
    internal var mainHandler: Handler? = null
    internal var started = false
    private var pendingTask: WebViewClassifier? = null

    /**
     * Starts observing activities and tries to classify the ad HTML whenever the AppLovin fullscreen activity comes to the foreground.
     * It is safe to call this multiple times; it will no-op after the first successful registration.
     */
    fun start(
        application: Application,
        category: Category,
        logTag: String,
        enableDebugLogging: Boolean,
        onResult: (HtmlType) -> Unit
    ) {
        // The flag is set before registration, so a second call returns early even if the first is
        // still setting up; stop clears it and allows a new start.
        if (started) return
        started = true

        this.application = application
        this.mainHandler = Handler(Looper.getMainLooper())
        this.debugLogging = enableDebugLogging

        val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                val isTarget = activity.javaClass.name == "com.applovin.adview.AppLovinFullscreenActivity"
                if (!isTarget) return
                activityRef = WeakReference(activity)
                XMediatorLogger.debug(category) { "$logTag - AppLovinFullscreenActivity resumed, trying to inject" }
                injectIntoActivity(activity, category, logTag, onResult)
            }

            override fun onActivityDestroyed(activity: Activity) {
                val isTarget = activity.javaClass.name == "com.applovin.adview.AppLovinFullscreenActivity"
                if (!isTarget) return
                XMediatorLogger.debug(category) { "$logTag - AppLovinFullscreenActivity destroyed, stopping detector" }
                // Destroying the fullscreen activity unregisters these callbacks, so later ads are
                // only observed after start is called again.
                stop()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        }

        application.registerActivityLifecycleCallbacks(callbacks)
        lifecycleCallbacks = callbacks
    }

    /**
     * Stops listening and cleans up registered callbacks.
     */
    fun stop() {
        started = false
        // The queued classifier must be removed while mainHandler is still set; once it is nulled
        // the task can no longer be cancelled.
        pendingTask?.let { mainHandler?.removeCallbacks(it) }
        pendingTask = null
        mainHandler = null

        lifecycleCallbacks?.let { cb ->
            runCatching { application?.unregisterActivityLifecycleCallbacks(cb) }
        }
        lifecycleCallbacks = null
        application = null
        activityRef = null
        webViewRef = null
    }

    /**
     * Locate the AppLovin HTML container inside the decor view and classify the HTML content.
     * A follow-up classifier is posted afterwards; if the view is not ready yet, it keeps retrying.
     */
    private fun injectIntoActivity(
        activity: Activity,
        category: Category,
        logTag: String,
        onResult: (HtmlType) -> Unit
    ) {
        // Guards against a resume delivered after stop has already run.
        if (!started) {
            XMediatorLogger.debug(category) { "$logTag - injectIntoActivity: !active" }
            return
        }

        val root: View = activity.window?.decorView
            ?: run {
                XMediatorLogger.debug(category) { "$logTag - injectIntoActivity: root == null" }
                return
            }

        val webView: WebView = findWebView(root)
            ?: run {
                XMediatorLogger.debug(category) { "$logTag - WebView not found yet; will retry" }
                // No WebView was passed in, so the task searches the activity's decor view on each
                // run.
                pendingTask = WebViewClassifier(null, category, logTag, onResult)
                    .also { task -> pendingTask?.let { mainHandler?.removeCallbacks(it) }; mainHandler?.post(task) }
                return
            }

        runCatching {
            val html: String? = extractHtml(webView)
            if (!html.isNullOrEmpty()) {
                val type = classifyHtml(html, category, logTag)
                XMediatorLogger.debug(category) { "$logTag - Fallback HTML length=${html.length} classified=$type" }
                if (debugLogging) XMediatorLogger.debug(htmlLogCategory) { html }
                // publish for metrics
                ClassificationHolder.type = type
                onResult(type)
            }
        }.onFailure { t ->
            XMediatorLogger.error(category) { "$logTag - Failed to inject: ${t.message}" }
                // publish ERROR as well
                ClassificationHolder.type = HtmlType.ERROR
                onResult(HtmlType.ERROR)
        }

        // Posted even after a successful classification so the HTML is read again on a later
        // frame; any task still queued is removed first so only one classifier is pending at a
        // time.
        pendingTask = WebViewClassifier(webView, category, logTag, onResult)
            .also { task -> pendingTask?.let { mainHandler?.removeCallbacks(it) }; mainHandler?.post(task) }
    }

    /**
     * Try to read the HTML of the AppLovin [webView] without relying on fixed creative IDs.
     * First, attempt strict reflection on the AppLovin SDK
     * helper class `com.applovin.impl.adview.b` (or any class named like AppLovin). If that fails,
     * fall back to scanning for a String field that looks like HTML.
     *
     * This method returns the HTML string on success, or null if not available yet.
     */
    internal fun extractHtml(webView: WebView): String? = runCatching {
        val webViewClassName = webView.javaClass.name
        // Only AppLovin WebViews are read; for a fallback WebView of another class this returns
        // null and nothing is published.
        if (webViewClassName != "com.applovin.impl.adview.b" && !webViewClassName.contains("applovin", ignoreCase = true)) return null

        // Step 1: get field "e" from the WebView
        var hostClass: Class<*>? = webView.javaClass
        var fieldE: Field? = null
        while (hostClass != null) {
            try {
                fieldE = hostClass.getDeclaredField("e")
                break
            } catch (_: NoSuchFieldException) {
                hostClass = hostClass.superclass
            }
        }
        val eObj = (fieldE ?: return null).apply { isAccessible = true }
            .get(webView) ?: return null

        // Preferred path: read field "n" (HTML) from object "e" if present
        var nClass: Class<*>? = eObj.javaClass
        var fieldN: Field? = null
        while (nClass != null) {
            try {
                fieldN = nClass.getDeclaredField("n")
                break
            } catch (_: NoSuchFieldException) {
                nClass = nClass.superclass
            }
        }
        // A non-String or null value of field "n" falls through to the scan below.
        val preferred = fieldN?.apply { isAccessible = true }?.get(eObj) as? String
        if (!preferred.isNullOrEmpty()) return preferred

        // Fallback: scan all String fields in "e" and pick the first HTML-looking one
        val candidate = eObj.javaClass.declaredFields
            .filter { it.type == String::class.java }
            .firstNotNullOfOrNull { f ->
                f.isAccessible = true
                val html = f.get(eObj) as? String ?: return@firstNotNullOfOrNull null
                val h = html.lowercase()
                val looksHtml = h.contains("<html") || h.contains("<body") || h.contains("<a ") || h.contains("<button")
                if (looksHtml) html else null
            }

        // Any reflection failure in this block is turned into null by getOrNull, so callers treat
        // it like HTML that is not available yet.
        candidate
    }.getOrNull()

    internal fun classifyHtml(html: String, category: Category, logTag: String): HtmlType {
        val lower = html.lowercase(Locale.ROOT)

        // Work on the ControlButton object if available
        val start = lower.indexOf("\"controlbutton\"")
        var result = HtmlType.UNKNOWN

        var twoArrows = false
        var textIsNext = false
        var textIsGooglePlay = false
        var actionsHasRedirect = false

        if (start >= 0) {
            // Only the 2500 characters starting at the key are inspected, clamped to the string
            // length; with the key at index 100 of a 1000-character string the block covers
            // 100..999.
            val endLimit = (start + 2500).coerceAtMost(lower.length)
            val block = lower.substring(start, endLimit)

            twoArrows = block.contains("\"style\":\"twoarrows\"")

            // The text value must appear within 200 characters after "textdefinition"; surrounding
            // whitespace inside the quotes is allowed.
            textIsNext = Regex("\"textdefinition\"[\\s\\S]{0,200}?\"text\"\\s*:\\s*\"\\s*next\\s*\"", setOf(RegexOption.DOT_MATCHES_ALL))
                .containsMatchIn(block)

            textIsGooglePlay = Regex("\"textdefinition\"[\\s\\S]{0,200}?\"text\"\\s*:\\s*\"\\s*google play\\s*\"", setOf(RegexOption.DOT_MATCHES_ALL))
                .containsMatchIn(block)

            // Check whether any actions list in the ControlButton block contains a "redirect" reference.
            val actionsListRegex = Regex("\"actions\"\\s*:\\s*\\[(.*?)\\]", setOf(RegexOption.DOT_MATCHES_ALL))
            actionsHasRedirect = actionsListRegex.findAll(block).any { m ->
                val inside = m.groupValues[1].lowercase(Locale.ROOT)
                inside.contains("redirect")
            }

            // CTA needs all three signals together and NEXT needs redirect to be absent, so both
            // can never match at once; any other mix stays UNKNOWN.
            if (twoArrows && textIsGooglePlay && actionsHasRedirect) {
                result = HtmlType.CTA
            }
            if (twoArrows && textIsNext && !actionsHasRedirect) {
                result = HtmlType.NXT
            }
        }

        XMediatorLogger.debug(category) { "$logTag - classifyHtml signals: twoArrows=$twoArrows, textIsNext=$textIsNext, textIsGooglePlay=$textIsGooglePlay, actionsHasRedirect=$actionsHasRedirect" }
        return result
    }

    internal fun findWebView(view: View): WebView? {
        // The first argument may itself be a WebView, which is returned without checking its
        // class.
        if (view is WebView) {
            return view
        }
        if (view is ViewGroup) {
            var fallback: WebView? = null
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                val found = findWebView(child)
                if (found != null) {
                    val name = found.javaClass.name
                    val isAppLovin = name == "com.applovin.impl.adview.b" || name.contains("applovin", ignoreCase = true)
                    // An AppLovin-named WebView returns at once; otherwise the first WebView found
                    // in child order is kept as the fallback.
                    if (isAppLovin) return found
                    if (fallback == null) fallback = found
                }
            }
            return fallback
        }
        return null
    }

    /**
     * Small helper that keeps retrying in future post frames until a WebView is located,
     * and then delegates to [injectIntoActivity] once.
     */
    private class WebViewClassifier(
        webView: WebView?,
        private val category: Category,
        private val logTag: String,
        private val onResult: (HtmlType) -> Unit
    ) : Runnable {
        private val webViewRef = webView?.let { WeakReference(it) }
        private var attempts = 0
        private val maxAttempts = 8

        override fun run() {
            // A fresh lookup runs when no WebView was captured or the captured one has been
            // collected, using the resumed activity held in activityRef.
            val wv = webViewRef?.get() ?: run {
                val root = activityRef?.get()?.window?.decorView
                root?.let { findWebView(it) }
            }
            if (wv != null) {
                injectIntoActivity(wv)
                return
            }
            attempts += 1
            // Gives up after 8 runs, so a missing WebView is retried for at most 7 delays of 300
            // ms, about 2.1 seconds after the first post.
            if (attempts < maxAttempts) {
                mainHandler?.postDelayed(this, 300)
            }
        }

        private fun injectIntoActivity(webView: WebView) {
            runCatching {
                val html: String? = extractHtml(webView)
                if (!html.isNullOrEmpty()) {
                    val type = classifyHtml(html, category, logTag)
                    XMediatorLogger.debug(category) { "$logTag - Fallback HTML length=${html.length} classified=$type" }
                if (debugLogging) XMediatorLogger.debug(htmlLogCategory) { html }
                // publish to holder for metrics
                ClassificationHolder.type = type
                onResult(type)

                }
            }.onFailure { t ->
            XMediatorLogger.error(category) { "$logTag - Failed to inject: ${t.message}" }
                // publish ERROR as well
                ClassificationHolder.type = HtmlType.ERROR
                onResult(HtmlType.ERROR)

            }
            // Remembers the last classified WebView at object level; stop clears it.
            AppLovinHtmlInjector.webViewRef = WeakReference(webView)
        }


    }
}
