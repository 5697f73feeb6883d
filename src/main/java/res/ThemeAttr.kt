package res

/**
 * Theme attributes that hold plain colours, read with getThemeAttrData.
 * Java callers read the same fields as statics.
 */
object ThemeAttr {
    @JvmField val PRIMARY_TEXT = R.attr.themePrimaryText
    @JvmField val SECONDARY_TEXT = R.attr.themeSecondaryText
    @JvmField val BACKGROUND = R.attr.themeBackground
}
