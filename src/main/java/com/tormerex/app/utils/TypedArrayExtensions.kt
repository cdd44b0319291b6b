package com.tormerex.app.utils

import android.content.Context
import android.content.res.TypedArray

fun TypedArray.getDimensionSp(index: Int, context: Context,
    default: Float = 8f,
): Float {
    // E.g. 32px at density 2 and font scale 1 gives 16sp. The default, in sp, is turned into px
    // first so both paths divide back to sp.
    val scaledDensity = context.resources.displayMetrics.density * context.resources.configuration.fontScale
    val px = getDimension(index, default * scaledDensity)
    return px / scaledDensity
}

fun TypedArray.getDimensionDp(
    index: Int,
    context: Context,
    defaultDp: Float = 0f
): Float {

    val density = context.resources.displayMetrics.density
    // The default is turned into px first so both paths divide back to dp, e.g. defaultDp 4 at
    // density 3 gives 12px, then 4dp.
    val px = getDimension(index, defaultDp * density)
    return px / density
}
