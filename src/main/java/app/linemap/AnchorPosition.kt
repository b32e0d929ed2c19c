package app.linemap

/** Corner placement relative to an anchor. */
enum class AnchorPosition { TOP_START, TOP_END, BOTTOM_START, BOTTOM_END }
