/*
 * Drives TextViewParser under Robolectric at xhdpi, where one dp is two pixels, so each size in
 * ViewData appears doubled in the asserts. bind builds the parser, attaches its view to a
 * FrameLayout, binds it and idles the main looper. The tests then read the view's text, spans,
 * colours, layout params, and the activity started by a click.
 */
package view.parser

import action.ActionHandler
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import model.ViewData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class TextViewParserTest {
    private val application = RuntimeEnvironment.getApplication()
    private val parent = FrameLayout(application)

    @Before
    fun setUp() {
        // ActionHandler keeps a lateinit context, so a click before init would throw instead of
        // starting an activity.
        ActionHandler.init(application)
    }

    /** Binds [data] to [textView], or to a view the parser creates, inside [parent]; then lets the main thread run. */
    private fun bind(data: ViewData, textView: TextView? = null): AppCompatTextView {
        val parser = TextViewParser("page-1", application, data, textView)
        val view = parser.getView() as AppCompatTextView
        // Adding the view to the FrameLayout gives it the parent's kind of layout params, which
        // the first test casts to FrameLayout.LayoutParams.
        parent.addView(view)
        parser.bindView()
        // Runs whatever is queued on the main looper, so the asserts see the view's final state.
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    @Test
    fun bindsACreatedViewAndOpensItsUrlOnClick() {
        val view = bind(ViewData(
            attributes = mapOf(
                "text" to "Hello <b>world</b>", "tc" to "#FF0000", "textSize" to "16", "bg" to "#00FF00",
                "isItal" to "true", "isBold" to "True", "isUnderLine" to "TRUE", "textAlignment" to "right", "mxl" to "2",
                "lbm" to "truncateMiddle", "aUrl" to "https://example.com/offer"
            ),
            font = "serif", width = "100", height = "40", gravity = "center_vertical|end", messageId = "m-7",
            padding = ViewData.Spacing(start = "4", top = "2", end = "6", bottom = "8"),
            margin = ViewData.Spacing(start = "10", top = "12", end = "14", bottom = "16")
        ))

        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("Hello world  ", view.text.toString()) // the HTML trailing space, then the italic one
        val text = view.text as Spanned
        // "true", "True" and "TRUE" each give their span, so these flags are expected to be read
        // regardless of case.
        assertEquals(setOf(Typeface.ITALIC, Typeface.BOLD), text.getSpans(0, text.length, StyleSpan::class.java).map { it.style }.toSet())
        assertEquals(1, text.getSpans(0, text.length, UnderlineSpan::class.java).size)
        assertEquals(Color.RED, view.currentTextColor)
        assertEquals(16 * 2f, view.textSize) // 16 sp at density 2
        assertEquals(View.TEXT_ALIGNMENT_VIEW_END, view.textAlignment)
        assertEquals(2, view.maxLines)
        assertEquals(TextUtils.TruncateAt.MIDDLE, view.ellipsize)
        assertEquals(Typeface.create("serif", Typeface.NORMAL), view.typeface)
        assertEquals(Color.GREEN, (view.background as ColorDrawable).color)

        val params = view.layoutParams as FrameLayout.LayoutParams
        // Width 100 and height 40 dp at density 2 come to 200 and 80 pixels.
        assertEquals(listOf(200, 80), listOf(params.width, params.height))
        // The two names give the OR of both flags, the same value GravityParser.parse returns for
        // this string.
        assertEquals(Gravity.CENTER_VERTICAL or Gravity.END, params.gravity)
        // Margins 10, 12, 14, 16 dp and padding 4, 2, 6, 8 dp double to the listed pixels.
        assertEquals(listOf(20, 24, 28, 32), listOf(params.marginStart, params.topMargin, params.marginEnd, params.bottomMargin))
        assertEquals(listOf(8, 4, 12, 16), listOf(view.paddingStart, view.paddingTop, view.paddingEnd, view.paddingBottom))

        // performClick returns true only when a click listener ran. The started intent carries the
        // page id passed to the parser and the messageId field.
        assertTrue(view.performClick())
        val intent = shadowOf(application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/offer", intent.dataString)
        assertEquals("page-1", intent.getStringExtra("pageId"))
        assertEquals("m-7", intent.getStringExtra("messageId"))
    }

    @Test
    fun aBadBackgroundLeavesTheOldOne() {
        val textView = AppCompatTextView(application).apply { setBackgroundColor(Color.BLUE) }
        // "green-ish" is no colour that ColorParser.parse accepts, so the blue set beforehand is
        // expected to remain.
        bind(ViewData(attributes = mapOf("text" to "x", "bg" to "green-ish")), textView)
        assertEquals(Color.BLUE, (textView.background as ColorDrawable).color)
    }

    @Test
    fun aNullActionAttributeFallsBackToTheActionUrl() {
        // The attribute holds the four-letter string "null", not a Kotlin null, and the actionUrl
        // field is expected to be used in its place.
        val view = bind(ViewData(attributes = mapOf("text" to "x", "aUrl" to "null"), actionUrl = "https://example.com/fallback"))
        view.performClick()
        assertEquals("https://example.com/fallback", shadowOf(application).nextStartedActivity.dataString)
    }

    @Test
    fun aViewWithoutActionOrTextIsGoneAndTakesNoClick() {
        // With no text and no action, the view is expected to be hidden and to start nothing on
        // click, so nextStartedActivity stays null.
        val view = bind(ViewData())
        assertEquals(View.GONE, view.visibility)
        view.performClick()
        assertNull(shadowOf(application).nextStartedActivity)
    }

    @Test
    fun aSuppliedTextViewIsTheOneBound() {
        val textView = AppCompatTextView(application)
        // An eight-digit colour whose first byte is alpha, compared below against Color.parseColor
        // of the same string.
        val view = bind(ViewData(attributes = mapOf("text" to "Supplied", "tc" to "#800000FF")), textView)
        assertSame(textView, view)
        // trim drops any trailing spaces the HTML conversion adds, as the first test's text shows.
        assertEquals("Supplied", textView.text.toString().trim())
        assertEquals(Color.parseColor("#800000FF"), textView.currentTextColor)
        assertEquals(View.VISIBLE, textView.visibility)
    }
}
