// Stand-in for the Amazon APS SDK (not its real code): only the members the adapters call.
package com.amazon.device.ads;

/**
 * The APS SDK lists more networks than these three.
 */
public enum DTBAdNetwork { CUSTOM_MEDIATION, UNITY_LEVELPLAY, MAX }
