/*
 * Turns names joined by "|", such as "center_vertical|end", into the OR of their Gravity flags.
 * Each name is trimmed but matched case-sensitively, so "Center" or an empty name adds 0.
 */
package util

import android.view.Gravity

object GravityParser {
    private val gravities = mapOf(
        "center" to Gravity.CENTER,
        "center_vertical" to Gravity.CENTER_VERTICAL,
        "center_horizontal" to Gravity.CENTER_HORIZONTAL,
        "top" to Gravity.TOP,
        "bottom" to Gravity.BOTTOM,
        "left" to Gravity.LEFT,
        "right" to Gravity.RIGHT,
        "start" to Gravity.START,
        "end" to Gravity.END
    )

    /** Gravity names joined by `|`; an unknown name adds 0. */
    fun parse(value: String): Int =
        value.split('|').fold(0) { gravity, name -> gravity or (gravities[name.trim()] ?: 0) }
}
