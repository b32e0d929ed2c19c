package eus.euskotren.app.features.user.data.model

import ta.c_2

data class UserValidationResponseDTO(
    @c_2("error")
    val error: Int,
    @c_2("validado")
    val isUserValidate: Int,
    @c_2("email_validado")
    val isEmailValidate: Int
)
