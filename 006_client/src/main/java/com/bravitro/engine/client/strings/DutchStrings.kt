/*
 * Maps every UiString key to its Dutch display text through a single `when` expression with no
 * `else` branch. Kotlin requires such a `when` to cover every value of UiString, so a key added
 * there without a branch here stops the build. Most branches return a fixed literal, and three
 * branches call shared helpers with Language.DUTCH. Many literals are format patterns whose
 * positional %n$s, %s or %d slots are filled by the caller. Others are plural patterns written as
 * one=…|other=…, or lowercase fragments that read as the tail of another key's sentence. The
 * function keeps no state, so calls can come in any order.
 */
package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.policy.PolicyMessages
import com.bravitro.engine.api.quiz.PersonalDetailsOptions

/**
 * The Dutch text for each [UiString].
 */
fun label(key: UiString): String = when (key) {
        // The only slot in this text is %6$s, the span a chat may go unopened before it is
        // deleted. Because it is numbered 6, the caller's argument list needs an entry at position
        // 6 even though positions 1 to 5 go unused here. The backslash before $ stops Kotlin from
        // reading $s as a string template; without it the literal would not compile unless a
        // variable named s happened to exist. Each \n\n pair starts a new paragraph.
        UiString.PRIVACY_SUMMARY_BODY ->
                "Kvinta wordt gemaakt door een kleine onafhankelijke ontwikkelaar." +
                " We willen je gegevens niet, we verkopen ze niet en we volgen je niet.\n\n" +
                "Geen advertenties, en de app verstuurt geen eigen gebruiksanalyses.\n\n" +
                "We trainen geen AI met je gegevens." +
                " Op de modellen die onze AI-aanbieder zelf uitvoert," +
                " worden je gegevens nooit gebruikt voor training en na verwerking niet opgeslagen," +
                " behalve gemaakte afbeeldingen, die hij korte tijd bewaart." +
                " De verbeterde modus gebruikt, als je hem aanzet, een externe aanbieder met eigen voorwaarden," +
                " die we via onze AI-aanbieder bereiken; hieronder meer.\n\n" +
                "Je chats en bestanden worden versleuteld tijdens het verzenden naar ons en op onze servers.\n\n" +
                "We bewaren de tekst van je chats tot je die verwijdert." +
                " Een chat wordt verwijderd als je hem %6\$s lang niet hebt geopend en er niet in hebt geschreven.\n\n" +
                "Onze kopieën van je bestanden verwijderen we binnen 24 uur" +
                " na hun laatste gebruik van onze servers."

            // Partner variant of the summary. The third paragraph moves pictures out of the "kept
            // briefly" clause and into the outside-provider clause, and the rest matches
            // PRIVACY_SUMMARY_BODY word for word. It keeps the same %6$s slot, so the same
            // argument list can format either variant. Pair it with the other _PARTNER texts,
            // because mixing partner and non-partner wording on one screen would contradict
            // itself.
            UiString.PRIVACY_SUMMARY_BODY_PARTNER ->
                "Kvinta wordt gemaakt door een kleine onafhankelijke ontwikkelaar." +
                " We willen je gegevens niet, we verkopen ze niet en we volgen je niet.\n\n" +
                "Geen advertenties, en de app verstuurt geen eigen gebruiksanalyses.\n\n" +
                "We trainen geen AI met je gegevens." +
                " Op de modellen die onze AI-aanbieder zelf uitvoert," +
                " worden je gegevens nooit gebruikt voor training en na verwerking niet opgeslagen." +
                " Afbeeldingen, en de verbeterde modus als je hem aanzet," +
                " komen van een externe aanbieder met eigen voorwaarden, die we via onze AI-aanbieder bereiken; hieronder meer.\n\n" +
                "Je chats en bestanden worden versleuteld tijdens het verzenden naar ons en op onze servers.\n\n" +
                "We bewaren de tekst van je chats tot je die verwijdert." +
                " Een chat wordt verwijderd als je hem %6\$s lang niet hebt geopend en er niet in hebt geschreven.\n\n" +
                "Onze kopieën van je bestanden verwijderen we binnen 24 uur" +
                " na hun laatste gebruik van onze servers."

            // Takes no arguments. The 24-hour window is literal text. If file retention changes,
            // this figure must be edited by hand, along with the same figure in
            // PRIVACY_SUMMARY_BODY, DELETE_FILE_SERVER_EXPIRES_NOTE and RESUME_FILES_EXPIRED. The
            // last sentence also covers work finished while the user is away, which is deleted on
            // the same timer.
            UiString.PRIVACY_KEEP_FILES ->
                "Onze kopieën van je bestanden verwijderen we binnen 24 uur" +
                " na hun laatste gebruik van onze servers," +
                " tenzij een verzoek ze nog gebruikt." +
                " Dat geldt voor de bestanden die je bijvoegt en voor de bestanden die Kvinta maakt, zoals afbeeldingen." +
                " Wat Kvinta afmaakt terwijl je weg bent, wordt net zo verwijderd;" +
                " open de chat dus snel om het te krijgen."

            // Five depth tiers with no slots. The words follow the key order from MINIMAL to FULL:
            // Minimaal, Licht, Standaard, Afwegen, Volledig.
            UiString.DEPTH_TIER_MINIMAL -> "Minimaal"
            UiString.DEPTH_TIER_LIGHT -> "Licht"
            UiString.DEPTH_TIER_STANDARD -> "Standaard"
            UiString.DEPTH_TIER_CONSIDER -> "Afwegen"
            UiString.DEPTH_TIER_FULL -> "Volledig"

            // Each continuation literal begins with a space because + joins the pieces without
            // adding one. If that space were dropped, the two sentences would run together as
            // "bezig.Open". Every multi-part literal in this table follows the same rule.
            UiString.ERROR_SESSION_ACTIVE ->
                "Een chat in dit project is nog bezig." +
                " Open die chat of stop hem om opnieuw te beginnen."

            // A short status label, so it has no closing period, unlike the full-sentence error
            // messages further down.
            UiString.FILE_NO_LONGER_ON_SERVER -> "Niet meer op onze server"

            UiString.PRIVACY_TITLE -> "Privacy"

            // Section titles for the privacy screen have no punctuation and no slots. Their bodies
            // are the matching _BODY keys.
            UiString.PRIVACY_SUMMARY_TITLE -> "Je gegevens, in het kort"

            UiString.PRIVACY_KEEP_TITLE -> "Wat we bewaren"

            // Describes local storage on devices that keep files. PRIVACY_FILES_IN_BROWSER says
            // the opposite, so a screen shows one of the two, never both. Files made by the app
            // are stored once their chat is opened on that device.
            UiString.PRIVACY_FILES_ON_DEVICE ->
                "Je bestanden blijven op je apparaat. De app bewaart de bestanden die je bijvoegt," +
                " en slaat de bestanden die Kvinta maakt op" +
                " zodra je hun chat op dat apparaat opent."

            // Browser counterpart. Nothing is written to the device, so the text tells the user to
            // download a picture or file to keep it.
            UiString.PRIVACY_FILES_IN_BROWSER ->
                "In de browser slaat Kvinta geen bestanden op je apparaat op." +
                " De bestanden die je bijvoegt blijven waar ze zijn;" +
                " download een afbeelding of ander bestand van Kvinta om het te bewaren."

            // Uses %6$s for the chat inactivity span and %7$s for the account inactivity span.
            // Slot 7 is the highest in this table, so any argument list shared by the privacy
            // texts needs at least seven entries. The one-hour answer cache, and the rule that an
            // active subscription or unused credit stops account deletion, are written out
            // literally.
            UiString.PRIVACY_KEEP_BODY ->
                "De tekst van je chats, inclusief de documenten die Kvinta schrijft," +
                " wordt versleuteld bewaard." +
                " Een chat wordt verwijderd als je hem %6\$s lang niet hebt geopend en er niet in hebt geschreven.\n\n" +
                "Kopieën van de antwoorden van de AI" +
                " kunnen een uur lang versleuteld worden bewaard, zodat een herhaald verzoek meteen wordt beantwoord.\n\n" +
                "Wat je invult bij Profiel en aanpassen wordt versleuteld bewaard" +
                " en bij elk van je verzoeken aan de AI meegegeven," +
                " totdat je het wijzigt of je account wordt verwijderd.\n\n" +
                "We bewaren je account- en aankoopgegevens om je abonnement te beheren." +
                " Een account dat %7\$s lang niet is gebruikt," +
                " wordt verwijderd alsof je het zelf had verwijderd, tenzij" +
                " het een actief abonnement of ongebruikt tegoed heeft." +
                " Ook de app openen, inloggen en een aankoop tellen als gebruik.\n\n" +
                "Je kunt ook eerder verwijderen: een chat vanuit de chatlijst, je account in Instellingen."

            // Plural pattern. The part after one= is used for a count of one and the part after
            // other= for other counts, and the two are joined by |. Dutch "jaar" stays the same
            // after a number, so 1 gives "1 jaar" and 3 gives "3 jaar". The branch keys and the
            // separator must stay even though both texts match.
            UiString.PRIVACY_RETENTION_YEARS -> "one=%d jaar|other=%d jaar"

            UiString.PRIVACY_WORK_TITLE -> "Wie het werk doet"

            // Uses slots 1, 3, 4 and 5 but not 2. Positional numbering lets %1$s appear four times
            // without the caller repeating the value. The speech paragraph names %4$s first and
            // %1$s as the fallback, the same order as VOICE_INPUT_RECORDED_HINT. The 90-day search
            // retention is literal.
            UiString.PRIVACY_WORK_BODY ->
                "Schrijven en antwoorden: open modellen gemaakt in de VS," +
                " uitgevoerd door %1\$s zelf in de VS." +
                " Je gegevens worden na verwerking niet opgeslagen en nooit gebruikt voor training.\n\n" +
                "Foto’s en scans lezen: een open model uitgevoerd door %1\$s zelf in de VS." +
                " Je gegevens worden na verwerking niet opgeslagen en nooit gebruikt voor training.\n\n" +
                "Snelheid Onderzoek: open modellen uitgevoerd door %1\$s zelf in de VS," +
                " net als bij elke andere snelheid," +
                " tenzij je de verbeterde modus aanzet (hieronder)." +
                " Je gegevens worden na verwerking niet opgeslagen en nooit gebruikt voor training.\n\n" +
                "Spraakinvoer: wordt opgenomen en na het stoppen voor transcriptie naar %4\$s gestuurd," +
                " of naar %1\$s in de VS als %4\$s het niet kan transcriberen.\n\n" +
                "Zoeken op het web: %3\$s," +
                " dat zoekopdrachten tot 90 dagen bewaart." +
                " Dezelfde zoekwoorden gaan ook naar wetenschappelijke databanken (%5\$s)."

            // Android-only text. It names the platform vendor's on-device model and lists the
            // diagnostic data that vendor may receive, together with an identifier for this
            // installation. The iOS text below has no such sentence, so the two are not
            // interchangeable.
            UiString.PRIVACY_ON_DEVICE_AI_ANDROID ->
                "AI op het apparaat: op ondersteunde Android-telefoons gebruiken" +
                " een paar kleine stappen, zoals het benoemen van een nieuwe chat," +
                " de ingebouwde AI van Google op het apparaat (Gemini Nano), onder de voorwaarden van Google." +
                " Je tekst blijft bij deze stappen op de telefoon." +
                " Google kan diagnose- en gebruiksgegevens over de functie zelf ontvangen," +
                " zoals het apparaatmodel, de appversie, tijden, talen en foutcodes, samen met een kenmerk van deze installatie."

            UiString.PRIVACY_ON_DEVICE_AI_IOS ->
                "AI op het apparaat: op iPhones met Apple Intelligence gebruiken" +
                " een paar kleine stappen, zoals het benoemen van een nieuwe chat," +
                " de ingebouwde AI van Apple op het apparaat, onder de voorwaarden van Apple." +
                " Je tekst blijft bij deze stappen op de telefoon."

            UiString.PRIVACY_PICTURES_TITLE -> "Afbeeldingen"

            // %1$s appears twice, once for the party that runs the model and once for the party
            // that keeps the made picture for a short time. The model maker and its country are
            // written into the literal.
            UiString.PRIVACY_PICTURES_BODY ->
                "Standaardafbeeldingen: een model gemaakt door Black Forest Labs in Duitsland," +
                " uitgevoerd door %1\$s zelf in de VS." +
                " Je verzoek wordt na verwerking niet opgeslagen en nooit gebruikt voor training;" +
                " %1\$s bewaart de gemaakte afbeelding korte tijd."

            // Partner form. Standard and enhanced pictures both go to an outside provider reached
            // through %1$s, which here is placed in parentheses after "onze AI-aanbieder". The
            // last sentence says the provider's no-storage, no-training promise does not cover
            // that outside party.
            UiString.PRIVACY_PICTURES_BODY_PARTNER ->
                "Standaard- en verbeterde afbeeldingen komen allebei van een externe aanbieder," +
                " die we bereiken via onze AI-aanbieder (%1\$s)." +
                " Die externe aanbieder verwerkt je afbeeldingsverzoeken en eventuele referentiefoto’s" +
                " volgens zijn eigen voorwaarden." +
                " De belofte van onze AI-aanbieder om je gegevens niet op te slaan en niet" +
                " voor training te gebruiken, geldt niet voor hem."

            UiString.PRIVACY_ENHANCED_TITLE -> "Verbeterde modus"

            // Takes no slots. It lists what the outside provider receives in enhanced mode:
            // messages, the text of files and photos used for research, and picture requests with
            // any reference photos. It closes with the rule that the mode stays off until switched
            // on and can be turned off in Settings. SETTINGS_ENHANCED_DESCRIPTION repeats that
            // rule in short.
            UiString.PRIVACY_ENHANCED_BODY ->
                "De verbeterde modus maakt onderzoek sneller en afbeeldingen scherper," +
                " met betere tekst." +
                " Beide komen van een externe aanbieder, die we via onze AI-aanbieder bereiken." +
                " Die externe aanbieder verwerkt onder zijn eigen voorwaarden" +
                " je berichten en de tekst van je bestanden en foto’s voor onderzoek," +
                " en je afbeeldingsverzoeken en eventuele referentiefoto’s." +
                " De belofte van onze AI-aanbieder om je gegevens niet op te slaan" +
                " en er niet mee te trainen, geldt hier niet.\n\n" +
                "De verbeterde modus staat uit totdat je hem aanzet," +
                " en je kunt hem op elk moment uitzetten in Instellingen."

            // One-line version of PRIVACY_ENHANCED_BODY for the settings row. It keeps the "Staat
            // uit tot je hem aanzet" clause, so the off-by-default rule is visible where the
            // switch is.
            UiString.SETTINGS_ENHANCED_DESCRIPTION ->
                "Sneller onderzoek en scherpere afbeeldingen," +
                " van een externe aanbieder met eigen voorwaarden, die we via onze AI-aanbieder bereiken." +
                " Staat uit tot je hem aanzet."

            UiString.PRIVACY_ENCRYPTION_TITLE -> "Versleuteling en beveiliging"

            // Limits the promise to theft of the database or file store, because the servers hold
            // the key. The text says outright that this is not end-to-end encryption, and that
            // sentence has to stay true for as long as the servers keep the key.
            UiString.PRIVACY_ENCRYPTION_BODY ->
                "Alles wordt verzonden via versleutelde verbindingen.\n\n" +
                "Chats worden versleuteld in onze database en bestanden in onze bestandsopslag," +
                " met een sleutel die onze servers bewaren." +
                " Dit beschermt ze als de database of de bestandsopslag wordt gestolen;" +
                " het is geen end-to-endversleuteling."

            UiString.PRIVACY_SECURITY_LINK -> "Hoe we je gegevens beschermen"

            UiString.PRIVACY_CHECKED_TITLE -> "Met bronnen, niet verzonnen"

            // Describes two checks: links come from searches made for the request and are tested
            // before they are shown, and claims no source confirms are removed or marked.
            // TOUR_SOURCES_BODY and the DAEMON_COUNT_REMOVED_* lines describe the same behaviour,
            // so a wording change should keep them in step.
            UiString.PRIVACY_CHECKED_BODY ->
                "Links komen uit zoekopdrachten voor je verzoek," +
                " en we controleren of ze werken voordat je ze ziet.\n\n" +
                "Beweringen die geen enkele bron bevestigt, worden verwijderd en je krijgt dat te horen;" +
                " de enkele die blijven zodat het document bruikbaar blijft, zijn gemarkeerd."

            UiString.PRIVACY_CONTROLS_TITLE -> "Zelf beheren"

            // Three imperative sentences, each its own literal starting with a space. Together
            // they name the controls the user has: deleting chats or the account, withdrawing AI
            // permission, and switching enhanced pictures.
            UiString.PRIVACY_CONTROLS_BODY ->
                "Verwijder elke chat of je account." +
                " Trek AI-toestemming in via Instellingen." +
                " Zet Verbeterde afbeeldingen aan of uit."

            UiString.PRIVACY_FULL_POLICY -> "Volledig privacybeleid"

            UiString.PRIVACY_DATA_HANDLING -> "Hoe je gegevens worden verwerkt"

            UiString.PRIVACY_ENHANCED_TURN_ON -> "Inschakelen"

            // Unlike PRIVACY_PICTURES_BODY, this option names the hosting provider inside the
            // literal instead of through %1$s, so it takes no argument. The en dash after
            // "Standaard" separates the option name from its explanation, the same layout as the
            // other two choice texts.
            UiString.PICTURES_CHOICE_STANDARD ->
                "Standaard – gemaakt in Europa, uitgevoerd door DeepInfra in de VS;" +
                " nooit gebruikt voor training, de gemaakte afbeelding wordt maar kort bewaard"

            // Partner form of the standard option. Pictures go to the outside provider, while the
            // text says research stays on models the provider runs itself.
            UiString.PICTURES_CHOICE_STANDARD_PARTNER ->
                "Standaard – afbeeldingen van een externe aanbieder met eigen voorwaarden," +
                " bereikt via onze AI-aanbieder;" +
                " onderzoek blijft op modellen die onze AI-aanbieder zelf uitvoert"

            // The enhanced option bundles sharper pictures with faster research. That matches
            // PRIVACY_ENHANCED_BODY, which says both come from the same outside provider.
            UiString.PICTURES_CHOICE_ENHANCED ->
                "Verbeterd – scherpere afbeeldingen en tekst en sneller onderzoek," +
                " van een externe aanbieder met eigen voorwaarden, bereikt via onze AI-aanbieder"

            UiString.PROJECT_RECENT_RESULTS -> "Recente resultaten"

            UiString.PROJECT_MATERIALS -> "Materialen"

            UiString.PROJECT_ADD_MATERIALS -> "Materialen toevoegen"

            UiString.PROJECT_SECTION_UNAVAILABLE -> "Momenteel niet beschikbaar"

            UiString.PROJECT_ADD_FILES -> "Bestanden toevoegen"

            UiString.PROJECT_FILES_EMPTY -> "Nog geen bestanden"

            UiString.PROJECT_ABOUT -> "Over dit project"

            // States the sort orders: chats newest first, files most recently used first. It also
            // says tapping a file opens the chat that used it, while the menu opens the file. If
            // the lists or the tap action change, this text has to change with them.
            UiString.PROJECT_ABOUT_BODY ->
                "Chats toont de gesprekken van dit project, nieuwste eerst." +
                " Bestanden toont wat je hebt toegevoegd en wat je chats hebben gemaakt, laatst gebruikte eerst." +
                " Tik op een bestand om de chat te openen waarin het is gebruikt;" +
                " het menu opent het bestand zelf."

            UiString.DETAILS -> "Details"

            UiString.REQUEST_HOW_IT_RAN -> "Hoe het liep"

            UiString.READING_FONT -> "Leeslettertype"

            UiString.TEXT_SIZE -> "Tekstgrootte"

            // Font choices are named by their look in Dutch (without serifs, with serifs, fixed
            // width) rather than by typeface names.
            UiString.FONT_SANS -> "Schreefloos"

            UiString.FONT_SERIF -> "Met schreef"

            UiString.FONT_MONO -> "Vaste breedte"

            UiString.REDUCED_MOTION -> "Beweging verminderen"

            UiString.RESET_APPEARANCE -> "Weergave herstellen"

            UiString.SETTINGS_ACCENT_COLOR -> "Accentkleur"

            // The slot is joined to "-kleuren" with a hyphen, the Dutch way of forming a compound,
            // so the argument should be a bare name. An argument "X" gives "X-kleuren".
            UiString.ACCENT_ICON -> "%1\$s-kleuren"

            UiString.ACCENT_GRAPHITE -> "Grafiet"

            UiString.ACCENT_SYSTEM -> "Systeem"

            UiString.BACKGROUND_STYLE -> "Achtergrond"

            UiString.BACKGROUND_NEUTRAL -> "Neutraal"
            UiString.BACKGROUND_TINTED -> "Getint"
            UiString.CHROME_STYLE -> "Balken en menu’s"

            UiString.CHROME_BLURRED -> "Vervaagd"
            UiString.CHROME_LIQUID_GLASS -> "Vloeibaar glas"

            // Accent colour names are plain adjectives with no slots. ACCENT_TEAL becomes the
            // compound "Blauwgroen", because Dutch has no single word for teal.
            UiString.ACCENT_BLUE -> "Blauw"

            UiString.ACCENT_INDIGO -> "Indigo"

            UiString.ACCENT_PURPLE -> "Paars"

            UiString.ACCENT_PINK -> "Roze"

            UiString.ACCENT_RED -> "Rood"

            UiString.ACCENT_ORANGE -> "Oranje"

            UiString.ACCENT_GREEN -> "Groen"

            UiString.ACCENT_MINT -> "Mint"

            UiString.ACCENT_TEAL -> "Blauwgroen"

            UiString.ACCENT_CYAN -> "Cyaan"

            UiString.ACCENT_BROWN -> "Bruin"

            UiString.ACCENT_YELLOW -> "Geel"

            UiString.ACCENT_CUSTOM -> "Aangepast"

            UiString.SETTINGS_THEMES -> "Thema's"

            UiString.THEME_GROUP_PRIDE -> "Prideflaggen"

            UiString.THEME_GROUP_VALUES -> "Waarden"

            UiString.THEME_GROUP_USA -> "Verenigde Staten"

            UiString.THEME_STATE_MENU -> "Jouw staat"

            UiString.THEME_GROUP_COUNTRIES -> "Landen"

            UiString.THEME_GROUP_PLATES -> "Klassieke kentekens"

            UiString.THEME_GROUP_AESTHETICS -> "Stijlen"

            UiString.THEME_GROUP_BUSINESS -> "Zakelijk"

            // The four THEMES_CARD_* keys make up one card: title, body, action and dismiss. The
            // dismiss text uses the same wording as PAYWALL_NOT_NOW.
            UiString.THEMES_CARD_TITLE -> "Maak het eigen"

            // The body lists the theme groups in short form (Pride, your state, your country, a
            // mood), in the same order as the THEME_GROUP_* keys above.
            UiString.THEMES_CARD_BODY -> "Jouw kleuren: Pride, je staat, je land of gewoon een sfeer."

            UiString.THEMES_CARD_ACTION -> "Kies een thema"

            UiString.THEMES_CARD_DISMISS -> "Niet nu"

            // Flag theme names with no slots. Most use Dutch spelling with -seksueel, and
            // THEME_GENDERFLUID keeps its diaeresis on the i.
            UiString.THEME_PRIDE -> "Pride"

            UiString.THEME_TRANS -> "Trans"

            UiString.THEME_BISEXUAL -> "Biseksueel"

            UiString.THEME_LESBIAN -> "Lesbisch"

            UiString.THEME_NONBINARY -> "Non-binair"

            UiString.THEME_PANSEXUAL -> "Panseksueel"

            UiString.THEME_ASEXUAL -> "Aseksueel"

            UiString.THEME_INTERSEX -> "Intersekse"

            UiString.THEME_GENDERFLUID -> "Genderfluïde"

            UiString.THEME_AGENDER -> "Agender"

            UiString.THEME_AROMANTIC -> "Aromantisch"

            UiString.THEME_DEMISEXUAL -> "Demiseksueel"

            UiString.THEME_PAN_AFRICAN -> "Pan-Afrikaans"

            UiString.THEME_CLIMATE -> "Klimaatstrepen"

            // Same abbreviation as RECIPIENT_COUNTRY_USA and the literal "de VS" in the privacy
            // texts.
            UiString.THEME_UNITED_STATES -> "VS"

            // US state names stay in English, except where Dutch has its own spelling, as for
            // Californië and Hawaï, where the diaeresis marks the break between two vowels.
            UiString.THEME_ALABAMA -> "Alabama"
            UiString.THEME_ALASKA -> "Alaska"
            UiString.THEME_ARIZONA -> "Arizona"
            UiString.THEME_ARKANSAS -> "Arkansas"
            UiString.THEME_CALIFORNIA -> "Californië"
            UiString.THEME_COLORADO -> "Colorado"
            UiString.THEME_CONNECTICUT -> "Connecticut"
            UiString.THEME_DELAWARE -> "Delaware"
            UiString.THEME_FLORIDA -> "Florida"
            UiString.THEME_GEORGIA -> "Georgia"
            UiString.THEME_HAWAII -> "Hawaï"
            UiString.THEME_IDAHO -> "Idaho"
            UiString.THEME_ILLINOIS -> "Illinois"
            UiString.THEME_INDIANA -> "Indiana"
            UiString.THEME_IOWA -> "Iowa"
            UiString.THEME_KANSAS -> "Kansas"
            UiString.THEME_KENTUCKY -> "Kentucky"
            UiString.THEME_LOUISIANA -> "Louisiana"
            UiString.THEME_MAINE -> "Maine"
            UiString.THEME_MARYLAND -> "Maryland"
            UiString.THEME_MASSACHUSETTS -> "Massachusetts"
            UiString.THEME_MICHIGAN -> "Michigan"
            UiString.THEME_MINNESOTA -> "Minnesota"
            UiString.THEME_MISSISSIPPI -> "Mississippi"
            UiString.THEME_MISSOURI -> "Missouri"
            UiString.THEME_MONTANA -> "Montana"
            UiString.THEME_NEBRASKA -> "Nebraska"
            UiString.THEME_NEVADA -> "Nevada"
            UiString.THEME_NEW_HAMPSHIRE -> "New Hampshire"
            UiString.THEME_NEW_JERSEY -> "New Jersey"
            UiString.THEME_NEW_MEXICO -> "New Mexico"
            UiString.THEME_NEW_YORK -> "New York"
            UiString.THEME_NORTH_CAROLINA -> "North Carolina"
            UiString.THEME_NORTH_DAKOTA -> "North Dakota"
            UiString.THEME_OHIO -> "Ohio"
            UiString.THEME_OKLAHOMA -> "Oklahoma"
            UiString.THEME_OREGON -> "Oregon"
            UiString.THEME_PENNSYLVANIA -> "Pennsylvania"
            UiString.THEME_RHODE_ISLAND -> "Rhode Island"
            UiString.THEME_SOUTH_CAROLINA -> "South Carolina"
            UiString.THEME_SOUTH_DAKOTA -> "South Dakota"
            UiString.THEME_TENNESSEE -> "Tennessee"
            UiString.THEME_TEXAS -> "Texas"
            UiString.THEME_UTAH -> "Utah"
            UiString.THEME_VERMONT -> "Vermont"
            UiString.THEME_VIRGINIA -> "Virginia"
            UiString.THEME_WASHINGTON -> "Washington"
            UiString.THEME_WEST_VIRGINIA -> "West Virginia"
            UiString.THEME_WISCONSIN -> "Wisconsin"
            UiString.THEME_WYOMING -> "Wyoming"
            // Written in its city form so it does not read the same as THEME_WASHINGTON two lines
            // above.
            UiString.THEME_DISTRICT_OF_COLUMBIA -> "Washington D.C."
            UiString.THEME_PUERTO_RICO -> "Puerto Rico"

            // Country names use Dutch exonyms such as Oekraïne, Duitsland and Zwitserland, and the
            // diaereses are literal characters.
            UiString.THEME_UKRAINE -> "Oekraïne"
            UiString.THEME_CANADA -> "Canada"
            UiString.THEME_UNITED_KINGDOM -> "Verenigd Koninkrijk"
            UiString.THEME_IRELAND -> "Ierland"
            UiString.THEME_GERMANY -> "Duitsland"
            UiString.THEME_AUSTRIA -> "Oostenrijk"
            UiString.THEME_SWITZERLAND -> "Zwitserland"
            UiString.THEME_FRANCE -> "Frankrijk"
            UiString.THEME_BELGIUM -> "België"

            UiString.THEME_SPAIN -> "Spanje"
            UiString.THEME_ITALY -> "Italië"
            UiString.THEME_NETHERLANDS -> "Nederland"
            UiString.THEME_POLAND -> "Polen"
            UiString.THEME_PORTUGAL -> "Portugal"
            UiString.THEME_SWEDEN -> "Zweden"
            UiString.THEME_DENMARK -> "Denemarken"

            UiString.THEME_BRAZIL -> "Brazilië"

            UiString.THEME_ARGENTINA -> "Argentinië"
            UiString.THEME_COLOMBIA -> "Colombia"
            UiString.THEME_MEXICO -> "Mexico"

            // The key uses the newer English name, while the label keeps the usual Dutch form
            // "Turkije".
            UiString.THEME_TURKIYE -> "Turkije"

            UiString.THEME_JAPAN -> "Japan"
            UiString.THEME_SOUTH_KOREA -> "Zuid-Korea"
            UiString.THEME_INDIA -> "India"
            UiString.THEME_AUSTRALIA -> "Australië"

            UiString.THEME_EGYPT -> "Egypte"
            UiString.THEME_MOROCCO -> "Marokko"
            // The Dutch abbreviation of the country's name, parallel to "VS" for the United
            // States.
            UiString.THEME_UAE -> "VAE"

            // The apostrophe before the two digits is the typographic elision mark, and the digits
            // match the number in the key name. Plate theme names otherwise stay in English.
            UiString.THEME_PLATE_CALIFORNIA_56 -> "Californië ’56"

            UiString.THEME_PLATE_CALIFORNIA_63 -> "Californië ’63"

            UiString.THEME_PLATE_CALIFORNIA_69 -> "Californië ’69"

            UiString.THEME_PLATE_GOLDEN_STATE_82 -> "Golden State ’82"

            UiString.THEME_PLATE_NEW_YORK_66 -> "New York ’66"

            UiString.THEME_PLATE_NEW_YORK_73 -> "New York ’73"

            UiString.THEME_PLATE_EMPIRE_GOLD -> "Empire Gold"

            // Style names stay as English loanwords, and most business themes become Dutch words:
            // Ledger becomes Grootboek, Slate becomes Lei and Forest becomes Woud. Espresso stays
            // as it is.
            UiString.THEME_VAPORWAVE -> "Vaporwave"
            UiString.THEME_Y2K -> "Y2K"
            UiString.THEME_COTTAGECORE -> "Cottagecore"
            UiString.THEME_DARK_ACADEMIA -> "Dark academia"
            UiString.THEME_KAWAII -> "Kawaii"
            UiString.THEME_SYNTHWAVE -> "Synthwave"
            UiString.THEME_LEDGER -> "Grootboek"
            UiString.THEME_SLATE -> "Lei"
            UiString.THEME_FOREST -> "Woud"
            UiString.THEME_ESPRESSO -> "Espresso"

            // Title of the custom colour editor. The three slider names that follow are hue,
            // saturation and brightness in that order, and the hex field comes last.
            UiString.CUSTOM_COLOR_TITLE -> "Aangepaste kleur"

            UiString.CUSTOM_COLOR_HUE -> "Tint"

            UiString.CUSTOM_COLOR_SATURATION -> "Verzadiging"

            UiString.CUSTOM_COLOR_BRIGHTNESS -> "Helderheid"

            UiString.CUSTOM_COLOR_HEX -> "Hex-code"

            // The three preview samples name the interface part each sample shows: a button, a
            // selected chip, and links with text buttons.
            UiString.CUSTOM_COLOR_PREVIEW_BUTTON -> "Knop"

            UiString.CUSTOM_COLOR_PREVIEW_CHIP -> "Geselecteerd"

            UiString.CUSTOM_COLOR_PREVIEW_TEXT -> "Links en tekstknoppen"

            UiString.READING_PREVIEW ->
                "Leesvoorbeeld\n" +
                "Een prettige plek voor je idee\u00ebn, materialen en afgerond werk."

            // Says the remaining credit stays usable for a short time while the store confirms
            // renewal, and that it has not been refilled. Takes no slots.
            UiString.SUBSCRIPTION_RENEWAL_PENDING ->
                "De abonnementsverlenging is in behandeling. Je resterende tegoed" +
                " blijft kort beschikbaar terwijl de store de verlenging bevestigt;" +
                " het is niet opnieuw aangevuld."

            // "Auto" is kept short here and in PROGRESS_DETAIL_AUTO, while MODE_AUTO spells it out
            // as "Automatisch".
            UiString.EFFORT_AUTO -> "Auto"

            // The Dutch text for this key lives in PersonalDetailsOptions, so edit it there and not here.
            UiString.QUIZ_LEAVE_GAPS -> PersonalDetailsOptions.localizedLeaveGapsLabel(Language.DUTCH)

            UiString.AI_CONSENT_TITLE -> "Toestemming voor AI"

            // The consent text uses slots 1 to 5 in a single paragraph, in the order 1, 2, 3, 5,
            // 4, with %2$s in parentheses after %1$s. Positional numbers let the Dutch word order
            // differ from the argument order. The closing question covers the whole account on all
            // devices, which AI_CONSENT_WITHDRAWAL_UNSENT relies on when it says other devices
            // follow later.
            UiString.AI_CONSENT_BODY ->
                "Om je verzoeken te beantwoorden," +
                " stuurt de app je berichten, bestanden en afbeeldingen naar %1\$s (AI-modellen, %2\$s)," +
                " zoekwoorden naar %3\$s en naar wetenschappelijke databanken (%5\$s)," +
                " en spraakopnamen naar %4\$s." +
                " Afbeeldingen kunnen een externe aanbieder met eigen voorwaarden gebruiken," +
                " die we via onze AI-aanbieder bereiken." +
                " Verbeterde functies, die uit staan tot je ze aanzet, gebruiken die aanbieder ook." +
                " Het privacybeleid noemt alle ontvangers." +
                " Dit toestaan voor je account op al je apparaten?"

            // Same abbreviation as the literal "de VS" in the privacy texts, so the two read alike
            // wherever they appear together.
            UiString.RECIPIENT_COUNTRY_USA -> "VS"

            UiString.AI_CONSENT_ACCEPT -> "AI-verwerking toestaan"

            UiString.AI_CONSENT_REVOKE -> "AI-toestemming intrekken"

            // Shown when a withdrawal is stored on this device but not yet sent. The second
            // sentence says other devices change only after the server receives it.
            UiString.AI_CONSENT_WITHDRAWAL_UNSENT ->
                "Ingetrokken op dit apparaat." +
                " Je andere apparaten volgen zodra dit onze server bereikt."

            UiString.ONBOARDING_SKIP -> "Overslaan"

            UiString.ONBOARDING_SUBSCRIPTION -> "Voor chats is een abonnement nodig."

            // The same three nouns open WRITER_PAYWALL_TITLE and its desktop and web variants, so
            // the tagline and the paywall describe the app in the same words.
            UiString.ONBOARDING_TAGLINE -> "Afbeeldingen, posts en antwoorden voor je bedrijf."

            UiString.ONBOARDING_HAVE_ACCOUNT -> "Ik heb al een account"

            UiString.ONBOARDING_TASK_TITLE -> "Waar beginnen we mee?"

            UiString.ONBOARDING_TASK_SUBTITLE -> "Kies er een. Je eerste chat begint daar."

            UiString.ONBOARDING_SEE_WHAT_IT_DOES -> "Bekijk wat het doet"

            UiString.TOUR_PICTURES_TITLE -> "Afbeeldingen voor je posts"

            // The last sentence says one detail can be changed in one sentence while the rest
            // stays the same, the edit behaviour the tour shows.
            UiString.TOUR_PICTURES_BODY ->
                "Beschrijf een afbeelding voor je post of website en krijg hem" +
                " in het formaat dat je nodig hebt." +
                " Verander één detail in één zin; de rest blijft."

            UiString.TOUR_PAGES_TITLE -> "Je notities, als pagina's"

            UiString.TOUR_PAGES_BODY ->
                "Je homepage of een dienstenpagina, geschreven vanuit je notities." +
                " Ruwe notities omgezet in genummerde stappen en een checklist om te printen."

            UiString.TOUR_SOURCES_TITLE -> "Bronnen die je kunt openen"

            // Same promise as PRIVACY_CHECKED_BODY in short form: links come from searches or from
            // the user, and broken ones are removed with a notice.
            UiString.TOUR_SOURCES_BODY ->
                "Elke link komt uit een zoekopdracht voor jouw vraag," +
                " of van jou." +
                " Links die niet openen worden verwijderd, en dat wordt je verteld."

            // Two unnumbered %s slots are filled in argument order, so 2 and 3 give "Pagina 2 van
            // 3". A language that needs the total first would have to switch to %2$s and %1$s.
            UiString.TOUR_PAGE_POSITION -> "Pagina %s van %s"

            // "De woorden hieronder" refers to the FIRST_TASK_*_STARTER texts. Each of those ends
            // in a colon and a space, so the user's own details follow straight after.
            UiString.ONBOARDING_REQUEST_HINT ->
                "Voeg je eigen details toe na de woorden hieronder." +
                " Er wordt niets verstuurd tot jij dat zegt."

            // Says the typed question is kept while the user signs up, so the sign-in screen shows
            // it without the user having to retype it.
            UiString.SIGN_IN_REQUEST_KEPT ->
                "Maak je account aan om je vraag te versturen." +
                " Hij blijft bewaard terwijl je je aanmeldt."

            UiString.FOUNDING_TITLE -> "Oprichtende leden"

            UiString.FOUNDING_HEADLINE -> "Meer gebruik voor vroege abonnees"

            UiString.FOUNDING_BENEFIT ->
                "Oprichtende leden krijgen elke maand extra gebruik" +
                " bij hun abonnement, zolang ze een actief betaald abonnement hebben."

            // The slot takes a count of places: 100 gives "De eerste 100". FOUNDING_RUNG_NEXT
            // below follows the same pattern for the next rung.
            UiString.FOUNDING_RUNG_FIRST -> "De eerste %1\$s"

            UiString.FOUNDING_RUNG_NEXT -> "De volgende %1\$s"

            UiString.FOUNDING_RUNG_EXTRA -> "%1\$s% meer"

            // Places left come first and the total second: 12 and 50 give "Nog 12 van 50 plaatsen
            // op dit niveau".
            UiString.FOUNDING_PLACES_LEFT -> "Nog %1\$s van %2\$s plaatsen op dit niveau"

            UiString.FOUNDING_TIER_FULL -> "Alle plaatsen vergeven"

            // Two rules in literal text: a place counts once the first payment is confirmed, and
            // places given up are not counted again.
            UiString.FOUNDING_COUNT_RULE ->
                "Een plaats is bezet zodra een eerste abonnementsbetaling is bevestigd." +
                " Opgegeven plaatsen tellen niet opnieuw mee."

            UiString.FOUNDING_TERMS -> "Voorwaarden van het programma"

            UiString.FOUNDING_PAYWALL_OFFER ->
                "Neem nu een abonnement en krijg elke maand %1\$s% meer gebruik" +
                " zolang je abonnement actief is."

            // Two slots separated by a colon: arguments "A" and "200" give "A: 200 credits meer
            // per maand". "Credits" is kept as a loanword, as in PLAN_CREDITS_PER_MONTH.
            UiString.FOUNDING_PAYWALL_PLAN_CREDITS -> "%1\$s: %2\$s credits meer per maand."

            UiString.FOUNDING_PAYWALL_NO_COUNT ->
                "Vroege abonnees krijgen tot %1\$s% meer gebruik per maand." +
                " Vrije plaatsen kunnen nu niet worden getoond."

            UiString.FOUNDING_CLOSED -> "Het programma voor oprichtende leden neemt geen nieuwe leden meer aan."

            UiString.FOUNDING_MEMBER -> "Oprichtend lid nr. %1\$s · %2\$s% meer gebruik per maand"

            UiString.FOUNDING_MEMBER_INACTIVE ->
                "Oprichtend lid nr. %1\$s · %2\$s% meer gebruik in elke maand met een actief abonnement"

            // %1$s is the member number after "nr.". This variant has no second slot, because the
            // extra usage is paused while a refund is reviewed.
            UiString.FOUNDING_MEMBER_REVIEW ->
                "Oprichtend lid nr. %1\$s · Het extra gebruik is gepauzeerd terwijl een terugbetaling wordt bekeken."

            // Only the member number is filled in. The ë in "beëindigd" marks a vowel break and is
            // a literal character.
            UiString.FOUNDING_MEMBER_ENDED -> "De plaats van oprichtend lid nr. %1\$s is beëindigd."

            // The value is a single separator character, not text to show on its own. Dutch groups
            // thousands with a dot, so 1250 is written 1.250. It has no surrounding spaces.
            UiString.FOUNDING_DIGIT_GROUP -> "."

            // Six starting tasks, and each title here matches one FIRST_TASK_*_STARTER text below
            // in the same order.
            UiString.FIRST_TASK_REVIEWS -> "Op je reviews reageren"

            UiString.FIRST_TASK_CUSTOMER -> "Een klant antwoorden"

            UiString.FIRST_TASK_PICTURE -> "Een afbeelding voor een post maken"

            UiString.FIRST_TASK_PROMO_EMAIL -> "Een promotiemail schrijven"

            UiString.FIRST_TASK_REVIEW_REQUEST -> "Om een review vragen"

            UiString.FIRST_TASK_WEEK_POSTS -> "De posts voor deze week schrijven"

            // Each starter ends with ": " so text typed after it is set off from the colon.
            // Trimming the trailing space would stick the user's first word to the colon.
            UiString.FIRST_TASK_REVIEWS_STARTER ->
                "Schrijf een reactie op elk van deze reviews van mijn bedrijf." +
                " Gebruik deze feiten: "

            // Same shape as the other starters: an instruction sentence, then a prompt that ends
            // in a colon and a trailing space.
            UiString.FIRST_TASK_CUSTOMER_STARTER ->
                "Help me dit bericht van een klant te beantwoorden." +
                " Wat ik kan aanbieden: "

            UiString.FIRST_TASK_PICTURE_STARTER ->
                "Maak een vierkante afbeelding die eruitziet als een foto," +
                " voor mijn post, zonder tekst erin: "

            // The instruction fixes three subject lines, and the prompt after it asks for the
            // offer, dates and any code.
            UiString.FIRST_TASK_PROMO_EMAIL_STARTER ->
                "Schrijf een promotiemail met drie onderwerpregels." +
                " Het aanbod, de data en eventueel de code: "

            // Ends with "Mijn reviewlink: " and its trailing space, so a link pasted after it
            // stays separate from the colon.
            UiString.FIRST_TASK_REVIEW_REQUEST_STARTER ->
                "Schrijf een korte mail om een klant na een klus te bedanken" +
                " en om een review te vragen." +
                " Mijn reviewlink: "

            // The last starter. "Eén per dag" uses accented capitals, which are literal
            // characters.
            UiString.FIRST_TASK_WEEK_POSTS_STARTER ->
                "Schrijf mijn posts voor deze week, één per dag," +
                " op basis van dit plan: "

            // A question with one slot as its subject. The answer options are
            // PICTURES_CHOICE_STANDARD, _STANDARD_PARTNER and _ENHANCED.
            UiString.PICTURES_CHOICE_TITLE -> "Hoe moet %1\$s afbeeldingen maken?"

            // Says the question is asked once, before the first picture, and that the answer can
            // be changed in Settings.
            UiString.PICTURES_CHOICE_BODY ->
                "We vragen het één keer, vóór je eerste afbeelding." +
                " Je kunt het wijzigen in Instellingen."

            UiString.SNAPSHOT_COPY_NOTE -> "Er wordt een opgeslagen kopie van dit apparaat getoond."

            UiString.CHAT -> "Chat"

            UiString.RUN_STARTING -> "Starten…"

            UiString.CHAT_READY -> "Klaar voor je bericht"

            UiString.CHAT_WORKING -> "Bezig…"

            UiString.CHAT_WAITING_FOR_ANSWERS -> "Wacht op je antwoorden"

            // Chat status lines put the state word first and an explanation after an en dash, as
            // in "Klaar – je kunt een vervolgvraag stellen"; the three lines below use the same
            // layout.
            UiString.CHAT_COMPLETE -> "Klaar – je kunt een vervolgvraag stellen"

            UiString.CHAT_STOPPED -> "Gestopt – er loopt niets"

            UiString.CHAT_FAILED -> "Onderbroken – heeft je aandacht nodig"

            UiString.CHAT_RECONNECTING -> "Verbinding verbroken – voortgang wordt gecontroleerd"

            UiString.CHAT_READ_ONLY -> "Alleen-lezen gesprek"

            // Notification texts are complete sentences with no slots, so they need no arguments
            // when shown outside the app.
            UiString.NOTIFY_QUESTION -> "Je verzoek wacht op een antwoord van jou."

            UiString.NOTIFY_INPUT_NEEDED -> "Je verzoek heeft je input nodig."

            UiString.NOTIFY_READY -> "Je resultaat is klaar."

            UiString.NOTIFY_STOPPED -> "Je verzoek is gestopt – open de app om te zien waarom."

            UiString.NOTIFY_BUDGET -> "Je verzoek is gepauzeerd: het tegoed is op."

            // Composer placeholders change with the run state: adding a note while working,
            // sending while starting, and asking a follow-up after the run.
            UiString.COMPOSER_WORKING -> "Voeg notitie toe"

            UiString.COMPOSER_STARTING -> "Versturen…"

            UiString.COMPOSER_FOLLOW_UP -> "Vervolgvraag"

            UiString.CHATS -> "Chats"

            UiString.PROJECT -> "Project"

            UiString.PROJECTS -> "Projecten"

            UiString.REQUEST -> "Verzoek"

            UiString.ANSWER -> "Antwoord"

            UiString.DOCUMENT -> "Document"

            // Plural "Resultaten" for the section, while FILE_CHIP_DELIVERABLE uses the lowercase
            // singular "resultaat" for a single file chip.
            UiString.DELIVERABLES -> "Resultaten"

            UiString.SYSTEM_FILES -> "Systeembestanden"

            UiString.SYSTEM_FILES_TOGGLE -> "Systeembestanden tonen"

            // %d needs an integer argument: 4 gives "4 verborgen". It is not a plural pattern,
            // because "verborgen" does not change with the count.
            UiString.SYSTEM_FILES_COUNT -> "%d verborgen"

            UiString.EMPTY_DELIVERABLES -> "Nog geen documenten"

            UiString.FILES -> "Bestanden"

            // An empty-state sentence naming both sources of files: what the user attaches and
            // what the chat produces.
            UiString.NO_FILES_YET -> "Je bijgevoegde bestanden en de documenten die deze chat maakt, verschijnen hier."

            UiString.YOUR_FILES -> "Je bestanden"

            UiString.FILES_MEDIA -> "Afbeeldingen en audio in deze chat"

            UiString.EARLIER_DOCUMENTS -> "Eerdere documenten in dit project"

            UiString.UPLOAD_NOW -> "Nu uploaden"

            // Each plural branch keeps its own %d and its own noun: 1 gives "1 bestand geüpload."
            // and 5 gives "5 bestanden geüpload.".
            UiString.UPLOAD_NOW_DONE -> "one=%d bestand geüpload.|other=%d bestanden geüpload."

            UiString.UPLOAD_NOW_UNCHANGED -> "Alles is al geüpload."

            UiString.UPLOAD_BUSY -> "Wacht tot het huidige werk klaar is voordat je uploadt."

            UiString.OPEN_FOLDER -> "Map openen"

            UiString.REFRESH_FILES -> "Bestanden vernieuwen"

            UiString.FILE_STATUS_UPLOADED -> "Geüpload"

            UiString.FILE_STATUS_NOT_UPLOADED -> "Nog niet geüpload"

            // The parenthesis explains why a file can be on the server only: it was added from
            // another device.
            UiString.FILE_STATUS_CLOUD_ONLY -> "Alleen op de server (toegevoegd vanaf een ander apparaat)"

            // The %s reads as a lowercase reason, such as FILE_STATUS_REFUSED_SERVER, which gives
            // "Uploaden mislukt: de server heeft het geweigerd". FILE_STATUS_REFUSED_SHORT is the
            // same status without a reason.
            UiString.FILE_STATUS_REFUSED -> "Uploaden mislukt: %s"

            UiString.FILE_STATUS_REFUSED_SHORT -> "Uploaden mislukt"

            UiString.FILE_STATUS_REFUSED_SERVER -> "de server heeft het geweigerd"

            // A lowercase reason fragment. It says files that look like login data are never
            // uploaded, which is why it reads as a rule rather than an error.
            UiString.FILE_STATUS_WITHHELD -> "het lijkt op inloggegevens en wordt nooit geüpload"

            UiString.FILE_STATUS_UNKNOWN -> "Uploadstatus onbekend"

            UiString.FILE_ON_DEVICE -> "Op dit apparaat"

            // The file name goes first and the verb last, Dutch word order: "rapport.pdf
            // verwijderen?" for that name.
            UiString.DELETE_FILE_TITLE -> "%s verwijderen?"

            UiString.DELETE_FILE_BODY -> "Het bestand wordt verwijderd uit de map van deze chat op dit apparaat."

            // This one is an option, while the three notes below describe the server copy in each
            // case: kept for now, deleted within 24 hours of last use, or the only copy, which the
            // delete removes.
            UiString.DELETE_FILE_ALSO_SERVER -> "Ook de kopie op de server verwijderen"

            UiString.DELETE_FILE_SERVER_KEPT_NOTE -> "De kopie op onze server wordt nu niet verwijderd, alleen die op dit apparaat."

            UiString.DELETE_FILE_SERVER_EXPIRES_NOTE ->
                "De kopie op onze server wordt nu niet verwijderd;" +
                " we verwijderen die binnen 24 uur na het laatste gebruik."

            UiString.DELETE_FILE_SERVER_ONLY_NOTE -> "Dit bestand staat alleen op de server; verwijderen haalt het daar weg."

            UiString.FILE_DELETED -> "%s verwijderd."

            UiString.FILE_DELETE_FAILED -> "Kan %s niet verwijderen."

            // Two plain %s slots in order: the file name, then the reason the server copy stayed.
            UiString.FILE_DELETED_SERVER_KEPT -> "%s is verwijderd op dit apparaat. De kopie op de server kon niet worden verwijderd: %s"

            UiString.FILE_ACTIONS -> "Bestandsacties"

            UiString.DOWNLOAD_FILE -> "Downloaden naar dit apparaat"

            UiString.CODE_FILES -> "Bestanden"

            UiString.CODE_DOWNLOAD_ZIP -> "Download .zip"

            UiString.CODE_PREVIEW -> "Paginavoorbeeld"

            UiString.CODE_PREVIEW_NOTE ->
                "Een statisch voorbeeld: scripts, links en externe bestanden staan uit." +
                " Download de bestanden om ze uit te voeren."

            UiString.FILE_STATUS_DOWNLOADING -> "Downloaden…"

            UiString.FILE_DOWNLOADED -> "%s staat nu in je map."

            UiString.FILE_DOWNLOAD_FAILED -> "Kan %s niet downloaden."

            // The plural branches change more than the noun. The relative pronoun is "dat" for one
            // file and "die" for several, so each branch must be edited as a whole sentence.
            UiString.FILES_FETCHED_FROM_SERVER -> "one=%d bestand opgehaald dat je op een ander apparaat hebt toegevoegd.|other=%d bestanden opgehaald die je op een ander apparaat hebt toegevoegd."

            UiString.FILE_DELETED_ELSEWHERE -> "%s is verwijderd op een ander apparaat."

            // %s takes the list of names, and the text ends in a question asking whether to delete
            // the files here too.
            UiString.FILES_DELETED_ON_SERVER ->
                "Op de server uit de bestanden van deze chat verwijderd en daarom" +
                " niet opnieuw verzonden: %s. Ook hier verwijderen?"

            // As in FILES_FETCHED_FROM_SERVER, the branches differ in pronoun and verb: "dat …
            // was" for one, "die … waren" for several.
            UiString.FILES_DELETED_ON_SERVER_REMOVED -> "one=%d bestand hier verwijderd dat op de server was verwijderd.|other=%d bestanden hier verwijderd die op de server waren verwijderd."

            UiString.GO_TO_PROJECT -> "Naar project"

            UiString.CHOOSE_PROJECT_TITLE -> "Welk project?"

            UiString.SKILLS -> "Skills"

            // Describes the two levels: global switches apply to every chat, and a project can
            // override them under the name given by PROJECT_SKILLS.
            UiString.SKILLS_GLOBAL_HINT ->
                "Schakelaars hier gelden voor elke chat." +
                " Een project kan zijn eigen skills aan- of uitzetten onder Projectskills."

            UiString.PROJECT_SKILLS -> "Projectskills"

            // The project name follows a middle dot, the same separator the table uses in other
            // compound labels.
            UiString.PROJECT_SKILLS_TITLE -> "Skills · %s"

            UiString.PROJECT_SKILLS_HINT -> "Schakelaars hier gelden voor elke chat in dit project."

            UiString.PROJECT_FILES_HINT -> "Bestanden van dit project toevoegen, uploaden en openen"

            UiString.PROJECT_CHATS -> "Chats"

            UiString.ALL_FILES -> "Alle bestanden"

            // An empty state with a next step: files appear here once they are added in a chat or
            // project.
            UiString.ALL_FILES_EMPTY ->
                "Nog geen bestanden op dit apparaat." +
                " Voeg bestanden toe in een chat of project, dan verschijnen ze hier."

            // Says this list is per project on this device, and points to a chat's attachment menu
            // for upload status.
            UiString.ALL_FILES_STATUS_NOTE ->
                "Bestanden op dit apparaat, per project." +
                " Het bijlagemenu van een chat laat zien wat is geüpload."

            UiString.CHAT_STATUS_RUNNING -> "Bezig"

            UiString.CHAT_STATUS_FAILED -> "Mislukt"

            UiString.CHAT_STATUS_STOPPED -> "Gestopt"

            UiString.VOICE_DISCARD -> "Opname weggooien"

            UiString.VOICE_STOP_AND_KEEP -> "Stoppen en in het invoerveld zetten"

            UiString.PHASE_COMPLETED -> "Klaar"

            UiString.PHASE_ACTIVE -> "Bezig"

            UiString.PHASE_PENDING -> "Wacht"

            UiString.PHASE_SUSPENDED -> "Wacht op jou"

            UiString.PHASE_REDAFTING -> "Wordt herzien"

            UiString.PHASE_FAILED -> "Mislukt"

            UiString.REQUEST_DID_NOT_FINISH -> "Dit verzoek is niet afgerond"

            UiString.RECONNECT -> "Opnieuw verbinden"

            UiString.DISMISS -> "Sluiten"

            // The ABORT_* texts are a confirmation pair. The awaiting-answers variant warns that
            // the pending questions stop too.
            UiString.ABORT_TITLE -> "Dit verzoek stoppen?"

            UiString.ABORT_BODY -> "Wat al klaar is, blijft bewaard. Je kunt later verdergaan of iets nieuws sturen."

            UiString.ABORT_BODY_AWAITING_ANSWERS ->
                "Hiermee stoppen het verzoek en de vragen." +
                " Je kunt het altijd opnieuw sturen."

            UiString.CANCEL -> "Annuleren"

            UiString.RETRY -> "Opnieuw proberen"

            UiString.RESUME -> "Hervatten"

            UiString.SEND -> "Versturen"

            UiString.APPROVE -> "Goedkeuren"

            UiString.REJECT -> "Afwijzen"

            UiString.CLARIFY -> "Wijziging vragen"

            UiString.STOP -> "Stoppen"

            UiString.BACK -> "Terug"

            UiString.NEXT -> "Volgende"

            // Title for the connection-lost state. The body below promises the work is safe and
            // will resume.
            UiString.CONNECTION_LOST_TITLE -> "Verbinding verbroken"

            UiString.WORKFLOW_DECLINED_TITLE -> "Dit kan deze app niet"

            UiString.CONNECTION_LOST_BODY ->
                "We kunnen de server nu niet bereiken." +
                " Je werk is veilig – we gaan verder zodra de verbinding terug is."

            // Uses an en dash and an ellipsis to show an ongoing reconnect, unlike the fixed
            // CONNECTION_LOST_TITLE.
            UiString.CONNECTION_RECONNECTING -> "Verbinding verbroken – opnieuw verbinden…"

            UiString.CONNECTION_SERVER_ERROR ->
                "Er is een probleem op de server." +
                " We proberen het opnieuw – je werk is veilig."

            UiString.ACTION_SEND_FAILED -> "Versturen is mislukt. Probeer het opnieuw."

            UiString.ACTION_ABORT_FAILED -> "Kan het verzoek niet stoppen. Probeer het opnieuw."

            // Says the app error does not affect the request, which separates it from the run
            // failures further down.
            UiString.INTERNAL_ERROR -> "Er ging iets mis in de app. Je verzoek heeft er geen last van."

            // Names a way out: go back and reopen the chat from the chat list.
            UiString.SESSION_ACCESS_REFUSED ->
                "Deze chat kan niet worden geopend met dit account." +
                " Ga terug en open hem opnieuw vanuit je chats."

            UiString.COMPOSER_PLACEHOLDER -> "Typ of spreek in"

            UiString.COMPOSER_CHOOSE_COMMAND -> "Kies wat je wilt doen"

            // Mode names are menu items. MODE_AUTO spells out "Automatisch", while EFFORT_AUTO
            // uses the short "Auto".
            UiString.MODE_AUTO -> "Automatisch"

            UiString.MODE_SHORT_ANSWER -> "Kort antwoord"

            UiString.MODE_WRITE -> "Uitgebreid schrijven"

            UiString.MODE_BUILD -> "Bouwen"

            UiString.MODE_CHANGE -> "Wijzigen"

            UiString.MODE_FIX -> "Repareren"

            UiString.MODE_DECIDE -> "Beslissen en vergelijken"

            UiString.MODE_BRAINSTORM -> "Brainstormen"

            UiString.MODE_EXPLORE -> "Verkennen en onderzoeken"

            UiString.MODE_DRAW_IMAGE -> "Afbeelding maken"

            // A summary line for the automatic speed setting. EFFORT_NEXT_MESSAGE below puts the
            // chosen speed in its %s slot.
            UiString.EFFORT_AUTO_SUMMARY -> "Kiest de snelheid"

            UiString.EFFORT_NEXT_MESSAGE -> "Volgend bericht: %s"

            UiString.EFFORT_PICKER_TITLE -> "Snelheid"

            UiString.EFFORT_CONTROLS_SHOW -> "Snelheidsinstellingen tonen"

            UiString.EFFORT_CONTROLS_HIDE -> "Snelheidsinstellingen verbergen"

            // %s is a speed name inside typographic quotes. "Plus" is a plan name kept
            // untranslated, as in DAEMON_LINE_RESEARCH_SPEED_NOT_IN_PLAN.
            UiString.EFFORT_SPEED_NEEDS_PLUS -> "‘%s’ is beschikbaar vanaf Plus"

            // The first slot is the requested level and the second the level used: "Grondig" and
            // "Snel" give "Grondig zit niet in je abonnement – in plaats daarvan wordt Snel
            // gebruikt".
            UiString.TIER_CLAMPED -> "%s zit niet in je abonnement – in plaats daarvan wordt %s gebruikt"

            UiString.YOUR_REQUEST -> "Je verzoek"

            UiString.SPEC -> "Specificatie"

            UiString.PLAN -> "Plan"

            UiString.BUILD_THIS_PLAN -> "Dit plan uitvoeren"

            UiString.RESUME_FROM_CHECKPOINT -> "Verdergaan waar het stopte"

            UiString.STOPPED_TITLE -> "Je hebt dit verzoek gestopt"

            UiString.CONTINUE_RUN -> "Doorgaan"

            UiString.DISCARD_RUN -> "Weggooien"

            UiString.RESUMING -> "Hervatten…"

            UiString.FROM_PREVIOUS_RUN -> "uit een eerder verzoek"

            UiString.QUALITY_CHECK -> "Kwaliteitscontrole"

            // The score is out of ten: 8 gives "Kwaliteitscontrole: 8/10". The _ADVISORY form adds
            // "ter indicatie" after an en dash.
            UiString.EVALUATION_SCORE -> "Kwaliteitscontrole: %s/10"

            UiString.EVALUATION_SCORE_ADVISORY -> "Kwaliteitscontrole: %s/10 – ter indicatie"

            UiString.WHATS_NEXT_TITLE -> "Wat nu?"

            UiString.WHATS_NEXT_BODY -> "Kies wat je wilt doen met wat er net is gemaakt."

            UiString.EXPORT_TO_FOLDER -> "Opslaan in mijn bestanden"

            // Object first and verb last in Dutch: "Link" gives "Link kopiëren".
            UiString.COPY_LABEL -> "%s kopiëren"

            UiString.PHASE_POSITION -> "Stap %s van %s"

            UiString.PAYWALL_TITLE -> "Ga verder met een abonnement"

            // A single sentence; it promises one subscription across every device the user signs
            // in on.
            UiString.PAYWALL_SUBTITLE ->
                "Eén abonnement voor alles wat je hier maakt, op elk apparaat waarop je inlogt."

            UiString.PAYWALL_CTA -> "Abonneren"

            UiString.PAYWALL_NOT_NOW -> "Niet nu"

            // Three paywall titles share one opening and differ only after the dash: phone and
            // tablet, computer, or browser.
            UiString.WRITER_PAYWALL_TITLE -> "Afbeeldingen, posts en antwoorden – op je telefoon en tablet."

            UiString.WRITER_PAYWALL_TITLE_DESKTOP -> "Afbeeldingen, posts en antwoorden – op je computer."

            UiString.WRITER_PAYWALL_TITLE_WEB -> "Afbeeldingen, posts en antwoorden – gewoon in je browser."

            // States that plans differ only in usage, that credit is shared between devices, and
            // that short answers cost less than long documents or deep research.
            UiString.WRITER_PAYWALL_USAGE ->
                "Alle abonnementen bieden dezelfde functies en verschillen alleen in inbegrepen gebruik." +
                " Tegoed wordt gedeeld tussen je apparaten." +
                " Een kort antwoord kost minder tegoed dan een lang document of diepgaander onderzoek."

            // Here each literal ends with a trailing space instead of the next one starting with a
            // space. Either way, exactly one space must sit at each join. The text also sets the
            // order of use: plan credit first, then bought credit, which does not expire.
            UiString.WRITER_PAYWALL_RENEWAL ->
                "Wordt maandelijks verlengd tot je opzegt. Het tegoed van je abonnement wordt elke factuurperiode vernieuwd en ongebruikt " +
                "abonnementstegoed gaat niet mee naar de volgende periode. " +
                "Tegoed dat je toevoegt vervalt niet en wordt na het abonnementstegoed gebruikt zolang je een abonnement hebt. " +
                "Geen automatische kosten voor extra verbruik. Tegoed is niet inwisselbaar voor geld."

            UiString.WRITER_PAYWALL_CANCEL_IN_STORE -> "Opzeggen via de store waar je het hebt gekocht."

            // Two slots form a menu path around ">": "Instellingen" and "Abonnement" give
            // "Instellingen > Abonnement". PURCHASE_MANAGE_IN_SETTINGS uses the same two-slot
            // path.
            UiString.WRITER_PAYWALL_CANCEL_IN_SETTINGS -> "Opzeggen kan altijd via %1\$s > %2\$s of via support."

            UiString.CARD_ACTIONS -> "Meer acties"

            UiString.CARD_ACTION_OPEN -> "Openen"

            UiString.CARD_ACTION_COPY -> "Tekst kopiëren"

            UiString.CARD_ACTION_SHARE -> "Delen…"

            // Says a rerun starts from the last save point, not from the beginning.
            UiString.CARD_ACTION_RERUN -> "Herstarten vanaf laatste opslagpunt"

            UiString.NEW_CHAT -> "Nieuwe chat"

            // Warns that the text came in through a link and asks the user to read it before
            // sending.
            UiString.ENTRY_TEXT_FROM_LINK -> "Tekst toegevoegd via een link. Lees hem voordat je verstuurt."

            UiString.OPEN_CHAT -> "Chat openen"

            UiString.EMPTY_CHATS -> "Nog geen chats"

            UiString.CHAT_UNTITLED -> "Nieuwe chat"

            UiString.CHAT_PICK_ONE -> "Kies een chat of begin een nieuwe"

            UiString.CHAT_FILES_ON_OTHER_DEVICE ->
                "Bestanden die je op een ander apparaat hebt toegevoegd, zijn hier nog niet." +
                " Je kunt ze op dit apparaat opnieuw toevoegen."

            UiString.PREVIOUS_CHATS -> "Eerdere chats"

            UiString.MENU -> "Menu"

            UiString.REFRESH -> "Vernieuwen"

            UiString.NEW_PROJECT -> "Nieuw project"

            UiString.EMPTY_PROJECTS -> "Nog geen projecten"

            UiString.FILTER_PROJECTS -> "Projecten filteren"

            // The filter text sits inside typographic quotes: "abc" gives "Geen projecten gevonden
            // voor ‘abc’".
            UiString.NO_PROJECTS_MATCH -> "Geen projecten gevonden voor ‘%s’"

            UiString.PROJECT_EXISTS_TITLE -> "Project bestaat al"

            UiString.CREATE_ANYWAY -> "Toch maken"

            UiString.PROJECT_ACTION_FAILED_TITLE -> "Projectactie mislukt"

            UiString.OK -> "OK"

            UiString.DELETE_PROJECT_TITLE -> "Project verwijderen?"

            UiString.DELETE -> "Verwijderen"

            UiString.PROJECT_NAME_LABEL -> "Projectnaam"

            // %s is a location: "Documenten" gives "Wordt gemaakt in Documenten".
            UiString.PROJECT_LOCATION_NOTICE -> "Wordt gemaakt in %s"

            UiString.USE_EXISTING_FOLDER -> "Bestaande map gebruiken…"

            UiString.USE_DEFAULT_LOCATION -> "Toch de standaardlocatie gebruiken"

            UiString.CREATE -> "Maken"

            UiString.PROJECT_OPTIONS -> "Projectopties"

            UiString.ATTACH -> "Bijvoegen"

            UiString.ATTACH_PHOTOS -> "Foto's"

            UiString.ATTACH_IMAGES -> "Afbeeldingen"

            UiString.ATTACH_CAMERA -> "Camera"

            UiString.ATTACH_FILES -> "Bestanden"

            // Says attaching is blocked while a request runs and available again once it finishes.
            UiString.ATTACH_AFTER_RUN -> "Je kunt bestanden toevoegen zodra het huidige verzoek klaar is."

            UiString.FILE_STATUS_UPLOADING -> "Uploaden…"

            // Four read states for a material: being read, read, partly read, and read when the
            // message is sent.
            UiString.MATERIAL_READ_IN_PROGRESS -> "Wordt gelezen…"

            UiString.MATERIAL_READ_DONE -> "Gelezen"

            UiString.MATERIAL_READ_PARTLY -> "Deels gelezen"

            UiString.MATERIAL_READ_ON_SEND -> "Wordt gelezen bij verzenden"

            UiString.DETACH_FILE -> "%s uit het volgende bericht verwijderen"

            UiString.ASK_ABOUT_FILE -> "Vraag over dit bestand"

            UiString.FILE_WITH_NEXT_MESSAGE -> "Gaat mee met het volgende bericht"

            UiString.FILES_IN_THIS_CHAT -> "Bestanden in deze chat"

            // %s completes a default name for a camera photo: "1" gives "Foto 1".
            UiString.CAMERA_PHOTO_NAME -> "Foto %s"

            // Says the attachment list could not be stored on this device, and asks the user to
            // name the files in the request before reopening the chat.
            UiString.ATTACHMENTS_NOT_SAVED -> "Je bestanden zijn toegevoegd, maar de lijst met bijlagen kon niet op dit apparaat worden opgeslagen. Noem ze in je verzoek voordat je deze chat opnieuw opent."

            UiString.FILES_LOADING -> "Bestanden laden"

            UiString.FILES_EMPTY_TITLE -> "Hier staat nog niets"

            UiString.FILES_LOAD_FAILED_TITLE -> "Bestanden konden niet worden geladen"

            UiString.FILES_LOAD_FAILED_BODY -> "Controleer je verbinding en probeer het opnieuw."

            UiString.FILE_OPEN_FAILED -> "Kan dit bestand niet openen. Vernieuw de lijst en probeer het opnieuw."

            UiString.RUN_FILE_CHANGES -> "Bestandswijzigingen in dit verzoek"

            // The state comes before the middle dot and the file name after it;
            // RUN_FILE_NOT_CHANGED uses the same layout.
            UiString.RUN_FILE_UPDATED -> "Bijgewerkt · %s"

            UiString.RUN_FILE_NOT_CHANGED -> "Niet gewijzigd · %s"

            // The limit of four PNG or JPEG pictures is literal in both branches.
            // SERIES_REFERENCES_LEFT_OUT states a limit of three for a series, so the two limits
            // are kept in separate texts.
            UiString.IMAGE_REFERENCES_LEFT_OUT -> "one=%d bijgevoegd bestand is niet als referentie gebruikt: dat kan alleen met maximaal vier PNG- of JPEG-afbeeldingen.|other=%d bijgevoegde bestanden zijn niet als referentie gebruikt: dat kan alleen met maximaal vier PNG- of JPEG-afbeeldingen."

            UiString.PROJECT_NOT_FOUND -> "Project niet gevonden"

            UiString.GO_BACK -> "Terug"

            UiString.USE_DEFAULT_FOLDER -> "Standaardmap gebruiken"

            UiString.CHOOSE_FOLDER -> "Map kiezen…"

            UiString.FILE_PREVIEW_EMPTY -> "Kies een bestand om het hier te lezen"

            // The ellipsis marks a menu item that opens a confirmation, in contrast to
            // STOP_REQUEST, which has none.
            UiString.STOP_THIS_CHAT -> "Dit verzoek stoppen…"

            // Tells the user that opening the chat resumes where it stopped.
            UiString.LAST_CHAT_FAILED -> "Laatste chat is vroegtijdig gestopt – open hem om verder te gaan waar hij stopte"

            UiString.START_NEW_CHAT -> "Nieuwe chat beginnen"

            UiString.SETTINGS -> "Instellingen"

            UiString.SETTINGS_ACCOUNT -> "Account"

            UiString.SIGN_OUT -> "Uitloggen"

            UiString.SIGN_OUT_CONFIRM_TITLE -> "Uitloggen?"

            // Three sentences describe sign-out: chats stay in the account, this device loses the
            // account's documents and files, and signing in again restores whatever the account
            // still holds.
            UiString.SIGN_OUT_CONFIRM_BODY ->
                "Je chats blijven in je account." +
                " Bij uitloggen worden de documenten en bestanden van dit account van dit apparaat verwijderd;" +
                " als je opnieuw inlogt, komt terug wat je account nog bewaart."

            UiString.SIGNING_IN -> "Je wordt ingelogd…"

            // Says the app keeps trying, so the user is not asked to act.
            UiString.ACCOUNT_CHECK_SLOW -> "Je account bevestigen duurt langer dan normaal – we blijven het proberen."

            // %1$s is whatever could not be reached, so the title reads "X is nu niet bereikbaar"
            // for a name X.
            UiString.SIGN_IN_UNREACHABLE_TITLE -> "%1\$s is nu niet bereikbaar"

            UiString.SIGN_IN_UNREACHABLE_BODY -> "We blijven het proberen."

            UiString.PLANS_LOADING_SLOW -> "De abonnementen laden duurt langer dan normaal – we blijven het proberen."

            UiString.SETTINGS_SUBSCRIPTION -> "Abonnement"

            UiString.MY_SKILLS -> "Mijn skills"

            // Describes skills as knowledge gathered during requests, editable here and switched
            // per project.
            UiString.MY_SKILLS_HINT ->
                "Kennis die de app tijdens je verzoeken heeft opgedaan." +
                " Bewerk die hier en zet die per project aan."

            UiString.MY_SKILLS_PROJECT_HINT ->
                "Skills die hier aanstaan, worden gebruikt door elke nieuwe chat in dit project."

            // The empty state explains how a skill appears: a request that lacks knowledge writes
            // one and stores it here.
            UiString.MY_SKILLS_EMPTY ->
                "Nog geen skills." +
                " Heeft een verzoek kennis nodig die nog ontbreekt," +
                " dan schrijft het een skill en bewaart die hier."

            UiString.MY_SKILLS_LOAD_MORE -> "Meer tonen"

            UiString.SKILLS_TAP_TO_EDIT_TIP ->
                "Tik op een skill om te lezen en te bewerken wat hij weet," +
                " of om hem te verwijderen."

            UiString.SKILL_DELETE_CONFIRM_TITLE -> "Deze skill verwijderen?"

            // Warns that deletion removes the skill from every project and cannot be undone.
            UiString.SKILL_DELETE_CONFIRM_BODY -> "Hij wordt uit elk project verwijderd en kan niet worden hersteld."

            UiString.SKILL_NAME -> "Naam"

            UiString.SKILL_DESCRIPTION -> "Waar hij voor is"

            UiString.SKILL_BODY -> "Instructies"

            UiString.EDIT -> "Bewerken"

            UiString.SAVE -> "Opslaan"

            UiString.LOADING -> "Laden…"

            // %1$s names what failed to start in this browser. The body below reuses the same slot
            // when it suggests a computer.
            UiString.WEB_BOOT_FAILED_TITLE -> "%1\$s kon niet starten in deze browser"

            UiString.WEB_BOOT_FAILED_BODY ->
                "Probeer het opnieuw." +
                " Lukt het nog steeds niet, open %1\$s dan op een computer."

            UiString.WEB_BROWSER_UNSUPPORTED_TITLE -> "Deze browser kan %1\$s niet uitvoeren"

            // The list of browsers is literal, and the only slot is %1$s for what needs the newer
            // browser.
            UiString.WEB_BROWSER_UNSUPPORTED_BODY ->
                "Werk je browser bij of open %1\$s in een recente versie" +
                " van Chrome, Edge, Firefox of Safari."

            UiString.WEB_BROWSER_UPDATE -> "Zo werk je hem bij"

            UiString.WEB_OFFLINE_TITLE -> "Je bent offline"

            // %1$s is the subject of "heeft een internetverbinding nodig", so the same slot value
            // reads as the title of WEB_BOOT_FAILED_TITLE.
            UiString.WEB_OFFLINE_BODY ->
                "%1\$s heeft een internetverbinding nodig." +
                " Maak verbinding en probeer het opnieuw."

            UiString.CHAT_OPEN_FAILED -> "Kan deze chat niet openen. Probeer het opnieuw."

            UiString.RESTORE_PURCHASES -> "Aankopen herstellen"

            UiString.SETTINGS_APPEARANCE -> "Weergave"

            UiString.SETTINGS_WORKFLOW_PICKER -> "Zelf kiezen wat je wilt doen"

            // The quoted menu name has to match COMPOSER_CHOOSE_COMMAND word for word, or the hint
            // would point to a menu the user cannot find.
            UiString.SETTINGS_WORKFLOW_PICKER_HINT ->
                "Toont het menu ‘Kies wat je wilt doen’ boven het berichtveld." +
                " Als dit uit staat, kiest de app voor elk verzoek."

            UiString.SETTINGS_APP_LANGUAGE -> "App-taal"

            UiString.THEME_SYSTEM -> "Systeem"

            UiString.THEME_LIGHT -> "Licht"

            UiString.THEME_DARK -> "Donker"

            UiString.SETTINGS_OUTPUT_LANGUAGE -> "Uitvoertaal"

            UiString.LANGUAGE -> "Taal"

            // The device language name goes in the parentheses: "Nederlands" gives "Apparaattaal
            // (Nederlands)". COUNTRY_DEVICE_DEFAULT uses the same layout.
            UiString.LANGUAGE_DEVICE_DEFAULT -> "Apparaattaal (%s)"

            // This label is quoted inside OUTPUT_LANGUAGE_HINT, so the two have to keep the same
            // words.
            UiString.OUTPUT_LANGUAGE_FOLLOW_MESSAGE -> "Zelfde als je bericht"

            UiString.SETTINGS_COUNTRY -> "Land"

            UiString.COUNTRY_DEVICE_DEFAULT -> "Apparaatregio (%s)"

            // This title is quoted in AFK_CHANGE_FAILED, so a change here needs the same change
            // there.
            UiString.SETTINGS_AWAY_MODE -> "Niet storen met vragen"

            UiString.SETTINGS_ENCRYPTION_KEY -> "Versleutelingssleutel"

            UiString.SETTINGS_LEGAL -> "Over"

            UiString.PRIVACY_POLICY -> "Privacybeleid"

            UiString.TERMS_OF_USE -> "Gebruiksvoorwaarden"

            UiString.CONTACT_SUPPORT -> "Contact met support"

            UiString.SETTINGS_DOWNLOAD_LATEST -> "Nieuwste versie downloaden"

            UiString.SETTINGS_UPDATE_IN_STORE -> "Bijwerken via %s"

            UiString.MANAGE_SUBSCRIPTION -> "Abonnement beheren"

            UiString.SETTINGS_PLAN_AND_CREDITS -> "Abonnement en tegoed"

            // Says payment goes through the store account and that cancelling happens in the
            // store's subscription settings.
            UiString.PAYWALL_AUTO_RENEW_DISCLOSURE ->
                "Abonnementen worden elke maand automatisch verlengd tot je opzegt." +
                " De betaling wordt afgeschreven via je store-account;" +
                " je kunt altijd opzeggen in de abonnementsinstellingen van je store."

            UiString.DELETE_ACCOUNT -> "Account verwijderen"

            UiString.DELETE_ACCOUNT_CONFIRM_TITLE -> "Je account verwijderen?"

            // Lists what deletion removes from the servers, and reminds the user that a store
            // subscription has to be cancelled separately.
            UiString.DELETE_ACCOUNT_CONFIRM_BODY ->
                "Alle chats, documenten, bestanden en skills worden van onze servers verwijderd" +
                " en je inloggegevens worden gewist. Dit kan niet ongedaan worden gemaakt." +
                " Een actief abonnement moet je opzeggen in de instellingen van je store."

            // The word to type stays as the capitalised English DELETE inside the Dutch sentence.
            // This prompt and whatever compares the typed word have to agree on that exact token.
            UiString.DELETE_ACCOUNT_TYPE_TO_CONFIRM -> "Typ DELETE om te bevestigen"

            UiString.DELETE_ACCOUNT_FAILED -> "Het account is niet verwijderd. Controleer je verbinding en probeer het opnieuw."

            UiString.RENAME_CHAT -> "Naam wijzigen"

            UiString.DELETE_CHAT -> "Verwijderen"

            // Says deletion reaches all devices and cannot be undone, which is stronger than the
            // local-only DELETE_FILE_BODY.
            UiString.DELETE_CHAT_CONFIRM_BODY -> "Deze chat en de documenten ervan worden van alle apparaten verwijderd. Dit kan niet ongedaan worden gemaakt."

            UiString.CHAT_NAME -> "Chatnaam"

            UiString.CARD_ACTION_LISTEN -> "Beluisteren"

            // Points to the device's text-to-speech settings, because the failure lies in the
            // device's voice, not the app.
            UiString.SPEECH_READER_UNAVAILABLE -> "De voorleesstem van dit apparaat kon niet starten. Controleer tekst-naar-spraak in de instellingen van het apparaat en probeer het opnieuw."

            UiString.CARD_ACTION_STUDIO_VOICE -> "Studiostem"

            UiString.CARD_ACTION_SONG -> "Er een liedje van maken"

            UiString.CARD_ACTION_REPORT -> "Melden"

            // The AI meta labels each end in a %s slot: a speed after the middle dot, the
            // resources used, or a duration.
            UiString.ANSWER_GO_DEEPER -> "Verder uitdiepen · %s"

            UiString.ANSWER_META_USED -> "Gebruikt: %s"

            UiString.ANSWER_META_TOOK -> "Duur: %s"

            UiString.REPORT_TITLE -> "Inhoud melden"

            // Promises that every report is reviewed; the reason options follow as
            // REPORT_REASON_*.
            UiString.REPORT_BODY -> "Wat is er mis? We bekijken elke melding."

            UiString.REPORT_REASON_OFFENSIVE -> "Beledigend of haatdragend"

            UiString.REPORT_REASON_HARMFUL -> "Schadelijk of gevaarlijk"

            UiString.REPORT_REASON_SEXUAL -> "Seksuele inhoud"

            UiString.REPORT_REASON_FALSE -> "Onjuist of misleidend"

            UiString.REPORT_REASON_OTHER -> "Iets anders"

            UiString.REPORT_NOTE -> "Details (optioneel)"

            UiString.REPORT_SEND -> "Melding versturen"

            UiString.REPORT_SENT -> "Bedankt. We bekijken het."

            UiString.REPORT_FAILED -> "De melding is niet verstuurd. Probeer het opnieuw."

            UiString.CREATE_SONG -> "Liedje maken"

            // Audio progress lines: preparing, composing or reading, saving, then ready. Each line
            // that is still in progress ends with an ellipsis.
            UiString.AUDIO_PREPARING_SONG -> "Je liedje wordt voorbereid…"

            UiString.AUDIO_PREPARING_NARRATION -> "Het voorlezen wordt voorbereid…"

            UiString.AUDIO_COMPOSING -> "Je liedje wordt gecomponeerd…"

            UiString.AUDIO_READING -> "Wordt voorgelezen…"

            UiString.AUDIO_SAVING -> "Audio wordt opgeslagen…"

            UiString.AUDIO_SONG_READY -> "Liedje klaar"

            UiString.AUDIO_NARRATION_READY -> "Voorleesversie klaar"

            UiString.AUDIO_STOPPED -> "Gestopt"

            UiString.AUDIO_INTERRUPTED -> "Maken onderbroken"

            UiString.AUDIO_NEEDS_ATTENTION -> "Audio heeft je aandacht nodig"

            UiString.AUDIO_STOP -> "Stoppen"

            UiString.AUDIO_PLAY -> "Afspelen"

            UiString.AUDIO_PAUSE -> "Pauzeren"

            UiString.AUDIO_SHARE -> "Delen"

            UiString.AUDIO_RETRY_SAVING -> "Opnieuw opslaan"

            // Offers sharing or another app as the way out when the device cannot play the clip.
            UiString.AUDIO_PLAY_ELSEWHERE -> "Dit apparaat kan deze clip hier niet afspelen. Deel hem of open hem in een andere app."

            UiString.AUDIO_PLAY_FAILED -> "Deze clip kon niet worden afgespeeld. Deel hem of open hem in een andere app."

            UiString.SONG_STYLE_LABEL -> "Stijl, sfeer, instrumenten"

            UiString.SONG_LYRICS_LABEL -> "Songtekst (optioneel)"

            UiString.SONG_LENGTH -> "Lengte: %s"

            UiString.SONG_CREATE -> "Maken"

            UiString.LISTEN_TITLE -> "Voorlezen"

            // The character count goes in %s before the period: 5000 gives "Tekens: 5000.".
            UiString.LISTEN_CHARACTERS -> "Tekens: %s."

            // The part read comes first and the total second: 5000 and 12000 give "Leest de eerste
            // 5000 van 12000 tekens voor.".
            UiString.LISTEN_CHARACTERS_PARTIAL -> "Leest de eerste %s van %s tekens voor."

            UiString.LISTEN_VOICE_LABEL -> "Stem (optioneel): beschrijf hem in woorden"

            // A sample description shown as a placeholder. It only shows the kind of wording the
            // voice field takes.
            UiString.LISTEN_VOICE_PLACEHOLDER -> "warme oudere vrouw, rustig, zacht Brits accent"

            UiString.LISTEN_START -> "Beluisteren"

            // Asks for a refresh and a retry, because the service is missing on the server rather
            // than failing for this request.
            UiString.AUDIO_UNAVAILABLE -> "Audio is nog niet beschikbaar op de server. Vernieuw en probeer het opnieuw."

            UiString.AUDIO_FAILED -> "De audio kon niet worden afgerond. Probeer het opnieuw."

            UiString.CREATE_IMAGE -> "Afbeelding maken"

            // Picture progress lines follow the audio pattern: preparing, creating, saving, ready,
            // stopped or interrupted.
            UiString.IMAGE_PREPARING -> "Je afbeelding wordt voorbereid…"

            UiString.IMAGE_CREATING -> "Je afbeelding wordt gemaakt…"

            UiString.IMAGE_SAVING -> "Je afbeelding wordt opgeslagen…"

            UiString.IMAGE_READY -> "Afbeelding klaar"

            UiString.IMAGE_STOPPED -> "Gestopt"

            UiString.IMAGE_INTERRUPTED -> "Maken onderbroken"

            UiString.IMAGE_NEEDS_ATTENTION -> "Afbeelding maken heeft je aandacht nodig"

            UiString.IMAGE_OPEN -> "Afbeelding openen"

            UiString.UPLOAD_ADDING_FILES -> "Je bestanden worden toegevoegd…"

            UiString.UPLOAD_STOP -> "Upload stoppen"

            // Each REDIRECT_* line says what the message looks like and where it went: a picture
            // in the chat, or the song maker or reader opened with the user's text.
            UiString.REDIRECT_IMAGE -> "Dat klinkt als een afbeelding – die wordt hier in de chat getekend."

            UiString.REDIRECT_SONG -> "Dat klinkt als een liedje, dus de liedjesmaker staat open met jouw tekst."

            UiString.REDIRECT_SPEECH -> "Dat klinkt als iets om naar te luisteren, dus Voorlezen staat open met jouw tekst."

            // Says software is written about but not built, which separates it from the image,
            // song and speech redirects.
            UiString.REDIRECT_CODER -> "Kvinta schrijft over software (plannen, specificaties en uitleg), maar bouwt die niet."

            UiString.REDIRECT_OPEN_SONG -> "Liedjesmaker openen"

            UiString.REDIRECT_OPEN_SPEECH -> "Voorlezen openen"

            // %s takes a mode name: "Kort antwoord" gives "Toch versturen als Kort antwoord".
            UiString.REDIRECT_RUN_ANYWAY -> "Toch versturen als %s"

            // Three sentences suggesting a new chat for a new topic. The last gives the reason:
            // without this chat's history it runs faster and costs less.
            UiString.REDIRECT_NEW_TOPIC ->
                "Dit lijkt een nieuw onderwerp." +
                " Een nieuwe chat ervoor starten?" +
                " Zonder de geschiedenis van deze chat gaat het sneller en goedkoper."

            UiString.REDIRECT_KEEP_HERE -> "Hier houden"

            UiString.RUN_KEEP_ALIVE -> "Bezig met je verzoek…"

            // 1 gives "1 vraag beantwoord" and 4 gives "4 vragen beantwoord"; only the noun
            // changes between the branches.
            UiString.QUIZ_ANSWERED_TITLE -> "one=%d vraag beantwoord|other=%d vragen beantwoord"

            // Two slots joined by an em dash, the question and then its answer.
            UiString.QUIZ_ANSWER_PAIR -> "%s — %s"

            // The current question first, then the total: 2 and 5 give "Vraag 2 van 5".
            UiString.QUIZ_QUESTION_POSITION -> "Vraag %s van %s"

            UiString.QUIZ_UNANSWERED_ERROR -> "Kies een antwoord of schrijf je eigen antwoord om door te gaan."

            UiString.QUIZ_CUSTOM_PLACEHOLDER -> "Typ je eigen antwoord"

            UiString.QUIZ_OPTIONAL_DETAIL -> "Optioneel"

            UiString.QUIZ_RECOMMENDED -> "Aanbevolen"

            UiString.QUIZ_REQUIRED -> "Verplicht"

            UiString.QUIZ_OWN_ANSWER -> "Mijn eigen antwoord…"

            UiString.QUIZ_OWN_ANSWER_BELOW -> "Typ je antwoord hieronder"

            // The user's typed answer follows the colon: "morgen" gives "Je antwoord: morgen".
            UiString.QUIZ_OWN_ANSWER_TYPED -> "Je antwoord: %s"

            UiString.QUIZ_CHOOSE_ANY -> "Kies alles wat van toepassing is"

            UiString.QUIZ_INCLUDE -> "Opnemen"

            UiString.QUIZ_LEAVE_OUT -> "Weglaten"

            UiString.QUIZ_OPTION_PROGRESS -> "Optie %s van %s"

            UiString.QUIZ_CHOSEN -> "Gekozen: %s"

            UiString.QUIZ_SHOW_ALL -> "Alle opties"

            UiString.COMPOSER_ANSWERING -> "Antwoord op: %s"

            UiString.COMPOSER_ANSWER_HINT -> "Typ je antwoord…"

            // The parenthesis says skipping uses the recommended answer, which QUIZ_TAKEN_BY_SKIP
            // later reports.
            UiString.QUIZ_SKIP_RECOMMENDED -> "Overslaan (aanbeveling gebruiken)"

            UiString.QUIZ_SKIP -> "Overslaan"

            UiString.QUIZ_UNDO -> "Ongedaan maken"

            UiString.QUIZ_ANSWERED -> "Antwoord: %s"

            UiString.QUIZ_SKIPPED -> "Overgeslagen"

            UiString.QUIZ_SWIPE_HINT -> "Veeg de kaart of tik op een antwoord"

            UiString.QUIZ_WAITING -> "We wachten op je antwoord"

            UiString.QUIZ_ANSWER_NOW -> "Antwoorden"

            UiString.QUIZ_YOUR_ANSWERS -> "Je antwoorden"

            // Marks an answer that was not chosen by the user but taken from the recommendation
            // when they skipped.
            UiString.QUIZ_TAKEN_BY_SKIP -> "Aanbevolen, gekozen bij overslaan"

            UiString.QUIZ_NOT_ANSWERED -> "Geen antwoord"

            // The slots are a verb-phrase object and its value: "Kleur" and "Blauw" give "Kleur
            // kiezen: Blauw".
            UiString.QUIZ_CHOOSE_ACTION -> "%1\$s kiezen: %2\$s"

            UiString.QUIZ_PUT_AWAY -> "Vragen verbergen"

            UiString.RUN_COMPLETE -> "Verzoek klaar"

            UiString.REJECT_RESULTS_TITLE -> "Deze resultaten afwijzen?"

            // Says rejecting hides the spec and plan in the chat but keeps the files for checking.
            UiString.REJECT_RESULTS_BODY -> "De specificatie en het plan worden in de chat verborgen. De bestanden blijven beschikbaar ter controle."

            UiString.REJECT_RESULTS -> "Resultaten afwijzen"

            UiString.PLAN_IT -> "Plannen"

            UiString.UPDATE_REQUIRED_TITLE -> "Update vereist"

            UiString.UPDATE_REQUIRED_BODY -> "Deze versie van de app is te oud om verbinding te maken met de server. Werk de app bij om door te gaan."

            // %s is the minimum app version, placed after the ≥ sign.
            UiString.UPDATE_REQUIRED_MIN_VERSION -> "Vereist appversie ≥ %s"

            UiString.USE_DIFFERENT_ACCOUNT -> "Ander account gebruiken"

            UiString.EMAIL -> "E-mail"

            UiString.PASSWORD -> "Wachtwoord"

            UiString.FORGOT_PASSWORD -> "Wachtwoord vergeten?"

            // %s is the address the code went to, placed after "op".
            UiString.CHECK_YOUR_EMAIL -> "Bekijk je e-mail op %s"

            UiString.ONE_TIME_CODE -> "Eenmalige code"

            UiString.SEND_NEW_CODE -> "Nieuwe code sturen"

            UiString.CHANGE_EMAIL -> "E-mailadres wijzigen"

            UiString.USE_EMAIL_CODE -> "Liever een e-mailcode gebruiken"

            UiString.USE_PASSWORD -> "Liever je wachtwoord gebruiken"

            UiString.CONTINUE_WITH_GOOGLE -> "Doorgaan met Google"

            UiString.SIGN_IN_WITH_APPLE -> "Inloggen met Apple"

            // %s is the sign-in provider's name; the text offers e-mail sign-in as the fallback.
            UiString.SIGN_IN_PROVIDER_FAILED -> "Inloggen met %s is niet gelukt. Probeer het opnieuw of log in met je e-mailadres."

            UiString.BACK_TO_SIGN_IN -> "Terug naar inloggen"

            // The six-digit code length is literal here and in SIGN_UP_CODE_SENT, so a change to
            // the code length must edit both.
            UiString.PASSWORD_RESET_INTRO -> "We mailen je een code van 6 cijfers om een nieuw wachtwoord in te stellen."

            UiString.NEW_PASSWORD -> "Nieuw wachtwoord"

            UiString.OFFLINE_TITLE -> "Kan de server niet bereiken"

            UiString.OFFLINE_RETRY_EXHAUSTED -> "Nog steeds geen antwoord van de server. Tik op Opnieuw proberen."

            UiString.OFFLINE_LAST_SPEC -> "Specificatie: %s"

            UiString.SERVER_STARTING_TITLE -> "Bezig met opstarten…"

            // States a wait of at most one minute, and says the app connects by itself once the
            // server is ready.
            UiString.SERVER_STARTING_BODY -> "De server start op. Dit duurt maximaal een minuut; we maken verbinding zodra hij klaar is."

            // The seconds go before the "s" unit: 10 gives "Automatisch opnieuw proberen over 10
            // s".
            UiString.OFFLINE_RETRYING_IN -> "Automatisch opnieuw proberen over %s s"

            // Says cached content is shown and changes sync once the device is back online.
            UiString.OFFLINE_SHOWING_CACHED -> "Opgeslagen inhoud wordt getoond. Wijzigingen worden gesynchroniseerd zodra je weer online bent."

            UiString.PROJECT_FOLDER -> "Projectmap"

            UiString.CHANGE_FOLDER -> "Map wijzigen"

            UiString.NO_FOLDER_PICKED -> "Nog geen map gekozen voor dit project"

            UiString.PICK_FOLDER -> "Map kiezen"

            UiString.FOLDER_EMPTY -> "Deze map is leeg"

            UiString.COPY_TO_CLIPBOARD -> "Naar klembord kopiëren"

            UiString.NO_DOCUMENT_DATA -> "Hier is nog niets te zien"

            UiString.YOUR_COPY -> "Jouw kopie"

            UiString.SERVER_COPY -> "Kopie op de server"

            UiString.CONTENT -> "Inhoud"

            UiString.SHORTCUTS -> "Snelkoppelingen"

            UiString.OPEN_FULL_SETTINGS -> "Alle instellingen openen"

            UiString.CUT -> "Knippen"

            UiString.COPY -> "Kopiëren"

            UiString.PASTE -> "Plakken"

            UiString.PUBLIC_KEY_FINGERPRINT -> "Vingerafdruk van de openbare sleutel"

            UiString.RE_REGISTER -> "Opnieuw registreren"

            UiString.FINGERPRINT_COPIED -> "Vingerafdruk gekopieerd"

            UiString.DEVICE_KEY_REGISTERED -> "Apparaatsleutel geregistreerd"

            UiString.RE_REGISTER_TITLE -> "Deze apparaatsleutel opnieuw registreren?"

            // Says re-registering sends the existing public key again and leaves the private key
            // on the device unchanged.
            UiString.RE_REGISTER_BODY -> "Hiermee wordt de bestaande openbare sleutel van dit apparaat opnieuw naar de server gestuurd. De privésleutel op dit apparaat wordt niet vervangen."

            UiString.HOOKS -> "Hooks"

            UiString.NO_HOOKS_FOUND -> "Geen hooks gevonden"

            // The kind goes in parentheses, then the message: "netwerk" and "time-out" give "Fout
            // (netwerk): time-out".
            UiString.ERROR_WITH_KIND -> "Fout (%s): %s"

            UiString.WORKING -> "Bezig…"

            // The SOURCE_REJECTED_* texts start in lowercase, so they read as reasons after a file
            // name and a colon.
            UiString.SOURCE_REJECTED_NO_EXTENSION -> "geen bestandsextensie, dus het type kan niet worden bepaald"

            // %s is a file type: "Pages" gives "Pages-bestanden kunnen hier niet worden gelezen –
            // …". The hyphen joins the type to "bestanden" as a Dutch compound.
            UiString.SOURCE_REJECTED_EXPORT_NEEDED -> "%s-bestanden kunnen hier niet worden gelezen – exporteer het als PDF of Word (.docx) en voeg dat toe"

            UiString.SOURCE_REJECTED_UNREADABLE -> "%s-bestanden kunnen niet worden gelezen"

            UiString.IMPORT_NOTHING_TO_ADD -> "Niets om toe te voegen."

            // The plural branches contain whole sentences, and the %d sits in the middle of each.
            UiString.IMPORT_COULD_NOT_ADD_COUNT -> "one=Kan %d bestand niet toevoegen.|other=Kan %d bestanden niet toevoegen."

            UiString.IMPORT_ADDED_ONE -> "%s toegevoegd."

            UiString.IMPORT_ADDED_COUNT -> "one=%d bestand toegevoegd.|other=%d bestanden toegevoegd."

            // This fragment ends in a semicolon and pairs with IMPORT_NOT_ADDED_PARTIAL_COUNT.
            // Read together, 3 and 2 give "3 bestanden toegevoegd; 2 konden niet worden
            // toegevoegd.".
            UiString.IMPORT_ADDED_PARTIAL_COUNT -> "one=%d bestand toegevoegd;|other=%d bestanden toegevoegd;"

            UiString.IMPORT_NOT_ADDED_PARTIAL_COUNT -> "one=%d kon niet worden toegevoegd.|other=%d konden niet worden toegevoegd."

            UiString.IMPORT_SKIPPED_PACKAGE -> "%s is een Pages-, Numbers- of Keynote-document – exporteer het als PDF of Word en voeg dat toe."

            // The first slot is the file name and the second a formatted size: "video.mov" and "25
            // MB" give "video.mov: groter dan de 25 MB die je abonnement per bestand toestaat.".
            UiString.IMPORT_SKIPPED_TOO_LARGE -> "%s: groter dan de %s die je abonnement per bestand toestaat."

            // Same two slots, but the size is the total a chat can hold, not the limit per file.
            UiString.IMPORT_SKIPPED_OVER_BUDGET -> "%s is weggelaten: samen zijn de gekozen bestanden groter dan de %s die een chat kan bevatten."

            // A general "name: reason." shape. IMPORT_SKIPPED_NOT_READ is a lowercase reason that
            // fits the second slot.
            UiString.IMPORT_SKIPPED_REASON -> "%s: %s."

            UiString.IMPORT_SKIPPED_NOT_READ -> "het bestand kon niet worden gelezen"

            // %d needs an integer, while the larger units take %s. Those therefore receive a
            // number already formatted, possibly with a decimal comma such as "1,5".
            UiString.FILE_SIZE_BYTES -> "%d B"

            UiString.FILE_SIZE_KB -> "%s KB"

            UiString.FILE_SIZE_MB -> "%s MB"

            UiString.FILE_SIZE_GB -> "%s GB"

            // Says the last state of an earlier picture or audio was not saved locally, and points
            // to Files after reopening.
            UiString.MEDIA_HISTORY_NOT_SAVED ->
                "De laatste status van een eerdere afbeelding of audio kon niet op dit apparaat worden opgeslagen." +
                " Zoek het na het heropenen van de chat onder Bestanden."

            // Says earlier answers stay on screen only while the chat remains open.
            UiString.RUN_HISTORY_NOT_SAVED ->
                "Eerdere antwoorden in deze chat konden niet op dit apparaat worden opgeslagen." +
                " Ze blijven op het scherm staan zolang je de chat openhoudt."

            UiString.SESSION_HISTORY_UNREADABLE -> "De opgeslagen chatgeschiedenis kon op dit apparaat niet worden gelezen."

            UiString.DRAFT_UNREADABLE -> "Het opgeslagen concept kon op dit apparaat niet worden gelezen."

            // Asks the user to name the files in the request, since the attachment selection could
            // not be restored.
            UiString.ATTACHMENTS_NOT_RESTORED -> "De selectie van bijgevoegde bestanden kon niet worden hersteld. Noem de bestanden in je verzoek."

            UiString.DRAFT_NOT_SAVED -> "Je concept kon op dit apparaat niet worden opgeslagen. Houd deze chat open."

            UiString.HISTORY_UNREADABLE_BEFORE_REVISING -> "De opgeslagen geschiedenis kon niet worden gelezen. Houd deze chat open terwijl je iets herziet."

            UiString.ACCOUNT_CHANGED_BEFORE_HISTORY_SAVED -> "Het ingelogde account is gewijzigd voordat de chatgeschiedenis kon worden opgeslagen."

            UiString.ACCOUNT_CHANGED -> "Het ingelogde account is gewijzigd."

            UiString.FILE_DOWNLOAD_RETRY -> "Dit bestand kon niet worden gedownload. Vernieuw Bestanden en probeer het opnieuw."

            // Asks the user to check that the project folder still exists, since that is the
            // likely cause named in the text.
            UiString.PROJECT_FOLDER_NOT_READY -> "We konden je projectmap niet klaarzetten. Controleer of hij nog bestaat en probeer het opnieuw."

            UiString.FILES_LOCAL_CHECK_FAILED -> "De bestanden op dit apparaat konden niet worden gecontroleerd."

            UiString.FILES_NOTHING_UPLOADED -> "Nog niets geüpload voor deze chat."

            UiString.FILES_SERVER_CHECK_FAILED -> "Kon de server niet vragen welke bestanden hij heeft."

            // Said while waiting for a device able to build; VERIFY_CLAIM_FAILED says no local
            // build was started.
            UiString.VERIFY_WAITING_FOR_DEVICE -> "Wachten op een apparaat dat dit kan bouwen…"

            UiString.VERIFY_CLAIM_FAILED -> "Kon de buildopdracht niet bevestigen. Er is geen lokale build gestart."

            UiString.IMPORT_FAILED -> "Kan je bestanden niet toevoegen."

            // Says the request no longer exists and that the app goes back to the project.
            UiString.SESSION_GONE -> "Dit verzoek bestaat niet meer – terug naar het project."

            UiString.REPLY_SENT -> "Verstuurd"

            UiString.RUN_REVISING -> "Wordt herzien…"

            UiString.UPLOAD_FAILED_CONTINUING -> "Je bestanden konden niet worden geüpload – we gaan verder zonder."

            // %s names what did not start: "Onderzoek" gives "…, dus Onderzoek is niet gestart.
            // Probeer het opnieuw.".
            UiString.UPLOAD_FAILED_NOT_STARTED -> "Je bestanden konden niet worden geüpload, dus %s is niet gestart. Probeer het opnieuw."

            UiString.RESUME_RESTARTED -> "Het eerdere verzoek kon niet worden voortgezet, dus het is opnieuw gestart."

            // Gives the 24-hour file retention as the reason for the restart, the same figure as
            // PRIVACY_KEEP_FILES.
            UiString.RESUME_FILES_EXPIRED ->
                "Het eerdere werk is opnieuw gestart vanuit je verzoek," +
                " omdat we onze kopieën van je bestanden binnen 24 uur na hun laatste gebruik verwijderen."

            // The reason follows the dash in lowercase, and the RESUME_REASON_* fragments below
            // fit there. The closing clause promises that files and answers are kept.
            UiString.RESUME_FAILED_WITH_REASON -> "Kon niet verdergaan waar het verzoek stopte – %s. Stuur je verzoek opnieuw om opnieuw te beginnen; je bestanden en antwoorden blijven bewaard."

            UiString.RESUME_REASON_NOT_REPLAYABLE -> "de opgeslagen voortgang van dit verzoek kan niet worden gebruikt om verder te gaan"

            UiString.RESUME_REASON_ALREADY_ENDED -> "het was al beëindigd"

            UiString.RESUME_FAILED -> "Kan dit verzoek niet hervatten."

            UiString.RUN_STOPPING -> "Stoppen…"

            UiString.QUIZ_CHANGED -> "De vragen zijn gewijzigd. Bekijk de huidige vragen voordat je verstuurt."

            UiString.QUIZ_REQUIRED_UNANSWERED -> "Beantwoord elke verplichte vraag voordat je verstuurt."

            UiString.QUIZ_FILES_STILL_UPLOADING -> "Je bestanden worden nog geüpload. Verstuur opnieuw zodra de upload klaar is."

            UiString.QUIZ_SUBMIT_TIMED_OUT -> "Het versturen van je antwoorden duurde te lang – probeer het zo opnieuw."

            UiString.QUIZ_SUBMIT_FAILED -> "Je antwoorden zijn niet aangekomen – probeer het opnieuw."

            UiString.QUIZ_SUBMIT_FAILED_WITH_DETAIL -> "Je antwoorden zijn niet aangekomen: %s"

            UiString.FILE_OPEN_TRY_DOWNLOAD -> "Kan dit bestand niet openen. Probeer het opnieuw te downloaden."

            UiString.FILE_SYNC_FAILED -> "Bestandssynchronisatie is niet voltooid: %s"

            UiString.FILE_SYNC_RESULTS_ON_SERVER -> "de resultaten blijven op de server"

            UiString.CONTINUE_PREVIOUS_WORK -> "Eerder werk voortzetten"

            // %s is a command or mode that starts a build. "/think" is a literal command suggested
            // as the alternative that runs on this device.
            UiString.BUILD_NEEDS_DESKTOP ->
                "%s start een build, en dat gebeurt op desktop." +
                " Op dit apparaat kun je wel onderzoek doen, specificaties schrijven en plannen maken – probeer /think."

            // Each branch keeps its %d: 1 gives "1 bestand geüpload" and 7 gives "7 bestanden
            // geüpload".
            UiString.SEED_UPLOADED_COUNT -> "one=%d bestand geüpload|other=%d bestanden geüpload"

            // Joins a count line and a lowercase problem fragment, such as one of the
            // MIRROR_SEED_* texts, with an en dash and a closing period.
            UiString.SEED_UPLOADED_WITH_PROBLEM -> "%s – %s."

            // The branches are worded differently. With 1 the sentence keeps the count, and with 3
            // it reads "Geen van de 3 bestanden in die map kon worden geüpload – …". Both end by
            // saying the request sees only the text.
            UiString.SEED_NONE_UPLOADED_COUNT -> "one=%d bestand in die map kon niet worden geüpload – het werd tegengehouden, geweigerd of heeft een type dat niet kan worden gelezen. Het verzoek ziet alleen je tekst.|other=Geen van de %d bestanden in die map kon worden geüpload – ze werden tegengehouden, geweigerd of hebben een type dat niet kan worden gelezen. Het verzoek ziet alleen je tekst."

            // The slash is part of the literal, so the argument is the bare command name: "think"
            // gives "Typ wat je wilt voordat je /think verstuurt.".
            UiString.COMMAND_NEEDS_PROMPT -> "Typ wat je wilt voordat je /%s verstuurt."

            // The first slot is the unknown command after the slash, and the second a list of
            // commands to try.
            UiString.COMMAND_UNKNOWN -> "/%s kan deze app niet. Probeer: %s"

            UiString.RESUME_NEEDS_DESKTOP ->
                "Dit verzoek is gestopt bij een stap die een build nodig heeft, dus het moet op desktop worden hervat." +
                " Onderzoek, specificaties en plannen kun je hier gewoon hervatten."

            UiString.COMMAND_DISPATCHED -> "/%s verstuurd"

            UiString.COMMAND_SENT_STARTING -> "/%s verstuurd – wordt gestart…"

            // The plural branches differ in "skill" and "skills"; the surrounding words stay the
            // same.
            UiString.SKILLS_SAVED_COUNT -> "one=Klaar – %d nieuwe skill bewaard voor de volgende keer|other=Klaar – %d nieuwe skills bewaard voor de volgende keer"

            UiString.FILES_SYNCED_BACK_COUNT -> "one=%d bestand gesynchroniseerd met de projectmap|other=%d bestanden gesynchroniseerd met de projectmap"

            // Three short sentences: building is unavailable, the plan is saved, and research,
            // specs and plans still work.
            UiString.IMPLEMENTATION_UNAVAILABLE ->
                "Bouwen is hier nog niet beschikbaar." +
                " Je plan is opgeslagen." +
                " Onderzoek, specificaties en plannen werken allemaal."

            UiString.CONTINUE_FAILED -> "Doorgaan mislukt: %s"

            UiString.COMMAND_DID_NOT_GO_THROUGH -> "Het is niet gelukt. Probeer het opnieuw of controleer je verbinding."

            // Says the message may not have arrived but is still in the field, so resending is
            // offered with SEND_AGAIN.
            UiString.SEND_OUTCOME_UNKNOWN ->
                "Je bericht is misschien niet bij de server aangekomen." +
                " Het staat er nog, dus je kunt het opnieuw versturen."

            UiString.SEND_AGAIN -> "Opnieuw versturen"

            // The Dutch text lives in PolicyMessages, shared with code outside this file, so edit
            // it there.
            UiString.STANCE_DECLINED -> PolicyMessages.stanceDeclined(Language.DUTCH)

            UiString.RUN_ALREADY_ACTIVE -> "Er loopt nog iets in deze chat of in een andere chat van je. Open of stop het en begin dan iets nieuws."

            UiString.RUN_ACTIVE_HERE -> "Deze chat is nog bezig. Wacht of stop hem en verstuur dan."

            // The chat name sits in typographic quotes: "Offerte" gives "Er wordt nog gewerkt in
            // ‘Offerte’. …".
            UiString.RUN_ACTIVE_IN_CHAT -> "Er wordt nog gewerkt in ‘%s’. Wacht of stop het daar en verstuur dan."

            // Five stage names in the order a run goes through: understanding, researching,
            // writing, checking, finishing.
            UiString.RUN_STAGE_UNDERSTANDING -> "Begrijpen"

            UiString.RUN_STAGE_RESEARCHING -> "Onderzoeken"

            UiString.RUN_STAGE_WRITING -> "Schrijven"

            UiString.RUN_STAGE_CHECKING -> "Controleren"

            UiString.RUN_STAGE_FINISHING -> "Afronden"

            UiString.RUN_STEP_PLANNING -> "Plannen"

            UiString.RUN_STEP_READY_TO_READ -> "Klaar om te lezen"

            UiString.RUN_STEP_CHECKING_SOURCES -> "Bronnen controleren…"

            // Lowercase so it can follow another label: 2 and 5 give "sectie 2 van 5".
            UiString.RUN_STEP_SECTION -> "sectie %1\$s van %2\$s"

            // Verb-noun phrases with a plural noun: 1 gives "1 website doorzoeken" and 3 gives "3
            // websites doorzoeken".
            UiString.WEB_SOURCES_SEARCHING -> "one=%d website doorzoeken|other=%d websites doorzoeken"

            UiString.WEB_SOURCES_READING -> "one=%d website lezen|other=%d websites lezen"

            // The queue position takes the Dutch ordinal suffix "e" straight after the slot: 3
            // gives "Wachten op een vrije plek · 3e in de rij".
            UiString.RUN_QUEUED -> "Wachten op een vrije plek · %se in de rij"

            // The base warning has no closing period, because BUDGET_WARNING_WITH_FIX adds a fix
            // and the period after it.
            UiString.BUDGET_WARNING -> "Dit verzoek heeft misschien meer nodig dan er in je abonnement over is, dus het kan stoppen voordat het klaar is"

            // The warning goes in the first slot and a lowercase fix in the second. With
            // BUDGET_FIX_TOP_UP it reads "… klaar is – vul je tegoed aan.".
            UiString.BUDGET_WARNING_WITH_FIX -> "%s – %s."

            // The BUDGET_FIX_* fragments start in lowercase and have no final period, so they can
            // go into BUDGET_WARNING_WITH_FIX or pair up in BUDGET_FIX_EITHER.
            UiString.BUDGET_FIX_LIGHTER_EFFORT -> "kies een hogere snelheid"

            UiString.BUDGET_FIX_TOP_UP -> "vul je tegoed aan"

            UiString.BUDGET_FIX_WAIT_FOR_RENEWAL -> "wacht tot je abonnement wordt verlengd"

            UiString.BUDGET_FIX_CHANGE_PLAN -> "stap over op een groter abonnement"

            // Joins two fixes with "of": TOP_UP and WAIT_FOR_RENEWAL give "vul je tegoed aan of
            // wacht tot je abonnement wordt verlengd".
            UiString.BUDGET_FIX_EITHER -> "%s of %s"

            UiString.SESSION_TERMINAL_COMPLETE -> "Klaar"

            UiString.SESSION_TERMINAL_EXPIRED -> "Verlopen"

            // Lowercase chip labels, set apart from the file name they annotate.
            UiString.FILE_CHIP_DELIVERABLE -> "resultaat"

            UiString.FILE_CHIP_IN_REVIEW -> "wordt nog gecontroleerd"

            UiString.QUIZ_SUBMIT_ANSWERS -> "Antwoorden versturen"

            // Done count first, then total: 3 and 8 give "3/8 taken".
            UiString.ACTIVITY_TASKS_PROGRESS -> "%s/%s taken"

            UiString.ACTIVITY_FABRICATING_SKILLS -> "Ontbrekende skills worden voorbereid…"

            UiString.ACTIVITY_PERMISSION_REQUIRED -> "Toestemming nodig – wacht op goedkeuring"

            UiString.ACTIVITY_WAITING_FOR_INPUT -> "Wacht op input…"

            // The round number goes inside the parentheses: 2 gives "Concept wordt herzien (ronde
            // 2)…".
            UiString.ACTIVITY_REVISING_PASS -> "Concept wordt herzien (ronde %s)…"

            UiString.ACTIVITY_RETRYING -> "Opnieuw proberen na een probleem…"

            UiString.ACTIVITY_COMMAND_REFUSED -> "Opdracht geweigerd: %s"

            UiString.ACTIVITY_GOT_ANSWERS -> "Je antwoorden zijn ontvangen"

            UiString.ACTIVITY_STILL_WORKING -> "Nog bezig – %s"

            // Minutes first, then seconds: 3 and 7 give "3 min 7 s". ELAPSED_SECONDS below is the
            // form for under a minute.
            UiString.ELAPSED_MINUTES_SECONDS -> "%s min %s s"

            UiString.ELAPSED_SECONDS -> "%s s"

            // An accessibility pattern that pairs a label with its value after a colon.
            UiString.A11Y_LABEL_WITH_VALUE -> "%s: %s"

            UiString.VOICE_MIC_PERMISSION_NEEDED -> "Voor spraakinvoer is toegang tot de microfoon nodig."

            UiString.VOICE_INPUT -> "Spraakinvoer"

            UiString.COMMAND_REJECTED -> "Opdracht geweigerd"

            UiString.RUN_PAUSED_TITLE -> "Dit verzoek is gepauzeerd"

            UiString.SCROLL_ANSWER_NEEDED -> "Scrol omlaag – je antwoord is hieronder nodig"

            UiString.SCROLL_TO_LATEST -> "Naar nieuwste scrollen"

            UiString.SHOW_IN_FOLDER -> "Tonen in map"

            // The phase name followed by an ellipsis, marking it as running.
            UiString.RUNNING_PHASE -> "%s…"

            UiString.STOP_REQUEST -> "Dit verzoek stoppen"

            UiString.CONNECTION_CONNECTED -> "Verbonden"

            UiString.CONNECTION_DISCONNECTED -> "Niet verbonden"

            UiString.REQUEST_SHARE_TITLE -> "Mijn verzoek"

            // The REQUEST_* lines each put their detail after "als" or after an en dash.
            UiString.REQUEST_HANDLED_AS -> "Behandeld als %s"

            UiString.REQUEST_CONTINUED_FROM -> "Vervolg op je eerdere verzoek – %s"

            UiString.REQUEST_USING_EARLIER_FILES -> "Eerdere bestanden worden gebruikt – %s"

            UiString.REVIEW_RESULTS -> "Resultaten bekijken"

            // The task count comes after the middle dot and a rough duration after the tilde: "5
            // taken" and "20" give "Specificatie + plan klaar · 5 taken · ~20 min".
            UiString.SPEC_PLAN_READY -> "Specificatie + plan klaar · %s · ~%s min"

            // The plural count that fits the first slot of SPEC_PLAN_READY: 1 gives "1 taak" and 5
            // gives "5 taken".
            UiString.SPEC_PLAN_TASKS_COUNT -> "one=%d taak|other=%d taken"

            UiString.SPEC_READY_REVIEW -> "Specificatie klaar – bekijk hem voordat het plan wordt gemaakt"

            UiString.TASK_MINUTES -> "%s min"

            UiString.COPY_DOCUMENT -> "Document kopiëren"

            UiString.SIGN_IN_AGAIN -> "Log opnieuw in."

            UiString.ALL_FILES_LOAD_FAILED -> "Kan je bestanden niet weergeven."

            // The folder name comes before the colon: "Klant A" gives "Klant A: bestanden konden
            // op dit apparaat niet worden gelezen.".
            UiString.ALL_FILES_FOLDER_UNREADABLE -> "%s: bestanden konden op dit apparaat niet worden gelezen."

            // The name slots in ALL_FILES_PICTURE_NAME and ALL_FILES_AUDIO_NAME follow a kind
            // noun, the same shape as CAMERA_PHOTO_NAME.
            UiString.ALL_FILES_PICTURE_NAME -> "Afbeelding %s"

            UiString.ALL_FILES_AUDIO_NAME -> "Audio %s"

            UiString.ARTIFACT -> "Document"

            // Tells the user to return to the chat, because the link has no chat to belong to.
            UiString.ARTIFACT_MISSING_SESSION -> "Deze documentlink hoort bij geen enkele chat. Ga terug naar de chat en open het opnieuw."

            // The ARTIFACT_* messages below cover each case of the server and local copies:
            // integrity failure, read failure, or neither copy being readable.
            UiString.ARTIFACT_SERVER_INTEGRITY_SHOWING_LOCAL -> "De kopie op de server heeft de integriteitscontrole niet doorstaan. Je lokale kopie wordt getoond."

            UiString.ARTIFACT_LOCAL_READ_FAILED_SHOWING_SERVER -> "Kan de kopie op je apparaat niet lezen. De kopie van de server wordt getoond zonder lokale bestanden te overschrijven."

            UiString.ARTIFACT_SERVER_INTEGRITY_FAILED -> "De kopie op de server heeft de integriteitscontrole niet doorstaan. Vernieuw om het opnieuw te proberen."

            UiString.ARTIFACT_NO_READABLE_COPY -> "Kan de kopie op je apparaat niet lezen en er is geen kopie op de server. Controleer de maptoegang en probeer het opnieuw."

            UiString.ARTIFACT_LOAD_FAILED -> "Kan document niet laden"

            UiString.ARTIFACT_SAVE_UNAVAILABLE -> "Opslaan op dit apparaat is hier niet mogelijk."

            // Stresses ownership ("het is van jou"), in contrast to ARTIFACT_ON_SERVER_ONLY, which
            // asks the user to save.
            UiString.ARTIFACT_SAVED_TO_DEVICE -> "Opgeslagen op dit apparaat – het is van jou."

            UiString.ARTIFACT_SAVE_FAILED -> "Kan niet opslaan op dit apparaat."

            UiString.ARTIFACT_SHOWING_YOUR_COPY -> "Jouw kopie wordt getoond"

            UiString.ARTIFACT_YOUR_COPY_ON_DEVICE -> "Jouw kopie – op dit apparaat"

            UiString.ARTIFACT_SHOWING_SERVER_COPY -> "De kopie van de server wordt getoond"

            UiString.ARTIFACT_ON_SERVER_ONLY -> "Op de server – sla het op om het te bewaren"

            UiString.ARTIFACT_SESSION_LABEL -> "Chat: %s"

            // The _DIFFER and _MATCH lines cover the two outcomes when both copies exist.
            UiString.ARTIFACT_COPIES_DIFFER -> "Er zijn twee verschillende versies – kies de versie die je wilt."

            UiString.ARTIFACT_COPIES_MATCH -> "Er zijn twee kopieën en ze zijn gelijk."

            UiString.SAVING -> "Opslaan…"

            UiString.SAVE_TO_THIS_DEVICE -> "Opslaan op dit apparaat"

            UiString.ARTIFACT_UNREACHABLE -> "We konden de server niet bereiken om dit te laden. Je werk is niet verloren – controleer je verbinding en tik op Vernieuwen om het opnieuw te proberen."

            // Two paragraphs split by \n\n. The first says the file was never made, and the second
            // that nothing was deleted and where the other files are.
            UiString.ARTIFACT_NEVER_PRODUCED ->
                "Dit verzoek heeft dit bestand niet gemaakt.\n\n" +
                "Er is niets verwijderd – het is nooit geschreven." +
                " Als het verzoek klaar is," +
                " staan de andere bestanden ervan op het projectscherm."

            UiString.SIGN_IN_AGAIN_TO_CONTINUE -> "Log opnieuw in om door te gaan."

            UiString.AUDIO_DOWNLOAD_MISMATCH -> "De gedownloade audio kwam niet overeen met de opgeslagen versie. Probeer opnieuw op te slaan."

            UiString.FILE_PREVIEW_RENDERED -> "Voorbeeld"

            UiString.FILE_PREVIEW_SOURCE -> "Bron"

            // %s is a follow-on sentence, such as a reason, appended after the first sentence.
            UiString.FILE_OPEN_IN_APP_FAILED -> "Kan dit bestand niet in een andere app openen. %s"

            UiString.OPEN_IN_ANOTHER_APP -> "Openen in andere app"

            // The limit is written with the Dutch thousands dot, 400.000, and is literal rather
            // than a slot.
            UiString.FILE_PREVIEW_TRUNCATED -> "De eerste 400.000 tekens worden getoond. Open het bestand in een andere app om alles te zien."

            UiString.FILE_PREVIEW_IMAGE_UNDECODABLE -> "Deze afbeelding kon niet worden gedecodeerd. Gebruik Openen in andere app."

            UiString.PREVIOUS -> "Vorige"

            // %d takes an integer page number: 3 gives "Pagina 3".
            UiString.FILE_PREVIEW_PAGE -> "Pagina %d"

            UiString.ZOOM_FIT -> "Passend"

            UiString.FILE_PREVIEW_NOT_ON_DEVICE -> "Dit bestand staat niet op dit apparaat. Download het opnieuw via Bestanden."

            UiString.FILE_PREVIEW_TOO_LARGE -> "Dit bestand is te groot voor een voorbeeld. Gebruik Openen in andere app."

            // Uses "pdf" in lowercase, the usual Dutch spelling for the file type, as in
            // FILE_PREVIEW_PDF_PAGE_FAILED.
            UiString.FILE_PREVIEW_PDF_EMPTY -> "Deze pdf bevat geen pagina's."

            UiString.FILE_PREVIEW_USE_OTHER_APP -> "Gebruik Openen in andere app om dit bestand te bekijken."

            UiString.FILE_PREVIEW_UNAVAILABLE -> "Dit bestand is niet beschikbaar. Download het opnieuw via Bestanden."

            UiString.FILE_PREVIEW_READ_FAILED -> "Kan dit bestand niet lezen."

            UiString.FILE_PREVIEW_PDF_PAGE_FAILED -> "Kan deze pdf-pagina niet weergeven."

            UiString.HOME_PROJECTS_SUBTITLE -> "Je projecten"

            UiString.HOME_HOOKS_SUBTITLE -> "Toolregels"

            UiString.HOME_SETTINGS_SUBTITLE -> "Account en instellingen"

            UiString.HOOKS_LOAD_FAILED -> "Kan hooks niet laden"

            // Lowercase label with the breaker's state after the colon.
            UiString.HOOK_CIRCUIT -> "stroomonderbreker: %s"

            UiString.HOOK_DISABLED -> "Uitgeschakeld"

            UiString.HOOK_ACTIVE -> "Actief"

            UiString.IMAGE_UNAVAILABLE -> "Afbeeldingen maken is nog niet beschikbaar op de server. Vernieuw en probeer het opnieuw."

            UiString.IMAGE_DOWNLOAD_MISMATCH -> "De gedownloade afbeelding kwam niet overeen met de opgeslagen versie. Probeer opnieuw op te slaan."

            UiString.IMAGE_SAVED_TO_APP_STORAGE -> "Opgeslagen in de app-opslag omdat de projectmap niet kon worden bijgewerkt. Probeer opnieuw op te slaan in je map."

            UiString.IMAGE_SAVED_TO_PHOTOS -> "Opgeslagen in Foto's."

            UiString.ACTION_FAILED_TRY_AGAIN -> "Deze actie kon niet worden voltooid. Probeer het opnieuw."

            // The picture's description follows the colon, for use as alternative text.
            UiString.IMAGE_GENERATED_DESCRIPTION -> "Gemaakte afbeelding: %s"

            UiString.CLOSE -> "Sluiten"

            UiString.DONE -> "Klaar"

            UiString.REMOVE -> "Verwijderen"

            UiString.MOVE_UP -> "Omhoog"

            UiString.MOVE_DOWN -> "Omlaag"

            UiString.IMAGE_GENERATE -> "Maken"

            UiString.IMAGE_INTERPRETING -> "We bepalen wat we tekenen…"

            UiString.IMAGE_QUIZ_TITLE -> "Een paar details voor het tekenen"

            UiString.IMAGE_JUST_DRAW_IT -> "Teken het gewoon"

            UiString.DAILY_CLAIM_TITLE -> "Maak je afbeelding van vandaag"

            // Three rules in literal text: one picture per day per account, no card needed, and
            // skipped days saved up to 3.
            UiString.DAILY_CLAIM_TERMS ->
                "Eén afbeelding per dag met je account," +
                " zonder creditcard." +
                " Dagen die je overslaat, worden bewaard, tot 3."

            // %d is the number of pictures ready to make: 2 gives "Afbeeldingen klaar: 2".
            UiString.DAILY_CLAIM_LEFT -> "Afbeeldingen klaar: %d"

            UiString.DAILY_CLAIM_NEXT -> "Je afbeelding van vandaag is gemaakt. Morgen komt de volgende."

            // Separate from DAILY_CLAIM_NEXT: this one says the shared daily pool is empty, not
            // that the user has already made a picture.
            UiString.DAILY_CLAIM_POOL_SPENT -> "De afbeeldingen van vandaag zijn op. Kom morgen terug voor de jouwe."

            UiString.DAILY_CLAIM_DEVICE_USED -> "De afbeelding van vandaag is op dit apparaat al gemaakt. Kom morgen terug."

            UiString.DAILY_CLAIM_ACTION -> "Afbeelding maken"

            UiString.DAILY_PICTURE_TITLE -> "Je afbeelding van vandaag"

            UiString.DAILY_PICTURE_PROMPT -> "Beschrijf de afbeelding die je wilt"

            UiString.DAILY_PICTURE_MAKE -> "Maken"

            UiString.DAILY_PICTURE_SAMPLES -> "Of begin met een van deze"

            // Three sample prompts written as full descriptions that could be sent as they are.
            UiString.DAILY_PICTURE_SAMPLE_1 -> "Een vuurtoren op een klif bij zonsondergang, geschilderd in aquarel"

            UiString.DAILY_PICTURE_SAMPLE_2 -> "Een knus leeshoekje met een slapende kat in warm ochtendlicht"

            UiString.DAILY_PICTURE_SAMPLE_3 -> "Een piepkleine robottuinman die gloeiende bloemen verzorgt, in prentenboekstijl"

            UiString.DAILY_PICTURE_PLANS -> "Met een abonnement maak je meer afbeeldingen, en ook documenten."

            UiString.DAILY_PICTURE_SEE_PLANS -> "Abonnementen bekijken"

            UiString.DAILY_PICTURE_PREPARE_FAILED -> "Je afbeelding van vandaag kon niet worden voorbereid. Probeer het opnieuw."

            // The IMAGE_* notices below explain one adjustment each to a picture request:
            // unrefined, unused photos, unreadable photos, no lookup, missing earlier picture,
            // removed names, shortened brief, toned down, roles, standard model.
            UiString.IMAGE_BRIEF_UNREFINED -> "Je verzoek kon niet worden verfijnd, dus het wordt getekend zoals geschreven."

            // Explains that attached photos were left untouched because the request did not ask
            // for a change, and how to ask for an edit.
            UiString.IMAGE_ATTACHED_NOT_CHANGED ->
                "Je bijgevoegde foto’s zijn niet gebruikt of gewijzigd, omdat het verzoek niet vroeg om een afbeelding te veranderen." +
                " Wil je een foto bewerken, zeg dan wat erin moet veranderen."

            UiString.IMAGE_ATTACHED_UNREAD ->
                "Een bijgevoegde foto kon niet worden gelezen en is daarom niet voor deze afbeelding gebruikt." +
                " Wil je hem gebruiken, voeg hem dan opnieuw toe als screenshot of in een ander formaat."

            UiString.IMAGE_SUBJECT_NOT_LOOKED_UP ->
                "We konden online niet nagaan hoe je onderwerp er nu uitziet," +
                " dus de afbeelding toont mogelijk niet hoe het er nu uitziet."

            UiString.IMAGE_EARLIER_PICTURE_UNAVAILABLE ->
                "Je eerdere foto is niet meer beschikbaar," +
                " dus wordt in plaats daarvan de nieuwste afbeelding gebruikt."

            // Says names of studios, brands and real people are not accepted by the picture
            // service, so some were removed from the description.
            UiString.IMAGE_NAMES_LEFT_OUT ->
                "De beeldservice accepteert geen namen van studio’s," +
                " merken of echte personen," +
                " dus sommige namen zijn weggelaten uit de beschrijving van je afbeelding."

            UiString.IMAGE_BRIEF_CONDENSED -> "Je beschrijving was lang, dus er wordt getekend vanuit een kortere versie."

            // The age of 13 is literal text.
            UiString.IMAGE_TONED_DOWN ->
                "De afbeelding wordt in een mildere versie getekend dan je vroeg," +
                " geschikt voor een publiek vanaf 13 jaar."

            UiString.IMAGE_ROLES_NOT_FOLLOWED ->
                "Je afbeeldingen zijn verstuurd met de rollen die je koos," +
                " maar de beschrijving volgt ze misschien niet allemaal."

            UiString.IMAGE_DRAWN_STANDARD -> "Getekend met het standaardmodel. Verbeterde afbeeldingen zijn nu niet beschikbaar."

            // The description sent to the picture service goes after the colon.
            UiString.IMAGE_TRIED_DESCRIPTION -> "Beschrijving voor de beeldservice: %s"

            // The DECLINED_REDIRECT_* lines each say the request was for a different medium than a
            // document.
            UiString.DECLINED_REDIRECT_IMAGE -> "Dit is een verzoek om een afbeelding, geen document."

            UiString.DECLINED_REDIRECT_SONG -> "Dit is een verzoek om een liedje, geen document."

            UiString.DECLINED_REDIRECT_SPEECH -> "Dit is een verzoek om voor te lezen, geen document."

            UiString.SONG_INTERPRETING -> "Je liedje wordt uitgewerkt…"

            UiString.SONG_QUIZ_TITLE -> "Een paar details voor het liedje"

            UiString.SONG_JUST_MAKE_IT -> "Maak het gewoon"

            UiString.SONG_BRIEF_UNREFINED -> "Je verzoek kon niet worden verfijnd, dus het liedje wordt gemaakt zoals je het schreef."

            UiString.SETTINGS_IMAGE_DEFAULTS -> "Afbeeldingen"

            UiString.SETTINGS_IMAGE_DEFAULT_SIZE -> "Standaardgrootte"

            UiString.SETTINGS_IMAGE_SHAPE -> "Vorm"

            // Shape names follow IMAGE_SHAPE_* order: square, portrait, story, landscape, wide.
            // "Story" stays English as the social-media format name.
            UiString.IMAGE_SHAPE_SQUARE -> "Vierkant"

            UiString.IMAGE_SHAPE_PORTRAIT -> "Staand"

            UiString.IMAGE_SHAPE_STORY -> "Story"

            UiString.IMAGE_SHAPE_LANDSCAPE -> "Liggend"

            UiString.IMAGE_SHAPE_WIDE -> "Breed"

            UiString.SETTINGS_IMAGE_DEFAULT_FORMAT -> "Standaardbestandsformaat"

            UiString.SETTINGS_IMAGE_TRANSPARENT -> "Transparante achtergrond"

            // Gives the single case where transparency is kept: the only attached picture is a PNG
            // that is already transparent. Otherwise the background is filled and the card says
            // so.
            UiString.SETTINGS_IMAGE_TRANSPARENT_HINT ->
                "Blijft behouden als de enige bijgevoegde afbeelding een PNG is die al transparant is;" +
                " anders krijgt de afbeelding een gewone achtergrond en zegt de kaart dat."

            UiString.SETTINGS_VOICE_INPUT -> "Spraakinvoer"

            UiString.VOICE_INPUT_LIVE -> "Live"

            UiString.VOICE_INPUT_RECORDED -> "Opgenomen"

            // Uses %4$s without %1$s to %3$s, so it needs the same argument numbering as the
            // privacy texts, with the speech service in slot 4.
            UiString.VOICE_INPUT_LIVE_HINT -> "Je stem gaat tijdens het spreken naar %4\$s, en de woorden verschijnen zodra ze herkend zijn."

            // Uses %4$s and %1$s in the same order as the speech paragraph of PRIVACY_WORK_BODY:
            // the speech service first, then the AI provider as fallback.
            UiString.VOICE_INPUT_RECORDED_HINT -> "Je stem wordt opgenomen en na het stoppen naar %4\$s gestuurd om te worden uitgeschreven, of naar %1\$s als %4\$s dat niet kan."

            UiString.IMAGE_PROGRESS_HINT -> "Je kunt dit scherm sluiten. De afbeelding verschijnt in de chat zodra hij klaar is."

            UiString.IMAGE_USE_AS_REFERENCE -> "Als referentie gebruiken"

            // %1$s is whoever picks the role, as the subject of "kiezen".
            UiString.PICTURE_ROLE_AUTO -> "Laat %1\$s kiezen"

            UiString.PICTURE_ROLE_EDIT -> "Deze afbeelding bewerken"

            UiString.PICTURE_ROLE_STYLE -> "De stijl overnemen"

            UiString.PICTURE_ROLE_SUBJECT -> "Dit in de afbeelding zetten"

            // The first slot names the picture and the second its purpose: "foto 1" and "stijl"
            // give "Waar foto 1 voor is: stijl".
            UiString.PICTURE_ROLE_FOR -> "Waar %1\$s voor is: %2\$s"

            UiString.IMAGE_SAVE_TO_PHOTOS -> "Opslaan in Foto's"

            UiString.IMAGE_RETRY_SAVING -> "Opnieuw opslaan (zonder opnieuw te maken)"

            UiString.IMAGE_PROMPT_LABEL -> "Beschrijf je afbeelding"

            UiString.PASSWORD_RESET_SEND_CODE -> "Resetcode sturen"

            UiString.PASSWORD_RESET_SET_NEW -> "Nieuw wachtwoord instellen"

            // Phase labels run in the order the keys list them, from starting through answering.
            // The two quiz phases are worded "Een paar vragen" and "Nog een paar vragen" so the
            // second reads as a follow-up.
            UiString.PHASE_LABEL_STARTING -> "Starten"

            UiString.PHASE_LABEL_GETTING_READY -> "Voorbereiden"

            UiString.PHASE_LABEL_INTERPRET -> "Je verzoek begrijpen"

            UiString.PHASE_LABEL_SKILL_GATE -> "Nagaan wat ervoor nodig is"

            UiString.PHASE_LABEL_QUIZ1 -> "Een paar vragen"

            UiString.PHASE_LABEL_RESEARCH -> "Onderzoeken"

            UiString.PHASE_LABEL_SYNTHESIS -> "Alles op een rij zetten"

            UiString.PHASE_LABEL_QUIZ2 -> "Nog een paar vragen"

            UiString.PHASE_LABEL_PREREQUISITE_VERIFY -> "Controleren wat er nodig is"

            UiString.PHASE_LABEL_SPECIFY -> "De briefing bepalen"

            UiString.PHASE_LABEL_PLAN -> "Plannen"

            UiString.PHASE_LABEL_IMPLEMENT -> "Maken"

            UiString.PHASE_LABEL_EVALUATE -> "Het resultaat controleren"

            UiString.PHASE_LABEL_RENDER -> "Je document klaarmaken"

            UiString.PHASE_LABEL_FINISH -> "Afronden"

            UiString.PHASE_LABEL_RESUMING -> "Verdergaan waar het stopte"

            UiString.PHASE_LABEL_ANSWER -> "Antwoord schrijven"

            // Tells the user how to grant access: pick the folder again through Map wijzigen.
            UiString.PROJECT_FOLDER_NO_ACCESS -> "Deze map bestaat, maar de app mag hem niet lezen. Gebruik Map wijzigen en kies hem opnieuw om toegang te geven."

            UiString.PROJECT_FOLDER_MISSING -> "Kan deze map niet vinden. Misschien is hij verplaatst – gebruik Map wijzigen om hem opnieuw te kiezen."

            UiString.PROJECT_TASK_UPDATE_FAILED -> "Kan de taak niet bijwerken. Probeer het opnieuw."

            UiString.PROJECT_FILES_OPEN_FAILED -> "Kan de bestanden van het project niet openen. Controleer je verbinding en probeer het opnieuw."

            UiString.PROJECT_SESSION_START_FAILED -> "Kan de chat niet starten. Controleer je verbinding en probeer het opnieuw."

            UiString.PROJECT_IMPORT_NEEDS_FOLDER -> "Kies eerst een projectmap en voeg daarna je bestanden toe."

            UiString.PROJECT_IMPORT_FAILED -> "Kan je bestanden niet toevoegen: %s"

            // Says linking cloud storage is unavailable and that the project should be opened on
            // the device that holds the files.
            UiString.PROJECT_CLOUD_STORAGE_UNAVAILABLE -> "Cloudopslag koppelen is nog niet beschikbaar – open dit project op het apparaat waarop de bestanden staan."

            // The iPad-only version of PROJECT_FOLDER_BIND_FAILED. The only difference is the
            // device named, so both should change together.
            UiString.PROJECT_FOLDER_BIND_FAILED_IPAD -> "Die map kon niet worden geopend. Kies een andere – op iPad kun je geen mappen in Google Drive of Dropbox kiezen."

            UiString.PROJECT_LOAD_FAILED -> "Kan het project niet laden. Controleer je verbinding en probeer het opnieuw."

            UiString.RESEARCH_SUMMARY -> "Onderzoekssamenvatting"

            UiString.PROJECT_DETAILS -> "Projectdetails"

            UiString.PROJECT_NO_FOLDER_TITLE -> "Geen projectmap op dit apparaat"

            UiString.PROJECT_WHERE_ARE_FILES_TITLE -> "Waar staan je bestanden?"

            // Explains that building and checking the build cannot run without a folder, and
            // offers two ways forward.
            UiString.PROJECT_NO_FOLDER_BODY ->
                "Dit project is op deze computer niet aan een map gekoppeld," +
                " dus bouwen en de build controleren kunnen niet draaien." +
                " Gebruik een nieuwe standaardmap of kies zelf de projectmap," +
                " en begin daarna opnieuw."

            UiString.PROJECT_DEFAULT_FOLDER_FAILED_BODY ->
                "De standaard projectmap kon niet worden geopend." +
                " Probeer het opnieuw of kies een map voor je documenten."

            // Short live labels for chat list badges: waiting on you, blocked, busy, waiting on an
            // answer, working on it.
            UiString.LIVE_WAITING_ON_YOU -> "Wacht op jou"

            UiString.LIVE_BLOCKED -> "Geblokkeerd"

            UiString.LIVE -> "Bezig"

            UiString.LIVE_WAITING_ON_ANSWER -> "Wacht op je antwoord"

            UiString.LIVE_WORKING_ON_IT -> "Mee bezig"

            UiString.COLLAPSE -> "Samenvouwen"

            UiString.EXPAND -> "Uitvouwen"

            // Plural file counts: 1 gives "1 bestand" and 6 gives "6 bestanden".
            UiString.FILE_COUNT -> "one=%d bestand|other=%d bestanden"

            UiString.PROJECT_OTHER_DEVICE_FILES -> "Bestanden van het andere apparaat zijn hier nog niet gesynchroniseerd. Je kunt bestanden toevoegen aan de projectmap op dit apparaat."

            UiString.FOLDER_READING -> "Je map wordt gelezen…"

            UiString.FOLDER_PICK_HINT -> "Kies er een om je bestanden hier te zien."

            // A lowercase reason for the filtering goes after the dash.
            UiString.FOLDER_FILTERED_LISTING -> "Gefilterde lijst – %s"

            UiString.PROJECT_DELETE_NEEDS_USER -> "Je moet ingelogd zijn om een project te verwijderen"

            UiString.PROJECT_DELETE_NEEDS_DEVICE -> "Dit apparaat moet geregistreerd zijn om een project te verwijderen"

            UiString.PROJECT_DELETE_FAILED -> "Verwijderen mislukt. Het project is niet verwijderd."

            UiString.PROJECT_EXISTS_FOR_FOLDER -> "Er bestaat al een project voor deze map."

            UiString.PROJECT_CREATE_FAILED -> "Kan het project niet maken. Controleer je verbinding en probeer het opnieuw."

            UiString.PROJECTS_LOAD_FAILED -> "Kan je projecten niet laden. Controleer je verbinding en probeer het opnieuw."

            UiString.PROJECTS_EMPTY_HINT -> "Maak een project om te beginnen."

            UiString.CREATE_PROJECT -> "Project maken"

            UiString.CLEAR_FILTER -> "Filter wissen"

            // The slot is followed by a blank line, so the argument is a whole first paragraph,
            // for example the sentence of PROJECT_EXISTS_FOR_FOLDER.
            UiString.PROJECT_DUPLICATE_BODY ->
                "%s\n\nDe verzamelde skills en geschiedenis horen bij het bestaande project –" +
                " gebruik dat opnieuw, tenzij dit echt nieuw onderzoek in dezelfde map is."

            // The project name sits in typographic quotes, and the text warns that deletion is
            // permanent.
            UiString.DELETE_PROJECT_BODY ->
                "‘%s’ en alle chats en documenten ervan worden definitief verwijderd." +
                " Dit kan niet ongedaan worden gemaakt."

            UiString.PROJECT_FOLDER_OPTIONAL -> "Map (optioneel)"

            UiString.PROJECT_SAVE_DOCUMENTS_TO_OPTIONAL -> "Documenten opslaan in (optioneel)"

            // General form that names both iPhone and iPad. PROJECT_FOLDER_BIND_FAILED_IPAD is the
            // iPad-only form of the same message.
            UiString.PROJECT_FOLDER_BIND_FAILED -> "Die map kon niet worden geopend. Kies een andere – op iPhone en iPad kun je geen mappen in Google Drive en Dropbox kiezen."

            UiString.SCROLL_HINT_FOLLOW -> "Naar het einde springen en blijven volgen"

            // %d takes whole seconds: 15 gives "… – opnieuw over 15 s".
            UiString.EXECUTOR_WAIT_RETRYING -> "Wachten op een computer die dit kan bouwen – opnieuw over %d s"

            UiString.EXECUTOR_WAIT -> "Wachten op een computer die dit kan bouwen…"

            UiString.COMPLETE_RESEARCH_SUMMARY_READY -> "Onderzoekssamenvatting klaar"

            // %s takes a single file name. COMPLETE_UPDATED_FILES is the count form for several.
            UiString.COMPLETE_UPDATED_FILE -> "%s bijgewerkt"

            UiString.COMPLETE_UPDATED_FILES -> "one=%d bestand bijgewerkt|other=%d bestanden bijgewerkt"

            UiString.COMPLETE_DOCUMENT_READY -> "Document klaar"

            UiString.COMPLETE_IMPLEMENTATION -> "Build voltooid"

            UiString.COMPLETE_SPEC_AND_PLAN_READY -> "Specificatie en plan klaar"

            UiString.COMPLETE_SPEC_READY -> "Specificatie klaar"

            UiString.COMPLETE_REQUEST_COMPLETE -> "Je verzoek is klaar"

            // The file name comes first and the parenthesis notes the backup kept with the .bak
            // extension.
            UiString.COMPLETE_CHANGED_FILES_BAK -> "%s (vorige versie bewaard als .bak)"

            // The PRODUCED_* fragments are lowercase noun phrases with an article, made to fill
            // the slot of COMPLETE_READY_PRODUCED or COMPLETE_SESSION_PRODUCED.
            UiString.PRODUCED_DOCUMENT -> "een document"

            UiString.PRODUCED_SPECIFICATION -> "een specificatie"

            UiString.PRODUCED_IMPLEMENTATION_PLAN -> "een uitvoeringsplan"

            UiString.PRODUCED_RESEARCH_SUMMARY -> "een onderzoekssamenvatting"

            // A plural fragment for leftover files: 2 gives "nog 2 bestanden".
            UiString.PRODUCED_MORE_FILES -> "one=nog %d bestand|other=nog %d bestanden"

            // Joins two items with "en".
            UiString.LIST_PAIR -> "%s en %s"

            // Same pattern as LIST_PAIR. Dutch puts no comma before the final "en" in a list.
            UiString.LIST_SERIES -> "%s en %s"

            // Ends with a period and a trailing space, so a following sentence such as
            // COMPLETE_READY_PRODUCED can be appended straight after it.
            UiString.COMPLETE_HANDLED_AS -> "Behandeld als %s. "

            // With a LIST_PAIR of two PRODUCED_* fragments it reads "Klaar – dit verzoek heeft een
            // document en een onderzoekssamenvatting opgeleverd.".
            UiString.COMPLETE_READY_PRODUCED -> "Klaar – dit verzoek heeft %s opgeleverd."

            UiString.COMPLETE_SESSION_PRODUCED -> "Deze chat heeft %s opgeleverd."

            // The step name sits in typographic quotes after "de stap".
            UiString.COMPLETE_FINISHED_AFTER -> "Afgerond na de stap ‘%s’."

            UiString.DIG_DEEPER_TITLE -> "Dieper graven"

            // Written as an instruction in the user's voice, keeping the last answer and extending
            // it. CONTINUE_CUT_PROMPT below asks instead to finish a cut-off answer.
            UiString.GO_DEEPER_PROMPT -> "Meer diepgang: behoud alles uit het laatste antwoord en breid het uit met meer details."

            UiString.CONTINUE_CUT_PROMPT -> "Ga verder: maak het laatste antwoord af vanaf waar het stopte."

            // Words written first and target second: 1200 and 3000 give "1200 van 3000 woorden".
            UiString.GOAL_PROGRESS_WORDS -> "%1\$s van %2\$s woorden"

            UiString.GOAL_PROGRESS_SECTIONS_LEFT -> "nog te schrijven secties: %s"

            // %s is the progress shown in parentheses. The text says each part counts as a request
            // and can be stopped at any time.
            UiString.GOAL_OFFER_QUESTION ->
                "Dit document is korter dan je vroeg (%s)." +
                " Doorgaan tot het af is?" +
                " Elk deel wordt als een verzoek gerekend en je kunt op elk moment stoppen."

            UiString.GOAL_OFFER_ACCEPT -> "Doorgaan tot het af is"

            UiString.GOAL_OFFER_DECLINE -> "Laten zoals het is"

            // Three slots: the part number, the maximum parts, then a detail after the middle dot.
            // 2, 5 and "3 min" give "Deel 2 van hoogstens 5 wordt geschreven · 3 min".
            UiString.GOAL_CONTINUING -> "Deel %1\$s van hoogstens %2\$s wordt geschreven · %3\$s"

            UiString.GOAL_STOP -> "Stoppen"

            UiString.GOAL_MET -> "Klaar: %s."

            // The parts written first and the limit second: 5 and 5 give "Gepauzeerd na 5 delen,
            // het maximum in één keer (5). …".
            UiString.GOAL_PAUSED_LIMIT -> "Gepauzeerd na %1\$s delen, het maximum in één keer (%2\$s). Doorgaan met schrijven?"

            // The GOAL_PAUSED_* lines give one reason each for stopping the continuation: limit,
            // too little progress, credit, or a restart. Each keeps the progress in parentheses.
            UiString.GOAL_PAUSED_STALLED -> "Gepauzeerd: het laatste deel voegde te weinig toe (%s). Opnieuw proberen?"

            UiString.GOAL_PAUSED_ALLOWANCE ->
                "Gepauzeerd: het tegoed van je abonnement dekt geen volgend deel (%s)." +
                " Ga verder na de verlenging of kies een groter abonnement."

            UiString.GOAL_PAUSED_RESTART -> "Gepauzeerd vóór het volgende deel (%s). Hier verdergaan?"

            UiString.CARD_ACTION_OPEN_FILE -> "Bestand openen"

            UiString.RUN_QUEUED_NEXT -> "In de wachtrij · hierna"

            UiString.DIG_DEEPER_HINT -> "Onderzoek wat dit document niet kon bevestigen en werk het bij."

            // The open points come after "Open punten:" and a line break, so the argument is a
            // list. DIG_DEEPER_PROMPT_NO_POINTS is the form to use when there is no list.
            UiString.DIG_DEEPER_PROMPT ->
                "Graaf dieper in wat het laatste document niet kon bevestigen." +
                " Behoud wat het bevestigde, zoek nieuwe bronnen voor de open punten hieronder en werk het document bij waar het nieuwe bewijs iets verandert.\n\nOpen punten:\n%s"

            UiString.DIG_DEEPER_PROMPT_NO_POINTS ->
                "Graaf dieper in wat het laatste document niet volledig kon bevestigen." +
                " Behoud wat het bevestigde, zoek nieuwe bronnen voor de beweringen die onbevestigd bleven" +
                " en werk het document bij waar het nieuwe bewijs iets verandert."

            UiString.CHECK_REST_TITLE -> "De rest controleren"

            // %1$d needs an integer count and %2$s a formatted amount: 12 and "30 credits" give
            // "nog 12 beweringen · ongeveer 30 credits".
            UiString.CHECK_REST_DETAIL -> "nog %1\$d beweringen · ongeveer %2\$s"

            // Promises that claims already checked keep their result and are not charged again.
            UiString.CHECK_REST_HINT ->
                "Controleert alleen de beweringen waar de eerste controle niet aan toekwam." +
                " Wat al gecontroleerd is, houdt zijn uitkomst en wordt niet opnieuw in rekening gebracht."

            // Flag texts for marked lines: contradicted by a source, or not confirmed by any
            // source found.
            UiString.DOCUMENT_FLAG_CONTRADICTED -> "Mogelijk onjuist: een bron die we lazen zegt iets anders."

            UiString.DOCUMENT_FLAG_UNCONFIRMED -> "Geen bron die we vonden bevestigt dit."

            // Check tiers run from full agreement down to not checked. CHECK_TIER_CHECKED_IN_PART
            // covers a check that reached only part of the text.
            UiString.CHECK_TIER_VERIFIED -> "Komt overeen met bronnen"

            UiString.CHECK_TIER_MOSTLY -> "Komt grotendeels overeen"

            UiString.CHECK_TIER_PARTLY -> "Komt deels overeen"

            UiString.CHECK_TIER_NOT_CHECKED -> "Niet met bronnen vergeleken"

            UiString.CHECK_TIER_CHECKED_IN_PART -> "Deels met bronnen vergeleken"

            // Checked count first, total second: 8 and 20 give "getoetste uitspraken: 8 van 20".
            UiString.CHECK_FACT_COVERAGE -> "getoetste uitspraken: %1\$d van %2\$d"

            UiString.CHECK_FACT_CONFIRMED_REST_NOT_CHECKED -> "door een bron bevestigde uitspraken: %1\$d van %2\$d, de rest niet vergeleken"

            // Plural fragment for unconfirmed lines: 1 gives "1 regel onbevestigd" and 3 gives "3
            // regels onbevestigd".
            UiString.CHECK_FACT_LINES_UNCONFIRMED -> "one=%d regel onbevestigd|other=%d regels onbevestigd"

            UiString.CHECK_FACT_SEE_MARKED -> "bekijk de gemarkeerde regels"

            UiString.CHECK_SHEET_TITLE -> "Hoe dit is gecontroleerd"

            // The CHECK_COUNT_* and CHECK_SOURCES_* lines each put a single integer after the
            // colon, so each takes one %d.
            UiString.CHECK_COUNT_CHECKED -> "Uitspraken vergeleken met bronnen: %d"

            UiString.CHECK_COUNT_SUPPORTED -> "Gesteund door een bron: %d"

            UiString.CHECK_COUNT_UNCONFIRMED -> "Door geen gevonden bron bevestigd: %d"

            UiString.CHECK_COUNT_NOT_CHECKED -> "Niet aan een bron getoetste uitspraken: %d"

            UiString.CHECK_COUNT_CONTRADICTED -> "Een bron zegt iets anders: %d"

            UiString.CHECK_COUNT_CORRECTED -> "Aangepast aan de bronnen: %d"

            UiString.CHECK_COUNT_REMOVED -> "Verwijderd omdat geen bron ze steunde: %d"

            UiString.CHECK_SOURCES_FETCHED -> "Volledig gelezen pagina's: %d"

            UiString.CHECK_SOURCES_SNIPPET -> "Zoekresultaten alleen als fragment gezien: %d"

            UiString.CHECK_MARKED_TITLE -> "Gemarkeerd in de tekst"

            UiString.CHECK_SOURCES_TITLE -> "Bronnen"

            UiString.CHECK_NOTES_TITLE -> "Opmerkingen"

            UiString.CHECK_NOT_RUN -> "Deze tekst is niet met bronnen vergeleken."

            UiString.CHECK_DID_NOT_FINISH -> "De controle heeft niet de hele tekst bereikt."

            UiString.CHECK_SHOW_IN_TEXT -> "Toon in de tekst"

            UiString.FLAG_SOURCE_SAYS -> "De bron zegt:"

            // The unanswered part goes after the colon, asking the user to reply to it.
            UiString.UNANSWERED_ASK_REPLY -> "Beantwoord dit deel: %s"

            // Wraps the argument in typographic single quotes, the quoting style this table uses
            // throughout.
            UiString.QUOTED_TEXT -> "‘%s’"

            UiString.COMPLETE_SUPPORTING_RESEARCH -> "Onderbouwende onderzoekssamenvatting"

            UiString.COMPLETE_SUPPORTING_FILES -> "Ondersteunende bestanden"

            UiString.COMPLETE_PLAN_NOT_BUILT -> "Er is nog niets uitgevoerd – dit verzoek stopte bij het plan."

            UiString.COMPLETE_DISCARD_PLAN -> "Niet uitvoeren"

            // The STORAGE_* messages each close by saying where the document is safe, so the user
            // always has a copy to fall back on.
            UiString.STORAGE_SERVER_EXPIRED ->
                "De kopie op de server is niet meer beschikbaar." +
                " Je opgeslagen kopie staat op dit apparaat, in je documentenmap."

            // Offers two ways out: choose another folder, or take the text with the copy button.
            UiString.STORAGE_SYNC_FAILED ->
                "We konden niet schrijven naar de map die je hebt gekozen." +
                " Je document is hier veilig – kies een andere map of neem de tekst mee met de kopieerknop."

            UiString.STORAGE_LOCAL_SAVE_FAILED ->
                "We konden geen kopie op dit apparaat opslaan." +
                " Je document is hier veilig – neem de tekst mee met de kopieerknop."

            UiString.STORAGE_UNKNOWN ->
                "We weten niet zeker of je document is opgeslagen." +
                " Hier is het in elk geval veilig."

            UiString.CHAT_START_FAILED -> "Kan geen nieuwe chat starten."

            // Note states for text added while work runs: added, used, sent as a follow-up, not
            // used, or queued to send after.
            UiString.NOTE_ADDED -> "Toegevoegd aan het lopende werk"

            UiString.NOTE_USED -> "Verwerkt in dit werk"

            UiString.NOTE_SENT_AS_FOLLOW_UP -> "Verzonden als vervolgbericht"

            UiString.NOTE_NOT_USED -> "Niet verwerkt in dit werk"

            UiString.NOTE_SENDS_AFTER -> "Wordt verzonden zodra het huidige werk klaar is"

            UiString.CHAT_RENAME_FAILED -> "Kan de naam van de chat niet wijzigen."

            UiString.CHAT_DELETE_FAILED -> "De chat is niet verwijderd."

            UiString.CHATS_LOAD_FAILED -> "Kan je chats niet laden."

            UiString.AUTH_USER_REQUIRED -> "Je moet ingelogd zijn"

            UiString.CHAT_DELETE_NEEDS_DEVICE -> "Dit apparaat moet geregistreerd zijn om een chat te verwijderen"

            UiString.CHATS_PROJECT_UNRESOLVED -> "Je chats konden niet worden geopend na een conflict bij het instellen. Probeer het opnieuw."

            // The plan name comes before the colon.
            UiString.ALLOWANCE_CONFIGURING -> "%s: het gebruikstegoed wordt ingesteld."

            UiString.ALLOWANCE_RESERVED -> "%s% gereserveerd, nog niet afgeschreven. Periode eindigt op %s."

            UiString.ALLOWANCE_REFRESH_FAILED -> "Het verbruik kon niet worden vernieuwd. Probeer het opnieuw."

            // The quoted setting name matches SETTINGS_AWAY_MODE. The reason after the colon can
            // be the lowercase AFK_SERVER_UNAVAILABLE.
            UiString.AFK_CHANGE_FAILED -> "‘Niet storen met vragen’ is niet gewijzigd: %s"

            UiString.AFK_SERVER_UNAVAILABLE -> "server niet beschikbaar"

            UiString.SIGN_OUT_FAILED -> "Uitloggen mislukt"

            UiString.DEVICE_REGISTRATION_REQUIRED -> "Apparaatregistratie vereist"

            UiString.REFRESH_USAGE -> "Verbruik vernieuwen"

            UiString.CHECKING -> "Controleren…"

            UiString.RESTORE_SUCCESS -> "Abonnement hersteld – alles is geregeld."

            // Sets the order of precedence: a language asked for in a message, then "Zelfde als je
            // bericht" if chosen, then the app language, which follows the device. Buttons and
            // menus always follow the app language.
            UiString.OUTPUT_LANGUAGE_HINT ->
                "De taal van je antwoorden, documenten en vragen." +
                " Standaard is dat de app-taal, die je apparaat volgt tenzij je" +
                " die wijzigt; kies ‘Zelfde als je bericht’ om antwoord te krijgen in de taal waarin je schrijft." +
                " Een taal die je in een bericht vraagt, geldt voor dat verzoek." +
                " Knoppen en menu’s volgen de app-taal."

            // Says the country setting governs location-dependent answers unless the request or
            // files point to another country, and defaults to the device region.
            UiString.COUNTRY_HINT ->
                "Waar je woont. Antwoorden die van de plek afhangen," +
                " zoals wetten, formulieren en lokale resultaten," +
                " gelden voor dit land, tenzij je verzoek of je bestanden naar een ander land wijzen." +
                " Standaard is de regio van je apparaat."

            // Describes the switch as answering the app's own questions with the recommended
            // choice, across all chats of the account.
            UiString.AWAY_MODE_HINT ->
                "Aan: de app beantwoordt zijn eigen vragen met de" +
                " aanbevolen keuze in plaats van ze jou te stellen," +
                " in alle chats van je account."

            UiString.ENCRYPTION_KEY_HINT -> "Bekijk de vingerafdruk van de versleutelingssleutel van je apparaat of registreer hem opnieuw."

            // %s is appended straight after "cs.", so the argument is a bare checksum string.
            UiString.BUILD_CHECKSUM -> "Build cs.%s"

            UiString.KEY_REGISTRATION_UNAVAILABLE -> "Registratie niet beschikbaar: %s"

            UiString.RETRY_SHORT -> "Opnieuw"

            // The CV_* texts cover one flow: intake, review, research, section plan, content, fit
            // score, then PDF export.
            UiString.CV_SUBMISSION_FAILED -> "Versturen mislukt"

            UiString.CV_INTAKE_TITLE -> "Maak je cv"

            UiString.CV_SOURCE_LABEL -> "Plak je huidige cv"

            UiString.CV_SOURCE_PLACEHOLDER -> "Plak hier de tekst van je cv…"

            UiString.CV_TARGET_ROLE_LABEL -> "Gewenste functie"

            // The placeholder shows the expected form, a job title followed by "bij" and an
            // employer.
            UiString.CV_TARGET_ROLE_PLACEHOLDER -> "bijv. Senior Android Engineer bij Stripe"

            UiString.CV_BUILD -> "Cv maken"

            UiString.CV_REVIEW_NO_CONTENT -> "Geen beoordeling ontvangen"

            UiString.CV_SERVER_ERROR -> "Serverfout: %s"

            UiString.CV_REVIEW_FAILED -> "Beoordeling mislukt"

            UiString.CV_REVIEW_TITLE -> "Cv-beoordeling"

            UiString.CV_REVIEWING -> "Je cv wordt beoordeeld…"

            UiString.CV_ACCEPT -> "Accepteren"

            // The score goes before "/ 100": 72 gives "Match-score: 72 / 100".
            UiString.CV_FIT_SCORE -> "Match-score: %s / 100"

            UiString.CV_RENDER_FAILED_REASON -> "Opmaken mislukt: %s"

            UiString.CV_SAVED_AS -> "Opgeslagen als %s"

            UiString.CV_RENDER_FAILED -> "Opmaken mislukt"

            UiString.CV_EXPORT_TITLE -> "Pdf exporteren"

            UiString.CV_EXPORT_READY -> "Klaar om je pdf te maken"

            UiString.CV_EXPORT_EXPLANATION -> "Je cv wordt opgemaakt met LaTeX en gedownload naar je apparaat."

            // States that PDF export is available only on Android.
            UiString.CV_EXPORT_ANDROID_ONLY -> "Pdf-export is alleen beschikbaar op Android."

            UiString.CV_GENERATE_PDF -> "Pdf maken"

            UiString.CV_RENDER_STARTING -> "Opmaken wordt gestart…"

            UiString.CV_RENDERING_PERCENT -> "Opmaken: %s%"

            UiString.CV_PDF_SAVED -> "Pdf opgeslagen"

            UiString.CV_PDF_SAVED_BODY -> "Je cv is opgeslagen in Downloads."

            UiString.CV_COMING_SOON -> "CV Maker – binnenkort beschikbaar"

            UiString.CV_OFFLINE_TITLE -> "Je bent offline"

            UiString.CV_OFFLINE_BODY -> "Controleer je verbinding en probeer het opnieuw"

            UiString.CV_NO_CONTENT -> "Geen inhoud ontvangen"

            UiString.CV_STREAM_FAILED -> "Overdracht mislukt"

            UiString.CV_NO_SCORE -> "Geen score ontvangen"

            UiString.CV_EVALUATION_FAILED -> "Controle mislukt"

            UiString.CV_RESEARCH_SUMMARY_TITLE -> "Onderzoekssamenvatting"

            UiString.CV_CONTINUE_TO_SECTION_PLAN -> "Verder naar indeling"

            UiString.CV_SECTION_PLAN_TITLE -> "Indeling"

            UiString.CV_CONTINUE_TO_CONTENT -> "Verder naar inhoud"

            UiString.CV_CONTENT_EDITOR_TITLE -> "Inhoud bewerken"

            UiString.CV_REGENERATE -> "Opnieuw maken"

            UiString.CV_FIT_SCORE_TITLE -> "Match-score"

            UiString.CV_EVALUATING_FIT -> "Match wordt beoordeeld…"

            UiString.CV_CONTINUE_TO_EXPORT -> "Verder naar exporteren"

            UiString.SIGN_IN_TITLE -> "Inloggen"

            UiString.SIGN_UP_TITLE -> "Account maken"

            // The AGE_* texts ask for month and year only. AGE_BIRTH_NOTE says the date itself is
            // not stored, only whether the app may be used.
            UiString.SIGN_UP_AGE_CONFIRMATION -> "Wanneer ben je geboren?"

            UiString.AGE_BIRTH_MONTH -> "Maand"

            UiString.AGE_BIRTH_YEAR -> "Jaar"

            UiString.AGE_BIRTH_REFUSED -> "Sorry, je kunt geen account aanmaken."

            // The signed-in refusal also says the user has been signed out, unlike
            // AGE_BIRTH_REFUSED.
            UiString.AGE_BIRTH_REFUSED_SIGNED_IN -> "Sorry, dit account kan niet worden gebruikt. Je bent afgemeld."

            UiString.AGE_BIRTH_NOTE -> "Je geboortedatum wordt niet opgeslagen, alleen of je de app mag gebruiken."

            UiString.SIGN_IN_SHARED_COMPUTER -> "Dit is een gedeelde computer"

            // %1$s is a number of idle minutes: 30 gives "… na 30 minuten zonder activiteit".
            UiString.SIGN_IN_SHARED_COMPUTER_NOTE ->
                "Je wordt afgemeld als je de browser sluit of na %1\$s minuten zonder activiteit," +
                " en je werk wordt niet in deze browser bewaard."

            // The plan name comes first, and the text says payment follows sign-in.
            UiString.FIRST_SCREEN_PLAN_CHOSEN ->
                "%1\$s: het abonnement dat je hebt gekozen." +
                " Je bevestigt en betaalt het nadat je bent ingelogd."

            UiString.FIRST_SCREEN_ALREADY_SIGNED_IN -> "Je bent in deze browser al ingelogd."

            UiString.FIRST_SCREEN_ANOTHER_ACCOUNT -> "Ander account gebruiken"

            UiString.FIRST_SCREEN_APP_SIGN_IN -> "Verder in de inlog van de app"

            // Points the user to the app's own sign-in once it has loaded, because this page
            // cannot finish it.
            UiString.FIRST_SCREEN_NEEDS_APP ->
                "Deze inlog kan hier niet worden afgerond." +
                " Ga verder in de inlog van de app zodra die geladen is."

            UiString.SIGN_IN_OTP_TITLE -> "Inloggen met e-mailcode"

            UiString.PASSWORD_RESET_TITLE -> "Wachtwoord opnieuw instellen"

            // The six-digit length is literal, matching PASSWORD_RESET_INTRO, and %s is the
            // address the code went to.
            UiString.SIGN_UP_CODE_SENT -> "Account gemaakt – voer de code van 6 cijfers in die we naar %s hebben gemaild."

            // Names the existing address in %s, says no code was sent, and points to the e-mail
            // code option by quoting USE_EMAIL_CODE.
            UiString.SIGN_UP_ALREADY_REGISTERED -> "%s heeft al een account – er is geen nieuwe code verstuurd. Log hieronder in, of gebruik ‘Liever een e-mailcode gebruiken’ als je je wachtwoord bent vergeten."

            UiString.SIGN_IN_TOGGLE_TO_SIGN_UP -> "Nog geen account? Registreren"

            UiString.SIGN_IN_TOGGLE_TO_SIGN_IN -> "Al een account? Inloggen"

            // Worded as a condition, "Als er een account bestaat", so the message reads the same
            // whether or not an account exists for that address.
            UiString.PASSWORD_RESET_SENT -> "Als er een account bestaat voor %s, is er een code onderweg."

            UiString.PASSWORD_RESET_RESENT -> "Nieuwe code verstuurd – de vorige werkt niet meer."

            // %s is the address. The text says the earlier code no longer works.
            UiString.OTP_RESENT -> "Nieuwe code verstuurd naar %s – de vorige werkt niet meer."

            UiString.SIGN_IN_SEND_CODE -> "Code sturen"

            UiString.SIGN_IN_VERIFY -> "Bevestigen"

            UiString.AUTH_ERROR_TITLE_SIGN_IN -> "Inloggen mislukt"

            UiString.AUTH_ERROR_TITLE_SIGN_UP -> "Registreren mislukt"

            UiString.AUTH_ERROR_TITLE_RESET -> "Wachtwoord opnieuw instellen mislukt"

            // The AUTH_ERROR_* messages each name a cause and a next step, usually after an en
            // dash.
            UiString.AUTH_ERROR_INVALID_CREDENTIALS -> "Ongeldig e-mailadres of wachtwoord."

            UiString.AUTH_ERROR_EMAIL_EXISTS -> "Er bestaat al een account met dit e-mailadres – log in plaats daarvan in."

            UiString.AUTH_ERROR_RATE_LIMITED -> "Te veel pogingen – wacht een minuut en probeer het opnieuw."

            UiString.AUTH_ERROR_EMAIL_NOT_CONFIRMED -> "Dit e-mailadres is nog niet bevestigd – kijk in je inbox."

            UiString.AUTH_ERROR_CODE_EXPIRED -> "Die code is verlopen of al vervangen – vraag een nieuwe aan."

            UiString.AUTH_ERROR_OTP_DISABLED -> "E-mailcodes staan uit voor deze app – gebruik je wachtwoord."

            // %s is a minimum length: 8 gives "Kies een wachtwoord van minstens 8 tekens.".
            UiString.AUTH_ERROR_WEAK_PASSWORD -> "Kies een wachtwoord van minstens %s tekens."

            UiString.AUTH_ERROR_PASSWORD_BREACHED -> "Dit wachtwoord is bij een datalek uitgelekt. Kies een ander wachtwoord."

            UiString.AUTH_ERROR_SIGNUP_PAUSED -> "Nieuwe accounts zijn op dit moment gepauzeerd. Heb je al een account, log dan in."

            UiString.AUTH_ERROR_CAPTCHA -> "We konden niet bevestigen dat je een mens bent. Probeer het opnieuw."

            UiString.AUTH_ERROR_PASSWORD_TOO_LONG -> "Dit wachtwoord is te lang. Maak het korter en probeer het opnieuw."

            // The slot holds a whole sentence that ends in its own period, such as
            // AUTH_ERROR_CODE_EXPIRED's text, followed by a space and the advice.
            UiString.AUTH_ERROR_RECOVERY_CODE_USED -> "%s Vraag een nieuwe code aan voordat je het opnieuw probeert."

            UiString.AUTH_ERROR_INVALID_EMAIL -> "Dit e-mailadres lijkt niet te kloppen – controleer het even."

            UiString.AUTH_ERROR_UNREACHABLE -> "Kan de server niet bereiken – controleer je verbinding en probeer het opnieuw."

            UiString.AUTH_ERROR_SESSION_EXPIRED -> "Je login is verlopen – log opnieuw in."

            // A macOS message: it names the Finder as the way to reopen the app with settings it
            // accepts.
            UiString.AUTH_ERROR_SECURE_STORAGE_REFUSED ->
                "Deze app is geopend met Java-instellingen die hij niet accepteert," +
                " dus je opgeslagen aanmelding blijft vergrendeld." +
                " Sluit hem af en open hem opnieuw vanuit de Finder."

            // The Linux message names package names per distribution and two keyring options. The
            // waiting variant below explains a keyring prompt in a separate window.
            UiString.SECURE_STORAGE_UNAVAILABLE_LINUX ->
                "Je aanmelding wordt alleen in de sleutelbos van het systeem bewaard," +
                " en er reageerde geen sleutelbos." +
                " Installeer secret-tool (libsecret-tools op Ubuntu of Debian, libsecret op Fedora of Arch)" +
                " en een sleutelbos zoals GNOME Keyring of KDE Wallet, ontgrendel die en probeer het opnieuw."

            UiString.SECURE_STORAGE_WAITING_LINUX ->
                "Je systeem stelt misschien in een apart venster een vraag over de sleutelbos." +
                " Zo ja, beantwoord die daar om verder te gaan."

            // The Windows message: signing out of Windows and back in is the only step offered.
            UiString.SECURE_STORAGE_UNAVAILABLE_WINDOWS ->
                "Je aanmelding wordt alleen bewaard in de beveiligde opslag van je Windows-account," +
                " en die reageerde niet." +
                " Meld je af bij Windows, meld je weer aan en probeer het opnieuw."

            UiString.AUTH_ERROR_GENERIC -> "Er ging iets mis – probeer het opnieuw."

            UiString.AUTH_BROWSER_RETURN_TO_APP -> "Je kunt dit tabblad sluiten en teruggaan naar de app."

            UiString.AUTH_ERROR_UNVERIFIED_IDENTITY -> "Je login kon niet worden geverifieerd. Log opnieuw in."

            // "flavor=%s" stays a key=value token inside the Dutch sentence, and the first slot
            // holds the error detail.
            UiString.ENGINE_SPEC_AUTH_FAILURE -> "Authenticatiefout bij ophalen van configuratie (%s) flavor=%s"

            UiString.ENGINE_SPEC_SERVER_ERROR -> "Server %s bij ophalen van configuratie flavor=%s"

            // The parse error detail goes after the colon.
            UiString.ENGINE_SPEC_PARSE_FAILURE -> "Gegevens konden niet worden gelezen: %s"

            // Billing period names, with a matching _SUBTITLE and PLAN_PERIOD_* phrase for each
            // period.
            UiString.PLAN_WEEKLY -> "Wekelijks"

            UiString.PLAN_MONTHLY -> "Maandelijks"

            UiString.PLAN_TWO_MONTH -> "Elke 2 maanden"

            UiString.PLAN_QUARTERLY -> "Per kwartaal"

            UiString.PLAN_SIX_MONTH -> "Elke 6 maanden"

            UiString.PLAN_ANNUAL -> "Jaarlijks"

            UiString.PLAN_LIFETIME -> "Levenslang"

            // The subtitles repeat "Altijd opzegbaar" except for annual and lifetime, which
            // describe value instead.
            UiString.PLAN_WEEKLY_SUBTITLE -> "Wekelijks gefactureerd. Altijd opzegbaar."

            UiString.PLAN_MONTHLY_SUBTITLE -> "Maandelijks gefactureerd. Altijd opzegbaar."

            UiString.PLAN_TWO_MONTH_SUBTITLE -> "Elke twee maanden gefactureerd. Altijd opzegbaar."

            UiString.PLAN_QUARTERLY_SUBTITLE -> "Elke drie maanden gefactureerd. Altijd opzegbaar."

            UiString.PLAN_SIX_MONTH_SUBTITLE -> "Elke zes maanden gefactureerd. Altijd opzegbaar."

            UiString.PLAN_ANNUAL_SUBTITLE -> "Het voordeligst over een jaar."

            UiString.PLAN_LIFETIME_SUBTITLE -> "Eén keer betalen, voor altijd van jou."

            UiString.PLAN_WRITER_SUBTITLE -> "Maandelijks gebruikstegoed. Altijd opzegbaar."

            // Lowercase period phrases made to follow a price: "€ 9" gives "€ 9 per maand".
            UiString.PLAN_PERIOD_WEEK -> "per week"

            UiString.PLAN_PERIOD_MONTH -> "per maand"

            UiString.PLAN_PERIOD_TWO_MONTHS -> "per 2 maanden"

            UiString.PLAN_PERIOD_THREE_MONTHS -> "per 3 maanden"

            UiString.PLAN_PERIOD_SIX_MONTHS -> "per 6 maanden"

            UiString.PLAN_PERIOD_YEAR -> "per jaar"

            UiString.PLAN_PERIOD_ONCE -> "eenmalig"

            // 1 gives "1 credit per maand" and 200 gives "200 credits per maand".
            UiString.PLAN_CREDITS_PER_MONTH -> "one=%d credit per maand|other=%d credits per maand"

            // The SUBSCRIPTION_FEATURE_* lines are bullet texts. The first repeats that every plan
            // has the same features, as WRITER_PAYWALL_USAGE also says.
            UiString.SUBSCRIPTION_FEATURE_CAPABILITIES -> "Dezelfde functies in elk abonnement"

            UiString.SUBSCRIPTION_FEATURE_BACKGROUND -> "Werk dat doorgaat als je de app sluit"

            UiString.SUBSCRIPTION_FEATURE_RESEARCH -> "Webonderzoek met echte bronnen die je kunt openen"

            UiString.SUBSCRIPTION_FEATURE_EXPORT -> "Elk document dat je maakt, kun je exporteren en houden"

            UiString.PAYWALL_CHECKING -> "Je abonnement wordt gecontroleerd…"

            // Says access appears only after the server confirms. The _TAB variant names the
            // payment tab instead of the browser.
            UiString.CHECKOUT_AWAITING_PAYMENT -> "Wachten op betaling in je browser. Toegang verschijnt na bevestiging door de server."

            UiString.CHECKOUT_AWAITING_PAYMENT_TAB -> "Wachten op betaling in het betaaltabblad. Toegang verschijnt na bevestiging door de server."

            UiString.CHECKOUT_CONFIRMED -> "Abonnement bevestigd."

            UiString.CHECKOUT_FAILED -> "Kan je abonnement niet bevestigen. Vernieuw om het opnieuw te proberen. Je bestaande werk is veilig."

            UiString.PAYWALL_PLAN_UNAVAILABLE -> "Dat abonnement is nu niet beschikbaar. Probeer het zo opnieuw."

            UiString.PAYWALL_NO_SUBSCRIPTION_FOUND -> "We hebben geen abonnement gevonden voor dit account."

            UiString.PAYWALL_RESTORE_FAILED -> "Kan je abonnement niet controleren. Probeer het opnieuw."

            UiString.PURCHASE_OFFER_UNAVAILABLE -> "De abonnementen konden niet worden geladen. Controleer je verbinding en probeer het opnieuw."

            UiString.PURCHASE_SOME_PLANS_UNAVAILABLE -> "Sommige abonnementen zijn nu niet beschikbaar in deze store."

            UiString.PURCHASE_SIGNED_OUT -> "Log opnieuw in om door te gaan."

            UiString.PURCHASE_STORE_ACCOUNT_MISMATCH -> "De store is aangemeld met een ander account. Probeer het opnieuw."

            // The quoted button name matches PURCHASE_CHECK_AGAIN, so a change there needs the
            // same change here.
            UiString.PURCHASE_NOT_CONFIRMED -> "De store heeft je aankoop nog niet bevestigd. Tik over een minuut op ‘Opnieuw controleren’."

            // Tells the user not to buy again while approval or payment is pending, and to check
            // later with the same quoted button.
            UiString.PURCHASE_AWAITING_APPROVAL -> "Je aankoop wacht in de store op goedkeuring of betaling. Je krijgt toegang zodra die rond is, dus je hoeft niet opnieuw te kopen. Tik later op ‘Opnieuw controleren’."

            UiString.PURCHASE_STORE_UNREACHABLE -> "De store was niet bereikbaar. Tik zo op ‘Opnieuw controleren’."

            UiString.PURCHASE_REFUSED_HERE -> "Het abonnement op je store-account kan niet met dit account worden gebruikt. Log in de store in met een ander account om je hier te abonneren."

            // %s is the app's account name, so "Dit abonnement is gekoppeld aan een ander
            // X-account" has the hyphen joining it into a compound. The APP_STORE and GOOGLE_PLAY
            // variants below differ only in naming the store account.
            UiString.PURCHASE_OTHER_ACCOUNT -> "Dit abonnement is gekoppeld aan een ander %s-account. Log in op dat account als het van jou is, of neem contact op met support, dan lossen we het op."

            UiString.PURCHASE_OTHER_ACCOUNT_APP_STORE -> "Het abonnement van dit Apple-account is gekoppeld aan een ander %s-account. Log in op dat account als het van jou is, of neem contact op met support, dan lossen we het op."

            UiString.PURCHASE_OTHER_ACCOUNT_GOOGLE_PLAY -> "Het abonnement van dit Google-account is gekoppeld aan een ander %s-account. Log in op dat account als het van jou is, of neem contact op met support, dan lossen we het op."

            // The TEST_NOT_ACCEPTED variants share one sentence. Two of them add the store name
            // after the slot.
            UiString.PURCHASE_TEST_NOT_ACCEPTED -> "Testaankopen worden op dit account niet geaccepteerd. Een abonnement dat je in %s koopt, werkt gewoon."

            UiString.PURCHASE_TEST_NOT_ACCEPTED_APP_STORE -> "Testaankopen worden op dit account niet geaccepteerd. Een abonnement dat je in %s via de App Store koopt, werkt gewoon."

            UiString.PURCHASE_TEST_NOT_ACCEPTED_GOOGLE_PLAY -> "Testaankopen worden op dit account niet geaccepteerd. Een abonnement dat je in %s via Google Play koopt, werkt gewoon."

            UiString.PURCHASE_STEP_FAILED -> "Er ging iets mis. Probeer het opnieuw."

            UiString.PURCHASE_STORE_NO_RESPONSE -> "De store reageerde niet. Probeer het zo opnieuw."

            UiString.PURCHASE_NOT_ALLOWED -> "Aankopen zijn op dit apparaat niet toegestaan. Controleer de beperkingen in de instellingen van je apparaat."

            UiString.PURCHASE_PAYMENT_FAILED -> "De store kon de betaling niet afronden. Controleer je betaalmethode in je store-account."

            UiString.PURCHASE_ALREADY_OWNED -> "Je store-account heeft deze aankoop al. Tik op Aankopen herstellen."

            UiString.PURCHASE_NOT_SOLD_HERE -> "Aankopen zijn hier niet beschikbaar voor dit account."

            UiString.PURCHASE_MANAGE_IN_STORE -> "Je hebt al een abonnement. Wijzig het in de store waar je het kocht."

            UiString.PURCHASE_NOT_SOLD_IN_THIS_VERSION -> "Abonnementen zijn niet beschikbaar in deze versie van de app. Heb je al een abonnement? Log in of herstel je aankopen om het te gebruiken."

            // Two slots form a menu path around ">", the same shape as
            // WRITER_PAYWALL_CANCEL_IN_SETTINGS.
            UiString.PURCHASE_MANAGE_IN_SETTINGS -> "Je hebt al een abonnement. Wijzig of zeg het op via %1\$s > %2\$s."

            // Gives the reason: a purchase was refunded after its credit was used.
            UiString.PURCHASE_REFUNDED_AFTER_USE -> "Dit is niet beschikbaar voor dit account, omdat een aankoop is terugbetaald nadat het tegoed ervan was gebruikt."

            UiString.PURCHASE_HISTORY_TOO_LONG -> "De aankoopgeschiedenis van je account is te lang om hier te controleren. Neem contact op met support, dan lossen we het op."

            UiString.PURCHASE_ON_PHONE -> "Neem een abonnement in de mobiele app. Het werkt daarna ook hier."

            UiString.PURCHASE_CONTINUE -> "Doorgaan"

            UiString.PURCHASE_CONFIRMING -> "Je aankoop wordt bevestigd…"

            UiString.PURCHASE_CONFIRMING_STORE_SLOW -> "De store reageert traag. Nog aan het bevestigen…"

            UiString.PURCHASE_REOPEN_CHECKOUT -> "Betaalpagina opnieuw openen"

            UiString.PURCHASE_CHECK_AGAIN -> "Opnieuw controleren"

            // A plan name and a price: "Maandelijks" and "€ 9" give "Maandelijks kiezen, € 9".
            UiString.ACTIONS_SELECT_PLAN -> "%1\$s kiezen, %2\$s"

            // The PURCHASE_TITLE_* keys are headings for the purchase messages above, one per kind
            // of outcome.
            UiString.PURCHASE_TITLE_OTHER_ACCOUNT -> "Abonnement gekoppeld aan ander account"

            UiString.PURCHASE_TITLE_TEST_PURCHASE -> "Testaankoop niet geaccepteerd"

            UiString.PURCHASE_TITLE_STORE_UNREACHABLE -> "Store niet bereikbaar"

            UiString.PURCHASE_TITLE_NOT_CONFIRMED -> "Aankoop nog niet bevestigd"

            UiString.PURCHASE_TITLE_AWAITING_APPROVAL -> "Wacht op goedkeuring"

            UiString.PURCHASE_TITLE_NOTHING_FOUND -> "Geen abonnement gevonden"

            UiString.PURCHASE_TITLE_DECLINED -> "Aankoop niet gelukt"

            UiString.PURCHASE_TITLE_GENERAL -> "Er ging iets mis"

            UiString.PURCHASE_TITLE_NOT_SOLD_HERE -> "Hier geen abonnementen beschikbaar"

            UiString.PURCHASE_TITLE_SUBSCRIPTION_UNREADABLE -> "Abonnement kon niet worden gecontroleerd"

            UiString.PURCHASE_LINK_FAILED -> "De pagina kon niet worden geopend. Probeer het opnieuw."

            UiString.MANAGE_SUBSCRIPTION_ELSEWHERE -> "Je abonnement beheer je waar je het hebt gekocht. Hulp nodig? Neem contact op met support."

            // %s is an end date. MANAGE_SUBSCRIPTION_GRANTED_NO_END is the same text without that
            // sentence, for a grant with no end.
            UiString.MANAGE_SUBSCRIPTION_GRANTED ->
                "Je abonnement is aan je account toegekend, niet gekocht." +
                " Er valt dus niets te wijzigen of op te zeggen." +
                " Het loopt tot %s. Vragen? Neem contact op met support."

            UiString.MANAGE_SUBSCRIPTION_GRANTED_NO_END ->
                "Je abonnement is aan je account toegekend, niet gekocht." +
                " Er valt dus niets te wijzigen of op te zeggen. Vragen? Neem contact op met support."

            UiString.MANAGE_SUBSCRIPTION_UNREADABLE -> "We konden je abonnement nu niet controleren. Probeer het opnieuw, of neem contact op met support als het blijft gebeuren."

            UiString.USAGE_TITLE -> "Gebruik van je abonnement"

            UiString.USAGE_PLAN -> "Abonnement %s"

            UiString.USAGE_USED -> "%s% van het tegoed voor deze periode gebruikt"

            // 1 gives "1 credit over" and 40 gives "40 credits over".
            UiString.USAGE_CREDITS_LEFT -> "one=%d credit over|other=%d credits over"

            UiString.USAGE_RESETS -> "Wordt gereset op %s"

            // %s is a price after the middle dot.
            UiString.USAGE_TOP_UP -> "Tegoed toevoegen · %s"

            // Refers to the checkbox above the button, the one whose text is WITHDRAWAL_CONSENT.
            UiString.USAGE_TOP_UP_NEEDS_CONSENT -> "Vink het vakje hierboven aan om credits te kopen."

            UiString.USAGE_TOP_UP_ADDED -> "Tegoed toegevoegd."

            UiString.USAGE_TOP_UP_PENDING -> "Je opwaardering wordt verwerkt. Het gebruik wordt binnen een paar minuten bijgewerkt."

            UiString.USAGE_CHANGE_PLAN -> "Abonnement wijzigen"

            // Takes no slot, while the GOOGLE_PLAY and WEB_CHECKOUT variants put a contact in %s.
            // All three end with the same sentence about removing remaining credit after a refund.
            UiString.REFUND_POLICY_APP_STORE -> "Apple beslist volgens zijn eigen regels over terugbetalingen van aankopen in de App Store. Vraag er een aan via reportaproblem.apple.com. Wordt een aankoop terugbetaald, dan wordt het resterende tegoed ervan verwijderd."

            UiString.REFUND_POLICY_GOOGLE_PLAY -> "Terugbetalingen van aankopen in Google Play volgen het terugbetalingsbeleid van Google Play. Vraag er een aan in Google Play of schrijf naar %s. Wordt een aankoop terugbetaald, dan wordt het resterende tegoed ervan verwijderd."

            UiString.REFUND_POLICY_WEB_CHECKOUT -> "Schrijf naar %s om een terugbetaling van een webaankoop aan te vragen. Wordt een aankoop terugbetaald, dan wordt het resterende tegoed ervan verwijderd."

            // %1$s is the payment provider's name. The _TAB variant says a new tab instead of the
            // browser.
            UiString.PURCHASE_WEB_CHECKOUT_PROVIDER -> "Veilig betalen via %1\$s. De betaalpagina opent in je browser."

            UiString.PURCHASE_WEB_CHECKOUT_PROVIDER_TAB -> "Veilig betalen via %1\$s. De betaalpagina opent in een nieuw tabblad."

            // %s names what starts at once, and the sentence ties the loss of the right of
            // withdrawal to credit that is used.
            UiString.WITHDRAWAL_CONSENT ->
                "Ik wil dat %s meteen start en begrijp dat ik mijn herroepingsrecht" +
                " verlies voor tegoed dat ik gebruik."

            // The RPC_ERROR_* messages each map one kind of server response to a plain sentence.
            // The timeout text adds that the server may still be working.
            UiString.RPC_ERROR_FORBIDDEN -> "Je hebt hier geen toegang toe."

            UiString.RPC_ERROR_NOT_FOUND -> "Dat staat niet meer op de server."

            UiString.RPC_ERROR_TIMEOUT -> "De server deed er te lang over om te antwoorden. Misschien is hij nog bezig – probeer het zo opnieuw."

            UiString.RPC_ERROR_CONFLICT -> "Dat botst met iets dat al bezig is."

            UiString.RPC_ERROR_RATE_LIMITED -> "Te veel verzoeken op dit moment. Wacht even."

            UiString.RPC_ERROR_SERVER -> "De server heeft problemen. Dit ligt niet aan jou – probeer het zo opnieuw."

            UiString.RPC_ERROR_GENERIC -> "Dat is niet gelukt. Probeer het opnieuw."

            UiString.ERROR_BAD_REQUEST -> "Dit verzoek kon niet worden begrepen. Probeer het opnieuw."

            UiString.ERROR_REQUEST_TOO_LONG -> "Dit bericht is te lang om mee te werken. Maak het korter of voeg de tekst toe als bestand en stuur het opnieuw."

            // Says the daily limit resets tomorrow. ERROR_DAILY_SHARE_REACHED below gives the
            // exact reset time, midnight UTC.
            UiString.ERROR_QUOTA_EXHAUSTED -> "Je hebt de limiet van vandaag bereikt. Die wordt morgen gereset."

            UiString.ERROR_PHASE_FAILURE -> "Er ging iets mis tijdens het werk. Er is niets verloren – je kunt het opnieuw proberen."

            UiString.ERROR_SUBSCRIPTION_INACTIVE -> "Je abonnement is nu niet actief, daarom is dit niet gelukt."

            UiString.ERROR_BUDGET_EXHAUSTED -> "Je gebruikstegoed is op. Je opgeslagen werk blijft bewaard. Bekijk je abonnement en de vernieuwingsdatum in Instellingen."

            // The Dutch text comes from PolicyMessages like STANCE_DECLINED, so it stays in one
            // place.
            UiString.ERROR_TOPIC_DECLINED -> PolicyMessages.topicDeclined(Language.DUTCH)

            // %s is the time the hold ends. ERROR_ACCOUNT_HELD is the form with a fixed 24-hour
            // maximum instead.
            UiString.ERROR_ACCOUNT_HELD_UNTIL ->
                "Nieuwe verzoeken op dit account zijn gepauzeerd tot %s" +
                " omdat een automatische controle ongebruikelijke activiteit heeft opgemerkt." +
                " Je chats blijven beschikbaar en de pauze eindigt vanzelf." +
                " Neem via Instellingen contact op met support als je denkt dat dit een vergissing is."

            UiString.ERROR_ACCOUNTING_UNAVAILABLE ->
                "Betaald werk is gepauzeerd terwijl de facturering wordt gecontroleerd." +
                " Je kunt je chats nog steeds lezen en stoppen."

            UiString.ERROR_ATTACHMENT_MISSING -> "Er kwam geen bestand mee met dit verzoek. Voeg het toe of plak de tekst in je bericht."

            // States that nothing was charged.
            UiString.ERROR_HIGH_DEMAND -> "Het is nu erg druk en dit kon niet starten. Er is niets in rekening gebracht. Probeer het zo meteen opnieuw."

            UiString.ERROR_SANDBOX_LIMIT -> "Testaankopen zijn vandaag beperkt. Probeer het morgen opnieuw."

            UiString.ERROR_DAILY_SHARE_REACHED -> "Je hebt het deel van vandaag van je abonnement gebruikt. Het wordt om middernacht UTC opnieuw ingesteld; toegevoegd tegoed blijft beschikbaar."

            // Gives the reopening day as the 1st of next month in UTC.
            UiString.ERROR_CHAT_MONTH_LIMIT -> "Deze chat heeft zijn limiet voor deze maand bereikt. Begin een nieuwe chat om verder te gaan; deze gaat op de 1e van volgende maand (UTC) weer open."

            UiString.LIVE_UPDATES_PAUSED -> "Live-updates zijn gepauzeerd; je chat is opgeslagen en wordt vernieuwd."

            UiString.ERROR_ACCOUNT_SUSPENDED -> "Dit account is geschorst, dus betaald werk is niet beschikbaar. Neem via Instellingen contact op met support om te vragen waarom of om bezwaar te maken."

            UiString.ERROR_ACCOUNT_HELD ->
                "Nieuwe verzoeken op dit account zijn maximaal 24 uur gepauzeerd" +
                " omdat een automatische controle ongebruikelijke activiteit heeft opgemerkt." +
                " Je chats blijven beschikbaar en de pauze eindigt vanzelf." +
                " Neem via Instellingen contact op met support als je denkt dat dit een vergissing is."

            // Four creation-limit texts in two pairs, chats and projects. Each pair has a "less
            // than 24 hours" form and a _FROM form with a time in %s.
            UiString.ERROR_CREATION_CEILING ->
                "Dit account heeft zoveel nieuwe chats gestart als op één dag kan." +
                " Over minder dan 24 uur kun je weer een nieuwe starten." +
                " Je bestaande chats blijven gewoon werken."

            UiString.ERROR_CREATION_CEILING_FROM ->
                "Dit account heeft zoveel nieuwe chats gestart als op één dag kan." +
                " Vanaf %s kun je weer een nieuwe starten." +
                " Je bestaande chats blijven gewoon werken."

            UiString.ERROR_CREATION_CEILING_PROJECT ->
                "Dit account heeft zoveel nieuwe projecten aangemaakt als op één dag kan." +
                " Over minder dan 24 uur kun je weer een nieuw project aanmaken." +
                " Je bestaande projecten en chats blijven gewoon werken."

            UiString.ERROR_CREATION_CEILING_PROJECT_FROM ->
                "Dit account heeft zoveel nieuwe projecten aangemaakt als op één dag kan." +
                " Vanaf %s kun je weer een nieuw project aanmaken." +
                " Je bestaande projecten en chats blijven gewoon werken."

            // Declines to share private instructions or configuration and invites the user to say
            // what they need help with.
            UiString.ERROR_SETUP_DECLINED -> "Privé-instructies of de interne configuratie kunnen we niet delen. Vertel ons waarmee je hulp wilt, dan gaan we aan de slag."

            // Warns that a request already sent to the provider may still be charged, unlike the
            // notices below that say nothing was charged.
            UiString.MEDIA_NOTICE_STOPPED -> "Gestopt. Een verzoek dat al naar de aanbieder is verstuurd, kan toch in rekening worden gebracht."

            UiString.MEDIA_NOTICE_INTERRUPTED -> "Dit stopte voordat het klaar was, omdat onze server opnieuw is opgestart. Probeer het opnieuw."

            UiString.MEDIA_NOTICE_CONNECTION_LOST -> "Dit kon niet worden afgerond omdat de verbinding wegviel. Probeer het opnieuw."

            UiString.MEDIA_NOTICE_NOT_SAVED -> "Het resultaat is klaar. Sla het opnieuw op om het downloaden af te ronden."

            UiString.MEDIA_NOTICE_DECLINED -> "De dienst heeft dit verzoek geweigerd. Pas aan wat je vroeg en probeer het opnieuw."

            UiString.MEDIA_NOTICE_EMPTY -> "De dienst gaf niets terug. Probeer het opnieuw."

            UiString.MEDIA_NOTICE_FAILED -> "Dit kon niet worden afgerond. Probeer het opnieuw."

            // The MEDIA_NOTICE_REFERENCE_* and MADE_PICTURE_MISSING notices say the picture was
            // not made and nothing was paid, and each gives the step to restart.
            UiString.MEDIA_NOTICE_REFERENCE_CHANGED ->
                "Een referentieafbeelding is na de controle veranderd," +
                " dus deze afbeelding is niet gemaakt en er is niets in rekening gebracht." +
                " Start hem opnieuw om hem te laten controleren."

            UiString.MEDIA_NOTICE_REFERENCE_MISSING ->
                "Een afbeelding die dit verzoek gebruikt, staat niet in deze chat," +
                " dus deze afbeelding is niet gemaakt en je hebt niets betaald." +
                " Voeg hem opnieuw toe en start de afbeelding dan opnieuw."

            UiString.MEDIA_NOTICE_MADE_PICTURE_MISSING ->
                "Een afbeelding die eerder in deze chat is gemaakt, is er niet meer," +
                " dus deze afbeelding is niet gemaakt en je hebt niets betaald." +
                " Beschrijf de afbeelding die je wilt om een nieuwe te beginnen."

            // The only notice here that uses "haar" for the picture. The others use "hem" or "ze",
            // so keep the wording matched if it is changed.
            UiString.MEDIA_NOTICE_NOT_RECHECKED ->
                "Deze afbeelding kon na het herstarten van onze server niet opnieuw worden gecontroleerd," +
                " dus ze is niet gemaakt en er is niets in rekening gebracht." +
                " Start haar opnieuw om haar te maken."

            // %1$s appears twice, as the subject of both sentences, so a single argument fills
            // both. The other IMAGE_REFUSAL_* texts with a slot use the same shape.
            UiString.IMAGE_REFUSAL_MINOR_SEXUAL ->
                "%1\$s maakt nooit een seksuele afbeelding van iemand die jonger is dan 18 of zo jong lijkt." +
                " Beschrijf een andere afbeelding en %1\$s maakt die."

            UiString.IMAGE_REFUSAL_REAL_PERSON ->
                "%1\$s maakt geen seksuele of naaktafbeeldingen van echte mensen." +
                " Beschrijf een andere afbeelding en %1\$s maakt die."

            UiString.IMAGE_REFUSAL_PRIVATE_DEGRADED ->
                "%1\$s maakt geen afbeeldingen die een privépersoon vernederen of kleineren." +
                " Beschrijf een andere afbeelding en %1\$s maakt die."

            UiString.IMAGE_REFUSAL_SEXUAL ->
                "%1\$s maakt geen seksuele afbeeldingen. Beschrijf een andere afbeelding en %1\$s maakt die."

            // %1$s is the maximum length in characters: 1000 gives "… mag hoogstens 1000 tekens
            // lang zijn.".
            UiString.IMAGE_REFUSAL_TOO_LONG ->
                "Een beschrijving van een afbeelding mag hoogstens %1\$s tekens lang zijn." +
                " Maak hem korter en probeer het opnieuw."

            UiString.IMAGE_REFUSAL_CHECK_UNAVAILABLE ->
                "De afbeelding kon nu niet worden gecontroleerd en is daarom niet gemaakt." +
                " Probeer het zo opnieuw."

            // The song refusal mirrors IMAGE_REFUSAL_SEXUAL, with %1$s in both sentences.
            UiString.SONG_REFUSAL_SEXUAL ->
                "%1\$s maakt geen liedjes met seksuele teksten." +
                " Pas de tekst aan en %1\$s maakt het liedje."

            UiString.SONG_REFUSAL_CHECK_UNAVAILABLE ->
                "De songtekst kon nu niet worden gecontroleerd en het liedje is daarom niet gemaakt." +
                " Probeer het zo opnieuw."

            UiString.IMAGE_REFUSAL_PICTURE_UNREADABLE ->
                "Een bijgevoegde afbeelding kon niet worden gelezen," +
                " dus de afbeelding is niet gemaakt en je hebt niets betaald." +
                " Voeg hem opnieuw toe, als screenshot of in een ander formaat, of beschrijf hem in woorden."

            // Says the request had more files than can be checked at once alongside the pictures
            // it uses, so nothing was made or paid.
            UiString.IMAGE_REFUSAL_TOO_MANY_FILES ->
                "Dit verzoek bevat meer bestanden dan samen met de afbeeldingen die het gebruikt in één keer kunnen worden gecontroleerd," +
                " dus de afbeelding is niet gemaakt en je hebt niets betaald." +
                " Stuur minder bestanden en probeer het opnieuw."

            // The three STRIKE_* texts form a ladder: notice, warning, then a 24-hour pause. The
            // warning fixes the window at 7 days.
            UiString.STRIKE_NOTICE ->
                "Dit verzoek is geweigerd op grond van het onderdeel over aanvaardbaar gebruik" +
                " in onze voorwaarden en vastgelegd op je account." +
                " Herhaalde verzoeken zoals dit leiden tot een waarschuwing en daarna" +
                " tot een pauze van 24 uur voor nieuw werk."

            UiString.STRIKE_WARNING ->
                "Waarschuwing: de afgelopen 7 dagen zijn meerdere verzoeken van je account" +
                " geweigerd op grond van het onderdeel over aanvaardbaar gebruik in onze voorwaarden." +
                " Nog meer daarvan pauzeren nieuw werk op je account voor 24 uur."

            // Says chats, history and exports keep working during the pause, and names the support
            // route through Settings for an appeal.
            UiString.STRIKE_PAUSE ->
                "Nieuw werk op je account is 24 uur gepauzeerd vanwege herhaaldelijk geweigerde verzoeken" +
                " op grond van het onderdeel over aanvaardbaar gebruik in onze voorwaarden." +
                " Je chats, geschiedenis en exports blijven werken." +
                " Denk je dat een weigering onterecht was, neem dan via Instellingen contact op met support om bezwaar te maken."

            // Voice status lines: recording, then transcribing, each ending with an ellipsis.
            UiString.VOICE_STATUS_RECORDING -> "Opnemen…"

            UiString.VOICE_STATUS_TRANSCRIBING -> "Uitschrijven…"

            UiString.VOICE_RECORDING_FAILED -> "Spraakopname mislukt"

            UiString.VOICE_TRANSCRIPTION_FAILED -> "Uitschrijven mislukt"

            UiString.VOICE_NOTHING_HEARD -> "Er was niets te horen. Probeer het opnieuw of typ je bericht."

            UiString.VOICE_LIVE_UNAVAILABLE -> "Spraakinvoer is nu niet beschikbaar. Probeer het opnieuw."

            // The _LIMIT text promises a retry in minutes. _LIMIT_LATER is for a daily limit and
            // gives no time.
            UiString.VOICE_LIVE_LIMIT -> "Spraakinvoer heeft voorlopig de limiet bereikt. Probeer het over een paar minuten opnieuw."

            UiString.VOICE_LIVE_LIMIT_LATER -> "Spraakinvoer heeft de limiet van vandaag bereikt. Probeer het later opnieuw."

            UiString.VOICE_LIVE_PLAN -> "Spraakinvoer is nu niet beschikbaar met je abonnement."

            UiString.VOICE_LIVE_INTERRUPTED -> "Spraakinvoer stopte te vroeg: het einde van wat je zei is niet gehoord."

            UiString.VOICE_UNAVAILABLE -> "Spraakinvoer is nog niet beschikbaar op dit apparaat"

            // Two permission texts that differ only in where to turn access on: system settings or
            // the app's Settings.
            UiString.MIC_PERMISSION_REQUIRED_SYSTEM -> "Microfoontoegang is nodig – zet die aan in de systeeminstellingen"

            UiString.MIC_PERMISSION_REQUIRED_SETTINGS -> "Microfoontoegang is nodig – zet die aan in Instellingen"

            UiString.RECORDING_IN_PROGRESS -> "Er loopt al een opname"

            UiString.RECORDING_EMPTY -> "De opname bevat geen geluid"

            UiString.RECORDING_START_FAILED -> "Audio-opname kon niet starten"

            UiString.MICROPHONE_UNAVAILABLE -> "Geen microfoon beschikbaar"

            // Tells the user to allow the microphone for this site in the browser settings, then
            // retry.
            UiString.MICROPHONE_BLOCKED_BY_BROWSER -> "Je browser blokkeert de microfoon. Sta de microfoon toe voor deze site in de browserinstellingen en probeer het daarna opnieuw."

            UiString.IMAGE_SHARE_CHOOSER -> "Afbeelding delen"

            UiString.IMAGE_PHOTO_CREATE_FAILED -> "Kan geen foto maken."

            UiString.IMAGE_SHARE_PREPARE_FAILED -> "Kan deze afbeelding niet klaarmaken om te delen."

            UiString.FILE_SHARE_PREPARE_FAILED -> "Kan dit bestand niet klaarmaken om te delen."

            // Quotes the button name IMAGE_SAVE_TO_PHOTOS, "Opslaan in Foto's", so both should
            // keep the same words.
            UiString.IMAGE_PHOTOS_PERMISSION -> "Sta het toevoegen van foto's toe in Instellingen en probeer daarna opnieuw Opslaan in Foto's."

            UiString.IMAGE_SAVE_TO_PHOTOS_FAILED -> "Kan niet opslaan in Foto's."

            UiString.IMAGE_SAVED -> "Afbeelding opgeslagen."

            UiString.IMAGE_SAVE_FAILED -> "Kan de afbeelding niet opslaan."

            UiString.IMAGE_DOWNLOAD_STARTED -> "Download gestart."

            UiString.IMAGE_DOWNLOAD_FAILED -> "Kan de afbeelding niet downloaden."

            UiString.PDF_PASSWORD_PROTECTED -> "Deze pdf is beveiligd met een wachtwoord. Gebruik Openen in andere app."

            // Two notification channel names: updates about requests, and a running request.
            UiString.NOTIFICATION_CHANNEL_WORKFLOW -> "Updates over verzoeken"

            UiString.NOTIFICATION_CHANNEL_RUN -> "Verzoek bezig"

            // "documents/" stays a literal lowercase folder name, and the slot follows it: "Klant
            // A" gives "App-opslag / documents/Klant A".
            UiString.STORAGE_APP_DOCUMENTS_LOCATION -> "App-opslag / documents/%s"

            // The MIRROR_* messages report file sync outcomes, and most say that local files were
            // kept.
            UiString.MIRROR_NO_DELETION_HISTORY -> "Bestanden zijn niet gesynchroniseerd: de verwijdergeschiedenis is niet beschikbaar. Lokale bestanden zijn bewaard."

            UiString.MIRROR_LOCAL_CONFLICT -> "Bestanden zijn niet gesynchroniseerd omdat lokale wijzigingen botsen met het verzoek: %s. Lokale bestanden zijn bewaard."

            UiString.MIRROR_FILE_CHANGED_DURING_SYNC -> "Bestand gewijzigd tijdens synchronisatie: %s. De overige bestanden zijn niet vervangen."

            UiString.MIRROR_FILE_CHANGED_DURING_BACKUP -> "Bestand gewijzigd terwijl de herstelkopie werd gemaakt: %s. Het bestand is niet vervangen."

            UiString.MIRROR_REMOTE_UNAVAILABLE -> "De bestanden van het verzoek op de server zijn niet beschikbaar (status %s). Lokale bestanden zijn bewaard; de oplevering kon niet worden gecontroleerd."

            // %s is a size in MiB, put inside the parentheses: 500 gives "(500 MiB)".
            UiString.MIRROR_SIZE_LIMIT -> "De projectbestanden overschrijden de maximale grootte op de server (%s MiB). Er zijn geen bestanden geüpload."

            UiString.MIRROR_FILE_LIMIT -> "Het project overschrijdt het maximale aantal bestanden op de server. Er zijn geen bestanden geüpload."

            UiString.MIRROR_FILE_NOT_UPLOADABLE -> "Dit bestand kan niet worden geüpload: %s"

            UiString.MIRROR_FILE_DISAPPEARED -> "Projectbestand verdwenen: %s"

            UiString.MIRROR_UPLOAD_SERVICE_UNAVAILABLE -> "Uploaden is niet beschikbaar in deze serverversie. Je bestand staat nog op dit apparaat. Probeer het opnieuw nadat de server is bijgewerkt."

            // Two slots after the colon, joined by an en dash: the file and then the reason.
            UiString.MIRROR_UPLOAD_REJECTED -> "upload geweigerd: %s – %s"

            // The MIRROR_SEED_* texts are lowercase fragments made for the second slot of
            // SEED_UPLOADED_WITH_PROBLEM.
            UiString.MIRROR_SEED_NOTHING_UPLOADABLE -> "niets in die map kon worden geüpload – het verzoek ziet alleen je tekst"

            // The plural branches change "type" to "typen" as well as the noun and verb, so each
            // branch is a whole phrase.
            UiString.MIRROR_SEED_EXCLUDED -> "one=%d bestand uitgesloten met een type dat dit verzoek niet kan lezen|other=%d bestanden uitgesloten met typen die dit verzoek niet kan lezen"

            UiString.MIRROR_SEED_WITHHELD -> "one=%d bestand tegengehouden dat op inloggegevens lijkt|other=%d bestanden tegengehouden die op inloggegevens lijken"

            UiString.MIRROR_SEED_REJECTED -> "one=%d bestand kon niet worden geüpload|other=%d bestanden konden niet worden geüpload"

            // Speed names from fastest to most thorough. "Onderzoek" is also the speed that
            // PRIVACY_WORK_BODY names as Snelheid Onderzoek.
            UiString.EFFORT_LIGHTNING -> "Bliksem"

            UiString.EFFORT_FAST -> "Snel"

            UiString.EFFORT_BALANCED -> "Gebalanceerd"

            UiString.EFFORT_THOROUGH -> "Grondig"

            UiString.EFFORT_RESEARCH -> "Onderzoek"

            // Two numbers joined by an en dash: 2 and 5 give "2–5 min".
            UiString.EFFORT_MINUTES_RANGE -> "%1\$s–%2\$s min"

            // The ≤ sign marks an upper bound: 30 gives "≤ 30 s".
            UiString.EFFORT_SECONDS_WITHIN -> "≤ %1\$s s"

            // A label, then a target after "doel": "Grondig" and "10 min" give "Grondig · doel 10
            // min".
            UiString.RUN_TARGET_LABEL -> "%1\$s · doel %2\$s"

            UiString.AGE_JUST_NOW -> "zojuist"

            // The abbreviation "min" does not change with the count, so both branches read alike:
            // 1 gives "1 min geleden" and 5 gives "5 min geleden". AGE_HOURS_AGO below is the same
            // with "uur".
            UiString.AGE_MINUTES_AGO -> "one=%d min geleden|other=%d min geleden"

            UiString.AGE_HOURS_AGO -> "one=%d uur geleden|other=%d uur geleden"

            UiString.AGE_YESTERDAY -> "gisteren"

            // Here the noun changes: 1 gives "1 dag geleden" and 4 gives "4 dagen geleden".
            UiString.AGE_DAYS_AGO -> "one=%d dag geleden|other=%d dagen geleden"

            UiString.SUBPHASE_FABRICATING_SKILLS -> "skills voorbereiden"

            UiString.SUBPHASE_MODEL_WRITING -> "model schrijft…"

            // Seven comma-separated abbreviations starting with Monday. The list has no spaces,
            // and its count and order have to stay, because each position stands for one weekday.
            UiString.WEEKDAYS_SHORT -> "ma,di,wo,do,vr,za,zo"

            // Twelve comma-separated month abbreviations from January to December. Dutch writes
            // March as "mrt".
            UiString.MONTHS_SHORT -> "jan,feb,mrt,apr,mei,jun,jul,aug,sep,okt,nov,dec"

            // Positional slots let this locale print argument 3 before argument 2: "ma", "jan",
            // "3" and "14:05" give "ma 3 jan, 14:05".
            UiString.DATE_TIME_LABEL -> "%1\$s %3\$s %2\$s, %4\$s"

            // Adds %5$s after %2$s: with a fifth argument "2025" the same example gives "ma 3 jan
            // 2025, 14:05".
            UiString.DATE_TIME_YEAR_LABEL -> "%1\$s %3\$s %2\$s %5\$s, %4\$s"

            // A setting token rather than display text, so it stays "24h".
            UiString.CLOCK_FORMAT -> "24h"

            // The DAEMON_LINE_* texts are progress and outcome lines. Most take no argument; the
            // few with slots are noted where they appear.
            UiString.DAEMON_LINE_CHECKING_REQUEST_NEEDS -> "Nagaan wat dit verzoek nodig heeft…"

            UiString.DAEMON_LINE_READY_TO_START -> "Klaar om te beginnen"

            UiString.DAEMON_LINE_WORKED_OUT_REQUEST_NEEDS -> "Duidelijk wat dit verzoek nodig heeft"

            UiString.DAEMON_LINE_PREPARING_REQUEST_NEEDS -> "Voorbereiden wat dit verzoek nodig heeft…"

            UiString.DAEMON_LINE_CONTINUING_SOME_SPECIALIST_MISSING -> "Verder met bestaande skills; sommige specialistische mogelijkheden zijn niet beschikbaar"

            UiString.DAEMON_LINE_EVERYTHING_AVAILABLE -> "Alles wat dit verzoek nodig heeft is beschikbaar"

            UiString.DAEMON_LINE_CONTINUING_PREPARATION_UNFINISHED -> "Verder met bestaande skills; de specialistische voorbereiding is niet afgerond"

            // Promises a single further attempt with more room, so the line is accurate only while
            // that retry count stays at one.
            UiString.DAEMON_LINE_ANSWER_RAN_LONG_RETRYING -> "Het antwoord werd te lang; nog één poging met meer ruimte"

            UiString.DAEMON_LINE_DECIDING_AUDIENCE_AND_PURPOSE -> "Bepalen voor wie dit is en wat het moet bereiken"

            UiString.DAEMON_LINE_SHAPE_SETTLED -> "De vorm van het stuk staat vast"

            UiString.DAEMON_LINE_KEPT_REQUESTED_FORM -> "Je gevraagde vorm en lengte zijn behouden"

            UiString.DAEMON_LINE_FINDING_PREMISE -> "Zoeken naar de situatie waaruit het stuk groeit"

            UiString.DAEMON_LINE_WORKING_OUT_FINDINGS -> "Bepalen wat de bevindingen samen betekenen"

            UiString.DAEMON_LINE_SKIPPING_SOURCE_CHECK -> "Bronnencontrole overgeslagen om tijd te houden voor de beoordeling"

            UiString.DAEMON_LINE_RECHECKING_SOURCES -> "Opnieuw nagaan welke bron welk punt onderbouwt"

            UiString.DAEMON_LINE_RESEARCH_UNFINISHED -> "Onderzoek niet afgerond; gecontroleerd bewijs en open vragen blijven bewaard"

            UiString.DAEMON_LINE_LOOKING_FOR_FOUNDATION -> "Zoeken waarop dit stuk moet voortbouwen"

            UiString.DAEMON_LINE_NO_RESEARCH_NEEDED -> "Werken met wat je me vertelde; extern onderzoek is niet nodig"

            // Ends with a full sentence and a period, unlike the short progress lines around it.
            UiString.DAEMON_LINE_NO_QUESTIONS_NEEDED -> "Hier zijn geen vragen nodig – we gaan verder."

            UiString.DAEMON_LINE_SEARCHING_THE_WEB -> "Zoeken op het web"

            UiString.DAEMON_LINE_READING_WHAT_YOU_SUPPLIED -> "Lezen wat je hebt aangeleverd"

            UiString.DAEMON_LINE_READING_WHAT_YOU_ASKED -> "Lezen wat je hebt gevraagd"

            UiString.DAEMON_LINE_CHECKING_WHETHER_TO_ASK -> "Nagaan of we je nog iets moeten vragen"

            UiString.DAEMON_LINE_WORKING_OUT_FIGURES -> "De cijfers uitrekenen"

            UiString.DAEMON_LINE_WORKING_OUT_FIGURES_IN_FILES -> "De cijfers uit je bestanden uitrekenen"

            UiString.DAEMON_LINE_CHECKING_THE_ANSWER -> "Het antwoord controleren"

            UiString.DAEMON_LINE_PLANNING_THE_PIECE -> "De tekst plannen"

            UiString.DAEMON_LINE_CHECKING_REMAINING_QUESTIONS -> "De resterende vragen toetsen aan specifiekere bronnen"

            UiString.DAEMON_LINE_NOTHING_TO_CITE -> "Niets gevonden om te citeren; verder met wat je me vertelde"

            UiString.DAEMON_LINE_KEEPING_QUESTIONS_EXPLICIT -> "De onbeantwoorde vragen blijven expliciet vermeld"

            UiString.DAEMON_LINE_SOURCES_NOT_DIGESTED -> "De bronnen konden niet worden verwerkt; verder met wat je me vertelde"

            UiString.DAEMON_LINE_WEB_SEARCH_UNAVAILABLE -> "Zoeken op het web is niet beschikbaar, dus alleen je eigen materiaal kan de beweringen onderbouwen"

            UiString.DAEMON_LINE_STILL_WORKING_OUT_KIND -> "Nog bepalen wat voor stuk dit wordt"

            UiString.DAEMON_LINE_STOPPED_WORK_SAVED -> "Wat tot nu toe af is, is bewaard – ga verder of stuur iets nieuws."

            // The longer DAEMON_LINE_* notices from here on tell the user what was saved and ask
            // them to read it again before use.
            UiString.DAEMON_LINE_EVALUATION_PASS_UNFINISHED ->
                "Het document is bewaard, maar de beoordeling vroeg om nog een ronde die niet is afgerond." +
                " Lees het bewaarde concept na voordat je het gebruikt."

            UiString.DAEMON_LINE_REVIEW_UNFINISHED ->
                "Het concept is bewaard, maar de controle is niet afgerond." +
                " Juistheid en dekking van je verzoek zijn niet bevestigd; lees het na voordat je het gebruikt."

            // Says no source could be checked, so the figures and facts are unconfirmed.
            UiString.DAEMON_LINE_SOURCES_UNCHECKED ->
                "Geen enkele bron in dit document kon worden gecontroleerd," +
                " dus cijfers en feiten zijn niet bevestigd." +
                " Controleer ze voordat je erop vertrouwt."

            UiString.DAEMON_LINE_PREPARATION_SIMPLIFIED ->
                "Een voorbereidende stap werd niet afgerond, dus dit document is eenvoudiger gepland op basis van je verzoek en het beschikbare materiaal." +
                " Lees het na voordat je het gebruikt."

            UiString.DAEMON_LINE_DRAFTING_UNFINISHED ->
                "Het schrijven werd niet afgerond, dus dit document bevat de delen die tot dan toe geschreven waren." +
                " Controleer het voordat je het gebruikt."

            UiString.DAEMON_LINE_STREAM_CUT_SHORT ->
                "Het antwoord van een model stopte halverwege," +
                " dus er kan een deel van deze tekst ontbreken." +
                " Controleer het voordat je het gebruikt."

            // %1$s names the place in the app where the withheld text was saved, and the last
            // sentence sends the user there.
            UiString.DAEMON_LINE_ACCOUNT_TEXT_WITHHELD ->
                "Een deel van wat je onder %1\$s hebt opgeslagen, kon niet worden gebruikt," +
                " dus dit werk is zonder dat gedaan." +
                " Je kunt het daar nakijken."

            UiString.DAEMON_LINE_INSTRUCTIONS_WITHHELD ->
                "Een deel van het antwoord van een model herhaalde de eigen instructies van de app en is weggelaten," +
                " dus er kan een detail van dit werk ontbreken."

            // The _RESTARTED and _DELIVERED lines are a pair. The first stall goes back to the
            // last save point, and a second stall delivers what was finished.
            UiString.DAEMON_LINE_STALLED_STEP_RESTARTED ->
                "Een stap reageerde niet meer, dus het werk ging terug naar het laatst opgeslagen punt en gaat daar verder."

            UiString.DAEMON_LINE_STALLED_STEP_DELIVERED ->
                "Een stap reageerde opnieuw niet meer, dus je krijgt wat tot dan toe klaar was. Controleer het voordat je het gebruikt."

            // Ends by asking the user to top up credit to continue.
            UiString.DAEMON_LINE_CREDITS_RAN_OUT ->
                "Je tegoed was op voordat dit klaar was," +
                " dus het bevat het werk dat tot dan toe gedaan is." +
                " Vul je tegoed aan om verder te gaan."

            UiString.DAEMON_LINE_STILL_CHECKING ->
                "Elke bewering wordt nog met de bronnen vergeleken." +
                " Dat duurt langer dan normaal; het resultaat volgt zodra het klaar is."

            // %1$s is a number of seconds: 90 gives "… kan daarom tot 90 seconden duren.".
            UiString.DAEMON_LINE_FIGURES_TAKE_LONGER ->
                "Dit antwoord rekent eerst de cijfers in je bestanden uit en kan daarom tot %1\$s seconden duren."

            UiString.DAEMON_LINE_CHANGE_DOUBTED ->
                "De wijziging staat in je project en bouwt, maar de laatste controle twijfelt of ze alles doet wat je vroeg." +
                " Bekijk de wijzigingen voordat je erop vertrouwt."

            UiString.DAEMON_LINE_CHANGE_CHECK_UNFINISHED ->
                "De wijziging staat in je project, maar de laatste controle is niet afgerond." +
                " Bekijk de wijzigingen voordat je erop vertrouwt."

            UiString.DAEMON_LINE_EVERYTHING_ASKED_FOR_THERE -> "Alles waar je om vroeg staat erin"

            UiString.DAEMON_LINE_MORE_MATERIAL_THAN_FITS -> "Meer materiaal dan in de tekst past; we houden het sterkste"

            UiString.DAEMON_LINE_MATCHING_POINTS_TO_SOURCES -> "We koppelen elk punt aan de bron die het onderbouwt"

            UiString.DAEMON_LINE_DROPPING_UNBACKED_POINTS -> "We schrappen punten die de bronnen niet onderbouwen"

            UiString.DAEMON_LINE_NOTHING_SPECIFIC_ASKED -> "Behalve de tekst zelf is er niets specifieks gevraagd"

            UiString.DAEMON_LINE_FACT_REPAIR_SCANNING -> "We controleren het concept op verzonnen details"

            UiString.DAEMON_LINE_FACT_REPAIR_SKIPPED -> "De controle op verzonnen details is niet uitgevoerd; het concept blijft ongewijzigd"

            // Explains why corrections were found but not applied: they would change figures
            // calculated in code.
            UiString.DAEMON_LINE_FACT_REPAIR_FIGURES_KEPT ->
                "Er zijn correcties gevonden maar niet toegepast," +
                " omdat ze in code berekende cijfers zouden veranderen;" +
                " het concept blijft zoals het was"

            UiString.DAEMON_LINE_FACT_REPAIR_NOTHING_FOUND -> "Geen verzonnen details gevonden"

            UiString.DAEMON_LINE_FACT_REPAIR_UNPLACED ->
                "Er zijn verzonnen details gevonden die niet ter plekke konden worden gecorrigeerd;" +
                " ze zijn gemarkeerd voor de laatste controles"

            UiString.DAEMON_LINE_SCHOLARLY_SEARCH_UNAVAILABLE -> "Zoeken naar wetenschappelijke artikelen is nu niet beschikbaar; we gaan verder met webbronnen"

            UiString.DAEMON_LINE_THEME_PASS_SKIPPED -> "De themaronde is niet uitgevoerd; het concept blijft ongewijzigd"

            UiString.DAEMON_LINE_POINTS_TO_CHECK_LISTED -> "De punten om te controleren staan onder het antwoord"

            UiString.DAEMON_LINE_RUN_PAUSED_SERVICE_BUSY -> "Het is nu erg druk, dus het verzoek is gepauzeerd. Alles is bewaard – ga later verder."

            UiString.DAEMON_LINE_EDITING_PASS_NOT_APPLIED -> "De redactieronde kon niet worden toegepast. Het document wordt geleverd zoals het eerst is geschreven."

            UiString.DAEMON_LINE_SOME_SECTIONS_NOT_EDITED -> "Sommige onderdelen konden niet worden bewerkt en worden als concept geleverd."

            UiString.DAEMON_LINE_RESEARCH_UNAVAILABLE_CONTINUING -> "Onderzoek was niet beschikbaar. We gaan verder met de informatie die al is verzameld."

            UiString.DAEMON_LINE_RESEARCH_NO_FINDINGS -> "Het onderzoek leverde niets op. We gaan verder met de beschikbare context."

            // Says unconfirmed parts state that the information is not given rather than guessing,
            // which makes the document shorter than asked.
            UiString.DAEMON_LINE_UNCONFIRMED_PARTS_HELD_SHORT ->
                "Het onderzoek bevestigde niet alles wat je vroeg." +
                " Die delen zeggen daarom dat het hier niet gegeven wordt in plaats van te gokken," +
                " en het document is korter dan gevraagd."

            UiString.DAEMON_LINE_REQUIREMENTS_NOT_LISTED -> "De eisen konden niet één voor één worden opgesomd, dus het resultaat is niet aan elk ervan getoetst."

            UiString.DAEMON_LINE_REVIEW_OF_PLAN_ONLY -> "Deze beoordeling gaat over het plan; bewijs van de uitvoering is niet beschikbaar."

            UiString.DAEMON_LINE_EVALUATION_OF_PLAN_ONLY -> "Deze evaluatie gaat over het plan; bewijs van de uitvoering is niet beschikbaar."

            UiString.DAEMON_LINE_REVIEW_FEEDBACK_UNAVAILABLE -> "Feedback van de beoordeling is niet beschikbaar. Het beschikbare werk wordt geëvalueerd."

            UiString.DAEMON_LINE_ADVISORY_EVALUATION_UNSCORED -> "De adviserende evaluatie heeft geen betrouwbare score. De geschreven bevindingen blijven bewaard."

            UiString.DAEMON_LINE_EVALUATION_SCORE_LOST ->
                "De evaluatiescore kon niet worden teruggehaald." +
                " Het werk wordt geleverd met de geschreven evaluatie, zonder score."

            UiString.DAEMON_LINE_PLAN_EVALUATION_CONCERNS ->
                "De evaluatie van het plan bracht bezwaren aan het licht." +
                " Die blijven adviserend tot de uitvoering kan worden gecontroleerd."

            // Says a backup model did part of the work because a model was slow or unavailable.
            UiString.DAEMON_LINE_BACKUP_MODEL_USED -> "Een model was traag of niet beschikbaar, dus een reservemodel heeft een deel van dit werk gedaan."

            UiString.DAEMON_LINE_EARLIER_RESULT_GONE ->
                "Het eerdere resultaat waarnaar je verwees staat niet meer in deze chat," +
                " dus het wordt opnieuw gemaakt op basis van je oorspronkelijke verzoek."

            UiString.DAEMON_LINE_PICTURE_READ_REDUCED ->
                "Een zeer grote afbeelding is verkleind gelezen," +
                " dus kleine details kunnen gemist zijn."

            UiString.DAEMON_LINE_PICTURE_DESCRIPTION_CUT ->
                "De tekst van een bijgevoegde afbeelding of gescande pagina is volledig gelezen," +
                " maar onze beschrijving van de rest is ingekort," +
                " dus een deel dat geen tekst is, kan gemist zijn."

            UiString.DAEMON_LINE_MATERIAL_TOO_LARGE -> "Een bestand waarnaar je verwees is te groot om hier te lezen, dus dit is zonder dat bestand gemaakt."

            UiString.DAEMON_LINE_ANSWER_SEARCH_UNAVAILABLE -> "De webzoekopdracht voor dit antwoord kon niet worden voorbereid, dus het is zonder webbronnen geschreven."

            // The _AS_READ variant below adds "leek" and a final sentence inviting the user to ask
            // for research if it was wanted.
            UiString.DAEMON_LINE_RESEARCH_DECLINED ->
                "Je vroeg om geen webonderzoek," +
                " dus uitspraken over de wereld zijn hier niet aan bronnen getoetst" +
                " en kunnen verouderd of onjuist zijn."

            UiString.DAEMON_LINE_RESEARCH_DECLINED_AS_READ ->
                "Je bericht leek te vragen om geen webonderzoek," +
                " dus uitspraken over de wereld zijn hier niet aan bronnen getoetst" +
                " en kunnen verouderd of onjuist zijn." +
                " Wilde je wel onderzoek, zeg het dan."

            // %2$s comes before %1$s: the speed that needs Plus is argument 2 and the one used is
            // argument 1. "Onderzoek" and "Grondig" give "De snelheid ‘Onderzoek’ is beschikbaar
            // vanaf Plus, dus dit is uitgevoerd op ‘Grondig’.".
            UiString.DAEMON_LINE_RESEARCH_SPEED_NOT_IN_PLAN -> "De snelheid ‘%2\$s’ is beschikbaar vanaf Plus, dus dit is uitgevoerd op ‘%1\$s’."

            UiString.DAEMON_LINE_LENGTH_TAKES_LONGER -> "De lengte die je vroeg kost meer schrijftijd dan deze snelheid normaal nodig heeft, dus dit verzoek krijgt meer tijd en de getoonde tijd wordt bijgewerkt."

            UiString.DAEMON_LINE_LENGTH_PAST_ONE_RUN ->
                "De lengte die je vroeg is meer dan één verzoek in zijn tijd kan schrijven," +
                " dus het document is zo lang als die tijd toelaat en noemt wat het niet kon behandelen."

            UiString.DAEMON_LINE_QUIZ_RECOMMENDATION_UNAVAILABLE -> "Sommige vragen hebben geen aanbeveling. De gecontroleerde keuzes blijven beschikbaar om te beantwoorden."

            // The REVISION_* lines each report one result of an edit pass: unchanged, partly
            // untranslated, repeated words, cut to count or length, pieces kept or left out.
            UiString.DAEMON_LINE_REVISION_UNCHANGED -> "Het document kwam ongewijzigd terug: de wijziging die je vroeg is niet doorgevoerd."

            UiString.DAEMON_LINE_REVISION_LANGUAGE_INCOMPLETE -> "Een deel van het document staat mogelijk nog in de oorspronkelijke taal."

            UiString.DAEMON_LINE_REVISION_RECEIVED_WORDS -> "Een deel van het antwoord herhaalt de woorden van de andere partij alsof het de jouwe zijn."

            UiString.DAEMON_LINE_REVISION_COUNT_CUT -> "De bewerking is ingekort tot het aantal dat je vroeg."

            UiString.DAEMON_LINE_REVISION_PIECES_KEPT -> "Delen die de bewerking had weggelaten, zijn behouden zoals ze waren."

            UiString.DAEMON_LINE_REVISION_PIECE_LEFT_OUT -> "Een deel is weggelaten omdat een controle er een probleem in vond."

            UiString.DAEMON_LINE_REVISION_COUNT_UNMET -> "De bewerking komt mogelijk niet overeen met het aantal dat je vroeg."

            UiString.DAEMON_LINE_REVISION_LENGTH_CUT -> "De bewerking is ingekort tot de lengte die je vroeg."

            UiString.DAEMON_LINE_LENGTH_CEILING_CUT -> "Het document is ingekort tot de lengte die je vroeg."

            UiString.DAEMON_LINE_SENTENCE_COUNT_CUT -> "Het document is ingekort tot het aantal zinnen dat je vroeg."

            UiString.DAEMON_LINE_REMEDIATION_UNRECOVERED ->
                "De instructies voor automatisch herstel konden niet worden teruggehaald." +
                " Het werk en de geschreven evaluatie blijven bewaard om na te kijken."

            UiString.DAEMON_LINE_QUIZ_UNAVAILABLE -> "De verduidelijkende vragen voor dit verzoek konden niet worden voorbereid, dus het gaat verder op basis van wat je vroeg."

            // The FOLLOW_UP_* lines share the opening clause about the message not being compared
            // with the chat in time, and each names one way the message was then read.
            UiString.DAEMON_LINE_FOLLOW_UP_TAKEN_AS_POINTED ->
                "We konden je bericht niet op tijd volledig met deze chat vergelijken," +
                " dus hebben we het opgevat als gericht op het eerdere resultaat waarnaar het verwijst."

            UiString.DAEMON_LINE_FOLLOW_UP_WITH_NEW_FILES ->
                "We konden je bericht niet op tijd met deze chat vergelijken," +
                " dus hebben we het uitgevoerd zoals het er staat, met de bestanden die je stuurde."

            UiString.DAEMON_LINE_FOLLOW_UP_AS_QUESTION ->
                "We konden je bericht niet op tijd met deze chat vergelijken," +
                " dus hebben we het beantwoord met het laatste resultaat van de chat als context."

            UiString.DAEMON_LINE_FOLLOW_UP_AS_MORE_ITEMS ->
                "We konden je bericht niet op tijd met deze chat vergelijken," +
                " dus hebben we het opgevat als een vraag om meer van wat het laatste antwoord opsomde."

            UiString.DAEMON_LINE_FOLLOW_UP_AS_EDIT ->
                "We konden je bericht niet op tijd met deze chat vergelijken," +
                " dus hebben we het opgevat als een wijziging van het laatste document in de chat."

            UiString.DAEMON_LINE_FOLLOW_UP_AS_NEW_REQUEST ->
                "We konden je bericht niet op tijd met deze chat vergelijken," +
                " dus hebben we het uitgevoerd als een nieuw verzoek," +
                " met het laatste resultaat van de chat als context."

            UiString.DAEMON_LINE_FOLLOW_UP_AS_WRITTEN ->
                "We konden je bericht niet op tijd met deze chat vergelijken," +
                " dus hebben we het uitgevoerd zoals het er staat."

            UiString.DAEMON_LINE_FINAL_CHECK_UNREAD -> "De laatste controle van dit document kon niet worden gelezen. Lees het na voordat je het gebruikt."

            // Names two ways forward: allow AI in Settings, or send again to be asked for
            // permission.
            UiString.DAEMON_LINE_AI_PERMISSION_WITHDRAWN ->
                "De AI-toestemming voor dit account is ingetrokken, dus dit verzoek is niet verstuurd." +
                " Sta AI toe in Instellingen, of verstuur het opnieuw om de vraag te krijgen."

            UiString.DAEMON_LINE_DECLINED_OUTSIDE_APP -> "Dit verzoek valt buiten wat deze app kan."

            // The FAILURE_* messages explain why a step stopped, most with a way to continue or
            // restart.
            UiString.FAILURE_DISPATCHER_ERROR -> "Er ging iets mis bij deze stap. Er is niets verloren – je kunt het verzoek opnieuw starten."

            UiString.FAILURE_REFUSAL ->
                "Deze stap kon niet worden uitgevoerd zoals gevraagd." +
                " Het verzoek anders formuleren helpt meestal – probeer het opnieuw of pas het onderwerp aan."

            UiString.FAILURE_PHASE_CRASH -> "Een interne fout stopte deze stap. Je kunt het verzoek opnieuw starten; details staan hieronder."

            UiString.FAILURE_VERIFICATION_REJECTED -> "De controle keurde het resultaat niet goed. Zie de opmerkingen hieronder."

            // The count of two attempts is literal.
            UiString.FAILURE_RETRY_EXHAUSTED -> "Deze stap lukte na twee pogingen niet, dus het verzoek stopte hier."

            UiString.DAEMON_LINE_DEGRADED_CHECK ->
                "Een controle viel magerder uit dan we wilden," +
                " dus we gingen door en maakten het verzoek af – het bekijken waard."

            UiString.DAEMON_LINE_DEGRADED_RESEARCH ->
                "Het onderzoek viel magerder uit dan we wilden," +
                " dus we gingen door met wat het vond en maakten het verzoek af – het bekijken waard."

            UiString.DAEMON_LINE_DEGRADED_PLANNING ->
                "Het plan viel magerder uit dan we wilden," +
                " dus we gingen door en maakten het verzoek af – het bekijken waard."

            UiString.DAEMON_LINE_DEGRADED_WRITING ->
                "Het concept viel magerder uit dan we wilden," +
                " dus we gingen door met wat er geschreven was en maakten het verzoek af – het bekijken waard."

            UiString.DAEMON_LINE_DEGRADED_STEP ->
                "Eén stap viel magerder uit dan we wilden," +
                " dus we gingen door en maakten het verzoek af – het bekijken waard."

            // Says the best draft was kept with the review notes after a provider outage mid-run.
            UiString.FAILURE_DEGRADED_PROVIDER ->
                "Onze AI-aanbieder had halverwege een storing." +
                " We hebben het beste concept bewaard, met de controleopmerkingen."

            UiString.FAILURE_DEGRADED_STEP ->
                "Eén stap werd niet afgerond." +
                " Die is eenvoudiger gedaan met wat er al was," +
                " en het werk ging door tot het resultaat." +
                " Even kijken is de moeite waard."

            UiString.FAILURE_CONTENT_BUDGET ->
                "Je document is geschreven en klaar om te lezen." +
                " De redactieronde is niet afgerond, dus dit concept mist de laatste afwerking."

            UiString.FAILURE_PLAN_GROUNDING -> "Het plan verwees ook na een nieuwe poging naar bestanden die niet bij de opbouw van dit project passen, dus we stopten voordat er iets veranderd werd."

            UiString.FAILURE_POST_PHASE_SYNC -> "Een synchronisatie op de achtergrond haperde na een stap – het werk is opgeslagen en het verzoek gaat door."

            UiString.FAILURE_TIMEOUT -> "Een stap reageerde niet meer voordat er iets te tonen was. Ga verder om vanaf het laatst opgeslagen punt door te gaan."

            UiString.FAILURE_ABORTED -> "Het verzoek is gestopt."

            UiString.FAILURE_INTERRUPTED -> "Een service-update onderbrak dit verzoek. Er is niets verloren – ga verder waar het stopte."

            // Says the request is paused until credit renews or the plan changes, and that
            // everything is saved.
            UiString.FAILURE_USAGE_EXHAUSTED ->
                "Je tegoed voor deze periode is op, dus het verzoek is gepauzeerd." +
                " Alles is bewaard – ga verder zodra het vernieuwt of na een abonnementswijziging."

            // The DAEMON_COUNT_* lines take integers through %1$d, and some add %2$d for a total,
            // so the arguments must be whole numbers.
            UiString.DAEMON_COUNT_READING_SUPPLIED_PASSAGES -> "Passages uit je materiaal lezen: %1\$d"

            UiString.DAEMON_COUNT_FOUND_PAGES -> "Pagina's gevonden: %1\$d; we lezen ze"

            UiString.DAEMON_COUNT_COULD_READ_PAGES -> "Gelezen pagina\u2019s: %1\$d van %2\$d"

            UiString.DAEMON_COUNT_FOUND_PAPERS -> "Vrij toegankelijke wetenschappelijke artikelen gevonden: %1\$d"

            UiString.DAEMON_COUNT_KEPT_FINDINGS -> "Bruikbare bevindingen behouden: %1\$d"

            // Failed count first and total second: 2 and 8 give "Zoekopdrachten zonder antwoord: 2
            // van 8; …".
            UiString.DAEMON_COUNT_SEARCHES_FAILED ->
                "Zoekopdrachten zonder antwoord: %1\$d van %2\$d;" +
                " daarom is de dekking beperkter dan gepland"

            UiString.DAEMON_COUNT_SET_ASIDE_FINDINGS -> "Bevindingen opzijgezet omdat hun pagina's niet te lezen waren: %1\$d"

            UiString.DAEMON_COUNT_LEFT_OUT_UNBACKED_POINTS -> "Weggelaten punten die de bronnen niet onderbouwen: %1\$d"

            UiString.DAEMON_COUNT_POINTS_BACKED -> "Punten onderbouwd door een bron: %1\$d van %2\$d"

            UiString.DAEMON_COUNT_READER_READING -> "Lezer %1\$d van %2\$d leest het concept"

            UiString.DAEMON_COUNT_READERS_FINISHED -> "Lezers die klaar zijn: %1\$d van %2\$d"

            UiString.DAEMON_COUNT_REQUESTED_ITEMS_PRESENT -> "Gevraagde punten in de tekst: %1\$d van %2\$d"

            // Three integers: 6, 8 and 2 give "Gevraagde punten bevestigd in de tekst: 6 van 8;
            // niet bevestigd: 2".
            UiString.DAEMON_COUNT_REQUESTED_ITEMS_PARTLY_CONFIRMED -> "Gevraagde punten bevestigd in de tekst: %1\$d van %2\$d; niet bevestigd: %3\$d"

            UiString.DAEMON_COUNT_REQUESTED_ITEMS_MISSING -> "Gevraagde punten die nog ontbreken: %1\$d"

            UiString.DAEMON_COUNT_NOTHING_MISSING_SOME_UNCONFIRMED -> "Er ontbreekt niets van wat je vroeg; niet bevestigd: %1\$d"

            UiString.DAEMON_COUNT_FACT_REPAIR_CORRECTED -> "Verzonnen details gecorrigeerd: %1\$d"

            UiString.DAEMON_COUNT_CITATIONS_REPOINTED -> "Links verwijderd naar pagina's die het onderzoek nooit las: %1\$d"

            UiString.DAEMON_COUNT_REVISION_KEPT_CITATIONS -> "Eerdere versie behouden waar een revisie bronlinks verloor: %1\$d"

            UiString.DAEMON_COUNT_REDRAFT_PASS -> "Lezers vroegen om nog een ronde – het concept wordt herzien (ronde %1\$d)"

            UiString.DAEMON_COUNT_ANSWERED_WITH_DEFAULTS -> "Vragen beantwoord met de voorgestelde antwoorden: %1\$d"

            // The number of requests ahead: 3 gives "Verzoeken voor het jouwe: 3; het jouwe start
            // zodra er een klaar is".
            UiString.DAEMON_COUNT_WAITING_FOR_CAPACITY -> "Verzoeken voor het jouwe: %1\$d; het jouwe start zodra er een klaar is"

            // The DAEMON_COUNT_REMOVED_* lines each count one kind of removed detail: links or
            // references not found, unread pages, unsourced phone numbers or e-mail addresses.
            UiString.DAEMON_COUNT_REMOVED_LINKS_NOT_FOUND -> "Links verwijderd die de zoekopdracht op het web niet opleverde: %1\$d"

            UiString.DAEMON_COUNT_REMOVED_REFERENCES_NOT_FOUND -> "Bronverwijzingen verwijderd die de zoekopdracht voor dit antwoord niet vond: %1\$d"

            UiString.DAEMON_COUNT_REMOVED_LINKS_UNREAD -> "Links verwijderd naar pagina's die we niet konden lezen: %1\$d"

            UiString.DAEMON_COUNT_REMOVED_PHONES_UNSOURCED -> "Telefoonnummers verwijderd die geen bron van dit antwoord noemt: %1\$d"

            UiString.DAEMON_COUNT_REMOVED_EMAILS_UNSOURCED -> "E-mailadressen verwijderd die geen bron van dit antwoord noemt: %1\$d"

            // This title is quoted inside PRIVACY_KEEP_BODY, MEMORY_NOTICE_BODY and
            // PRIVACY_MEMORY_BODY, so those texts need the same change if it is renamed.
            UiString.SETTINGS_PROFILE -> "Profiel en aanpassen"

            UiString.SETTINGS_PROFILE_HINT -> "Je naam en hoe %1\$s moet antwoorden"

            UiString.SETTINGS_NOTIFICATIONS -> "Meldingen"

            UiString.SETTINGS_NOTIFY_FINISHED -> "Updates over verzoeken"

            UiString.SETTINGS_NOTIFY_FINISHED_HINT ->
                "Een melding wanneer een antwoord klaar is of een vraag wacht," +
                " terwijl de app op de achtergrond staat."

            UiString.SETTINGS_ABOUT_HINT -> "Privacy, voorwaarden, ondersteuning en app-versie"

            // %1$s is the subject of the first sentence. The list of areas that need a
            // professional is literal.
            UiString.ABOUT_NOT_PROFESSIONAL_ADVICE ->
                "%1\$s geeft algemene informatie, geen professioneel advies." +
                " Overleg bij beslissingen over je gezondheid, medicijnen," +
                " juridische positie of geld met een gekwalificeerde professional."

            UiString.PROFILE_ABOUT_YOU -> "Over jou"

            // Gives two examples of profile use: a letter signed with the name, and answers tied
            // to the city.
            UiString.PROFILE_OPTIONAL_HINT ->
                "Alles hier is optioneel." +
                " %1\$s gebruikt het bij elk verzoek: een brief ondertekend met je naam," +
                " antwoorden voor je stad."

            UiString.PROFILE_FIRST_NAME -> "Voornaam"

            UiString.PROFILE_LAST_NAME -> "Achternaam"

            UiString.PROFILE_CITY -> "Stad"

            UiString.PROFILE_OCCUPATION -> "Wat je doet"

            UiString.PROFILE_CUSTOMIZE -> "Aanpassen"

            // The two customize questions each take the assistant's name in %1$s.
            UiString.PROFILE_KNOW_ABOUT_YOU -> "Wat moet %1\$s over je weten?"

            UiString.PROFILE_HOW_TO_REPLY -> "Hoe moet %1\$s antwoorden?"

            UiString.PROFILE_MEMORY -> "Geheugen"

            // Describes the memory switch: when on, facts from chats may be kept for later
            // requests.
            UiString.PROFILE_MEMORY_HINT ->
                "Als dit aan staat, kan %1\$s feiten uit je chats" +
                " onthouden voor latere verzoeken."

            UiString.PROFILE_MEMORY_MANAGE -> "Herinneringen bekijken en verwijderen"

            UiString.PROFILE_MEMORIES_TITLE -> "Herinneringen"

            UiString.PROFILE_MEMORIES_EMPTY -> "%1\$s heeft nog niets onthouden."

            UiString.PROFILE_SAVE_FAILED ->
                "Je profiel kon niet worden opgeslagen." +
                " Je wijzigingen staan er nog; probeer het opnieuw."

            // The field names go after the colon. The text says those fields keep their previous
            // text and everything else was saved.
            UiString.PROFILE_FIELDS_REFUSED ->
                "Niet opgeslagen zoals geschreven: %1\$s. Daar blijft de vorige tekst staan; al" +
                " het andere is opgeslagen."

            UiString.MEMORY_NOTICE_TITLE -> "Geheugen staat aan"

            // Tells the user how to forget or manage memories, and names the path through the
            // SETTINGS and SETTINGS_PROFILE titles.
            UiString.MEMORY_NOTICE_BODY ->
                "%1\$s onthoudt wat je over jezelf vertelt en hoe je dingen" +
                " gedaan wilt hebben, zoals je het zei, en gebruikt het in latere chats." +
                " Vraag in een chat om iets te vergeten. Om herinneringen te bekijken of te verwijderen," +
                " of het geheugen uit te zetten, open je Instellingen en dan Profiel en aanpassen."

            // Says the memories are kept in the user's own words, from chats or imports, and used
            // only while memory is on.
            UiString.MEMORIES_HINT ->
                "Wat je %1\$s in je chats over jezelf hebt verteld of uit een andere assistent hebt geïmporteerd, in je eigen woorden." +
                " Het gebruikt dit bij latere verzoeken zolang het geheugen aan staat." +
                " Wil je dat iets vergeten wordt, verwijder het hier of vraag het in een chat."

            // The remembered words sit in typographic quotes: "Ik woon in Gent" gives "Je zei: ‘Ik
            // woon in Gent’".
            UiString.MEMORY_YOU_SAID -> "Je zei: ‘%1\$s’"

            UiString.MEMORY_OPEN_CHAT -> "Chat openen"

            UiString.MEMORY_FROM_DELETED_CHAT -> "Uit een verwijderde chat"

            UiString.MEMORY_DELETE -> "Herinnering verwijderen"

            UiString.MEMORY_CLEAR_ALL -> "Alles wissen"

            UiString.MEMORY_CLEAR_TITLE -> "Alle herinneringen verwijderen?"

            UiString.MEMORY_CLEAR_BODY ->
                "%1\$s vergeet alles wat het over je onthouden had. Dit kan niet ongedaan worden gemaakt."

            UiString.MEMORY_FULL -> "Het geheugen is vol. Verwijder een paar herinneringen zodat %1\$s nieuwe dingen kan onthouden."

            UiString.MEMORY_DELETE_FAILED -> "De herinnering kon niet worden verwijderd. Probeer het opnieuw."

            UiString.MEMORY_CHAT_OFF -> "Deze chat niet onthouden"

            UiString.MEMORY_CHAT_OFF_TITLE -> "Deze chat niet onthouden?"

            // Says the chat stops being remembered and its earlier memories are deleted now.
            UiString.MEMORY_CHAT_OFF_BODY ->
                "%1\$s bewaart niets nieuws meer uit deze chat," +
                " en wat het eruit onthouden had, wordt nu verwijderd."

            UiString.PROFILE_BUSINESS -> "Je bedrijf"

            // The hint lists name, place, customers, tone and units, the same fields as the
            // BUSINESS_* keys below.
            UiString.PROFILE_BUSINESS_HINT ->
                "Optioneel. %1\$s gebruikt dit in documenten voor je bedrijf:" +
                " de naam, plaats, klanten, toon en eenheden."

            UiString.BUSINESS_NAME -> "Bedrijfsnaam"

            UiString.BUSINESS_KIND -> "Soort bedrijf"

            UiString.BUSINESS_LOCATION -> "Waar het actief is"

            UiString.BUSINESS_CUSTOMERS -> "Wie de klanten zijn"

            UiString.BUSINESS_TONE -> "Tone of voice"

            UiString.BUSINESS_UNITS -> "Eenheden en valuta"

            UiString.BUSINESS_SAVE_FAILED ->
                "Je bedrijfsgegevens konden niet worden opgeslagen." +
                " Je wijzigingen staan er nog; probeer het opnieuw."

            UiString.IMPORT_ROW -> "Importeren uit een andere assistent"

            UiString.IMPORT_ROW_HINT -> "Breng naar %1\$s wat een andere AI-assistent over je weet"

            UiString.IMPORT_TITLE -> "Importeren"

            // Step 1 of the import flow. The names of other assistants are literal examples.
            UiString.IMPORT_STEP_COPY ->
                "1. Kopieer deze prompt en stuur hem in een nieuwe chat naar" +
                " de assistent die je eerder gebruikte:" +
                " ChatGPT, Claude, Gemini, DeepSeek, Le Chat, Manus of een andere."

            // This is text the user copies into another assistant, not interface wording. Its list
            // of business facts matches BUSINESS_NAME through BUSINESS_UNITS, so a field added
            // there has to be added here too for the import to ask for it.
            UiString.IMPORT_PROMPT ->
                "Noem alles wat je over mij weet uit onze gesprekken en uit je geheugen," +
                " zonder samen te vatten en zonder iets weg te laten" +
                ": feiten over mij (mijn naam, waar ik woon, mijn werk en wat voor mij belangrijk is)," +
                " mijn voorkeuren en hoe ik antwoorden geschreven wil hebben," +
                " elke aangepaste instructie die ik je heb gegeven," +
                " en mijn bedrijf als ik er een heb" +
                " (de naam, wat voor soort bedrijf het is, waar het actief is, de klanten," +
                " de tone of voice en de eenheden en valuta die het gebruikt)." +
                " Schrijf platte tekst, één punt per regel, in mijn eigen woorden waar je die hebt."

            UiString.IMPORT_COPY -> "Prompt kopiëren"

            UiString.IMPORT_COPIED -> "Gekopieerd"

            // Step 2. Says each point is shown to keep or skip, only kept points are saved, and
            // the pasted text is never kept.
            UiString.IMPORT_STEP_PASTE ->
                "2. Plak hieronder het hele antwoord." +
                " %1\$s laat je elk punt zien om te bewaren of over te slaan," +
                " slaat alleen op wat je bewaart en houdt de geplakte tekst nooit bij."

            UiString.IMPORT_PASTE_HINT -> "Plak het antwoord hier"

            UiString.IMPORT_PASTE_FROM_CLIPBOARD -> "Plakken van klembord"

            UiString.IMPORT_READ -> "Lezen"

            UiString.IMPORT_READING -> "Wat je hebt geplakt wordt gelezen…"

            UiString.IMPORT_SAVING -> "Wat je bewaart wordt opgeslagen…"

            // Says nothing is saved until Opslaan is tapped, the label of IMPORT_SAVE.
            UiString.IMPORT_REVIEW_HINT ->
                "Veeg naar rechts om te bewaren en naar links om over te slaan," +
                " of gebruik de knoppen." +
                " Er wordt niets opgeslagen tot je op Opslaan tikt."

            // Current item first, then total: 3 and 10 give "3 van 10".
            UiString.IMPORT_PROGRESS -> "%1\$s van %2\$s"

            UiString.IMPORT_KEEP -> "Bewaren"

            UiString.IMPORT_SKIP -> "Overslaan"

            UiString.IMPORT_USE_IMPORTED -> "Import gebruiken"

            UiString.IMPORT_KEEP_MINE -> "Mijn versie houden"

            UiString.IMPORT_ADD_TO_MINE -> "Aan mijn versie toevoegen"

            // Quotes IMPORT_ADD_TO_MINE word for word and says adding never replaces the user's
            // own text.
            UiString.IMPORT_ADD_HINT ->
                "‘Aan mijn versie toevoegen’ zet de geïmporteerde tekst onder de jouwe;" +
                " er wordt niets van jouw tekst vervangen."

            // %1$s is the number of characters that would be cut from the end of the imported
            // text: 40 gives "… de laatste 40 tekens van de geïmporteerde tekst zouden
            // wegvallen.".
            UiString.IMPORT_ADD_CUT ->
                "Samen zijn ze langer dan dit veld toelaat: de laatste %1\$s tekens" +
                " van de geïmporteerde tekst zouden wegvallen."

            UiString.IMPORT_KEEP_REST -> "De rest bewaren (%1\$s)"

            UiString.IMPORT_FROM_TEXT -> "Uit je tekst: ‘%1\$s’"

            UiString.IMPORT_FIELD_IMPORTED -> "Geïmporteerd: %1\$s"

            UiString.IMPORT_CURRENT -> "Nu: %1\$s"

            UiString.IMPORT_CURRENT_EMPTY -> "Nu: leeg"

            UiString.IMPORT_UNDO -> "Ongedaan maken"

            // Kept count first, total second: 4 and 9 give "Je hebt 4 van 9 bewaard.".
            UiString.IMPORT_SUMMARY -> "Je hebt %1\$s van %2\$s bewaard."

            UiString.IMPORT_SAVE -> "Opslaan"

            // %2$s appears before %1$s: argument 2 is the saved summary and argument 1 the subject
            // of the second sentence.
            UiString.IMPORT_SAVED -> "Opgeslagen: %2\$s. %1\$s gebruikt ze vanaf je volgende verzoek."

            UiString.IMPORT_SAVED_SKIPPED -> "%1\$s zijn niet bewaard: ze werden al onthouden, of het geheugen is vol."

            UiString.IMPORT_CREDITS_USED -> "Gebruikte credits: %1\$s"

            // Unread parts first and total parts second: 1 and 3 give "1 van de 3 delen van je
            // tekst konden niet worden gelezen; …".
            UiString.IMPORT_NOTE_PARTS_UNREAD ->
                "%1\$s van de %2\$s delen van je tekst konden niet worden gelezen;" +
                " hier is wat de rest opleverde." +
                " Je kunt het ontbrekende deel opnieuw plakken."

            UiString.IMPORT_DONE -> "Klaar"

            UiString.IMPORT_NOTE_PARTLY -> "Een deel was niet bruikbaar en is weggelaten."

            // Uses %2$s before %1$s: argument 2 is the number of memories left out and argument 1
            // names who can store new ones.
            UiString.IMPORT_NOTE_FULL -> "Het geheugen is vol, dus %2\$s herinneringen zijn weggelaten. Verwijder er een paar zodat %1\$s nieuwe kan bewaren."

            UiString.IMPORT_NOTHING ->
                "Er stond niets in de tekst om te bewaren." +
                " Controleer of je het antwoord van de assistent hebt geplakt."

            // The no-result form of IMPORT_NOTE_PARTS_UNREAD, with the same two slots in the same
            // order.
            UiString.IMPORT_NOTHING_PARTS_UNREAD ->
                "%1\$s van de %2\$s delen van je tekst konden niet worden gelezen," +
                " en in de rest stond niets om te bewaren." +
                " Je tekst staat er nog; probeer het opnieuw."

            UiString.IMPORT_UNREAD -> "De tekst kon deze keer niet worden gelezen. Hij staat er nog; probeer het opnieuw."

            UiString.IMPORT_UNREACHABLE -> "De import heeft de server niet bereikt. Je tekst staat er nog; probeer het opnieuw."

            UiString.IMPORT_FAILED_SAVE -> "Het opslaan heeft de server niet bereikt. Je keuzes staan er nog; tik nog eens op Opslaan."

            UiString.MEMORY_IMPORTED -> "Geïmporteerd"

            UiString.MEMORY_FROM_IMPORT -> "Uit je import: ‘%1\$s’"

            UiString.IMPORT_OFFER_TITLE -> "Kom je van een andere assistent?"

            // Says the import takes about a minute and that the user chooses what is kept.
            UiString.IMPORT_OFFER_BODY ->
                "Breng in een minuut naar %1\$s wat die over jou, je voorkeuren en je" +
                " bedrijf weet." +
                " Jij kiest wat je bewaart."

            UiString.IMPORT_OFFER_GO -> "Importeren"

            UiString.IMPORT_OFFER_LATER -> "Niet nu"

            UiString.MEMORY_CHAT_OFF_CONFIRM -> "Niet onthouden"

            UiString.MEMORY_CHAT_OFF_FAILED ->
                "De geheugeninstelling van de chat kon niet worden gewijzigd." +
                " Probeer het opnieuw."

            UiString.PRIVACY_MEMORY_TITLE -> "Geheugen"

            // Reuses %6$s, the same chat inactivity span as PRIVACY_KEEP_BODY, and says memories
            // outlive a deleted chat. The three paragraphs cover memory on, what is never kept,
            // and memory off.
            UiString.PRIVACY_MEMORY_BODY ->
                "Met het geheugen aan worden feiten die je in je chats over jezelf noemt, en" +
                " hoe je zegt dat je dingen gedaan wilt hebben, bewaard" +
                " zoals je ze zei, met je eigen woorden en de chat waar ze vandaan komen." +
                " Ze worden versleuteld opgeslagen en bij je latere verzoeken aan de AI meegegeven.\n\n" +
                "Uit je bestanden en uit de antwoorden van de AI wordt niets bewaard," +
                " en ook niets uit een chat die je niet laat onthouden." +
                " Vraag in een chat om iets te vergeten en het wordt verwijderd.\n\n" +
                "Met het geheugen uit wordt niets nieuws bewaard en niets aan de AI meegegeven;" +
                " wat al bewaard is, blijft tot je het verwijdert of je account wordt verwijderd." +
                " De herinneringen uit een chat blijven als de chat wordt verwijderd, door jou of" +
                " na %6\$s zonder gebruik." +
                " Verwijder ze een voor een of allemaal tegelijk onder Profiel en aanpassen;" +
                " met je account worden ze allemaal verwijderd."

            UiString.SYSTEM_OPEN_SETTINGS -> "Open Instellingen"

            UiString.SYSTEM_OPEN_WIFI_SETTINGS -> "Open wifi-instellingen"

            // The SYSTEM_GATE_* texts name the setting to turn on. Each uses %1$s twice, so one
            // argument fills both places.
            UiString.SYSTEM_GATE_CAMERA ->
                "%1\$s heeft de camera nodig om de code te scannen." +
                " Zet in Instellingen Camera aan voor %1\$s."

            UiString.SYSTEM_GATE_LOCAL_NETWORK ->
                "Als %1\$s het lokale netwerk niet mag gebruiken," +
                " kan het je computer niet vinden." +
                " Zet in Instellingen Lokaal netwerk aan voor %1\$s."

            UiString.SYSTEM_GATE_NEARBY_DEVICES ->
                "%1\$s mag op dit netwerk niet naar je computer zoeken." +
                " Open in Instellingen de rechten en sta Apparaten in de buurt toe voor %1\$s."

            // The only gate text with no slot: it just tells the user to turn Wi-Fi on.
            UiString.SYSTEM_GATE_WIFI_OFF ->
                "Wifi staat uit. Zet het aan en maak verbinding met het netwerk van je computer."

            UiString.DESKTOP_LINK_NOT_FOUND_TITLE -> "Nog geen computer gevonden"

            // The DESKTOP_LINK_* texts are checks to run through when no computer is found. %1$s
            // names the program on the computer.
            UiString.DESKTOP_LINK_CHECK_COMPUTER ->
                "Op de computer: open %1\$s. Staat er een melding in het venster," +
                " volg die dan daar."

            UiString.DESKTOP_LINK_CHECK_SAME_WIFI ->
                "Dezelfde wifi: de telefoon en de computer moeten op hetzelfde" +
                " netwerk zitten, niet op een gastnetwerk."

            UiString.DESKTOP_LINK_COULD_NOT_CONNECT ->
                "%1\$s gevonden, maar verbinden lukte niet." +
                " Er wordt opnieuw geprobeerd."

            // %1$s is the computer and %2$s the program, and %2$s appears twice.
            UiString.DESKTOP_LINK_OUTDATED ->
                "Op %1\$s draait een oudere %2\$s zonder koppelcode." +
                " Installeer de huidige %2\$s op die computer."

            UiString.DESKTOP_LINK_NOT_PAIRED ->
                "%1\$s zit op dit netwerk maar is niet gekoppeld aan deze telefoon." +
                " Scan de koppelcode."

            // Series formats come in pairs: a short name and a _DESC line explaining it.
            UiString.SERIES_FORMAT_STORY -> "Verhaal"
            UiString.SERIES_FORMAT_STORY_DESC -> "Dezelfde personages van het begin tot het einde"
            UiString.SERIES_FORMAT_CAROUSEL -> "Carrousel"
            UiString.SERIES_FORMAT_CAROUSEL_DESC -> "Slides voor sociale media: een opener, één punt per slide, een slotslide"
            UiString.SERIES_FORMAT_PRODUCT_SHOWCASE -> "Productpresentatie"
            UiString.SERIES_FORMAT_PRODUCT_SHOWCASE_DESC -> "Je product, van de hoofdfoto tot de details en in gebruik"
            UiString.SERIES_FORMAT_HOW_TO -> "Stap voor stap"
            UiString.SERIES_FORMAT_HOW_TO_DESC -> "Een klus of een recept, één stap per afbeelding"
            UiString.SERIES_FORMAT_BEFORE_AFTER -> "Voor en na"
            UiString.SERIES_FORMAT_BEFORE_AFTER_DESC -> "Hetzelfde onderwerp voor en na een verandering"
            UiString.SERIES_FORMAT_TOP_LIST -> "Toplijst"
            UiString.SERIES_FORMAT_TOP_LIST_DESC -> "Een ranglijst of opsomming, één item per afbeelding"
            UiString.SERIES_FORMAT_PLACE_TOUR -> "Rondleiding"
            UiString.SERIES_FORMAT_PLACE_TOUR_DESC -> "Een wandeling door een plek: de buitenkant, de kamers of bezienswaardigheden, het uitzicht"
            UiString.SERIES_FORMAT_CHARACTER_SET -> "Personageset"
            UiString.SERIES_FORMAT_CHARACTER_SET_DESC -> "E\u00e9n personage in veel houdingen en stemmingen, voor stickers of een mascotte"
            UiString.SERIES_FORMAT_CUSTOM -> "Mijn eigen sc\u00e8nes"
            UiString.SERIES_FORMAT_CUSTOM_DESC -> "Jij zegt wat er op elke afbeelding gebeurt, in jouw volgorde"

            // Title of the questions asked before the series is planned. SERIES_PLAN_FOR_ME skips
            // them.
            UiString.SERIES_QUIZ_TITLE -> "Een paar details voordat de afbeeldingen worden gepland"
            UiString.SERIES_PLAN_FOR_ME -> "Plan het voor mij"
            UiString.SERIES_PLANNING -> "De afbeeldingen worden gepland\u2026"
            UiString.SERIES_REVISING -> "De sc\u00e8nes die je wijzigde worden bijgewerkt\u2026"
            UiString.SERIES_SCENES -> "one=%d sc\u00e8ne|other=%d sc\u00e8nes"
            // The credit estimate: 1 gives "ongeveer 1 credit" and 12 gives "ongeveer 12 credits".
            UiString.SERIES_ABOUT_CREDITS -> "one=ongeveer %d credit|other=ongeveer %d credits"
            UiString.SERIES_DRAW_ONE -> "Tekenen \u00b7 %1\$s"
            // %1$d takes an integer scene number: 3 gives "Scène 3".
            UiString.SERIES_SCENE_NUMBER -> "Scène %1\$d"
            UiString.SERIES_SCENE_FIELD -> "Wat er in deze scène gebeurt"
            UiString.SERIES_MOVE_EARLIER -> "Naar voren"
            UiString.SERIES_MOVE_LATER -> "Naar achteren"
            UiString.SERIES_DELETE_SCENE -> "Scène verwijderen"
            UiString.SERIES_ADD_SCENE -> "Scène toevoegen"
            UiString.SERIES_REDO -> "Opnieuw tekenen"
            UiString.SERIES_LETTERING -> "Op de afbeelding"
            UiString.SERIES_NARRATION -> "Voice-over"
            // Current frame first, total second: 3 and 8 give "Afbeelding 3 van 8 wordt getekend".
            UiString.SERIES_DRAWING -> "Afbeelding %1\$d van %2\$d wordt getekend"
            // The branches are phrased differently: 1 gives "1 afbeelding is klaar" and 6 gives
            // "Alle 6 afbeeldingen zijn klaar".
            UiString.SERIES_READY -> "one=%d afbeelding is klaar|other=Alle %d afbeeldingen zijn klaar"
            UiString.SERIES_DRAWN_OF -> "%1\$d van %2\$d getekend"
            // The same counts as SERIES_DRAWN_OF, after "Gestopt" and a middle dot.
            UiString.SERIES_STOPPED -> "Gestopt \u00b7 %1\$d van %2\$d getekend"
            UiString.SERIES_CONTINUE -> "Doorgaan"
            UiString.SERIES_WAITING -> "Wacht op zijn beurt"
            // The SERIES_NOTICE_* texts each say what was kept and how to go on, mostly with the
            // SERIES_CONTINUE button.
            UiString.SERIES_NOTICE_OUT_OF_CREDITS ->
                "Je credits zijn op. De getekende afbeeldingen blijven bewaard:" +
                " voeg credits toe en kies dan Doorgaan om de rest te tekenen."
            UiString.SERIES_NOTICE_SOME_NOT_DRAWN ->
                "Sommige sc\u00e8nes konden niet worden getekend." +
                " Teken ze opnieuw vanaf hun kaart; de andere afbeeldingen zijn klaar."
            UiString.SERIES_NOTICE_INTERRUPTED ->
                "Het tekenen stopte toen onze server opnieuw opstartte." +
                " Kies Doorgaan om de rest te tekenen."
            UiString.SERIES_FAILED -> "Deze afbeeldingen konden niet worden getekend. Probeer het opnieuw."
            UiString.SERIES_SAVE_ALL -> "Alles opslaan"
            UiString.SERIES_SHARE_ALL -> "Alles delen"
            // Three save results for different targets (Photos, the device, browser downloads),
            // each with the same plural shape.
            UiString.SERIES_SAVED_ALL -> "one=%d afbeelding opgeslagen in Foto's.|other=%d afbeeldingen opgeslagen in Foto's."
            UiString.SERIES_SAVED_ALL_DEVICE -> "one=%d afbeelding opgeslagen.|other=%d afbeeldingen opgeslagen."
            UiString.SERIES_DOWNLOADED_ALL -> "one=%d afbeelding naar je downloads gestuurd.|other=%d afbeeldingen naar je downloads gestuurd."
            UiString.IMAGE_DOWNLOADS_ALLOW_SEVERAL ->
                "Vraagt de browser erom, sta deze site dan toe meerdere bestanden te downloaden."
            // The plural branches differ in verb agreement as well as the noun: "kon … is" for
            // one, "konden … zijn" for several.
            UiString.SERIES_FRAMES_LEFT_OUT -> "one=%d afbeelding kon niet worden geladen en is weggelaten.|other=%d afbeeldingen konden niet worden geladen en zijn weggelaten."
            UiString.SERIES_FRAME_DESCRIPTION -> "Sc\u00e8ne %1\$d: %2\$s"
            // The limit of three pictures for a series is literal in both branches, separate from
            // the four of IMAGE_REFERENCES_LEFT_OUT.
            UiString.SERIES_REFERENCES_LEFT_OUT -> "one=%d bijgevoegde afbeelding is niet gebruikt: een reeks neemt er hooguit drie.|other=%d bijgevoegde afbeeldingen zijn niet gebruikt: een reeks neemt er hooguit drie."
            UiString.SERIES_STORY_ENTRY -> "Vertel het hele verhaal"
            UiString.SERIES_STORY_FIELD -> "Het verhaal in je eigen woorden: wie erin voorkomt, waar, wat er gebeurt"
            UiString.SERIES_DRAW -> "Afbeeldingen tekenen"
            UiString.SERIES_DRAW_FIRST -> "De eerste afbeelding tekenen"
            // Says the first picture sets the style for the rest. SERIES_KEEP_LOOK and SERIES_REDO
            // are the two answers.
            UiString.SERIES_FIRST_CHECK -> "De eerste afbeelding bepaalt de stijl van de rest. Houd hem, of teken hem eerst opnieuw."
            UiString.SERIES_KEEP_LOOK -> "Deze stijl houden"
            // The singular branch has no %d: 1 gives "de laatste tekenen", while 4 gives "de
            // andere 4 tekenen".
            UiString.SERIES_THE_OTHERS -> "one=de laatste tekenen|other=de andere %d tekenen"
            UiString.SERIES_SCENE_DELETED -> "Scène verwijderd"
            UiString.SERIES_UNDO -> "Ongedaan maken"
            // Pauses the series while a request in the same chat waits for an answer, and names
            // Doorgaan as the way to resume.
            UiString.SERIES_NOTICE_WORKFLOW_WAITING ->
                "Gepauzeerd terwijl een verzoek in deze chat op je antwoord wacht." +
                " Beantwoord het en kies dan Doorgaan."

            // Progress detail levels: automatic, detailed, short, quiet.
            UiString.PROGRESS_DETAIL_AUTO -> "Auto"
            UiString.PROGRESS_DETAIL_DETAILED -> "Uitgebreid"
            UiString.PROGRESS_DETAIL_SHORT -> "Kort"
            UiString.PROGRESS_DETAIL_QUIET -> "Rustig"
            UiString.SETTINGS_PROGRESS_DETAIL -> "Voortgang tijdens het werk"
            // Five slots, each inside typographic quotes. Auto shows the first three in short and
            // the last two in detail, so the argument order decides which group each name falls
            // in.
            UiString.SETTINGS_PROGRESS_DETAIL_HINT ->
                "Auto: kort bij ‘%1\$s’, ‘%2\$s’ en ‘%3\$s’," +
                " uitgebreid bij ‘%4\$s’ en ‘%5\$s’." +
                " Antwoorden verschijnen altijd terwijl ze geschreven worden."
            UiString.RUN_ELAPSED_SO_FAR -> "%s bezig"
            // Elapsed time first, usual time second: "2 min" and "5 min" give "2 min bezig ·
            // meestal 5 min".
            UiString.RUN_ELAPSED_USUALLY -> "%1\$s bezig · meestal %2\$s"
            UiString.RUN_SPEED_USUALLY -> "%1\$s duurt meestal %2\$s"
            UiString.RUN_SPEED_NEXT_ACTION -> "Snelheid voor mijn volgende bericht…"
            UiString.RUN_ELAPSED_LONGER -> "%s bezig · duurt langer dan normaal"
            // %d takes whole minutes: 4 gives "4 min".
            UiString.RUN_ELAPSED_MINUTES -> "%d min"
            UiString.RUN_QUIET_NOTICE -> "We laten het je weten zodra het klaar is."
            // Settings section headings that group the rows above under language, privacy, and
            // writing with pictures.
            UiString.SETTINGS_LANGUAGE_REGION -> "Taal en regio"
            UiString.SETTINGS_PRIVACY_DATA -> "Privacy en gegevens"
            UiString.SETTINGS_WRITING_PICTURES -> "Schrijven en afbeeldingen"
}
