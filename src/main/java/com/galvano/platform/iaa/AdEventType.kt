package com.galvano.platform.iaa

/**
 * Ad events sent to the ad server's log path; the name is sent as ad_event_type.
 */
enum class AdEventType {
    LOAD_FAILED,
    STOPPED,
    COMPLETED,
    EARNED_REWARD,
    SHOWED,
    CLICKED,
    AD_VALUE_RECEIVED
}
