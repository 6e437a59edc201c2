/*
 * Two composables turn the secure-storage state in AuthManager into notices. SecureStorageNotice
 * shows a banner with a retry button when the status carries a message and no listener is waiting.
 * Retry runs AuthManager.probeSecureStorage in a coroutine, and the button is disabled while the
 * probe runs. SecureStorageWaitingNotice follows the first waiting listener. It shows a waiting
 * notice without a cancel action, then shows it again with one after a delay. When no listener
 * remains, it dismisses the notice.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.ui.notices.AlertAction
import com.bravitro.engine.client.ui.notices.Notice
import com.bravitro.engine.client.ui.notices.NoticeCenter
import com.bravitro.engine.client.ui.notices.NoticeContent
import com.bravitro.engine.client.notice2.NoticeLevel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The same id is used for both forms of the waiting notice and for the dismiss call.
 */
private const val waitingId = "secure-storage.waiting"

@Composable
fun SecureStorageNotice(modifier: Modifier = Modifier) {
    val status by AuthManager.status.collectAsState()
    val authListeners by AuthManager.listeners.collectAsState()
    val strings = LocalStringResolver.current
    val scope = rememberCoroutineScope()
    // This flag persists across recompositions and disables retry while a probe is running.
    val probing = remember { mutableStateOf(false) }
    // All state reads and remember calls come before these early returns, so they run the same way
    // on every composition.
    if (authListeners.isNotEmpty()) return
    val source = status?.message ?: return
    NoticeBanner(
        status = RunStatus.Stalled,
        message = strings.resolve(source),
        modifier = modifier,
        testTag = "engine.secure_storage.notice",
        action = NoticeAction(
            label = strings.resolve(UiString.RETRY),
            onClick = {
                probing.value = true
                scope.launch {
                    // The flag is reset in finally, so the button is enabled again even if the
                    // probe throws or is cancelled.
                    try {
                        AuthManager.probeSecureStorage()
                    } finally {
                        probing.value = false
                    }
                }
            },
            testTag = "engine.secure_storage.retry",
            enabled = !probing.value
        )
    )
}

@Composable
fun SecureStorageWaitingNotice(center: NoticeCenter) {
    LaunchedEffect(center) {
        // Only a change in the first request restarts the block. collectLatest cancels a pending
        // delay, so a request that has left the head never gets a cancel action.
        AuthManager.listeners
            .map { it.firstOrNull() }
            .distinctUntilChanged()
            .collectLatest { request ->
                if (request == null) {
                    center.dismiss(waitingId)
                    return@collectLatest
                }
                center.show(waitingNotice(request.message, false))
                // The cancel action is offered only once the request has waited long enough.
                delay(AuthManager.waitTimeout - AuthManager.cancelLeadTime)
                // Cancel appears cancelLeadTime before the timeout (with a 15 s waitTimeout and a
                // 5 s cancelLeadTime, after 10 s).
                center.show(waitingNotice(request.message, true))
            }
    }
}

/**
 * The cancellable form adds a single action that calls AuthManager.stopWaiting.
 */
private fun waitingNotice(message: UiString, cancellable: Boolean): Notice {
    val level = NoticeLevel.Info
    val content = NoticeContent.Text(message)
    val actions = if (cancellable) {
        listOf(
            AlertAction(
                UiString.CANCEL,
                "engine.secure_storage.waiting_cancel",
                AuthManager::stopWaiting
            )
        )
    } else {
        emptyList()
    }
    return Notice(
        waitingId,
        level,
        content,
        actions = actions,
        onDismiss = null
    )
}
