package util

import android.content.Context
import android.util.TypedValue
import kotlin.math.roundToInt

object DimensionParser {
    /** A dp value in pixels for the display's density; a missing or non-numeric value gives [default] as it is. */
    fun toPixels(context: Context, value: String?, default: Int): Int {
        // "16" and "1.5" parse; "16dp" does not and gives the default.
        val dp = value?.toFloatOrNull() ?: return default
        // Rounded to nearest: 1.5 dp at density 2 gives 3 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).roundToInt()
    }
}
