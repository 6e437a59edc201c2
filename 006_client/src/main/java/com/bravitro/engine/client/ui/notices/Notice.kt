package com.bravitro.engine.client.ui.notices

import com.bravitro.engine.client.notice2.Alert
import com.bravitro.engine.client.notice2.NoticeLevel

/** Where a notice card stands. */
enum class CardPlacement { InFeed }

/** A notice shown as a card: its [message] at its [level]. */
data class Notice(val id: String, val level: NoticeLevel, val message: Alert, val cardPlacement: CardPlacement)
