package app.transit2

/** The direction a line runs between two stops: the backend's `sentido`. */
enum class LineDirection(val code: Int) {
    FORWARD(1),
    BACKWARD(2);

    companion object {
        fun fromCode(code: Int): LineDirection = if (code == BACKWARD.code) BACKWARD else FORWARD
    }
}
