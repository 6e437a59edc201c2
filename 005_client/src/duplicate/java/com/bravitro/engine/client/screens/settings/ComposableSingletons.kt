/*
 * Supplies fixed composable content for the settings UI: an error-styled snackbar, text labels for
 * row and button slots, enum-to-label mappers, wrappers around the section composables, an
 * encryption-key row and sign-out confirmation text. Callers pass these values where a composable
 * slot is expected instead of writing a new lambda. Most of them look up
 * LocalStringResolver.current each time they compose, so they must run inside a composition that
 * provides that local. Their scope parameters are ignored and only decide which slot type each
 * value fits.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.DisclosureIcon
import com.bravitro.engine.client.designsystem.atoms.ListRow
import com.bravitro.engine.client.designsystem.atoms.RowMarkIcon
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.ThemeMode
import com.bravitro.engine.client.audio.VoiceInputMode

/**
 * Non-capturing `@Composable` lambdas used by the settings screen, held as
 * singletons so each one is allocated once and reused by every call site.
 */
internal object ComposableSingletons {

    /**
     * Uses the error container colour pair, and the test tag lets UI tests find the error
     * snackbar; the SnackbarData supplies the message and action.
     */
    val snackbarLambda: @Composable (SnackbarData) -> Unit =
        { data: SnackbarData ->
            Snackbar(
                data,
                modifier = Modifier.testTag("engine.settings.error"),
                containerColor = MaterialTheme.colorScheme.errorContainer,
                contentColor = MaterialTheme.colorScheme.onErrorContainer,
            )
        }

    /**
     * Strings resolve through LocalStringResolver.current, so each label follows the
     * resolver provided in the current composition.
     */
    val refreshUsageLambda: @Composable (RowScope) -> Unit =
        { _ ->
            Text(LocalStringResolver.current.resolve(UiText.REFRESH_USAGE))
        }

    /**
     * The RowScope receiver is unused, so this fits any row-scoped slot such as button content.
     */
    val planAndCreditsLambda: @Composable (RowScope) -> Unit =
        { _ ->
            Text(LocalStringResolver.current.resolve(UiText.SETTINGS_PLAN_AND_CREDITS))
        }

    val restorePurchasesLambda: @Composable (RowScope) -> Unit =
        { _ ->
            Text(LocalStringResolver.current.resolve(UiText.RESTORE_PURCHASES))
        }

    val manageSubscriptionLambda: @Composable (RowScope) -> Unit =
        { _ ->
            Text(LocalStringResolver.current.resolve(UiText.MANAGE_SUBSCRIPTION))
        }

    /**
     * Composes with no parameters, for slots like a list item headline.
     */
    val languageLabel: @Composable () -> Unit =
        {
            Text(LocalStringResolver.current.resolve(UiText.LANGUAGE))
        }

    /**
     * Resolves the same LANGUAGE key as languageLabel, so both show identical text.
     */
    val languageSummaryLabel: @Composable () -> Unit =
        {
            Text(LocalStringResolver.current.resolve(UiText.LANGUAGE))
        }

    /**
     * The when is an expression and so must be exhaustive, so a new ThemeMode value fails
     * compilation until it gets a key here.
     */
    val themeModeLambda: @Composable (ThemeMode) -> Unit =
        { mode: ThemeMode ->
            val key = when (mode) {
                ThemeMode.System -> UiText.THEME_SYSTEM
                ThemeMode.Light -> UiText.THEME_LIGHT
                ThemeMode.Dark -> UiText.THEME_DARK
            }
            Text(LocalStringResolver.current.resolve(key))
        }

    /**
     * Adapts the section composable to a ColumnScope slot signature without using the scope.
     */
    val sectionOneLambda: @Composable (ColumnScope) -> Unit =
        { _: ColumnScope ->
            SettingsSectionOne()
        }

    val sectionTwoLambda: @Composable (ColumnScope) -> Unit =
        { _: ColumnScope ->
            SettingsSectionTwo()
        }

    val sectionThreeLambda: @Composable (ColumnScope) -> Unit =
        { _: ColumnScope ->
            SettingsSectionThree()
        }

    /**
     * Shows the caller's string as given, with no resolver lookup.
     */
    val sizeLabelLambda: @Composable (String) -> Unit =
        { label ->
            Text(label)
        }

    /**
     * Kotlin's uppercase() ignores the device locale, so "sound" always becomes "SOUND".
     */
    val uppercaseLabelLambda: @Composable (String) -> Unit =
        { title ->
            Text(title.uppercase())
        }

    /**
     * Maps each voice mode to its label key; like the theme mapper, a new enum constant breaks
     * compilation until a branch is added.
     */
    val voiceInputModeLambda: @Composable (VoiceInputMode) -> Unit =
        { mode: VoiceInputMode ->
            val key = when (mode) {
                VoiceInputMode.LIVE -> UiText.VOICE_INPUT_LIVE
                VoiceInputMode.RECORDED -> UiText.VOICE_INPUT_RECORDED
            }
            Text(LocalStringResolver.current.resolve(key))
        }

    /** Trailing chevron shown on the encryption key row. */
    val chevronIconLambda: @Composable () -> Unit =
        {
            RowMarkIcon(icon = DisclosureIcon.Chevron)
        }

    /**
     * The label and the hint value come from separate keys; the divider and the shared chevron
     * slot finish the row.
     */
    val encryptionKeyFieldLambda: @Composable (ColumnScope) -> Unit =
        { _: ColumnScope ->
            ListRow(
                label = LocalStringResolver.current.resolve(UiText.SETTINGS_ENCRYPTION_KEY),
                value = LocalStringResolver.current.resolve(UiText.ENCRYPTION_KEY_HINT),
                showDivider = true,
                trailing = chevronIconLambda,
            )
        }

    val signOutLambda: @Composable (RowScope) -> Unit =
        { _ ->
            Text(LocalStringResolver.current.resolve(UiText.SIGN_OUT))
        }

    /**
     * Resolves the same SIGN_OUT key as signOutLambda.
     */
    val signOutButtonLambda: @Composable (RowScope) -> Unit =
        { _ ->
            Text(LocalStringResolver.current.resolve(UiText.SIGN_OUT))
        }

    val cancelLambda: @Composable (RowScope) -> Unit =
        { _ ->
            Text(LocalStringResolver.current.resolve(UiText.CANCEL))
        }

    /**
     * Title and body of the sign-out confirmation, each resolved when composed.
     */
    val signOutTitleLambda: @Composable () -> Unit =
        {
            Text(LocalStringResolver.current.resolve(UiText.SIGN_OUT_CONFIRM_TITLE))
        }

    val signOutBodyLambda: @Composable () -> Unit =
        {
            Text(LocalStringResolver.current.resolve(UiText.SIGN_OUT_CONFIRM_BODY))
        }
}
