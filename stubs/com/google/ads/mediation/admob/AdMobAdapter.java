// Stand-in for the Google Mobile Ads AdMob mediation adapter (not its real code): only the class the adapters name.
package com.google.ads.mediation.admob;

/**
 * Empty here, while the SDK's AdMobAdapter carries the adapter code.
 */
public final class AdMobAdapter {}
