/*
 * Stand-in for the platform's own Apple sign-in button: the native button and its sign-in service
 * are not rebuilt here, so this is a plain labelled button that hands the click on unchanged.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.strings.UiText

@Composable
internal fun PlatformAppleSignInButton(onClick: () -> Unit, enabled: Boolean, modifier: Modifier) {
    OutlinedButton(onClick = onClick, enabled = enabled, modifier = modifier.testTag(UiTestTags.signInApple)) {
        Text(LocalStringResolver.current.resolve(UiText.SIGN_IN_WITH_APPLE))
    }
}
