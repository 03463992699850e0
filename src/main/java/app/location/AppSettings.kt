/*
 * Keeps one app-wide value, the regional settings, as a single JSON string in its own preferences
 * file. Reading parses that string back into the nested RegionalSettings, Info and Options
 * classes, and any level of them may be absent.
 */
package app.location

private const val KEY_REGIONAL_SETTINGS = "KEY_REGIONAL_SETTINGS"

/**
 * App-wide settings, kept as JSON in SharedPreferences "app_settings".
 */
object AppSettings : PreferencesStore() {
    override fun getPreferencesName(): String {
        return "app_settings"
    }

    /**
     * Get the regional settings
     * @return RegionalSettings
     */
    fun getRegionalSettings(): RegionalSettings? {
        return getObject(KEY_REGIONAL_SETTINGS, RegionalSettings::class.java)
    }

    /**
     * Set the regional settings
     * @param value RegionalSettings
     */
    fun setRegionalSettings(value: RegionalSettings?) {
        // A null value is written as the JSON text null, which getRegionalSettings reads back as
        // null.
        putString(KEY_REGIONAL_SETTINGS, toJson(value))
    }
}

data class RegionalSettings(val info: Info? = null)

data class Info(val options: Options? = null)

data class Options(val phoneMask: Boolean? = null)
