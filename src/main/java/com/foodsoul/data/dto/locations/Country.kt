/*
 * Country-wide data held in nullable fields: its cities, a phone regex and mask, cost and date
 * formats, bonus and currency symbols, a currency code and a zone name. Every nested class
 * defaults to null.
 */
package com.foodsoul.data.dto.locations

data class Country(
    val cityList: List<City>? = null,
    val phoneRule: PhoneRule? = null,
    val format: Format? = null,
    val bonusCurrency: BonusCurrency? = null,
    val currency: Currency? = null,
    val zone: String? = null
)

data class PhoneRule(val regularExpression: String? = null, val mask: String? = null)

data class Format(val cost: String? = null, val date: String? = null)

data class BonusCurrency(val symbol: String? = null)

data class Currency(val code: String? = null, val currencyText: CurrencyText? = null)

data class CurrencyText(val symbol: String? = null)
