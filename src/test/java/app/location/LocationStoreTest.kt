/*
 * Runs under Robolectric with the real App and pins how the LocationStore singleton saves the
 * chosen country, city, district and pickup address. It also checks how the store derives the
 * delivery mode, branch ids and details, chain id, phone rules, formats, time zone and zone from
 * that selection. Every test starts from store.reset(), since the singleton and its location_pref
 * file outlive a single test. Several checks gather many getters into one list so that a single
 * assertEquals compares them all in order.
 */
package app.location

import android.content.Context
import app.App
import com.foodsoul.data.dto.CityCurrency
import com.foodsoul.data.dto.PickupAddress
import com.foodsoul.data.dto.PickupDeliveryMode.DELIVERY
import com.foodsoul.data.dto.PickupDeliveryMode.PICKUP
import com.foodsoul.data.dto.delivery.DeliveryInfo
import com.foodsoul.data.dto.delivery.TimePeriod
import com.foodsoul.data.dto.delivery.WorkTime
import com.foodsoul.data.dto.locations.BonusCurrency
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.Currency
import com.foodsoul.data.dto.locations.CurrencyText
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.locations.Format
import com.foodsoul.data.dto.locations.PhoneRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.FoodSoul.SyzranLovesushi.R
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class LocationStoreTest {
    private val store = LocationStore
    private val app get() = RuntimeEnvironment.getApplication()

    private fun district(id: Int, branchId: Int? = null) = District().apply { this.id = id; this.branchId = branchId }

    private fun pickup(id: Int, branchId: Int? = null) = PickupAddress().apply { this.id = id; this.branchId = branchId }

    /** Forgets the cached selection, as a restarted app would, so the next reads come from storage. */
    private fun dropCache() {
        // These names must match declared fields of LocationStore exactly, or getDeclaredField
        // throws NoSuchFieldException and the test fails.
        for (name in listOf("country", "city", "district", "pickupAddress")) {
            LocationStore::class.java.getDeclaredField(name).apply { isAccessible = true }.set(store, null)
        }
    }

    @Before
    fun setUp() {
        store.reset()
    }

    @Test
    fun startsTheAppsApplicationAndUsesLocationPref() {
        assertTrue(app is App)
        val preferences = app.getSharedPreferences("location_pref", Context.MODE_PRIVATE)
        store.setCity(City(7))
        // The city is stored as its id in text form, so City(7) gives 7 under KEY_2.
        assertEquals("7", preferences.getString("KEY_2", null))
        // commit writes at once, and the store reads the mode back by its enum name.
        preferences.edit().putString("KEY_8", "PICKUP").commit()
        assertEquals(PICKUP, store.getDeliveryMode())
    }

    @Test
    fun remembersTheChosenLocationAlsoFromStorage() {
        // Pickup 9, the second entry, is chosen so that a saved choice can be told apart from the
        // first-entry fallback.
        val city = City(7, listOf(district(3)), listOf(pickup(4), pickup(9)))
        store.setCountry(Country(cityList = listOf(City(6), city)))
        store.setCity(city)
        store.setDistrict(city.districts!![0])
        store.setPickupAddress(city.pickupAddresses!![1])
        // In getter order: 2 cities in the country, city 7 as object and as id, district 3 twice,
        // pickup 9 twice, then every pickup id.
        val expected = listOf(2, 7, 7, 3, 3, 9, 9, listOf(4, 9))
        // The first pass reads the cached selection; after dropCache the second pass must give the
        // same list from storage alone.
        repeat(2) {
            assertEquals(expected, with(store) {
                listOf(
                    getCountry()?.cityList?.size, getSelectedCity()?.id, getCityId(),
                    getSelectedDistrict()?.id, getDistrictId(), getSelectedPickupAddress()?.id,
                    getPickupAddressId(), getPickupAddresses()?.map { it.id }
                )
            })
            dropCache()
        }
    }

    @Test
    fun withNoSavedPickupAddressTheCitysFirstIsSelected() {
        store.setCity(City(7, pickupAddresses = listOf(pickup(4), pickup(9))))
        // No address was chosen, so the first one, 4, is returned rather than 9.
        assertEquals(4, store.getPickupAddressId())
    }

    @Test
    fun deliveryModeFollowsTheSavedModeAndTheCity() {
        store.setCity(City(1, listOf(district(3)), listOf(pickup(4))))
        // With both kinds present and no saved mode, delivery is the default.
        assertTrue(store.isDeliveryMode())
        store.setDeliveryMode(PICKUP)
        assertTrue(store.isPickupMode())
        assertFalse(store.hasOnlyDistricts() || store.hasOnlyPickupAddresses())

        // The saved mode is still PICKUP, but a city with only districts forces DELIVERY.
        store.setCity(City(2, districts = listOf(district(3))))
        assertTrue(store.hasOnlyDistricts())
        assertEquals(DELIVERY, store.getDeliveryMode())

        store.setCity(City(3, pickupAddresses = listOf(pickup(4))))
        assertTrue(store.hasOnlyPickupAddresses())
        // With only pickup addresses, a saved DELIVERY, and then null, both still give PICKUP.
        store.setDeliveryMode(DELIVERY)
        assertEquals(PICKUP, store.getDeliveryMode())
        store.setDeliveryMode(null)
        assertEquals(PICKUP, store.getDeliveryMode())
    }

    @Test
    fun branchDetailsFollowTheMode() {
        val days = listOf(TimePeriod())
        val info = DeliveryInfo()
        // chosen is the city's second district, so matching values show the selection is read and
        // not the first entry.
        val chosen = district(3, 30).apply {
            phone = "111"
            workTime = WorkTime()
            cityCurrency = CityCurrency(2)
            deliveryInfo = info
        }
        // chosen's WorkTime has no days while first and address carry them, so the days expected
        // in delivery mode do not come from chosen.
        val first = district(5).apply { workTime = WorkTime(days) }
        val address = pickup(4, 40).apply { phone = "222"; workTime = WorkTime(days) }
        store.setCity(City(1, listOf(first, chosen), listOf(address)))
        store.setDistrict(chosen)
        // In delivery mode, id 3, branchId 30, the phone, the work time and rounding 2 all come
        // from chosen.
        assertEquals(listOf(3, 30, "111", chosen.workTime, 2, days), branchDetails())
        assertSame(info, store.getDeliveryInfo())

        store.setDeliveryMode(PICKUP)
        // Pickup mode takes the address's values; it has no cityCurrency, so rounding falls to 0.
        assertEquals(listOf(4, 40, "222", address.workTime, 0, days), branchDetails())
    }

    private fun branchDetails() = with(store) {
        listOf(getBranchId(), getBranchIdForMode(), getBranchPhone(), getBranchWorkTime(),
            getCurrencyRounding(), getWorkDays())
    }

    @Test
    fun branchIdsFallBackToTheCitysFirstEntryThenZero() {
        val withoutBranch = district(8)
        // No district is chosen yet, so getBranchId takes the first district's id, 3.
        store.setCity(City(1, districts = listOf(district(3, 30), withoutBranch)))
        assertEquals(3, store.getBranchId())
        store.setDistrict(withoutBranch)
        // withoutBranch has no branchId, so the id for the mode falls back to the first district's
        // 30.
        assertEquals(30, store.getBranchIdForMode())

        store.setCity(City(2))
        store.setDistrict(null)
        assertEquals(0, store.getBranchId())
        assertEquals(0, store.getBranchIdForMode())
    }

    @Test
    fun chainIdAndCompleteness() {
        // Reading the resource the same way ResourceLookup does keeps the check valid whatever
        // number the resource holds.
        val resourceChainId = app.resources.getInteger(R.integer.point_chain_id)
        val chosen = district(3, 30).apply { chainId = 5 }
        store.setCity(City(1, districts = listOf(chosen)))
        store.setDistrict(chosen)
        assertEquals(5, store.getChainId())
        // useCityId = true passes over the district's chainId 5 and gives the resource value.
        assertEquals(resourceChainId, store.getChainId(useCityId = true))
        assertTrue(store.isLocationComplete())

        chosen.chainId = null
        assertEquals(resourceChainId, store.getChainId())
        store.setCity(City(2))
        store.setDistrict(null)
        // City 2 with no district chosen leaves the location incomplete, unlike city 1 with
        // district 3.
        assertFalse(store.isLocationComplete())
    }

    @Test
    fun phoneRuleFollowsTheRegionalPhoneMaskOption() {
        store.setCountry(Country(phoneRule = PhoneRule("^7\\d{10}$", "+7 (###) ###-##-##")))
        // Without regional settings the regex stays hidden; isRequesting = true returns the
        // country's rule anyway.
        assertNull(store.getPhoneRegex())
        assertEquals("^7\\d{10}$", store.getPhoneRegex(isRequesting = true))
        assertEquals("+7 (###) ###-##-##", store.getPhoneMask(isRequesting = true))

        // phoneMask false keeps the mask off, and true turns both the regex and the mask on.
        AppSettings.setRegionalSettings(RegionalSettings(Info(Options(phoneMask = false))))
        assertNull(store.getPhoneMask())
        AppSettings.setRegionalSettings(RegionalSettings(Info(Options(phoneMask = true))))
        assertEquals("^7\\d{10}$", store.getPhoneRegex())
        assertEquals("+7 (###) ###-##-##", store.getPhoneMask())
    }

    @Test
    fun formatsAndCurrencyComeFromTheCountry() {
        assertEquals(listOf("", "", "HH:mm dd/MM/yyyy", "dd/MM/yyyy", "", ""), formats())
        store.setCountry(Country(
            format = Format("%s R", "HH:mm dd.MM.yyyy a"),
            bonusCurrency = BonusCurrency("B"),
            currency = Currency("RUB", CurrencyText("R"))
        ))
        // getDatePattern keeps only the date part of the format: HH:mm dd.MM.yyyy a gives
        // dd.MM.yyyy, just as the default HH:mm dd/MM/yyyy gives dd/MM/yyyy.
        assertEquals(listOf("%s R", "B", "HH:mm dd.MM.yyyy a", "dd.MM.yyyy", "R", "RUB"), formats())
    }

    private fun formats() = with(store) {
        listOf(getCostFormat(), getBonusCurrencySymbol(), getDateFormat(), getDatePattern(),
            getCurrencySymbol(), getCurrencyCode())
    }

    @Test
    fun timeZoneComesFromTheCity() {
        // With no city the JVM default zone is used, and a city's timeZone id then replaces it.
        assertEquals(TimeZone.getDefault().id, store.getTimeZone().id)
        store.setCity(City(1, timeZone = "Asia/Tokyo"))
        assertEquals("Asia/Tokyo", store.getTimeZone().id)
    }

    @Test
    fun zoneAndApiUrlComeFromTheCountryElseTheResource() {
        val pointZone = app.getString(R.string.point_zone)
        assertEquals(pointZone, store.getPointZoneName())
        assertEquals(pointZone, store.getZone())
        store.setCountry(Country(zone = "eu"))
        assertEquals("eu", store.getZone())
        // The API address is built with the country's zone eu inside it.
        assertEquals("https://eu.orders.example/api/main/v26/", store.getApiUrl())
    }

    @Test
    fun resetAndClearForgetTheLocation() {
        // The same scenario runs once with clear and once with reset, so both must forget the
        // country and every selection.
        for (forget in listOf(store::clear, store::reset)) {
            val chosen = district(3, 30)
            val address = pickup(4, 40)
            val city = City(7, listOf(chosen), listOf(address))
            store.setCountry(Country(cityList = listOf(city)))
            store.setCity(city)
            store.setDistrict(chosen)
            store.setPickupAddress(address)
            assertTrue(store.isLocationComplete())
            forget()
            // Forgotten ids read 0, not null, and the location is incomplete.
            assertEquals(listOf(null, 0, 0, 0, false), with(store) {
                listOf(getCountry(), getCityId(), getDistrictId(), getPickupAddressId(), isLocationComplete())
            })
            store.setCity(City(8, listOf(district(5, 50))))
            // No stale district survives, so the branch ids come from the new city's first
            // district, 5 and 50.
            assertEquals(listOf(5, 50), listOf(store.getBranchId(), store.getBranchIdForMode()))
        }
    }
}
