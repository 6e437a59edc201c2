package com.bravitro.engine.api.session

import com.bravitro.engine.api.cost.UsageSummary
import com.bravitro.engine.api.plan.ProjectDto
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workspace.FileLimitBand
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Startup bootstrap response. */
@Serializable
data class AppBootstrapResponse(
    val active: Boolean,
    val state: String,
    val usage: UsageSummary? = null,
    @SerialName("chats_project") val chatsProject: ProjectDto? = null,
    val chats: SessionListResponse? = null,
    @SerialName("valid_until_epoch_ms") val validUntilEpochMs: Long? = null,
    @SerialName("file_limits") val fileLimits: FileLimitBand? = null,
    @SerialName("max_speed") val maxSpeed: EffortLevel? = null,
    @SerialName("standard_pictures_partner") val standardPicturesPartner: Boolean = false,
    @SerialName("server_files_expire") val serverFilesExpire: Boolean = false,
)
