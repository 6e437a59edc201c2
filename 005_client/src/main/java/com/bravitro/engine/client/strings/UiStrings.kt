/*
 * Maps every UiText key to the Spanish string the client shows for it, through one when expression
 * inside labelFor. The when is used as an expression with no else branch, so Kotlin requires it to
 * cover every UiText value, and a new key fails to compile until a Spanish branch is added here.
 * Most branches return literal text. A few delegate to PolicyMessages or PersonalDetailsOptions
 * with Language.SPANISH, so that wording is defined elsewhere. Many values are templates: they
 * hold java.util.Formatter-style placeholders (%s, %d, %1$s), and some pack two plural forms as
 * one=…|other=…, so the returned text is not always ready to display as it stands.
 */
package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.policy.PolicyMessages
import com.bravitro.engine.api.quiz.PersonalDetailsOptions

/** Spanish display labels for [UiText]. */
internal object UiStrings {

    /**
     * Looks the key up directly, with no state, caching or locale check; Spanish is fixed by this
     * object, not by the argument. For keys whose value has placeholders or plural forms, the
     * result is the raw template with nothing filled in or chosen. Only plain labels such as
     * CANCEL or SAVE come back ready to show.
     */
    fun labelFor(text: UiText): String =
        when (text) {
            // Five depth tiers, from MINIMAL to FULL, each map to one word. Four are adjectives,
            // while CONSIDER maps to a noun meaning reflection. Keep these single words so they
            // fit wherever a tier name is listed.
            UiText.DEPTH_TIER_MINIMAL -> "Mínimo"
            UiText.DEPTH_TIER_LIGHT -> "Ligero"
            UiText.DEPTH_TIER_STANDARD -> "Estándar"
            UiText.DEPTH_TIER_CONSIDER -> "Reflexión"
            UiText.DEPTH_TIER_FULL -> "Completo"
            // A fixed sentence with no argument. RUN_ACTIVE_IN_CHAT further down covers a similar
            // situation but names the busy chat through %s.
            UiText.ERROR_SESSION_ACTIVE ->
                "Un chat de este proyecto sigue en curso. Ábrelo o detenlo para empezar de nuevo."
            UiText.FILE_NO_LONGER_ON_SERVER -> "Ya no está en nuestro servidor"
            UiText.PRIVACY_TITLE -> "Privacidad"
            UiText.PRIVACY_SUMMARY_TITLE -> "Tus datos, en pocas palabras"
            // Paragraphs are separated by literal \n\n escapes inside one value, so the line
            // breaks belong to the text itself. The text states a 24-hour window for files leaving
            // the servers. PRIVACY_KEEP_BODY and RESUME_FILES_EXPIRED repeat that figure as plain
            // text, so changing the period means editing each of them.
            UiText.PRIVACY_SUMMARY_BODY ->
                "Kvinta es obra de un pequeño desarrollador independiente. No queremos tus datos, no los vendemos y no te rastreamos.\n\nSin anuncios, y la aplicación en sí no envía analítica.\n\nNo entrenamos IA con tus datos. En los modelos que nuestro proveedor de IA ejecuta directamente, tus datos nunca se usan para entrenar y no se almacenan después de procesarse, salvo las imágenes terminadas, que conserva durante poco tiempo. La velocidad Investigación y las Imágenes mejoradas proceden cada una de un proveedor externo a través de nuestro proveedor de IA, con sus propias condiciones, que se explican más abajo.\n\nTus chats y archivos se cifran durante su envío a nosotros y en nuestros servidores.\n\nLos archivos salen de nuestros servidores en un plazo de 24 horas desde su último uso."
            UiText.PRIVACY_KEEP_TITLE -> "Qué conservamos"
            // Six paragraphs joined by \n\n. The body refers to screens by the exact Spanish
            // labels that SETTINGS_PROFILE ("Perfil y personalización") and SETTINGS ("Ajustes")
            // return. Renaming those labels leaves this body pointing at names that no longer
            // appear in the app.
            UiText.PRIVACY_KEEP_BODY ->
                "Los archivos que adjuntas y los archivos que crea Kvinta, como las imágenes, salen de nuestros servidores en un plazo de 24 horas desde su último uso, salvo que una solicitud aún los necesite; tu dispositivo conserva su copia.\n\nEl texto de tus chats, incluidos los documentos que escribe Kvinta, se almacena cifrado hasta que eliminas el chat o tu cuenta.\n\nLas copias de las respuestas de la IA pueden conservarse cifradas durante una hora, para responder al instante a una solicitud repetida.\n\nLo que rellenas en Perfil y personalización se almacena cifrado y se entrega a la IA con cada una de tus solicitudes, hasta que lo cambias o eliminas tu cuenta.\n\nConservamos los registros de tu cuenta y tus compras para gestionar tu suscripción.\n\nElimina un chat desde la lista de chats, o tu cuenta en Ajustes."
            UiText.PRIVACY_WORK_TITLE -> "Quién hace el trabajo"
            // Uses the positional placeholders %1$s, %3$s and %4$s but never %2$s. With
            // Formatter's explicit indices, the caller still has to supply at least four arguments
            // in the same order AI_CONSENT_BODY uses; an argument that is never referenced is
            // ignored. %1$s and %4$s each appear more than once and reuse the same argument, so it
            // is passed only once. Going by the sentences, %3$s is the web-search recipient and
            // %4$s the voice transcriber.
            UiText.PRIVACY_WORK_BODY ->
                "Redacción y respuestas: modelos abiertos creados en EE. UU., ejecutados directamente por %1\$s en EE. UU. Tus datos no se almacenan después de procesarse y nunca se usan para entrenar.\n\nLectura de fotos y documentos escaneados: un modelo abierto ejecutado directamente por %1\$s en EE. UU. Tus datos no se almacenan después de procesarse y nunca se usan para entrenar.\n\nVelocidad Investigación: una copia más rápida del mismo modelo abierto, de un proveedor externo a través de nuestro proveedor de IA, con sus propias condiciones. El compromiso de nuestro proveedor de IA de no almacenar tus datos ni entrenar con ellos no se aplica a este caso.\n\nEntrada de voz: se graba y, cuando terminas, se envía a %4\$s para transcribirla, o a %1\$s en EE. UU. si %4\$s no puede transcribirla.\n\nBúsqueda web: %3\$s, que conserva las consultas de búsqueda hasta 90 días."
            // Android has its own key and iOS has another, PRIVACY_ON_DEVICE_AI_IOS, instead of
            // one key with a platform argument. The caller chooses between the two.
            UiText.PRIVACY_ON_DEVICE_AI_ANDROID ->
                "IA en el dispositivo: en los teléfonos Android compatibles, algunos pasos pequeños, como poner nombre a un chat nuevo, usan la IA integrada de Google en el dispositivo (Gemini Nano), según los términos de Google. Tu texto se queda en el teléfono en estos pasos. Google puede recibir datos de diagnóstico y de uso sobre la propia función, como el modelo del dispositivo, la versión de la aplicación, los tiempos, los idiomas y los códigos de error, junto con un identificador de esta instalación."
            // Shorter than the Android text: it has no sentence about diagnostic or usage data
            // going to the platform vendor.
            UiText.PRIVACY_ON_DEVICE_AI_IOS ->
                "IA en el dispositivo: en los iPhone con Apple Intelligence, algunos pasos pequeños, como poner nombre a un chat nuevo, usan la IA integrada de Apple en el dispositivo, según los términos de Apple. Tu texto se queda en el teléfono en estos pasos."
            UiText.PRIVACY_PICTURES_TITLE -> "Imágenes"
            // %1$s appears twice and resolves to the same first argument both times. It fills the
            // same "run directly by" role as %1$s in PRIVACY_WORK_BODY.
            UiText.PRIVACY_PICTURES_BODY ->
                "Imágenes estándar: un modelo creado por Black Forest Labs en Alemania, ejecutado directamente por %1\$s en EE. UU. Tu solicitud no se almacena después de procesarse y nunca se usa para entrenar; %1\$s conserva la imagen terminada durante poco tiempo."
            UiText.PRIVACY_ENHANCED_TITLE -> "Imágenes mejoradas"
            // Two paragraphs. The second says enhanced images stay off until the user turns them
            // on. PRIVACY_ENHANCED_TURN_ON just below is the short label for that action.
            UiText.PRIVACY_ENHANCED_BODY ->
                "Las Imágenes mejoradas son más nítidas y representan mejor los textos. Proceden de un proveedor externo a través de nuestro proveedor de IA, que trata tu solicitud de imagen y las fotos de referencia que incluyas según sus propias condiciones. El compromiso de nuestro proveedor de IA de no almacenar tus datos ni entrenar con ellos no se aplica a este caso.\n\nLas Imágenes mejoradas están desactivadas hasta que las activas, y puedes desactivarlas en cualquier momento en Ajustes."
            UiText.PRIVACY_ENCRYPTION_TITLE -> "Cifrado y seguridad"
            // Describes encryption with a key held on the servers and says plainly that it is not
            // end-to-end. This text is shown to users as a statement of fact, so it must change
            // whenever the storage scheme changes.
            UiText.PRIVACY_ENCRYPTION_BODY ->
                "Todo se transmite mediante conexiones cifradas.\n\nLos chats se cifran en nuestra base de datos y los archivos en nuestro almacenamiento de archivos, con una clave que guardan nuestros servidores. Esto los protege si se roba la base de datos o el almacenamiento de archivos; no es cifrado de extremo a extremo."
            UiText.PRIVACY_SECURITY_LINK -> "Cómo protegemos tus datos"
            UiText.PRIVACY_CHECKED_TITLE -> "Con fuentes, no inventado"
            // Two paragraphs. The first covers how links are checked; the second covers claims
            // that are removed or flagged. DOCUMENT_FLAG_UNCONFIRMED and the CHECK_* keys further
            // down use the same ideas.
            UiText.PRIVACY_CHECKED_BODY ->
                "Los enlaces proceden de búsquedas realizadas para tu solicitud, y comprobamos que funcionan antes de mostrártelos.\n\nLas afirmaciones que ninguna fuente confirma se eliminan, y te lo indicamos; las pocas que se conservan para que el documento siga siendo útil están señaladas."
            UiText.PRIVACY_CONTROLS_TITLE -> "Controles"
            // Three imperative sentences, one per control: deleting, revoking the AI permission
            // (the action AI_CONSENT_REVOKE labels), and toggling enhanced images.
            UiText.PRIVACY_CONTROLS_BODY ->
                "Elimina cualquier chat o tu cuenta. Retira el permiso de IA en Ajustes. Activa o desactiva las Imágenes mejoradas."
            UiText.PRIVACY_FULL_POLICY -> "Política de privacidad completa"
            UiText.PRIVACY_DATA_HANDLING -> "Cómo se tratan tus datos"
            UiText.PRIVACY_ENHANCED_TURN_ON -> "Activar"
            // A title and a description joined by an em dash. Unlike PRIVACY_PICTURES_BODY, which
            // takes the host's name through %1$s, this choice text writes the hosting provider's
            // name in directly. A change of provider has to be edited here separately.
            UiText.PICTURES_CHOICE_STANDARD -> "Estándar — creado en Europa, ejecutado por DeepInfra en EE. UU.; nunca se usa para entrenar y la imagen terminada se conserva solo poco tiempo"
            // Same title-dash-description layout as the standard choice above, so the two options
            // read in parallel when shown together.
            UiText.PICTURES_CHOICE_ENHANCED -> "Mejorado — imágenes y textos más nítidos, de un proveedor externo a través de nuestro proveedor de IA, con sus propias condiciones"
            UiText.PROJECT_RECENT_RESULTS -> "Resultados recientes"
            UiText.PROJECT_MATERIALS -> "Materiales"
            UiText.PROJECT_ADD_MATERIALS -> "Añadir materiales"
            UiText.PROJECT_SECTION_UNAVAILABLE -> "No disponible ahora"
            UiText.PROJECT_ADD_FILES -> "Añadir archivos"
            UiText.PROJECT_FILES_EMPTY -> "Aún no hay archivos"
            UiText.PROJECT_ABOUT ->
                "Acerca de este proyecto"
            // The text promises sort orders: Chats newest first, and Files most recently used
            // first. It also says that tapping a file opens its chat while the file's menu opens
            // the file itself. Changing list ordering or tap behaviour makes this description
            // wrong.
            UiText.PROJECT_ABOUT_BODY ->
                "Chats muestra las conversaciones de este proyecto, las más recientes primero. Archivos muestra lo que añadiste y lo que crearon tus chats, los usados más recientemente primero. Toca un archivo para abrir el chat en el que se usó; su menú abre el propio archivo."
            UiText.DETAILS -> "Detalles"
            UiText.READING_FONT -> "Fuente de lectura"
            UiText.TEXT_SIZE -> "Tamaño del texto"
            // Three labels for generic font families (sans-serif, serif, monospace). No specific
            // typeface is named.
            UiText.FONT_SANS -> "Sin serifa"
            UiText.FONT_SERIF -> "Con serifa"
            UiText.FONT_MONO -> "Monoespaciada"
            UiText.REDUCED_MOTION -> "Reducir movimiento"
            UiText.RESET_APPEARANCE -> "Restablecer apariencia"
            UiText.SETTINGS_ACCENT_COLOR -> "Color de acento"
            // Takes one argument, inserted after "Colores de" ("colours of"). The positional form
            // %1$s behaves the same as a plain %s here because there is only one placeholder.
            UiText.ACCENT_ICON -> "Colores de %1\$s"
            UiText.ACCENT_GRAPHITE -> "Grafito"
            UiText.ACCENT_SYSTEM -> "Sistema"
            UiText.BACKGROUND_STYLE -> "Fondo"
            UiText.BACKGROUND_NEUTRAL -> "Neutro"
            UiText.BACKGROUND_TINTED -> "Tintado"
            UiText.CHROME_STYLE -> "Barras y menús"
            UiText.CHROME_BLURRED -> "Desenfocado"
            UiText.CHROME_LIQUID_GLASS -> "Cristal líquido"
            // Twelve named accent colours run from BLUE to YELLOW. Together with GRAPHITE, SYSTEM
            // and CUSTOM they make the full accent set. Each maps to a plain colour word with no
            // argument.
            UiText.ACCENT_BLUE -> "Azul"
            UiText.ACCENT_INDIGO -> "Índigo"
            UiText.ACCENT_PURPLE -> "Morado"
            UiText.ACCENT_PINK -> "Rosa"
            UiText.ACCENT_RED -> "Rojo"
            UiText.ACCENT_ORANGE -> "Naranja"
            UiText.ACCENT_GREEN -> "Verde"
            UiText.ACCENT_MINT -> "Menta"
            // Spanish has no common single word for teal, so the label is a two-word phrase
            // meaning bluish green. That makes it the longest of the colour names.
            UiText.ACCENT_TEAL -> "Verde azulado"
            UiText.ACCENT_CYAN -> "Cian"
            UiText.ACCENT_BROWN -> "Marrón"
            UiText.ACCENT_YELLOW -> "Amarillo"
            UiText.ACCENT_CUSTOM -> "Personalizado"
            // The custom-colour editor's labels: hue, saturation and brightness (an HSB model), a
            // hex code, and three preview captions (button, selected chip, text links).
            UiText.CUSTOM_COLOR_TITLE -> "Color personalizado"
            UiText.CUSTOM_COLOR_HUE -> "Tono"
            UiText.CUSTOM_COLOR_SATURATION -> "Saturación"
            UiText.CUSTOM_COLOR_BRIGHTNESS -> "Brillo"
            UiText.CUSTOM_COLOR_HEX -> "Código hex"
            UiText.CUSTOM_COLOR_PREVIEW_BUTTON -> "Botón"
            UiText.CUSTOM_COLOR_PREVIEW_CHIP -> "Seleccionado"
            UiText.CUSTOM_COLOR_PREVIEW_TEXT -> "Enlaces y botones de texto"
            // Holds two lines separated by \n. The first reads as a title and the second as sample
            // body text. A single-line view would show only the first.
            UiText.READING_PREVIEW ->
                "Vista previa de lectura\nUn espacio cómodo para tus ideas, materiales y trabajos terminados."
            // A single fixed notice with no placeholder. It tells the user the remaining balance
            // stays usable only briefly and has not been reset.
            UiText.SUBSCRIPTION_RENEWAL_PENDING ->
                "La renovación de la suscripción está pendiente. Tu saldo restante sigue disponible brevemente mientras la tienda confirma la renovación; no se ha restablecido."
            UiText.EFFORT_AUTO -> "Auto"
            // Not a literal. The label comes from
            // PersonalDetailsOptions.localizedLeaveGapsLabel(Language.SPANISH), so any wording
            // change belongs there, and this branch stays in step with that options list.
            UiText.QUIZ_LEAVE_GAPS -> PersonalDetailsOptions.localizedLeaveGapsLabel(Language.SPANISH)
            UiText.AI_CONSENT_TITLE -> "Permiso para usar IA"
            // The only consent text that references all four positional arguments. By its
            // sentences, %1$s receives messages and files, %2$s sits in the parentheses after "AI
            // models", %3$s receives search words and %4$s receives voice recordings. The same
            // indices carry the same roles in PRIVACY_WORK_BODY and the voice hints, so those
            // lists line up only if they are built in this order.
            UiText.AI_CONSENT_BODY ->
                "Para responder a tus solicitudes, la app envía tus mensajes, archivos e imágenes a %1\$s (modelos de IA, %2\$s), las palabras de búsqueda a %3\$s y las grabaciones de voz a %4\$s. La política de privacidad enumera todos los destinatarios. ¿Lo permites para tu cuenta en este dispositivo?"
            // The country abbreviation in Spanish form, with internal spaces and periods. The same
            // abbreviation is also written directly into PRIVACY_WORK_BODY and
            // PRIVACY_PICTURES_BODY rather than taken from this key.
            UiText.RECIPIENT_COUNTRY_USA -> "EE. UU."
            UiText.AI_CONSENT_ACCEPT -> "Permitir el procesamiento con IA"
            UiText.AI_CONSENT_REVOKE -> "Retirar el permiso de IA"
            UiText.ONBOARDING_SKIP -> "Omitir"
            // A single short sentence stating that chats need a subscription. It has no
            // placeholder for a plan name or price.
            UiText.ONBOARDING_SUBSCRIPTION -> "Los chats requieren suscripción."
            UiText.ONBOARDING_TAGLINE ->
                "Trabajo terminado, con fuentes."
            UiText.ONBOARDING_GET_STARTED -> "Empezar"
            UiText.ONBOARDING_HAVE_ACCOUNT -> "Ya tengo una cuenta"
            // The title and subtitle split across two source lines only for length. Each value is
            // still a single Kotlin string literal.
            UiText.ONBOARDING_TASK_TITLE ->
                "¿Por dónde empezamos?"
            UiText.ONBOARDING_TASK_SUBTITLE ->
                "Elige una. Tu primer chat empieza ahí."
            UiText.FOUNDING_TITLE -> "Miembros fundadores"
            UiText.FOUNDING_HEADLINE ->
                "Más uso para los primeros suscriptores"
            // States that the extra monthly usage depends on having an active paid plan.
            // FOUNDING_MEMBER_INACTIVE below reflects that condition for a member whose plan is
            // not active.
            UiText.FOUNDING_BENEFIT ->
                "Los miembros fundadores reciben cada mes uso adicional incluido en su plan, mientras tengan un plan de pago activo."
            // Two rung labels, each taking a count through %1$s: "the first N" and "the next N".
            // They are meant to stand side by side as short headings.
            UiText.FOUNDING_RUNG_FIRST -> "Los primeros %1\$s"
            UiText.FOUNDING_RUNG_NEXT -> "Los siguientes %1\$s"
            UiText.FOUNDING_RUNG_EXTRA -> "+%1\$s %"
            // Two positional arguments in reading order: %1$s is the number of places left and
            // %2$s the total for the tier. For example, 12 and 100 give "Quedan 12 de 100 plazas
            // en este nivel".
            UiText.FOUNDING_PLACES_LEFT ->
                "Quedan %1\$s de %2\$s plazas en este nivel"
            UiText.FOUNDING_TIER_FULL -> "Todas las plazas ocupadas"
            // Two rules in two sentences: a place counts once the first payment is confirmed, and
            // a place given up is not counted again.
            UiText.FOUNDING_COUNT_RULE ->
                "Una plaza se ocupa al confirmarse el primer pago de la suscripción. Las plazas que se dejan no vuelven a contarse."
            UiText.FOUNDING_TERMS -> "Condiciones del programa"
            UiText.FOUNDING_PAYWALL_OFFER ->
                "Suscríbete ahora y recibe un %1\$s % más de uso cada mes mientras tu plan esté activo."
            // %1$s comes before the colon and %2$s before the word for credits. With "Plus" and
            // "500" the text reads "Plus: 500 créditos más al mes."
            UiText.FOUNDING_PAYWALL_PLAN_CREDITS ->
                "%1\$s: %2\$s créditos más al mes."
            UiText.FOUNDING_PAYWALL_NO_COUNT ->
                "Los primeros suscriptores reciben hasta un %1\$s % más de uso al mes. Ahora no se pueden mostrar las plazas libres."
            UiText.FOUNDING_CLOSED ->
                "El programa de miembros fundadores ya no admite miembros nuevos."
            // The four founding-member states all take the member number as %1$s. The active and
            // inactive forms add %2$s for the extra percentage, while the review and ended forms
            // take the number alone.
            UiText.FOUNDING_MEMBER ->
                "Miembro fundador n.º %1\$s · %2\$s % más de uso cada mes"
            UiText.FOUNDING_MEMBER_INACTIVE ->
                "Miembro fundador n.º %1\$s · %2\$s % más de uso en cada mes con un plan activo"
            UiText.FOUNDING_MEMBER_REVIEW ->
                "Miembro fundador n.º %1\$s · El uso adicional está en pausa mientras se revisa un reembolso."
            UiText.FOUNDING_MEMBER_ENDED ->
                "La plaza de miembro fundador n.º %1\$s ha terminado."
            // Returns a single period, which is the digit-group separator in Spanish number
            // writing (1.000 for one thousand). The value is a symbol, not a sentence.
            UiText.FOUNDING_DIGIT_GROUP -> "."
            // Six first-task labels, from FIRST_TASK_ASK to FIRST_TASK_PICTURE. Each has a
            // matching *_STARTER key below that holds the opening words of a request.
            UiText.FIRST_TASK_ASK -> "Responder una pregunta, con fuentes"
            UiText.FIRST_TASK_WRITE -> "Escribir una carta o un documento"
            UiText.FIRST_TASK_FORM -> "Rellenar un formulario desde una foto"
            UiText.FIRST_TASK_COMPARE -> "Comparar gastos o préstamos"
            UiText.FIRST_TASK_JOBS -> "Buscar ofertas de empleo, con enlaces"
            UiText.FIRST_TASK_PICTURE -> "Crear una imagen"
            // Each starter ends with a trailing space, after a colon or after a word, so that text
            // written next continues the sentence. Trimming that space would join the next word
            // onto the last word here.
            UiText.FIRST_TASK_ASK_STARTER -> "Averigua, con fuentes: "
            UiText.FIRST_TASK_WRITE_STARTER -> "Escribe una carta a "
            UiText.FIRST_TASK_FORM_STARTER ->
                "Rellena el formulario de la foto adjunta con estos datos: "
            UiText.FIRST_TASK_COMPARE_STARTER ->
                "Compara estas ofertas y calcula cuál sale más barata: "
            UiText.FIRST_TASK_JOBS_STARTER -> "Busca ofertas de empleo de "
            UiText.FIRST_TASK_PICTURE_STARTER -> "Crea una imagen de "
            // One argument, the subject of the question "how should %1$s create images?".
            // PICTURES_CHOICE_STANDARD and PICTURES_CHOICE_ENHANCED are the two answers.
            UiText.PICTURES_CHOICE_TITLE -> "¿Cómo debe crear imágenes %1\$s?"
            UiText.PICTURES_CHOICE_BODY ->
                "Te lo preguntamos una vez, antes de tu primera imagen. Puedes cambiarlo en Ajustes."
            UiText.SNAPSHOT_COPY_NOTE -> "Se muestra una copia guardada en este dispositivo."
            // Chat state lines follow one pattern: a short state, a colon, then what it means for
            // the user. READ_ONLY and READY are the exceptions and have no colon.
            UiText.CHAT -> "Chat"
            UiText.RUN_STARTING -> "Iniciando…"
            UiText.CHAT_READY -> "Listo para tu mensaje"
            UiText.CHAT_WORKING -> "Trabajando…"
            UiText.CHAT_WAITING_FOR_ANSWERS -> "Esperando tus respuestas"
            UiText.CHAT_COMPLETE -> "Terminado: puedes seguir preguntando"
            UiText.CHAT_STOPPED -> "Detenido: no hay nada en curso"
            UiText.CHAT_FAILED -> "Interrumpido: necesita tu atención"
            UiText.CHAT_RECONNECTING -> "Se perdió la conexión: comprobando el progreso"
            UiText.CHAT_READ_ONLY -> "Conversación de solo lectura"
            // Five short notification texts, each a complete sentence ending in a period and none
            // with an argument.
            UiText.NOTIFY_QUESTION -> "Tu solicitud está esperando una respuesta."
            UiText.NOTIFY_INPUT_NEEDED -> "Tu solicitud necesita tu respuesta."
            UiText.NOTIFY_READY -> "Tu resultado está listo."
            UiText.NOTIFY_STOPPED -> "Tu solicitud se detuvo: abre la app para ver por qué."
            UiText.NOTIFY_BUDGET -> "Tu solicitud se pausó: se agotó la asignación."
            // Three composer texts: a note hint while work runs, a sending label, and a follow-up
            // prompt.
            UiText.COMPOSER_WORKING -> "Añade una nota"
            UiText.COMPOSER_STARTING -> "Enviando…"
            UiText.COMPOSER_FOLLOW_UP -> "Otra pregunta"
            UiText.CHATS -> "Chats"
            UiText.PROJECT -> "Proyecto"
            UiText.PROJECTS -> "Proyectos"
            UiText.REQUEST -> "Solicitud"
            UiText.ANSWER -> "Respuesta"
            UiText.DOCUMENT -> "Documento"
            UiText.DELIVERABLES -> "Entregables"
            UiText.SYSTEM_FILES -> "Archivos del sistema"
            UiText.SYSTEM_FILES_TOGGLE -> "Mostrar archivos del sistema"
            // %d requires an integral argument (Int, Long and the like). With Formatter, passing a
            // String or Double to %d throws IllegalFormatConversionException, unlike %s, which
            // accepts any value.
            UiText.SYSTEM_FILES_COUNT -> "%d ocultos"
            UiText.EMPTY_DELIVERABLES -> "Aún no hay documentos"
            UiText.FILES -> "Archivos"
            UiText.NO_FILES_YET ->
                "Aquí aparecen tus archivos adjuntos y los documentos que genera este chat."
            UiText.YOUR_FILES -> "Tus archivos"
            UiText.FILES_MEDIA -> "Imágenes y audio de este chat"
            UiText.EARLIER_DOCUMENTS -> "Documentos anteriores de este proyecto"
            UiText.UPLOAD_NOW -> "Subir ahora"
            // Both plural forms live in one value as one=…|other=…, and each form carries its own
            // %d. Formatting the whole value without first picking a form would print both forms
            // and the markers. For Spanish, the one= form reads correctly for a count of 1 ("Se
            // subió 1 archivo.") and other= for counts such as 0 or 3 ("Se subieron 3 archivos.").
            UiText.UPLOAD_NOW_DONE -> "one=Se subió %d archivo.|other=Se subieron %d archivos."
            UiText.UPLOAD_NOW_UNCHANGED -> "Ya está todo subido."
            // A fixed instruction, shown in place of a failure, asking the user to wait until
            // current work ends before uploading.
            UiText.UPLOAD_BUSY ->
                "Espera a que termine el trabajo en curso antes de subir archivos."
            UiText.OPEN_FOLDER -> "Abrir carpeta"
            UiText.REFRESH_FILES -> "Actualizar archivos"
            UiText.FILE_STATUS_UPLOADED -> "Subido"
            UiText.FILE_STATUS_NOT_UPLOADED -> "Aún no se ha subido"
            // The parenthetical gives the reason a file is server-only (it was added from another
            // device). No argument is needed.
            UiText.FILE_STATUS_CLOUD_ONLY -> "Solo en el servidor (añadido desde otro dispositivo)"
            // Takes one %s after the colon. The two lower-case fragments below,
            // FILE_STATUS_REFUSED_SERVER and FILE_STATUS_WITHHELD, are worded to complete that
            // clause. FILE_STATUS_REFUSED_SHORT is the variant without a reason.
            UiText.FILE_STATUS_REFUSED -> "No se pudo subir: %s"
            UiText.FILE_STATUS_REFUSED_SHORT -> "No se pudo subir"
            // Lower-case, with no final period, so it reads as the tail of another sentence rather
            // than on its own.
            UiText.FILE_STATUS_REFUSED_SERVER -> "el servidor lo rechazó"
            // Also a lower-case fragment with no period. It states that a file that looks like a
            // credential is never uploaded.
            UiText.FILE_STATUS_WITHHELD -> "parece una credencial y nunca se sube"
            UiText.FILE_STATUS_UNKNOWN -> "Estado de subida desconocido"
            UiText.FILE_ON_DEVICE -> "En este dispositivo"
            // The single %s goes inside Spanish inverted question marks: "¿Eliminar informe.pdf?"
            // for the name "informe.pdf".
            UiText.DELETE_FILE_TITLE -> "¿Eliminar %s?"
            UiText.DELETE_FILE_BODY ->
                "El archivo se elimina de la carpeta de este chat en este dispositivo."
            // This checkbox text and the two notes below cover the server copy. The KEPT note
            // reads as the outcome when the server copy stays, and the SERVER_ONLY note reads as
            // the outcome when no local copy exists.
            UiText.DELETE_FILE_ALSO_SERVER -> "Eliminar también la copia del servidor"
            UiText.DELETE_FILE_SERVER_KEPT_NOTE ->
                "El servidor conserva su copia hasta que la próxima subida la reemplace."
            UiText.DELETE_FILE_SERVER_ONLY_NOTE ->
                "Este archivo solo existe en el servidor; al eliminarlo, se borra de allí."
            // Success and failure each take the file name as a single %s.
            UiText.FILE_DELETED -> "Se eliminó %s."
            UiText.FILE_DELETE_FAILED -> "No se pudo eliminar %s."
            // Two sequential %s placeholders are filled in argument order: the first is the file
            // name and the second the reason after the colon. They have no positional indices, so
            // swapping the arguments swaps their places in the sentence.
            UiText.FILE_DELETED_SERVER_KEPT -> "Se eliminó %s de este dispositivo. No se pudo eliminar la copia del servidor: %s"
            UiText.FILE_ACTIONS -> "Acciones del archivo"
            UiText.DOWNLOAD_FILE -> "Descargar en este dispositivo"
            UiText.FILE_STATUS_DOWNLOADING -> "Descargando…"
            // %s is a file name placed at the start of the sentence, so the name appears as given,
            // without an article.
            UiText.FILE_DOWNLOADED -> "%s ya está en tu carpeta."
            UiText.FILE_DOWNLOAD_FAILED -> "No se pudo descargar %s."
            // Plural pair in the one=…|other=… form. Spanish verb and noun both change with the
            // count: "Se descargó 1 archivo…" against "Se descargaron 2 archivos…".
            UiText.FILES_FETCHED_FROM_SERVER ->
                "one=Se descargó %d archivo que añadiste desde otro dispositivo.|other=Se descargaron %d archivos que añadiste desde otro dispositivo."
            UiText.FILE_DELETED_ELSEWHERE -> "%s se eliminó desde otro dispositivo."
            // %s takes a list of names and is followed by a yes/no question.
            // FILES_DELETED_ON_SERVER_REMOVED below reports the count once the user has agreed.
            UiText.FILES_DELETED_ON_SERVER ->
                "Se quitaron de los archivos de este chat en el servidor, así que no se volvieron a enviar: %s. ¿Eliminarlos también aquí?"
            // Plural pair whose %d counts files removed locally. It has no file names, unlike the
            // question above.
            UiText.FILES_DELETED_ON_SERVER_REMOVED ->
                "one=Se eliminó aquí %d archivo que se quitó en el servidor.|other=Se eliminaron aquí %d archivos que se quitaron en el servidor."
            UiText.GO_TO_PROJECT -> "Ir al proyecto"
            UiText.CHOOSE_PROJECT_TITLE -> "¿Qué proyecto?"
            UiText.SKILLS -> "Habilidades"
            // Points the user to the project-level list by the exact text that PROJECT_SKILLS
            // returns ("Habilidades del proyecto"). Renaming that label would make this hint refer
            // to a name that no longer exists.
            UiText.SKILLS_GLOBAL_HINT ->
                "Lo que actives aquí se aplica a todos los chats. Cada proyecto puede activar sus propias habilidades en Habilidades del proyecto."
            UiText.PROJECT_SKILLS -> "Habilidades del proyecto"
            // The %s follows a middle dot, giving a title such as "Habilidades · Tesis".
            UiText.PROJECT_SKILLS_TITLE -> "Habilidades · %s"
            UiText.PROJECT_SKILLS_HINT ->
                "Lo que actives aquí se aplica a todos los chats de este proyecto."
            UiText.PROJECT_FILES_HINT -> "Añade, sube y abre los archivos de este proyecto"
            UiText.PROJECT_CHATS -> "Chats"
            UiText.ALL_FILES -> "Todos los archivos"
            UiText.ALL_FILES_EMPTY ->
                "Aún no hay archivos en este dispositivo. Añade archivos en un chat o en un proyecto y aparecerán aquí."
            // Two sentences. The second tells the user where to see what is already uploaded,
            // which this screen does not show.
            UiText.ALL_FILES_STATUS_NOTE ->
                "Archivos en este dispositivo, por proyecto. El menú de adjuntar de un chat muestra lo que ya está subido."
            // Short chat-list status words. Unlike CHAT_WORKING, "Trabajando" has no ellipsis, so
            // it reads as a status badge.
            UiText.CHAT_STATUS_RUNNING -> "Trabajando"
            UiText.CHAT_STATUS_FAILED -> "Error"
            UiText.CHAT_STATUS_STOPPED -> "Detenido"
            // The two choices when voice recording ends: discard it, or stop and move it into the
            // text box.
            UiText.VOICE_DISCARD -> "Descartar grabación"
            UiText.VOICE_STOP_AND_KEEP -> "Detener y pasarla al cuadro de texto"
            // Phase state labels for a progress rail: done, in progress, waiting, needs your
            // answer, revising, error. PHASE_RAIL_NEXT is lower-case so it can sit beside another
            // label.
            UiText.PHASE_RAIL_TITLE -> "Progreso"
            UiText.PHASE_RAIL_NEXT -> "siguiente"
            UiText.PHASE_COMPLETED -> "Hecho"
            UiText.PHASE_ACTIVE -> "En curso"
            UiText.PHASE_PENDING -> "En espera"
            UiText.PHASE_SUSPENDED -> "Necesita tu respuesta"
            UiText.PHASE_REDAFTING -> "Revisando"
            UiText.PHASE_FAILED -> "Error"
            UiText.REQUEST_DID_NOT_FINISH -> "Esta solicitud no terminó"
            UiText.RECONNECT -> "Reconectar"
            UiText.DISMISS -> "Descartar"
            UiText.ABORT -> "Detener"
            // Title for the stop dialog. The two bodies below differ by situation: the first says
            // finished work is kept, and the second says the request and its open questions both
            // end.
            UiText.ABORT_TITLE -> "¿Detener esta solicitud?"
            UiText.ABORT_BODY ->
                "Lo que ya esté terminado se guarda. Puedes continuar más tarde o enviar algo nuevo."
            UiText.ABORT_BODY_AWAITING_ANSWERS ->
                "Esto termina la solicitud y sus preguntas. Puedes volver a enviarla cuando quieras."
            UiText.CANCEL -> "Cancelar"
            UiText.RETRY -> "Reintentar"
            UiText.RESUME -> "Reanudar"
            UiText.SEND -> "Enviar"
            UiText.APPROVE -> "Aprobar"
            UiText.REJECT -> "Rechazar"
            UiText.CLARIFY -> "Aclarar"
            UiText.STOP -> "Detener"
            UiText.BACK -> "Atrás"
            UiText.NEXT -> "Siguiente"
            // Branch order in the when does not affect results, because each branch matches one
            // distinct constant. WORKFLOW_DECLINED_TITLE sits between connection keys without any
            // effect on either.
            UiText.CONNECTION_LOST_TITLE -> "Se perdió la conexión"
            UiText.WORKFLOW_DECLINED_TITLE -> "Esto no es algo que esta app pueda hacer"
            // Two sentences: it cannot reach the server now, and the work is safe and will resume.
            // It has no retry countdown; OFFLINE_RETRYING_IN carries that.
            UiText.CONNECTION_LOST_BODY ->
                "Ahora mismo no podemos conectar con el servidor. Tu trabajo está a salvo: retomaremos la solicitud en cuanto vuelva la conexión."
            UiText.CONNECTION_RECONNECTING -> "Se perdió la conexión: reconectando…"
            UiText.CONNECTION_SERVER_ERROR ->
                "El servidor tuvo un problema. Reintentando; tu trabajo está a salvo."
            // Each of these failure messages ends with a retry instruction and takes no argument.
            UiText.ACTION_SEND_FAILED ->
                "No se pudo enviar. Inténtalo de nuevo."
            UiText.ACTION_ABORT_FAILED ->
                "No se pudo detener la solicitud. Inténtalo de nuevo."
            UiText.INTERNAL_ERROR ->
                "Algo salió mal en la app. Tu solicitud no se ve afectada."
            // Tells the user to go back and reopen the chat from their list.
            UiText.SESSION_ACCESS_REFUSED ->
                "Este chat no se puede abrir con esta cuenta. Vuelve atrás y ábrelo de nuevo desde tus chats."
            // The composer's placeholder text, inviting the user to write or speak.
            UiText.COMPOSER_PLACEHOLDER -> "Escribe o habla"
            // SETTINGS_WORKFLOW_PICKER_HINT and SETTINGS_ADVANCED_HINT quote this label word for
            // word inside «», so its wording must change together with those two hints.
            UiText.COMPOSER_CHOOSE_COMMAND -> "Elige qué hacer"
            // Ten mode labels, from AUTO to DRAW_IMAGE. Each is a short verb or noun phrase with
            // no argument.
            UiText.MODE_AUTO -> "Automático"
            UiText.MODE_SHORT_ANSWER -> "Respuesta breve"
            UiText.MODE_WRITE -> "Escribir en detalle"
            UiText.MODE_BUILD -> "Crear"
            UiText.MODE_CHANGE -> "Cambiar"
            UiText.MODE_FIX -> "Corregir"
            UiText.MODE_DECIDE -> "Decidir y comparar"
            UiText.MODE_BRAINSTORM -> "Lluvia de ideas"
            UiText.MODE_EXPLORE -> "Explorar e investigar"
            UiText.MODE_DRAW_IMAGE -> "Crear una imagen"
            // Effort-picker texts: a summary for automatic choice, the picker title, and a
            // matching pair to show or hide the speed controls.
            UiText.EFFORT_AUTO_SUMMARY -> "Elige la velocidad por ti"
            UiText.EFFORT_PICKER_TITLE -> "Velocidad"
            UiText.EFFORT_CONTROLS_SHOW -> "Mostrar los controles de velocidad"
            UiText.EFFORT_CONTROLS_HIDE -> "Ocultar los controles de velocidad"
            // %s is placed inside Spanish angle quotes «». The caller passes the bare speed name,
            // without its own quotation marks.
            UiText.EFFORT_SPEED_NEEDS_PLUS -> "«%s» está disponible en Plus y superiores"
            // Two sequential %s placeholders: the first is the name not in the plan, the second
            // the name used instead. Compare DAEMON_LINE_RESEARCH_SPEED_NOT_IN_PLAN, which uses
            // positional indices in reverse order for a similar message.
            UiText.TIER_CLAMPED -> "«%s» no está en tu plan: se usará «%s» en su lugar"
            UiText.YOUR_REQUEST -> "Tu solicitud"
            UiText.SPEC -> "Especificación"
            UiText.PLAN -> "Plan"
            UiText.BUILD_THIS_PLAN -> "Ejecutar este plan"
            UiText.RESUME_FROM_CHECKPOINT -> "Continuar donde se detuvo"
            UiText.STOPPED_TITLE -> "Detuviste esta solicitud"
            UiText.CONTINUE_RUN -> "Continuar"
            UiText.DISCARD_RUN -> "Descartar"
            UiText.RESUMING -> "Reanudando…"
            UiText.FROM_PREVIOUS_RUN -> "de una solicitud anterior"
            UiText.QUALITY_CHECK -> "Control de calidad"
            // Takes the score as %s and prints "/10" after it. The ADVISORY variant adds an em
            // dash and a word marking the score as guidance only.
            UiText.EVALUATION_SCORE -> "Control de calidad: %s/10"
            UiText.EVALUATION_SCORE_ADVISORY -> "Control de calidad: %s/10 — orientativo"
            UiText.WHATS_NEXT_TITLE -> "¿Y ahora qué?"
            UiText.WHATS_NEXT_BODY -> "Elige qué hacer con lo que acabas de crear."
            UiText.EXPORT_TO_FOLDER -> "Guardar en mis archivos"
            // %s is the thing copied, following "Copiar". Unlike COPY_TO_CLIPBOARD, this label
            // takes an argument.
            UiText.COPY_LABEL -> "Copiar %s"
            // The number of minutes goes in as %s, so a pre-formatted string is accepted as well
            // as a number.
            UiText.RUN_STALLED -> "No ha pasado nada en %s min; puede que se haya atascado"
            UiText.PHASE_ELAPSED -> "%s en este paso"
            // Two sequential %s placeholders: the current step first, then the total. For example,
            // 3 and 7 give "Paso 3 de 7".
            UiText.PHASE_POSITION -> "Paso %s de %s"
            UiText.PAYWALL_TITLE -> "Sigue adelante con una suscripción"
            // The subscription pitch: one subscription covers everything on every signed-in
            // device.
            UiText.PAYWALL_SUBTITLE ->
                "Una sola suscripción cubre todo lo que creas aquí, en todos los dispositivos en los que inicies sesión."
            UiText.PAYWALL_CTA -> "Suscribirme"
            UiText.PAYWALL_NOT_NOW -> "Ahora no"
            // The title comes in two variants: this one mentions phone and tablet, and
            // WRITER_PAYWALL_TITLE_DESKTOP mentions the computer.
            UiText.WRITER_PAYWALL_TITLE ->
                "Escribe, investiga y perfecciona, en el móvil y en la tableta."
            UiText.WRITER_PAYWALL_TITLE_DESKTOP ->
                "Escribe, investiga y perfecciona, en tu ordenador."
            // Explains that plans differ by included usage rather than features, and that credits
            // are shared across devices.
            UiText.WRITER_PAYWALL_USAGE ->
                "Todos los planes incluyen las mismas funciones publicadas y se diferencian en el uso incluido. Los créditos se comparten entre tus dispositivos. Los documentos más largos y las investigaciones más profundas usan más créditos."
            // Describes renewal, non-rollover of the balance, added credits, no overage charges,
            // cancellation and non-cashability. PAYWALL_AUTO_RENEW_DISCLOSURE covers automatic
            // renewal again, so the two texts must stay consistent.
            UiText.WRITER_PAYWALL_RENEWAL ->
                "Se renueva cada mes hasta que la canceles. El saldo de tu plan se renueva en cada periodo de facturación y el saldo no usado no se acumula. Los créditos que añadas no caducan y se usan después del saldo mientras tengas un plan. No hay cargos automáticos por exceso. Cancela desde la tienda donde la compraste. Los créditos no se pueden canjear por dinero."
            UiText.CARD_ACTIONS -> "Más acciones"
            UiText.CARD_ACTION_OPEN -> "Abrir"
            UiText.CARD_ACTION_COPY -> "Copiar texto"
            UiText.CARD_ACTION_SHARE -> "Compartir…"
            // Reruns from the last saved point, not from the start, which is different from RETRY.
            UiText.CARD_ACTION_RERUN -> "Reiniciar desde el último punto guardado"
            UiText.NEW_CHAT -> "Nuevo chat"
            // Shown when text came in through a link and asks the user to read it before sending.
            UiText.ENTRY_TEXT_FROM_LINK ->
                "Texto añadido desde un enlace. Léelo antes de enviarlo."
            UiText.OPEN_CHAT -> "Abrir chat"
            UiText.EMPTY_CHATS -> "Aún no hay chats"
            // Returns the same text as NEW_CHAT but under a separate key, so the name of an
            // untitled chat and the new-chat action can be reworded independently.
            UiText.CHAT_UNTITLED -> "Nuevo chat"
            UiText.CHAT_PICK_ONE -> "Elige un chat o empieza uno nuevo"
            UiText.CHAT_FILES_ON_OTHER_DEVICE ->
                "Los archivos que añadiste en otro dispositivo aún no están aquí. Puedes volver a añadirlos en este."
            UiText.PREVIOUS_CHATS -> "Chats anteriores"
            UiText.MENU -> "Menú"
            UiText.REFRESH -> "Actualizar"
            UiText.NEW_PROJECT -> "Nuevo proyecto"
            UiText.EMPTY_PROJECTS -> "Aún no hay proyectos"
            UiText.FILTER_PROJECTS -> "Filtrar proyectos"
            // %s sits inside «» angle quotes, so the caller passes the raw filter text.
            UiText.NO_PROJECTS_MATCH -> "Ningún proyecto coincide con «%s»"
            UiText.PROJECT_EXISTS_TITLE -> "El proyecto ya existe"
            UiText.CREATE_ANYWAY -> "Crear de todos modos"
            UiText.PROJECT_ACTION_FAILED_TITLE -> "No se pudo completar la acción del proyecto"
            // A generic confirm button. Spanish uses "Aceptar" rather than a literal "OK".
            UiText.OK -> "Aceptar"
            UiText.DELETE_PROJECT_TITLE -> "¿Eliminar el proyecto?"
            UiText.DELETE -> "Eliminar"
            UiText.PROJECT_NAME_LABEL -> "Nombre del proyecto"
            // One %s after "Se creará en" ("will be created in").
            UiText.PROJECT_LOCATION_NOTICE -> "Se creará en %s"
            UiText.USE_EXISTING_FOLDER -> "Usar una carpeta existente…"
            UiText.USE_DEFAULT_LOCATION -> "Usar la ubicación predeterminada"
            UiText.CREATE -> "Crear"
            UiText.PROJECT_OPTIONS -> "Opciones del proyecto"
            UiText.ATTACH -> "Adjuntar"
            UiText.ATTACH_PHOTOS -> "Fotos"
            UiText.ATTACH_IMAGES -> "Imágenes"
            UiText.ATTACH_CAMERA -> "Cámara"
            UiText.ATTACH_FILES -> "Archivos"
            // Explains that attaching is blocked until the current request ends. This complements
            // UPLOAD_BUSY.
            UiText.ATTACH_AFTER_RUN ->
                "Podrás añadir archivos cuando termine la solicitud actual."
            UiText.FILE_STATUS_UPLOADING -> "Subiendo…"
            // Reading states for an attached material. "Leída" is feminine, agreeing with a
            // feminine noun, so these words read correctly only next to such a noun.
            UiText.MATERIAL_READ_IN_PROGRESS -> "Leyendo…"
            UiText.MATERIAL_READ_DONE -> "Leída"
            UiText.MATERIAL_READ_PARTLY -> "Leída en parte"
            UiText.MATERIAL_READ_ON_SEND -> "Se leerá al enviar"
            // %s is the name of the file removed from the next message.
            UiText.DETACH_FILE -> "Quitar %s del próximo mensaje"
            UiText.ASK_ABOUT_FILE -> "Preguntar sobre este archivo"
            UiText.FILE_WITH_NEXT_MESSAGE -> "Va con el próximo mensaje"
            UiText.FILES_IN_THIS_CHAT -> "Archivos de este chat"
            // The camera photo name takes one argument after "Foto". ALL_FILES_PICTURE_NAME and
            // ALL_FILES_AUDIO_NAME below follow the same one-argument shape.
            UiText.CAMERA_PHOTO_NAME -> "Foto %s"
            // Two sentences: the files were added but the list of attachments was not saved
            // locally, so the user should mention them in the request before reopening the chat.
            UiText.ATTACHMENTS_NOT_SAVED ->
                "Se añadieron tus archivos, pero la lista de adjuntos no se pudo guardar en este dispositivo. Menciónalos en tu solicitud antes de volver a abrir este chat."
            UiText.FILES_LOADING -> "Cargando archivos"
            UiText.FILES_EMPTY_TITLE -> "Aquí aún no hay nada"
            UiText.FILES_LOAD_FAILED_TITLE -> "No se pudieron cargar los archivos"
            UiText.FILES_LOAD_FAILED_BODY -> "Comprueba tu conexión e inténtalo de nuevo."
            UiText.FILE_OPEN_FAILED ->
                "No se pudo abrir este archivo. Actualiza la lista e inténtalo de nuevo."
            UiText.RUN_FILE_CHANGES -> "Cambios de archivos en esta solicitud"
            // Both run-file labels put the argument after a middle dot, for example "Actualizado ·
            // notas.md".
            UiText.RUN_FILE_UPDATED -> "Actualizado · %s"
            UiText.RUN_FILE_NOT_CHANGED -> "Sin cambios · %s"
            // Plural pair in which both forms write the limit of four PNG or JPEG images as a
            // word, not a placeholder. A change to that limit must be edited into both forms by
            // hand.
            UiText.IMAGE_REFERENCES_LEFT_OUT ->
                "one=%d archivo adjunto no se usó como referencia: solo se admiten hasta cuatro imágenes PNG o JPEG.|other=%d archivos adjuntos no se usaron como referencia: solo se admiten hasta cuatro imágenes PNG o JPEG."
            UiText.PROJECT_NOT_FOUND -> "No se encontró el proyecto"
            UiText.GO_BACK -> "Volver"
            UiText.USE_DEFAULT_FOLDER -> "Usar la carpeta predeterminada"
            UiText.CHOOSE_FOLDER -> "Elegir carpeta…"
            UiText.FILE_PREVIEW_EMPTY -> "Elige un archivo para leerlo aquí"
            UiText.PROGRESS_PERCENT -> "%s% completado"
            UiText.STOP_THIS_CHAT -> "Detener esta solicitud…"
            // Phrased so the user knows the chat stopped early and that opening it resumes where
            // it stopped.
            UiText.LAST_CHAT_FAILED ->
                "El último chat se detuvo antes de tiempo: ábrelo para seguir donde se quedó"
            UiText.START_NEW_CHAT -> "Empezar un chat nuevo"
            UiText.SETTINGS -> "Ajustes"
            UiText.SETTINGS_ACCOUNT -> "Cuenta"
            UiText.SIGN_OUT -> "Cerrar sesión"
            UiText.SIGN_OUT_CONFIRM_TITLE -> "¿Cerrar sesión?"
            // Two outcomes in one sentence pair: chats stay in the account, while documents and
            // files are removed from this device and come back from the account on sign-in.
            UiText.SIGN_OUT_CONFIRM_BODY ->
                "Tus chats se quedan en tu cuenta. Al cerrar sesión se eliminan de este dispositivo los documentos y archivos de esta cuenta; al volver a iniciar sesión recuperas lo que tu cuenta aún conserva."
            UiText.SIGNING_IN -> "Iniciando sesión…"
            // A reassurance for a slow account check, with no argument.
            UiText.ACCOUNT_CHECK_SLOW -> "Confirmar tu cuenta está tardando más de lo normal; seguimos intentándolo."
            UiText.SETTINGS_SUBSCRIPTION -> "Suscripción"
            UiText.MY_SKILLS -> "Mis habilidades"
            // Skills texts: the general hint, the project hint, the empty state, "show more" and a
            // tap-to-edit tip.
            UiText.MY_SKILLS_HINT ->
                "Conocimientos que la app ha ido reuniendo en tus solicitudes. Edítalos aquí y actívalos por proyecto."
            UiText.MY_SKILLS_PROJECT_HINT ->
                "Las habilidades activadas aquí se usan en todos los chats nuevos de este proyecto."
            UiText.MY_SKILLS_EMPTY ->
                "Aún no hay habilidades. Cuando una solicitud necesita conocimientos que no tiene, escribe una habilidad y la guarda aquí."
            UiText.MY_SKILLS_LOAD_MORE -> "Mostrar más"
            UiText.SKILLS_TAP_TO_EDIT_TIP ->
                "Toca una habilidad para leer y editar lo que sabe, o para eliminarla."
            // The body below warns that deletion applies to every project and cannot be undone.
            UiText.SKILL_DELETE_CONFIRM_TITLE -> "¿Eliminar esta habilidad?"
            UiText.SKILL_DELETE_CONFIRM_BODY ->
                "Se eliminará de todos los proyectos y no se podrá recuperar."
            // Editor field labels for a skill: its name, what it is for, and its instructions.
            UiText.SKILL_NAME -> "Nombre"
            UiText.SKILL_DESCRIPTION -> "Para qué sirve"
            UiText.SKILL_BODY -> "Instrucciones"
            UiText.EDIT -> "Editar"
            UiText.SAVE -> "Guardar"
            UiText.LOADING -> "Cargando…"
            UiText.CHAT_OPEN_FAILED -> "No se pudo abrir este chat. Inténtalo de nuevo."
            UiText.RESTORE_PURCHASES -> "Restaurar compras"
            UiText.SETTINGS_APPEARANCE -> "Apariencia"
            UiText.SETTINGS_WORKFLOW_PICKER -> "Elegir tú qué hacer"
            // Quotes COMPOSER_CHOOSE_COMMAND inside «» and describes what happens when the setting
            // is off.
            UiText.SETTINGS_WORKFLOW_PICKER_HINT ->
                "Muestra el menú «Elige qué hacer» sobre el campo de mensaje. Si está desactivado, la app elige por ti en cada solicitud."
            UiText.SETTINGS_APP_LANGUAGE -> "Idioma de la app"
            UiText.THEME_SYSTEM -> "Sistema"
            UiText.THEME_LIGHT -> "Claro"
            UiText.THEME_DARK -> "Oscuro"
            UiText.SETTINGS_OUTPUT_LANGUAGE -> "Idioma de redacción"
            UiText.LANGUAGE -> "Idioma"
            // %s goes inside parentheses after "device language". COUNTRY_DEVICE_DEFAULT uses the
            // same layout for the region.
            UiText.LANGUAGE_DEVICE_DEFAULT -> "Idioma del dispositivo (%s)"
            UiText.OUTPUT_LANGUAGE_FOLLOW_MESSAGE -> "Igual que tu mensaje"
            UiText.SETTINGS_COUNTRY -> "País"
            UiText.COUNTRY_DEVICE_DEFAULT -> "Región del dispositivo (%s)"
            // The setting name "No molestar con preguntas" is quoted inside «» in
            // AFK_CHANGE_FAILED, so the two must change together.
            UiText.SETTINGS_AWAY_MODE -> "No molestar con preguntas"
            UiText.SETTINGS_ENCRYPTION_KEY -> "Clave de cifrado"
            UiText.SETTINGS_LEGAL -> "Información"
            UiText.PRIVACY_POLICY -> "Política de privacidad"
            UiText.TERMS_OF_USE -> "Condiciones de uso"
            UiText.CONTACT_SUPPORT -> "Contactar con soporte"
            UiText.SETTINGS_DOWNLOAD_LATEST -> "Descargar la última versión"
            UiText.MANAGE_SUBSCRIPTION -> "Gestionar suscripción"
            UiText.SETTINGS_PLAN_AND_CREDITS -> "Plan y créditos"
            // Covers automatic monthly renewal, payment through the store account and cancellation
            // in store settings.
            UiText.PAYWALL_AUTO_RENEW_DISCLOSURE ->
                "Las suscripciones se renuevan automáticamente cada mes hasta que las canceles. El pago se carga a tu cuenta de la tienda; puedes cancelar cuando quieras en los ajustes de suscripciones de la tienda."
            UiText.DELETE_ACCOUNT -> "Eliminar cuenta"
            UiText.DELETE_ACCOUNT_CONFIRM_TITLE -> "¿Eliminar tu cuenta?"
            // Lists what deletion removes and notes that an active subscription must be cancelled
            // in the store separately.
            UiText.DELETE_ACCOUNT_CONFIRM_BODY ->
                "Todos los chats, documentos, archivos y habilidades se eliminan de nuestros servidores y se borra tu acceso. Esta acción no se puede deshacer. Una suscripción activa debe cancelarse en los ajustes de tu tienda."
            // The word the user is told to type stays the English DELETE inside an otherwise
            // Spanish sentence. Changing it here changes only the instruction shown, not whatever
            // is compared against it.
            UiText.DELETE_ACCOUNT_TYPE_TO_CONFIRM -> "Escribe DELETE para confirmar"
            UiText.DELETE_ACCOUNT_FAILED ->
                "No se eliminó la cuenta. Comprueba tu conexión e inténtalo de nuevo."
            UiText.RENAME_CHAT -> "Cambiar nombre"
            UiText.DELETE_CHAT -> "Eliminar"
            // Says deletion reaches every device and cannot be undone. DELETE_CHAT is the bare
            // button label "Eliminar".
            UiText.DELETE_CHAT_CONFIRM_BODY ->
                "Este chat y sus documentos se eliminan de todos los dispositivos. Esta acción no se puede deshacer."
            UiText.CHAT_NAME -> "Nombre del chat"
            UiText.CARD_ACTION_LISTEN -> "Escuchar"
            // Points the user to the device's text-to-speech settings and asks them to try again.
            UiText.SPEECH_READER_UNAVAILABLE ->
                "No se pudo iniciar la voz de lectura de este dispositivo. Revisa la conversión de texto a voz en los ajustes del dispositivo y vuelve a intentarlo."
            UiText.CARD_ACTION_STUDIO_VOICE -> "Voz de estudio"
            UiText.CARD_ACTION_SONG -> "Convertir en canción"
            UiText.CARD_ACTION_REPORT -> "Denunciar"
            // Three answer-meta labels, each with one %s: "Profundizar · %s", "Usado: %s" and
            // "Tardó %s".
            UiText.ANSWER_GO_DEEPER -> "Profundizar · %s"
            UiText.ANSWER_META_USED -> "Usado: %s"
            UiText.ANSWER_META_TOOK -> "Tardó %s"
            UiText.REPORT_TITLE -> "Denunciar contenido"
            // A report dialog with five reasons, from OFFENSIVE to OTHER, an optional note field,
            // and send, sent and failed texts.
            UiText.REPORT_BODY -> "¿Qué ocurre? Revisamos cada denuncia."
            UiText.REPORT_REASON_OFFENSIVE -> "Ofensivo o de odio"
            UiText.REPORT_REASON_HARMFUL -> "Dañino o peligroso"
            UiText.REPORT_REASON_SEXUAL -> "Contenido sexual"
            UiText.REPORT_REASON_FALSE -> "Falso o engañoso"
            UiText.REPORT_REASON_OTHER -> "Otro motivo"
            UiText.REPORT_NOTE -> "Detalles (opcional)"
            UiText.REPORT_SEND -> "Enviar denuncia"
            UiText.REPORT_SENT -> "Gracias. Lo revisaremos."
            UiText.REPORT_FAILED ->
                "No se envió la denuncia. Inténtalo de nuevo."
            UiText.CREATE_SONG -> "Crear canción"
            // Audio progress states: preparing (song or narration), composing, reading aloud,
            // saving, ready (song or narration), stopped, interrupted and needs attention. The
            // image states below mirror this set.
            UiText.AUDIO_PREPARING_SONG -> "Preparando tu canción…"
            UiText.AUDIO_PREPARING_NARRATION -> "Preparando la narración…"
            UiText.AUDIO_COMPOSING -> "Componiendo tu canción…"
            UiText.AUDIO_READING -> "Leyendo en voz alta…"
            UiText.AUDIO_SAVING -> "Guardando el audio…"
            UiText.AUDIO_SONG_READY -> "Canción lista"
            UiText.AUDIO_NARRATION_READY -> "Narración lista"
            UiText.AUDIO_STOPPED -> "Detenido"
            UiText.AUDIO_INTERRUPTED -> "Generación interrumpida"
            UiText.AUDIO_NEEDS_ATTENTION -> "El audio necesita tu atención"
            UiText.AUDIO_STOP -> "Detener"
            UiText.AUDIO_PLAY -> "Reproducir"
            UiText.AUDIO_PAUSE -> "Pausa"
            UiText.AUDIO_SHARE -> "Compartir"
            UiText.AUDIO_RETRY_SAVING -> "Reintentar guardado"
            // Two playback failure texts. PLAY_ELSEWHERE says the device cannot play the clip
            // here, while PLAY_FAILED says playback failed. Both suggest sharing or another app.
            UiText.AUDIO_PLAY_ELSEWHERE ->
                "Este dispositivo no puede reproducir este clip aquí. Compártelo o ábrelo en otra app."
            UiText.AUDIO_PLAY_FAILED ->
                "No se pudo reproducir este clip. Compártelo o ábrelo en otra app."
            // Song form labels: style, optional lyrics, a length line that takes %s, and the
            // create button.
            UiText.SONG_STYLE_LABEL -> "Estilo, ambiente, instrumentos"
            UiText.SONG_LYRICS_LABEL -> "Letra (opcional)"
            UiText.SONG_LENGTH -> "Duración: %s"
            UiText.SONG_CREATE -> "Crear"
            UiText.LISTEN_TITLE -> "Leer en voz alta"
            // LISTEN_CHARACTERS takes one count. The PARTIAL variant takes two sequential %s
            // placeholders, the number read and then the total: "Lee los primeros 5000 de 12000
            // caracteres."
            UiText.LISTEN_CHARACTERS -> "Caracteres: %s."
            UiText.LISTEN_CHARACTERS_PARTIAL -> "Lee los primeros %s de %s caracteres."
            UiText.LISTEN_VOICE_LABEL -> "Voz (opcional): descríbela con palabras"
            // Sample text shown in the empty voice-description field. It is an example
            // description, not a default value.
            UiText.LISTEN_VOICE_PLACEHOLDER ->
                "mujer mayor de voz cálida, pausada, con un suave acento británico"
            UiText.LISTEN_START -> "Escuchar"
            // Both messages end with an instruction to retry. AUDIO_UNAVAILABLE also asks the user
            // to refresh.
            UiText.AUDIO_UNAVAILABLE ->
                "El audio aún no está disponible en el servidor. Actualiza e inténtalo de nuevo."
            UiText.AUDIO_FAILED ->
                "No se pudo terminar de crear el audio. Inténtalo de nuevo."
            // Image progress states mirror the audio set: preparing, creating, saving, ready,
            // stopped, interrupted and needs attention, plus an open action.
            UiText.CREATE_IMAGE -> "Crear imagen"
            UiText.IMAGE_PREPARING -> "Preparando tu imagen…"
            UiText.IMAGE_CREATING -> "Creando tu imagen…"
            UiText.IMAGE_SAVING -> "Guardando tu imagen…"
            UiText.IMAGE_READY -> "Imagen lista"
            UiText.IMAGE_STOPPED -> "Detenido"
            UiText.IMAGE_INTERRUPTED -> "Generación interrumpida"
            UiText.IMAGE_NEEDS_ATTENTION -> "La creación de la imagen necesita tu atención"
            UiText.IMAGE_OPEN -> "Abrir imagen"
            UiText.UPLOAD_ADDING_FILES -> "Añadiendo tus archivos…"
            UiText.UPLOAD_STOP -> "Detener subida"
            // Redirect notices for image, song, speech and coder. Each opens with a guess about
            // what the user wants, followed by where the request went.
            UiText.REDIRECT_IMAGE ->
                "Parece que quieres una imagen, así que se está dibujando aquí mismo en el chat."
            UiText.REDIRECT_SONG ->
                "Parece que buscas una canción, así que se abrió el creador de canciones con tu texto."
            UiText.REDIRECT_SPEECH ->
                "Parece algo para escuchar, así que se abrió Leer en voz alta con tu texto."
            // The sentence names the app with a hard-coded product name rather than a placeholder,
            // unlike the refusal texts that use %1$s.
            UiText.REDIRECT_CODER ->
                "Kvinta escribe sobre software (planes, especificaciones y explicaciones), pero no lo desarrolla."
            UiText.REDIRECT_OPEN_SONG -> "Abrir el creador de canciones"
            UiText.REDIRECT_OPEN_SPEECH -> "Abrir Leer en voz alta"
            UiText.REDIRECT_RUN_ANYWAY -> "Enviar como %s de todos modos"
            // The new-topic suggestion explains its benefit: without the chat's history it is
            // faster and cheaper. REDIRECT_KEEP_HERE is the opposite choice.
            UiText.REDIRECT_NEW_TOPIC ->
                "Parece un tema nuevo. ¿Empezar un chat nuevo para esto? Sin el historial de este chat es más rápido y más barato."
            UiText.REDIRECT_KEEP_HERE -> "Mantener aquí"
            UiText.RUN_KEEP_ALIVE -> "Trabajando en tu solicitud…"
            // An answered-quiz title with one %s after an em dash.
            UiText.QUIZ_ANSWERED_TITLE -> "Preguntas respondidas — %s"
            // Two sequential %s placeholders separated by an arrow. Read left to right, the first
            // is the question and the second its answer.
            UiText.QUIZ_ANSWER_PAIR -> "%s → %s"
            // Two sequential %s placeholders, current then total, as in PHASE_POSITION.
            UiText.QUIZ_QUESTION_POSITION -> "Pregunta %s de %s"
            UiText.QUIZ_UNANSWERED_ERROR ->
                "Elige una respuesta o escribe la tuya para continuar."
            UiText.QUIZ_CUSTOM_PLACEHOLDER -> "Escribe tu propia respuesta"
            UiText.QUIZ_OPTIONAL_DETAIL -> "Opcional"
            UiText.QUIZ_RECOMMENDED -> "Recomendada"
            UiText.QUIZ_REQUIRED -> "Obligatoria"
            UiText.QUIZ_OWN_ANSWER -> "Mi propia respuesta…"
            // Skipping takes the recommended answer. QUIZ_TAKEN_BY_SKIP is the matching summary
            // label for an answer chosen that way.
            UiText.QUIZ_SKIP_RECOMMENDED -> "Omitir (usar la recomendada)"
            UiText.QUIZ_SKIP -> "Omitir"
            UiText.QUIZ_UNDO -> "Deshacer"
            UiText.QUIZ_ANSWERED -> "Respuesta: %s"
            UiText.QUIZ_SKIPPED -> "Omitida"
            UiText.QUIZ_SWIPE_HINT -> "Desliza la tarjeta o toca una respuesta"
            UiText.QUIZ_WAITING -> "Esperando tu respuesta"
            UiText.QUIZ_ANSWER_NOW -> "Responder"
            UiText.QUIZ_YOUR_ANSWERS -> "Tus respuestas"
            UiText.QUIZ_TAKEN_BY_SKIP -> "Recomendada, tomada al omitir"
            UiText.QUIZ_NOT_ANSWERED -> "Sin respuesta"
            // Two positional arguments: %1$s after "Elegir" and %2$s after the colon.
            UiText.QUIZ_CHOOSE_ACTION -> "Elegir %1\$s: %2\$s"
            UiText.QUIZ_PUT_AWAY -> "Ocultar las preguntas"
            UiText.RUN_COMPLETE -> "Solicitud completada"
            UiText.REJECT_RESULTS_TITLE -> "¿Rechazar estos resultados?"
            // Says rejecting hides the specification and plan but keeps the files.
            UiText.REJECT_RESULTS_BODY ->
                "Esto oculta la especificación y el plan del chat. Los archivos siguen disponibles para revisarlos."
            UiText.REJECT_RESULTS -> "Rechazar resultados"
            UiText.PLAN_IT -> "Planificarlo"
            UiText.UPDATE_REQUIRED_TITLE -> "Actualización necesaria"
            // A blocking update notice. UPDATE_REQUIRED_MIN_VERSION follows with %s after "≥".
            UiText.UPDATE_REQUIRED_BODY ->
                "Esta versión de la app es demasiado antigua para conectarse al servidor. Actualízala para continuar."
            UiText.UPDATE_REQUIRED_MIN_VERSION -> "Requiere la versión ≥ %s de la app"
            UiText.USE_DIFFERENT_ACCOUNT -> "Usar otra cuenta"
            UiText.EMAIL -> "Correo electrónico"
            UiText.PASSWORD -> "Contraseña"
            UiText.FORGOT_PASSWORD -> "¿Olvidaste tu contraseña?"
            // %s is the email address after "en".
            UiText.CHECK_YOUR_EMAIL -> "Revisa tu correo en %s"
            UiText.ONE_TIME_CODE -> "Código de un solo uso"
            UiText.SEND_NEW_CODE -> "Enviar un código nuevo"
            UiText.CHANGE_EMAIL -> "Cambiar correo"
            UiText.USE_EMAIL_CODE -> "Usar un código por correo"
            UiText.USE_PASSWORD -> "Usar contraseña"
            // Sign-in provider buttons. SIGN_IN_PROVIDER_FAILED takes the provider name as %s.
            UiText.CONTINUE_WITH_GOOGLE -> "Continuar con Google"
            UiText.SIGN_IN_WITH_APPLE -> "Iniciar sesión con Apple"
            UiText.SIGN_IN_PROVIDER_FAILED ->
                "No se pudo iniciar sesión con %s. Inténtalo de nuevo o inicia sesión con tu correo electrónico."
            UiText.BACK_TO_SIGN_IN -> "Volver a iniciar sesión"
            // The code length of 6 digits is written into the text. SIGN_UP_CODE_SENT also says 6
            // digits, so a change to the code length must be edited in both.
            UiText.PASSWORD_RESET_INTRO ->
                "Te enviaremos por correo un código de 6 dígitos para crear una contraseña nueva."
            UiText.NEW_PASSWORD -> "Nueva contraseña"
            UiText.OFFLINE_TITLE -> "No se puede conectar con el servidor"
            UiText.OFFLINE_RETRY_EXHAUSTED ->
                "El servidor sigue sin responder. Toca Reintentar para volver a intentarlo."
            UiText.OFFLINE_LAST_SPEC -> "Especificación: %s"
            UiText.SERVER_STARTING_TITLE -> "Iniciando…"
            // States a wait of up to one minute as plain text, not through an argument.
            UiText.SERVER_STARTING_BODY ->
                "El servidor se está iniciando. Puede tardar hasta un minuto; nos conectaremos en cuanto esté listo."
            // %s is a number of seconds, followed by "s".
            UiText.OFFLINE_RETRYING_IN -> "Reintento automático en %s s"
            UiText.OFFLINE_SHOWING_CACHED ->
                "Mostrando contenido guardado. Los cambios se sincronizarán cuando vuelvas a estar en línea."
            UiText.PROJECT_FOLDER -> "Carpeta del proyecto"
            UiText.CHANGE_FOLDER -> "Cambiar carpeta"
            UiText.NO_FOLDER_PICKED ->
                "Aún no se ha elegido una carpeta para este proyecto"
            UiText.PICK_FOLDER -> "Elegir carpeta"
            UiText.FOLDER_EMPTY -> "Esta carpeta está vacía"
            UiText.COPY_TO_CLIPBOARD -> "Copiar al portapapeles"
            UiText.NO_DOCUMENT_DATA -> "Aquí aún no hay nada que mostrar"
            UiText.YOUR_COPY -> "Tu copia"
            UiText.SERVER_COPY -> "Copia del servidor"
            UiText.CONTENT -> "Contenido"
            UiText.SHORTCUTS -> "Atajos"
            UiText.OPEN_FULL_SETTINGS -> "Abrir todos los ajustes"
            UiText.CUT -> "Cortar"
            UiText.COPY -> "Copiar"
            UiText.PASTE -> "Pegar"
            UiText.PUBLIC_KEY_FINGERPRINT -> "Huella de la clave pública"
            UiText.RE_REGISTER -> "Volver a registrar"
            UiText.FINGERPRINT_COPIED -> "Huella copiada"
            UiText.DEVICE_KEY_REGISTERED -> "Clave del dispositivo registrada"
            UiText.RE_REGISTER_TITLE -> "¿Volver a registrar la clave de este dispositivo?"
            // Clarifies that re-registering resends the public key and does not replace the
            // private key.
            UiText.RE_REGISTER_BODY ->
                "Esto vuelve a enviar al servidor la clave pública actual del dispositivo. No reemplaza la clave privada de este dispositivo."
            // HOOKS and NO_HOOKS_FOUND keep the English word "hooks" inside the Spanish text.
            UiText.HOOKS -> "Hooks"
            UiText.NO_HOOKS_FOUND -> "No se encontraron hooks"
            // Two sequential %s placeholders: the kind in parentheses first, then the message
            // after the colon.
            UiText.ERROR_WITH_KIND -> "Error (%s): %s"
            UiText.WORKING -> "Trabajando…"
            // Lower-case fragments with no final period. Their wording continues a sentence after
            // a file name or a colon.
            UiText.SOURCE_REJECTED_NO_EXTENSION ->
                "no tiene extensión, así que no se puede saber de qué tipo es"
            // %s is a file type or extension placed before "archivos". The text tells the user to
            // export to PDF or Word.
            UiText.SOURCE_REJECTED_EXPORT_NEEDED ->
                "los archivos %s no se pueden leer aquí: exporta el archivo a PDF o Word (.docx) y añade la copia exportada"
            UiText.SOURCE_REJECTED_UNREADABLE ->
                "los archivos %s no se pueden leer"
            UiText.IMPORT_NOTHING_TO_ADD -> "No hay nada que añadir."
            // Plural pair for files that could not be added.
            UiText.IMPORT_COULD_NOT_ADD_COUNT ->
                "one=No se pudo añadir %d archivo.|other=No se pudieron añadir %d archivos."
            // The single-file success message uses %s for the file's name. IMPORT_ADDED_COUNT is
            // the plural version, which uses %d.
            UiText.IMPORT_ADDED_ONE -> "Se añadió %s."
            UiText.IMPORT_ADDED_COUNT ->
                "one=Se añadió %d archivo.|other=Se añadieron %d archivos."
            // Each form ends with a semicolon rather than a period, and
            // IMPORT_NOT_ADDED_PARTIAL_COUNT starts with a bare count. Together they read as two
            // halves of one sentence: "Se añadieron 3 archivos; 1 no se pudo añadir."
            UiText.IMPORT_ADDED_PARTIAL_COUNT ->
                "one=Se añadió %d archivo;|other=Se añadieron %d archivos;"
            UiText.IMPORT_NOT_ADDED_PARTIAL_COUNT ->
                "one=%d no se pudo añadir.|other=%d no se pudieron añadir."
            // %s is the skipped file's name. The text names the document family and tells the user
            // to export to PDF or Word.
            UiText.IMPORT_SKIPPED_PACKAGE ->
                "%s es un documento de Pages/Numbers/Keynote: expórtalo a PDF o Word y añade la copia exportada."
            // Two sequential %s placeholders: the file name first, then the per-file size limit.
            UiText.IMPORT_SKIPPED_TOO_LARGE -> "%s: supera los %s que tu plan permite por archivo."
            // Two sequential %s placeholders: the skipped file first, then the total size a chat
            // admits.
            UiText.IMPORT_SKIPPED_OVER_BUDGET ->
                "%s se omitió: juntos, los archivos elegidos superan los %s que admite un chat."
            // Generic "name: reason." line. IMPORT_SKIPPED_NOT_READ below is a lower-case reason
            // that fits the second %s.
            UiText.IMPORT_SKIPPED_REASON -> "%s: %s."
            UiText.IMPORT_SKIPPED_NOT_READ -> "no se pudo leer"
            // Bytes take %d, so the argument must be integral, while KB, MB and GB take %s and
            // accept any value, including a decimal already formatted. Passing a Double to the
            // bytes entry throws IllegalFormatConversionException under Formatter.
            UiText.FILE_SIZE_BYTES -> "%d B"
            UiText.FILE_SIZE_KB -> "%s KB"
            UiText.FILE_SIZE_MB -> "%s MB"
            UiText.FILE_SIZE_GB -> "%s GB"
            // Local persistence failures. Each says what was not saved or read on this device and
            // what the user can still do.
            UiText.MEDIA_HISTORY_NOT_SAVED -> "No se pudo guardar en este dispositivo el estado más reciente de una imagen o un audio anterior. Al volver a abrir el chat, búscalo en Archivos."
            UiText.RUN_HISTORY_NOT_SAVED -> "No se pudieron guardar las respuestas anteriores de este chat en este dispositivo. Seguirán en pantalla mientras mantengas el chat abierto."
            UiText.SESSION_HISTORY_UNREADABLE -> "No se pudo leer en este dispositivo el historial guardado del chat."
            UiText.DRAFT_UNREADABLE -> "No se pudo leer en este dispositivo el borrador guardado."
            UiText.ATTACHMENTS_NOT_RESTORED -> "No se pudo restaurar la selección de archivos adjuntos. Menciona los archivos en tu solicitud."
            UiText.DRAFT_NOT_SAVED -> "No se pudo guardar tu borrador en este dispositivo. Mantén este chat abierto."
            UiText.HISTORY_UNREADABLE_BEFORE_REVISING -> "No se pudo leer el historial guardado. Mantén este chat abierto mientras revisas."
            // Two account-change messages. The longer one adds that the chat history had not yet
            // been saved.
            UiText.ACCOUNT_CHANGED_BEFORE_HISTORY_SAVED -> "La cuenta con la sesión iniciada cambió antes de que se pudiera guardar el historial del chat."
            UiText.ACCOUNT_CHANGED -> "La cuenta con la sesión iniciada cambió."
            UiText.FILE_DOWNLOAD_RETRY -> "No se pudo descargar este archivo. Actualiza Archivos e inténtalo de nuevo."
            UiText.PROJECT_FOLDER_NOT_READY -> "No pudimos preparar la carpeta de tu proyecto. Comprueba que todavía existe e inténtalo de nuevo."
            // Three file-check results: local check failed, nothing uploaded yet, and server check
            // failed.
            UiText.FILES_LOCAL_CHECK_FAILED -> "No se pudieron comprobar los archivos de este dispositivo."
            UiText.FILES_NOTHING_UPLOADED -> "Aún no se ha subido nada para este chat."
            UiText.FILES_SERVER_CHECK_FAILED -> "No se pudo consultar al servidor qué archivos tiene."
            // Build verification texts: waiting for a capable device, and a failed claim that
            // states no local build started.
            UiText.VERIFY_WAITING_FOR_DEVICE -> "Esperando un dispositivo que pueda compilar esto…"
            UiText.VERIFY_CLAIM_FAILED -> "No se pudo confirmar la solicitud de compilación. No se inició ninguna compilación local."
            UiText.IMPORT_FAILED -> "No se pudieron añadir tus archivos."
            UiText.SESSION_GONE -> "Esta solicitud ya no existe. Volviendo al proyecto."
            UiText.REPLY_SENT -> "Enviado"
            UiText.RUN_REVISING -> "Revisando…"
            UiText.UPLOAD_FAILED_CONTINUING -> "No se pudieron subir tus archivos; se continúa sin ellos."
            // %s is the thing not started, placed after "no se inició".
            UiText.UPLOAD_FAILED_NOT_STARTED -> "No se pudieron subir tus archivos, así que no se inició %s. Inténtalo de nuevo."
            UiText.RESUME_RESTARTED -> "No se pudo continuar la solicitud anterior, así que se empezó de nuevo."
            // Repeats the 24-hour server retention stated in the privacy texts, as plain text.
            UiText.RESUME_FILES_EXPIRED -> "El trabajo anterior se reinició a partir de tu solicitud porque los archivos se conservan en nuestros servidores durante un máximo de 24 horas."
            // %s after the colon takes a lower-case reason such as RESUME_REASON_NOT_REPLAYABLE or
            // RESUME_REASON_ALREADY_ENDED below. The sentence already ends with a period after the
            // user instruction.
            UiText.RESUME_FAILED_WITH_REASON -> "No se pudo continuar donde se quedó la solicitud: %s. Vuelve a enviar tu solicitud para empezar de cero; tus archivos y respuestas se conservan."
            UiText.RESUME_REASON_NOT_REPLAYABLE -> "el progreso guardado de esta solicitud no se puede usar para continuar"
            UiText.RESUME_REASON_ALREADY_ENDED -> "ya había terminado"
            UiText.RESUME_FAILED -> "No se pudo reanudar esta solicitud."
            UiText.RUN_STOPPING -> "Deteniendo…"
            // Quiz submission failures: changed questions, required answers missing, files still
            // uploading, timed out, and generic failure. The last has a variant with %s detail.
            UiText.QUIZ_CHANGED -> "Las preguntas han cambiado. Revisa las preguntas actuales antes de enviar."
            UiText.QUIZ_REQUIRED_UNANSWERED -> "Responde todas las preguntas obligatorias antes de enviar."
            UiText.QUIZ_FILES_STILL_UPLOADING -> "Tus archivos se siguen subiendo. Vuelve a enviar cuando termine la subida."
            UiText.QUIZ_SUBMIT_TIMED_OUT -> "El envío de tus respuestas tardó demasiado. Inténtalo de nuevo en un momento."
            UiText.QUIZ_SUBMIT_FAILED -> "No se pudieron enviar tus respuestas. Inténtalo de nuevo."
            UiText.QUIZ_SUBMIT_FAILED_WITH_DETAIL -> "No se pudieron enviar tus respuestas: %s"
            UiText.FILE_OPEN_TRY_DOWNLOAD -> "No se pudo abrir este archivo. Prueba a descargarlo de nuevo."
            // %s after the colon. FILE_SYNC_RESULTS_ON_SERVER below is a lower-case fragment that
            // fits it.
            UiText.FILE_SYNC_FAILED -> "La sincronización de archivos no terminó: %s"
            UiText.FILE_SYNC_RESULTS_ON_SERVER -> "los resultados siguen en el servidor"
            UiText.CONTINUE_PREVIOUS_WORK -> "Continuar el trabajo anterior"
            // %s is the command being run. The text names the slash command /think literally as
            // the alternative.
            UiText.BUILD_NEEDS_DESKTOP -> "%s ejecuta una compilación, que se hace en el ordenador. En este dispositivo puedes investigar, escribir especificaciones y generar planes: prueba /think."
            // Plural pair with no final period in either form. SEED_UPLOADED_WITH_PROBLEM adds the
            // period itself.
            UiText.SEED_UPLOADED_COUNT -> "one=Se subió %d archivo|other=Se subieron %d archivos"
            // The first %s takes a sentence without a final period, as SEED_UPLOADED_COUNT is
            // written. The second takes a lower-case fragment such as MIRROR_SEED_EXCLUDED. The
            // trailing period closes the whole line.
            UiText.SEED_UPLOADED_WITH_PROBLEM -> "%s — %s."
            // Plural pair with different wording per form, not only different inflection. One says
            // one file failed, the other says none of the files uploaded.
            UiText.SEED_NONE_UPLOADED_COUNT ->
                "one=No se pudo subir %d archivo de esa carpeta: se retuvo, se rechazó o es de un tipo que no se puede leer. La solicitud solo verá tu mensaje.|other=No se pudo subir ninguno de los %d archivos de esa carpeta: se retuvieron, se rechazaron o son de un tipo que no se puede leer. La solicitud solo verá tu mensaje."
            // %s comes right after a slash, so the caller passes the command name without its
            // leading "/".
            UiText.COMMAND_NEEDS_PROMPT -> "Escribe lo que quieres antes de enviar /%s."
            // Two sequential %s placeholders: the unknown command after "/", then a list of
            // suggestions after the colon.
            UiText.COMMAND_UNKNOWN ->
                "/%s no es algo que esta app pueda hacer. Prueba: %s"
            UiText.RESUME_NEEDS_DESKTOP ->
                "Esta solicitud se detuvo en un paso que necesita una compilación, así que debe reanudarse en el ordenador. La investigación, las especificaciones y los planes se reanudan sin problema aquí."
            // Both take the command name after a slash. The second adds an em dash and a starting
            // notice.
            UiText.COMMAND_DISPATCHED -> "/%s enviado"
            UiText.COMMAND_SENT_STARTING -> "/%s enviado — iniciando…"
            // Plural pair for saved skills.
            UiText.SKILLS_SAVED_COUNT ->
                "one=Listo: se guardó %d habilidad nueva para la próxima vez|other=Listo: se guardaron %d habilidades nuevas para la próxima vez"
            // Plural pair for files synced back to the project folder.
            UiText.FILES_SYNCED_BACK_COUNT ->
                "one=%d archivo sincronizado con la carpeta del proyecto|other=%d archivos sincronizados con la carpeta del proyecto"
            // Says building is not yet available here and confirms the plan is saved.
            UiText.IMPLEMENTATION_UNAVAILABLE ->
                "La compilación aún no está disponible aquí. Tu plan está guardado. La investigación, las especificaciones y los planes funcionan."
            // %s after the colon. COMMAND_DID_NOT_GO_THROUGH is the version without a reason.
            UiText.CONTINUE_FAILED -> "No se pudo continuar: %s"
            UiText.COMMAND_DID_NOT_GO_THROUGH ->
                "No se pudo enviar. Inténtalo de nuevo o comprueba tu conexión."
            // Not a literal. The text comes from PolicyMessages.stanceDeclined(Language.SPANISH),
            // so this policy wording is maintained there.
            UiText.STANCE_DECLINED -> PolicyMessages.stanceDeclined(Language.SPANISH)
            // Three active-run messages: anywhere in the user's chats, in this chat, and in a
            // named chat. Only the last takes an argument, the chat name inside «».
            UiText.RUN_ALREADY_ACTIVE -> "Todavía se está ejecutando algo en este chat o en otro tuyo. Ábrelo o detenlo y luego empieza algo nuevo."
            UiText.RUN_ACTIVE_HERE -> "Este chat sigue trabajando. Espera o detenlo y luego envía."
            UiText.RUN_ACTIVE_IN_CHAT -> "Sigue trabajando en «%s». Espera o detenlo allí y luego envía."
            // Five run stage labels, from understanding to finishing. RUN_STEP_* below add
            // planning, ready to read and a section counter.
            UiText.RUN_STAGE_UNDERSTANDING -> "Entendiendo"
            UiText.RUN_STAGE_RESEARCHING -> "Investigando"
            UiText.RUN_STAGE_WRITING -> "Escribiendo"
            UiText.RUN_STAGE_CHECKING -> "Comprobando"
            UiText.RUN_STAGE_FINISHING -> "Terminando"
            UiText.RUN_STEP_PLANNING -> "Planificando"
            UiText.RUN_STEP_READY_TO_READ -> "Listo para leer"
            // Two positional arguments, current section then total. It is lower-case so it can
            // follow another label.
            UiText.RUN_STEP_SECTION -> "sección %1\$s de %2\$s"
            // %d requires an integer number of minutes after "≈". RUN_UNDER_A_MINUTE_LEFT is a
            // lower-case phrase for counts below one.
            UiText.RUN_MINUTES_LEFT -> "Tiempo restante: ≈%d min"
            UiText.RUN_UNDER_A_MINUTE_LEFT -> "menos de un minuto"
            // Plural pairs for sites being searched and sites being read.
            UiText.WEB_SOURCES_SEARCHING ->
                "one=Buscando en %d sitio web|other=Buscando en %d sitios web"
            UiText.WEB_SOURCES_READING ->
                "one=Leyendo %d sitio web|other=Leyendo %d sitios web"
            // %d follows "#", giving a queue position such as "En cola · #3". RUN_QUEUED_NEXT is
            // the text for the front of the queue.
            UiText.RUN_QUEUED -> "En cola · #%d"
            // Has no final period. BUDGET_WARNING_WITH_FIX below joins it to a fix with an em dash
            // and adds the period, giving "… antes de terminar — añade créditos."
            UiText.BUDGET_WARNING ->
                "Esta solicitud podría necesitar más de lo que te queda en tu plan, así que podría detenerse antes de terminar"
            UiText.BUDGET_WARNING_WITH_FIX -> "%s — %s."
            UiText.BUDGET_FIX_LIGHTER_EFFORT -> "elige una velocidad más rápida"
            UiText.BUDGET_FIX_TOP_UP -> "añade créditos"
            UiText.BUDGET_FIX_WAIT_FOR_RENEWAL -> "espera a que se renueve tu plan"
            UiText.BUDGET_FIX_CHANGE_PLAN -> "cambia a un plan mayor"
            // Two sequential %s placeholders joined by "o". The two lower-case BUDGET_FIX_*
            // fragments fit it: "elige una velocidad más rápida o añade créditos".
            UiText.BUDGET_FIX_EITHER -> "%s o %s"
            // Terminal session labels: completed and expired.
            UiText.SESSION_TERMINAL_COMPLETE -> "Completado"
            UiText.SESSION_TERMINAL_EXPIRED -> "Caducado"
            // Lower-case chip words, short enough to sit beside a file name.
            UiText.FILE_CHIP_DELIVERABLE -> "entregable"
            UiText.FILE_CHIP_IN_REVIEW -> "aún en revisión"
            UiText.QUIZ_SUBMIT_ANSWERS -> "Enviar respuestas"
            UiText.ACTIVITY_TOOL -> "herramienta"
            // Two sequential %s placeholders around a slash, done then total, for example "3/8
            // tareas".
            UiText.ACTIVITY_TASKS_PROGRESS -> "%s/%s tareas"
            UiText.ACTIVITY_FABRICATING_SKILLS -> "Preparando las habilidades que faltan…"
            UiText.ACTIVITY_PERMISSION_REQUIRED -> "Se necesita permiso: esperando aprobación"
            UiText.ACTIVITY_WAITING_FOR_INPUT -> "Esperando tu respuesta…"
            // %s is the round number inside parentheses.
            UiText.ACTIVITY_REVISING_PASS -> "Revisando el borrador (ronda %s)…"
            UiText.ACTIVITY_RETRYING -> "Reintentando tras un problema…"
            UiText.ACTIVITY_COMMAND_REFUSED -> "Comando rechazado: %s"
            UiText.ACTIVITY_GOT_ANSWERS -> "Respuestas recibidas"
            // %s follows the colon and carries the current activity.
            UiText.ACTIVITY_STILL_WORKING -> "Seguimos trabajando: %s"
            // Elapsed-time templates: minutes then seconds through two sequential %s placeholders,
            // and a seconds-only form.
            UiText.ELAPSED_MINUTES_SECONDS -> "%s min %s s"
            UiText.ELAPSED_SECONDS -> "%s s"
            // Two sequential %s placeholders for an accessibility label: the label first, then its
            // value after the colon.
            UiText.A11Y_LABEL_WITH_VALUE -> "%s: %s"
            UiText.VOICE_MIC_PERMISSION_NEEDED -> "Se necesita acceso al micrófono para la entrada de voz."
            UiText.VOICE_INPUT -> "Entrada de voz"
            UiText.COMMAND_REJECTED -> "Comando rechazado"
            UiText.RUN_PAUSED_TITLE -> "Esta solicitud está en pausa"
            UiText.SCROLL_ANSWER_NEEDED -> "Desplázate hacia abajo: se necesita tu respuesta"
            UiText.SCROLL_TO_LATEST -> "Ir a lo más reciente"
            UiText.SHOW_IN_FOLDER -> "Mostrar en la carpeta"
            // %s is the phase name, followed by "en curso…".
            UiText.RUNNING_PHASE -> "%s en curso…"
            UiText.STOP_REQUEST -> "Detener esta solicitud"
            UiText.CONNECTION_CONNECTED -> "Conectado"
            UiText.CONNECTION_DISCONNECTED -> "Desconectado"
            UiText.REQUEST_SHARE_TITLE -> "Mi solicitud"
            // Three request annotations, each with one %s. The last two put the argument after an
            // em dash.
            UiText.REQUEST_HANDLED_AS -> "Tratada como %s"
            UiText.REQUEST_CONTINUED_FROM -> "Continuando tu solicitud anterior — %s"
            UiText.REQUEST_USING_EARLIER_FILES -> "Usando archivos anteriores — %s"
            UiText.REVIEW_RESULTS -> "Revisar resultados"
            // Two sequential %s placeholders: the middle-dot segment first, then the minutes after
            // "~".
            UiText.SPEC_PLAN_READY -> "Especificación y plan listos · %s · ~%s min"
            // Plural pair for a task count.
            UiText.SPEC_PLAN_TASKS_COUNT -> "one=%d tarea|other=%d tareas"
            UiText.SPEC_READY_REVIEW -> "Especificación lista: revísala antes de generar el plan"
            UiText.TASK_MINUTES -> "%s min"
            UiText.COPY_DOCUMENT -> "Copiar documento"
            UiText.SIGN_IN_AGAIN -> "Vuelve a iniciar sesión."
            UiText.ALL_FILES_LOAD_FAILED -> "No se pudieron mostrar tus archivos."
            // %s is a folder or project name before the colon.
            UiText.ALL_FILES_FOLDER_UNREADABLE ->
                "%s: no se pudieron leer los archivos en este dispositivo."
            UiText.ALL_FILES_PICTURE_NAME -> "Imagen %s"
            UiText.ALL_FILES_AUDIO_NAME -> "Audio %s"
            // Returns the same word as DOCUMENT ("Documento") under its own key.
            UiText.ARTIFACT -> "Documento"
            UiText.ARTIFACT_MISSING_SESSION ->
                "A este enlace le falta su chat. Vuelve al chat y ábrelo de nuevo."
            // These four messages cover which copy is shown: the server copy failed integrity so
            // the local copy is shown; the local read failed so the server copy is shown; the
            // server copy failed with nothing else to show; or no readable copy exists anywhere.
            UiText.ARTIFACT_SERVER_INTEGRITY_SHOWING_LOCAL ->
                "La copia del servidor no superó la comprobación de integridad. Se muestra tu copia local."
            UiText.ARTIFACT_LOCAL_READ_FAILED_SHOWING_SERVER ->
                "No se pudo leer la copia de tu dispositivo. Se muestra la copia del servidor sin sobrescribir tus archivos locales."
            UiText.ARTIFACT_SERVER_INTEGRITY_FAILED ->
                "La copia del servidor no superó la comprobación de integridad. Actualiza para intentarlo de nuevo."
            UiText.ARTIFACT_NO_READABLE_COPY ->
                "No se pudo leer la copia de tu dispositivo y no hay ninguna copia en el servidor. Comprueba el acceso a la carpeta e inténtalo de nuevo."
            UiText.ARTIFACT_LOAD_FAILED -> "No se pudo cargar el documento"
            UiText.ARTIFACT_SAVE_UNAVAILABLE ->
                "Aquí no se puede guardar en este dispositivo."
            // Says the saved copy belongs to the user. ARTIFACT_SAVE_FAILED is the opposite
            // outcome.
            UiText.ARTIFACT_SAVED_TO_DEVICE ->
                "Guardado en este dispositivo: es tuyo."
            UiText.ARTIFACT_SAVE_FAILED -> "No se pudo guardar en este dispositivo."
            // Labels for which copy is shown and where it lives. ARTIFACT_ON_SERVER_ONLY adds an
            // instruction to save it.
            UiText.ARTIFACT_SHOWING_YOUR_COPY -> "Se muestra tu copia"
            UiText.ARTIFACT_YOUR_COPY_ON_DEVICE -> "Tu copia, en este dispositivo"
            UiText.ARTIFACT_SHOWING_SERVER_COPY -> "Se muestra la copia del servidor"
            UiText.ARTIFACT_ON_SERVER_ONLY -> "En el servidor: guárdalo para conservarlo"
            UiText.ARTIFACT_SESSION_LABEL -> "Chat: %s"
            // Two comparison outcomes when both copies exist: they differ and the user picks, or
            // they match.
            UiText.ARTIFACT_COPIES_DIFFER ->
                "Hay dos versiones y son distintas: elige la que quieras."
            UiText.ARTIFACT_COPIES_MATCH -> "Hay dos copias y coinciden."
            UiText.SAVING -> "Guardando…"
            UiText.SAVE_TO_THIS_DEVICE -> "Guardar en este dispositivo"
            UiText.ARTIFACT_UNREACHABLE ->
                "No pudimos conectar con el servidor para cargar esto. Tu trabajo no se ha perdido: comprueba tu conexión y toca Actualizar para intentarlo de nuevo."
            // Two paragraphs separated by \n\n. The second explains that nothing was deleted
            // because the file was never written.
            UiText.ARTIFACT_NEVER_PRODUCED ->
                "Esta solicitud no generó este archivo.\n\nNo se eliminó nada: nunca llegó a escribirse. Si la solicitud terminó, sus otros archivos aparecen en la pantalla del proyecto."
            UiText.SIGN_IN_AGAIN_TO_CONTINUE -> "Vuelve a iniciar sesión para continuar."
            UiText.AUDIO_DOWNLOAD_MISMATCH ->
                "El audio descargado no coincide con la versión guardada. Reintenta el guardado."
            UiText.FILE_PREVIEW_RENDERED -> "Vista previa"
            UiText.FILE_PREVIEW_SOURCE -> "Código fuente"
            UiText.FILE_OPEN_IN_APP_FAILED ->
                "No se pudo abrir este archivo en otra app. %s"
            UiText.OPEN_IN_ANOTHER_APP -> "Abrir en otra app"
            // The character limit is written into the text with a period as the thousands
            // separator. It is not a placeholder, so changing the preview limit means editing this
            // string.
            UiText.FILE_PREVIEW_TRUNCATED ->
                "Se muestran los primeros 400.000 caracteres. Ábrelo en otra app para ver el archivo completo."
            UiText.FILE_PREVIEW_IMAGE_UNDECODABLE ->
                "No se pudo decodificar esta imagen. Usa Abrir en otra app."
            UiText.PREVIOUS -> "Anterior"
            // %d requires an integral page number.
            UiText.FILE_PREVIEW_PAGE -> "Página %d"
            UiText.ZOOM_FIT -> "Ajustar"
            UiText.FILE_PREVIEW_NOT_ON_DEVICE ->
                "Este archivo no está en este dispositivo. Vuelve a descargarlo desde Archivos."
            UiText.FILE_PREVIEW_TOO_LARGE ->
                "Este archivo es demasiado grande para la vista previa. Usa Abrir en otra app."
            // Preview failure texts: empty PDF, use another app, unavailable, read failure and
            // page render failure.
            UiText.FILE_PREVIEW_PDF_EMPTY -> "Este PDF no tiene páginas."
            UiText.FILE_PREVIEW_USE_OTHER_APP ->
                "Usa Abrir en otra app para ver este archivo."
            UiText.FILE_PREVIEW_UNAVAILABLE ->
                "Este archivo no está disponible. Vuelve a descargarlo desde Archivos."
            UiText.FILE_PREVIEW_READ_FAILED -> "No se pudo leer este archivo."
            UiText.FILE_PREVIEW_PDF_PAGE_FAILED ->
                "No se pudo mostrar esta página del PDF."
            UiText.HOME_PROJECTS_SUBTITLE -> "Tus proyectos"
            UiText.HOME_HOOKS_SUBTITLE -> "Políticas de herramientas"
            UiText.HOME_SETTINGS_SUBTITLE -> "Cuenta y ajustes"
            UiText.HOOKS_LOAD_FAILED -> "No se pudieron cargar los hooks"
            // %s follows "circuito:", lower-case, as a detail line.
            UiText.HOOK_CIRCUIT -> "circuito: %s"
            UiText.HOOK_DISABLED -> "Desactivado"
            UiText.HOOK_ACTIVE -> "Activo"
            UiText.IMAGE_UNAVAILABLE ->
                "La creación de imágenes aún no está disponible en el servidor. Actualiza e inténtalo de nuevo."
            UiText.IMAGE_DOWNLOAD_MISMATCH ->
                "La imagen descargada no coincide con la versión guardada. Reintenta el guardado."
            // Says the image went to app storage because the project folder could not be updated,
            // and asks the user to retry saving it there.
            UiText.IMAGE_SAVED_TO_APP_STORAGE ->
                "Se guardó en el almacenamiento de la app porque no se pudo actualizar la carpeta del proyecto. Vuelve a intentar guardarla en tu carpeta."
            UiText.IMAGE_SAVED_TO_PHOTOS -> "Guardada en Fotos."
            UiText.ACTION_FAILED_TRY_AGAIN -> "No se pudo completar esta acción. Inténtalo de nuevo."
            // %s is the generated image's description after the colon.
            UiText.IMAGE_GENERATED_DESCRIPTION -> "Imagen generada: %s"
            UiText.CLOSE -> "Cerrar"
            UiText.DONE -> "Listo"
            UiText.REMOVE -> "Quitar"
            UiText.MOVE_UP -> "Subir"
            UiText.MOVE_DOWN -> "Bajar"
            UiText.IMAGE_GENERATE -> "Generar"
            // Image brief texts: interpreting, a quiz title, a skip-to-draw button, and a notice
            // that the request was drawn as written.
            UiText.IMAGE_INTERPRETING -> "Pensando qué dibujar…"
            UiText.IMAGE_QUIZ_TITLE -> "Algunos detalles antes de dibujar"
            UiText.IMAGE_JUST_DRAW_IT -> "Solo dibújalo"
            UiText.IMAGE_BRIEF_UNREFINED ->
                "No se pudo afinar tu solicitud, así que se dibuja tal como la escribiste."
            // Explains why attached photos were not used and how to ask for an edit.
            UiText.IMAGE_ATTACHED_NOT_CHANGED ->
                "Tus fotos adjuntas no se usaron ni se modificaron, porque la solicitud no pedía cambiar una imagen. Para editar una foto, di qué quieres cambiar en ella."
            UiText.IMAGE_SUBJECT_NOT_LOOKED_UP ->
                "No pudimos comprobar en internet el aspecto actual de lo que quieres mostrar, así que la imagen puede no reflejarlo tal como es hoy."
            // The fallback notice when enhanced images are unavailable.
            UiText.IMAGE_DRAWN_STANDARD ->
                "Dibujada con el modelo estándar. Las Imágenes mejoradas no están disponibles ahora."
            UiText.IMAGE_TRIED_DESCRIPTION -> "Descripción enviada al servicio de imágenes: %s"
            // Three one-sentence declines, each naming the kind of request (image, song,
            // read-aloud) in contrast with a document.
            UiText.DECLINED_REDIRECT_IMAGE ->
                "Es una petición de imagen, no de documento."
            UiText.DECLINED_REDIRECT_SONG ->
                "Es una petición de canción, no de documento."
            UiText.DECLINED_REDIRECT_SPEECH ->
                "Es una petición de lectura en voz alta, no de documento."
            // Returns the same text as AUDIO_PREPARING_SONG under a separate key.
            UiText.SONG_INTERPRETING -> "Preparando tu canción…"
            UiText.SONG_QUIZ_TITLE -> "Algunos detalles antes de la canción"
            UiText.SONG_JUST_MAKE_IT -> "Hazla sin más"
            UiText.SONG_BRIEF_UNREFINED ->
                "No se pudo afinar tu petición, así que la canción se hará tal como la escribiste."
            UiText.SETTINGS_IMAGE_DEFAULTS -> "Imágenes"
            UiText.SETTINGS_IMAGE_DEFAULT_SIZE -> "Tamaño predeterminado"
            UiText.SETTINGS_IMAGE_SHAPE -> "Forma"
            // Five image shapes: square, portrait, story, landscape and wide.
            UiText.IMAGE_SHAPE_SQUARE -> "Cuadrada"
            UiText.IMAGE_SHAPE_PORTRAIT -> "Vertical"
            UiText.IMAGE_SHAPE_STORY -> "Historia"
            UiText.IMAGE_SHAPE_LANDSCAPE -> "Horizontal"
            UiText.IMAGE_SHAPE_WIDE -> "Panorámica"
            UiText.SETTINGS_IMAGE_DEFAULT_FORMAT -> "Formato predeterminado"
            UiText.SETTINGS_IMAGE_TRANSPARENT -> "Fondo transparente"
            // States when transparency is kept: the only attached image is a PNG that is already
            // transparent. Otherwise the image gets a normal background and its card says so.
            UiText.SETTINGS_IMAGE_TRANSPARENT_HINT ->
                "Se mantiene si la única imagen que adjuntas es un PNG que ya es transparente; si no, la imagen lleva un fondo normal y su tarjeta lo indica."
            UiText.SETTINGS_VOICE_INPUT -> "Entrada de voz"
            UiText.VOICE_INPUT_LIVE -> "En directo"
            UiText.VOICE_INPUT_RECORDED -> "Grabada"
            // Only %4$s appears, the voice transcriber, using the same index as in
            // AI_CONSENT_BODY. Formatter therefore still needs at least four arguments for this
            // single placeholder.
            UiText.VOICE_INPUT_LIVE_HINT ->
                "Tu voz se transmite a %4\$s mientras hablas, y las palabras aparecen a medida que se reconocen."
            // Uses %4$s twice and %1$s once, both positional, so two arguments fill three slots.
            // It matches the voice sentence in PRIVACY_WORK_BODY, except that text adds the
            // country.
            UiText.VOICE_INPUT_RECORDED_HINT ->
                "Tu voz se graba y, cuando te detienes, se envía a %4\$s para transcribirla, o a %1\$s si %4\$s no puede transcribirla."
            UiText.IMAGE_PROGRESS_HINT ->
                "Puedes cerrar esta pantalla. La imagen aparecerá en el chat cuando esté lista."
            UiText.IMAGE_USE_AS_REFERENCE -> "Usar como referencia"
            UiText.IMAGE_SAVE_TO_PHOTOS -> "Guardar en Fotos"
            // The parenthetical states that retrying the save does not generate the image again.
            UiText.IMAGE_RETRY_SAVING -> "Reintentar guardado (sin generar de nuevo)"
            UiText.IMAGE_PROMPT_LABEL -> "Describe tu imagen"
            UiText.PASSWORD_RESET_SEND_CODE -> "Enviar código de restablecimiento"
            UiText.PASSWORD_RESET_SET_NEW -> "Crear nueva contraseña"
            // Seventeen phase labels, from STARTING to ANSWER. QUIZ1 and QUIZ2 differ only by
            // "más" ("more").
            UiText.PHASE_LABEL_STARTING -> "Iniciando"
            UiText.PHASE_LABEL_GETTING_READY -> "Preparándose"
            UiText.PHASE_LABEL_INTERPRET -> "Entendiendo tu solicitud"
            UiText.PHASE_LABEL_SKILL_GATE -> "Viendo qué hace falta"
            UiText.PHASE_LABEL_QUIZ1 -> "Algunas preguntas"
            UiText.PHASE_LABEL_RESEARCH -> "Investigando"
            UiText.PHASE_LABEL_SYNTHESIS -> "Ordenando las ideas"
            UiText.PHASE_LABEL_QUIZ2 -> "Algunas preguntas más"
            UiText.PHASE_LABEL_PREREQUISITE_VERIFY -> "Comprobando lo necesario"
            UiText.PHASE_LABEL_SPECIFY -> "Definiendo el encargo"
            UiText.PHASE_LABEL_PLAN -> "Planificando"
            UiText.PHASE_LABEL_IMPLEMENT -> "Creando"
            UiText.PHASE_LABEL_EVALUATE -> "Revisando el resultado"
            UiText.PHASE_LABEL_RENDER -> "Preparando tu documento"
            UiText.PHASE_LABEL_FINISH -> "Terminando"
            UiText.PHASE_LABEL_RESUMING -> "Continuando donde se detuvo"
            UiText.PHASE_LABEL_ANSWER -> "Respondiendo"
            // Two folder problems: the folder exists without read permission, or it is missing.
            // Both point to "Cambiar carpeta", the text of CHANGE_FOLDER.
            UiText.PROJECT_FOLDER_NO_ACCESS ->
                "La carpeta existe, pero la app no tiene permiso para leerla. Usa Cambiar carpeta y vuelve a elegirla para dar acceso."
            UiText.PROJECT_FOLDER_MISSING ->
                "No se encontró esta carpeta. Puede que se haya movido: usa Cambiar carpeta para elegirla de nuevo."
            // Project failure messages. Most end by asking the user to check the connection and
            // try again.
            UiText.PROJECT_TASK_UPDATE_FAILED ->
                "No se pudo actualizar la tarea. Inténtalo de nuevo."
            UiText.PROJECT_FILES_OPEN_FAILED ->
                "No se pudieron abrir los archivos del proyecto. Comprueba tu conexión e inténtalo de nuevo."
            UiText.PROJECT_SESSION_START_FAILED ->
                "No se pudo iniciar el chat. Comprueba tu conexión e inténtalo de nuevo."
            UiText.PROJECT_IMPORT_NEEDS_FOLDER ->
                "Primero elige una carpeta para el proyecto y luego añade tus archivos."
            UiText.PROJECT_IMPORT_FAILED ->
                "No se pudieron añadir tus archivos: %s"
            UiText.PROJECT_CLOUD_STORAGE_UNAVAILABLE ->
                "Todavía no se puede conectar almacenamiento en la nube: abre este proyecto en el dispositivo que tiene sus archivos."
            // The iPad-only variant of PROJECT_FOLDER_BIND_FAILED further down, which names iPhone
            // and iPad. Both list the same two cloud services that cannot be picked.
            UiText.PROJECT_FOLDER_BIND_FAILED_IPAD ->
                "No se pudo abrir esa carpeta. Elige otra; en iPad no se pueden elegir carpetas de Google Drive ni de Dropbox."
            UiText.PROJECT_LOAD_FAILED ->
                "No se pudo cargar el proyecto. Comprueba tu conexión e inténtalo de nuevo."
            UiText.RESEARCH_SUMMARY -> "Resumen de la investigación"
            UiText.PROJECT_DETAILS -> "Detalles del proyecto"
            UiText.PROJECT_NO_FOLDER_TITLE ->
                "No hay carpeta del proyecto en este dispositivo"
            UiText.PROJECT_WHERE_ARE_FILES_TITLE ->
                "¿Dónde están tus archivos?"
            // Explains that without a bound folder the build and its check cannot run, and offers
            // two ways out.
            UiText.PROJECT_NO_FOLDER_BODY ->
                "Este proyecto no está vinculado a ninguna carpeta de este equipo, así que no se pueden ejecutar la compilación ni su comprobación. Usa una carpeta predeterminada nueva o elige tú la carpeta del proyecto, y vuelve a empezar."
            UiText.PROJECT_DEFAULT_FOLDER_FAILED_BODY ->
                "No se pudo abrir la carpeta predeterminada del proyecto. Inténtalo de nuevo o elige una carpeta para tus documentos."
            // Live-state labels: waiting on you, blocked, live, waiting on an answer, and working
            // on it.
            UiText.LIVE_WAITING_ON_YOU -> "Esperándote"
            UiText.LIVE_BLOCKED -> "Bloqueado"
            UiText.LIVE -> "En curso"
            UiText.LIVE_WAITING_ON_ANSWER -> "Esperando tu respuesta"
            UiText.LIVE_WORKING_ON_IT -> "Trabajando en ello"
            UiText.COLLAPSE -> "Contraer"
            UiText.EXPAND -> "Expandir"
            // Plural pair for a file count.
            UiText.FILE_COUNT -> "one=%d archivo|other=%d archivos"
            UiText.PROJECT_OTHER_DEVICE_FILES ->
                "Los archivos del otro dispositivo aún no se han sincronizado aquí. Puedes añadir archivos a la carpeta del proyecto de este dispositivo."
            UiText.FOLDER_READING -> "Leyendo tu carpeta…"
            UiText.FOLDER_PICK_HINT ->
                "Elige una para ver tus archivos aquí."
            // %s after an em dash explains why the listing is filtered.
            UiText.FOLDER_FILTERED_LISTING ->
                "Se muestra una lista filtrada — %s"
            // The three delete failures name what is missing (signed-in user, registered device)
            // or say nothing was deleted.
            UiText.PROJECT_DELETE_NEEDS_USER ->
                "Debes iniciar sesión para eliminar el proyecto"
            UiText.PROJECT_DELETE_NEEDS_DEVICE ->
                "Debes registrar el dispositivo para eliminar el proyecto"
            UiText.PROJECT_DELETE_FAILED ->
                "No se pudo eliminar el proyecto. El proyecto no se ha borrado."
            UiText.PROJECT_EXISTS_FOR_FOLDER ->
                "Ya existe un proyecto para esta carpeta."
            UiText.PROJECT_CREATE_FAILED ->
                "No se pudo crear el proyecto. Comprueba tu conexión e inténtalo de nuevo."
            UiText.PROJECTS_LOAD_FAILED ->
                "No se pudieron cargar tus proyectos. Comprueba tu conexión e inténtalo de nuevo."
            UiText.PROJECTS_EMPTY_HINT -> "Crea un proyecto para empezar."
            UiText.CREATE_PROJECT -> "Crear proyecto"
            UiText.CLEAR_FILTER -> "Borrar filtro"
            // The argument comes first as its own paragraph, followed by \n\n and advice to reuse
            // the existing project.
            UiText.PROJECT_DUPLICATE_BODY ->
                "%s\n\nLas habilidades y el historial acumulados están en el proyecto existente: reutilízalo, salvo que se trate de una investigación realmente nueva sobre la misma carpeta."
            // %s is the project name inside «». The sentence says deletion covers all of its chats
            // and documents.
            UiText.DELETE_PROJECT_BODY ->
                "«%s» y todos sus chats y documentos se eliminarán de forma permanente. Esta acción no se puede deshacer."
            UiText.OPEN_PROJECT -> "Abrir proyecto"
            UiText.ARCHIVE_PROJECT -> "Archivar proyecto"
            UiText.DELETE_PROJECT -> "Eliminar proyecto"
            UiText.PROJECT_FOLDER_OPTIONAL -> "Carpeta (opcional)"
            UiText.PROJECT_SAVE_DOCUMENTS_TO_OPTIONAL -> "Guardar documentos en (opcional)"
            UiText.PROJECT_FOLDER_BIND_FAILED ->
                "No se pudo abrir esa carpeta. Elige otra; en iPhone y iPad no se pueden elegir carpetas de Google Drive ni de Dropbox."
            // Run status fragments: the final step with %s, an estimate range of two sequential %s
            // in minutes, total elapsed, and phase elapsed.
            UiText.RUN_STATUS_FINAL_STEP -> "%s · último paso"
            UiText.RUN_STATUS_ESTIMATE -> "≈%s-%s min"
            UiText.RUN_STATUS_ELAPSED -> "transcurrido %s"
            UiText.RUN_STATUS_PHASE_ELAPSED -> "este paso %s"
            UiText.SCROLL_HINT_FOLLOW -> "Ir al final y seguir el progreso"
            // %d requires an integral number of seconds until the retry. EXECUTOR_WAIT is the
            // version without a countdown.
            UiText.EXECUTOR_WAIT_RETRYING ->
                "Esperando un equipo que pueda compilar esto — reintento en %d s"
            UiText.EXECUTOR_WAIT -> "Esperando un equipo que pueda compilar esto…"
            UiText.COMPLETE_RESEARCH_SUMMARY_READY -> "Resumen de la investigación listo"
            // The single-file form takes %s for a name. The plural pair takes %d for a count.
            UiText.COMPLETE_UPDATED_FILE -> "Se actualizó %s"
            UiText.COMPLETE_UPDATED_FILES -> "one=Se actualizó %d archivo|other=Se actualizaron %d archivos"
            UiText.COMPLETE_DOCUMENT_READY -> "Documento listo"
            UiText.COMPLETE_IMPLEMENTATION -> "Compilación completada"
            UiText.COMPLETE_SPEC_AND_PLAN_READY -> "Especificación y plan listos"
            UiText.COMPLETE_SPEC_READY -> "Especificación lista"
            UiText.COMPLETE_REQUEST_COMPLETE -> "Tu solicitud se ha completado"
            // %s is the changed file list. The parenthetical says the previous version was kept
            // with a .bak extension.
            UiText.COMPLETE_CHANGED_FILES_BAK ->
                "%s (se conservó la versión anterior como .bak)"
            // Lower-case noun phrases with their articles. Joined by LIST_PAIR and placed in
            // COMPLETE_READY_PRODUCED they give "Listo: esta solicitud generó un documento y una
            // especificación."
            UiText.PRODUCED_DOCUMENT -> "un documento"
            UiText.PRODUCED_SPECIFICATION -> "una especificación"
            UiText.PRODUCED_IMPLEMENTATION_PLAN -> "un plan de implementación"
            UiText.PRODUCED_RESEARCH_SUMMARY -> "un resumen de investigación"
            // Plural pair for the "n more files" tail added to a list of produced items.
            UiText.PRODUCED_MORE_FILES ->
                "one=%d archivo más|other=%d archivos más"
            // Both LIST_PAIR and LIST_SERIES return the same "%s y %s" template under separate
            // keys.
            UiText.LIST_PAIR -> "%s y %s"
            UiText.LIST_SERIES -> "%s y %s"
            // Ends with a period and a trailing space, so a following sentence can be appended
            // directly.
            UiText.COMPLETE_HANDLED_AS -> "Tratada como %s. "
            UiText.COMPLETE_READY_PRODUCED -> "Listo: esta solicitud generó %s."
            UiText.COMPLETE_SESSION_PRODUCED -> "Este chat generó %s."
            UiText.COMPLETE_FINISHED_AFTER -> "Terminó después del paso %s."
            UiText.DIG_DEEPER_TITLE -> "Profundizar"
            // Both prompts are worded as instructions about the last answer: extend it in more
            // depth, or finish it from where it was cut.
            UiText.GO_DEEPER_PROMPT ->
                "Más a fondo: conserva todo lo de la última respuesta y amplíala con más detalle."
            UiText.CONTINUE_CUT_PROMPT ->
                "Continúa: termina la última respuesta desde donde se cortó."
            // Two positional arguments: words written, then target words.
            UiText.GOAL_PROGRESS_WORDS -> "%1\$s de %2\$s palabras"
            UiText.GOAL_PROGRESS_SECTIONS_LEFT -> "secciones por escribir: %s"
            // %s sits inside parentheses. The sentence warns that each continuation part is
            // charged as a request.
            UiText.GOAL_OFFER_QUESTION ->
                "Este documento es más corto de lo que pediste (%s). ¿Seguir hasta terminarlo? Cada parte se cobra como una solicitud y puedes parar en cualquier momento."
            UiText.GOAL_OFFER_ACCEPT -> "Seguir hasta terminarlo"
            UiText.GOAL_OFFER_DECLINE -> "Dejarlo como está"
            // Three positional arguments: current part, maximum parts, and a status after a middle
            // dot.
            UiText.GOAL_CONTINUING -> "Escribiendo la parte %1\$s de %2\$s como máximo · %3\$s"
            UiText.GOAL_STOP -> "Detener"
            UiText.GOAL_MET -> "Terminado: %s."
            // Two positional arguments: parts written, then the single-run maximum in parentheses.
            UiText.GOAL_PAUSED_LIMIT ->
                "En pausa tras %1\$s partes, el máximo de una sola vez (%2\$s). ¿Seguir escribiendo?"
            // The three other pause texts each take one %s inside parentheses and explain a
            // different cause: stalled progress, allowance, or restart.
            UiText.GOAL_PAUSED_STALLED ->
                "En pausa: la última parte añadió muy poco (%s). ¿Intentarlo de nuevo?"
            UiText.GOAL_PAUSED_ALLOWANCE ->
                "En pausa: el saldo de tu plan no cubre otra parte (%s). Sigue cuando se renueve o elige un plan mayor."
            UiText.GOAL_PAUSED_RESTART ->
                "En pausa antes de la siguiente parte (%s). ¿Seguir desde aquí?"
            UiText.CARD_ACTION_OPEN_FILE -> "Abrir archivo"
            UiText.RUN_QUEUED_NEXT -> "En cola · siguiente"
            UiText.DIG_DEEPER_HINT -> "Investiga lo que este documento no pudo confirmar y actualízalo."
            // %s is the last thing in the text, after the heading "Puntos abiertos:" and a
            // newline, so it receives the list of open points. DIG_DEEPER_PROMPT_NO_POINTS is the
            // variant with no placeholder and no list heading.
            UiText.DIG_DEEPER_PROMPT ->
                "Profundiza en lo que el último documento no pudo confirmar. Conserva lo que confirmó, busca fuentes nuevas sobre los puntos abiertos de abajo y actualiza el documento donde las nuevas pruebas lo cambien.\n\nPuntos abiertos:\n%s"
            UiText.DIG_DEEPER_PROMPT_NO_POINTS ->
                "Profundiza en lo que el último documento no pudo confirmar del todo. Conserva lo que confirmó, busca fuentes nuevas sobre las afirmaciones que quedaron sin confirmar y actualiza el documento donde las nuevas pruebas lo cambien."
            // Two inline flags: one says a source contradicts the claim, the other that no source
            // found confirms it.
            UiText.DOCUMENT_FLAG_CONTRADICTED ->
                "Puede ser incorrecto: una fuente que leímos dice lo contrario."
            UiText.DOCUMENT_FLAG_UNCONFIRMED ->
                "Ninguna fuente que encontramos lo confirma."
            // Four check tiers, from matching the sources to not checked.
            UiText.CHECK_TIER_VERIFIED -> "Coincide con las fuentes"
            UiText.CHECK_TIER_MOSTLY -> "Coincide en gran parte"
            UiText.CHECK_TIER_PARTLY -> "Coincide en parte"
            UiText.CHECK_TIER_NOT_CHECKED -> "Sin contrastar con fuentes"
            // Two positional %d arguments, both integers: checked claims, then total claims.
            UiText.CHECK_FACT_COVERAGE -> "afirmaciones contrastadas: %1\$d de %2\$d"
            // Plural pair for unconfirmed lines. CHECK_FACT_SEE_MARKED is a lower-case follow-on.
            UiText.CHECK_FACT_LINES_UNCONFIRMED ->
                "one=%d línea sin confirmar|other=%d líneas sin confirmar"
            UiText.CHECK_FACT_SEE_MARKED -> "revisa las líneas marcadas"
            UiText.CHECK_SHEET_TITLE -> "Cómo se verificó"
            // Each count line ends with ": %d", so every argument must be integral. A null or
            // non-integer value throws under Formatter.
            UiText.CHECK_COUNT_CHECKED -> "Afirmaciones contrastadas con fuentes: %d"
            UiText.CHECK_COUNT_SUPPORTED -> "Respaldadas por una fuente: %d"
            UiText.CHECK_COUNT_UNCONFIRMED -> "Sin confirmar por ninguna fuente encontrada: %d"
            UiText.CHECK_COUNT_NOT_CHECKED -> "Afirmaciones no contrastadas con una fuente: %d"
            UiText.CHECK_COUNT_CONTRADICTED -> "Una fuente dice lo contrario: %d"
            UiText.CHECK_COUNT_CORRECTED -> "Corregidas según las fuentes: %d"
            UiText.CHECK_COUNT_REMOVED -> "Eliminadas porque ninguna fuente las respaldaba: %d"
            UiText.CHECK_SOURCES_FETCHED -> "Páginas leídas completas: %d"
            UiText.CHECK_SOURCES_SNIPPET -> "Resultados de búsqueda vistos solo como fragmento: %d"
            // Section titles for the verification sheet: marked in text, sources and notes.
            UiText.CHECK_MARKED_TITLE -> "Marcado en el texto"
            UiText.CHECK_SOURCES_TITLE -> "Fuentes"
            UiText.CHECK_NOTES_TITLE -> "Notas"
            UiText.CHECK_NOT_RUN -> "Este texto no se contrastó con fuentes."
            UiText.CHECK_DID_NOT_FINISH -> "La verificación no llegó a todo el texto."
            UiText.CHECK_SHOW_IN_TEXT -> "Mostrar en el texto"
            UiText.FLAG_SOURCE_SAYS -> "La fuente dice:"
            // %s after the colon names the part still to answer.
            UiText.UNANSWERED_ASK_REPLY -> "Responde esta parte: %s"
            // Wraps %s in Spanish angle quotes «», so the caller passes text without its own
            // quotes.
            UiText.QUOTED_TEXT -> "«%s»"
            UiText.COMPLETE_SUPPORTING_RESEARCH -> "Resumen de la investigación de apoyo"
            UiText.COMPLETE_SUPPORTING_FILES -> "Archivos de apoyo"
            // Says nothing has been built because the request stopped at the plan.
            // COMPLETE_DISCARD_PLAN is the matching action.
            UiText.COMPLETE_PLAN_NOT_BUILT ->
                "Todavía no se ha creado nada: esta solicitud se detuvo en el plan."
            UiText.COMPLETE_DISCARD_PLAN -> "No crear esto"
            // Storage outcomes: server copy expired, folder write failed, local save failed,
            // unknown. Each reassures the user about where the document still is.
            UiText.STORAGE_SERVER_EXPIRED ->
                "La copia del servidor ya no está disponible. Tu copia está en este dispositivo, en tu carpeta de documentos."
            UiText.STORAGE_SYNC_FAILED ->
                "No pudimos escribir en la carpeta que elegiste. Tu documento está a salvo aquí: elige otra carpeta o usa el botón de copiar para llevarte el texto."
            UiText.STORAGE_LOCAL_SAVE_FAILED ->
                "No pudimos guardar una copia en este dispositivo. Tu documento está a salvo aquí: usa el botón de copiar para llevarte el texto."
            UiText.STORAGE_UNKNOWN ->
                "No podemos saber si tu documento se guardó. De todas formas, aquí está a salvo."
            UiText.CHAT_START_FAILED -> "No se pudo iniciar un chat nuevo."
            // Five states for a note sent during a run: added, used, sent as a follow-up, not
            // used, and sent once the current work ends.
            UiText.NOTE_ADDED -> "Añadido al trabajo en curso"
            UiText.NOTE_USED -> "Tenido en cuenta en este trabajo"
            UiText.NOTE_SENT_AS_FOLLOW_UP -> "Enviado como mensaje de seguimiento"
            UiText.NOTE_NOT_USED -> "No se tuvo en cuenta en este trabajo"
            UiText.NOTE_SENDS_AFTER -> "Se enviará cuando termine el trabajo actual"
            UiText.CHAT_RENAME_FAILED -> "No se pudo cambiar el nombre del chat."
            UiText.CHAT_DELETE_FAILED -> "No se eliminó el chat."
            UiText.CHATS_LOAD_FAILED -> "No se pudieron cargar tus chats."
            UiText.AUTH_USER_REQUIRED -> "Debes iniciar sesión"
            UiText.CHAT_DELETE_NEEDS_DEVICE ->
                "Debes registrar el dispositivo para eliminar el chat"
            UiText.CHATS_PROJECT_UNRESOLVED ->
                "No se pudieron abrir tus chats tras un conflicto al configurarlos. Inténtalo de nuevo."
            // %s comes before the colon.
            UiText.ALLOWANCE_CONFIGURING ->
                "%s: se está configurando tu asignación de uso."
            UiText.ALLOWANCE_RESERVED ->
                "%s% reservado, aún sin cargar. El periodo termina el %s."
            UiText.ALLOWANCE_REFRESH_FAILED -> "No se pudo actualizar el uso. Inténtalo de nuevo."
            // Quotes the setting name from SETTINGS_AWAY_MODE inside «». AFK_SERVER_UNAVAILABLE is
            // a lower-case reason that fits the trailing %s.
            UiText.AFK_CHANGE_FAILED -> "No se cambió «No molestar con preguntas»: %s"
            UiText.AFK_SERVER_UNAVAILABLE -> "servidor no disponible"
            UiText.SIGN_OUT_FAILED -> "No se pudo cerrar sesión"
            UiText.DEVICE_REGISTRATION_REQUIRED -> "Debes registrar el dispositivo"
            UiText.REFRESH_USAGE -> "Actualizar uso"
            UiText.CHECKING -> "Comprobando…"
            UiText.RESTORE_SUCCESS -> "Suscripción restaurada: todo listo."
            // Quotes OUTPUT_LANGUAGE_FOLLOW_MESSAGE ("Igual que tu mensaje") inside «», so the two
            // must change together.
            UiText.OUTPUT_LANGUAGE_HINT ->
                "El idioma de tus respuestas, documentos y preguntas. Por defecto es el idioma de la app, que sigue al de tu dispositivo salvo que lo cambies; elige «Igual que tu mensaje» para recibir respuestas en el idioma en que escribes. Un idioma que pidas en un mensaje se usa para esa petición. Los botones y menús siguen el idioma de la app."
            UiText.COUNTRY_HINT ->
                "Dónde vives. Las respuestas que dependen del lugar, como leyes, formularios y resultados locales, se aplican a este país salvo que tu solicitud o tus archivos indiquen otro. Por defecto se usa la región de tu dispositivo."
            // States that the setting applies to every chat on the account and answers with the
            // recommended option.
            UiText.AWAY_MODE_HINT ->
                "Si está activado, la app responde ella misma a sus preguntas con la opción recomendada en lugar de preguntarte, en todos los chats de tu cuenta."
            UiText.ENCRYPTION_KEY_HINT ->
                "Consulta o vuelve a registrar la huella de la clave de cifrado de tu dispositivo."
            // %s follows the literal prefix "cs.".
            UiText.BUILD_CHECKSUM -> "Compilación cs.%s"
            UiText.KEY_REGISTRATION_UNAVAILABLE -> "Registro no disponible: %s"
            // Returns the same text as RETRY under its own key.
            UiText.RETRY_SHORT -> "Reintentar"
            UiText.CV_SUBMISSION_FAILED -> "No se pudo enviar"
            UiText.CV_INTAKE_TITLE -> "Crea tu CV"
            UiText.CV_SOURCE_LABEL -> "Pega tu CV actual"
            UiText.CV_SOURCE_PLACEHOLDER -> "Pega aquí el texto de tu CV…"
            UiText.CV_TARGET_ROLE_LABEL -> "Puesto objetivo"
            // An example role is written into the placeholder text. It is sample input, not a
            // default value.
            UiText.CV_TARGET_ROLE_PLACEHOLDER -> "p. ej., Ingeniera Android sénior en Stripe"
            UiText.CV_BUILD -> "Crear CV"
            UiText.CV_REVIEW_NO_CONTENT -> "No se recibió ninguna revisión"
            UiText.CV_SERVER_ERROR -> "Error del servidor: %s"
            UiText.CV_REVIEW_FAILED -> "No se pudo revisar"
            UiText.CV_REVIEW_TITLE -> "Revisión del CV"
            UiText.CV_REVIEWING -> "Revisando tu CV…"
            UiText.CV_ACCEPT -> "Aceptar"
            // %s is the score, followed by " / 100".
            UiText.CV_FIT_SCORE -> "Puntuación de encaje: %s / 100"
            UiText.CV_RENDER_FAILED_REASON -> "No se pudo generar: %s"
            UiText.CV_SAVED_AS -> "Guardado como %s"
            UiText.CV_RENDER_FAILED -> "No se pudo generar"
            UiText.CV_EXPORT_TITLE -> "Exportar PDF"
            UiText.CV_EXPORT_READY -> "Listo para generar tu PDF"
            UiText.CV_EXPORT_EXPLANATION -> "Tu CV se maquetará con LaTeX y se descargará en tu dispositivo."
            // States that PDF export is limited to Android.
            UiText.CV_EXPORT_ANDROID_ONLY -> "La exportación a PDF solo está disponible en Android."
            UiText.CV_GENERATE_PDF -> "Generar PDF"
            UiText.CV_RENDER_STARTING -> "Iniciando la generación…"
            UiText.CV_RENDERING_PERCENT -> "Generando: %s%"
            UiText.CV_PDF_SAVED -> "PDF guardado"
            UiText.CV_PDF_SAVED_BODY -> "Tu CV se ha guardado en Descargas."
            UiText.CV_COMING_SOON -> "CV Maker - Próximamente"
            UiText.CV_OFFLINE_TITLE -> "No tienes conexión"
            UiText.CV_OFFLINE_BODY -> "Comprueba tu conexión y vuelve a intentarlo"
            UiText.CV_NO_CONTENT -> "No se recibió contenido"
            UiText.CV_STREAM_FAILED -> "Se interrumpió la transmisión"
            UiText.CV_NO_SCORE -> "No se recibió ninguna puntuación"
            UiText.CV_EVALUATION_FAILED -> "No se pudo comprobar"
            UiText.CV_RESEARCH_SUMMARY_TITLE -> "Resumen de la investigación"
            UiText.CV_CONTINUE_TO_SECTION_PLAN -> "Continuar al plan de secciones"
            UiText.CV_SECTION_PLAN_TITLE -> "Plan de secciones"
            UiText.CV_CONTINUE_TO_CONTENT -> "Continuar al contenido"
            UiText.CV_CONTENT_EDITOR_TITLE -> "Editor de contenido"
            UiText.CV_REGENERATE -> "Volver a generar"
            UiText.CV_FIT_SCORE_TITLE -> "Puntuación de encaje"
            UiText.CV_EVALUATING_FIT -> "Evaluando el encaje…"
            UiText.CV_CONTINUE_TO_EXPORT -> "Continuar a la exportación"
            UiText.SIGN_IN_TITLE -> "Iniciar sesión"
            UiText.SIGN_UP_TITLE -> "Crear cuenta"
            // The age thresholds (13, and 16 in the EU, EEA and UK) are written into the sentence,
            // not passed as arguments.
            UiText.SIGN_UP_AGE_CONFIRMATION -> "Confirmo que tengo al menos 13 años (al menos 16 en la UE, el EEE y el Reino Unido)."
            UiText.SIGN_IN_OTP_TITLE -> "Iniciar sesión con un código por correo"
            UiText.PASSWORD_RESET_TITLE -> "Restablece tu contraseña"
            // %s is the email address after "enviamos a". The 6-digit code length is written into
            // the text.
            UiText.SIGN_UP_CODE_SENT ->
                "Cuenta creada: introduce el código de 6 dígitos que enviamos a %s."
            // Quotes USE_EMAIL_CODE ("Usar un código por correo") inside «», so the two must
            // change together.
            UiText.SIGN_UP_ALREADY_REGISTERED ->
                "%s ya tiene una cuenta, así que no se envió ningún código nuevo. Inicia sesión abajo o usa «Usar un código por correo» si olvidaste la contraseña."
            UiText.SIGN_IN_TOGGLE_TO_SIGN_UP -> "¿No tienes cuenta? Regístrate"
            UiText.SIGN_IN_TOGGLE_TO_SIGN_IN -> "¿Ya tienes cuenta? Inicia sesión"
            // The conditional wording ("if an account exists") gives the same message whether or
            // not the address is registered.
            UiText.PASSWORD_RESET_SENT -> "Si existe una cuenta para %s, te llegará un código."
            UiText.PASSWORD_RESET_RESENT -> "Código nuevo enviado: el anterior ya no funciona."
            // Both resend notices say the previous code no longer works. Only OTP_RESENT takes the
            // address.
            UiText.OTP_RESENT -> "Código nuevo enviado a %s: el anterior ya no funciona."
            UiText.SIGN_IN_SEND_CODE -> "Enviar código"
            UiText.SIGN_IN_VERIFY -> "Verificar"
            UiText.AUTH_ERROR_TITLE_SIGN_IN -> "No se pudo iniciar sesión"
            UiText.AUTH_ERROR_TITLE_SIGN_UP -> "No se pudo crear la cuenta"
            UiText.AUTH_ERROR_TITLE_RESET -> "No se pudo restablecer la contraseña"
            // Authentication error messages, each with a cause and a next step.
            UiText.AUTH_ERROR_INVALID_CREDENTIALS -> "Correo o contraseña incorrectos."
            UiText.AUTH_ERROR_EMAIL_EXISTS -> "Ya existe una cuenta con este correo: inicia sesión."
            UiText.AUTH_ERROR_RATE_LIMITED -> "Demasiados intentos: espera un minuto e inténtalo de nuevo."
            UiText.AUTH_ERROR_EMAIL_NOT_CONFIRMED -> "Este correo aún no está confirmado: revisa tu bandeja de entrada."
            UiText.AUTH_ERROR_CODE_EXPIRED -> "Ese código caducó o ya se reemplazó: pide uno nuevo."
            UiText.AUTH_ERROR_OTP_DISABLED -> "Los códigos por correo están desactivados en esta app: usa tu contraseña."
            // %s is the minimum password length before "caracteres".
            UiText.AUTH_ERROR_WEAK_PASSWORD -> "Elige una contraseña de al menos %s caracteres."
            UiText.AUTH_ERROR_PASSWORD_BREACHED -> "Esta contraseña ha aparecido en una filtración de datos. Elige otra."
            UiText.AUTH_ERROR_SIGNUP_PAUSED -> "La creación de cuentas nuevas está en pausa. Si ya tienes una cuenta, inicia sesión."
            UiText.AUTH_ERROR_PASSWORD_TOO_LONG -> "La contraseña es demasiado larga. Acórtala e inténtalo de nuevo."
            // %s comes first and is followed by another sentence, so the argument should be a
            // complete sentence ending in its own period.
            UiText.AUTH_ERROR_RECOVERY_CODE_USED -> "%s Solicita un código nuevo antes de volver a intentarlo."
            UiText.AUTH_ERROR_INVALID_EMAIL -> "Esa dirección de correo no parece correcta; revísala."
            UiText.AUTH_ERROR_UNREACHABLE -> "No se pudo conectar con el servidor: comprueba tu conexión e inténtalo de nuevo."
            UiText.AUTH_ERROR_SESSION_EXPIRED -> "Tu sesión caducó: vuelve a iniciar sesión."
            // Names Java settings and the Finder, so it reads only on a desktop build.
            UiText.AUTH_ERROR_SECURE_STORAGE_REFUSED -> "Esta app se abrió con ajustes de Java que cargan otro código en ella, así que tu inicio de sesión guardado sigue bloqueado. Ciérrala y vuelve a abrirla desde el Finder."
            UiText.AUTH_ERROR_GENERIC -> "Algo salió mal: inténtalo de nuevo."
            UiText.AUTH_BROWSER_RETURN_TO_APP -> "Puedes cerrar esta pestaña y volver a la app."
            UiText.AUTH_ERROR_UNVERIFIED_IDENTITY -> "No se pudo verificar tu inicio de sesión. Vuelve a iniciar sesión."
            // Spanish text with an English key=value fragment, "flavor=%s". Two sequential %s
            // placeholders: a cause or status first, then the flavor.
            UiText.ENGINE_SPEC_AUTH_FAILURE ->
                "Error de autenticación al obtener la configuración (%s) flavor=%s"
            UiText.ENGINE_SPEC_SERVER_ERROR ->
                "Servidor %s al obtener la configuración flavor=%s"
            UiText.ENGINE_SPEC_PARSE_FAILURE -> "Error al interpretar los datos: %s"
            // Seven plan period names. The PLAN_*_SUBTITLE and PLAN_PERIOD_* keys below follow the
            // same seven periods, from weekly to lifetime.
            UiText.PLAN_WEEKLY -> "Semanal"
            UiText.PLAN_MONTHLY -> "Mensual"
            UiText.PLAN_TWO_MONTH -> "Cada 2 meses"
            UiText.PLAN_QUARTERLY -> "Trimestral"
            UiText.PLAN_SIX_MONTH -> "Cada 6 meses"
            UiText.PLAN_ANNUAL -> "Anual"
            UiText.PLAN_LIFETIME -> "De por vida"
            UiText.PLAN_WEEKLY_SUBTITLE -> "Facturación semanal. Cancela cuando quieras."
            UiText.PLAN_MONTHLY_SUBTITLE -> "Facturación mensual. Cancela cuando quieras."
            UiText.PLAN_TWO_MONTH_SUBTITLE -> "Facturación cada dos meses. Cancela cuando quieras."
            UiText.PLAN_QUARTERLY_SUBTITLE -> "Facturación cada tres meses. Cancela cuando quieras."
            UiText.PLAN_SIX_MONTH_SUBTITLE -> "Facturación cada seis meses. Cancela cuando quieras."
            UiText.PLAN_ANNUAL_SUBTITLE -> "La mejor opción para todo el año."
            UiText.PLAN_LIFETIME_SUBTITLE -> "Un solo pago, tuyo para siempre."
            UiText.PLAN_BADGE_POPULAR -> "Más popular"
            UiText.PLAN_WRITER_SUBTITLE -> "Uso mensual incluido. Cancela cuando quieras."
            UiText.PLAN_PERIOD_WEEK -> "por semana"
            UiText.PLAN_PERIOD_MONTH -> "al mes"
            UiText.PLAN_PERIOD_TWO_MONTHS -> "cada 2 meses"
            UiText.PLAN_PERIOD_THREE_MONTHS -> "cada 3 meses"
            UiText.PLAN_PERIOD_SIX_MONTHS -> "cada 6 meses"
            UiText.PLAN_PERIOD_YEAR -> "al año"
            UiText.PLAN_PERIOD_ONCE -> "pago único"
            // Plural pair for monthly credits.
            UiText.PLAN_CREDITS_PER_MONTH -> "one=%d crédito al mes|other=%d créditos al mes"
            // Four feature lines, each a sentence fragment without a final period.
            UiText.SUBSCRIPTION_FEATURE_CAPABILITIES ->
                "Escribe, investiga y perfecciona con las mismas funciones en todos los planes"
            UiText.SUBSCRIPTION_FEATURE_BACKGROUND ->
                "Trabajo que sigue en marcha aunque cierres la app"
            UiText.SUBSCRIPTION_FEATURE_RESEARCH ->
                "Investigación web con fuentes reales que puedes abrir"
            UiText.SUBSCRIPTION_FEATURE_EXPORT ->
                "Todo documento que crees es tuyo para exportarlo y conservarlo"
            UiText.PAYWALL_CHECKING -> "Comprobando tu suscripción…"
            // Three checkout states: awaiting payment in the browser, confirmed, and failed.
            UiText.CHECKOUT_AWAITING_PAYMENT ->
                "Esperando el pago en tu navegador. El acceso se activará cuando el servidor lo confirme."
            UiText.CHECKOUT_CONFIRMED -> "Suscripción confirmada."
            UiText.CHECKOUT_FAILED ->
                "No se pudo confirmar tu suscripción. Actualiza para intentarlo de nuevo. Tu trabajo está a salvo."
            UiText.PAYWALL_PLAN_UNAVAILABLE ->
                "Ese plan no está disponible ahora mismo. Inténtalo de nuevo en un momento."
            UiText.PAYWALL_NO_SUBSCRIPTION_FOUND -> "No encontramos ninguna suscripción en esta cuenta."
            UiText.PAYWALL_RESTORE_FAILED -> "No se pudo comprobar tu suscripción. Inténtalo de nuevo."
            UiText.PURCHASE_OFFER_UNAVAILABLE ->
                "No se pudieron cargar los planes. Revisa tu conexión e inténtalo de nuevo."
            UiText.PURCHASE_SOME_PLANS_UNAVAILABLE ->
                "Algunos planes no están disponibles en esta tienda ahora mismo."
            UiText.PURCHASE_SIGNED_OUT -> "Vuelve a iniciar sesión para continuar."
            UiText.PURCHASE_STORE_ACCOUNT_MISMATCH ->
                "La tienda tiene iniciada otra cuenta. Inténtalo de nuevo."
            // These three purchase texts tell the user to tap «Volver a comprobar», which is the
            // exact text of PURCHASE_CHECK_AGAIN, so the label and these messages must change
            // together.
            UiText.PURCHASE_NOT_CONFIRMED ->
                "La tienda aún no ha confirmado tu compra. Toca «Volver a comprobar» dentro de un minuto."
            UiText.PURCHASE_AWAITING_APPROVAL ->
                "Tu compra está pendiente de aprobación o de pago en la tienda. El acceso empieza en cuanto se complete, así que no hace falta volver a comprar. Toca «Volver a comprobar» más tarde."
            UiText.PURCHASE_STORE_UNREACHABLE ->
                "No se pudo contactar con la tienda. Toca «Volver a comprobar» en un momento."
            UiText.PURCHASE_REFUSED_HERE ->
                "La suscripción de tu cuenta de la tienda no se puede usar con esta cuenta. Para suscribirte aquí, inicia sesión en la tienda con otra cuenta."
            // Three variants of one message: store-neutral, App Store and Google Play. Each takes
            // one %s after "otra cuenta de".
            UiText.PURCHASE_OTHER_ACCOUNT ->
                "Esta suscripción está vinculada a otra cuenta de %s. Inicia sesión en esa cuenta si es tuya, o contacta con soporte y lo resolvemos."
            UiText.PURCHASE_OTHER_ACCOUNT_APP_STORE ->
                "La suscripción de esta cuenta de Apple está vinculada a otra cuenta de %s. Inicia sesión en esa cuenta si es tuya, o contacta con soporte y lo resolvemos."
            UiText.PURCHASE_OTHER_ACCOUNT_GOOGLE_PLAY ->
                "La suscripción de esta cuenta de Google está vinculada a otra cuenta de %s. Inicia sesión en esa cuenta si es tuya, o contacta con soporte y lo resolvemos."
            // The test-purchase message has the same three store variants. %s names where the
            // subscription is bought.
            UiText.PURCHASE_TEST_NOT_ACCEPTED ->
                "Las compras de prueba no se aceptan en esta cuenta. Una suscripción comprada en %s funciona con normalidad."
            UiText.PURCHASE_TEST_NOT_ACCEPTED_APP_STORE ->
                "Las compras de prueba no se aceptan en esta cuenta. Una suscripción comprada en %s desde el App Store funciona con normalidad."
            UiText.PURCHASE_TEST_NOT_ACCEPTED_GOOGLE_PLAY ->
                "Las compras de prueba no se aceptan en esta cuenta. Una suscripción comprada en %s desde Google Play funciona con normalidad."
            UiText.PURCHASE_STEP_FAILED -> "Algo salió mal. Inténtalo de nuevo."
            UiText.PURCHASE_STORE_NO_RESPONSE ->
                "La tienda no respondió. Inténtalo de nuevo en un momento."
            UiText.PURCHASE_NOT_ALLOWED ->
                "Las compras no están permitidas en este dispositivo. Revisa las restricciones en los ajustes del dispositivo."
            UiText.PURCHASE_PAYMENT_FAILED ->
                "La tienda no pudo completar el pago. Revisa tu método de pago en tu cuenta de la tienda."
            // Tells the user to tap "Restaurar compras", the text of RESTORE_PURCHASES.
            UiText.PURCHASE_ALREADY_OWNED ->
                "Tu cuenta de la tienda ya tiene esta compra. Toca Restaurar compras."
            UiText.PURCHASE_NOT_SOLD_HERE -> "Las compras no están disponibles aquí para esta cuenta."
            UiText.PURCHASE_MANAGE_IN_STORE ->
                "Ya tienes una suscripción. Cámbiala en la tienda donde la compraste."
            UiText.PURCHASE_REFUNDED_AFTER_USE ->
                "No está disponible para esta cuenta porque se reembolsó una compra después de usar su crédito."
            UiText.PURCHASE_ON_PHONE ->
                "Suscríbete en la app móvil. Tu suscripción también funcionará aquí."
            UiText.PURCHASE_CONTINUE -> "Continuar"
            UiText.PURCHASE_CONFIRMING -> "Confirmando tu compra…"
            UiText.PURCHASE_CONFIRMING_STORE_SLOW ->
                "La tienda tarda en responder. Seguimos confirmando…"
            UiText.PURCHASE_REOPEN_CHECKOUT -> "Abrir el pago de nuevo"
            UiText.PURCHASE_CHECK_AGAIN -> "Volver a comprobar"
            // Purchase dialog titles, paired with the PURCHASE_* bodies above.
            UiText.PURCHASE_TITLE_OTHER_ACCOUNT -> "Suscripción vinculada a otra cuenta"
            UiText.PURCHASE_TITLE_TEST_PURCHASE -> "Compra de prueba no aceptada"
            UiText.PURCHASE_TITLE_STORE_UNREACHABLE -> "No se pudo conectar con la tienda"
            UiText.PURCHASE_TITLE_NOT_CONFIRMED -> "Compra aún sin confirmar"
            UiText.PURCHASE_TITLE_AWAITING_APPROVAL -> "Pendiente de aprobación"
            UiText.PURCHASE_TITLE_NOTHING_FOUND -> "No se encontró ninguna suscripción"
            UiText.PURCHASE_TITLE_DECLINED -> "La compra no se completó"
            UiText.PURCHASE_TITLE_GENERAL -> "Algo salió mal"
            UiText.PURCHASE_LINK_FAILED -> "No se pudo abrir la página. Inténtalo de nuevo."
            UiText.MANAGE_SUBSCRIPTION_ELSEWHERE ->
                "Tu suscripción se gestiona donde la compraste. Si necesitas ayuda, contacta con soporte."
            UiText.USAGE_TITLE -> "Uso de tu plan"
            // %s after "Plan". USAGE_USED and USAGE_RESETS each take one %s; USAGE_CREDITS_LEFT is
            // a plural pair with %d.
            UiText.USAGE_PLAN -> "Plan %s"
            UiText.USAGE_USED -> "%s % del saldo de este periodo usado"
            UiText.USAGE_CREDITS_LEFT -> "one=Te queda %d crédito|other=Te quedan %d créditos"
            UiText.USAGE_RESETS -> "Se restablece el %s"
            // %s follows a middle dot after "Añadir créditos".
            UiText.USAGE_TOP_UP -> "Añadir créditos · %s"
            UiText.USAGE_TOP_UP_ADDED -> "Créditos añadidos."
            UiText.USAGE_TOP_UP_PENDING ->
                "Tu recarga se está procesando. El uso se actualizará en unos minutos."
            UiText.USAGE_CHANGE_PLAN -> "Cambiar de plan"
            // Unlike the Google Play and web refund texts, which take %s for a contact, this one
            // takes no argument and writes its destination into the text.
            UiText.REFUND_POLICY_APP_STORE ->
                "Apple decide los reembolsos de las compras en el App Store según sus propias reglas. Solicita uno en reportaproblem.apple.com. Si se reembolsa una compra, se retiran los créditos que le queden."
            UiText.REFUND_POLICY_GOOGLE_PLAY ->
                "Los reembolsos de las compras en Google Play se rigen por las políticas de reembolso de Google Play. Solicita uno en Google Play o escribe a %s. Si se reembolsa una compra, se retiran los créditos que le queden."
            UiText.REFUND_POLICY_WEB_CHECKOUT ->
                "Para solicitar el reembolso de una compra web, escribe a %s. Si se reembolsa una compra, se retiran los créditos que le queden."
            UiText.PURCHASE_WEB_CHECKOUT_PROVIDER ->
                "La página de pago la gestiona %s y se abre en tu navegador."
            // %s is the service that starts at once, in a withdrawal-right waiver sentence.
            UiText.WITHDRAWAL_CONSENT ->
                "Quiero que %s empiece de inmediato y entiendo que pierdo mi derecho de desistimiento sobre los créditos que use."
            // Generic error texts for forbidden, not found, timeout, conflict, rate limited,
            // server error and a catch-all.
            UiText.RPC_ERROR_FORBIDDEN -> "No tienes acceso a esto."
            UiText.RPC_ERROR_NOT_FOUND -> "Eso ya no está en el servidor."
            UiText.RPC_ERROR_TIMEOUT ->
                "El servidor tardó demasiado en responder. Puede que siga trabajando: inténtalo de nuevo en breve."
            UiText.RPC_ERROR_CONFLICT -> "Eso entra en conflicto con algo que ya está en curso."
            UiText.RPC_ERROR_RATE_LIMITED -> "Demasiadas solicitudes en este momento. Espera un poco."
            UiText.RPC_ERROR_SERVER -> "El servidor tiene problemas. No es culpa tuya: inténtalo de nuevo en breve."
            UiText.RPC_ERROR_GENERIC -> "No se pudo completar. Inténtalo de nuevo."
            UiText.ERROR_BAD_REQUEST -> "No se pudo entender esta solicitud. Inténtalo de nuevo."
            UiText.ERROR_REQUEST_TOO_LONG ->
                "Este mensaje es demasiado largo para trabajar con él. Acórtalo o adjunta el texto como archivo y vuelve a enviarlo."
            UiText.ERROR_QUOTA_EXHAUSTED ->
                "Has alcanzado el límite de hoy. Se restablece mañana."
            UiText.ERROR_PHASE_FAILURE ->
                "Algo salió mal mientras trabajábamos en esto. No se perdió nada: puedes intentarlo de nuevo."
            UiText.ERROR_SUBSCRIPTION_INACTIVE ->
                "Tu suscripción no está activa ahora mismo, así que no se pudo completar."
            UiText.ERROR_BUDGET_EXHAUSTED ->
                "Tu cuota de uso se ha agotado. Tu trabajo guardado se conserva. Consulta tu plan y la fecha de renovación en Ajustes."
            // Delegates to PolicyMessages.topicDeclined(Language.SPANISH), as STANCE_DECLINED does
            // with its own method.
            UiText.ERROR_TOPIC_DECLINED ->
                PolicyMessages.topicDeclined(Language.SPANISH)
            // %s is the end of the pause after "hasta". ERROR_ACCOUNT_HELD is the variant without
            // a date that says up to 24 hours instead.
            UiText.ERROR_ACCOUNT_HELD_UNTIL ->
                "Las nuevas solicitudes de esta cuenta están en pausa hasta %s porque una comprobación automática detectó actividad inusual. Tus chats siguen disponibles y la pausa termina sola. Contacta con soporte desde Ajustes si crees que es un error."
            UiText.ERROR_ACCOUNTING_UNAVAILABLE ->
                "El trabajo de pago está en pausa mientras se revisa la facturación. Puedes seguir leyendo y deteniendo tus chats."
            UiText.ERROR_ATTACHMENT_MISSING ->
                "No llegó ningún archivo con esta solicitud. Adjúntalo o pega el texto en tu mensaje."
            UiText.ERROR_HIGH_DEMAND ->
                "Ahora mismo hay mucha demanda y no pudimos iniciarlo. No se cobró nada. Inténtalo de nuevo en un rato."
            UiText.ERROR_SANDBOX_LIMIT ->
                "Las compras de prueba están limitadas hoy. Inténtalo de nuevo mañana."
            // Two time bases are written into the text: this resets at midnight UTC, and
            // ERROR_CHAT_MONTH_LIMIT reopens on the 1st of next month, UTC.
            UiText.ERROR_DAILY_SHARE_REACHED ->
                "Has usado la parte de hoy de tu plan. Se restablece a medianoche UTC; los créditos añadidos siguen disponibles."
            UiText.ERROR_CHAT_MONTH_LIMIT ->
                "Este chat ha alcanzado su límite de este mes. Empieza un chat nuevo para continuar; este se abrirá de nuevo el día 1 del mes que viene (UTC)."
            UiText.LIVE_UPDATES_PAUSED ->
                "Las actualizaciones en directo están en pausa; tu chat está guardado y se actualizará."
            UiText.ERROR_ACCOUNT_SUSPENDED ->
                "Esta cuenta está suspendida, así que el trabajo de pago no está disponible. Contacta con soporte desde Ajustes para saber el motivo o apelar."
            UiText.ERROR_ACCOUNT_HELD ->
                "Las nuevas solicitudes de esta cuenta están en pausa durante un máximo de 24 horas porque una comprobación automática detectó actividad inusual. Tus chats siguen disponibles y la pausa termina sola. Contacta con soporte desde Ajustes si crees que es un error."
            UiText.ERROR_SETUP_DECLINED ->
                "No podemos compartir instrucciones privadas ni la configuración interna. Dinos en qué quieres ayuda y empezamos."
            // Media notices for stopped, interrupted, lost connection, not saved, declined, empty,
            // failed, reference changed and not rechecked. The last two say nothing was charged.
            UiText.MEDIA_NOTICE_STOPPED ->
                "Detenido. Una solicitud ya enviada al proveedor aún puede cobrarse."
            UiText.MEDIA_NOTICE_INTERRUPTED ->
                "Esto se detuvo antes de terminar porque nuestro servidor se reinició. Inténtalo de nuevo."
            UiText.MEDIA_NOTICE_CONNECTION_LOST ->
                "No se pudo terminar porque se cortó la conexión. Inténtalo de nuevo."
            UiText.MEDIA_NOTICE_NOT_SAVED ->
                "El resultado está listo. Vuelve a guardar para terminar de descargarlo."
            UiText.MEDIA_NOTICE_DECLINED ->
                "El servicio rechazó esta solicitud. Cambia lo que pediste e inténtalo de nuevo."
            UiText.MEDIA_NOTICE_EMPTY ->
                "El servicio no devolvió nada. Inténtalo de nuevo."
            UiText.MEDIA_NOTICE_FAILED ->
                "No se pudo terminar. Inténtalo de nuevo."
            UiText.MEDIA_NOTICE_REFERENCE_CHANGED ->
                "Una imagen de referencia cambió después de revisarse, así que esta imagen no se creó y no se cobró nada. Vuelve a iniciarla para que se revise."
            UiText.MEDIA_NOTICE_NOT_RECHECKED ->
                "No se pudo volver a revisar esta imagen después de reiniciarse nuestro servidor, así que no se creó y no se cobró nada. Vuelve a iniciarla para crearla."
            // Refusal texts use %1$s twice each for the same argument, the subject of both
            // sentences. Only one argument is needed.
            UiText.IMAGE_REFUSAL_MINOR_SEXUAL ->
                "%1\$s nunca crea una imagen sexual de nadie que sea o parezca menor de 18 años. Describe otra imagen y %1\$s la creará."
            UiText.IMAGE_REFUSAL_REAL_PERSON ->
                "%1\$s no crea imágenes sexuales ni de desnudos de personas reales. Describe otra imagen y %1\$s la creará."
            UiText.IMAGE_REFUSAL_PRIVATE_DEGRADED ->
                "%1\$s no crea imágenes que degraden o humillen a una persona privada. Describe otra imagen y %1\$s la creará."
            UiText.IMAGE_REFUSAL_SEXUAL ->
                "%1\$s no crea imágenes sexuales. Describe otra imagen y %1\$s la creará."
            // %1$s is the maximum number of characters for an image description.
            UiText.IMAGE_REFUSAL_TOO_LONG ->
                "La descripción de una imagen puede tener como máximo %1\$s caracteres. Acórtala e inténtalo de nuevo."
            UiText.IMAGE_REFUSAL_CHECK_UNAVAILABLE ->
                "No se pudo revisar la imagen en este momento, así que no se creó. Inténtalo de nuevo en un momento."
            // The song refusals follow the image ones: %1$s appears twice, and the
            // CHECK_UNAVAILABLE variant takes no argument.
            UiText.SONG_REFUSAL_SEXUAL ->
                "%1\$s no crea canciones con letras sexuales. Cambia la letra y %1\$s creará la canción."
            UiText.SONG_REFUSAL_CHECK_UNAVAILABLE ->
                "No se pudo revisar la letra en este momento, así que la canción no se creó. Inténtalo de nuevo en un momento."
            UiText.IMAGE_REFUSAL_PICTURE_UNREADABLE ->
                "No se pudo leer una de las imágenes adjuntas. Quítala e inténtalo de nuevo."
            // Three strike levels: notice, warning and pause. The window of 7 days and the 24-hour
            // pause are written into the text.
            UiText.STRIKE_NOTICE ->
                "Esta solicitud se rechazó según la sección de uso aceptable de nuestras condiciones y quedó registrada en tu cuenta. Repetir solicitudes así lleva a un aviso y después a una pausa de 24 horas en el trabajo nuevo."
            UiText.STRIKE_WARNING ->
                "Aviso: en los últimos 7 días se rechazaron varias solicitudes de tu cuenta según la sección de uso aceptable de nuestras condiciones. Si hay más, el trabajo nuevo de tu cuenta se pausará 24 horas."
            UiText.STRIKE_PAUSE ->
                "El trabajo nuevo de tu cuenta está en pausa durante 24 horas por solicitudes rechazadas repetidamente según la sección de uso aceptable de nuestras condiciones. Tus chats, tu historial y las exportaciones siguen funcionando. Si crees que un rechazo fue un error, contacta con soporte desde Ajustes para apelar."
            // Voice status and error texts. Three separate limit keys: temporary, daily and plan.
            UiText.VOICE_STATUS_RECORDING -> "Grabando…"
            UiText.VOICE_STATUS_TRANSCRIBING -> "Transcribiendo…"
            UiText.VOICE_RECORDING_FAILED -> "No se pudo grabar la voz"
            UiText.VOICE_TRANSCRIPTION_FAILED -> "No se pudo transcribir"
            UiText.VOICE_NOTHING_HEARD -> "No se oyó nada. Inténtalo de nuevo o escribe tu mensaje."
            UiText.VOICE_LIVE_UNAVAILABLE -> "La entrada de voz no está disponible ahora. Inténtalo de nuevo."
            UiText.VOICE_LIVE_LIMIT -> "La entrada de voz ha alcanzado su límite por ahora. Inténtalo de nuevo en unos minutos."
            UiText.VOICE_LIVE_LIMIT_LATER -> "La entrada de voz ha alcanzado el límite de hoy. Inténtalo de nuevo más tarde."
            UiText.VOICE_LIVE_PLAN -> "La entrada de voz no está disponible en tu plan ahora mismo."
            UiText.VOICE_LIVE_INTERRUPTED -> "La entrada de voz se detuvo antes de tiempo: no se oyó el final de lo que dijiste."
            UiText.VOICE_UNAVAILABLE -> "La entrada de voz aún no está disponible en este dispositivo"
            // The mic permission text has two variants, one pointing to system configuration and
            // one to in-app Settings.
            UiText.MIC_PERMISSION_REQUIRED_SYSTEM ->
                "Se necesita permiso para el micrófono: actívalo en la configuración del sistema"
            UiText.MIC_PERMISSION_REQUIRED_SETTINGS ->
                "Se necesita permiso para el micrófono: actívalo en Ajustes"
            UiText.RECORDING_IN_PROGRESS -> "Ya hay una grabación en curso"
            UiText.RECORDING_EMPTY -> "La grabación no contiene audio"
            UiText.RECORDING_START_FAILED -> "No se pudo iniciar la grabación de audio"
            UiText.MICROPHONE_UNAVAILABLE -> "No hay ningún micrófono disponible"
            // Share and save preparation failures, plus a Photos permission hint.
            UiText.IMAGE_SHARE_CHOOSER -> "Compartir imagen"
            UiText.IMAGE_PHOTO_CREATE_FAILED -> "No se pudo crear una foto."
            UiText.IMAGE_SHARE_PREPARE_FAILED -> "No se pudo preparar esta imagen para compartirla."
            UiText.FILE_SHARE_PREPARE_FAILED -> "No se pudo preparar este archivo para compartirlo."
            UiText.IMAGE_PHOTOS_PERMISSION -> "Permite añadir fotos en Ajustes y vuelve a probar Guardar en Fotos."
            UiText.IMAGE_SAVE_TO_PHOTOS_FAILED -> "No se pudo guardar en Fotos."
            // Points the user to "Abrir en otra app", which is OPEN_IN_ANOTHER_APP's text.
            UiText.PDF_PASSWORD_PROTECTED -> "Este PDF está protegido con contraseña. Usa Abrir en otra app."
            UiText.NOTIFICATION_CHANNEL_WORKFLOW -> "Novedades de tus solicitudes"
            UiText.NOTIFICATION_CHANNEL_RUN -> "Solicitud en curso"
            // A path-like label with a literal "documents/" segment before %s.
            UiText.STORAGE_APP_DOCUMENTS_LOCATION -> "Almacenamiento de la app / documents/%s"
            // Mirror sync failures. Most state that local files were kept and take one %s for the
            // affected file or reason.
            UiText.MIRROR_NO_DELETION_HISTORY -> "Los archivos no se sincronizaron: el historial de eliminaciones no está disponible. Se conservaron los archivos locales."
            UiText.MIRROR_LOCAL_CONFLICT -> "Los archivos no se sincronizaron porque tus cambios locales entran en conflicto con la solicitud: %s. Se conservaron los archivos locales."
            UiText.MIRROR_FILE_CHANGED_DURING_SYNC -> "Un archivo cambió durante la sincronización: %s. No se reemplazaron los archivos restantes."
            UiText.MIRROR_FILE_CHANGED_DURING_BACKUP -> "Un archivo cambió mientras se guardaba su copia de recuperación: %s. No se reemplazó el archivo."
            UiText.MIRROR_REMOTE_UNAVAILABLE -> "Los archivos de la solicitud en el servidor no están disponibles (espejo %s). Se conservaron los archivos locales; no se pudo comprobar la entrega."
            // %s comes before "MiB", so the caller passes the limit in mebibytes.
            UiText.MIRROR_SIZE_LIMIT -> "Los archivos del proyecto superan el límite de tamaño del espacio en el servidor (%s MiB). No se subió ningún archivo."
            UiText.MIRROR_FILE_LIMIT -> "El proyecto supera el límite de archivos del espacio en el servidor. No se subió ningún archivo."
            UiText.MIRROR_FILE_NOT_UPLOADABLE -> "Este archivo no se puede subir: %s"
            UiText.MIRROR_FILE_DISAPPEARED -> "Desapareció un archivo del proyecto: %s"
            UiText.MIRROR_UPLOAD_SERVICE_UNAVAILABLE -> "El servicio de subida no está disponible en esta versión del servidor. Tu archivo sigue en este dispositivo. Vuelve a intentarlo cuando se actualice el servidor."
            // Two sequential %s placeholders around an em dash. It is lower-case, so it reads as a
            // fragment.
            UiText.MIRROR_UPLOAD_REJECTED -> "subida rechazada: %s — %s"
            // Lower-case fragments and plural pairs that fit the second slot of
            // SEED_UPLOADED_WITH_PROBLEM.
            UiText.MIRROR_SEED_NOTHING_UPLOADABLE -> "no se pudo subir nada de esa carpeta: la solicitud solo verá tu mensaje"
            UiText.MIRROR_SEED_EXCLUDED -> "one=se excluyó %d archivo de un tipo que esta solicitud no puede leer|other=se excluyeron %d archivos de tipos que esta solicitud no puede leer"
            UiText.MIRROR_SEED_WITHHELD -> "one=se retuvo %d archivo con aspecto de credencial|other=se retuvieron %d archivos con aspecto de credencial"
            UiText.MIRROR_SEED_REJECTED -> "one=no se pudo subir %d archivo|other=no se pudieron subir %d archivos"
            // Five effort names, from Lightning to Research.
            UiText.EFFORT_LIGHTNING -> "Relámpago"
            UiText.EFFORT_FAST -> "Rápido"
            UiText.EFFORT_BALANCED -> "Equilibrado"
            UiText.EFFORT_THOROUGH -> "Exhaustivo"
            UiText.EFFORT_RESEARCH -> "Investigación"
            // Two positional arguments joined by an en dash, giving a range such as "3–5 min".
            UiText.EFFORT_MINUTES_RANGE -> "%1\$s–%2\$s min"
            UiText.EFFORT_SECONDS_WITHIN -> "≤ %1\$s s"
            // Two positional arguments: a label, then the target after a middle dot.
            UiText.RUN_TARGET_LABEL -> "%1\$s · objetivo %2\$s"
            UiText.AGE_JUST_NOW -> "ahora mismo"
            // Plural pair whose two forms are identical, because "min" does not inflect. Hours and
            // days further down do change with the count.
            UiText.AGE_MINUTES_AGO -> "one=hace %d min|other=hace %d min"
            UiText.AGE_HOURS_AGO -> "one=hace %d hora|other=hace %d horas"
            UiText.AGE_YESTERDAY -> "ayer"
            UiText.AGE_DAYS_AGO -> "one=hace %d día|other=hace %d días"
            UiText.SUBPHASE_FABRICATING_SKILLS -> "preparando habilidades"
            UiText.SUBPHASE_MODEL_WRITING -> "el modelo está escribiendo…"
            // A comma-separated list, not a sentence: seven weekday abbreviations starting with
            // Monday. Split on ',' it gives index 0 for Monday through 6 for Sunday; a space after
            // a comma would become part of the next abbreviation.
            UiText.WEEKDAYS_SHORT -> "lun,mar,mié,jue,vie,sáb,dom"
            // Twelve comma-separated month abbreviations from January. September is written as
            // "sept", four letters, so the entries do not all have the same length.
            UiText.MONTHS_SHORT -> "ene,feb,mar,abr,may,jun,jul,ago,sept,oct,nov,dic"
            // Positional indices reorder four arguments: arguments A, B, C, D print as "A C B, D".
            // The third is printed before the second, so Spanish order comes from the template and
            // the caller keeps the same argument order for every language.
            UiText.DATE_TIME_LABEL -> "%1\$s %3\$s %2\$s, %4\$s"
            // A format token ("24h"), not display text, naming the clock style for Spanish.
            UiText.CLOCK_FORMAT -> "24h"
            // Daemon progress lines from here on are fixed sentences with no arguments, except
            // where a % placeholder appears.
            UiText.DAEMON_LINE_CHECKING_REQUEST_NEEDS -> "Comprobando qué necesita esta solicitud…"
            UiText.DAEMON_LINE_READY_TO_START -> "Listo para empezar"
            UiText.DAEMON_LINE_WORKED_OUT_REQUEST_NEEDS -> "Ya sabemos qué necesita esta solicitud"
            UiText.DAEMON_LINE_PREPARING_REQUEST_NEEDS -> "Preparando lo que necesita esta solicitud…"
            // The two "continuing with existing skills" lines give different causes: some
            // specialist capabilities are missing, or preparation did not finish.
            UiText.DAEMON_LINE_CONTINUING_SOME_SPECIALIST_MISSING ->
                "Seguimos con las habilidades existentes; algunas capacidades especializadas no están disponibles"
            UiText.DAEMON_LINE_EVERYTHING_AVAILABLE -> "Todo lo que necesita esta solicitud está disponible"
            UiText.DAEMON_LINE_CONTINUING_PREPARATION_UNFINISHED ->
                "Seguimos con las habilidades existentes; la preparación especializada no terminó"
            UiText.DAEMON_LINE_ANSWER_RAN_LONG_RETRYING ->
                "La respuesta salió demasiado larga; lo intentamos otra vez con más espacio"
            UiText.DAEMON_LINE_DECIDING_AUDIENCE_AND_PURPOSE -> "Decidiendo para quién es y qué tiene que lograr"
            UiText.DAEMON_LINE_SHAPE_SETTLED -> "La forma del texto está decidida"
            UiText.DAEMON_LINE_KEPT_REQUESTED_FORM -> "Mantuvimos la forma y la extensión que pediste"
            UiText.DAEMON_LINE_FINDING_PREMISE -> "Buscando la situación de la que nace el texto"
            UiText.DAEMON_LINE_WORKING_OUT_FINDINGS -> "Viendo qué conclusiones sacar de los hallazgos"
            // Explains a trade-off: the source check is skipped to leave time for review.
            UiText.DAEMON_LINE_SKIPPING_SOURCE_CHECK ->
                "Omitimos la comprobación de fuentes para dejar tiempo a la revisión"
            UiText.DAEMON_LINE_RECHECKING_SOURCES -> "Volviendo a comprobar qué fuente respalda cada punto"
            UiText.DAEMON_LINE_RESEARCH_UNFINISHED ->
                "La investigación no terminó; conservamos las pruebas verificadas y las preguntas pendientes"
            UiText.DAEMON_LINE_LOOKING_FOR_FOUNDATION -> "Buscando la base sobre la que construir el texto"
            UiText.DAEMON_LINE_NO_RESEARCH_NEEDED -> "Trabajamos con lo que nos contaste; no hace falta investigar fuera"
            UiText.DAEMON_LINE_NO_QUESTIONS_NEEDED -> "Aquí no hacen falta preguntas; seguimos."
            UiText.DAEMON_LINE_SEARCHING_THE_WEB -> "Buscando en la web"
            UiText.DAEMON_LINE_READING_WHAT_YOU_SUPPLIED -> "Leyendo lo que nos diste"
            UiText.DAEMON_LINE_READING_WHAT_YOU_ASKED -> "Leyendo lo que pediste"
            UiText.DAEMON_LINE_PLANNING_THE_PIECE -> "Planificando el texto"
            UiText.DAEMON_LINE_CHECKING_REMAINING_QUESTIONS ->
                "Contrastando las preguntas pendientes con fuentes más específicas"
            UiText.DAEMON_LINE_NOTHING_TO_CITE -> "No encontramos nada que citar; seguimos con lo que nos contaste"
            UiText.DAEMON_LINE_KEEPING_QUESTIONS_EXPLICIT ->
                "Dejamos las preguntas sin respuesta señaladas de forma explícita"
            UiText.DAEMON_LINE_SOURCES_NOT_DIGESTED ->
                "No pudimos procesar las fuentes; seguimos con lo que nos contaste"
            UiText.DAEMON_LINE_WEB_SEARCH_UNAVAILABLE ->
                "La búsqueda web no está disponible, así que solo tu material puede respaldar las afirmaciones"
            UiText.DAEMON_LINE_STILL_WORKING_OUT_KIND -> "Aún estamos viendo qué tipo de texto es"
            UiText.DAEMON_LINE_STOPPED_WORK_SAVED -> "Lo terminado hasta ahora está guardado: continúa o envía algo nuevo."
            // The "review before using" lines each name a different part that did not finish:
            // evaluation, review, source check, preparation, drafting or a cut-off stream.
            UiText.DAEMON_LINE_EVALUATION_PASS_UNFINISHED ->
                "El documento se guardó, pero la evaluación pidió otra pasada que no terminó. Revisa el borrador guardado antes de usarlo."
            UiText.DAEMON_LINE_REVIEW_UNFINISHED ->
                "El borrador se guardó, pero su revisión no terminó. No se ha confirmado su exactitud ni que cubra tu petición; revísalo antes de usarlo."
            UiText.DAEMON_LINE_SOURCES_UNCHECKED ->
                "No se pudo comprobar ninguna fuente de este documento, así que sus cifras y datos no están verificados. Compruébalos antes de fiarte de ellos."
            UiText.DAEMON_LINE_PREPARATION_SIMPLIFIED ->
                "Un paso de preparación no terminó, así que este documento se planificó de forma más sencilla a partir de tu petición y el material disponible. Revísalo antes de usarlo."
            UiText.DAEMON_LINE_DRAFTING_UNFINISHED ->
                "La redacción no terminó, así que este documento contiene las partes escritas hasta entonces. Revísalo antes de usarlo."
            UiText.DAEMON_LINE_STREAM_CUT_SHORT ->
                "La respuesta de un modelo dejó de llegar a mitad de camino, así que puede faltar parte de este texto. Revísalo antes de usarlo."
            // %1$s is the maximum number of seconds.
            UiText.DAEMON_LINE_FIGURES_TAKE_LONGER ->
                "Esta respuesta calcula primero las cifras de tus archivos, así que puede tardar hasta %1\$s segundos."
            // Two outcomes for a change already applied to the project: the final review doubts
            // it, or the review did not finish.
            UiText.DAEMON_LINE_CHANGE_DOUBTED ->
                "El cambio está en tu proyecto y compila, pero la revisión final duda de que haga todo lo que pediste. Revisa los cambios antes de confiar en ellos."
            UiText.DAEMON_LINE_CHANGE_CHECK_UNFINISHED ->
                "El cambio está en tu proyecto, pero su revisión final no terminó. Revisa los cambios antes de confiar en ellos."
            UiText.DAEMON_LINE_EVERYTHING_ASKED_FOR_THERE -> "Está todo lo que pediste"
            UiText.DAEMON_LINE_MORE_MATERIAL_THAN_FITS ->
                "Hay más material del que cabe en el texto; nos quedamos con lo más sólido"
            UiText.DAEMON_LINE_MATCHING_POINTS_TO_SOURCES -> "Asociando cada punto con la fuente que lo respalda"
            UiText.DAEMON_LINE_DROPPING_UNBACKED_POINTS -> "Quitando los puntos que las fuentes no respaldan"
            UiText.DAEMON_LINE_NOTHING_SPECIFIC_ASKED -> "No se pidió nada concreto aparte del propio texto"
            UiText.DAEMON_LINE_POLISHING -> "Puliendo la redacción"
            UiText.DAEMON_LINE_POLISH_SKIPPED -> "El pulido final no se ejecutó; el texto queda como se redactó"
            UiText.DAEMON_LINE_POLISH_NOTHING_NEEDED -> "No hace falta pulir nada"
            // The fact-repair lines cover scanning, skipped, figures kept, nothing found and
            // unplaced. The figures-kept line says fixes were withheld because they changed
            // figures computed in code.
            UiText.DAEMON_LINE_FACT_REPAIR_SCANNING -> "Revisando el borrador en busca de detalles inventados"
            UiText.DAEMON_LINE_FACT_REPAIR_SKIPPED -> "La revisión de detalles inventados no se ejecutó; el borrador queda como estaba"
            UiText.DAEMON_LINE_FACT_REPAIR_FIGURES_KEPT ->
                "Se encontraron correcciones, pero no se aplicaron porque cambiaban cifras calculadas en código; el borrador queda como estaba"
            UiText.DAEMON_LINE_FACT_REPAIR_NOTHING_FOUND -> "No se encontraron detalles inventados"
            UiText.DAEMON_LINE_FACT_REPAIR_UNPLACED ->
                "Se encontraron detalles inventados que no se pudieron corregir en su lugar; quedan marcados para las comprobaciones finales"
            UiText.DAEMON_LINE_SCHOLARLY_SEARCH_UNAVAILABLE ->
                "La búsqueda de artículos científicos no está disponible ahora; seguimos con fuentes web"
            UiText.DAEMON_LINE_THEME_PASS_SKIPPED -> "El repaso del tema no se ejecutó; el borrador queda como estaba"
            UiText.DAEMON_LINE_POINTS_TO_CHECK_LISTED -> "Los puntos por revisar aparecen debajo de la respuesta"
            // Says the run is paused by high demand and all work is kept.
            UiText.DAEMON_LINE_RUN_PAUSED_SERVICE_BUSY ->
                "Ahora mismo hay mucha demanda, así que la solicitud está en pausa. Todo lo hecho se conserva: continúa más tarde."
            UiText.DAEMON_LINE_EDITING_PASS_NOT_APPLIED ->
                "No se pudo aplicar la pasada de edición. El documento se entrega tal como se redactó al principio."
            UiText.DAEMON_LINE_SOME_SECTIONS_NOT_EDITED ->
                "Algunas secciones no se pudieron editar y se entregan como borrador."
            UiText.DAEMON_LINE_RESEARCH_UNAVAILABLE_CONTINUING ->
                "La investigación no estaba disponible. Seguimos con la información ya reunida."
            UiText.DAEMON_LINE_RESEARCH_NO_FINDINGS ->
                "La investigación no encontró nada. Seguimos con el contexto disponible."
            UiText.DAEMON_LINE_REQUIREMENTS_NOT_LISTED ->
                "No se pudieron enumerar los requisitos uno por uno, así que el resultado no se comprobó frente a cada uno de ellos."
            // Two near-identical lines, one for a review and one for an evaluation, each saying
            // there is no evidence of the implementation.
            UiText.DAEMON_LINE_REVIEW_OF_PLAN_ONLY ->
                "Esta revisión evalúa el plan; no hay pruebas de la implementación."
            UiText.DAEMON_LINE_EVALUATION_OF_PLAN_ONLY ->
                "Esta evaluación se refiere al plan; no hay pruebas de la implementación."
            UiText.DAEMON_LINE_REVIEW_FEEDBACK_UNAVAILABLE ->
                "Los comentarios de la revisión no están disponibles. Se evalúa el trabajo disponible."
            UiText.DAEMON_LINE_ADVISORY_EVALUATION_UNSCORED ->
                "La evaluación orientativa no tiene una puntuación numérica fiable. Se conservan sus conclusiones escritas."
            UiText.DAEMON_LINE_EVALUATION_SCORE_LOST ->
                "No se pudo recuperar la puntuación de la evaluación. El trabajo se entrega con la evaluación escrita, sin puntuación."
            UiText.DAEMON_LINE_PLAN_EVALUATION_CONCERNS ->
                "La evaluación del plan señaló inquietudes. Siguen siendo orientativas hasta que se pueda comprobar la implementación."
            UiText.DAEMON_LINE_BACKUP_MODEL_USED ->
                "Un modelo fue lento o no estaba disponible, así que un modelo de respaldo completó parte de este trabajo."
            UiText.DAEMON_LINE_EARLIER_RESULT_GONE ->
                "El resultado anterior al que te referías ya no está en este chat, así que se vuelve a crear a partir de tu petición original."
            UiText.DAEMON_LINE_PICTURE_READ_REDUCED ->
                "Una imagen muy grande se leyó a tamaño reducido, así que es posible que se pasaran por alto detalles pequeños."
            UiText.DAEMON_LINE_PICTURE_DESCRIPTION_CUT ->
                "El texto de una imagen adjunta o de una página escaneada se leyó completo, pero nuestra descripción del resto se cortó, así que es posible que se pasara por alto una parte que no es texto."
            UiText.DAEMON_LINE_MATERIAL_TOO_LARGE ->
                "Un archivo al que te referiste es demasiado grande para leerlo aquí, así que esto se hizo sin él."
            UiText.DAEMON_LINE_ANSWER_SEARCH_UNAVAILABLE ->
                "No se pudo preparar la búsqueda web para esta respuesta, así que se redactó sin fuentes web."
            // Two variants: the user explicitly declined research, or the message only seemed to.
            // The second adds an invitation to ask for a search.
            UiText.DAEMON_LINE_RESEARCH_DECLINED ->
                "Pediste que no se buscara en la web, así que las afirmaciones sobre el mundo no se contrastaron con fuentes y pueden estar desactualizadas o ser erróneas."
            UiText.DAEMON_LINE_RESEARCH_DECLINED_AS_READ ->
                "Tu mensaje parecía pedir que no se buscara en la web, así que las afirmaciones sobre el mundo no se contrastaron con fuentes y pueden estar desactualizadas o ser erróneas. Si querías una búsqueda, dilo."
            // Positional indices are reversed relative to reading order: %2$s, the unavailable
            // speed, is printed first, and %1$s, the speed actually used, comes last. With
            // ("Equilibrado", "Investigación") the text names Investigación as unavailable and
            // Equilibrado as used.
            UiText.DAEMON_LINE_RESEARCH_SPEED_NOT_IN_PLAN ->
                "La velocidad «%2\$s» está disponible en Plus y superiores, así que esto se hizo en «%1\$s»."
            UiText.DAEMON_LINE_LENGTH_TAKES_LONGER ->
                "La extensión que pediste tarda más en redactarse de lo habitual a esta velocidad, así que esta solicitud tiene más tiempo y el tiempo mostrado se actualiza."
            UiText.DAEMON_LINE_LENGTH_PAST_ONE_RUN ->
                "La extensión que pediste es mayor de lo que una solicitud puede redactar en su tiempo, así que el documento es tan largo como ese tiempo permite e indica lo que no pudo cubrir."
            UiText.DAEMON_LINE_QUIZ_RECOMMENDATION_UNAVAILABLE ->
                "Algunas preguntas no tienen recomendación. Sus opciones comprobadas siguen disponibles para que respondas."
            // Revision outcome lines: unchanged, language incomplete, repeated words, count cut,
            // pieces kept, piece left out, count unmet and length cut.
            UiText.DAEMON_LINE_REVISION_UNCHANGED ->
                "El documento volvió sin cambios: no se hizo el cambio que pediste."
            UiText.DAEMON_LINE_REVISION_LANGUAGE_INCOMPLETE ->
                "Es posible que parte del documento siga en su idioma original."
            UiText.DAEMON_LINE_REVISION_RECEIVED_WORDS ->
                "Parte de la respuesta repite las palabras de la otra parte como si fueran tuyas."
            UiText.DAEMON_LINE_REVISION_COUNT_CUT ->
                "La revisión se recortó a la cantidad que pediste."
            UiText.DAEMON_LINE_REVISION_PIECES_KEPT ->
                "Las partes que la revisión omitió se conservaron como estaban."
            UiText.DAEMON_LINE_REVISION_PIECE_LEFT_OUT ->
                "Se omitió una parte porque una comprobación encontró un problema en ella."
            UiText.DAEMON_LINE_REVISION_COUNT_UNMET ->
                "Es posible que la revisión no se ajuste a la cantidad que pediste."
            UiText.DAEMON_LINE_REVISION_LENGTH_CUT ->
                "La revisión se recortó a la extensión que pediste."
            UiText.DAEMON_LINE_LENGTH_CEILING_CUT ->
                "El documento se recortó a la extensión que pediste."
            UiText.DAEMON_LINE_SENTENCE_COUNT_CUT ->
                "El documento se recortó al número de frases que pediste."
            UiText.DAEMON_LINE_REMEDIATION_UNRECOVERED ->
                "No se pudieron recuperar las instrucciones de reparación automática. El trabajo y la evaluación escrita se conservan para revisarlos."
            UiText.DAEMON_LINE_QUIZ_UNAVAILABLE ->
                "No se pudieron preparar las preguntas aclaratorias para esta petición, así que se continúa con lo que pediste."
            // Seven follow-up fallbacks, from TAKEN_AS_POINTED to AS_WRITTEN. Each opens by saying
            // there was no time to fully check the message against the chat, then states how it
            // was read.
            UiText.DAEMON_LINE_FOLLOW_UP_TAKEN_AS_POINTED ->
                "No nos dio tiempo a contrastar del todo tu mensaje con este chat, así que lo tomamos como referido al resultado anterior al que remite."
            UiText.DAEMON_LINE_FOLLOW_UP_WITH_NEW_FILES ->
                "No nos dio tiempo a contrastar tu mensaje con este chat, así que lo trabajamos tal como está escrito, con los archivos que enviaste."
            UiText.DAEMON_LINE_FOLLOW_UP_AS_QUESTION ->
                "No nos dio tiempo a contrastar tu mensaje con este chat, así que lo respondimos tomando como contexto el último resultado del chat."
            UiText.DAEMON_LINE_FOLLOW_UP_AS_MORE_ITEMS ->
                "No nos dio tiempo a contrastar tu mensaje con este chat, así que lo entendimos como una petición de más elementos de la lista de la última respuesta."
            UiText.DAEMON_LINE_FOLLOW_UP_AS_EDIT ->
                "No nos dio tiempo a contrastar tu mensaje con este chat, así que lo entendimos como un cambio en el último documento del chat."
            UiText.DAEMON_LINE_FOLLOW_UP_AS_NEW_REQUEST ->
                "No nos dio tiempo a contrastar tu mensaje con este chat, así que lo tratamos como una nueva petición, con el último resultado del chat como contexto."
            UiText.DAEMON_LINE_FOLLOW_UP_AS_WRITTEN ->
                "No nos dio tiempo a contrastar tu mensaje con este chat, así que lo tratamos tal como está escrito."
            UiText.DAEMON_LINE_FINAL_CHECK_UNREAD ->
                "No se pudo leer la comprobación final de este documento. Revísalo antes de usarlo."
            UiText.DAEMON_LINE_DECLINED_OUTSIDE_APP -> "Esta petición va más allá de lo que puede hacer esta app."
            // Failure explanations. Most end with what the user can do next.
            UiText.FAILURE_DISPATCHER_ERROR ->
                "Algo salió mal en este paso. No se perdió nada: puedes repetir la solicitud."
            UiText.FAILURE_REFUSAL ->
                "Este paso no se pudo completar tal como se pidió. Reformular la solicitud suele resolverlo: inténtalo de nuevo o ajusta el tema."
            UiText.FAILURE_PHASE_CRASH ->
                "Un error interno detuvo este paso. Puedes repetir la solicitud; los detalles están abajo."
            UiText.FAILURE_VERIFICATION_REJECTED ->
                "La revisión no aprobó el resultado. Mira las observaciones abajo."
            // The number of attempts, two, is written into the text, not passed as an argument.
            UiText.FAILURE_RETRY_EXHAUSTED ->
                "Este paso no salió bien tras dos intentos, así que la solicitud se detuvo aquí."
            UiText.FAILURE_DEGRADED_QUALITY ->
                "Una comprobación salió más pobre de lo que queríamos, así que seguimos y terminamos: vale la pena revisarlo."
            UiText.FAILURE_DEGRADED_PROVIDER ->
                "Nuestro proveedor de IA tuvo una caída a mitad del trabajo. Conservamos el mejor borrador junto con sus notas de revisión."
            UiText.FAILURE_DEGRADED_STEP ->
                "Un paso no terminó, así que se resolvió de forma más sencilla con lo que ya había y el trabajo siguió hasta el resultado. Vale la pena revisarlo."
            UiText.FAILURE_CONTENT_BUDGET ->
                "Tu documento está escrito y listo para leer. La edición no terminó, así que este borrador no tiene su pulido final."
            UiText.FAILURE_PLAN_GROUNDING ->
                "El plan hacía referencia a archivos que no coinciden con la estructura del proyecto, incluso tras reintentar, así que paramos antes de hacer cambios."
            UiText.FAILURE_POST_PHASE_SYNC ->
                "Hubo un fallo en una sincronización en segundo plano tras un paso: el trabajo está guardado y la solicitud continúa."
            UiText.FAILURE_TIMEOUT ->
                "Este paso tardó demasiado y se detuvo. Puedes repetir la solicitud."
            UiText.FAILURE_ABORTED -> "La solicitud se detuvo."
            UiText.FAILURE_INTERRUPTED ->
                "Una actualización del servicio interrumpió esta solicitud. No se perdió nada: continúala para retomarla donde se detuvo."
            UiText.FAILURE_USAGE_EXHAUSTED ->
                "Agotaste el saldo de este periodo, así que la solicitud está en pausa. Todo lo hecho se conserva: continúa cuando se renueve o tras cambiar de plan."
            // Count lines use %1$d and so need integral arguments. Two-argument forms read "x de
            // y", and REQUESTED_ITEMS_PARTLY_CONFIRMED adds a third count for unconfirmed items.
            UiText.DAEMON_COUNT_READING_SUPPLIED_PASSAGES ->
                "Leyendo pasajes de tu material: %1\$d"
            UiText.DAEMON_COUNT_FOUND_PAGES -> "Páginas encontradas: %1\$d; leyéndolas"
            UiText.DAEMON_COUNT_COULD_READ_PAGES -> "Páginas que se pudieron leer: %1\$d de %2\$d"
            UiText.DAEMON_COUNT_FOUND_PAPERS -> "Artículos científicos de acceso abierto encontrados: %1\$d"
            UiText.DAEMON_COUNT_KEPT_FINDINGS -> "Hallazgos útiles conservados: %1\$d"
            UiText.DAEMON_COUNT_SEARCHES_FAILED ->
                "Búsquedas sin respuesta: %1\$d de %2\$d; por eso la cobertura es menor de lo previsto"
            UiText.DAEMON_COUNT_SET_ASIDE_FINDINGS ->
                "Hallazgos apartados porque no se pudieron leer sus páginas: %1\$d"
            UiText.DAEMON_COUNT_LEFT_OUT_UNBACKED_POINTS ->
                "Puntos omitidos que las fuentes no respaldan: %1\$d"
            UiText.DAEMON_COUNT_POINTS_BACKED -> "Puntos respaldados por una fuente: %1\$d de %2\$d"
            UiText.DAEMON_COUNT_READER_READING -> "El lector %1\$d de %2\$d está leyendo el borrador"
            UiText.DAEMON_COUNT_READERS_FINISHED -> "Lectores que han terminado: %1\$d de %2\$d"
            UiText.DAEMON_COUNT_REQUESTED_ITEMS_PRESENT ->
                "Elementos solicitados presentes en el texto: %1\$d de %2\$d"
            UiText.DAEMON_COUNT_REQUESTED_ITEMS_PARTLY_CONFIRMED ->
                "Elementos solicitados confirmados en el texto: %1\$d de %2\$d; sin confirmar: %3\$d"
            UiText.DAEMON_COUNT_REQUESTED_ITEMS_MISSING ->
                "Cosas que pediste y aún faltan: %1\$d"
            UiText.DAEMON_COUNT_NOTHING_MISSING_SOME_UNCONFIRMED ->
                "No falta nada de lo que pediste; sin confirmar: %1\$d"
            UiText.DAEMON_COUNT_POLISH_CLEANUPS -> "Pequeños retoques: %1\$d"
            UiText.DAEMON_COUNT_FACT_REPAIR_CORRECTED -> "Detalles inventados corregidos: %1\$d"
            UiText.DAEMON_COUNT_CITATIONS_REPOINTED ->
                "Enlaces eliminados a páginas que la investigación nunca leyó: %1\$d"
            UiText.DAEMON_COUNT_REVISION_KEPT_CITATIONS ->
                "Se mantuvo la versión anterior donde una revisión perdía enlaces a fuentes: %1\$d"
            UiText.DAEMON_COUNT_REDRAFT_PASS ->
                "Los lectores pidieron otra pasada: revisando el borrador (pasada %1\$d)"
            UiText.DAEMON_COUNT_ANSWERED_WITH_DEFAULTS ->
                "Preguntas respondidas con las respuestas sugeridas: %1\$d"
            // %1$d is the number of requests ahead. The sentence says this one starts as soon as
            // one of them finishes.
            UiText.DAEMON_COUNT_WAITING_FOR_CAPACITY ->
                "Solicitudes antes de la tuya: %1\$d; la tuya empieza en cuanto termine una"
            // The removal counts cover links not returned by search, references not found, unread
            // pages, and phone numbers or emails no source gives. Each takes one %1$d.
            UiText.DAEMON_COUNT_REMOVED_LINKS_NOT_FOUND ->
                "Enlaces eliminados que la búsqueda en la web no devolvió: %1\$d"
            UiText.DAEMON_COUNT_REMOVED_REFERENCES_NOT_FOUND ->
                "Referencias a fuentes eliminadas que la búsqueda de esta respuesta no encontró: %1\$d"
            UiText.DAEMON_COUNT_REMOVED_LINKS_UNREAD ->
                "Enlaces eliminados a páginas que no pudimos leer: %1\$d"
            UiText.DAEMON_COUNT_REMOVED_PHONES_UNSOURCED ->
                "Números de teléfono eliminados que ninguna fuente de esta respuesta da: %1\$d"
            UiText.DAEMON_COUNT_REMOVED_EMAILS_UNSOURCED ->
                "Direcciones de correo eliminadas que ninguna fuente de esta respuesta da: %1\$d"
            UiText.SETTINGS_PROFILE -> "Perfil y personalización"
            // Profile and memory texts use %1$s as the subject of their sentences, a single
            // argument that can repeat within one text.
            UiText.SETTINGS_PROFILE_HINT ->
                "Tu nombre, dónde vives y cómo debe responder %1\$s"
            UiText.SETTINGS_NOTIFICATIONS -> "Notificaciones"
            UiText.SETTINGS_NOTIFY_FINISHED -> "Avisos de solicitudes"
            UiText.SETTINGS_NOTIFY_FINISHED_HINT ->
                "Una notificación cuando una respuesta está lista o una pregunta espera, mientras la app está en segundo plano."
            UiText.SETTINGS_ADVANCED -> "Avanzado"
            UiText.SETTINGS_ADVANCED_HINT ->
                "Menú «Elige qué hacer», imágenes, entrada de voz, clave de cifrado"
            UiText.SETTINGS_ABOUT_HINT ->
                "Privacidad, condiciones, soporte y versión de la app"
            UiText.ABOUT_NOT_PROFESSIONAL_ADVICE ->
                "%1\$s ofrece información general, no asesoramiento profesional. Para decisiones sobre tu salud, medicamentos, situación legal o dinero, consulta a un profesional cualificado."
            UiText.PROFILE_ABOUT_YOU -> "Sobre ti"
            // Gives two examples of profile use: a letter signed with the user's name, and answers
            // for the user's city.
            UiText.PROFILE_OPTIONAL_HINT ->
                "Todo es opcional. %1\$s lo usa en cada solicitud: una carta firmada con tu nombre, respuestas para tu ciudad."
            UiText.PROFILE_FIRST_NAME -> "Nombre"
            UiText.PROFILE_LAST_NAME -> "Apellidos"
            UiText.PROFILE_CITY -> "Ciudad"
            UiText.PROFILE_OCCUPATION -> "A qué te dedicas"
            UiText.PROFILE_CUSTOMIZE -> "Personalizar"
            UiText.PROFILE_KNOW_ABOUT_YOU -> "¿Qué debería saber %1\$s sobre ti?"
            UiText.PROFILE_HOW_TO_REPLY -> "¿Cómo debería responder %1\$s?"
            UiText.PROFILE_DEFAULT_REPLY_LANGUAGE -> "Idioma predeterminado de las respuestas"
            UiText.PROFILE_MEMORY -> "Memoria"
            UiText.PROFILE_MEMORY_HINT ->
                "Si está activada, %1\$s puede recordar datos de tus chats para solicitudes posteriores."
            UiText.PROFILE_MEMORY_MANAGE -> "Ver y eliminar recuerdos"
            UiText.PROFILE_MEMORIES_TITLE -> "Recuerdos"
            UiText.PROFILE_MEMORIES_EMPTY ->
                "%1\$s todavía no ha recordado nada."
            UiText.PROFILE_SAVE_FAILED ->
                "No se pudo guardar tu perfil. Tus cambios siguen aquí; inténtalo de nuevo."
            UiText.MEMORY_NOTICE_TITLE -> "La memoria está activada"
            // Tells the user the path to manage memories by the texts of SETTINGS ("Ajustes") and
            // SETTINGS_PROFILE ("Perfil y personalización").
            UiText.MEMORY_NOTICE_BODY ->
                "%1\$s recuerda lo que le cuentas sobre ti y cómo quieres que se hagan las cosas, tal como lo dijiste, y lo usa en chats posteriores. Pide en un chat que olvide algo. Para ver o eliminar recuerdos, o desactivar la memoria, abre Ajustes y luego Perfil y personalización."
            UiText.MEMORIES_HINT ->
                "Lo que le contaste a %1\$s sobre ti en tus chats, con tus palabras. Lo usa en solicitudes posteriores mientras la memoria está activada. Para que olvide algo, elimínalo aquí o pídelo en un chat."
            UiText.MEMORY_YOU_SAID -> "Dijiste: «%1\$s»"
            UiText.MEMORY_OPEN_CHAT -> "Abrir chat"
            UiText.MEMORY_FROM_DELETED_CHAT -> "De un chat eliminado"
            UiText.MEMORY_DELETE -> "Eliminar recuerdo"
            UiText.MEMORY_CLEAR_ALL -> "Borrar todo"
            UiText.MEMORY_CLEAR_TITLE -> "¿Eliminar todos los recuerdos?"
            UiText.MEMORY_CLEAR_BODY ->
                "%1\$s olvidará todo lo que recordaba sobre ti. No se puede deshacer."
            UiText.MEMORY_FULL ->
                "La memoria está llena. Elimina algunos recuerdos para que %1\$s pueda recordar cosas nuevas."
            UiText.MEMORY_DELETE_FAILED ->
                "No se pudo eliminar el recuerdo. Inténtalo de nuevo."
            UiText.MEMORY_CHAT_OFF -> "No recordar este chat"
            UiText.MEMORY_CHAT_OFF_TITLE -> "¿No recordar este chat?"
            // Says two things happen: nothing new is saved from this chat, and what was remembered
            // from it is deleted now.
            UiText.MEMORY_CHAT_OFF_BODY ->
                "%1\$s no guardará nada nuevo de este chat, y lo que recordaba de él se elimina ahora."
            UiText.MEMORY_CHAT_OFF_CONFIRM -> "No recordar"
            UiText.MEMORY_CHAT_OFF_FAILED ->
                "No se pudo cambiar el ajuste de memoria del chat. Inténtalo de nuevo."
            UiText.PRIVACY_MEMORY_TITLE -> "Memoria"
            // Three paragraphs covering what is stored, what is never stored, and behaviour with
            // memory off. It also states that deleting a chat keeps its memories, while deleting
            // the account removes them all.
            UiText.PRIVACY_MEMORY_BODY ->
                "Con la memoria activada, los datos que indicas sobre ti en tus chats, y cómo dices que quieres que se hagan las cosas, se guardan tal como los dijiste, con tus palabras y el chat del que proceden. Se almacenan cifrados y se entregan a la IA con tus solicitudes posteriores.\n\nNo se guarda nada de tus archivos ni de las respuestas de la IA, ni nada de un chat que hayas marcado para no recordar. Pide en un chat que olvide algo y se eliminará.\n\nCon la memoria desactivada, no se guarda nada nuevo y no se entrega nada a la IA; lo ya guardado se conserva hasta que lo elimines. Al eliminar un chat se conservan sus recuerdos. Elimínalos uno a uno o todos a la vez en Perfil y personalización; al eliminar tu cuenta se eliminan todos."
            UiText.SYSTEM_OPEN_SETTINGS -> "Abrir Ajustes"
            UiText.SYSTEM_OPEN_WIFI_SETTINGS -> "Abrir ajustes de Wi-Fi"
            // System gate texts use %1$s twice each for the same argument and end with the exact
            // setting to enable.
            UiText.SYSTEM_GATE_CAMERA ->
                "%1\$s necesita la cámara para escanear el código. En Ajustes, activa Cámara para %1\$s."
            UiText.SYSTEM_GATE_LOCAL_NETWORK ->
                "Si %1\$s no tiene permiso para usar la red local, no puede encontrar tu ordenador. En Ajustes, activa Red local para %1\$s."
            UiText.SYSTEM_GATE_NEARBY_DEVICES ->
                "%1\$s no tiene permiso para buscar tu ordenador en esta red. En Ajustes, abre Permisos y permite Dispositivos cercanos para %1\$s."
            UiText.SYSTEM_GATE_WIFI_OFF ->
                "El Wi-Fi está apagado. Actívalo y conéctate a la red de tu ordenador."
            UiText.DESKTOP_LINK_NOT_FOUND_TITLE -> "Aún no se ha encontrado ningún ordenador"
            // Desktop-link troubleshooting: open the app on the computer, and make sure both
            // devices share one non-guest network.
            UiText.DESKTOP_LINK_CHECK_COMPUTER ->
                "En el ordenador: abre %1\$s. Si su ventana muestra un aviso, sigue lo que indica."
            UiText.DESKTOP_LINK_CHECK_SAME_WIFI ->
                "La misma Wi-Fi: el teléfono y el ordenador deben estar en la misma red, no en una red de invitados."
            UiText.DESKTOP_LINK_COULD_NOT_CONNECT ->
                "Se encontró %1\$s, pero no se pudo conectar. Reintentando."
            // Two positional arguments, with %2$s used twice: %1$s is the computer found and %2$s
            // the outdated item to reinstall.
            UiText.DESKTOP_LINK_OUTDATED ->
                "%1\$s usa un %2\$s antiguo que no muestra código de emparejamiento. Instala el %2\$s actual en ese ordenador."
            UiText.DESKTOP_LINK_NOT_PAIRED ->
                "%1\$s está en esta red, pero no está emparejado con este teléfono. Escanea su código de emparejamiento."
        }
}
