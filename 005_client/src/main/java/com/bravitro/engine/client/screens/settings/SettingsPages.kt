/*
 * Builds the settings screens in Compose: the main settings list, the collapsible Advanced card,
 * the profile customize page, the memories list, the About page and a one-time memory notice
 * dialog. Each composable reads text through LocalStringResolver and LocalPrimaryText, draws from
 * an AccountState.Content snapshot, and sends every user action to SettingsViewModel through
 * setUserProfile, setTab, clearMemories, deleteMemory or openMemoryChat, whose updated state comes
 * back as the next snapshot. Profile edits copy the current UserProfileDto with one field changed
 * and submit the whole copy, so each edit callback is remembered with the dto as a key and
 * rebuilds when it changes. Short-lived UI flags live in Compose state, while the notice's seen
 * mark is stored in Settings.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.LocalPrimaryText
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.screens.settings.AccountState.Content
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.GlassAlertDialog
import com.russhwolf.settings.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.designsystem.molecules.SectionCard
import com.bravitro.engine.client.screens.EditableOutlinedTextField
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.WindowWidths
import com.bravitro.engine.client.theme.constrainedWidth
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Dp
import com.bravitro.engine.client.designsystem.atoms.labelOnEdge
import com.bravitro.engine.client.designsystem.molecules.onTextEdge
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import com.bravitro.engine.client.designsystem.atoms.ListRow
import com.bravitro.engine.client.designsystem.atoms.DisclosureIcon
import com.bravitro.engine.client.designsystem.atoms.SwitchRow
import com.bravitro.engine.client.designsystem.molecules.CardBlock
import com.bravitro.engine.client.strings.StringResolver
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.client.screens.ConfirmDialog
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.TextButton
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.theme.Spacing
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bravitro.engine.client.designsystem.atoms.RowMarkIcon

/**
 * Collects AppSettings.runNotificationsFlow as Compose state, so the card recomposes with the new
 * value each time the flow emits, and hands that value with the resolver to
 * notificationsCardContent.
 */
@Composable
private fun NotificationsCard() {
    val remember = LocalStringResolver.current
    val runNotifications by AppSettings.runNotificationsFlow.collectAsState()
    com.bravitro.engine.client.designsystem.molecules.SectionCard(
        modifier = Modifier.testTag("engine.settings.notifications"),
    ) {
        notificationsCardContent(remember, runNotifications, this)
    }
}

/**
 * Collapsible "Advanced" card; the rows below it are shown only while it is expanded.
 */
@Composable
internal fun AdvancedSection(
    content: Content,
    component: SettingsViewModel,
    onPrivacy: (String) -> Unit,
    enhancedPictures: Boolean,
    workflowPickerOptional: Boolean,
) {
    val remember = LocalStringResolver.current
    // rememberSaveable keeps the expanded state across activity recreation, provided the value
    // returned by createCollapsedState can be saved. It starts from whatever createCollapsedState
    // returns.
    val expanded = rememberSaveable { createCollapsedState() }
    // A click anywhere on the card flips the expanded state through toggleAdvancedExpanded.
    com.bravitro.engine.client.designsystem.molecules.SectionCard(modifier = Modifier.testTag("engine.settings.advanced"), onClick = {
        expanded.toggleAdvancedExpanded()
    }) {
        advancedSectionContent(remember, expanded, this)
    }

    // The extra rows are emitted after the card as its siblings, not inside it, so they are laid
    // out by the caller's container directly below the card.
    if (expanded.value) {
        // The divider is drawn only when workflowPickerOptional is true. The options after it do
        // not depend on that flag.
        if (workflowPickerOptional) advancedDivider()
        advancedOptions(content, component, onPrivacy, enhancedPictures)
        // workflowPicker is composed only when content.voiceInput is non-null, and it receives
        // that non-null value.
        content.voiceInput?.let { workflowPicker(it, component) }
        profileSubtitleRow(component)
    }
}

/** Name, city and occupation joined by ' · ', skipping blank parts; null when nothing remains. */
private fun profileSubtitle(dto: UserProfileDto): String? {
    // The trim removes the joining space when one name part is empty. For example, firstName ""
    // and lastName "Lee" give "Lee", and two empty parts give "", which the filter then drops.
    val name = "${dto.firstName} ${dto.lastName}".trim()
    // For example, name "Ana Lee", city "Lyon" and a blank occupation give "Ana Lee · Lyon". When
    // all parts are blank the join is "", and ifBlank turns it into null, so SettingsMainPage
    // falls back to the profile hint.
    return listOf(name, dto.city, dto.occupation)
        .filter { it.isNotBlank() }
        .joinToString(" · ")
        .ifBlank { null }
}

/** Width-capped, scrollable column for a settings page body. */
@Composable
private fun SettingsPageColumn(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val padding = LocalSpacing.current
    // Modifier order matters here. The horizontal padding sits outside the scroll area.
    // constrainedWidth and the top padding come after verticalScroll, so they apply to the
    // scrolled content, and the top gap scrolls away with the first section.
    Column(
            modifier =
                                    modifier
                                            .padding(horizontal = padding.horizontalPadding)
                                            .fillMaxSize()
                                            .verticalScroll(rememberScrollState())
                                            .constrainedWidth(WindowWidths.Medium)
                            .padding(top = padding.sectionTop),
            verticalArrangement = Arrangement.spacedBy(padding.sectionGap),
            content = content,
    )
}

/** A tappable list row that drills into a child page from Settings. */
@Composable
private fun NavigationRowCard(
        title: String,
        summary: String,
        testTag: String,
        onClick: () -> Unit,
) {
    SectionCard(
            modifier = Modifier.testTag(testTag),
            onClick = onClick,
    ) { navigationRowContent(title, summary) }
}

/**
 * The UiText overload is used by profileFieldsSection for its four single-line fields, each capped
 * at 80 characters.
 */
@Composable
private fun ProfileField(
        label: UiText,
        value: String,
        max: Int,
        testTag: String,
        onValueChange: (String) -> Unit,
) {
    val resolver = LocalStringResolver.current
    // The label is resolved to a String through LocalStringResolver, and this overload always
    // renders a single-line field.
    ProfileField(
            label = resolver.resolve(label),
            value = value,
            max = max,
            singleLine = true,
            testTag = testTag,
            onValueChange = onValueChange,
    )
}

/**
 * Both profile field overloads end here, so the length cap is enforced in one place.
 */
@Composable
private fun ProfileField(
        label: String,
        value: String,
        max: Int,
        singleLine: Boolean,
        testTag: String,
        onValueChange: (String) -> Unit,
) {
    val modifier = Modifier.fillMaxWidth().testTag(testTag)
    // The wrapper cuts every edit to max characters before it reaches the caller. For example,
    // with max 80, pasting 100 characters passes on only the first 80. remember is keyed on both
    // the callback and the limit, so a new callback or a new limit rebuilds the wrapper.
    val onTruncatingChange = remember(onValueChange, max) { { next: String -> onValueChange(next.take(max)) } }

    EditableOutlinedTextField(
            value = value,
            onValueChange = onTruncatingChange,
            modifier = modifier,
            label = { Text(label) },
            singleLine = singleLine,
            maxLines = if (singleLine) 1 else 3,
    )
}

/**
 * Sends the whole dto to setUserProfile unchanged.
 */
private fun SettingsViewModel.submit(dto: UserProfileDto) {
    setUserProfile(dto)
}

private fun SettingsViewModel.showProfile() {
    // Switches the view model's tab to Screen.PROFILE. SettingsMainPage uses it for the profile
    // row's click.
    setTab(Screen.PROFILE)
}

private fun SettingsViewModel.clearSelection() {
    // Passes null to onThemeModeChanged. SettingsMainPage wires this as the readingSettings click.
    onThemeModeChanged(null)
}

private fun SettingsViewModel.showAbout() {
    setTab(Screen.ABOUT)
}

/**
 * Read-only alias for value on any State<Boolean>.
 */
private val State<Boolean>.flag: Boolean
    get() = value

/**
 * This accessor and the three after it (flagAlt, toggle, expanded) each read and write the state's
 * value directly. Choosing one name over another changes nothing.
 */
private var MutableState<Boolean>.flag: Boolean
    get() = value
    set(next) {
        value = next
    }

private var MutableState<Boolean>.flagAlt: Boolean
    get() = value
    set(next) {
        value = next
    }

private var MutableState<Boolean>.toggle: Boolean
    get() = value
    set(next) {
        value = next
    }

private var MutableState<Boolean>.expanded: Boolean
    get() = value
    set(next) {
        value = next
    }

/**
 * Stores the seen mark first, then sets the passed state to false. MemoryNotice passes its visible
 * state here, so the false hides the dialog in the current composition, and the stored true keeps
 * it from showing when the dialog is composed again later.
 */
internal fun markMemoryNoticeSeen(settings: Settings, seen: MutableState<Boolean>) {
    settings.putBoolean(PROFILE_MEMORY_NOTICE_KEY, true)
    seen.flagAlt = false
}

/**
 * MemoryNotice reads this same key as a string literal, so the two strings must stay equal for the
 * seen mark to be found.
 */
private const val PROFILE_MEMORY_NOTICE_KEY = "profile.memory_notice_seen"

/**
 * Lays out the main settings list from top to bottom: the profile row and profile sections, usage,
 * allowance, reading, notifications, account, the remaining main-page rows, the legal row and
 * section, and account deletion. A bottom spacer of bottomSpacing ends the list.
 */
@Composable
internal fun SettingsMainPage(
  contentState: Content,
  profileState: SettingsViewModel,
  onEvent: (String) -> Unit,
  showProfile: Boolean,
  showPersonalization: Boolean,
  bottomSpacing: Dp,
) {
  val resolver = LocalStringResolver.current
  NavigationRowCard(
    title = resolver.resolve(UiText.SETTINGS_PROFILE),
    summary = profileSubtitle(contentState.profile) ?: resolver.resolve(UiText.SETTINGS_PROFILE_HINT, LocalPrimaryText.current),
    testTag = "engine.settings.profile_row",
    onClick = remember(profileState) { { profileState.showProfile() } },
  )
  profileHeader(contentState, profileState)
  usageSection(contentState, profileState)
  allowanceSection(contentState, profileState)
  readingSettings(onClick = remember(profileState) { { profileState.clearSelection() } })
  NotificationsCard()
  accountSection(profileState)
  // Only this call receives onEvent, showProfile and showPersonalization. The sections before it
  // get just the content and the view model.
  settingsMainPage(contentState, profileState, onEvent, showProfile, showPersonalization)
  NavigationRowCard(
    title = resolver.resolve(UiText.SETTINGS_LEGAL),
    summary = resolver.resolve(UiText.SETTINGS_ABOUT_HINT),
    testTag = "engine.settings.about_row",
    onClick = remember(profileState) { { profileState.showAbout() } },
  )
  legalSection(contentState, profileState)
  Column(
    modifier = Modifier.onTextEdge(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    // The deletion control sits in its own Column with onTextEdge, so it lines up with the
    // edge-aligned text rather than with the cards.
    ScreenHost.showDeletion(
      isDeleting = contentState.deletingAccount,
      error = contentState.deleteAccountError,
      onDelete = remember(profileState) { DeleteAccountAction(profileState) },
    )
  }
  // The spacer reserves bottomSpacing of space after the last section.
  Spacer(Modifier.height(bottomSpacing))
}

/**
 * Each field's callback copies the current dto with one field replaced. For example, typing "A"
 * into the first name while lastName is "Lee" submits a dto with firstName "A" and lastName still
 * "Lee". Keying remember on dto rebuilds the callbacks after each profile update, so a later edit
 * never copies an older dto and undoes an earlier change.
 */
@Composable
private fun profileFieldsSection(
  dto: UserProfileDto,
  profileState: SettingsViewModel,
) {
  ProfileField(
    label = UiText.PROFILE_FIRST_NAME,
    value = dto.firstName,
    max = 80,
    testTag = "engine.profile.first_name",
    onValueChange = remember(profileState, dto) { { v -> profileState.setUserProfile(dto.copy(firstName = v)) } },
  )
  ProfileField(
    label = UiText.PROFILE_LAST_NAME,
    value = dto.lastName,
    max = 80,
    testTag = "engine.profile.last_name",
    onValueChange = remember(profileState, dto) { { v -> profileState.setUserProfile(dto.copy(lastName = v)) } },
  )
  ProfileField(
    label = UiText.PROFILE_CITY,
    value = dto.city,
    max = 80,
    testTag = "engine.profile.city",
    onValueChange = remember(profileState, dto) { { v -> profileState.setUserProfile(dto.copy(city = v)) } },
  )
  ProfileField(
    label = UiText.PROFILE_OCCUPATION,
    value = dto.occupation,
    max = 80,
    testTag = "engine.profile.occupation",
    onValueChange = remember(profileState, dto) { { v -> profileState.setUserProfile(dto.copy(occupation = v)) } },
  )
}

/**
 * profileCustomizePage is the only member here with internal visibility. Because it is a member
 * extension on ColumnScope, a caller needs both a column scope and SettingsPages as a receiver,
 * for example through with(SettingsPages).
 */
internal object SettingsPages {

    // Free-text fields of the profile customize card.
    @Composable
    private fun ColumnScope.profileTextFields(
        res: StringResolver,
        mainName: String,
        dto: UserProfileDto,
        model: SettingsViewModel,
    ) {
        // The two free-text fields allow 1500 characters and up to three visible lines. Both
        // labels are filled in with the primary text.
        ProfileField(
            label = res.resolve(UiText.PROFILE_KNOW_ABOUT_YOU, mainName),
            value = dto.aboutMe,
            max = 1500,
            singleLine = false,
            onValueChange = remember(model, dto) {
                { v -> model.setUserProfile(dto.copy(aboutMe = v)) }
            },
            testTag = "engine.profile.about_me",
        )
        ProfileField(
            label = res.resolve(UiText.PROFILE_HOW_TO_REPLY, mainName),
            value = dto.replyStyle,
            max = 1500,
            singleLine = false,
            onValueChange = remember(model, dto) {
                { v -> model.setUserProfile(dto.copy(replyStyle = v)) }
            },
            testTag = "engine.profile.reply_style",
        )
    }

    @Composable
    private fun ColumnScope.memorySection(
        res: StringResolver,
        dto: UserProfileDto,
        model: SettingsViewModel,
        mainName: String,
    ) {
        // Turning the switch submits a copy of the dto with memory set to the new value. The
        // switch is always enabled.
        SwitchRow(
            title = res.resolve(UiText.PROFILE_MEMORY),
            checked = dto.memory,
            onCheckedChange = remember(model, dto) {
                { enabled -> model.setUserProfile(dto.copy(memory = enabled)) }
            },
            modifier = Modifier.testTag("engine.profile.memory"),
            description = res.resolve(UiText.PROFILE_MEMORY_HINT, mainName),
            enabled = true,
        )
        // Switches the view model's tab to Screen.MEMORIES.
        ListRow(
            title = res.resolve(UiText.PROFILE_MEMORY_MANAGE),
            onClick = remember(model) { { model.setTab(Screen.MEMORIES) } },
            mark = DisclosureIcon.Chevron,
            modifier = Modifier.testTag("engine.profile.memory.manage"),
        )
    }

    // Content of the profile customize page; the memory card is shown only when memories are loaded.
    @Composable
    internal fun ColumnScope.profileCustomizePage(
        state: AccountState.Content,
        model: SettingsViewModel,
        sectionSpacing: Dp,
    ) {
        // The page order is: the about-you card, renderProfileFields, the customize card, the
        // default reply language row, and the memory card. A spacer of sectionSpacing closes the
        // page.
        val res = LocalStringResolver.current
        val mainName = LocalPrimaryText.current
        val dto = state.profile
        TitledCard(
            title = res.resolve(UiText.PROFILE_ABOUT_YOU),
            subtitle = res.resolve(UiText.PROFILE_OPTIONAL_HINT, mainName),
        ) { profileFieldsSection(dto, model) }
        ScreenHost.renderProfileFields(state, model)
        TitledCard(
            title = res.resolve(UiText.PROFILE_CUSTOMIZE),
            modifier = Modifier.testTag("engine.profile.customize"),
        ) { profileTextFields(res, mainName, dto, model) }
        ScreenHost.renderProfileRow(state, model, UiText.PROFILE_DEFAULT_REPLY_LANGUAGE)
        // The memory card is hidden only when memories is null. An empty list still shows it, so
        // the memory switch and the manage row stay reachable.
        if (state.memories != null) {
            SectionCard {
                memorySection(res, dto, model, mainName)
            }
        }
        Spacer(Modifier.height(sectionSpacing))
    }

    @Composable
    private fun ColumnScope.memoryFullWarning(res: StringResolver, mainName: String) {
        Text(
            text = res.resolve(UiText.MEMORY_FULL, mainName),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.error,
        )
    }

    @Composable
    private fun ColumnScope.memoriesFullCard(res: StringResolver, mainName: String) {
        CardBlock { memoryFullWarning(res, mainName) }
    }

    @Composable
    private fun ColumnScope.emptyMemoriesText(res: StringResolver, mainName: String) {
        Text(
            text = res.resolve(UiText.PROFILE_MEMORIES_EMPTY, mainName),
            style = MaterialTheme.typography.bodyLarge,
        )
    }

    @Composable
    private fun ColumnScope.emptyMemoriesCard(res: StringResolver, mainName: String) {
        CardBlock { emptyMemoriesText(res, mainName) }
    }

    @Composable
    private fun RowScope.clearAllMemoriesText(res: StringResolver) {
        Text(
            text = res.resolve(UiText.MEMORY_CLEAR_ALL),
            color = MaterialTheme.colorScheme.error,
        )
    }

    private fun MutableState<Boolean>.enable() = setFlag(this, true)

    // Closes the confirmation and clears all memories.
    private fun SettingsViewModel.confirmClearAll(state: MutableState<Boolean>) {
        setFlag(state, false)
        clearMemories()
    }

    private fun MutableState<Boolean>.hide() = setFlag(this, false)

    private fun createMutableFlag(): MutableState<Boolean> = mutableStateOf(false)
}

/** The memories list with per-memory actions and a clear-all with confirm. */
@Composable
internal fun ColumnScope.MemoriesColumn(
    content: AccountState.Content,
    orchestrator: SettingsViewModel,
    bottomPadding: Dp,
) {
    val strings = LocalStringResolver.current
    val defaultString = LocalPrimaryText.current
    // A null memories list is treated the same as an empty one, so the empty-state card is shown.
    val memories = content.memories ?: emptyList()
    // rememberSaveable keeps an open clear-all confirmation open across activity recreation.
    var clearConfirm by rememberSaveable { mutableStateOf(false) }
    Text(
        strings.resolve(UiText.MEMORIES_HINT, defaultString),
        modifier = Modifier.onTextEdge(),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )

    // The full warning depends only on memoriesFull. It is shown above the list whether or not the
    // list is empty.
    if (content.memoriesFull) {
        SectionCard(modifier = Modifier.testTag("engine.profile.memories.full")) {
            Icon(Icons.Outlined.WarningAmber, contentDescription = null)
            Text(
                strings.resolve(UiText.MEMORY_FULL, defaultString),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }

    // With no memories there is nothing to clear, so the clear-all button is offered only in the
    // else branch.
    if (memories.isEmpty()) {
        SectionCard {
            Text(
                strings.resolve(UiText.PROFILE_MEMORIES_EMPTY, defaultString),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    } else {
        // orchestrator is a SettingsViewModel, so each call resolves to the MemoryCard overload
        // that takes a SettingsViewModel.
        memories.forEach { memory ->
            MemoryCard(memory, orchestrator)
        }
        val openClearConfirm = { clearConfirm = true }
        OutlinedButton(
            onClick = openClearConfirm,
            modifier = Modifier.testTag("engine.profile.memories.clear"),
        ) {
            Icon(Icons.Outlined.DeleteSweep, contentDescription = null)
            Text(
                strings.resolve(UiText.MEMORY_CLEAR_ALL),
                modifier = Modifier.padding(start = 8.dp),
            )
        }
    }

    // The dialog is checked outside the list branches. Once opened, it stays up even if the list
    // becomes empty underneath it.
    if (clearConfirm) {
        // Confirming first calls clearMemories and then closes the dialog. Dismissing only closes
        // it.
        val onConfirmClear = {
            orchestrator.clearMemories()
            clearConfirm = false
        }
        val onDismissClear = { clearConfirm = false }
        ConfirmDialog(
            title = strings.resolve(UiText.MEMORY_CLEAR_TITLE),
            body = strings.resolve(UiText.MEMORY_CLEAR_BODY, defaultString),
            confirmLabel = strings.resolve(UiText.MEMORY_CLEAR_ALL),
            onConfirm = onConfirmClear,
            onDismiss = onDismissClear,
            destructive = true,
            confirmTag = "engine.profile.memories.clear.confirm",
        )
    }

    Spacer(Modifier.height(bottomPadding))
}

@Composable
private fun MemoryCard(memory: UserMemoryDto, orchestrator: AccountComponent) {
    val strings = LocalStringResolver.current
    SectionCard {
        Text(memory.text, style = MaterialTheme.typography.bodyMedium)
        if (memory.sessionId != null) {
            val openChatClick = remember(memory, orchestrator) { { orchestrator.openMemoryChat(memory.sessionId) } }
            OutlinedButton(
                onClick = openChatClick,
                modifier = Modifier.testTag("engine.profile.memories.newchat"),
            ) {
                Text(strings.resolve(UiText.MEMORY_OPEN_CHAT))
            }
        }
        val deleteClick = remember(memory, orchestrator) { { orchestrator.deleteMemory(memory.id) } }
        IconButton(
            onClick = deleteClick,
            modifier = Modifier.testTag("engine.profile.memories.delete"),
        ) {
            Icon(
                Icons.Outlined.Delete,
                contentDescription = strings.resolve(UiText.MEMORY_DELETE),
            )
        }
    }
}

/**
 * Memory card: the memory text, the quote, then "Open chat" (or a note that
 * the chat was deleted) under it. The delete icon sits at the row's trailing
 * edge and is lifted by the same offset that is taken off the row's end padding.
 */
@Composable
private fun MemoryCard(
    dto: UserMemoryDto,
    profileState: SettingsViewModel,
) {
    val resolver = LocalStringResolver.current
    val spacing = LocalSpacing.current
    // How far the delete icon is lifted; also taken off the row's end padding.
    val contentOffset = (spacing.iconLarge / 2) +
        (spacing.hairline / 2f)

    Row(
        modifier = Modifier.padding(start = spacing.horizontalPadding, top = spacing.verticalPadding / 2, end = spacing.horizontalPadding - contentOffset),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(spacing.itemSpacing),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = dto.text,
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                text = resolver.format(UiText.MEMORY_YOU_SAID, dto.quote),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // No chat to open once its session is deleted.
            if (dto.sessionDeleted) {
                Text(
                    text = resolver.resolve(UiText.MEMORY_FROM_DELETED_CHAT),
                    modifier = Modifier.padding(vertical = spacing.small),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            } else {
                // Zero content padding lines the button's label up with the texts above it.
                TextButton(
                    onClick = { profileState.openMemoryChat(dto.sessionId) },
                    modifier = Modifier.testTag(UiTestTags.memoryChatKey(dto.id)),
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                ) {
                    Text(resolver.resolve(UiText.MEMORY_OPEN_CHAT))
                }
            }
        }

        IconButton(
            onClick = { profileState.deleteMemory(dto.id) },
            modifier = Modifier
                .offset(y = -contentOffset)
                .testTag(UiTestTags.memoryDeleteKey(dto.id)),
        ) {
            Icon(Icons.Outlined.Delete, resolver.resolve(UiText.MEMORY_DELETE))
        }
    }
}

@Composable
internal fun AboutPage(
    profileState: SettingsViewModel,
    onLinkClick: (String) -> Unit,
    spacerHeight: Dp,
) {
    // The page heading is the primary text itself, drawn as a headline on the text edge.
    Text(
        text = LocalPrimaryText.current,
        modifier = Modifier.onTextEdge(),
        style = MaterialTheme.typography.headlineSmall,
    )

    // LegalSection is wrapped by OnboardingFetchData together with onLinkClick and false.
    OnboardingFetchData(onLinkClick, false) {
        LegalSection(profileState = profileState)
    }

    val resolver = LocalStringResolver.current
    // The advice note is filled in with the primary text and carries a test tag of its own.
    Text(
        text = resolver.format(UiText.ABOUT_NOT_PROFESSIONAL_ADVICE, LocalPrimaryText.current),
        modifier = Modifier.onTextEdge().testTag("engine.about.advice_note"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )

    SettingsNote()

    Spacer(Modifier.height(spacerHeight))
}

@Composable
fun MemoryNotice(
    settings: Settings,
    flavorMemoryAvailable: suspend () -> Boolean,
) {
    val resolver = LocalStringResolver.current
    // Stays visible until the notice has been confirmed once.
    val visible = remember { mutableStateOf(!settings.getBoolean("profile.memory_notice_seen", false)) }
    // Once the notice has been confirmed, nothing below composes, so flavorMemoryAvailable is never run again
    // while this instance stays in composition.
    if (!visible.value) return
    // needed starts false, so nothing is drawn until flavorMemoryAvailable has finished and
    // returned true.
    var needed by remember { mutableStateOf(false) }
    // Keyed on Unit, so flavorMemoryAvailable runs once each time this enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        needed = flavorMemoryAvailable()
    }
    // The dialog stays hidden until flavorMemoryAvailable returns true. A false result does not mark
    // the notice seen, so it runs again the next time this is composed.
    if (!needed) return
    val deviceMemory = LocalPrimaryText.current
    // Dismissing the dialog from outside marks the notice seen directly. The OK button uses
    // DismissNoticeAction built from the same settings and visible state.
    AlertDialog(
        onDismissRequest = { markMemoryNoticeSeen(settings, visible) },
        confirmButton = {
            TextButton(
                onClick = remember(settings, visible) { DismissNoticeAction(settings, visible) },
                modifier = Modifier.testTag("engine.memory_notice.ok"),
            ) { Text(resolver.resolve(UiText.OK)) }
        },
        title = { Text(resolver.resolve(UiText.MEMORY_NOTICE_TITLE)) },
        text = {
            Text(
                resolver.resolve(
                    UiText.MEMORY_NOTICE_BODY,
                    deviceMemory,
                ),
            )
        },
    )
}

/**
 * Wraps CardBlock in a Card. When subtitle is null, no hint is passed to CardBlock.
 */
@Composable
private fun TitledCard(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(modifier = modifier) {
        CardBlock(title = title, hint = subtitle, content = content)
    }
}

@Composable
private fun ProfileSection(
    title: UiText,
    value: String,
    limit: Int,
    hint: String?,
    onValueChange: (String) -> Unit,
) {
    val strings = LocalStringResolver.current
    ProfileField(
        label = strings.resolve(title),
        value = value,
        max = limit,
        singleLine = true,
        testTag = title.name,
        onValueChange = { next -> onValueChange(next.take(limit)) },
    )
}
