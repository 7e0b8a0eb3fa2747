/*
 * Polls a WebView's HTML to classify it and reports each new classification. A run does nothing
 * unless AppLovinHtmlInjector.started is set; otherwise it picks a WebView, extracts and
 * classifies its HTML, and on a new result stores it in the shared ClassificationHolder and calls
 * onClassified. It then reposts itself on the injector's main handler every 1500 ms.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.webkit.WebView
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference

class WebViewClassifier(
    private val webView: WebView?,
    private val logTag: String,
    private val placement: String,
    private val onClassified: (HtmlType) -> Unit
) : Runnable {

    private var htmlType: HtmlType? = null

    override fun run() {
        if (AppLovinHtmlInjector.started) {
            val webViewInjected = AppLovinHtmlInjector.webViewRef?.get()
            // Order of preference: the WebView cached in webViewRef, then the constructor's
            // webView, then a search of the current activity's decor view; a view found this way
            // is cached so later runs skip the search.
            val target = webViewInjected ?: webView ?: run {
                val activity = AppLovinHtmlInjector.activityRef?.get()
                val root = activity?.window?.decorView
                val found = root?.let { AppLovinHtmlInjector.findWebView(it) }
                if (found != null) {
                    AppLovinHtmlInjector.webViewRef = WeakReference(found)
                    XMediatorLogger.debug(Category(logTag)) { "$placement - Found WebView class=${found.javaClass.name} url=${found.url}" }
                }
                found
            }
            val classified = if (target != null) {
                val html = AppLovinHtmlInjector.extractHtml(target)
                if (!html.isNullOrEmpty()) {
                    AppLovinHtmlInjector.classifyHtml(html, Category(logTag), placement).also {
                        XMediatorLogger.debug(Category(logTag)) { "$placement - HTML len=${html.length} classified=$it" }
                    }
                } else {
                    XMediatorLogger.debug(Category(logTag)) { "$placement - HTML not available yet" }
                    HtmlType.UNKNOWN
                }
            } else HtmlType.UNKNOWN
            // UNKNOWN never replaces a result, and repeats are suppressed: the sequence A,
            // UNKNOWN, A calls onClassified once, while A, B calls it twice.
            if (classified != HtmlType.UNKNOWN && classified != htmlType) {
                htmlType = classified
                AppLovinHtmlInjector.ClassificationHolder.type = classified
                onClassified(classified)
            }
            // Rescheduling happens only inside the started branch, so the loop ends at the first
            // run after started becomes false, or at once when mainHandler is null.
            AppLovinHtmlInjector.mainHandler?.postDelayed(this, 1500)
        }
    }
}
