package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.tormerex.app.R
import com.tormerex.app.data.dto.delivery.Delivery2DTO

/**
 * Card with an image, a title and subtitle, a badge, a font icon and an optional check box.
 * The check box shows only with x_switch; setChecked from code does not fire the check callback.
 */
class XUserCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr), Checkable {

    private val image: ImageView
    private val title: TextView
    private val subTitle: TextView
    private val badge: TextView
    private val icon: XFontIcon
    private val check: CheckBox

    private var onCheckChanged: ((Boolean, XUserCard) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_xusercard, this, true)

        image = findViewById(R.id.user_image)
        title = findViewById(R.id.user_name)
        subTitle = findViewById(R.id.user_details)
        badge = findViewById(R.id.txtStatus)
        icon = findViewById(R.id.fontIcon)
        check = findViewById(R.id.mySwitch)

        attrs?.let {
            val arr = context.obtainStyledAttributes(it, R.styleable.XAttributes, 0, 0)
            setTitle(arr.getString(R.styleable.XAttributes_x_title) ?: "")
            setSubTitle(arr.getString(R.styleable.XAttributes_x_sub_title) ?: "")
            setBadge(arr.getString(R.styleable.XAttributes_x_badge) ?: "")
            if (arr.hasValue(R.styleable.XAttributes_x_icon)) {
                setIcon(arr.getString(R.styleable.XAttributes_x_icon) ?: "")
            }
            if (arr.hasValue(R.styleable.XAttributes_x_image)) {
                image.setImageResource(arr.getResourceId(R.styleable.XAttributes_x_image, 0))
            }
            check.visibility = if (arr.getBoolean(R.styleable.XAttributes_x_switch, false)) VISIBLE else GONE
            check.isChecked = arr.getBoolean(R.styleable.XAttributes_x_checked, false)
            arr.recycle()
        }

        // Only a tap reaches the callback; the check box has already toggled when it runs.
        check.setOnClickListener {
            onCheckChanged?.invoke(check.isChecked, this)
        }
        // A tap on the card toggles the check when it is shown. Callers that set their own click
        // listener replace this.
        setOnClickListener {
            if (check.visibility == VISIBLE) check.performClick()
        }
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setSubTitle(text: String) {
        subTitle.text = text
        subTitle.visibility = if (text.isEmpty()) GONE else VISIBLE
    }

    /**
     * An empty badge hides it.
     */
    fun setBadge(text: String) {
        badge.text = text
        badge.visibility = if (text.isEmpty()) GONE else VISIBLE
    }

    /**
     * An empty icon hides it.
     */
    fun setIcon(text: String) {
        icon.setIcon(text)
        icon.visibility = if (text.isEmpty()) GONE else VISIBLE
    }

    fun setImageVisible(visible: Boolean) {
        image.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * A null url or a failed load shows errorResId.
     */
    fun setImage(url: String?, placeholderResId: Int, errorResId: Int) {
        Glide.with(context)
            .load(url)
            .placeholder(placeholderResId)
            .error(errorResId)
            .into(image)
    }

    fun setRadius(radius: Int) {
        this.radius = radius.toFloat()
    }

    fun setOnCheckChanged(listener: (isChecked: Boolean, card: XUserCard) -> Unit) {
        onCheckChanged = listener
    }

    override fun setChecked(checked: Boolean) {
        check.isChecked = checked
    }

    override fun isChecked(): Boolean = check.isChecked

    override fun toggle() {
        check.toggle()
    }

    /**
     * Shows the passenger of the delivery: the customer's name, mobile and picture.
     */
    fun updateUser(delivery: Delivery2DTO) {
        val user = delivery.customer
        setTitle(user?.name ?: "-")
        setSubTitle(user?.mobile ?: "")
        setImage(user?.imageUrl, R.drawable.avatar_user, R.drawable.avatar_user)
    }
}
