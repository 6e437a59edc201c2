/*
 * Holds ready-made composable lambdas for the settings screen, so callers pass the same lambda
 * object on every call instead of building a new one. Most of them draw a single Text whose string
 * is looked up from a UiString key through LocalStringResolver while composing, so the wording
 * follows whatever resolver is current. Others map ThemeMode and VoiceInputMode values to their
 * labels, fill column slots with the pickers, style the error snackbar and build the
 * encryption-key row.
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
import com.bravitro.engine.client.audio.VoiceInputMode
import com.bravitro.engine.client.designsystem.atoms.DisclosureIcon
import com.bravitro.engine.client.designsystem.atoms.ListRow
import com.bravitro.engine.client.designsystem.atoms.RowMarkIcon
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.ThemeMode

/**
 * Composable lambda values used by the settings screen.
 */
internal object SettingsScreenComposables {

    /**
     * Draws a snackbar in the theme's error container colors, with its action kept on the message
     * line; the test tag lets UI tests find it.
     */
    val errorSnackbar: @Composable (SnackbarData) -> Unit = { data ->
        Snackbar(
            snackbarData = data,
            modifier = Modifier.testTag("engine.settings.error"),
            actionOnNewLine = false,
            containerColor = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer,
        )
    }

    /**
     * Takes the RowScope as a parameter and ignores it, so it can be passed where a row-shaped
     * content slot is expected.
     */
    val refreshUsageText: @Composable (RowScope) -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.REFRESH_USAGE))
    }

    val planAndCreditsText: @Composable (RowScope) -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.SETTINGS_PLAN_AND_CREDITS))
    }

    val restorePurchasesText: @Composable (RowScope) -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.RESTORE_PURCHASES))
    }

    val manageSubscriptionText: @Composable (RowScope) -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.MANAGE_SUBSCRIPTION))
    }

    /**
     * Looks up the string each time it composes, so a change of resolver shows the new text on the
     * next composition.
     */
    val languageLabel: @Composable () -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.LANGUAGE))
    }

    val languageLabelCopy: @Composable () -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.LANGUAGE))
    }

    /**
     * The when has no else branch, so adding a ThemeMode value stops this from compiling until it
     * gets a label; for example, Dark resolves THEME_DARK.
     */
    val themeModeText: @Composable (ThemeMode) -> Unit = { mode ->
        Text(
            LocalStringResolver.current.resolve(
                when (mode) {
                    ThemeMode.System -> UiString.THEME_SYSTEM
                    ThemeMode.Light -> UiString.THEME_LIGHT
                    ThemeMode.Dark -> UiString.THEME_DARK
                },
            ),
        )
    }

    /**
     * The ColumnScope argument is unused; each of these three slots only draws its picker.
     */
    val columnSlotA: @Composable (ColumnScope) -> Unit = { _ ->
        AccentPicker()
    }

    val columnSlotB: @Composable (ColumnScope) -> Unit = { _ ->
        BackgroundStylePicker()
    }

    val columnSlotC: @Composable (ColumnScope) -> Unit = { _ ->
        ChromeStylePicker()
    }

    val valueText: @Composable (String) -> Unit = { label ->
        Text(label)
    }

    /**
     * Kotlin's uppercase() does not depend on the device locale, so "beta" always becomes "BETA".
     */
    val uppercaseText: @Composable (String) -> Unit = { label ->
        Text(label.uppercase())
    }

    /**
     * The when covers both modes with no else branch, so a new VoiceInputMode value must get a
     * label before this compiles.
     */
    val voiceInputModeText: @Composable (VoiceInputMode) -> Unit = { mode ->
        Text(
            LocalStringResolver.current.resolve(
                when (mode) {
                    VoiceInputMode.LIVE -> UiString.VOICE_INPUT_LIVE
                    VoiceInputMode.RECORDED -> UiString.VOICE_INPUT_RECORDED
                },
            ),
        )
    }

    /**
     * Shared as the trailing content of the encryption key row below.
     */
    val chevronIcon: @Composable () -> Unit = { RowMarkIcon(DisclosureIcon.Chevron) }

    /**
     * Builds a row with a resolved title, a hint line and the chevron; no click handler is
     * attached here.
     */
    val encryptionKeyField: @Composable (ColumnScope) -> Unit = { _ ->
        ListRow(
            title = LocalStringResolver.current.resolve(UiString.SETTINGS_ENCRYPTION_KEY),
            description = LocalStringResolver.current.resolve(UiString.ENCRYPTION_KEY_HINT),
            trailing = chevronIcon,
        )
    }

    /**
     * This and signOutMenuItem resolve the same SIGN_OUT string.
     */
    val signOutLabel: @Composable (RowScope) -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.SIGN_OUT))
    }

    val signOutMenuItem: @Composable (RowScope) -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.SIGN_OUT))
    }

    val cancelText: @Composable (RowScope) -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.CANCEL))
    }

    /**
     * This title and the body below supply the text for the sign-out confirmation.
     */
    val signOutConfirmTitle: @Composable () -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.SIGN_OUT_CONFIRM_TITLE))
    }

    val signOutConfirmBody: @Composable () -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.SIGN_OUT_CONFIRM_BODY))
    }
}
