/*
 * A rounded card label that shows a text line next to either a font icon or an image, colored and
 * sized from a style string. The constructor inflates the child layout into itself and sets card
 * elevation and radius. It then reads the XML attributes in a fixed order, so that explicit icon
 * and text colors and icon size override what setStyle picked. Setting an image hides the font
 * icon, and setting a non-empty font icon hides the image. Card clicks reach the callback given to
 * setOnClickListener(callback) through a forwarding listener that init installs last.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.tormerex.app.R
import com.tormerex.app.utils.getDimensionDp
import com.tormerex.app.utils.getDimensionSp

class XLabelStatus @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CardView(context, attrs, defStyle) {

    private val container: ConstraintLayout
    private val fontIcon: XFontIcon
    private val customImage: ImageView
    private val labelText: TextView

    /**
     * True while the text shows all its lines and false while it is cut to one line; both the
     * text's tap handler and expand() write it, so the two paths stay in step.
     */
    private var expanded = false
    /**
     * Written only by setOnClickListener(callback) and read by the forwarder installed in init on
     * every click; while it is null, card clicks do nothing here.
     */
    private var onButtonClick: ((XLabelStatus) -> Unit)? = null


    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.view_xlabel_status, this, true)

        // These ids must exist in the inflated layout with these view types, or building the view
        // fails.
        container = findViewById(R.id.container)
        fontIcon = findViewById(R.id.fontIcon)
        customImage = findViewById(R.id.customImage)
        labelText = findViewById(R.id.labelText)


        // These defaults are used when the view is built with no attributes at all.
        var elevationVal = 2f // پیش‌فرض
        var radiusVal = 100f

        if (attrs != null) {
            val arr = context.obtainStyledAttributes(attrs, androidx.cardview.R.styleable.CardView)
            // The -1 default marks an absent attribute, and any negative result falls back to 2
            // for elevation and 100 for radius, so a layout that sets only cardCornerRadius still
            // gets elevation 2.
            elevationVal = arr.getDimensionDp(androidx.cardview.R.styleable.CardView_cardElevation, context, -1f)
            elevationVal = if (elevationVal < 0) 2f else elevationVal
            radiusVal = arr.getDimensionDp(androidx.cardview.R.styleable.CardView_cardCornerRadius, context, -1f)
            radiusVal = if (radiusVal < 0) 100f else radiusVal
            arr.recycle()
        }
        // These are applied before the custom attributes are read, so the none style in setStyle
        // can still reset radius and elevation to 0.
        this.cardElevation = elevationVal
        this.radius = radiusVal
        // Turning clipping off lets children and their shadows draw outside their bounds and into
        // the padding.
        this.clipToPadding = false
        this.clipChildren = false

        attrs?.let {
            val arr = context.obtainStyledAttributes(
                attrs, R.styleable.XAttributes, 0, 0
            )
            // Order matters here: setStyle runs after the text and icon are set but before
            // x_icon_color, x_icon_size and x_text_color, so those explicit attributes win over
            // the colors and sizes the style chose.
            setText(arr.getString(R.styleable.XAttributes_x_text) ?: "")
            val icon = arr.getString(R.styleable.XAttributes_x_icon) ?: ""
            fontIcon.setIcon(icon)
            // An empty icon leaves the font icon's visibility as the layout declares it.
            if (icon.isNotEmpty()) {
                fontIcon.setVisibility(VISIBLE)
            }
            setStyle(arr.getString(R.styleable.XAttributes_x_label_style) ?: "")
            // Setting x_align also forces the content to right-to-left; the hasValue check means
            // getInt's fallback of 1 is never what gets used.
            if (arr.hasValue(R.styleable.XAttributes_x_align)) {
                setContentAlignment(arr.getInt(R.styleable.XAttributes_x_align, 1))
                setContentDirection(true)
            }
            if (arr.hasValue(R.styleable.XAttributes_x_icon_color)) {
                val clr = arr.getColor(R.styleable.XAttributes_x_icon_color, 0)
                fontIcon.setIconColor(clr)
            }
            if (arr.hasValue(R.styleable.XAttributes_x_icon_font_family)) {
                val fontfamily =
                    arr.getString(R.styleable.XAttributes_x_icon_font_family) ?: "1"
                fontIcon.setIconFontFamily(fontfamily)
            }
            if (arr.hasValue(R.styleable.XAttributes_x_icon_size)) {
                val size = arr.getDimensionSp(R.styleable.XAttributes_x_icon_size, context)
                fontIcon.setIconSize(size)
            }
            if (arr.hasValue(R.styleable.XAttributes_x_text_color)) {
                val clr = arr.getColor(R.styleable.XAttributes_x_text_color, 0)
                setTextColor(clr)
            }
            // This is read once here, so expand() can still change the line count later even on a
            // label built as not expandable.
            val expandable = arr.getBoolean(R.styleable.XAttributes_x_expandable, false)
            labelText.setOnClickListener {
                if (expandable) {
                    expanded = !expanded
                    // The delayed transition has to begin before maxLines changes, so that the
                    // parent animates the height change instead of jumping.
                    val transition = AutoTransition()
                    TransitionManager.beginDelayedTransition(labelText.parent as ViewGroup, transition)
                    labelText.maxLines = if (expanded) Integer.MAX_VALUE else 1
                }
                // Runs whether or not the label is expandable: the tap goes on to the card's
                // listener, the forwarder below or one set through View.setOnClickListener.
                performClick()
            }
            arr.recycle()
        }
        // With attachToRoot true, inflate returns the root it was given, so view is this card and
        // this is the card's own click listener.
        view.setOnClickListener {
            onButtonClick?.invoke(this)
        }
    }

    /**
     * The style is split on | and each part is matched whole, so lightgray does not match gray.
     * Only the first matching color branch applies, so red|green gives the green colors. Size
     * parts are checked one by one, so tiny|large runs both and large wins, giving a 22 icon and
     * 16sp text. Parts that match nothing, and an empty string, change nothing.
     */
    fun setStyle(style: String) {
        val styles = style.split("|")
        if (styles.contains("green")) {
            val fontColor = ContextCompat.getColor(context, R.color.label_color_green)
            val bgColor = ContextCompat.getColor(context, R.color.label_background_green)
            this.fontIcon.setIconColor(fontColor)
            this.setTextColor(fontColor)
            this.setCardBackgroundColor(bgColor)
        } else if (styles.contains("red")) {
            val fontColor = ContextCompat.getColor(context, R.color.red)
            val bgColor = ContextCompat.getColor(context, R.color.label_background_red)
            this.fontIcon.setIconColor(fontColor)
            this.setTextColor(fontColor)
            this.setCardBackgroundColor(bgColor)
        } else if (styles.contains("yellow")) {
            val fontColor = ContextCompat.getColor(context, R.color.darkgray)
            val bgColor = ContextCompat.getColor(context, R.color.label_background_yellow)
            this.fontIcon.setIconColor(fontColor)
            this.setTextColor(fontColor)
            this.setCardBackgroundColor(bgColor)
        } else if (styles.contains("gray")) {
            val fontColor = ContextCompat.getColor(context, R.color.whitesmoke)
            val bgColor = ContextCompat.getColor(context, R.color.gray)
            this.fontIcon.setIconColor(fontColor)
            this.setTextColor(fontColor)
            this.setCardBackgroundColor(bgColor)
        } else if (styles.contains("warning")) {
            val fontColor = ContextCompat.getColor(context, R.color.label_color_warning)
            val bgColor = ContextCompat.getColor(context, R.color.label_background_warning)
            this.fontIcon.setIconColor(fontColor)
            this.setTextColor(fontColor)
            this.setCardBackgroundColor(bgColor)
        } else if (styles.contains("lightgray")) {
            val fontColor = ContextCompat.getColor(context, R.color.label_color_lightgray)
            val bgColor = ContextCompat.getColor(context, R.color.label_background_lightgray)
            this.fontIcon.setIconColor(fontColor)
            this.setTextColor(fontColor)
            this.setCardBackgroundColor(bgColor)
        } else if (styles.contains("none")) {
            val fontColor = ContextCompat.getColor(context, R.color.label_color_lightgray)
            val bgColor = ContextCompat.getColor(context, R.color.white)
            this.fontIcon.setIconColor(fontColor)
            this.setTextColor(fontColor)
            this.setCardBackgroundColor(bgColor)
            // Only the none style changes the card's shape, flattening it and removing its shadow;
            // the other colors keep the radius and elevation set earlier.
            this.radius = 0f
            this.cardElevation = 0f
        }


        if (styles.contains("tiny")) {
            fontIcon.setIconSize(16f)
            labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        }
        if (styles.contains("small")) {
            fontIcon.setIconSize(18f)
            labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
        if (styles.contains("medium")) {
            fontIcon.setIconSize(20f)
            labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        if (styles.contains("large")) {
            fontIcon.setIconSize(22f)
            labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
    }


    /**
     * Only the container flips, so the icon and text swap sides while the card keeps its own
     * direction.
     */
    fun setContentDirection(isRtl: Boolean) {
        container.layoutDirection =
            if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
    }

    /**
     * Maps 0, 1 and 2 to a left, center and right bias of the icon within its constraints, and any
     * other value, such as 5, also gives 0. Assigning the params back is what applies the change
     * at the next layout.
     */
    fun setContentAlignment(bias: Int) {
        val params = fontIcon.layoutParams as ConstraintLayout.LayoutParams
        params.horizontalBias = when (bias) {
            0 -> 0.0f // چپ
            1 -> 0.5f // وسط
            2 -> 1.0f // راست
            else -> 0.0f
        }
        fontIcon.layoutParams = params
    }


    fun setText(text: String) {
        labelText.setText(text)
    }

    fun setTextColor(clr: Int) {
        labelText.setTextColor(clr)
    }

    fun setTextSize(sp: Float) {
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
    }

    /**
     * An empty icon hides the font icon and leaves the image as it was; any other icon hides the
     * image and shows the font icon.
     */
    fun setFontIcon(icon: String) {
        fontIcon.setIcon(icon)
        if (icon.length == 0) {
            fontIcon.setVisibility(GONE)
        } else {
            customImage.setVisibility(GONE)
            fontIcon.setVisibility(VISIBLE)
        }
    }

    /**
     * Color and size are applied even for an empty icon, and in that case neither view changes
     * visibility.
     */
    fun setFontIcon(icon: String, clr: Int, sizeSp: Float) {
        fontIcon.setIcon(icon)
        fontIcon.setIconColor(clr)
        fontIcon.setIconSize(sizeSp)
        if (icon.length == 0) {
        } else {
            customImage.setVisibility(GONE)
            fontIcon.setVisibility(VISIBLE)
        }
    }

    /**
     * Showing the image hides the font icon, which is the reverse of what setFontIcon does.
     */
    fun setImage(resId: Int) {
        this.fontIcon.setVisibility(GONE)
        this.customImage.setVisibility(VISIBLE)
        this.customImage.setImageResource(resId)
    }

    fun setImageBitmap(bitmap: Bitmap) {
        this.fontIcon.setVisibility(GONE)
        this.customImage.setVisibility(VISIBLE)
        this.customImage.setImageBitmap(bitmap)
    }

    /**
     * Sets the line count directly, with no transition, and updates expanded so that the next tap
     * on the text toggles from this state.
     */
    fun expand(exp: Boolean = true) {
        this.expanded = exp
        this.labelText.setMaxLines(if (exp) Integer.MAX_VALUE else 1)
    }


    /**
     * Stores the callback that the init-time forwarder calls, passing this label, and makes the
     * card clickable.
     */
    fun setOnClickListener(callback: ((XLabelStatus) -> Unit)) {
        isClickable = true;
        onButtonClick = callback;
    }

}
