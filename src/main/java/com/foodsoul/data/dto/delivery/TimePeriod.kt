/*
 * Has no fields and serves as the element of working-day lists.
 */
package com.foodsoul.data.dto.delivery

class TimePeriod
