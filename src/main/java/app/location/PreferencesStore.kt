/*
 * Gives each subclass object its own SharedPreferences file, named by getPreferencesName, with
 * string reads and writes and JSON conversion through one Gson. Every store shares the static
 * application context, so init must run before any store method is called. Each call looks its
 * file up again by name. Writes use apply, so they show at once in memory and reach disk later.
 */
package app.location

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * Base of the stores that keep their values in a SharedPreferences file of their own.
 */
abstract class PreferencesStore {
    companion object {
        private val gson = Gson()
        /**
         * Using any store before init throws UninitializedPropertyAccessException, because this
         * lateinit field is still unset.
         */
        private lateinit var context: Context

        /**
         * Hand over the application context; the app calls this when it starts
         * @param value Context
         */
        fun init(value: Context) {
            context = value
        }
    }

    /**
     * Get the name of this store's SharedPreferences file
     * @return String
     */
    abstract fun getPreferencesName(): String

    private fun preferences(): SharedPreferences {
        return context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE)
    }

    /**
     * Clear everything this store keeps
     */
    open fun reset() {
        preferences().edit().clear().apply()
    }

    /**
     * Get a stored string
     * @param key String
     * @param default String
     * @return String
     */
    fun getString(key: String, default: String?): String? {
        return preferences().getString(key, default)
    }

    /**
     * Store a string; null removes the key
     * @param key String
     * @param value String
     */
    fun putString(key: String, value: String?) {
        preferences().edit().putString(key, value).apply()
    }

    /**
     * Convert a value to JSON
     * @param value Any
     * @return String
     */
    fun toJson(value: Any?): String {
        return gson.toJson(value)
    }

    /**
     * Get a stored JSON value as an object
     * @param key String
     * @param type Class
     * @return T
     */
    fun <T> getObject(key: String, type: Class<T>): T? {
        // A missing key gives null without parsing. Otherwise the stored text is parsed into type,
        // so a stored JSON null also comes back as null, and malformed text makes Gson throw.
        return getString(key, null)?.let { gson.fromJson(it, type) }
    }
}
