package app.ext

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable

/*
 * The Context and Intent extensions of AndroidExtensions.kt, for callers that pass the receiver
 * as the first argument.
 */

fun getColorCompat(context: Context, colorRes: Int): Int = context.getColorCompat(colorRes)

fun getDrawableCompat(context: Context, drawableRes: Int): Drawable = context.getDrawableCompat(drawableRes)

fun getThemeAttrData(context: Context, attrRes: Int): Int = context.getThemeAttrData(attrRes)

fun consumeStringExtra(intent: Intent, key: String): String? = intent.consumeStringExtra(key)

fun consumeIntExtra(intent: Intent, name: String, defaultValue: Int): Int = intent.consumeIntExtra(name, defaultValue)
