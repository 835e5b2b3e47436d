package theme

import util.ColorParser

object ColorConverter {
    /** The colour of [value], or null when it doesn't parse. */
    fun toColor(value: String): Int? = try {
        ColorParser.parse(value)
    } catch (e: IllegalArgumentException) {
        null
    }
}
