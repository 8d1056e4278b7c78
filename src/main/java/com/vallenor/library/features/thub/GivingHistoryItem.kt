package com.vallenor.library.features.thub

import com.vallenor.library.model.Church
import com.vallenor.library.model.Entry
import org.json.JSONObject

/**
 * One gift of the giving history: amount and currency, the fund, and how it was paid.
 */
class GivingHistoryItem(church: Church, json: JSONObject) : Entry(church, json) {
    val currency: String = json.optString("currency", "USD")
    val amount: Double = json.optDouble("amount", 0.0)
    val fund: String? = json.optString("fund", null)
    val paymentType: String? = json.optString("paymentType", null)
    val brand: String? = json.optString("brand", null)
    val card4: String? = json.optString("card4", null)
}
