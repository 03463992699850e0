/*
 * Holds the fields that districts and pickup addresses share: ids, phone, working hours and
 * currency rounding.
 */
package com.foodsoul.data.dto

import com.foodsoul.data.dto.delivery.WorkTime

/**
 * A branch that serves a district or a pickup address.
 */
open class BaseBranch {
    var id: Int = 0
    var chainId: Int? = null
    var phone: String? = null
    var workTime: WorkTime? = null
    var cityCurrency: CityCurrency? = null
}

data class CityCurrency(val round: Int? = null)
