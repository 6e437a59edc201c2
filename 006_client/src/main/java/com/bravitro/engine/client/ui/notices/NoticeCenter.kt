package com.bravitro.engine.client.ui.notices

import com.bravitro.engine.client.notice.NoticeController
import com.bravitro.engine.client.notice2.Alert
import com.bravitro.engine.client.strings.UiString

/** The notices shown over the app: the root's notice controller, kept in its instance keeper as "NoticeCenter". */
typealias NoticeCenter = NoticeController

/** What a notice says. */
sealed interface NoticeContent {
    fun alert(): Alert

    /** The text of [key]. */
    data class Text(val key: UiString) : NoticeContent {
        override fun alert(): Alert = Alert.Label(key)
    }
}

/** A notice's button: [label], its [testTag], and what a click does. */
data class AlertAction(val label: UiString, val testTag: String, val onClick: () -> Unit)
