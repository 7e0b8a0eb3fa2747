// Stand-in for the Moloco SDK (not its real code): only the members the adapters call.
package com.moloco.sdk.publisher

enum class Initialization { SUCCESS, FAILURE }

class MolocoInitStatus(val initialization: Initialization, val description: String)

fun interface MolocoInitializationListener {
    fun onMolocoInitializationStatus(initStatus: MolocoInitStatus)
}
