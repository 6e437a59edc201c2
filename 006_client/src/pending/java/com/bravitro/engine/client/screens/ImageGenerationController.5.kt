package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.image.ImageBrief
import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.client.CountryCodes
import com.bravitro.engine.client.CountryResolver
import com.bravitro.engine.client.core.errors.ErrorMapper
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.client.privacy.AiPermissionDeclinedException
import com.russhwolf.settings.Settings
import io.ktor.client.call.body
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.random.Random

/**
 * Drives the image-generation screen: the `image.interpret` round with its
 * quiz, and the generation job that follows.
 */
public class ImageGenerationController(
    private val client: AccountStateStore,
    private val sessionId: String,
    private val tokenProvider: suspend () -> String,
    private val onDraftRestored: (String) -> Unit,
    private val onClose: () -> Unit,
    private val settings: Settings,
    private val timeoutMillis: Long,
) : InstanceKeeper.Instance {

    private val mutableState = MutableStateFlow(ImageGenerationState())
    public val state: StateFlow<ImageGenerationState> = mutableState.asStateFlow()

    private var restored: Boolean = false

    private var runningJob: Job? = null

    private val scope = CoroutineScope(io)

    /**
     * Sends the current request to `image.interpret`. Without [freshFields],
     * returned questions open the quiz; otherwise, or when the brief has no
     * questions, the generation job starts. A brief for several pictures starts
     * the job directly.
     */
    private fun submitInterpret(freshFields: Map<String, String>?, freshQuestions: List<QuizQuestionDto>) {
        // The request is read once here, and everything below sends, restores or reports this
        // copy, so edits made while the round runs do not reach it.
        val request = state.value.request
        // When describeRequest returns a message, that message is shown through
        // applyGenerationState and no RPC is sent.
        describeRequest(request)?.let { message ->
            applyGenerationState(request, message)
            return
        }
        // Any earlier quiz and error are cleared before the launch, so a stale quiz cannot stay
        // open while a new round runs.
        mutableState.update {
            it.copy(
                working = true,
                quiz = null,
                error = null,
            )
        }
        runningJob = scope.launch {
            val brief = try {
                clearPending()
                // AI-data consent; a decline ([AiPermissionDeclinedException]) ends
                // the flow before any AI RPC.
                client.aiConsent().requestConsent()

                clearPending()
                pendingAssetId()?.let { assetId ->
                    client.assetUploads().await(assetId)
                }

                clearPending()
                // References are saved only on the first round. A follow-up round that carries
                // answers reuses them.
                if (freshFields == null) {
                    try {
                        metadataJobs.clear()
                        saveReferences(request.references)
                    } catch (e: Exception) {
                        // Only cancellation and a consent decline stop the flow here. Any other
                        // upload failure is logged, and interpret still runs with the same
                        // reference list.
                        if (e is CancellationException || e is AiPermissionDeclinedException) throw e
                        Logger.withTag("ImageJob").w { "[IMAGE] session=$sessionId references not uploaded before interpret: ${e::class.simpleName}" }
                    }
                }
                clearPending()

                val method = "image.interpret"
                val body = buildJsonObject {
                    put("session_id", sessionId)
                    // A non-blank requestedText takes the place of the prompt. A blank or null one
                    // falls back to request.prompt.
                    put("prompt", request.requestedText?.takeIf { it.isNotBlank() } ?: request.prompt)
                    put("references", JsonArray(request.references.map { JsonPrimitive(it) }))
                    draftKey()?.let { put("previous_prompt", it) }
                    put("edits_attached", isRestored())
                    if (pictureRoles().isNotEmpty()) {
                        put("roles", JsonObject(pictureRoles().mapValues {
                            json.encodeToJsonElement(PictureRole.serializer(), it.value)
                        }))
                    }
                    // Answers are sent only on a follow-up round. Questions are sent only when
                    // there are some, so a first round carries neither.
                    if (freshFields != null) {
                        put("answers", JsonObject(freshFields.mapValues { JsonPrimitive(it.value) }))
                    }
                    if (freshQuestions.isNotEmpty()) {
                        put("questions", json.encodeToJsonElement(ListSerializer(QuizQuestionDto.serializer()), freshQuestions))
                    }
                    ModifierWriter.write(
                        this,
                        WorkflowModifiers(
                            country = CountryResolver.resolve(settings),
                            currencyCode = CountryCodes.fromCountry(settings.getStringOrNull("settings_country")),
                        ),
                    )
                }
                val rpcRequest = ClientJsonRpcRequest(
                    method = method,
                    params = body,
                    id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
                )
                val httpResponse = dispatchWithRetry(client, method, rpcRequest, canRefresh = true)
                // The boot id is recorded before checkResponse, so it is stored even when that
                // check throws.
                client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                checkResponse(httpResponse, client, method)

                val raw = withContext(io) { httpResponse.body<JsonElement>() }
                val parsed = EngineJson.json().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), raw)
                // A JSON-RPC error can arrive in a successful HTTP body. It is turned into an
                // ApiException here so that it reaches the same catch as transport failures.
                if (parsed.error != null) {
                    val code = ErrorCode.findByCodeOrRpcCode(parsed.error.errorCode, parsed.error.code)
                    // An unauthorized error updates the client's auth state before the exception
                    // is thrown.
                    if (code == ErrorCode.ERR_UNAUTHORIZED) {
                        client.onSessionChanged()
                    }
                    // The error data is read from the raw JSON. It is null when the error object
                    // has no "data" field.
                    val details = ((raw as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val reason = describeError(
                        code,
                        parsed.error.message,
                        null,
                        method,
                        details,
                    )
                    val rpcEx = ApiException(
                        code = code,
                        httpStatus = null,
                        originalCode = parsed.error.code,
                        reason = reason,
                        serverMessage = parsed.error.message,
                        details = details,
                    )
                    reportRefusal(rpcEx, client)
                    throw rpcEx
                }
                withContext(io) {
                    // A response with neither error nor result fails requireNotNull, and the catch
                    // below shows that failure as an ordinary error.
                    EngineJson.json().decodeFromJsonElement(ImageBrief.serializer(), requireNotNull(parsed.result))
                }
            } catch (e: Exception) {
                when (e) {
                    is AiPermissionDeclinedException -> {
                        mutableState.update { it.copy(working = false) }
                        publishRequest(request)
                        return@launch
                    }
                    // Cancellation unwinds instead of being reported as a failure.
                    is CancellationException -> {
                        mutableState.update { it.copy(working = false) }
                        throw e
                    }
                    else -> {
                        // Every other failure clears working and shows the mapped, localized
                        // message with the captured request.
                        mutableState.update { it.copy(working = false) }
                        applyGenerationState(
                            request,
                            ErrorMapper.map(e).localize(textResolver()),
                        )
                        return@launch
                    }
                }
            }

            // Several pictures go straight to the job.
            if (brief.pictures > 1) {
                // A multi-picture brief starts the job even when it has questions or this is a
                // follow-up round.
                startJob(request, brief)
                return@launch
            }

            // Questions that have not been answered yet open the quiz.
            if (freshFields == null && brief.questions.isNotEmpty()) {
                // The quiz opens with working cleared. Answering it calls submitInterpret again
                // with freshFields, which reaches runJob instead.
                mutableState.update {
                    it.copy(
                        working = false,
                        quiz = QuizBuilder.create(FEATURE_KEY, brief.questions),
                    )
                }
                return@launch
            }
            runJob(request, brief)
        }
    }

    private companion object {
        const val FEATURE_KEY = "image-interpret"
        const val TIMEOUT_MILLIS = 15000L
    }
}
