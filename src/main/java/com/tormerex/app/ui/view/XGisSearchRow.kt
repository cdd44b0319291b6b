/*
 * Search result row holding title, region, address and a navigation icon. Callers fill the texts
 * and keep the backing SearchItemDTO in the row, and showNavigationButton decides whether tapping
 * the row opens that item's location in a map.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.tormerex.app.R
import com.tormerex.app.data.dto.gis.SearchItemDTO
import com.tormerex.app.utils.NavigationUtil
import com.tormerex.app.utils.getActivity

class XGisSearchRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tvTitle: TextView
    private val tvRegion: TextView
    private val tvAddress: TextView
    private val btnNavigate: XFontIcon


    /**
     * Read only when the row is clicked, so it can be set before or after showNavigationButton.
     */
    private var searchItem : SearchItemDTO?=null
    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.view_xgis_search_row, this, true)
        tvTitle = findViewById(R.id.tvTitle)
        tvRegion = findViewById(R.id.tvRegion)
        tvAddress = findViewById(R.id.tvAddress)
        btnNavigate = findViewById(R.id.btnNavigate)
    }

    fun getSearchItem(): SearchItemDTO? = searchItem

    fun setSearchItem(searchItem: SearchItemDTO?) {
        this.searchItem = searchItem
    }

    fun setTitle(value: String) {
        tvTitle.text = value
    }

    fun setRegionAndNeighbourhood(region: String, neighbourhood: String) {
        // The neighbourhood comes first and blank parts are dropped: ("Center", "Park") gives
        // "Park - Center", and ("Center", " ") gives "Center".
        val regionNeighbourhood = listOf(neighbourhood, region)
            .filter { it.isNotBlank() }
            .joinToString(" - ")
        tvRegion.text = regionNeighbourhood
    }

    fun setAddress(value: String) {
        tvAddress.text = value
    }

    fun showNavigationButton(show: Boolean) {
        btnNavigate.visibility = if (show) View.VISIBLE else View.GONE

        if (btnNavigate.visibility == View.VISIBLE)
            // The listener goes on the whole row, not on btnNavigate, and hiding the button clears
            // it.
            setOnClickListener {
                val activity = context.getActivity()
                if(activity != null)
                {
                    // Does nothing without an item, a location or an activity. The y coordinate is
                    // passed before x.
                    if (searchItem?.location != null)
                        NavigationUtil.openMap(
                            searchItem?.location?.y ?: 0.0,
                            searchItem?.location?.x ?: 0.0,
                            activity
                        )
                }
            }
        else
            setOnClickListener(null)

    }
    fun setOnNavigationClickListener(listener: (View) -> Unit) {
        // Fires only when the icon itself is tapped, separately from the row listener.
        btnNavigate.setOnClickListener { listener(it) }
    }
}
