package com.bravitro.engine.client.designsystem.errors

import com.bravitro.engine.api.error.FailureKind
import com.bravitro.engine.client.notice2.Alert
import com.bravitro.engine.client.screens.ScreensFailureMapper
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

/** A failed run as its card tells it. */
internal class MappedFailure(val headline: Alert)

/** Turns a run's failure (its message and kind) into what the failure card shows. */
internal object ErrorMapper {
    /** The message (its label where the status has one), else the kind's text, else "failed". */
    fun map(message: String?, failureType: FailureKind?, localizer: StringResolver): MappedFailure = MappedFailure(
        ScreensFailureMapper.resolveMessage(message, failureType, localizer)?.let(Alert::Text)
            ?: failureType?.let { Alert.Text(localizer.resolve(ScreensFailureMapper.toFailureState(it))) }
            ?: Alert.Label(UiString.CHAT_STATUS_FAILED),
    )
}

internal fun Alert.resolve(localizer: StringResolver): String = text(localizer)
