package app.ads

/**
 * Example: ad 300 wide at scale 2 against a view 590 wide with tolerance 5 gives 10 <= 20, so it
 * passes.
 */
object ViewabilityCheck {
    /**
     * True when the scaled ad size exceeds the view size by no more than twice the scaled tolerance in both dimensions.
     */
    @JvmStatic
    fun isWithinThreshold(adWidth: Int, adHeight: Int, viewWidth: Int, viewHeight: Int, scale: Float, tolerance: Int) =
        adWidth * scale - viewWidth <= (tolerance * scale * 2) &&
        adHeight * scale - viewHeight <= (tolerance * scale * 2)
}
