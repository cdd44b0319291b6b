/*
 * A text view that turns chosen substrings of a text into tappable links. setLinks colors the
 * whole text black and puts a blue underlined clickable span where each link's text first appears.
 * It then enables link movement so taps reach those spans. Each tap is routed by the link's url:
 * to the map chooser, to the callback stored by setOnLinkClickListener, or to an outside app.
 */
package com.tormerex.app.ui.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.net.toUri

class XLinkTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * This is called only for urls that start with event, and while it is null those taps do
     * nothing.
     */
    private var onLinkClick: ((url: String, view: XLinkTextView) -> Unit)? = null

    /**
     * text is the substring to mark inside the full text, and url decides what a tap on it does.
     */
    data class LinkInfo(val text: String, val url: String)

    fun setLinks(fullText: String, links: List<LinkInfo>) {
        val spannable = SpannableString(fullText)

        // تنظیم رنگ متن اصلی به مشکی
        spannable.setSpan(
            ForegroundColorSpan(Color.BLACK),
            0,
            fullText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        for (link in links) {
            // Only the first occurrence is marked: for link text map in Call us or see map, start
            // is 15 and end is 18. A link whose text does not appear is skipped.
            val start = fullText.indexOf(link.text)
            if (start < 0) continue
            val end = start + link.text.length

            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // "map" opens a chooser at fixed coordinates, and URLs starting with "event"
                    // go to the registered callback. Everything else is opened with ACTION_VIEW,
                    // and, as for the map, nothing happens when no app can open it.
                    if (link.url == "map") {
                        openMapChooser(35.6892, 51.3890, "تهران", context) // مختصات مثال برای تهران
                    } else {
                        if ((link.url.startsWith("event"))) {
                            onLinkClick?.invoke(link.url, this@XLinkTextView)
                        } else {
                            val intent = Intent(Intent.ACTION_VIEW, link.url.toUri())
                            try {
                                widget.context.startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                            }
                        }
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    // super first sets the theme's link color and underline, and the two lines
                    // below then replace them.
                    super.updateDrawState(ds)
                    ds.color =
                        android.graphics.Color.BLUE  // رنگ مشخص برای هایپرلینک‌ها (قابل تغییر)
                    ds.isUnderlineText = true  // خط زیرین برای نشان دادن قابلیت کلیک
                }
            }

            // This span lies over the black span on the same range, and its draw state supplies
            // the blue color.
            spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        text = spannable
        /**
         * Without LinkMovementMethod the spans still draw, but taps never call onClick.
         */
        movementMethod = LinkMovementMethod.getInstance()
        isClickable = true
        isFocusable = true
    }

    fun openMapChooser(latitude: Double, longitude: Double, label: String, context: Context) {
        // The point goes both in the geo path and in q, with the label in parentheses after the q
        // coordinates.
        val uri = "geo:$latitude,$longitude?q=$latitude,$longitude($label)".toUri()

        val intent = Intent(Intent.ACTION_VIEW, uri)
        val chooser = Intent.createChooser(intent, "انتخاب اپلیکیشن نقشه")

        // The check runs on the plain intent rather than the chooser, so when no app handles geo
        // URIs nothing is started.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(chooser)
        }
    }


    fun setOnLinkClickListener(callback: ((url: String, view: XLinkTextView) -> Unit)) {
        this.onLinkClick = callback
    }
}
