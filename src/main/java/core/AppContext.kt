package core

import android.content.Context

/**
 * The application context, set by App at start for code that has no other way to reach it.
 */
class AppContext private constructor() {
    /**
     * lateinit: reading it before App sets it throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    object Holder {
        val instance = AppContext()
    }
}
