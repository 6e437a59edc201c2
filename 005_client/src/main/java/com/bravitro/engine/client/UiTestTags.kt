/*
 * Collects the string tags that UI controls carry so a test driver can locate each control by a
 * fixed key rather than by its visible text, grouped by screen or surface. Fixed tags are const
 * vals; tags for repeated items are functions that append an id, index, name or mode to a fixed
 * prefix by plain string templating or concatenation, with no escaping or validation. Everything
 * lives on one singleton object, so every caller reads the same values, and the single mutable
 * field, counter, is shared by the whole process. Most tags follow a dotted
 * "engine.<area>.<control>" scheme, but some use hyphens, camel case or no "engine." prefix, so
 * lookups must match the exact string.
 */
package com.bravitro.engine.client

import kotlin.jvm.JvmField

/**
 * Stable test tags for UI controls, so test drivers can find a control
 * without matching its visible text.
 */
object UiTestTags {
    @JvmField
    public var counter: Int = 0

    // ── Privacy notice ──────────────────────────────────────────────
    const val privacyScreen: String = "engine.privacy"

    /**
     * Appends the section name verbatim, so section "cookies" gives
     * "engine.privacy.section.cookies". Passing the same section string here and to the heading
     * and body functions below yields three tags that differ only in their middle segment, which
     * is how one section's container, heading and body line up.
     */
    fun privacySectionKey(section: String): String = "engine.privacy.section.$section"

    /**
     * The section string is neither trimmed nor lowercased, so "Data" and "data" produce two
     * different heading tags; callers must pass the same spelling the screen used when it set the
     * tag.
     */
    fun privacyHeadingKey(section: String): String = "engine.privacy.heading.$section"

    /**
     * Same pattern as the two functions above, under "engine.privacy.body.", so the body of
     * section "cookies" is "engine.privacy.body.cookies".
     */
    fun privacyBodyKey(section: String): String = "engine.privacy.body.$section"
    /**
     * Each const val is a compile-time constant, so its text is copied into every place that uses
     * it; after changing a value here, any code compiled against the old value must be rebuilt
     * before it sees the new string.
     */
    const val privacyBack: String = "engine.privacy.back"
    const val privacyOpen: String = "engine.privacy.open"
    /**
     * The enhanced-mode tags all sit under "engine.privacy.enhanced", and the confirm dialog's
     * three buttons sit one level deeper under "engine.privacy.enhanced.confirm", so a prefix
     * match on the dialog tag also matches its buttons.
     */
    const val privacyEnhancedSwitch: String = "engine.privacy.enhanced.switch"
    const val privacyEnhancedLink: String = "engine.privacy.enhanced.link"
    const val privacyEnhancedConfirm: String = "engine.privacy.enhanced.confirm"
    const val privacyEnhancedConfirmTurnOn: String = "engine.privacy.enhanced.confirm.turn_on"
    const val privacyEnhancedConfirmCancel: String = "engine.privacy.enhanced.confirm.cancel"
    const val privacyEnhancedConfirmPrivacy: String = "engine.privacy.enhanced.confirm.privacy"
    /**
     * The security, policy and support links share the "engine.privacy." prefix with the screen
     * tag itself, so a prefix match on privacyScreen returns every privacy tag in this group,
     * including the generated section keys.
     */
    const val privacySecurity: String = "engine.privacy.security"
    const val privacyPolicy: String = "engine.privacy.policy"
    const val privacySupport: String = "engine.privacy.support"

    // Onboarding
    const val onboarding: String = "engine.onboarding"

    /**
     * Appends the step name verbatim; step "welcome" gives "engine.onboarding.step.welcome".
     */
    fun onboardingStepKey(step: String): String = "engine.onboarding.step.$step"

    /**
     * The parameter is named section, like the privacy functions, yet the key lives under
     * "engine.onboarding.title.", so section "intro" gives "engine.onboarding.title.intro".
     */
    fun onboardingTitleKey(section: String): String = "engine.onboarding.title.$section"

    /**
     * Task ids are inserted unchanged, so an id containing dots, such as "a.b", produces a tag
     * that looks one level deeper: "engine.onboarding.task.a.b".
     */
    fun onboardingTaskKey(id: String): String = "engine.onboarding.task.$id"
    const val onboardingSkip: String = "engine.onboarding.skip"
    const val onboardingNext: String = "engine.onboarding.next"
    const val onboardingBack: String = "engine.onboarding.back"
    /**
     * The multi-word control names in this group use underscores (get_started, have_account),
     * unlike the camel-case names used elsewhere in this object.
     */
    const val onboardingGetStarted: String = "engine.onboarding.get_started"
    const val onboardingHaveAccount: String = "engine.onboarding.have_account"

    // Home
    const val home: String = "engine.home"

    /**
     * Builds a per-tab tag; tab "chats" gives "engine.home.tab.chats". The tab name is not
     * lowercased.
     */
    fun homeTabKey(tab: String): String = "engine.home.tab.$tab"

    /**
     * Builds a per-tile tag by appending the name; homeTileKey("projects") returns exactly the
     * same string as the homeTileProjects constant below.
     */
    fun homeTileKey(name: String): String = "engine.home.tile.$name"
    /**
     * Written out as a literal rather than built with homeTileKey, so renaming the tile prefix in
     * the function above would not change this constant and the two would stop matching.
     */
    const val homeTileProjects: String = "engine.home.tile.projects"
    const val homeNavRail: String = "engine.home.nav_rail"
    const val homeNavPanel: String = "engine.home.nav_panel"
    /**
     * The drawer's header and open control extend the drawer tag, so "engine.home.nav_drawer" is a
     * prefix of both of them.
     */
    const val homeNavDrawer: String = "engine.home.nav_drawer"
    const val homeNavDrawerHeader: String = "engine.home.nav_drawer.header"
    const val homeNavDrawerOpen: String = "engine.home.nav_drawer.open"

    // Onboarding pictures-choice screen.
    const val picturesChoice: String = "engine.pictures_choice"

    // AI consent dialog and its settings entry.
    const val aiConsentDialog: String = "ai_consent_dialog"
    /**
     * The AI consent tags carry no "engine." prefix and use underscores throughout, so a search
     * limited to "engine." tags never finds them.
     */
    const val aiConsentAccept: String = "ai_consent_accept"
    const val aiConsentDecline: String = "ai_consent_decline"
    /**
     * Like the consent dialog tags, this settings entry lacks the "engine.settings." prefix that
     * the other settings tags share, so a prefix match on settings does not include it.
     */
    const val settingsAiConsent: String = "settings_ai_consent"
    /**
     * The pictures-choice option tags extend "engine.pictures_choice", the screen tag declared
     * just above the AI consent group.
     */
    const val picturesChoiceStandard: String = "engine.pictures_choice.standard"
    const val picturesChoiceEnhanced: String = "engine.pictures_choice.enhanced"
    const val picturesChoicePrivacy: String = "engine.pictures_choice.privacy"
    const val picturesChoiceContinue: String = "engine.pictures_choice.continue"

    // Image generation — inline create-an-image results.
    const val imageOpen: String = "engine.image.open"
    /**
     * The image-generation tags share "engine.image."; the fixed ones name single controls, while
     * the functions further down add a per-image id.
     */
    const val imageNotice: String = "engine.image.notice"
    const val imageDrawnStandard: String = "engine.image.drawn_standard"
    const val imageStatus: String = "engine.image.status"
    const val imageInterpretCard: String = "engine.image.interpret_card"
    const val imageInterpreting: String = "engine.image.interpreting"
    /**
     * imageInterpretCard and imageJustDrawIt parallel songInterpretCard and songJustMakeIt below,
     * with the same tag shape under a different area segment.
     */
    const val imageJustDrawIt: String = "engine.image.just_draw_it"

    // Song interpretation card
    const val songInterpretCard: String = "engine.song.interpret_card"
    /**
     * Shares the ".interpret_card" / ".just_..." shape with the image tags, but under
     * "engine.song." rather than "engine.audio.", where the other song controls live.
     */
    const val songJustMakeIt: String = "engine.song.just_make_it"
    /**
     * Appends the image id; id "42" gives "engine.image.picture.42". The save, more and stop
     * functions below use the same id with a different middle segment.
     */
    fun imagePictureKey(id: String): String = "engine.image.picture.$id"
    fun imageSaveKey(id: String): String = "engine.image.save.$id"
    /**
     * A single fixed tag with no id, unlike the per-image picture, save, more and stop tags around
     * it.
     */
    const val imageReuse: String = "engine.image.reuse"
    /**
     * Per-image overflow trigger; imageMoreKey("42") gives "engine.image.more.42", distinct from
     * mediaMoreKey("42"), which gives "engine.media.more.42".
     */
    fun imageMoreKey(id: String): String = "engine.image.more.$id"
    const val imageShare: String = "engine.image.share"
    const val imageRetrySave: String = "engine.image.retry_save"
    /**
     * Per-image stop control; for id "42" it yields "engine.image.stop.42".
     */
    fun imageStopKey(id: String): String = "engine.image.stop.$id"

    // Generated media actions, per media id.
    fun mediaHistoryKey(id: String): String = "engine.media.history.$id"

    /**
     * Each media function inserts the id verbatim after its action segment; mediaReportKey("m1")
     * gives "engine.media.report.m1".
     */
    fun mediaReportKey(id: String): String = "engine.media.report.$id"

    fun mediaMoreKey(id: String): String = "engine.media.more.$id"

    /**
     * Retry, like the other media actions, is keyed per media id so several generated items on one
     * screen each keep a distinct tag.
     */
    fun mediaRetryKey(id: String): String = "engine.media.retry.$id"

    /**
     * mediaEditKey("m1") gives "engine.media.edit.m1".
     */
    fun mediaEditKey(id: String): String = "engine.media.edit.$id"

    // Chats index rows
    fun chatsIndexRowKey(id: String): String = "engine.chats.index.row.$id"
    // Skills surface: list, detail/editor.
    const val skillsRoot: String = "engine.skills.root"
    /**
     * The skills tags all sit under "engine.skills.", and the editor's tags extend
     * "engine.skills.editor", so a prefix match on skillsEditor also matches the editor screen,
     * back, save and delete tags.
     */
    const val skillsBack: String = "engine.skills.back"
    const val skillsSection: String = "engine.skills.section"
    const val skillsSwitch: String = "engine.skills.switch"
    /**
     * Uses camel case ("loadMore") in its last segment, unlike most tags here, so lookups must use
     * exactly this spelling.
     */
    const val skillsLoadMore: String = "engine.skills.loadMore"
    const val skillsEditor: String = "engine.skills.editor"
    /**
     * A single fixed string with no id slot, so it cannot tell one skill row from another the way
     * the id-based row functions elsewhere do.
     */
    const val skillsRow: String = "engine.skills.row"
    const val skillsEditorScreen: String = "engine.skills.editor.screen"
    const val skillsEditorBack: String = "engine.skills.editor.back"
    const val skillsEditorSave: String = "engine.skills.editor.save"
    const val skillsEditorDelete: String = "engine.skills.editor.delete"
    /**
     * Extends the delete tag by ".confirm", so a prefix match on skillsEditorDelete also matches
     * this confirm tag.
     */
    const val skillsEditorDeleteConfirm: String = "engine.skills.editor.delete.confirm"

    // All files screen
    const val homeNavAllFiles: String = "engine.home.nav.all_files"
    /**
     * The navigation entry above lives under "engine.home.nav." while the screen's own tags live
     * under "engine.all_files.".
     */
    const val allFilesRoot: String = "engine.all_files.root"
    const val allFilesBack: String = "engine.all_files.back"
    const val allFilesRefresh: String = "engine.all_files.refresh"
    /**
     * Rows are keyed by position rather than id; index 0 gives "engine.all_files.row.0". A tag
     * therefore follows whatever item sits at that index.
     */
    fun allFilesRowKey(index: Int): String = "engine.all_files.row.$index"
    const val allFilesEmpty: String = "engine.all_files.empty"
    /**
     * Uses the dotted scheme, whereas allFilesChooserKey further down builds hyphenated
     * "allFiles-chooser-<key>" tags; the two never share a prefix.
     */
    const val allFilesChooser: String = "engine.all_files.chooser"

    // Settings
    const val settings: String = "engine.settings"
    /**
     * Most settings tags extend "engine.settings"; the exceptions in this group are
     * settingsAiConsent above and the three camel-case language and country tags below.
     */
    const val settingsProfileRow: String = "engine.settings.profile_row"
    const val settingsNotifications: String = "engine.settings.notifications"
    const val settingsNotificationsFinished: String = "engine.settings.notifications.finished"
    const val settingsAdvanced: String = "engine.settings.advanced"
    const val settingsAboutRow: String = "engine.settings.about_row"
    const val settingsBack: String = "engine.settings.back"
    const val settingsError: String = "engine.settings.error"
    const val settingsTheme: String = "engine.settings.theme"
    const val settingsWorkflowPicker: String = "engine.settings.workflow_picker"
    const val settingsBackground: String = "engine.settings.background"
    const val settingsChromeStyle: String = "engine.settings.chrome_style"
    const val settingsImageCard: String = "engine.settings.image_card"
    const val settingsImageSize: String = "engine.settings.image_size"
    const val settingsImageShape: String = "engine.settings.image_shape"
    /**
     * Appends the shape verbatim without changing case, unlike the voice-input and accent
     * functions; shape "square" gives "engine.settings.image_shape.square".
     */
    fun settingsImageShapeKey(shape: String): String = "engine.settings.image_shape.$shape"
    const val settingsImageFormat: String = "engine.settings.image_format"
    const val settingsImageTransparent: String = "engine.settings.image_transparent"
    const val settingsVoiceInput: String = "engine.settings.voice_input"
    /**
     * Lowercases the mode before appending, so an enum name can be passed directly: mode
     * "PUSH_TO_TALK" gives "engine.settings.voice_input.push_to_talk". Kotlin's lowercase()
     * ignores the device locale, so the result is the same on every device.
     */
    fun settingsVoiceInputKey(mode: String): String = "engine.settings.voice_input.${mode.lowercase()}"
    /**
     * This tag and the next two are bare camel-case strings with no "engine." prefix; they are
     * unrelated to shortcutsOutputLanguage, which is "engine.shortcuts.output_language".
     */
    const val settingsOutputLanguage: String = "settingsOutputLanguage"
    const val settingsCountry: String = "settingsCountry"
    const val settingsUiLanguage: String = "settingsUiLanguage"
    /**
     * The next two user-key tags sit under "engine.settings.", while the user-key screen's own
     * tags further down use "engine.user_key.".
     */
    const val settingsAfkToggle: String = "engine.settings.afk_toggle"
    const val settingsUserKey: String = "engine.settings.user_key"
    const val settingsSignout: String = "engine.settings.signout"
    /**
     * The confirm tags in this group extend their trigger tag by ".confirm", so each dialog's
     * confirm button shares its trigger's prefix.
     */
    const val settingsSignoutConfirm: String = "engine.settings.signout.confirm"
    const val settingsDeleteAccount: String = "engine.settings.delete_account"
    /**
     * "engine.settings.delete_account" is a prefix of both this confirm tag and the email input
     * tag below.
     */
    const val settingsDeleteAccountConfirm: String = "engine.settings.delete_account.confirm"
    // Email typed in the delete-account dialog.
    const val settingsDeleteAccountInput: String = "engine.settings.delete_account.input"
    const val settingsPrivacy: String = "engine.settings.privacy"
    const val settingsTerms: String = "engine.settings.terms"
    const val settingsSupport: String = "engine.settings.support"
    const val settingsDownloadLatest: String = "engine.settings.download_latest"
    const val settingsManageSubscription: String = "engine.settings.manage_subscription"
    /**
     * Sits under "engine.manage_subscription." rather than "engine.settings.", so it is not
     * matched by a prefix search on the settings tags.
     */
    const val manageSubscriptionSupport: String = "engine.manage_subscription.support"
    const val settingsPlanAndCredits: String = "engine.settings.plan_and_credits"
    const val settingsQuizLab: String = "engine.settings.quiz_lab"
    const val settingsRestorePurchases: String = "engine.settings.restore_purchases"
    const val settingsAccountSummary: String = "engine.settings.account_summary"
    /**
     * The remaining settings tags each name a single row or control, one fixed string per control.
     */
    const val settingsClientChecksum: String = "engine.settings.client_checksum"
    const val settingsUsageMeter: String = "engine.settings.usage_meter"
    const val settingsAccent: String = "engine.settings.accent"
    /**
     * Lowercases the preset name; preset "Ocean" gives "engine.settings.accent.ocean". A preset
     * named "custom" would give "engine.settings.accent.custom", which is a prefix of the
     * custom-dialog tags below.
     */
    fun accentKey(preset: String): String = "engine.settings.accent.${preset.lowercase()}"
    /**
     * The custom-accent tags all extend "engine.settings.accent.custom", one per control in the
     * hue, saturation, brightness, hex, preview and save set.
     */
    const val settingsAccentCustomDialog: String = "engine.settings.accent.custom.dialog"
    const val settingsAccentCustomHue: String = "engine.settings.accent.custom.hue"
    const val settingsAccentCustomSaturation: String = "engine.settings.accent.custom.saturation"
    const val settingsAccentCustomBrightness: String = "engine.settings.accent.custom.brightness"
    const val settingsAccentCustomHex: String = "engine.settings.accent.custom.hex"
    const val settingsAccentCustomPreview: String = "engine.settings.accent.custom.preview"
    const val settingsAccentCustomSave: String = "engine.settings.accent.custom.save"

    // Audio card and song playback.
    const val audioCard: String = "engine.audio.card"
    /**
     * The audio tags share "engine.audio."; the song-creation fields and the listen controls each
     * nest one level deeper under ".song." and ".listen.".
     */
    const val audioStatus: String = "engine.audio.status"
    const val audioPlay: String = "engine.audio.play"
    const val audioStop: String = "engine.audio.stop"
    const val audioShare: String = "engine.audio.share"
    const val audioSongOpen: String = "engine.audio.song.open"
    const val audioSongDescription: String = "engine.audio.song.description"
    const val audioSongLyrics: String = "engine.audio.song.lyrics"
    const val audioSongLength: String = "engine.audio.song.length"
    const val audioSongCreate: String = "engine.audio.song.create"
    /**
     * audioListenStart, audioListenVoice and audioListenOpen share the "engine.audio.listen."
     * prefix, so one prefix match covers all three.
     */
    const val audioListenStart: String = "engine.audio.listen.start"
    const val audioListenVoice: String = "engine.audio.listen.voice"
    const val audioListenOpen: String = "engine.audio.listen.open"

    // Card actions and content reports.
    const val cardActionListen: String = "engine.card.action.listen"
    /**
     * Card actions use "engine.card.action." (singular), while the card actions menu further down
     * uses "engine.card.actions." (plural); the two groups do not share a prefix.
     */
    const val cardActionSong: String = "engine.card.action.song"
    const val cardActionReport: String = "engine.card.action.report"
    /**
     * The report dialog's note and send tags sit beside the dialog tag under "engine.report.", not
     * nested beneath it.
     */
    const val reportDialog: String = "engine.report.dialog"
    const val reportNote: String = "engine.report.note"
    const val reportSend: String = "engine.report.send"
    /**
     * Appends the reason verbatim; reason "spam" gives "engine.report.reason.spam".
     */
    fun reportReasonKey(reason: String): String = "engine.report.reason.$reason"

    // Conversational run phases: rail row, terminal card, deliverables.
    const val phaseRail: String = "phaseRail"
    /**
     * Uses a hyphen and no "engine." prefix; index 2 gives "phaseItem-2". The phase rail, terminal
     * card and deliverables header are likewise bare camel-case strings.
     */
    fun phaseItemKey(index: Int): String = "phaseItem-$index"
    const val terminalCard: String = "terminalCard"
    const val deliverablesHeader: String = "deliverablesHeader"
    /**
     * Appends the file name after a hyphen; name "report.pdf" gives
     * "fileItem-deliverable-report.pdf". It shares the "fileItem-" prefix with the yours, earlier
     * and menu functions further down.
     */
    fun fileItemDeliverableKey(name: String): String = "fileItem-deliverable-$name"
    /**
     * These two run tags sit under "engine.session." rather than "engine.session_detail.", so a
     * prefix match on one area does not return the other.
     */
    const val sessionRunStarting: String = "engine.session.run_starting"
    const val sessionRunFileImpact: String = "engine.session.run_file_impact"

    // Home shell
    const val homeNavSettings: String = "engine.home.nav.settings"

    // Chats index screen + degraded states.
    const val chatsIndex: String = "engine.chats.index"
    /**
     * The new-chat button and empty state extend "engine.chats.index", so they share its prefix
     * with the per-row and per-status functions.
     */
    const val chatsIndexNew: String = "engine.chats.index.new"
    const val chatsIndexEmpty: String = "engine.chats.index.empty"

    // Chats index row status corners.
    fun chatsIndexStatusKey(id: String): String = "engine.chats.index.status.$id"
    /**
     * The other-device, error and retry tags are fixed strings under "engine.chats.index.", beside
     * the per-id status tags from chatsIndexStatusKey.
     */
    const val chatsIndexOtherDevice: String = "engine.chats.index.other_device"
    const val chatsIndexError: String = "engine.chats.index.error"
    const val chatsIndexRetry: String = "engine.chats.index.retry"

    // Chats details pane placeholder.
    const val chatsDetailsEmpty: String = "engine.chats.details.empty"

    // Projects list
    const val projectsList: String = "engine.projects_list"
    /**
     * Every projects-list tag extends "engine.projects_list", including the new-project prompt
     * tags declared later in the project-detail group.
     */
    const val projectsListBack: String = "engine.projects_list.back"
    const val projectsListRefresh: String = "engine.projects_list.refresh"
    const val projectsListFilter: String = "engine.projects_list.filter"
    const val projectsListFabNew: String = "engine.projects_list.fab_new"
    const val projectsListEmpty: String = "engine.projects_list.empty"
    const val projectsListError: String = "engine.projects_list.error"
    /**
     * Rows are keyed by position; index 3 gives "engine.projects_list.row.3". The menu, delete and
     * run functions below build on this result, so changing this prefix moves all four.
     */
    fun projectsListRowKey(index: Int): String = "engine.projects_list.row.$index"

    /**
     * Concatenates ".menu" onto the row tag; index 3 gives "engine.projects_list.row.3.menu".
     */
    fun projectsListRowMenuKey(index: Int): String = projectsListRowKey(index) + ".menu"

    /**
     * Builds on the menu tag, so index 3 gives "engine.projects_list.row.3.menu.delete"; the row,
     * menu and delete tags for one index form a prefix chain.
     */
    fun projectsListRowMenuDeleteKey(index: Int): String = projectsListRowMenuKey(index) + ".delete"

    /**
     * Also derived from the row tag; index 3 gives "engine.projects_list.row.3.run", which shares
     * the row prefix but not the menu prefix.
     */
    fun projectsListRowRunKey(index: Int): String = projectsListRowKey(index) + ".run"

    // Project detail
    const val projectDetail: String = "engine.project_detail"
    /**
     * The start-session, files and skills tags are the first of many project-detail tags, all
     * under "engine.project_detail.".
     */
    const val projectDetailStartSession: String = "engine.project_detail.start_session"
    const val projectDetailFiles: String = "engine.project_detail.files"
    const val projectDetailSkills: String = "engine.project_detail.skills"
    // Project folder — the connect-a-folder prompt + folder tree.
    const val projectDetailFolderPrompt: String = "engine.project_detail.folder_prompt"
    /**
     * The pick and use-default tags extend the folder-prompt tag, and the skip tag declared
     * further down does too.
     */
    const val projectDetailFolderPromptPick: String = "engine.project_detail.folder_prompt.pick"
    const val projectDetailFolderPromptUseDefault: String = "engine.project_detail.folder_prompt.use_default"
    // Header controls and the folder-prompt skip button.
    const val projectDetailAddFiles: String = "engine.project_detail.add_files"
    const val projectDetailChangeFolder: String = "engine.project_detail.change_folder"
    /**
     * Declared apart from the other prompt actions but still extends
     * "engine.project_detail.folder_prompt", so a prefix match on the prompt tag includes it.
     */
    const val projectDetailFolderPromptSkip: String = "engine.project_detail.folder_prompt.skip"
    // New project prompt: name, chosen folder path, clear chip, create action.
    const val projectsListNewProjectName: String = "engine.projects_list.new_project.name"
    /**
     * Although declared in the project-detail group, these new-project tags live under
     * "engine.projects_list.new_project.".
     */
    const val projectsListNewProjectFolderPath: String = "engine.projects_list.new_project.folder_path"
    const val projectsListNewProjectCreate: String = "engine.projects_list.new_project.create"
    const val projectsListNewProjectDefaultLocation: String = "engine.projects_list.new_project.default_location"
    const val projectsListNewProjectPickFolder: String = "engine.projects_list.new_project.pick_folder"
    const val projectsListNewProjectClearFolder: String = "engine.projects_list.new_project.clear_folder"
    /**
     * Keyed by position; index 0 gives "engine.project_detail.file_row.0". projectDetailFileItem
     * below is a single fixed tag with a different segment.
     */
    fun projectDetailFileRowKey(index: Int): String = "engine.project_detail.file_row.$index"
    /**
     * The deprecated constant's string equals the slot-key prefix without its final segment;
     * projectDetailFolderRowKey(0) gives "engine.project_detail.folder.row.0", so exact-match
     * lookups never confuse the two.
     */
    @Deprecated("Never rendered; use projectDetailFolderRow(index). See N84.")
    const val projectDetailFolderRow: String = "engine.project_detail.folder.row"
    // Folder-tree rows carry a slot index.
    fun projectDetailFolderRowKey(slot: Int): String = "engine.project_detail.folder.row.$slot"
    /**
     * Keyed by position; index 1 gives "engine.project_detail.session_item.1".
     */
    fun projectDetailSessionItemKey(index: Int): String = "engine.project_detail.session_item.$index"
    const val projectDetailSectionFiles: String = "engine.project_detail.section.files"
    /**
     * A single fixed tag under ".file_item", separate from the indexed ".file_row.<n>" tags above.
     */
    const val projectDetailFileItem: String = "engine.project_detail.file_item"
    const val projectDetailSectionFolder: String = "engine.project_detail.section.folder"
    const val projectDetailSectionSessions: String = "engine.project_detail.section.sessions"
    const val projectDetailFolderTree: String = "engine.project_detail.folder.tree"
    const val projectDetailFolderEmpty: String = "engine.project_detail.folder.empty"
    /**
     * The folder tree's empty, degraded and refresh tags extend "engine.project_detail.folder."
     * rather than the tree tag itself.
     */
    const val projectDetailFolderDegraded: String = "engine.project_detail.folder.degraded"
    const val projectDetailFolderRefresh: String = "engine.project_detail.folder.refresh"
    const val projectDetailBack: String = "engine.project_detail.back"
    const val projectDetailGoBack: String = "engine.project_detail.go_back"
    const val projectDetailRefreshing: String = "engine.project_detail.refreshing"
    const val projectDetailRetry: String = "engine.project_detail.retry"
    const val projectDetailFreshSession: String = "engine.project_detail.fresh_session"
    const val projectDetailStopSession: String = "engine.project_detail.stop_session"
    /**
     * The stop-session confirm and cancel tags extend the stop-session tag, so all three share one
     * prefix.
     */
    const val projectDetailStopSessionConfirm: String = "engine.project_detail.stop_session.confirm"
    const val projectDetailStopSessionCancel: String = "engine.project_detail.stop_session.cancel"
    const val projectDetailError: String = "engine.project_detail.error"
    /**
     * The error text tag extends the error tag by ".text", so a prefix match on projectDetailError
     * also returns the text.
     */
    const val projectDetailErrorText: String = "engine.project_detail.error.text"
    const val projectDetailHeaderTitle: String = "engine.project_detail.header.title"
    const val projectDetailHeaderStatus: String = "engine.project_detail.header.status"
    /**
     * The header's title, status and progress tags share "engine.project_detail.header.".
     */
    const val projectDetailHeaderProgress: String = "engine.project_detail.header.progress"
    const val projectDetailList: String = "engine.project_detail.list"
    const val projectDetailFilesEmpty: String = "engine.project_detail.files.empty"
    const val projectDetailSessionsEmpty: String = "engine.project_detail.sessions.empty"
    // File-source block: the on-device storage label + connect actions.
    const val projectDetailStorageBlock: String = "engine.project_detail.storage.block"
    const val projectDetailStorageBlockDeviceLabel: String = "engine.project_detail.storage.block.device_label"
    /**
     * The two connect tags sit under ".storage.connect." rather than under the storage block tag,
     * so a prefix match on projectDetailStorageBlock does not return them.
     */
    const val projectDetailStorageConnectGdrive: String = "engine.project_detail.storage.connect.gdrive"
    const val projectDetailStorageConnectIcloud: String = "engine.project_detail.storage.connect.icloud"
    // Drop target + info dialog.
    const val projectDetailDropTarget: String = "engine.project_detail.drop_target"
    /**
     * These tags sit directly under "engine.project_detail."; the info dialog's tag extends
     * projectDetailInfo.
     */
    const val projectDetailPanels: String = "engine.project_detail.panels"
    const val projectDetailInfo: String = "engine.project_detail.info"
    const val projectDetailInfoDialog: String = "engine.project_detail.info.dialog"
    // Header overflow menu + per-section "more" triggers.
    const val projectDetailMenu: String = "engine.project_detail.menu"
    /**
     * The per-section "more" triggers nest under ".chats." and ".files.", and the ".files." one
     * shares its prefix with projectDetailFilesEmpty.
     */
    const val projectDetailChatsMore: String = "engine.project_detail.chats.more"
    const val projectDetailFilesMore: String = "engine.project_detail.files.more"

    // File-preview bottom sheet with Open/Share.
    const val filePreview: String = "engine.file_preview"
    /**
     * The file preview's open, share, close and empty tags extend "engine.file_preview".
     */
    const val filePreviewOpen: String = "engine.file_preview.open"
    const val filePreviewShare: String = "engine.file_preview.share"
    const val filePreviewClose: String = "engine.file_preview.close"
    const val filePreviewEmpty: String = "engine.file_preview.empty"

    // Artifact detail screen
    const val artifactDetail: String = "engine.artifact_detail"
    /**
     * The artifact detail tags all extend "engine.artifact_detail", one per control on that
     * screen.
     */
    const val artifactDetailBack: String = "engine.artifact_detail.back"
    const val artifactDetailCopy: String = "engine.artifact_detail.copy"
    const val artifactDetailRefresh: String = "engine.artifact_detail.refresh"
    const val artifactDetailPath: String = "engine.artifact_detail.path"
    const val artifactDetailContent: String = "engine.artifact_detail.content"
    const val artifactDetailEmpty: String = "engine.artifact_detail.empty"
    const val artifactDetailError: String = "engine.artifact_detail.error"
    const val artifactDetailLocalCopy: String = "engine.artifact_detail.local_copy"
    /**
     * The local and server source tags use the same ".source_" stem, so a prefix match on
     * "engine.artifact_detail.source_" returns both.
     */
    const val artifactDetailSourceLocal: String = "engine.artifact_detail.source_local"
    const val artifactDetailSourceServer: String = "engine.artifact_detail.source_server"
    const val artifactDetailSaveLocal: String = "engine.artifact_detail.save_local"

    // Email sign-in
    const val signIn: String = "engine.sign_in"
    /**
     * The sign-in tags all share "engine.sign_in."; the age dialog's buttons nest under
     * ".age_dialog.".
     */
    const val signInEmail: String = "engine.sign_in.email"
    const val signInPassword: String = "engine.sign_in.password"
    const val signInSubmit: String = "engine.sign_in.submit"
    const val signInModeToggle: String = "engine.sign_in.mode_toggle"
    /**
     * A separate control from the age dialog declared below, even though both names start with
     * "age".
     */
    const val signInAgeConfirm: String = "engine.sign_in.age_confirm"
    // Age confirmation dialog.
    const val signInAgeDialog: String = "engine.sign_in.age_dialog"
    /**
     * The dialog's confirm and cancel tags extend "engine.sign_in.age_dialog".
     */
    const val signInAgeDialogConfirm: String = "engine.sign_in.age_dialog.confirm"
    const val signInAgeDialogCancel: String = "engine.sign_in.age_dialog.cancel"
    // Email one-time code.
    const val signInSendCode: String = "engine.sign_in.send_code"
    /**
     * The one-time-code flow's tags sit directly under "engine.sign_in.", beside the password
     * tags, with no group segment of their own.
     */
    const val signInOtp: String = "engine.sign_in.otp"
    const val signInVerify: String = "engine.sign_in.verify"
    const val signInChangeEmail: String = "engine.sign_in.change_email"
    const val signInResendCode: String = "engine.sign_in.resend_code"
    const val signInForgotPassword: String = "engine.sign_in.forgot_password"
    const val signInResetSend: String = "engine.sign_in.reset_send"
    /**
     * The password-reset tags share the "engine.sign_in.reset_" stem rather than a nested
     * ".reset." level.
     */
    const val signInResetNewPassword: String = "engine.sign_in.reset_new_password"
    const val signInResetSubmit: String = "engine.sign_in.reset_submit"
    const val signInUseOtp: String = "engine.sign_in.use_otp"
    const val signInUsePassword: String = "engine.sign_in.use_password"
    /**
     * One fixed tag per provider button; no function builds provider tags.
     */
    const val signInGoogle: String = "engine.sign_in.google"
    const val signInApple: String = "engine.sign_in.apple"
    // Note shown when a sign-in provider is cancelled.
    const val signInProviderCancel: String = "engine.sign_in.provider_cancel"
    /**
     * The notice and error tags close the sign-in group under the same prefix.
     */
    const val signInNotice: String = "engine.sign_in.notice"
    const val signInError: String = "engine.sign_in.error"

    // Session detail
    const val sessionDetail: String = "engine.session_detail"
    /**
     * Session detail tags use "engine.session_detail."; tags declared nearby under
     * "engine.session." form a separate namespace for prefix searches.
     */
    const val sessionDetailBack: String = "engine.session_detail.back"
    const val sessionDetailSessionId: String = "engine.session_detail.session_id"
    const val sessionDetailAbort: String = "engine.session_detail.abort"
    const val sessionDetailStopConfirm: String = "engine.session_detail.stop_confirm"
    const val sessionDetailStopCancel: String = "engine.session_detail.stop_cancel"
    /**
     * The notice banner tags below sit under "engine.notice.", not "engine.session_detail.".
     */
    const val sessionDetailReconnect: String = "engine.session_detail.reconnect"
    // Server notice banner and its dialog.
    const val noticeCapsule: String = "engine.notice.capsule"
    /**
     * The count, dialog, action and dismiss tags sit beside the capsule tag under "engine.notice."
     * rather than nested inside it.
     */
    const val noticeCount: String = "engine.notice.count"
    const val noticeDialog: String = "engine.notice.dialog"
    const val noticeAction: String = "engine.notice.action"
    const val noticeDismiss: String = "engine.notice.dismiss"
    /**
     * Back in the session detail namespace after the notice group.
     */
    const val sessionDetailOpenBusyChat: String = "engine.session_detail.open_busy_chat"
    // Project folder — bind-on-reconnect picker.
    const val sessionDetailFolderReconnectPick: String = "engine.session_detail.folder_reconnect.pick"
    /**
     * The pick and use-default tags share "engine.session_detail.folder_reconnect.".
     */
    const val sessionDetailFolderReconnectUseDefault: String = "engine.session_detail.folder_reconnect.use_default"
    const val sessionDetailStreaming: String = "engine.session_detail.streaming"
    const val sessionDetailLiveRow: String = "engine.session_detail.live_row"
    const val sessionDetailLastActivity: String = "engine.session_detail.last_activity"
    const val sessionDetailWebSources: String = "engine.session_detail.web_sources"
    /**
     * The streaming, live row, last activity, web sources and progress bar tags each name one
     * element under "engine.session_detail.".
     */
    const val sessionDetailProgressBar: String = "engine.session_detail.progress_bar"
    // Run steps + pause state.
    const val sessionRunSteps: String = "engine.session.run_steps"
    /**
     * The paused, list and label tags extend "engine.session.run_steps", so a prefix match on
     * sessionRunSteps returns them and every per-step key.
     */
    const val sessionRunStepsPaused: String = "engine.session.run_steps.paused"
    const val sessionRunStepsList: String = "engine.session.run_steps.list"
    const val sessionRunStepsLabel: String = "engine.session.run_steps.label"
    /**
     * The return type is inferred as String. Index 2 gives "engine.session.run_steps.step.2.done";
     * the current and pending functions differ only in the last segment, so a step's state can be
     * read from which of the three tags is present.
     */
    fun runStepDoneKey(i: Int) = "engine.session.run_steps.step.$i.done"

    /**
     * Index 2 gives "engine.session.run_steps.step.2.current".
     */
    fun runStepCurrentKey(i: Int) = "engine.session.run_steps.step.$i.current"

    /**
     * Index 2 gives "engine.session.run_steps.step.2.pending".
     */
    fun runStepPendingKey(i: Int) = "engine.session.run_steps.step.$i.pending"
    const val sessionDetailDocumentReadyToRead: String = "engine.session_detail.document_ready_to_read"
    // "Scroll down to see the result" hint.
    const val scrollDownHint: String = "engine.scroll_down_hint"
    /**
     * The debug toggle and the parked-executor label and retry tags each name one control under
     * "engine.session_detail.".
     */
    const val sessionDetailDebugToggle: String = "engine.session_detail.debug_toggle"
    const val sessionDetailParkedExecutorLabel: String = "engine.session_detail.parked_executor_label"
    /**
     * Shares the ".parked_executor_" stem with the label tag above.
     */
    const val sessionDetailParkedExecutorRetry: String = "engine.session_detail.parked_executor_retry"
    // Failed-run card and its Resume action.
    const val sessionDetailFailedCard: String = "engine.session_detail.failed_card"
    /**
     * Extends the failed-card tag by ".replayed", so a prefix match on sessionDetailFailedCard
     * also returns it.
     */
    const val sessionDetailFailedCardReplayed: String = "engine.session_detail.failed_card.replayed"
    const val sessionDetailFailedResume: String = "engine.session_detail.failed_resume"
    // Stopped-run recovery choice.
    const val sessionDetailStoppedContinue: String = "engine.session_detail.stopped_continue"
    /**
     * The stopped-workflow tag below uses "engine.session.", unlike the continue and discard tags,
     * which use "engine.session_detail.".
     */
    const val sessionDetailStoppedDiscard: String = "engine.session_detail.stopped_discard"
    const val sessionWorkflowStopped: String = "engine.session.workflow_stopped"
    /**
     * Shares the ".failed_" stem with the failed card and resume tags, so a prefix match on
     * "engine.session_detail.failed_" covers all four failed-run controls.
     */
    const val sessionDetailFailedDismiss: String = "engine.session_detail.failed_dismiss"
    // Deliverable-missing warning.
    const val sessionDetailDeliverableWarning: String = "engine.session_detail.deliverable_warning"
    // Collapsed review-notes strip above the composer.
    const val sessionDetailReviewNotesToggle: String = "engine.session_detail.review_notes_toggle"
    // Follow-up suggestions; each slot carries its index.
    const val sessionDetailFollowUps: String = "engine.session_detail.follow_ups"
    /**
     * Uses the singular ".follow_up." stem, so index 0 gives "engine.session_detail.follow_up.0",
     * and the ".follow_ups" container tag is not a prefix of it.
     */
    fun sessionDetailFollowUpKey(index: Int): String = "engine.session_detail.follow_up.$index"
    const val sessionDigDeeper: String = "engine.session.dig_deeper"
    const val sessionStreamingAnswer: String = "engine.session.streaming_answer"
    /**
     * Sits under "engine.document.", a namespace no other tag here uses.
     */
    const val documentFlagSheet: String = "engine.document.flag_sheet"

    // Check-your-understanding line + its chooser sheet.
    const val sessionCheckLine: String = "engine.session.check_line"
    const val sessionCheckSheet: String = "engine.session.check_sheet"
    /**
     * Keyed by position; index 0 gives "engine.session.check_sheet.mark.0", under the check-sheet
     * tag.
     */
    fun checkSheetMarkKey(index: Int): String = "engine.session.check_sheet.mark.$index"

    // Citation chip and its source sheet; each row carries an index.
    const val markdownSourceChip: String = "engine.markdown.source_chip"
    const val markdownSourceGroupSheet: String = "engine.markdown.source_group_sheet"
    /**
     * Index 1 gives "engine.markdown.source_row.1"; the rows sit beside, not under, the group
     * sheet tag.
     */
    fun markdownSourceRowKey(index: Int): String = "engine.markdown.source_row.$index"

    // Per-answer actions under the delivered body.
    const val answerActionRow: String = "engine.answer.action_row"
    /**
     * The per-answer tags all share "engine.answer."; the sources sheet tag extends the sources
     * tag.
     */
    const val answerListen: String = "engine.answer.listen"
    const val answerSources: String = "engine.answer.sources"
    const val answerSourcesSheet: String = "engine.answer.sources_sheet"
    const val answerRetry: String = "engine.answer.retry"
    const val answerGoDeeper: String = "engine.answer.go_deeper"
    /**
     * The meta tags share "engine.answer.meta.".
     */
    const val answerMetaUsed: String = "engine.answer.meta.used"
    const val answerMetaTime: String = "engine.answer.meta.time"

    // Markdown table: stacked vs scrolling grid; stacked rows carry an index.
    const val markdownTableStacked: String = "engine.markdown.table_stacked"
    const val markdownTableGrid: String = "engine.markdown.table_grid"
    /**
     * Index 0 gives "engine.markdown.table_stacked.row.0", which extends the stacked-table tag;
     * the grid layout has no per-row tag.
     */
    fun markdownTableStackedRowKey(index: Int): String = "engine.markdown.table_stacked.row.$index"

    // Body paragraph, plain and flagged.
    const val markdownParagraph: String = "engine.markdown.paragraph"
    /**
     * Extends the paragraph tag by ".flagged", so a prefix match on markdownParagraph returns both
     * forms.
     */
    const val markdownParagraphFlagged: String = "engine.markdown.paragraph.flagged"

    /**
     * Written as a literal rather than built from sessionStreamingAnswer, so changing that tag
     * leaves this one unchanged.
     */
    const val sessionStreamingAnswerCopy: String = "engine.session.streaming_answer.copy"
    // Live streaming document + its Copy action.
    const val sessionLiveDocument: String = "engine.session.live_document"
    /**
     * Extends the live document tag by ".copy"; the complete, answer and past-run documents
     * further down follow the same pattern.
     */
    const val sessionLiveDocumentCopy: String = "engine.session.live_document.copy"
    // Connection-lost card with a manual reconnect.
    const val sessionDetailConnectionLostCard: String = "engine.session_detail.connection_lost_card"
    /**
     * Extends the connection-lost card tag, so the reconnect button shares its prefix.
     */
    const val sessionDetailConnectionLostCardReconnect: String = "engine.session_detail.connection_lost_card.reconnect"

    // Staleness recovery
    const val sessionDetailLoading: String = "engine.session_detail.loading"
    /**
     * The loading, document-checking and continue-cut tags each name one recovery element.
     */
    const val sessionDetailDocumentChecking: String = "engine.session_detail.document_checking"
    const val sessionDetailContinueCut: String = "engine.session_detail.continue_cut"
    // Queued follow-up banner.
    const val sessionDetailQueuedNext: String = "engine.session_detail.queued_next"
    // Saved-file actions.
    const val sessionDetailSavedFileOpen: String = "engine.session_detail.saved_file.open"
    /**
     * Open and reveal share "engine.session_detail.saved_file.".
     */
    const val sessionDetailSavedFileReveal: String = "engine.session_detail.saved_file.reveal"
    // Detail-pane empty area.
    const val sessionDetailEmptyArea: String = "engine.session_detail.empty_area"
    /**
     * sessionDetailEmpty is a prefix of sessionDetailEmptyArea, so a prefix search for the former
     * also returns the latter.
     */
    const val sessionDetailEmpty: String = "engine.session_detail.empty"
    const val sessionDetailWaiting: String = "engine.session_detail.waiting"
    const val sessionDetailStorageBanner: String = "engine.session_detail.storage_banner"
    const val sessionDetailRetentionNote: String = "engine.session_detail.retention_note"

    // "Updated Xm ago" + elapsed live status.
    const val sessionDetailStalenessIndicator: String = "engine.session_detail.staleness_indicator"
    /**
     * The elapsed tag shares the ".run_" stem with the timer-line tags below.
     */
    const val sessionDetailRunElapsed: String = "engine.session_detail.run_elapsed"
    /**
     * Joins two free-form parts; kind "upload" and name "photo" give
     * "engine.operation.upload.photo". A dot inside either part makes the split between kind and
     * name ambiguous in the result.
     */
    fun operationKey(kind: String, name: String): String = "engine.operation.$kind.$name"

    // Per-phase timer line: tier target, current phase elapsed, phases complete.
    const val sessionDetailRunTierTarget: String = "engine.session_detail.run_tier_target"
    /**
     * The tier-target, phase-elapsed and phases-complete tags share "engine.session_detail.run_"
     * with the elapsed tag above.
     */
    const val sessionDetailRunPhaseElapsed: String = "engine.session_detail.run_phase_elapsed"
    const val sessionDetailRunPhasesComplete: String = "engine.session_detail.run_phases_complete"

    // Composer strip
    const val sessionDetailPromptSend: String = "engine.session_detail.prompt_send"
    /**
     * The composer strip's send and selector tags sit under "engine.session_detail.".
     */
    const val sessionDetailCommandSelector: String = "engine.session_detail.command_selector"
    // Commands button + popover; option keys derive from the command key.
    const val sessionDetailCommandsMenu: String = "engine.session_detail.commands_menu"
    const val sessionDetailCommandsPopover: String = "engine.session_detail.commands_popover"
    /**
     * Appends the command key verbatim; key "summarize" gives
     * "engine.session_detail.command_option.summarize".
     */
    fun sessionDetailCommandOptionKey(key: String): String = "engine.session_detail.command_option.$key"
    const val sessionDetailEffortSelector: String = "engine.session_detail.effort_selector"
    const val sessionDetailEffortToggle: String = "engine.session_detail.effort_toggle"
    // Effort control popover.
    const val sessionDetailEffortControls: String = "engine.session_detail.effort_controls"
    // Locked-mode explanation.
    const val sessionDetailEffortLockedNote: String = "engine.session_detail.effort_locked_note"
    const val sessionDetailEffortChangePlan: String = "engine.session_detail.effort_change_plan"
    /**
     * Ends in upper-case "AUTO"; no function in this object builds the other effort options, so
     * their tags come from outside, and this one must match in exact case.
     */
    const val sessionDetailEffortOptionAuto: String = "engine.session_detail.effort_option.AUTO"
    const val sessionDetailMic: String = "engine.session_detail.mic"

    /**
     * The transcribing tag and the voice tags below all sit under "engine.session_detail.".
     */
    const val sessionDetailTranscribing: String = "engine.session_detail.transcribing"

    // Voice input bar and its status line.
    const val sessionDetailVoiceStatus: String = "engine.session_detail.voice_status"

    /**
     * The voice bar's cancel, accept and transcript tags share the ".voice_" stem with the bar and
     * the status line.
     */
    const val sessionDetailVoiceBar: String = "engine.session_detail.voice_bar"
    const val sessionDetailVoiceCancel: String = "engine.session_detail.voice_cancel"

    /**
     * Accept and transcript, like cancel, sit beside the bar tag rather than under it.
     */
    const val sessionDetailVoiceAccept: String = "engine.session_detail.voice_accept"
    const val sessionDetailVoiceTranscript: String = "engine.session_detail.voice_transcript"

    // Composer input and in-session controls.
    const val sessionInputField: String = "engine.session.input_field"
    /**
     * composerUnit is the one tag here under "engine.composer."; the others use "engine.session.".
     */
    const val sessionComposerFloatingToolbar: String = "engine.session.composer_floating_toolbar"
    const val composerUnit: String = "engine.composer.unit"
    const val sessionHoldIndicator: String = "engine.session.hold_indicator"
    const val sessionHoldResume: String = "engine.session.hold_resume"
    const val sessionQuizSheet: String = "engine.session.quiz_sheet"
    const val sessionAnswerQuestionCard: String = "engine.session.answer_question_card"
    /**
     * The goal tags share "engine.session.goal_"; sessionQuizStop below shares
     * "engine.session.quiz_" with the quiz overlay tags.
     */
    const val sessionGoalProgress: String = "engine.session.goal_progress"
    const val sessionGoalAccept: String = "engine.session.goal_accept"
    const val sessionGoalStop: String = "engine.session.goal_stop"
    const val sessionQuizStop: String = "engine.session.quiz_stop"
    const val sessionWorkflowComplete: String = "engine.session.workflow_complete"
    /**
     * The complete, failed and declined workflow tags share "engine.session.workflow_";
     * sessionWorkflowStopped, declared earlier, shares it as well.
     */
    const val sessionWorkflowFailed: String = "engine.session.workflow_failed"
    const val sessionWorkflowDeclined: String = "engine.session.workflow_declined"
    const val sessionScrollToLatest: String = "engine.session.scroll_to_latest"
    const val sessionTopbarAwayMode: String = "engine.session.topbar.away_mode"
    /**
     * These tags sit directly under "engine.session." with no nesting.
     */
    const val sessionBudgetWarning: String = "engine.session.budget_warning"

    // Upload card and media files.
    const val sessionUploadCard: String = "engine.session.upload_card"
    /**
     * Extends the upload card tag by ".stop".
     */
    const val sessionUploadCardStop: String = "engine.session.upload_card.stop"
    const val sessionFilesMedia: String = "engine.session.files.media"

    /**
     * Appends the media id; id "m7" gives "engine.session.files.media.m7", which extends the
     * sessionFilesMedia tag above.
     */
    fun sessionFilesMediaKey(id: String): String = "engine.session.files.media.$id"

    /**
     * Inserts the URL verbatim, slashes and colons included, so the whole URL becomes the tail of
     * the tag.
     */
    fun sessionFilesMediaPlayKey(url: String): String = "engine.session.files.media.play.$url"
    /**
     * Named in upper snake case unlike its neighbours; the name must be used as it stands.
     */
    const val SESSION_FILES_DELETE_CONFIRM: String = "engine.session.files.delete_confirm"

    // Intent redirect.
    const val sessionIntentRedirect: String = "engine.session.intent_redirect"
    /**
     * The open, run-anyway and dismiss tags extend the intent redirect tag.
     */
    const val sessionIntentRedirectOpen: String = "engine.session.intent_redirect.open"

    /**
     * Run-anyway and dismiss share the "engine.session.intent_redirect." prefix with the open tag
     * above.
     */
    const val sessionIntentRedirectRunAnyway: String = "engine.session.intent_redirect.run_anyway"
    const val sessionIntentRedirectDismiss: String = "engine.session.intent_redirect.dismiss"
    const val sessionNewTopicNewChat: String = "engine.session.new_topic.new_chat"
    const val sessionNewTopicKeepHere: String = "engine.session.new_topic.keep_here"
    const val sessionWorkflowDeclinedOpen: String = "engine.session.workflow_declined.open"
    /**
     * Extends the declined-workflow tag, like the open tag above it.
     */
    const val sessionWorkflowDeclinedRunAsText: String = "engine.session.workflow_declined.run_as_text"

    /**
     * The phase label and run note each name one element directly under "engine.session.".
     */
    const val sessionPhaseLabel: String = "engine.session.phase_label"
    const val sessionRunNote: String = "engine.session.run_note"

    /**
     * The copy tag extends the complete document tag; the answer document pair below follows the
     * same pattern.
     */
    const val sessionCompleteDocument: String = "engine.session.complete_document"
    const val sessionCompleteDocumentCopy: String = "engine.session.complete_document.copy"
    const val sessionAnswerDocument: String = "engine.session.answer.document"
    const val sessionAnswerDocumentCopy: String = "engine.session.answer.document.copy"
    /** A restored earlier run in the transcript. */
    const val sessionPastRun: String = "engine.session.past_run"
    /**
     * The transcript, document and copy tags extend "engine.session.past_run", and the copy tag
     * also extends the past-run document tag.
     */
    const val sessionPastRunTranscript: String = "engine.session.past_run.transcript"
    const val sessionPastRunDocument: String = "engine.session.past_run.document"
    const val sessionPastRunDocumentCopy: String = "engine.session.past_run.document.copy"

    // Attach menu and session files drawer.
    const val sessionAttach: String = "engine.session.attach"
    /**
     * The popover and status tags extend "engine.session.attach", as do the photos, camera, files
     * and draw-image entries below.
     */
    const val sessionAttachPopover: String = "engine.session.attach.popover"
    const val sessionAttachStatus: String = "engine.session.attach.status"
    const val sessionFilesOpen: String = "engine.session.files.open"
    const val sessionFilesDrawer: String = "engine.session.files.drawer"
    const val sessionFilesClose: String = "engine.session.files.close"
    /**
     * uploadNowButton builds its per-path tags from this constant, so changing it here also
     * changes every generated upload button tag.
     */
    const val sessionFilesUploadNow: String = "engine.session.files.upload_now"
    /** The upload button of the drawer's row for [path]. */
    fun uploadNowButton(path: String): String = "$sessionFilesUploadNow.$path"
    /** The drawer's row for the file [name]. */
    fun sessionFilesRowKey(name: String): String = "engine.session.files.row.$name"
    /**
     * Appends the file name verbatim; name "notes.txt" gives
     * "engine.session.files.attach.notes.txt".
     */
    fun sessionFilesAttachKey(name: String): String = "engine.session.files.attach.$name"
    const val sessionAttachPhotos: String = "engine.session.attach.photos"
    const val sessionAttachCamera: String = "engine.session.attach.camera"
    const val sessionAttachFiles: String = "engine.session.attach.files"
    const val sessionAttachDrawImage: String = "engine.session.attach.draw_image"
    const val sessionFilesEmpty: String = "engine.session.files.empty"
    const val sessionFilesLoading: String = "engine.session.files.loading"
    const val sessionFilesError: String = "engine.session.files.error"
    const val sessionFilesAttached: String = "engine.session.files.attached"
    const val sessionFilesOpenFolder: String = "engine.session.files.open_folder"
    const val sessionFilesRefresh: String = "engine.session.files.refresh"
    const val sessionFilesProgress: String = "engine.session.files.progress"
    /**
     * Appends the id; "a1" gives "engine.session.attach.row.a1". Because the fix function inserts
     * ".fix." before the id, the two tags never collide for the same id.
     */
    fun sessionAttachRowKey(id: String): String = "engine.session.attach.row.$id"

    /**
     * For id "a1" it yields "engine.session.attach.row.fix.a1".
     */
    fun sessionAttachRowFixKey(id: String): String = "engine.session.attach.row.fix.$id"

    /**
     * For id "f2" it yields "engine.session.next.file.f2".
     */
    fun sessionNextFileKey(id: String): String = "engine.session.next.file.$id"

    /**
     * Uses ".file." (singular) with ".upload.", separate from the ".files." drawer tags.
     */
    fun sessionFileUploadKey(id: String): String = "engine.session.file.upload.$id"

    /**
     * Hyphenated with no "engine." prefix; id "f2" gives "fileItem-yours-f2", sharing the
     * "fileItem-" stem with the deliverable, earlier and menu functions.
     */
    fun fileItemYoursKey(id: String): String = "fileItem-yours-$id"

    fun fileItemEarlierKey(id: String): String = "fileItem-earlier-$id"

    /**
     * For id "f2" it yields "fileItem-menu-f2".
     */
    fun fileItemMenuKey(id: String): String = "fileItem-menu-$id"

    /**
     * For id "r1" it yields "engine.session.request.attachment.r1".
     */
    fun sessionRequestAttachmentKey(id: String): String = "engine.session.request.attachment.$id"

    /**
     * For id "d4" it yields "engine.session.material_read.d4".
     */
    fun sessionMaterialReadKey(id: String): String = "engine.session.material_read.$id"

    /** Context menu on a files-panel card. */
    const val fileRowOpen: String = "engine.file_row.open"
    /**
     * The files-panel card menu entries all share "engine.file_row.", one tag per action.
     */
    const val fileRowDownload: String = "engine.file_row.download"
    const val fileRowDelete: String = "engine.file_row.delete"
    const val fileRowAsk: String = "engine.file_row.ask"
    const val fileRowGoToProject: String = "engine.file_row.go_to_project"

    /** Delete-file dialog. */
    const val deleteFileDialog: String = "engine.delete_file.dialog"
    /**
     * The also-server, confirm and cancel tags share "engine.delete_file." with the dialog tag.
     */
    const val deleteFileAlsoServer: String = "engine.delete_file.also_server"
    const val deleteFileConfirm: String = "engine.delete_file.confirm"
    const val deleteFileCancel: String = "engine.delete_file.cancel"

    /** Local-file preview. */
    const val localFilePreview: String = "engine.local_file_preview"
    /** All files screen — per-row chooser entries. */
    fun allFilesChooserKey(key: String) = "allFiles-chooser-$key"

    // Quiz overlay; option keys for the first question have no question prefix.
    fun quizOptionKey(question: Int, index: Int) =
        if (question == 0) "engine.session.quiz_option.$index" else "engine.session.quiz_option.q$question.$index"

    /**
     * Keyed by question position; index 0 gives "engine.session.quiz_review.edit.0", and the
     * answer function below uses the same index.
     */
    fun quizReviewEditKey(index: Int): String = "engine.session.quiz_review.edit.$index"

    /**
     * For index 0 it yields "engine.session.quiz_review.answer.0".
     */
    fun quizReviewAnswerKey(index: Int): String = "engine.session.quiz_review.answer.$index"

    /**
     * For index 2 it yields "engine.session.quiz_stepper.2".
     */
    fun quizStepperKey(index: Int): String = "engine.session.quiz_stepper.$index"

    /**
     * Appends the id; "s1" gives "engine.session.quiz_summary_card.s1", which extends the
     * sessionQuizSummaryCard constant declared with the request cards.
     */
    fun quizSummaryCardKey(id: String): String = "engine.session.quiz_summary_card.$id"
    const val sessionQuizOverlay: String = "engine.session.quiz_overlay"
    /**
     * The overlay's controls all share "engine.session.quiz_"; some, such as submit, next and
     * back, are single fixed tags.
     */
    const val sessionQuizSubmit: String = "engine.session.quiz_submit"
    const val sessionQuizNext: String = "engine.session.quiz_next"
    const val sessionQuizBack: String = "engine.session.quiz_back"
    const val sessionQuizProgress: String = "engine.session.quiz_progress"
    /**
     * Shares the "engine.session.quiz_option." prefix with quizOptionKey's first-question keys;
     * quizOptionKey(0, 2) gives "engine.session.quiz_option.2" and quizOptionKey(1, 2) gives
     * "engine.session.quiz_option.q1.2". Since the index is an Int, a generated key never equals
     * this ".custom" tag.
     */
    const val sessionQuizOptionCustom: String = "engine.session.quiz_option.custom"
    const val sessionQuizCustomAnswer: String = "engine.session.quiz_custom_answer"
    const val sessionQuizImportanceChip: String = "engine.session.quiz_importance_chip"
    const val sessionQuizSkipRecommended: String = "engine.session.quiz_skip_recommended"
    /**
     * The swipe card, undo line and undo tags each name one element under "engine.session.quiz_".
     */
    const val sessionQuizSwipeCard: String = "engine.session.quiz_swipe_card"
    const val sessionQuizUndoLine: String = "engine.session.quiz_undo_line"
    const val sessionQuizUndo: String = "engine.session.quiz_undo"
    const val sessionQuizReview: String = "engine.session.quiz_review"
    const val sessionQuizPutAway: String = "engine.session.quiz_put_away"
    /**
     * Closes the quiz group; put-away and waiting-banner follow the same "engine.session.quiz_"
     * pattern.
     */
    const val sessionQuizWaitingBanner: String = "engine.session.quiz_waiting_banner"

    // Request and artifact review cards.
    const val sessionRequestCard: String = "engine.session.request_card"
    /**
     * Uses "engine.card.actions." (plural), so it shares a prefix with the card actions menu
     * group, not with cardActionListen and its neighbours.
     */
    const val cardActionsRequestDetails: String = "engine.card.actions.request_details"
    const val sessionRoutedCommand: String = "engine.session.routed_command"
    const val sessionAutoEffort: String = "engine.session.auto_effort"
    const val sessionContinuedRequest: String = "engine.session.continued_request"
    const val sessionEarlierFiles: String = "engine.session.earlier_files"
    /**
     * This fixed tag is a prefix of every quizSummaryCardKey result.
     */
    const val sessionQuizSummaryCard: String = "engine.session.quiz_summary_card"
    const val sessionArtifactReviewCard: String = "engine.session.artifact_review_card"
    const val sessionArtifactReject: String = "engine.session.artifact_reject"
    const val sessionArtifactClarify: String = "engine.session.artifact_clarify"
    const val sessionArtifactApprove: String = "engine.session.artifact_approve"
    /**
     * The four review actions share "engine.session.artifact_" with the review card tag.
     */
    const val sessionArtifactBuild: String = "engine.session.artifact_build"

    // Shortcuts
    const val shortcutsButton: String = "engine.shortcuts.button"
    /**
     * The shortcuts tags share "engine.shortcuts.", except the navigation entry below, which sits
     * under "engine.home.nav.".
     */
    const val shortcutsMenu: String = "engine.shortcuts.menu"
    const val shortcutsPanel: String = "engine.shortcuts.panel"
    const val homeNavShortcuts: String = "engine.home.nav.shortcuts"
    /**
     * The away-mode, text-size, output-language and full-settings entries each name one shortcut.
     */
    const val shortcutsAwayMode: String = "engine.shortcuts.away_mode"
    const val shortcutsTextSize: String = "engine.shortcuts.text_size"
    const val shortcutsOutputLanguage: String = "engine.shortcuts.output_language"
    const val shortcutsFullSettings: String = "engine.shortcuts.full_settings"

    // Founding membership
    const val upgradePaywallRestore: String = "engine.upgrade.paywall.restore"
    /**
     * The founding tags use hyphens inside their last segment ("paywall-note", "member-line"), so
     * they must be matched with that spelling.
     */
    const val foundingPaywallNote: String = "engine.founding.paywall-note"
    const val foundingLadder: String = "engine.founding.ladder"
    const val foundingTerms: String = "engine.founding.terms"
    const val foundingMemberLine: String = "engine.founding.member-line"
    /**
     * The restore tag above and this notice tag sit under "engine.upgrade.paywall.", the same
     * prefix as the upgrade paywall group further down.
     */
    const val upgradePaywallNotice: String = "engine.upgrade.paywall.notice"

    // Card actions menu
    const val cardActionsButton: String = "engine.card.actions.button"
    /**
     * The menu, open, copy, share and rerun tags sit beside the button tag under
     * "engine.card.actions.".
     */
    const val cardActionsMenu: String = "engine.card.actions.menu"
    const val cardActionsOpen: String = "engine.card.actions.open"
    const val cardActionsCopy: String = "engine.card.actions.copy"
    const val cardActionsShare: String = "engine.card.actions.share"
    const val cardActionsRerun: String = "engine.card.actions.rerun"

    // Profile and memories
    const val profile: String = "engine.profile"
    /**
     * The profile fields share "engine.profile."; the memory tags nest under ".memory" and
     * ".memories", which are different prefixes.
     */
    const val profileCustomize: String = "engine.profile.customize"
    const val profileFirstName: String = "engine.profile.first_name"
    const val profileLastName: String = "engine.profile.last_name"
    const val profileCity: String = "engine.profile.city"
    const val profileOccupation: String = "engine.profile.occupation"
    const val profileAboutMe: String = "engine.profile.about_me"
    const val profileReplyStyle: String = "engine.profile.reply_style"
    const val profileMemory: String = "engine.profile.memory"
    /**
     * Extends profileMemory by ".manage"; "engine.profile.memory" is also a prefix of
     * "engine.profile.memories", so a plain prefix search on it matches both groups.
     */
    const val profileMemoryManage: String = "engine.profile.memory.manage"
    const val profileMemories: String = "engine.profile.memories"
    const val profileMemoriesFull: String = "engine.profile.memories.full"
    const val profileMemoriesClear: String = "engine.profile.memories.clear"
    const val profileMemoriesClearConfirm: String = "engine.profile.memories.clear.confirm"
    /**
     * Appends the memory id; "m3" gives "engine.profile.memories.item.m3". The chat and delete
     * functions use the same id with another middle segment.
     */
    fun memoryItemKey(id: String): String = "engine.profile.memories.item.$id"

    fun memoryChatKey(id: String): String = "engine.profile.memories.chat.$id"

    /**
     * For id "m3" it yields "engine.profile.memories.delete.m3".
     */
    fun memoryDeleteKey(id: String): String = "engine.profile.memories.delete.$id"
    const val memoryNotice: String = "engine.memory_notice"
    /**
     * Extends the memory notice tag, which sits under "engine.memory_notice" rather than
     * "engine.profile.".
     */
    const val memoryNoticeOk: String = "engine.memory_notice.ok"

    // About
    const val about: String = "engine.about"
    /**
     * The advice note extends the about tag.
     */
    const val aboutAdviceNote: String = "engine.about.advice_note"

    // Chat index rename/delete/memory-off.
    const val chatIndexRenameInput: String = "engine.chat_index.rename.input"
    /**
     * The rename, delete and memory-off tags use "engine.chat_index." (singular, underscore), a
     * namespace apart from the "engine.chats.index." tags of the chats index screen.
     */
    const val chatIndexRenameConfirm: String = "engine.chat_index.rename.confirm"
    const val chatIndexDeleteConfirm: String = "engine.chat_index.delete.confirm"
    const val chatIndexMemoryOffConfirm: String = "engine.chat_index.memory_off.confirm"
    /**
     * Appends the chat id; "c9" gives "engine.chat_index.menu.c9". chatIndexRowKey at the end of
     * this object uses the same namespace, whereas chatsIndexRowKey gives
     * "engine.chats.index.row.c9".
     */
    fun chatIndexMenuKey(id: String): String = "engine.chat_index.menu.$id"

    /**
     * For id "c9" it yields "engine.chat_index.memory_off.c9".
     */
    fun chatIndexMemoryOffKey(id: String): String = "engine.chat_index.memory_off.$id"

    // Shared screen regions
    const val header: String = "engine.header"
    /**
     * The shared region tags are short single-segment names under "engine." that any screen can
     * reuse.
     */
    const val navBar: String = "engine.nav_bar"
    const val actionBar: String = "engine.action_bar"
    const val contentBody: String = "engine.content_body"
    const val sidePanel: String = "engine.side_panel"
    const val input: String = "engine.input"
    const val loadingIndicator: String = "engine.loading_indicator"
    const val emptyState: String = "engine.empty_state"
    /**
     * "engine.paywall" is not a prefix of "engine.upgrade.paywall", so this tag and the upgrade
     * paywall group are matched separately.
     */
    const val paywall: String = "engine.paywall"

    // User key
    const val userKey: String = "engine.user_key"
    /**
     * The value, copy, regen and error tags extend "engine.user_key"; each feedback tag extends
     * its action's tag.
     */
    const val userKeyValue: String = "engine.user_key.value"
    const val userKeyCopy: String = "engine.user_key.copy"
    const val userKeyCopyFeedback: String = "engine.user_key.copy_feedback"
    /**
     * Extends to ".regen", and the feedback tag below extends that in turn.
     */
    const val userKeyRegen: String = "engine.user_key.regen"
    const val userKeyRegenFeedback: String = "engine.user_key.regen_feedback"
    const val userKeyError: String = "engine.user_key.error"

    // Hooks list
    const val hooksList: String = "engine.hooks_list"
    /**
     * The empty, error, refresh and retry tags extend "engine.hooks_list"; the error text extends
     * the error tag.
     */
    const val hooksListEmpty: String = "engine.hooks_list.empty"
    const val hooksListError: String = "engine.hooks_list.error"
    const val hooksListErrorText: String = "engine.hooks_list.error.text"
    const val hooksListRefresh: String = "engine.hooks_list.refresh"
    const val hooksListRetry: String = "engine.hooks_list.retry"
    /**
     * Appends the hook id; "h1" gives "engine.hooks_list.item.h1".
     */
    fun hooksListItemKey(id: String): String = "engine.hooks_list.item.$id"

    /**
     * For id "h1" it yields "engine.hooks_list.toggle.h1".
     */
    fun hooksListToggleKey(id: String): String = "engine.hooks_list.toggle.$id"

    // Offline and upgrade-required screens
    const val offline: String = "engine.offline"
    /**
     * The retry button, countdown and stale-spec label extend "engine.offline".
     */
    const val offlineRetryButton: String = "engine.offline.retry_button"
    const val offlineRetryCountdown: String = "engine.offline.retry_countdown"
    const val offlineStaleSpecLabel: String = "engine.offline.stale_spec_label"
    /**
     * Uses a hyphen ("upgrade-required"), while the paywall and sign-out tags below use an
     * underscore ("upgrade_required"), so a prefix match on this tag does not return them.
     */
    const val upgradeRequired: String = "engine.upgrade-required"
    const val upgradeRequiredMinVersionLabel: String = "engine.upgrade-required.min_version_label"
    /**
     * These two share "engine.upgrade_required." with each other but not with the hyphenated tag
     * above.
     */
    const val upgradeRequiredPaywall: String = "engine.upgrade_required.paywall"
    const val upgradeRequiredSignout: String = "engine.upgrade_required.signout"
    /**
     * Generic error and loading tags sit directly under "engine.", like the shared region tags.
     */
    const val error: String = "engine.error"
    const val loading: String = "engine.loading"

    // Upgrade paywall
    const val upgradePaywall: String = "engine.upgrade.paywall"
    /**
     * The settings entry and the paywall tags share "engine.upgrade."; the paywall's own controls
     * extend "engine.upgrade.paywall".
     */
    const val upgradeSettings: String = "engine.upgrade.settings"
    const val upgradePaywallTitle: String = "engine.upgrade.paywall.title"
    const val upgradePaywallReason: String = "engine.upgrade.paywall.reason"
    const val upgradePaywallCta: String = "engine.upgrade.paywall.cta"
    const val upgradePaywallDismiss: String = "engine.upgrade.paywall.dismiss"
    /**
     * The feature icon nests one level deeper, under ".feature.".
     */
    const val upgradePaywallFeatureIcon: String = "engine.upgrade.paywall.feature.icon"
    const val upgradePaywallLoading: String = "engine.upgrade.paywall.loading"
    const val upgradePaywallRecover: String = "engine.upgrade.paywall.recover"
    const val upgradePaywallProblem: String = "engine.upgrade.paywall.problem"
    /**
     * The problem, reopen-checkout and continue tags each name one recovery control on the
     * paywall.
     */
    const val upgradePaywallReopenCheckout: String = "engine.upgrade.paywall.reopen_checkout"
    const val upgradePaywallContinue: String = "engine.upgrade.paywall.continue"
    const val upgradePaywallLegal: String = "engine.upgrade.paywall.legal"
    /**
     * Appends the plan name; plan "pro" gives "engine.upgrade.paywall.plan.pro".
     */
    fun paywallPlanKey(plan: String): String = "engine.upgrade.paywall.plan.$plan"

    /**
     * Concatenates ".radio" onto the plan tag, so plan "pro" gives
     * "engine.upgrade.paywall.plan.pro.radio", and changing paywallPlanKey moves both tags
     * together.
     */
    fun paywallPlanRadioKey(plan: String): String = paywallPlanKey(plan) + ".radio"

    // Usage
    const val usage: String = "engine.usage"
    /**
     * Unrelated to settingsUsageMeter, which is "engine.settings.usage_meter"; the usage screen's
     * tags share "engine.usage.".
     */
    const val usageMeter: String = "engine.usage.meter"
    const val usageTopUp: String = "engine.usage.top_up"
    const val usageCreditsLeft: String = "engine.usage.credits_left"
    /**
     * The top-up, credits-left and change-plan tags each name one control on the usage screen.
     */
    const val usageChangePlan: String = "engine.usage.change_plan"

    // Purchase
    const val purchaseWithdrawalConsent: String = "engine.purchase.withdrawal_consent"
    /**
     * The purchase tags share "engine.purchase.", one per consent, policy or provider element.
     */
    const val purchaseRefundPolicy: String = "engine.purchase.refund_policy"
    const val purchaseCheckoutProvider: String = "engine.purchase.checkout_provider"

    // Chat list rows: the status slot of a chat's row, per chat id.
    fun chatIndexRowKey(id: String): String = "engine.chat_index.row.$id"
}
