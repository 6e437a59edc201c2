/*
 * Declares a closed set of constant keys, one per piece of interface text, and holds no text,
 * formatting arguments or lookup logic itself. Each constant's identity is its declared name and
 * its position. name() returns the identifier exactly as spelled, valueOf() maps that exact string
 * back to the constant, and ordinal and compareTo follow declaration order. Renaming, reordering,
 * inserting or removing a constant therefore changes how callers using names, ordinals or
 * exhaustive when-expressions behave.
 */
package com.bravitro.engine.client.strings

/**
 * Every user-facing UI string the engine module owns.
 */
enum class UiString {
    /**
     * As the first declared constant, PRIVACY_TITLE has ordinal 0, and values() always starts with
     * it. Natural ordering, used by sorted() and by an EnumSet's iteration order, follows
     * ordinals. So any collection of these keys sorted without a comparator lists them in the
     * order written here, not alphabetically.
     */
    PRIVACY_TITLE,
    /**
     * PRIVACY_SUMMARY_TITLE has ordinal 1, so PRIVACY_TITLE.compareTo(PRIVACY_SUMMARY_TITLE) is
     * negative. Inserting a new constant between these two lines would move this constant to
     * ordinal 2 and shift every later constant up by one. Anything that stores or compares raw
     * ordinals would then point at different keys, while name-based lookups stay correct.
     */
    PRIVACY_SUMMARY_TITLE,
    PRIVACY_SUMMARY_BODY,
    /**
     * This _PARTNER constant is independent of PRIVACY_SUMMARY_BODY above it. The enum has no
     * property or method linking a base key to a suffixed variant, so choosing one over the other
     * is never done here. Removing either constant only breaks the references to that one.
     */
    PRIVACY_SUMMARY_BODY_PARTNER,
    PRIVACY_KEEP_TITLE,
    PRIVACY_KEEP_FILES,
    PRIVACY_FILES_ON_DEVICE,
    PRIVACY_FILES_IN_BROWSER,
    PRIVACY_KEEP_BODY,
    PRIVACY_RETENTION_YEARS,
    PRIVACY_MEMORY_TITLE,
    PRIVACY_MEMORY_BODY,
    PRIVACY_WORK_TITLE,
    PRIVACY_WORK_BODY,
    /**
     * The _ANDROID and _IOS constants both exist on every platform, because an enum cannot declare
     * members conditionally. values() and valueOf() return both everywhere. Code that filters by
     * platform has to do so by naming the constant it wants, since the enum records no platform.
     */
    PRIVACY_ON_DEVICE_AI_ANDROID,
    PRIVACY_ON_DEVICE_AI_IOS,
    PRIVACY_PICTURES_TITLE,
    PRIVACY_PICTURES_BODY,
    PRIVACY_PICTURES_BODY_PARTNER,
    PRIVACY_ENHANCED_TITLE,
    PRIVACY_ENHANCED_BODY,
    SETTINGS_ENHANCED_DESCRIPTION,
    PRIVACY_ENCRYPTION_TITLE,
    PRIVACY_ENCRYPTION_BODY,
    /**
     * A constant whose name ends in _LINK is still an ordinary enum key. Nothing in this type
     * holds a URL or an action, so the name carries no behaviour of its own.
     */
    PRIVACY_SECURITY_LINK,
    PRIVACY_CHECKED_TITLE,
    PRIVACY_CHECKED_BODY,
    PRIVACY_CONTROLS_TITLE,
    PRIVACY_CONTROLS_BODY,
    PRIVACY_FULL_POLICY,
    PRIVACY_DATA_HANDLING,
    PRIVACY_ENHANCED_TURN_ON,
    /**
     * The PICTURES_CHOICE_ constants are split across the file: three here and
     * PICTURES_CHOICE_TITLE and PICTURES_CHOICE_BODY after the FIRST_TASK_ block. A
     * startsWith("PICTURES_CHOICE_") filter over values() finds all five, but their ordinals are
     * not one contiguous range.
     */
    PICTURES_CHOICE_STANDARD,
    PICTURES_CHOICE_STANDARD_PARTNER,
    PICTURES_CHOICE_ENHANCED,
    PROJECT_RECENT_RESULTS,
    PROJECT_MATERIALS,
    PROJECT_ADD_MATERIALS,
    PROJECT_SECTION_UNAVAILABLE,
    PROJECT_ADD_FILES,
    PROJECT_FILES_EMPTY,
    PROJECT_ABOUT,
    PROJECT_ABOUT_BODY,
    /**
     * Short, generic identifiers such as DETAILS share one namespace with every other constant.
     * Kotlin rejects a second constant with the same name anywhere in the body at compile time, so
     * a new key must be checked against the whole list, not just its neighbours.
     */
    DETAILS,
    REQUEST_HOW_IT_RAN,
    READING_FONT,
    TEXT_SIZE,
    FONT_SANS,
    FONT_SERIF,
    FONT_MONO,
    REDUCED_MOTION,
    RESET_APPEARANCE,
    /**
     * The ACCENT_ constants are not contiguous. ACCENT_ICON, ACCENT_GRAPHITE and ACCENT_SYSTEM
     * come first, then the BACKGROUND_ and CHROME_ constants, then ACCENT_BLUE onward. Iterating
     * values() in ordinal order puts those other keys between the two ACCENT_ runs, and a prefix
     * filter on "ACCENT_" yields both runs together. SETTINGS_ACCENT_COLOR does not start with
     * "ACCENT_", so it is excluded.
     */
    SETTINGS_ACCENT_COLOR,
    ACCENT_ICON,
    ACCENT_GRAPHITE,
    ACCENT_SYSTEM,
    BACKGROUND_STYLE,
    BACKGROUND_NEUTRAL,
    BACKGROUND_TINTED,
    CHROME_STYLE,
    CHROME_BLURRED,
    CHROME_LIQUID_GLASS,
    /**
     * The colour accents from ACCENT_BLUE to ACCENT_CUSTOM appear in a fixed declared order that
     * is not alphabetical: ACCENT_BLUE sorts before ACCENT_INDIGO here because of position.
     * Comparing by name() instead would put ACCENT_BROWN first.
     */
    ACCENT_BLUE,
    ACCENT_INDIGO,
    ACCENT_PURPLE,
    ACCENT_PINK,
    ACCENT_RED,
    ACCENT_ORANGE,
    ACCENT_GREEN,
    ACCENT_MINT,
    ACCENT_TEAL,
    ACCENT_CYAN,
    ACCENT_BROWN,
    ACCENT_YELLOW,
    ACCENT_CUSTOM,
    SETTINGS_THEMES,
    /**
     * A prefix test of "THEME_GROUP_" matches the seven group keys on these lines and nothing
     * else. A broader test of "THEME_" also matches THEME_STATE_MENU, every individual theme
     * below, and THEME_SYSTEM, THEME_LIGHT and THEME_DARK much further down. For example,
     * "THEME_GROUP_PRIDE".startsWith("THEME_") is true.
     */
    THEME_GROUP_PRIDE,
    THEME_GROUP_VALUES,
    THEME_GROUP_USA,
    /**
     * THEME_STATE_MENU sits between THEME_GROUP_USA and THEME_GROUP_COUNTRIES. Any loop that
     * assumes the THEME_GROUP_ constants have consecutive ordinals will reach this key partway
     * through.
     */
    THEME_STATE_MENU,
    THEME_GROUP_COUNTRIES,
    THEME_GROUP_PLATES,
    THEME_GROUP_AESTHETICS,
    THEME_GROUP_BUSINESS,
    THEMES_CARD_TITLE,
    THEMES_CARD_BODY,
    THEMES_CARD_ACTION,
    THEMES_CARD_DISMISS,
    /**
     * THEME_PRIDE begins the individual theme keys. Like every constant here, it is a singleton,
     * so == and equals agree and hashing is stable within a process, which makes these keys usable
     * as map keys without extra care.
     */
    THEME_PRIDE,
    THEME_TRANS,
    THEME_BISEXUAL,
    THEME_LESBIAN,
    THEME_NONBINARY,
    THEME_PANSEXUAL,
    THEME_ASEXUAL,
    THEME_INTERSEX,
    THEME_GENDERFLUID,
    THEME_AGENDER,
    THEME_AROMANTIC,
    THEME_DEMISEXUAL,
    THEME_PAN_AFRICAN,
    THEME_CLIMATE,
    THEME_UNITED_STATES,
    /**
     * The state keys from THEME_ALABAMA to THEME_WYOMING are declared in alphabetical order.
     * Within that run, sorting by ordinal and sorting by name() give the same sequence. Inserting
     * a new state out of alphabetical position would break that equivalence without any compile
     * error.
     */
    THEME_ALABAMA,
    THEME_ALASKA,
    THEME_ARIZONA,
    THEME_ARKANSAS,
    THEME_CALIFORNIA,
    THEME_COLORADO,
    THEME_CONNECTICUT,
    THEME_DELAWARE,
    THEME_FLORIDA,
    THEME_GEORGIA,
    THEME_HAWAII,
    THEME_IDAHO,
    THEME_ILLINOIS,
    THEME_INDIANA,
    THEME_IOWA,
    THEME_KANSAS,
    THEME_KENTUCKY,
    THEME_LOUISIANA,
    THEME_MAINE,
    THEME_MARYLAND,
    THEME_MASSACHUSETTS,
    THEME_MICHIGAN,
    THEME_MINNESOTA,
    THEME_MISSISSIPPI,
    THEME_MISSOURI,
    THEME_MONTANA,
    THEME_NEBRASKA,
    THEME_NEVADA,
    THEME_NEW_HAMPSHIRE,
    THEME_NEW_JERSEY,
    THEME_NEW_MEXICO,
    THEME_NEW_YORK,
    THEME_NORTH_CAROLINA,
    THEME_NORTH_DAKOTA,
    THEME_OHIO,
    THEME_OKLAHOMA,
    THEME_OREGON,
    THEME_PENNSYLVANIA,
    THEME_RHODE_ISLAND,
    THEME_SOUTH_CAROLINA,
    THEME_SOUTH_DAKOTA,
    THEME_TENNESSEE,
    THEME_TEXAS,
    THEME_UTAH,
    THEME_VERMONT,
    THEME_VIRGINIA,
    THEME_WASHINGTON,
    THEME_WEST_VIRGINIA,
    THEME_WISCONSIN,
    THEME_WYOMING,
    /**
     * THEME_DISTRICT_OF_COLUMBIA and THEME_PUERTO_RICO follow THEME_WYOMING rather than their
     * alphabetical places. So the name order and ordinal order of the whole THEME_ALABAMA to
     * THEME_PUERTO_RICO range differ from here on.
     */
    THEME_DISTRICT_OF_COLUMBIA,
    THEME_PUERTO_RICO,
    /**
     * The country keys starting at THEME_UKRAINE are not alphabetical; for example, THEME_CANADA
     * comes after THEME_UKRAINE. Sorting this run by name() gives a different order from values().
     */
    THEME_UKRAINE,
    THEME_CANADA,
    THEME_UNITED_KINGDOM,
    THEME_IRELAND,
    THEME_GERMANY,
    THEME_AUSTRIA,
    THEME_SWITZERLAND,
    THEME_FRANCE,
    THEME_BELGIUM,
    THEME_SPAIN,
    THEME_ITALY,
    THEME_NETHERLANDS,
    THEME_POLAND,
    THEME_PORTUGAL,
    THEME_SWEDEN,
    THEME_DENMARK,
    THEME_BRAZIL,
    THEME_ARGENTINA,
    THEME_COLOMBIA,
    THEME_MEXICO,
    /**
     * THEME_TURKIYE is an identifier used exactly as spelled. valueOf() is case-sensitive and
     * matches only this exact string, so a lookup with any other spelling throws
     * IllegalArgumentException.
     */
    THEME_TURKIYE,
    THEME_JAPAN,
    THEME_SOUTH_KOREA,
    THEME_INDIA,
    THEME_AUSTRALIA,
    THEME_EGYPT,
    THEME_MOROCCO,
    THEME_UAE,
    /**
     * Kotlin identifiers may contain digits after the first character, so suffixes such as _56 and
     * _63 are simply part of each name. name() returns them unchanged, for example
     * "THEME_PLATE_CALIFORNIA_56". A constant cannot begin with a digit, so any new key of this
     * kind needs a letter prefix.
     */
    THEME_PLATE_CALIFORNIA_56,
    THEME_PLATE_CALIFORNIA_63,
    THEME_PLATE_CALIFORNIA_69,
    THEME_PLATE_GOLDEN_STATE_82,
    THEME_PLATE_NEW_YORK_66,
    THEME_PLATE_NEW_YORK_73,
    THEME_PLATE_EMPIRE_GOLD,
    /**
     * The THEME_ constants from here to THEME_ESPRESSO are the last ones with that prefix before
     * the CUSTOM_COLOR_ block. The next keys starting with "THEME_" are THEME_SYSTEM, THEME_LIGHT
     * and THEME_DARK in the settings group.
     */
    THEME_VAPORWAVE,
    THEME_Y2K,
    THEME_COTTAGECORE,
    THEME_DARK_ACADEMIA,
    THEME_KAWAII,
    THEME_SYNTHWAVE,
    THEME_LEDGER,
    THEME_SLATE,
    THEME_FOREST,
    THEME_ESPRESSO,
    /**
     * The eight CUSTOM_COLOR_ constants are contiguous. A startsWith("CUSTOM_COLOR_") filter
     * returns them in this order, from CUSTOM_COLOR_TITLE through CUSTOM_COLOR_PREVIEW_TEXT, and
     * picks up nothing else in the enum.
     */
    CUSTOM_COLOR_TITLE,
    CUSTOM_COLOR_HUE,
    CUSTOM_COLOR_SATURATION,
    CUSTOM_COLOR_BRIGHTNESS,
    CUSTOM_COLOR_HEX,
    CUSTOM_COLOR_PREVIEW_BUTTON,
    CUSTOM_COLOR_PREVIEW_CHIP,
    CUSTOM_COLOR_PREVIEW_TEXT,
    READING_PREVIEW,
    AI_CONSENT_TITLE,
    AI_CONSENT_BODY,
    /**
     * RECIPIENT_COUNTRY_USA sits inside the AI_CONSENT_ run but does not share its prefix. A
     * filter on "AI_CONSENT_" skips it even though its ordinal falls between AI_CONSENT_BODY and
     * AI_CONSENT_ACCEPT.
     */
    RECIPIENT_COUNTRY_USA,
    AI_CONSENT_ACCEPT,
    AI_CONSENT_REVOKE,
    /**
     * AI_CONSENT_WITHDRAWAL_UNSENT is the 215th constant declared without a break, so its ordinal
     * is 214. The // ---- lines that follow are ordinary comments and do not reset or group
     * ordinals; ONBOARDING_SKIP continues at 215.
     */
    AI_CONSENT_WITHDRAWAL_UNSENT,

    // ---- Onboarding & signed-out first run ----
    ONBOARDING_SKIP,
    /**
     * Section banners are invisible to the compiler. Moving a constant from under one banner to
     * another changes only its ordinal, which depends on its new position, and never its name or
     * behaviour.
     */
    ONBOARDING_SUBSCRIPTION,
    ONBOARDING_TAGLINE,
    ONBOARDING_HAVE_ACCOUNT,
    ONBOARDING_TASK_TITLE,
    ONBOARDING_TASK_SUBTITLE,
    ONBOARDING_SEE_WHAT_IT_DOES,
    TOUR_PICTURES_TITLE,
    TOUR_PICTURES_BODY,
    TOUR_PAGES_TITLE,
    TOUR_PAGES_BODY,
    TOUR_SOURCES_TITLE,
    TOUR_SOURCES_BODY,
    /**
     * Names such as TOUR_PAGE_POSITION suggest text with a placeholder, but the enum carries no
     * argument count or format. Any parameters belong to whatever text the key resolves to, so
     * this type cannot check them.
     */
    TOUR_PAGE_POSITION,
    ONBOARDING_REQUEST_HINT,
    SIGN_IN_REQUEST_KEPT,
    // ---- Founding Member ----
    FOUNDING_TITLE,
    FOUNDING_HEADLINE,
    FOUNDING_BENEFIT,
    FOUNDING_RUNG_FIRST,
    FOUNDING_RUNG_NEXT,
    FOUNDING_RUNG_EXTRA,
    /**
     * FOUNDING_PLACES_LEFT and the nearby FOUNDING_ keys form one contiguous run from
     * FOUNDING_TITLE to FOUNDING_DIGIT_GROUP. A startsWith("FOUNDING_") filter returns exactly the
     * nineteen constants in that run.
     */
    FOUNDING_PLACES_LEFT,
    FOUNDING_TIER_FULL,
    FOUNDING_COUNT_RULE,
    FOUNDING_TERMS,
    FOUNDING_PAYWALL_OFFER,
    FOUNDING_PAYWALL_PLAN_CREDITS,
    FOUNDING_PAYWALL_NO_COUNT,
    FOUNDING_CLOSED,
    FOUNDING_MEMBER,
    FOUNDING_MEMBER_INACTIVE,
    FOUNDING_MEMBER_REVIEW,
    FOUNDING_MEMBER_ENDED,
    FOUNDING_DIGIT_GROUP,
    /**
     * FIRST_TASK_ keys come in pairs: each of the six base names here has a counterpart with
     * "_STARTER" appended, declared in the same order six lines later. For example,
     * valueOf(FIRST_TASK_REVIEWS.name + "_STARTER") returns FIRST_TASK_REVIEWS_STARTER.
     */
    FIRST_TASK_REVIEWS,
    FIRST_TASK_CUSTOMER,
    FIRST_TASK_PICTURE,
    FIRST_TASK_PROMO_EMAIL,
    FIRST_TASK_REVIEW_REQUEST,
    FIRST_TASK_WEEK_POSTS,
    /**
     * Because the pairing is by name only, adding a FIRST_TASK_ base key without adding its
     * _STARTER partner makes a name-built valueOf() lookup for that base throw
     * IllegalArgumentException. The compiler does not detect this.
     */
    FIRST_TASK_REVIEWS_STARTER,
    FIRST_TASK_CUSTOMER_STARTER,
    FIRST_TASK_PICTURE_STARTER,
    FIRST_TASK_PROMO_EMAIL_STARTER,
    FIRST_TASK_REVIEW_REQUEST_STARTER,
    FIRST_TASK_WEEK_POSTS_STARTER,
    PICTURES_CHOICE_TITLE,
    PICTURES_CHOICE_BODY,

    // ---- Chat, project, run, and safety strings ----
    CHAT,
    /**
     * RUN_STARTING sits among the CHAT_ keys. It is not matched by a "CHAT_" prefix, while CHAT
     * itself on the previous line is not matched by "CHAT_" either because it has no trailing
     * underscore.
     */
    RUN_STARTING,
    CHAT_READY,
    CHAT_WORKING,
    CHAT_WAITING_FOR_ANSWERS,
    CHAT_COMPLETE,
    CHAT_STOPPED,
    CHAT_FAILED,
    CHAT_RECONNECTING,
    CHAT_READ_ONLY,
    /**
     * The NOTIFY_ keys and the later NOTIFICATION_CHANNEL_ keys use different prefixes, so a
     * filter on one never returns the other. "NOTIFY_" also does not match
     * SETTINGS_NOTIFY_FINISHED.
     */
    NOTIFY_QUESTION,
    NOTIFY_INPUT_NEEDED,
    NOTIFY_READY,
    NOTIFY_STOPPED,
    NOTIFY_BUDGET,

    // ---- Shared navigation & card vocabulary ----
    COMPOSER_WORKING,
    COMPOSER_STARTING,
    COMPOSER_FOLLOW_UP,
    CHATS,
    PROJECT,
    PROJECTS,
    REQUEST,
    ANSWER,
    DOCUMENT,
    DELIVERABLES,
    /**
     * SYSTEM_FILES, SYSTEM_FILES_TOGGLE and SYSTEM_FILES_COUNT share a prefix with the later
     * SYSTEM_OPEN_SETTINGS and SYSTEM_GATE_ keys. A startsWith("SYSTEM_") filter therefore mixes
     * these file keys with those system-action keys.
     */
    SYSTEM_FILES,
    SYSTEM_FILES_TOGGLE,
    SYSTEM_FILES_COUNT,
    EMPTY_DELIVERABLES,

    // ---- Files panel, management & consent ----
    FILES,
    NO_FILES_YET,
    YOUR_FILES,
    FILES_MEDIA,
    EARLIER_DOCUMENTS,
    UPLOAD_NOW,
    UPLOAD_NOW_DONE,
    UPLOAD_NOW_UNCHANGED,
    UPLOAD_BUSY,
    OPEN_FOLDER,
    REFRESH_FILES,
    /**
     * The FILE_STATUS_ keys are spread over the enum: this run of eight, FILE_STATUS_DOWNLOADING
     * in the sync block, and FILE_STATUS_UPLOADING among the attachment keys. A prefix filter
     * finds all ten, but no ordinal range covers them.
     */
    FILE_STATUS_UPLOADED,
    FILE_STATUS_NOT_UPLOADED,
    FILE_STATUS_CLOUD_ONLY,
    FILE_STATUS_REFUSED,
    FILE_STATUS_REFUSED_SHORT,
    FILE_STATUS_REFUSED_SERVER,
    FILE_STATUS_WITHHELD,
    FILE_STATUS_UNKNOWN,
    FILE_ON_DEVICE,
    DELETE_FILE_TITLE,
    DELETE_FILE_BODY,
    DELETE_FILE_ALSO_SERVER,
    DELETE_FILE_SERVER_KEPT_NOTE,
    DELETE_FILE_SERVER_EXPIRES_NOTE,
    DELETE_FILE_SERVER_ONLY_NOTE,
    /**
     * FILE_DELETED and FILE_DELETED_SERVER_KEPT share a leading name but are unrelated constants.
     * startsWith("FILE_DELETED") also matches FILE_DELETED_ELSEWHERE further down, so match on
     * full names when only one is wanted.
     */
    FILE_DELETED,
    FILE_DELETE_FAILED,
    FILE_DELETED_SERVER_KEPT,
    FILE_ACTIONS,
    DOWNLOAD_FILE,

    // ---- File sync results, code downloads & project organization ----
    CODE_FILES,
    CODE_DOWNLOAD_ZIP,
    CODE_PREVIEW,
    CODE_PREVIEW_NOTE,
    FILE_STATUS_DOWNLOADING,
    FILE_DOWNLOADED,
    FILE_DOWNLOAD_FAILED,
    FILES_FETCHED_FROM_SERVER,
    FILE_DELETED_ELSEWHERE,
    FILES_DELETED_ON_SERVER,
    FILES_DELETED_ON_SERVER_REMOVED,
    GO_TO_PROJECT,
    CHOOSE_PROJECT_TITLE,
    SKILLS,
    SKILLS_GLOBAL_HINT,
    PROJECT_SKILLS,
    PROJECT_SKILLS_TITLE,
    PROJECT_SKILLS_HINT,
    PROJECT_FILES_HINT,
    PROJECT_CHATS,

    // ---- Library location, filters & status notes ----
    ALL_FILES,
    ALL_FILES_EMPTY,
    ALL_FILES_STATUS_NOTE,
    CHAT_STATUS_RUNNING,
    CHAT_STATUS_FAILED,
    CHAT_STATUS_STOPPED,
    VOICE_DISCARD,
    VOICE_STOP_AND_KEEP,
    /**
     * A filter on "PHASE_" matches these six keys and also PHASE_POSITION and every PHASE_LABEL_
     * constant near the end. Code that wants only this group must list the constants explicitly or
     * use a narrower test.
     */
    PHASE_COMPLETED,
    PHASE_ACTIVE,
    PHASE_PENDING,
    PHASE_SUSPENDED,
    /**
     * PHASE_REDAFTING is used exactly as spelled. Its name() returns this spelling, and a changed
     * spelling would make valueOf() throw for any stored string carrying the current one.
     */
    PHASE_REDAFTING,
    PHASE_FAILED,
    REQUEST_DID_NOT_FINISH,
    RECONNECT,
    DISMISS,
    ABORT_TITLE,
    ABORT_BODY,
    ABORT_BODY_AWAITING_ANSWERS,
    /**
     * Single-word action keys such as CANCEL, RETRY and SEND have no prefix, so no startsWith
     * filter gathers them as a group. They can only be selected by naming each constant.
     */
    CANCEL,
    RETRY,
    RESUME,
    SEND,
    APPROVE,
    REJECT,
    CLARIFY,
    STOP,
    BACK,
    NEXT,
    CONNECTION_LOST_TITLE,

    // ---- Recovery dialogs & surface failures ----
    WORKFLOW_DECLINED_TITLE,
    CONNECTION_LOST_BODY,
    CONNECTION_RECONNECTING,
    CONNECTION_SERVER_ERROR,
    ACTION_SEND_FAILED,
    ACTION_ABORT_FAILED,
    INTERNAL_ERROR,
    SESSION_ACCESS_REFUSED,

    // ---- Composer, run controls & answer forms ----
    COMPOSER_PLACEHOLDER,
    COMPOSER_CHOOSE_COMMAND,
    /**
     * MODE_AUTO and EFFORT_AUTO are adjacent but have different prefixes. The EFFORT_ keys
     * continue after the MODE_ run and again in the effort-label block near the end, so "EFFORT_"
     * matches keys in three separate places.
     */
    MODE_AUTO,
    EFFORT_AUTO,
    MODE_SHORT_ANSWER,
    MODE_WRITE,
    MODE_BUILD,
    MODE_CHANGE,
    MODE_FIX,
    MODE_DECIDE,
    MODE_BRAINSTORM,
    MODE_EXPLORE,
    MODE_DRAW_IMAGE,
    EFFORT_AUTO_SUMMARY,
    EFFORT_NEXT_MESSAGE,
    EFFORT_PICKER_TITLE,
    EFFORT_CONTROLS_SHOW,
    EFFORT_CONTROLS_HIDE,
    EFFORT_SPEED_NEEDS_PLUS,
    TIER_CLAMPED,
    /**
     * DEPTH_TIER_MINIMAL lies above the next banner while the other four DEPTH_TIER_ keys lie
     * below it. Their ordinals are still consecutive, so the five tiers from MINIMAL to FULL
     * compare in that order with compareTo.
     */
    DEPTH_TIER_MINIMAL,

    // ---- Depth controls, slider labels & run details ----
    DEPTH_TIER_LIGHT,
    DEPTH_TIER_STANDARD,
    DEPTH_TIER_CONSIDER,
    DEPTH_TIER_FULL,
    YOUR_REQUEST,
    SPEC,
    PLAN,
    BUILD_THIS_PLAN,
    RESUME_FROM_CHECKPOINT,
    STOPPED_TITLE,
    CONTINUE_RUN,
    DISCARD_RUN,
    RESUMING,
    FROM_PREVIOUS_RUN,
    QUALITY_CHECK,

    // ---- Checkpoints, quality notices & export ----
    EVALUATION_SCORE,
    /**
     * EVALUATION_SCORE and EVALUATION_SCORE_ADVISORY differ only by suffix. valueOf() matches
     * whole names, so "EVALUATION_SCORE" always returns the first and never the second.
     */
    EVALUATION_SCORE_ADVISORY,
    WHATS_NEXT_TITLE,
    WHATS_NEXT_BODY,
    EXPORT_TO_FOLDER,
    COPY_LABEL,
    PHASE_POSITION,
    PAYWALL_TITLE,
    PAYWALL_SUBTITLE,
    PAYWALL_CTA,
    PAYWALL_NOT_NOW,
    /**
     * The three WRITER_PAYWALL_TITLE keys are separate constants with no link in this type. Which
     * one applies on a given surface is not encoded in the enum.
     */
    WRITER_PAYWALL_TITLE,
    WRITER_PAYWALL_TITLE_DESKTOP,
    WRITER_PAYWALL_TITLE_WEB,
    WRITER_PAYWALL_USAGE,
    WRITER_PAYWALL_RENEWAL,
    WRITER_PAYWALL_CANCEL_IN_STORE,
    WRITER_PAYWALL_CANCEL_IN_SETTINGS,
    CARD_ACTIONS,
    CARD_ACTION_OPEN,
    CARD_ACTION_COPY,
    CARD_ACTION_SHARE,
    CARD_ACTION_RERUN,

    // ---- Paywall, recent chats & list controls ----
    NEW_CHAT,
    ENTRY_TEXT_FROM_LINK,
    OPEN_CHAT,
    EMPTY_CHATS,
    CHAT_UNTITLED,
    CHAT_PICK_ONE,
    CHAT_FILES_ON_OTHER_DEVICE,
    PREVIOUS_CHATS,
    MENU,
    REFRESH,
    NEW_PROJECT,
    EMPTY_PROJECTS,
    FILTER_PROJECTS,

    // ---- Project creation, deletion & folder choices ----
    NO_PROJECTS_MATCH,
    PROJECT_EXISTS_TITLE,
    CREATE_ANYWAY,
    PROJECT_ACTION_FAILED_TITLE,
    /**
     * OK is a legal Kotlin identifier, and name() returns "OK". Being two letters long, it is easy
     * to collide with: any second OK constant is a compile error.
     */
    OK,
    DELETE_PROJECT_TITLE,
    DELETE,
    PROJECT_NAME_LABEL,
    PROJECT_LOCATION_NOTICE,
    USE_EXISTING_FOLDER,
    USE_DEFAULT_LOCATION,
    CREATE,
    PROJECT_OPTIONS,
    ATTACH,

    // ---- Folder access, composer files & lookup failures ----
    ATTACH_PHOTOS,
    /**
     * The ATTACH_ keys are contiguous from ATTACH_PHOTOS to ATTACH_AFTER_RUN, and ATTACH itself
     * sits just above the banner. "ATTACH_" matches the five below but not ATTACH, while "ATTACH"
     * matches all six and also ATTACHMENTS_NOT_SAVED and ATTACHMENTS_NOT_RESTORED.
     */
    ATTACH_IMAGES,
    ATTACH_CAMERA,
    ATTACH_FILES,
    ATTACH_AFTER_RUN,
    FILE_STATUS_UPLOADING,
    MATERIAL_READ_IN_PROGRESS,
    MATERIAL_READ_DONE,
    MATERIAL_READ_PARTLY,
    MATERIAL_READ_ON_SEND,
    DETACH_FILE,
    ASK_ABOUT_FILE,
    FILE_WITH_NEXT_MESSAGE,
    FILES_IN_THIS_CHAT,
    CAMERA_PHOTO_NAME,
    ATTACHMENTS_NOT_SAVED,
    FILES_LOADING,
    FILES_EMPTY_TITLE,
    FILES_LOAD_FAILED_TITLE,
    FILES_LOAD_FAILED_BODY,
    FILE_OPEN_FAILED,
    RUN_FILE_CHANGES,

    // ---- Document changes, reference notices & project lookup ----
    RUN_FILE_UPDATED,
    RUN_FILE_NOT_CHANGED,
    IMAGE_REFERENCES_LEFT_OUT,
    PROJECT_NOT_FOUND,
    GO_BACK,
    USE_DEFAULT_FOLDER,
    CHOOSE_FOLDER,
    FILE_PREVIEW_EMPTY,
    STOP_THIS_CHAT,
    LAST_CHAT_FAILED,
    START_NEW_CHAT,
    SETTINGS,

    // ---- Settings, account & profile ----
    SETTINGS_ACCOUNT,
    /**
     * SIGN_OUT, SIGN_OUT_CONFIRM_TITLE and SIGN_OUT_CONFIRM_BODY are contiguous. SIGN_OUT_FAILED
     * is declared far later, so a prefix filter on "SIGN_OUT" finds all four but in two ordinal
     * ranges.
     */
    SIGN_OUT,
    SIGN_OUT_CONFIRM_TITLE,
    SIGN_OUT_CONFIRM_BODY,
    SIGNING_IN,
    ACCOUNT_CHECK_SLOW,
    SIGN_IN_UNREACHABLE_TITLE,
    SIGN_IN_UNREACHABLE_BODY,
    PLANS_LOADING_SLOW,
    SETTINGS_SUBSCRIPTION,

    // ---- Local skills library ----
    MY_SKILLS,
    MY_SKILLS_HINT,
    MY_SKILLS_PROJECT_HINT,
    MY_SKILLS_EMPTY,
    MY_SKILLS_LOAD_MORE,
    SKILLS_TAP_TO_EDIT_TIP,
    SKILL_DELETE_CONFIRM_TITLE,
    SKILL_DELETE_CONFIRM_BODY,
    SKILL_NAME,
    SKILL_DESCRIPTION,
    SKILL_BODY,
    EDIT,
    SAVE,

    // ---- Storage, web & purchase status copy ----
    LOADING,
    WEB_BOOT_FAILED_TITLE,
    WEB_BOOT_FAILED_BODY,
    WEB_BROWSER_UNSUPPORTED_TITLE,
    WEB_BROWSER_UNSUPPORTED_BODY,
    WEB_BROWSER_UPDATE,
    WEB_OFFLINE_TITLE,
    WEB_OFFLINE_BODY,
    CHAT_OPEN_FAILED,
    RESTORE_PURCHASES,
    SETTINGS_APPEARANCE,

    // ---- Settings preferences ----
    SETTINGS_WORKFLOW_PICKER,
    SETTINGS_WORKFLOW_PICKER_HINT,
    SETTINGS_APP_LANGUAGE,
    /**
     * THEME_SYSTEM, THEME_LIGHT and THEME_DARK share the "THEME_" prefix with the many theme keys
     * near the top. Any code that treats every THEME_ constant as one kind of key will include
     * these three unless it excludes them by name.
     */
    THEME_SYSTEM,
    THEME_LIGHT,
    THEME_DARK,
    SETTINGS_OUTPUT_LANGUAGE,
    LANGUAGE,
    LANGUAGE_DEVICE_DEFAULT,
    OUTPUT_LANGUAGE_FOLLOW_MESSAGE,
    SETTINGS_COUNTRY,
    COUNTRY_DEVICE_DEFAULT,
    SETTINGS_AWAY_MODE,
    SETTINGS_ENCRYPTION_KEY,
    SETTINGS_LEGAL,
    SETTINGS_PROFILE,
    SETTINGS_PROFILE_HINT,
    SETTINGS_NOTIFICATIONS,
    SETTINGS_NOTIFY_FINISHED,
    SETTINGS_NOTIFY_FINISHED_HINT,
    SETTINGS_ABOUT_HINT,
    ABOUT_NOT_PROFESSIONAL_ADVICE,

    // ---- Profile form & memory ----
    PROFILE_ABOUT_YOU,
    PROFILE_OPTIONAL_HINT,
    PROFILE_FIRST_NAME,
    PROFILE_LAST_NAME,
    PROFILE_CITY,
    PROFILE_OCCUPATION,
    PROFILE_CUSTOMIZE,
    PROFILE_KNOW_ABOUT_YOU,
    PROFILE_HOW_TO_REPLY,
    /**
     * PROFILE_MEMORY and PROFILE_MEMORY_HINT are followed by PROFILE_MEMORY_MANAGE and
     * PROFILE_MEMORIES_TITLE. "PROFILE_MEMORY" matches only the first three, because
     * PROFILE_MEMORIES_ differs at the seventh letter after the underscore.
     */
    PROFILE_MEMORY,
    PROFILE_MEMORY_HINT,
    PROFILE_MEMORY_MANAGE,
    PROFILE_MEMORIES_TITLE,
    PROFILE_MEMORIES_EMPTY,
    PROFILE_SAVE_FAILED,
    PROFILE_FIELDS_REFUSED,
    MEMORY_NOTICE_TITLE,
    MEMORY_NOTICE_BODY,
    MEMORIES_HINT,
    MEMORY_YOU_SAID,
    MEMORY_OPEN_CHAT,
    MEMORY_FROM_DELETED_CHAT,
    MEMORY_DELETE,
    MEMORY_CLEAR_ALL,
    MEMORY_CLEAR_TITLE,
    MEMORY_CLEAR_BODY,
    MEMORY_FULL,
    MEMORY_DELETE_FAILED,
    MEMORY_CHAT_OFF,
    MEMORY_CHAT_OFF_TITLE,
    MEMORY_CHAT_OFF_BODY,
    PROFILE_BUSINESS,
    PROFILE_BUSINESS_HINT,
    BUSINESS_NAME,
    BUSINESS_KIND,
    BUSINESS_LOCATION,
    BUSINESS_CUSTOMERS,
    BUSINESS_TONE,
    BUSINESS_UNITS,
    BUSINESS_SAVE_FAILED,

    // ---- Memory import ----
    IMPORT_ROW,
    IMPORT_ROW_HINT,
    IMPORT_TITLE,
    IMPORT_STEP_COPY,
    IMPORT_PROMPT,
    IMPORT_COPY,
    IMPORT_COPIED,
    IMPORT_STEP_PASTE,
    IMPORT_PASTE_HINT,
    IMPORT_PASTE_FROM_CLIPBOARD,
    IMPORT_READ,
    IMPORT_READING,
    IMPORT_SAVING,
    IMPORT_REVIEW_HINT,
    IMPORT_PROGRESS,
    IMPORT_KEEP,
    IMPORT_SKIP,
    IMPORT_USE_IMPORTED,
    IMPORT_KEEP_MINE,
    IMPORT_ADD_TO_MINE,
    IMPORT_ADD_HINT,
    IMPORT_ADD_CUT,
    IMPORT_KEEP_REST,
    IMPORT_FROM_TEXT,
    IMPORT_FIELD_IMPORTED,
    IMPORT_CURRENT,
    IMPORT_CURRENT_EMPTY,
    IMPORT_UNDO,
    IMPORT_SUMMARY,
    IMPORT_SAVE,
    IMPORT_SAVED,
    IMPORT_SAVED_SKIPPED,
    IMPORT_DONE,
    IMPORT_NOTE_PARTS_UNREAD,
    IMPORT_NOTE_PARTLY,
    IMPORT_NOTE_FULL,
    IMPORT_NOTHING,
    IMPORT_NOTHING_PARTS_UNREAD,
    IMPORT_UNREAD,
    IMPORT_CREDITS_USED,
    IMPORT_UNREACHABLE,
    IMPORT_FAILED_SAVE,
    MEMORY_IMPORTED,
    MEMORY_FROM_IMPORT,
    IMPORT_OFFER_TITLE,
    IMPORT_OFFER_BODY,
    IMPORT_OFFER_GO,
    IMPORT_OFFER_LATER,
    MEMORY_CHAT_OFF_CONFIRM,
    MEMORY_CHAT_OFF_FAILED,
    /**
     * PRIVACY_POLICY starts with "PRIVACY_", like the long run at the top of the enum. A filter on
     * that prefix returns this key together with the privacy keys declared hundreds of positions
     * earlier.
     */
    PRIVACY_POLICY,
    TERMS_OF_USE,
    CONTACT_SUPPORT,
    SETTINGS_DOWNLOAD_LATEST,
    SETTINGS_UPDATE_IN_STORE,
    MANAGE_SUBSCRIPTION,
    SETTINGS_PLAN_AND_CREDITS,
    PAYWALL_AUTO_RENEW_DISCLOSURE,

    // ---- Account deletion & chat management ----
    DELETE_ACCOUNT,
    DELETE_ACCOUNT_CONFIRM_TITLE,
    DELETE_ACCOUNT_CONFIRM_BODY,
    DELETE_ACCOUNT_TYPE_TO_CONFIRM,
    DELETE_ACCOUNT_FAILED,
    /**
     * The chat-management keys RENAME_CHAT, DELETE_CHAT and CHAT_NAME put the verb in different
     * places. No single prefix selects all chat-related keys, so grouping by prefix depends on
     * naming that the compiler does not enforce.
     */
    RENAME_CHAT,
    DELETE_CHAT,
    DELETE_CHAT_CONFIRM_BODY,
    CHAT_NAME,

    // ---- Answer cards, reports & generated media ----
    CARD_ACTION_LISTEN,
    SPEECH_READER_UNAVAILABLE,
    CARD_ACTION_STUDIO_VOICE,
    CARD_ACTION_SONG,
    CARD_ACTION_REPORT,
    ANSWER_GO_DEEPER,
    ANSWER_META_USED,
    ANSWER_META_TOOK,
    REPORT_TITLE,
    REPORT_BODY,
    REPORT_REASON_OFFENSIVE,
    REPORT_REASON_HARMFUL,
    REPORT_REASON_SEXUAL,
    REPORT_REASON_FALSE,
    REPORT_REASON_OTHER,
    REPORT_NOTE,
    REPORT_SEND,
    REPORT_SENT,
    REPORT_FAILED,
    CREATE_SONG,

    // ---- Audio playback, song & narration creation ----
    AUDIO_PREPARING_SONG,
    AUDIO_PREPARING_NARRATION,
    AUDIO_COMPOSING,
    AUDIO_READING,
    AUDIO_SAVING,
    AUDIO_SONG_READY,
    AUDIO_NARRATION_READY,
    AUDIO_STOPPED,
    AUDIO_INTERRUPTED,
    AUDIO_NEEDS_ATTENTION,
    AUDIO_STOP,
    AUDIO_PLAY,
    AUDIO_PAUSE,
    AUDIO_SHARE,
    AUDIO_RETRY_SAVING,
    AUDIO_PLAY_ELSEWHERE,
    AUDIO_PLAY_FAILED,

    // ---- Audio download, picture creation & clarification ----
    SONG_STYLE_LABEL,
    SONG_LYRICS_LABEL,
    SONG_LENGTH,
    SONG_CREATE,
    LISTEN_TITLE,
    LISTEN_CHARACTERS,
    LISTEN_CHARACTERS_PARTIAL,
    LISTEN_VOICE_LABEL,
    LISTEN_VOICE_PLACEHOLDER,
    LISTEN_START,
    AUDIO_UNAVAILABLE,
    AUDIO_FAILED,
    CREATE_IMAGE,
    IMAGE_PREPARING,
    IMAGE_CREATING,

    // ---- Picture creation, attachments & command dispatch ----
    IMAGE_SAVING,
    IMAGE_READY,
    IMAGE_STOPPED,
    IMAGE_INTERRUPTED,
    IMAGE_NEEDS_ATTENTION,
    IMAGE_OPEN,
    UPLOAD_ADDING_FILES,
    UPLOAD_STOP,
    /**
     * The REDIRECT_ keys are contiguous from REDIRECT_IMAGE to REDIRECT_KEEP_HERE. The later
     * DECLINED_REDIRECT_ keys start with "DECLINED_", so a "REDIRECT_" prefix filter excludes
     * them.
     */
    REDIRECT_IMAGE,
    REDIRECT_SONG,
    REDIRECT_SPEECH,
    REDIRECT_CODER,
    REDIRECT_OPEN_SONG,
    REDIRECT_OPEN_SPEECH,
    REDIRECT_RUN_ANYWAY,
    REDIRECT_NEW_TOPIC,
    REDIRECT_KEEP_HERE,
    RUN_KEEP_ALIVE,

    // ---- Recommendation redirects & clarification forms ----
    QUIZ_ANSWERED_TITLE,
    /**
     * QUIZ_ANSWER_PAIR, like the other QUIZ_ keys, is matched by "QUIZ_". That prefix also matches
     * the submission keys in the clarification-submission block, but not IMAGE_QUIZ_TITLE,
     * SONG_QUIZ_TITLE or SERIES_QUIZ_TITLE, which carry the word after another prefix.
     */
    QUIZ_ANSWER_PAIR,
    QUIZ_QUESTION_POSITION,
    QUIZ_UNANSWERED_ERROR,
    QUIZ_CUSTOM_PLACEHOLDER,
    QUIZ_OPTIONAL_DETAIL,
    QUIZ_LEAVE_GAPS,
    QUIZ_RECOMMENDED,
    QUIZ_REQUIRED,
    QUIZ_OWN_ANSWER,
    QUIZ_OWN_ANSWER_BELOW,
    QUIZ_OWN_ANSWER_TYPED,
    QUIZ_CHOOSE_ANY,
    QUIZ_INCLUDE,
    QUIZ_LEAVE_OUT,
    QUIZ_OPTION_PROGRESS,
    QUIZ_CHOSEN,
    QUIZ_SHOW_ALL,
    COMPOSER_ANSWERING,

    // ---- Clarification answers & results ----
    COMPOSER_ANSWER_HINT,
    QUIZ_SKIP_RECOMMENDED,
    QUIZ_SKIP,
    QUIZ_UNDO,
    QUIZ_ANSWERED,
    QUIZ_SKIPPED,
    QUIZ_SWIPE_HINT,
    QUIZ_WAITING,
    QUIZ_ANSWER_NOW,
    QUIZ_YOUR_ANSWERS,
    QUIZ_TAKEN_BY_SKIP,
    QUIZ_NOT_ANSWERED,
    QUIZ_CHOOSE_ACTION,
    QUIZ_PUT_AWAY,
    RUN_COMPLETE,
    REJECT_RESULTS_TITLE,
    REJECT_RESULTS_BODY,
    REJECT_RESULTS,
    PLAN_IT,

    // ---- Update, authentication & recovery prompts ----
    UPDATE_REQUIRED_TITLE,
    UPDATE_REQUIRED_BODY,
    UPDATE_REQUIRED_MIN_VERSION,
    USE_DIFFERENT_ACCOUNT,
    EMAIL,
    PASSWORD,
    FORGOT_PASSWORD,
    CHECK_YOUR_EMAIL,
    ONE_TIME_CODE,
    SEND_NEW_CODE,
    CHANGE_EMAIL,
    USE_EMAIL_CODE,
    USE_PASSWORD,
    CONTINUE_WITH_GOOGLE,
    SIGN_IN_WITH_APPLE,
    SIGN_IN_PROVIDER_FAILED,
    BACK_TO_SIGN_IN,
    PASSWORD_RESET_INTRO,
    NEW_PASSWORD,
    OFFLINE_TITLE,
    OFFLINE_RETRY_EXHAUSTED,
    OFFLINE_LAST_SPEC,

    // ---- Server & transport interruption notices ----
    SERVER_STARTING_TITLE,
    SERVER_STARTING_BODY,
    OFFLINE_RETRYING_IN,
    OFFLINE_SHOWING_CACHED,
    PROJECT_FOLDER,

    // ---- Document viewer, settings updates & local diagnostics ----
    CHANGE_FOLDER,
    NO_FOLDER_PICKED,
    PICK_FOLDER,
    FOLDER_EMPTY,
    COPY_TO_CLIPBOARD,
    NO_DOCUMENT_DATA,
    YOUR_COPY,
    SERVER_COPY,
    CONTENT,
    SHORTCUTS,
    OPEN_FULL_SETTINGS,
    SYSTEM_OPEN_SETTINGS,
    SYSTEM_OPEN_WIFI_SETTINGS,
    SYSTEM_GATE_CAMERA,
    SYSTEM_GATE_LOCAL_NETWORK,
    SYSTEM_GATE_NEARBY_DEVICES,
    SYSTEM_GATE_WIFI_OFF,
    DESKTOP_LINK_NOT_FOUND_TITLE,
    DESKTOP_LINK_CHECK_COMPUTER,
    DESKTOP_LINK_CHECK_SAME_WIFI,
    DESKTOP_LINK_COULD_NOT_CONNECT,
    DESKTOP_LINK_OUTDATED,
    DESKTOP_LINK_NOT_PAIRED,

    // ---- System actions, device keys & technical status lines ----
    CUT,
    COPY,
    PASTE,
    PUBLIC_KEY_FINGERPRINT,
    RE_REGISTER,
    FINGERPRINT_COPIED,
    DEVICE_KEY_REGISTERED,
    RE_REGISTER_TITLE,
    RE_REGISTER_BODY,
    HOOKS,
    NO_HOOKS_FOUND,
    ERROR_WITH_KIND,
    WORKING,
    SOURCE_REJECTED_NO_EXTENSION,

    // ---- Stored-file rejections, import outcomes, cloud expiry & retention ----
    SOURCE_REJECTED_EXPORT_NEEDED,
    SOURCE_REJECTED_UNREADABLE,
    IMPORT_NOTHING_TO_ADD,
    /**
     * IMPORT_ADDED_ONE and IMPORT_ADDED_COUNT are separate constants. The enum has no plural rule
     * or count threshold, so choosing between them based on a number is never done here.
     */
    IMPORT_COULD_NOT_ADD_COUNT,
    IMPORT_ADDED_ONE,
    IMPORT_ADDED_COUNT,
    IMPORT_ADDED_PARTIAL_COUNT,
    IMPORT_NOT_ADDED_PARTIAL_COUNT,
    IMPORT_SKIPPED_PACKAGE,
    IMPORT_SKIPPED_TOO_LARGE,
    IMPORT_SKIPPED_OVER_BUDGET,
    IMPORT_SKIPPED_REASON,
    IMPORT_SKIPPED_NOT_READ,
    /**
     * FILE_SIZE_BYTES, FILE_SIZE_KB, FILE_SIZE_MB and FILE_SIZE_GB are declared in increasing unit
     * order, so their ordinals increase by one each, and BYTES compares lowest. The enum stores no
     * divisor or cutoff for switching between them.
     */
    FILE_SIZE_BYTES,
    FILE_SIZE_KB,
    FILE_SIZE_MB,
    FILE_SIZE_GB,
    MEDIA_HISTORY_NOT_SAVED,
    RUN_HISTORY_NOT_SAVED,
    SESSION_HISTORY_UNREADABLE,
    DRAFT_UNREADABLE,

    // ---- Draft, snapshot state & document synchronization ----
    SNAPSHOT_COPY_NOTE,
    ATTACHMENTS_NOT_RESTORED,
    DRAFT_NOT_SAVED,
    HISTORY_UNREADABLE_BEFORE_REVISING,
    ACCOUNT_CHANGED_BEFORE_HISTORY_SAVED,
    ACCOUNT_CHANGED,
    FILE_DOWNLOAD_RETRY,
    FILE_NO_LONGER_ON_SERVER,
    PROJECT_FOLDER_NOT_READY,
    FILES_LOCAL_CHECK_FAILED,
    FILES_NOTHING_UPLOADED,
    FILES_SERVER_CHECK_FAILED,

    // ---- Device verification, imports & run continuation messages ----
    VERIFY_WAITING_FOR_DEVICE,
    VERIFY_CLAIM_FAILED,
    IMPORT_FAILED,
    SESSION_GONE,
    REPLY_SENT,
    RUN_REVISING,
    UPLOAD_FAILED_CONTINUING,
    UPLOAD_FAILED_NOT_STARTED,
    RESUME_RESTARTED,
    RESUME_FILES_EXPIRED,
    RESUME_FAILED_WITH_REASON,
    RESUME_REASON_NOT_REPLAYABLE,
    RESUME_REASON_ALREADY_ENDED,
    RESUME_FAILED,
    RUN_STOPPING,

    // ---- Clarification submission & saved-file recovery ----
    QUIZ_CHANGED,
    QUIZ_REQUIRED_UNANSWERED,
    QUIZ_FILES_STILL_UPLOADING,
    QUIZ_SUBMIT_TIMED_OUT,
    QUIZ_SUBMIT_FAILED,
    QUIZ_SUBMIT_FAILED_WITH_DETAIL,
    FILE_OPEN_TRY_DOWNLOAD,
    FILE_SYNC_FAILED,
    FILE_SYNC_RESULTS_ON_SERVER,
    CONTINUE_PREVIOUS_WORK,

    // ---- Build readiness, setup seeding & remaining command dispatch ----
    BUILD_NEEDS_DESKTOP,
    SEED_UPLOADED_COUNT,
    SEED_UPLOADED_WITH_PROBLEM,
    SEED_NONE_UPLOADED_COUNT,
    COMMAND_NEEDS_PROMPT,
    COMMAND_UNKNOWN,
    RESUME_NEEDS_DESKTOP,
    COMMAND_DISPATCHED,
    COMMAND_SENT_STARTING,
    SKILLS_SAVED_COUNT,
    FILES_SYNCED_BACK_COUNT,
    IMPLEMENTATION_UNAVAILABLE,
    CONTINUE_FAILED,

    // ---- Command delivery, stances, states & returned documents ----
    COMMAND_DID_NOT_GO_THROUGH,
    SEND_OUTCOME_UNKNOWN,
    SEND_AGAIN,
    STANCE_DECLINED,
    RUN_ALREADY_ACTIVE,
    RUN_ACTIVE_HERE,
    RUN_ACTIVE_IN_CHAT,

    // ---- Run stages, documents & availability notices ----
    RUN_STAGE_UNDERSTANDING,
    RUN_STAGE_RESEARCHING,
    RUN_STAGE_WRITING,
    RUN_STAGE_CHECKING,
    RUN_STAGE_FINISHING,
    RUN_STEP_PLANNING,

    // ---- Work progress, budget & live status ----
    RUN_STEP_READY_TO_READ,
    RUN_STEP_CHECKING_SOURCES,
    RUN_STEP_SECTION,
    WEB_SOURCES_SEARCHING,
    WEB_SOURCES_READING,
    RUN_QUEUED,
    BUDGET_WARNING,
    BUDGET_WARNING_WITH_FIX,
    BUDGET_FIX_LIGHTER_EFFORT,
    BUDGET_FIX_TOP_UP,
    BUDGET_FIX_WAIT_FOR_RENEWAL,
    BUDGET_FIX_CHANGE_PLAN,
    BUDGET_FIX_EITHER,
    SESSION_TERMINAL_COMPLETE,
    SESSION_TERMINAL_EXPIRED,
    FILE_CHIP_DELIVERABLE,
    FILE_CHIP_IN_REVIEW,
    QUIZ_SUBMIT_ANSWERS,
    ACTIVITY_TASKS_PROGRESS,
    ACTIVITY_FABRICATING_SKILLS,
    ACTIVITY_PERMISSION_REQUIRED,
    ACTIVITY_WAITING_FOR_INPUT,
    ACTIVITY_REVISING_PASS,
    ACTIVITY_RETRYING,
    ACTIVITY_COMMAND_REFUSED,
    ACTIVITY_GOT_ANSWERS,
    ACTIVITY_STILL_WORKING,
    /**
     * ELAPSED_MINUTES_SECONDS and ELAPSED_SECONDS are plain keys. The enum holds no time
     * arithmetic, so splitting a duration into minutes and seconds is not done by this type.
     */
    ELAPSED_MINUTES_SECONDS,
    ELAPSED_SECONDS,
    /**
     * A11Y_LABEL_WITH_VALUE contains a digit after the first character and is a valid identifier.
     * name() returns "A11Y_LABEL_WITH_VALUE" unchanged.
     */
    A11Y_LABEL_WITH_VALUE,
    VOICE_MIC_PERMISSION_NEEDED,
    VOICE_INPUT,
    COMMAND_REJECTED,
    RUN_PAUSED_TITLE,
    SCROLL_ANSWER_NEEDED,
    SCROLL_TO_LATEST,
    SHOW_IN_FOLDER,
    RUNNING_PHASE,
    STOP_REQUEST,
    CONNECTION_CONNECTED,
    CONNECTION_DISCONNECTED,
    REQUEST_SHARE_TITLE,
    REQUEST_HANDLED_AS,
    REQUEST_CONTINUED_FROM,
    REQUEST_USING_EARLIER_FILES,
    REVIEW_RESULTS,
    SPEC_PLAN_READY,
    SPEC_PLAN_TASKS_COUNT,
    SPEC_READY_REVIEW,
    TASK_MINUTES,
    COPY_DOCUMENT,
    SIGN_IN_AGAIN,
    ALL_FILES_LOAD_FAILED,
    ALL_FILES_FOLDER_UNREADABLE,
    ALL_FILES_PICTURE_NAME,
    ALL_FILES_AUDIO_NAME,

    // ---- Document Opening ----
    ARTIFACT,

    // ---- Stored result availability ----
    ARTIFACT_MISSING_SESSION,
    ARTIFACT_SERVER_INTEGRITY_SHOWING_LOCAL,
    ARTIFACT_LOCAL_READ_FAILED_SHOWING_SERVER,
    ARTIFACT_SERVER_INTEGRITY_FAILED,
    ARTIFACT_NO_READABLE_COPY,
    ARTIFACT_LOAD_FAILED,
    ARTIFACT_SAVE_UNAVAILABLE,
    ARTIFACT_SAVED_TO_DEVICE,
    ARTIFACT_SAVE_FAILED,
    ARTIFACT_SHOWING_YOUR_COPY,
    ARTIFACT_YOUR_COPY_ON_DEVICE,
    ARTIFACT_SHOWING_SERVER_COPY,
    ARTIFACT_ON_SERVER_ONLY,
    ARTIFACT_SESSION_LABEL,
    ARTIFACT_COPIES_DIFFER,
    ARTIFACT_COPIES_MATCH,
    SAVING,
    SAVE_TO_THIS_DEVICE,
    ARTIFACT_UNREACHABLE,
    ARTIFACT_NEVER_PRODUCED,
    SIGN_IN_AGAIN_TO_CONTINUE,
    AUDIO_DOWNLOAD_MISMATCH,

    // ---- Viewers & open actions ----
    FILE_PREVIEW_RENDERED,
    FILE_PREVIEW_SOURCE,
    FILE_OPEN_IN_APP_FAILED,
    OPEN_IN_ANOTHER_APP,
    FILE_PREVIEW_TRUNCATED,
    FILE_PREVIEW_IMAGE_UNDECODABLE,
    PREVIOUS,
    FILE_PREVIEW_PAGE,
    ZOOM_FIT,
    FILE_PREVIEW_NOT_ON_DEVICE,
    FILE_PREVIEW_TOO_LARGE,
    FILE_PREVIEW_PDF_EMPTY,

    // ---- File reading pages ----
    FILE_PREVIEW_USE_OTHER_APP,
    FILE_PREVIEW_UNAVAILABLE,
    FILE_PREVIEW_READ_FAILED,
    FILE_PREVIEW_PDF_PAGE_FAILED,
    HOME_PROJECTS_SUBTITLE,
    HOME_HOOKS_SUBTITLE,
    HOME_SETTINGS_SUBTITLE,
    HOOKS_LOAD_FAILED,

    // ---- Hook settings ----
    HOOK_CIRCUIT,
    HOOK_DISABLED,
    HOOK_ACTIVE,
    IMAGE_UNAVAILABLE,

    // ---- Picture & photo outcomes ----
    IMAGE_DOWNLOAD_MISMATCH,
    IMAGE_SAVED_TO_APP_STORAGE,
    IMAGE_SAVED_TO_PHOTOS,
    ACTION_FAILED_TRY_AGAIN,
    IMAGE_GENERATED_DESCRIPTION,
    CLOSE,
    DONE,
    REMOVE,
    MOVE_UP,
    MOVE_DOWN,
    IMAGE_GENERATE,
    IMAGE_INTERPRETING,
    IMAGE_QUIZ_TITLE,
    IMAGE_JUST_DRAW_IT,
    /**
     * The DAILY_CLAIM_ and DAILY_PICTURE_ keys are contiguous. DAILY_PICTURE_SAMPLE_1 to
     * DAILY_PICTURE_SAMPLE_3 end in digits, and valueOf("DAILY_PICTURE_SAMPLE_" + n) returns a
     * constant only for n from 1 to 3; any other n throws IllegalArgumentException.
     */
    DAILY_CLAIM_TITLE,
    DAILY_CLAIM_TERMS,
    DAILY_CLAIM_LEFT,
    DAILY_CLAIM_NEXT,
    DAILY_CLAIM_POOL_SPENT,
    DAILY_CLAIM_DEVICE_USED,
    DAILY_CLAIM_ACTION,
    DAILY_PICTURE_TITLE,
    DAILY_PICTURE_PROMPT,
    DAILY_PICTURE_MAKE,
    DAILY_PICTURE_SAMPLES,
    DAILY_PICTURE_SAMPLE_1,
    DAILY_PICTURE_SAMPLE_2,
    DAILY_PICTURE_SAMPLE_3,
    DAILY_PICTURE_PLANS,
    DAILY_PICTURE_SEE_PLANS,
    DAILY_PICTURE_PREPARE_FAILED,
    IMAGE_BRIEF_UNREFINED,
    IMAGE_ATTACHED_NOT_CHANGED,
    IMAGE_ATTACHED_UNREAD,
    IMAGE_SUBJECT_NOT_LOOKED_UP,
    IMAGE_EARLIER_PICTURE_UNAVAILABLE,
    IMAGE_NAMES_LEFT_OUT,
    IMAGE_BRIEF_CONDENSED,
    IMAGE_TONED_DOWN,
    IMAGE_ROLES_NOT_FOLLOWED,
    IMAGE_DRAWN_STANDARD,
    IMAGE_TRIED_DESCRIPTION,
    DECLINED_REDIRECT_IMAGE,
    DECLINED_REDIRECT_SONG,
    DECLINED_REDIRECT_SPEECH,
    SONG_INTERPRETING,
    SONG_QUIZ_TITLE,
    SONG_JUST_MAKE_IT,
    SONG_BRIEF_UNREFINED,
    SETTINGS_IMAGE_DEFAULTS,
    SETTINGS_IMAGE_DEFAULT_SIZE,
    SETTINGS_IMAGE_SHAPE,
    IMAGE_SHAPE_SQUARE,

    // ---- Image-defaults settings & composer image options ----
    IMAGE_SHAPE_PORTRAIT,
    IMAGE_SHAPE_STORY,
    IMAGE_SHAPE_LANDSCAPE,
    IMAGE_SHAPE_WIDE,
    SETTINGS_IMAGE_DEFAULT_FORMAT,
    SETTINGS_IMAGE_TRANSPARENT,
    SETTINGS_IMAGE_TRANSPARENT_HINT,
    SETTINGS_VOICE_INPUT,
    VOICE_INPUT_LIVE,
    VOICE_INPUT_RECORDED,
    VOICE_INPUT_LIVE_HINT,
    VOICE_INPUT_RECORDED_HINT,
    IMAGE_PROGRESS_HINT,
    IMAGE_USE_AS_REFERENCE,
    PICTURE_ROLE_AUTO,
    PICTURE_ROLE_EDIT,
    PICTURE_ROLE_STYLE,
    PICTURE_ROLE_SUBJECT,
    PICTURE_ROLE_FOR,
    IMAGE_SAVE_TO_PHOTOS,
    IMAGE_RETRY_SAVING,
    IMAGE_PROMPT_LABEL,
    PASSWORD_RESET_SEND_CODE,
    PASSWORD_RESET_SET_NEW,
    PHASE_LABEL_STARTING,

    // ---- Phase labels ----
    PHASE_LABEL_GETTING_READY,
    PHASE_LABEL_INTERPRET,
    PHASE_LABEL_SKILL_GATE,
    PHASE_LABEL_QUIZ1,
    PHASE_LABEL_RESEARCH,
    PHASE_LABEL_SYNTHESIS,
    PHASE_LABEL_QUIZ2,
    PHASE_LABEL_PREREQUISITE_VERIFY,
    PHASE_LABEL_SPECIFY,
    PHASE_LABEL_PLAN,
    PHASE_LABEL_IMPLEMENT,
    PHASE_LABEL_EVALUATE,
    PHASE_LABEL_RENDER,
    PHASE_LABEL_FINISH,
    PHASE_LABEL_RESUMING,
    PHASE_LABEL_ANSWER,
    PROJECT_FOLDER_NO_ACCESS,
    PROJECT_FOLDER_MISSING,
    PROJECT_TASK_UPDATE_FAILED,
    PROJECT_FILES_OPEN_FAILED,
    PROJECT_SESSION_START_FAILED,
    PROJECT_IMPORT_NEEDS_FOLDER,
    PROJECT_IMPORT_FAILED,
    PROJECT_CLOUD_STORAGE_UNAVAILABLE,
    PROJECT_FOLDER_BIND_FAILED_IPAD,

    // ---- Project nouns ----
    PROJECT_LOAD_FAILED,
    RESEARCH_SUMMARY,
    PROJECT_DETAILS,
    PROJECT_NO_FOLDER_TITLE,
    PROJECT_WHERE_ARE_FILES_TITLE,
    PROJECT_NO_FOLDER_BODY,
    PROJECT_DEFAULT_FOLDER_FAILED_BODY,
    LIVE_WAITING_ON_YOU,
    LIVE_BLOCKED,
    LIVE,
    LIVE_WAITING_ON_ANSWER,
    LIVE_WORKING_ON_IT,
    COLLAPSE,
    EXPAND,
    FILE_COUNT,
    PROJECT_OTHER_DEVICE_FILES,
    FOLDER_READING,
    FOLDER_PICK_HINT,
    FOLDER_FILTERED_LISTING,
    PROJECT_DELETE_NEEDS_USER,
    PROJECT_DELETE_NEEDS_DEVICE,
    PROJECT_DELETE_FAILED,
    PROJECT_EXISTS_FOR_FOLDER,
    PROJECT_CREATE_FAILED,
    PROJECTS_LOAD_FAILED,
    PROJECTS_EMPTY_HINT,
    CREATE_PROJECT,
    CLEAR_FILTER,
    PROJECT_DUPLICATE_BODY,
    DELETE_PROJECT_BODY,
    PROJECT_FOLDER_OPTIONAL,
    PROJECT_SAVE_DOCUMENTS_TO_OPTIONAL,
    PROJECT_FOLDER_BIND_FAILED,
    SCROLL_HINT_FOLLOW,
    EXECUTOR_WAIT_RETRYING,
    EXECUTOR_WAIT,
    COMPLETE_RESEARCH_SUMMARY_READY,
    COMPLETE_UPDATED_FILE,
    COMPLETE_UPDATED_FILES,
    COMPLETE_DOCUMENT_READY,
    COMPLETE_IMPLEMENTATION,
    COMPLETE_SPEC_AND_PLAN_READY,
    COMPLETE_SPEC_READY,
    COMPLETE_REQUEST_COMPLETE,
    COMPLETE_CHANGED_FILES_BAK,
    PRODUCED_DOCUMENT,
    PRODUCED_SPECIFICATION,
    PRODUCED_IMPLEMENTATION_PLAN,
    PRODUCED_RESEARCH_SUMMARY,
    PRODUCED_MORE_FILES,
    /**
     * LIST_PAIR and LIST_SERIES are two separate keys. Any joining of items into a pair or a
     * longer list happens with whatever text they resolve to; the enum holds neither a separator
     * nor a count.
     */
    LIST_PAIR,
    LIST_SERIES,
    COMPLETE_HANDLED_AS,
    COMPLETE_READY_PRODUCED,
    COMPLETE_SESSION_PRODUCED,
    COMPLETE_FINISHED_AFTER,
    DIG_DEEPER_TITLE,
    DIG_DEEPER_HINT,
    DIG_DEEPER_PROMPT,
    DIG_DEEPER_PROMPT_NO_POINTS,
    CHECK_REST_TITLE,
    CHECK_REST_DETAIL,
    CHECK_REST_HINT,
    GO_DEEPER_PROMPT,
    CONTINUE_CUT_PROMPT,
    GOAL_PROGRESS_WORDS,
    GOAL_PROGRESS_SECTIONS_LEFT,
    GOAL_OFFER_QUESTION,
    GOAL_OFFER_ACCEPT,
    GOAL_OFFER_DECLINE,
    GOAL_CONTINUING,
    GOAL_STOP,
    GOAL_MET,
    GOAL_PAUSED_LIMIT,
    GOAL_PAUSED_STALLED,
    GOAL_PAUSED_ALLOWANCE,
    GOAL_PAUSED_RESTART,
    CARD_ACTION_OPEN_FILE,
    RUN_QUEUED_NEXT,
    DOCUMENT_FLAG_UNCONFIRMED,
    DOCUMENT_FLAG_CONTRADICTED,
    /**
     * The CHECK_TIER_ keys are consecutive, so compareTo ranks them in declared order:
     * CHECK_TIER_VERIFIED is less than CHECK_TIER_MOSTLY, and so on down to
     * CHECK_TIER_NOT_CHECKED. Sorted collections of these keys follow that order.
     */
    CHECK_TIER_VERIFIED,
    CHECK_TIER_MOSTLY,
    CHECK_TIER_PARTLY,
    CHECK_TIER_CHECKED_IN_PART,
    CHECK_TIER_NOT_CHECKED,
    CHECK_FACT_COVERAGE,
    CHECK_FACT_CONFIRMED_REST_NOT_CHECKED,
    CHECK_FACT_LINES_UNCONFIRMED,
    CHECK_FACT_SEE_MARKED,
    CHECK_SHEET_TITLE,
    /**
     * The seven CHECK_COUNT_ keys are consecutive. "CHECK_" also matches the CHECK_TIER_,
     * CHECK_FACT_ and CHECK_SOURCES_ keys and the CHECK_REST_ keys above, so use the full
     * "CHECK_COUNT_" prefix to isolate this group.
     */
    CHECK_COUNT_CHECKED,
    CHECK_COUNT_SUPPORTED,
    CHECK_COUNT_UNCONFIRMED,
    CHECK_COUNT_NOT_CHECKED,
    CHECK_COUNT_CONTRADICTED,
    CHECK_COUNT_CORRECTED,
    CHECK_COUNT_REMOVED,
    CHECK_SOURCES_FETCHED,
    CHECK_SOURCES_SNIPPET,
    CHECK_MARKED_TITLE,
    CHECK_SOURCES_TITLE,

    // ---- Fact check--sheet ----
    CHECK_NOTES_TITLE,
    CHECK_NOT_RUN,
    CHECK_DID_NOT_FINISH,
    CHECK_SHOW_IN_TEXT,
    FLAG_SOURCE_SAYS,
    UNANSWERED_ASK_REPLY,
    QUOTED_TEXT,
    COMPLETE_SUPPORTING_RESEARCH,
    COMPLETE_SUPPORTING_FILES,
    COMPLETE_PLAN_NOT_BUILT,
    COMPLETE_DISCARD_PLAN,
    STORAGE_SERVER_EXPIRED,
    STORAGE_SYNC_FAILED,
    STORAGE_LOCAL_SAVE_FAILED,
    STORAGE_UNKNOWN,
    CHAT_START_FAILED,
    NOTE_ADDED,
    NOTE_USED,
    NOTE_SENT_AS_FOLLOW_UP,
    NOTE_NOT_USED,
    NOTE_SENDS_AFTER,

    // ---- Saved-chat library ----
    CHAT_RENAME_FAILED,
    CHAT_DELETE_FAILED,
    CHATS_LOAD_FAILED,
    AUTH_USER_REQUIRED,
    CHAT_DELETE_NEEDS_DEVICE,
    CHATS_PROJECT_UNRESOLVED,
    ALLOWANCE_CONFIGURING,
    ALLOWANCE_RESERVED,
    SUBSCRIPTION_RENEWAL_PENDING,
    ALLOWANCE_REFRESH_FAILED,
    AFK_CHANGE_FAILED,
    AFK_SERVER_UNAVAILABLE,
    SIGN_OUT_FAILED,
    DEVICE_REGISTRATION_REQUIRED,
    REFRESH_USAGE,

    // ---- Settings actions ----
    CHECKING,
    RESTORE_SUCCESS,
    OUTPUT_LANGUAGE_HINT,
    COUNTRY_HINT,
    AWAY_MODE_HINT,
    ENCRYPTION_KEY_HINT,
    BUILD_CHECKSUM,
    KEY_REGISTRATION_UNAVAILABLE,
    RETRY_SHORT,
    CV_SUBMISSION_FAILED,
    CV_INTAKE_TITLE,
    CV_SOURCE_LABEL,
    CV_SOURCE_PLACEHOLDER,
    CV_TARGET_ROLE_LABEL,
    CV_TARGET_ROLE_PLACEHOLDER,
    CV_BUILD,
    CV_REVIEW_NO_CONTENT,
    CV_SERVER_ERROR,
    CV_REVIEW_FAILED,
    CV_REVIEW_TITLE,
    CV_REVIEWING,
    CV_ACCEPT,

    // ---- CV rendering copy & status notices ----
    CV_FIT_SCORE,
    CV_RENDER_FAILED_REASON,
    CV_SAVED_AS,
    CV_RENDER_FAILED,
    CV_EXPORT_TITLE,
    CV_EXPORT_READY,
    CV_EXPORT_EXPLANATION,
    CV_EXPORT_ANDROID_ONLY,
    CV_GENERATE_PDF,
    CV_RENDER_STARTING,
    CV_RENDERING_PERCENT,
    CV_PDF_SAVED,
    CV_PDF_SAVED_BODY,
    CV_COMING_SOON,

    // ---- CV-specific intake strings ----
    CV_OFFLINE_TITLE,
    CV_OFFLINE_BODY,
    CV_NO_CONTENT,
    CV_STREAM_FAILED,
    CV_NO_SCORE,
    CV_EVALUATION_FAILED,
    CV_RESEARCH_SUMMARY_TITLE,
    CV_CONTINUE_TO_SECTION_PLAN,
    CV_SECTION_PLAN_TITLE,
    CV_CONTINUE_TO_CONTENT,
    CV_CONTENT_EDITOR_TITLE,
    CV_REGENERATE,

    // ---- CV review and export composables ----
    CV_FIT_SCORE_TITLE,
    CV_EVALUATING_FIT,
    CV_CONTINUE_TO_EXPORT,
    SIGN_IN_TITLE,
    SIGN_UP_TITLE,

    // ---- Sign-in surface ----
    SIGN_UP_AGE_CONFIRMATION,
    AGE_BIRTH_MONTH,
    AGE_BIRTH_YEAR,
    AGE_BIRTH_REFUSED,
    AGE_BIRTH_REFUSED_SIGNED_IN,
    AGE_BIRTH_NOTE,
    SIGN_IN_SHARED_COMPUTER,
    SIGN_IN_SHARED_COMPUTER_NOTE,
    FIRST_SCREEN_PLAN_CHOSEN,

    // ---- First-run plan entries ----
    FIRST_SCREEN_ALREADY_SIGNED_IN,
    FIRST_SCREEN_ANOTHER_ACCOUNT,
    FIRST_SCREEN_APP_SIGN_IN,
    FIRST_SCREEN_NEEDS_APP,
    SIGN_IN_OTP_TITLE,
    PASSWORD_RESET_TITLE,
    SIGN_UP_CODE_SENT,
    SIGN_UP_ALREADY_REGISTERED,
    SIGN_IN_TOGGLE_TO_SIGN_UP,
    SIGN_IN_TOGGLE_TO_SIGN_IN,

    // ---- Identity verification copy ----
    PASSWORD_RESET_SENT,
    PASSWORD_RESET_RESENT,
    OTP_RESENT,
    SIGN_IN_SEND_CODE,
    SIGN_IN_VERIFY,
    AUTH_ERROR_TITLE_SIGN_IN,
    AUTH_ERROR_TITLE_SIGN_UP,
    AUTH_ERROR_TITLE_RESET,
    AUTH_ERROR_INVALID_CREDENTIALS,
    AUTH_ERROR_EMAIL_EXISTS,
    AUTH_ERROR_RATE_LIMITED,

    // ---- Authentication message mapping ----
    AUTH_ERROR_EMAIL_NOT_CONFIRMED,
    AUTH_ERROR_CODE_EXPIRED,
    AUTH_ERROR_OTP_DISABLED,
    AUTH_ERROR_WEAK_PASSWORD,
    AUTH_ERROR_PASSWORD_BREACHED,
    AUTH_ERROR_SIGNUP_PAUSED,
    AUTH_ERROR_CAPTCHA,
    AUTH_ERROR_PASSWORD_TOO_LONG,

    // ---- Authentication recovery mapping ----
    AUTH_ERROR_RECOVERY_CODE_USED,
    AUTH_ERROR_INVALID_EMAIL,
    AUTH_ERROR_UNREACHABLE,
    AUTH_ERROR_SESSION_EXPIRED,
    AUTH_ERROR_SECURE_STORAGE_REFUSED,
    SECURE_STORAGE_UNAVAILABLE_LINUX,

    // ---- Secure storage messages & generic authentication fallbacks ----
    SECURE_STORAGE_WAITING_LINUX,
    SECURE_STORAGE_UNAVAILABLE_WINDOWS,
    AUTH_ERROR_GENERIC,
    AUTH_ERROR_UNVERIFIED_IDENTITY,
    AUTH_BROWSER_RETURN_TO_APP,
    ENGINE_SPEC_AUTH_FAILURE,
    ENGINE_SPEC_SERVER_ERROR,
    ENGINE_SPEC_PARSE_FAILURE,
    /**
     * The PLAN_ period names form three parallel runs of seven, in the same order. For example,
     * PLAN_MONTHLY is second in the first run, PLAN_MONTHLY_SUBTITLE is second in the second, and
     * PLAN_PERIOD_MONTH is second in the third.
     */
    PLAN_WEEKLY,
    PLAN_MONTHLY,
    PLAN_TWO_MONTH,
    PLAN_QUARTERLY,
    PLAN_SIX_MONTH,
    PLAN_ANNUAL,
    PLAN_LIFETIME,
    /**
     * Appending "_SUBTITLE" to any of the seven plan names above yields a real constant; for
     * example, valueOf(PLAN_ANNUAL.name + "_SUBTITLE") returns PLAN_ANNUAL_SUBTITLE.
     * PLAN_WRITER_SUBTITLE has no PLAN_WRITER partner, so the reverse lookup by stripping the
     * suffix throws.
     */
    PLAN_WEEKLY_SUBTITLE,
    PLAN_MONTHLY_SUBTITLE,
    PLAN_TWO_MONTH_SUBTITLE,
    PLAN_QUARTERLY_SUBTITLE,
    PLAN_SIX_MONTH_SUBTITLE,
    PLAN_ANNUAL_SUBTITLE,
    PLAN_LIFETIME_SUBTITLE,
    PLAN_WRITER_SUBTITLE,
    /**
     * The PLAN_PERIOD_ names do not follow the first run's words; for example, PLAN_PERIOD_WEEK
     * pairs with PLAN_WEEKLY. So valueOf("PLAN_PERIOD_" + "WEEKLY") throws. Only position within
     * the run matches these to the plans.
     */
    PLAN_PERIOD_WEEK,
    PLAN_PERIOD_MONTH,
    PLAN_PERIOD_TWO_MONTHS,
    PLAN_PERIOD_THREE_MONTHS,
    PLAN_PERIOD_SIX_MONTHS,
    PLAN_PERIOD_YEAR,
    PLAN_PERIOD_ONCE,
    PLAN_CREDITS_PER_MONTH,
    SUBSCRIPTION_FEATURE_CAPABILITIES,
    SUBSCRIPTION_FEATURE_BACKGROUND,
    SUBSCRIPTION_FEATURE_RESEARCH,
    SUBSCRIPTION_FEATURE_EXPORT,
    PAYWALL_CHECKING,
    CHECKOUT_AWAITING_PAYMENT,
    CHECKOUT_AWAITING_PAYMENT_TAB,
    CHECKOUT_CONFIRMED,
    CHECKOUT_FAILED,
    PAYWALL_PLAN_UNAVAILABLE,
    PAYWALL_NO_SUBSCRIPTION_FOUND,
    PAYWALL_RESTORE_FAILED,
    PURCHASE_OFFER_UNAVAILABLE,
    PURCHASE_SOME_PLANS_UNAVAILABLE,
    PURCHASE_SIGNED_OUT,
    PURCHASE_STORE_ACCOUNT_MISMATCH,
    PURCHASE_NOT_CONFIRMED,
    PURCHASE_AWAITING_APPROVAL,
    PURCHASE_STORE_UNREACHABLE,
    PURCHASE_REFUSED_HERE,
    /**
     * PURCHASE_OTHER_ACCOUNT has _APP_STORE and _GOOGLE_PLAY variants, and
     * PURCHASE_TEST_NOT_ACCEPTED has the same pair. Each base and its two variants are three
     * independent constants.
     */
    PURCHASE_OTHER_ACCOUNT,
    PURCHASE_OTHER_ACCOUNT_APP_STORE,
    PURCHASE_OTHER_ACCOUNT_GOOGLE_PLAY,
    PURCHASE_TEST_NOT_ACCEPTED,
    PURCHASE_TEST_NOT_ACCEPTED_APP_STORE,
    PURCHASE_TEST_NOT_ACCEPTED_GOOGLE_PLAY,
    PURCHASE_STEP_FAILED,
    PURCHASE_STORE_NO_RESPONSE,
    PURCHASE_NOT_ALLOWED,
    PURCHASE_PAYMENT_FAILED,
    PURCHASE_ALREADY_OWNED,
    PURCHASE_NOT_SOLD_HERE,
    PURCHASE_MANAGE_IN_STORE,
    PURCHASE_MANAGE_IN_SETTINGS,
    PURCHASE_NOT_SOLD_IN_THIS_VERSION,
    PURCHASE_REFUNDED_AFTER_USE,
    PURCHASE_HISTORY_TOO_LONG,
    PURCHASE_ON_PHONE,
    PURCHASE_CONTINUE,
    PURCHASE_CONFIRMING,
    PURCHASE_CONFIRMING_STORE_SLOW,
    PURCHASE_REOPEN_CHECKOUT,
    PURCHASE_CHECK_AGAIN,
    PURCHASE_TITLE_OTHER_ACCOUNT,
    PURCHASE_TITLE_TEST_PURCHASE,
    PURCHASE_TITLE_STORE_UNREACHABLE,
    PURCHASE_TITLE_NOT_CONFIRMED,
    PURCHASE_TITLE_AWAITING_APPROVAL,
    PURCHASE_TITLE_NOTHING_FOUND,
    PURCHASE_TITLE_DECLINED,
    PURCHASE_TITLE_GENERAL,
    PURCHASE_TITLE_NOT_SOLD_HERE,
    PURCHASE_TITLE_SUBSCRIPTION_UNREADABLE,
    PURCHASE_LINK_FAILED,
    MANAGE_SUBSCRIPTION_ELSEWHERE,
    MANAGE_SUBSCRIPTION_GRANTED,
    MANAGE_SUBSCRIPTION_GRANTED_NO_END,
    MANAGE_SUBSCRIPTION_UNREADABLE,
    USAGE_TITLE,
    USAGE_PLAN,
    USAGE_USED,
    USAGE_CREDITS_LEFT,
    USAGE_RESETS,
    USAGE_TOP_UP,
    USAGE_TOP_UP_NEEDS_CONSENT,
    USAGE_TOP_UP_ADDED,
    USAGE_TOP_UP_PENDING,
    USAGE_CHANGE_PLAN,
    /**
     * The three REFUND_POLICY_ keys are contiguous. They end in _APP_STORE, _GOOGLE_PLAY and
     * _WEB_CHECKOUT, which do not match the variant suffixes on the PURCHASE_ keys above, so a
     * suffix-based mapping cannot reuse one list for both groups.
     */
    REFUND_POLICY_APP_STORE,
    REFUND_POLICY_GOOGLE_PLAY,
    REFUND_POLICY_WEB_CHECKOUT,
    PURCHASE_WEB_CHECKOUT_PROVIDER,
    PURCHASE_WEB_CHECKOUT_PROVIDER_TAB,
    WITHDRAWAL_CONSENT,
    /**
     * The RPC_ERROR_ keys start with "RPC_", so a "ERROR_" prefix filter does not match them. The
     * ERROR_ keys start right after RPC_ERROR_GENERIC and continue across the next three banners
     * to ERROR_SETUP_DECLINED.
     */
    RPC_ERROR_FORBIDDEN,
    RPC_ERROR_NOT_FOUND,
    RPC_ERROR_TIMEOUT,
    RPC_ERROR_CONFLICT,
    RPC_ERROR_RATE_LIMITED,
    RPC_ERROR_SERVER,
    RPC_ERROR_GENERIC,
    ERROR_BAD_REQUEST,
    ERROR_REQUEST_TOO_LONG,
    ERROR_SESSION_ACTIVE,
    ERROR_QUOTA_EXHAUSTED,
    ERROR_PHASE_FAILURE,

    // ---- Paywall & paid requests ----
    ERROR_SUBSCRIPTION_INACTIVE,
    ERROR_BUDGET_EXHAUSTED,
    ERROR_TOPIC_DECLINED,
    ERROR_ACCOUNT_HELD_UNTIL,
    ERROR_ACCOUNTING_UNAVAILABLE,
    ERROR_ATTACHMENT_MISSING,
    ERROR_HIGH_DEMAND,
    ERROR_SANDBOX_LIMIT,

    // ---- Server controls & rate limits ----
    ERROR_DAILY_SHARE_REACHED,
    ERROR_CHAT_MONTH_LIMIT,
    LIVE_UPDATES_PAUSED,
    ERROR_ACCOUNT_SUSPENDED,
    ERROR_ACCOUNT_HELD,
    ERROR_CREATION_CEILING,
    /**
     * ERROR_CREATION_CEILING and ERROR_CREATION_CEILING_FROM have project counterparts with
     * "_PROJECT" inserted before the suffix. valueOf(ERROR_CREATION_CEILING.name + "_PROJECT")
     * returns ERROR_CREATION_CEILING_PROJECT, but ERROR_CREATION_CEILING_FROM plus "_PROJECT"
     * throws, because that variant is spelled with _PROJECT before _FROM.
     */
    ERROR_CREATION_CEILING_FROM,

    // ---- Waiting-period messages ----
    ERROR_CREATION_CEILING_PROJECT,
    ERROR_CREATION_CEILING_PROJECT_FROM,
    ERROR_SETUP_DECLINED,
    MEDIA_NOTICE_STOPPED,
    MEDIA_NOTICE_INTERRUPTED,
    MEDIA_NOTICE_CONNECTION_LOST,
    MEDIA_NOTICE_NOT_SAVED,
    MEDIA_NOTICE_DECLINED,

    // ---- Media failure notices ----
    MEDIA_NOTICE_EMPTY,
    MEDIA_NOTICE_FAILED,
    MEDIA_NOTICE_REFERENCE_CHANGED,
    MEDIA_NOTICE_NOT_RECHECKED,
    MEDIA_NOTICE_REFERENCE_MISSING,
    MEDIA_NOTICE_MADE_PICTURE_MISSING,
    /**
     * The IMAGE_REFUSAL_ run begins here, before the banner, and continues to
     * IMAGE_REFUSAL_TOO_MANY_FILES. The two SONG_REFUSAL_ keys after it use a separate prefix.
     */
    IMAGE_REFUSAL_MINOR_SEXUAL,
    IMAGE_REFUSAL_REAL_PERSON,

    // ---- Picture safety notices ----
    IMAGE_REFUSAL_PRIVATE_DEGRADED,
    IMAGE_REFUSAL_SEXUAL,
    IMAGE_REFUSAL_TOO_LONG,
    IMAGE_REFUSAL_CHECK_UNAVAILABLE,
    IMAGE_REFUSAL_PICTURE_UNREADABLE,
    IMAGE_REFUSAL_TOO_MANY_FILES,
    SONG_REFUSAL_SEXUAL,
    SONG_REFUSAL_CHECK_UNAVAILABLE,

    // ---- Audio safety notices & moderation strikes ----
    STRIKE_NOTICE,
    STRIKE_WARNING,
    STRIKE_PAUSE,
    VOICE_STATUS_RECORDING,

    // ---- Live voice & recording status ----
    VOICE_STATUS_TRANSCRIBING,
    VOICE_RECORDING_FAILED,
    VOICE_TRANSCRIPTION_FAILED,
    VOICE_NOTHING_HEARD,
    VOICE_LIVE_UNAVAILABLE,
    VOICE_LIVE_LIMIT,
    VOICE_LIVE_LIMIT_LATER,
    VOICE_LIVE_PLAN,
    VOICE_LIVE_INTERRUPTED,

    // ---- Voice readiness copy ----
    VOICE_UNAVAILABLE,
    MIC_PERMISSION_REQUIRED_SYSTEM,
    MIC_PERMISSION_REQUIRED_SETTINGS,
    RECORDING_IN_PROGRESS,
    RECORDING_EMPTY,
    RECORDING_START_FAILED,
    MICROPHONE_UNAVAILABLE,
    MICROPHONE_BLOCKED_BY_BROWSER,

    // ---- Image actions & downloads ----
    IMAGE_SHARE_CHOOSER,
    IMAGE_PHOTO_CREATE_FAILED,
    IMAGE_SHARE_PREPARE_FAILED,
    FILE_SHARE_PREPARE_FAILED,
    IMAGE_PHOTOS_PERMISSION,
    IMAGE_SAVE_TO_PHOTOS_FAILED,
    IMAGE_SAVED,
    IMAGE_SAVE_FAILED,
    IMAGE_DOWNLOAD_STARTED,
    IMAGE_DOWNLOAD_FAILED,
    PDF_PASSWORD_PROTECTED,

    // ---- Notification surfaces ----
    NOTIFICATION_CHANNEL_WORKFLOW,
    NOTIFICATION_CHANNEL_RUN,

    // ---- Storage diagnostics ----
    STORAGE_APP_DOCUMENTS_LOCATION,
    /**
     * The MIRROR_ keys span three banners, from MIRROR_NO_DELETION_HISTORY to
     * MIRROR_SEED_REJECTED, with consecutive ordinals throughout. "MIRROR_SEED_" isolates the last
     * five.
     */
    MIRROR_NO_DELETION_HISTORY,
    MIRROR_LOCAL_CONFLICT,
    MIRROR_FILE_CHANGED_DURING_SYNC,
    MIRROR_FILE_CHANGED_DURING_BACKUP,
    MIRROR_REMOTE_UNAVAILABLE,

    // ---- Folder synchronization outcomes ----
    MIRROR_SIZE_LIMIT,
    MIRROR_FILE_LIMIT,
    MIRROR_FILE_NOT_UPLOADABLE,
    MIRROR_FILE_DISAPPEARED,
    MIRROR_UPLOAD_SERVICE_UNAVAILABLE,
    MIRROR_UPLOAD_REJECTED,
    MIRROR_SEED_NOTHING_UPLOADABLE,
    MIRROR_SEED_EXCLUDED,

    // ---- Seed-upload outcomes ----
    MIRROR_SEED_WITHHELD,
    MIRROR_SEED_REJECTED,
    /**
     * The five effort levels from EFFORT_LIGHTNING to EFFORT_RESEARCH are consecutive, so
     * compareTo orders them as declared. EFFORT_MINUTES_RANGE and EFFORT_SECONDS_WITHIN follow
     * directly and are also matched by "EFFORT_", so include them only when that is intended.
     */
    EFFORT_LIGHTNING,
    EFFORT_FAST,
    EFFORT_BALANCED,
    EFFORT_THOROUGH,
    EFFORT_RESEARCH,
    EFFORT_MINUTES_RANGE,

    // ---- Effort labels & relative history ----
    EFFORT_SECONDS_WITHIN,
    RUN_TARGET_LABEL,
    /**
     * The AGE_ keys run from AGE_JUST_NOW to AGE_DAYS_AGO. The enum has no time thresholds, so
     * choosing a key for a given age is not done here. "AGE_" also matches the AGE_BIRTH_ keys in
     * the sign-in block.
     */
    AGE_JUST_NOW,
    AGE_MINUTES_AGO,
    AGE_HOURS_AGO,
    AGE_YESTERDAY,
    AGE_DAYS_AGO,
    SUBPHASE_FABRICATING_SKILLS,
    SUBPHASE_MODEL_WRITING,

    // ---- Date, time & clock patterns ----
    WEEKDAYS_SHORT,
    MONTHS_SHORT,
    DATE_TIME_LABEL,
    DATE_TIME_YEAR_LABEL,
    CLOCK_FORMAT,

    // ---- Daemon status fragments ----
    DAEMON_LINE_CHECKING_REQUEST_NEEDS,
    DAEMON_LINE_READY_TO_START,
    DAEMON_LINE_WORKED_OUT_REQUEST_NEEDS,
    DAEMON_LINE_PREPARING_REQUEST_NEEDS,
    DAEMON_LINE_CONTINUING_SOME_SPECIALIST_MISSING,
    DAEMON_LINE_EVERYTHING_AVAILABLE,
    DAEMON_LINE_CONTINUING_PREPARATION_UNFINISHED,
    DAEMON_LINE_ANSWER_RAN_LONG_RETRYING,
    DAEMON_LINE_DECIDING_AUDIENCE_AND_PURPOSE,
    DAEMON_LINE_SHAPE_SETTLED,
    DAEMON_LINE_KEPT_REQUESTED_FORM,
    DAEMON_LINE_FINDING_PREMISE,

    // ---- Daemon status fragments II ----
    DAEMON_LINE_WORKING_OUT_FINDINGS,
    DAEMON_LINE_SKIPPING_SOURCE_CHECK,
    DAEMON_LINE_RECHECKING_SOURCES,
    DAEMON_LINE_RESEARCH_UNFINISHED,
    DAEMON_LINE_LOOKING_FOR_FOUNDATION,
    DAEMON_LINE_NO_RESEARCH_NEEDED,
    DAEMON_LINE_SEARCHING_THE_WEB,
    DAEMON_LINE_READING_WHAT_YOU_SUPPLIED,
    DAEMON_LINE_READING_WHAT_YOU_ASKED,
    DAEMON_LINE_CHECKING_WHETHER_TO_ASK,
    DAEMON_LINE_WORKING_OUT_FIGURES,
    DAEMON_LINE_WORKING_OUT_FIGURES_IN_FILES,

    // ---- Daemon status fragments III ----
    DAEMON_LINE_CHECKING_THE_ANSWER,
    DAEMON_LINE_NO_QUESTIONS_NEEDED,
    DAEMON_LINE_CHECKING_REMAINING_QUESTIONS,
    DAEMON_LINE_NOTHING_TO_CITE,
    DAEMON_LINE_KEEPING_QUESTIONS_EXPLICIT,
    DAEMON_LINE_SOURCES_NOT_DIGESTED,
    DAEMON_LINE_WEB_SEARCH_UNAVAILABLE,
    DAEMON_LINE_STILL_WORKING_OUT_KIND,
    DAEMON_LINE_STOPPED_WORK_SAVED,
    DAEMON_LINE_EVALUATION_PASS_UNFINISHED,
    DAEMON_LINE_REVIEW_UNFINISHED,
    DAEMON_LINE_SOURCES_UNCHECKED,

    // ---- Daemon status notices ----
    DAEMON_LINE_PREPARATION_SIMPLIFIED,
    DAEMON_LINE_DRAFTING_UNFINISHED,
    DAEMON_LINE_STREAM_CUT_SHORT,
    DAEMON_LINE_ACCOUNT_TEXT_WITHHELD,
    DAEMON_LINE_INSTRUCTIONS_WITHHELD,
    DAEMON_LINE_STALLED_STEP_RESTARTED,
    DAEMON_LINE_STALLED_STEP_DELIVERED,
    DAEMON_LINE_CREDITS_RAN_OUT,
    DAEMON_LINE_STILL_CHECKING,
    DAEMON_LINE_FIGURES_TAKE_LONGER,
    DAEMON_LINE_CHANGE_DOUBTED,
    DAEMON_LINE_CHANGE_CHECK_UNFINISHED,

    // ---- Daemon status checks ----
    DAEMON_LINE_EVERYTHING_ASKED_FOR_THERE,
    DAEMON_LINE_MORE_MATERIAL_THAN_FITS,
    DAEMON_LINE_MATCHING_POINTS_TO_SOURCES,
    DAEMON_LINE_DROPPING_UNBACKED_POINTS,
    DAEMON_LINE_NOTHING_SPECIFIC_ASKED,
    DAEMON_LINE_FACT_REPAIR_SCANNING,
    DAEMON_LINE_FACT_REPAIR_SKIPPED,
    DAEMON_LINE_FACT_REPAIR_FIGURES_KEPT,
    DAEMON_LINE_FACT_REPAIR_NOTHING_FOUND,
    DAEMON_LINE_FACT_REPAIR_UNPLACED,
    DAEMON_LINE_SCHOLARLY_SEARCH_UNAVAILABLE,
    DAEMON_LINE_THEME_PASS_SKIPPED,

    // ---- Daemon status checks II ----
    DAEMON_LINE_POINTS_TO_CHECK_LISTED,
    DAEMON_LINE_RUN_PAUSED_SERVICE_BUSY,
    DAEMON_LINE_DEGRADED_CHECK,
    DAEMON_LINE_DEGRADED_RESEARCH,
    DAEMON_LINE_DEGRADED_PLANNING,
    DAEMON_LINE_DEGRADED_WRITING,
    DAEMON_LINE_DEGRADED_STEP,
    DAEMON_LINE_EDITING_PASS_NOT_APPLIED,
    DAEMON_LINE_SOME_SECTIONS_NOT_EDITED,
    DAEMON_LINE_RESEARCH_UNAVAILABLE_CONTINUING,
    DAEMON_LINE_RESEARCH_NO_FINDINGS,
    DAEMON_LINE_UNCONFIRMED_PARTS_HELD_SHORT,
    DAEMON_LINE_REQUIREMENTS_NOT_LISTED,

    // ---- Daemon status plans ----
    DAEMON_LINE_REVIEW_OF_PLAN_ONLY,
    DAEMON_LINE_EVALUATION_OF_PLAN_ONLY,
    DAEMON_LINE_REVIEW_FEEDBACK_UNAVAILABLE,
    DAEMON_LINE_ADVISORY_EVALUATION_UNSCORED,
    DAEMON_LINE_EVALUATION_SCORE_LOST,
    DAEMON_LINE_PLAN_EVALUATION_CONCERNS,
    DAEMON_LINE_BACKUP_MODEL_USED,
    DAEMON_LINE_EARLIER_RESULT_GONE,
    DAEMON_LINE_PICTURE_READ_REDUCED,
    DAEMON_LINE_PICTURE_DESCRIPTION_CUT,
    DAEMON_LINE_MATERIAL_TOO_LARGE,

    // ---- Daemon status quality & pacing ----
    DAEMON_LINE_ANSWER_SEARCH_UNAVAILABLE,
    DAEMON_LINE_RESEARCH_DECLINED,
    DAEMON_LINE_RESEARCH_DECLINED_AS_READ,
    DAEMON_LINE_RESEARCH_SPEED_NOT_IN_PLAN,
    DAEMON_LINE_LENGTH_TAKES_LONGER,
    DAEMON_LINE_LENGTH_PAST_ONE_RUN,
    DAEMON_LINE_QUIZ_RECOMMENDATION_UNAVAILABLE,
    DAEMON_LINE_REVISION_UNCHANGED,
    DAEMON_LINE_REVISION_LANGUAGE_INCOMPLETE,
    DAEMON_LINE_REVISION_RECEIVED_WORDS,
    DAEMON_LINE_REVISION_COUNT_CUT,
    DAEMON_LINE_REVISION_PIECES_KEPT,

    // ---- Daemon status revisions & requirements ----
    DAEMON_LINE_REVISION_PIECE_LEFT_OUT,
    DAEMON_LINE_REVISION_COUNT_UNMET,
    DAEMON_LINE_REVISION_LENGTH_CUT,
    DAEMON_LINE_LENGTH_CEILING_CUT,
    DAEMON_LINE_SENTENCE_COUNT_CUT,
    DAEMON_LINE_REMEDIATION_UNRECOVERED,
    DAEMON_LINE_QUIZ_UNAVAILABLE,
    DAEMON_LINE_FOLLOW_UP_TAKEN_AS_POINTED,
    DAEMON_LINE_FOLLOW_UP_WITH_NEW_FILES,
    DAEMON_LINE_FOLLOW_UP_AS_QUESTION,
    DAEMON_LINE_FOLLOW_UP_AS_MORE_ITEMS,
    DAEMON_LINE_FOLLOW_UP_AS_EDIT,
    DAEMON_LINE_FOLLOW_UP_AS_NEW_REQUEST,
    DAEMON_LINE_FOLLOW_UP_AS_WRITTEN,
    DAEMON_LINE_FINAL_CHECK_UNREAD,
    DAEMON_LINE_AI_PERMISSION_WITHDRAWN,
    DAEMON_LINE_DECLINED_OUTSIDE_APP,

    // ---- Daemon count fragments ----
    DAEMON_COUNT_READING_SUPPLIED_PASSAGES,
    DAEMON_COUNT_FOUND_PAGES,
    DAEMON_COUNT_COULD_READ_PAGES,
    DAEMON_COUNT_FOUND_PAPERS,
    DAEMON_COUNT_KEPT_FINDINGS,
    DAEMON_COUNT_SEARCHES_FAILED,
    DAEMON_COUNT_SET_ASIDE_FINDINGS,
    DAEMON_COUNT_LEFT_OUT_UNBACKED_POINTS,
    DAEMON_COUNT_POINTS_BACKED,
    DAEMON_COUNT_READER_READING,
    DAEMON_COUNT_READERS_FINISHED,
    DAEMON_COUNT_REQUESTED_ITEMS_PRESENT,

    // ---- Daemon count fragments II ----
    DAEMON_COUNT_REQUESTED_ITEMS_PARTLY_CONFIRMED,
    DAEMON_COUNT_REQUESTED_ITEMS_MISSING,
    DAEMON_COUNT_NOTHING_MISSING_SOME_UNCONFIRMED,
    DAEMON_COUNT_FACT_REPAIR_CORRECTED,
    DAEMON_COUNT_CITATIONS_REPOINTED,
    DAEMON_COUNT_REVISION_KEPT_CITATIONS,
    DAEMON_COUNT_REDRAFT_PASS,
    DAEMON_COUNT_ANSWERED_WITH_DEFAULTS,
    DAEMON_COUNT_WAITING_FOR_CAPACITY,
    DAEMON_COUNT_REMOVED_LINKS_NOT_FOUND,
    DAEMON_COUNT_REMOVED_REFERENCES_NOT_FOUND,
    DAEMON_COUNT_REMOVED_LINKS_UNREAD,
    DAEMON_COUNT_REMOVED_PHONES_UNSOURCED,
    DAEMON_COUNT_REMOVED_EMAILS_UNSOURCED,
    /**
     * DAEMON_LINE_PLANNING_THE_PIECE is declared after the DAEMON_COUNT_ run, so its ordinal is
     * higher than every DAEMON_COUNT_ key. Code that assumes all DAEMON_LINE_ ordinals come before
     * the counts would miss it.
     */
    DAEMON_LINE_PLANNING_THE_PIECE,

    // ---- Core failure messages ----
    FAILURE_DISPATCHER_ERROR,
    FAILURE_REFUSAL,
    FAILURE_PHASE_CRASH,
    FAILURE_VERIFICATION_REJECTED,
    FAILURE_RETRY_EXHAUSTED,
    FAILURE_DEGRADED_PROVIDER,
    FAILURE_DEGRADED_STEP,

    // ---- Failure explanations & policy copy ----
    FAILURE_CONTENT_BUDGET,
    FAILURE_PLAN_GROUNDING,
    FAILURE_POST_PHASE_SYNC,
    FAILURE_TIMEOUT,
    FAILURE_ABORTED,
    FAILURE_INTERRUPTED,
    FAILURE_USAGE_EXHAUSTED,
    /**
     * Each of the nine SERIES_FORMAT_ names, from STORY to CUSTOM, has a partner ending in "_DESC"
     * declared directly after it. valueOf(SERIES_FORMAT_HOW_TO.name + "_DESC") returns
     * SERIES_FORMAT_HOW_TO_DESC, and a startsWith("SERIES_FORMAT_") filter returns all eighteen
     * constants, descriptions included.
     */
    SERIES_FORMAT_STORY,
    SERIES_FORMAT_STORY_DESC,
    SERIES_FORMAT_CAROUSEL,
    SERIES_FORMAT_CAROUSEL_DESC,
    SERIES_FORMAT_PRODUCT_SHOWCASE,
    SERIES_FORMAT_PRODUCT_SHOWCASE_DESC,
    SERIES_FORMAT_HOW_TO,

    // ---- Series formats ----
    SERIES_FORMAT_HOW_TO_DESC,
    SERIES_FORMAT_BEFORE_AFTER,
    SERIES_FORMAT_BEFORE_AFTER_DESC,
    SERIES_FORMAT_TOP_LIST,
    SERIES_FORMAT_TOP_LIST_DESC,
    SERIES_FORMAT_PLACE_TOUR,
    SERIES_FORMAT_PLACE_TOUR_DESC,
    SERIES_FORMAT_CHARACTER_SET,
    SERIES_FORMAT_CHARACTER_SET_DESC,
    SERIES_FORMAT_CUSTOM,
    SERIES_FORMAT_CUSTOM_DESC,
    SERIES_QUIZ_TITLE,
    SERIES_PLAN_FOR_ME,

    // ---- Series screen ----
    SERIES_PLANNING,
    SERIES_REVISING,
    SERIES_SCENES,
    SERIES_ABOUT_CREDITS,
    SERIES_DRAW_ONE,
    SERIES_SCENE_NUMBER,
    SERIES_SCENE_FIELD,
    SERIES_MOVE_EARLIER,
    SERIES_MOVE_LATER,
    SERIES_DELETE_SCENE,
    SERIES_ADD_SCENE,
    SERIES_REDO,
    SERIES_LETTERING,
    SERIES_NARRATION,
    SERIES_DRAWING,
    SERIES_READY,

    // ---- Series notices & fallback copy ----
    SERIES_DRAWN_OF,
    SERIES_STOPPED,
    SERIES_CONTINUE,
    SERIES_WAITING,
    SERIES_NOTICE_OUT_OF_CREDITS,
    SERIES_NOTICE_SOME_NOT_DRAWN,
    SERIES_NOTICE_INTERRUPTED,
    SERIES_NOTICE_WORKFLOW_WAITING,
    SERIES_FAILED,
    SERIES_SAVE_ALL,
    SERIES_SHARE_ALL,
    SERIES_SAVED_ALL,
    SERIES_SAVED_ALL_DEVICE,
    SERIES_DOWNLOADED_ALL,
    IMAGE_DOWNLOADS_ALLOW_SEVERAL,
    SERIES_FRAMES_LEFT_OUT,
    SERIES_FRAME_DESCRIPTION,
    SERIES_REFERENCES_LEFT_OUT,
    SERIES_STORY_ENTRY,
    SERIES_STORY_FIELD,
    SERIES_DRAW,

    // ---- Series prompts & drafts ----
    SERIES_DRAW_FIRST,
    SERIES_FIRST_CHECK,
    SERIES_KEEP_LOOK,
    SERIES_THE_OTHERS,
    SERIES_SCENE_DELETED,
    SERIES_UNDO,
    /**
     * The four PROGRESS_DETAIL_ keys are consecutive, from AUTO to QUIET. SETTINGS_PROGRESS_DETAIL
     * and its _HINT follow but start with "SETTINGS_", so a "PROGRESS_DETAIL_" filter excludes
     * them.
     */
    PROGRESS_DETAIL_AUTO,
    PROGRESS_DETAIL_DETAILED,
    PROGRESS_DETAIL_SHORT,
    PROGRESS_DETAIL_QUIET,
    SETTINGS_PROGRESS_DETAIL,
    SETTINGS_PROGRESS_DETAIL_HINT,
    /**
     * RUN_ELAPSED_SO_FAR and RUN_ELAPSED_USUALLY are followed, after the banner, by
     * RUN_SPEED_USUALLY, RUN_SPEED_NEXT_ACTION and two more RUN_ELAPSED_ keys. So "RUN_ELAPSED_"
     * gives four constants in two short ranges.
     */
    RUN_ELAPSED_SO_FAR,
    RUN_ELAPSED_USUALLY,

    // ---- Run progress & layout strings ----
    RUN_SPEED_USUALLY,
    RUN_SPEED_NEXT_ACTION,
    RUN_ELAPSED_LONGER,
    RUN_ELAPSED_MINUTES,
    RUN_QUIET_NOTICE,
    SETTINGS_LANGUAGE_REGION,
    SETTINGS_PRIVACY_DATA,
    /**
     * SETTINGS_WRITING_PICTURES is the last constant, so its ordinal is values().size - 1. It has
     * no trailing comma: appending a constant needs a comma here, and adding any property or
     * function to the enum needs a semicolon after the final constant.
     */
    SETTINGS_WRITING_PICTURES,
    /** The paywall's plan-card click label: the plan's name and its subtitle. */
    ACTIONS_SELECT_PLAN
}
