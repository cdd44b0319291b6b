package com.tormerex.app.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.tormerex.app.R

/**
 * کامپوننت پیشرفته دکمه با پشتیبانی از:
 * - تاخیر قبل از اجرای کلیک (delay) با نمایش متن اختیاری و نوار پیشرفت
 * - حالت لودینگ با انتخاب نوع لودینگ: Progress (Lottie) یا نقاط متحرک (DOTS)
 * - سفارشی‌سازی اندازه و رنگ دکمه
 * - مدیریت فعال/غیرفعال کردن دکمه و بچه‌هایش
 * - مدیریت حالت لودینگ به صورت کاملاً مستقل
 */
class XButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {



    // اندازه‌های قابل استفاده برای دکمه
    enum class Size { SMALL, MEDIUM, LARGE }

    // رنگ‌های قابل انتخاب برای دکمه
    enum class ColorType { GREEN, RED, YELLOW, WHITE, BLACK, GRAY }

    // نوع لودینگ قابل نمایش
    enum class LoadingType { PROGRESS, DOTS }

    private val button: TextView
    private val lottie: LottieAnimationView
    private val dots: TextView
    private val progressLine: View
    private var isLoading = false
    // حالت انتخاب شده برای نمایش لودینگ
    private var loadingType = 0
    private var animator: ValueAnimator? = null
    /**
     * The running dots loop, removed when loading ends or a new loop starts. Posted on this view,
     * so it waits while the view is detached and goes on once it is attached again.
     */
    private var dotsRunnable: Runnable? = null
    private var hasDelay = false
    private var delayMillis: Long = 0
    private var isAnimating = false
    /**
     * Animator also calls onAnimationEnd after a cancel. This flag lets that end handler tell a
     * cancel apart from a finished countdown.
     */
    private var isCancelled = false
    private var onButtonClick: ((XButton) -> Unit)? = null
    private var isButtonEnable: Boolean = true
    private var textDelay = ""
    private var text = ""

    init {
        // بارگذاری لی‌آوت دکمه
        inflate(context, R.layout.view_xbutton, this)

        // مقداردهی ویوهای داخلی
        button = findViewById(R.id.btnText)
        lottie = findViewById(R.id.lottie)
        dots = findViewById(R.id.dots)
        progressLine = findViewById(R.id.progressLine)

        // تنظیمات اولیه دکمه
        isClickable = true
        isFocusable = false
        isFocusableInTouchMode = false

        // دریافت ویژگی‌های تعریف شده در XML
        val typed = context.obtainStyledAttributes(attrs, R.styleable.XAttributes)

        // Size and color come in as ordinals, so the XML enum values must follow the declaration
        // order.
        val size = typed.getInt(R.styleable.XAttributes_x_custom_size, Size.MEDIUM.ordinal)
        val color = typed.getInt(R.styleable.XAttributes_x_custom_color, ColorType.GREEN.ordinal)
        isLoading = typed.getBoolean(R.styleable.XAttributes_x_is_loading, false)
        isButtonEnable = typed.getBoolean(R.styleable.XAttributes_x_is_enable, true)

        // دریافت نوع لودینگ از XML (0 = PROGRESS, 1 = DOTS)
        loadingType = typed.getInt(R.styleable.XAttributes_x_loading_type, LoadingType.PROGRESS.ordinal)

        text = typed.getString(R.styleable.XAttributes_x_text) ?: "Button"
        typed.recycle()

        button.text = text
        setEnable(isButtonEnable)
        setCustom(size, color)
        // اضافه کردن تاخیر برای آنمیشن
        delayMillis=3000

    }

    /**
     * مدیریت وضعیت لودینگ، بسته به حالت تعریف شده،
     * لودینگ به صورت progress یا dots نمایش داده می‌شود.
     */
    private fun updateLoading() {
        if (isLoading) {
            button.text = ""

            if (loadingType == LoadingType.PROGRESS.ordinal) {
                lottie.visibility = View.VISIBLE
                dots.visibility = View.GONE
                lottie.playAnimation()
            } else {
                lottie.visibility = View.GONE
                dots.visibility = View.VISIBLE
                animateDots()
            }
        } else {
            button.text = text
            lottie.visibility = View.GONE
            lottie.cancelAnimation()
            dots.visibility = View.GONE
            removeCallbacks(dotsRunnable)
        }

        // The internal click handler is attached here. It therefore exists only after the block
        // posted by setCustom, or a setLoading call, has run.
        super@XButton.setOnClickListener {
            // Taps are ignored while loading.
            if (isLoading) return@setOnClickListener

            // A second tap during the countdown stops it and resets the bar and text. The callback
            // is not run.
            if (isAnimating) {
                animator?.cancel()
                isAnimating = false
                progressLine.layoutParams.width = 0
                progressLine.requestLayout()
                button.text = text
                return@setOnClickListener
            }

            // مخفی کردن کیبورد قبل از کلیک
            (context as? Activity)?.let { activity ->
                val currentFocus = activity.currentFocus
                if (currentFocus != null) {
                    currentFocus.clearFocus()
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE)
                            as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                }
            }

            requestFocus()

            if (hasDelay) {
                startDelayAnimation()
            } else {
                onButtonClick?.invoke(this)
            }
        }
    }

    /**
     * تنظیم حالت لودینگ دکمه
     * @param loading {Boolean} مشخص می‌کند آیا دکمه در حالت لودینگ باشد یا نه
     */
    fun setLoading(loading: Boolean) {
        isLoading = loading
        updateLoading()
    }

    /**
     * ایجاد انیمیشن نقاط متحرک
     */
    private fun animateDots() {
        removeCallbacks(dotsRunnable)
        dotsRunnable = object : Runnable {
            var count = 0
            override fun run() {
                // Cycles through 0 to 3 dots every 500 ms: "", ".", "..", "...".
                dots.text = ".".repeat(count % 4)
                count++
                postDelayed(this, 500)
            }
        }
        post(dotsRunnable)
    }

    /**
     * فعال/غیرفعال کردن دکمه و بچه‌هایش
     * @param enable وضعیت مورد نظر (فعال یا غیرفعال)
     */
    fun setEnable(enable: Boolean) {
        isEnabled = enable
        setEnabledAll(this, enable)
    }

    /**
     * این تابع به صورت بازگشتی تمام ویوهای داخل یک ViewGroup را فعال یا غیرفعال می‌کند.
     * @param layout ViewGroup والد
     * @param enabled وضعیت فعال/غیرفعال
     */
    fun setEnabledAll(layout: ViewGroup, enabled: Boolean) {
        layout.isEnabled = enabled  // فعال/غیرفعال کردن خود ViewGroup

        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i)
            child.isEnabled = enabled  // فعال/غیرفعال کردن تمام بچه‌ها

            // Disabled children are drawn at 70% opacity. The root view keeps its own alpha.
            if (enabled)
                child.alpha = 1.0f
            else
                child.alpha = 0.7f
            // اگر بچه، خود یک ViewGroup باشد، به صورت بازگشتی داخل آن را نیز بررسی کنیم
            if (child is ViewGroup) {
                setEnabledAll(child, enabled)
            }
        }
    }

    /**
     * تنظیم متن دکمه؛ مقدار null به متن خالی تبدیل می‌شود
     * @param newText متن جدید
     */
    fun setText(newText: String?) {
        // The stored text is what gets restored after loading or a countdown ends.
        text = newText ?: ""
        button.text = text
    }

    /**
     * دریافت متن فعلی دکمه
     */
    fun getText(): String {
        return text
    }


    /**
     * تنظیم Listener کلیک برای دکمه
     * @param callback تابع ورودی در صورت کلیک
     */
    fun setOnClickListener(callback: (XButton) -> Unit) {
        // Only stores the callback. The platform listener set in updateLoading forwards taps to
        // it.
        onButtonClick = callback
    }

    override fun setOnClickListener(l: OnClickListener?) {
        onButtonClick = l?.let { listener -> { listener.onClick(it) } }
    }


    /**
     * تنظیم تاخیر و آنمیشن قبل از اجرای onClick
     * @param delayMili مدت زمان تاخیر به میلی‌ثانیه
     */
    fun setDelay(text: String, progressColor: Int, hasDelays: Boolean, delayMili: Long) {
        hasDelay = hasDelays
        delayMillis =delayMili
        textDelay = text
        progressLine.setBackgroundColor(progressColor)

        // Clipping keeps the growing bar inside this view's bounds and padding.
        clipChildren = true
        clipToPadding = true
    }


    /**
     * شروع انیمیشن پیشرفت تاخیر و ارائه بازخورد به کاربر
     */
    private fun startDelayAnimation() {
        progressLine.layoutParams.width = 0
        progressLine.requestLayout()
        button.text = textDelay
        isAnimating = true
        isCancelled = false

        val paddingPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics
        ).toInt()
        // The bar grows to the button width minus 16dp on each side. For example, a 300px button
        // at density 2 gives 300 - 64 = 236px.
        val maxWidth = button.width - (paddingPx * 2)

        animator?.cancel()
        animator = ValueAnimator.ofInt(0, maxWidth).apply {
            duration = delayMillis
            addUpdateListener { anim ->
                val value = anim.animatedValue as Int
                progressLine.layoutParams.width = value
                progressLine.requestLayout()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // This runs both on a natural finish and after a cancel. The UI is always reset,
                // but the callback fires only when the countdown was not cancelled.
                override fun onAnimationEnd(animation: Animator) {
                    isAnimating = false
                    progressLine.layoutParams.width = 0
                    progressLine.requestLayout()
                    button.text = text
                    if (!isCancelled) {
                        onButtonClick?.invoke(this@XButton)
                    }
                }
                override fun onAnimationCancel(animation: Animator) { isCancelled = true }
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    /**
     * لغو آنیمیشن پیشرفت تاخیر و ریست UI
     */
    fun cancelDelayAnimation() {
        if (isAnimating) {
            // The flag is set before cancel so the end handler skips the callback.
            isCancelled = true
            animator?.cancel()
            progressLine.layoutParams.width = 0
            progressLine.requestLayout()
            button.text = text
            isAnimating = false
        }
    }

    /**
     * تبدیل واحد dp به pixel
     * @param dp مقدار واحد dp
     * @return مقدار pixel معادل
     */
    private fun dpToPx(dp: Int): Int {
        // Truncates the result; for example, 36dp at density 2.75 gives 99px.
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    /**
     * تنظیم سفارشی‌سازی ارتفاع، رنگ و فونت دکمه
     * @param size اندازه دکمه
     * @param colorType رنگ دکمه
     */
    fun setCustom(size: Int, colorType: Int) {
        // Unknown color values fall back to gray.
        val colorRes = when (colorType) {
            ColorType.GREEN.ordinal -> R.drawable.ripple_rounded_green
            ColorType.RED.ordinal -> R.drawable.ripple_rounded_red
            ColorType.YELLOW.ordinal -> R.drawable.ripple_rounded_yellow
            ColorType.WHITE.ordinal -> R.drawable.ripple_rounded_white
            ColorType.BLACK.ordinal -> R.drawable.ripple_rounded_black
            else -> R.drawable.ripple_rounded_gray
        }

        background = ContextCompat.getDrawable(context, colorRes)

        // Light backgrounds get dark text and the dark Lottie asset; other colors keep the layout
        // defaults.
        if (colorType == ColorType.YELLOW.ordinal || colorType == ColorType.WHITE.ordinal) {
            button.setTextColor(ContextCompat.getColor(context, R.color.darkgray))
            lottie.setAnimation("Loading2_black.json")
        }

        val height = when (size) {
            Size.SMALL.ordinal -> 30
            Size.LARGE.ordinal -> 42
            // The value 3 selects an extra-small size (24dp, 8sp) that has no Size constant.
            3 -> 24
            else -> 36
        }

        val textSize = when (size) {
            Size.SMALL.ordinal -> 10f
            Size.LARGE.ordinal -> 14f
            3 -> 8f
            else -> 12f
        }
        // Posted so that layoutParams set by the parent exist when heights are applied.
        // updateLoading also runs here, so a loading state read from XML shows only after sizing.
        post {
            layoutParams?.height = dpToPx(height)
            button.layoutParams?.height = dpToPx(height)
            // Lottie gets a square three times the button height; MEDIUM gives 108dp.
            lottie.layoutParams?.width = dpToPx(height * 3)
            lottie.layoutParams?.height = dpToPx(height * 3)
            // This setter treats the value as sp.
            button.textSize = textSize
            requestLayout()
            updateLoading()
        }

    }

}
