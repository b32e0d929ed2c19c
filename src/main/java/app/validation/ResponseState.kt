package app.validation

/** Why a form field was refused: empty, not an e-mail, or not in its format. */
enum class ResponseState { EMPTY, EMAIL, FORMAT }
