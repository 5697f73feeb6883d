package res

/**
 * Colour resource ids, by the names the code uses.
 * Java callers read the same fields as statics.
 */
object ColorRes {
    @JvmField val ACTION_BLUE = R.color.action_blue
    @JvmField val INVERTED = R.color.inverted
    @JvmField val OVERLAY_BACKGROUND = R.color.overlay_background
    @JvmField val TWITTER = R.color.twitter
    @JvmField val accent = R.color.accent
    @JvmField val tileColorFirst = R.color.tile_color_first
    @JvmField val tileColorSecond = R.color.tile_color_second
    @JvmField val tileColorThird = R.color.tile_color_third
    @JvmField val tileColorFourth = R.color.tile_color_fourth
    @JvmField val link = R.color.link
}
