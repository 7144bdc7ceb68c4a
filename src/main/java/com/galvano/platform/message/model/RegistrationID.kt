package com.galvano.platform.message.model

/**
 * A device push token, kept once it is registered, with the push service it belongs to.
 */
class RegistrationID(val type: PushType, val registrationID: String) {

    fun isEqualPushType(pushTypeValue: Int): Boolean = type.value == pushTypeValue

    /**
     * Codes are fixed values sent to the server and to Unity, not ordinals.
     */
    enum class PushType(val value: Int) {
        FCM(1);

        companion object {
            @JvmStatic
            fun fromInt(value: Int): PushType? = entries.firstOrNull { it.value == value }
        }
    }
}
