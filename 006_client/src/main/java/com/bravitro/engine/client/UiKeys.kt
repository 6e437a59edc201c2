/*
 * Holds the string keys that tag the client's UI elements, so every place that refers to one
 * element uses the same value. Fixed keys are compile-time constants, which Kotlin inlines where
 * they are read. Keys for repeated elements are built by small functions that append a runtime id,
 * index or name to a fixed dotted prefix. Some builders call each other, so a child key always
 * starts with its parent's. Most keys sit under a dotted engine. path and a few use other forms;
 * the object keeps no state, so its calls need no order and can run on any thread.
 */
package com.bravitro.engine.client

import java.util.Locale

/**
 * String keys for the client's UI elements.
 *
 * A fixed key is a `const val`; a key that carries a runtime id or index is
 * built by a function.
 */
internal object UiKeys {

    // ---- Privacy ----
    const val privacyScreen = "engine.privacy"
    /**
     * Every fixed privacy key adds one dotted segment to privacyScreen. A prefix check on
     * engine.privacy. therefore matches all of them, and also the strings from the section,
     * heading and body builders further down; it does not match the bare screen key, which has no
     * trailing dot.
     */
    const val privacyBack = "engine.privacy.back"
    const val privacyOpen = "engine.privacy.open"
    /**
     * The enhanced keys nest one level deeper, under engine.privacy.enhanced, and the three
     * confirm buttons nest one more level, under the privacyEnhancedConfirm value. A prefix match
     * on the confirm dialog's key plus a dot reaches turn_on, cancel and privacy but not the
     * switch or link.
     */
    const val privacyEnhancedSwitch = "engine.privacy.enhanced.switch"
    const val privacyEnhancedLink = "engine.privacy.enhanced.link"
    const val privacyEnhancedConfirm = "engine.privacy.enhanced.confirm"
    const val privacyEnhancedConfirmTurnOn = "engine.privacy.enhanced.confirm.turn_on"
    const val privacyEnhancedConfirmCancel = "engine.privacy.enhanced.confirm.cancel"
    const val privacyEnhancedConfirmPrivacy = "engine.privacy.enhanced.confirm.privacy"
    const val privacySecurity = "engine.privacy.security"
    const val privacyPolicy = "engine.privacy.policy"
    /**
     * The three builders after this key take the same key argument and differ only in the middle
     * segment. For key k they give engine.privacy.section.k, engine.privacy.heading.k and
     * engine.privacy.body.k. The argument goes in unchanged, so a k with dots adds segments and an
     * empty k leaves a trailing dot.
     */
    const val privacySupport = "engine.privacy.support"
    /** `engine.privacy.section.<key>` */
    fun privacySectionKey(key: String): String =
        "engine.privacy.section.$key"
    /** `engine.privacy.heading.<key>` */
    fun privacyHeadingKey(key: String): String =
        "engine.privacy.heading.$key"
    /** `engine.privacy.body.<key>` */
    fun privacyBodyKey(key: String): String =
        "engine.privacy.body.$key"

    // ---- Home: first tasks ----
    const val homeFirstTasks = "engine.home.first_tasks"
    /** `engine.home.first_task.<key>` */
    fun firstTaskKey(key: String): String =
        "engine.home.first_task.$key"

    // ---- Onboarding entry ----
    const val onboardingGetStarted = "engine.onboarding.get_started"
    /**
     * Both entry buttons sit under engine.onboarding, the value of onboardingScreen further down.
     * A prefix match on engine.onboarding. therefore reaches these two as well as every tour key
     * and the step, title and task strings.
     */
    const val onboardingHaveAccount = "engine.onboarding.have_account"

    // ---- Pictures chooser ----
    const val picturesChoice = "engine.pictures_choice"
    /**
     * The chooser uses the single segment pictures_choice, with an underscore. Its options nest
     * under that value, so they share no prefix with the engine.image keys.
     */
    const val picturesChoiceStandard = "engine.pictures_choice.standard"
    const val picturesChoiceEnhanced = "engine.pictures_choice.enhanced"
    const val picturesChoicePrivacy = "engine.pictures_choice.privacy"
    const val picturesChoiceContinue = "engine.pictures_choice.continue"

    // ---- AI consent dialog (keys outside the `engine.` family) ----
    const val aiConsentDialog = "ai_consent_dialog"
    /**
     * These four keys carry no engine. prefix and use only underscores, so any selection by the
     * engine. prefix skips them. settingsAiConsent is a plain string and is separate from the
     * engine.settings family further down.
     */
    const val aiConsentAccept = "ai_consent_accept"
    const val aiConsentDecline = "ai_consent_decline"
    const val settingsAiConsent = "settings_ai_consent"

    // ---- Onboarding tour ----
    const val onboardingScreen = "engine.onboarding"
    /**
     * The tour's skip, next, back and dots controls are fixed keys, one per control, not per step.
     * The per-step strings come from the builders after tour_dots.
     */
    const val onboardingSkip = "engine.onboarding.skip"
    const val onboardingNext = "engine.onboarding.next"
    const val onboardingBack = "engine.onboarding.back"
    /**
     * After this key come three builders that each put their argument after a distinct middle
     * segment. With key intro they give engine.onboarding.step.intro,
     * engine.onboarding.title.intro and engine.onboarding.task.intro.
     */
    const val onboardingTourDots = "engine.onboarding.tour_dots"
    /** `engine.onboarding.step.<key>` */
    fun onboardingStepKey(key: String): String =
        "engine.onboarding.step.$key"
    /** `engine.onboarding.title.<key>` */
    fun onboardingTitleKey(key: String): String =
        "engine.onboarding.title.$key"
    /** `engine.onboarding.task.<key>` */
    fun onboardingTaskKey(key: String): String =
        "engine.onboarding.task.$key"
    /**
     * No builder above can produce these request keys, because each one inserts step., title. or
     * task. before its argument. A field and its send button are therefore told apart only by the
     * last segment.
     */
    const val onboardingRequestField = "engine.onboarding.request.field"
    const val onboardingRequestSend = "engine.onboarding.request.send"

    // ---- Sign-in: kept request ----
    const val signInRequestKept = "engine.sign_in.request_kept"

    /** `engine.operation.<operation>.<part>` */
    fun operationKey(operation: String, part: String): String =
        "engine.operation.$operation.$part"

    // ---- Image ----
    const val imageNotice = "engine.image.notice"
    /**
     * All image keys share engine.image. with the image actions further down and the per-picture
     * builders near the end. A prefix match there covers fixed and per-id image strings alike.
     */
    const val imageDrawnStandard = "engine.image.drawn_standard"
    const val imageStatus = "engine.image.status"
    const val imageInterpretCard = "engine.image.interpret_card"
    const val imageInterpreting = "engine.image.interpreting"
    const val imageInterpretStop = "engine.image.interpret_stop"
    const val imageJustDrawIt = "engine.image.just_draw_it"

    // ---- Series ----
    const val seriesQuizCard = "engine.series.quiz_card"
    /**
     * The plan-for-me, planning and stop-waiting keys are flat siblings under engine.series, not
     * nested in one another.
     */
    const val seriesPlanForMe = "engine.series.plan_for_me"
    const val seriesPlanning = "engine.series.planning"
    const val seriesStopWaiting = "engine.series.stop_waiting"
    /**
     * These three fixed scene keys share engine.series.scene. with seriesSceneKey and the
     * per-scene action builders. An id of field, done or cancel would give one of these exact
     * strings. An id starting with edit., earlier., later., delete., redo. or picture. would match
     * a per-scene action key. For example, seriesSceneKey("edit.s1") equals
     * seriesSceneEditKey("s1").
     */
    const val seriesSceneField = "engine.series.scene.field"
    const val seriesSceneDone = "engine.series.scene.done"
    const val seriesSceneCancel = "engine.series.scene.cancel"
    const val seriesAddScene = "engine.series.add_scene"
    const val seriesDrawAll = "engine.series.draw_all"
    const val seriesProgress = "engine.series.progress"
    const val seriesStop = "engine.series.stop"
    const val seriesContinue = "engine.series.continue"
    const val seriesNotice = "engine.series.notice"
    const val seriesSaveAll = "engine.series.save_all"
    const val seriesShareAll = "engine.series.share_all"
    const val seriesRetry = "engine.series.retry"
    const val seriesDictate = "engine.series.dictate"
    /**
     * The story keys nest under engine.series.story, so the entry, field, done and cancel keys all
     * start with that value plus a dot.
     */
    const val seriesStoryEntry = "engine.series.story.entry"
    const val seriesStoryField = "engine.series.story.field"
    const val seriesStoryDone = "engine.series.story.done"
    const val seriesStoryCancel = "engine.series.story.cancel"
    /**
     * Anchor, keep_look and redraw_first are flat siblings under engine.series.
     */
    const val seriesAnchor = "engine.series.anchor"
    const val seriesKeepLook = "engine.series.keep_look"
    const val seriesRedrawFirst = "engine.series.redraw_first"
    /**
     * scene_deleted and undo_delete use underscores. They are not under engine.series.scene. and
     * cannot clash with any per-scene id.
     */
    const val seriesSceneDeleted = "engine.series.scene_deleted"
    /**
     * The per-card and per-scene builders follow, and each takes the id unchanged. For id s7,
     * seriesCardKey gives engine.series.card.s7, seriesSceneEarlierKey gives
     * engine.series.scene.earlier.s7 and seriesScenePictureKey gives
     * engine.series.scene.picture.s7.
     */
    const val seriesUndoDelete = "engine.series.undo_delete"
    /** `engine.series.card.<id>` */
    fun seriesCardKey(id: String): String = "engine.series.card.$id"
    /** `engine.series.scene.<id>` */
    fun seriesSceneKey(id: String): String = "engine.series.scene.$id"
    /** `engine.series.scene.edit.<id>` */
    fun seriesSceneEditKey(id: String): String = "engine.series.scene.edit.$id"
    /** `engine.series.scene.earlier.<id>` */
    fun seriesSceneEarlierKey(id: String): String = "engine.series.scene.earlier.$id"
    /** `engine.series.scene.later.<id>` */
    fun seriesSceneLaterKey(id: String): String = "engine.series.scene.later.$id"
    /** `engine.series.scene.delete.<id>` */
    fun seriesSceneDeleteKey(id: String): String = "engine.series.scene.delete.$id"
    /** `engine.series.scene.redo.<id>` */
    fun seriesSceneRedoKey(id: String): String = "engine.series.scene.redo.$id"
    /** `engine.series.scene.picture.<id>` */
    fun seriesScenePictureKey(id: String): String = "engine.series.scene.picture.$id"

    // ---- Song ----
    const val songInterpretCard = "engine.song.interpret_card"
    /**
     * The song keys mirror the image pair above: an interpret card plus a direct-make button,
     * under engine.song instead of engine.image.
     */
    const val songJustMakeIt = "engine.song.just_make_it"

    // ---- Image actions ----
    const val imageReuse = "engine.image.reuse"
    /**
     * These sit under engine.image with the notice and interpret keys, not under a separate
     * actions segment. Share and retry_save are fixed, while per-picture save uses imageSaveKey
     * further down.
     */
    const val imageShare = "engine.image.share"
    const val imageRetrySave = "engine.image.retry_save"

    // ---- Home ----
    const val homeScreen = "engine.home"
    /**
     * This value is exactly the string homeTileKey("projects") builds below,
     * engine.home.tile.projects, so the fixed key and the builder give one key for that tile.
     */
    const val homeTileProjects = "engine.home.tile.projects"
    /**
     * Rail, panel and drawer are flat siblings under engine.home. Only the drawer has children,
     * header and open, which nest under its value.
     */
    const val homeNavRail = "engine.home.nav_rail"
    const val homeNavPanel = "engine.home.nav_panel"
    const val homeNavDrawer = "engine.home.nav_drawer"
    const val homeNavDrawerHeader = "engine.home.nav_drawer.header"
    const val homeNavDrawerOpen = "engine.home.nav_drawer.open"
    /**
     * The nav.* keys share engine.home.nav.: this one, and homeNavAllFiles and homeNavShortcuts
     * later. The builders below use engine.home.tab.<id> and engine.home.tile.<id>, so a tab id
     * never lands under nav.
     */
    const val homeNavSettings = "engine.home.nav.settings"
    /** `engine.home.tab.<id>` */
    fun homeTabKey(id: String): String = "engine.home.tab.$id"
    /** `engine.home.tile.<id>` */
    fun homeTileKey(id: String): String = "engine.home.tile.$id"

    // ---- Chats index ----
    const val chatsIndexScreen = "engine.chats.index"
    /**
     * Every chats index key nests under chatsIndexScreen. The row and status builders below add
     * row.<id> and status.<id>, so fixed keys like new or empty cannot equal a built one.
     */
    const val chatsIndexNew = "engine.chats.index.new"
    const val chatsIndexEmpty = "engine.chats.index.empty"
    const val chatsIndexOtherDevice = "engine.chats.index.other_device"
    const val chatsIndexError = "engine.chats.index.error"
    const val chatsIndexRetry = "engine.chats.index.retry"
    /**
     * This key is under engine.chats.details, not under the index screen value, so a prefix match
     * on engine.chats.index. leaves it out. The later engine.chat_index family, with an
     * underscore, is separate again.
     */
    const val chatsDetailsEmpty = "engine.chats.details.empty"
    /** `engine.chats.index.row.<id>` */
    fun chatsIndexRowKey(id: String): String = "engine.chats.index.row.$id"
    /** `engine.chats.index.status.<id>` */
    fun chatsIndexStatusKey(id: String): String = "engine.chats.index.status.$id"

    // ---- Projects list ----
    const val projectsListScreen = "engine.projects_list"
    /**
     * All projects-list keys nest under projectsListScreen. The new-project dialog nests one more
     * level under engine.projects_list.new_project.
     */
    const val projectsListBack = "engine.projects_list.back"
    const val projectsListRefresh = "engine.projects_list.refresh"
    const val projectsListFilter = "engine.projects_list.filter"
    const val projectsListFabNew = "engine.projects_list.fab_new"
    const val projectsListEmpty = "engine.projects_list.empty"
    const val projectsListError = "engine.projects_list.error"
    const val projectsListNewProjectName = "engine.projects_list.new_project.name"
    const val projectsListNewProjectFolderPath = "engine.projects_list.new_project.folder_path"
    const val projectsListNewProjectCreate = "engine.projects_list.new_project.create"
    const val projectsListNewProjectDefaultLocation = "engine.projects_list.new_project.default_location"
    const val projectsListNewProjectPickFolder = "engine.projects_list.new_project.pick_folder"
    /**
     * The row builders after this key chain from projectsListRowKey, so a row's menu, delete and
     * run keys all start with the row's key. For index 3 the row is engine.projects_list.row.3,
     * the menu engine.projects_list.row.3.menu, delete engine.projects_list.row.3.menu.delete and
     * run engine.projects_list.row.3.run.
     */
    const val projectsListNewProjectClearFolder = "engine.projects_list.new_project.clear_folder"
    /** `engine.projects_list.row.<index>` */
    fun projectsListRowKey(index: Int): String = "engine.projects_list.row.$index"
    /** `engine.projects_list.row.<index>.menu` */
    fun projectRowMenuKey(index: Int): String = "${projectsListRowKey(index)}.menu"
    /** `engine.projects_list.row.<index>.menu.delete` */
    fun projectRowDeleteKey(index: Int): String = "${projectRowMenuKey(index)}.delete"
    /** `engine.projects_list.row.<index>.run` */
    fun projectRowRunKey(index: Int): String = "${projectsListRowKey(index)}.run"

    // ---- Project detail ----
    const val projectDetailScreen = "engine.project_detail"
    /**
     * Project detail keys nest under projectDetailScreen, with deeper groups for folder_prompt,
     * stop_session, error, header, files, sessions, info, folder and storage.
     */
    const val projectDetailStartSession = "engine.project_detail.start_session"
    const val projectDetailFiles = "engine.project_detail.files"
    const val projectDetailSkills = "engine.project_detail.skills"
    const val projectDetailFolderPrompt = "engine.project_detail.folder_prompt"
    const val projectDetailFolderPromptPick = "engine.project_detail.folder_prompt.pick"
    const val projectDetailFolderPromptUseDefault = "engine.project_detail.folder_prompt.use_default"
    const val projectDetailAddFiles = "engine.project_detail.add_files"
    const val projectDetailChangeFolder = "engine.project_detail.change_folder"
    /**
     * Though listed after change_folder, skip nests under engine.project_detail.folder_prompt.
     * with pick and use_default, so all three prompt buttons share that prefix.
     */
    const val projectDetailFolderPromptSkip = "engine.project_detail.folder_prompt.skip"
    const val projectDetailBack = "engine.project_detail.back"
    /**
     * back and go_back are two distinct keys; neither is a prefix of the other, since back ends at
     * its own segment.
     */
    const val projectDetailGoBack = "engine.project_detail.go_back"
    const val projectDetailRefreshing = "engine.project_detail.refreshing"
    const val projectDetailRetry = "engine.project_detail.retry"
    const val projectDetailFreshSession = "engine.project_detail.fresh_session"
    /**
     * confirm and cancel nest under the stop_session value, so they start with
     * projectDetailStopSession plus a dot.
     */
    const val projectDetailStopSession = "engine.project_detail.stop_session"
    const val projectDetailStopSessionConfirm = "engine.project_detail.stop_session.confirm"
    const val projectDetailStopSessionCancel = "engine.project_detail.stop_session.cancel"
    /**
     * The error text nests under the error key. A prefix match on the error value plus a dot finds
     * only the text.
     */
    const val projectDetailError = "engine.project_detail.error"
    const val projectDetailErrorText = "engine.project_detail.error.text"
    const val projectDetailHeaderTitle = "engine.project_detail.header.title"
    const val projectDetailHeaderStatus = "engine.project_detail.header.status"
    const val projectDetailHeaderProgress = "engine.project_detail.header.progress"
    const val projectDetailList = "engine.project_detail.list"
    /**
     * files.empty and sessions.empty sit under files and sessions segments. The files key above is
     * therefore also a parent of files.empty and of files.more below.
     */
    const val projectDetailFilesEmpty = "engine.project_detail.files.empty"
    const val projectDetailSessionsEmpty = "engine.project_detail.sessions.empty"
    const val projectDetailInfo = "engine.project_detail.info"
    const val projectDetailInfoDialog = "engine.project_detail.info.dialog"
    const val projectDetailMenu = "engine.project_detail.menu"
    const val projectDetailChatsMore = "engine.project_detail.chats.more"
    /**
     * The two index builders after this key put the index after session_item. or file_row.; index
     * 0 gives engine.project_detail.session_item.0. A negative index is written as is, for example
     * file_row.-1.
     */
    const val projectDetailFilesMore = "engine.project_detail.files.more"
    /** `engine.project_detail.session_item.<index>` */
    fun projectDetailSessionItemKey(index: Int): String =
        "engine.project_detail.session_item.$index"
    /** `engine.project_detail.file_row.<index>` */
    fun projectDetailFileRowKey(index: Int): String =
        "engine.project_detail.file_row.$index"
    /**
     * Marked deprecated with the default warning level, so each use compiles with a warning whose
     * message points to projectDetailFolderRow. The constant still resolves to its string.
     */
    @kotlin.Deprecated(message = "Never rendered; use projectDetailFolderRow(index). See N84.")
    const val projectDetailSectionFiles = "engine.project_detail.section.files"

    /**
     * file_item is a single fixed key, apart from the numbered
     * engine.project_detail.file_row.<index> strings above.
     */
    const val projectDetailFileItem: String = "engine.project_detail.file_item"

    /**
     * The section keys for folder and sessions nest under engine.project_detail.section, like the
     * deprecated files section key.
     */
    const val projectDetailSectionFolder: String = "engine.project_detail.section.folder"

    const val projectDetailSectionSessions: String = "engine.project_detail.section.sessions"

    /**
     * The tree key nests under engine.project_detail.folder, as do the row base and the empty,
     * degraded and refresh keys below.
     */
    const val projectDetailFolderTree: String = "engine.project_detail.folder.tree"

    /**
     * This base equals the row builder's prefix without its trailing dot. The builder spells out
     * its own literal rather than reading this value, so the two must change together to stay
     * aligned. Index 2 gives engine.project_detail.folder.row.2, which is this base plus a dot
     * plus 2.
     */
    const val projectDetailFolderRowBase: String = "engine.project_detail.folder.row"

    /** `engine.project_detail.folder.row.<index>` */
    fun projectDetailFolderRow(index: Int): String =
        "engine.project_detail.folder.row.$index"

    /**
     * Empty, degraded and refresh share engine.project_detail.folder. with tree and the rows. A
     * match on the row base plus a dot hits only numbered rows, while one on
     * engine.project_detail.folder. also hits these fixed keys.
     */
    const val projectDetailFolderEmpty: String = "engine.project_detail.folder.empty"

    const val projectDetailFolderDegraded: String = "engine.project_detail.folder.degraded"

    const val projectDetailFolderRefresh: String = "engine.project_detail.folder.refresh"

    /**
     * The device label nests under the storage block's value, so it starts with
     * projectDetailStorageBlock plus a dot.
     */
    const val projectDetailStorageBlock = "engine.project_detail.storage.block"
    const val projectDetailStorageBlockDeviceLabel = "engine.project_detail.storage.block.device_label"
    /**
     * The two connect keys differ only in their last segment under
     * engine.project_detail.storage.connect, and they sit apart from the block keys.
     */
    const val projectDetailStorageConnectGdrive = "engine.project_detail.storage.connect.gdrive"
    const val projectDetailStorageConnectIcloud = "engine.project_detail.storage.connect.icloud"
    /**
     * drop_target and panels are direct children of the project detail screen key.
     */
    const val projectDetailDropTarget = "engine.project_detail.drop_target"
    const val projectDetailPanels = "engine.project_detail.panels"

    // ---- File preview ----
    const val filePreviewScreen = "engine.file_preview"
    /**
     * Preview actions nest under filePreviewScreen. The separate localFilePreview key later is
     * engine.local_file_preview, so it shares no prefix with these.
     */
    const val filePreviewOpen = "engine.file_preview.open"
    const val filePreviewShare = "engine.file_preview.share"
    const val filePreviewSave = "engine.file_preview.save"
    const val filePreviewClose = "engine.file_preview.close"
    const val filePreviewEmpty = "engine.file_preview.empty"

    // ---- Artifact detail ----
    const val artifactDetailScreen = "engine.artifact_detail"
    /**
     * Artifact detail keys all nest under artifactDetailScreen, each one segment deep.
     */
    const val artifactDetailBack = "engine.artifact_detail.back"
    const val artifactDetailCopy = "engine.artifact_detail.copy"
    const val artifactDetailRefresh = "engine.artifact_detail.refresh"
    const val artifactDetailPath = "engine.artifact_detail.path"
    const val artifactDetailContent = "engine.artifact_detail.content"
    const val artifactDetailEmpty = "engine.artifact_detail.empty"
    const val artifactDetailError = "engine.artifact_detail.error"
    /**
     * local_copy, source_local, source_server and save_local are four separate single segments.
     * None nests in another, despite the shared words.
     */
    const val artifactDetailLocalCopy = "engine.artifact_detail.local_copy"
    const val artifactDetailSourceLocal = "engine.artifact_detail.source_local"
    const val artifactDetailSourceServer = "engine.artifact_detail.source_server"
    const val artifactDetailSaveLocal = "engine.artifact_detail.save_local"

    // ---- Sign-in ----
    const val signInScreen = "engine.sign_in"
    /**
     * Sign-in keys nest under signInScreen, and signInRequestKept further up shares the prefix.
     * Only the age dialog adds a deeper level.
     */
    const val signInEmail = "engine.sign_in.email"
    const val signInPassword = "engine.sign_in.password"
    const val signInSubmit = "engine.sign_in.submit"
    const val signInModeToggle = "engine.sign_in.mode_toggle"
    const val signInAgeConfirm = "engine.sign_in.age_confirm"
    const val signInSharedComputer = "engine.sign_in.shared_computer"
    const val signInCaptcha = "engine.sign_in.captcha"
    /**
     * The birth month and year fields are separate keys, one segment each under engine.sign_in.
     */
    const val signInBirthMonth = "engine.sign_in.birth_month"
    const val signInBirthYear = "engine.sign_in.birth_year"
    const val signInAgeRefused = "engine.sign_in.age_refused"
    /**
     * Confirm and cancel nest under the age dialog's value. The age_confirm and age_refused keys
     * are single segments that do not start with age_dialog.
     */
    const val signInAgeDialog = "engine.sign_in.age_dialog"
    const val signInAgeDialogConfirm = "engine.sign_in.age_dialog.confirm"
    const val signInAgeDialogCancel = "engine.sign_in.age_dialog.cancel"
    const val signInSendCode = "engine.sign_in.send_code"
    /**
     * The one-time-code steps use the otp field, verify, change_email and resend_code keys, all
     * flat under engine.sign_in.
     */
    const val signInOtp = "engine.sign_in.otp"
    const val signInVerify = "engine.sign_in.verify"
    const val signInChangeEmail = "engine.sign_in.change_email"
    const val signInResendCode = "engine.sign_in.resend_code"
    const val signInForgotPassword = "engine.sign_in.forgot_password"
    /**
     * The reset flow keys begin with reset_ inside one segment, so they do not nest under
     * forgot_password.
     */
    const val signInResetSend = "engine.sign_in.reset_send"
    const val signInResetNewPassword = "engine.sign_in.reset_new_password"
    const val signInResetSubmit = "engine.sign_in.reset_submit"
    const val signInUseOtp = "engine.sign_in.use_otp"
    const val signInUsePassword = "engine.sign_in.use_password"
    /**
     * The provider buttons and provider_cancel are flat siblings under engine.sign_in.
     */
    const val signInGoogle = "engine.sign_in.google"
    const val signInApple = "engine.sign_in.apple"
    const val signInProviderCancel = "engine.sign_in.provider_cancel"
    const val signInNotice = "engine.sign_in.notice"
    /**
     * The three secure storage keys sit under engine.secure_storage, not engine.sign_in, so a
     * sign-in prefix match does not include them.
     */
    const val secureStorageNotice = "engine.secure_storage.notice"
    const val secureStorageRetry = "engine.secure_storage.retry"
    const val secureStorageWaitingCancel = "engine.secure_storage.waiting_cancel"
    const val signInError = "engine.sign_in.error"
    const val signInRetryAccess = "engine.sign_in.retry_access"
    /**
     * error, retry_access and unreachable are flat siblings under engine.sign_in.
     */
    const val signInUnreachable = "engine.sign_in.unreachable"

    // ---- Session detail ----
    const val sessionDetailScreen = "engine.session_detail"
    /**
     * Session detail uses engine.session_detail., which never matches a prefix check on
     * engine.session., because the underscore replaces the dot. The two families stay disjoint.
     */
    const val sessionDetailBack = "engine.session_detail.back"
    const val sessionDetailSessionId = "engine.session_detail.session_id"
    const val sessionDetailAbort = "engine.session_detail.abort"
    const val sessionDetailStopConfirm = "engine.session_detail.stop_confirm"
    const val sessionDetailStopCancel = "engine.session_detail.stop_cancel"
    const val sessionDetailReconnect = "engine.session_detail.reconnect"
    /**
     * The notice keys use their own engine.notice. family, although they are listed among session
     * detail keys.
     */
    const val noticeCapsule = "engine.notice.capsule"
    const val noticeCount = "engine.notice.count"
    const val noticeDialog = "engine.notice.dialog"
    const val noticeAction = "engine.notice.action"
    const val noticeDismiss = "engine.notice.dismiss"
    const val sessionDetailOpenBusyChat = "engine.session_detail.open_busy_chat"
    /**
     * The queued buttons nest under engine.session_detail.queued, apart from queued_next further
     * down, which is a single segment.
     */
    const val sessionDetailQueuedOpenBusy = "engine.session_detail.queued.open_busy"
    const val sessionDetailQueuedStopBusy = "engine.session_detail.queued.stop_busy"
    /**
     * Both folder reconnect buttons nest under engine.session_detail.folder_reconnect, not under
     * the reconnect key above.
     */
    const val sessionDetailFolderReconnectPick = "engine.session_detail.folder_reconnect.pick"
    const val sessionDetailFolderReconnectUseDefault = "engine.session_detail.folder_reconnect.use_default"
    const val sessionDetailStreaming = "engine.session_detail.streaming"
    const val sessionDetailLastActivity = "engine.session_detail.last_activity"
    const val sessionDetailWebSources = "engine.session_detail.web_sources"
    const val sessionDetailProgressBar = "engine.session_detail.progress_bar"
    /**
     * The run steps keys use engine.session., not engine.session_detail., and paused, list and
     * label nest under sessionRunSteps.
     */
    const val sessionRunSteps = "engine.session.run_steps"
    const val sessionRunStepsPaused = "engine.session.run_steps.paused"
    const val sessionRunStepsList = "engine.session.run_steps.list"
    /**
     * The four step builders after this key put the index before the state, so all keys of one
     * step share a prefix. Index 2 gives engine.session.run_steps.step.2.done, .current, .pending
     * and .line.
     */
    const val sessionRunStepsLabel = "engine.session.run_steps.label"
    /** `engine.session.run_steps.step.<index>.done` */
    fun runStepDoneKey(index: Int): String = "engine.session.run_steps.step.$index.done"
    /** `engine.session.run_steps.step.<index>.current` */
    fun runStepCurrentKey(index: Int): String = "engine.session.run_steps.step.$index.current"
    /** `engine.session.run_steps.step.<index>.pending` */
    fun runStepPendingKey(index: Int): String = "engine.session.run_steps.step.$index.pending"
    /** `engine.session.run_steps.step.<index>.line` */
    fun runStepLineKey(index: Int): String = "engine.session.run_steps.step.$index.line"
    /**
     * This key is a single segment under engine.session_detail and is not nested in any document
     * key.
     */
    const val sessionDetailDocumentReadyToRead = "engine.session_detail.document_ready_to_read"
    const val sessionRunStatus = "engine.session.run_status"
    const val sessionRunStatusDetail = "engine.session.run_status.detail"
    const val sessionRunStatusQuietNotice = "engine.session.run_status.quiet_notice"
    /**
     * After this key, runStatusMenuKey lower-cases its item with Locale.ROOT, so the result does
     * not depend on the device language. Item STOP gives engine.session.run_status.menu.stop,
     * which nests under this menu key.
     */
    const val sessionRunStatusMenu = "engine.session.run_status.menu"
    /** `engine.session.run_status.menu.<item>`, the item lower-cased. */
    fun runStatusMenuKey(item: String): String =
        "engine.session.run_status.menu." + item.lowercase(Locale.ROOT)
    /**
     * This key sits directly under engine., with no screen segment.
     */
    const val scrollDownHint = "engine.scroll_down_hint"
    const val sessionDetailDebugToggle = "engine.session_detail.debug_toggle"
    /**
     * label and retry for the parked executor are flat siblings under engine.session_detail.
     */
    const val sessionDetailParkedExecutorLabel = "engine.session_detail.parked_executor_label"
    const val sessionDetailParkedExecutorRetry = "engine.session_detail.parked_executor_retry"
    /**
     * The replayed variant nests under the failed card key, while opening_failed, opening_offline
     * and failed_resume are separate single segments.
     */
    const val sessionDetailFailedCard = "engine.session_detail.failed_card"
    const val sessionDetailOpeningFailed = "engine.session_detail.opening_failed"
    const val sessionDetailOpeningOffline = "engine.session_detail.opening_offline"
    const val sessionDetailFailedCardReplayed = "engine.session_detail.failed_card.replayed"
    const val sessionDetailFailedResume = "engine.session_detail.failed_resume"
    const val sessionDetailStoppedContinue = "engine.session_detail.stopped_continue"
    /**
     * This one key uses engine.session. while its neighbours use engine.session_detail.
     */
    const val sessionWorkflowStopped = "engine.session.workflow_stopped"
    const val sessionDetailStoppedDiscard = "engine.session_detail.stopped_discard"
    const val sessionDetailFailedDismiss = "engine.session_detail.failed_dismiss"
    const val sessionDetailDeliverableWarning = "engine.session_detail.deliverable_warning"
    const val sessionDetailReviewNotesToggle = "engine.session_detail.review_notes_toggle"
    /**
     * follow_ups is plural and its own segment, so sessionDetailFollowUpKey(0),
     * engine.session_detail.follow_up.0, does not start with this key.
     */
    const val sessionDetailFollowUps = "engine.session_detail.follow_ups"
    /** `engine.session_detail.follow_up.<index>` */
    fun sessionDetailFollowUpKey(index: Int): String = "engine.session_detail.follow_up.$index"
    /**
     * dig_deeper and the check_rest keys sit under engine.session. The stop and retry keys add a
     * suffix inside the segment, so they are not nested under check_rest.
     */
    const val sessionDigDeeper = "engine.session.dig_deeper"
    const val sessionCheckRest = "engine.session.check_rest"
    const val sessionCheckRestStop = "engine.session.check_rest_stop"
    const val sessionCheckRestRetry = "engine.session.check_rest_retry"
    const val sessionStreamingAnswer = "engine.session.streaming_answer"
    /**
     * The flag sheet and page text use the engine.document. family.
     */
    const val documentFlagSheet = "engine.document.flag_sheet"
    const val documentPageText = "engine.document.page_text"
    const val sessionCheckLine = "engine.session.check_line"
    /**
     * The mark builder after this key nests under the check sheet value: index 4 gives
     * engine.session.check_sheet.mark.4.
     */
    const val sessionCheckSheet = "engine.session.check_sheet"
    /** `engine.session.check_sheet.mark.<index>` */
    fun checkSheetMarkKey(index: Int): String = "engine.session.check_sheet.mark.$index"
    /**
     * The source_row builder below gives engine.markdown.source_row.<index>. That is neither under
     * source_chip nor under source_group_sheet.
     */
    const val markdownSourceChip = "engine.markdown.source_chip"
    const val markdownSourceGroupSheet = "engine.markdown.source_group_sheet"
    /** `engine.markdown.source_row.<index>` */
    fun markdownSourceRowKey(index: Int): String = "engine.markdown.source_row.$index"
    /**
     * The answer keys use engine.answer.; sources_sheet is one segment and does not nest under
     * sources.
     */
    const val answerActionRow = "engine.answer.action_row"
    const val answerListen = "engine.answer.listen"
    const val answerSources = "engine.answer.sources"
    const val answerSourcesSheet = "engine.answer.sources_sheet"
    const val answerRetry = "engine.answer.retry"
    const val answerGoDeeper = "engine.answer.go_deeper"
    /**
     * used and time nest under engine.answer.meta, so a match on that prefix plus a dot finds
     * both.
     */
    const val answerMetaUsed = "engine.answer.meta.used"
    const val answerMetaTime = "engine.answer.meta.time"
    /**
     * The stacked row builder below nests under this key, with index 1 giving
     * engine.markdown.table_stacked.row.1. The grid variant is a separate segment.
     */
    const val markdownTableStacked = "engine.markdown.table_stacked"
    /** `engine.markdown.table_stacked.row.<index>` */
    fun markdownTableStackedRowKey(index: Int): String = "engine.markdown.table_stacked.row.$index"
    const val markdownTableGrid = "engine.markdown.table_grid"
    const val markdownParagraph = "engine.markdown.paragraph"
    /**
     * The flagged variant nests under the plain paragraph key.
     */
    const val markdownParagraphFlagged = "engine.markdown.paragraph.flagged"
    const val sessionStreamingAnswerCopy = "engine.session.streaming_answer.copy"
    /**
     * The per-file keys append a file index to codeFilePrefix, so index 2 gives
     * engine.code.file.2. This key, engine.code.files, does not start with that prefix, because
     * files continues the segment where the prefix has a dot.
     */
    const val codeFiles = "engine.code.files"
    /** Prefix of the per-file `engine.code.file.<fileIndex>` keys. */
    const val codeFilePrefix = "engine.code.file."
    /**
     * file_view is not matched by codeFilePrefix, because the prefix ends in file. and this key
     * continues with an underscore. Its copy key nests under it.
     */
    const val codeFileView = "engine.code.file_view"
    const val codeFileViewCopy = "engine.code.file_view.copy"
    const val codeDownloadZip = "engine.code.download_zip"
    /**
     * page and note nest under the preview key.
     */
    const val codePreview = "engine.code.preview"
    const val codePreviewPage = "engine.code.preview.page"
    const val codePreviewNote = "engine.code.preview.note"
    /**
     * The copy key nests under the live document value.
     */
    const val sessionLiveDocument = "engine.session.live_document"
    const val sessionLiveDocumentCopy = "engine.session.live_document.copy"
    /**
     * The reconnect button nests under the connection lost card's key. The sessionDetailReconnect
     * key above is separate.
     */
    const val sessionDetailConnectionLostCard = "engine.session_detail.connection_lost_card"
    const val sessionDetailConnectionLostCardReconnect = "engine.session_detail.connection_lost_card.reconnect"
    const val sessionDetailLoading = "engine.session_detail.loading"
    const val sessionDetailDocumentChecking = "engine.session_detail.document_checking"
    const val sessionDetailContinueCut = "engine.session_detail.continue_cut"
    const val sessionDetailQueuedNext = "engine.session_detail.queued_next"
    const val sessionDetailSavedFileOpen = "engine.session_detail.saved_file.open"
    const val sessionDetailSavedFileReveal = "engine.session_detail.saved_file.reveal"
    const val sessionDetailEmptyArea = "engine.session_detail.empty_area"
    /**
     * The themes card uses its own engine.themes_card. family, with choose, dismiss and done
     * nested under it.
     */
    const val themesCardScreen = "engine.themes_card"
    const val themesCardChoose = "engine.themes_card.choose"
    const val themesCardDismiss = "engine.themes_card.dismiss"
    const val themesCardDone = "engine.themes_card.done"
    const val sessionDetailEmpty = "engine.session_detail.empty"
    const val sessionDetailWaiting = "engine.session_detail.waiting"
    const val sessionDetailStalenessIndicator = "engine.session_detail.staleness_indicator"
    /**
     * run_speed_sheet and run_speed_next are their own segments, so they do not nest under
     * run_speed.
     */
    const val sessionDetailRunElapsed = "engine.session_detail.run_elapsed"
    const val sessionDetailRunSpeed = "engine.session_detail.run_speed"
    const val sessionDetailRunSpeedSheet = "engine.session_detail.run_speed_sheet"
    const val sessionDetailRunSpeedNext = "engine.session_detail.run_speed_next"
    const val sessionDetailPromptSend = "engine.session_detail.prompt_send"
    /**
     * The options of this selector come from the command option builder after commands_popover. Id
     * a1 gives engine.session_detail.command_option.a1.
     */
    const val sessionDetailCommandSelector = "engine.session_detail.command_selector"
    const val sessionDetailCommandsMenu = "engine.session_detail.commands_menu"
    const val sessionDetailCommandsPopover = "engine.session_detail.commands_popover"
    /** `engine.session_detail.command_option.<id>` */
    fun sessionDetailCommandOptionKey(id: String): String =
        "engine.session_detail.command_option.$id"
    /**
     * The effort keys are flat siblings under engine.session_detail, each its own underscored
     * segment.
     */
    const val sessionDetailEffortSelector = "engine.session_detail.effort_selector"
    const val sessionDetailEffortStopNames = "engine.session_detail.effort_stop_names"
    const val sessionDetailEffortToggle = "engine.session_detail.effort_toggle"
    const val sessionDetailEffortControls = "engine.session_detail.effort_controls"
    const val sessionDetailEffortLockedNote = "engine.session_detail.effort_locked_note"
    const val sessionDetailEffortChangePlan = "engine.session_detail.effort_change_plan"
    const val sessionDetailMic = "engine.session_detail.mic"
    const val sessionDetailTranscribing = "engine.session_detail.transcribing"
    const val sessionDetailVoiceStatus = "engine.session_detail.voice_status"
    const val sessionDetailVoiceBar = "engine.session_detail.voice_bar"
    const val sessionDetailVoiceCancel = "engine.session_detail.voice_cancel"
    const val sessionDetailVoiceAccept = "engine.session_detail.voice_accept"
    const val sessionDetailVoiceTranscript = "engine.session_detail.voice_transcript"
    /**
     * The last segment is a fixed upper-case AUTO; nothing here lower-cases it. Key comparison is
     * case sensitive, so engine.session_detail.effort_option.auto would be a different key.
     */
    const val sessionDetailEffortOptionAuto = "engine.session_detail.effort_option.AUTO"
    /**
     * The input field and floating toolbar use engine.session., while composerUnit below uses its
     * own engine.composer. family.
     */
    const val sessionInputField = "engine.session.input_field"
    const val sessionComposerFloatingToolbar = "engine.session.composer_floating_toolbar"
    const val composerUnit = "engine.composer.unit"
    /**
     * hold_resume is a separate segment, not nested under hold_indicator.
     */
    const val sessionHoldIndicator = "engine.session.hold_indicator"
    const val sessionHoldResume = "engine.session.hold_resume"
    const val sessionQuizSheet = "engine.session.quiz_sheet"
    const val sessionAnswerQuestionCard = "engine.session.answer_question_card"
    /**
     * The goal keys are flat siblings under engine.session.
     */
    const val sessionGoalProgress = "engine.session.goal_progress"
    const val sessionGoalAccept = "engine.session.goal_accept"
    const val sessionGoalStop = "engine.session.goal_stop"
    const val sessionQuizStop = "engine.session.quiz_stop"
    /**
     * complete, failed and declined are flat, and workflow_stopped above shares the same
     * engine.session.workflow_ form. Only declined has children further down: open and
     * run_as_text.
     */
    const val sessionWorkflowComplete = "engine.session.workflow_complete"
    const val sessionWorkflowFailed = "engine.session.workflow_failed"
    const val sessionWorkflowDeclined = "engine.session.workflow_declined"
    const val sessionScrollToLatest = "engine.session.scroll_to_latest"
    const val sessionPhaseLabel = "engine.session.phase_label"
    const val sessionRunNote = "engine.session.run_note"
    /**
     * The copy key nests under the complete document's value.
     */
    const val sessionCompleteDocument = "engine.session.complete_document"
    const val sessionCompleteDocumentCopy = "engine.session.complete_document.copy"
    /**
     * Here the document and its copy nest under engine.session.answer, unlike the underscored
     * answer_question_card.
     */
    const val sessionAnswerDocument = "engine.session.answer.document"
    const val sessionAnswerDocumentCopy = "engine.session.answer.document.copy"
    /**
     * The transcript and document keys for past runs, listed further down, nest under this value.
     */
    const val sessionPastRun = "engine.session.past_run"

    // ---- Session attachments and files ----
    const val sessionAttach = "engine.session.attach"
    /**
     * popover and status nest under the attach key, as do the photo, camera, file and draw-image
     * buttons below and the row builders.
     */
    const val sessionAttachPopover = "engine.session.attach.popover"
    const val sessionAttachStatus = "engine.session.attach.status"
    /**
     * The files keys nest under engine.session.files, together with the media keys and builders
     * near the audio group.
     */
    const val sessionFilesOpen = "engine.session.files.open"
    const val sessionFilesDrawer = "engine.session.files.drawer"
    const val sessionFilesClose = "engine.session.files.close"
    const val sessionFilesUploadNow = "engine.session.files.upload_now"
    const val sessionAttachPhotos = "engine.session.attach.photos"
    const val sessionAttachCamera = "engine.session.attach.camera"
    const val sessionAttachFiles = "engine.session.attach.files"
    const val sessionAttachDrawImage = "engine.session.attach.draw_image"
    const val sessionFilesEmpty = "engine.session.files.empty"
    const val sessionFilesLoading = "engine.session.files.loading"
    const val sessionFilesError = "engine.session.files.error"
    const val sessionFilesAttached = "engine.session.files.attached"
    const val sessionFilesOpenFolder = "engine.session.files.open_folder"
    const val sessionFilesRefresh = "engine.session.files.refresh"
    /**
     * attachRowFixKey nests under the attach.row. prefix, so attachRowKey("fix.x") equals
     * attachRowFixKey("x"). The four fileItem builders below use a hyphenated form with no engine.
     * prefix: id f1 gives fileItem-yours-f1.
     */
    const val sessionFilesProgress = "engine.session.files.progress"
    /** `engine.session.attach.row.<id>` */
    fun attachRowKey(id: String): String = "engine.session.attach.row.$id"
    /** `engine.session.attach.row.fix.<id>` */
    fun attachRowFixKey(id: String): String = "engine.session.attach.row.fix.$id"
    /** `engine.session.next.file.<id>` */
    fun nextFileKey(id: String): String = "engine.session.next.file.$id"
    /** `engine.session.next.picture.<id>` */
    fun nextPictureKey(id: String): String = "engine.session.next.picture.$id"
    /** `engine.session.next.role.<id>` */
    fun nextRoleKey(id: String): String = "engine.session.next.role.$id"
    /** `engine.session.next.role.option.<id>` */
    fun nextRoleOptionKey(id: String): String = "engine.session.next.role.option.$id"
    /** `engine.session.file.upload.<id>` */
    fun fileUploadKey(id: String): String = "engine.session.file.upload.$id"
    /** `fileItem-yours-<id>` */
    fun fileItemYoursKey(id: String): String = "fileItem-yours-$id"
    /** `fileItem-earlier-<id>` */
    fun fileItemEarlierKey(id: String): String = "fileItem-earlier-$id"
    /** `fileItem-menu-<id>` */
    fun fileItemMenuKey(id: String): String = "fileItem-menu-$id"
    /** `fileItem-deliverable-<id>` */
    fun fileItemDeliverableKey(id: String): String = "fileItem-deliverable-$id"
    /**
     * These row actions are fixed keys with no index or id, under engine.file_row. They share no
     * prefix with the numbered engine.project_detail.file_row.<index> strings.
     */
    const val fileRowOpen = "engine.file_row.open"
    const val fileRowDownload = "engine.file_row.download"
    const val fileRowDelete = "engine.file_row.delete"
    const val fileRowAsk = "engine.file_row.ask"
    const val fileRowGoToProject = "engine.file_row.go_to_project"
    /**
     * also_server, confirm and cancel nest under engine.delete_file, a sibling of the dialog key
     * rather than a child of it.
     */
    const val deleteFileDialog = "engine.delete_file.dialog"
    const val deleteFileAlsoServer = "engine.delete_file.also_server"
    const val deleteFileConfirm = "engine.delete_file.confirm"
    const val deleteFileCancel = "engine.delete_file.cancel"
    const val localFilePreview = "engine.local_file_preview"
    /**
     * This is a home nav key, under engine.home.nav., although it is listed with file keys.
     */
    const val homeNavAllFiles = "engine.home.nav.all_files"

    // ---- Skills root and all files ----
    const val skillsRoot = "engine.skills.root"
    const val skillsBack = "engine.skills.back"
    /**
     * The all-files keys nest under engine.all_files. The row builder below gives
     * engine.all_files.row.<index>, and the chooser builder gives allFiles-chooser-<id>, outside
     * the engine. family and not under this chooser key.
     */
    const val allFilesRoot = "engine.all_files.root"
    const val allFilesBack = "engine.all_files.back"
    const val allFilesRefresh = "engine.all_files.refresh"
    const val allFilesEmpty = "engine.all_files.empty"
    const val allFilesChooserScreen = "engine.all_files.chooser"
    /** `engine.all_files.row.<index>` */
    fun allFilesRowKey(index: Int): String = "engine.all_files.row.$index"
    /** `allFiles-chooser-<id>` */
    fun allFilesChooserKey(id: String): String = "allFiles-chooser-$id"

    // ---- Past runs and quiz ----
    const val sessionPastRunTranscript = "engine.session.past_run.transcript"
    /**
     * Both past-run views nest under sessionPastRun, and the document's copy key nests one level
     * deeper.
     */
    const val sessionPastRunDocument = "engine.session.past_run.document"
    const val sessionPastRunDocumentCopy = "engine.session.past_run.document.copy"
    const val sessionQuizOverlay = "engine.session.quiz_overlay"
    const val sessionQuizSubmit = "engine.session.quiz_submit"
    const val sessionQuizNext = "engine.session.quiz_next"
    const val sessionQuizBack = "engine.session.quiz_back"
    const val sessionQuizProgress = "engine.session.quiz_progress"
    /**
     * This key shares the engine.session.quiz_option. prefix with quizOptionKey. Option indices
     * are numbers and later questions add a q segment, so custom does not equal any built option.
     */
    const val sessionQuizOptionCustom = "engine.session.quiz_option.custom"
    /**
     * include, leave_out and show_all use engine.session.quiz. with a dot, apart from the
     * underscored quiz_* keys around them.
     */
    const val sessionQuizInclude = "engine.session.quiz.include"
    const val sessionQuizLeaveOut = "engine.session.quiz.leave_out"
    const val sessionQuizShowAll = "engine.session.quiz.show_all"
    const val sessionComposerAnswerTarget = "engine.session.composer.answer_target"
    const val sessionQuizCustomAnswer = "engine.session.quiz_custom_answer"
    const val sessionQuizImportanceChip = "engine.session.quiz_importance_chip"
    const val sessionQuizSkipRecommended = "engine.session.quiz_skip_recommended"
    const val sessionQuizSwipeCard = "engine.session.quiz_swipe_card"
    const val sessionQuizUndoLine = "engine.session.quiz_undo_line"
    const val sessionQuizUndo = "engine.session.quiz_undo"
    /**
     * The review builders after settingsQuizLab nest under this key: index 0 gives
     * engine.session.quiz_review.edit.0 and engine.session.quiz_review.answer.0.
     */
    const val sessionQuizReview = "engine.session.quiz_review"
    const val sessionQuizPutAway = "engine.session.quiz_put_away"
    const val sessionQuizWaitingBanner = "engine.session.quiz_waiting_banner"
    /**
     * In quizOptionKey below, question 0 takes the short form and later questions add a q part.
     * Question 0, option 2 gives engine.session.quiz_option.2, while question 1, option 2 gives
     * engine.session.quiz_option.q1.2.
     */
    const val settingsQuizLab = "engine.settings.quiz_lab"
    /**
     * Option key of a quiz question: the first question (index 0) uses
     * `engine.session.quiz_option.<option>`, later ones add a `q<question>.` part.
     */
    fun quizOptionKey(question: Int, option: Int): String =
        if (question == 0) "engine.session.quiz_option.$option"
        else "engine.session.quiz_option.q$question.$option"
    /** `engine.session.quiz_review.edit.<index>` */
    fun quizReviewEditKey(index: Int): String = "engine.session.quiz_review.edit.$index"
    /** `engine.session.quiz_review.answer.<index>` */
    fun quizReviewAnswerKey(index: Int): String = "engine.session.quiz_review.answer.$index"
    /** `engine.session.quiz_stepper.<index>` */
    fun quizStepperKey(index: Int): String = "engine.session.quiz_stepper.$index"
    /** `engine.session.quiz_summary_card.<id>` */
    fun quizSummaryCardKey(id: String): String = "engine.session.quiz_summary_card.$id"

    // ---- Session cards ----
    const val sessionRequestCard = "engine.session.request_card"
    /**
     * This key uses the engine.card.actions. family shared with the card actions group further
     * down, even though it is listed with session cards.
     */
    const val cardActionsRequestDetails = "engine.card.actions.request_details"
    const val sessionRoutedCommand = "engine.session.routed_command"
    const val sessionAutoEffort = "engine.session.auto_effort"
    const val sessionContinuedRequest = "engine.session.continued_request"
    const val sessionEarlierFiles = "engine.session.earlier_files"
    /**
     * The summary card builder nests under this key: id a gives
     * engine.session.quiz_summary_card.a.
     */
    const val sessionQuizSummaryCard = "engine.session.quiz_summary_card"
    /**
     * reject, clarify, approve and build are flat siblings of the review card key, not nested
     * under it.
     */
    const val sessionArtifactReviewCard = "engine.session.artifact_review_card"
    const val sessionArtifactReject = "engine.session.artifact_reject"
    const val sessionArtifactClarify = "engine.session.artifact_clarify"
    const val sessionArtifactApprove = "engine.session.artifact_approve"
    const val sessionArtifactBuild = "engine.session.artifact_build"
    const val sessionDetailStorageBanner = "engine.session_detail.storage_banner"
    const val sessionDetailRetentionNote = "engine.session_detail.retention_note"
    /**
     * The builders after this key give engine.session.request.attachment.<id> and
     * engine.session.material_read.<id>. The first does not nest under sessionRequestCard, which
     * uses the underscored request_card.
     */
    const val sessionBudgetWarning = "engine.session.budget_warning"
    /** `engine.session.request.attachment.<id>` */
    fun requestAttachmentKey(id: String): String = "engine.session.request.attachment.$id"
    /** `engine.session.material_read.<id>` */
    fun materialReadKey(id: String): String = "engine.session.material_read.$id"

    // ---- Shortcuts ----
    const val shortcutsButton = "engine.shortcuts.button"
    /**
     * The menu and panel keys sit under engine.shortcuts. homeNavShortcuts below uses the home nav
     * prefix instead.
     */
    const val shortcutsMenu = "engine.shortcuts.menu"
    const val shortcutsPanel = "engine.shortcuts.panel"
    const val homeNavShortcuts = "engine.home.nav.shortcuts"
    const val shortcutsAwayMode = "engine.shortcuts.away_mode"
    const val shortcutsTextSize = "engine.shortcuts.text_size"
    const val shortcutsOutputLanguage = "engine.shortcuts.output_language"
    const val shortcutsFullSettings = "engine.shortcuts.full_settings"
    /**
     * The top-bar key uses engine.session.topbar., not engine.shortcuts., though it is listed
     * here.
     */
    const val sessionTopbarAwayMode = "engine.session.topbar.away_mode"
    /**
     * This restore key is under engine.settings, while upgradePaywallRestore further down is under
     * engine.upgrade.paywall. They are two different keys.
     */
    const val settingsRestorePurchases = "engine.settings.restore_purchases"

    // ---- Skills ----
    const val skillsSection = "engine.skills.section"
    const val skillsSwitch = "engine.skills.switch"
    /**
     * Its last segment is camelCase loadMore, unlike the snake_case used almost everywhere else. A
     * lookup must match that exact case.
     */
    const val skillsLoadMore = "engine.skills.loadMore"
    const val skillsEditor = "engine.skills.editor"
    const val skillsRow = "engine.skills.row"
    /**
     * The editor screen and its back, save and delete keys all nest under skillsEditor, and the
     * delete confirm nests one more level.
     */
    const val skillsEditorScreen = "engine.skills.editor.screen"
    const val skillsEditorBack = "engine.skills.editor.back"
    const val skillsEditorSave = "engine.skills.editor.save"
    const val skillsEditorDelete = "engine.skills.editor.delete"
    const val skillsEditorDeleteConfirm = "engine.skills.editor.delete.confirm"

    // ---- Paywall notes and founding offer ----
    const val upgradePaywallRestore = "engine.upgrade.paywall.restore"
    /**
     * The founding keys use hyphens inside segments, as in paywall-note and member-line, so the
     * underscored forms would not match.
     */
    const val foundingPaywallNote = "engine.founding.paywall-note"
    const val foundingLadder = "engine.founding.ladder"
    const val foundingTerms = "engine.founding.terms"
    const val foundingMemberLine = "engine.founding.member-line"
    const val upgradePaywallNotice = "engine.upgrade.paywall.notice"

    // ---- Card actions ----
    const val cardActionsButton = "engine.card.actions.button"
    /**
     * The menu and its actions nest under engine.card.actions. The listen, song and report keys
     * further down use the singular engine.card.action. family.
     */
    const val cardActionsMenu = "engine.card.actions.menu"
    const val cardActionsOpen = "engine.card.actions.open"
    const val cardActionsCopy = "engine.card.actions.copy"
    const val cardActionsShare = "engine.card.actions.share"
    const val cardActionsRerun = "engine.card.actions.rerun"

    // ---- Settings and profile ----
    const val settingsScreen = "engine.settings"
    const val settingsProfileRow = "engine.settings.profile_row"
    const val settingsNotifications = "engine.settings.notifications"
    /**
     * finished nests under the notifications key.
     */
    const val settingsNotificationsFinished = "engine.settings.notifications.finished"
    /**
     * progressDetailKey below lower-cases its level with Locale.ROOT, so level FULL gives
     * engine.settings.progress_detail.full, nested under this key.
     */
    const val settingsProgressDetail = "engine.settings.progress_detail"
    /** `engine.settings.progress_detail.<level>`, the level lower-cased. */
    fun progressDetailKey(level: String): String =
        "engine.settings.progress_detail." + level.lowercase(Locale.ROOT)
    const val settingsAppearanceRow = "engine.settings.appearance_row"
    const val settingsAppearancePage = "engine.settings.appearance_page"
    /**
     * reduced_motion nests under the appearance page key.
     */
    const val settingsAppearancePageReducedMotion =
        "engine.settings.appearance_page.reduced_motion"
    const val settingsEnhancedCard = "engine.settings.enhanced_card"
    const val settingsAboutRow = "engine.settings.about_row"
    /**
     * Profile keys nest under engine.profile; memory and memories are different segments.
     */
    const val profileScreen = "engine.profile"
    const val profileCustomize = "engine.profile.customize"
    const val profileFirstName = "engine.profile.first_name"
    const val profileLastName = "engine.profile.last_name"
    const val profileCity = "engine.profile.city"
    const val profileOccupation = "engine.profile.occupation"
    const val profileAboutMe = "engine.profile.about_me"
    const val profileReplyStyle = "engine.profile.reply_style"
    const val profileMemory = "engine.profile.memory"
    const val profileMemoryManage = "engine.profile.memory.manage"
    const val profileMemories = "engine.profile.memories"
    /**
     * full and clear nest under memories, and the clear confirm one level deeper. The memory
     * builders below add item., chat., delete. or imported. before the id, so they cannot equal
     * these fixed keys.
     */
    const val profileMemoriesFull = "engine.profile.memories.full"
    const val profileMemoriesClear = "engine.profile.memories.clear"
    const val profileMemoriesClearConfirm = "engine.profile.memories.clear.confirm"
    /** `engine.profile.memories.item.<id>` */
    fun memoryItemKey(id: String): String = "engine.profile.memories.item.$id"
    /** `engine.profile.memories.chat.<id>` */
    fun memoryChatKey(id: String): String = "engine.profile.memories.chat.$id"
    /** `engine.profile.memories.delete.<id>` */
    fun memoryDeleteKey(id: String): String = "engine.profile.memories.delete.$id"
    /** `engine.profile.memories.imported.<id>` */
    fun memoryImportedKey(id: String): String = "engine.profile.memories.imported.$id"
    const val memoryNotice = "engine.memory_notice"
    const val memoryNoticeOk = "engine.memory_notice.ok"
    const val profileBusiness = "engine.profile.business"
    const val profileBusinessName = "engine.profile.business.name"
    const val profileBusinessKind = "engine.profile.business.kind"
    const val profileBusinessLocation = "engine.profile.business.location"
    const val profileBusinessCustomers = "engine.profile.business.customers"
    const val profileBusinessTone = "engine.profile.business.tone"
    const val profileBusinessUnits = "engine.profile.business.units"
    /**
     * This key is engine.profile.import, a child of the profile screen, while importScreen below
     * is a separate top-level engine.import family.
     */
    const val profileImport = "engine.profile.import"
    const val importScreen = "engine.import"
    const val importPrompt = "engine.import.prompt"
    const val importCopy = "engine.import.copy"
    const val importPaste = "engine.import.paste"
    const val importRead = "engine.import.read"
    const val importReading = "engine.import.reading"
    const val importCancelRead = "engine.import.cancel_read"
    const val importNote = "engine.import.note"
    const val importCard = "engine.import.card"
    const val importKeep = "engine.import.keep"
    const val importSkip = "engine.import.skip"
    const val importAdd = "engine.import.add"
    /**
     * cut nests under the add key.
     */
    const val importAddCut = "engine.import.add.cut"
    const val importKeepRest = "engine.import.keep_rest"
    const val importUndo = "engine.import.undo"
    const val importSave = "engine.import.save"
    const val importSaved = "engine.import.saved"
    const val importStartOver = "engine.import.start_over"
    /**
     * go and later nest under the offer key.
     */
    const val importOffer = "engine.import.offer"
    const val importOfferGo = "engine.import.offer.go"
    const val importOfferLater = "engine.import.offer.later"
    const val aboutScreen = "engine.about"
    const val aboutAdviceNote = "engine.about.advice_note"
    const val settingsBack = "engine.settings.back"
    const val settingsError = "engine.settings.error"
    const val settingsTheme = "engine.settings.theme"
    const val settingsWorkflowPicker = "engine.settings.workflow_picker"
    /**
     * accentKey below lower-cases the accent with Locale.ROOT. Accent CUSTOM gives
     * engine.settings.accent.custom, the parent of every custom accent dialog key, while accent
     * BLUE gives engine.settings.accent.blue.
     */
    const val settingsAccent = "engine.settings.accent"
    /** `engine.settings.accent.<accent>`, the accent lower-cased. */
    fun accentKey(accent: String): String =
        "engine.settings.accent." + accent.lowercase(Locale.ROOT)
    const val settingsThemes = "engine.settings.themes"
    const val settingsThemesStates = "engine.settings.themes.states"
    // Custom accent dialog
    const val settingsAccentCustomDialog = "engine.settings.accent.custom.dialog"
    const val settingsAccentCustomHue = "engine.settings.accent.custom.hue"
    const val settingsAccentCustomSaturation = "engine.settings.accent.custom.saturation"
    const val settingsAccentCustomBrightness = "engine.settings.accent.custom.brightness"
    /**
     * The hex field sits beside hue, saturation and brightness, all under
     * engine.settings.accent.custom.
     */
    const val settingsAccentCustomHex = "engine.settings.accent.custom.hex"
    const val settingsAccentCustomPreview = "engine.settings.accent.custom.preview"
    const val settingsAccentCustomSave = "engine.settings.accent.custom.save"
    const val settingsBackground = "engine.settings.background"
    const val settingsChromeStyle = "engine.settings.chrome_style"
    const val settingsImageCard = "engine.settings.image_card"
    const val settingsImageSize = "engine.settings.image_size"
    /**
     * Unlike the accent, voice, country and language builders, the shape builder below does not
     * lower-case its argument. Shape WIDE gives engine.settings.image_shape.WIDE.
     */
    const val settingsImageShape = "engine.settings.image_shape"
    /** `engine.settings.image_shape.<shape>` */
    fun imageShapeKey(shape: String): String = "engine.settings.image_shape.$shape"
    const val settingsImageFormat = "engine.settings.image_format"
    const val settingsImageTransparent = "engine.settings.image_transparent"
    /**
     * voiceInputKey below lower-cases its mode, so mode AUTO gives
     * engine.settings.voice_input.auto.
     */
    const val settingsVoiceInput = "engine.settings.voice_input"
    /** `engine.settings.voice_input.<mode>`, the mode lower-cased. */
    fun voiceInputKey(mode: String): String =
        "engine.settings.voice_input." + mode.lowercase(Locale.ROOT)
    /**
     * This key and the other two camelCase storage keys have no engine. prefix and no dots.
     */
    const val outputLanguageStorageKey = "settingsOutputLanguage"
    const val countryStorageKey = "settingsCountry"
    /**
     * countryKey below lower-cases its code, so countryKey("DE") gives engine.settings.country.de.
     * countryKey("device") or countryKey("DEVICE") would give this same device key.
     */
    const val settingsCountryDevice = "engine.settings.country.device"
    /** `engine.settings.country.<code>`, the code lower-cased. */
    fun countryKey(code: String): String =
        "engine.settings.country." + code.lowercase(Locale.ROOT)
    /**
     * As with country, uiLanguageKey lower-cases its code. The code device, in any case, gives
     * this same device key.
     */
    const val settingsUiLanguageDevice = "engine.settings.ui_language.device"
    /** `engine.settings.ui_language.<code>`, the code lower-cased. */
    fun uiLanguageKey(code: String): String =
        "engine.settings.ui_language." + code.lowercase(Locale.ROOT)
    const val uiLanguageStorageKey = "settingsUiLanguage"
    const val settingsAfkToggle = "engine.settings.afk_toggle"
    /**
     * This settings row key is engine.settings.user_key. The user key screen further down is the
     * separate engine.user_key family.
     */
    const val settingsUserKey = "engine.settings.user_key"
    const val settingsSignout = "engine.settings.signout"
    /**
     * confirm nests under signout, and the delete account confirm and input nest under
     * delete_account.
     */
    const val settingsSignoutConfirm = "engine.settings.signout.confirm"
    const val settingsDeleteAccount = "engine.settings.delete_account"
    const val settingsDeleteAccountConfirm = "engine.settings.delete_account.confirm"
    const val settingsDeleteAccountInput = "engine.settings.delete_account.input"
    const val settingsPrivacy = "engine.settings.privacy"
    const val settingsTerms = "engine.settings.terms"
    const val settingsSupport = "engine.settings.support"
    const val settingsDownloadLatest = "engine.settings.download_latest"
    const val settingsUpdateInStore = "engine.settings.update_in_store"
    /**
     * This key is under engine.settings, while the support and retry keys below use the separate
     * engine.manage_subscription. family.
     */
    const val settingsManageSubscription = "engine.settings.manage_subscription"
    const val manageSubscriptionSupport = "engine.manage_subscription.support"
    const val manageSubscriptionRetry = "engine.manage_subscription.retry"
    const val settingsPlanAndCredits = "engine.settings.plan_and_credits"
    /**
     * This key is under engine.upgrade.paywall, the paywall screen's family, despite being listed
     * with settings.
     */
    const val paywallLegal = "engine.upgrade.paywall.legal"

    // ---- Chat index actions ----
    const val chatIndexRenameInput = "engine.chat_index.rename.input"
    /**
     * The chat index actions use engine.chat_index, with an underscore, separate from the
     * engine.chats.index keys.
     */
    const val chatIndexRenameConfirm = "engine.chat_index.rename.confirm"
    const val chatIndexDeleteConfirm = "engine.chat_index.delete.confirm"
    /**
     * chatIndexMemoryOffKey("confirm") would give exactly this key, since the builder puts its id
     * right after memory_off., so an id of confirm clashes with it.
     */
    const val chatIndexMemoryOffConfirm = "engine.chat_index.memory_off.confirm"
    /** `engine.chat_index.menu.<id>` */
    fun chatIndexMenuKey(id: String): String = "engine.chat_index.menu.$id"
    /** `engine.chat_index.memory_off.<id>` */
    fun chatIndexMemoryOffKey(id: String): String = "engine.chat_index.memory_off.$id"

    // ---- Audio ----
    const val audioCard = "engine.audio.card"
    const val audioStatus = "engine.audio.status"
    const val audioPlay = "engine.audio.play"
    const val audioStop = "engine.audio.stop"
    const val audioShare = "engine.audio.share"
    /**
     * The song keys nest under engine.audio.song, and the listen keys under engine.audio.listen,
     * with start further down.
     */
    const val audioSongOpen = "engine.audio.song.open"
    const val audioSongDescription = "engine.audio.song.description"
    const val audioSongLyrics = "engine.audio.song.lyrics"
    const val audioSongLength = "engine.audio.song.length"
    const val audioSongCreate = "engine.audio.song.create"
    const val audioListenVoice = "engine.audio.listen.voice"
    const val audioListenOpen = "engine.audio.listen.open"
    /**
     * stop nests under the upload card key.
     */
    const val sessionUploadCard = "engine.session.upload_card"
    const val sessionUploadCardStop = "engine.session.upload_card.stop"
    /**
     * sessionFilesMediaKey("play.x") equals sessionFilesMediaPlayKey("x"), because the play
     * builder nests under the plain media prefix.
     */
    const val sessionFilesMedia = "engine.session.files.media"
    /** `engine.session.files.media.<id>` */
    fun sessionFilesMediaKey(id: String): String = "engine.session.files.media.$id"
    /** `engine.session.files.media.play.<id>` */
    fun sessionFilesMediaPlayKey(id: String): String = "engine.session.files.media.play.$id"

    // ---- Intent redirect and new topic ----
    const val sessionIntentRedirect = "engine.session.intent_redirect"
    /**
     * open, run_anyway and dismiss nest under the redirect key.
     */
    const val sessionIntentRedirectOpen = "engine.session.intent_redirect.open"
    const val sessionIntentRedirectRunAnyway = "engine.session.intent_redirect.run_anyway"
    const val sessionIntentRedirectDismiss = "engine.session.intent_redirect.dismiss"
    const val sessionNewTopicNewChat = "engine.session.new_topic.new_chat"
    const val sessionNewTopicKeepHere = "engine.session.new_topic.keep_here"
    /**
     * These nest under sessionWorkflowDeclined, so they start with that value plus a dot.
     */
    const val sessionWorkflowDeclinedOpen = "engine.session.workflow_declined.open"
    const val sessionWorkflowDeclinedRunAsText = "engine.session.workflow_declined.run_as_text"
    const val audioListenStart = "engine.audio.listen.start"

    // ---- Media actions and reports ----
    const val cardActionListen = "engine.card.action.listen"
    const val cardActionSong = "engine.card.action.song"
    const val cardActionReport = "engine.card.action.report"
    const val reportDialog = "engine.report.dialog"
    const val reportNote = "engine.report.note"
    /**
     * The media and image builders below each insert an action segment before the id. Id m1 gives
     * engine.media.retry.m1 and engine.image.stop.m1, the second under the same engine.image.
     * family as the fixed image keys.
     */
    const val reportSend = "engine.report.send"
    /** `engine.report.reason.<reason>` */
    fun reportReasonKey(reason: String): String = "engine.report.reason.$reason"
    /** `engine.media.history.<id>` */
    fun mediaHistoryKey(id: String): String = "engine.media.history.$id"
    /** `engine.media.report.<id>` */
    fun mediaReportKey(id: String): String = "engine.media.report.$id"
    /** `engine.media.more.<id>` */
    fun mediaMoreKey(id: String): String = "engine.media.more.$id"
    /** `engine.media.retry.<id>` */
    fun mediaRetryKey(id: String): String = "engine.media.retry.$id"
    /** `engine.media.edit.<id>` */
    fun mediaEditKey(id: String): String = "engine.media.edit.$id"
    /** `engine.image.picture.<id>` */
    fun imagePictureKey(id: String): String = "engine.image.picture.$id"
    /** `engine.image.save.<id>` */
    fun imageSaveKey(id: String): String = "engine.image.save.$id"
    /** `engine.image.more.<id>` */
    fun imageMoreKey(id: String): String = "engine.image.more.$id"
    /** `engine.image.stop.<id>` */
    fun imageStopKey(id: String): String = "engine.image.stop.$id"
    /**
     * Both keys are single segments under engine.settings.
     */
    const val settingsAccountSummary = "engine.settings.account_summary"
    const val settingsClientChecksum = "engine.settings.client_checksum"

    // ---- Layout regions ----
    const val layoutHeader = "engine.header"
    /**
     * The layout region keys sit directly under engine. with one segment each.
     */
    const val layoutNavBar = "engine.nav_bar"
    const val layoutActionBar = "engine.action_bar"
    const val layoutContentBody = "engine.content_body"
    const val layoutSidePanel = "engine.side_panel"
    const val layoutInput = "engine.input"
    const val layoutLoadingIndicator = "engine.loading_indicator"
    const val layoutEmptyState = "engine.empty_state"
    /**
     * engine.paywall is a different key from upgradePaywallScreen, which is
     * engine.upgrade.paywall.
     */
    const val layoutPaywall = "engine.paywall"

    // ---- User key ----
    const val userKeyScreen = "engine.user_key"
    /**
     * value, copy, regen and error nest under the user key screen. The feedback keys are single
     * underscored segments, not nested under copy or regen.
     */
    const val userKeyValue = "engine.user_key.value"
    const val userKeyCopy = "engine.user_key.copy"
    const val userKeyCopyFeedback = "engine.user_key.copy_feedback"
    const val userKeyRegen = "engine.user_key.regen"
    const val userKeyRegenFeedback = "engine.user_key.regen_feedback"
    const val userKeyError = "engine.user_key.error"

    // ---- Hooks list ----
    const val hooksListScreen = "engine.hooks_list"
    const val hooksListEmpty = "engine.hooks_list.empty"
    const val hooksListError = "engine.hooks_list.error"
    const val hooksListErrorText = "engine.hooks_list.error.text"
    const val hooksListRefresh = "engine.hooks_list.refresh"
    /**
     * The item and toggle builders below give engine.hooks_list.item.<id> and
     * engine.hooks_list.toggle.<id>.
     */
    const val hooksListRetry = "engine.hooks_list.retry"
    /** `engine.hooks_list.item.<id>` */
    fun hooksListItemKey(id: String): String = "engine.hooks_list.item.$id"
    /** `engine.hooks_list.toggle.<id>` */
    fun hooksListToggleKey(id: String): String = "engine.hooks_list.toggle.$id"

    // ---- Offline ----
    const val offlineScreen = "engine.offline"
    /**
     * retry_button and retry_countdown are separate segments under engine.offline.
     */
    const val offlineRetryButton = "engine.offline.retry_button"
    const val offlineRetryCountdown = "engine.offline.retry_countdown"
    const val offlineStaleSpecLabel = "engine.offline.stale_spec_label"

    // ---- Upgrade required ----
    const val upgradeRequiredScreen = "engine.upgrade-required"
    /**
     * The screen and its label use engine.upgrade-required with a hyphen, while paywall and
     * signout below use engine.upgrade_required with an underscore. A prefix on one form does not
     * reach the other.
     */
    const val upgradeRequiredMinVersionLabel = "engine.upgrade-required.min_version_label"
    const val upgradeRequiredPaywall = "engine.upgrade_required.paywall"
    const val upgradeRequiredSignout = "engine.upgrade_required.signout"
    /**
     * The error and loading screens sit directly under engine., with no further segment.
     */
    const val errorScreen = "engine.error"
    const val loadingScreen = "engine.loading"

    // ---- Daily claim ----
    const val dailyClaimCard = "engine.daily_claim.card"
    const val dailyClaimLeft = "engine.daily_claim.left"
    const val dailyClaimMake = "engine.daily_claim.make"

    // ---- Daily picture ----
    const val dailyPictureScreen = "engine.daily_picture"
    /**
     * The sample builder below gives engine.daily_picture.sample.<index>, nested under the screen
     * key.
     */
    const val dailyPicturePrompt = "engine.daily_picture.prompt"
    const val dailyPictureMake = "engine.daily_picture.make"
    const val dailyPictureResult = "engine.daily_picture.result"
    const val dailyPicturePlans = "engine.daily_picture.plans"
    const val dailyPictureProblem = "engine.daily_picture.problem"
    /** `engine.daily_picture.sample.<index>` */
    fun dailyPictureSampleKey(index: Int): String = "engine.daily_picture.sample.$index"

    // ---- Paywall ----
    const val upgradePaywallScreen = "engine.upgrade.paywall"
    /**
     * This key is engine.upgrade.settings, a sibling of the paywall, not nested under it.
     */
    const val upgradeSettings = "engine.upgrade.settings"
    const val upgradePaywallTitle = "engine.upgrade.paywall.title"
    const val upgradePaywallReason = "engine.upgrade.paywall.reason"
    const val upgradePaywallCta = "engine.upgrade.paywall.cta"
    const val upgradePaywallDismiss = "engine.upgrade.paywall.dismiss"
    const val upgradePaywallFeatureIcon = "engine.upgrade.paywall.feature.icon"
    const val upgradePaywallLoading = "engine.upgrade.paywall.loading"
    const val upgradePaywallRecover = "engine.upgrade.paywall.recover"
    const val upgradePaywallProblem = "engine.upgrade.paywall.problem"
    const val upgradePaywallReopenCheckout = "engine.upgrade.paywall.reopen_checkout"
    /**
     * The plan builders below chain, so a plan's radio key starts with its plan key. Plan monthly
     * gives engine.upgrade.paywall.plan.monthly and engine.upgrade.paywall.plan.monthly.radio.
     */
    const val upgradePaywallContinue = "engine.upgrade.paywall.continue"
    /** `engine.upgrade.paywall.plan.<plan>` */
    fun paywallPlanKey(plan: String): String = "engine.upgrade.paywall.plan.$plan"
    /** `engine.upgrade.paywall.plan.<plan>.radio` */
    fun paywallPlanRadioKey(plan: String): String = "${paywallPlanKey(plan)}.radio"

    // ---- Usage ----
    const val usageScreen = "engine.usage"
    const val usageMeter = "engine.usage.meter"
    const val settingsUsageMeter = "engine.settings.usage_meter"
    /**
     * top_up_reason is its own segment, so it does not nest under top_up.
     */
    const val usageTopUp = "engine.usage.top_up"
    const val usageTopUpReason = "engine.usage.top_up_reason"
    const val usageCreditsLeft = "engine.usage.credits_left"
    const val usageChangePlan = "engine.usage.change_plan"

    // ---- Purchase disclosures ----
    const val purchaseWithdrawalConsent = "engine.purchase.withdrawal_consent"
    const val purchaseRefundPolicy = "engine.purchase.refund_policy"
    const val purchaseCheckoutProvider = "engine.purchase.checkout_provider"

    // Keys outside the `engine.` family.
    const val terminalCardTag = "terminalCard"
    /**
     * This key, like terminalCardTag, is a camelCase tag with no engine. prefix or dots.
     */
    const val deliverablesHeaderTag = "deliverablesHeader"
    /**
     * Despite the heading above, this key does use the engine.session. family.
     */
    const val sessionRunFileImpact = "engine.session.run_file_impact"

    /** Test tag of a command's row in the composer's command menu. */
    fun commandOptionKey(name: String): String = "engine.session_detail.command_option.${name.removePrefix("/")}"
}
