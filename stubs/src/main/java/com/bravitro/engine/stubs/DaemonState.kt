// Stand-in for the engine daemon's per-account state (it replaces the daemon's store, which can't be
// had here; not a defect). Everything lives in memory and is gone when the process stops.
package com.bravitro.engine.stubs

import com.bravitro.engine.api.cost.DailyClaimOffer
import com.bravitro.engine.api.cost.DailyClaims
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.api.plan.DestructiveActionProof
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.api.plan.ProjectKind
import com.bravitro.engine.api.profile.BusinessProfileDto
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.api.session.ArtifactVersionDto
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.workflow.GoalProgress
import com.bravitro.engine.api.workflow.WorkflowStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.security.MessageDigest
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/** A refusal in the daemon's error vocabulary; the RPC and REST layers render it. */
class DaemonError(val code: ErrorCode, message: String = code.clientMessage) : Exception(message)

class Project(val id: String, var title: String, val kind: ProjectKind, val dir: String?, val deviceId: String?)

class Device(val id: String, val label: String, val platform: String, val publicKeyDer: String)

/** One upload into a session's mirror: bytes received so far against the announced total. */
class Upload(val sha256: String?, val total: Long) {
    val bytes = java.io.ByteArrayOutputStream()
}

/** A session's files by path; each write records the file's version: the hash of what it holds and when it was written. */
class SessionFiles : LinkedHashMap<String, ByteArray>() {
    val versions = HashMap<String, ArtifactVersionDto>()

    override fun put(key: String, value: ByteArray): ByteArray? {
        versions[key] = ArtifactVersionDto(sha256Hex(value), System.currentTimeMillis())
        return super.put(key, value)
    }
}

class ChatSession(val id: String, val projectId: String?, val planId: String?, val workingDirectory: String?) {
    val createdAt: String = Instant.now().toString()
    var lastActivity: String = createdAt
    var title: String? = null
    var memoryOff = false
    var status = WorkflowStatus.IDLE
    var command: String? = null
    var runStartedMs: Long? = null
    var runEndedMs: Long? = null
    val queued = ArrayDeque<String>()
    val acceptedSends = HashMap<String, JsonElement>()
    val files = SessionFiles()
    val uploads = HashMap<String, Upload>()
    var mirrorState = "EMPTY"
    var mirrorUpdated: Long? = null
    val filesNeededAcks = HashMap<String, List<String>>()
    var lastPrompt: String? = null
    /** The phase and request of a turn waiting for its quiz answer. */
    var pendingQuiz: Pair<String, String>? = null
    var goal: GoalProgress? = null
    /** The check of the last answer (a check turn's), whose rest check.continue judges. */
    var answerCheck: com.bravitro.engine.api.session.AnswerCheck? = null
    /** Whether a device registered as this session's verify executor. */
    var executorRegistered = false
    /** Open verify jobs: job id to the claim token of the device that took it (null until claimed). */
    val verifyJobs = HashMap<String, String?>()
    /** Verify results the executor posted, in order. */
    val verifyResults = mutableListOf<com.bravitro.engine.api.executor.VerifyJobResult>()
}

class Account(val id: String) {
    @Volatile internal var paid = false
    var spentUsd = 0.0
    val cycleStartMs: Long = System.currentTimeMillis()
    val projects = LinkedHashMap<String, Project>()
    val plans = LinkedHashMap<String, PlanDto>()
    val sessions = LinkedHashMap<String, ChatSession>()
    val devices = LinkedHashMap<String, Device>()
    val usedNonces = HashSet<String>()
    var profile = UserProfileDto()
    var business = BusinessProfileDto()
    val memories = mutableListOf<UserMemoryDto>()
    val skills = LinkedHashMap<String, com.bravitro.engine.api.skill.MySkillDto>()
    val reports = LinkedHashMap<String, JsonObject>()
    val media = LinkedHashMap<String, com.bravitro.engine.api.media.MediaGenerationJob>()
    val series = LinkedHashMap<String, com.bravitro.engine.api.image.SeriesJob>()
    var userKeyKid: String? = null
    var lastUserMessageAt: String? = null
    var lastSource: String = "none"
    var afkMode: String = "present"
    var record = com.bravitro.engine.api.profile.AccountRecordDto()

    /** Every event of the account, in order: (session id, event JSON); an event's id is its place in the log, from 1. */
    private val log = mutableListOf<Pair<String?, String>>()

    /** Sequence number of the newest event; the SSE stream waits on it. */
    val lastSeq = MutableStateFlow(0L)

    fun emit(event: SessionEvent) {
        synchronized(log) {
            log += event.sessionId to stubJson.encodeToString(SessionEvent.serializer(), event)
            lastSeq.value = log.size.toLong()
        }
    }

    /** Events after [seq] as (id, JSON), only [sessionId]'s when it is given. */
    fun eventsAfter(seq: Long, sessionId: String?): List<Pair<Long, String>> = synchronized(log) {
        (seq.toInt() until log.size).filter { sessionId == null || log[it].first == sessionId }.map { it + 1L to log[it].second }
    }

    fun session(id: String?): ChatSession =
        id?.let { sessions[it] } ?: throw DaemonError(ErrorCode.ERR_SESSION_NOT_FOUND, "session not found: $id")

    fun project(id: String?): Project =
        id?.let { projects[it] } ?: throw DaemonError(ErrorCode.ERR_NOT_FOUND, "project not found: $id")

    /** The account's project of [kind]; the chats project is made on first use. */
    fun projectOfKind(kind: ProjectKind): Project? =
        projects.values.firstOrNull { it.kind == kind }
            ?: if (kind == ProjectKind.DEFAULT_CHATS) newProject("Chats", kind, null) else null

    fun newProject(title: String, kind: ProjectKind, dir: String?, deviceId: String? = null): Project =
        Project(newId("prj"), title, kind, dir, deviceId).also { projects[it.id] = it }

    /** Allowance of a paid account per cycle; an unpaid one has none. */
    val allowanceUsd: Double get() = if (paid) PAID_ALLOWANCE_USD else 0.0

    /** Free pictures the account had left after its last claim, on [dailyClaimDay] (a UTC epoch day; null: never claimed). */
    private var dailyLeft = 0
    private var dailyClaimDay: Long? = null

    /** The sign-off image.interpret gave a brief under the daily claim; image.start carries it back as the request's approval. */
    var dailyApproval: String? = null

    /**
     * The daily claim as the api's [DailyClaims] counts it: an account without a subscription gets one free picture a
     * day, days it skips kept up to [DailyClaims.MAX_DAY]; none left once it is used. A paid account is offered none.
     */
    fun dailyClaim(): DailyClaimOffer? {
        val now = System.currentTimeMillis()
        return if (paid) null else DailyClaims.createOffer(DailyClaims.nextStreakDay(dailyLeft, dailyClaimDay, DailyClaims.epochDay(now)), now)
    }

    /** Uses one picture of the daily claim, which the start of a picture under [dailyApproval] does; none left is refused. */
    fun useDailyClaim() {
        val left = dailyClaim()?.left ?: 0
        if (left <= 0) throw DaemonError(ErrorCode.ERR_PAYMENT_REQUIRED)
        dailyLeft = left - 1
        dailyClaimDay = DailyClaims.epochDay(System.currentTimeMillis())
    }

    fun charge(usd: Double) {
        if (!paid) throw DaemonError(ErrorCode.ERR_PAYMENT_REQUIRED)
        if (spentUsd + usd > allowanceUsd) throw DaemonError(ErrorCode.ERR_BUDGET_EXHAUSTED)
        spentUsd += usd
    }

    /**
     * A destructive action must carry a proof from a device registered on this account, issued
     * within the last five minutes, with a nonce not seen before.
     */
    fun checkProof(proof: DestructiveActionProof) {
        val fresh = abs(Instant.now().epochSecond - proof.issuedAtEpochSeconds) <= 300
        if (proof.deviceId !in devices || !fresh || proof.signature.isBlank() || !usedNonces.add(proof.nonce)) {
            throw DaemonError(ErrorCode.ERR_FORBIDDEN, "destructive action proof refused")
        }
    }

    companion object {
        const val PAID_ALLOWANCE_USD = 20.0
    }
}

/** All accounts, keyed by the auth user id (the bearer token's sub). */
class Accounts {
    private val byId = ConcurrentHashMap<String, Account>()

    fun of(accountId: String): Account = byId.getOrPut(accountId) { Account(accountId) }

    fun remove(accountId: String) = byId.remove(accountId)

    /**
     * Marks an account as paid. Only test code calls this: no route or setting of the stand-in
     * grants a subscription.
     */
    fun setPaid(accountId: String, paid: Boolean = true) {
        of(accountId).paid = paid
    }
}

internal fun newId(prefix: String): String = prefix + "-" + java.util.UUID.randomUUID().toString().replace("-", "").take(16)

internal fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
