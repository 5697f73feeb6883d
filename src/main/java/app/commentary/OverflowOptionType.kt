/*
 * Overflow actions; getActionLabelRes must map each to a label.
 */
package app.commentary

enum class OverflowOptionType {

    COPY,
    BLOCK,
    REPORT,
    MUTE,
    REMOVE
}
