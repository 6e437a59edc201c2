package com.bravitro.engine.client.screens

import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.SessionExpiredException
import com.bravitro.engine.client.screens.state.LoadState
import com.bravitro.engine.client.strings.UiText
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * 프로젝트 채팅 목록을 불러온다. 취소·세션 만료·일반 범주 오류는 그대로 던지고,
 * 그 밖의 실패는 경고로 남긴 뒤 안내 문구를 [statusRef]에 기록하고
 * 화면에 이미 있는 목록(없으면 빈 목록)을 돌려준다.
 */
internal class ProjectChatsLoader(
    private val service: PlanService,
    private val statusRef: AtomicReference<String?>,
) : suspend (CoroutineScope) -> List<SessionSummary> {

    override suspend fun invoke(scope: CoroutineScope): List<SessionSummary> {
        return try {
            service.fetchProjectChats()
        } catch (e: Exception) {
            // Cancellation must be rethrown so structured concurrency can stop this coroutine.
            // Session expiry is also passed up rather than hidden behind the fallback list.
            if (e is CancellationException || e is SessionExpiredException) {
                throw e
            }
            if (e is ApiException && e.isGenericCategoryError) throw e
            // Any other failure keeps the screen usable. It records a message and reuses the
            // projects already shown, or an empty list if there are none.
            service.logger().w(e) { "project chats unavailable" }
            statusRef.set(service.textResolver().resolve(UiText.PROJECT_SECTION_UNAVAILABLE))
            (service.state().value as? LoadState.Content)?.data?.sessions ?: emptyList()
        }
    }
}
