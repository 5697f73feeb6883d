package flipboard.gui.board

/** A titled group of topics and magazines shown by the topic picker. */
typealias TopicPickerGroup = SearchResults
