package com.galvano.platform.iaa

import java.util.Collections

/**
 * The Joyple unit ids whose loaded ad is still held (MAX keeps one ad per unit until it is released).
 */
object JoypleIAADataManager {
    private val _loadedJoypleUnitIds: MutableSet<String> = Collections.synchronizedSet(HashSet())

    fun addLoadJoypleUnitId(joypleUnitId: String) {
        _loadedJoypleUnitIds.add(joypleUnitId)
    }

    fun removeLoadJoypleUnitId(joypleUnitId: String) {
        _loadedJoypleUnitIds.remove(joypleUnitId)
    }

    fun isSameJoypleUnitIdLoaded(joypleUnitId: String): Boolean {
        return _loadedJoypleUnitIds.contains(joypleUnitId)
    }
}
