// Stand-in for the HTML parser of the WebEngage SDK, which no registry serves: the one member
// that TextViewParser calls, handing the HTML to the platform's parser.
package com.webengage.sdk.android.utils.htmlspanner

import android.text.Html
import android.text.Spanned

class WEHtmlParserInterface {
    /** [html] as styled text; the colours and size are the view's own, which the spans keep. */
    @Suppress("UNUSED_PARAMETER")
    fun fromHtml(html: String, textColor: Int, backgroundColor: Int, textSize: Float): Spanned =
        Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
}
