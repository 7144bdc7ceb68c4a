package com.galvano.platform.iaa.model

import org.json.JSONObject

/**
 * The reward an ad gives: the item id (or the network's reward type) and its count.
 */
class JoypleRewardItem(val itemId: String, val count: Int) {
    val infoJson: JSONObject
        get() = JSONObject().put("item_id", itemId).put("count", count)
}
