/*
 * Push on/off states, each with an integer code: 0 for on, 2 for off.
 */
package com.galvano.platform.message.model

enum class PushStatus(val value: Int) {
    PUSH_ON(0), PUSH_OFF(2)
}
