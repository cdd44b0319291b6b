/*
 * Builds an overlay panel inside the activity's content view rather than in a separate window,
 * configured through chainable setters and then attached by show(). show() inflates the panel
 * layout and positions it by gravity, optionally adds a dimming view behind it, wires drag
 * gestures for top and bottom panels, runs the enter animation and pushes the instance onto a
 * companion-level stack. dismissTopDialog, the back-key handler installed by addEventAgain, the
 * outside-tap handler and drag release all close dialogs through dismissWithAnimation, which ends
 * in dismiss(). dismiss() removes the views and, unless the dialog was already popped, its stack
 * entry. That stack is shared by every instance across activities.
 */
package com.tormerex.app.ui.view

import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.tormerex.app.R

/**
 * Every instance registers a lifecycle observer at construction when the activity is a
 * LifecycleOwner, so creating one without showing it still ties it to that activity's lifecycle.
 */
class XDialog(private val activity: Activity) {

    private var hasBackground = true
    private var isCancelable = true
    private var showHeader = true
    private var title: String = "Title"
    /**
     * Set by show() to the inflated content container, which is also the focused view, so
     * addEventAgain can attach the back-key listener to the current top dialog.
     */
    var baseContainer: FrameLayout? = null

    private var contentView: View? = null
    private var dialogView: FrameLayout? = null
    private var backgroundView: View? = null

    enum class AnimationType {
        SLIDE_UP, SLIDE_DOWN, FADE_IN, FADE_OUT
    }

    enum class GravityType {
        TOP, BOTTOM, CENTER, FULLSCREEN
    }

    private var gravityType = GravityType.CENTER
    private var enterAnimation = AnimationType.FADE_IN
    private var exitAnimation = AnimationType.FADE_OUT
    /**
     * Fraction of the display height used for non-fullscreen dialogs; 0.5 on a 2000 px display
     * gives 1000 px before clamping, and zero or less falls back to the content view's current
     * height.
     */
    private var heightPercent = 0.5f

    private var customBackgroundColor: Int? = null

    /**
     * Clamp bounds in pixels where 0 disables each bound; when the height is above maxHeight, the
     * minHeight check is skipped.
     */
    private var maxHeight: Int = 0
    private var minHeight: Int = 0

    private var dismissOnTouchOutside = false

    private var onClosedListener: (() -> Unit)? = null

    /**
     * Sequence number given by addTopDialog from the companion counter and used only in log
     * output.
     */
    private var dialogNumber = 1

    fun setCancelable(cancelable: Boolean) = apply { isCancelable = cancelable }
    fun setContent(view: View) = apply { contentView = view }
    fun setGravity(gravity: GravityType) = apply { gravityType = gravity }
    fun setEnterAnimation(anim: AnimationType) = apply { enterAnimation = anim }
    fun setExitAnimation(anim: AnimationType) = apply { exitAnimation = anim }
    fun setHeightPercent(percent: Float) = apply { heightPercent = percent }
    fun setMaxHeight(px: Int) = apply { maxHeight = px }
    fun setMinHeight(px: Int) = apply { minHeight = px }

    fun setBackgroundVisible(visible: Boolean) = apply { this.hasBackground = visible }
    fun setBackgroundCustomColor(color: Int) = apply { this.customBackgroundColor = color }

    fun setHeaderVisible(visible: Boolean) = apply { this.showHeader = visible }
    fun setTitle(text: String) = apply { this.title = text }

    fun setDismissOnTouchOutside(enabled: Boolean) = apply { this.dismissOnTouchOutside = enabled }

    init {
        // The stack is static, so a dialog left on it when its activity is destroyed (e.g. on
        // rotation) is taken off there, or the stack would keep that activity.
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                dialogStack.remove(this@XDialog)
            }
        })
    }

    companion object {
        /**
         * Shared by all instances. The last element is the dialog that the back key and
         * dismissTopDialog act on. show() pushes onto it, and dismissTopDialog or dismiss() take
         * entries off, as does the destruction of a dialog's activity.
         */
        private val dialogStack = mutableListOf<XDialog>()

        /**
         * Only ever incremented, so sequence numbers stay unique for the process even after
         * dialogs leave the stack.
         */
        private var number = 1

        /**
         * Called at the end of show(), after the views are attached, so the top of the stack
         * always has views in the content view.
         */
        fun addTopDialog(dialog: XDialog) {
            dialog.dialogNumber = number
            number++
            dialogStack.add(dialog)

            Log.i("dialog", "addTopDialog -> ${dialog.dialogNumber}")


        }

        /**
         * Puts a back-key listener on the top dialog's baseContainer, which show() gave focus.
         * Only ACTION_UP closes the dialog and returns true; other back events return false. Does
         * nothing when the stack is empty or the container is null.
         */
        fun addEventAgain(){
            if(dialogStack.size > 0){
                Log.i("dialog", "addEventAgain -> add event for back ${dialogStack.last().dialogNumber}")
                dialogStack.last().baseContainer?.apply {
                    setOnKeyListener { v, keyCode, event ->
                        if(keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP){
                            Log.i("dialog", "addEventAgain -> dismissTopDialog ${dialogStack.lastOrNull()?.dialogNumber}")
                            XDialog.dismissTopDialog()
                            true
                        }else{
                            false
                        }
                    }
                }
            }
        }

        /**
         * Pops the top dialog and animates it out, returning true. A top dialog set with
         * setCancelable(false) stays, though true is still returned. Returns false when the stack
         * is empty.
         */
        fun dismissTopDialog() : Boolean {
            return if(dialogStack.isNotEmpty()){
                val dialog = dialogStack.last()
                // Returning before the removal keeps a non-cancelable dialog on top, so every
                // further back press lands on it again.
                if (!dialog.isCancelable) return true

                dialogStack.removeAt(dialogStack.lastIndex)

                Log.i("dialog", "dismissTopDialog -> ${dialog.dialogNumber}")

                // Marks the pop so the dismiss() reached at the end of the exit animation skips
                // removing the entry a second time.
                dialog.removedFromStack = true

                dialog.dismissWithAnimation()

                true
            }else{
                false
            }
        }

    }

    /**
     * The content view is looked up before the early return, and the dimming view is added before
     * the panel root so it sits underneath the panel.
     */
    fun show() {
        val container = activity.findViewById<ViewGroup>(android.R.id.content)

        // A second call while attached does nothing; dismiss() clears dialogView so the same
        // instance can be shown again.
        if (dialogView != null) return

        val root = FrameLayout(activity).apply {

            // Width fills the parent and height wraps; the mapping below sets the root's gravity
            // within the content view, with FULLSCREEN using FILL.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = when (gravityType) {
                    GravityType.TOP -> Gravity.TOP
                    GravityType.BOTTOM -> Gravity.BOTTOM
                    GravityType.CENTER -> Gravity.CENTER
                    GravityType.FULLSCREEN -> Gravity.FILL
                }
            }
        }
        dialogView = root

        backgroundView = if (hasBackground) {
            View(activity).apply {
                setBackgroundColor(customBackgroundColor ?: Color.parseColor("#20000000"))
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                // Because a click listener is set, taps on the dim area are consumed even when
                // dismissOnTouchOutside is false, so they do not reach views beneath it.
                setOnClickListener {
                    if (dismissOnTouchOutside) {
                        dismissWithAnimation()
                    }
                }
            }
        } else null

        val inflater = LayoutInflater.from(activity)
        // Inflated with root only for layout params and not attached yet, so the start state for
        // the enter animation is set before the views are added.
        val dialogLayout = inflater.inflate(R.layout.view_xdialog, root, false)
        val contentContainer = dialogLayout.findViewById<FrameLayout>(R.id.contentContainer)
        contentView?.let {
            // A dismissed dialog shown again still has its content in the old container.
            (it.parent as? ViewGroup)?.removeView(it)
            contentContainer.addView(it)
        }

        when (gravityType) {
            GravityType.TOP -> {
                contentContainer.background = ContextCompat.getDrawable(activity, R.drawable.background_xdialog_rounded_bottom)
            }

            GravityType.BOTTOM -> {
                contentContainer.background = ContextCompat.getDrawable(activity, R.drawable.background_xdialog_rounded_top)
            }

            GravityType.CENTER -> {
                contentContainer.background = ContextCompat.getDrawable(activity, R.drawable.background_xdialog_rounded_center)
            }

            GravityType.FULLSCREEN -> {
                contentContainer.background = ContextCompat.getDrawable(activity, R.drawable.background_xdialog_rounded_none)
            }
        }

        val displayHeight = activity.resources.displayMetrics.heightPixels

        // FULLSCREEN always takes the full display height. Others are clamped next, e.g. 0.5 of
        // 2000 px is 1000 px, and with maxHeight 800 it becomes 800 px.
        var normalDialogHeight = if (gravityType != GravityType.FULLSCREEN) {
            if (heightPercent > 0f) (displayHeight * heightPercent).toInt() else contentView!!.height
        } else {
            displayHeight
        }

        if (maxHeight > 0 && normalDialogHeight > maxHeight) {
            normalDialogHeight = maxHeight
        } else if (minHeight > 0 && normalDialogHeight < minHeight) {
            normalDialogHeight = minHeight
        }

        // This value only sets the enter offset; it is not applied to any layout params. The
        // fallback is the container's height, which is 0 before layout, and then no start offset
        // is set.
        val dialogHeight = if (normalDialogHeight > 0) normalDialogHeight else contentContainer.height

        if (dialogHeight > 0) {
            when (enterAnimation) {
                AnimationType.FADE_IN -> contentContainer.alpha = 0f
                // SLIDE_UP starts a full dialog height below the resting place, SLIDE_DOWN the
                // same distance above; the posted animation at the end brings translationY back to
                // 0.
                AnimationType.SLIDE_UP -> contentContainer.translationY = dialogHeight.toFloat()
                AnimationType.SLIDE_DOWN -> contentContainer.translationY = -dialogHeight.toFloat()
                else -> {}
            }
        }

        backgroundView?.let { container.addView(it) }
        root.addView(dialogLayout)
        container.addView(root)

        // Pads the root by the system bar insets on every insets dispatch; requestApplyInsets asks
        // for a pass now that the root has been added.
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            val sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(sysBars.left, sysBars.top, sysBars.right, sysBars.bottom)
            insets
        }
        ViewCompat.requestApplyInsets(root)

        // swipeThreshold is a quarter of the content height, read again at each touch down since
        // it is 0 before the first layout. For example, 800 px gives 200 px.
        val dialogHeightForDismiss = contentContainer.height
        var startY = 0f
        var startHeight = 0
        var hasMoved = false

        var resized = 0

        // Upper bound for drag resizing, 90 percent of the display height, e.g. 1800 px on a 2000
        // px display.
        val maxHeightDrag = (activity.resources.displayMetrics.heightPixels * 0.9f).toInt()


        var swipeThreshold = dialogHeightForDismiss / 4
        contentContainer.apply {
            // Only TOP and BOTTOM panels get a touch listener; CENTER and FULLSCREEN panels cannot
            // be dragged.
            if(gravityType == GravityType.TOP || gravityType == GravityType.BOTTOM) {
                setOnTouchListener { v, event ->
                    val deltaY = event.rawY - startY
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            startY = event.rawY
                            startHeight = contentContainer.height
                            // A 600 px panel gives a threshold of 150 px.
                            swipeThreshold = startHeight / 4
                            hasMoved = false
                            true
                        }

                        MotionEvent.ACTION_MOVE -> {
                            when (gravityType) {
                                GravityType.TOP -> {
                                    // کشیدن به سمت پایین: تغییر ارتفاع
                                    if (deltaY > 0) {
                                        // Grows from the height at touch down by the drag
                                        // distance, e.g. 400 px plus 120 px gives 520 px, capped
                                        // at maxHeightDrag.
                                        val newHeight = (startHeight + deltaY).toInt()
                                        val limitedHeight = newHeight.coerceAtMost(maxHeightDrag)
                                        contentContainer.layoutParams.height = limitedHeight
                                        contentContainer.requestLayout()
                                        hasMoved = true
                                    } else if (deltaY < 0) { // کشیدن به سمت بالا برای بستن
                                        contentContainer.translationY = deltaY
                                        hasMoved = true
                                    }
                                }

                                GravityType.BOTTOM -> {
                                    // کشیدن به سمت بالا: تغییر ارتفاع
                                    if (deltaY < 0) {
                                        // An upward drag has a negative deltaY, so subtracting it
                                        // grows a bottom panel, e.g. 400 px minus -100 px gives
                                        // 500 px.
                                        val newHeight = (startHeight - deltaY).toInt()
                                        val limitedHeight = newHeight.coerceAtMost(maxHeightDrag)
                                        contentContainer.layoutParams.height = limitedHeight
                                        contentContainer.requestLayout()
                                        hasMoved = true
                                    } else if (deltaY > 0) { // کشیدن به سمت پایین برای بستن
                                        contentContainer.translationY = deltaY
                                        hasMoved = true
                                    }
                                }

                                else -> false
                            }
                            // Every move is consumed so this listener keeps receiving the rest of
                            // the gesture.
                            true
                        }

                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            if (hasMoved) {
                                when (gravityType) {
                                    GravityType.TOP -> {
                                        // A drag past the threshold toward the panel's closing
                                        // edge dismisses it, one past the threshold the other way
                                        // calls animateHeight toward maxHeightDrag, and anything
                                        // shorter animates translationY back to 0 over 200 ms.
                                        if (deltaY < -swipeThreshold) {
                                            dismissWithAnimation()
                                        } else if (deltaY > swipeThreshold) {
                                            animateHeight(contentContainer, maxHeightDrag) { resized = 1 }
                                        } else {
                                            contentContainer.animate().translationY(0f).setDuration(200).start()
                                        }
                                    }

                                    GravityType.BOTTOM -> {
                                        if (deltaY > swipeThreshold) {
                                            dismissWithAnimation()
                                        } else if (deltaY < -swipeThreshold) {
                                            animateHeight(contentContainer, maxHeightDrag) { resized = 1 }
                                        } else {
                                            contentContainer.animate().translationY(0f).setDuration(200).start()
                                        }
                                    }

                                    else -> false
                                }
                            }
                            true
                        }

                        else -> false
                    }
                }
            }
        }

        // Posted so it runs after the views are attached, animating from the start alpha and
        // offset set above to full opacity and zero offset over 300 ms.
        contentContainer.post {
            contentContainer.animate()
                .setDuration(300)
                .alpha(1f)
                .translationY(0f)
                .start()
        }

        // Focus lets the key listener that addEventAgain sets on baseContainer receive the back
        // key.
        contentContainer.isFocusableInTouchMode = true
        contentContainer.requestFocus()
        baseContainer = contentContainer

        // Cleared before the push so a dialog popped by dismissTopDialog and shown again has its
        // new entry removed by its next dismiss().
        removedFromStack = false
        addTopDialog(this)

    }

    // Height animation is currently a no-op.
    private fun animateHeight(view: View, targetHeight: Int, onEnd: (() -> Unit)? = null) {
    }


    /**
     * Set by dismissTopDialog after it has already popped this dialog from the stack, and cleared
     * by the next show().
     */
    var removedFromStack = false

    /**
     * Fades the panel over 250 ms, also sliding it by its own height for SLIDE_UP or SLIDE_DOWN,
     * then calls dismiss(). Returns at once if the dialog is not shown; the dimming view is not
     * animated and is removed together with the panel.
     */
    private fun dismissWithAnimation() {
        Log.i("dialog", "dismissWithAnimation -> ${dialogNumber}")

        val root = dialogView ?: return
        val contentContainer = root.findViewById<FrameLayout>(R.id.contentContainer)
        if (contentContainer != null) {
            val translationY = when (exitAnimation) {
                AnimationType.SLIDE_UP -> -contentContainer.height.toFloat()
                AnimationType.SLIDE_DOWN -> contentContainer.height.toFloat()
                else -> 0f
            }
            contentContainer.animate()
                .setDuration(250)
                .alpha(0f)
                .translationY(translationY)
                .withEndAction { dismiss() }
                .start()
        }
    }

    /**
     * When true, dismiss() leaves the views and stack entry in place and only runs the close
     * listener.
     */
    var useMultipeTime = false

    /**
     * Removes the panel root and dimming view from the content view and clears both so show() can
     * run again, then drops the stack entry unless dismissTopDialog already did. The close
     * listener runs in every case, even if the dialog was never shown.
     */
    fun dismiss() {
        Log.i("dialog", "dismiss -> ${dialogNumber}")

        if(!useMultipeTime) {
            val container = activity.findViewById<ViewGroup>(android.R.id.content)
            dialogView?.let {
                container.removeView(it)
                dialogView = null
            }
            backgroundView?.let {
                container.removeView(it)
                backgroundView = null
            }
            if(!removedFromStack){
                dialogStack.remove(this)
            }
        }
        onClosedListener?.invoke()
    }

    /**
     * Invoked from dismiss(), so when closing goes through dismissWithAnimation it fires after the
     * exit animation ends.
     */
    fun setOnCloseFinishedListener(listener: () -> Unit) = apply {
        onClosedListener = listener
    }
}
