// Stand-in for the Moloco SDK (not its real code): only the members the adapters call.
package com.moloco.sdk.publisher

data class MediationInfo(val name: String)
