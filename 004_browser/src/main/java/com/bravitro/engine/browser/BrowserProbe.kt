/*
 * Finds a Chromium-family browser, validates a JSON script of timed key presses, maps file
 * extensions to MIME types, and drives a page over the Chrome DevTools Protocol (CDP) through a
 * WebSocket. saveArtifacts builds an ArtifactWriter from the bundle, output and script files and
 * runs its probe on Dispatchers.IO. One Deadline sets a single 30-second budget, and a CdpSession
 * holding it spends that budget on connecting, sending and waiting for replies. CdpSession matches
 * replies to commands by numeric id through a map of pending futures. It also keeps a capped log
 * of page exceptions and console errors, and it completes pageLoaded when the page fires its load
 * event.
 */
package com.bravitro.engine.browser

import java.io.File
import java.io.FileInputStream
import java.net.URI
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

object BrowserProbe {
  private const val WHOLE_PROBE_TIMEOUT_MS = 30_000L
  private const val VIEWPORT_WIDTH = 640
  private const val VIEWPORT_HEIGHT = 480
  /**
   * parseScript uses the last window as its bound, so input times must fall in 0..2900 ms.
   */
  internal val observationWindowsMs = listOf(1_000L, 3_000L)
  /**
   * parseScript reads one byte more than this limit, so an oversized file is caught without
   * reading all of it.
   */
  private const val MAX_SCRIPT_BYTES = 32 * 1024

  private const val MAX_SCRIPT_EVENTS = 128

  /**
   * Caps the characters of one CDP message, counted across all its fragments.
   */
  private const val MAX_CDP_MESSAGE_CHARS = 8 * 1024 * 1024

  private const val MAX_LOG_ENTRIES = 100

  private const val MAX_LOG_LINE_CHARS = 2048

  enum class Verdict(
    val exitCode: Int,
  ) {
    PASS(0),
    FAIL(1),
    UNVERIFIED(2),
  }

  data class ProbeResult(
    val verdict: Verdict,
    val problems: List<String>,
    val consoleErrors: List<String>,
    val screenshots: List<String>,
  ) {
    /**
     * List fields become JSON arrays of strings, and consoleErrors is written under the snake_case
     * key console_errors.
     */
    fun toJson(): JsonObject =
      buildJsonObject {
        put("verdict", verdict.name)
        put("problems", JsonArray(problems.map(::JsonPrimitive)))
        put("console_errors", JsonArray(consoleErrors.map(::JsonPrimitive)))
        put("screenshots", JsonArray(screenshots.map(::JsonPrimitive)))
      }
  }

  suspend fun saveArtifacts(
    distDir: File,
    outDir: File,
    inputFile: File? = null,
  ): ProbeResult =
    withContext(Dispatchers.IO) {
      com.bravitro.engine.browser.ArtifactWriter(
        bundleDir = distDir,
        outputDir = outDir,
        scriptFile = inputFile,
      ).runProbe()
    }

  internal fun findBrowserExecutable(): String? {
    val commandNames =
      listOf(
        "chromium",
        "chromium-browser",
        "google-chrome",
        "google-chrome-stable",
        "microsoft-edge",
      )
    // Each PATH directory is tried in order, with every command name checked inside it, and then
    // the macOS app bundles under /Applications and ~/Applications. The first regular, executable
    // file wins. An unset PATH becomes one empty entry, which the blank filter drops.
    return System
      .getenv("PATH")
      .orEmpty()
      .split(File.pathSeparatorChar)
      .filter { raw -> raw.isNotBlank() }
      .flatMap { dir -> commandNames.map { name -> File(dir, name) } }
      .plus(
        listOf(
          "Chromium.app/Contents/MacOS/Chromium",
          "Google Chrome.app/Contents/MacOS/Google Chrome",
          "Microsoft Edge.app/Contents/MacOS/Microsoft Edge",
        ).flatMap { rel ->
          listOf(
            File("/Applications", rel),
            File(System.getProperty("user.home"), "Applications/$rel"),
          )
        },
      ).firstOrNull { candidate -> candidate.isFile && candidate.canExecute() }
      ?.absolutePath
  }

  /**
   * Named keys get fixed virtual key codes, and "Space" and " " both become Key("Space", 32).
   * Single letters or digits use the uppercase character code: "a" gives Key("KeyA", 65) and "7"
   * gives Key("Digit7", 55).
   */
  private fun toKeyCode(key: String): Key =
    when (key) {
      "ArrowLeft" -> Key(key, 37)
      "ArrowUp" -> Key(key, 38)
      "ArrowRight" -> Key(key, 39)
      "ArrowDown" -> Key(key, 40)
      "Enter" -> Key(key, 13)
      "Space", " " -> Key("Space", 32)
      "Tab" -> Key(key, 9)
      "Backspace" -> Key(key, 8)
      "Escape" -> Key(key, 27)
      else -> {
        val isSingleCharacter = key.length == 1
        // Only ASCII letters and digits are supported
        val isLetterOrDigit =
          isSingleCharacter && (key[0] in 'a'..'z' || key[0] in 'A'..'Z' || key[0] in '0'..'9')
        // Any other key, such as punctuation, a non-ASCII character or an unknown name, throws
        // IllegalArgumentException.
        require(isSingleCharacter && isLetterOrDigit) {
          "Unsupported input key: $key"
        }
        val uppercaseKey = key.uppercase(Locale.ROOT)
        val code = if (key[0].isDigit()) "Digit$key" else "Key$uppercaseKey"
        Key(code, uppercaseKey[0].code)
      }
    }

  internal fun parseScript(file: File?): List<Input> {
    // A missing script means no input events.
    if (file == null) return emptyList()
    require(file.isFile) { "Input script must be a regular file: $file" }
    val bytes =
      FileInputStream(file).use { input -> input.readNBytes(MAX_SCRIPT_BYTES + 1) }
    require(bytes.size <= MAX_SCRIPT_BYTES) { "Input script exceeds $MAX_SCRIPT_BYTES bytes" }
    val array =
      Json.parseToJsonElement(String(bytes, Charsets.UTF_8)).jsonArray
    require(array.size <= MAX_SCRIPT_EVENTS) { "Input script exceeds $MAX_SCRIPT_EVENTS events" }
    return array.map { raw ->
      val item = raw.jsonObject
      // getValue throws if a field is absent, and long throws if atMs is not an integer.
      val atMs = item.getValue("atMs").jsonPrimitive.long
      val key = item.getValue("key").jsonPrimitive.content
      require(atMs in 0..(observationWindowsMs.last() - 100)) {
        "Input atMs must fit inside the observation window"
      }
      // Called only to validate the key, so an unsupported key fails here, before any key is sent.
      toKeyCode(key)
      Input(atMs, key)
    }
  }

  internal fun mimeTypeOf(file: File): String =
    when (file.extension.lowercase(Locale.ROOT)) {
      "html" -> "text/html; charset=utf-8"
      "js", "mjs" -> "text/javascript"
      "css" -> "text/css"
      "wasm" -> "application/wasm"
      "json", "map" -> "application/json"
      "png" -> "image/png"
      "jpg", "jpeg" -> "image/jpeg"
      "svg" -> "image/svg+xml"
      else -> "application/octet-stream"
    }

  private data class Key(
    val code: String,
    val virtualCode: Int,
  )

  data class KeyAction(
    val atMs: Long,
    val key: String?,
    val down: Boolean,
  )

  internal data class Input(
    val atMs: Long,
    val key: String,
  )

  /**
   * Each instance fixes its end time when it is built, so every wait through it shares one budget.
   */
  internal class Deadline {
    private val deadlineNanos =
      System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(WHOLE_PROBE_TIMEOUT_MS)

    fun remainingMillis(): Long {
      val remaining = TimeUnit.NANOSECONDS.toMillis(deadlineNanos - System.nanoTime())
      // Once the budget is spent this throws IllegalStateException, which ends whichever wait
      // asked.
      check(remaining > 0) { "Whole-probe deadline exceeded ($WHOLE_PROBE_TIMEOUT_MS ms)" }
      return remaining
    }

    suspend fun waitFor(millis: Long) {
      // The sleep is cut to the time left, then checked again, so a wait that runs out the budget
      // throws. For example, asking for 5000 ms with 2000 ms left sleeps about 2000 ms and then
      // fails.
      delay(minOf(millis, remainingMillis()))
      remainingMillis()
    }

    suspend fun <T> awaitFuture(future: CompletableFuture<T>): T =
      try {
        // runInterruptible lets coroutine cancellation interrupt the blocking get. Running past
        // the time left raises TimeoutException.
        runInterruptible { future.get(remainingMillis(), TimeUnit.MILLISECONDS) }
      } finally {
        // The future is cancelled on timeout, on cancellation or on failure, so it never outlives
        // the wait.
        if (!future.isDone) future.cancel(true)
      }
  }

  internal class CdpSession(
    private val deadline: Deadline,
  ) : WebSocket.Listener {
    /**
     * Maps request ids to the futures that command waits on.
     */
    private val pending = ConcurrentHashMap<Int, CompletableFuture<JsonObject>>()
    /**
     * Holds message fragments until the one marked last arrives.
     */
    private val buffer = StringBuilder()
    private val logs = mutableListOf<String>()
    private var nextId = 0
    internal val pageLoaded = CompletableFuture<Unit>()
    private lateinit var socket: WebSocket

    suspend fun connect(
      client: HttpClient,
      uri: URI,
    ) {
      socket =
        deadline.awaitFuture(
          client.newWebSocketBuilder().buildAsync(uri, this),
        )
    }

    override fun onOpen(webSocket: WebSocket) {
      // Asks for one message at a time. onText asks for the next one after each fragment it
      // handles.
      webSocket.request(1)
    }

    override fun onText(
      webSocket: WebSocket,
      data: CharSequence,
      last: Boolean,
    ): CompletionStage<*>? {
      try {
        // Checked before appending, so the buffer never grows past the limit.
        check(buffer.length + data.length <= MAX_CDP_MESSAGE_CHARS) { "CDP message exceeds limit" }
        buffer.append(data)
        if (last) {
          val message = Json.parseToJsonElement(buffer.toString()).jsonObject
          buffer.setLength(0)
          // Messages with an id are command replies, and all others are events.
          val id = message["id"]?.jsonPrimitive?.intOrNull
          if (id != null) {
            // A reply whose id is no longer pending is dropped.
            pending.remove(id)?.complete(message)
          } else {
            val params = message["params"] as? JsonObject
            when (message["method"]?.jsonPrimitive?.content) {
              "Runtime.exceptionThrown" ->
                addLog(params?.get("exceptionDetails").toString())
              "Runtime.consoleAPICalled" -> {
                val type = params?.get("type")?.jsonPrimitive?.content
                // Only error and assert console calls are logged, stored as the JSON text of their
                // args.
                if (type == "error" || type == "assert") {
                  addLog(params?.get("args").toString())
                }
              }
              "Page.loadEventFired" -> pageLoaded.complete(Unit)
            }
          }
        }
        webSocket.request(1)
      } catch (error: Exception) {
        // A message that is too large or malformed fails every pending command and pageLoaded,
        // then closes the socket at once.
        onError(webSocket, error)
        webSocket.abort()
      }
      return null
    }

    private fun addLog(message: String) {
      synchronized(logs) {
        // Keeps only the first 100 entries and cuts each to 2048 characters.
        if (logs.size < MAX_LOG_ENTRIES) {
          logs.add(message.take(MAX_LOG_LINE_CHARS))
        }
      }
    }

    fun getLogs(): List<String> = synchronized(logs) { logs.toList() }

    override fun onError(
      webSocket: WebSocket,
      error: Throwable,
    ) {
      // completeExceptionally leaves futures that have already finished alone, so a page that has
      // loaded stays loaded.
      pending.values.forEach { future -> future.completeExceptionally(error) }
      pageLoaded.completeExceptionally(error)
    }

    override fun onClose(
      webSocket: WebSocket,
      statusCode: Int,
      reason: String,
    ): CompletionStage<*>? {
      // A closed socket fails pending work in the same way as an error.
      onError(webSocket, IllegalStateException("CDP closed ($statusCode): $reason"))
      return null
    }

    suspend fun command(
      method: String,
      params: JsonObject = JsonObject(emptyMap()),
    ): JsonObject {
      val id = ++nextId
      val future = CompletableFuture<JsonObject>()
      // The future is registered before the request is sent, so even a very fast reply finds it.
      pending[id] = future
      try {
        val request =
          buildJsonObject {
            put("id", id)
            put("method", method)
            put("params", params)
          }
        deadline.awaitFuture(socket.sendText(request.toString(), true))
        val response = deadline.awaitFuture(future)
        // A CDP error reply becomes an IllegalStateException naming the method.
        check(response["error"] == null) { "$method: ${response["error"]}" }
        return response.getValue("result").jsonObject
      } finally {
        // Removed in every case, timeouts included, so the map never keeps stale ids.
        pending.remove(id)
      }
    }

    suspend fun dispatchKey(
      key: String,
      down: Boolean,
    ) {
      // Also checks the key, so an unsupported key throws before anything is sent.
      val keyCode = toKeyCode(key)
      val params =
        buildJsonObject {
          put("type", if (down) "keyDown" else "keyUp")
          // The CDP key field takes the literal space character for Space.
          put("key", if (key == "Space") " " else key)
          put("code", keyCode.code)
          put("windowsVirtualKeyCode", keyCode.virtualCode)
          // Text goes only with keyDown for single characters and Space, so typing yields
          // characters. Key releases and named keys such as Enter send no text.
          if (down && (key.length == 1 || key == "Space")) {
            put("text", if (key == "Space") " " else key)
          }
        }
      command("Input.dispatchKeyEvent", params)
    }

    fun close() {
      socket.abort()
    }
  }
}
