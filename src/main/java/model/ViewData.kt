package model

import android.content.Context
import util.DimensionParser

/**
 * One element of a page: its attributes and layout values, sizes in dp.
 */
class ViewData(
    val attributes: Map<String, Any?> = emptyMap(),
    val font: String? = null,
    val width: String? = null,
    val height: String? = null,
    val gravity: String? = null,
    val actionUrl: String? = null,
    val messageId: String? = null,
    val padding: Spacing = Spacing(),
    val margin: Spacing = Spacing()
) {
    /** Start, top, end and bottom in dp. */
    class Spacing(val start: String? = null, val top: String? = null, val end: String? = null, val bottom: String? = null)

    /** Start, top, end and bottom in pixels. */
    class Pixels(val start: Int, val top: Int, val end: Int, val bottom: Int)

    /**
     * Padding in pixels; each missing or non-numeric side becomes 0.
     */
    fun getPadding(context: Context) = toPixels(context, padding)

    fun getMargin(context: Context) = toPixels(context, margin)

    /**
     * At density 2, a start of "4" gives 8 pixels and a null start gives 0. The margin goes the
     * same way.
     */
    private fun toPixels(context: Context, spacing: Spacing) = Pixels(
        start = DimensionParser.toPixels(context, spacing.start, 0),
        top = DimensionParser.toPixels(context, spacing.top, 0),
        end = DimensionParser.toPixels(context, spacing.end, 0),
        bottom = DimensionParser.toPixels(context, spacing.bottom, 0)
    )
}
