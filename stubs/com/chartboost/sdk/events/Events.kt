// Stand-in for the Chartboost SDK (not its real code): only the members the adapters call.
package com.chartboost.sdk.events

/** Events name the ad location; errors carry a code and, when there is one, the cause. */
class CacheEvent(val location: String)
class ShowEvent(val location: String)
class ClickEvent(val location: String)
class DismissEvent(val location: String)
class ExpirationEvent(val location: String)
class ImpressionEvent(val location: String)
class RewardEvent(val location: String)

class CacheError(val code: Code, val exception: Exception? = null) {
    /**
     * Chartboost defines more codes than these two, such as INTERNET_UNAVAILABLE.
     */
    enum class Code { INTERNAL, NO_AD_FOUND }
}

class ShowError(val code: Code, val exception: Exception? = null) {
    enum class Code { INTERNAL, NO_CACHED_AD }
}

class ClickError(val code: Code, val exception: Exception? = null) {
    enum class Code { INTERNAL }
}

class StartError(val code: Code, val exception: Exception? = null) {
    enum class Code { INTERNAL }
}
