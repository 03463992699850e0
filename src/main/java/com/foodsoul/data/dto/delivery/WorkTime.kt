/*
 * Working hours as an optional list of periods; equality compares that list.
 */
package com.foodsoul.data.dto.delivery

data class WorkTime(val daysGlued: List<TimePeriod>? = null)
