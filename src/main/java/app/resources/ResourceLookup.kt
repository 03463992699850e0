/*
 * Resolves integer and string resource ids against the application context that init sets once.
 * Calling either getter before init throws UninitializedPropertyAccessException.
 */
package app.resources

import android.content.Context

/**
 * Reads values from the app's resources.
 */
object ResourceLookup {
    private lateinit var context: Context

    /**
     * Hand over the application context; the app calls this when it starts
     * @param value Context
     */
    fun init(value: Context) {
        context = value
    }

    /**
     * Get an integer resource
     * @param id Int
     * @return Int
     */
    fun getInteger(id: Int): Int {
        // An id with no integer resource behind it makes Resources throw NotFoundException.
        return context.resources.getInteger(id)
    }

    /**
     * Get a string resource
     * @param id Int
     * @return String
     */
    fun getString(id: Int): String {
        return context.getString(id)
    }
}
