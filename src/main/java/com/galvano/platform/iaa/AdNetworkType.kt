package com.galvano.platform.iaa

/**
 * The ad networks; typeValue is the server's ad_network_type (and Unity's int).
 */
enum class AdNetworkType(val typeValue: Int) {
    JOYPLE(1),
    ADMOB(2),
    MAX(3);

    companion object {
        /**
         * An unknown value (e.g. -1 for a missing key) gives JOYPLE, the network that is always present.
         */
        @JvmStatic
        fun fromInt(value: Int): AdNetworkType = values().firstOrNull { it.typeValue == value } ?: JOYPLE
    }
}
