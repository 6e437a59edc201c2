package com.bravitro.engine.client.platform

import com.bravitro.engine.client.notice2.Alert
import com.bravitro.engine.client.notice2.NoticeLevel
import com.bravitro.engine.client.strings.UiString
import kotlin.Pair

/**
 * The destination a saved or downloaded result is copied to. Each target carries the
 * user-facing strings a screen needs to label its button and report the outcome, and
 * maps an [ExportResult] into a notice ([toStatus]).
 */
enum class SaveTarget(
    val label: UiString,
    val success: UiString,
    val failure: UiString,
    val error: UiString,
    val allSaved: UiString,
    /** Set only for [DOWNLOAD]. */
    val allowSeveral: UiString? = null,
) {
    /**
     * For PHOTOS the error string is the permission message, which toStatus shows for Denied.
     */
    PHOTOS(
        UiString.IMAGE_SAVE_TO_PHOTOS,
        UiString.IMAGE_SAVED_TO_PHOTOS,
        UiString.IMAGE_SAVE_TO_PHOTOS_FAILED,
        UiString.IMAGE_PHOTOS_PERMISSION,
        UiString.SERIES_SAVED_ALL,
    ),
    /**
     * failure and error share one string here, so a denial reads like any other save failure.
     */
    DEVICE(
        UiString.SAVE,
        UiString.IMAGE_SAVED,
        UiString.IMAGE_SAVE_FAILED,
        UiString.IMAGE_SAVE_FAILED,
        UiString.SERIES_SAVED_ALL_DEVICE,
    ),
    DOWNLOAD(
        UiString.DOWNLOAD_FILE,
        UiString.IMAGE_DOWNLOAD_STARTED,
        UiString.IMAGE_DOWNLOAD_FAILED,
        UiString.IMAGE_DOWNLOAD_FAILED,
        UiString.SERIES_DOWNLOADED_ALL,
        allowSeveral = UiString.IMAGE_DOWNLOADS_ALLOW_SEVERAL,
    );

    /**
     * Maps an [ExportResult] to a notice level and alert for this target:
     * `Completed` → [NoticeLevel.Success], `Denied` and `Failed` → [NoticeLevel.Error].
     * `Cancelled` and `HandedOff` give null, meaning no notice is shown.
     */
    fun toStatus(result: ExportResult): Pair<NoticeLevel, Alert>? = when (result) {
        ExportResult.Completed -> NoticeLevel.Success to Alert.Label(success)
        ExportResult.Denied -> NoticeLevel.Error to Alert.Label(error)
        is ExportResult.Failed -> NoticeLevel.Error to Alert.Text(result.message)
        ExportResult.Cancelled -> null
        ExportResult.HandedOff -> null
    }
}
