package zentafen.dialog

/**
 * The screen that opened the flip dialog: the dialog's name for [CreateMagazineListener], which
 * creates a magazine when the user asks for a new one and hears where the item was flipped.
 */
typealias FlipComposeListener = CreateMagazineListener
