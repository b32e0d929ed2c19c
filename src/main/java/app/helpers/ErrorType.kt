package app.helpers

/** The kinds of error the screens tell apart; the name is the error overlay's tag. */
enum class ErrorType {
    SPLASH,
    FAIL_SEND_DATA,
    FAIL_SCHEDULES,
    FAIL_NEXT_DEPARTURES,
    NO_INTERNET,
    USER_ALREADY_EXISTS,
    TIMEOUT,
    FAIL,
    INTERNAL_SERVER
}
