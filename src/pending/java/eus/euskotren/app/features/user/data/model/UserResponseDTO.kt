package eus.euskotren.app.features.user.data.model

import ta.c_2

data class UserResponseDTO(
    @c_2("ok")
    val isOk: Int,
    @c_2("identificador")
    val identifier: String,
    @c_2("errorList")
    val errorList: String
)
