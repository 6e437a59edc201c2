/*
 * Keeps two settings-page composable lambdas as lazily created singletons, so callers always
 * receive the same instance. One shows a padded memory-imported status label and the other a
 * disclosure chevron for rows.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.DisclosureIcon
import com.bravitro.engine.client.designsystem.atoms.RowMarkIcon
import com.bravitro.engine.client.strings.UiString

/**
 * Lambda composabili memoizzati per le pagine delle impostazioni.
 */
internal object SettingsPageComposables {

    /** Testo di stato dell'importazione della memoria. */
    val memoryImportedLambda: @Composable () -> Unit by lazy {
        {
            // Strings, spacing and typography are read from composition locals when the lambda
            // composes, not when it is created, so changes to theme or language still apply.
            Text(
                text = LocalStringResolver.current.get(UiString.MEMORY_IMPORTED),
                modifier = Modifier.padding(horizontal = LocalSpacing.current.horizontalPadding, vertical = LocalSpacing.current.verticalPadding),
                style = MaterialTheme.typography.labelMedium
            )
        }
    }

    /** Indicatore chevron per le righe. */
    val chevronLambda: @Composable () -> Unit by lazy { { RowMarkIcon(DisclosureIcon.Chevron) } }
}
