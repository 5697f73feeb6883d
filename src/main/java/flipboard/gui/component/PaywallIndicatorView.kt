/*
 * Shows a small icon-and-text label for paywalled content and explains it with a hint popup. The
 * overlay setter recolors the text, icon and background together. The small-variant setter swaps
 * the icon bounds and text size using dimensions read lazily. A tap opens the popup as a
 * dismissible request that is logged. showHintIfNeeded opens it automatically, but only while the
 * view is visible and a global preference still allows it. Both paths clear that preference first,
 * so the automatic hint appears at most once per preference store.
 */
package flipboard.gui.component

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import app.ext.getColorCompat
import app.ext.getDrawableCompat
import app.ext.getThemeAttrData
import flipboard.gui.HintPopup
import flipboard.gui.TooltipLayout
import flipboard.service.GlobalPrefs
import flipboard.toolbox.usage.UsageEvent
import res.ColorRes
import res.DimenRes
import res.DrawableRes
import res.StringRes
import res.ThemeAttr

/**
 * Label marking paywalled content. Tapping it shows a hint popup.
 */
class PaywallIndicatorView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /**
     * Starts false, and Kotlin does not run the setter for the initializer, so the layout's own
     * colors stay until overlay is assigned.
     */
    var overlay: Boolean = false
        set(enableOverlay) {
            field = enableOverlay
            val fgColor = when {
                enableOverlay -> context.getColorCompat(ColorRes.INVERTED)
                else -> context.getThemeAttrData(ThemeAttr.PRIMARY_TEXT)
            }
            setTextColor(fgColor)
            // Tinting the compound icon with the same color keeps the icon and the text matching.
            TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(fgColor))

            val bgColor = when {
                enableOverlay -> context.getColorCompat(ColorRes.OVERLAY_BACKGROUND)
                else -> context.getThemeAttrData(ThemeAttr.BACKGROUND)
            }
            // This only tints the existing background, so the view needs a background drawable
            // from its layout or style for the color to show.
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(bgColor))
        }

    /**
     * Each assignment builds a new icon and replaces the start compound drawable, and it clears
     * the top, end and bottom drawables.
     */
    var useSmallVariant: Boolean = false
        set(useSmallVariant) {
            field = useSmallVariant
            val icon = context.getDrawableCompat(DrawableRes.PAYWALL_ICON)

            val iconSize = if (useSmallVariant) iconSizeSmall else iconSizeRegular
            // Explicit bounds are required because setCompoundDrawablesRelative, unlike its
            // WithIntrinsicBounds variant, uses the drawable's bounds as they are.
            icon.setBounds(0, 0, iconSize, iconSize)
            setCompoundDrawablesRelative(icon, null, null, null)

            val textSize = if (useSmallVariant) textSizeSmall else textSizeRegular
            // getDimension already returns pixels, so the size is applied in px to avoid scaling
            // it a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }

    private fun showHintPopup(autoShow: Boolean) {
        with(GlobalPrefs.getGlobalSharedPrefs()) {
            // Written before showing, so a tap also stops any later automatic hint.
            edit {
                putBoolean(PREF_KEY_AUTO_SHOW_PAYWALL_INDICATOR_HINT, false)
            }
        }
        val popup = HintPopup(
            context,
            this,
            TooltipLayout.Orientation.VERTICAL,
            false,
            callToActionResId = StringRes.PAYWALL_HINT_CALL_TO_ACTION,
            titleResId = StringRes.PAYWALL_HINT_TITLE,
            attachToWindow = autoShow,
        ).apply {
            // An automatically shown popup cannot be dismissed and ignores outside touches. A
            // tapped popup allows both.
            setDismissible(!autoShow)
            setOutsideTouchable(!autoShow)
        }
        popup.show()

        // Only submit a usage event if the user explicitly requested the hint popup.
        if (!autoShow) {
            with(
                UsageEvent.create(
                    UsageEvent.EventAction.tap_action,
                    UsageEvent.EventCategory.general
                )
            ) {
                set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.paywall_indicator)
                submit()
            }
        }
    }

    /**
     * These are resolved on first use, which is the first assignment to useSmallVariant.
     */
    private val iconSizeRegular by lazy {
        context.resources.getDimensionPixelSize(DimenRes.ICON_SIZE_REGULAR)
    }
    private val iconSizeSmall by lazy {
        context.resources.getDimensionPixelSize(DimenRes.ICON_SIZE_SMALL)
    }
    private val textSizeRegular by lazy {
        context.resources.getDimension(DimenRes.TEXT_SIZE_REGULAR)
    }
    private val textSizeSmall by lazy {
        context.resources.getDimension(DimenRes.TEXT_SIZE_SMALL)
    }

    /**
     * Taps go through the same method with autoShow false, so they show the popup whatever the
     * preference says and they log a usage event.
     */
    init {
        setOnClickListener { showHintPopup(autoShow = false) }
    }

    fun showHintIfNeeded() {
        if (visibility == View.VISIBLE) {
            // A missing preference reads as true, so the first visible call shows the hint. After
            // that, showHintPopup has stored false.
            val autoShowHint =
                GlobalPrefs.getGlobalSharedPrefs()
                    .getBoolean(PREF_KEY_AUTO_SHOW_PAYWALL_INDICATOR_HINT, true)

            if (autoShowHint) {
                showHintPopup(autoShow = true)
            }
        }
    }

    companion object {
        private const val PREF_KEY_AUTO_SHOW_PAYWALL_INDICATOR_HINT = "pref_key_auto_show_paywall_indicator_hint"
    }
}
