package com.bravitro.engine.client.auth

import com.bravitro.engine.client.storage.DesktopPaths
import io.github.jan.supabase.auth.user.UserSession
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking

class SessionPersistenceTest {
    init {
        // The secrets live under a throw-away home, not the user's.
        System.setProperty("user.home", Files.createTempDirectory("cnet-home").toString())
        runCatching { DesktopPaths.installIdentity("cnettest", "Cnet Test") }
    }

    private val session = UserSession(
        accessToken = "access-1",
        refreshToken = "refresh-1",
        expiresIn = 3600,
        tokenType = "bearer",
        user = null,
    )

    @Test
    fun aSavedSessionSurvivesARestartOnThisMachineAndOnlyForItsBackend() = runBlocking {
        SafeSessionManager("desktop", "http://127.0.0.1:8787").saveSession(session)

        // A new manager stands for the next start of the program.
        val restored = SafeSessionManager("desktop", "http://127.0.0.1:8787").loadSessionOrNull()
        assertEquals(session.refreshToken, restored?.refreshToken)
        assertEquals(session.accessToken, restored?.accessToken)

        // A session stored for another backend is dropped.
        assertNull(SafeSessionManager("desktop", "http://127.0.0.1:9999").loadSessionOrNull())
        assertNull(SafeSessionManager("desktop", "http://127.0.0.1:8787").loadSessionOrNull())
    }
}
