package com.bravitro.engine.client.render.assist

import com.bravitro.engine.api.command.ChatCommand
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.sse.WebSite
import com.bravitro.engine.api.sse.WebSourcesProgress
import com.bravitro.engine.api.workflow.RunStage
import com.bravitro.engine.client.screens.englishQuestions
import com.bravitro.engine.core.state.WorkflowPhase
import com.bravitro.engine.core.state.RunStateLabel

/**
 * Sample run content in several languages and pre-built [SessionEvent]
 * sequences that replay a processing run at fixed points.
 */
internal object SamplePresets {

    /** Every run stage, in pipeline order. */
    val stageNames: List<String> =
        listOf("understanding", "researching", "planning", "writing", "checking")

    /** The last two stages only. */
    val lateStageNames: List<String> = listOf("writing", "checking")

    /**
     * A single ellipsis character marks sections that have not been written yet.
     */
    private const val ellipsis = "…"

    /**
     * A piece of simulated run content: the user's request, the document title,
     * its section headings and the two paragraphs that fill the rendered documents.
     */
    class SampleDocument(
        val request: String,
        val title: String,
        val headings: List<String>,
        val firstParagraph: String,
        val secondParagraph: String,
    ) {
        /**
         * Mid-stream rendering: the first section written, the second cut off after
         * its first sentence with a cursor, the remaining sections elided.
         */
        val preview: String = renderMarkdown(
            listOf(firstParagraph, secondParagraph.substringBefore('.') + ".▍"),
        )

        /** Full rendering: both paragraphs, then the first paragraph again for every further section. */
        val draft: String = renderMarkdown(
            listOf(firstParagraph, secondParagraph) +
                List(headings.size - 2) { firstParagraph },
        )

        /** Renders the title and each heading with its section text, or an ellipsis where none is given. */
        private fun renderMarkdown(sections: List<String>): String = buildString {
            // The title is always a level-one heading and each section heading is level two,
            // separated by blank lines, so the output reads as Markdown.
            append("# ").append(title)
            // Headings are rendered in list order, and section i always pairs with heading i.
            headings.forEachIndexed { index, heading ->
                append("\n\n## ").append(heading).append("\n\n")
                // A heading with no matching section gets the ellipsis. The preview passes two
                // sections, so six headings render as two texts followed by four ellipses. The
                // draft passes 2 + (6 - 2) = 6 sections, so nothing is elided. Sections beyond the
                // heading count are never rendered. Because the draft builds a list of size
                // headings.size - 2, a document with fewer than two headings throws when it is
                // constructed.
                append(sections.getOrNull(index) ?: ellipsis)
            }
        }
    }

    /**
     * Builds [SessionEvent] sequences shaped like those a processing run emits,
     * so the screens can be shown at fixed points of a run without a backend.
     * Events are assembled via named constructor arguments because the event
     * has a very long parameter list.
     */
    class SessionEventFixtures(
        private val document: SampleDocument = englishSample,
        private val stageOrder: List<String>? = stageNames,
    ) {

        /** Maps a workflow phase to the [RunStage] it belongs to. */
        private fun stageFor(phase: WorkflowPhase): RunStage = when (phase) {
            // Both research phases report RESEARCHING. Every phase not listed here, including
            // Understanding and Clarifying, falls through to UNDERSTANDING.
            WorkflowPhase.Researching, WorkflowPhase.ReadingSources -> RunStage.RESEARCHING
            // Planning and Drafting share the WRITING stage, so a planning event shows the same
            // stage as writing, and only its stage index tells the two apart.
            WorkflowPhase.Drafting, WorkflowPhase.Planning, WorkflowPhase.Writing -> RunStage.WRITING
            // Complete counts as CHECKING, so the final event of a run stays on the last stage
            // rather than moving past it.
            WorkflowPhase.Complete, WorkflowPhase.Checking -> RunStage.CHECKING
            else -> RunStage.UNDERSTANDING
        }

        /** Position of [stage] in [stageOrder], or null when it is absent or no order is set. */
        private fun indexInStageOrder(stage: String): Int? =
            stageOrder?.indexOf(stage)?.takeIf { it >= 0 }

        /**
         * The stage index comes from the stage string, while the RunStage comes from the phase,
         * and nothing ties the two together. Planning with "planning" yields stage WRITING at
         * index 2 of the default order. When stageOrder is null, both stages and stageIndex are
         * null.
         */
        fun createPhaseEvent(phase: WorkflowPhase, stage: String, progress: Float = 0f): SessionEvent {
            // Progress defaults to 0; the event carries no phase label (the screen labels the phase itself).
            return SessionEvent(
                type = SessionEventType.WORKFLOW_PHASE_CHANGED,
                workflowPhase = phase.name,
                stage = stageFor(phase),
                runSteps = stageOrder,
                runStep = indexInStageOrder(stage),
                workflowProgress = progress,
            )
        }

        /** A partial-document progress event showing the mid-stream preview. */
        fun createDocumentProgressEvent(partialSections: Int, stage: String = "writing"): SessionEvent =
            SessionEvent(
                type = SessionEventType.DOCUMENT_PROGRESS,
                workflowPhase = WorkflowPhase.Writing.name,
                partial = document.preview,
                tasksCompleted = partialSections,
                tasksTotal = document.headings.size,
                stage = RunStage.WRITING,
                runStep = indexInStageOrder(stage),
                workflowProgress = 0.6f,
            )

        /** A finished document with every planned section. */
        fun createDocumentDeliveredEvent(stage: String): SessionEvent =
            SessionEvent(
                type = SessionEventType.DOCUMENT_DELIVERED,
                workflowPhase = WorkflowPhase.Writing.name,
                partial = document.draft,
                tasksCompleted = document.headings.size,
                tasksTotal = document.headings.size,
                stage = RunStage.WRITING,
                runStep = indexInStageOrder(stage),
                workflowProgress = 0.99f,
            )

        /** Per-phase wall-clock timing at the given stage position. */
        fun createPhaseTimingEvent(phase: WorkflowPhase, stageIndex: Int): SessionEvent =
            SessionEvent(
                type = SessionEventType.PHASE_TIMING,
                workflowPhase = phase.name,
                stage = stageFor(phase),
                runStep = stageIndex,
                durationMs = 1000L,
            )

        /** A run that has only just started. */
        val startEvent: SessionEvent =
            SessionEvent(
                type = SessionEventType.WORKFLOW_PHASE_CHANGED,
                userMessage = document.request,
                userText = document.request,
                runCommand = ChatCommand.START.wire,
                workflowPhase = RunStateLabel.NewRun.wire,
            )

        /** The start event followed by the first phase change. */
        val startEvents: List<SessionEvent> = listOf(
            startEvent,
            createPhaseEvent(WorkflowPhase.Understanding, stage = "understanding", progress = 0.02f),
        )

        /**
         * Cumulative event sequences, each extending an earlier one by the next
         * stage of the run.
         */
        val understandingPhaseEvents: List<SessionEvent> = startEvents + arrayOf(
            createPhaseEvent(WorkflowPhase.Clarifying, stage = "understanding", progress = 0.08f),
            SessionEvent(
                type = SessionEventType.QUIZ_QUESTION,
                questions = englishQuestions,
                questionsLanguage = Language.ENGLISH.code,
                // The quiz belongs to the phase it is asked in: the reducer shows it by its phase id.
                phaseId = WorkflowPhase.Clarifying.name,
                workflowPhase = WorkflowPhase.Clarifying.name,
                workflowProgress = 0.08f,
                stage = RunStage.UNDERSTANDING,
                runStep = indexInStageOrder("understanding"),
            ),
        ).toList()

        /**
         * Research extends startEvents, not understandingPhaseEvents, so the clarifying phase and
         * its quiz question never appear in this sequence or in any sequence built from it.
         */
        val researchPhaseEvents: List<SessionEvent> = startEvents + createPhaseEvent(WorkflowPhase.Researching, stage = "researching", progress = 0.15f)
        /**
         * The sources event extends the research sequence and reports 17 pages across 6 hosts at
         * progress 0.2.
         */
        val webSourcesEvents: List<SessionEvent> = researchPhaseEvents + SessionEvent(
            type = SessionEventType.WEB_SOURCES,
            workflowPhase = WorkflowPhase.Researching.name,
            stage = RunStage.RESEARCHING,
            runStep = indexInStageOrder("researching"),
            workflowProgress = 0.2f,
            webSources = webSources,
        )
        /**
         * Planning extends researchPhaseEvents rather than webSourcesEvents, so this sequence and
         * every later one carry no WEB_SOURCES event.
         */
        val planningEvents: List<SessionEvent> = researchPhaseEvents +
            createPhaseEvent(WorkflowPhase.Planning, stage = "planning", progress = 0.40f)
        /**
         * Writing adds the phase change and then one progress event reporting one section written
         * out of the document's heading count. With the English sample that is 1 of 6.
         */
        val writingEvents: List<SessionEvent> = planningEvents + createPhaseEvent(
            WorkflowPhase.Writing,
            stage = "writing",
            progress = 0.55f,
        ) + createDocumentProgressEvent(partialSections = 1)
        /**
         * The delivered event takes its index from "checking", so it reports stage WRITING with
         * stage index 4 under the default order. The closing Complete event then maps to CHECKING
         * at the same index. With lateStageNames both resolve to index 1.
         */
        val checkingEvents: List<SessionEvent> = writingEvents +
            createDocumentDeliveredEvent(stage = "checking") +
            createPhaseEvent(WorkflowPhase.Complete, stage = "checking", progress = 1.0f)

        /** A run that has just entered writing. */
        val writingDocumentEvents: List<SessionEvent> = listOf(
            startEvent,
            createPhaseEvent(WorkflowPhase.Writing, stage = "writing", progress = 0.55f),
            createDocumentProgressEvent(partialSections = 1),
        )

        /** A run that has just started answering. */
        val answerEvents: List<SessionEvent> = listOf(
            startEvent,
            SessionEvent(
                type = SessionEventType.WORKFLOW_PHASE_CHANGED,
                workflowPhase = "ANSWER",
            ),
            SessionEvent(
                type = SessionEventType.ANSWER_PROGRESS,
                partial = document.firstParagraph,
                workflowPhase = "ANSWER",
            ),
        )
    }

    /** English. */
    val englishSample: SampleDocument = SampleDocument(
        request = "Write a short guide on how cities adapt to extreme heat.",
        title = "How Cities Learn to Live With Extreme Heat",
        headings = listOf(
            "Why heat is the quiet disaster",
            "Shade, water and the street",
            "Buildings that keep the heat out",
            "Who is most at risk",
            "What a heat plan contains",
            "Where to start",
        ),
        firstParagraph = "Heat waves kill more people than floods and storms combined, yet " +
            "they leave no rubble behind. The damage hides in hospital admissions, in lost " +
            "working hours and in the apartments of people who live alone.",
        secondParagraph = "The cheapest cooling is the oldest: trees, awnings and water. A street " +
            "with a full canopy can be several degrees cooler than the bare road one block away.",
    )

    /** Ukrainian, in Cyrillic script. */
    val ukrainianSample: SampleDocument = SampleDocument(
        request = "Напиши короткий посібник про те, як міста пристосовуються до сильної спеки.",
        title = "Як міста вчаться жити зі спекою",
        headings = listOf(
            "Чому спека — тиха катастрофа",
            "Тінь, вода і вулиця",
            "Будинки, що не впускають спеку",
            "Хто ризикує найбільше",
            "Що містить план дій",
            "З чого почати",
        ),
        firstParagraph = "Хвилі спеки забирають більше життів, ніж повені та буревії разом, але " +
            "не залишають після себе руїн. Шкода ховається в лікарняних записах, у втрачених " +
            "робочих годинах і в квартирах людей, які живуть самі.",
        secondParagraph = "Найдешевше охолодження — найдавніше: дерева, навіси та вода. Вулиця " +
            "з густими кронами буває на кілька градусів прохолоднішою за голу дорогу за квартал " +
            "від неї.",
    )

    /** German, with long compound words. */
    val germanSample: SampleDocument = SampleDocument(
        request = "Schreib einen kurzen Leitfaden dazu, wie Städte sich an extreme Hitze anpassen.",
        title = "Wie Städte lernen, mit extremer Hitze zu leben",
        headings = listOf(
            "Warum Hitze die stille Katastrophe ist",
            "Schatten, Wasser und die Straße",
            "Gebäude, die die Hitze draußen halten",
            "Wer am stärksten gefährdet ist",
            "Was ein Hitzeaktionsplan enthält",
            "Womit man anfängt",
        ),
        firstParagraph = "Hitzewellen fordern mehr Menschenleben als Überschwemmungen und Stürme " +
            "zusammen und hinterlassen doch keine Trümmer. Der Schaden verbirgt sich in " +
            "Krankenhausaufnahmen, in verlorenen Arbeitsstunden und in den Wohnungen allein " +
            "lebender Menschen.",
        secondParagraph = "Die günstigste Kühlung ist die älteste: Bäume, Markisen und Wasser. " +
            "Eine Straße mit dichtem Blätterdach kann mehrere Grad kühler sein als die kahle " +
            "Fahrbahn einen Block weiter.",
    )

    /** Arabic, a right-to-left script. */
    val arabicSample: SampleDocument = SampleDocument(
        request = "اكتب دليلًا قصيرًا عن كيفية تكيّف المدن مع الحرّ الشديد.",
        title = "كيف تتعلّم المدن العيش مع الحرّ الشديد",
        headings = listOf(
            "لماذا يُعدّ الحرّ كارثة صامتة",
            "الظل والماء والشارع",
            "مبانٍ تُبقي الحرّ في الخارج",
            "من هم الأكثر عرضة للخطر",
            "ماذا تتضمّن خطة مواجهة الحرّ",
            "من أين نبدأ",
        ),
        firstParagraph = "تودي موجات الحرّ بحياة عدد من الناس يفوق ضحايا الفيضانات والعواصف " +
            "معًا، ومع ذلك لا تترك وراءها أنقاضًا. يختبئ الضرر في سجلات المستشفيات وفي " +
            "ساعات العمل الضائعة وفي بيوت من يعيشون وحدهم.",
        secondParagraph = "أرخص وسائل التبريد هي أقدمها: الأشجار والمظلات والماء. قد يكون " +
            "الشارع \u0627\u0644\u0645\u0638\u0644\u064e\u0651\u0644 بالأشجار أبرد بعدة درجات من الطريق المكشوف المجاور له.",
    )

    /** Research progress over six well-known hosts. */
    val webSources: WebSourcesProgress = WebSourcesProgress(
        read = 17,
        sites = listOf(
            "who.int",
            "epa.gov",
            "nature.com",
            "c40.org",
            "thelancet.com",
            "climate.copernicus.eu",
        ).map { WebSite(it) },
    )
}
