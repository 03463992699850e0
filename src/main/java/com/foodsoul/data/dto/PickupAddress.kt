/*
 * A pickup location that adds an optional branchId to BaseBranch.
 */
package com.foodsoul.data.dto

/**
 * A pickup address of a city.
 */
class PickupAddress : BaseBranch() {
    var branchId: Int? = null
}
