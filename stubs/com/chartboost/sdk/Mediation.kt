// Stand-in for the Chartboost SDK (not its real code): only the members the adapters call.
package com.chartboost.sdk

/** Identifies the mediation that requests the ad. */
class Mediation(val mediationType: String, val libraryVersion: String, val adapterVersion: String)
