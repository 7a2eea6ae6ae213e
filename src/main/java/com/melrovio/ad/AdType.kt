package com.melrovio.ad

enum class AdType(private val event: String) {
    BANNER("ad:banner"),
    DIALOGUE("ad:dialogue"),
    INTERSTITIAL("ad:interstitial"),
    REWARD("ad:reward"),
    SPLASH("ad:splash");

    /**
     * The event name sent for this ad type, e.g. SPLASH gives "ad:splash".
     */
    fun toEvent(): String = event
}
