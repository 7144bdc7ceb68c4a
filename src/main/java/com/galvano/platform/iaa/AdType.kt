package com.galvano.platform.iaa

/**
 * How an ad is shown; typeValue is the server's ad_type (2 = in-house, as JoypleIAADataFactory reads it).
 */
enum class AdType(val typeValue: Int) {
    DEFAULT(3),
    MEDIATION(1),
    JOYPLE_IN_HOUSE(2)
}
