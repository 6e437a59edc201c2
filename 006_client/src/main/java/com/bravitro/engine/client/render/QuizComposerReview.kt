/*
 * Renders a fixed gallery of quiz-composer review frames to PNG files, one per fixture entry, by
 * driving the session detail screen offscreen. Each ScreenFixtureSpec becomes a scripted
 * SessionEvent list and a StoreFixture, which FixtureStepState consumes together with a
 * stateTransform that applies the entry's selections and then its follow-up or notice transform.
 * The screen is composed in an ImageComposeScene wired to a QueueDispatcher, settled and captured
 * through CaptureRenderer, and written by PngWriter. Process-wide state is touched first: the
 * preferences factory system property, then the stored font, and the client language is set again
 * for every entry. Failures are counted per entry rather than aborting the whole run.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.command.FollowUpSuggestion
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.quiz.AnswerCodec
import com.bravitro.engine.api.quiz.QuestionImportance
import com.bravitro.engine.api.quiz.QuizOptionDto
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.quiz.PersonalDetailsOptions
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.nav.LocalWideLayout
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.FixtureStepState
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.StoreFixtureQuiz
import com.bravitro.engine.client.render.storeshots.defaultCommands
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.screens.FollowUpOffer
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.screens.SessionDetails
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ReadingFont
import java.io.File

/**
 * Review renderer for the quiz composer: a gallery of screenshot-shaped
 * frames, one PNG per entry.
 */
const val QUIZ_COMPOSER_REVIEW_TAG = "quiz-composer-review"

/**
 * English follow-ups, used only by the English own-answer entry; its Russian counterpart passes an
 * empty list instead.
 */
private val englishFollowUps = listOf(
    FollowUpSuggestion("Find remote job openings that match these languages and frameworks.", "answer"),
    FollowUpSuggestion("Write a concise summary of my proficiency in these frameworks for my resume.", "start"),
    FollowUpSuggestion("Suggest how to prepare for technical interviews with my stack.", "consider"),
)

/**
 * Used only by the Russian follow-ups entry, which also shows the unverified-claims notice.
 */
private val russianDigDeeperFollowUps = listOf(
    FollowUpSuggestion("Помоги сформулировать этот ответ в виде нескольких коротких тезисов для переписки.", "start"),
    FollowUpSuggestion("Расскажи подробнее о различиях между мазхабами в этом вопросе.", "answer"),
    FollowUpSuggestion("Придумай несколько контраргументов на случай возражений.", "consider"),
)

/**
 * English version of the follow-ups above, used by the English follow-ups entry with the notice
 * turned on.
 */
private val englishDigDeeperFollowUps = listOf(
    FollowUpSuggestion("Help me put this answer as a few short points for a chat message.", "start"),
    FollowUpSuggestion("Tell me more about how the schools of law differ on this.", "answer"),
    FollowUpSuggestion("Give me a few counter-arguments in case someone objects.", "consider"),
)

/**
 * Unverified-claims notice shown with the follow-ups, per language.
 */
private val unverifiedClaimsNotices = mapOf(
    "en" to "2 statements could not be confirmed by any source we read for this " +
        "request; they were kept so the document stays usable.",
    "ru" to "2 утверждения не удалось подтвердить ни одним источником, прочитанным " +
        "при подготовке этого текста; они сохранены, чтобы документ оставался пригодным для использования.",
)

/**
 * Built once and reused, so its id is the factsQuestion default key at index 0 and it carries the
 * two standard options for "en".
 */
private val englishLanguagesQuestion = factsQuestion(
    "Specific programming languages and frameworks known",
    "Searching for jobs requires specific tech stack keywords to find matching roles.",
    "en",
)

/**
 * Same as the English question, but with the "ru" options, so the option labels and default answer
 * come in Russian.
 */
private val russianLanguagesQuestion = factsQuestion(
    "Языки программирования и фреймворки, которыми вы владеете",
    "Для поиска вакансий нужны конкретные ключевые слова о стеке.",
    "ru",
)

/**
 * Shared by two entries that differ only in their selections; its id "work_mode" is the key those
 * selection maps use.
 */
private val englishWorkModeQuestion = QuizQuestionDto(
    id = "work_mode",
    text = "Which kinds of roles should the search include?",
    options = listOf("Full-time", "Contract", "Part-time", "Freelance projects").map { QuizOptionDto(label = it) },
    allowsOwnAnswer = true,
    multiSelect = true,
    importance = QuestionImportance.OPTIONAL,
)

/**
 * Keeps the same id as the English question, so the Russian selections map is keyed the same way.
 */
private val russianWorkModeQuestion = QuizQuestionDto(
    id = "work_mode",
    text = "Какие виды работы включить в поиск?",
    options = listOf("Полная занятость", "Контракт", "Частичная занятость", "Фриланс-проекты")
        .map { QuizOptionDto(label = it) },
    allowsOwnAnswer = true,
    multiSelect = true,
    importance = QuestionImportance.OPTIONAL,
)

/**
 * Rendered first, in list order; each entry's position decides the numeric prefix of its file, so
 * reordering renames the output files. "lookup-facts-question-own-answer-only" clears the options
 * and the default answer, which leaves only the free-text path. "run-sheet-above-composer" has an
 * empty answer and passes its question through runQuiz instead, which becomes a StoreFixtureQuiz
 * rather than a QUESTION event.
 */
private val primaryScreens = listOf(
    ScreenFixtureSpec(
        name = "feed-two-answers-swipe-card",
        request = "Write a complaint about my late refund.",
        answer = "One choice settles the tone.",
        questions = listOf(
            choiceQuestion(
                "amount",
                "Should the letter name the exact amount?",
                1,
                "Keep it general",
                "Name the exact amount",
            ),
        ),
        languageTag = "en",
    ),
    ScreenFixtureSpec(
        name = "feed-three-answers-four-edges",
        request = "Write a complaint about my late refund.",
        answer = "One choice settles the tone.",
        questions = listOf(
            choiceQuestion(
                "tone",
                "What tone should the complaint take?",
                0,
                "Firm and factual",
                "Conciliatory",
                "Formal, legal",
            ),
        ),
        languageTag = "en",
    ),
    ScreenFixtureSpec(
        name = "feed-three-answers-four-edges",
        request = "Напиши жалобу о задержке возврата денег.",
        answer = "Один выбор определит тон.",
        questions = listOf(
            choiceQuestion(
                "tone",
                "Какой тон выбрать для жалобы?",
                0,
                "Твёрдо и по фактам",
                "Примирительно",
                "Официально, юридически",
            ),
        ),
        languageTag = "ru",
    ),
    ScreenFixtureSpec(
        name = "feed-six-answers-list-flick",
        request = "Plan a weekend trip for me.",
        answer = "Where should it start?",
        questions = listOf(
            choiceQuestion(
                "city",
                "Which city should the trip start from?",
                2,
                "Berlin",
                "Hamburg",
                "Munich",
                "Cologne",
                "Frankfurt",
                "Leipzig",
            ),
        ),
        languageTag = "en",
    ),
    ScreenFixtureSpec(
        name = "feed-multi-select-option-stack",
        request = "Find remote software jobs for me.",
        answer = "A few choices narrow the search.",
        questions = listOf(englishWorkModeQuestion),
        languageTag = "en",
        selections = mapOf(englishWorkModeQuestion.id to AnswerCodec.encode(listOf("Full-time"))),
    ),
    ScreenFixtureSpec(
        name = "lookup-facts-question-own-answer-only",
        request = "Find remote software jobs for me.",
        answer = "Which programming languages and frameworks do you know best?",
        questions = listOf(
            factsQuestion(
                "Programming languages and frameworks you know",
                "A search needs the stack you work in.",
                "en",
            ).copy(options = emptyList(), defaultAnswer = null),
        ),
        languageTag = "en",
    ),
    ScreenFixtureSpec(
        name = "run-sheet-above-composer",
        request = "Write a complaint about my late refund.",
        answer = "",
        languageTag = "en",
        draft = "Firm, and mention the two reminders I sent",
        runQuiz = listOf(
            choiceQuestion(
                "quiz1.tone",
                "What tone should the complaint take?",
                0,
                "Firm and factual",
                "Conciliatory",
                "Formal, legal",
            ).copy(quizId = "run-1"),
        ),
    ),
)

/**
 * Appends seven entries to the seven primary ones, so 14 frames are rendered in all. Names repeat
 * across languages, but the file name adds the index and the languageTag, so they never collide.
 * For example, index 0 gives "01-feed-two-answers-swipe-card-en.png" and index 13 gives
 * "14-follow-ups-with-dig-deeper-ru.png".
 */
private val allScreens = primaryScreens + listOf(
    ScreenFixtureSpec(
        name = "question-own-answer-typed",
        request = "Find remote software jobs for me.",
        answer = "Which specific programming languages and frameworks are you most proficient in?\n\n" +
            "You may skip any: an answer then covers the usual cases instead.",
        questions = listOf(englishLanguagesQuestion),
        languageTag = "en",
        draft = "Kotlin, Swift, Compose Multiplatform, CI/CD",
        held = withFollowUps(englishFollowUps, false, "en"),
    ),
    ScreenFixtureSpec(
        name = "question-own-answer-typed",
        request = "Найди мне удалённую работу программистом.",
        answer = "Какими языками программирования и фреймворками вы владеете лучше всего?\n\n" +
            "Можно пропустить: тогда ответ охватит обычные случаи.",
        questions = listOf(russianLanguagesQuestion),
        languageTag = "ru",
        draft = "Kotlin, Swift, Compose Multiplatform, CI/CD",
        held = withFollowUps(emptyList(), false, "ru"),
    ),
    ScreenFixtureSpec(
        name = "question-multi-select",
        request = "Find remote software jobs for me.",
        answer = "A few choices narrow the search.",
        questions = listOf(englishWorkModeQuestion),
        languageTag = "en",
        draft = "Open-source sponsorships",
        selections = mapOf(
            englishWorkModeQuestion.id to AnswerCodec.encode(listOf("Full-time", "Contract")),
        ),
    ),
    ScreenFixtureSpec(
        name = "question-multi-select",
        request = "Найди мне удалённую работу программистом.",
        answer = "Несколько вариантов сузят поиск.",
        questions = listOf(russianWorkModeQuestion),
        languageTag = "ru",
        selections = mapOf(
            russianWorkModeQuestion.id to AnswerCodec.encode(listOf("Полная занятость", "Фриланс-проекты")),
        ),
    ),
    // Three open questions; only the first has a scripted answer, plus a typed own answer.
    ScreenFixtureSpec(
        name = "three-questions-second-typed",
        request = "Write a cover letter for the dental assistant opening.",
        answer = "To write it in your own voice I need a few facts only you know.",
        questions = listOf(
            "How long you have worked as a dental assistant",
            "Where you work now",
            "The certification you hold",
        ).mapIndexed { index, text ->
            factsQuestion(text, "", "en").copy(id = PersonalDetailsOptions.personalDetailsKeyAt(index), recommendedReason = null)
        },
        languageTag = "en",
        draft = "Certified Dental Assistant",
        selections = mapOf(PersonalDetailsOptions.personalDetailsKeyAt(0) to "Six years"),
    ),
    // Follow-up suggestions under a completed answer, with the unverified-claims notice.
    ScreenFixtureSpec(
        name = "follow-ups-with-dig-deeper",
        request = "Is a dog in the house allowed in the Hanafi school?",
        answer = "In the Hanafi school a dog's body is not itself impure; its saliva is. " +
            "Keeping one for guarding or herding is allowed, and the house stays clean if " +
            "its saliva is kept off clothing and the prayer place.",
        languageTag = "en",
        held = withFollowUps(englishDigDeeperFollowUps, true, "en"),
    ),
    ScreenFixtureSpec(
        name = "follow-ups-with-dig-deeper",
        request = "Можно ли держать собаку в доме по ханафитскому мазхабу?",
        answer = "В ханафитском мазхабе тело собаки само по себе не нечисто, нечиста её слюна. " +
            "Держать собаку для охраны или выпаса дозволено, и дом остаётся чистым, если слюна не " +
            "попадает на одежду и место молитвы.",
        languageTag = "ru",
        held = withFollowUps(russianDigDeeperFollowUps, true, "ru"),
    ),
)

/**
 * Optional facts question with the two standard options for [lang].
 */
private fun factsQuestion(text: String, description: String, lang: String): QuizQuestionDto =
    QuizQuestionDto(
        id = PersonalDetailsOptions.personalDetailsKeyAt(0),
        text = text,
        options = listOf(PersonalDetailsOptions.leaveGapsOptionFor(lang), PersonalDetailsOptions.generalTermsOptionFor(lang)),
        multiSelect = false,
        defaultAnswer = PersonalDetailsOptions.leaveGapsOptionFor(lang).label,
        freeText = true,
        importance = QuestionImportance.OPTIONAL,
            recommendedReason = description,
    )

/**
 * Single-choice question over [labels]; [recommended] is the index of the
 * recommended label, or null for none.
 */
private fun choiceQuestion(
    id: String,
    text: String,
    recommended: Int?,
    vararg labels: String,
): QuizQuestionDto {
    // The option order follows the vararg order, and the recommended index refers to that same
    // order.
    val options = labels.map { QuizOptionDto(label = it) }
    // Indexes into labels directly: an index out of range throws, which fails that entry. For
    // example, recommended 2 with the city labels gives "Munich", and 1 with the amount labels
    // gives "Name the exact amount".
    val recommendedLabel = recommended?.let { labels[it] }
    // The recommended label becomes defaultAnswer, and null leaves no default; the reason text is
    // the same for every choice question.
    return QuizQuestionDto(
        id = id,
        text = text,
        options = options,
        multiSelect = false,
        defaultAnswer = recommendedLabel,
        importance = QuestionImportance.OPTIONAL,
            recommendedReason = "One line on why the recommended answer suits this request.",
    )
}

/**
 * Returns a transform that runs later, from the fixture's stateTransform via applyScreenState, not when the fixture
 * list is built.
 */
private fun withFollowUps(
    suggestions: List<FollowUpSuggestion>,
    notice: Boolean,
    lang: String,
): (SessionDetails) -> SessionDetails = { details ->
    applyFollowUpsAndNotice(suggestions, lang, notice, details)
}

/**
 * Sets the follow-up offer on the details and, if asked, adds the warning notice and the effort
 * level; it runs inside the stateTransform, after the selections have been applied.
 */
private fun applyFollowUpsAndNotice(
    suggestions: List<FollowUpSuggestion>,
    lang: String,
    notice: Boolean,
    details: SessionDetails,
): SessionDetails {
    // The offer's first argument is read from the message history size at the moment the transform
    // runs, not when the fixture list is built; loading is false, so the suggestions are shown as
    // ready.
    val follow = details.copy(followUps = FollowUpOffer(details.messageHistory.size, suggestions, loading = false))
    // getValue throws for any language other than "en" or "ru"; since this runs during rendering,
    // that counts as a failure for the entry.
    return if (notice) {
        follow.copy(
            autoChosenEffort = EffortLevel.FAST,
            deliverableWarning = unverifiedClaimsNotices.getValue(lang),
        )
    } else {
        // Without the notice, only followUps changes; the effort level and the warning keep
        // whatever the details already held.
        follow
    }
}

/**
 * Selections are applied first, so the entry's transform sees them. If no question is up, the
 * selections are dropped. Entries without selections replace any question selections with the
 * default value.
 */
private fun applyScreenState(spec: ScreenFixtureSpec, details: SessionDetails): SessionDetails =
    spec.held(
        details.copy(
            answerQuestion = details.answerQuestion?.copy(selections = spec.selections),
        ),
    )

/**
 * Event stream for one entry: phase change, the answer, the questions
 * (only when there are any) and completion.
 */
private fun buildSessionEvents(spec: ScreenFixtureSpec): List<SessionEvent> = listOfNotNull(
    SessionEvent(
        type = SessionEventType.WORKFLOW_PHASE_CHANGED,
        text = spec.request,
        phaseId = "answering",
        workflowPhase = "ANSWER",
    ),
    SessionEvent(
        type = SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE,
        text = spec.answer,
        workflowPhase = "ANSWER",
    ),
    spec.questions.takeIf { it.isNotEmpty() }?.let { questions ->
        SessionEvent(
            type = SessionEventType.QUESTION,
            questions = questions.map { it.copy(quizId = "review-run") },
            questionsLanguage = spec.languageTag,
            phaseId = "ANSWER",
        )
    },
    SessionEvent(
        type = SessionEventType.WORKFLOW_COMPLETE,
        phaseId = "done",
        workflowPhase = "ANSWER",
    ),
)

/**
 * Renders every entry in [allScreens] and writes each frame to [outDir].
 * A failing entry is logged to stderr and skipped. Returns the number of
 * entries that failed.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun renderQuizComposerReview(outDir: File): Int {
    // java.util.prefs picks its factory when Preferences is first used, so this must run before
    // the AppSettings calls below.
    System.setProperty(
        "java.util.prefs.PreferencesFactory",
        MemoryPreferencesFactory::class.java.name,
    )
    // Reset the stored font before rendering.
    AppSettings.applySettings(
        AppSettings.state.value.copy(font = ReadingFont.System),
    )
    // mkdirs returns false when the directory already exists, and that result is ignored; a
    // directory that truly cannot be created shows up as a PngWriter failure on every entry.
    outDir.mkdirs()

    // One fixed client flavor/locale shared by every entry below.
    val flavorSpec = DesktopFlavor.load()
    // The version is fixed, so every frame is built from the same payload, and its copyBundle
    // feeds both the resolver and StoreShotProviders.
    val flavorSpecPayload = FlavorSpecPayload(SemVer("1.0.0"))
    // The client UI language stays English for every entry, including the Russian ones; the
    // entry's languageTag only reaches the QUESTION event as questionsLanguage and the file name.
    val clientLocale = Language.ENGLISH

    // Counts the entries whose render threw at any step, from setting the language up to writing
    // the PNG.
    var failures = 0
    // Each entry is fully independent: it gets its own fixture, state, dispatcher and scene, and
    // one entry's failure does not stop the next.
    allScreens.forEachIndexed { index, spec ->
        val outFile = File(outDir, "%02d-%s-%s.png".format(index + 1, spec.name, spec.languageTag))
        // Everything that can throw for an entry sits inside this try, including the getValue and
        // first lookups that run during composition.
        try {
            // Set again at the start of every entry, before the resolver is built from the
            // payload's bundle.
            LanguageSettings.setLanguage(clientLocale)
            val resolver = resolver(flavorSpecPayload.copyBundle)
            // The session id is derived from the name only, so entries that share a name in
            // different languages also share a session id.
            val fixture = StoreFixture(
                sessionId = "quiz-composer-${spec.name}",
                requestText = spec.request,
                events = buildSessionEvents(spec),
                composerDraft = spec.draft,
                quiz = spec.runQuiz
                    .takeIf { it.isNotEmpty() }
                    ?.let { questions -> StoreFixtureQuiz(questions = questions) },
            )
            // first throws NoSuchElementException when no command is marked default, and then
            // every entry fails the same way.
            val commands = defaultCommands()
            // The default command's name is what FixtureStepState receives as initialPrompt.
            val defaultCommandId = commands
                .first { it.isDefault }
                .name
            // The stateTransform captures this entry's spec, so applyScreenState and the entry's
            // held transform always act on the matching fixture.
            val state = FixtureStepState(
                fixture = fixture,
                stringResolver = resolver,
                commands = commands,
                initialPrompt = defaultCommandId,
                stateTransform = { details -> applyScreenState(spec, details) },
            )

            // A new dispatcher for each entry, passed both to the scene as its coroutine context
            // and to CaptureRenderer, so both work against the same queue.
            val dispatcher = QueueDispatcher()
            // 750 by 1624 pixels at density 2 gives a 375 by 812 dp layout for the screen.
            val scene = ImageComposeScene(
                width = 750,
                height = 1624,
                density = Density(2f),
                layoutDirection = LayoutDirection.Ltr,
                coroutineContext = dispatcher,
            ) {
                // Every frame renders in the dark theme with a left-to-right layout, whatever the
                // entry's language.
                StoreShotProviders(
                    flavorSpec = flavorSpec,
                    payload = flavorSpecPayload,
                    language = clientLocale,
                    layoutDirection = LayoutDirection.Ltr,
                    catalog = resolver,
                    dark = true,
                ) {
                    // The review frames render with the nav flag off.
                    CompositionLocalProvider(LocalWideLayout provides false) {
                        // Back navigation is a no-op, since the frame is only captured and never
                        // navigated.
                        SessionDetailScreen(
                            state.session.viewModel,
                            state.session.command,
                            onBack = {},
                        )
                    }
                }
            }
            // The finally closes the scene even when settling, capturing or writing throws; the
            // exception then reaches the outer catch and is counted.
            try {
                // Built on the same scene and dispatcher created above.
                val capture = CaptureRenderer(scene, dispatcher)
                // settle runs before capture, so the captured frame is taken only after settling
                // has finished.
                capture.settle()
                // Writes to outFile, overwriting any file left from an earlier run with the same
                // index, name and language.
                PngWriter.write(capture.capture(), outFile)
            } finally {
                // Closed once per entry, so scenes do not build up across the 14 renders.
                scene.close()
            }
            // Printed only after the write and the close both succeeded, so each printed path is a
            // file that was written.
            println("[renderScreens] ${outFile.path}")
        } catch (t: Throwable) {
            // Catches Throwable, so Errors raised during composition are counted and skipped like
            // any exception.
            failures++
            System.err.println("[renderScreens] ${outFile.name}: FAILED ${t::class.simpleName}: ${t.message}")
            // The stack trace follows the one-line summary on stderr.
            t.printStackTrace()
        }
    }
    // Derived by subtraction, not counted; for example, 14 entries with 1 failure report "13
    // written, 1 failed".
    val rendered = allScreens.size - failures
    println("[renderScreens] quiz composer review: $rendered written, $failures failed → ${outDir.absolutePath}")
    // A result of zero means every entry in allScreens was written.
    return failures
}
