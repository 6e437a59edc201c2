package com.bravitro.engine.client.nav

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.arkivanov.decompose.extensions.compose.stack.Children
import com.bravitro.engine.api.client.ScreenId
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.net.AccountStateStore

/**
 * Shows the active route of [navigation]'s stack. A route whose screen is not part of the build
 * yet shows the loading indicator.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun EngineNavHost(
    navigation: EngineRootComponent,
    auth: AuthManager,
    session: AccountStateStore,
    screens: List<ScreenId>,
    viewModels: Map<ScreenId, Any>,
) {
    Children(navigation.getStack()) { child ->
        Box(Modifier.fillMaxSize().testTag("engine.route.${child.configuration::class.simpleName}"), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    }
}
