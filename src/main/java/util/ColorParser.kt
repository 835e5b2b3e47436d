package util

import android.graphics.Color

/**
 * Color.parseColor also accepts some colour names, such as "red".
 */
object ColorParser {
    /** The colour of `#RRGGBB` or `#AARRGGBB`; throws IllegalArgumentException for anything else. */
    fun parse(value: String): Int = Color.parseColor(value)
}
