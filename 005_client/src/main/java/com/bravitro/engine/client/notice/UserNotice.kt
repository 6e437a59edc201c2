package com.bravitro.engine.client.notice

import androidx.compose.runtime.Immutable

@Immutable
data class UserNotice(
    val key: String,
    val kind: NoticeKind,
    val message: BannerText,
    val title: BannerText? = null,
    val presentation: NoticePresentation = NoticePresentation.Capsule,
    val actions: List<NoticeAction> = emptyList(),
    val autoDismissMs: Long? = kind.autoDismissMs,
    val onDismiss: (() -> Unit)? = null,
) {
    /**
     * Zero, one or two actions are allowed; a third throws IllegalArgumentException at
     * construction.
     */
    init {
        require(actions.size <= 2) { "A notice carries at most 2 actions: $key" }
    }
}
