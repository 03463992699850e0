/*
 * Carries no fields; the test compares it by identity.
 */
package com.foodsoul.data.dto.delivery

class DeliveryInfo
