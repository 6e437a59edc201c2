package com.bravitro.engine.client.notice

import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.ui.notices.Notice
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet

/**
 * Holds the visible notice queue; each enqueue gets a serial, each reset a new generation.
 */
class NoticeController {
    private val queueFlow = MutableStateFlow(NoticeQueue(generation = 0L, items = emptyList()))
    private val serialCounter = MutableStateFlow(0L)

    val queue: StateFlow<NoticeQueue> = queueFlow.asStateFlow()

    val generation: Long get() = queueFlow.value.generation

    /**
     * Passing the generation read earlier drops this notice if reset() has run since.
     */
    fun enqueue(notice: UserNotice, expectedGeneration: Long? = null) {
        require(notice.presentation != NoticePresentation.InFeed) {
            "An in-feed notice is drawn by its card: ${notice.key}"
        }
        // The serial advances even when the notice is then dropped, so serials can have gaps.
        val serial = serialCounter.updateAndGet { it + 1 }
        val queued = QueuedNotice(serial = serial, notice = notice)
        queueFlow.update { current ->
            // A notice posted for an older generation is ignored after a reset.
            if (expectedGeneration != null && expectedGeneration != current.generation) {
                return@update current
            }
            // A notice with the same key replaces the old one and moves to the end.
            current.copy(
                items = current.items.filterNot { it.notice.key == notice.key } + queued,
            )
        }
    }

    /**
     * Shows a notice of the ui.notices names: the notice of its id replaces the one shown, at the kind of its
     * level; an action's label is the catalogue key of the same name.
     */
    fun show(notice: Notice) = enqueue(
        UserNotice(
            key = notice.id,
            kind = NoticeKind.valueOf(notice.level.name),
            message = BannerText.Alerted(notice.message),
            actions = notice.actions.map { NoticeAction(UiText.valueOf(it.label.name), it.testTag, it.onClick) },
            onDismiss = notice.onDismiss,
        ),
    )

    /**
     * Only this path runs the notice's onDismiss callback, and only if the notice was still
     * queued.
     */
    fun dismiss(tag: String, serial: Long? = null) {
        takeNotice(tag, serial)?.notice?.onDismiss?.invoke()
    }

    fun dismissSerial(tag: String, serial: Long) {
        takeNotice(tag, serial)
    }

    fun dismissTag(tag: String) {
        takeNotice(tag, serial = null)
    }

    fun removeByTagPrefix(prefix: String) {
        queueFlow.update { current ->
            current.copy(
                items = current.items.filterNot { it.notice.key.startsWith(prefix) },
            )
        }
    }

    /**
     * The lambda may rerun under contention, so taken holds the result of the final attempt.
     */
    private fun takeNotice(tag: String, serial: Long?): QueuedNotice? {
        var taken: QueuedNotice? = null
        queueFlow.update { current ->
            val notice = current.items.firstOrNull {
                it.notice.key == tag && (serial == null || it.serial == serial)
            }
            taken = notice
            notice?.let { current.copy(items = current.items - it) } ?: current
        }
        return taken
    }

    private var authSeen = false
    private var accountId: String? = null

    /**
     * Clears the notices when the signed-in account changes (sign-in, sign-out, another account);
     * the first state seen and a token refresh change nothing.
     */
    fun onAuthStateChanged(state: AuthState) {
        if (state is AuthState.Refreshing) return
        val id = (state as? AuthState.SignedIn)?.userId
        if (authSeen && id != accountId) reset()
        authSeen = true
        accountId = id
    }

    /**
     * Bumping the generation makes notices posted for the old one be ignored.
     */
    fun reset() {
        queueFlow.update { current ->
            NoticeQueue(generation = current.generation + 1, items = emptyList())
        }
    }
}
