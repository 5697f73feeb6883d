package util

import android.app.Activity
import android.view.View
import app.ext.DimensionUtils

/** The activity this view is shown in. */
val View.activity: Activity
    get() = DimensionUtils.findActivity(context) ?: throw IllegalStateException("View is not attached to an activity")
