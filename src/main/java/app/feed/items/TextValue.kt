package app.feed.items

/**
 * Holds an optional text value.
 */
class TextValue(val value: String?)
