/*
 * Renders the account settings root, choosing what to draw from the component's current tab. ABOUT
 * gets its own column here so its links open externally, while every other non-MAIN tab is handed
 * to SettingsContent with a back row. MAIN builds the root column of section cards, each wired
 * straight to component calls or to the optional callbacks. A loading state shows only a spinner.
 * AppearanceCard and themeModeLabel are shared with SettingsContent's appearance page.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.LocalPrimaryText
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.designsystem.atoms.DisclosureIcon
import com.bravitro.engine.client.designsystem.atoms.ListRow
import com.bravitro.engine.client.designsystem.atoms.SwitchRow
import com.bravitro.engine.client.designsystem.molecules.SectionCard
import com.bravitro.engine.client.platform.openExternal
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.theme.ThemeMode
import com.russhwolf.settings.Settings
import java.util.Locale

/**
 * The settings root the nav host shows for Routes.Settings: appearance (theme mode, accent, reading size),
 * app language, notifications, away mode, the Profile & Customize row (its page: profile, customize texts, the
 * account-wide memory switch), business profile, memories, sign-out and account deletion,
 * all through [component] (memories also imported from pasted text); with [userKey], the device key registered for the account (masked), a row that
 * opens its own screen through [onOpenUserKey]; with [onOpenHooks] / [onOpenSkills], rows that open the hooks / skills lists.
 */
@Composable
internal fun SettingsScreen(
    component: AccountComponent,
    modifier: Modifier = Modifier,
    userKey: AccountScreen? = null,
    onOpenUserKey: (() -> Unit)? = null,
    onOpenHooks: (() -> Unit)? = null,
    onOpenSkills: (() -> Unit)? = null,
) {
    val res = LocalStringResolver.current
    val spacing = LocalSpacing.current
    val state by component.state.collectAsState()
    // An Error still carries the last loaded content, so the page keeps rendering with an error
    // row; only Loading yields null.
    val content = when (val s = state) {
        is AccountState.Content -> s
        is AccountState.Error -> s.content
        AccountState.Loading -> null
    }
    // The about page (legal links, advice note) is the component's ABOUT tab; back returns to this root.
    val tab by component.getScreenFlow().collectAsState()
    // ABOUT is handled before the general delegation because SettingsContent passes a no-op link
    // handler to AboutPage, while this branch opens links with openExternal and goes back with
    // navigateBack.
    if (tab == Screen.ABOUT) {
        Column(modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(spacing.screenPadding),
            verticalArrangement = Arrangement.spacedBy(spacing.sectionGap)) {
            ListRow(res.resolve(UiText.BACK), onClick = component::navigateBack, mark = null, modifier = Modifier.testTag("engine.about.back"))
            AboutPage(component, onLinkClick = { openExternal(it) }, spacerHeight = spacing.sectionGap)
        }
        return
    }
    // The profile page (profile fields, customize texts, reply language, the account's memory switch) and the memory pages it opens.
    if (tab != Screen.MAIN) {
        // On a non-main page, the SettingsContent back row calls setTab(Screen.MAIN), which brings
        // this screen back to the root column below; the empty onBack is only called from
        // SettingsContent's main page.
        SettingsContent(component, onBack = {}, enhancedPictures = false, withNav = true)
        return
    }
    Column(
        modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(spacing.screenPadding),
        verticalArrangement = Arrangement.spacedBy(spacing.sectionGap),
    ) {
        // return@Column ends only the column's content lambda, so below the spinner nothing else
        // is drawn while loading.
        if (content == null) {
            CircularProgressIndicator()
            return@Column
        }
        (state as? AccountState.Error)?.let {
            // The error row is shown alongside the content; tapping it calls clearError, and the
            // error's message is its description.
            ListRow(res.resolve(UiText.ACTION_FAILED_TRY_AGAIN), onClick = component::clearError, mark = null, description = it.message)
        }
        AppearanceCard(content.appearance, component)
        // The plan the account holds and its allowance (budget.status), as the first-commit main page shows them.
        usageSection(content, component)
        allowanceSection(content, component)
        // The store is remembered with no keys, so one SettingsStore over a new Settings() is
        // built per entry into composition and reused across recompositions.
        val languageStore = remember { SettingsStore("engine", Settings()) }
        SectionCard {
            Text(res.resolve(UiText.SETTINGS_APP_LANGUAGE), style = MaterialTheme.typography.titleMedium)
            // One switch per Language entry, labelled in its own language through
            // getDisplayLanguage with the same locale; a tag like "fr" reads "français". A switch
            // is on when it matches content.uiLanguage. Tapping any switch saves its code, since
            // the lambda ignores the new on/off value.
            Language.entries.forEach { language ->
                val name = Locale.forLanguageTag(language.code).let { it.getDisplayLanguage(it) }
                SwitchRow(name, content.uiLanguage == language.code, { LanguageSettings.saveLanguage(languageStore, language.code) },
                    Modifier.testTag("engine.settings.language.${language.code}"))
            }
        }
        // The notification switch reads and writes the app-wide AppSettings flow, while away mode
        // comes from the component.
        val notify by AppSettings.runNotificationsFlow.collectAsState()
        val away by component.afkMode.collectAsState()
        SectionCard {
            SwitchRow(res.resolve(UiText.SETTINGS_NOTIFY_FINISHED), notify, AppSettings::setRunNotifications,
                Modifier.testTag("engine.settings.notifications"), description = res.resolve(UiText.SETTINGS_NOTIFY_FINISHED_HINT))
            SwitchRow(res.resolve(UiText.SETTINGS_AWAY_MODE), away, component::onAfkToggle, Modifier.testTag("engine.settings.afk_toggle"))
        }
        SectionCard {
            // Setting PROFILE makes the next composition take the delegation branch above, which
            // shows SettingsContent.
            ListRow(res.resolve(UiText.SETTINGS_PROFILE), onClick = { component.setTab(Screen.PROFILE) }, mark = DisclosureIcon.Chevron,
                modifier = Modifier.testTag("engine.settings.profile_row"), description = res.resolve(UiText.SETTINGS_PROFILE_HINT, LocalPrimaryText.current))
        }
        // Shown once business.get answered (a failed load leaves it hidden); each edit is saved after a pause.
        content.business?.let { business ->
            SectionCard {
                Text(res.resolve(UiString.PROFILE_BUSINESS), style = MaterialTheme.typography.titleMedium)
                // Each triple holds a label, the current value and a function that copies the
                // business profile with one field replaced. Every keystroke therefore sends a
                // whole updated profile, and the test tag comes from the label's name, e.g.
                // BUSINESS_NAME gives "engine.settings.business_name".
                listOf(
                    Triple(UiString.BUSINESS_NAME, business.name) { v: String -> business.copy(name = v) },
                    Triple(UiString.BUSINESS_KIND, business.kind) { v: String -> business.copy(kind = v) },
                    Triple(UiString.BUSINESS_LOCATION, business.location) { v: String -> business.copy(location = v) },
                    Triple(UiString.BUSINESS_CUSTOMERS, business.customers) { v: String -> business.copy(customers = v) },
                    Triple(UiString.BUSINESS_TONE, business.tone) { v: String -> business.copy(tone = v) },
                    Triple(UiString.BUSINESS_UNITS, business.units) { v: String -> business.copy(units = v) },
                ).forEach { (label, value, edit) ->
                    OutlinedTextField(
                        value = value,
                        onValueChange = { component.setBusinessProfile(edit(it)) },
                        label = { Text(res.resolve(label)) },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = spacing.medium).testTag("engine.settings.${label.name.lowercase()}"),
                    )
                }
            }
        }
        // A null memory list hides the whole card, while an empty list shows the empty text and
        // still offers the import row.
        content.memories?.let { memories ->
            SectionCard {
                Text(res.resolve(UiText.PROFILE_MEMORIES_TITLE), style = MaterialTheme.typography.titleMedium)
                if (memories.isEmpty()) Text(res.resolve(UiText.PROFILE_MEMORIES_EMPTY, LocalPrimaryText.current))
                memories.forEach { memory ->
                    ListRow(memory.text, modifier = Modifier.testTag("engine.settings.memory.${memory.id}")) {
                        TextButton(onClick = { component.deleteMemory(memory.id) }) { Text(res.resolve(UiText.MEMORY_DELETE)) }
                    }
                }
                // Because `importing` is remembered inside this block, it starts as false again
                // whenever the memories card re-enters composition.
                var importing by remember { mutableStateOf(false) }
                if (importing) {
                    // The sheet's Cancel and Done both reach this lambda, which calls reset on the
                    // import actions and then hides the sheet.
                    MemoryImportSheet(component.importActions) { component.importActions.reset(); importing = false }
                } else {
                    ListRow(res.resolve(UiString.IMPORT_ROW), onClick = { importing = true }, mark = null, modifier = Modifier.testTag("engine.settings.import.open"))
                }
            }
        }
        // The key card shows the key state's error when there is one and the masked key id
        // otherwise.
        userKey?.let { keys ->
            val key by keys.state.collectAsState()
            SectionCard {
                val row = Modifier.testTag("engine.settings.user_key")
                val title = res.resolve(UiText.SETTINGS_ENCRYPTION_KEY)
                // Without onOpenUserKey, the row gets no onClick and is only informational.
                if (onOpenUserKey == null) ListRow(title, row, description = key.error ?: key.maskedKid)
                else ListRow(title, onClick = onOpenUserKey, mark = null, modifier = row, description = key.error ?: key.maskedKid)
            }
        }
        // The hooks and skills rows appear only when their callbacks are given.
        onOpenHooks?.let { open ->
            SectionCard { ListRow(res.resolve(UiText.HOOKS), onClick = open, mark = null, modifier = Modifier.testTag("engine.settings.hooks")) }
        }
        onOpenSkills?.let { open ->
            SectionCard { ListRow(res.resolve(UiText.SKILLS), onClick = open, mark = null, modifier = Modifier.testTag("engine.settings.skills")) }
        }
        SectionCard {
            // Setting ABOUT sends the next composition into the about branch at the top of this
            // function.
            ListRow(res.resolve(UiText.SETTINGS_LEGAL), onClick = { component.setTab(Screen.ABOUT) }, mark = DisclosureIcon.Chevron,
                modifier = Modifier.testTag("engine.settings.about_row"), description = res.resolve(UiText.SETTINGS_ABOUT_HINT))
        }
        // The delete confirmation flag is plain local state, so the dialog does not survive
        // leaving this screen.
        var confirmDelete by remember { mutableStateOf(false) }
        SectionCard {
            // Sign-out takes effect on tap, with no confirmation.
            ListRow(res.resolve(UiText.SIGN_OUT), onClick = component::signOut, mark = null, modifier = Modifier.testTag("engine.settings.sign_out"))
            ListRow(res.resolve(UiText.DELETE_ACCOUNT), onClick = { confirmDelete = true }, mark = null,
                modifier = Modifier.testTag("engine.settings.delete_account"), description = content.deleteAccountError)
            // The spinner stays inside the card while deletingAccount is true; the row's
            // description carries any deletion error.
            if (content.deletingAccount) CircularProgressIndicator()
        }
        if (confirmDelete) {
            // Confirming clears the flag before calling onDeleteAccount, and dismissing or tapping
            // outside only clears it.
            AlertDialog(
                onDismissRequest = { confirmDelete = false },
                title = { Text(res.resolve(UiText.DELETE_ACCOUNT_CONFIRM_TITLE)) },
                text = { Text(res.resolve(UiText.DELETE_ACCOUNT_CONFIRM_BODY)) },
                confirmButton = {
                    TextButton(onClick = { confirmDelete = false; component.onDeleteAccount() }, Modifier.testTag("engine.settings.delete_confirm")) {
                        Text(res.resolve(UiText.DELETE))
                    }
                },
                dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text(res.resolve(UiText.CANCEL)) } },
            )
        }
    }
}

/**
 * The appearance card (the settings' theme section): theme mode, accent swatches and themes, reading size; the
 * settings root shows it, and the settings pages' appearance page.
 */
@Composable
internal fun AppearanceCard(appearance: ThemeMode?, component: SettingsViewModel) {
    val res = LocalStringResolver.current
    SectionCard(Modifier.testTag(UiTestTags.settingsTheme)) {
        Text(res.resolve(UiText.SETTINGS_APPEARANCE), style = MaterialTheme.typography.titleMedium)
        // One switch per ThemeMode, on when it equals `appearance`; a null appearance leaves all
        // three off. A tap always calls onThemeModeChanged with that mode, even if it is already
        // on.
        ThemeMode.entries.forEach { mode ->
            SwitchRow(themeModeLabel(mode), appearance == mode, { component.onThemeModeChanged(mode) },
                Modifier.testTag("engine.settings.theme.${mode.name}"))
        }
        // The accent swatches and themes; the custom one opens its colour dialog first.
        SettingsScreenComposables.columnSlotA(this)
        // The text-size slider sits inside the same card, after the accent rows.
        TextSizePicker()
    }
}

/**
 * The `when` is an exhaustive expression over ThemeMode, so adding a mode will not compile until
 * it has a label here.
 */
@Composable
private fun themeModeLabel(mode: ThemeMode): String = LocalStringResolver.current.resolve(
    when (mode) {
        ThemeMode.System -> UiText.THEME_SYSTEM
        ThemeMode.Light -> UiText.THEME_LIGHT
        ThemeMode.Dark -> UiText.THEME_DARK
    },
)
