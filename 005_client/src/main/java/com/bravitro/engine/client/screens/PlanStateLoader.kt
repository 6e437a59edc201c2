/*
 * Runs the plan fetch and the project chats load at the same time in the given scope, then fills
 * the shared references in a fixed order. The plan comes first. Then, after an account check and
 * an optional placeholder screen state, come the sessions, the first writable session id and the
 * file list.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.screens.state.LoadState
import java.util.concurrent.atomic.AtomicReference
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * 플랜과 프로젝트 채팅 목록을 동시에 불러온다. 플랜을 받으면 계정이 바뀌었는지 확인하고,
 * 아직 내용이 없으면 화면 상태를 채운 뒤, 채팅 목록과 첫 쓰기 가능 세션 id,
 * 화면의 파일 목록을 각 참조에 기록한다.
 */
internal class PlanStateLoader(
    private val plan: AtomicReference<PlanDto?>,
    private val service: PlanService,
    private val sessions: AtomicReference<List<SessionSummary>?>,
    private val latestSessionId: AtomicReference<String?>,
    private val spilledRef: AtomicReference<List<String>?>,
    private val chatsError: AtomicReference<String?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val deferredPlan: Deferred<PlanDto> =
            scope.async(block = PlanFetchAction(service))

        // Started before the plan is awaited, so both requests are in flight together.
        val deferredChats: Deferred<List<SessionSummary>> =
            scope.async(block = ProjectChatsLoader(service, chatsError))

        plan.set(deferredPlan.await())

        // Throwing CancellationException makes a result that belongs to another account end the
        // work as a cancellation rather than as an error.
        if (!service.accountGuard().isCurrentAccount()) throw CancellationException("Account changed")

        // Only a non-Content state is replaced, so a screen that already shows content keeps its
        // tasks.
        if (service.state().value !is LoadState.Content) {
            service.state().value = LoadState.Content(
                ProjectDetailUi(
                    id = plan.get()!!.id,
                    title = plan.get()!!.title,
                    tasks = persistentListOf(),
                    isRefreshing = true,
                    loadingMoreSessions = false,
                    repoUrl = plan.get()!!.repoUrl,
                ),
            )
        }

        sessions.set(deferredChats.await())
        // Null when the list is empty or every session is read-only.
        latestSessionId.set(sessions.get()!!.firstOrNull { !it.readOnly }?.sessionId)

        val current = (service.state().value as? LoadState.Content)?.data
        // Reads the state after the placeholder step, so the list is empty only when the state is
        // not Content.
        spilledRef.set(current?.files ?: emptyList())
    }
}
