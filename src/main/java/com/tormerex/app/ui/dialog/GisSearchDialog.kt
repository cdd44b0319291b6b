/*
 * Opens a full-screen search dialog with a white background that holds an XGisSearchView. It then
 * starts a search with an optional initial query. Unlike the bottom-sheet dialogs, touches outside
 * do not close it, although it stays cancelable.
 */
package com.tormerex.app.ui.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.tormerex.app.R
import com.tormerex.app.ui.view.XDialog
import com.tormerex.app.ui.view.XGisSearchView

class GisSearchDialog(private val activity: Activity) {

    private var dialog: XDialog? = null

    /**
     * defaultSearch defaults to null and is passed to doSearch unchanged; how a null query is
     * handled is up to the view.
     */
    fun show(defaultSearch: String? = null) {

        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.dialog_search, null, false)

        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        val xSearchView = view.findViewById<XGisSearchView>(R.id.xSearchView)

        dialog = XDialog(activity)
            .setContent(view)
            .setGravity(XDialog.GravityType.FULLSCREEN)
            .setHeightPercent(1f) // تغییر درصد ارتفاع
            .setEnterAnimation(XDialog.AnimationType.SLIDE_UP) // تغییر نوع انیمیشن ورود
            .setExitAnimation(XDialog.AnimationType.SLIDE_DOWN) // تغییر نوع انیمیشن خروج
            .setBackgroundVisible(true)
            .setBackgroundCustomColor(ContextCompat.getColor(activity, R.color.white))
            .setDismissOnTouchOutside(false)
            .setHeaderVisible(false)
            .setCancelable(true)

        // hide the progress bar and show the search view
        progressBar.visibility = View.GONE
        xSearchView.visibility = View.VISIBLE

        dialog?.show()
        // The search starts only once the dialog is on screen.
        xSearchView.doSearch(defaultSearch)
    }

    fun dismiss(){
        // Takes no reference to this instance's dialog, so XDialog decides which dialog closes.
        XDialog.dismissTopDialog()
    }
}
