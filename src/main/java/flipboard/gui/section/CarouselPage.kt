package flipboard.gui.section

/** A page of a carousel that is told when it becomes the shown page and when it stops being it. */
interface CarouselPage {
    fun setCarouselPageActive(active: Boolean)
}
