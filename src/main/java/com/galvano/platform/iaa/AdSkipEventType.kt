package com.galvano.platform.iaa

/**
 * Why a rewarded ad was not watched (the game reports it with LogAdSkipEvent); the name is sent as
 * ad_skip_reason_type.
 */
enum class AdSkipEventType(val typeValue: Int) {
    ETC(0),
    USER_CANCEL(1),
    AD_FREE(2),
    LOAD_FAILED(3),
    SHOW_FAILED(4);

    companion object {
        /**
         * An unknown value gives ETC.
         */
        @JvmStatic
        fun fromInt(value: Int): AdSkipEventType = values().firstOrNull { it.typeValue == value } ?: ETC
    }
}
