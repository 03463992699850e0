/*
 * Two modes that decide whether district or pickup-address details apply.
 */
package com.foodsoul.data.dto

enum class PickupDeliveryMode {
    DELIVERY,
    PICKUP
}
