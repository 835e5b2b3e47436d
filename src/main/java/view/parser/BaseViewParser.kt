/*
 * Applies attributes from a ViewData to one Android view: size, margins, gravity, padding,
 * background, font, text style and a click action. The view must be supplied through setView
 * before any step runs, because each step reads or changes it through getView. bindView runs the
 * shared steps in a fixed order. Subclasses override bindView, call super first and then add their
 * own binding. The layout steps change the view's existing layout params in place and then assign
 * them back, so the change takes effect.
 */
package view.parser

import action.ActionHandler
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import model.ViewData
import util.ColorParser
import util.DimensionParser
import util.GravityParser

/**
 * Holds the page id, context and ViewData that every step reads. pageId may be null, and in that
 * case bindView attaches no click listener.
 */
internal abstract class BaseViewParser(private val pageId: String?, private val context: Context, private val data: ViewData) {

    protected val packageName = context.packageName

    fun setView(view: View) {
        this.mView = view
    }

    /**
     * This is set only through setView. Reading it before then throws, which is why applyFont and
     * applyGravity check isInitialized first.
     */
    private lateinit var mView: View

    fun getView() = mView

    /**
     * Background is never set on a CardView. A parse failure leaves the background unchanged.
     */
    private fun applyBackground() {
        try {
            // A bg value that is not a String becomes null through the safe cast and is treated as
            // absent.
            val bg = data.attributes["bg"] as? String
            if (!bg.isNullOrBlank())
                if (getView() !is CardView)
                    mView.setBackgroundColor(ColorParser.parse(bg))

        } catch (e: Exception) {
        }
    }

    private fun applyFont() {
        // A null or blank font name skips the whole step.
        val font = data.font.takeIf { it.isNullOrBlank().not() } ?: return

        val resources = context.resources
        // getIdentifier returns 0 when no resource matches, so the raw folder is tried first and
        // the font folder second. Only if both miss is the name passed to Typeface.create as a
        // family name.
        var fontRes = resources.getIdentifier(font, "raw", packageName)
        if (fontRes == 0)
            fontRes = resources.getIdentifier(font, "font", packageName)

        val typeFace = try {
            if (fontRes != 0)
                ResourcesCompat.getFont(context, fontRes)
            else
                Typeface.create(font, Typeface.NORMAL)

        } catch (e: Exception) {
            return
        }

        if (!::mView.isInitialized) {
            return
        }

        // Only AppCompatTextView and AppCompatButton receive the typeface; any other view type
        // keeps its current one.
        val textView: TextView = if (mView is AppCompatTextView) {
            mView as AppCompatTextView
        } else if (mView is AppCompatButton) {
            mView as AppCompatButton
        } else {
            return
        }

        textView.typeface = typeFace
    }

    protected fun applySize() {
        // WRAP_CONTENT is passed to DimensionParser as the default value for each dimension.
        val height = DimensionParser.toPixels(context, data.height, ViewGroup.LayoutParams.WRAP_CONTENT)
        val width = DimensionParser.toPixels(context, data.width, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The view must already carry layout params; they are changed in place and assigned back
        // so the new size takes effect.
        val params = getView().layoutParams
        params.height = height
        params.width = width
        getView().layoutParams = params
    }


    protected fun applyPadding() {
        val padding = data.getPadding(context)
        // Padding is applied only when start or end is positive, so top or bottom padding with
        // zero start and end is not applied.
        if (padding.start > 0 || padding.end > 0)
            getView().setPaddingRelative(padding.start, padding.top, padding.end, padding.bottom)
    }

    protected fun applyGravity() {
        val params = if (::mView.isInitialized) getView().layoutParams else null
        val gravity = data.gravity
        if (gravity != null) {
            val gravityVal = GravityParser.parse(gravity)
            // A parsed value of 0 means no gravity, and the params are left untouched.
            if (gravityVal == 0)
                return
            // Gravity is stored only for LinearLayout and FrameLayout params; params from any
            // other parent type are left as they are.
            when (params) {
                is LinearLayout.LayoutParams -> {
                    params.gravity = gravityVal
                }
                is FrameLayout.LayoutParams -> {
                    params.gravity = gravityVal
                }
                else -> {
                }
            }
        }
        getView().layoutParams = params
    }

    protected fun applyMargins() {
        val margins = data.getMargin(context)
        // The cast requires MarginLayoutParams; any other params type throws ClassCastException.
        val params = getView().layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(margins.start, margins.top, margins.end, margins.bottom)
        params.marginStart = margins.start
        params.marginEnd = margins.end
        params.setMargins(0, margins.top, 0, margins.bottom)
        getView().layoutParams = params
    }

    protected fun bindClickListener() {
        // Falls back to the data's own action URL when the attribute is missing, empty or the literal "null"
        val actionUrl = (data.attributes["aUrl"] as String?).takeIf { it.isNullOrEmpty().not() && it.equals("null", true).not() } ?: data.actionUrl
        if (actionUrl.isNullOrEmpty())
            return

        // bindView calls this only when pageId is set, which the non-null assertion depends on. A
        // missing messageId is sent as an empty string.
        getView().setOnClickListener { ActionHandler.handleClick(pageId = pageId!!, actionUrl = actionUrl, messageId = data.messageId ?: "") }
    }

    protected fun applyTextStyle() {
        val view = getView() as TextView
        // toString on a missing key gives "null", which toBoolean reads as false. Only text equal
        // to "true", ignoring case, turns a style on.
        val isItalic = data.attributes["isItal"].toString().toBoolean()
        val isBold = data.attributes["isBold"].toString().toBoolean()
        val isUnderLine = data.attributes["isUnderLine"].toString().toBoolean()

        // Italic text gets one trailing space before spanning, so the italic span also covers that
        // extra character.
        val textValue = if (isItalic) """${view.text} """ else view.text
        val spannableString = SpannableString(textValue)
        if (isItalic)
            // Each span covers the whole string, and bold and italic can both be set, each through
            // its own StyleSpan.
            spannableString.setSpan(StyleSpan(Typeface.ITALIC), 0, spannableString.length, 0)
        if (isUnderLine)
            spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
        if (isBold)
            spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, spannableString.length, 0)

        view.text = spannableString
    }


    open fun bindView() {
        // Margins run first, then size, gravity and padding. All of these need the view's layout
        // params to be present already.
        applyMargins()

        applySize()

        applyFont()

        applyGravity()

        applyPadding()

        applyBackground()

        if (pageId != null)
            bindClickListener()

    }
}
