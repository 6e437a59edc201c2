// Stand-in for the engine daemon's JSON-RPC 2.0 methods (POST /v1/rpc), the ones the client calls.
// It replaces the daemon, which can't be had here; not a defect. Answers are the api module's DTOs,
// computed from the params and the account's in-memory state. Billing answers unpaid; an account without a
// subscription is offered its daily claim (one free picture a day) in billing.catalog.
package com.bravitro.engine.stubs

import com.bravitro.engine.api.afk.AfkSnapshotResponse
import com.bravitro.engine.api.afk.AfkStatusDto
import com.bravitro.engine.api.artifacts.DeliverableNames
import com.bravitro.engine.api.profile.AccountRecordDto
import com.bravitro.engine.api.profile.AccountRecordRequest
import com.bravitro.engine.api.cost.BillingCatalogResponse
import com.bravitro.engine.api.cost.BillingCheckoutResponse
import com.bravitro.engine.api.cost.BillingOfferStatus
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.api.cost.BudgetStatusResponse
import com.bravitro.engine.api.cost.EntitlementRefreshResponse
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.executor.ExecutorClaimVerifyRequest
import com.bravitro.engine.api.executor.ExecutorClaimVerifyResponse
import com.bravitro.engine.api.executor.ExecutorRegisterResponse
import com.bravitro.engine.api.executor.ExecutorVerifyResultResponse
import com.bravitro.engine.api.executor.VerifyJobResult
import com.bravitro.engine.api.founding.FoundingProgrammeState
import com.bravitro.engine.api.founding.FoundingStatusResponse
import com.bravitro.engine.api.hook.HooksListResponse
import com.bravitro.engine.api.memory.ImportField
import com.bravitro.engine.api.memory.ImportOutcome
import com.bravitro.engine.api.memory.ImportedField
import com.bravitro.engine.api.memory.ImportedMemory
import com.bravitro.engine.api.memory.MemoryDeleteRequest
import com.bravitro.engine.api.memory.MemoryDeleteResponse
import com.bravitro.engine.api.memory.MemoryImportRequest
import com.bravitro.engine.api.memory.MemoryImportResponse
import com.bravitro.engine.api.memory.MemoryImportSaveRequest
import com.bravitro.engine.api.memory.MemoryImportSaveResponse
import com.bravitro.engine.api.memory.MemoryListResponse
import com.bravitro.engine.api.memory.SessionMemoryRequest
import com.bravitro.engine.api.memory.SessionMemoryResponse
import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.api.memory.UserMemoryKind
import com.bravitro.engine.api.mirror.MirrorPurgeResponse
import com.bravitro.engine.api.plan.DeviceDto
import com.bravitro.engine.api.plan.DeviceRegisterRequest
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.api.plan.PlanListResponse
import com.bravitro.engine.api.plan.ProjectDeleteRequest
import com.bravitro.engine.api.plan.ProjectDeleteResponse
import com.bravitro.engine.api.plan.ProjectDto
import com.bravitro.engine.api.plan.ProjectKind
import com.bravitro.engine.api.plan.ProjectRecoverResponse
import com.bravitro.engine.api.plan.ProjectFileAvailability
import com.bravitro.engine.api.plan.ProjectOverviewResponse
import com.bravitro.engine.api.plan.ProjectResultMetadata
import com.bravitro.engine.api.profile.BusinessProfileDto
import com.bravitro.engine.api.profile.BusinessSetRequest
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.api.report.ContentReportRequest
import com.bravitro.engine.api.report.ContentReportResponse
import com.bravitro.engine.api.session.AppBootstrapResponse
import com.bravitro.engine.api.session.ArtifactFileReadResponse
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.api.session.SessionCompactResponse
import com.bravitro.engine.api.session.SessionFilesListResponse
import com.bravitro.engine.api.session.SessionListResponse
import com.bravitro.engine.api.session.SessionRenameRequest
import com.bravitro.engine.api.session.SessionRenameResponse
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.api.skill.MySkillDto
import com.bravitro.engine.api.skill.SkillDeleteResponse
import com.bravitro.engine.api.skill.SkillMineResponse
import com.bravitro.engine.api.skill.SkillOperationResponse
import com.bravitro.engine.api.skill.SkillUpdateResponse
import com.bravitro.engine.api.user.AccountDeleteRequest
import com.bravitro.engine.api.user.AccountDeleteResponse
import com.bravitro.engine.api.workflow.WorkflowStatus
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put
import java.time.Instant
import java.util.Base64

internal typealias RpcHandler = (Account, JsonObject) -> JsonElement

class DaemonRpc(private val accounts: Accounts, private val auth: AuthStandIn, private val agent: AgentStandIn, private val baseUrl: String) {
    private val sealKey = newId("seal")

    /** The stand-in's own price list: what a checkout may name. Nothing in it can be bought here. */
    private val catalog = listOf(
        BillingPlan(
            productId = "standin.monthly", packageId = "monthly", name = "Monthly", amountMicros = 9_990_000,
            currency = "EUR", period = "P1M", credits = 2000, recommended = true,
        ),
    )

    val methods: Map<String, RpcHandler> = buildMap {
        put("app.bootstrap") { a, p ->
            val chats = a.projectOfKind(ProjectKind.DEFAULT_CHATS)!!
            enc(AppBootstrapResponse.serializer(), AppBootstrapResponse(
                active = a.paid, state = a.state(), chatsProject = projectDto(chats),
                chats = if (p.bool("include_chats") == true) sessionList(a, chats.id, 0, 30) else null,
            ))
        }
        put("entitlement.status") { a, _ -> buildJsonObject { put("active", a.paid); put("state", a.state()) } }
        put("entitlement.refresh") { a, _ ->
            enc(EntitlementRefreshResponse.serializer(), EntitlementRefreshResponse(a.paid, a.state(), reason = if (a.paid) null else "no_purchase"))
        }
        put("billing.catalog") { a, _ ->
            enc(BillingCatalogResponse.serializer(), BillingCatalogResponse(
                plans = catalog, available = true,
                status = if (a.paid) BillingOfferStatus.SUBSCRIBED else BillingOfferStatus.OFFER,
                recommendedProductId = catalog.firstOrNull { it.recommended }?.productId,
                dailyClaim = a.dailyClaim(),
            ))
        }
        put("billing.checkout") { _, p ->
            val product = p.str("product_id") ?: p.str("planId") ?: p.str("plan_id")
            if (catalog.none { it.productId == product }) throw DaemonError(ErrorCode.ERR_VALIDATION, "unknown product: $product")
            // The URL is served by this machine and grants nothing.
            enc(BillingCheckoutResponse.serializer(), BillingCheckoutResponse(url = "$baseUrl/checkout/${newId("co")}?product=$product"))
        }
        put("budget.status") { a, _ ->
            enc(BudgetStatusResponse.serializer(), BudgetStatusResponse(
                operatorId = a.id, tier = if (a.paid) "paid" else "none", allowanceUsd = a.allowanceUsd, creditUsd = 0.0,
                spentThisCycleUsd = a.spentUsd, remainingUsd = a.allowanceUsd - a.spentUsd,
                cycleStartEpochMs = a.cycleStartMs, cycleResetEpochMs = a.cycleStartMs + 30L * 24 * 3600 * 1000,
                allowanceConfigured = a.paid,
                // A paid account is inside the period of the stand-in's one plan.
                planId = catalog.first().productId.takeIf { a.paid }, planName = catalog.first().name.takeIf { a.paid },
                subscriptionPeriod = a.paid,
            ))
        }
        put("founding.status") { _, _ -> enc(FoundingStatusResponse.serializer(), FoundingStatusResponse(programme = foundingState())) }
        put("device.register") { a, p ->
            val req = p.decode(DeviceRegisterRequest.serializer())
            runCatching { Base64.getDecoder().decode(req.publicKeyDer) }
                .recoverCatching { Base64.getUrlDecoder().decode(req.publicKeyDer) }.getOrNull()?.takeIf { it.isNotEmpty() }
                ?: throw DaemonError(ErrorCode.ERR_VALIDATION, "public_key_der is not base64")
            val device = a.devices.values.firstOrNull { it.publicKeyDer == req.publicKeyDer }
                ?: Device(newId("dev"), req.label, req.platform, req.publicKeyDer).also { a.devices[it.id] = it }
            enc(DeviceDto.serializer(), DeviceDto(device.id, device.label, device.platform))
        }
        put("profile.get") { a, _ -> enc(UserProfileDto.serializer(), a.profile) }
        put("profile.set") { a, p ->
            a.profile = ((p["profile"] as? JsonObject) ?: p).decode(UserProfileDto.serializer()).clamped()
            enc(UserProfileDto.serializer(), a.profile)
        }
        put("business.get") { a, _ -> enc(BusinessProfileDto.serializer(), a.business) }
        put("business.set") { a, p ->
            a.business = p.decode(BusinessSetRequest.serializer()).business.clamped()
            enc(BusinessProfileDto.serializer(), a.business)
        }
        put("memory.list") { a, _ ->
            enc(MemoryListResponse.serializer(), MemoryListResponse(a.memories.toList(), a.memories.size >= UserMemoryDto.MAX_PER_ACCOUNT))
        }
        put("memory.delete") { a, p ->
            val id = p.decode(MemoryDeleteRequest.serializer()).id
            enc(MemoryDeleteResponse.serializer(), MemoryDeleteResponse(if (a.memories.removeIf { it.id == id }) 1 else 0))
        }
        put("memory.clear") { a, _ -> enc(MemoryDeleteResponse.serializer(), MemoryDeleteResponse(a.memories.size.also { a.memories.clear() })) }
        put("memory.import.parse") { a, p ->
            val text = p.decode(MemoryImportRequest.serializer()).text
            // A line "<field>: value" naming a profile field fills that field; every other line is one memory.
            val memories = mutableListOf<ImportedMemory>()
            val fields = mutableListOf<ImportedField>()
            text.lines().map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
                val field = ImportField.entries.firstOrNull { it.name.equals(line.substringBefore(':').trim().replace(' ', '_'), ignoreCase = true) }
                if (field != null && ':' in line) {
                    fields += ImportedField(field, line.substringAfter(':').trim().take(field.maxChars), field.valueIn(a.profile, a.business))
                } else {
                    val kind = if (line.contains("prefer", ignoreCase = true)) UserMemoryKind.PREFERENCE else UserMemoryKind.SELF
                    memories += sealed(kind, line.take(UserMemoryDto.MAX_TEXT), line.take(UserMemoryDto.MAX_QUOTE))
                }
            }
            val room = (UserMemoryDto.MAX_PER_ACCOUNT - a.memories.size).coerceAtLeast(0)
            enc(MemoryImportResponse.serializer(), MemoryImportResponse(
                memories = memories.take(room), fields = fields,
                outcome = if (memories.isEmpty() && fields.isEmpty()) ImportOutcome.NOTHING_FOUND else ImportOutcome.READ,
                parts = (text.length + MemoryImportRequest.PART_CHARS - 1) / MemoryImportRequest.PART_CHARS, accountFull = memories.size - memories.take(room).size,
            ))
        }
        put("memory.import.save") { a, p ->
            // Only memories this stand-in read (their seal matches) are kept, each text once.
            val keep = p.decode(MemoryImportSaveRequest.serializer()).memories
            var saved = 0
            for (m in keep) {
                if (a.memories.size >= UserMemoryDto.MAX_PER_ACCOUNT || m != sealed(m.kind, m.text, m.quote) || a.memories.any { it.text == m.text }) continue
                a.memories += UserMemoryDto(newId("mem"), m.text, m.kind, m.quote, "import", 0, createdAt = Instant.now().toString(), imported = true)
                saved++
            }
            enc(MemoryImportSaveResponse.serializer(), MemoryImportSaveResponse(saved, keep.size - saved))
        }
        put("account.delete") { a, p ->
            val req = p.decode(AccountDeleteRequest.serializer())
            a.checkProof(req.proof)
            val rows = a.projects.size + a.plans.size + a.sessions.size + a.devices.size + a.memories.size + a.skills.size
            accounts.remove(a.id)
            enc(AccountDeleteResponse.serializer(), AccountDeleteResponse(rows.toLong(), auth.deleteUser(a.id)))
        }
        put("plan.list") { a, p ->
            val plans = a.plans.values.filter { plan ->
                p.str("project_id").let { it == null || it == plan.projectId } && p.str("status").let { it == null || it == plan.status }
            }
            enc(PlanListResponse.serializer(), PlanListResponse(plans, plans.size))
        }
        put("plan.create") { a, p -> enc(PlanDto.serializer(), createPlan(a, p)) }
        put("plans.get") { a, p ->
            enc(PlanDto.serializer(), a.plans[p.str("plan_id")] ?: throw DaemonError(ErrorCode.ERR_NOT_FOUND, "plan not found"))
        }
        put("project.overview") { a, p ->
            // The files each chat of the project (named by its plan row or by its own id) holds.
            val id = p.str("project_id")
            val chats = a.sessions.values.filter { (it.planId == id || it.projectId == id) && it.files.isNotEmpty() }
            enc(ProjectOverviewResponse.serializer(), ProjectOverviewResponse(chats.map { s ->
                ProjectResultMetadata(s.id, s.title.orEmpty(), s.files.keys.toList(), ProjectFileAvailability.AVAILABLE, updatedAtMs = s.mirrorUpdated)
            }))
        }
        put("project.get") { a, p -> a.projectOfKind(p.kind())?.let { enc(ProjectDto.serializer(), projectDto(it)) } ?: JsonNull }
        put("project.delete") { a, p ->
            val req = p.decode(ProjectDeleteRequest.serializer())
            a.checkProof(req.proof)
            // The projects list names a project by the id of its plan row.
            val project = a.project(a.plans[req.projectId]?.projectId ?: req.projectId)
            a.projects.remove(project.id)
            a.plans.values.removeIf { it.projectId == project.id }
            a.sessions.values.removeIf { it.projectId == project.id }
            enc(ProjectDeleteResponse.serializer(), ProjectDeleteResponse(true, project.id))
        }
        put("project.recover") { a, p ->
            val project = a.projectOfKind(p.kind())
            val plans = a.plans.values.filter { it.projectId == project?.id }
            val active = plans.filter { it.status != "COMPLETE" }
            enc(ProjectRecoverResponse.serializer(), ProjectRecoverResponse(
                project?.let(::projectDto), active, plans.size, if (active.isEmpty()) "start" else "resume",
            ))
        }
        put("session.rename") { a, p ->
            val req = p.decode(SessionRenameRequest.serializer())
            val session = a.session(req.sessionId)
            if (req.expectedTitle != null && req.expectedTitle != session.title) {
                throw DaemonError(ErrorCode.ERR_CONFLICT, "the title changed meanwhile")
            }
            val title = req.title.trim().takeIf { it.isNotEmpty() } ?: throw DaemonError(ErrorCode.ERR_VALIDATION, "title is blank")
            session.title = title
            enc(SessionRenameResponse.serializer(), SessionRenameResponse(session.id, title))
        }
        put("session.memory") { a, p ->
            val req = p.decode(SessionMemoryRequest.serializer())
            val session = a.session(req.sessionId)
            var deleted = 0
            if (req.off != null) {
                session.memoryOff = req.off!!
                // Turning memory off forgets what was kept from that chat.
                if (session.memoryOff) deleted = a.memories.count { it.sessionId == session.id }.also { a.memories.removeIf { it.sessionId == session.id } }
            }
            enc(SessionMemoryResponse.serializer(), SessionMemoryResponse(session.id, session.memoryOff, deleted))
        }
        put("session.artifacts") { a, p ->
            val session = a.session(p.str("session_id"))
            enc(SessionArtifactsResponse.serializer(), SessionArtifactsResponse(
                type = "chat", changedFiles = session.files.keys.toList().ifEmpty { null }, topic = session.title,
                // The document a write turn kept (deliverables/<session>/document.md), as its text.
                documentContent = session.files["${DeliverableNames.deliverablesDir}/${session.id}/${DeliverableNames.documentFileName}"]?.decodeToString(),
                // Each listed file's recorded version, keyed by its name; a name two files share names neither.
                artifactVersions = session.files.keys.groupBy { it.substringAfterLast('/') }
                    .mapNotNull { (name, paths) -> paths.singleOrNull()?.let { name to session.files.versions.getValue(it) } }
                    .toMap().ifEmpty { null },
            ))
        }
        put("session.files.list") { a, p ->
            enc(SessionFilesListResponse.serializer(), SessionFilesListResponse(a.session(p.str("session_id")).files.keys.sorted()))
        }
        put("session.files.read") { a, p ->
            val session = a.session(p.str("session_id"))
            val bytes = session.files[p.str("path")] ?: throw DaemonError(ErrorCode.ERR_NOT_FOUND, "no such file: ${p.str("path")}")
            // The bytes unchanged, as the client reads a file's text: UTF-8 as it decodes, else one character a byte (U+0000..U+00FF).
            val content = runCatching { bytes.decodeToString(throwOnInvalidSequence = true) }.getOrElse { String(bytes, Charsets.ISO_8859_1) }
            enc(ArtifactFileReadResponse.serializer(), ArtifactFileReadResponse(content))
        }
        put("session.compact") { a, p ->
            val session = a.session(p.str("session_id"))
            session.acceptedSends.clear()
            enc(SessionCompactResponse.serializer(), SessionCompactResponse("compacted", 0, false, session.status == WorkflowStatus.RUNNING))
        }
        put("session.reclaim") { a, p ->
            val session = a.session(p.str("session_id"))
            val released = session.files.size
            session.files.clear()
            session.uploads.clear()
            session.mirrorState = "EMPTY"
            buildJsonObject { put("session_id", session.id); put("reclaimed", true); put("files_released", released) }
        }
        put("command.execute") { a, p -> agent.execute(a, p) }
        put("command.reply") { a, p -> agent.reply(a, p) }
        put("command.list") { _, _ -> agent.commands() }
        put("workflow.status") { a, p -> agent.status(a.session(p.str("session_id"))) }
        put("workflow.resume") { a, p -> agent.resume(a, p) }
        put("workflow.abort") { a, p -> agent.abort(a, p) }
        put("followup.suggest") { a, p -> agent.suggest(a, p) }
        put("check.continue") { a, p -> agent.checkContinue(a, p) }
        put("afk.status") { a, _ ->
            enc(AfkSnapshotResponse.serializer(), AfkSnapshotResponse(
                mode = a.afkMode, lastUserMessageAt = a.lastUserMessageAt ?: "", lastSource = a.lastSource,
            ))
        }
        put("afk.setMode") { a, p ->
            val mode = p.decode(AfkStatusDto.serializer()).mode
            if (mode != "away" && mode != "present") throw DaemonError(ErrorCode.ERR_VALIDATION, "mode is away or present")
            a.afkMode = mode
            enc(AfkStatusDto.serializer(), AfkStatusDto(mode))
        }
        put("account.record") { a, p ->
            val req = p.decode(AccountRecordRequest.serializer())
            // The age check of an account whose e-mail the setting stubs.ageHold lists is held: its age claim is refused.
            val held = auth.emailOf(a.id)?.let { it in ageHeldEmails() } == true
            if (req.ageConfirmation != null && held) throw DaemonError(ErrorCode.ERR_AGE_HOLD)
            val now = Instant.now().toString()
            a.record = a.record.copy(
                enhanced = req.enhanced ?: a.record.enhanced,
                enhancedAt = if (req.enhanced != null) now else a.record.enhancedAt,
                enhancedSource = req.enhancedSource ?: a.record.enhancedSource,
                ageLocked = held,
            )
            // An age claim is kept as the account's age: confirmed when old enough, else refused.
            req.ageConfirmation?.let { claim ->
                a.record = a.record.copy(
                    ageConfirmedAt = now.takeIf { claim.oldEnough }, ageRefusedAt = now.takeUnless { claim.oldEnough },
                    ageRegion = claim.region, ageAppVersion = claim.appVersion, ageSource = claim.source,
                )
            }
            enc(AccountRecordDto.serializer(), a.record)
        }
        // Policies come from the account's configuration; the stand-in holds none.
        put("policy.list") { _, _ -> enc(HooksListResponse.serializer(), HooksListResponse(emptyList(), 0)) }
        put("skill.mine") { a, p ->
            val skillId = p.str("skill_id")
            if (skillId != null) {
                val skill = a.skills[skillId] ?: throw DaemonError(ErrorCode.ERR_NOT_FOUND, "skill not found")
                // The client reads a lookup by id as a page holding that one skill.
                val row = if (p.bool("include_body") == true) skill else skill.copy(body = null)
                enc(SkillMineResponse.serializer(), SkillMineResponse(listOf(row), 1))
            } else {
                val all = a.skills.values.map { it.copy(body = null) }
                val page = all.drop(p.int("offset") ?: 0).take(p.int("limit") ?: 50)
                enc(SkillMineResponse.serializer(), SkillMineResponse(page, all.size))
            }
        }
        put("skill.update") { a, p ->
            val id = p.str("skill_id")
            val skill = a.skills[id] ?: throw DaemonError(ErrorCode.ERR_NOT_FOUND, "skill not found")
            a.skills[skill.skillId] = skill.copy(
                name = p.str("name") ?: skill.name, description = p.str("description") ?: skill.description,
                body = p.str("body") ?: skill.body, isGenerated = false,
            )
            enc(SkillUpdateResponse.serializer(), SkillUpdateResponse(skill.skillId, true, a.id))
        }
        put("skill.attach") { a, p ->
            a.project(p.str("project_id"))
            val skill = a.skills[p.str("skill_id")] ?: throw DaemonError(ErrorCode.ERR_NOT_FOUND, "skill not found")
            val enabled = p.bool("enabled") ?: true
            a.skills[skill.skillId] = skill.copy(attached = enabled, enabled = enabled)
            enc(SkillOperationResponse.serializer(), SkillOperationResponse(skill.name, success = true))
        }
        put("skill.delete") { a, p ->
            val id = p.str("skill_id") ?: throw DaemonError(ErrorCode.ERR_RPC_INVALID_PARAMS, "skill_id missing")
            enc(SkillDeleteResponse.serializer(), SkillDeleteResponse(id, a.skills.remove(id) != null))
        }
        put("content.report") { a, p ->
            val req = p.decode(ContentReportRequest.serializer())
            a.session(req.sessionId)
            if ((req.note?.length ?: 0) > ContentReportRequest.NOTE_MAX_CHARS) throw DaemonError(ErrorCode.ERR_VALIDATION, "note too long")
            val id = newId("rep")
            a.reports[id] = p
            enc(ContentReportResponse.serializer(), ContentReportResponse(id))
        }
        put("executor.register") { a, p ->
            val session = a.session(p.str("session_id"))
            session.executorRegistered = p.bool("verify") ?: false
            // A verify turn parked for want of a device gets its job now.
            if (session.executorRegistered && session.status == WorkflowStatus.RUNNING && session.verifyJobs.isEmpty() &&
                session.lastPrompt?.startsWith("verify", ignoreCase = true) == true) agent.offerVerify(a, session)
            enc(ExecutorRegisterResponse.serializer(), ExecutorRegisterResponse("registered", session.id, session.executorRegistered))
        }
        // A job is claimed once: the first claim token holds it, later claims are refused.
        put("executor.claim_verify") { a, p ->
            val req = p.decode(ExecutorClaimVerifyRequest.serializer())
            val session = a.sessions.values.firstOrNull { req.jobId in it.verifyJobs }
            val claimed = session != null && session.verifyJobs[req.jobId] == null
            if (claimed) session!!.verifyJobs[req.jobId] = req.claimToken
            enc(ExecutorClaimVerifyResponse.serializer(), ExecutorClaimVerifyResponse(claimed))
        }
        put("executor.verify_result") { a, p ->
            val result = p.decode(VerifyJobResult.serializer())
            val session = a.sessions.values.firstOrNull { s -> s.verifyJobs[result.jobId]?.let { it == result.claimToken } == true }
            session?.verifyJobs?.remove(result.jobId)
            session?.let { agent.finishVerify(a, it, result) }
            enc(ExecutorVerifyResultResponse.serializer(), ExecutorVerifyResultResponse(if (session != null) "resolved" else "unknown_job", session != null))
        }
        // The session's mirror is emptied of the device's files (the sync that asked seeds it whole); the runs' deliverables stay.
        put("mirror.purge") { a, p ->
            val session = a.session(p.str("session_id"))
            session.files.keys.removeAll { !DeliverableNames.isDeliverableLocation(it) }
            session.uploads.clear()
            session.mirrorState = "EMPTY"
            enc(MirrorPurgeResponse.serializer(), MirrorPurgeResponse(true, session.id))
        }
        putAll(agent.mediaMethods)
    }

    fun sessionList(a: Account, projectId: String?, offset: Int, limit: Int): SessionListResponse {
        val all = a.sessions.values.filter { projectId == null || it.projectId == projectId }.sortedByDescending { it.lastActivity }
        val page = all.drop(offset).take(limit).map {
            SessionSummary(
                sessionId = it.id, createdAt = it.createdAt, lastActivity = it.lastActivity, planId = it.planId,
                title = it.title, active = it.status == WorkflowStatus.RUNNING,
                memoryOff = it.memoryOff,
            )
        }
        return SessionListResponse(page, (offset + limit).takeIf { it < all.size })
    }

    fun foundingState(): FoundingProgrammeState {
        // No founding place can be bought from the stand-in, so none has been issued.
        val now = System.currentTimeMillis()
        return FoundingProgrammeState.build(0, now, now)
    }

    private fun sealed(kind: UserMemoryKind, text: String, quote: String) =
        ImportedMemory(kind, text, quote, sha256Hex("$sealKey|$kind|$text|$quote".toByteArray()))

    private fun createPlan(a: Account, p: JsonObject): PlanDto {
        val dir = p.str("project_dir")
        val kind = p.kind()
        val project = when {
            p.str("project_id") != null -> a.project(p.str("project_id"))
            kind == ProjectKind.DEFAULT_CHATS -> a.projectOfKind(kind)!!
            dir != null -> {
                if (a.projects.values.any { it.dir == dir } && p.bool("allow_duplicate") != true) throw DaemonError(ErrorCode.ERR_PROJECT_EXISTS)
                a.newProject(p.str("title") ?: dir.trimEnd('/', '\\').substringAfterLast('/').substringAfterLast('\\'), kind, dir, p.str("device_id"))
            }
            else -> a.newProject(p.str("title") ?: "Untitled", kind, null)
        }
        val now = Instant.now().toString()
        val plan = PlanDto(
            id = newId("plan"), projectId = project.id, title = p.str("title") ?: project.title, branch = p.str("branch"),
            deviceId = p.str("device_id"), lastActivityAt = now, createdAt = now, projectKind = project.kind,
        )
        a.plans[plan.id] = plan
        return plan
    }

    private fun Account.state() = if (paid) "active" else "inactive"

    private fun JsonObject.kind(): ProjectKind =
        ProjectKind.entries.firstOrNull { it.name.equals(str("kind"), ignoreCase = true) } ?: ProjectKind.REGULAR
}

internal fun projectDto(p: Project) = ProjectDto(p.id, p.kind, p.deviceId)

internal fun <T> enc(serializer: KSerializer<T>, value: T): JsonElement = stubJson.encodeToJsonElement(serializer, value)

internal fun <T> JsonObject.decode(serializer: KSerializer<T>): T =
    try {
        stubJson.decodeFromJsonElement(serializer, this)
    } catch (e: IllegalArgumentException) {
        throw DaemonError(ErrorCode.ERR_RPC_INVALID_PARAMS, e.message ?: "invalid params")
    }

internal fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

internal fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull

internal fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull

/** The e-mail addresses whose age check the stand-in holds: the setting `stubs.ageHold` (env `STUBS_AGE_HOLD`), comma-separated. */
private fun ageHeldEmails(): Set<String> =
    (System.getProperty("stubs.ageHold") ?: System.getenv("STUBS_AGE_HOLD")).orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()
