/*
 * Builds the ad markup entry for a set of custom targeting values. If the map has an "amzn_vid"
 * key, it fills a VAST URL template; otherwise it fills an MRAID HTML snippet. Both are filled by
 * plain string replacement of brace placeholders with values read through getSafe.
 */
package com.drabenex.xmediator.mediation.aps.utils

import java.util.UUID

class AdmMaker(private val customTargeting: Map<String, String>) {

    /**
     * Decided once, at construction, by the key being present; an "amzn_vid" mapped to an empty
     * string still selects VAST.
     */
    private val isVast = customTargeting.containsKey("amzn_vid")
    private val vastTemplate = "https://aax.amazon-adsystem.com/e/msdk/vast?b={amzn_vid}&rnd={rnd}&ps={amznslots_vid}"
    private val mraidTemplate =
        """
            |<div style="display:inline-block">
            |    <div id="__dtbAd__" style="overflow:hidden;">
            |        <!--Placeholder for the Ad -->  
            |    </div>
            |    <script type="text/javascript" src="mraid.js"></script>
            |     <script type="text/javascript" src="https://c.amazon-adsystem.com/dtb-m.js"> </script>
            |    <script type="text/javascript">
            |        amzn.dtb.loadAd(
            |            "{amznslots}",
            |            "{amzn_b}",
            |            "{amzn_h}",
            |            false,
            |            {
            |                skadn: "{amzn_skadn}"
            |            }
            |        );
            |    </script>
            |</div>
        """.trimMargin()

    private fun getMraid() = mraidTemplate
        .replace("{amznslots}", getSafe("amznslots"))
        .replace("{amzn_b}", getSafe("amzn_b"))
        .replace("{amzn_h}", getSafe("amzn_h"))
        .replace("{amzn_skadn}", getSafe("amzn_skadn"))

    /**
     * A missing key becomes an empty string, so its placeholder is removed rather than left in the
     * output.
     */
    private fun getSafe(key: String) = customTargeting[key] ?: ""


    /**
     * Each call makes a fresh random UUID, so two getAdm calls on one instance give different
     * URLs.
     */
    private fun getVast() = vastTemplate
        .replace("{amzn_vid}", getSafe("amzn_vid"))
        .replace("{amznslots_vid}", getSafe("amznslots_vid"))
        .replace("{rnd}", UUID.randomUUID().toString())

    /**
     * Example: a map with "amzn_vid" gives a one-entry map from "bid_adm_url" to the filled URL,
     * with an empty ps if "amznslots_vid" is absent. Without "amzn_vid", the single key is
     * "bid_adm" and its value is the HTML.
     */
    fun getAdm() = with(if (isVast) "bid_adm_url" to getVast() else "bid_adm" to getMraid()) {
        mapOf((first) to second)
    }
}

// The ad markup entry for these custom targeting values (see AdmMaker.getAdm).
internal fun Map<String, String>.toAdm(): Map<String, String> = AdmMaker(this).getAdm()
