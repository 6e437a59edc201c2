package com.bravitro.engine.client.screens

import com.bravitro.engine.client.strings.UiText

/** Recovery actions that can be offered to the user, each with its label. */
enum class RecoveryAction(val label: UiText) {
    /**
     * Declaration order is the enum's ordinal order; reordering changes ordinal and compareTo
     * results.
     */
    CONTACT_SUPPORT(UiText.CONTACT_SUPPORT),
    USE_DIFFERENT_ACCOUNT(UiText.USE_DIFFERENT_ACCOUNT),
    RESTORE(UiText.RESTORE_PURCHASES),
    TRY_AGAIN(UiText.RETRY),
    CHECK_AGAIN(UiText.PURCHASE_CHECK_AGAIN),
}
