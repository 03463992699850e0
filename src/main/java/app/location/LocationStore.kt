package app.location

import com.foodsoul.data.dto.BaseBranch
import com.foodsoul.data.dto.PickupAddress
import com.foodsoul.data.dto.PickupDeliveryMode
import com.foodsoul.data.dto.delivery.DeliveryInfo
import com.foodsoul.data.dto.delivery.TimePeriod
import com.foodsoul.data.dto.delivery.WorkTime
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.District
import app.resources.ResourceLookup
import ru.FoodSoul.SyzranLovesushi.R
import java.util.TimeZone

private const val KEY_CITY = "KEY_2"

private const val KEY_DISTRICT = "KEY_3"

private const val KEY_PICKUP_ADDRESS = "KEY_7"

private const val KEY_DELIVERY_MODE = "KEY_8"

private const val KEY_COUNTRY = "KEY_1"

object LocationStore : PreferencesStore() {
    private var country: Country? = null
    private var city: City? = null
    private var district: District? = null
    private var pickupAddress: PickupAddress? = null
    private var deliveryMode: PickupDeliveryMode? = null
    
    init {
        deliveryMode = getDefaultDeliveryMode()
    }
    
    override fun reset() {
        // Return values are discarded. These calls run before super.reset(), while the saved
        // selection can still be read.
        getPointZoneName()
        getChainId()
        
        super.reset()
        setCountry(null)
        setCity(null)
        setDistrict(null)
        setPickupAddress(null)
        setDeliveryMode(null)
    }
    
    override fun getPreferencesName(): String {
        return "location_pref"
    }
    /**
     * Get current selected country
     * @return Country
     */
    fun getCountry(): Country? {
        // Reads preferences only while nothing is cached; setCountry keeps the cache and the
        // stored value in step.
        if (country == null) {
            country = getObject(KEY_COUNTRY, Country::class.java)
        }
        return country
    }

    /**
     * Set current selected country
     * @param value Country
     */
    fun setCountry(value: Country?) {
        country = value
        putString(KEY_COUNTRY, toJson(value))
    }

    /**
     * Get current selected city id
     * @return Int
     */
    fun getCityId(): Int {
        return getSelectedCity()?.id ?: 0
    }
    
    /**
     * Get current selected city
     * @return City
     */
    fun getSelectedCity(): City? {
        if (city == null) {
            val saved = getString(KEY_CITY, null)
            if (saved != null) {
                // The city is looked up in the country's list, so it resolves only while a country
                // is stored and still contains that id.
                city = getCountry()?.cityList?.firstOrNull { it.id.toString() == saved }
            }
        }
        return city
    }

    /**
     * Set current selected city
     * @param value City
     */
    fun setCity(value: City?) {
        city = value
        // A null city writes the text "null" rather than removing the key; no city id matches that
        // text, so the next read finds no city.
        putString(KEY_CITY, value?.id.toString())
    }
    
    /**
     * Get current selected district id
     * @return Int
     */
    fun getDistrictId(): Int {
        return getSelectedDistrict()?.id ?: 0
    }

    /**
     * Set current selected district
     * @param value District
     */
    fun setDistrict(value: District?) {
        district = value
        putString(KEY_DISTRICT, value?.id.toString())
    }

    /**
     * Get current selected district
     * @return District
     */
    fun getSelectedDistrict(): District? {
        if (district == null) {
            // A missing key is treated like a saved null, so both cases match no district and
            // return null.
            val id = getString(KEY_DISTRICT, null) ?: "null"
            district = getSelectedCity()?.districts?.find { it.id.toString() == id }
        }
        return district
    }
    
    /**
     * Get current pickup address list
     * @return List of PickupAddress
     */
    fun getPickupAddresses(): List<PickupAddress>? {
        return getSelectedCity()?.pickupAddresses
    }

    /**
     * Get current selected pickup address id
     * @return Int
     */
    fun getPickupAddressId(): Int {
        return getSelectedPickupAddress()?.id ?: 0
    }
    
    /**
     * Set current selected pickup address
     * @param value PickupAddress
     */
    fun setPickupAddress(value: PickupAddress?) {
        pickupAddress = value
        putString(KEY_PICKUP_ADDRESS, value?.id.toString())
    }
    
    /**
     * Get current selected pickup address
     * @return PickupAddress
     */
    fun getSelectedPickupAddress(): PickupAddress? {
        if (pickupAddress == null) {
            val firstId = getSelectedCity()?.pickupAddresses?.firstOrNull()?.id
            var id = getString(KEY_PICKUP_ADDRESS, null) ?: "null"
            // Nothing saved: fall back to the city's first pickup address
            if (id == "null") {
                id = firstId.toString()
            }
            pickupAddress = getSelectedCity()?.pickupAddresses?.find { it.id.toString() == id }
        }
        return pickupAddress
    }

    /**
     * Get current selected delivery mode
     * @return PickupDeliveryMode
     */
    fun getDeliveryMode(): PickupDeliveryMode? {
        val savedMode = getString(KEY_DELIVERY_MODE, null)
        
        if (savedMode != null) {
            // Use saved mode if it exists
            PickupDeliveryMode.values().forEach {
                // A saved name that matches no mode leaves the in-memory mode as it was instead of
                // clearing it.
                if (it.name == savedMode) deliveryMode = it
            }
        } else {
            // Nothing saved: use the city's default mode
            return getDefaultDeliveryMode()
        }
        
        // Switch to the other mode if the city supports only that one
        when (deliveryMode) {
            PickupDeliveryMode.DELIVERY -> {
                if (hasOnlyPickupAddresses()) deliveryMode = PickupDeliveryMode.PICKUP
            }
            PickupDeliveryMode.PICKUP -> {
                if (hasOnlyDistricts()) deliveryMode = PickupDeliveryMode.DELIVERY
            }
            else -> {}
        }
        
        return deliveryMode
    }

    /**
     * Set current selected delivery mode
     * @param value PickupDeliveryMode
     */
    fun setDeliveryMode(value: PickupDeliveryMode?) {
        deliveryMode = value
        putString(KEY_DELIVERY_MODE, value?.name)
    }

    /**
     * Set the default delivery mode of the current city
     */
    fun setDefaultDeliveryMode() {
        setDeliveryMode(getDefaultDeliveryMode())
    }

    /**
     * Check if it's pickup mode
     * @return Boolean
     **/
    fun isPickupMode(): Boolean {
        return getDeliveryMode() == PickupDeliveryMode.PICKUP
    }

    /**
     * Check if it's delivery mode
     * @return Boolean
     */
    fun isDeliveryMode(): Boolean {
        return getDeliveryMode() == PickupDeliveryMode.DELIVERY
    }

    /**
     * Check if the city has districts but no pickup addresses
     * @return Boolean
     */
    fun hasOnlyDistricts(): Boolean {
        // A missing list counts as empty, so a city with neither list gives false here and in
        // hasOnlyPickupAddresses.
        return (getSelectedCity()?.pickupAddresses?.size ?: 0) == 0 &&
            (getSelectedCity()?.districts?.size ?: 0) >= 1
    }

    /**
     * Check if the city has pickup addresses but no districts
     * @return Boolean
     */
    fun hasOnlyPickupAddresses(): Boolean {
        return (getSelectedCity()?.districts?.size ?: 0) == 0 &&
            (getSelectedCity()?.pickupAddresses?.size ?: 0) >= 1
    }

    /**
     * Get default delivery mode
     * @return PickupDeliveryMode
     */
    private fun getDefaultDeliveryMode(): PickupDeliveryMode {
        // A city with both lists, or neither, defaults to delivery.
        return if (hasOnlyPickupAddresses()) {
            PickupDeliveryMode.PICKUP
        } else {
            PickupDeliveryMode.DELIVERY
        }
    }
    
    /**
     * Clear location data
     **/
    fun clear() {
        setCountry(null)
        setCity(null)
        setDistrict(null)
        setPickupAddress(null)
        setDeliveryMode(null)
    }
    
    private fun getBranch(): BaseBranch? {
        // Any mode other than delivery, including null, uses the pickup address.
        return if (isDeliveryMode()) getSelectedDistrict() else getSelectedPickupAddress()
    }
    
    /**
     * Get chain ID
     * @param useCityId Boolean
     * @return Int
     */
    fun getChainId(useCityId: Boolean = false): Int {
        // With useCityId the selected branch is ignored and the resource chain id is always used.
        return if (useCityId) {
            ResourceLookup.getInteger(R.integer.point_chain_id)
        } else {
            getBranchChainId() ?: ResourceLookup.getInteger(R.integer.point_chain_id)
        }
    }
    
    /**
     * Get branch ID for current mode
     * @return Int
     */
    fun getBranchIdForMode(): Int {
        // If the selected entry has no branch id, this falls back to the city's first entry for
        // the mode, then to 0.
        return if (isPickupMode()) {
            getSelectedPickupAddress()?.branchId
        } else {
            getSelectedDistrict()?.branchId
        } ?: getBranchIdFromCity()
    }
    
    /**
     * Get branch ID
     * @return Int
     */
    fun getBranchId(): Int {
        return getBranch()?.id ?: getIdFromCity()
    }
    
    /**
     * Get branch chain id
     * @return Int
     */
    private fun getBranchChainId(): Int? {
        return getBranch()?.chainId
    }
    
    /**
     * Get branch phone
     * @return String
     **/
    fun getBranchPhone(): String? {
        return getBranch()?.phone
    }
    
    /**
     * Get branch workTime
     * @return WorkTime
     **/
    fun getBranchWorkTime(): WorkTime? {
        return getBranch()?.workTime
    }
    
    /**
     * Get delivery info of the selected district
     * @return DeliveryInfo
     */
    fun getDeliveryInfo(): DeliveryInfo? {
        return getSelectedDistrict()?.deliveryInfo
    }
    
    /**
     * Get work days of the city's first district or pickup address
     * @return List of TimePeriod
     **/
    fun getWorkDays(): List<TimePeriod>? {
        return if (isDeliveryMode()) {
            // Uses the city's first district or pickup address, not the selected one.
            getSelectedCity()?.districts?.firstOrNull()?.workTime?.daysGlued
        } else {
            getSelectedCity()?.pickupAddresses?.firstOrNull()?.workTime?.daysGlued
        }
    }
    
    /**
     * Get branch id of the city's first district or pickup address
     * @return Int
     **/
    private fun getBranchIdFromCity(): Int {
        return if (isDeliveryMode()) {
            getSelectedCity()?.districts?.firstOrNull()?.branchId
        } else {
            getSelectedCity()?.pickupAddresses?.firstOrNull()?.branchId
        } ?: 0
    }
    
    /**
     * Get id of the city's first district or pickup address
     * @return Int
     **/
    private fun getIdFromCity(): Int {
        return if (isDeliveryMode()) {
            getSelectedCity()?.districts?.firstOrNull()?.id
        } else {
            getSelectedCity()?.pickupAddresses?.firstOrNull()?.id
        } ?: 0
    }
    
    /**
     * Check if phone mask is enable
     * @return Boolean
     **/
    private fun isPhoneMaskEnabled(): Boolean {
        return AppSettings.getRegionalSettings()?.info?.options?.phoneMask ?: false
    }
    
    /**
     * Get phone regex
     * @param isRequesting Boolean
     * @return String
     */
    fun getPhoneRegex(isRequesting: Boolean = false): String? {
        // isRequesting returns the country rule even when the regional phone mask option is off.
        return if (isPhoneMaskEnabled() || isRequesting) {
            getCountry()?.phoneRule?.regularExpression
        } else null
    }
    
    /**
     * Get phone mask
     * @param isRequesting Boolean
     * @return String
     **/
    fun getPhoneMask(isRequesting: Boolean = false): String? {
        return if (isPhoneMaskEnabled() || isRequesting) {
            getCountry()?.phoneRule?.mask
        } else null
    }
    
    /**
     * Get currency format
     * @return String
     */
    fun getCostFormat(): String {
        return getCountry()?.format?.cost ?: ""
    }
    
    /**
     * Get bonus currency symbol
     * @return String
     */
    fun getBonusCurrencySymbol(): String {
        return getCountry()?.bonusCurrency?.symbol ?: ""
    }
    
    /**
     * Get date format
     * @return String
     */
    fun getDateFormat(): String {
        return getCountry()?.format?.date ?: "HH:mm dd/MM/yyyy"
    }
    
    /**
     * Get date pattern ( without time )
     * @return String
     */
    fun getDatePattern(): String {
        // With the default format, "HH:mm dd/MM/yyyy" becomes "dd/MM/yyyy". Every letter "a" is
        // removed, not only an AM/PM marker.
        return getDateFormat()
            .replace("HH:mm", "")
            .replace("a", "")
            .trim()
    }
    
    private fun findCurrencySymbol(): String {
        return getCountry()?.currency?.currencyText?.symbol ?: ""
    }
    
    fun findRounding(): Int {
        return getBranch()?.cityCurrency?.round ?: 0
    }
    
    /**
     * Get currency symbol
     * @return String
     */
    fun getCurrencySymbol(): String {
        return findCurrencySymbol()
    }

    /**
     * Get currency code
     * @return String
     */
    fun getCurrencyCode(): String {
        return getCountry()?.currency?.code ?: ""
    }
    
    /**
     * Get currency rounding
     * @return Int
     */
    fun getCurrencyRounding(): Int {
        return findRounding()
    }
    
    /**
     * Get timezone
     * @return TimeZone
     */
    fun getTimeZone(): TimeZone {
        // TimeZone.getTimeZone returns GMT for an id it does not recognise.
        return TimeZone.getTimeZone(getSelectedCity()?.timeZone ?: TimeZone.getDefault().id)
    }
    
    /**
     * Get zone(point) name
     * @return String
     */
    fun getPointZoneName(): String {
        return ResourceLookup.getString(R.string.point_zone)
    }
    
    /**
     * Get api url
     * @return String
     */
    fun getApiUrl(): String {
        return "https://${getZone()}.orders.example/api/main/v26/"
    }
    
    /**
     * Get zone name based on country
     * @return String
     */
    fun getZone(): String {
        // Falls back to the same resource zone that getPointZoneName returns when no country is
        // stored.
        return getCountry()?.zone ?: ResourceLookup.getString(R.string.point_zone)
    }

    /**
     * Check if location is available
     * @return Boolean
     */
    fun isLocationComplete(): Boolean {
        // All three must be positive, because 0 is the value the lookups return when nothing is
        // found.
        return getChainId() > 0 && getBranchIdForMode() > 0 && getBranchId() > 0
    }

    /**
     * Intentionally does nothing
     */
    fun setChainId(chainId: Int) {}

    /**
     * Intentionally does nothing
     */
    fun setZone(zone: String?) {}
}
