/*
 * A city: an id plus optional districts, pickup addresses and a time-zone id.
 */
package com.foodsoul.data.dto.locations

import com.foodsoul.data.dto.PickupAddress

data class City(
    val id: Int = 0,
    val districts: List<District>? = null,
    val pickupAddresses: List<PickupAddress>? = null,
    val timeZone: String? = null
)
