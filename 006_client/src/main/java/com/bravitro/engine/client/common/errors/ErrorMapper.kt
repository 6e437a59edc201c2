package com.bravitro.engine.client.common.errors

import com.bravitro.engine.client.net.isSignInUnreachable
import com.bravitro.engine.client.notice2.Alert
import com.bravitro.engine.client.strings.UiString

/** Turns a failure into the text a sheet shows. */
internal object ErrorMapper {
    /** An unreachable server reads as offline; else the failure's own message, else [fallback]. */
    fun map(e: Throwable, fallback: UiString): Alert = when {
        isSignInUnreachable(e) -> Alert.ActionMessage(UiString.OFFLINE_TITLE)
        !e.message.isNullOrBlank() -> Alert.Builder(e.message!!)
        else -> Alert.ActionMessage(fallback)
    }
}
