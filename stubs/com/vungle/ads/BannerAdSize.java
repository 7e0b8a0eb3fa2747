// Stand-in for the Vungle (Liftoff) SDK (not its real code): only the members the adapters call.
package com.vungle.ads;

public enum BannerAdSize { BANNER, BANNER_LEADERBOARD, VUNGLE_MREC }
