/*
 * Turns each UiText key into the French wording the client shows, through one `when` expression
 * with no `else` branch. It reads no locale, device setting or shared state, so a key always
 * yields the same literal. The exceptions are three entries whose text comes from helpers in the
 * api module, called with Language.FRENCH. Many results are not final text but templates with
 * String.format-style specifiers such as %s, %d or positional %1$s. Some templates hold a singular
 * and a plural form as one=...|other=.... Filling the specifiers or picking a form happens outside
 * this function.
 */
package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.policy.PolicyMessages
import com.bravitro.engine.api.quiz.PersonalDetailsOptions

/**
 * The `when` is the expression body of a function that returns non-null String, so Kotlin requires
 * it to cover every UiText constant. With no else branch, adding a UiText constant stops
 * compilation here until it gets a French label, and removing one means deleting its branch. Each
 * branch tests one distinct constant, so branch order never changes which text comes back.
 * Grouping or moving entries is cosmetic.
 */
fun labelFor(text: UiText): String = when (text) {
    // The five depth tier labels are single words with no specifier or punctuation, so they can be
    // shown as returned, without a formatting step. Standard is spelled the same as in English and
    // is also the French word.
    UiText.DEPTH_TIER_MINIMAL -> "Minimal"
    UiText.DEPTH_TIER_LIGHT -> "Léger"
    UiText.DEPTH_TIER_STANDARD -> "Standard"
    UiText.DEPTH_TIER_CONSIDER -> "Réflexion"
    UiText.DEPTH_TIER_FULL -> "Complet"
    // This message asks the user to open or stop a still-running chat of the same project before
    // starting over. RUN_ALREADY_ACTIVE, RUN_ACTIVE_HERE and RUN_ACTIVE_IN_CHAT further down word
    // similar situations differently. Each key keeps its own literal, so editing one leaves the
    // others as they are.
    UiText.ERROR_SESSION_ACTIVE ->
        "Un chat de ce projet est encore en cours. Ouvrez-le ou arrêtez-le pour repartir de zéro."
    // Elisions in these literals use the typographic apostrophe ’ rather than the ASCII one. When
    // adding or searching French text, use the same character: a search typed with an ASCII
    // apostrophe will not match these strings.
    UiText.FILE_NO_LONGER_ON_SERVER ->
        "N’est plus sur notre serveur"
    UiText.PRIVACY_TITLE ->
        "Confidentialité"
    UiText.PRIVACY_SUMMARY_TITLE ->
        "Vos données, en bref"
    // The summary is one literal whose paragraphs are separated by \n\n, so the paragraph breaks
    // are part of the returned value. The 24-hour file figure is written into the text, not passed
    // in. The same figure appears in PRIVACY_KEEP_BODY and RESUME_FILES_EXPIRED, so a change in
    // file retention means editing all three literals by hand.
    UiText.PRIVACY_SUMMARY_BODY ->
        "Kvinta est créé par un petit développeur indépendant. Nous ne voulons pas de vos données, nous ne les vendons pas et nous ne vous suivons pas.\n\nPas de publicité, et l’application elle-même n’envoie aucune analyse d’usage.\n\nNous n’entraînons pas d’IA sur vos données. Sur les modèles que notre fournisseur d’IA exécute directement, vos données ne servent jamais à l’entraînement et ne sont pas conservées après leur traitement, sauf les images finales, qu’il conserve peu de temps. La vitesse Recherche et les Images améliorées proviennent chacune d’un prestataire tiers via notre fournisseur d’IA, selon ses propres conditions, expliquées ci-dessous.\n\nVos discussions et fichiers sont chiffrés lors de leur transfert vers nous et sur nos serveurs.\n\nLes fichiers quittent nos serveurs dans les 24 heures suivant leur dernière utilisation."
    UiText.PRIVACY_KEEP_TITLE ->
        "Ce que nous conservons"
    UiText.PRIVACY_KEEP_BODY ->
        "Les fichiers que vous joignez, ainsi que les fichiers créés par Kvinta, comme les images, quittent nos serveurs dans les 24 heures suivant leur dernière utilisation, sauf si une demande en a encore besoin\u00A0; votre appareil conserve sa copie.\n\nLe texte de vos discussions, y compris les documents rédigés par Kvinta, est conservé chiffré jusqu’à ce que vous supprimiez la discussion ou votre compte.\n\nDes copies des réponses de l’IA peuvent être conservées chiffrées pendant une heure, afin de répondre aussitôt à une demande répétée.\n\nCe que vous renseignez dans Profil et personnalisation est conservé chiffré et transmis à l’IA avec chacune de vos demandes, jusqu’à ce que vous le modifiiez ou supprimiez votre compte.\n\nNous conservons vos données de compte et d’achat pour gérer votre abonnement.\n\nSupprimez une discussion depuis la liste des discussions, ou votre compte dans les Réglages."
    UiText.PRIVACY_WORK_TITLE ->
        "Qui fait le travail"
    // In a Kotlin string, \$ escapes the dollar sign, so the literal holds %1$s. Without the
    // backslash, $s would be parsed as a template for a variable s, which this function lacks, and
    // the file would not compile. This body uses positions 1, 3 and 4 but never 2. The formatter
    // ignores unused arguments, but it throws MissingFormatArgumentException if fewer than four
    // are given. %1$s appears three times and prints the same argument each time.
    UiText.PRIVACY_WORK_BODY ->
        "Rédaction et réponses\u00A0: des modèles ouverts conçus aux États-Unis, exécutés directement par %1\$s aux États-Unis. Vos données ne sont pas conservées après leur traitement et ne servent jamais à l’entraînement.\n\nLecture des photos et des documents numérisés\u00A0: un modèle ouvert exécuté directement par %1\$s aux États-Unis. Vos données ne sont pas conservées après leur traitement et ne servent jamais à l’entraînement.\n\nVitesse Recherche\u00A0: une copie plus rapide du même modèle ouvert, fournie par un prestataire tiers via notre fournisseur d’IA, selon ses propres conditions. L’engagement de notre fournisseur d’IA de ne pas conserver vos données ni s’en servir pour l’entraînement ne s’y applique pas.\n\nSaisie vocale\u00A0: enregistrée, puis envoyée après l’arrêt à %4\$s pour la transcription, ou à %1\$s aux États-Unis si %4\$s ne peut pas la transcrire.\n\nRecherche web\u00A0: %3\$s, qui conserve les requêtes de recherche jusqu’à 90 jours."
    // The Android and iOS wordings are separate keys, and no platform check happens here. Only the
    // Android text has the sentence about diagnostic and usage data. The two are not translations
    // of each other and have to be edited separately.
    UiText.PRIVACY_ON_DEVICE_AI_ANDROID ->
        "IA sur l’appareil\u00A0: sur les téléphones Android compatibles, quelques petites étapes, comme nommer une nouvelle discussion, utilisent l’IA intégrée de Google sur l’appareil (Gemini Nano), selon les conditions de Google. Votre texte reste sur le téléphone pour ces étapes. Google peut recevoir des données de diagnostic et d’usage sur la fonction elle-même, comme le modèle de l’appareil, la version de l’application, les durées, les langues et les codes d’erreur, avec un identifiant de cette installation."
    UiText.PRIVACY_ON_DEVICE_AI_IOS ->
        "IA sur l’appareil\u00A0: sur les iPhone dotés d’Apple Intelligence, quelques petites étapes, comme nommer une nouvelle discussion, utilisent l’IA intégrée d’Apple sur l’appareil, selon les conditions d’Apple. Votre texte reste sur le téléphone pour ces étapes."
    UiText.PRIVACY_PICTURES_TITLE ->
        "Images"
    // %1$s appears twice, and positional indexing prints the same single argument in both places.
    // In the wording it names the party that runs the standard picture model, the position
    // PRIVACY_WORK_BODY also uses for the party running the models.
    UiText.PRIVACY_PICTURES_BODY ->
        "Images standard\u00A0: un modèle conçu par Black Forest Labs en Allemagne, exécuté directement par %1\$s aux États-Unis. Votre demande n’est pas conservée après son traitement et ne sert jamais à l’entraînement\u00A0; %1\$s conserve l’image finale peu de temps."
    UiText.PRIVACY_ENHANCED_TITLE ->
        "Images améliorées"
    // The body states that enhanced images stay off until the user turns them on and can be turned
    // off in Réglages. PRIVACY_ENHANCED_TURN_ON returns the bare verb Activer for the matching
    // action, and PRIVACY_CONTROLS_BODY repeats the on/off control in one sentence. A change to
    // how the feature is enabled therefore touches three strings.
    UiText.PRIVACY_ENHANCED_BODY ->
        "Les Images améliorées sont plus nettes et rendent mieux les textes. Elles proviennent d’un prestataire tiers via notre fournisseur d’IA, qui traite votre demande d’image et vos éventuelles photos de référence selon ses propres conditions. L’engagement de notre fournisseur d’IA de ne pas conserver vos données ni s’en servir pour l’entraînement ne s’y applique pas.\n\nLes Images améliorées sont désactivées tant que vous ne les activez pas, et vous pouvez les désactiver à tout moment dans les Réglages."
    UiText.PRIVACY_ENCRYPTION_TITLE ->
        "Chiffrement et sécurité"
    // Two paragraphs are separated by \n\n. The last sentence says the server-held key is not
    // end-to-end encryption. Because this is a fixed literal, any change to where the key lives
    // must be mirrored here by hand.
    UiText.PRIVACY_ENCRYPTION_BODY ->
        "Tout transite par des connexions chiffrées.\n\nLes discussions sont chiffrées dans notre base de données et les fichiers dans notre stockage de fichiers, avec une clé détenue par nos serveurs. Cela les protège en cas de vol de la base de données ou du stockage de fichiers\u00A0; ce n’est pas du chiffrement de bout en bout."
    UiText.PRIVACY_SECURITY_LINK ->
        "Comment nous protégeons vos données"
    UiText.PRIVACY_CHECKED_TITLE ->
        "Sourcé, pas inventé"
    // The body says unsupported claims are removed and the few kept are flagged. The wording of
    // those flags is in DOCUMENT_FLAG_CONTRADICTED and DOCUMENT_FLAG_UNCONFIRMED, and the totals
    // are in the CHECK_COUNT_ entries. One behaviour is therefore described in three places.
    UiText.PRIVACY_CHECKED_BODY ->
        "Les liens proviennent de recherches effectuées pour votre demande, et nous vérifions qu’ils fonctionnent avant de vous les montrer.\n\nLes affirmations qu’aucune source ne confirme sont retirées, et vous en êtes informé\u00A0; les rares conservées pour que le document reste utilisable sont signalées."
    UiText.PRIVACY_CONTROLS_TITLE ->
        "Vos commandes"
    UiText.PRIVACY_CONTROLS_BODY ->
        "Supprimez une discussion ou votre compte. Retirez l’autorisation d’IA dans les Réglages. Activez ou désactivez les Images améliorées."
    UiText.PRIVACY_FULL_POLICY ->
        "Politique de confidentialité complète"
    UiText.PRIVACY_DATA_HANDLING ->
        "Comment vos données sont traitées"
    UiText.PRIVACY_ENHANCED_TURN_ON ->
        "Activer"
    UiText.PICTURES_CHOICE_STANDARD ->
        "Standard — conçu en Europe, exécuté par DeepInfra aux États-Unis\u00A0; jamais utilisé pour l’entraînement, l’image finale n’est conservée que peu de temps"
    // The enhanced choice condenses PRIVACY_ENHANCED_BODY into one line: a third party reached
    // through the AI provider, on its own terms. Each key returns its own literal, so keeping the
    // two phrasings aligned is manual.
    UiText.PICTURES_CHOICE_ENHANCED ->
        "Amélioré — images et textes plus nets, fournis par un prestataire tiers via notre fournisseur d’IA, selon ses propres conditions"
    UiText.PROJECT_RECENT_RESULTS ->
        "Résultats récents"
    UiText.PROJECT_MATERIALS ->
        "Documents sources"
    UiText.PROJECT_ADD_MATERIALS ->
        "Ajouter des documents"
    UiText.PROJECT_SECTION_UNAVAILABLE ->
        "Indisponible pour le moment"
    UiText.PROJECT_ADD_FILES ->
        "Ajouter des fichiers"
    UiText.PROJECT_FILES_EMPTY ->
        "Aucun fichier pour l’instant"
    UiText.PROJECT_ABOUT ->
        "À propos de ce projet"
    // This help text names the tabs by their displayed words, Chats and Fichiers, which
    // PROJECT_CHATS and FILES return. Renaming either label would leave this paragraph pointing at
    // a name the screen no longer shows. The sort orders are stated as fixed text: newest first
    // for chats, most recently used first for files.
    UiText.PROJECT_ABOUT_BODY ->
        "Chats liste les conversations de ce projet, les plus récentes en premier. Fichiers liste ce que vous avez ajouté et ce que vos chats ont créé, les plus récemment utilisés en premier. Touchez un fichier pour ouvrir le chat où il a été utilisé\u00A0; son menu ouvre le fichier lui-même."
    UiText.DETAILS ->
        "Détails"
    UiText.READING_FONT ->
        "Police de lecture"
    UiText.TEXT_SIZE ->
        "Taille du texte"
    // The font labels use French typographic terms: sans-serif is Sans empattement, serif is Avec
    // empattement, monospace is Chasse fixe. They carry no sample text; READING_PREVIEW supplies
    // the sample paragraph.
    UiText.FONT_SANS ->
        "Sans empattement"
    UiText.FONT_SERIF ->
        "Avec empattement"
    UiText.FONT_MONO ->
        "Chasse fixe"
    UiText.REDUCED_MOTION ->
        "Réduire les animations"
    UiText.RESET_APPEARANCE ->
        "Réinitialiser l’apparence"
    UiText.SETTINGS_ACCENT_COLOR ->
        "Couleur d’accent"
    // ACCENT_ICON puts its single positional argument after the word Couleurs, so an argument X
    // yields Couleurs X. The argument appears with whatever capitalisation it already has.
    UiText.ACCENT_ICON ->
        "Couleurs %1\$s"
    UiText.ACCENT_GRAPHITE ->
        "Graphite"
    UiText.ACCENT_SYSTEM ->
        "Système"
    UiText.BACKGROUND_STYLE ->
        "Arrière-plan"
    UiText.BACKGROUND_NEUTRAL ->
        "Neutre"
    UiText.BACKGROUND_TINTED ->
        "Teinté"
    UiText.CHROME_STYLE ->
        "Barres et menus"
    UiText.CHROME_BLURRED ->
        "Flouté"
    UiText.CHROME_LIQUID_GLASS ->
        "Verre liquide"
    // The twelve branches from ACCENT_BLUE to ACCENT_YELLOW each return one colour word. Indigo,
    // Orange and Cyan are spelled as in English because the French words are identical.
    // ACCENT_GRAPHITE and ACCENT_SYSTEM appear earlier and ACCENT_CUSTOM right after; their
    // position has no effect on lookup.
    UiText.ACCENT_BLUE ->
        "Bleu"
    UiText.ACCENT_INDIGO ->
        "Indigo"
    UiText.ACCENT_PURPLE ->
        "Violet"
    UiText.ACCENT_PINK ->
        "Rose"
    UiText.ACCENT_RED ->
        "Rouge"
    UiText.ACCENT_ORANGE ->
        "Orange"
    UiText.ACCENT_GREEN ->
        "Vert"
    UiText.ACCENT_MINT ->
        "Menthe"
    UiText.ACCENT_TEAL ->
        "Sarcelle"
    UiText.ACCENT_CYAN ->
        "Cyan"
    UiText.ACCENT_BROWN ->
        "Marron"
    UiText.ACCENT_YELLOW ->
        "Jaune"
    UiText.ACCENT_CUSTOM ->
        "Personnalisé"
    // The custom colour editor labels name hue, saturation and brightness plus a hex code field.
    // None of these strings carries ranges, units or sample values.
    UiText.CUSTOM_COLOR_TITLE ->
        "Couleur personnalisée"
    UiText.CUSTOM_COLOR_HUE ->
        "Teinte"
    UiText.CUSTOM_COLOR_SATURATION ->
        "Saturation"
    UiText.CUSTOM_COLOR_BRIGHTNESS ->
        "Luminosité"
    UiText.CUSTOM_COLOR_HEX ->
        "Code hexadécimal"
    // The three preview labels caption a sample button, a selected chip and text links in the
    // custom colour preview. Each is a plain phrase without specifiers.
    UiText.CUSTOM_COLOR_PREVIEW_BUTTON ->
        "Bouton"
    UiText.CUSTOM_COLOR_PREVIEW_CHIP ->
        "Sélectionné"
    UiText.CUSTOM_COLOR_PREVIEW_TEXT ->
        "Liens et boutons de texte"
    // READING_PREVIEW holds a title line and a sample sentence separated by a single \n. Shown in
    // one text element, it breaks between them; code that needs the two parts separately has to
    // split on that newline.
    UiText.READING_PREVIEW ->
        "Aperçu de lecture\nUn espace confortable pour vos idées, vos documents et votre travail terminé."
    // The renewal notice says the remaining allowance stays usable for a short time and has not
    // been reset. It has no specifier, so neither the amount left nor a deadline appears in it.
    UiText.SUBSCRIPTION_RENEWAL_PENDING ->
        "Le renouvellement de l’abonnement est en attente. Votre quota restant reste disponible brièvement pendant la confirmation de la boutique\u00A0; il n’a pas été réinitialisé."
    UiText.EFFORT_AUTO ->
        "Auto"
    // QUIZ_LEAVE_GAPS returns whatever PersonalDetailsOptions.localizedLeaveGapsLabel gives for
    // Language.FRENCH, and the call runs each time this branch is taken. Its wording is edited in
    // the api module, not here. STANCE_DECLINED and ERROR_TOPIC_DECLINED delegate the same way to
    // PolicyMessages.
    UiText.QUIZ_LEAVE_GAPS ->
        PersonalDetailsOptions.localizedLeaveGapsLabel(Language.FRENCH)
    UiText.AI_CONSENT_TITLE ->
        "Autorisation d’utiliser l’IA"
    // The consent body uses four positional arguments, each once. %1$s names the recipient of
    // messages, files and images, %2$s sits in the parentheses after modèles d’IA, %3$s receives
    // search terms, and %4$s receives voice recordings. PRIVACY_WORK_BODY, VOICE_INPUT_LIVE_HINT
    // and VOICE_INPUT_RECORDED_HINT use the same positions for the same roles, so one argument
    // list in this order fits all four.
    UiText.AI_CONSENT_BODY ->
        "Pour répondre à vos demandes, l’app envoie vos messages, fichiers et images à %1\$s (modèles d’IA, %2\$s), les mots de recherche à %3\$s et les enregistrements vocaux à %4\$s. La politique de confidentialité indique tous les destinataires. L’autoriser pour votre compte sur cet appareil\u00A0?"
    // RECIPIENT_COUNTRY_USA is the only country name among these keys. It has no article, so it
    // reads correctly after a preposition that already carries one, or on its own.
    UiText.RECIPIENT_COUNTRY_USA ->
        "États-Unis"
    UiText.AI_CONSENT_ACCEPT ->
        "Autoriser le traitement par IA"
    UiText.AI_CONSENT_REVOKE ->
        "Retirer l’autorisation d’IA"
    UiText.ONBOARDING_SKIP ->
        "Passer"
    // The onboarding strings are fixed sentences without specifiers. The choices the task subtitle
    // refers to are the six FIRST_TASK_ labels further down.
    UiText.ONBOARDING_SUBSCRIPTION ->
        "Les discussions nécessitent un abonnement."
    UiText.ONBOARDING_TAGLINE ->
        "Du travail fini, sources à l’appui."
    UiText.ONBOARDING_GET_STARTED ->
        "Commencer"
    UiText.ONBOARDING_HAVE_ACCOUNT ->
        "J’ai déjà un compte"
    UiText.ONBOARDING_TASK_TITLE ->
        "Par quoi commençons-nous\u00A0?"
    UiText.ONBOARDING_TASK_SUBTITLE ->
        "Choisissez-en une. Votre premier chat commence là."
    // The founding-member title, headline and benefit are fixed text. The numbers for each tier
    // come in through the RUNG and PLACES strings that follow.
    UiText.FOUNDING_TITLE ->
        "Membres fondateurs"
    UiText.FOUNDING_HEADLINE ->
        "Plus d’utilisation pour les premiers abonnés"
    UiText.FOUNDING_BENEFIT ->
        "Les membres fondateurs reçoivent chaque mois une utilisation supplémentaire incluse dans leur forfait, tant qu’ils ont un forfait payant actif."
    // FOUNDING_RUNG_FIRST and FOUNDING_RUNG_NEXT each take one positional argument placed before
    // premiers or suivants: 100 gives Les 100 premiers. The argument uses %1$s, not %d, so a
    // preformatted number containing a grouping separator can be passed.
    UiText.FOUNDING_RUNG_FIRST ->
        "Les %1\$s premiers"
    UiText.FOUNDING_RUNG_NEXT ->
        "Les %1\$s suivants"
    UiText.FOUNDING_RUNG_EXTRA ->
        "+%1\$s %"
    // FOUNDING_PLACES_LEFT takes the places remaining first and the tier total second: 40 and 100
    // give 40 places sur 100 restantes à ce niveau. Both arguments are %s, so swapping them prints
    // the reversed figures without any error.
    UiText.FOUNDING_PLACES_LEFT ->
        "%1\$s places sur %2\$s restantes à ce niveau"
    UiText.FOUNDING_TIER_FULL ->
        "Toutes les places sont prises"
    // The count rule states two policies as fixed text: a place is taken once the first
    // subscription payment is confirmed, and places given up are not offered again. Nothing is
    // substituted into this sentence.
    UiText.FOUNDING_COUNT_RULE ->
        "Une place est prise dès que le premier paiement d’abonnement est confirmé. Les places abandonnées ne sont pas remises en jeu."
    UiText.FOUNDING_TERMS ->
        "Conditions du programme"
    UiText.FOUNDING_PAYWALL_OFFER ->
        "Abonnez-vous maintenant et recevez %1\$s % d’utilisation en plus chaque mois tant que votre forfait est actif."
    // %1$s is the plan name and %2$s the credit amount, joined by a non-breaking space and colon.
    // A plan X with 500 gives X : 500 crédits de plus par mois, and the space before the colon
    // cannot break.
    UiText.FOUNDING_PAYWALL_PLAN_CREDITS ->
        "%1\$s\u00A0: %2\$s crédits de plus par mois."
    UiText.FOUNDING_PAYWALL_NO_COUNT ->
        "Les premiers abonnés reçoivent jusqu’à %1\$s % d’utilisation en plus par mois. Places restantes indisponibles pour l’instant."
    UiText.FOUNDING_CLOSED ->
        "Le programme des membres fondateurs n’accepte plus de nouveaux membres."
    UiText.FOUNDING_MEMBER ->
        "Membre fondateur n\u00BA %1\$s · %2\$s % d’utilisation en plus par mois"
    UiText.FOUNDING_MEMBER_INACTIVE ->
        "Membre fondateur n\u00BA %1\$s · %2\$s % d’utilisation en plus chaque mois avec un forfait actif"
    UiText.FOUNDING_MEMBER_REVIEW ->
        "Membre fondateur n\u00BA %1\$s · L’utilisation supplémentaire est suspendue pendant l’examen d’un remboursement."
    UiText.FOUNDING_MEMBER_ENDED ->
        "La place de membre fondateur n\u00BA %1\$s a pris fin."
    // FOUNDING_DIGIT_GROUP returns a lone non-breaking space and no visible text. Inserted between
    // digit groups, it stops 1 000 from wrapping between its halves. An ordinary space looks
    // identical in the source, so an accidental swap is hard to spot.
    UiText.FOUNDING_DIGIT_GROUP ->
        "\u00A0"
    // The six first-task labels, ASK, WRITE, FORM, COMPARE, JOBS and PICTURE, each have a _STARTER
    // string below. The labels address the user formally, while the starters are informal tu
    // imperatives such as Renseigne-toi, Écris or Crée.
    UiText.FIRST_TASK_ASK ->
        "Répondre à une question, sources à l’appui"
    UiText.FIRST_TASK_WRITE ->
        "Écrire une lettre ou un document"
    UiText.FIRST_TASK_FORM ->
        "Remplir un formulaire à partir d’une photo"
    UiText.FIRST_TASK_COMPARE ->
        "Comparer des coûts ou des prêts"
    UiText.FIRST_TASK_JOBS ->
        "Trouver des offres d’emploi, avec liens"
    UiText.FIRST_TASK_PICTURE ->
        "Créer une image"
    // Each starter is a prefix, not a sentence. It ends with a space, or with a non-breaking
    // space, colon and space, so text typed right after it continues the request.
    // FIRST_TASK_WRITE_STARTER followed by mon voisin reads Écris une lettre à mon voisin.
    // Trimming the trailing whitespace would glue the first typed word to the prefix.
    UiText.FIRST_TASK_ASK_STARTER ->
        "Renseigne-toi, sources à l’appui\u00A0: "
    UiText.FIRST_TASK_WRITE_STARTER ->
        "Écris une lettre à "
    UiText.FIRST_TASK_FORM_STARTER ->
        "Remplis le formulaire de la photo jointe avec ces informations\u00A0: "
    UiText.FIRST_TASK_COMPARE_STARTER ->
        "Compare ces offres et calcule laquelle coûte le moins\u00A0: "
    UiText.FIRST_TASK_JOBS_STARTER ->
        "Trouve des offres d’emploi de "
    UiText.FIRST_TASK_PICTURE_STARTER ->
        "Crée une image de "
    // PICTURES_CHOICE_TITLE uses its argument as the subject of an inverted question. The
    // inversion doit-il fixes the masculine pronoun, so a feminine subject would need the sentence
    // reworded, not just a different argument.
    UiText.PICTURES_CHOICE_TITLE ->
        "Comment %1\$s doit-il créer les images\u00A0?"
    // The body promises the choice is asked once, before the first image, and can be changed in
    // Réglages. Those are claims in fixed text; the behaviour itself is not encoded here.
    UiText.PICTURES_CHOICE_BODY ->
        "Demandé une seule fois, avant votre première image. Modifiable dans les Réglages."
    UiText.SNAPSHOT_COPY_NOTE ->
        "Affichage d’une copie enregistrée sur cet appareil."
    // The CHAT_ status lines from CHAT_READY to CHAT_READ_ONLY are short phrases. Several use an
    // em dash before what the user can do next. RUN_STARTING and CHAT_WORKING end with the single
    // ellipsis character …, not three dots.
    UiText.CHAT ->
        "Chat"
    UiText.RUN_STARTING ->
        "Démarrage…"
    UiText.CHAT_READY ->
        "Prêt pour votre message"
    UiText.CHAT_WORKING ->
        "En cours…"
    UiText.CHAT_WAITING_FOR_ANSWERS ->
        "En attente de vos réponses"
    UiText.CHAT_COMPLETE ->
        "Terminé — vous pouvez poursuivre"
    UiText.CHAT_STOPPED ->
        "Arrêté — aucune tâche en cours"
    UiText.CHAT_FAILED ->
        "Interrompu — votre attention est requise"
    UiText.CHAT_RECONNECTING ->
        "Connexion perdue — vérification de la progression"
    UiText.CHAT_READ_ONLY ->
        "Chat en lecture seule"
    // The NOTIFY_ strings are full sentences ending in a full stop and have no specifiers. They
    // carry no detail about which chat or result they concern. NOTIFY_BUDGET puts a non-breaking
    // space before its colon.
    UiText.NOTIFY_QUESTION ->
        "Votre demande attend une réponse à une question."
    UiText.NOTIFY_INPUT_NEEDED ->
        "Votre demande a besoin de vous."
    UiText.NOTIFY_READY ->
        "Votre résultat est prêt."
    UiText.NOTIFY_STOPPED ->
        "Votre demande s’est arrêtée — ouvrez l’app pour savoir pourquoi."
    UiText.NOTIFY_BUDGET ->
        "Votre demande est en pause\u00A0: le quota est épuisé."
    // The composer strings are short prompts without specifiers. COMPOSER_STARTING ends with the
    // ellipsis character, as FILE_STATUS_UPLOADING does with the same word Envoi….
    UiText.COMPOSER_WORKING ->
        "Ajouter une note"
    UiText.COMPOSER_STARTING ->
        "Envoi…"
    UiText.COMPOSER_FOLLOW_UP ->
        "Autre question"
    UiText.CHATS ->
        "Chats"
    UiText.PROJECT ->
        "Projet"
    UiText.PROJECTS ->
        "Projets"
    UiText.REQUEST ->
        "Demande"
    UiText.ANSWER ->
        "Réponse"
    UiText.DOCUMENT ->
        "Document"
    UiText.DELIVERABLES ->
        "Livrables"
    UiText.SYSTEM_FILES ->
        "Fichiers système"
    UiText.SYSTEM_FILES_TOGGLE ->
        "Afficher les fichiers système"
    // SYSTEM_FILES_COUNT uses a plain %d with one plural form, masqués, unlike the one=|other=
    // strings. %d needs an integral argument; the formatter throws
    // IllegalFormatConversionException when given a string.
    UiText.SYSTEM_FILES_COUNT ->
        "%d masqués"
    UiText.EMPTY_DELIVERABLES ->
        "Aucun document pour l’instant"
    UiText.FILES ->
        "Fichiers"
    UiText.NO_FILES_YET ->
        "Vos fichiers joints et les documents produits par ce chat apparaissent ici."
    UiText.YOUR_FILES ->
        "Vos fichiers"
    UiText.FILES_MEDIA ->
        "Images et audio de ce chat"
    UiText.EARLIER_DOCUMENTS ->
        "Documents précédents de ce projet"
    UiText.UPLOAD_NOW ->
        "Envoyer maintenant"
    // UPDATE-style counts like UPLOAD_NOW_DONE pack two forms into one value: the text after one=
    // up to | is singular, the text after other= is plural. The string must be split and one half
    // chosen before formatting; formatting it whole prints both halves with their markers. A count
    // of 3 gives 3 fichiers envoyés., and 1 gives 1 fichier envoyé.
    UiText.UPLOAD_NOW_DONE ->
        "one=%d fichier envoyé.|other=%d fichiers envoyés."
    UiText.UPLOAD_NOW_UNCHANGED ->
        "Tout est déjà envoyé."
    UiText.UPLOAD_BUSY ->
        "Attendez la fin de la tâche en cours avant d’envoyer des fichiers."
    UiText.OPEN_FOLDER ->
        "Ouvrir le dossier"
    UiText.REFRESH_FILES ->
        "Actualiser les fichiers"
    UiText.FILE_STATUS_UPLOADED ->
        "Envoyé"
    UiText.FILE_STATUS_NOT_UPLOADED ->
        "Pas encore envoyé"
    UiText.FILE_STATUS_CLOUD_ONLY ->
        "Uniquement sur le serveur (ajouté depuis un autre appareil)"
    // FILE_STATUS_REFUSED fills %s with a reason. FILE_STATUS_REFUSED_SERVER and
    // FILE_STATUS_WITHHELD start in lower case with no final full stop, so they read as the clause
    // after the colon: Envoi impossible : le serveur l’a refusé. FILE_STATUS_REFUSED_SHORT is the
    // same heading without any reason.
    UiText.FILE_STATUS_REFUSED ->
        "Envoi impossible\u00A0: %s"
    UiText.FILE_STATUS_REFUSED_SHORT ->
        "Envoi impossible"
    UiText.FILE_STATUS_REFUSED_SERVER ->
        "le serveur l’a refusé"
    UiText.FILE_STATUS_WITHHELD ->
        "il ressemble à des identifiants et n’est jamais envoyé"
    UiText.FILE_STATUS_UNKNOWN ->
        "État de l’envoi inconnu"
    UiText.FILE_ON_DEVICE ->
        "Sur cet appareil"
    // DELETE_FILE_TITLE puts the file name before a non-breaking space and question mark, so a
    // long name cannot leave the question mark alone on a new line. The name is inserted exactly
    // as given, extension included.
    UiText.DELETE_FILE_TITLE ->
        "Supprimer %s\u00A0?"
    UiText.DELETE_FILE_BODY ->
        "Le fichier est retiré du dossier de ce chat sur cet appareil."
    UiText.DELETE_FILE_ALSO_SERVER ->
        "Supprimer aussi la copie sur le serveur"
    // DELETE_FILE_SERVER_KEPT_NOTE covers a server copy that remains after a local delete.
    // DELETE_FILE_SERVER_ONLY_NOTE covers a file that exists only on the server. Neither takes the
    // file name, unlike DELETE_FILE_TITLE.
    UiText.DELETE_FILE_SERVER_KEPT_NOTE ->
        "Le serveur conserve sa copie jusqu’à ce que le prochain envoi la remplace."
    UiText.DELETE_FILE_SERVER_ONLY_NOTE ->
        "Ce fichier n’existe que sur le serveur\u00A0; le supprimer l’efface de là-bas."
    UiText.FILE_DELETED ->
        "%s supprimé."
    UiText.FILE_DELETE_FAILED ->
        "Impossible de supprimer %s."
    // FILE_DELETED_SERVER_KEPT takes two sequential %s arguments: the file name, then why the
    // server copy stayed. With a.pdf and délai dépassé it ends La copie sur le serveur n’a pas pu
    // être supprimée : délai dépassé. FILE_DELETED takes only the name.
    UiText.FILE_DELETED_SERVER_KEPT ->
        "%s supprimé de cet appareil. La copie sur le serveur n’a pas pu être supprimée\u00A0: %s"
    UiText.FILE_ACTIONS ->
        "Actions sur le fichier"
    UiText.DOWNLOAD_FILE ->
        "Télécharger sur cet appareil"
    UiText.FILE_STATUS_DOWNLOADING ->
        "Téléchargement…"
    UiText.FILE_DOWNLOADED ->
        "%s est maintenant dans votre dossier."
    UiText.FILE_DOWNLOAD_FAILED ->
        "Impossible de télécharger %s."
    // Both halves are full sentences with agreement built in: the singular says a été récupéré,
    // the plural ont été récupérés. The half must therefore be chosen by the count so that verb
    // and participle agree with it.
    UiText.FILES_FETCHED_FROM_SERVER ->
        "one=%d fichier ajouté depuis un autre appareil a été récupéré.|other=%d fichiers ajoutés depuis un autre appareil ont été récupérés."
    UiText.FILE_DELETED_ELSEWHERE ->
        "%s a été supprimé depuis un autre appareil."
    // FILES_DELETED_ON_SERVER takes one %s for the names and asks its question in the same string.
    // Joining several names into that single argument happens outside this text; LIST_PAIR and
    // LIST_SERIES are the only joining templates among these keys.
    UiText.FILES_DELETED_ON_SERVER ->
        "Retirés des fichiers de cette discussion sur le serveur, donc pas renvoyés\u00A0: %s. Les supprimer ici aussi\u00A0?"
    UiText.FILES_DELETED_ON_SERVER_REMOVED ->
        "one=%d fichier retiré sur le serveur a été supprimé ici.|other=%d fichiers retirés sur le serveur ont été supprimés ici."
    UiText.GO_TO_PROJECT ->
        "Aller au projet"
    UiText.CHOOSE_PROJECT_TITLE ->
        "Quel projet\u00A0?"
    UiText.SKILLS ->
        "Compétences"
    // SKILLS_GLOBAL_HINT names the per-project screen as Compétences du projet, the words
    // PROJECT_SKILLS returns. Renaming that label means updating this hint as well.
    UiText.SKILLS_GLOBAL_HINT ->
        "Ces réglages s’appliquent à tous les chats. Un projet peut activer ses propres compétences dans Compétences du projet."
    UiText.PROJECT_SKILLS ->
        "Compétences du projet"
    // PROJECT_SKILLS_TITLE puts the argument after a middle dot, so Compétences · X heads a screen
    // for project X. The dot is the Unicode middle dot, not a period.
    UiText.PROJECT_SKILLS_TITLE ->
        "Compétences · %s"
    UiText.PROJECT_SKILLS_HINT ->
        "Ces réglages s’appliquent à tous les chats de ce projet."
    UiText.PROJECT_FILES_HINT ->
        "Ajoutez, envoyez et ouvrez les fichiers de ce projet"
    UiText.PROJECT_CHATS ->
        "Chats"
    UiText.ALL_FILES ->
        "Tous les fichiers"
    UiText.ALL_FILES_EMPTY ->
        "Aucun fichier sur cet appareil pour l’instant. Ajoutez des fichiers dans un chat ou un projet et ils apparaîtront ici."
    // ALL_FILES_STATUS_NOTE points to a chat's attachment menu for upload status. The files list
    // itself carries no status wording in this string.
    UiText.ALL_FILES_STATUS_NOTE ->
        "Fichiers sur cet appareil, par projet. Le menu de pièces jointes d’un chat indique ce qui est envoyé."
    UiText.CHAT_STATUS_RUNNING ->
        "En cours"
    UiText.CHAT_STATUS_FAILED ->
        "Échec"
    UiText.CHAT_STATUS_STOPPED ->
        "Arrêté"
    UiText.VOICE_DISCARD ->
        "Supprimer l’enregistrement"
    UiText.VOICE_STOP_AND_KEEP ->
        "Arrêter et l’ajouter au message"
    // The phase rail labels are short status words that several other keys share. PHASE_COMPLETED
    // returns Terminé like SESSION_TERMINAL_COMPLETE, PHASE_ACTIVE returns En cours like
    // CHAT_STATUS_RUNNING and LIVE, and PHASE_FAILED returns Échec like CHAT_STATUS_FAILED.
    UiText.PHASE_RAIL_TITLE ->
        "Progression"
    UiText.PHASE_RAIL_NEXT ->
        "ensuite"
    UiText.PHASE_COMPLETED ->
        "Terminé"
    UiText.PHASE_ACTIVE ->
        "En cours"
    UiText.PHASE_PENDING ->
        "En attente"
    UiText.PHASE_SUSPENDED ->
        "Votre avis est requis"
    UiText.PHASE_REDAFTING ->
        "Révision"
    UiText.PHASE_FAILED ->
        "Échec"
    // REQUEST_DID_NOT_FINISH is a heading without a full stop. RECONNECT and DISMISS below return
    // the verbs that can follow it.
    UiText.REQUEST_DID_NOT_FINISH ->
        "Cette demande n’est pas allée au bout"
    UiText.RECONNECT ->
        "Se reconnecter"
    UiText.DISMISS ->
        "Ignorer"
    UiText.ABORT ->
        "Arrêter"
    // ABORT_TITLE ends with a non-breaking space and question mark. ABORT_BODY says finished work
    // is saved and can be resumed. ABORT_BODY_AWAITING_ANSWERS says the request and its questions
    // end and can be sent again, so the two bodies describe different outcomes.
    UiText.ABORT_TITLE ->
        "Arrêter cette demande\u00A0?"
    UiText.ABORT_BODY ->
        "Ce qui est déjà terminé est enregistré. Vous pourrez reprendre plus tard ou envoyer autre chose."
    UiText.ABORT_BODY_AWAITING_ANSWERS ->
        "Cela met fin à la demande et à ses questions. Vous pourrez la renvoyer quand vous voulez."
    // CANCEL and QUIZ_UNDO both return Annuler, and ABORT, STOP, AUDIO_STOP and GOAL_STOP all
    // return Arrêter. They stay separate keys, so one can be reworded without changing the rest
    // even though the visible text matches today.
    UiText.CANCEL ->
        "Annuler"
    UiText.RETRY ->
        "Réessayer"
    UiText.RESUME ->
        "Reprendre"
    UiText.SEND ->
        "Envoyer"
    UiText.APPROVE ->
        "Approuver"
    UiText.REJECT ->
        "Refuser"
    UiText.CLARIFY ->
        "Préciser"
    UiText.STOP ->
        "Arrêter"
    UiText.BACK ->
        "Retour"
    UiText.NEXT ->
        "Suivant"
    UiText.CONNECTION_LOST_TITLE ->
        "Connexion perdue"
    // WORKFLOW_DECLINED_TITLE sits between CONNECTION_LOST_TITLE and CONNECTION_LOST_BODY. That
    // position does not pair it with them, since each branch matches its own constant.
    UiText.WORKFLOW_DECLINED_TITLE ->
        "Cette app ne peut pas faire cela"
    // The body promises the request continues once the connection returns. It is fixed text that
    // makes no distinction by connection state; CONNECTION_RECONNECTING and
    // CONNECTION_SERVER_ERROR word the other cases.
    UiText.CONNECTION_LOST_BODY ->
        "Impossible de joindre le serveur pour le moment. Votre travail est en sécurité\u00A0: la demande reprendra dès le retour de la connexion."
    UiText.CONNECTION_RECONNECTING ->
        "Connexion perdue — reconnexion…"
    UiText.CONNECTION_SERVER_ERROR ->
        "Le serveur a rencontré un problème. Nouvelle tentative — votre travail est en sécurité."
    UiText.ACTION_SEND_FAILED ->
        "Envoi impossible. Réessayez."
    UiText.ACTION_ABORT_FAILED ->
        "Impossible d’arrêter la demande. Réessayez."
    UiText.INTERNAL_ERROR ->
        "Un problème est survenu dans l’app. Votre demande n’est pas affectée."
    UiText.SESSION_ACCESS_REFUSED ->
        "Ce chat ne peut pas être ouvert avec ce compte. Revenez en arrière et rouvrez-le depuis vos chats."
    UiText.COMPOSER_PLACEHOLDER ->
        "Écrivez ou dictez"
    // The words Choisir quoi faire returned here appear verbatim, in guillemets with non-breaking
    // spaces, inside SETTINGS_WORKFLOW_PICKER_HINT and SETTINGS_ADVANCED_HINT. If this label
    // changes, those two hints must change too, or they will name a menu label that no longer
    // appears.
    UiText.COMPOSER_CHOOSE_COMMAND ->
        "Choisir quoi faire"
    // The mode labels from MODE_AUTO to MODE_DRAW_IMAGE are nouns or infinitives without
    // specifiers. MODE_DRAW_IMAGE, FIRST_TASK_PICTURE and CREATE_IMAGE all read Créer une image.
    // REDIRECT_RUN_ANYWAY and REQUEST_HANDLED_AS insert a mode name through %s.
    UiText.MODE_AUTO ->
        "Automatique"
    UiText.MODE_SHORT_ANSWER ->
        "Réponse courte"
    UiText.MODE_WRITE ->
        "Rédiger en détail"
    UiText.MODE_BUILD ->
        "Créer"
    UiText.MODE_CHANGE ->
        "Modifier"
    UiText.MODE_FIX ->
        "Corriger"
    UiText.MODE_DECIDE ->
        "Décider et comparer"
    UiText.MODE_BRAINSTORM ->
        "Idées"
    UiText.MODE_EXPLORE ->
        "Explorer et rechercher"
    UiText.MODE_DRAW_IMAGE ->
        "Créer une image"
    // The effort controls strings are fixed. The speed names themselves are EFFORT_LIGHTNING
    // through EFFORT_RESEARCH near the end, while EFFORT_AUTO sits further up.
    UiText.EFFORT_AUTO_SUMMARY ->
        "Choisit la vitesse"
    UiText.EFFORT_PICKER_TITLE ->
        "Vitesse"
    UiText.EFFORT_CONTROLS_SHOW ->
        "Afficher les réglages de vitesse"
    UiText.EFFORT_CONTROLS_HIDE ->
        "Masquer les réglages de vitesse"
    // EFFORT_SPEED_NEEDS_PLUS wraps its argument in guillemets with non-breaking spaces inside, so
    // the argument should be the bare speed name without its own quotes. The plan name Plus is
    // literal text and recurs in DAEMON_LINE_RESEARCH_SPEED_NOT_IN_PLAN.
    UiText.EFFORT_SPEED_NEEDS_PLUS ->
        "«\u00A0%s\u00A0» est disponible à partir de Plus"
    // TIER_CLAMPED takes two sequential %s: the option the subscription lacks, then the mode
    // actually run. Recherche and Équilibré give n’inclut pas « Recherche » — exécution en mode «
    // Équilibré ». DAEMON_LINE_RESEARCH_SPEED_NOT_IN_PLAN words a similar case with positions in
    // the opposite order.
    UiText.TIER_CLAMPED ->
        "Votre abonnement n’inclut pas «\u00A0%s\u00A0» — exécution en mode «\u00A0%s\u00A0»"
    UiText.YOUR_REQUEST ->
        "Votre demande"
    UiText.SPEC ->
        "Cahier des charges"
    UiText.PLAN ->
        "Plan"
    UiText.BUILD_THIS_PLAN ->
        "Réaliser ce plan"
    UiText.RESUME_FROM_CHECKPOINT ->
        "Reprendre là où ça s’est arrêté"
    UiText.STOPPED_TITLE ->
        "Vous avez arrêté cette demande"
    UiText.CONTINUE_RUN ->
        "Continuer"
    UiText.DISCARD_RUN ->
        "Abandonner"
    UiText.RESUMING ->
        "Reprise…"
    UiText.FROM_PREVIOUS_RUN ->
        "d’une demande précédente"
    UiText.QUALITY_CHECK ->
        "Contrôle qualité"
    // The score goes in as %s before a literal /10, so the argument must be the number alone: 8
    // gives Contrôle qualité : 8/10. An argument that already contains /10 would print it twice.
    // The advisory variant adds — indicatif after the fraction.
    UiText.EVALUATION_SCORE ->
        "Contrôle qualité\u00A0: %s/10"
    UiText.EVALUATION_SCORE_ADVISORY ->
        "Contrôle qualité\u00A0: %s/10 — indicatif"
    UiText.WHATS_NEXT_TITLE ->
        "Et maintenant\u00A0?"
    UiText.WHATS_NEXT_BODY ->
        "Choisissez quoi faire de ce que vous venez de produire."
    UiText.EXPORT_TO_FOLDER ->
        "Enregistrer dans mes fichiers"
    UiText.COPY_LABEL ->
        "Copier %s"
    // RUN_STALLED puts the minute count before a literal min. The threshold that decides when this
    // line appears is not part of the text.
    UiText.RUN_STALLED ->
        "Rien ne s’est passé depuis %s min — c’est peut-être bloqué"
    UiText.PHASE_ELAPSED ->
        "%s sur cette étape"
    // PHASE_POSITION takes the current step first and the total second: 2 and 5 give Étape 2 sur
    // 5. QUIZ_QUESTION_POSITION and ACTIVITY_TASKS_PROGRESS have the same two-number shape with
    // their own wording.
    UiText.PHASE_POSITION ->
        "Étape %s sur %s"
    UiText.PAYWALL_TITLE ->
        "Continuez avec un abonnement"
    UiText.PAYWALL_SUBTITLE ->
        "Un seul abonnement couvre tout ce que vous créez ici, sur tous les appareils où vous vous connectez."
    UiText.PAYWALL_CTA ->
        "S’abonner"
    UiText.PAYWALL_NOT_NOW ->
        "Pas maintenant"
    // The writer paywall title has a phone-and-tablet variant and a desktop variant. Nothing here
    // chooses between them.
    UiText.WRITER_PAYWALL_TITLE ->
        "Rédigez, recherchez et peaufinez — sur téléphone et tablette."
    UiText.WRITER_PAYWALL_TITLE_DESKTOP ->
        "Rédigez, recherchez et peaufinez — sur votre ordinateur."
    UiText.WRITER_PAYWALL_USAGE ->
        "Toutes les formules offrent les mêmes fonctionnalités et diffèrent par l’utilisation incluse. Les crédits sont partagés entre vos appareils. Les documents plus longs et les recherches plus approfondies consomment plus de crédits."
    // WRITER_PAYWALL_RENEWAL states billing rules as fixed prose: monthly renewal, no carry-over,
    // added credits that do not expire, and no automatic overage. PAYWALL_AUTO_RENEW_DISCLOSURE
    // repeats the renewal terms, so a change in terms means editing both.
    UiText.WRITER_PAYWALL_RENEWAL ->
        "Renouvellement mensuel jusqu’à résiliation. Le forfait se renouvelle à chaque période de facturation, sans report de ce qui n’a pas été utilisé. Les crédits que vous ajoutez n’expirent pas et sont utilisés une fois le forfait épuisé, tant que vous avez un abonnement. Pas de frais automatiques de dépassement. Résiliez via la boutique où vous avez acheté. Les crédits ne sont pas échangeables contre de l’argent."
    UiText.CARD_ACTIONS ->
        "Plus d’actions"
    UiText.CARD_ACTION_OPEN ->
        "Ouvrir"
    UiText.CARD_ACTION_COPY ->
        "Copier le texte"
    UiText.CARD_ACTION_SHARE ->
        "Partager…"
    // CARD_ACTION_RERUN is worded as restarting from the last saved point. RESUME_FROM_CHECKPOINT
    // uses different words for a similar action.
    UiText.CARD_ACTION_RERUN ->
        "Recommencer au dernier point enregistré"
    UiText.NEW_CHAT ->
        "Nouveau chat"
    UiText.ENTRY_TEXT_FROM_LINK ->
        "Texte ajouté depuis un lien. Relisez-le avant d’envoyer."
    UiText.OPEN_CHAT ->
        "Ouvrir le chat"
    UiText.EMPTY_CHATS ->
        "Aucun chat pour l’instant"
    // CHAT_UNTITLED returns the same Nouveau chat as NEW_CHAT. One names a chat without a title,
    // the other an action, and as separate keys either can be reworded alone.
    UiText.CHAT_UNTITLED ->
        "Nouveau chat"
    UiText.CHAT_PICK_ONE ->
        "Choisissez un chat ou commencez-en un nouveau"
    UiText.CHAT_FILES_ON_OTHER_DEVICE ->
        "Les fichiers ajoutés sur un autre appareil ne sont pas encore ici. Vous pouvez les ajouter à nouveau sur celui-ci."
    UiText.PREVIOUS_CHATS ->
        "Chats précédents"
    UiText.MENU ->
        "Menu"
    UiText.REFRESH ->
        "Actualiser"
    UiText.NEW_PROJECT ->
        "Nouveau projet"
    UiText.EMPTY_PROJECTS ->
        "Aucun projet pour l’instant"
    UiText.FILTER_PROJECTS ->
        "Filtrer les projets"
    // NO_PROJECTS_MATCH quotes the filter text inside guillemets with non-breaking spaces, so the
    // argument is inserted without added quotes. An empty filter would print « ».
    UiText.NO_PROJECTS_MATCH ->
        "Aucun projet ne correspond à «\u00A0%s\u00A0»"
    UiText.PROJECT_EXISTS_TITLE ->
        "Ce projet existe déjà"
    UiText.CREATE_ANYWAY ->
        "Créer quand même"
    UiText.PROJECT_ACTION_FAILED_TITLE ->
        "L’action sur le projet a échoué"
    UiText.OK ->
        "OK"
    UiText.DELETE_PROJECT_TITLE ->
        "Supprimer le projet\u00A0?"
    UiText.DELETE ->
        "Supprimer"
    UiText.PROJECT_NAME_LABEL ->
        "Nom du projet"
    // PROJECT_LOCATION_NOTICE places the location after Sera créé dans. The argument is printed as
    // given, so a path appears in whatever form it is passed.
    UiText.PROJECT_LOCATION_NOTICE ->
        "Sera créé dans %s"
    UiText.USE_EXISTING_FOLDER ->
        "Utiliser un dossier existant…"
    UiText.USE_DEFAULT_LOCATION ->
        "Utiliser l’emplacement par défaut"
    UiText.CREATE ->
        "Créer"
    UiText.PROJECT_OPTIONS ->
        "Options du projet"
    UiText.ATTACH ->
        "Joindre"
    UiText.ATTACH_PHOTOS ->
        "Photos"
    UiText.ATTACH_IMAGES ->
        "Images"
    UiText.ATTACH_CAMERA ->
        "Appareil photo"
    UiText.ATTACH_FILES ->
        "Fichiers"
    UiText.ATTACH_AFTER_RUN ->
        "Vous pourrez ajouter des fichiers une fois la demande en cours terminée."
    UiText.FILE_STATUS_UPLOADING ->
        "Envoi…"
    UiText.MATERIAL_READ_IN_PROGRESS ->
        "Lecture…"
    UiText.MATERIAL_READ_DONE ->
        "Lue"
    UiText.MATERIAL_READ_PARTLY ->
        "Lue en partie"
    UiText.MATERIAL_READ_ON_SEND ->
        "Sera lue à l’envoi"
    UiText.DETACH_FILE ->
        "Retirer %s du prochain message"
    UiText.ASK_ABOUT_FILE ->
        "Poser une question sur ce fichier"
    UiText.FILE_WITH_NEXT_MESSAGE ->
        "Part avec le prochain message"
    UiText.FILES_IN_THIS_CHAT ->
        "Fichiers de ce chat"
    // CAMERA_PHOTO_NAME prefixes the argument with Photo and a space. It adds no extension or date
    // formatting of its own.
    UiText.CAMERA_PHOTO_NAME ->
        "Photo %s"
    // ATTACHMENTS_NOT_SAVED asks the user to mention the files in the request before reopening the
    // chat. ATTACHMENTS_NOT_RESTORED below gives similar advice for the case where the selection
    // could not be restored.
    UiText.ATTACHMENTS_NOT_SAVED ->
        "Vos fichiers ont été ajoutés, mais la liste des pièces jointes n’a pas pu être enregistrée sur cet appareil. Citez-les dans votre demande avant de rouvrir ce chat."
    UiText.FILES_LOADING ->
        "Chargement des fichiers"
    UiText.FILES_EMPTY_TITLE ->
        "Rien ici pour l’instant"
    UiText.FILES_LOAD_FAILED_TITLE ->
        "Impossible de charger les fichiers"
    UiText.FILES_LOAD_FAILED_BODY ->
        "Vérifiez votre connexion et réessayez."
    UiText.FILE_OPEN_FAILED ->
        "Impossible d’ouvrir ce fichier. Actualisez la liste et réessayez."
    UiText.RUN_FILE_CHANGES ->
        "Fichiers modifiés par cette demande"
    UiText.RUN_FILE_UPDATED ->
        "Mis à jour · %s"
    UiText.RUN_FILE_NOT_CHANGED ->
        "Inchangé · %s"
    // Both halves write the limit as the word quatre and the accepted formats PNG and JPEG as
    // literal text. Only the count of left-out files comes through %d. If the reference-image
    // limit changes, both halves need editing, because the limit is not passed in.
    UiText.IMAGE_REFERENCES_LEFT_OUT ->
        "one=%d fichier joint n’a pas servi de référence\u00A0: seules quatre images PNG ou JPEG au maximum peuvent l’être.|other=%d fichiers joints n’ont pas servi de référence\u00A0: seules quatre images PNG ou JPEG au maximum peuvent l’être."
    UiText.PROJECT_NOT_FOUND ->
        "Projet introuvable"
    UiText.GO_BACK ->
        "Revenir"
    UiText.USE_DEFAULT_FOLDER ->
        "Utiliser le dossier par défaut"
    UiText.CHOOSE_FOLDER ->
        "Choisir un dossier…"
    UiText.FILE_PREVIEW_EMPTY ->
        "Choisissez un fichier pour le lire ici"
    UiText.PROGRESS_PERCENT ->
        "%s % terminé"
    UiText.STOP_THIS_CHAT ->
        "Arrêter cette demande…"
    // LAST_CHAT_FAILED joins its two parts with an em dash and has no final full stop, unlike most
    // sentences here.
    UiText.LAST_CHAT_FAILED ->
        "Le dernier chat s’est arrêté avant la fin — ouvrez-le pour reprendre là où il s’est arrêté"
    UiText.START_NEW_CHAT ->
        "Commencer un nouveau chat"
    UiText.SETTINGS ->
        "Réglages"
    UiText.SETTINGS_ACCOUNT ->
        "Compte"
    UiText.SIGN_OUT ->
        "Se déconnecter"
    UiText.SIGN_OUT_CONFIRM_TITLE ->
        "Se déconnecter\u00A0?"
    // The sign-out confirmation says local documents and files of the account are removed from the
    // device and that signing back in restores what the account still keeps. It is fixed text;
    // nothing about the deletion is computed here.
    UiText.SIGN_OUT_CONFIRM_BODY ->
        "Vos chats restent dans votre compte. La déconnexion supprime de cet appareil les documents et fichiers de ce compte\u00A0; en vous reconnectant, vous retrouvez ce que votre compte conserve encore."
    UiText.SIGNING_IN ->
        "Connexion en cours…"
    UiText.ACCOUNT_CHECK_SLOW ->
        "La confirmation de votre compte prend plus de temps que d’habitude — nous continuons d’essayer."
    UiText.SETTINGS_SUBSCRIPTION ->
        "Abonnement"
    UiText.MY_SKILLS ->
        "Mes compétences"
    UiText.MY_SKILLS_HINT ->
        "Le savoir-faire que l’app a acquis pendant vos demandes. Modifiez-le ici\u00A0; activez-le par projet."
    UiText.MY_SKILLS_PROJECT_HINT ->
        "Les compétences activées ici sont utilisées par chaque nouveau chat de ce projet."
    UiText.MY_SKILLS_EMPTY ->
        "Aucune compétence pour l’instant. Si une demande nécessite des connaissances manquantes, l’app crée une compétence et la conserve ici."
    UiText.MY_SKILLS_LOAD_MORE ->
        "Afficher plus"
    UiText.SKILLS_TAP_TO_EDIT_TIP ->
        "Touchez une compétence pour lire et modifier ce qu’elle sait, ou pour la supprimer."
    UiText.SKILL_DELETE_CONFIRM_TITLE ->
        "Supprimer cette compétence\u00A0?"
    UiText.SKILL_DELETE_CONFIRM_BODY ->
        "Elle sera retirée de tous les projets et ne pourra pas être récupérée."
    UiText.SKILL_NAME ->
        "Nom"
    UiText.SKILL_DESCRIPTION ->
        "À quoi elle sert"
    UiText.SKILL_BODY ->
        "Instructions"
    UiText.EDIT ->
        "Modifier"
    UiText.SAVE ->
        "Enregistrer"
    UiText.LOADING ->
        "Chargement…"
    UiText.CHAT_OPEN_FAILED ->
        "Impossible d’ouvrir ce chat. Réessayez."
    UiText.RESTORE_PURCHASES ->
        "Restaurer les achats"
    UiText.SETTINGS_APPEARANCE ->
        "Apparence"
    UiText.SETTINGS_WORKFLOW_PICKER ->
        "Choisir soi-même quoi faire"
    UiText.SETTINGS_WORKFLOW_PICKER_HINT ->
        "Affiche le menu «\u00A0Choisir quoi faire\u00A0» au-dessus du champ de message. Désactivé, l’app choisit pour chaque demande."
    UiText.SETTINGS_APP_LANGUAGE ->
        "Langue de l’app"
    UiText.THEME_SYSTEM ->
        "Système"
    UiText.THEME_LIGHT ->
        "Clair"
    UiText.THEME_DARK ->
        "Sombre"
    UiText.SETTINGS_OUTPUT_LANGUAGE ->
        "Langue de rédaction"
    UiText.LANGUAGE ->
        "Langue"
    // LANGUAGE_DEVICE_DEFAULT and COUNTRY_DEVICE_DEFAULT wrap their argument in parentheses after
    // a fixed phrase: Français gives Langue de l’appareil (Français). The argument keeps its own
    // capitalisation.
    UiText.LANGUAGE_DEVICE_DEFAULT ->
        "Langue de l’appareil (%s)"
    // The words Comme votre message returned here are quoted verbatim in OUTPUT_LANGUAGE_HINT.
    // Changing this label means editing that hint too.
    UiText.OUTPUT_LANGUAGE_FOLLOW_MESSAGE ->
        "Comme votre message"
    UiText.SETTINGS_COUNTRY ->
        "Pays"
    UiText.COUNTRY_DEVICE_DEFAULT ->
        "Région de l’appareil (%s)"
    // SETTINGS_AWAY_MODE's wording is quoted verbatim inside AFK_CHANGE_FAILED, and AWAY_MODE_HINT
    // explains it. Renaming the setting means updating the failure message as well.
    UiText.SETTINGS_AWAY_MODE ->
        "Ne pas me déranger avec des questions"
    UiText.SETTINGS_ENCRYPTION_KEY ->
        "Clé de chiffrement"
    UiText.SETTINGS_LEGAL ->
        "À propos"
    UiText.PRIVACY_POLICY ->
        "Politique de confidentialité"
    UiText.TERMS_OF_USE ->
        "Conditions d’utilisation"
    UiText.CONTACT_SUPPORT ->
        "Contacter l’assistance"
    UiText.SETTINGS_DOWNLOAD_LATEST ->
        "Télécharger la dernière version"
    UiText.MANAGE_SUBSCRIPTION ->
        "Gérer l’abonnement"
    UiText.SETTINGS_PLAN_AND_CREDITS ->
        "Forfait et crédits"
    UiText.PAYWALL_AUTO_RENEW_DISCLOSURE ->
        "Les abonnements se renouvellent automatiquement chaque mois jusqu’à résiliation. Le paiement est débité sur votre compte de la boutique\u00A0; résiliez à tout moment dans les réglages d’abonnement de la boutique."
    UiText.DELETE_ACCOUNT ->
        "Supprimer le compte"
    UiText.DELETE_ACCOUNT_CONFIRM_TITLE ->
        "Supprimer votre compte\u00A0?"
    // The account deletion confirmation lists what is removed from the servers and states the
    // action cannot be undone. It also says a store subscription must be cancelled separately.
    UiText.DELETE_ACCOUNT_CONFIRM_BODY ->
        "Tous les chats, documents, fichiers et compétences sont supprimés de nos serveurs, ainsi que votre identifiant de connexion. Cette action est irréversible. Un abonnement actif doit être résilié dans les réglages de votre boutique."
    // The prompt asks for the literal word DELETE, left in English inside the French sentence. It
    // must stay identical to the word the confirmation step accepts, or users will be told to type
    // something that is not accepted.
    UiText.DELETE_ACCOUNT_TYPE_TO_CONFIRM ->
        "Tapez DELETE pour confirmer"
    UiText.DELETE_ACCOUNT_FAILED ->
        "Le compte n’a pas été supprimé. Vérifiez votre connexion et réessayez."
    UiText.RENAME_CHAT ->
        "Renommer"
    UiText.DELETE_CHAT ->
        "Supprimer"
    UiText.DELETE_CHAT_CONFIRM_BODY ->
        "Ce chat et ses documents seront supprimés de tous vos appareils. Cette action est irréversible."
    UiText.CHAT_NAME ->
        "Nom du chat"
    UiText.CARD_ACTION_LISTEN ->
        "Écouter"
    UiText.SPEECH_READER_UNAVAILABLE ->
        "La lecture vocale de cet appareil n’a pas pu démarrer. Vérifiez la synthèse vocale dans les réglages de l’appareil, puis réessayez."
    UiText.CARD_ACTION_STUDIO_VOICE ->
        "Voix studio"
    UiText.CARD_ACTION_SONG ->
        "En faire une chanson"
    UiText.CARD_ACTION_REPORT ->
        "Signaler"
    // ANSWER_GO_DEEPER, ANSWER_META_USED and ANSWER_META_TOOK each take one %s. The meta pair puts
    // a non-breaking space before the colon, so Utilisé : X and Durée : X never break before the
    // colon.
    UiText.ANSWER_GO_DEEPER ->
        "Approfondir · %s"
    UiText.ANSWER_META_USED ->
        "Utilisé\u00A0: %s"
    UiText.ANSWER_META_TOOK ->
        "Durée\u00A0: %s"
    UiText.REPORT_TITLE ->
        "Signaler ce contenu"
    UiText.REPORT_BODY ->
        "Qu’est-ce qui ne va pas\u00A0? Nous examinons chaque signalement."
    UiText.REPORT_REASON_OFFENSIVE ->
        "Offensant ou haineux"
    UiText.REPORT_REASON_HARMFUL ->
        "Nuisible ou dangereux"
    UiText.REPORT_REASON_SEXUAL ->
        "Contenu sexuel"
    UiText.REPORT_REASON_FALSE ->
        "Faux ou trompeur"
    UiText.REPORT_REASON_OTHER ->
        "Autre chose"
    UiText.REPORT_NOTE ->
        "Détails (facultatif)"
    UiText.REPORT_SEND ->
        "Envoyer le signalement"
    UiText.REPORT_SENT ->
        "Merci. Nous allons l’examiner."
    UiText.REPORT_FAILED ->
        "Le signalement n’a pas été envoyé. Réessayez."
    UiText.CREATE_SONG ->
        "Créer une chanson"
    UiText.AUDIO_PREPARING_SONG ->
        "Préparation de votre chanson…"
    UiText.AUDIO_PREPARING_NARRATION ->
        "Préparation de la narration…"
    UiText.AUDIO_COMPOSING ->
        "Composition de votre chanson…"
    UiText.AUDIO_READING ->
        "Lecture à voix haute…"
    UiText.AUDIO_SAVING ->
        "Enregistrement de l’audio…"
    UiText.AUDIO_SONG_READY ->
        "Chanson prête"
    UiText.AUDIO_NARRATION_READY ->
        "Narration prête"
    UiText.AUDIO_STOPPED ->
        "Arrêté"
    UiText.AUDIO_INTERRUPTED ->
        "Génération interrompue"
    UiText.AUDIO_NEEDS_ATTENTION ->
        "L’audio demande votre attention"
    UiText.AUDIO_STOP ->
        "Arrêter"
    UiText.AUDIO_PLAY ->
        "Lire"
    UiText.AUDIO_PAUSE ->
        "Pause"
    UiText.AUDIO_SHARE ->
        "Partager"
    UiText.AUDIO_RETRY_SAVING ->
        "Réessayer l’enregistrement"
    UiText.AUDIO_PLAY_ELSEWHERE ->
        "Cet appareil ne peut pas lire cet extrait ici. Partagez-le ou ouvrez-le dans une autre app."
    UiText.AUDIO_PLAY_FAILED ->
        "Impossible de lire cet extrait. Partagez-le ou ouvrez-le dans une autre app."
    UiText.SONG_STYLE_LABEL ->
        "Style, ambiance, instruments"
    UiText.SONG_LYRICS_LABEL ->
        "Paroles (facultatif)"
    UiText.SONG_LENGTH ->
        "Durée\u00A0: %s"
    UiText.SONG_CREATE ->
        "Créer"
    UiText.LISTEN_TITLE ->
        "Lecture à voix haute"
    UiText.LISTEN_CHARACTERS ->
        "Caractères\u00A0: %s."
    // LISTEN_CHARACTERS_PARTIAL takes the number read first and the total second: 5000 and 12000
    // give Lit les 5000 premiers caractères sur 12000. LISTEN_CHARACTERS is the single-count form
    // for when the whole text is read.
    UiText.LISTEN_CHARACTERS_PARTIAL ->
        "Lit les %s premiers caractères sur %s."
    UiText.LISTEN_VOICE_LABEL ->
        "Voix (facultatif)\u00A0: décrivez-la avec vos mots"
    // LISTEN_VOICE_PLACEHOLDER is a sample voice description written in plain words. It shows the
    // free-form style that LISTEN_VOICE_LABEL asks for.
    UiText.LISTEN_VOICE_PLACEHOLDER ->
        "femme âgée, voix chaleureuse, posée, léger accent britannique"
    UiText.LISTEN_START ->
        "Écouter"
    UiText.AUDIO_UNAVAILABLE ->
        "L’audio n’est pas encore disponible sur le serveur. Actualisez et réessayez."
    UiText.AUDIO_FAILED ->
        "La création audio n’a pas pu aboutir. Veuillez réessayer."
    UiText.CREATE_IMAGE ->
        "Créer une image"
    UiText.IMAGE_PREPARING ->
        "Préparation de votre image…"
    UiText.IMAGE_CREATING ->
        "Création de votre image…"
    UiText.IMAGE_SAVING ->
        "Enregistrement de votre image…"
    UiText.IMAGE_READY ->
        "Image prête"
    UiText.IMAGE_STOPPED ->
        "Arrêté"
    UiText.IMAGE_INTERRUPTED ->
        "Génération interrompue"
    UiText.IMAGE_NEEDS_ATTENTION ->
        "La création d’image demande votre attention"
    UiText.IMAGE_OPEN ->
        "Ouvrir l’image"
    UiText.UPLOAD_ADDING_FILES ->
        "Ajout de vos fichiers…"
    UiText.UPLOAD_STOP ->
        "Arrêter l’envoi"
    // The REDIRECT_ sentences explain why a request was sent to images, songs or reading aloud.
    // REDIRECT_OPEN_SONG and REDIRECT_OPEN_SPEECH return the matching action labels.
    UiText.REDIRECT_IMAGE ->
        "Cela ressemble à une image\u00A0: elle est dessinée ici, dans le chat."
    UiText.REDIRECT_SONG ->
        "Cela ressemble à une chanson\u00A0: le créateur de chansons est ouvert avec votre texte."
    UiText.REDIRECT_SPEECH ->
        "Cela ressemble à quelque chose à écouter\u00A0: Lecture à voix haute est ouvert avec votre texte."
    // REDIRECT_CODER writes the product name directly into the literal, as PRIVACY_SUMMARY_BODY
    // and PRIVACY_KEEP_BODY do. Many later strings instead receive a name through %1$s, so a
    // rename means finding each hard-coded occurrence.
    UiText.REDIRECT_CODER ->
        "Kvinta écrit sur les logiciels (plans, spécifications et explications), mais ne les développe pas."
    UiText.REDIRECT_OPEN_SONG ->
        "Ouvrir le créateur de chansons"
    UiText.REDIRECT_OPEN_SPEECH ->
        "Ouvrir Lecture à voix haute"
    // REDIRECT_RUN_ANYWAY puts the mode name after en mode without quotes. REQUEST_HANDLED_AS and
    // COMPLETE_HANDLED_AS use the same en mode %s pattern.
    UiText.REDIRECT_RUN_ANYWAY ->
        "Envoyer quand même en mode %s"
    // REDIRECT_NEW_TOPIC asks a question and then gives the reason for it. REDIRECT_KEEP_HERE
    // returns the label for declining.
    UiText.REDIRECT_NEW_TOPIC ->
        "On dirait un nouveau sujet. Lancer un nouveau chat pour cela\u00A0? Sans l’historique de ce chat, c’est plus rapide et moins cher."
    UiText.REDIRECT_KEEP_HERE ->
        "Garder ici"
    UiText.RUN_KEEP_ALIVE ->
        "Traitement de votre demande…"
    // QUIZ_ANSWERED_TITLE appends its argument after an em dash. QUIZ_ANSWER_PAIR joins two values
    // with an arrow: a question Q and answer A give Q → A.
    UiText.QUIZ_ANSWERED_TITLE ->
        "Réponses envoyées — %s"
    UiText.QUIZ_ANSWER_PAIR ->
        "%s → %s"
    UiText.QUIZ_QUESTION_POSITION ->
        "Question %s sur %s"
    UiText.QUIZ_UNANSWERED_ERROR ->
        "Choisissez une réponse ou écrivez la vôtre pour continuer."
    UiText.QUIZ_CUSTOM_PLACEHOLDER ->
        "Saisissez votre propre réponse"
    UiText.QUIZ_OPTIONAL_DETAIL ->
        "Facultatif"
    UiText.QUIZ_RECOMMENDED ->
        "Recommandé"
    UiText.QUIZ_REQUIRED ->
        "Obligatoire"
    UiText.QUIZ_OWN_ANSWER ->
        "Ma propre réponse…"
    // QUIZ_SKIP_RECOMMENDED says that skipping takes the recommended answer, while QUIZ_SKIP is
    // the bare verb Passer. QUIZ_TAKEN_BY_SKIP uses the feminine Recommandée, agreeing with
    // réponse.
    UiText.QUIZ_SKIP_RECOMMENDED ->
        "Passer (prendre la réponse recommandée)"
    UiText.QUIZ_SKIP ->
        "Passer"
    UiText.QUIZ_UNDO ->
        "Annuler"
    UiText.QUIZ_ANSWERED ->
        "Réponse\u00A0: %s"
    UiText.QUIZ_SKIPPED ->
        "Question passée"
    UiText.QUIZ_SWIPE_HINT ->
        "Faites glisser la carte ou touchez une réponse"
    UiText.QUIZ_WAITING ->
        "En attente de votre réponse"
    UiText.QUIZ_ANSWER_NOW ->
        "Répondre"
    UiText.QUIZ_YOUR_ANSWERS ->
        "Vos réponses"
    UiText.QUIZ_TAKEN_BY_SKIP ->
        "Recommandée, prise en passant la question"
    UiText.QUIZ_NOT_ANSWERED ->
        "Sans réponse"
    // QUIZ_CHOOSE_ACTION takes two positional arguments joined by a non-breaking space and colon:
    // X and Y give Choisir X : Y.
    UiText.QUIZ_CHOOSE_ACTION ->
        "Choisir %1\$s\u00A0: %2\$s"
    UiText.QUIZ_PUT_AWAY ->
        "Masquer les questions"
    UiText.RUN_COMPLETE ->
        "Demande terminée"
    UiText.REJECT_RESULTS_TITLE ->
        "Refuser ces résultats\u00A0?"
    UiText.REJECT_RESULTS_BODY ->
        "Le cahier des charges et le plan seront masqués du chat. Les fichiers restent disponibles pour vérification."
    UiText.REJECT_RESULTS ->
        "Refuser les résultats"
    UiText.PLAN_IT ->
        "En faire un plan"
    UiText.UPDATE_REQUIRED_TITLE ->
        "Mise à jour requise"
    // UPDATE_REQUIRED_BODY is fixed. The minimum version reaches the user only through the %s in
    // UPDATE_REQUIRED_MIN_VERSION.
    UiText.UPDATE_REQUIRED_BODY ->
        "Cette version de l’app est trop ancienne pour se connecter au serveur. Veuillez la mettre à jour pour continuer."
    UiText.UPDATE_REQUIRED_MIN_VERSION ->
        "Nécessite la version %s ou ultérieure"
    UiText.USE_DIFFERENT_ACCOUNT ->
        "Utiliser un autre compte"
    UiText.EMAIL ->
        "E-mail"
    UiText.PASSWORD ->
        "Mot de passe"
    UiText.FORGOT_PASSWORD ->
        "Mot de passe oublié\u00A0?"
    // CHECK_YOUR_EMAIL puts the address after a non-breaking space and colon. The address is
    // printed as given.
    UiText.CHECK_YOUR_EMAIL ->
        "Consultez votre boîte mail\u00A0: %s"
    UiText.ONE_TIME_CODE ->
        "Code à usage unique"
    UiText.SEND_NEW_CODE ->
        "Envoyer un nouveau code"
    UiText.CHANGE_EMAIL ->
        "Changer d’adresse e-mail"
    UiText.USE_EMAIL_CODE ->
        "Utiliser plutôt un code par e-mail"
    UiText.USE_PASSWORD ->
        "Utiliser plutôt le mot de passe"
    UiText.CONTINUE_WITH_GOOGLE ->
        "Continuer avec Google"
    UiText.SIGN_IN_WITH_APPLE ->
        "Se connecter avec Apple"
    // SIGN_IN_PROVIDER_FAILED names the provider through %s, while CONTINUE_WITH_GOOGLE and
    // SIGN_IN_WITH_APPLE write their provider into the label.
    UiText.SIGN_IN_PROVIDER_FAILED ->
        "La connexion avec %s n’a pas abouti. Réessayez ou connectez-vous avec votre adresse e-mail."
    UiText.BACK_TO_SIGN_IN ->
        "Retour à la connexion"
    // The code length of 6 digits is literal here and again in SIGN_UP_CODE_SENT. A different code
    // length means editing both strings.
    UiText.PASSWORD_RESET_INTRO ->
        "Nous vous enverrons par e-mail un code à 6 chiffres pour définir un nouveau mot de passe."
    UiText.NEW_PASSWORD ->
        "Nouveau mot de passe"
    UiText.OFFLINE_TITLE ->
        "Impossible de joindre le serveur"
    // OFFLINE_RETRY_EXHAUSTED tells the user to tap Réessayer, the text RETRY and RETRY_SHORT
    // return. Renaming that button would leave this sentence naming the old label.
    UiText.OFFLINE_RETRY_EXHAUSTED ->
        "Toujours aucune réponse du serveur. Touchez Réessayer pour recommencer."
    UiText.OFFLINE_LAST_SPEC ->
        "Cahier des charges\u00A0: %s"
    UiText.SERVER_STARTING_TITLE ->
        "Démarrage…"
    UiText.SERVER_STARTING_BODY ->
        "Le serveur démarre. Cela peut prendre jusqu’à une minute\u00A0; la connexion se fera dès qu’il sera prêt."
    // OFFLINE_RETRYING_IN puts the number of seconds before a literal s: 5 gives Nouvel essai
    // automatique dans 5 s.
    UiText.OFFLINE_RETRYING_IN ->
        "Nouvel essai automatique dans %s s"
    UiText.OFFLINE_SHOWING_CACHED ->
        "Contenu enregistré affiché. Les modifications seront synchronisées dès votre retour en ligne."
    UiText.PROJECT_FOLDER ->
        "Dossier du projet"
    UiText.CHANGE_FOLDER ->
        "Changer de dossier"
    UiText.NO_FOLDER_PICKED ->
        "Aucun dossier choisi pour ce projet"
    UiText.PICK_FOLDER ->
        "Choisir un dossier"
    UiText.FOLDER_EMPTY ->
        "Ce dossier est vide"
    UiText.COPY_TO_CLIPBOARD ->
        "Copier dans le presse-papiers"
    UiText.NO_DOCUMENT_DATA ->
        "Rien à afficher pour l’instant"
    UiText.YOUR_COPY ->
        "Votre copie"
    UiText.SERVER_COPY ->
        "Copie du serveur"
    UiText.CONTENT ->
        "Contenu"
    UiText.SHORTCUTS ->
        "Raccourcis"
    UiText.OPEN_FULL_SETTINGS ->
        "Ouvrir tous les réglages"
    UiText.CUT ->
        "Couper"
    UiText.COPY ->
        "Copier"
    UiText.PASTE ->
        "Coller"
    UiText.PUBLIC_KEY_FINGERPRINT ->
        "Empreinte de la clé publique"
    UiText.RE_REGISTER ->
        "Réenregistrer"
    UiText.FINGERPRINT_COPIED ->
        "Empreinte copiée"
    UiText.DEVICE_KEY_REGISTERED ->
        "Clé de l’appareil enregistrée"
    UiText.RE_REGISTER_TITLE ->
        "Réenregistrer la clé de cet appareil\u00A0?"
    // RE_REGISTER_BODY says the existing public key is sent again and the private key is not
    // replaced. RE_REGISTER_TITLE asks the question with a non-breaking space before the question
    // mark.
    UiText.RE_REGISTER_BODY ->
        "La clé publique existante de l’appareil sera renvoyée au serveur. La clé privée de cet appareil n’est pas remplacée."
    UiText.HOOKS ->
        "Règles d’outils"
    UiText.NO_HOOKS_FOUND ->
        "Aucune règle trouvée"
    // ERROR_WITH_KIND takes the error kind in parentheses first and the message second: timeout
    // and délai give Erreur (timeout) : délai.
    UiText.ERROR_WITH_KIND ->
        "Erreur (%s)\u00A0: %s"
    UiText.WORKING ->
        "En cours…"
    UiText.SOURCE_REJECTED_NO_EXTENSION ->
        "pas d’extension de fichier, son type ne peut donc pas être déterminé"
    // The SOURCE_REJECTED_ reasons start in lower case and have no final full stop, so they read
    // as clauses after another string's colon. The %s in the EXPORT_NEEDED and UNREADABLE reasons
    // is the file type and stands before the word files in the sentence.
    UiText.SOURCE_REJECTED_EXPORT_NEEDED ->
        "les fichiers %s ne peuvent pas être lus ici — exportez-le en PDF ou Word (.docx) et ajoutez ce fichier"
    UiText.SOURCE_REJECTED_UNREADABLE ->
        "les fichiers %s ne peuvent pas être lus"
    UiText.IMPORT_NOTHING_TO_ADD ->
        "Rien à ajouter."
    // IMPORT_ADDED_PARTIAL_COUNT ends with a non-breaking space and semicolon, and
    // IMPORT_NOT_ADDED_PARTIAL_COUNT starts with a bare count. Placed one after the other they
    // read as one sentence, 2 fichiers ajoutés ; 1 n’a pas pu être ajouté. Each picks its own one
    // or other half from its own count.
    UiText.IMPORT_COULD_NOT_ADD_COUNT ->
        "one=Impossible d’ajouter %d fichier.|other=Impossible d’ajouter %d fichiers."
    UiText.IMPORT_ADDED_ONE ->
        "%s ajouté."
    UiText.IMPORT_ADDED_COUNT ->
        "one=%d fichier ajouté.|other=%d fichiers ajoutés."
    UiText.IMPORT_ADDED_PARTIAL_COUNT ->
        "one=%d fichier ajouté\u00A0;|other=%d fichiers ajoutés\u00A0;"
    UiText.IMPORT_NOT_ADDED_PARTIAL_COUNT ->
        "one=%d n’a pas pu être ajouté.|other=%d n’ont pas pu être ajoutés."
    // IMPORT_SKIPPED_PACKAGE names three document formats by product and advises exporting to PDF
    // or Word. The %s is the file name and starts the sentence.
    UiText.IMPORT_SKIPPED_PACKAGE ->
        "%s est un document Pages/Numbers/Keynote — exportez-le en PDF ou Word et ajoutez ce fichier."
    // IMPORT_SKIPPED_TOO_LARGE takes the file name first and the per-file size limit second. The
    // limit is inserted as text, so it can come already formatted through the FILE_SIZE_ strings.
    UiText.IMPORT_SKIPPED_TOO_LARGE ->
        "%s\u00A0: dépasse les %s que votre forfait autorise par fichier."
    // IMPORT_SKIPPED_OVER_BUDGET takes the file left out first and the per-chat total limit
    // second. Both are %s, so swapping them would print the limit as the file name.
    UiText.IMPORT_SKIPPED_OVER_BUDGET ->
        "%s a été laissé de côté\u00A0: ensemble, les fichiers choisis dépassent les %s qu’un chat peut contenir."
    // IMPORT_SKIPPED_REASON joins a name and a reason with a non-breaking space, a colon and a
    // final full stop. IMPORT_SKIPPED_NOT_READ is a lower-case reason without a full stop that
    // fits its second slot.
    UiText.IMPORT_SKIPPED_REASON ->
        "%s\u00A0: %s."
    UiText.IMPORT_SKIPPED_NOT_READ ->
        "le fichier n’a pas pu être lu"
    // FILE_SIZE_BYTES uses %d and needs an integer, while the kilobyte, megabyte and gigabyte
    // forms use %s so a preformatted decimal such as 1,5 can be passed. The units o, Ko, Mo and Go
    // are the French abbreviations.
    UiText.FILE_SIZE_BYTES ->
        "%d o"
    UiText.FILE_SIZE_KB ->
        "%s Ko"
    UiText.FILE_SIZE_MB ->
        "%s Mo"
    UiText.FILE_SIZE_GB ->
        "%s Go"
    UiText.MEDIA_HISTORY_NOT_SAVED ->
        "Le dernier état d’une image ou d’un audio précédent n’a pas pu être enregistré sur cet appareil. Après avoir rouvert le chat, retrouvez-le dans Fichiers."
    UiText.RUN_HISTORY_NOT_SAVED ->
        "Les réponses précédentes de ce chat n’ont pas pu être enregistrées sur cet appareil. Elles resteront à l’écran tant que vous garderez le chat ouvert."
    UiText.SESSION_HISTORY_UNREADABLE ->
        "L’historique enregistré du chat n’a pas pu être lu sur cet appareil."
    UiText.DRAFT_UNREADABLE ->
        "Le brouillon enregistré n’a pas pu être lu sur cet appareil."
    UiText.ATTACHMENTS_NOT_RESTORED ->
        "La sélection des fichiers joints n’a pas pu être restaurée. Citez les fichiers dans votre demande."
    UiText.DRAFT_NOT_SAVED ->
        "Votre brouillon n’a pas pu être enregistré sur cet appareil. Gardez ce chat ouvert."
    UiText.HISTORY_UNREADABLE_BEFORE_REVISING ->
        "L’historique enregistré n’a pas pu être lu. Gardez ce chat ouvert pendant la révision."
    UiText.ACCOUNT_CHANGED_BEFORE_HISTORY_SAVED ->
        "Le compte connecté a changé avant que l’historique du chat puisse être enregistré."
    UiText.ACCOUNT_CHANGED ->
        "Le compte connecté a changé."
    UiText.FILE_DOWNLOAD_RETRY ->
        "Ce fichier n’a pas pu être téléchargé. Actualisez Fichiers et réessayez."
    UiText.PROJECT_FOLDER_NOT_READY ->
        "Impossible de préparer le dossier de votre projet. Vérifiez qu’il existe toujours et réessayez."
    UiText.FILES_LOCAL_CHECK_FAILED ->
        "Impossible de vérifier les fichiers de cet appareil."
    UiText.FILES_NOTHING_UPLOADED ->
        "Rien n’a encore été envoyé pour ce chat."
    UiText.FILES_SERVER_CHECK_FAILED ->
        "Impossible de demander au serveur quels fichiers il détient."
    UiText.VERIFY_WAITING_FOR_DEVICE ->
        "En attente d’un appareil capable de compiler ceci…"
    UiText.VERIFY_CLAIM_FAILED ->
        "Impossible de confirmer la demande de compilation. Aucune compilation locale n’a été lancée."
    UiText.IMPORT_FAILED ->
        "Impossible d’ajouter vos fichiers."
    UiText.SESSION_GONE ->
        "Cette demande n’existe plus — retour au projet."
    UiText.REPLY_SENT ->
        "Envoyé"
    UiText.RUN_REVISING ->
        "Révision…"
    UiText.UPLOAD_FAILED_CONTINUING ->
        "Vos fichiers n’ont pas pu être envoyés — on continue sans eux."
    // UPLOAD_FAILED_NOT_STARTED inserts, mid-sentence, the name of whatever did not start.
    // UPLOAD_FAILED_CONTINUING covers the case where the work went on without the files.
    UiText.UPLOAD_FAILED_NOT_STARTED ->
        "Vos fichiers n’ont pas pu être envoyés, %s n’a donc pas démarré. Réessayez."
    UiText.RESUME_RESTARTED ->
        "Impossible de poursuivre la demande précédente\u00A0: votre demande a été relancée."
    // The 24-hour figure here is literal, like the one in the privacy texts, and has to change
    // along with them.
    UiText.RESUME_FILES_EXPIRED ->
        "Le travail précédent a été relancé à partir de votre demande, car les fichiers sont conservés sur nos serveurs pendant 24 heures au maximum."
    // RESUME_FAILED_WITH_REASON inserts a reason after an em dash. RESUME_REASON_NOT_REPLAYABLE
    // and RESUME_REASON_ALREADY_ENDED are lower-case clauses without final punctuation that fit
    // that slot.
    UiText.RESUME_FAILED_WITH_REASON ->
        "Impossible de reprendre là où la demande s’était arrêtée — %s. Renvoyez votre demande pour repartir de zéro\u00A0; vos fichiers et réponses sont conservés."
    UiText.RESUME_REASON_NOT_REPLAYABLE ->
        "la progression enregistrée de cette demande ne peut pas servir à reprendre"
    UiText.RESUME_REASON_ALREADY_ENDED ->
        "elle était déjà terminée"
    UiText.RESUME_FAILED ->
        "Impossible de reprendre cette demande."
    UiText.RUN_STOPPING ->
        "Arrêt…"
    UiText.QUIZ_CHANGED ->
        "Les questions ont changé. Relisez les questions actuelles avant d’envoyer."
    UiText.QUIZ_REQUIRED_UNANSWERED ->
        "Répondez à chaque question obligatoire avant d’envoyer."
    UiText.QUIZ_FILES_STILL_UPLOADING ->
        "Vos fichiers sont encore en cours d’envoi. Réessayez une fois l’envoi terminé."
    UiText.QUIZ_SUBMIT_TIMED_OUT ->
        "L’envoi de vos réponses a expiré — réessayez dans un instant."
    UiText.QUIZ_SUBMIT_FAILED ->
        "Vos réponses n’ont pas été transmises — réessayez."
    UiText.QUIZ_SUBMIT_FAILED_WITH_DETAIL ->
        "Vos réponses n’ont pas été transmises\u00A0: %s"
    UiText.FILE_OPEN_TRY_DOWNLOAD ->
        "Impossible d’ouvrir ce fichier. Essayez de le télécharger à nouveau."
    // FILE_SYNC_FAILED takes a reason after its colon. FILE_SYNC_RESULTS_ON_SERVER is a lower-case
    // clause without a full stop that fits that slot.
    UiText.FILE_SYNC_FAILED ->
        "La synchronisation des fichiers n’a pas abouti\u00A0: %s"
    UiText.FILE_SYNC_RESULTS_ON_SERVER ->
        "les résultats restent sur le serveur"
    UiText.CONTINUE_PREVIOUS_WORK ->
        "Reprendre le travail précédent"
    // BUILD_NEEDS_DESKTOP starts with the %s argument, a command name, and ends by suggesting the
    // literal command /think. That command text is fixed here, so renaming the command means
    // editing this sentence.
    UiText.BUILD_NEEDS_DESKTOP ->
        "%s lance une compilation, qui se fait sur ordinateur. Sur cet appareil, vous pouvez quand même faire des recherches, rédiger des cahiers des charges et générer des plans — essayez /think."
    UiText.SEED_UPLOADED_COUNT ->
        "one=%d fichier envoyé|other=%d fichiers envoyés"
    UiText.SEED_UPLOADED_WITH_PROBLEM ->
        "%s — %s."
    // In SEED_NONE_UPLOADED_COUNT the singular half puts the count in parentheses after ce
    // dossier, while the plural half says Aucun des %d fichiers. With 1 the first reads Aucun
    // fichier de ce dossier (1).
    UiText.SEED_NONE_UPLOADED_COUNT ->
        "one=Aucun fichier de ce dossier (%d) n’a pu être envoyé\u00A0: il a été retenu, refusé ou son type n’est pas lisible. La demande ne verra que votre texte.|other=Aucun des %d fichiers de ce dossier n’a pu être envoyé\u00A0: ils ont été retenus, refusés ou leur type n’est pas lisible. La demande ne verra que votre texte."
    // The slash in /%s is literal, so COMMAND_NEEDS_PROMPT, COMMAND_DISPATCHED and
    // COMMAND_SENT_STARTING expect the command name without its slash: think gives /think envoyé.
    // An argument that already starts with / would print two slashes.
    UiText.COMMAND_NEEDS_PROMPT ->
        "Écrivez ce que vous souhaitez avant d’envoyer /%s."
    // COMMAND_UNKNOWN takes the unknown command first, after a literal slash, and then a list of
    // suggestions after Essayez and a non-breaking space and colon.
    UiText.COMMAND_UNKNOWN ->
        "/%s n’est pas une action que cette app sait faire. Essayez\u00A0: %s"
    UiText.RESUME_NEEDS_DESKTOP ->
        "Cette demande s’est arrêtée à une étape qui nécessite une compilation\u00A0: elle doit donc reprendre sur ordinateur. Recherches, cahiers des charges et plans reprennent sans problème ici."
    UiText.COMMAND_DISPATCHED ->
        "/%s envoyé"
    UiText.COMMAND_SENT_STARTING ->
        "/%s envoyé — démarrage…"
    UiText.SKILLS_SAVED_COUNT ->
        "one=Terminé — %d nouvelle compétence enregistrée pour la prochaine fois|other=Terminé — %d nouvelles compétences enregistrées pour la prochaine fois"
    UiText.FILES_SYNCED_BACK_COUNT ->
        "one=%d fichier synchronisé dans le dossier du projet|other=%d fichiers synchronisés dans le dossier du projet"
    UiText.IMPLEMENTATION_UNAVAILABLE ->
        "La compilation n’est pas encore disponible ici. Votre plan est enregistré. Recherches, cahiers des charges et plans fonctionnent."
    UiText.CONTINUE_FAILED ->
        "Impossible de continuer\u00A0: %s"
    UiText.COMMAND_DID_NOT_GO_THROUGH ->
        "Ça n’a pas abouti. Réessayez ou vérifiez votre connexion."
    // STANCE_DECLINED takes its text from PolicyMessages.stanceDeclined with Language.FRENCH. Its
    // wording lives in that shared helper, not in this file.
    UiText.STANCE_DECLINED ->
        PolicyMessages.stanceDeclined(Language.FRENCH)
    UiText.RUN_ALREADY_ACTIVE ->
        "Quelque chose est encore en cours dans ce chat ou dans un autre des vôtres. Ouvrez-le ou arrêtez-le, puis lancez autre chose."
    UiText.RUN_ACTIVE_HERE ->
        "Ce chat travaille encore. Attendez ou arrêtez-le, puis envoyez."
    // RUN_ACTIVE_IN_CHAT quotes the other chat's name in guillemets, so the argument should be the
    // bare name. RUN_ACTIVE_HERE covers the same situation within the current chat and takes no
    // argument.
    UiText.RUN_ACTIVE_IN_CHAT ->
        "Le travail continue dans «\u00A0%s\u00A0». Attendez ou arrêtez-le là-bas, puis envoyez."
    UiText.RUN_STAGE_UNDERSTANDING ->
        "Compréhension"
    UiText.RUN_STAGE_RESEARCHING ->
        "Recherche"
    UiText.RUN_STAGE_WRITING ->
        "Rédaction"
    UiText.RUN_STAGE_CHECKING ->
        "Vérification"
    UiText.RUN_STAGE_FINISHING ->
        "Finalisation"
    UiText.RUN_STEP_PLANNING ->
        "Planification"
    UiText.RUN_STEP_READY_TO_READ ->
        "Prêt à lire"
    // RUN_STEP_SECTION is lower case with two positions: 3 and 7 give section 3 sur 7. It has no
    // capital, so it reads as part of a longer status line.
    UiText.RUN_STEP_SECTION ->
        "section %1\$s sur %2\$s"
    // RUN_MINUTES_LEFT needs an integer for %d after ≈. RUN_UNDER_A_MINUTE_LEFT is a separate
    // lower-case phrase with no number, so zero minutes are not expressed through the first
    // string.
    UiText.RUN_MINUTES_LEFT ->
        "Temps restant\u00A0: ≈%d min"
    UiText.RUN_UNDER_A_MINUTE_LEFT ->
        "moins d’une minute"
    // WEB_SOURCES_SEARCHING and WEB_SOURCES_READING take the site count through %d in both halves.
    // RUN_QUEUED prints a queue position after #, and 2 gives En file · #2.
    UiText.WEB_SOURCES_SEARCHING ->
        "one=Recherche sur %d site|other=Recherche sur %d sites"
    UiText.WEB_SOURCES_READING ->
        "one=Lecture de %d site|other=Lecture de %d sites"
    UiText.RUN_QUEUED ->
        "En file · #%d"
    UiText.BUDGET_WARNING ->
        "Cette demande pourrait nécessiter plus que ce qu’il reste dans votre forfait\u00A0: elle risque de s’arrêter avant la fin"
    // BUDGET_WARNING has no final full stop, and the BUDGET_FIX_ suggestions are lower case.
    // BUDGET_WARNING_WITH_FIX joins two parts with an em dash and adds the full stop, and
    // BUDGET_FIX_EITHER joins two suggestions with ou. Filled this way, the result ends in … avant
    // la fin — choisissez une vitesse plus rapide ou rechargez vos crédits.
    UiText.BUDGET_WARNING_WITH_FIX ->
        "%s — %s."
    UiText.BUDGET_FIX_LIGHTER_EFFORT ->
        "choisissez une vitesse plus rapide"
    UiText.BUDGET_FIX_TOP_UP ->
        "rechargez vos crédits"
    UiText.BUDGET_FIX_WAIT_FOR_RENEWAL ->
        "attendez le renouvellement de votre forfait"
    UiText.BUDGET_FIX_CHANGE_PLAN ->
        "passez à un forfait supérieur"
    UiText.BUDGET_FIX_EITHER ->
        "%s ou %s"
    // SESSION_TERMINAL_COMPLETE and SESSION_TERMINAL_EXPIRED are single words without punctuation,
    // like the CHAT_STATUS_ labels.
    UiText.SESSION_TERMINAL_COMPLETE ->
        "Terminé"
    UiText.SESSION_TERMINAL_EXPIRED ->
        "Expiré"
    UiText.FILE_CHIP_DELIVERABLE ->
        "livrable"
    UiText.FILE_CHIP_IN_REVIEW ->
        "en cours de relecture"
    UiText.QUIZ_SUBMIT_ANSWERS ->
        "Envoyer les réponses"
    UiText.ACTIVITY_TOOL ->
        "outil"
    // ACTIVITY_TASKS_PROGRESS gives 3/8 tâches for 3 and 8. ACTIVITY_REVISING_PASS puts a pass
    // number in parentheses after tour.
    UiText.ACTIVITY_TASKS_PROGRESS ->
        "%s/%s tâches"
    UiText.ACTIVITY_FABRICATING_SKILLS ->
        "Préparation des compétences manquantes…"
    UiText.ACTIVITY_PERMISSION_REQUIRED ->
        "Autorisation requise — en attente d’approbation"
    UiText.ACTIVITY_WAITING_FOR_INPUT ->
        "En attente de votre réponse…"
    UiText.ACTIVITY_REVISING_PASS ->
        "Révision du brouillon (tour %s)…"
    UiText.ACTIVITY_RETRYING ->
        "Nouvelle tentative après un problème…"
    UiText.ACTIVITY_COMMAND_REFUSED ->
        "Commande refusée\u00A0: %s"
    UiText.ACTIVITY_GOT_ANSWERS ->
        "Réponses reçues"
    UiText.ACTIVITY_STILL_WORKING ->
        "Toujours en cours — %s"
    // ELAPSED_MINUTES_SECONDS takes minutes then seconds: 3 and 7 give 3 min 7 s. ELAPSED_SECONDS
    // covers durations with no minute part.
    UiText.ELAPSED_MINUTES_SECONDS ->
        "%s min %s s"
    UiText.ELAPSED_SECONDS ->
        "%s s"
    // A11Y_LABEL_WITH_VALUE joins a label and a value with a non-breaking space and colon: Taille
    // du texte and 120 give Taille du texte : 120.
    UiText.A11Y_LABEL_WITH_VALUE ->
        "%s\u00A0: %s"
    UiText.VOICE_MIC_PERMISSION_NEEDED ->
        "L’accès au micro est nécessaire pour la saisie vocale."
    UiText.VOICE_INPUT ->
        "Saisie vocale"
    UiText.COMMAND_REJECTED ->
        "Commande refusée"
    UiText.RUN_PAUSED_TITLE ->
        "Cette demande est en pause"
    UiText.SCROLL_ANSWER_NEEDED ->
        "Faites défiler — votre réponse est attendue plus bas"
    UiText.SCROLL_TO_LATEST ->
        "Aller au plus récent"
    UiText.SHOW_IN_FOLDER ->
        "Afficher dans le dossier"
    // RUNNING_PHASE appends en cours… to a phase name, so a PHASE_LABEL_ value such as Recherche
    // gives Recherche en cours….
    UiText.RUNNING_PHASE ->
        "%s en cours…"
    UiText.STOP_REQUEST ->
        "Arrêter cette demande"
    UiText.CONNECTION_CONNECTED ->
        "Connecté"
    UiText.CONNECTION_DISCONNECTED ->
        "Déconnecté"
    UiText.REQUEST_SHARE_TITLE ->
        "Ma demande"
    // REQUEST_HANDLED_AS, REQUEST_CONTINUED_FROM and REQUEST_USING_EARLIER_FILES each take one %s.
    // The last two put it after an em dash.
    UiText.REQUEST_HANDLED_AS ->
        "Traité en mode %s"
    UiText.REQUEST_CONTINUED_FROM ->
        "Suite de votre demande précédente — %s"
    UiText.REQUEST_USING_EARLIER_FILES ->
        "Utilisation des fichiers précédents — %s"
    UiText.REVIEW_RESULTS ->
        "Examiner les résultats"
    // SPEC_PLAN_READY takes a task count text first and a minute estimate second, after ~.
    // SPEC_PLAN_TASKS_COUNT is a plural pair that can produce that first argument, such as 4
    // tâches.
    UiText.SPEC_PLAN_READY ->
        "Cahier des charges + plan prêts · %s · ~%s min"
    UiText.SPEC_PLAN_TASKS_COUNT ->
        "one=%d tâche|other=%d tâches"
    UiText.SPEC_READY_REVIEW ->
        "Cahier des charges prêt — relisez-le avant de générer le plan"
    // TASK_MINUTES is just the number and min, without the tilde SPEC_PLAN_READY adds.
    UiText.TASK_MINUTES ->
        "%s min"
    UiText.COPY_DOCUMENT ->
        "Copier le document"
    UiText.SIGN_IN_AGAIN ->
        "Reconnectez-vous."
    UiText.ALL_FILES_LOAD_FAILED ->
        "Impossible d’afficher la liste de vos fichiers."
    // ALL_FILES_FOLDER_UNREADABLE starts with the folder name and a non-breaking space and colon,
    // then the reason.
    UiText.ALL_FILES_FOLDER_UNREADABLE ->
        "%s\u00A0: les fichiers n’ont pas pu être lus sur cet appareil."
    UiText.ALL_FILES_PICTURE_NAME ->
        "Image %s"
    UiText.ALL_FILES_AUDIO_NAME ->
        "Audio %s"
    UiText.ARTIFACT ->
        "Document"
    UiText.ARTIFACT_MISSING_SESSION ->
        "Ce lien de document n’indique pas son chat. Revenez au chat et ouvrez-le à nouveau."
    // The ARTIFACT_ messages cover each combination of a local copy and a server copy: integrity
    // failure with a fallback to one side, an unreadable local copy, or neither available. Each
    // case has its own fixed sentence and no specifier.
    UiText.ARTIFACT_SERVER_INTEGRITY_SHOWING_LOCAL ->
        "La copie du serveur n’a pas passé le contrôle d’intégrité. Affichage de votre copie locale."
    UiText.ARTIFACT_LOCAL_READ_FAILED_SHOWING_SERVER ->
        "Impossible de lire la copie de votre appareil. Affichage de la copie du serveur, sans écraser vos fichiers locaux."
    UiText.ARTIFACT_SERVER_INTEGRITY_FAILED ->
        "La copie du serveur n’a pas passé le contrôle d’intégrité. Actualisez pour réessayer."
    UiText.ARTIFACT_NO_READABLE_COPY ->
        "Impossible de lire la copie de votre appareil, et aucune copie n’est disponible sur le serveur. Vérifiez l’accès au dossier et réessayez."
    UiText.ARTIFACT_LOAD_FAILED ->
        "Impossible de charger le document"
    UiText.ARTIFACT_SAVE_UNAVAILABLE ->
        "L’enregistrement sur cet appareil n’est pas disponible ici."
    UiText.ARTIFACT_SAVED_TO_DEVICE ->
        "Enregistré sur cet appareil — il est à vous."
    UiText.ARTIFACT_SAVE_FAILED ->
        "Impossible d’enregistrer sur cet appareil."
    UiText.ARTIFACT_SHOWING_YOUR_COPY ->
        "Affichage de votre copie"
    UiText.ARTIFACT_YOUR_COPY_ON_DEVICE ->
        "Votre copie — sur cet appareil"
    UiText.ARTIFACT_SHOWING_SERVER_COPY ->
        "Affichage de la copie du serveur"
    UiText.ARTIFACT_ON_SERVER_ONLY ->
        "Sur le serveur — enregistrez-le pour le garder"
    // ARTIFACT_SESSION_LABEL prefixes a chat name with Chat and a non-breaking space and colon.
    UiText.ARTIFACT_SESSION_LABEL ->
        "Chat\u00A0: %s"
    // ARTIFACT_COPIES_DIFFER and ARTIFACT_COPIES_MATCH are the two outcomes of comparing the local
    // and server copies. Only the first asks the user to pick.
    UiText.ARTIFACT_COPIES_DIFFER ->
        "Deux versions existent et elles diffèrent — choisissez celle que vous voulez."
    UiText.ARTIFACT_COPIES_MATCH ->
        "Deux copies existent et elles sont identiques."
    UiText.SAVING ->
        "Enregistrement…"
    UiText.SAVE_TO_THIS_DEVICE ->
        "Enregistrer sur cet appareil"
    UiText.ARTIFACT_UNREACHABLE ->
        "Impossible de joindre le serveur pour charger ceci. Votre travail n’est pas perdu — vérifiez votre connexion et touchez Actualiser pour réessayer."
    // ARTIFACT_NEVER_PRODUCED has two paragraphs separated by \n\n, and the second says nothing
    // was deleted.
    UiText.ARTIFACT_NEVER_PRODUCED ->
        "Cette demande n’a pas produit ce fichier.\n\nRien n’a été supprimé — il n’a jamais été écrit. Si la demande est terminée, ses autres fichiers sont listés sur l’écran du projet."
    UiText.SIGN_IN_AGAIN_TO_CONTINUE ->
        "Reconnectez-vous pour continuer."
    UiText.AUDIO_DOWNLOAD_MISMATCH ->
        "L’audio téléchargé ne correspond pas à sa version enregistrée. Réessayez l’enregistrement."
    UiText.FILE_PREVIEW_RENDERED ->
        "Aperçu"
    UiText.FILE_PREVIEW_SOURCE ->
        "Source"
    UiText.FILE_OPEN_IN_APP_FAILED ->
        "Impossible d’ouvrir ce fichier dans une autre app. %s"
    UiText.OPEN_IN_ANOTHER_APP ->
        "Ouvrir dans une autre app"
    // The preview limit of 400 000 characters is written into the sentence, not passed in. A
    // change to the truncation length leaves this text stating the old figure unless it is edited
    // too.
    UiText.FILE_PREVIEW_TRUNCATED ->
        "Affichage des 400 000 premiers caractères. Ouvrez-le dans une autre app pour voir le fichier complet."
    UiText.FILE_PREVIEW_IMAGE_UNDECODABLE ->
        "Cette image n’a pas pu être décodée. Utilisez Ouvrir dans une autre app."
    UiText.PREVIOUS ->
        "Précédent"
    // FILE_PREVIEW_PAGE needs an integer page number for %d. PREVIOUS and NEXT provide the
    // navigation labels.
    UiText.FILE_PREVIEW_PAGE ->
        "Page %d"
    UiText.ZOOM_FIT ->
        "Ajuster"
    UiText.FILE_PREVIEW_NOT_ON_DEVICE ->
        "Ce fichier n’est pas sur cet appareil. Téléchargez-le à nouveau depuis Fichiers."
    UiText.FILE_PREVIEW_TOO_LARGE ->
        "Ce fichier est trop volumineux pour l’aperçu. Utilisez Ouvrir dans une autre app."
    UiText.FILE_PREVIEW_PDF_EMPTY ->
        "Ce PDF ne contient aucune page."
    UiText.FILE_PREVIEW_USE_OTHER_APP ->
        "Utilisez Ouvrir dans une autre app pour afficher ce fichier."
    UiText.FILE_PREVIEW_UNAVAILABLE ->
        "Ce fichier n’est pas disponible. Téléchargez-le à nouveau depuis Fichiers."
    UiText.FILE_PREVIEW_READ_FAILED ->
        "Impossible de lire ce fichier."
    UiText.FILE_PREVIEW_PDF_PAGE_FAILED ->
        "Impossible d’afficher cette page du PDF."
    UiText.HOME_PROJECTS_SUBTITLE ->
        "Vos projets"
    UiText.HOME_HOOKS_SUBTITLE ->
        "Règles des outils"
    UiText.HOME_SETTINGS_SUBTITLE ->
        "Compte et réglages"
    UiText.HOOKS_LOAD_FAILED ->
        "Impossible de charger les règles"
    // HOOK_CIRCUIT is lower case with a colon, so it reads as a detail after a rule name.
    // HOOK_DISABLED and HOOK_ACTIVE are feminine adjectives, agreeing with règle.
    UiText.HOOK_CIRCUIT ->
        "circuit\u00A0: %s"
    UiText.HOOK_DISABLED ->
        "Désactivée"
    UiText.HOOK_ACTIVE ->
        "Active"
    UiText.IMAGE_UNAVAILABLE ->
        "La création d’images n’est pas encore disponible sur le serveur. Actualisez et réessayez."
    UiText.IMAGE_DOWNLOAD_MISMATCH ->
        "L’image téléchargée ne correspond pas à sa version enregistrée. Réessayez l’enregistrement."
    // IMAGE_SAVED_TO_APP_STORAGE explains a fallback and asks the user to try saving to the folder
    // again. IMAGE_RETRY_SAVING labels that action and states it does not generate a new image.
    UiText.IMAGE_SAVED_TO_APP_STORAGE ->
        "Enregistrée dans le stockage de l’app, car le dossier du projet n’a pas pu être mis à jour. Réessayez d’enregistrer dans votre dossier."
    UiText.IMAGE_SAVED_TO_PHOTOS ->
        "Enregistrée dans Photos."
    UiText.ACTION_FAILED_TRY_AGAIN ->
        "Impossible d’effectuer cette action. Veuillez réessayer."
    UiText.IMAGE_GENERATED_DESCRIPTION ->
        "Image générée\u00A0: %s"
    UiText.CLOSE ->
        "Fermer"
    // DONE returns OK, the same as OK. They are separate keys, so one can be reworded alone.
    UiText.DONE ->
        "OK"
    UiText.REMOVE ->
        "Retirer"
    UiText.MOVE_UP ->
        "Monter"
    UiText.MOVE_DOWN ->
        "Descendre"
    UiText.IMAGE_GENERATE ->
        "Générer"
    UiText.IMAGE_INTERPRETING ->
        "Nous préparons ce qu’il faut dessiner…"
    UiText.IMAGE_QUIZ_TITLE ->
        "Quelques détails avant de dessiner"
    UiText.IMAGE_JUST_DRAW_IT ->
        "Dessine simplement"
    // IMAGE_BRIEF_UNREFINED, IMAGE_ATTACHED_NOT_CHANGED, IMAGE_SUBJECT_NOT_LOOKED_UP and
    // IMAGE_DRAWN_STANDARD are fixed explanations of how a picture request was handled.
    // IMAGE_TRIED_DESCRIPTION inserts the description after a non-breaking space and colon.
    UiText.IMAGE_BRIEF_UNREFINED ->
        "Votre demande n’a pas pu être précisée\u00A0; elle est dessinée telle quelle."
    UiText.IMAGE_ATTACHED_NOT_CHANGED ->
        "Vos photos jointes n’ont été ni utilisées ni modifiées, car la demande ne demandait pas de changer une image. Pour modifier une photo, dites ce qu’il faut y changer."
    UiText.IMAGE_SUBJECT_NOT_LOOKED_UP ->
        "Nous n’avons pas pu vérifier en ligne l’apparence actuelle de votre sujet\u00A0; l’image peut donc ne pas la montrer."
    UiText.IMAGE_DRAWN_STANDARD ->
        "Dessinée avec le modèle standard. Les Images améliorées ne sont pas disponibles pour le moment."
    UiText.IMAGE_TRIED_DESCRIPTION ->
        "Description envoyée au service d’images\u00A0: %s"
    UiText.DECLINED_REDIRECT_IMAGE ->
        "C’est une demande d’image, pas de document."
    UiText.DECLINED_REDIRECT_SONG ->
        "C’est une demande de chanson, pas de document."
    UiText.DECLINED_REDIRECT_SPEECH ->
        "C’est une demande de lecture à voix haute, pas de document."
    UiText.SONG_INTERPRETING ->
        "Préparation de votre chanson…"
    UiText.SONG_QUIZ_TITLE ->
        "Quelques détails avant la chanson"
    UiText.SONG_JUST_MAKE_IT ->
        "Fais-la simplement"
    UiText.SONG_BRIEF_UNREFINED ->
        "Votre demande n’a pas pu être affinée\u00A0: la chanson est créée telle que vous l’avez écrite."
    UiText.SETTINGS_IMAGE_DEFAULTS ->
        "Images"
    UiText.SETTINGS_IMAGE_DEFAULT_SIZE ->
        "Taille par défaut"
    UiText.SETTINGS_IMAGE_SHAPE ->
        "Forme"
    // The five image shape labels are single words. Story is kept in English, and Panoramique is
    // used for WIDE.
    UiText.IMAGE_SHAPE_SQUARE ->
        "Carré"
    UiText.IMAGE_SHAPE_PORTRAIT ->
        "Portrait"
    UiText.IMAGE_SHAPE_STORY ->
        "Story"
    UiText.IMAGE_SHAPE_LANDSCAPE ->
        "Paysage"
    UiText.IMAGE_SHAPE_WIDE ->
        "Panoramique"
    UiText.SETTINGS_IMAGE_DEFAULT_FORMAT ->
        "Format par défaut"
    UiText.SETTINGS_IMAGE_TRANSPARENT ->
        "Arrière-plan transparent"
    // SETTINGS_IMAGE_TRANSPARENT_HINT states when transparency is kept and that the image card
    // says otherwise. This is a described rule, not logic in this file.
    UiText.SETTINGS_IMAGE_TRANSPARENT_HINT ->
        "Conservé si la seule image jointe est un PNG déjà transparent\u00A0; sinon, l’image a un arrière-plan normal et sa carte l’indique."
    UiText.SETTINGS_VOICE_INPUT ->
        "Saisie vocale"
    UiText.VOICE_INPUT_LIVE ->
        "En direct"
    UiText.VOICE_INPUT_RECORDED ->
        "Enregistrée"
    // VOICE_INPUT_LIVE_HINT uses only %4$s, and VOICE_INPUT_RECORDED_HINT uses %4$s twice and %1$s
    // once. Both need an argument list of at least four entries in the same order as
    // AI_CONSENT_BODY; with fewer, the formatter throws MissingFormatArgumentException.
    UiText.VOICE_INPUT_LIVE_HINT ->
        "Votre voix est transmise à %4\$s pendant que vous parlez, et les mots s’affichent à mesure qu’ils sont reconnus."
    UiText.VOICE_INPUT_RECORDED_HINT ->
        "Votre voix est enregistrée puis, quand vous arrêtez, envoyée à %4\$s pour être transcrite, ou à %1\$s si %4\$s ne peut pas la transcrire."
    UiText.IMAGE_PROGRESS_HINT ->
        "Vous pouvez fermer cet écran. L’image apparaîtra dans le chat quand elle sera prête."
    UiText.IMAGE_USE_AS_REFERENCE ->
        "Utiliser comme référence"
    UiText.IMAGE_SAVE_TO_PHOTOS ->
        "Enregistrer dans Photos"
    UiText.IMAGE_RETRY_SAVING ->
        "Réessayer l’enregistrement (sans nouvelle génération)"
    UiText.IMAGE_PROMPT_LABEL ->
        "Décrivez votre image"
    UiText.PASSWORD_RESET_SEND_CODE ->
        "Envoyer le code de réinitialisation"
    UiText.PASSWORD_RESET_SET_NEW ->
        "Définir un nouveau mot de passe"
    // Several PHASE_LABEL_ values repeat text from other keys. Recherche matches
    // RUN_STAGE_RESEARCHING and EFFORT_RESEARCH, Planification matches RUN_STEP_PLANNING, and
    // Finalisation matches RUN_STAGE_FINISHING. Each key stays independent.
    UiText.PHASE_LABEL_STARTING ->
        "Démarrage"
    UiText.PHASE_LABEL_GETTING_READY ->
        "Préparation"
    UiText.PHASE_LABEL_INTERPRET ->
        "Compréhension de votre demande"
    UiText.PHASE_LABEL_SKILL_GATE ->
        "Évaluation des besoins"
    UiText.PHASE_LABEL_QUIZ1 ->
        "Quelques questions"
    UiText.PHASE_LABEL_RESEARCH ->
        "Recherche"
    UiText.PHASE_LABEL_SYNTHESIS ->
        "Synthèse"
    UiText.PHASE_LABEL_QUIZ2 ->
        "Encore quelques questions"
    UiText.PHASE_LABEL_PREREQUISITE_VERIFY ->
        "Vérification des prérequis"
    UiText.PHASE_LABEL_SPECIFY ->
        "Définition du cahier des charges"
    UiText.PHASE_LABEL_PLAN ->
        "Planification"
    UiText.PHASE_LABEL_IMPLEMENT ->
        "Création"
    UiText.PHASE_LABEL_EVALUATE ->
        "Vérification du résultat"
    UiText.PHASE_LABEL_RENDER ->
        "Préparation de votre document"
    UiText.PHASE_LABEL_FINISH ->
        "Finalisation"
    UiText.PHASE_LABEL_RESUMING ->
        "Reprise là où ça s’est arrêté"
    UiText.PHASE_LABEL_ANSWER ->
        "Réponse en cours"
    UiText.PROJECT_FOLDER_NO_ACCESS ->
        "Ce dossier est bien là, mais l’app n’a pas le droit de le lire. Utilisez Changer de dossier et choisissez-le à nouveau pour autoriser l’accès."
    UiText.PROJECT_FOLDER_MISSING ->
        "Dossier introuvable. Il a peut-être été déplacé — utilisez Changer de dossier pour le choisir à nouveau."
    UiText.PROJECT_TASK_UPDATE_FAILED ->
        "Impossible de mettre à jour la tâche. Réessayez."
    UiText.PROJECT_FILES_OPEN_FAILED ->
        "Impossible d’ouvrir les fichiers du projet. Vérifiez votre connexion et réessayez."
    UiText.PROJECT_SESSION_START_FAILED ->
        "Impossible de démarrer le chat. Vérifiez votre connexion et réessayez."
    UiText.PROJECT_IMPORT_NEEDS_FOLDER ->
        "Choisissez d’abord un dossier de projet, puis ajoutez vos fichiers."
    UiText.PROJECT_IMPORT_FAILED ->
        "Impossible d’ajouter vos fichiers\u00A0: %s"
    UiText.PROJECT_CLOUD_STORAGE_UNAVAILABLE ->
        "La connexion d’un stockage cloud n’est pas encore disponible — ouvrez ce projet sur l’appareil qui contient ses fichiers."
    // PROJECT_FOLDER_BIND_FAILED_IPAD mentions only iPad, while PROJECT_FOLDER_BIND_FAILED further
    // down mentions iPhone and iPad. They are separate keys with no device check here.
    UiText.PROJECT_FOLDER_BIND_FAILED_IPAD ->
        "Impossible d’ouvrir ce dossier. Choisissez-en un autre — sur iPad, les dossiers Google Drive ou Dropbox ne peuvent pas être sélectionnés."
    UiText.PROJECT_LOAD_FAILED ->
        "Impossible de charger le projet. Vérifiez votre connexion et réessayez."
    UiText.RESEARCH_SUMMARY ->
        "Synthèse de recherche"
    UiText.PROJECT_DETAILS ->
        "Détails du projet"
    UiText.PROJECT_NO_FOLDER_TITLE ->
        "Aucun dossier de projet sur cet appareil"
    UiText.PROJECT_WHERE_ARE_FILES_TITLE ->
        "Où sont vos fichiers\u00A0?"
    UiText.PROJECT_NO_FOLDER_BODY ->
        "Ce projet n’est associé à aucun dossier sur cet ordinateur\u00A0: la compilation et sa vérification ne peuvent pas s’exécuter. Utilisez un nouveau dossier par défaut ou choisissez vous-même le dossier du projet, puis recommencez."
    UiText.PROJECT_DEFAULT_FOLDER_FAILED_BODY ->
        "Impossible d’ouvrir le dossier de projet par défaut. Réessayez ou choisissez un dossier pour vos documents."
    UiText.LIVE_WAITING_ON_YOU ->
        "On vous attend"
    UiText.LIVE_BLOCKED ->
        "Bloqué"
    UiText.LIVE ->
        "En cours"
    UiText.LIVE_WAITING_ON_ANSWER ->
        "En attente de votre réponse"
    UiText.LIVE_WORKING_ON_IT ->
        "En cours"
    UiText.COLLAPSE ->
        "Réduire"
    UiText.EXPAND ->
        "Développer"
    UiText.FILE_COUNT ->
        "one=%d fichier|other=%d fichiers"
    UiText.PROJECT_OTHER_DEVICE_FILES ->
        "Les fichiers de l’autre appareil ne sont pas encore synchronisés ici. Vous pouvez ajouter des fichiers au dossier du projet sur cet appareil."
    UiText.FOLDER_READING ->
        "Lecture de votre dossier…"
    UiText.FOLDER_PICK_HINT ->
        "Choisissez-en un pour voir vos fichiers ici."
    UiText.FOLDER_FILTERED_LISTING ->
        "Liste filtrée — %s"
    UiText.PROJECT_DELETE_NEEDS_USER ->
        "Vous devez être connecté pour supprimer un projet"
    UiText.PROJECT_DELETE_NEEDS_DEVICE ->
        "L’appareil doit être enregistré pour supprimer un projet"
    UiText.PROJECT_DELETE_FAILED ->
        "La suppression a échoué. Le projet n’a pas été supprimé."
    UiText.PROJECT_EXISTS_FOR_FOLDER ->
        "Un projet existe déjà pour ce dossier."
    UiText.PROJECT_CREATE_FAILED ->
        "Impossible de créer le projet. Vérifiez votre connexion et réessayez."
    UiText.PROJECTS_LOAD_FAILED ->
        "Impossible de charger vos projets. Vérifiez votre connexion et réessayez."
    UiText.PROJECTS_EMPTY_HINT ->
        "Créez un projet pour commencer."
    UiText.CREATE_PROJECT ->
        "Créer un projet"
    UiText.CLEAR_FILTER ->
        "Effacer le filtre"
    // PROJECT_DUPLICATE_BODY starts with %s followed by \n\n, so the inserted text becomes its own
    // first paragraph above the advice to reuse the existing project.
    UiText.PROJECT_DUPLICATE_BODY ->
        "%s\n\nLes compétences et l’historique accumulés se trouvent dans le projet existant — réutilisez-le, sauf s’il s’agit vraiment d’une nouvelle recherche sur le même dossier."
    // DELETE_PROJECT_BODY quotes the project name in guillemets with non-breaking spaces and
    // states the deletion is final.
    UiText.DELETE_PROJECT_BODY ->
        "«\u00A0%s\u00A0» ainsi que tous ses chats et documents seront définitivement supprimés. Cette action est irréversible."
    // These three branches fit on one line each. The layout differs from the rest but has no
    // effect on the result.
    UiText.OPEN_PROJECT -> "Ouvrir le projet"
    UiText.ARCHIVE_PROJECT -> "Archiver le projet"
    UiText.DELETE_PROJECT -> "Supprimer le projet"
    UiText.PROJECT_FOLDER_OPTIONAL ->
        "Dossier (facultatif)"
    UiText.PROJECT_SAVE_DOCUMENTS_TO_OPTIONAL ->
        "Enregistrer les documents dans (facultatif)"
    UiText.PROJECT_FOLDER_BIND_FAILED ->
        "Impossible d’ouvrir ce dossier. Choisissez-en un autre — sur iPhone et iPad, les dossiers Google Drive et Dropbox ne peuvent pas être sélectionnés."
    // RUN_STATUS_FINAL_STEP appends · dernière étape to a label. RUN_STATUS_ESTIMATE takes a low
    // and a high minute count, and 3 and 5 give ≈3-5 min.
    UiText.RUN_STATUS_FINAL_STEP ->
        "%s · dernière étape"
    UiText.RUN_STATUS_ESTIMATE ->
        "≈%s-%s min"
    UiText.RUN_STATUS_ELAPSED ->
        "écoulé\u00A0: %s"
    UiText.RUN_STATUS_PHASE_ELAPSED ->
        "cette étape\u00A0: %s"
    UiText.SCROLL_HINT_FOLLOW ->
        "Aller à la fin et suivre en direct"
    // EXECUTOR_WAIT_RETRYING needs an integer for the seconds. EXECUTOR_WAIT is the form without a
    // countdown.
    UiText.EXECUTOR_WAIT_RETRYING ->
        "En attente d’un ordinateur capable de compiler ceci — nouvelle tentative dans %d s"
    UiText.EXECUTOR_WAIT ->
        "En attente d’un ordinateur capable de compiler ceci…"
    UiText.COMPLETE_RESEARCH_SUMMARY_READY ->
        "Synthèse de recherche prête"
    UiText.COMPLETE_UPDATED_FILE ->
        "%s mis à jour"
    UiText.COMPLETE_UPDATED_FILES ->
        "one=%d fichier mis à jour|other=%d fichiers mis à jour"
    UiText.COMPLETE_DOCUMENT_READY ->
        "Document prêt"
    UiText.COMPLETE_IMPLEMENTATION ->
        "Compilation terminée"
    UiText.COMPLETE_SPEC_AND_PLAN_READY ->
        "Cahier des charges et plan prêts"
    UiText.COMPLETE_SPEC_READY ->
        "Cahier des charges prêt"
    UiText.COMPLETE_REQUEST_COMPLETE ->
        "Votre demande est terminée"
    // COMPLETE_CHANGED_FILES_BAK appends a parenthetical after the file name, saying the previous
    // version was kept with a .bak extension.
    UiText.COMPLETE_CHANGED_FILES_BAK ->
        "%s (version précédente conservée en .bak)"
    // The PRODUCED_ phrases carry their own article, un or une, so they slot into
    // COMPLETE_READY_PRODUCED directly. Joined with LIST_PAIR, they give Prêt — cette demande a
    // produit un document et une synthèse de recherche.
    UiText.PRODUCED_DOCUMENT ->
        "un document"
    UiText.PRODUCED_SPECIFICATION ->
        "un cahier des charges"
    UiText.PRODUCED_IMPLEMENTATION_PLAN ->
        "un plan de réalisation"
    UiText.PRODUCED_RESEARCH_SUMMARY ->
        "une synthèse de recherche"
    UiText.PRODUCED_MORE_FILES ->
        "one=%d autre fichier|other=%d autres fichiers"
    // LIST_PAIR and LIST_SERIES return the same two-slot template, %s et %s. Joining three or more
    // items with these strings needs one of the slots filled with an already joined list.
    UiText.LIST_PAIR ->
        "%s et %s"
    UiText.LIST_SERIES ->
        "%s et %s"
    // COMPLETE_HANDLED_AS ends with a full stop and a trailing space, so a sentence appended right
    // after it starts cleanly. Trimming that space would join the two sentences.
    UiText.COMPLETE_HANDLED_AS ->
        "Traité en mode %s. "
    UiText.COMPLETE_READY_PRODUCED ->
        "Prêt — cette demande a produit %s."
    UiText.COMPLETE_SESSION_PRODUCED ->
        "Ce chat a produit %s."
    UiText.COMPLETE_FINISHED_AFTER ->
        "Terminé après l’étape %s."
    UiText.DIG_DEEPER_TITLE ->
        "Approfondir"
    // GO_DEEPER_PROMPT and CONTINUE_CUT_PROMPT are requests in the informal tu form, like the
    // FIRST_TASK_ starters, and differ from the formal vous used in the interface text.
    UiText.GO_DEEPER_PROMPT ->
        "Plus en détail\u00A0: garde tout ce que contient la dernière réponse et développe-la avec plus de détails."
    UiText.CONTINUE_CUT_PROMPT ->
        "Continue\u00A0: termine la dernière réponse là où elle s’est arrêtée."
    // GOAL_PROGRESS_WORDS takes the words written first and the target second: 1200 and 3000 give
    // 1200 mots sur 3000.
    UiText.GOAL_PROGRESS_WORDS ->
        "%1\$s mots sur %2\$s"
    UiText.GOAL_PROGRESS_SECTIONS_LEFT ->
        "sections restant à écrire\u00A0: %s"
    // GOAL_OFFER_QUESTION inserts a progress description in parentheses and states that each part
    // is charged as a request. GOAL_OFFER_ACCEPT and GOAL_OFFER_DECLINE label the two answers.
    UiText.GOAL_OFFER_QUESTION ->
        "Ce document est plus court que demandé (%s). Continuer jusqu’à ce qu’il soit terminé\u00A0? Chaque partie est facturée comme une demande, et vous pouvez arrêter à tout moment."
    UiText.GOAL_OFFER_ACCEPT ->
        "Continuer jusqu’au bout"
    UiText.GOAL_OFFER_DECLINE ->
        "Le laisser tel quel"
    // GOAL_CONTINUING takes three positions: current part, maximum parts, then a detail after a
    // middle dot. 2, 5 and X give Rédaction de la partie 2 sur 5 au plus · X.
    UiText.GOAL_CONTINUING ->
        "Rédaction de la partie %1\$s sur %2\$s au plus · %3\$s"
    UiText.GOAL_STOP ->
        "Arrêter"
    UiText.GOAL_MET ->
        "Terminé\u00A0: %s."
    // GOAL_PAUSED_LIMIT takes the number of parts written first and the maximum second. The other
    // GOAL_PAUSED_ variants take one detail in parentheses.
    UiText.GOAL_PAUSED_LIMIT ->
        "En pause après %1\$s parties, le maximum en une seule fois (%2\$s). Continuer à écrire\u00A0?"
    UiText.GOAL_PAUSED_STALLED ->
        "En pause\u00A0: la dernière partie a ajouté trop peu (%s). Réessayer\u00A0?"
    UiText.GOAL_PAUSED_ALLOWANCE ->
        "En pause\u00A0: le quota de votre forfait ne couvre pas une autre partie (%s). Continuez après son renouvellement ou choisissez un forfait plus large."
    UiText.GOAL_PAUSED_RESTART ->
        "En pause avant la partie suivante (%s). Continuer à partir d’ici\u00A0?"
    UiText.CARD_ACTION_OPEN_FILE ->
        "Ouvrir le fichier"
    UiText.RUN_QUEUED_NEXT ->
        "En file · suivant"
    UiText.DIG_DEEPER_HINT ->
        "Rechercher ce que ce document n’a pas pu confirmer et le mettre à jour."
    // DIG_DEEPER_PROMPT ends with a heading on its own line followed by \n and %s, so the open
    // points land below the heading. DIG_DEEPER_PROMPT_NO_POINTS is the variant with no list and
    // no specifier.
    UiText.DIG_DEEPER_PROMPT ->
        "Approfondis ce que le dernier document n’a pas pu confirmer. Garde ce qu’il a confirmé, cherche de nouvelles sources sur les points ouverts ci-dessous et mets le document à jour là où les nouvelles preuves le changent.\n\nPoints ouverts\u00A0:\n%s"
    UiText.DIG_DEEPER_PROMPT_NO_POINTS ->
        "Approfondis ce que le dernier document n’a pas pu confirmer entièrement. Garde ce qu’il a confirmé, cherche de nouvelles sources sur les affirmations restées non confirmées et mets le document à jour là où les nouvelles preuves le changent."
    UiText.DOCUMENT_FLAG_CONTRADICTED ->
        "Peut-être faux\u00A0: une source que nous avons lue dit autre chose."
    UiText.DOCUMENT_FLAG_UNCONFIRMED ->
        "Aucune source trouvée ne le confirme."
    // The four CHECK_TIER_ labels run from fully matching the sources to not compared. They are
    // fixed phrases; the counts behind them are filled into the CHECK_COUNT_ strings.
    UiText.CHECK_TIER_VERIFIED ->
        "Conforme aux sources"
    UiText.CHECK_TIER_MOSTLY ->
        "En grande partie conforme"
    UiText.CHECK_TIER_PARTLY ->
        "En partie conforme"
    UiText.CHECK_TIER_NOT_CHECKED ->
        "Non comparé aux sources"
    // CHECK_FACT_COVERAGE uses positional %1$d and %2$d, which both need integers: 12 and 15 give
    // affirmations comparées : 12 sur 15.
    UiText.CHECK_FACT_COVERAGE ->
        "affirmations comparées\u00A0: %1\$d sur %2\$d"
    UiText.CHECK_FACT_LINES_UNCONFIRMED ->
        "one=%d ligne non confirmée|other=%d lignes non confirmées"
    UiText.CHECK_FACT_SEE_MARKED ->
        "voir les lignes marquées"
    UiText.CHECK_SHEET_TITLE ->
        "Comment cela a été vérifié"
    // Each CHECK_COUNT_ and CHECK_SOURCES_ line ends with a non-breaking space, colon and %d. The
    // counts must be integers, or the formatter throws IllegalFormatConversionException.
    UiText.CHECK_COUNT_CHECKED ->
        "Affirmations comparées aux sources\u00A0: %d"
    UiText.CHECK_COUNT_SUPPORTED ->
        "Appuyées par une source\u00A0: %d"
    UiText.CHECK_COUNT_UNCONFIRMED ->
        "Confirmées par aucune source trouvée\u00A0: %d"
    UiText.CHECK_COUNT_NOT_CHECKED ->
        "Affirmations non vérifiées auprès d’une source\u00A0: %d"
    UiText.CHECK_COUNT_CONTRADICTED ->
        "Une source dit autre chose\u00A0: %d"
    UiText.CHECK_COUNT_CORRECTED ->
        "Corrigées d’après les sources\u00A0: %d"
    UiText.CHECK_COUNT_REMOVED ->
        "Retirées faute de source\u00A0: %d"
    UiText.CHECK_SOURCES_FETCHED ->
        "Pages lues en entier\u00A0: %d"
    UiText.CHECK_SOURCES_SNIPPET ->
        "Résultats de recherche vus seulement en extrait\u00A0: %d"
    UiText.CHECK_MARKED_TITLE ->
        "Marqué dans le texte"
    UiText.CHECK_SOURCES_TITLE ->
        "Sources"
    UiText.CHECK_NOTES_TITLE ->
        "Remarques"
    UiText.CHECK_NOT_RUN ->
        "Ce texte n’a pas été comparé aux sources."
    UiText.CHECK_DID_NOT_FINISH ->
        "La vérification n’a pas couvert tout le texte."
    UiText.CHECK_SHOW_IN_TEXT ->
        "Afficher dans le texte"
    UiText.FLAG_SOURCE_SAYS ->
        "La source dit\u00A0:"
    // UNANSWERED_ASK_REPLY uses the tu form and inserts the unanswered part after a non-breaking
    // space and colon.
    UiText.UNANSWERED_ASK_REPLY ->
        "Réponds à cette partie\u00A0: %s"
    // QUOTED_TEXT wraps any text in guillemets with non-breaking spaces inside, the French quoting
    // style used across these strings.
    UiText.QUOTED_TEXT ->
        "«\u00A0%s\u00A0»"
    UiText.COMPLETE_SUPPORTING_RESEARCH ->
        "Synthèse de recherche associée"
    UiText.COMPLETE_SUPPORTING_FILES ->
        "Fichiers associés"
    UiText.COMPLETE_PLAN_NOT_BUILT ->
        "Rien n’a encore été réalisé — cette demande s’est arrêtée au plan."
    UiText.COMPLETE_DISCARD_PLAN ->
        "Ne pas réaliser"
    UiText.STORAGE_SERVER_EXPIRED ->
        "La copie sur le serveur n’est plus disponible. Votre copie est enregistrée sur cet appareil, dans votre dossier de documents."
    UiText.STORAGE_SYNC_FAILED ->
        "Impossible d’écrire dans le dossier choisi. Votre document est en sécurité ici — choisissez un autre dossier ou utilisez le bouton Copier pour emporter le texte."
    UiText.STORAGE_LOCAL_SAVE_FAILED ->
        "Impossible d’enregistrer une copie sur cet appareil. Votre document est en sécurité ici — utilisez le bouton Copier pour emporter le texte."
    UiText.STORAGE_UNKNOWN ->
        "Impossible de savoir si votre document a été enregistré. Il est en sécurité ici dans tous les cas."
    UiText.CHAT_START_FAILED ->
        "Impossible de démarrer un nouveau chat."
    UiText.NOTE_ADDED ->
        "Ajouté au travail en cours"
    UiText.NOTE_USED ->
        "Pris en compte dans ce travail"
    UiText.NOTE_SENT_AS_FOLLOW_UP ->
        "Envoyé comme message de suivi"
    UiText.NOTE_NOT_USED ->
        "Non pris en compte dans ce travail"
    UiText.NOTE_SENDS_AFTER ->
        "Sera envoyé à la fin du travail en cours"
    UiText.CHAT_RENAME_FAILED ->
        "Impossible de renommer le chat."
    UiText.CHAT_DELETE_FAILED ->
        "Le chat n’a pas été supprimé."
    UiText.CHATS_LOAD_FAILED ->
        "Impossible de charger vos chats."
    UiText.AUTH_USER_REQUIRED ->
        "Vous devez être connecté"
    UiText.CHAT_DELETE_NEEDS_DEVICE ->
        "L’appareil doit être enregistré pour supprimer un chat"
    UiText.CHATS_PROJECT_UNRESOLVED ->
        "Vos chats n’ont pas pu être ouverts après un conflit lors de leur configuration. Réessayez."
    // ALLOWANCE_CONFIGURING starts with its argument followed by a non-breaking space and colon.
    // ALLOWANCE_RESERVED takes a date as its last argument, after le.
    UiText.ALLOWANCE_CONFIGURING ->
        "%s\u00A0: votre quota d’utilisation est en cours de configuration."
    UiText.ALLOWANCE_RESERVED ->
        "%s % réservé, pas encore débité. La période se termine le %s."
    UiText.ALLOWANCE_REFRESH_FAILED ->
        "Impossible d’actualiser l’utilisation. Réessayez."
    // AFK_CHANGE_FAILED quotes the setting name and takes a reason after the colon.
    // AFK_SERVER_UNAVAILABLE is a lower-case reason that fits that slot.
    UiText.AFK_CHANGE_FAILED ->
        "«\u00A0Ne pas me déranger avec des questions\u00A0» n’a pas été modifié\u00A0: %s"
    UiText.AFK_SERVER_UNAVAILABLE ->
        "serveur indisponible"
    UiText.SIGN_OUT_FAILED ->
        "Échec de la déconnexion"
    UiText.DEVICE_REGISTRATION_REQUIRED ->
        "Enregistrement de l’appareil requis"
    UiText.REFRESH_USAGE ->
        "Actualiser l’utilisation"
    UiText.CHECKING ->
        "Vérification…"
    UiText.RESTORE_SUCCESS ->
        "Abonnement restauré — tout est prêt."
    UiText.OUTPUT_LANGUAGE_HINT ->
        "La langue de vos réponses, documents et questions. Par défaut, c’est la langue de l’app, qui suit celle de votre appareil sauf si vous la changez\u00A0; choisissez «\u00A0Comme votre message\u00A0» pour recevoir les réponses dans la langue où vous écrivez. Une langue demandée dans un message est utilisée pour cette demande. Les boutons et menus suivent la langue de l’app."
    UiText.COUNTRY_HINT ->
        "Votre pays de résidence. Les réponses qui dépendent du lieu, comme les lois, les formulaires et les résultats locaux, s’appliquent à ce pays sauf si votre demande ou vos fichiers en indiquent un autre. Par défaut, c’est la région de votre appareil."
    UiText.AWAY_MODE_HINT ->
        "Activé, l’app répond elle-même à ses questions avec le choix recommandé au lieu de vous les poser, dans tous les chats de votre compte."
    UiText.ENCRYPTION_KEY_HINT ->
        "Affichez ou réenregistrez l’empreinte de la clé de chiffrement de votre appareil."
    // BUILD_CHECKSUM prefixes its argument with Build cs. and no space, so a value V gives Build
    // cs.V.
    UiText.BUILD_CHECKSUM ->
        "Build cs.%s"
    UiText.KEY_REGISTRATION_UNAVAILABLE ->
        "Enregistrement indisponible\u00A0: %s"
    UiText.RETRY_SHORT ->
        "Réessayer"
    UiText.CV_SUBMISSION_FAILED ->
        "Échec de l’envoi"
    UiText.CV_INTAKE_TITLE ->
        "Créez votre CV"
    UiText.CV_SOURCE_LABEL ->
        "Collez votre CV actuel"
    UiText.CV_SOURCE_PLACEHOLDER ->
        "Collez le texte de votre CV ici…"
    UiText.CV_TARGET_ROLE_LABEL ->
        "Poste visé"
    // CV_TARGET_ROLE_PLACEHOLDER is sample input text beginning with the abbreviation ex.
    UiText.CV_TARGET_ROLE_PLACEHOLDER ->
        "ex. Ingénieur Android senior chez Stripe"
    UiText.CV_BUILD ->
        "Créer le CV"
    UiText.CV_REVIEW_NO_CONTENT ->
        "Aucun contenu d’analyse reçu"
    UiText.CV_SERVER_ERROR ->
        "Erreur du serveur\u00A0: %s"
    UiText.CV_REVIEW_FAILED ->
        "Échec de l’analyse"
    UiText.CV_REVIEW_TITLE ->
        "Analyse du CV"
    UiText.CV_REVIEWING ->
        "Analyse de votre CV…"
    UiText.CV_ACCEPT ->
        "Accepter"
    // CV_FIT_SCORE puts the score before a literal / 100 with spaces around the slash, unlike the
    // tight /10 in EVALUATION_SCORE.
    UiText.CV_FIT_SCORE ->
        "Score d’adéquation\u00A0: %s / 100"
    UiText.CV_RENDER_FAILED_REASON ->
        "Échec de la mise en page\u00A0: %s"
    UiText.CV_SAVED_AS ->
        "Enregistré sous %s"
    UiText.CV_RENDER_FAILED ->
        "Échec de la mise en page"
    UiText.CV_EXPORT_TITLE ->
        "Exporter en PDF"
    UiText.CV_EXPORT_READY ->
        "Prêt à générer votre PDF"
    UiText.CV_EXPORT_EXPLANATION ->
        "Votre CV sera mis en page avec LaTeX et téléchargé sur votre appareil."
    // CV_EXPORT_ANDROID_ONLY states a platform limit in fixed text; no platform is checked here.
    UiText.CV_EXPORT_ANDROID_ONLY ->
        "L’export PDF n’est disponible que sur Android."
    UiText.CV_GENERATE_PDF ->
        "Générer le PDF"
    UiText.CV_RENDER_STARTING ->
        "Lancement de la mise en page…"
    UiText.CV_RENDERING_PERCENT ->
        "Mise en page\u00A0: %s %"
    UiText.CV_PDF_SAVED ->
        "PDF enregistré"
    UiText.CV_PDF_SAVED_BODY ->
        "Votre CV a été enregistré dans Téléchargements."
    UiText.CV_COMING_SOON ->
        "CV Maker - Bientôt disponible"
    UiText.CV_OFFLINE_TITLE ->
        "Vous êtes hors ligne"
    UiText.CV_OFFLINE_BODY ->
        "Vérifiez votre connexion et réessayez"
    UiText.CV_NO_CONTENT ->
        "Aucun contenu reçu"
    UiText.CV_STREAM_FAILED ->
        "Échec de la réception"
    UiText.CV_NO_SCORE ->
        "Aucun score reçu"
    UiText.CV_EVALUATION_FAILED ->
        "Échec de la vérification"
    UiText.CV_RESEARCH_SUMMARY_TITLE ->
        "Synthèse de recherche"
    UiText.CV_CONTINUE_TO_SECTION_PLAN ->
        "Continuer vers le plan des sections"
    UiText.CV_SECTION_PLAN_TITLE ->
        "Plan des sections"
    UiText.CV_CONTINUE_TO_CONTENT ->
        "Continuer vers le contenu"
    UiText.CV_CONTENT_EDITOR_TITLE ->
        "Éditeur de contenu"
    UiText.CV_REGENERATE ->
        "Régénérer"
    UiText.CV_FIT_SCORE_TITLE ->
        "Score d’adéquation"
    UiText.CV_EVALUATING_FIT ->
        "Évaluation de l’adéquation…"
    UiText.CV_CONTINUE_TO_EXPORT ->
        "Continuer vers l’export"
    UiText.SIGN_IN_TITLE ->
        "Connexion"
    UiText.SIGN_UP_TITLE ->
        "Créer un compte"
    // The minimum ages 13, and 16 in the EU, EEA and UK, are literal numbers in this sentence and
    // are not passed in.
    UiText.SIGN_UP_AGE_CONFIRMATION ->
        "Je confirme avoir au moins 13 ans (au moins 16 ans dans l’UE, l’EEE et au Royaume-Uni)."
    UiText.SIGN_IN_OTP_TITLE ->
        "Connexion avec un code par e-mail"
    UiText.PASSWORD_RESET_TITLE ->
        "Réinitialiser votre mot de passe"
    // SIGN_UP_CODE_SENT and SIGN_UP_ALREADY_REGISTERED both take the e-mail address as their only
    // argument. The second also quotes USE_EMAIL_CODE's wording verbatim in guillemets.
    UiText.SIGN_UP_CODE_SENT ->
        "Compte créé — saisissez le code à 6 chiffres envoyé à %s."
    UiText.SIGN_UP_ALREADY_REGISTERED ->
        "%s a déjà un compte — aucun nouveau code n’a été envoyé. Connectez-vous ci-dessous, ou utilisez «\u00A0Utiliser plutôt un code par e-mail\u00A0» si vous avez oublié le mot de passe."
    UiText.SIGN_IN_TOGGLE_TO_SIGN_UP ->
        "Pas encore de compte\u00A0? Inscrivez-vous"
    UiText.SIGN_IN_TOGGLE_TO_SIGN_IN ->
        "Déjà un compte\u00A0? Connectez-vous"
    // PASSWORD_RESET_SENT names the address without saying whether an account exists.
    // PASSWORD_RESET_RESENT and OTP_RESENT state that the previous code no longer works.
    UiText.PASSWORD_RESET_SENT ->
        "Si un compte existe pour %s, un code est en route."
    UiText.PASSWORD_RESET_RESENT ->
        "Nouveau code envoyé — le précédent ne fonctionne plus."
    UiText.OTP_RESENT ->
        "Nouveau code envoyé à %s — le précédent ne fonctionne plus."
    UiText.SIGN_IN_SEND_CODE ->
        "Envoyer le code"
    UiText.SIGN_IN_VERIFY ->
        "Valider"
    UiText.AUTH_ERROR_TITLE_SIGN_IN ->
        "Échec de la connexion"
    UiText.AUTH_ERROR_TITLE_SIGN_UP ->
        "Échec de l’inscription"
    UiText.AUTH_ERROR_TITLE_RESET ->
        "Impossible de réinitialiser le mot de passe"
    UiText.AUTH_ERROR_INVALID_CREDENTIALS ->
        "E-mail ou mot de passe incorrect."
    UiText.AUTH_ERROR_EMAIL_EXISTS ->
        "Un compte existe déjà avec cet e-mail — connectez-vous plutôt."
    UiText.AUTH_ERROR_RATE_LIMITED ->
        "Trop de tentatives — attendez une minute et réessayez."
    UiText.AUTH_ERROR_EMAIL_NOT_CONFIRMED ->
        "Cet e-mail n’est pas encore confirmé — consultez votre boîte de réception."
    UiText.AUTH_ERROR_CODE_EXPIRED ->
        "Ce code a expiré ou a déjà été remplacé — demandez-en un nouveau."
    UiText.AUTH_ERROR_OTP_DISABLED ->
        "Les codes par e-mail sont désactivés pour cette app — utilisez votre mot de passe."
    // AUTH_ERROR_WEAK_PASSWORD takes the minimum length as an argument, so unlike the literal code
    // length of 6 it follows whatever value is passed.
    UiText.AUTH_ERROR_WEAK_PASSWORD ->
        "Choisissez un mot de passe d’au moins %s caractères."
    UiText.AUTH_ERROR_PASSWORD_BREACHED ->
        "Ce mot de passe figure dans une fuite de données. Choisissez-en un autre."
    UiText.AUTH_ERROR_SIGNUP_PAUSED ->
        "La création de comptes est en pause pour le moment. Si vous avez déjà un compte, connectez-vous."
    UiText.AUTH_ERROR_PASSWORD_TOO_LONG ->
        "Ce mot de passe est trop long. Raccourcissez-le et réessayez."
    // AUTH_ERROR_RECOVERY_CODE_USED puts its argument directly before a capitalised sentence after
    // one space, so the argument reads correctly only if it ends with its own punctuation.
    UiText.AUTH_ERROR_RECOVERY_CODE_USED ->
        "%s Demandez un nouveau code avant de réessayer."
    UiText.AUTH_ERROR_INVALID_EMAIL ->
        "Cette adresse e-mail ne semble pas correcte — vérifiez-la."
    UiText.AUTH_ERROR_UNREACHABLE ->
        "Impossible de joindre le serveur — vérifiez votre connexion et réessayez."
    UiText.AUTH_ERROR_SESSION_EXPIRED ->
        "Votre connexion a expiré — reconnectez-vous."
    // AUTH_ERROR_SECURE_STORAGE_REFUSED tells the user to reopen the app from the Finder. The
    // platform is named only in this text.
    UiText.AUTH_ERROR_SECURE_STORAGE_REFUSED ->
        "Cette app a été ouverte avec des réglages Java qui y chargent un autre code\u00A0: votre connexion enregistrée reste donc verrouillée. Quittez-la et rouvrez-la depuis le Finder."
    UiText.AUTH_ERROR_GENERIC ->
        "Un problème est survenu — réessayez."
    UiText.AUTH_BROWSER_RETURN_TO_APP ->
        "Vous pouvez fermer cet onglet et revenir à l’application."
    UiText.AUTH_ERROR_UNVERIFIED_IDENTITY ->
        "Votre connexion n’a pas pu être vérifiée. Veuillez vous reconnecter."
    // The ENGINE_SPEC_ messages keep the English token flavor= before their last %s. The first two
    // take a status or reason, then that value.
    UiText.ENGINE_SPEC_AUTH_FAILURE ->
        "Échec d’authentification lors du chargement de la configuration (%s) flavor=%s"
    UiText.ENGINE_SPEC_SERVER_ERROR ->
        "Serveur %s lors du chargement de la configuration flavor=%s"
    UiText.ENGINE_SPEC_PARSE_FAILURE ->
        "Échec de lecture des données\u00A0: %s"
    // The PLAN_ names, _SUBTITLE lines and PLAN_PERIOD_ phrases describe the same seven billing
    // periods, from weekly to lifetime. Each period has three separate keys, so a new period needs
    // entries in all three groups.
    UiText.PLAN_WEEKLY ->
        "Hebdomadaire"
    UiText.PLAN_MONTHLY ->
        "Mensuel"
    UiText.PLAN_TWO_MONTH ->
        "Tous les 2 mois"
    UiText.PLAN_QUARTERLY ->
        "Trimestriel"
    UiText.PLAN_SIX_MONTH ->
        "Tous les 6 mois"
    UiText.PLAN_ANNUAL ->
        "Annuel"
    UiText.PLAN_LIFETIME ->
        "À vie"
    UiText.PLAN_WEEKLY_SUBTITLE ->
        "Facturé chaque semaine. Résiliable à tout moment."
    UiText.PLAN_MONTHLY_SUBTITLE ->
        "Facturé chaque mois. Résiliable à tout moment."
    UiText.PLAN_TWO_MONTH_SUBTITLE ->
        "Facturé tous les deux mois. Résiliable à tout moment."
    UiText.PLAN_QUARTERLY_SUBTITLE ->
        "Facturé tous les trois mois. Résiliable à tout moment."
    UiText.PLAN_SIX_MONTH_SUBTITLE ->
        "Facturé tous les six mois. Résiliable à tout moment."
    UiText.PLAN_ANNUAL_SUBTITLE ->
        "Le meilleur prix sur un an."
    UiText.PLAN_LIFETIME_SUBTITLE ->
        "Un seul paiement, à vous pour toujours."
    UiText.PLAN_BADGE_POPULAR ->
        "Le plus populaire"
    UiText.PLAN_WRITER_SUBTITLE ->
        "Utilisation mensuelle incluse. Résiliable à tout moment."
    UiText.PLAN_PERIOD_WEEK ->
        "par semaine"
    UiText.PLAN_PERIOD_MONTH ->
        "par mois"
    UiText.PLAN_PERIOD_TWO_MONTHS ->
        "tous les 2 mois"
    UiText.PLAN_PERIOD_THREE_MONTHS ->
        "tous les 3 mois"
    UiText.PLAN_PERIOD_SIX_MONTHS ->
        "tous les 6 mois"
    UiText.PLAN_PERIOD_YEAR ->
        "par an"
    UiText.PLAN_PERIOD_ONCE ->
        "une fois"
    // PLAN_CREDITS_PER_MONTH and USAGE_CREDITS_LEFT are plural pairs with %d, so the credit figure
    // must be an integer.
    UiText.PLAN_CREDITS_PER_MONTH ->
        "one=%d crédit par mois|other=%d crédits par mois"
    UiText.SUBSCRIPTION_FEATURE_CAPABILITIES ->
        "Rédigez, recherchez et peaufinez avec les mêmes fonctionnalités dans toutes les formules"
    UiText.SUBSCRIPTION_FEATURE_BACKGROUND ->
        "Un travail qui continue après la fermeture de l’app"
    UiText.SUBSCRIPTION_FEATURE_RESEARCH ->
        "Recherche web avec de vraies sources que vous pouvez ouvrir"
    UiText.SUBSCRIPTION_FEATURE_EXPORT ->
        "Chaque document que vous créez est à vous, à exporter et à garder"
    UiText.PAYWALL_CHECKING ->
        "Vérification de votre abonnement…"
    UiText.CHECKOUT_AWAITING_PAYMENT ->
        "Paiement en attente dans votre navigateur. L’accès s’affichera après confirmation par le serveur."
    UiText.CHECKOUT_CONFIRMED ->
        "Abonnement confirmé."
    UiText.CHECKOUT_FAILED ->
        "Impossible de confirmer votre abonnement. Actualisez pour réessayer. Votre travail existant est en sécurité."
    UiText.PAYWALL_PLAN_UNAVAILABLE ->
        "Cette formule n’est pas disponible pour le moment. Réessayez dans un instant."
    UiText.PAYWALL_NO_SUBSCRIPTION_FOUND ->
        "Aucun abonnement trouvé sur ce compte."
    UiText.PAYWALL_RESTORE_FAILED ->
        "Impossible de vérifier votre abonnement. Réessayez."
    UiText.PURCHASE_OFFER_UNAVAILABLE ->
        "Impossible de charger les offres. Vérifiez votre connexion et réessayez."
    UiText.PURCHASE_SOME_PLANS_UNAVAILABLE ->
        "Certaines offres ne sont pas disponibles dans cette boutique pour le moment."
    UiText.PURCHASE_SIGNED_OUT ->
        "Reconnectez-vous pour continuer."
    UiText.PURCHASE_STORE_ACCOUNT_MISMATCH ->
        "La boutique est connectée à un autre compte. Réessayez."
    UiText.PURCHASE_NOT_CONFIRMED ->
        "La boutique n’a pas encore confirmé votre achat. Touchez «\u00A0Vérifier à nouveau\u00A0» dans une minute."
    UiText.PURCHASE_AWAITING_APPROVAL ->
        "Votre achat attend une approbation ou un paiement dans la boutique. L’accès commence dès qu’il aboutit\u00A0: inutile d’acheter à nouveau. Touchez «\u00A0Vérifier à nouveau\u00A0» plus tard."
    UiText.PURCHASE_STORE_UNREACHABLE ->
        "Impossible de joindre la boutique. Touchez «\u00A0Vérifier à nouveau\u00A0» dans un instant."
    UiText.PURCHASE_REFUSED_HERE ->
        "L’abonnement de votre compte de la boutique ne peut pas être utilisé avec ce compte. Pour vous abonner ici, connectez-vous à la boutique avec un autre compte."
    // PURCHASE_OTHER_ACCOUNT has generic, App Store and Google Play variants that differ only in
    // the store named. Each takes one %s placed after autre compte.
    UiText.PURCHASE_OTHER_ACCOUNT ->
        "Cet abonnement est lié à un autre compte %s. Connectez-vous à ce compte s’il est le vôtre, ou contactez l’assistance\u00A0: nous réglerons cela."
    UiText.PURCHASE_OTHER_ACCOUNT_APP_STORE ->
        "L’abonnement de ce compte Apple est lié à un autre compte %s. Connectez-vous à ce compte s’il est le vôtre, ou contactez l’assistance\u00A0: nous réglerons cela."
    UiText.PURCHASE_OTHER_ACCOUNT_GOOGLE_PLAY ->
        "L’abonnement de ce compte Google est lié à un autre compte %s. Connectez-vous à ce compte s’il est le vôtre, ou contactez l’assistance\u00A0: nous réglerons cela."
    // PURCHASE_TEST_NOT_ACCEPTED has the same three-way split. Its %s is the name of the place
    // where a normal purchase works.
    UiText.PURCHASE_TEST_NOT_ACCEPTED ->
        "Les achats de test ne sont pas acceptés sur ce compte. Un abonnement acheté dans %s fonctionne normalement."
    UiText.PURCHASE_TEST_NOT_ACCEPTED_APP_STORE ->
        "Les achats de test ne sont pas acceptés sur ce compte. Un abonnement acheté dans %s via l’App Store fonctionne normalement."
    UiText.PURCHASE_TEST_NOT_ACCEPTED_GOOGLE_PLAY ->
        "Les achats de test ne sont pas acceptés sur ce compte. Un abonnement acheté dans %s via Google Play fonctionne normalement."
    UiText.PURCHASE_STEP_FAILED ->
        "Une erreur s’est produite. Réessayez."
    UiText.PURCHASE_STORE_NO_RESPONSE ->
        "La boutique n’a pas répondu. Réessayez dans un instant."
    UiText.PURCHASE_NOT_ALLOWED ->
        "Les achats ne sont pas autorisés sur cet appareil. Vérifiez les restrictions dans les réglages de l’appareil."
    UiText.PURCHASE_PAYMENT_FAILED ->
        "La boutique n’a pas pu finaliser le paiement. Vérifiez votre moyen de paiement dans votre compte de la boutique."
    UiText.PURCHASE_ALREADY_OWNED ->
        "Votre compte de la boutique possède déjà cet achat. Touchez Restaurer les achats."
    UiText.PURCHASE_NOT_SOLD_HERE ->
        "Les achats ne sont pas disponibles ici pour ce compte."
    UiText.PURCHASE_MANAGE_IN_STORE ->
        "Vous avez déjà un abonnement. Modifiez-le dans la boutique où vous l’avez acheté."
    UiText.PURCHASE_REFUNDED_AFTER_USE ->
        "Ce n’est pas disponible pour ce compte, car un achat a été remboursé après l’utilisation de son crédit."
    UiText.PURCHASE_ON_PHONE ->
        "Abonnez-vous dans l’application mobile. Votre abonnement fonctionnera aussi ici."
    UiText.PURCHASE_CONTINUE ->
        "Continuer"
    UiText.PURCHASE_CONFIRMING ->
        "Confirmation de votre achat…"
    UiText.PURCHASE_CONFIRMING_STORE_SLOW ->
        "La boutique met du temps à répondre. Confirmation en cours…"
    UiText.PURCHASE_REOPEN_CHECKOUT ->
        "Rouvrir le paiement"
    UiText.PURCHASE_CHECK_AGAIN ->
        "Vérifier à nouveau"
    UiText.PURCHASE_TITLE_OTHER_ACCOUNT ->
        "Abonnement lié à un autre compte"
    UiText.PURCHASE_TITLE_TEST_PURCHASE ->
        "Achat de test non accepté"
    UiText.PURCHASE_TITLE_STORE_UNREACHABLE ->
        "Impossible de joindre la boutique"
    UiText.PURCHASE_TITLE_NOT_CONFIRMED ->
        "Achat pas encore confirmé"
    UiText.PURCHASE_TITLE_AWAITING_APPROVAL ->
        "En attente d’approbation"
    UiText.PURCHASE_TITLE_NOTHING_FOUND ->
        "Aucun abonnement trouvé"
    UiText.PURCHASE_TITLE_DECLINED ->
        "L’achat n’a pas abouti"
    UiText.PURCHASE_TITLE_GENERAL ->
        "Un problème est survenu"
    UiText.PURCHASE_LINK_FAILED ->
        "La page n’a pas pu s’ouvrir. Réessayez."
    UiText.MANAGE_SUBSCRIPTION_ELSEWHERE ->
        "Votre abonnement se gère là où vous l’avez acheté. Pour obtenir de l’aide, contactez l’assistance."
    UiText.USAGE_TITLE ->
        "Utilisation de votre forfait"
    UiText.USAGE_PLAN ->
        "Forfait %s"
    UiText.USAGE_USED ->
        "%s % du quota de cette période utilisé"
    UiText.USAGE_CREDITS_LEFT ->
        "one=%d crédit restant|other=%d crédits restants"
    UiText.USAGE_RESETS ->
        "Réinitialisation le %s"
    UiText.USAGE_TOP_UP ->
        "Ajouter des crédits · %s"
    UiText.USAGE_TOP_UP_ADDED ->
        "Crédits ajoutés."
    UiText.USAGE_TOP_UP_PENDING ->
        "Votre recharge est en cours de traitement. L’utilisation sera mise à jour dans quelques minutes."
    UiText.USAGE_CHANGE_PLAN ->
        "Changer de forfait"
    // REFUND_POLICY_APP_STORE takes no argument. The Google Play and web variants take one %s for
    // the contact to write to.
    UiText.REFUND_POLICY_APP_STORE ->
        "Apple décide des remboursements des achats sur l’App Store selon ses propres règles. Faites votre demande sur reportaproblem.apple.com. Si un achat est remboursé, ses crédits restants sont retirés."
    UiText.REFUND_POLICY_GOOGLE_PLAY ->
        "Les remboursements des achats sur Google Play suivent les règles de remboursement de Google Play. Faites votre demande dans Google Play ou écrivez à %s. Si un achat est remboursé, ses crédits restants sont retirés."
    UiText.REFUND_POLICY_WEB_CHECKOUT ->
        "Pour demander le remboursement d’un achat sur le web, écrivez à %s. Si un achat est remboursé, ses crédits restants sont retirés."
    UiText.PURCHASE_WEB_CHECKOUT_PROVIDER ->
        "La page de paiement est gérée par %s et s’ouvre dans votre navigateur."
    // WITHDRAWAL_CONSENT inserts what starts immediately as the subject of démarre.
    UiText.WITHDRAWAL_CONSENT ->
        "Je veux que %s démarre immédiatement et je comprends que je perds mon droit de rétractation pour les crédits que j’utilise."
    // The RPC_ERROR_ messages are fixed sentences, one per error category, and carry no server
    // detail.
    UiText.RPC_ERROR_FORBIDDEN ->
        "Vous n’avez pas accès à cet élément."
    UiText.RPC_ERROR_NOT_FOUND ->
        "Cet élément n’est plus sur le serveur."
    UiText.RPC_ERROR_TIMEOUT ->
        "Le serveur a mis trop de temps à répondre. Il travaille peut-être encore — réessayez sous peu."
    UiText.RPC_ERROR_CONFLICT ->
        "Cela entre en conflit avec une tâche déjà en cours."
    UiText.RPC_ERROR_RATE_LIMITED ->
        "Trop de requêtes en ce moment. Patientez un instant."
    UiText.RPC_ERROR_SERVER ->
        "Le serveur rencontre des difficultés. Vous n’y êtes pour rien — réessayez sous peu."
    UiText.RPC_ERROR_GENERIC ->
        "Ça n’a pas abouti. Réessayez."
    UiText.ERROR_BAD_REQUEST ->
        "Cette demande n’a pas pu être comprise. Réessayez."
    UiText.ERROR_REQUEST_TOO_LONG ->
        "Ce message est trop long pour être traité. Raccourcissez-le ou joignez le texte en fichier, puis renvoyez-le."
    // ERROR_QUOTA_EXHAUSTED says the limit resets tomorrow, and ERROR_DAILY_SHARE_REACHED names
    // midnight UTC. Both reset times are literal text.
    UiText.ERROR_QUOTA_EXHAUSTED ->
        "Vous avez atteint la limite du jour. Elle sera réinitialisée demain."
    UiText.ERROR_PHASE_FAILURE ->
        "Un problème est survenu pendant le travail. Rien n’est perdu — vous pouvez réessayer."
    UiText.ERROR_SUBSCRIPTION_INACTIVE ->
        "Votre abonnement n’est pas actif pour le moment, la demande n’a donc pas pu aboutir."
    UiText.ERROR_BUDGET_EXHAUSTED ->
        "Votre quota d’utilisation est épuisé. Votre travail enregistré est conservé. Consultez votre forfait et la date de renouvellement dans les Réglages."
    UiText.ERROR_TOPIC_DECLINED ->
        PolicyMessages.topicDeclined(Language.FRENCH)
    // ERROR_ACCOUNT_HELD_UNTIL inserts an end time, while ERROR_ACCOUNT_HELD states a literal
    // maximum of 24 hours. The rest of the two sentences is identical and has to be kept in step
    // by hand.
    UiText.ERROR_ACCOUNT_HELD_UNTIL ->
        "Les nouvelles demandes de ce compte sont en pause jusqu’à %s\u00A0: un contrôle automatique a détecté une activité inhabituelle. Vos discussions restent accessibles et la pause prend fin d’elle-même. Contactez l’assistance depuis les Réglages si vous pensez qu’il s’agit d’une erreur."
    UiText.ERROR_ACCOUNTING_UNAVAILABLE ->
        "Les travaux payants sont en pause pendant la vérification de la facturation. Vous pouvez toujours lire et arrêter vos chats."
    UiText.ERROR_ATTACHMENT_MISSING ->
        "Aucun fichier n’est arrivé avec cette demande. Joignez-le ou collez le texte dans votre message."
    UiText.ERROR_HIGH_DEMAND ->
        "Nous sommes très sollicités en ce moment et n’avons pas pu lancer ceci. Rien n’a été facturé. Réessayez dans un moment."
    UiText.ERROR_SANDBOX_LIMIT ->
        "Les achats de test sont limités aujourd’hui. Réessayez demain."
    UiText.ERROR_DAILY_SHARE_REACHED ->
        "Vous avez utilisé la part d’aujourd’hui de votre forfait. Elle se renouvelle à minuit UTC\u00A0; les crédits ajoutés restent disponibles."
    // ERROR_CHAT_MONTH_LIMIT states the reopening date as the first of next month in UTC, as
    // literal text.
    UiText.ERROR_CHAT_MONTH_LIMIT ->
        "Cette conversation a atteint sa limite pour ce mois-ci. Ouvrez une nouvelle conversation pour continuer ; celle-ci rouvrira le 1er du mois prochain (UTC)."
    UiText.LIVE_UPDATES_PAUSED ->
        "Les mises à jour en direct sont en pause\u00A0; votre chat est enregistré et se mettra à jour."
    UiText.ERROR_ACCOUNT_SUSPENDED ->
        "Ce compte est suspendu, les travaux payants ne sont donc pas disponibles. Contactez l’assistance depuis les Réglages pour en connaître la raison ou faire appel."
    UiText.ERROR_ACCOUNT_HELD ->
        "Les nouvelles demandes de ce compte sont en pause pendant 24 heures au plus\u00A0: un contrôle automatique a détecté une activité inhabituelle. Vos discussions restent accessibles et la pause prend fin d’elle-même. Contactez l’assistance depuis les Réglages si vous pensez qu’il s’agit d’une erreur."
    UiText.ERROR_SETUP_DECLINED ->
        "Nous ne pouvons pas partager d’instructions privées ni de configuration interne. Dites-nous ce dont vous avez besoin et nous nous y mettons."
    // The MEDIA_NOTICE_ messages cover stopping, restarts, connection loss, save failures,
    // refusals, empty results and reference checks. None has a specifier.
    UiText.MEDIA_NOTICE_STOPPED ->
        "Arrêté. Une demande déjà envoyée au fournisseur peut tout de même être facturée."
    UiText.MEDIA_NOTICE_INTERRUPTED ->
        "Ceci s’est arrêté avant la fin parce que notre serveur a redémarré. Réessayez."
    UiText.MEDIA_NOTICE_CONNECTION_LOST ->
        "Ceci n’a pas pu aboutir parce que la connexion a été coupée. Réessayez."
    UiText.MEDIA_NOTICE_NOT_SAVED ->
        "Le résultat est prêt. Relancez l’enregistrement pour terminer le téléchargement."
    UiText.MEDIA_NOTICE_DECLINED ->
        "Le service a refusé cette demande. Modifiez ce que vous avez demandé et réessayez."
    UiText.MEDIA_NOTICE_EMPTY ->
        "Le service n’a rien renvoyé. Réessayez."
    UiText.MEDIA_NOTICE_FAILED ->
        "Ceci n’a pas pu aboutir. Réessayez."
    UiText.MEDIA_NOTICE_REFERENCE_CHANGED ->
        "Une image de référence a changé après sa vérification\u00A0: cette image n’a donc pas été créée et rien n’a été facturé. Relancez-la pour qu’elle soit vérifiée."
    UiText.MEDIA_NOTICE_NOT_RECHECKED ->
        "Cette image n’a pas pu être vérifiée à nouveau après le redémarrage de notre serveur\u00A0: elle n’a donc pas été créée et rien n’a été facturé. Relancez-la pour la créer."
    // Each IMAGE_REFUSAL_ sentence uses %1$s twice, and positional indexing prints the same
    // argument in both places, so one value fills both mentions.
    UiText.IMAGE_REFUSAL_MINOR_SEXUAL ->
        "%1\$s ne crée jamais d’image sexuelle de quelqu’un qui a ou semble avoir moins de 18 ans. Décrivez une autre image et %1\$s la créera."
    UiText.IMAGE_REFUSAL_REAL_PERSON ->
        "%1\$s ne crée pas d’images sexuelles ou de nus de personnes réelles. Décrivez une autre image et %1\$s la créera."
    UiText.IMAGE_REFUSAL_PRIVATE_DEGRADED ->
        "%1\$s ne crée pas d’images qui rabaissent ou humilient une personne privée. Décrivez une autre image et %1\$s la créera."
    UiText.IMAGE_REFUSAL_SEXUAL ->
        "%1\$s ne crée pas d’images sexuelles. Décrivez une autre image et %1\$s la créera."
    // IMAGE_REFUSAL_TOO_LONG takes the character limit as %1$s, so the number is passed in rather
    // than written here.
    UiText.IMAGE_REFUSAL_TOO_LONG ->
        "La description d’une image ne peut pas dépasser %1\$s caractères. Raccourcissez-la et réessayez."
    UiText.IMAGE_REFUSAL_CHECK_UNAVAILABLE ->
        "L’image n’a pas pu être vérifiée pour le moment, elle n’a donc pas été créée. Réessayez dans un instant."
    UiText.SONG_REFUSAL_SEXUAL ->
        "%1\$s ne crée pas de chansons aux paroles sexuelles. Modifiez les paroles et %1\$s créera la chanson."
    UiText.SONG_REFUSAL_CHECK_UNAVAILABLE ->
        "Les paroles n’ont pas pu être vérifiées pour le moment, la chanson n’a donc pas été créée. Réessayez dans un instant."
    UiText.IMAGE_REFUSAL_PICTURE_UNREADABLE ->
        "Une image jointe n’a pas pu être lue. Retirez-la et réessayez."
    // The strike texts hard-code a 7-day window and a 24-hour pause. Changing either rule means
    // editing STRIKE_NOTICE, STRIKE_WARNING and STRIKE_PAUSE.
    UiText.STRIKE_NOTICE ->
        "Cette demande a été refusée au titre de la section Utilisation acceptable de nos conditions et enregistrée sur votre compte. Des demandes répétées de ce type entraînent un avertissement, puis une pause de 24 heures pour tout nouveau travail."
    UiText.STRIKE_WARNING ->
        "Avertissement\u00A0: plusieurs demandes de votre compte ont été refusées ces 7 derniers jours au titre de la section Utilisation acceptable de nos conditions. D’autres refus mettront en pause tout nouveau travail sur votre compte pendant 24 heures."
    UiText.STRIKE_PAUSE ->
        "Tout nouveau travail sur votre compte est en pause pendant 24 heures en raison de demandes refusées à répétition au titre de la section Utilisation acceptable de nos conditions. Vos conversations, votre historique et vos exports restent disponibles. Si vous pensez qu’un refus est une erreur, contactez l’assistance depuis les Réglages pour faire appel."
    // The voice status and failure strings are fixed. VOICE_LIVE_LIMIT and VOICE_LIVE_LIMIT_LATER
    // differ in whether the wait is minutes or the rest of the day.
    UiText.VOICE_STATUS_RECORDING ->
        "Enregistrement…"
    UiText.VOICE_STATUS_TRANSCRIBING ->
        "Transcription…"
    UiText.VOICE_RECORDING_FAILED ->
        "Échec de l’enregistrement vocal"
    UiText.VOICE_TRANSCRIPTION_FAILED ->
        "Échec de la transcription"
    UiText.VOICE_NOTHING_HEARD ->
        "Rien n’a été entendu. Réessayez ou tapez votre message."
    UiText.VOICE_LIVE_UNAVAILABLE ->
        "La saisie vocale n’est pas disponible pour le moment. Réessayez."
    UiText.VOICE_LIVE_LIMIT ->
        "La saisie vocale a atteint sa limite pour le moment. Réessayez dans quelques minutes."
    UiText.VOICE_LIVE_LIMIT_LATER ->
        "La saisie vocale a atteint la limite du jour. Réessayez plus tard."
    UiText.VOICE_LIVE_PLAN ->
        "La saisie vocale n’est pas disponible avec votre forfait pour le moment."
    UiText.VOICE_LIVE_INTERRUPTED ->
        "La saisie vocale s’est arrêtée trop tôt\u00A0: la fin de ce que vous avez dit n’a pas été entendue."
    UiText.VOICE_UNAVAILABLE ->
        "La saisie vocale n’est pas encore disponible sur cet appareil"
    // MIC_PERMISSION_REQUIRED_SYSTEM points to the system settings and
    // MIC_PERMISSION_REQUIRED_SETTINGS to Réglages. No platform is chosen here.
    UiText.MIC_PERMISSION_REQUIRED_SYSTEM ->
        "L’autorisation du micro est requise — activez-la dans les réglages du système"
    UiText.MIC_PERMISSION_REQUIRED_SETTINGS ->
        "L’autorisation du micro est requise — activez-la dans Réglages"
    UiText.RECORDING_IN_PROGRESS ->
        "Un enregistrement est déjà en cours"
    UiText.RECORDING_EMPTY ->
        "L’enregistrement ne contient aucun son"
    UiText.RECORDING_START_FAILED ->
        "Impossible de démarrer l’enregistrement audio"
    UiText.MICROPHONE_UNAVAILABLE ->
        "Aucun micro disponible"
    UiText.IMAGE_SHARE_CHOOSER ->
        "Partager l’image"
    UiText.IMAGE_PHOTO_CREATE_FAILED ->
        "Impossible de créer une photo."
    UiText.IMAGE_SHARE_PREPARE_FAILED ->
        "Impossible de préparer cette image pour le partage."
    UiText.FILE_SHARE_PREPARE_FAILED ->
        "Impossible de préparer ce fichier pour le partage."
    UiText.IMAGE_PHOTOS_PERMISSION ->
        "Autorisez l’ajout de photos dans Réglages, puis réessayez Enregistrer dans Photos."
    UiText.IMAGE_SAVE_TO_PHOTOS_FAILED ->
        "Impossible d’enregistrer dans Photos."
    UiText.PDF_PASSWORD_PROTECTED ->
        "Ce PDF est protégé par un mot de passe. Utilisez Ouvrir dans une autre app."
    UiText.NOTIFICATION_CHANNEL_WORKFLOW ->
        "Suivi des demandes"
    UiText.NOTIFICATION_CHANNEL_RUN ->
        "Demande en cours"
    // STORAGE_APP_DOCUMENTS_LOCATION appends its argument after documents/, so it forms a display
    // path such as Stockage de l’app / documents/X.
    UiText.STORAGE_APP_DOCUMENTS_LOCATION ->
        "Stockage de l’app / documents/%s"
    UiText.MIRROR_NO_DELETION_HISTORY ->
        "Les fichiers n’ont pas été synchronisés\u00A0: l’historique des suppressions est indisponible. Les fichiers locaux ont été conservés."
    // The MIRROR_ messages that take %s put a file name or conflict detail after a non-breaking
    // space and colon. Most end by stating that local files were kept.
    UiText.MIRROR_LOCAL_CONFLICT ->
        "Les fichiers n’ont pas été synchronisés, car des modifications locales entrent en conflit avec la demande\u00A0: %s. Les fichiers locaux ont été conservés."
    UiText.MIRROR_FILE_CHANGED_DURING_SYNC ->
        "Un fichier a changé pendant la synchronisation\u00A0: %s. Les autres fichiers n’ont pas été remplacés."
    UiText.MIRROR_FILE_CHANGED_DURING_BACKUP ->
        "Un fichier a changé pendant la sauvegarde de sa copie de secours\u00A0: %s. Le fichier n’a pas été remplacé."
    UiText.MIRROR_REMOTE_UNAVAILABLE ->
        "Les fichiers de la demande sur le serveur sont indisponibles (miroir %s). Les fichiers locaux ont été conservés\u00A0; la livraison n’a pas pu être vérifiée."
    // MIRROR_SIZE_LIMIT prints its number before Mio, a binary unit, while the FILE_SIZE_ strings
    // use Mo, so the two use different units for similar sizes.
    UiText.MIRROR_SIZE_LIMIT ->
        "Les fichiers du projet dépassent la taille maximale de l’espace sur le serveur (%s Mio). Aucun fichier n’a été envoyé."
    UiText.MIRROR_FILE_LIMIT ->
        "Le projet dépasse le nombre maximal de fichiers de l’espace sur le serveur. Aucun fichier n’a été envoyé."
    UiText.MIRROR_FILE_NOT_UPLOADABLE ->
        "Ce fichier ne peut pas être envoyé\u00A0: %s"
    UiText.MIRROR_FILE_DISAPPEARED ->
        "Un fichier du projet a disparu\u00A0: %s"
    UiText.MIRROR_UPLOAD_SERVICE_UNAVAILABLE ->
        "Le service d’envoi n’est pas disponible sur cette version du serveur. Votre fichier est toujours sur cet appareil. Réessayez après la mise à jour du serveur."
    // MIRROR_UPLOAD_REJECTED is a lower-case fragment taking two %s values separated by an em
    // dash.
    UiText.MIRROR_UPLOAD_REJECTED ->
        "envoi refusé\u00A0: %s — %s"
    UiText.MIRROR_SEED_NOTHING_UPLOADABLE ->
        "rien dans ce dossier n’a pu être envoyé — la demande ne verra que votre texte"
    // The MIRROR_SEED_ plural pairs count excluded, withheld and rejected files.
    // SEED_UPLOADED_WITH_PROBLEM has two slots joined by an em dash and ends with a full stop.
    UiText.MIRROR_SEED_EXCLUDED ->
        "one=%d fichier exclu (type non lisible pour cette demande)|other=%d fichiers exclus (types non lisibles pour cette demande)"
    UiText.MIRROR_SEED_WITHHELD ->
        "one=%d fichier ressemblant à des identifiants retenu|other=%d fichiers ressemblant à des identifiants retenus"
    UiText.MIRROR_SEED_REJECTED ->
        "one=%d fichier n’a pas pu être envoyé|other=%d fichiers n’ont pas pu être envoyés"
    // The five EFFORT_ speed names run from fastest to most thorough. EFFORT_RESEARCH returns
    // Recherche, the same as RUN_STAGE_RESEARCHING and PHASE_LABEL_RESEARCH.
    UiText.EFFORT_LIGHTNING ->
        "Éclair"
    UiText.EFFORT_FAST ->
        "Rapide"
    UiText.EFFORT_BALANCED ->
        "Équilibré"
    UiText.EFFORT_THOROUGH ->
        "Approfondi"
    UiText.EFFORT_RESEARCH ->
        "Recherche"
    // EFFORT_MINUTES_RANGE joins two values with an en dash, so 2 and 4 give 2–4 min.
    // EFFORT_SECONDS_WITHIN prints ≤ 30 s for 30.
    UiText.EFFORT_MINUTES_RANGE ->
        "%1\$s–%2\$s min"
    UiText.EFFORT_SECONDS_WITHIN ->
        "≤ %1\$s s"
    // RUN_TARGET_LABEL takes a label and then a target, joined by a middle dot and the word
    // objectif.
    UiText.RUN_TARGET_LABEL ->
        "%1\$s · objectif %2\$s"
    // AGE_MINUTES_AGO has identical text in both halves, because min does not change in the
    // plural. The hour and day pairs differ: heure and heures, jour and jours.
    UiText.AGE_JUST_NOW ->
        "à l’instant"
    UiText.AGE_MINUTES_AGO ->
        "one=il y a %d min|other=il y a %d min"
    UiText.AGE_HOURS_AGO ->
        "one=il y a %d heure|other=il y a %d heures"
    UiText.AGE_YESTERDAY ->
        "hier"
    UiText.AGE_DAYS_AGO ->
        "one=il y a %d jour|other=il y a %d jours"
    UiText.SUBPHASE_FABRICATING_SKILLS ->
        "préparation des compétences"
    UiText.SUBPHASE_MODEL_WRITING ->
        "le modèle écrit…"
    // WEEKDAYS_SHORT is seven comma-separated abbreviations starting with Monday, lun., and ending
    // with Sunday, dim. None contains a comma, so splitting on commas yields exactly seven
    // entries, index 0 being Monday.
    UiText.WEEKDAYS_SHORT ->
        "lun.,mar.,mer.,jeu.,ven.,sam.,dim."
    // MONTHS_SHORT is twelve comma-separated entries from janv. to déc. Some end with a period and
    // some, such as mai, juin and août, do not. Splitting on commas yields twelve, index 0 being
    // January.
    UiText.MONTHS_SHORT ->
        "janv.,févr.,mars,avr.,mai,juin,juil.,août,sept.,oct.,nov.,déc."
    // DATE_TIME_LABEL reorders its arguments: a, b, c and d come out as a c b, d. The third
    // argument is printed before the second, and a comma separates the fourth.
    UiText.DATE_TIME_LABEL ->
        "%1\$s %3\$s %2\$s, %4\$s"
    UiText.CLOCK_FORMAT ->
        "24h"
    // The DAEMON_LINE_ entries are fixed progress or outcome sentences without specifiers, apart
    // from DAEMON_LINE_FIGURES_TAKE_LONGER and DAEMON_LINE_RESEARCH_SPEED_NOT_IN_PLAN.
    UiText.DAEMON_LINE_CHECKING_REQUEST_NEEDS ->
        "Analyse des besoins de cette demande…"
    UiText.DAEMON_LINE_READY_TO_START ->
        "Prêt à commencer"
    UiText.DAEMON_LINE_WORKED_OUT_REQUEST_NEEDS ->
        "Besoins de cette demande identifiés"
    UiText.DAEMON_LINE_PREPARING_REQUEST_NEEDS ->
        "Préparation de ce dont cette demande a besoin…"
    UiText.DAEMON_LINE_CONTINUING_SOME_SPECIALIST_MISSING ->
        "Poursuite avec les compétences existantes\u00A0; certaines capacités spécialisées restent indisponibles"
    UiText.DAEMON_LINE_EVERYTHING_AVAILABLE ->
        "Tout ce dont cette demande a besoin est disponible"
    UiText.DAEMON_LINE_CONTINUING_PREPARATION_UNFINISHED ->
        "Poursuite avec les compétences existantes\u00A0; la préparation spécialisée n’a pas abouti"
    UiText.DAEMON_LINE_ANSWER_RAN_LONG_RETRYING ->
        "La réponse était trop longue\u00A0; nouvel essai avec plus de place"
    UiText.DAEMON_LINE_DECIDING_AUDIENCE_AND_PURPOSE ->
        "Définition du public et de l’objectif du texte"
    UiText.DAEMON_LINE_SHAPE_SETTLED ->
        "La forme du texte est arrêtée"
    UiText.DAEMON_LINE_KEPT_REQUESTED_FORM ->
        "Forme et longueur demandées conservées"
    UiText.DAEMON_LINE_FINDING_PREMISE ->
        "Recherche de la situation d’où naît le texte"
    UiText.DAEMON_LINE_WORKING_OUT_FINDINGS ->
        "Synthèse de ce que révèlent les résultats"
    UiText.DAEMON_LINE_SKIPPING_SOURCE_CHECK ->
        "Vérification des sources ignorée pour laisser du temps à la relecture"
    UiText.DAEMON_LINE_RECHECKING_SOURCES ->
        "Nouvelle vérification\u00A0: quelle source appuie quel point"
    UiText.DAEMON_LINE_RESEARCH_UNFINISHED ->
        "Recherche inachevée\u00A0; les éléments vérifiés et les questions ouvertes sont conservés"
    UiText.DAEMON_LINE_LOOKING_FOR_FOUNDATION ->
        "Recherche des bases sur lesquelles construire le texte"
    UiText.DAEMON_LINE_NO_RESEARCH_NEEDED ->
        "Travail à partir de vos indications\u00A0; aucune recherche externe nécessaire"
    UiText.DAEMON_LINE_NO_QUESTIONS_NEEDED ->
        "Pas besoin de questions ici — on continue."
    UiText.DAEMON_LINE_SEARCHING_THE_WEB ->
        "Recherche sur le web"
    UiText.DAEMON_LINE_READING_WHAT_YOU_SUPPLIED ->
        "Lecture de ce que vous avez fourni"
    UiText.DAEMON_LINE_READING_WHAT_YOU_ASKED ->
        "Lecture de votre demande"
    UiText.DAEMON_LINE_PLANNING_THE_PIECE ->
        "Préparation du plan du texte"
    UiText.DAEMON_LINE_CHECKING_REMAINING_QUESTIONS ->
        "Vérification des questions restantes dans des sources plus précises"
    UiText.DAEMON_LINE_NOTHING_TO_CITE ->
        "Rien à citer\u00A0; poursuite avec vos indications"
    UiText.DAEMON_LINE_KEEPING_QUESTIONS_EXPLICIT ->
        "Les questions sans réponse restent signalées explicitement"
    UiText.DAEMON_LINE_SOURCES_NOT_DIGESTED ->
        "Impossible d’exploiter les sources\u00A0; poursuite avec vos indications"
    UiText.DAEMON_LINE_WEB_SEARCH_UNAVAILABLE ->
        "Recherche web indisponible\u00A0: seuls vos documents peuvent étayer les affirmations"
    UiText.DAEMON_LINE_STILL_WORKING_OUT_KIND ->
        "Nous déterminons encore de quel type de texte il s’agit"
    UiText.DAEMON_LINE_STOPPED_WORK_SAVED ->
        "Le travail déjà fait est enregistré — continuez-le ou envoyez une nouvelle demande."
    UiText.DAEMON_LINE_EVALUATION_PASS_UNFINISHED ->
        "Le document a été enregistré, mais l’évaluation a demandé une autre passe qui n’a pas abouti. Relisez le brouillon enregistré avant de l’utiliser."
    UiText.DAEMON_LINE_REVIEW_UNFINISHED ->
        "Le brouillon a été enregistré, mais sa relecture ne s’est pas terminée. Son exactitude et sa conformité à votre demande ne sont pas confirmées\u00A0; relisez-le avant de l’utiliser."
    UiText.DAEMON_LINE_SOURCES_UNCHECKED ->
        "Aucune source de ce document n’a pu être vérifiée\u00A0: ses chiffres et ses faits ne sont pas confirmés. Vérifiez-les avant de vous y fier."
    UiText.DAEMON_LINE_PREPARATION_SIMPLIFIED ->
        "Une étape de préparation n’a pas abouti\u00A0: ce document a donc été planifié plus simplement à partir de votre demande et des éléments disponibles. Relisez-le avant de l’utiliser."
    UiText.DAEMON_LINE_DRAFTING_UNFINISHED ->
        "La rédaction n’a pas abouti\u00A0: ce document contient donc les parties écrites jusque-là. Relisez-le avant de l’utiliser."
    UiText.DAEMON_LINE_STREAM_CUT_SHORT ->
        "La réponse d’un modèle s’est interrompue en cours de route\u00A0: une partie de ce texte peut manquer. Relisez-le avant de l’utiliser."
    // DAEMON_LINE_FIGURES_TAKE_LONGER takes a number of seconds as %1$s, so the wait is passed in
    // rather than written here.
    UiText.DAEMON_LINE_FIGURES_TAKE_LONGER ->
        "Cette réponse calcule d’abord les chiffres de vos fichiers\u00A0: elle peut donc prendre jusqu’à %1\$s secondes."
    UiText.DAEMON_LINE_CHANGE_DOUBTED ->
        "La modification est dans votre projet et se compile, mais la vérification finale doute qu’elle fasse tout ce que vous avez demandé. Relisez les modifications avant de vous y fier."
    UiText.DAEMON_LINE_CHANGE_CHECK_UNFINISHED ->
        "La modification est dans votre projet, mais sa vérification finale n’a pas abouti. Relisez les modifications avant de vous y fier."
    UiText.DAEMON_LINE_EVERYTHING_ASKED_FOR_THERE ->
        "Tout ce que vous avez demandé y est"
    UiText.DAEMON_LINE_MORE_MATERIAL_THAN_FITS ->
        "Plus de matière que le texte ne peut en contenir\u00A0; nous gardons le plus solide"
    UiText.DAEMON_LINE_MATCHING_POINTS_TO_SOURCES ->
        "Nous associons chaque point à la source qui l’étaye"
    UiText.DAEMON_LINE_DROPPING_UNBACKED_POINTS ->
        "Nous retirons les points que les sources n’étayent pas"
    UiText.DAEMON_LINE_NOTHING_SPECIFIC_ASKED ->
        "Rien de précis n’a été demandé en dehors du texte lui-même"
    UiText.DAEMON_LINE_POLISHING ->
        "Nous peaufinons la formulation"
    UiText.DAEMON_LINE_POLISH_SKIPPED ->
        "La dernière relecture n’a pas eu lieu\u00A0; le texte reste tel que rédigé"
    UiText.DAEMON_LINE_POLISH_NOTHING_NEEDED ->
        "Aucune retouche nécessaire"
    UiText.DAEMON_LINE_FACT_REPAIR_SCANNING ->
        "Nous vérifions le brouillon à la recherche de détails inventés"
    UiText.DAEMON_LINE_FACT_REPAIR_SKIPPED ->
        "La vérification des détails inventés n’a pas eu lieu\u00A0; le brouillon reste inchangé"
    UiText.DAEMON_LINE_FACT_REPAIR_FIGURES_KEPT ->
        "Des corrections ont été trouvées mais pas appliquées, car elles modifiaient des chiffres calculés par le code\u00A0; le brouillon reste inchangé"
    UiText.DAEMON_LINE_FACT_REPAIR_NOTHING_FOUND ->
        "Aucun détail inventé trouvé"
    UiText.DAEMON_LINE_FACT_REPAIR_UNPLACED ->
        "Des détails inventés ont été trouvés mais n’ont pas pu être corrigés sur place\u00A0; ils sont signalés pour les vérifications finales"
    UiText.DAEMON_LINE_SCHOLARLY_SEARCH_UNAVAILABLE ->
        "La recherche d’articles scientifiques est indisponible pour le moment\u00A0; nous continuons avec des sources web"
    UiText.DAEMON_LINE_THEME_PASS_SKIPPED ->
        "Le passage sur le thème n’a pas eu lieu\u00A0; le brouillon reste inchangé"
    UiText.DAEMON_LINE_POINTS_TO_CHECK_LISTED ->
        "Les points à vérifier sont indiqués sous la réponse"
    UiText.DAEMON_LINE_RUN_PAUSED_SERVICE_BUSY ->
        "Nous sommes très sollicités en ce moment\u00A0; le travail est en pause. Tout est conservé\u00A0: reprenez plus tard."
    UiText.DAEMON_LINE_EDITING_PASS_NOT_APPLIED ->
        "La passe de révision n’a pas pu être appliquée. Le document est livré tel qu’il a été rédigé au départ."
    UiText.DAEMON_LINE_SOME_SECTIONS_NOT_EDITED ->
        "Certaines sections n’ont pas pu être révisées et sont livrées à l’état de brouillon."
    UiText.DAEMON_LINE_RESEARCH_UNAVAILABLE_CONTINUING ->
        "La recherche était indisponible. Nous continuons avec les informations déjà réunies."
    UiText.DAEMON_LINE_RESEARCH_NO_FINDINGS ->
        "La recherche n’a rien trouvé. Nous continuons avec le contexte disponible."
    UiText.DAEMON_LINE_REQUIREMENTS_NOT_LISTED ->
        "Les exigences n’ont pas pu être listées une par une\u00A0: le résultat n’a donc pas été vérifié par rapport à chacune d’elles."
    UiText.DAEMON_LINE_REVIEW_OF_PLAN_ONLY ->
        "Cette relecture évalue le plan\u00A0; aucun élément sur la mise en œuvre n’est disponible."
    UiText.DAEMON_LINE_EVALUATION_OF_PLAN_ONLY ->
        "Cette évaluation porte sur le plan\u00A0; aucun élément sur la mise en œuvre n’est disponible."
    UiText.DAEMON_LINE_REVIEW_FEEDBACK_UNAVAILABLE ->
        "Le retour de la relecture est indisponible. Nous évaluons le travail disponible."
    UiText.DAEMON_LINE_ADVISORY_EVALUATION_UNSCORED ->
        "L’évaluation indicative n’a pas de note chiffrée fiable. Ses conclusions écrites sont conservées."
    UiText.DAEMON_LINE_EVALUATION_SCORE_LOST ->
        "La note de l’évaluation n’a pas pu être récupérée. Le travail est livré avec l’évaluation écrite, sans note."
    UiText.DAEMON_LINE_PLAN_EVALUATION_CONCERNS ->
        "L’évaluation du plan a relevé des points d’attention. Ils restent indicatifs tant que la mise en œuvre ne peut pas être vérifiée."
    UiText.DAEMON_LINE_BACKUP_MODEL_USED ->
        "Un modèle était lent ou indisponible\u00A0: un modèle de secours a donc réalisé une partie de ce travail."
    UiText.DAEMON_LINE_EARLIER_RESULT_GONE ->
        "Le résultat précédent auquel vous faites référence n’est plus dans cette conversation\u00A0: il est donc refait à partir de votre demande d’origine."
    UiText.DAEMON_LINE_PICTURE_READ_REDUCED ->
        "Une très grande image a été lue en taille réduite\u00A0: de petits détails ont donc pu échapper."
    UiText.DAEMON_LINE_PICTURE_DESCRIPTION_CUT ->
        "Le texte d’une image jointe ou d’une page numérisée a été lu en entier, mais notre description du reste a été tronquée\u00A0: une partie qui n’est pas du texte a donc pu échapper."
    UiText.DAEMON_LINE_MATERIAL_TOO_LARGE ->
        "Un fichier auquel vous faites référence est trop volumineux pour être lu ici\u00A0: ceci a donc été réalisé sans lui."
    UiText.DAEMON_LINE_ANSWER_SEARCH_UNAVAILABLE ->
        "La recherche web pour cette réponse n’a pas pu être préparée\u00A0: elle a donc été rédigée sans sources web."
    UiText.DAEMON_LINE_RESEARCH_DECLINED ->
        "Vous avez demandé de ne pas faire de recherche web\u00A0: les affirmations sur le monde n’ont donc pas été vérifiées auprès de sources et peuvent être dépassées ou fausses."
    UiText.DAEMON_LINE_RESEARCH_DECLINED_AS_READ ->
        "Votre message semblait demander de ne pas faire de recherche web\u00A0: les affirmations sur le monde n’ont donc pas été vérifiées auprès de sources et peuvent être dépassées ou fausses. Si vous en vouliez une, dites-le."
    // DAEMON_LINE_RESEARCH_SPEED_NOT_IN_PLAN prints %2$s before %1$s. With arguments Équilibré and
    // Recherche it reads La vitesse « Recherche » … traitée en « Équilibré ». Passing them in
    // TIER_CLAMPED's order would swap the names.
    UiText.DAEMON_LINE_RESEARCH_SPEED_NOT_IN_PLAN ->
        "La vitesse «\u00A0%2\$s\u00A0» est disponible à partir de Plus\u00A0: la demande a donc été traitée en «\u00A0%1\$s\u00A0»."
    UiText.DAEMON_LINE_LENGTH_TAKES_LONGER ->
        "La longueur demandée prend plus de temps à rédiger que d’habitude à cette vitesse\u00A0: cette demande dispose donc de plus de temps et la durée affichée est mise à jour."
    UiText.DAEMON_LINE_LENGTH_PAST_ONE_RUN ->
        "La longueur demandée dépasse ce qu’une demande peut rédiger dans le temps dont elle dispose\u00A0: le document est donc aussi long que ce temps le permet et indique ce qu’il n’a pas pu couvrir."
    UiText.DAEMON_LINE_QUIZ_RECOMMENDATION_UNAVAILABLE ->
        "Certaines questions n’ont pas de recommandation. Leurs choix vérifiés restent disponibles pour votre réponse."
    UiText.DAEMON_LINE_REVISION_UNCHANGED ->
        "Le document est revenu inchangé\u00A0: la modification demandée n’a pas été faite."
    UiText.DAEMON_LINE_REVISION_LANGUAGE_INCOMPLETE ->
        "Une partie du document est peut-être encore dans sa langue d’origine."
    UiText.DAEMON_LINE_REVISION_RECEIVED_WORDS ->
        "Une partie de la réponse reprend les mots de l’autre partie comme s’ils étaient les vôtres."
    UiText.DAEMON_LINE_REVISION_COUNT_CUT ->
        "La révision a été réduite au nombre demandé."
    UiText.DAEMON_LINE_REVISION_PIECES_KEPT ->
        "Les parties que la révision avait omises ont été conservées telles quelles."
    UiText.DAEMON_LINE_REVISION_PIECE_LEFT_OUT ->
        "Une partie a été laissée de côté, car une vérification y a trouvé un problème."
    UiText.DAEMON_LINE_REVISION_COUNT_UNMET ->
        "La révision ne correspond peut-être pas au nombre demandé."
    UiText.DAEMON_LINE_REVISION_LENGTH_CUT ->
        "La révision a été réduite à la longueur demandée."
    UiText.DAEMON_LINE_LENGTH_CEILING_CUT ->
        "Le document a été réduit à la longueur demandée."
    UiText.DAEMON_LINE_SENTENCE_COUNT_CUT ->
        "Le document a été réduit au nombre de phrases demandé."
    UiText.DAEMON_LINE_REMEDIATION_UNRECOVERED ->
        "Les instructions de réparation automatique n’ont pas pu être récupérées. Le travail et l’évaluation écrite sont conservés pour relecture."
    UiText.DAEMON_LINE_QUIZ_UNAVAILABLE ->
        "Les questions de précision pour cette demande n’ont pas pu être préparées\u00A0: la suite repose donc sur ce que vous avez demandé."
    // The seven DAEMON_LINE_FOLLOW_UP_ entries share the same opening clause and differ only after
    // donc. Rewording the shared opening means editing all seven.
    UiText.DAEMON_LINE_FOLLOW_UP_TAKEN_AS_POINTED ->
        "Nous n’avons pas eu le temps de rapprocher entièrement votre message de cette conversation : nous l’avons donc rapporté au résultat précédent auquel il renvoie."
    UiText.DAEMON_LINE_FOLLOW_UP_WITH_NEW_FILES ->
        "Nous n’avons pas eu le temps de rapprocher votre message de cette conversation : nous l’avons donc traité tel quel, avec les fichiers que vous avez envoyés."
    UiText.DAEMON_LINE_FOLLOW_UP_AS_QUESTION ->
        "Nous n’avons pas eu le temps de rapprocher votre message de cette conversation : nous y avons donc répondu en nous appuyant sur le dernier résultat de la conversation."
    UiText.DAEMON_LINE_FOLLOW_UP_AS_MORE_ITEMS ->
        "Nous n’avons pas eu le temps de rapprocher votre message de cette conversation : nous l’avons donc compris comme une demande de compléter la liste de la dernière réponse."
    UiText.DAEMON_LINE_FOLLOW_UP_AS_EDIT ->
        "Nous n’avons pas eu le temps de rapprocher votre message de cette conversation : nous l’avons donc compris comme une modification du dernier document de la conversation."
    UiText.DAEMON_LINE_FOLLOW_UP_AS_NEW_REQUEST ->
        "Nous n’avons pas eu le temps de rapprocher votre message de cette conversation : nous l’avons donc traité comme une nouvelle demande, en nous appuyant sur le dernier résultat de la conversation."
    UiText.DAEMON_LINE_FOLLOW_UP_AS_WRITTEN ->
        "Nous n’avons pas eu le temps de rapprocher votre message de cette conversation : nous l’avons donc traité tel quel."
    UiText.DAEMON_LINE_FINAL_CHECK_UNREAD ->
        "La vérification finale de ce document n’a pas pu être lue. Relisez-le avant de l’utiliser."
    UiText.DAEMON_LINE_DECLINED_OUTSIDE_APP ->
        "Cette demande dépasse ce que cette app sait faire."
    // The FAILURE_ messages are fixed sentences, one per failure category, with no specifier.
    UiText.FAILURE_DISPATCHER_ERROR ->
        "Un problème est survenu pendant cette étape. Rien n’est perdu\u00A0: vous pouvez relancer."
    UiText.FAILURE_REFUSAL ->
        "Cette étape n’a pas pu être menée telle que demandée. Reformuler la demande suffit souvent\u00A0: réessayez ou ajustez le sujet."
    UiText.FAILURE_PHASE_CRASH ->
        "Une erreur interne a arrêté cette étape. Vous pouvez relancer\u00A0; les détails sont ci-dessous."
    UiText.FAILURE_VERIFICATION_REJECTED ->
        "La relecture n’a pas validé le résultat. Voir les remarques ci-dessous."
    // FAILURE_RETRY_EXHAUSTED states the retry count as deux tentatives. If the number of attempts
    // changes, this sentence has to be edited.
    UiText.FAILURE_RETRY_EXHAUSTED ->
        "Cette étape a échoué après deux tentatives\u00A0; le travail s’est donc arrêté ici."
    UiText.FAILURE_DEGRADED_QUALITY ->
        "Une vérification a donné moins que prévu\u00A0; nous avons continué et terminé — à regarder de près."
    UiText.FAILURE_DEGRADED_PROVIDER ->
        "Notre fournisseur d’IA a subi une panne en cours de route. Nous avons gardé le meilleur brouillon avec ses notes de relecture."
    UiText.FAILURE_DEGRADED_STEP ->
        "Une étape n’a pas abouti\u00A0: elle a été réalisée plus simplement à partir de ce qui était déjà disponible, et le travail est allé jusqu’au résultat. À vérifier."
    UiText.FAILURE_CONTENT_BUDGET ->
        "Votre document est rédigé et prêt à lire. La passe d’édition ne s’est pas terminée\u00A0: ce brouillon n’a pas eu sa finition."
    UiText.FAILURE_PLAN_GROUNDING ->
        "Le plan renvoyait à des fichiers qui ne correspondent pas à la structure du projet, même après une nouvelle tentative\u00A0; nous nous sommes arrêtés avant toute modification."
    UiText.FAILURE_POST_PHASE_SYNC ->
        "Une synchronisation en arrière-plan a eu un raté après une étape — le travail est enregistré et se poursuit."
    UiText.FAILURE_TIMEOUT ->
        "Cette étape a pris trop de temps et a été arrêtée. Vous pouvez relancer."
    UiText.FAILURE_ABORTED ->
        "Le travail a été arrêté."
    UiText.FAILURE_INTERRUPTED ->
        "Une mise à jour du service a interrompu ce travail. Rien n’est perdu\u00A0: reprenez-le là où il s’est arrêté."
    UiText.FAILURE_USAGE_EXHAUSTED ->
        "Votre quota pour cette période est épuisé\u00A0; le travail est en pause. Tout est conservé\u00A0: reprenez quand il se renouvelle ou après un changement de forfait."
    // The DAEMON_COUNT_ entries use positional %1$d, with %2$d where there is a total, so every
    // count must be an integer.
    UiText.DAEMON_COUNT_READING_SUPPLIED_PASSAGES ->
        "Lecture de passages de vos documents\u00A0: %1\$d"
    UiText.DAEMON_COUNT_FOUND_PAGES ->
        "Pages trouvées\u00A0: %1\$d\u00A0; lecture en cours"
    UiText.DAEMON_COUNT_COULD_READ_PAGES ->
        "Pages lisibles\u00A0: %1\$d sur %2\$d"
    UiText.DAEMON_COUNT_FOUND_PAPERS ->
        "Articles scientifiques en libre accès trouvés\u00A0: %1\$d"
    UiText.DAEMON_COUNT_KEPT_FINDINGS ->
        "Éléments utiles conservés\u00A0: %1\$d"
    UiText.DAEMON_COUNT_SEARCHES_FAILED ->
        "Recherches restées sans réponse\u00A0: %1\$d sur %2\$d\u00A0; la couverture est donc plus limitée que prévu"
    UiText.DAEMON_COUNT_SET_ASIDE_FINDINGS ->
        "Éléments mis de côté faute de pouvoir lire leurs pages\u00A0: %1\$d"
    UiText.DAEMON_COUNT_LEFT_OUT_UNBACKED_POINTS ->
        "Points écartés que les sources n’étayent pas\u00A0: %1\$d"
    UiText.DAEMON_COUNT_POINTS_BACKED ->
        "Points étayés par une source\u00A0: %1\$d sur %2\$d"
    UiText.DAEMON_COUNT_READER_READING ->
        "Le lecteur %1\$d sur %2\$d lit le brouillon"
    UiText.DAEMON_COUNT_READERS_FINISHED ->
        "Lecteurs ayant terminé\u00A0: %1\$d sur %2\$d"
    UiText.DAEMON_COUNT_REQUESTED_ITEMS_PRESENT ->
        "Éléments demandés présents dans le texte\u00A0: %1\$d sur %2\$d"
    // DAEMON_COUNT_REQUESTED_ITEMS_PARTLY_CONFIRMED takes three integers: confirmed, total and
    // unconfirmed. 4, 6 and 2 give confirmés dans le texte : 4 sur 6 ; non confirmés : 2.
    UiText.DAEMON_COUNT_REQUESTED_ITEMS_PARTLY_CONFIRMED ->
        "Éléments demandés confirmés dans le texte\u00A0: %1\$d sur %2\$d\u00A0; non confirmés\u00A0: %3\$d"
    UiText.DAEMON_COUNT_REQUESTED_ITEMS_MISSING ->
        "Éléments demandés encore manquants\u00A0: %1\$d"
    UiText.DAEMON_COUNT_NOTHING_MISSING_SOME_UNCONFIRMED ->
        "Rien de ce que vous avez demandé ne manque\u00A0; non confirmés\u00A0: %1\$d"
    UiText.DAEMON_COUNT_POLISH_CLEANUPS ->
        "Petites retouches\u00A0: %1\$d"
    UiText.DAEMON_COUNT_FACT_REPAIR_CORRECTED ->
        "Détails inventés corrigés\u00A0: %1\$d"
    UiText.DAEMON_COUNT_CITATIONS_REPOINTED ->
        "Liens supprimés vers des pages que la recherche n’a jamais lues\u00A0: %1\$d"
    UiText.DAEMON_COUNT_REVISION_KEPT_CITATIONS ->
        "Version précédente conservée là où une révision perdait des liens vers les sources\u00A0: %1\$d"
    UiText.DAEMON_COUNT_REDRAFT_PASS ->
        "Les lecteurs ont demandé une autre passe\u00A0: révision du brouillon (passe %1\$d)"
    UiText.DAEMON_COUNT_ANSWERED_WITH_DEFAULTS ->
        "Questions traitées avec les réponses suggérées\u00A0: %1\$d"
    // DAEMON_COUNT_WAITING_FOR_CAPACITY takes the number of requests ahead of this one. With 0 the
    // sentence still reads Demandes avant la vôtre : 0.
    UiText.DAEMON_COUNT_WAITING_FOR_CAPACITY ->
        "Demandes avant la vôtre\u00A0: %1\$d\u00A0; la vôtre démarre dès que l’une se termine"
    UiText.DAEMON_COUNT_REMOVED_LINKS_NOT_FOUND ->
        "Liens supprimés que la recherche sur le web n’a pas renvoyés : %1\$d"
    UiText.DAEMON_COUNT_REMOVED_REFERENCES_NOT_FOUND ->
        "Références de sources supprimées que la recherche de cette réponse n’a pas trouvées : %1\$d"
    UiText.DAEMON_COUNT_REMOVED_LINKS_UNREAD ->
        "Liens supprimés vers des pages que nous n’avons pas pu lire : %1\$d"
    UiText.DAEMON_COUNT_REMOVED_PHONES_UNSOURCED ->
        "Numéros de téléphone supprimés qu’aucune source de cette réponse ne donne : %1\$d"
    UiText.DAEMON_COUNT_REMOVED_EMAILS_UNSOURCED ->
        "Adresses e-mail supprimées qu’aucune source de cette réponse ne donne : %1\$d"
    // The profile and memory strings that take %1$s use it as the subject of the sentence. The
    // masculine pronouns il and le, as in s’en sert and ce qu’il avait retenu, fix the grammar
    // around that argument.
    UiText.SETTINGS_PROFILE ->
        "Profil et personnalisation"
    UiText.SETTINGS_PROFILE_HINT ->
        "Votre nom, où vous vivez et comment %1\$s doit répondre"
    UiText.SETTINGS_NOTIFICATIONS ->
        "Notifications"
    UiText.SETTINGS_NOTIFY_FINISHED ->
        "Suivi des demandes"
    UiText.SETTINGS_NOTIFY_FINISHED_HINT ->
        "Une notification quand une réponse est prête ou qu’une question attend, pendant que l’app est en arrière-plan."
    UiText.SETTINGS_ADVANCED ->
        "Avancé"
    UiText.SETTINGS_ADVANCED_HINT ->
        "Menu «\u00A0Choisir quoi faire\u00A0», images, saisie vocale, clé de chiffrement"
    UiText.SETTINGS_ABOUT_HINT ->
        "Confidentialité, conditions, assistance et version de l’app"
    UiText.ABOUT_NOT_PROFESSIONAL_ADVICE ->
        "%1\$s donne des informations générales, pas des conseils professionnels. Pour toute décision concernant votre santé, vos médicaments, votre situation juridique ou votre argent, consultez un professionnel qualifié."
    UiText.PROFILE_ABOUT_YOU ->
        "À propos de vous"
    // PROFILE_OPTIONAL_HINT puts %1$s first in its second sentence and gives two examples of use,
    // a letter signed with the user's name and answers for their city.
    UiText.PROFILE_OPTIONAL_HINT ->
        "Tout est facultatif. %1\$s s’en sert à chaque demande\u00A0: une lettre signée de votre nom, des réponses pour votre ville."
    UiText.PROFILE_FIRST_NAME ->
        "Prénom"
    UiText.PROFILE_LAST_NAME ->
        "Nom"
    UiText.PROFILE_CITY ->
        "Ville"
    UiText.PROFILE_OCCUPATION ->
        "Ce que vous faites"
    UiText.PROFILE_CUSTOMIZE ->
        "Personnaliser"
    UiText.PROFILE_KNOW_ABOUT_YOU ->
        "Que doit savoir %1\$s sur vous\u00A0?"
    UiText.PROFILE_HOW_TO_REPLY ->
        "Comment %1\$s doit-il répondre\u00A0?"
    UiText.PROFILE_DEFAULT_REPLY_LANGUAGE ->
        "Langue des réponses par défaut"
    UiText.PROFILE_MEMORY ->
        "Mémoire"
    UiText.PROFILE_MEMORY_HINT ->
        "Activée, %1\$s peut retenir des faits de vos discussions pour les demandes suivantes."
    UiText.PROFILE_MEMORY_MANAGE ->
        "Voir et supprimer les souvenirs"
    UiText.PROFILE_MEMORIES_TITLE ->
        "Souvenirs"
    UiText.PROFILE_MEMORIES_EMPTY ->
        "%1\$s n’a encore rien retenu."
    UiText.PROFILE_SAVE_FAILED ->
        "Votre profil n’a pas pu être enregistré. Vos modifications sont toujours là\u00A0; réessayez."
    UiText.MEMORY_NOTICE_TITLE ->
        "La mémoire est activée"
    // MEMORY_NOTICE_BODY points to Réglages and then Profil et personnalisation, the words
    // SETTINGS and SETTINGS_PROFILE return.
    UiText.MEMORY_NOTICE_BODY ->
        "%1\$s retient ce que vous dites de vous-même et la façon dont vous voulez que les choses soient faites, tel que vous l’avez dit, et s’en sert dans les discussions suivantes. Demandez dans une discussion d’oublier quelque chose. Pour voir ou supprimer des souvenirs, ou désactiver la mémoire, ouvrez Réglages, puis Profil et personnalisation."
    UiText.MEMORIES_HINT ->
        "Ce que vous avez dit de vous à %1\$s dans vos discussions, avec vos mots. Il s’en sert dans les demandes suivantes tant que la mémoire est activée. Pour faire oublier quelque chose, supprimez-le ici ou demandez-le dans une discussion."
    UiText.MEMORY_YOU_SAID ->
        "Vous avez dit\u00A0: «\u00A0%1\$s\u00A0»"
    UiText.MEMORY_OPEN_CHAT ->
        "Ouvrir la discussion"
    UiText.MEMORY_FROM_DELETED_CHAT ->
        "D’une discussion supprimée"
    UiText.MEMORY_DELETE ->
        "Supprimer le souvenir"
    UiText.MEMORY_CLEAR_ALL ->
        "Tout effacer"
    UiText.MEMORY_CLEAR_TITLE ->
        "Supprimer tous les souvenirs\u00A0?"
    UiText.MEMORY_CLEAR_BODY ->
        "%1\$s oublie tout ce qu’il avait retenu sur vous. Cette action est irréversible."
    UiText.MEMORY_FULL ->
        "La mémoire est pleine. Supprimez des souvenirs pour que %1\$s puisse retenir de nouvelles choses."
    UiText.MEMORY_DELETE_FAILED ->
        "Le souvenir n’a pas pu être supprimé. Réessayez."
    UiText.MEMORY_CHAT_OFF ->
        "Ne pas retenir cette discussion"
    UiText.MEMORY_CHAT_OFF_TITLE ->
        "Ne pas retenir cette discussion\u00A0?"
    UiText.MEMORY_CHAT_OFF_BODY ->
        "%1\$s ne gardera plus rien de nouveau de cette discussion, et ce qu’il en avait retenu est supprimé maintenant."
    UiText.MEMORY_CHAT_OFF_CONFIRM ->
        "Ne pas retenir"
    UiText.MEMORY_CHAT_OFF_FAILED ->
        "Le réglage de mémoire de la discussion n’a pas pu être modifié. Réessayez."
    UiText.PRIVACY_MEMORY_TITLE ->
        "Mémoire"
    // PRIVACY_MEMORY_BODY has three paragraphs separated by \n\n and states that deleting a chat
    // keeps its memories. That rule is described only in this text and in MEMORY_CHAT_OFF_BODY's
    // contrasting wording.
    UiText.PRIVACY_MEMORY_BODY ->
        "Quand la mémoire est activée, les faits que vous énoncez sur vous-même dans vos discussions, et la façon dont vous dites vouloir que les choses soient faites, sont conservés tels que vous les avez dits, avec vos mots et la discussion d’où ils viennent. Ils sont stockés chiffrés et transmis à l’IA avec vos demandes suivantes.\n\nRien n’est conservé de vos fichiers ni des réponses de l’IA, ni d’une discussion que vous avez choisi de ne pas retenir. Demandez dans une discussion d’oublier quelque chose et ce sera supprimé.\n\nQuand la mémoire est désactivée, rien de nouveau n’est conservé et rien n’est transmis à l’IA\u00A0; ce qui est déjà conservé reste jusqu’à ce que vous le supprimiez. Supprimer une discussion conserve ses souvenirs. Supprimez-les un par un ou tous à la fois dans Profil et personnalisation\u00A0; supprimer votre compte les supprime tous."
    UiText.SYSTEM_OPEN_SETTINGS ->
        "Ouvrir les Réglages"
    UiText.SYSTEM_OPEN_WIFI_SETTINGS ->
        "Ouvrir les réglages Wi-Fi"
    // The SYSTEM_GATE_ sentences use %1$s twice, and once printed it names the app in both places.
    // SYSTEM_GATE_NEARBY_DEVICES says Paramètres, while the camera and local network texts say
    // Réglages.
    UiText.SYSTEM_GATE_CAMERA ->
        "%1\$s a besoin de l’appareil photo pour scanner le code. Dans Réglages, activez Appareil photo pour %1\$s."
    UiText.SYSTEM_GATE_LOCAL_NETWORK ->
        "Si %1\$s n’est pas autorisé à utiliser le réseau local, il ne peut pas trouver votre ordinateur. Dans Réglages, activez Réseau local pour %1\$s."
    UiText.SYSTEM_GATE_NEARBY_DEVICES ->
        "%1\$s n’est pas autorisé à rechercher votre ordinateur sur ce réseau. Dans Paramètres, ouvrez Autorisations et autorisez Appareils à proximité pour %1\$s."
    UiText.SYSTEM_GATE_WIFI_OFF ->
        "Le Wi-Fi est désactivé. Activez-le et rejoignez le réseau de votre ordinateur."
    UiText.DESKTOP_LINK_NOT_FOUND_TITLE ->
        "Aucun ordinateur trouvé pour l’instant"
    UiText.DESKTOP_LINK_CHECK_COMPUTER ->
        "Sur l’ordinateur\u00A0: ouvrez %1\$s. Si sa fenêtre affiche un message, suivez ce qu’il indique."
    UiText.DESKTOP_LINK_CHECK_SAME_WIFI ->
        "Même Wi-Fi\u00A0: le téléphone et l’ordinateur doivent être sur le même réseau, pas sur un réseau invité."
    UiText.DESKTOP_LINK_COULD_NOT_CONNECT ->
        "%1\$s a été trouvé, mais la connexion a échoué. Nouvel essai en cours."
    // DESKTOP_LINK_OUTDATED takes two positions, the computer first and the software second. %2$s
    // appears twice, so one argument fills both mentions.
    UiText.DESKTOP_LINK_OUTDATED ->
        "%1\$s utilise une ancienne version de %2\$s, sans code de jumelage. Installez la version actuelle de %2\$s sur cet ordinateur."
    // DESKTOP_LINK_NOT_PAIRED is the last branch; its single %1$s starts the sentence. A new
    // UiText constant can go anywhere in this when, since branch order has no effect.
    UiText.DESKTOP_LINK_NOT_PAIRED ->
        "%1\$s est sur ce réseau mais n’est pas jumelé avec ce téléphone. Scannez son code de jumelage."
}
