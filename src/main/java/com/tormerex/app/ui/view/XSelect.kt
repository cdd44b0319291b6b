/*
 * Shows a labelled field that opens a bottom sheet listing EnumDTO entries and records the one
 * picked. setItems supplies the list, and selectedIndex into that list is what getSelectedItem
 * reads. Choosing a row in the sheet, or calling setSelectedItem, updates it and the displayed
 * name. A tap on the field hides the keyboard, tints the border with the focused colour and builds
 * a fresh dialog each time. The floating label animates up when a value is shown and down when it
 * is cleared, and the listener set through setOnItemSelectedListener gets each pick from the sheet
 * with its position.
 */
package com.tormerex.app.ui.view

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tormerex.app.R
import com.tormerex.app.core.dto.EnumDTO

class XSelect @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val label: TextView
    private val selectedItem: TextView
    private val border: View

    private var items: List<EnumDTO> = emptyList()
    /**
     * -1 means nothing is selected; getSelectedItem checks the index against the list bounds, so
     * -1 or any index past the end returns null.
     */
    private var selectedIndex: Int = -1
    private var onItemSelected: ((EnumDTO, Int) -> Unit)? = null  // 点击回调
    private val defaultColor: Int
    private val focusedColor: Int


    init {
        LayoutInflater.from(context).inflate(R.layout.view_xselect, this, true)

        label = findViewById(R.id.label)
        selectedItem = findViewById(R.id.selectedItem)
        border = findViewById(R.id.border)
        defaultColor=ContextCompat.getColor(context, R.color.lightgray)
        focusedColor=ContextCompat.getColor(context, R.color.yellow)

        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.XAttributes, 0, 0)
            // The label falls back to an empty string when the attribute is missing.
            label.text = ta.getString(R.styleable.XAttributes_x_label) ?: ""
            ta.recycle()
        }
        // Making the text focusable lets the focus listener below swap the border colour as focus
        // enters or leaves it.
        selectedItem.isFocusable = true
        selectedItem.isFocusableInTouchMode = true
        // The keyboard is hidden and the border turns to the focused colour on every tap, even
        // when the list is empty and no sheet opens.
        this.setOnClickListener {
            //hide the keyboard
            hideKeyboard()
            this.requestFocus()
            updateBorderColor(true)
            showBottomSheet()
            this.requestFocus()

        }
        selectedItem.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                updateBorderColor(true)
            } else {
                updateBorderColor(false)
            }
        }
    }
    private fun clearFocusAndHideKeyboard() {
        // 获取 InputMethodManager
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // 获取当前获取焦点的控件
        val activity = context as? Activity
        val currentFocus = activity?.currentFocus

        if (currentFocus != null) {
            // 清除焦点
            currentFocus.clearFocus()

            // 隐藏键盘
            imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
    }

    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val activity = context as? Activity
        // Only an Activity context with a focused view leads to a keyboard call; otherwise nothing
        // happens.
        val currentFocus = activity?.currentFocus
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }

    }

    /**
     * Both directions run a 200 ms animation on translation and scale; at density 3 the label
     * moves to -33px at 85 percent size, or to +33px at full size.
     */
    private fun updateLabelPosition(hasSelection: Boolean) {
        if (hasSelection) {
            label.animate()
                .translationY(dpToPx(-11f, context))
                .scaleX(0.85f)
                .scaleY(0.85f)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setDuration(200)
                .start()
        } else {
            label.animate()
                .translationY(dpToPx(11f, context))
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setDuration(200)
                .start()
        }
    }

    private fun updateBorderColor(hasFocus: Boolean) {
        val color = if (hasFocus) focusedColor else defaultColor
        // Requires the border view to have a background drawable from the layout, since the tint
        // is applied to it.
        border.background.setTint(color)
    }

    fun dpToPx(dp: Float, context: Context): Float {
        val density = context.resources.displayMetrics.density
        return dp * density
    }

    fun setItems(list: List<EnumDTO>) {
        items = list
    }

    fun getSelectedItem(): EnumDTO? {
        return if (selectedIndex in items.indices) items[selectedIndex] else null
    }

    fun setSelectedItem(data: EnumDTO?) {
        if (data != null) {
            // The match uses EnumDTO equality; a value not in the list gives -1, which clears the
            // selection while the shown text stays as it was, and this overload does not move the
            // label.
            val index = items.indexOf(data)
            selectedIndex = index
            if (index >= 0) {
                 selectedItem.text = items[index].name
            }
        }
    }

    fun setSelectedItem(data: String?) {
         if (data != null) {
             Log.i("selected item :",data)
            // The lookup builds an EnumDTO from the string with a null second argument, so it
            // finds an entry only when EnumDTO's equality matches on what that string fills.
            val index = items.indexOf(EnumDTO(data,null))
            selectedIndex = index
            if (index >= 0) {
                selectedItem.text = items[index].name
                // A found value raises the label; a string not in the list leaves the index at -1
                // and lowers it.
                updateLabelPosition(true)
            }
             else
                 updateLabelPosition(false)
        }
        else {
             // A null value clears the selection, so getSelectedItem returns null, and the label
             // moves down.
             selectedIndex=-1
             updateLabelPosition(false)
         }
    }

    private fun showBottomSheet() {

        // With no items there is nothing to list, so no sheet opens.
        if (items.isEmpty()) return

        // Declared before the adapter so the row click listeners can capture it; showCustomDialog
        // assigns it before any row can be tapped.
        var dialog: BottomSheetDialog? = null

        val recyclerView = RecyclerView(context).apply {
            // These padding values are raw pixels, not dp.
            setPadding(16, 16, 16, 16)
            layoutManager = LinearLayoutManager(context)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): RecyclerView.ViewHolder {
                    val textView = TextView(context).apply {
                        setPadding(32, 24, 32, 24)
                        gravity = Gravity.START
                        // 启用 RTL 文本方向
                        textDirection = TextView.TEXT_DIRECTION_RTL
                        layoutParams = RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }
                    return object : RecyclerView.ViewHolder(textView) {}
                }

                override fun getItemCount(): Int = items.size

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    // Only treat TextView itself as clickable items; no other container layer
                    val textView = holder.itemView as TextView
                    val item = items[position]
                    textView.text = item.name
                    textView.setOnClickListener {
                        // Stores the bound position as the selection, shows its name, closes the
                        // sheet, raises the label, and only then notifies the listener with the
                        // entry and its position.
                        selectedIndex = position
                        selectedItem.text = items[position].name
                        closeDialog(dialog)  // 关闭 Dialog
                        animateLabelUp()
                        // 回调数据
                        onItemSelected?.invoke(items[position], position)
                    }
                }
            }
        }

        dialog = showCustomDialog(recyclerView)

    }

    fun closeDialog(bottomSheetDialog: BottomSheetDialog?) {
        // Setting the behaviour to hidden slides the sheet away first; the dismiss is posted 1000
        // ms later on the main looper, and a null dialog does nothing in either step.
        bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_HIDDEN

        Handler(Looper.getMainLooper()).postDelayed({
            bottomSheetDialog?.dismiss()
        }, 1000)
    }

    fun showCustomDialog(
        childs: RecyclerView
    ):BottomSheetDialog {
         val dialog = BottomSheetDialog(context, R.style.CustomDialogTheme)
         dialog.behavior.isDraggable=true
         val rootView = LayoutInflater.from(context).inflate(R.layout.view_xselect_dialog, null)
         dialog.setContentView(rootView)
        // Taps outside the sheet do not close it, so the close button or a row pick closes it
        // through closeDialog.
        dialog.setCanceledOnTouchOutside(false)

        // 关闭按钮
        val btnClose = rootView.findViewById<ImageView>(R.id.btnClose)
        btnClose.setOnClickListener {
            closeDialog(dialog)
        }

        val body=rootView.findViewById<NestedScrollView>(R.id.bodyRoot)
        // The RecyclerView goes inside the NestedScrollView from the layout; a new one is built
        // for each opening, so rows never carry over from an earlier sheet.
        body.addView(childs)

         // 监听关闭事件
         dialog.setOnDismissListener {
         }

         dialog.show()
     // The returned dialog is the one the row click listeners close.
     return dialog;
    }

    private fun animateLabelUp() {
        updateLabelPosition(true)
    }

    fun setOnItemSelectedListener(callback: (EnumDTO, Int) -> Unit) {
        onItemSelected = callback
    }
}
