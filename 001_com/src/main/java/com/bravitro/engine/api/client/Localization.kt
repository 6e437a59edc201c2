/*
 * Supplies the user-visible strings for one Language: stringsFor maps each enum entry to a newly
 * built Copy of fixed labels plus two lists of phrases. The phrases hold the literal token kept in
 * appPlaceholder, and nothing here replaces it, so a caller must swap that token for an app name
 * before showing a phrase. All text is written as literals in code, so any change of wording is an
 * edit to this object.
 */
package com.bravitro.engine.api.client

import com.bravitro.engine.api.i18n.Language

/**
 * Keeps no mutable state; every call to stringsFor builds its result from literals alone.
 */
object Localization {
  /**
   * The phrase literals below spell out this same text rather than refer to the constant, so
   * changing its value without editing every phrase would leave a token that no longer matches it.
   */
  const val appPlaceholder = "{app}"

  /**
   * One language's full set of strings. As a data class, two Copy values built from the same
   * literals are equal, so callers can compare the results of separate stringsFor calls even
   * though each call makes a new instance.
   */
  data class Copy(
    val newRequest: String,
    val askQuestion: String,
    val lastChat: String,
    val requestParameter: String,
    val questionParameter: String,
    val shareAdded: String,
    val newRequestPhrases: List<String>,
    val askPhrases: List<String>,
  )

  /**
   * The when is an expression with no else branch, so the compiler requires a branch for every
   * Language entry. Adding an entry to Language will not compile until a Copy is written for it
   * here. Each shown branch gives two newRequestPhrases and two askPhrases.
   */
  fun stringsFor(language: Language): Copy = when (language) {
    /**
     * Here the token ends each phrase, so "Ask {app}" becomes "Ask X" once a caller replaces
     * "{app}" with "X".
     */
    Language.ENGLISH -> Copy(
      newRequest = "New request",
      askQuestion = "Ask a question",
      lastChat = "Last chat",
      requestParameter = "Request",
      questionParameter = "Question",
      shareAdded = "Added to a new request. Tap to open it.",
      newRequestPhrases = listOf("New request in {app}", "Start a request in {app}"),
      askPhrases = listOf("Ask {app}", "Ask {app} a question"),
    )
    Language.RUSSIAN -> Copy(
      newRequest = "Новый запрос",
      askQuestion = "Задать вопрос",
      lastChat = "Последний чат",
      requestParameter = "Запрос",
      questionParameter = "Вопрос",
      shareAdded = "Добавлено в новый запрос. Нажмите, чтобы открыть его.",
      newRequestPhrases = listOf("Новый запрос в {app}", "Начать запрос в {app}"),
      askPhrases = listOf("Спросить {app}", "Задать вопрос {app}"),
    )
    Language.UKRAINIAN -> Copy(
      newRequest = "Новий запит",
      askQuestion = "Поставити запитання",
      lastChat = "Останній чат",
      requestParameter = "Запит",
      questionParameter = "Запитання",
      shareAdded = "Додано до нового запиту. Торкніться, щоб відкрити його.",
      newRequestPhrases = listOf("Новий запит у {app}", "Почати запит у {app}"),
      askPhrases = listOf("Запитати {app}", "Поставити запитання {app}"),
    )
    Language.GERMAN -> Copy(
      newRequest = "Neue Anfrage",
      askQuestion = "Eine Frage stellen",
      lastChat = "Letzter Chat",
      requestParameter = "Anfrage",
      questionParameter = "Frage",
      shareAdded = "Zu einer neuen Anfrage hinzugefügt. Tippe, um sie zu öffnen.",
      newRequestPhrases = listOf("Neue Anfrage in {app}", "Anfrage in {app} starten"),
      askPhrases = listOf("{app} fragen", "{app} eine Frage stellen"),
    )
    Language.FRENCH -> Copy(
      newRequest = "Nouvelle demande",
      askQuestion = "Poser une question",
      lastChat = "Dernier chat",
      requestParameter = "Demande",
      questionParameter = "Question",
      shareAdded = "Ajouté à une nouvelle demande. Touchez pour l’ouvrir.",
      newRequestPhrases = listOf("Nouvelle demande dans {app}", "Commencer une demande dans {app}"),
      askPhrases = listOf("Demander à {app}", "Poser une question à {app}"),
    )
    Language.SPANISH -> Copy(
      newRequest = "Nueva petición",
      askQuestion = "Hacer una pregunta",
      lastChat = "Último chat",
      requestParameter = "Petición",
      questionParameter = "Pregunta",
      shareAdded = "Añadido a una nueva petición. Toca para abrirla.",
      newRequestPhrases = listOf("Nueva petición en {app}", "Empezar una petición en {app}"),
      askPhrases = listOf("Preguntar a {app}", "Hacer una pregunta a {app}"),
    )
    Language.PORTUGUESE -> Copy(
      newRequest = "Novo pedido",
      askQuestion = "Fazer uma pergunta",
      lastChat = "Último chat",
      requestParameter = "Pedido",
      questionParameter = "Pergunta",
      shareAdded = "Adicionado a um novo pedido. Toque para abri-lo.",
      newRequestPhrases = listOf("Novo pedido no {app}", "Começar um pedido no {app}"),
      askPhrases = listOf("Perguntar ao {app}", "Fazer uma pergunta ao {app}"),
    )
    Language.ITALIAN -> Copy(
      newRequest = "Nuova richiesta",
      askQuestion = "Fai una domanda",
      lastChat = "Ultima chat",
      requestParameter = "Richiesta",
      questionParameter = "Domanda",
      shareAdded = "Aggiunto a una nuova richiesta. Tocca per aprirla.",
      newRequestPhrases = listOf("Nuova richiesta in {app}", "Inizia una richiesta in {app}"),
      askPhrases = listOf("Chiedi a {app}", "Fai una domanda a {app}"),
    )
    Language.DUTCH -> Copy(
      newRequest = "Nieuw verzoek",
      askQuestion = "Een vraag stellen",
      lastChat = "Laatste chat",
      requestParameter = "Verzoek",
      questionParameter = "Vraag",
      shareAdded = "Toegevoegd aan een nieuw verzoek. Tik om het te openen.",
      newRequestPhrases = listOf("Nieuw verzoek in {app}", "Begin een verzoek in {app}"),
      askPhrases = listOf("Vraag het {app}", "Stel {app} een vraag"),
    )
    Language.POLISH -> Copy(
      newRequest = "Nowe polecenie",
      askQuestion = "Zadaj pytanie",
      lastChat = "Ostatni czat",
      requestParameter = "Polecenie",
      questionParameter = "Pytanie",
      shareAdded = "Dodano do nowego polecenia. Stuknij, aby je otworzyć.",
      newRequestPhrases = listOf("Nowe polecenie w {app}", "Zacznij polecenie w {app}"),
      askPhrases = listOf("Zapytaj {app}", "Zadaj pytanie {app}"),
    )
    /**
     * The token leads these phrases, as in "{app} ile yeni istek", so the replacement has to find
     * the token wherever it sits and cannot assume it comes last.
     */
    Language.TURKISH -> Copy(
      newRequest = "Yeni istek",
      askQuestion = "Soru sor",
      lastChat = "Son sohbet",
      requestParameter = "İstek",
      questionParameter = "Soru",
      shareAdded = "Yeni bir isteğe eklendi. Açmak için dokunun.",
      newRequestPhrases = listOf("{app} ile yeni istek", "{app} ile istek başlat"),
      askPhrases = listOf("{app} uygulamasına sor", "{app} uygulamasına soru sor"),
    )
    /**
     * The token is joined straight to the following text with no space, as in "{app}に聞く". A plain
     * substring replacement keeps that spacing, giving "Xに聞く" for the name "X".
     */
    Language.JAPANESE -> Copy(
      newRequest = "新しいリクエスト",
      askQuestion = "質問する",
      lastChat = "最近のチャット",
      requestParameter = "リクエスト",
      questionParameter = "質問",
      shareAdded = "新しいリクエストに追加しました。タップして開きます。",
      newRequestPhrases = listOf("{app}で新しいリクエスト", "{app}でリクエストを始める"),
      askPhrases = listOf("{app}に聞く", "{app}に質問する"),
    )
    Language.KOREAN -> Copy(
      newRequest = "새 요청",
      askQuestion = "질문하기",
      lastChat = "최근 채팅",
      requestParameter = "요청",
      questionParameter = "질문",
      shareAdded = "새 요청에 추가했어요. 탭하여 열어 보세요.",
      newRequestPhrases = listOf("{app}에서 새 요청", "{app}에서 요청 시작"),
      askPhrases = listOf("{app}에 물어보기", "{app}에 질문하기"),
    )
    Language.CHINESE -> Copy(
      newRequest = "新请求",
      askQuestion = "提个问题",
      lastChat = "最近的对话",
      requestParameter = "请求",
      questionParameter = "问题",
      shareAdded = "已添加到新请求。轻点即可打开。",
      newRequestPhrases = listOf("在{app}中新建请求", "在{app}中开始请求"),
      askPhrases = listOf("问{app}", "向{app}提问"),
    )
    /**
     * These strings are right-to-left, while "{app}" and a Latin app name run left-to-right, so
     * the order shown on screen depends on how the text renderer handles mixed directions.
     */
    Language.ARABIC -> Copy(
      newRequest = "طلب جديد",
      askQuestion = "اطرح سؤالًا",
      lastChat = "آخر محادثة",
      requestParameter = "الطلب",
      questionParameter = "السؤال",
      shareAdded = "أُضيف إلى طلب جديد. اضغط لفتحه.",
      newRequestPhrases = listOf("طلب جديد في {app}", "ابدأ طلبًا في {app}"),
      askPhrases = listOf("اسأل {app}", "اطرح سؤالًا على {app}"),
    )
  }
}
