package util

/** The entry the user picked in an action list: its position and its title. */
class ActionResult(val position: Int, val title: CharSequence)
