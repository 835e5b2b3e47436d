/*
 * Builds a text view, or reuses a given one, and fills it from ViewData. After the shared layout
 * steps, it sets text size, color, alignment, HTML-parsed text, style spans and ellipsizing. The
 * constructor assigns the view right away so the base steps can run, and it schedules a
 * main-thread visibility check. Order in bindView matters: bindText reads the view's current text
 * color and size when parsing HTML, and applyTextStyle wraps the text that bindText has just set.
 */
package view.parser

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.webengage.sdk.android.utils.htmlspanner.WEHtmlParserInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.ViewData
import theme.ColorConverter

/**
 * textView may be null; in that case init creates a new AppCompatTextView.
 */
internal class TextViewParser(pageId: String?, private val context: Context, private val data: ViewData, private val textView: TextView?) : BaseViewParser(pageId, context, data) {

    init {
        initTextView()
    }

    override fun bindView() {
        super.bindView()

        // Size and color are bound before the text, because the HTML parser reads the view's
        // current text color and text size.
        bindTextSize()
        bindTextColor()
        bindTextAlignment()
        bindText()
        applyTextStyle()
        bindEllipsize()
    }

    private fun bindText() {
        // A space is always appended after the text value, so a missing value gives a single
        // space.
        val text = "${data.attributes["text"]?.toString() ?: ""} "

        if (text.isNotEmpty()) {
            val tv = getView() as AppCompatTextView
            val htmlParser = WEHtmlParserInterface()
            tv.text = htmlParser.fromHtml(text, tv.currentTextColor, tv.solidColor, tv.textSize)
            // mxl is parsed as an integer. A missing, non-numeric or non-positive value leaves
            // maxLines unchanged.
            val maxLines = data.attributes["mxl"]?.let { it.toString().toIntOrNull() } ?: 0
            if (maxLines > 0)
                tv.maxLines = maxLines

        } else {
            textView?.visibility = View.GONE
        }
    }

    private fun bindTextAlignment() {
        (getView() as AppCompatTextView).textAlignment = View.TEXT_ALIGNMENT_CENTER
        val alignmentValue = data.attributes["textAlignment"] ?: return
        (getView() as AppCompatTextView).textAlignment = when (alignmentValue as String) {
            "center" -> View.TEXT_ALIGNMENT_CENTER
            "right" -> View.TEXT_ALIGNMENT_VIEW_END
            else -> View.TEXT_ALIGNMENT_VIEW_START
        }
    }

    private fun bindTextColor() {
        // A null result from ColorConverter leaves the existing text color in place.
        val colorInt = data.attributes["tc"]?.toString()?.let { ColorConverter.toColor(it) }
        if (colorInt != null) {
            (getView() as AppCompatTextView).setTextColor(colorInt)
        }
    }

    private fun bindTextSize() {
        val textSizeStr = data.attributes["textSize"]?.toString()
        // A missing or non-numeric textSize falls back to 14, and the setter reads the number in
        // scaled pixels.
        val textSize = textSizeStr?.toFloatOrNull() ?: 14f
        (getView() as AppCompatTextView).textSize = textSize
    }

    private fun bindEllipsize() {
        val ellipsisType = data.attributes["lbm"] ?: return
        // truncateHead maps to START and truncateMiddle to MIDDLE. Any other string, including an
        // unknown one, gives END.
        val ellipsisModeEnum = when (ellipsisType as String) {
            "truncateHead" -> TextUtils.TruncateAt.START
            "truncateMiddle" -> TextUtils.TruncateAt.MIDDLE
            else -> TextUtils.TruncateAt.END
        }

        (getView() as AppCompatTextView).ellipsize = ellipsisModeEnum
    }

    private fun initTextView() {
        // A view must exist before bindView runs, since every base step reaches it through
        // getView.
        setView(textView ?: AppCompatTextView(context))

        // Visibility is set later on the main thread, once bindView has given the view its text;
        // a view left without text is hidden.
        CoroutineScope(Dispatchers.Main).launch {
            getView().visibility = if ((getView() as TextView).text.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }
}
