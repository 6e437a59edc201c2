package com.bravitro.engine.client.ui.notices

import com.bravitro.engine.client.notice2.Alert
import com.bravitro.engine.client.notice2.NoticeLevel

/** Where a notice card stands. */
enum class CardPlacement { InFeed }

/**
 * A notice: its [message] at its [level], with its [actions]. One with a [cardPlacement] is drawn as a card;
 * one without is shown by the [NoticeCenter].
 */
data class Notice(
    val id: String,
    val level: NoticeLevel,
    val message: Alert,
    val cardPlacement: CardPlacement? = null,
    val actions: List<AlertAction> = emptyList(),
    val onDismiss: (() -> Unit)? = null,
) {
    constructor(id: String, level: NoticeLevel, content: NoticeContent, actions: List<AlertAction>, onDismiss: (() -> Unit)?) :
        this(id, level, content.alert(), null, actions, onDismiss)
}
