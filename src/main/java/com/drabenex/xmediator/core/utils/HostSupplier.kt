/*
 * Resolves the backend base URL and the fallback list, preferring values set in code over JVM
 * system properties. Both are always returned ending in a slash.
 */
package com.drabenex.xmediator.core.utils

/** Backend base URL, taken from a setting so a run can point at its own (e.g. local stand-in) server. */
object HostSupplier {
    const val HOST_PROPERTY = "xmediator.host"
    const val FALLBACK_HOSTS_PROPERTY = "xmediator.fallback_hosts"

    /** Set by the app or a test; when null the [HOST_PROPERTY] system property is read. */
    @Volatile
    var configuredHost: String? = null

    /** Set by the app or a test; when null the comma separated [FALLBACK_HOSTS_PROPERTY] is read. */
    @Volatile
    var configuredFallbackHosts: List<String>? = null

    /** No backend address is built in: without a setting requests go to localhost and fail there. */
    fun getHost(): String =
        withTrailingSlash(configuredHost ?: System.getProperty(HOST_PROPERTY) ?: "http://localhost/")

    /**
     * An absent property splits to a single blank entry that the filter drops, giving an empty
     * list. The input " a , ,b" gives a/ and b/.
     */
    fun getFallbackHosts(): List<String> =
        (configuredFallbackHosts ?: System.getProperty(FALLBACK_HOSTS_PROPERTY).orEmpty().split(','))
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .map(::withTrailingSlash)

    private fun withTrailingSlash(host: String): String = if (host.endsWith("/")) host else "$host/"
}
