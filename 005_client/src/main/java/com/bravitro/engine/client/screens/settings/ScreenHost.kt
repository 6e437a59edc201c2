package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.GlassAlertDialog

/** The settings screen's pieces that other screens show as well. */
object ScreenHost {
    /**
     * The account deletion entry: a button that asks for confirmation before [onDelete] runs,
     * disabled while [isDeleting], with the last [error] under it.
     */
    @Composable
    fun showDeletion(isDeleting: Boolean, error: String?, onDelete: () -> Unit) {
        val resolver = LocalStringResolver.current
        var confirming by remember { mutableStateOf(false) }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            TextButton(
                onClick = { confirming = true },
                enabled = !isDeleting,
                modifier = Modifier.testTag("engine.account.delete"),
            ) {
                Text(resolver.resolve(UiText.DELETE_ACCOUNT), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelMedium)
            }
            if (error != null) {
                Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }
        if (confirming) {
            GlassAlertDialog(
                onDismissRequest = { confirming = false },
                confirmButton = {
                    TextButton(onClick = { confirming = false; onDelete() }) { Text(resolver.resolve(UiText.DELETE)) }
                },
                dismissButton = {
                    TextButton(onClick = { confirming = false }) { Text(resolver.resolve(UiText.CANCEL)) }
                },
                title = { Text(resolver.resolve(UiText.DELETE_ACCOUNT_CONFIRM_TITLE)) },
                text = { Text(resolver.resolve(UiText.DELETE_ACCOUNT_CONFIRM_BODY)) },
            )
        }
    }
}
