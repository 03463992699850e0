/*
 * A delivery district: a BaseBranch with an optional branchId and delivery info.
 */
package com.foodsoul.data.dto.locations

import com.foodsoul.data.dto.BaseBranch
import com.foodsoul.data.dto.delivery.DeliveryInfo

/**
 * A delivery district of a city.
 */
class District : BaseBranch() {
    var branchId: Int? = null
    var deliveryInfo: DeliveryInfo? = null
}
