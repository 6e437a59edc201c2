/*
 * Maps every UiText key to the Polish text the client shows, using one exhaustive when expression.
 * Most arms return a literal. Three arms instead ask api-module helpers for their Polish wording,
 * so that wording has a single source. Returned strings are still templates. Callers fill
 * Java-style specifiers, which are either positional (%1$s, %2$s, reusable and reorderable) or
 * sequential (%s, %d, consumed in order). Packed plural entries hold one/few/many/other forms
 * separated by |, and the right form must be picked by count before formatting. Several lower-case
 * entries are fragments that sit inside another entry's slot, so their grammar follows that host
 * sentence.
 */
package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.policy.PolicyMessages
import com.bravitro.engine.api.quiz.PersonalDetailsOptions

/**
 * The table grows by one arm for each UiText value, so any method-length or branch-count limit is
 * exceeded by construction. The suppression stops those two static-analysis checks from flagging
 * it. Moving arms into helpers would not reduce the number of cases to handle.
 */
@Suppress("CyclomaticComplexMethod", "LongMethod")
internal fun textFor(text: UiText): String = when (text) {
    // The DEPTH_TIER labels are bare masculine adjectives, except CONSIDER, which is a verbal
    // noun. Placed after a shared noun, they only read correctly if that noun is masculine. A new
    // tier label should choose one of the two shapes on purpose.
    UiText.DEPTH_TIER_MINIMAL -> "Minimalny"
    UiText.DEPTH_TIER_LIGHT -> "Lekki"
    UiText.DEPTH_TIER_STANDARD -> "Standardowy"
    UiText.DEPTH_TIER_CONSIDER -> "Rozważanie"
    UiText.DEPTH_TIER_FULL -> "Pełny"
    // This is a full sentence with its own full stop, unlike the short status lines. It offers two
    // remedies, open or stop, which match the wording of RUN_ALREADY_ACTIVE further down. Keep the
    // two consistent when editing either.
    UiText.ERROR_SESSION_ACTIVE -> "Czat w tym projekcie nadal trwa. Otwórz go lub zatrzymaj, aby zacząć od nowa."
    // It has no subject and no full stop, so it only reads correctly next to the file it
    // describes, which supplies what is no longer on the server.
    UiText.FILE_NO_LONGER_ON_SERVER -> "Nie ma już na naszym serwerze"
    UiText.PRIVACY_TITLE -> "Prywatność"
    // Second-person forms such as Twoje, Twój, Ciebie and Cię are capitalised throughout this
    // table, following the Polish convention for addressing the reader directly. New strings
    // should do the same so the tone stays uniform.
    UiText.PRIVACY_SUMMARY_TITLE -> "Twoje dane w skrócie"
    // The literals joined with + become one string at runtime, so each piece's trailing space is
    // part of the sentence; deleting it fuses two words. Paragraph breaks are \n\n inside the
    // text, so the renderer must keep newlines. The product name is written inline, already
    // declined for its place in the sentence, rather than passed as an argument, so renaming it
    // means editing each such string with the right case ending. The 24-hour lifetime is plain
    // text, also found in PRIVACY_KEEP_BODY and RESUME_FILES_EXPIRED.
    UiText.PRIVACY_SUMMARY_BODY ->
        "Kvintę tworzy małe, niezależne studio. Nie chcemy Twoich danych, nie sprzedajemy ich " +
            "i nie śledzimy Cię.\n\nBez reklam, a sama aplikacja nie wysyła żadnej analityki.\n\n" +
            "Nie trenujemy AI na Twoich danych. W modelach, które nasz dostawca AI uruchamia " +
            "sam, Twoje dane nigdy nie służą do trenowania i nie są przechowywane po " +
            "przetworzeniu, z wyjątkiem gotowych obrazów, które przechowuje przez krótki czas. " +
            "Szybkość Badania i Ulepszone obrazy pochodzą od zewnętrznego dostawcy za " +
            "pośrednictwem naszego dostawcy AI, na jego własnych warunkach, opisanych poniżej.\n\n" +
            "Twoje czaty i pliki są szyfrowane w drodze do nas i na naszych serwerach.\n\n" +
            "Pliki opuszczają nasze serwery w ciągu 24 godzin od ostatniego użycia."
    UiText.PRIVACY_KEEP_TITLE -> "Co przechowujemy"
    // The closing paragraph sends the user to places by their on-screen names. Ustawieniach is the
    // locative of SETTINGS, and Profil i personalizacja is the SETTINGS_PROFILE label word for
    // word. Renaming either label leaves this text pointing at something the user cannot find.
    UiText.PRIVACY_KEEP_BODY ->
        "Załączone pliki oraz pliki tworzone przez Kvintę, takie jak obrazy, opuszczają nasze " +
            "serwery w ciągu 24 godzin od ostatniego użycia, chyba że prośba nadal ich potrzebuje; " +
            "Twoje urządzenie zachowuje swoją kopię.\n\n" +
            "Tekst Twoich czatów, w tym dokumenty pisane przez Kvintę, jest przechowywany w postaci " +
            "zaszyfrowanej do czasu usunięcia czatu lub konta.\n\n" +
            "Kopie odpowiedzi AI mogą być przechowywane w postaci zaszyfrowanej przez godzinę, " +
            "aby powtórzona prośba otrzymała odpowiedź od razu.\n\n" +
            "To, co wpiszesz w Profil i personalizacja, jest przechowywane w postaci zaszyfrowanej " +
            "i przekazywane AI przy każdej Twojej prośbie, do czasu zmiany lub usunięcia konta.\n\n" +
            "Przechowujemy dane konta i zapisy zakupów, aby obsługiwać Twoją subskrypcję.\n\n" +
            "Usuń czat z listy czatów lub konto w Ustawieniach."
    UiText.PRIVACY_WORK_TITLE -> "Kto wykonuje pracę"
    // In Kotlin source, \$ escapes the dollar sign, so the runtime text holds %1$s; a bare $s
    // would be read as a string template for a variable named s. This entry uses positions 1, 3
    // and 4, skips 2, and repeats 1 and 4. Java-style formatting ignores unreferenced arguments,
    // so it can take the same four-item list as AI_CONSENT_BODY. With arguments A, B, C, D, the
    // voice paragraph reads 'do D lub do A w USA, gdy D nie może go przepisać'.
    UiText.PRIVACY_WORK_BODY ->
        "Pisanie i odpowiedzi: otwarte modele stworzone w USA, uruchamiane bezpośrednio przez %1\$s w USA. " +
            "Twoje dane nie są przechowywane po przetworzeniu i nigdy nie służą do trenowania.\n\n" +
            "Odczytywanie zdjęć i skanów: otwarty model uruchamiany bezpośrednio przez %1\$s w USA. " +
            "Twoje dane nie są przechowywane po przetworzeniu i nigdy nie służą do trenowania.\n\n" +
            "Szybkość Badania: szybsza kopia tego samego otwartego modelu, od zewnętrznego dostawcy " +
            "za pośrednictwem naszego dostawcy AI, na jego własnych warunkach. " +
            "Zobowiązanie naszego dostawcy AI, że nie przechowuje Twoich danych i nie trenuje na " +
            "nich, tu nie obowiązuje.\n\n" +
            "Wprowadzanie głosowe: nagrywane, a po zatrzymaniu wysyłane do transkrypcji do %4\$s lub do " +
            "%1\$s w USA, gdy %4\$s nie może go przepisać.\n\n" +
            "Wyszukiwanie w sieci: %3\$s przechowuje zapytania do 90 dni."
    // Android and iOS get separate keys rather than one template because the paragraphs differ
    // beyond the vendor name. Only this one adds the sentence about diagnostic and usage data sent
    // with an installation identifier.
    UiText.PRIVACY_ON_DEVICE_AI_ANDROID ->
        "AI na urządzeniu: na obsługiwanych telefonach z Androidem kilka drobnych kroków, takich jak " +
            "nadanie nazwy nowemu czatowi, korzysta z wbudowanej w urządzenie AI Google (Gemini Nano), " +
            "na warunkach Google. Twój tekst nie opuszcza wtedy telefonu. Google może otrzymywać dane " +
            "diagnostyczne i dane o użyciu samej tej funkcji, takie jak model urządzenia, wersja " +
            "aplikacji, czasy działania, języki i kody błędów, wraz z identyfikatorem tej instalacji."
    // iPhone’ach declines the device name with an apostrophe, the Polish pattern for foreign names
    // ending in a silent letter. The entry stops after the sentence about text staying on the
    // phone, with no counterpart to the Android diagnostics sentence.
    UiText.PRIVACY_ON_DEVICE_AI_IOS ->
        "AI na urządzeniu: na iPhone’ach z Apple Intelligence kilka drobnych kroków, takich jak " +
            "nadanie nazwy nowemu czatowi, korzysta z wbudowanej w urządzenie AI Apple, na " +
            "warunkach Apple. Twój tekst nie opuszcza wtedy telefonu."
    UiText.PRIVACY_PICTURES_TITLE -> "Obrazy"
    // The model maker is named literally, while the hosting service arrives at position 1 and is
    // used twice. Position 1 is the same slot PRIVACY_WORK_BODY uses for the service running the
    // open models, so one argument list fits both.
    UiText.PRIVACY_PICTURES_BODY ->
        "Standardowe obrazy: model stworzony przez Black Forest Labs w Niemczech, uruchamiany " +
            "bezpośrednio przez %1\$s w USA. Twoja prośba nie jest przechowywana po przetworzeniu i " +
            "nigdy nie służy do trenowania; gotowy obraz %1\$s przechowuje przez krótki czas."
    UiText.PRIVACY_ENHANCED_TITLE -> "Ulepszone obrazy"
    // There are no placeholders, so the outside provider behind enhanced pictures is described but
    // never named. The last paragraph says the feature stays off until switched on and can be
    // switched off in Settings. That must remain true of the actual setting;
    // PRIVACY_ENHANCED_TURN_ON is the button that switches it on.
    UiText.PRIVACY_ENHANCED_BODY ->
        "Ulepszone obrazy są ostrzejsze i lepiej oddają napisy. Pochodzą od zewnętrznego dostawcy za " +
            "pośrednictwem naszego dostawcy AI, który przetwarza Twoją prośbę o obraz i wszelkie " +
            "zdjęcia referencyjne na własnych warunkach. Zobowiązanie naszego dostawcy AI, że nie " +
            "przechowuje Twoich danych i nie trenuje na nich, tu nie obowiązuje.\n\n" +
            "Ulepszone obrazy są wyłączone, dopóki ich nie włączysz. Możesz je w każdej chwili " +
            "wyłączyć w Ustawieniach."
    UiText.PRIVACY_ENCRYPTION_TITLE -> "Szyfrowanie i bezpieczeństwo"
    // It describes encryption at rest with a key held on the servers and says plainly that this is
    // not end-to-end. The claim concerns server storage, so this text must follow server behaviour
    // rather than anything in the client.
    UiText.PRIVACY_ENCRYPTION_BODY ->
        "Wszystko jest przesyłane przez szyfrowane połączenia.\n\n" +
            "Czaty są szyfrowane w naszej bazie danych, a pliki w naszym magazynie plików, kluczem " +
            "przechowywanym na naszych serwerach. Chroni to je w razie kradzieży bazy danych lub " +
            "magazynu plików; nie jest to szyfrowanie end-to-end."
    UiText.PRIVACY_SECURITY_LINK -> "Jak chronimy Twoje dane"
    UiText.PRIVACY_CHECKED_TITLE -> "Ze źródłami, nie zmyślone"
    // It promises the same removal and marking that the CHECK_ strings report for each document,
    // such as CHECK_COUNT_REMOVED and DOCUMENT_FLAG_UNCONFIRMED. Those strings and this summary
    // must describe one behaviour.
    UiText.PRIVACY_CHECKED_BODY ->
        "Linki pochodzą z wyszukiwań wykonanych dla Twojej prośby. Zanim je zobaczysz, sprawdzamy, " +
            "czy działają.\n\n" +
            "Twierdzenia, których nie potwierdza żadne źródło, są usuwane, a Ty się o tym dowiadujesz; " +
            "nieliczne zachowane, aby dokument pozostał użyteczny, są oznaczone."
    UiText.PRIVACY_CONTROLS_TITLE -> "Kontrola"
    // It quotes the withdrawal action in the same words as AI_CONSENT_REVOKE and names the picture
    // option as PRIVACY_ENHANCED_TITLE does, so a user can match each promise to a real control.
    // Renaming those labels means editing this text too.
    UiText.PRIVACY_CONTROLS_BODY ->
        "Usuń dowolny czat lub swoje konto. Wycofaj zgodę na AI w Ustawieniach. Włączaj i wyłączaj " +
            "Ulepszone obrazy."
    UiText.PRIVACY_FULL_POLICY -> "Pełna polityka prywatności"
    UiText.PRIVACY_DATA_HANDLING -> "Jak przetwarzane są Twoje dane"
    // This is a bare imperative with no object. It relies on the enhanced-pictures title nearby to
    // say what is being turned on, so it does not read on its own where that title is absent.
    UiText.PRIVACY_ENHANCED_TURN_ON -> "Włącz"
    // It names the hosting service literally, whereas PRIVACY_PICTURES_BODY receives it as %1$s. A
    // change of host therefore needs this line edited by hand to keep the two in agreement.
    UiText.PICTURES_CHOICE_STANDARD ->
        "Standardowe — stworzone w Europie, uruchamiane przez DeepInfra w USA; nigdy nie służą do trenowania, a gotowy obraz jest przechowywany tylko krótko"
    // It starts with the same word as the enhanced-pictures title, so this choice is recognisably
    // the feature described in the privacy section. As in the standard choice above, an em dash
    // separates the option name from its explanation.
    UiText.PICTURES_CHOICE_ENHANCED ->
        "Ulepszone — ostrzejsze obrazy i napisy, od zewnętrznego dostawcy za pośrednictwem naszego dostawcy AI, na jego własnych warunkach"
    UiText.PROJECT_RECENT_RESULTS -> "Ostatnie wyniki"
    UiText.PROJECT_MATERIALS -> "Materiały"
    UiText.PROJECT_ADD_MATERIALS -> "Dodaj materiały"
    UiText.PROJECT_SECTION_UNAVAILABLE -> "Obecnie niedostępne"
    UiText.PROJECT_ADD_FILES -> "Dodaj pliki"
    UiText.PROJECT_FILES_EMPTY -> "Nie ma jeszcze plików"
    UiText.PROJECT_ABOUT -> "O tym projekcie"
    // It states two sort orders: chats newest first, files most recently used first. It also says
    // tapping a file opens its chat while the file's menu opens the file itself. Any change to
    // those behaviours on the project screen makes this text wrong.
    UiText.PROJECT_ABOUT_BODY ->
        "Czaty to rozmowy w tym projekcie, od najnowszych. Pliki to to, co dodano, i to, co " +
            "utworzyły czaty, od ostatnio używanych. Stuknij plik, aby otworzyć czat, w którym go " +
            "użyto; jego menu otwiera sam plik."
    UiText.DETAILS -> "Szczegóły"
    UiText.READING_FONT -> "Czcionka do czytania"
    UiText.TEXT_SIZE -> "Rozmiar tekstu"
    // The feminine forms agree with czcionka in READING_FONT, so they read as 'a sans-serif font'
    // and 'a serif font'. FONT_MONO is a noun phrase instead and needs no agreement.
    UiText.FONT_SANS -> "Bezszeryfowa"
    UiText.FONT_SERIF -> "Szeryfowa"
    UiText.FONT_MONO -> "Stała szerokość"
    UiText.REDUCED_MOTION -> "Ogranicz ruch"
    UiText.RESET_APPEARANCE -> "Resetuj wygląd"
    UiText.SETTINGS_ACCENT_COLOR -> "Kolor akcentu"
    // The single value follows Kolory undeclined. With only one argument, %1$s behaves exactly
    // like a plain %s.
    UiText.ACCENT_ICON -> "Kolory %1\$s"
    UiText.ACCENT_GRAPHITE -> "Grafitowy"
    // It has the same text as THEME_SYSTEM; both are masculine, agreeing with kolor and motyw.
    // They stay separate keys so each picker can change its wording on its own.
    UiText.ACCENT_SYSTEM -> "Systemowy"
    UiText.BACKGROUND_STYLE -> "Tło"
    // The form is neuter to agree with Tło in BACKGROUND_STYLE. The CHROME options below are
    // plural (Rozmyte) to agree with Paski i menu. New options in either group must use that
    // group's gender and number.
    UiText.BACKGROUND_NEUTRAL -> "Neutralne"
    UiText.BACKGROUND_TINTED -> "Zabarwione"
    UiText.CHROME_STYLE -> "Paski i menu"
    UiText.CHROME_BLURRED -> "Rozmyte"
    UiText.CHROME_LIQUID_GLASS -> "Płynne szkło"
    // Colour names are masculine adjectives agreeing with kolor in SETTINGS_ACCENT_COLOR. Indygo
    // and Cyjan are nouns, as Polish names those shades, so they do not inflect.
    UiText.ACCENT_BLUE -> "Niebieski"
    UiText.ACCENT_INDIGO -> "Indygo"
    UiText.ACCENT_PURPLE -> "Fioletowy"
    UiText.ACCENT_PINK -> "Różowy"
    UiText.ACCENT_RED -> "Czerwony"
    UiText.ACCENT_ORANGE -> "Pomarańczowy"
    UiText.ACCENT_GREEN -> "Zielony"
    UiText.ACCENT_MINT -> "Miętowy"
    UiText.ACCENT_TEAL -> "Morski"
    UiText.ACCENT_CYAN -> "Cyjan"
    UiText.ACCENT_BROWN -> "Brązowy"
    UiText.ACCENT_YELLOW -> "Żółty"
    UiText.ACCENT_CUSTOM -> "Własny"
    UiText.CUSTOM_COLOR_TITLE -> "Własny kolor"
    UiText.CUSTOM_COLOR_HUE -> "Odcień"
    UiText.CUSTOM_COLOR_SATURATION -> "Nasycenie"
    UiText.CUSTOM_COLOR_BRIGHTNESS -> "Jasność"
    UiText.CUSTOM_COLOR_HEX -> "Kod hex"
    UiText.CUSTOM_COLOR_PREVIEW_BUTTON -> "Przycisk"
    UiText.CUSTOM_COLOR_PREVIEW_CHIP -> "Wybrane"
    UiText.CUSTOM_COLOR_PREVIEW_TEXT -> "Linki i przyciski tekstowe"
    // The \n makes two lines: a short heading and a sample sentence. The sentence contains the
    // Polish letters ą and ę, so the chosen font and size are judged on text that uses them.
    UiText.READING_PREVIEW ->
        "Podgląd tekstu\nWygodne miejsce na pomysły, materiały i gotową pracę."
    UiText.SUBSCRIPTION_RENEWAL_PENDING ->
        "Odnowienie subskrypcji oczekuje na potwierdzenie. Pozostały limit jest jeszcze przez chwilę dostępny, dopóki sklep nie potwierdzi odnowienia; nie został zresetowany."
    UiText.EFFORT_AUTO -> "Auto"
    // The text comes from PersonalDetailsOptions in the api module rather than a literal, so this
    // label and the quiz option built there share one Polish wording. Language.POLISH is passed
    // explicitly because every arm of this table is Polish.
    UiText.QUIZ_LEAVE_GAPS -> PersonalDetailsOptions.localizedLeaveGapsLabel(Language.POLISH)
    UiText.AI_CONSENT_TITLE -> "Zgoda na korzystanie z AI"
    // This entry defines the shared argument order for the recipient strings. Position 1 receives
    // messages, files and pictures; position 2 appears in the parentheses after 'modele AI';
    // position 3 receives search words; position 4 receives voice recordings. PRIVACY_WORK_BODY
    // and the voice hints reuse these positions, so one list can serve all of them.
    UiText.AI_CONSENT_BODY ->
        "Aby odpowiadać na Twoje prośby, aplikacja wysyła Twoje wiadomości, pliki i obrazy do " +
            "%1\$s (modele AI, %2\$s), słowa wyszukiwania do %3\$s, a nagrania głosowe do " +
            "%4\$s. Polityka prywatności wymienia wszystkich odbiorców. Zezwolić na to dla " +
            "Twojego konta na tym urządzeniu?"
    // The same abbreviation is written literally inside PRIVACY_WORK_BODY and
    // PRIVACY_PICTURES_BODY. If the country changed, those strings would need editing as well as
    // this key.
    UiText.RECIPIENT_COUNTRY_USA -> "USA"
    UiText.AI_CONSENT_ACCEPT -> "Zezwól na przetwarzanie przez AI"
    UiText.AI_CONSENT_REVOKE -> "Wycofaj zgodę na AI"
    UiText.ONBOARDING_SKIP -> "Pomiń"
    UiText.ONBOARDING_SUBSCRIPTION -> "Czaty wymagają subskrypcji."
    UiText.ONBOARDING_TAGLINE -> "Gotowa praca, ze źródłami."
    UiText.ONBOARDING_GET_STARTED -> "Zaczynamy"
    UiText.ONBOARDING_HAVE_ACCOUNT -> "Mam już konto"
    UiText.ONBOARDING_TASK_TITLE -> "Od czego zaczniemy?"
    // It promises that the chosen option becomes the start of the first chat, which is the text
    // the FIRST_TASK_*_STARTER entries provide.
    UiText.ONBOARDING_TASK_SUBTITLE -> "Wybierz jedno. Od tego zacznie się Twój pierwszy czat."
    UiText.FOUNDING_TITLE -> "Członkowie założyciele"
    UiText.FOUNDING_HEADLINE -> "Więcej użycia dla pierwszych subskrybentów"
    // The paid-plan condition is part of the text: extra use lasts only while a paid plan is
    // active. FOUNDING_MEMBER_INACTIVE repeats this for a member whose plan has lapsed.
    UiText.FOUNDING_BENEFIT ->
        "Członkowie założyciele co miesiąc dostają dodatkowe użycie w ramach planu, dopóki mają " +
            "aktywny płatny plan."
    // FIRST and NEXT each take one value at position 1 after a plural adjective (Pierwsze,
    // Kolejne), so the value reads as a quantity.
    UiText.FOUNDING_RUNG_FIRST -> "Pierwsze %1\$s"
    UiText.FOUNDING_RUNG_NEXT -> "Kolejne %1\$s"
    UiText.FOUNDING_RUNG_EXTRA -> "+%1\$s%"
    // The numbers come after a colon, so miejsca never has to agree with them. 'Wolne miejsca na
    // tym poziomie: 1 z 100' and '…: 25 z 100' are both correct, whereas a phrase like '25 wolnych
    // miejsc' would need plural forms.
    UiText.FOUNDING_PLACES_LEFT -> "Wolne miejsca na tym poziomie: %1\$s z %2\$s"
    UiText.FOUNDING_TIER_FULL -> "Wszystkie miejsca zajęte"
    // It states the counting rule: a place is taken when the first subscription payment is
    // confirmed, and a released place does not return. The places-left numbers elsewhere must be
    // computed the same way for this text to hold.
    UiText.FOUNDING_COUNT_RULE ->
        "Miejsce jest zajęte, gdy potwierdzimy pierwszą płatność za subskrypcję. Zwolnione " +
            "miejsca nie wracają do puli."
    UiText.FOUNDING_TERMS -> "Warunki programu"
    UiText.FOUNDING_PAYWALL_OFFER ->
        "Zasubskrybuj teraz i co miesiąc dostawaj o %1\$s% więcej użycia, dopóki plan jest aktywny."
    // The plan name comes first and the credit amount second. The + before %2$s and the fixed
    // plural kredyty in front of it avoid declining 'kredyt' for the number.
    UiText.FOUNDING_PAYWALL_PLAN_CREDITS -> "%1\$s: kredyty +%2\$s miesięcznie."
    UiText.FOUNDING_PAYWALL_NO_COUNT ->
        "Pierwsi subskrybenci dostają do %1\$s% więcej użycia co miesiąc. Wolnych miejsc nie da się teraz pokazać."
    UiText.FOUNDING_CLOSED -> "Program członków założycieli nie przyjmuje nowych członków."
    // This entry and its inactive, refund-check and ended variants all put the member number at
    // position 1, after nr (the Polish abbreviation for 'number'). One number argument therefore
    // serves every state; only this entry and INACTIVE also read position 2.
    UiText.FOUNDING_MEMBER -> "Członek założyciel nr %1\$s · o %2\$s% więcej użycia co miesiąc"
    UiText.FOUNDING_MEMBER_INACTIVE ->
        "Członek założyciel nr %1\$s · o %2\$s% więcej w każdym miesiącu z aktywnym planem"
    UiText.FOUNDING_MEMBER_REVIEW ->
        "Członek założyciel nr %1\$s · Dodatkowe użycie jest wstrzymane do czasu sprawdzenia zwrotu."
    UiText.FOUNDING_MEMBER_ENDED -> "Miejsce członka założyciela nr %1\$s wygasło."
    // U+00A0 is the no-break space. Polish groups digits by threes with a space, as in 12 345. A
    // no-break space keeps a wrapped line from splitting a number between its groups, which an
    // ordinary space would allow.
    UiText.FOUNDING_DIGIT_GROUP -> "\u00A0"
    // Each label is an infinitive answering ONBOARDING_TASK_TITLE, with a matching *_STARTER below
    // in the same order. Adding a task means adding both: the label names the choice, and the
    // starter is the text the choice puts into the first message.
    UiText.FIRST_TASK_ASK -> "Odpowiedzieć na pytanie, ze źródłami"
    UiText.FIRST_TASK_WRITE -> "Napisać list lub dokument"
    UiText.FIRST_TASK_FORM -> "Wypełnić formularz ze zdjęcia"
    UiText.FIRST_TASK_COMPARE -> "Porównać koszty lub kredyty"
    UiText.FIRST_TASK_JOBS -> "Znaleźć oferty pracy, z linkami"
    UiText.FIRST_TASK_PICTURE -> "Stworzyć obraz"
    // The starters end in a space or ': ' because the user's own words continue straight after
    // them. Trimming the trailing space would glue the first typed word to the starter. Several
    // end in a preposition that governs the genitive, so typing 'banku' after 'Napisz list do '
    // gives 'Napisz list do banku'.
    UiText.FIRST_TASK_ASK_STARTER -> "Sprawdź, podając źródła: "
    UiText.FIRST_TASK_WRITE_STARTER -> "Napisz list do "
    UiText.FIRST_TASK_FORM_STARTER -> "Wypełnij formularz z załączonego zdjęcia tymi danymi: "
    UiText.FIRST_TASK_COMPARE_STARTER -> "Porównaj te oferty i policz, która wychodzi taniej: "
    // It ends with dla, which also takes the genitive, so the user continues with a genitive noun
    // such as 'programisty'.
    UiText.FIRST_TASK_JOBS_STARTER -> "Znajdź oferty pracy dla "
    UiText.FIRST_TASK_PICTURE_STARTER -> "Stwórz obraz: "
    // The value sits at position 1 in a question whose verb phrase 'ma tworzyć' is third person
    // and carries no gender ending, so any name fits.
    UiText.PICTURES_CHOICE_TITLE -> "Jak %1\$s ma tworzyć obrazy?"
    UiText.PICTURES_CHOICE_BODY ->
        "Pytamy raz, przed Twoim pierwszym obrazem. Możesz to zmienić w Ustawieniach."
    UiText.SNAPSHOT_COPY_NOTE -> "Wyświetlana jest kopia zapisana na tym urządzeniu."
    UiText.CHAT -> "Czat"
    // It shares its text with SERVER_STARTING_TITLE. One describes a request starting and the
    // other the server, and either can be reworded without touching the other.
    UiText.RUN_STARTING -> "Uruchamianie…"
    UiText.CHAT_READY -> "Czekam na Twoją wiadomość"
    UiText.CHAT_WORKING -> "Pracujemy…"
    UiText.CHAT_WAITING_FOR_ANSWERS -> "Czekam na Twoje odpowiedzi"
    // CHAT_COMPLETE through CHAT_RECONNECTING pair a state with what it means for the user across
    // an em dash, with no full stop, as short status lines. A new state added here should keep
    // that shape.
    UiText.CHAT_COMPLETE -> "Gotowe — możesz kontynuować"
    UiText.CHAT_STOPPED -> "Zatrzymano — nic nie jest w toku"
    UiText.CHAT_FAILED -> "Przerwano — wymaga Twojej uwagi"
    UiText.CHAT_RECONNECTING -> "Utracono połączenie — sprawdzam postęp"
    UiText.CHAT_READ_ONLY -> "Rozmowa tylko do odczytu"
    // Unlike the status lines above, the NOTIFY_ texts are complete sentences ending in full
    // stops. Most have the request (zlecenie) as subject, so they read on their own.
    UiText.NOTIFY_QUESTION -> "Twoje zlecenie czeka na odpowiedź na pytanie."
    UiText.NOTIFY_INPUT_NEEDED -> "Twoje zlecenie potrzebuje Twojej decyzji."
    UiText.NOTIFY_READY -> "Wynik jest gotowy."
    UiText.NOTIFY_STOPPED -> "Zlecenie zostało zatrzymane — otwórz aplikację, aby sprawdzić dlaczego."
    UiText.NOTIFY_BUDGET -> "Zlecenie wstrzymane: limit został wykorzystany."
    // The three composer hints differ by state. While work runs, typed text becomes a note to it,
    // the same 'note' later tracked by NOTE_ADDED through NOTE_SENDS_AFTER. Once work has
    // finished, the text becomes a follow-up question.
    UiText.COMPOSER_WORKING -> "Dodaj notatkę"
    UiText.COMPOSER_STARTING -> "Wysyłanie…"
    UiText.COMPOSER_FOLLOW_UP -> "Zadaj pytanie"
    UiText.CHATS -> "Czaty"
    UiText.PROJECT -> "Projekt"
    UiText.PROJECTS -> "Projekty"
    UiText.REQUEST -> "Zlecenie"
    UiText.ANSWER -> "Odpowiedź"
    UiText.DOCUMENT -> "Dokument"
    UiText.DELIVERABLES -> "Gotowe materiały"
    UiText.SYSTEM_FILES -> "Pliki systemowe"
    UiText.SYSTEM_FILES_TOGGLE -> "Pokaż pliki systemowe"
    // The count follows a colon, so 'Ukryte' never agrees with the number and no plural forms are
    // needed. Under Java-style formatting, %d requires an integral argument; a floating value
    // throws instead of printing.
    UiText.SYSTEM_FILES_COUNT -> "Ukryte: %d"
    UiText.EMPTY_DELIVERABLES -> "Nie ma jeszcze dokumentów"
    UiText.FILES -> "Pliki"
    UiText.NO_FILES_YET -> "Tutaj pojawią się załączone pliki i dokumenty utworzone w tym czacie."
    UiText.YOUR_FILES -> "Twoje pliki"
    UiText.FILES_MEDIA -> "Obrazy i audio w tym czacie"
    UiText.EARLIER_DOCUMENTS -> "Wcześniejsze dokumenty w tym projekcie"
    UiText.UPLOAD_NOW -> "Prześlij teraz"
    // This is a packed plural: four forms in one string, each introduced by a CLDR plural category
    // and separated by |. The entry must be split and the form for the count chosen before %d is
    // filled. Under CLDR rules for Polish, 1 takes one ('1 plik'); 2–4 and 22–24 take few ('3
    // pliki'); 0, 5–21 and 25 take many ('12 plików'); and other is the form for fractions
    // ('pliku'). No form may contain | itself.
    UiText.UPLOAD_NOW_DONE ->
        "one=Przesłano %d plik.|few=Przesłano %d pliki.|many=Przesłano %d plików.|other=Przesłano %d pliku."
    UiText.UPLOAD_NOW_UNCHANGED -> "Wszystko jest już przesłane."
    UiText.UPLOAD_BUSY -> "Poczekaj, aż bieżąca praca się zakończy, zanim coś prześlesz."
    UiText.OPEN_FOLDER -> "Otwórz folder"
    UiText.REFRESH_FILES -> "Odśwież pliki"
    UiText.FILE_STATUS_UPLOADED -> "Przesłano"
    UiText.FILE_STATUS_NOT_UPLOADED -> "Jeszcze nie przesłano"
    // The parenthesis explains why a file appears here without being on this device. It matches
    // what CHAT_FILES_ON_OTHER_DEVICE tells the user.
    UiText.FILE_STATUS_CLOUD_ONLY -> "Tylko na serwerze (dodano z innego urządzenia)"
    // The %s after the colon receives a reason fragment, and the lower-case
    // FILE_STATUS_REFUSED_SERVER and FILE_STATUS_WITHHELD below fit it grammatically.
    // FILE_STATUS_REFUSED_SHORT is the same message without the slot.
    UiText.FILE_STATUS_REFUSED -> "Nie udało się przesłać: %s"
    UiText.FILE_STATUS_REFUSED_SHORT -> "Nie udało się przesłać"
    // It is lower case with no full stop, and the masculine pronoun go agrees with plik. It
    // completes FILE_STATUS_REFUSED as 'Nie udało się przesłać: serwer go odrzucił'.
    UiText.FILE_STATUS_REFUSED_SERVER -> "serwer go odrzucił"
    // This is also a lower-case clause, and its masculine passive przesyłany agrees with plik. In
    // the same slot it gives 'Nie udało się przesłać: wygląda na dane logowania, więc nigdy nie
    // jest przesyłany'.
    UiText.FILE_STATUS_WITHHELD ->
        "wygląda na dane logowania, więc nigdy nie jest przesyłany"
    UiText.FILE_STATUS_UNKNOWN -> "Stan przesyłania nieznany"
    UiText.FILE_ON_DEVICE -> "Na tym urządzeniu"
    // Polish confirmation titles use an infinitive question ('Usunąć …?'), as DELETE_PROJECT_TITLE
    // and SKILL_DELETE_CONFIRM_TITLE do. The file name is inserted unchanged.
    UiText.DELETE_FILE_TITLE -> "Usunąć %s?"
    UiText.DELETE_FILE_BODY ->
        "Plik zostanie usunięty z folderu tego czatu na tym urządzeniu."
    UiText.DELETE_FILE_ALSO_SERVER -> "Usuń też kopię na serwerze"
    UiText.DELETE_FILE_SERVER_KEPT_NOTE ->
        "Serwer zachowa swoją kopię, dopóki nie zastąpi jej kolejne przesłanie."
    UiText.DELETE_FILE_SERVER_ONLY_NOTE ->
        "Ten plik istnieje tylko na serwerze. Po usunięciu zniknie stamtąd."
    UiText.FILE_DELETED -> "Usunięto %s."
    UiText.FILE_DELETE_FAILED -> "Nie udało się usunąć %s."
    // Two sequential %s are filled in fixed order: the file name first, then the server's failure
    // reason. The Polish sentence keeps that order, so no positional indexes are needed, and the
    // reason is shown after the colon as received.
    UiText.FILE_DELETED_SERVER_KEPT ->
        "Usunięto %s z tego urządzenia. Nie udało się usunąć kopii na serwerze: %s"
    UiText.FILE_ACTIONS -> "Działania na pliku"
    UiText.DOWNLOAD_FILE -> "Pobierz na to urządzenie"
    UiText.FILE_STATUS_DOWNLOADING -> "Pobieranie…"
    // 'jest już' does not inflect, so any file name fits the slot. Compare FILE_DELETED_ELSEWHERE,
    // whose 'został usunięty' is masculine.
    UiText.FILE_DOWNLOADED -> "%s jest już w Twoim folderze."
    UiText.FILE_DOWNLOAD_FAILED -> "Nie udało się pobrać %s."
    // Both the noun and the participle inflect with the category: 1 plik dodany, 3 pliki dodane, 5
    // plików dodanych. The other form uses the genitive singular, pliku dodanego. Changing the
    // noun means changing the participle ending in all four forms.
    UiText.FILES_FETCHED_FROM_SERVER ->
        "one=Pobrano %d plik dodany na innym urządzeniu.|few=Pobrano %d pliki dodane na innym urządzeniu.|many=Pobrano %d plików dodanych na innym urządzeniu.|other=Pobrano %d pliku dodanego na innym urządzeniu."
    // 'został usunięty' is masculine, agreeing with an implied plik rather than with the name in
    // the slot.
    UiText.FILE_DELETED_ELSEWHERE -> "%s został usunięty na innym urządzeniu."
    // All affected names arrive as one argument, so joining them, for example with LIST_SERIES, is
    // the caller's job.
    UiText.FILES_DELETED_ON_SERVER ->
        "Usunięte z plików tego czatu na serwerze, więc nie wysłano ich ponownie: %s. " +
            "Usunąć je też tutaj?"
    // In the one form, the participle usunięty agrees with plik; in few and many it becomes
    // usunięte and usuniętych. So 2 gives 'Usunięto tutaj 2 pliki usunięte na serwerze' and 7
    // gives '… 7 plików usuniętych …'.
    UiText.FILES_DELETED_ON_SERVER_REMOVED ->
        "one=Usunięto tutaj %d plik usunięty na serwerze.|few=Usunięto tutaj %d pliki usunięte na serwerze.|many=Usunięto tutaj %d plików usuniętych na serwerze.|other=Usunięto tutaj %d pliku usuniętego na serwerze."
    UiText.GO_TO_PROJECT -> "Przejdź do projektu"
    UiText.CHOOSE_PROJECT_TITLE -> "Który projekt?"
    UiText.SKILLS -> "Umiejętności"
    // It names the section Umiejętności projektu exactly as PROJECT_SKILLS spells it, without
    // quotation marks, so renaming that label means editing this hint.
    UiText.SKILLS_GLOBAL_HINT ->
        "Ustawienia tutaj dotyczą każdego czatu. Projekt może włączać własne umiejętności w sekcji Umiejętności projektu."
    UiText.PROJECT_SKILLS -> "Umiejętności projektu"
    // A middle dot sits between the label and the project name, so the name keeps its own form.
    // RUN_FILE_UPDATED and ANSWER_GO_DEEPER use the same separator.
    UiText.PROJECT_SKILLS_TITLE -> "Umiejętności · %s"
    UiText.PROJECT_SKILLS_HINT -> "Ustawienia tutaj dotyczą każdego czatu w tym projekcie."
    UiText.PROJECT_FILES_HINT -> "Dodawaj, przesyłaj i otwieraj pliki tego projektu"
    UiText.PROJECT_CHATS -> "Czaty"
    UiText.ALL_FILES -> "Wszystkie pliki"
    UiText.ALL_FILES_EMPTY ->
        "Na tym urządzeniu nie ma jeszcze plików. Dodaj pliki w czacie lub projekcie, a pojawią się tutaj."
    // It sends users to the chat attachment menu for upload state, because this list groups device
    // files by project and does not show what was uploaded.
    UiText.ALL_FILES_STATUS_NOTE ->
        "Pliki na tym urządzeniu według projektów. Menu załączników czatu pokazuje, co zostało przesłane."
    // CHAT_STATUS_RUNNING, PHASE_ACTIVE, LIVE and LIVE_WORKING_ON_IT all read 'W toku'. They are
    // separate keys for separate displays, so rewording one does not affect the others.
    UiText.CHAT_STATUS_RUNNING -> "W toku"
    UiText.CHAT_STATUS_FAILED -> "Niepowodzenie"
    UiText.CHAT_STATUS_STOPPED -> "Zatrzymano"
    UiText.VOICE_DISCARD -> "Odrzuć nagranie"
    UiText.VOICE_STOP_AND_KEEP -> "Zatrzymaj i wstaw do pola"
    UiText.PHASE_RAIL_TITLE -> "Postęp"
    UiText.PHASE_RAIL_NEXT -> "dalej"
    UiText.PHASE_COMPLETED -> "Gotowe"
    UiText.PHASE_ACTIVE -> "W toku"
    UiText.PHASE_PENDING -> "Oczekuje"
    // The suspended phase is described by what the user must do rather than by the state, matching
    // CHAT_WAITING_FOR_ANSWERS.
    UiText.PHASE_SUSPENDED -> "Potrzebna Twoja odpowiedź"
    UiText.PHASE_REDAFTING -> "Poprawianie"
    UiText.PHASE_FAILED -> "Niepowodzenie"
    UiText.REQUEST_DID_NOT_FINISH -> "To zlecenie nie zostało dokończone"
    UiText.RECONNECT -> "Połącz ponownie"
    UiText.DISMISS -> "Zamknij"
    UiText.ABORT -> "Zatrzymaj"
    // ABORT_BODY and ABORT_BODY_AWAITING_ANSWERS are alternative bodies under this one title. Only
    // the second says the pending questions end along with the request.
    UiText.ABORT_TITLE -> "Zatrzymać to zlecenie?"
    UiText.ABORT_BODY -> "To, co już gotowe, zostanie zapisane. Możesz kontynuować później albo wysłać coś nowego."
    UiText.ABORT_BODY_AWAITING_ANSWERS ->
        "To zakończy zlecenie i jego pytania. Możesz wysłać je ponownie w dowolnej chwili."
    UiText.CANCEL -> "Anuluj"
    UiText.RETRY -> "Spróbuj ponownie"
    UiText.RESUME -> "Wznów"
    UiText.SEND -> "Wyślij"
    UiText.APPROVE -> "Zatwierdź"
    UiText.REJECT -> "Odrzuć"
    UiText.CLARIFY -> "Doprecyzuj"
    // It has the same word as ABORT, AUDIO_STOP and GOAL_STOP. They are separate keys, so each
    // button keeps its own wording, and changing this one leaves the others as they are.
    UiText.STOP -> "Zatrzymaj"
    UiText.BACK -> "Wstecz"
    UiText.NEXT -> "Dalej"
    UiText.CONNECTION_LOST_TITLE -> "Utracono połączenie"
    UiText.WORKFLOW_DECLINED_TITLE -> "Ta aplikacja tego nie potrafi"
    // It promises the request resumes once the connection returns. CONNECTION_RECONNECTING and
    // CONNECTION_SERVER_ERROR below give the same reassurance more briefly.
    UiText.CONNECTION_LOST_BODY ->
        "Nie możemy teraz połączyć się z serwerem. Twoja praca jest bezpieczna — wrócimy do zlecenia, gdy tylko połączenie wróci."
    UiText.CONNECTION_RECONNECTING -> "Utracono połączenie — łączenie ponownie…"
    UiText.CONNECTION_SERVER_ERROR ->
        "Wystąpił problem z serwerem. Ponawiamy próbę — Twoja praca jest bezpieczna."
    UiText.ACTION_SEND_FAILED -> "Nie udało się wysłać. Spróbuj ponownie."
    UiText.ACTION_ABORT_FAILED -> "Nie udało się zatrzymać zlecenia. Spróbuj ponownie."
    UiText.INTERNAL_ERROR -> "Coś poszło nie tak w aplikacji. Nie ma to wpływu na Twoje zlecenie."
    UiText.SESSION_ACCESS_REFUSED ->
        "Tego czatu nie można otworzyć na tym koncie. Wróć i otwórz go ponownie z listy czatów."
    UiText.COMPOSER_PLACEHOLDER -> "Pisz lub mów"
    // This label is quoted inside „…” in SETTINGS_WORKFLOW_PICKER_HINT and SETTINGS_ADVANCED_HINT.
    // Those quotes must repeat it exactly, so changing it means editing both hints.
    UiText.COMPOSER_CHOOSE_COMMAND -> "Wybierz, co zrobić"
    // MODE_AUTO is an adjective, while the other modes are imperatives telling the app what to do.
    // MODE_DRAW_IMAGE has the same text as CREATE_IMAGE but stays a separate key.
    UiText.MODE_AUTO -> "Automatyczny"
    UiText.MODE_SHORT_ANSWER -> "Krótka odpowiedź"
    UiText.MODE_WRITE -> "Napisz szczegółowo"
    UiText.MODE_BUILD -> "Zbuduj"
    UiText.MODE_CHANGE -> "Zmień"
    UiText.MODE_FIX -> "Napraw"
    UiText.MODE_DECIDE -> "Zdecyduj i porównaj"
    UiText.MODE_BRAINSTORM -> "Burza mózgów"
    UiText.MODE_EXPLORE -> "Zgłęb i zbadaj"
    UiText.MODE_DRAW_IMAGE -> "Utwórz obraz"
    UiText.EFFORT_AUTO_SUMMARY -> "Dobiera szybkość"
    UiText.EFFORT_PICKER_TITLE -> "Szybkość"
    UiText.EFFORT_CONTROLS_SHOW -> "Pokaż ustawienia szybkości"
    UiText.EFFORT_CONTROLS_HIDE -> "Ukryj ustawienia szybkości"
    // The speed name sits in quotation marks after the noun Szybkość. This apposition lets the
    // label stay in the nominative instead of being declined to fit the sentence.
    UiText.EFFORT_SPEED_NEEDS_PLUS -> "Szybkość „%s” jest dostępna od planu Plus"
    // Two sequential %s are read by order: the requested speed first, the speed actually used
    // second. Both sit in „…” as appositions, so neither needs declension.
    UiText.TIER_CLAMPED ->
        "Szybkość „%s” nie jest dostępna w Twoim planie — używamy szybkości „%s”"
    UiText.YOUR_REQUEST -> "Twoje zlecenie"
    UiText.SPEC -> "Specyfikacja"
    UiText.PLAN -> "Plan"
    UiText.BUILD_THIS_PLAN -> "Zrealizuj ten plan"
    UiText.RESUME_FROM_CHECKPOINT -> "Kontynuuj od miejsca zatrzymania"
    UiText.STOPPED_TITLE -> "Zatrzymano to zlecenie"
    UiText.CONTINUE_RUN -> "Kontynuuj"
    UiText.DISCARD_RUN -> "Odrzuć"
    UiText.RESUMING -> "Wznawianie…"
    UiText.FROM_PREVIOUS_RUN -> "z poprzedniego zlecenia"
    UiText.QUALITY_CHECK -> "Kontrola jakości"
    // The score arrives as a string, so the caller sets its decimal separator; Polish uses a
    // comma, as in 7,5/10. The advisory variant adds a note after an em dash and keeps the same
    // score format.
    UiText.EVALUATION_SCORE -> "Kontrola jakości: %s/10"
    UiText.EVALUATION_SCORE_ADVISORY -> "Kontrola jakości: %s/10 — orientacyjnie"
    UiText.WHATS_NEXT_TITLE -> "Co dalej?"
    UiText.WHATS_NEXT_BODY -> "Wybierz, co zrobić z tym, co właśnie powstało."
    UiText.EXPORT_TO_FOLDER -> "Zapisz w moich plikach"
    UiText.COPY_LABEL -> "Kopiuj: %s"
    // 'min' is an abbreviation and does not inflect, so the minute count needs no plural forms. %s
    // lets the caller pass any formatting of the number.
    UiText.RUN_STALLED -> "Od %s min nic się nie dzieje — możliwe, że coś utknęło"
    UiText.PHASE_ELAPSED -> "%s na tym etapie"
    // Two sequential values: the current step, then the total, as in 'Krok 2 z 5'. A number
    // written in digits shows no case ending after z, so any value reads correctly.
    UiText.PHASE_POSITION -> "Krok %s z %s"
    UiText.PAYWALL_TITLE -> "Kontynuuj z subskrypcją"
    UiText.PAYWALL_SUBTITLE ->
        "Jedna subskrypcja obejmuje wszystko, co tu tworzysz, na każdym urządzeniu, na którym się logujesz."
    UiText.PAYWALL_CTA -> "Subskrybuj"
    UiText.PAYWALL_NOT_NOW -> "Nie teraz"
    // The phone-and-tablet and desktop titles are separate keys, differing only in the device
    // phrase after the em dash. Choosing between them is left to the caller.
    UiText.WRITER_PAYWALL_TITLE -> "Pisz, badaj i dopracowuj — na telefonie i tablecie."
    UiText.WRITER_PAYWALL_TITLE_DESKTOP -> "Pisz, badaj i dopracowuj — na komputerze."
    // It says all plans share the same features and differ only in usage limit, and that credits
    // are shared across devices. SUBSCRIPTION_FEATURE_CAPABILITIES and the plan subtitles must
    // stay consistent with these claims.
    UiText.WRITER_PAYWALL_USAGE ->
        "Wszystkie plany mają te same udostępnione funkcje i różnią się limitem wykorzystania. " +
            "Kredyty są wspólne dla wszystkich Twoich urządzeń. Dłuższe dokumenty i głębsze " +
            "badania zużywają więcej kredytów."
    // This one literal holds the renewal terms: the allowance resets each billing period with no
    // carry-over, and added credits do not expire and are used after the allowance while a plan is
    // held. PAYWALL_AUTO_RENEW_DISCLOSURE states renewal again more briefly.
    UiText.WRITER_PAYWALL_RENEWAL ->
        "Odnawia się co miesiąc do czasu anulowania. Limit planu odnawia się w każdym okresie rozliczeniowym, a niewykorzystany limit nie przechodzi na kolejny okres. Dodane kredyty nie wygasają i są zużywane po wyczerpaniu limitu, dopóki masz plan. Bez automatycznych dopłat. Anulujesz w sklepie, w którym dokonano zakupu. Kredytów nie można wymienić na gotówkę."
    UiText.CARD_ACTIONS -> "Więcej działań"
    UiText.CARD_ACTION_OPEN -> "Otwórz"
    UiText.CARD_ACTION_COPY -> "Kopiuj tekst"
    UiText.CARD_ACTION_SHARE -> "Udostępnij…"
    UiText.CARD_ACTION_RERUN -> "Zacznij ponownie od ostatniego zapisanego punktu"
    UiText.NEW_CHAT -> "Nowy czat"
    UiText.ENTRY_TEXT_FROM_LINK -> "Dodano tekst z linku. Przeczytaj go przed wysłaniem."
    UiText.OPEN_CHAT -> "Otwórz czat"
    UiText.EMPTY_CHATS -> "Nie ma jeszcze czatów"
    // It has the same text as NEW_CHAT. One names an untitled chat in the list and the other an
    // action, so they remain separate keys even though they match now.
    UiText.CHAT_UNTITLED -> "Nowy czat"
    UiText.CHAT_PICK_ONE -> "Wybierz czat lub rozpocznij nowy"
    UiText.CHAT_FILES_ON_OTHER_DEVICE ->
        "Pliki dodane na innym urządzeniu jeszcze tu nie dotarły. Możesz dodać je ponownie na tym urządzeniu."
    UiText.PREVIOUS_CHATS -> "Poprzednie czaty"
    UiText.MENU -> "Menu"
    UiText.REFRESH -> "Odśwież"
    UiText.NEW_PROJECT -> "Nowy projekt"
    UiText.EMPTY_PROJECTS -> "Nie ma jeszcze projektów"
    UiText.FILTER_PROJECTS -> "Filtruj projekty"
    // The filter text is quoted rather than declined after do, so whatever the user typed appears
    // exactly as entered.
    UiText.NO_PROJECTS_MATCH -> "Brak projektów pasujących do „%s”"
    UiText.PROJECT_EXISTS_TITLE -> "Projekt już istnieje"
    UiText.CREATE_ANYWAY -> "Utwórz mimo to"
    UiText.PROJECT_ACTION_FAILED_TITLE -> "Działanie na projekcie nie powiodło się"
    UiText.OK -> "OK"
    UiText.DELETE_PROJECT_TITLE -> "Usunąć projekt?"
    UiText.DELETE -> "Usuń"
    UiText.PROJECT_NAME_LABEL -> "Nazwa projektu"
    // The path follows a colon, which keeps it out of the locative case that 'w …' would otherwise
    // require, so any path string reads correctly.
    UiText.PROJECT_LOCATION_NOTICE -> "Zostanie utworzony w: %s"
    UiText.USE_EXISTING_FOLDER -> "Użyj istniejącego folderu…"
    UiText.USE_DEFAULT_LOCATION -> "Użyj domyślnej lokalizacji"
    UiText.CREATE -> "Utwórz"
    UiText.PROJECT_OPTIONS -> "Opcje projektu"
    UiText.ATTACH -> "Dołącz"
    UiText.ATTACH_PHOTOS -> "Zdjęcia"
    UiText.ATTACH_IMAGES -> "Obrazy"
    UiText.ATTACH_CAMERA -> "Aparat"
    UiText.ATTACH_FILES -> "Pliki"
    UiText.ATTACH_AFTER_RUN -> "Pliki możesz dodać po zakończeniu bieżącego zlecenia."
    UiText.FILE_STATUS_UPLOADING -> "Przesyłanie…"
    // The MATERIAL_READ_ values are short states shown against a material. _ON_SEND is in the
    // future tense because reading happens only once the message goes.
    UiText.MATERIAL_READ_IN_PROGRESS -> "Odczytywanie…"
    UiText.MATERIAL_READ_DONE -> "Odczytano"
    UiText.MATERIAL_READ_PARTLY -> "Odczytano częściowo"
    UiText.MATERIAL_READ_ON_SEND -> "Zostanie odczytane po wysłaniu"
    // The file name fills the accusative object slot of Usuń. A name in digits or a foreign word
    // shows no case ending, so it is inserted unchanged.
    UiText.DETACH_FILE -> "Usuń %s z następnej wiadomości"
    UiText.ASK_ABOUT_FILE -> "Zapytaj o ten plik"
    UiText.FILE_WITH_NEXT_MESSAGE -> "Zostanie wysłany z następną wiadomością"
    UiText.FILES_IN_THIS_CHAT -> "Pliki w tym czacie"
    UiText.CAMERA_PHOTO_NAME -> "Zdjęcie %s"
    // It tells the user to list the files in the request before reopening the chat, because the
    // attachment list could not be stored. ATTACHMENTS_NOT_RESTORED further down gives the
    // matching advice for the restore side.
    UiText.ATTACHMENTS_NOT_SAVED ->
        "Pliki zostały dodane, ale nie udało się zapisać listy załączników na tym urządzeniu. Wymień je w zleceniu, zanim ponownie otworzysz ten czat."
    UiText.FILES_LOADING -> "Wczytywanie plików"
    UiText.FILES_EMPTY_TITLE -> "Na razie nic tu nie ma"
    UiText.FILES_LOAD_FAILED_TITLE -> "Nie udało się wczytać plików"
    UiText.FILES_LOAD_FAILED_BODY -> "Sprawdź połączenie i spróbuj ponownie."
    UiText.FILE_OPEN_FAILED ->
        "Nie udało się otworzyć tego pliku. Odśwież listę i spróbuj ponownie."
    UiText.RUN_FILE_CHANGES -> "Zmiany plików w tym zleceniu"
    // RUN_FILE_UPDATED and RUN_FILE_NOT_CHANGED put the file name after a middle dot, so the
    // status word leads and the name needs no declension.
    UiText.RUN_FILE_UPDATED -> "Zaktualizowano · %s"
    UiText.RUN_FILE_NOT_CHANGED -> "Bez zmian · %s"
    // The whole clause changes with the category, not just the noun. 1 gives 'dołączony plik nie
    // został użyty jako referencja', 3 gives 'dołączone pliki nie zostały użyte', 6 gives
    // 'dołączonych plików nie zostało użytych', and fractions use the impersonal 'nie użyto'. The
    // four-image limit is spelled out as a word in every form, so a different limit means editing
    // all four.
    UiText.IMAGE_REFERENCES_LEFT_OUT ->
        "one=%d dołączony plik nie został użyty jako referencja: można użyć maksymalnie czterech obrazów PNG lub JPEG.|few=%d dołączone pliki nie zostały użyte jako referencje: można użyć maksymalnie czterech obrazów PNG lub JPEG.|many=%d dołączonych plików nie zostało użytych jako referencje: można użyć maksymalnie czterech obrazów PNG lub JPEG.|other=%d dołączonego pliku nie użyto jako referencji: można użyć maksymalnie czterech obrazów PNG lub JPEG."
    UiText.PROJECT_NOT_FOUND -> "Nie znaleziono projektu"
    UiText.GO_BACK -> "Wróć"
    UiText.USE_DEFAULT_FOLDER -> "Użyj domyślnego folderu"
    UiText.CHOOSE_FOLDER -> "Wybierz folder…"
    UiText.FILE_PREVIEW_EMPTY -> "Wybierz plik, aby go tu przeczytać"
    UiText.PROGRESS_PERCENT -> "Ukończono %s%"
    UiText.STOP_THIS_CHAT -> "Zatrzymaj to zlecenie…"
    UiText.LAST_CHAT_FAILED ->
        "Ostatni czat zatrzymał się przedwcześnie — otwórz go, aby kontynuować od miejsca zatrzymania"
    UiText.START_NEW_CHAT -> "Rozpocznij nowy czat"
    UiText.SETTINGS -> "Ustawienia"
    UiText.SETTINGS_ACCOUNT -> "Konto"
    UiText.SIGN_OUT -> "Wyloguj się"
    UiText.SIGN_OUT_CONFIRM_TITLE -> "Wylogować się?"
    // It says signing out removes this account's documents and files from the device while chats
    // stay on the account. Any change to what sign-out deletes locally has to be reflected here.
    UiText.SIGN_OUT_CONFIRM_BODY ->
        "Twoje czaty pozostaną na Twoim koncie. Wylogowanie usuwa z tego urządzenia dokumenty i pliki tego konta; po ponownym zalogowaniu wróci to, co nadal przechowuje Twoje konto."
    UiText.SIGNING_IN -> "Logowanie…"
    UiText.ACCOUNT_CHECK_SLOW ->
        "Potwierdzanie konta trwa dłużej niż zwykle — próbujemy dalej."
    UiText.SETTINGS_SUBSCRIPTION -> "Subskrypcja"
    UiText.MY_SKILLS -> "Moje umiejętności"
    UiText.MY_SKILLS_HINT ->
        "Wiedza, którą aplikacja zdobyła podczas Twoich zleceń. Edytuj ją tutaj i włączaj w wybranych projektach."
    UiText.MY_SKILLS_PROJECT_HINT ->
        "Umiejętności włączone tutaj są używane w każdym nowym czacie w tym projekcie."
    UiText.MY_SKILLS_EMPTY ->
        "Nie ma jeszcze umiejętności. Gdy zlecenie potrzebuje wiedzy, której brakuje, tworzy umiejętność i zachowuje ją tutaj."
    UiText.MY_SKILLS_LOAD_MORE -> "Pokaż więcej"
    UiText.SKILLS_TAP_TO_EDIT_TIP ->
        "Stuknij umiejętność, aby przeczytać i edytować jej treść albo ją usunąć."
    UiText.SKILL_DELETE_CONFIRM_TITLE -> "Usunąć tę umiejętność?"
    // It says deletion reaches every project and cannot be undone. It pairs with the infinitive
    // question in SKILL_DELETE_CONFIRM_TITLE.
    UiText.SKILL_DELETE_CONFIRM_BODY ->
        "Zostanie usunięta ze wszystkich projektów i nie będzie można jej przywrócić."
    UiText.SKILL_NAME -> "Nazwa"
    UiText.SKILL_DESCRIPTION -> "Do czego służy"
    UiText.SKILL_BODY -> "Instrukcje"
    UiText.EDIT -> "Edytuj"
    UiText.SAVE -> "Zapisz"
    UiText.LOADING -> "Wczytywanie…"
    UiText.CHAT_OPEN_FAILED -> "Nie udało się otworzyć tego czatu. Spróbuj ponownie."
    UiText.RESTORE_PURCHASES -> "Przywróć zakupy"
    UiText.SETTINGS_APPEARANCE -> "Wygląd"
    UiText.SETTINGS_WORKFLOW_PICKER -> "Samodzielnie wybieraj, co zrobić"
    // It quotes COMPOSER_CHOOSE_COMMAND inside „…”, and the quoted words must match that label.
    UiText.SETTINGS_WORKFLOW_PICKER_HINT ->
        "Pokazuje menu „Wybierz, co zrobić” nad polem wiadomości. Gdy wyłączone, aplikacja wybiera sama dla każdej prośby."
    UiText.SETTINGS_APP_LANGUAGE -> "Język aplikacji"
    UiText.THEME_SYSTEM -> "Systemowy"
    UiText.THEME_LIGHT -> "Jasny"
    UiText.THEME_DARK -> "Ciemny"
    UiText.SETTINGS_OUTPUT_LANGUAGE -> "Język wyników"
    UiText.LANGUAGE -> "Język"
    // The device language name goes in parentheses, so it keeps its own form.
    // COUNTRY_DEVICE_DEFAULT uses the same pattern for the region.
    UiText.LANGUAGE_DEVICE_DEFAULT -> "Język urządzenia (%s)"
    // This label is quoted word for word in OUTPUT_LANGUAGE_HINT, so the two change together.
    UiText.OUTPUT_LANGUAGE_FOLLOW_MESSAGE -> "Jak w Twojej wiadomości"
    UiText.SETTINGS_COUNTRY -> "Kraj"
    UiText.COUNTRY_DEVICE_DEFAULT -> "Region urządzenia (%s)"
    // This label is quoted inside AFK_CHANGE_FAILED, which must repeat it exactly.
    UiText.SETTINGS_AWAY_MODE -> "Nie przeszkadzaj pytaniami"
    UiText.SETTINGS_ENCRYPTION_KEY -> "Klucz szyfrowania"
    UiText.SETTINGS_LEGAL -> "Informacje"
    UiText.PRIVACY_POLICY -> "Polityka prywatności"
    UiText.TERMS_OF_USE -> "Warunki korzystania"
    UiText.CONTACT_SUPPORT -> "Skontaktuj się z pomocą"
    UiText.SETTINGS_DOWNLOAD_LATEST -> "Pobierz najnowszą wersję"
    UiText.MANAGE_SUBSCRIPTION -> "Zarządzaj subskrypcją"
    UiText.SETTINGS_PLAN_AND_CREDITS -> "Plan i kredyty"
    UiText.PAYWALL_AUTO_RENEW_DISCLOSURE ->
        "Subskrypcje odnawiają się automatycznie co miesiąc do czasu anulowania. Płatność " +
            "jest pobierana z konta w sklepie. Możesz anulować w dowolnym momencie w " +
            "ustawieniach subskrypcji w sklepie."
    UiText.DELETE_ACCOUNT -> "Usuń konto"
    UiText.DELETE_ACCOUNT_CONFIRM_TITLE -> "Usunąć konto?"
    // It lists what deletion removes and says an active subscription is cancelled separately in
    // the store, since deleting the account here does not end it.
    UiText.DELETE_ACCOUNT_CONFIRM_BODY ->
        "Wszystkie czaty, dokumenty, pliki i umiejętności zostaną usunięte z naszych serwerów, a Twoje dane logowania skasowane. Tej operacji nie można cofnąć. Aktywną subskrypcję trzeba anulować w ustawieniach sklepu."
    // DELETE stays in English inside the Polish instruction. It is the word the user is told to
    // type, so it must stay identical to whatever the confirmation check compares against, or no
    // one can confirm.
    UiText.DELETE_ACCOUNT_TYPE_TO_CONFIRM -> "Wpisz DELETE, aby potwierdzić"
    UiText.DELETE_ACCOUNT_FAILED ->
        "Konto nie zostało usunięte. Sprawdź połączenie i spróbuj ponownie."
    UiText.RENAME_CHAT -> "Zmień nazwę"
    UiText.DELETE_CHAT -> "Usuń"
    UiText.DELETE_CHAT_CONFIRM_BODY ->
        "Ten czat i jego dokumenty zostaną usunięte ze wszystkich urządzeń. Tej operacji nie można cofnąć."
    UiText.CHAT_NAME -> "Nazwa czatu"
    UiText.CARD_ACTION_LISTEN -> "Posłuchaj"
    UiText.SPEECH_READER_UNAVAILABLE ->
        "Nie udało się uruchomić czytania na głos na tym urządzeniu. Sprawdź syntezę mowy w ustawieniach urządzenia i spróbuj ponownie."
    UiText.CARD_ACTION_STUDIO_VOICE -> "Głos studyjny"
    UiText.CARD_ACTION_SONG -> "Zrób z tego piosenkę"
    UiText.CARD_ACTION_REPORT -> "Zgłoś"
    // ANSWER_GO_DEEPER, _META_USED and _META_TOOK each end in a slot after a separator (a middle
    // dot or a colon). This keeps the inserted value out of the sentence grammar.
    UiText.ANSWER_GO_DEEPER -> "Pogłęb · %s"
    UiText.ANSWER_META_USED -> "Użyto: %s"
    UiText.ANSWER_META_TOOK -> "Czas: %s"
    UiText.REPORT_TITLE -> "Zgłoś treść"
    UiText.REPORT_BODY -> "Co jest nie tak? Sprawdzamy każde zgłoszenie."
    // The REPORT_REASON_ values are adjectival or noun phrases that read as categories.
    // REPORT_SENT and REPORT_FAILED are the two outcomes of sending.
    UiText.REPORT_REASON_OFFENSIVE -> "Obraźliwe lub nienawistne"
    UiText.REPORT_REASON_HARMFUL -> "Szkodliwe lub niebezpieczne"
    UiText.REPORT_REASON_SEXUAL -> "Treści seksualne"
    UiText.REPORT_REASON_FALSE -> "Fałszywe lub wprowadzające w błąd"
    UiText.REPORT_REASON_OTHER -> "Coś innego"
    UiText.REPORT_NOTE -> "Szczegóły (opcjonalnie)"
    UiText.REPORT_SEND -> "Wyślij zgłoszenie"
    UiText.REPORT_SENT -> "Dziękujemy. Sprawdzimy to."
    UiText.REPORT_FAILED -> "Zgłoszenie nie zostało wysłane. Spróbuj ponownie."
    UiText.CREATE_SONG -> "Utwórz piosenkę"
    UiText.AUDIO_PREPARING_SONG -> "Przygotowujemy piosenkę…"
    UiText.AUDIO_PREPARING_NARRATION -> "Przygotowujemy nagranie lektora…"
    UiText.AUDIO_COMPOSING -> "Komponujemy piosenkę…"
    UiText.AUDIO_READING -> "Czytanie na głos…"
    UiText.AUDIO_SAVING -> "Zapisywanie dźwięku…"
    UiText.AUDIO_SONG_READY -> "Piosenka gotowa"
    UiText.AUDIO_NARRATION_READY -> "Nagranie lektora gotowe"
    UiText.AUDIO_STOPPED -> "Zatrzymano"
    UiText.AUDIO_INTERRUPTED -> "Tworzenie przerwane"
    UiText.AUDIO_NEEDS_ATTENTION -> "Dźwięk wymaga uwagi"
    UiText.AUDIO_STOP -> "Zatrzymaj"
    UiText.AUDIO_PLAY -> "Odtwórz"
    UiText.AUDIO_PAUSE -> "Wstrzymaj"
    UiText.AUDIO_SHARE -> "Udostępnij"
    UiText.AUDIO_RETRY_SAVING -> "Ponów zapis"
    UiText.AUDIO_PLAY_ELSEWHERE ->
        "To urządzenie nie może tu odtworzyć tego nagrania. Udostępnij je lub otwórz w innej aplikacji."
    UiText.AUDIO_PLAY_FAILED ->
        "Nie udało się odtworzyć tego nagrania. Udostępnij je lub otwórz w innej aplikacji."
    UiText.SONG_STYLE_LABEL -> "Styl, nastrój, instrumenty"
    UiText.SONG_LYRICS_LABEL -> "Tekst (opcjonalnie)"
    UiText.SONG_LENGTH -> "Długość: %s"
    UiText.SONG_CREATE -> "Utwórz"
    UiText.LISTEN_TITLE -> "Czytaj na głos"
    // It uses the colon form again. LISTEN_CHARACTERS_PARTIAL below takes two sequential values,
    // the count read first and the total second, e.g. 'Czyta pierwsze 5000 z 12000 znaków.'
    UiText.LISTEN_CHARACTERS -> "Znaki: %s."
    UiText.LISTEN_CHARACTERS_PARTIAL -> "Czyta pierwsze %s z %s znaków."
    UiText.LISTEN_VOICE_LABEL -> "Głos (opcjonalnie): opisz go słowami"
    // This example voice description shows the kind of free-text description the field expects; it
    // is not a fixed option.
    UiText.LISTEN_VOICE_PLACEHOLDER ->
        "ciepły głos starszej kobiety, spokojny, z lekkim brytyjskim akcentem"
    UiText.LISTEN_START -> "Posłuchaj"
    UiText.AUDIO_UNAVAILABLE -> "Dźwięk nie jest jeszcze dostępny na serwerze. Odśwież i spróbuj ponownie."
    UiText.AUDIO_FAILED -> "Nie udało się dokończyć tworzenia dźwięku. Spróbuj ponownie."
    UiText.CREATE_IMAGE -> "Utwórz obraz"
    UiText.IMAGE_PREPARING -> "Przygotowujemy obraz…"
    UiText.IMAGE_CREATING -> "Tworzymy obraz…"
    UiText.IMAGE_SAVING -> "Zapisujemy obraz…"
    UiText.IMAGE_READY -> "Obraz gotowy"
    UiText.IMAGE_STOPPED -> "Zatrzymano"
    UiText.IMAGE_INTERRUPTED -> "Tworzenie przerwane"
    UiText.IMAGE_NEEDS_ATTENTION -> "Tworzenie obrazu wymaga uwagi"
    UiText.IMAGE_OPEN -> "Otwórz obraz"
    UiText.UPLOAD_ADDING_FILES -> "Dodawanie plików…"
    UiText.UPLOAD_STOP -> "Zatrzymaj przesyłanie"
    UiText.REDIRECT_IMAGE ->
        "Wygląda na to, że chodzi o obraz — rysujemy go tutaj, w czacie."
    UiText.REDIRECT_SONG ->
        "To brzmi jak piosenka, więc otworzyliśmy kreator piosenek z Twoim opisem."
    UiText.REDIRECT_SPEECH ->
        "To brzmi jak coś do posłuchania, więc otworzyliśmy Czytanie na głos z Twoim tekstem."
    // The product name is written inline in the nominative as the subject of pisze, one of the few
    // entries that name it without a placeholder.
    UiText.REDIRECT_CODER ->
        "Kvinta pisze o oprogramowaniu (plany, specyfikacje i wyjaśnienia), ale go nie tworzy."
    UiText.REDIRECT_OPEN_SONG -> "Otwórz kreator piosenek"
    UiText.REDIRECT_OPEN_SPEECH -> "Otwórz Czytanie na głos"
    // The slot after the colon takes a mode name, such as a MODE_ label, in its own form: 'Wyślij
    // mimo to jako: Krótka odpowiedź'.
    UiText.REDIRECT_RUN_ANYWAY -> "Wyślij mimo to jako: %s"
    UiText.REDIRECT_NEW_TOPIC ->
        "Wygląda na nowy temat. Zacząć dla niego nowy czat? Bez historii tego czatu będzie szybciej i taniej."
    UiText.REDIRECT_KEEP_HERE -> "Zostaw tutaj"
    UiText.RUN_KEEP_ALIVE -> "Pracujemy nad Twoim zleceniem…"
    // These are display templates. QUIZ_ANSWERED_TITLE puts a value after an em dash, and
    // QUIZ_ANSWER_PAIR joins a question and its answer with an arrow, in that order.
    UiText.QUIZ_ANSWERED_TITLE -> "Odpowiedzi udzielone — %s"
    UiText.QUIZ_ANSWER_PAIR -> "%s → %s"
    // It takes two sequential values, current and total, as PHASE_POSITION does.
    UiText.QUIZ_QUESTION_POSITION -> "Pytanie %s z %s"
    UiText.QUIZ_UNANSWERED_ERROR -> "Wybierz odpowiedź lub wpisz własną, aby kontynuować."
    UiText.QUIZ_CUSTOM_PLACEHOLDER -> "Wpisz własną odpowiedź"
    UiText.QUIZ_OPTIONAL_DETAIL -> "Opcjonalnie"
    UiText.QUIZ_RECOMMENDED -> "Polecane"
    UiText.QUIZ_REQUIRED -> "Wymagane"
    UiText.QUIZ_OWN_ANSWER -> "Własna odpowiedź…"
    // The skip option names its consequence, taking the recommended answer. QUIZ_TAKEN_BY_SKIP
    // later labels an answer chosen that way.
    UiText.QUIZ_SKIP_RECOMMENDED -> "Pomiń (użyj polecanej)"
    UiText.QUIZ_SKIP -> "Pomiń"
    UiText.QUIZ_UNDO -> "Cofnij"
    UiText.QUIZ_ANSWERED -> "Odpowiedź: %s"
    UiText.QUIZ_SKIPPED -> "Pominięto"
    UiText.QUIZ_SWIPE_HINT -> "Przesuń kartę lub dotknij odpowiedzi"
    UiText.QUIZ_WAITING -> "Czekamy na Twoją odpowiedź"
    UiText.QUIZ_ANSWER_NOW -> "Odpowiedz"
    UiText.QUIZ_YOUR_ANSWERS -> "Twoje odpowiedzi"
    UiText.QUIZ_TAKEN_BY_SKIP -> "Polecana, wybrana przy pominięciu"
    UiText.QUIZ_NOT_ANSWERED -> "Brak odpowiedzi"
    // Position 1 goes before the colon and position 2 after it. Positional indexes would let a
    // translation swap them without the caller changing the argument order.
    UiText.QUIZ_CHOOSE_ACTION -> "Wybierz %1\$s: %2\$s"
    UiText.QUIZ_PUT_AWAY -> "Ukryj pytania"
    UiText.RUN_COMPLETE -> "Zlecenie wykonane"
    UiText.REJECT_RESULTS_TITLE -> "Odrzucić te wyniki?"
    UiText.REJECT_RESULTS_BODY ->
        "Specyfikacja i plan zostaną ukryte w czacie. Pliki pozostaną dostępne do wglądu."
    UiText.REJECT_RESULTS -> "Odrzuć wyniki"
    UiText.PLAN_IT -> "Zaplanuj"
    UiText.UPDATE_REQUIRED_TITLE -> "Wymagana aktualizacja"
    UiText.UPDATE_REQUIRED_BODY ->
        "Ta wersja aplikacji jest zbyt stara, aby połączyć się z serwerem. Zaktualizuj ją, aby kontynuować."
    // The minimum version arrives as text after ≥, so its format is whatever the caller passes.
    UiText.UPDATE_REQUIRED_MIN_VERSION -> "Wymagana wersja aplikacji ≥ %s"
    UiText.USE_DIFFERENT_ACCOUNT -> "Użyj innego konta"
    UiText.EMAIL -> "E-mail"
    UiText.PASSWORD -> "Hasło"
    UiText.FORGOT_PASSWORD -> "Nie pamiętasz hasła?"
    // The address follows the noun skrzynkę directly, so it is not declined.
    UiText.CHECK_YOUR_EMAIL -> "Sprawdź skrzynkę %s"
    UiText.ONE_TIME_CODE -> "Kod jednorazowy"
    UiText.SEND_NEW_CODE -> "Wyślij nowy kod"
    UiText.CHANGE_EMAIL -> "Zmień e-mail"
    UiText.USE_EMAIL_CODE -> "Użyj kodu z e-maila"
    UiText.USE_PASSWORD -> "Użyj hasła"
    UiText.CONTINUE_WITH_GOOGLE -> "Kontynuuj z Google"
    UiText.SIGN_IN_WITH_APPLE -> "Zaloguj się przez Apple"
    // The provider name follows przez, which takes the accusative. Names such as Google or Apple
    // do not inflect there, so 'Logowanie przez Google nie powiodło się' is correct as inserted.
    UiText.SIGN_IN_PROVIDER_FAILED ->
        "Logowanie przez %s nie powiodło się. Spróbuj ponownie lub zaloguj się adresem e-mail."
    UiText.BACK_TO_SIGN_IN -> "Wróć do logowania"
    // The six-digit code length is plain text here and in SIGN_UP_CODE_SENT, so a different length
    // means editing both.
    UiText.PASSWORD_RESET_INTRO ->
        "Wyślemy Ci e-mailem 6-cyfrowy kod do ustawienia nowego hasła."
    UiText.NEW_PASSWORD -> "Nowe hasło"
    UiText.OFFLINE_TITLE -> "Brak połączenia z serwerem"
    // It refers to the button by the RETRY label without quotation marks, so the two must stay
    // identical.
    UiText.OFFLINE_RETRY_EXHAUSTED -> "Serwer nadal nie odpowiada. Stuknij Spróbuj ponownie."
    UiText.OFFLINE_LAST_SPEC -> "Specyfikacja: %s"
    UiText.SERVER_STARTING_TITLE -> "Uruchamianie…"
    UiText.SERVER_STARTING_BODY ->
        "Serwer się uruchamia. Może to potrwać do minuty; połączymy się, gdy tylko będzie gotowy."
    // Seconds are abbreviated as s, which does not inflect, so any count fits.
    UiText.OFFLINE_RETRYING_IN -> "Automatyczna ponowna próba za %s s"
    UiText.OFFLINE_SHOWING_CACHED ->
        "Wyświetlamy zapisaną zawartość. Zmiany zsynchronizują się po przywróceniu połączenia."
    UiText.PROJECT_FOLDER -> "Folder projektu"
    UiText.CHANGE_FOLDER -> "Zmień folder"
    UiText.NO_FOLDER_PICKED -> "Nie wybrano jeszcze folderu dla tego projektu"
    UiText.PICK_FOLDER -> "Wybierz folder"
    UiText.FOLDER_EMPTY -> "Ten folder jest pusty"
    UiText.COPY_TO_CLIPBOARD -> "Kopiuj do schowka"
    UiText.NO_DOCUMENT_DATA -> "Na razie nie ma tu nic do pokazania"
    UiText.YOUR_COPY -> "Twoja kopia"
    UiText.SERVER_COPY -> "Kopia na serwerze"
    UiText.CONTENT -> "Treść"
    UiText.SHORTCUTS -> "Skróty"
    UiText.OPEN_FULL_SETTINGS -> "Otwórz wszystkie ustawienia"
    UiText.CUT -> "Wytnij"
    UiText.COPY -> "Kopiuj"
    UiText.PASTE -> "Wklej"
    UiText.PUBLIC_KEY_FINGERPRINT -> "Odcisk klucza publicznego"
    UiText.RE_REGISTER -> "Zarejestruj ponownie"
    UiText.FINGERPRINT_COPIED -> "Skopiowano odcisk"
    UiText.DEVICE_KEY_REGISTERED -> "Klucz urządzenia zarejestrowany"
    UiText.RE_REGISTER_TITLE -> "Zarejestrować ponownie klucz tego urządzenia?"
    // It explains that re-registering resends the existing public key and leaves the private key
    // on the device untouched. RE_REGISTER_TITLE above is the question this text answers.
    UiText.RE_REGISTER_BODY ->
        "Istniejący klucz publiczny urządzenia zostanie ponownie wysłany na serwer. Nie zastępuje to klucza prywatnego na tym urządzeniu."
    UiText.HOOKS -> "Reguły narzędzi"
    UiText.NO_HOOKS_FOUND -> "Nie znaleziono reguł narzędzi"
    // Two sequential %s: the error kind in parentheses, then its message.
    UiText.ERROR_WITH_KIND -> "Błąd (%s): %s"
    UiText.WORKING -> "Pracujemy…"
    // This is a lower-case reason clause without a full stop, suited to a slot such as the second
    // %s of IMPORT_SKIPPED_REASON: 'notatki: brak rozszerzenia pliku, więc nie można ustalić jego
    // typu.'
    UiText.SOURCE_REJECTED_NO_EXTENSION ->
        "brak rozszerzenia pliku, więc nie można ustalić jego typu"
    // 'Plików %s' is the genitive plural, 'files of type X', so the slot takes a format or
    // extension name that does not decline.
    UiText.SOURCE_REJECTED_EXPORT_NEEDED ->
        "Plików %s nie da się tu odczytać — wyeksportuj plik do PDF lub Word (.docx) i dodaj go"
    UiText.SOURCE_REJECTED_UNREADABLE -> "Plików %s nie da się odczytać"
    UiText.IMPORT_NOTHING_TO_ADD -> "Nie ma nic do dodania."
    // After negation Polish uses the genitive, so the noun is pliku for one and plików for few and
    // many: 'Nie udało się dodać 1 pliku', 'Nie udało się dodać 3 plików'. Here few and many are
    // identical, unlike IMPORT_ADDED_COUNT below.
    UiText.IMPORT_COULD_NOT_ADD_COUNT ->
        "one=Nie udało się dodać %d pliku.|few=Nie udało się dodać %d plików.|many=Nie udało się dodać %d plików.|other=Nie udało się dodać %d pliku."
    UiText.IMPORT_ADDED_ONE -> "Dodano %s."
    // The positive counterpart keeps the full split: 1 plik, 2 pliki, 5 plików, and pliku for
    // fractions.
    UiText.IMPORT_ADDED_COUNT ->
        "one=Dodano %d plik.|few=Dodano %d pliki.|many=Dodano %d plików.|other=Dodano %d pliku."
    // It ends in a semicolon rather than a full stop, so it is a first clause. Followed by
    // IMPORT_NOT_ADDED_PARTIAL_COUNT it reads 'Dodano 3 pliki; 2 nie udało się dodać.'
    UiText.IMPORT_ADDED_PARTIAL_COUNT ->
        "one=Dodano %d plik;|few=Dodano %d pliki;|many=Dodano %d plików;|other=Dodano %d pliku;"
    // All four forms are identical because the count stands alone before an impersonal verb. Every
    // category is still listed, as in the other packed plural entries.
    UiText.IMPORT_NOT_ADDED_PARTIAL_COUNT ->
        "one=%d nie udało się dodać.|few=%d nie udało się dodać.|many=%d nie udało się dodać.|other=%d nie udało się dodać."
    // It names three document formats literally and gives the same export advice as
    // SOURCE_REJECTED_EXPORT_NEEDED.
    UiText.IMPORT_SKIPPED_PACKAGE ->
        "%s to dokument Pages/Numbers/Keynote — wyeksportuj go do PDF lub Word i dodaj."
    // The first slot is the file name and the second the per-file size limit. Filled from a
    // FILE_SIZE_ template, it reads 'raport.pdf: większy niż 20 MB, …', with większy masculine to
    // agree with plik.
    UiText.IMPORT_SKIPPED_TOO_LARGE ->
        "%s: większy niż %s, na które Twój plan pozwala dla jednego pliku."
    // It has the same two-slot shape: the skipped names first, the per-chat total second.
    UiText.IMPORT_SKIPPED_OVER_BUDGET ->
        "Pominięto %s: razem wybrane pliki przekraczają %s, które mieści jeden czat."
    // This is a generic 'name: reason.' template. With IMPORT_SKIPPED_NOT_READ it gives
    // 'zdjęcie.heic: nie udało się go odczytać.', where go agrees with an implied masculine plik.
    UiText.IMPORT_SKIPPED_REASON -> "%s: %s."
    UiText.IMPORT_SKIPPED_NOT_READ -> "nie udało się go odczytać"
    // Bytes are whole numbers and use %d, which throws on a non-integral argument. The KB, MB and
    // GB variants use %s, so the caller rounds the value and chooses the decimal separator; Polish
    // uses a comma, as in 1,5 MB.
    UiText.FILE_SIZE_BYTES -> "%d B"
    UiText.FILE_SIZE_KB -> "%s KB"
    UiText.FILE_SIZE_MB -> "%s MB"
    UiText.FILE_SIZE_GB -> "%s GB"
    // MEDIA_HISTORY_NOT_SAVED through FILES_SERVER_CHECK_FAILED each name what could not be saved
    // or read on the device. Where the user can act, the text says what to do next or what to
    // avoid.
    UiText.MEDIA_HISTORY_NOT_SAVED ->
        "Nie udało się zapisać na tym urządzeniu najnowszego stanu wcześniejszego obrazu lub nagrania. Po ponownym otwarciu czatu znajdziesz go w Plikach."
    UiText.RUN_HISTORY_NOT_SAVED ->
        "Nie udało się zapisać na tym urządzeniu wcześniejszych odpowiedzi z tego czatu. Pozostaną na ekranie, dopóki czat będzie otwarty."
    UiText.SESSION_HISTORY_UNREADABLE ->
        "Nie udało się odczytać zapisanej historii czatu na tym urządzeniu."
    UiText.DRAFT_UNREADABLE ->
        "Nie udało się odczytać zapisanego szkicu na tym urządzeniu."
    UiText.ATTACHMENTS_NOT_RESTORED ->
        "Nie udało się przywrócić wybranych załączników. Wymień pliki w zleceniu."
    // It warns against closing the chat, because the draft could not be stored and exists only in
    // the open screen. HISTORY_UNREADABLE_BEFORE_REVISING gives the same instruction.
    UiText.DRAFT_NOT_SAVED ->
        "Nie udało się zapisać szkicu na tym urządzeniu. Nie zamykaj tego czatu."
    UiText.HISTORY_UNREADABLE_BEFORE_REVISING ->
        "Nie udało się odczytać zapisanej historii. Nie zamykaj tego czatu podczas wprowadzania poprawek."
    UiText.ACCOUNT_CHANGED_BEFORE_HISTORY_SAVED ->
        "Zalogowane konto zmieniło się, zanim udało się zapisać historię czatu."
    UiText.ACCOUNT_CHANGED ->
        "Zalogowane konto zmieniło się."
    UiText.FILE_DOWNLOAD_RETRY ->
        "Nie udało się pobrać tego pliku. Odśwież Pliki i spróbuj ponownie."
    UiText.PROJECT_FOLDER_NOT_READY ->
        "Nie udało się przygotować folderu projektu. Sprawdź, czy nadal istnieje, i spróbuj ponownie."
    UiText.FILES_LOCAL_CHECK_FAILED ->
        "Nie udało się sprawdzić plików na tym urządzeniu."
    UiText.FILES_NOTHING_UPLOADED ->
        "Dla tego czatu nic jeszcze nie przesłano."
    UiText.FILES_SERVER_CHECK_FAILED ->
        "Nie udało się sprawdzić, jakie pliki są na serwerze."
    UiText.VERIFY_WAITING_FOR_DEVICE ->
        "Czekamy na urządzenie, które może to zbudować…"
    UiText.VERIFY_CLAIM_FAILED ->
        "Nie udało się potwierdzić żądania kompilacji. Nie uruchomiono kompilacji lokalnej."
    UiText.IMPORT_FAILED -> "Nie udało się dodać plików."
    UiText.SESSION_GONE -> "To zlecenie już nie istnieje — wracamy do projektu."
    UiText.REPLY_SENT -> "Wysłano"
    UiText.RUN_REVISING -> "Poprawianie…"
    UiText.UPLOAD_FAILED_CONTINUING -> "Nie udało się przesłać plików — kontynuujemy bez nich."
    // The slot names what was not started, for example a command. The sentence ends with its own
    // request to try again.
    UiText.UPLOAD_FAILED_NOT_STARTED ->
        "Nie udało się przesłać plików, więc nie uruchomiono: %s. Spróbuj ponownie."
    UiText.RESUME_RESTARTED ->
        "Nie udało się kontynuować wcześniejszego zlecenia, więc uruchomiliśmy je od nowa."
    // It gives the 24-hour server file lifetime as the reason for restarting. The figure matches
    // the privacy texts and must change with them.
    UiText.RESUME_FILES_EXPIRED ->
        "Wcześniejsza praca została rozpoczęta od nowa na podstawie Twojego zlecenia, ponieważ pliki przechowujemy na serwerach przez maksymalnie 24 godziny."
    // The slot takes a lower-case reason fragment after an em dash. With
    // RESUME_REASON_ALREADY_ENDED it reads '… zatrzymało — zostało już zakończone. …', where the
    // neuter zostało agrees with zlecenie in the host sentence.
    UiText.RESUME_FAILED_WITH_REASON ->
        "Nie udało się wrócić do miejsca, w którym zlecenie się zatrzymało — %s. Wyślij zlecenie ponownie, aby zacząć od nowa; Twoje pliki i odpowiedzi zostaną zachowane."
    // This fragment is also lower case with no full stop, fitting the same slot as the fragment
    // after it.
    UiText.RESUME_REASON_NOT_REPLAYABLE -> "zapisanego postępu tego zlecenia nie da się użyć do kontynuacji"
    UiText.RESUME_REASON_ALREADY_ENDED -> "zostało już zakończone"
    UiText.RESUME_FAILED -> "Nie udało się wznowić tego zlecenia."
    UiText.RUN_STOPPING -> "Zatrzymywanie…"
    UiText.QUIZ_CHANGED -> "Pytania się zmieniły. Przejrzyj aktualne pytania przed wysłaniem."
    UiText.QUIZ_REQUIRED_UNANSWERED -> "Odpowiedz na wszystkie wymagane pytania przed wysłaniem."
    UiText.QUIZ_FILES_STILL_UPLOADING -> "Pliki wciąż się przesyłają. Wyślij ponownie, gdy przesyłanie się zakończy."
    UiText.QUIZ_SUBMIT_TIMED_OUT -> "Upłynął limit czasu wysyłania odpowiedzi — spróbuj ponownie za chwilę."
    UiText.QUIZ_SUBMIT_FAILED -> "Nie udało się wysłać odpowiedzi — spróbuj ponownie."
    // It is the variant of QUIZ_SUBMIT_FAILED used when a detail string is available; the detail
    // follows the colon unchanged.
    UiText.QUIZ_SUBMIT_FAILED_WITH_DETAIL -> "Nie udało się wysłać odpowiedzi: %s"
    UiText.FILE_OPEN_TRY_DOWNLOAD -> "Nie udało się otworzyć tego pliku. Spróbuj pobrać go ponownie."
    // With FILE_SYNC_RESULTS_ON_SERVER as the argument it reads 'Synchronizacja plików nie została
    // dokończona: wyniki pozostają na serwerze'.
    UiText.FILE_SYNC_FAILED -> "Synchronizacja plików nie została dokończona: %s"
    UiText.FILE_SYNC_RESULTS_ON_SERVER -> "wyniki pozostają na serwerze"
    UiText.CONTINUE_PREVIOUS_WORK -> "Kontynuuj poprzednią pracę"
    // The slash command /think is literal text the user types, so it stays untranslated. The
    // leading %s is the subject of 'uruchamia'.
    UiText.BUILD_NEEDS_DESKTOP ->
        "%s uruchamia kompilację, która odbywa się na komputerze. Na tym urządzeniu nadal możesz prowadzić badania, pisać specyfikacje i tworzyć plany — spróbuj /think."
    // No form has a full stop, because SEED_UPLOADED_WITH_PROBLEM below can append a problem after
    // an em dash and supply the final stop.
    UiText.SEED_UPLOADED_COUNT ->
        "one=Przesłano %d plik|few=Przesłano %d pliki|many=Przesłano %d plików|other=Przesłano %d pliku"
    // It joins a count sentence and a lower-case problem fragment such as a MIRROR_SEED_ plural:
    // 'Przesłano 4 pliki — pominięto 2 pliki o typach nieobsługiwanych w tym zleceniu.'
    UiText.SEED_UPLOADED_WITH_PROBLEM -> "%s — %s."
    // The one form is built differently from the rest. It speaks of the single file directly,
    // while few, many and other say 'żadnego z N plików' (none of N files) with plural verbs.
    UiText.SEED_NONE_UPLOADED_COUNT ->
        "one=Nie udało się przesłać %d pliku z tego folderu — został wstrzymany, odrzucony lub ma nieobsługiwany typ. Zlecenie zobaczy tylko Twój opis.|few=Nie udało się przesłać żadnego z %d plików z tego folderu — zostały wstrzymane, odrzucone lub mają nieobsługiwany typ. Zlecenie zobaczy tylko Twój opis.|many=Nie udało się przesłać żadnego z %d plików z tego folderu — zostały wstrzymane, odrzucone lub mają nieobsługiwany typ. Zlecenie zobaczy tylko Twój opis.|other=Nie udało się przesłać żadnego z %d pliku z tego folderu — zostały wstrzymane, odrzucone lub mają nieobsługiwany typ. Zlecenie zobaczy tylko Twój opis."
    // The string supplies the slash, so the caller passes the bare command name. Passing 'think'
    // gives 'wyślesz /think', while passing '/think' would show a doubled slash.
    UiText.COMMAND_NEEDS_PROMPT ->
        "Wpisz, czego potrzebujesz, zanim wyślesz /%s."
    // Two sequential values: the unknown command name, again without its slash, then the
    // suggestions after 'Spróbuj:'.
    UiText.COMMAND_UNKNOWN ->
        "/%s nie jest czymś, co ta aplikacja potrafi. Spróbuj: %s"
    UiText.RESUME_NEEDS_DESKTOP ->
        "To zlecenie zatrzymało się na etapie wymagającym kompilacji, więc trzeba je wznowić na komputerze. Badania, specyfikacje i plany można tu wznawiać bez problemu."
    // COMMAND_DISPATCHED and COMMAND_SENT_STARTING also add the slash themselves; the second
    // appends an em dash and a starting state.
    UiText.COMMAND_DISPATCHED -> "Wysłano /%s"
    UiText.COMMAND_SENT_STARTING -> "Wysłano /%s — uruchamianie…"
    // The adjective and noun inflect together: 1 nową umiejętność, 3 nowe umiejętności, 5 nowych
    // umiejętności. umiejętność is feminine, so the accusative singular is nową and the other form
    // uses the genitive nowej.
    UiText.SKILLS_SAVED_COUNT ->
        "one=Gotowe — zapisano %d nową umiejętność na przyszłość|few=Gotowe — zapisano %d nowe umiejętności na przyszłość|many=Gotowe — zapisano %d nowych umiejętności na przyszłość|other=Gotowe — zapisano %d nowej umiejętności na przyszłość"
    UiText.FILES_SYNCED_BACK_COUNT ->
        "one=%d plik zsynchronizowano z folderem projektu|few=%d pliki zsynchronizowano z folderem projektu|many=%d plików zsynchronizowano z folderem projektu|other=%d pliku zsynchronizowano z folderem projektu"
    UiText.IMPLEMENTATION_UNAVAILABLE ->
        "Budowanie nie jest tu jeszcze dostępne. Twój plan jest zapisany. Badania, specyfikacje i plany działają."
    UiText.CONTINUE_FAILED -> "Nie udało się kontynuować: %s"
    UiText.COMMAND_DID_NOT_GO_THROUGH -> "Nie udało się. Spróbuj ponownie lub sprawdź połączenie."
    // Like QUIZ_LEAVE_GAPS, this text comes from an api-module helper given Language.POLISH, so
    // the policy wording is kept once in PolicyMessages and shared with its other callers.
    UiText.STANCE_DECLINED -> PolicyMessages.stanceDeclined(Language.POLISH)
    // RUN_ALREADY_ACTIVE covers this or another chat and RUN_ACTIVE_HERE this chat.
    // RUN_ACTIVE_IN_CHAT names the other chat inside „…”, so its title stays undeclined after w.
    UiText.RUN_ALREADY_ACTIVE ->
        "W tym lub innym Twoim czacie coś jeszcze trwa. Otwórz to lub zatrzymaj, a potem zacznij coś nowego."
    UiText.RUN_ACTIVE_HERE -> "Ten czat wciąż pracuje. Poczekaj lub go zatrzymaj, a potem wyślij."
    UiText.RUN_ACTIVE_IN_CHAT -> "Wciąż trwa praca w „%s”. Poczekaj lub zatrzymaj ją tam, a potem wyślij."
    // The RUN_STAGE_ labels are verbal nouns in the nominative, so they stand alone as headings
    // and can also fill the RUNNING_PHASE slot.
    UiText.RUN_STAGE_UNDERSTANDING -> "Analiza"
    UiText.RUN_STAGE_RESEARCHING -> "Wyszukiwanie"
    UiText.RUN_STAGE_WRITING -> "Pisanie"
    UiText.RUN_STAGE_CHECKING -> "Sprawdzanie"
    UiText.RUN_STAGE_FINISHING -> "Kończenie"
    UiText.RUN_STEP_PLANNING -> "Planowanie"
    UiText.RUN_STEP_READY_TO_READ -> "Gotowe do czytania"
    // It is lower case and positional, a phrase for inside a longer line: 'sekcja 2 z 6'.
    UiText.RUN_STEP_SECTION -> "sekcja %1\$s z %2\$s"
    // %d requires an integer minute count. RUN_UNDER_A_MINUTE_LEFT exists as the wording for less
    // than one minute.
    UiText.RUN_MINUTES_LEFT -> "≈%d min zostało"
    UiText.RUN_UNDER_A_MINUTE_LEFT -> "mniej niż minuta"
    // The noun is accusative after przeszukujemy and czytamy: 1 stronę, 3 strony, 5 stron. The
    // other form gives the genitive singular strony, spelled the same as the few form.
    UiText.WEB_SOURCES_SEARCHING ->
        "one=Przeszukujemy %d stronę|few=Przeszukujemy %d strony|many=Przeszukujemy %d stron|other=Przeszukujemy %d strony"
    UiText.WEB_SOURCES_READING ->
        "one=Czytamy %d stronę|few=Czytamy %d strony|many=Czytamy %d stron|other=Czytamy %d strony"
    // The queue position follows #, and %d requires an integer.
    UiText.RUN_QUEUED -> "W kolejce · #%d"
    // It has no final full stop, so it can stand alone or be wrapped by the next template, which
    // adds the dash, a suggestion and the stop.
    UiText.BUDGET_WARNING ->
        "To zlecenie może wymagać więcej, niż zostało w Twoim planie, więc może zatrzymać się przed końcem"
    // It wraps the warning and a lower-case suggestion. Given the warning and the 'either'
    // template filled with the first two suggestions, it reads '… przed końcem — wybierz większą
    // szybkość lub doładuj kredyty.'
    UiText.BUDGET_WARNING_WITH_FIX -> "%s — %s."
    UiText.BUDGET_FIX_LIGHTER_EFFORT -> "wybierz większą szybkość"
    UiText.BUDGET_FIX_TOP_UP -> "doładuj kredyty"
    UiText.BUDGET_FIX_WAIT_FOR_RENEWAL -> "poczekaj na odnowienie planu"
    UiText.BUDGET_FIX_CHANGE_PLAN -> "przejdź na większy plan"
    // It joins two lower-case suggestion fragments with lub, and the result can itself fill the
    // second slot of the wrapper above.
    UiText.BUDGET_FIX_EITHER -> "%s lub %s"
    UiText.SESSION_TERMINAL_COMPLETE -> "Ukończono"
    UiText.SESSION_TERMINAL_EXPIRED -> "Wygasło"
    // These are lower-case chip labels, adjectival or participial, shown beside a file name rather
    // than starting a sentence.
    UiText.FILE_CHIP_DELIVERABLE -> "gotowy materiał"
    UiText.FILE_CHIP_IN_REVIEW -> "wciąż sprawdzany"
    UiText.QUIZ_SUBMIT_ANSWERS -> "Wyślij odpowiedzi"
    UiText.ACTIVITY_TOOL -> "narzędzie"
    // ACTIVITY_TASKS_PROGRESS shows done and total as two sequential values, e.g. 'Zadania: 3/8'.
    UiText.ACTIVITY_TASKS_PROGRESS -> "Zadania: %s/%s"
    UiText.ACTIVITY_FABRICATING_SKILLS -> "Przygotowywanie brakujących umiejętności…"
    UiText.ACTIVITY_PERMISSION_REQUIRED -> "Wymagane pozwolenie — czekamy na zatwierdzenie"
    UiText.ACTIVITY_WAITING_FOR_INPUT -> "Czekamy na Twoją odpowiedź…"
    // The pass number sits in parentheses after 'runda', so the noun never has to agree with it.
    UiText.ACTIVITY_REVISING_PASS -> "Poprawianie szkicu (runda %s)…"
    UiText.ACTIVITY_RETRYING -> "Ponawianie po problemie…"
    UiText.ACTIVITY_COMMAND_REFUSED -> "Polecenie odrzucone: %s"
    UiText.ACTIVITY_GOT_ANSWERS -> "Mamy Twoje odpowiedzi"
    UiText.ACTIVITY_STILL_WORKING -> "Nadal pracujemy — %s"
    // Two sequential values, minutes then seconds, both abbreviated so neither needs plural forms:
    // '2 min 5 s'.
    UiText.ELAPSED_MINUTES_SECONDS -> "%s min %s s"
    UiText.ELAPSED_SECONDS -> "%s s"
    // A screen-reader label joining a name and its value with a colon, so the value is read right
    // after the name.
    UiText.A11Y_LABEL_WITH_VALUE -> "%s: %s"
    UiText.VOICE_MIC_PERMISSION_NEEDED -> "Wprowadzanie głosowe wymaga dostępu do mikrofonu."
    UiText.VOICE_INPUT -> "Wprowadzanie głosowe"
    UiText.COMMAND_REJECTED -> "Polecenie odrzucone"
    UiText.RUN_PAUSED_TITLE -> "To zlecenie jest wstrzymane"
    UiText.SCROLL_ANSWER_NEEDED -> "Przewiń w dół — poniżej czeka pytanie do Ciebie"
    UiText.SCROLL_TO_LATEST -> "Przewiń do najnowszych"
    UiText.SHOW_IN_FOLDER -> "Pokaż w folderze"
    // It takes a phase name and adds an ellipsis: 'W toku: Planowanie…'. The PHASE_LABEL_ entries
    // are nominative nouns and fit without change.
    UiText.RUNNING_PHASE -> "W toku: %s…"
    UiText.STOP_REQUEST -> "Zatrzymaj to zlecenie"
    UiText.CONNECTION_CONNECTED -> "Połączono"
    UiText.CONNECTION_DISCONNECTED -> "Rozłączono"
    UiText.REQUEST_SHARE_TITLE -> "Moje zlecenie"
    UiText.REQUEST_HANDLED_AS -> "Obsłużono jako: %s"
    UiText.REQUEST_CONTINUED_FROM -> "Kontynuacja wcześniejszego zlecenia — %s"
    UiText.REQUEST_USING_EARLIER_FILES -> "Używamy wcześniejszych plików — %s"
    UiText.REVIEW_RESULTS -> "Przejrzyj wyniki"
    // Two sequential values after middle dots: a task count, which reads naturally from
    // SPEC_PLAN_TASKS_COUNT, then minutes after ~. For example: 'Specyfikacja i plan gotowe · 3
    // zadania · ~20 min'.
    UiText.SPEC_PLAN_READY -> "Specyfikacja i plan gotowe · %s · ~%s min"
    // zadanie inflects: 1 zadanie, 2 zadania, 5 zadań. The other form is the genitive singular
    // zadania, spelled the same as the few form.
    UiText.SPEC_PLAN_TASKS_COUNT ->
        "one=%d zadanie|few=%d zadania|many=%d zadań|other=%d zadania"
    UiText.SPEC_READY_REVIEW -> "Specyfikacja gotowa — przejrzyj ją przed utworzeniem planu"
    UiText.TASK_MINUTES -> "%s min"
    UiText.COPY_DOCUMENT -> "Kopiuj dokument"
    UiText.SIGN_IN_AGAIN -> "Zaloguj się ponownie."
    UiText.ALL_FILES_LOAD_FAILED -> "Nie udało się wyświetlić listy plików."
    // The folder or project name comes before the colon and the reason after it, the same 'name:
    // reason' shape as IMPORT_SKIPPED_REASON.
    UiText.ALL_FILES_FOLDER_UNREADABLE -> "%s: nie udało się odczytać plików na tym urządzeniu."
    // ALL_FILES_PICTURE_NAME and ALL_FILES_AUDIO_NAME put a kind word before the value, so the
    // noun leads and the value stays undeclined.
    UiText.ALL_FILES_PICTURE_NAME -> "Obraz %s"
    UiText.ALL_FILES_AUDIO_NAME -> "Nagranie %s"
    // It has the same text as DOCUMENT; separate keys keep the two displays independent.
    UiText.ARTIFACT -> "Dokument"
    UiText.ARTIFACT_MISSING_SESSION ->
        "W tym linku do dokumentu brakuje czatu. Wróć do czatu i otwórz dokument ponownie."
    // The ARTIFACT_ fallback messages say which copy is shown after a failure. A failed server
    // integrity check falls back to the local copy; a failed local read falls back to the server
    // copy without overwriting local files. ARTIFACT_NO_READABLE_COPY covers the case where
    // neither is available.
    UiText.ARTIFACT_SERVER_INTEGRITY_SHOWING_LOCAL ->
        "Kopia na serwerze nie przeszła kontroli integralności. Wyświetlamy Twoją kopię lokalną."
    UiText.ARTIFACT_LOCAL_READ_FAILED_SHOWING_SERVER ->
        "Nie udało się odczytać kopii na urządzeniu. Wyświetlamy kopię z serwera bez nadpisywania plików lokalnych."
    UiText.ARTIFACT_SERVER_INTEGRITY_FAILED ->
        "Kopia na serwerze nie przeszła kontroli integralności. Odśwież, aby spróbować ponownie."
    UiText.ARTIFACT_NO_READABLE_COPY ->
        "Nie udało się odczytać kopii na urządzeniu, a kopia na serwerze jest niedostępna. Sprawdź dostęp do folderu i spróbuj ponownie."
    UiText.ARTIFACT_LOAD_FAILED -> "Nie udało się wczytać dokumentu"
    UiText.ARTIFACT_SAVE_UNAVAILABLE -> "Zapisywanie na tym urządzeniu nie jest tu dostępne."
    UiText.ARTIFACT_SAVED_TO_DEVICE -> "Zapisano na tym urządzeniu — jest Twój na zawsze."
    UiText.ARTIFACT_SAVE_FAILED -> "Nie udało się zapisać na tym urządzeniu."
    UiText.ARTIFACT_SHOWING_YOUR_COPY -> "Wyświetlana jest Twoja kopia"
    UiText.ARTIFACT_YOUR_COPY_ON_DEVICE -> "Twoja kopia — na tym urządzeniu"
    UiText.ARTIFACT_SHOWING_SERVER_COPY -> "Wyświetlana jest kopia z serwera"
    // It says the document exists only on the server and suggests saving; SAVE_TO_THIS_DEVICE is
    // that action. STORAGE_SERVER_EXPIRED later covers the server copy being gone.
    UiText.ARTIFACT_ON_SERVER_ONLY -> "Na serwerze — zapisz, aby go zachować"
    UiText.ARTIFACT_SESSION_LABEL -> "Czat: %s"
    UiText.ARTIFACT_COPIES_DIFFER -> "Istnieją dwie różne wersje — wybierz tę, której chcesz."
    UiText.ARTIFACT_COPIES_MATCH -> "Istnieją dwie kopie i są identyczne."
    UiText.SAVING -> "Zapisywanie…"
    UiText.SAVE_TO_THIS_DEVICE -> "Zapisz na tym urządzeniu"
    UiText.ARTIFACT_UNREACHABLE ->
        "Nie udało się połączyć z serwerem, aby to wczytać. Twoja praca nie przepadła — sprawdź połączenie i stuknij Odśwież."
    // A \n\n break separates the statement that the file was never produced from the reassurance
    // and the pointer to the project screen.
    UiText.ARTIFACT_NEVER_PRODUCED ->
        "To zlecenie nie utworzyło tego pliku.\n\nNic nie zostało usunięte — plik po prostu nigdy nie powstał. Jeśli zlecenie się zakończyło, pozostałe pliki znajdziesz na ekranie projektu."
    UiText.SIGN_IN_AGAIN_TO_CONTINUE -> "Zaloguj się ponownie, aby kontynuować."
    UiText.AUDIO_DOWNLOAD_MISMATCH -> "Pobrany dźwięk nie zgadza się z zapisaną wersją. Ponów zapis."
    UiText.FILE_PREVIEW_RENDERED -> "Podgląd"
    UiText.FILE_PREVIEW_SOURCE -> "Źródło"
    UiText.FILE_OPEN_IN_APP_FAILED -> "Nie udało się otworzyć tego pliku w innej aplikacji. %s"
    UiText.OPEN_IN_ANOTHER_APP -> "Otwórz w innej aplikacji"
    // 400 000 is written with a space as the digit-group separator, the Polish style. The figure
    // is plain text, so a different preview limit means editing this string.
    UiText.FILE_PREVIEW_TRUNCATED ->
        "Wyświetlamy pierwsze 400 000 znaków. Otwórz w innej aplikacji, aby zobaczyć cały plik."
    UiText.FILE_PREVIEW_IMAGE_UNDECODABLE ->
        "Nie udało się zdekodować tego obrazu. Użyj opcji Otwórz w innej aplikacji."
    UiText.PREVIOUS -> "Poprzednia"
    // %d requires an integral page number.
    UiText.FILE_PREVIEW_PAGE -> "Strona %d"
    UiText.ZOOM_FIT -> "Dopasuj"
    UiText.FILE_PREVIEW_NOT_ON_DEVICE ->
        "Tego pliku nie ma na tym urządzeniu. Pobierz go ponownie z Plików."
    UiText.FILE_PREVIEW_TOO_LARGE ->
        "Ten plik jest zbyt duży na podgląd. Użyj opcji Otwórz w innej aplikacji."
    UiText.FILE_PREVIEW_PDF_EMPTY -> "Ten PDF nie zawiera stron."
    UiText.FILE_PREVIEW_USE_OTHER_APP ->
        "Użyj opcji Otwórz w innej aplikacji, aby wyświetlić ten plik."
    UiText.FILE_PREVIEW_UNAVAILABLE -> "Ten plik jest niedostępny. Pobierz go ponownie z Plików."
    UiText.FILE_PREVIEW_READ_FAILED -> "Nie udało się odczytać tego pliku."
    UiText.FILE_PREVIEW_PDF_PAGE_FAILED -> "Nie udało się wyświetlić tej strony PDF."
    UiText.HOME_PROJECTS_SUBTITLE -> "Twoje projekty"
    UiText.HOME_HOOKS_SUBTITLE -> "Reguły narzędzi"
    UiText.HOME_SETTINGS_SUBTITLE -> "Konto i ustawienia"
    UiText.HOOKS_LOAD_FAILED -> "Nie udało się wczytać reguł narzędzi"
    UiText.HOOK_CIRCUIT -> "obwód: %s"
    // The forms are feminine, agreeing with reguła in HOOKS 'Reguły narzędzi'. HOOK_CIRCUIT above
    // is lower case because it is a detail line with its value after a colon.
    UiText.HOOK_DISABLED -> "Wyłączona"
    UiText.HOOK_ACTIVE -> "Aktywna"
    UiText.IMAGE_UNAVAILABLE -> "Tworzenie obrazów nie jest jeszcze dostępne na serwerze. Odśwież i spróbuj ponownie."
    UiText.IMAGE_DOWNLOAD_MISMATCH -> "Pobrany obraz nie zgadza się z zapisaną wersją. Ponów zapis."
    // It explains why the picture was saved to app storage and asks for a retry of the folder
    // save. IMAGE_RETRY_SAVING is that action.
    UiText.IMAGE_SAVED_TO_APP_STORAGE -> "Zapisano w pamięci aplikacji, bo nie udało się zaktualizować folderu projektu. Ponów zapis do folderu."
    UiText.IMAGE_SAVED_TO_PHOTOS -> "Zapisano w Zdjęciach."
    UiText.ACTION_FAILED_TRY_AGAIN -> "Nie udało się wykonać tej czynności. Spróbuj ponownie."
    UiText.IMAGE_GENERATED_DESCRIPTION -> "Wygenerowany obraz: %s"
    UiText.CLOSE -> "Zamknij"
    UiText.DONE -> "Gotowe"
    UiText.REMOVE -> "Usuń"
    UiText.MOVE_UP -> "Przesuń w górę"
    UiText.MOVE_DOWN -> "Przesuń w dół"
    UiText.IMAGE_GENERATE -> "Generuj"
    UiText.IMAGE_INTERPRETING -> "Ustalamy, co narysować…"
    UiText.IMAGE_QUIZ_TITLE -> "Kilka szczegółów przed rysowaniem"
    UiText.IMAGE_JUST_DRAW_IT -> "Po prostu narysuj"
    UiText.IMAGE_BRIEF_UNREFINED ->
        "Nie udało się doprecyzować prośby, więc rysujemy ją tak, jak została napisana."
    UiText.IMAGE_ATTACHED_NOT_CHANGED ->
        "Dołączone zdjęcia nie zostały użyte ani zmienione, bo prośba nie dotyczyła zmiany obrazu. Aby edytować zdjęcie, napisz, co w nim zmienić."
    UiText.IMAGE_SUBJECT_NOT_LOOKED_UP ->
        "Nie udało się sprawdzić w internecie, jak obecnie wygląda Twój temat, więc obraz może nie pokazywać jego aktualnego wyglądu."
    // It reports that the standard model was used because enhanced pictures were unavailable. The
    // two names follow PICTURES_CHOICE_STANDARD and the enhanced-pictures title.
    UiText.IMAGE_DRAWN_STANDARD ->
        "Narysowano modelem standardowym. Ulepszone obrazy są teraz niedostępne."
    UiText.IMAGE_TRIED_DESCRIPTION -> "Opis przekazany usłudze obrazów: %s"
    // The DECLINED_REDIRECT_ entries share one shape, 'To prośba o X, a nie o dokument.', with the
    // object in the accusative after o.
    UiText.DECLINED_REDIRECT_IMAGE ->
        "To prośba o obraz, a nie o dokument."
    UiText.DECLINED_REDIRECT_SONG ->
        "To prośba o piosenkę, a nie o dokument."
    UiText.DECLINED_REDIRECT_SPEECH ->
        "To prośba o przeczytanie na głos, a nie o dokument."
    UiText.SONG_INTERPRETING -> "Opracowujemy Twoją piosenkę…"
    UiText.SONG_QUIZ_TITLE -> "Kilka szczegółów przed piosenką"
    UiText.SONG_JUST_MAKE_IT -> "Po prostu zrób"
    UiText.SONG_BRIEF_UNREFINED ->
        "Nie udało się doprecyzować prośby, więc piosenka powstanie tak, jak napisano."
    UiText.SETTINGS_IMAGE_DEFAULTS -> "Obrazy"
    UiText.SETTINGS_IMAGE_DEFAULT_SIZE -> "Domyślny rozmiar"
    UiText.SETTINGS_IMAGE_SHAPE -> "Kształt"
    // Shape names mix nouns (Kwadrat, Relacja, Panorama) and masculine adjectives (Pionowy,
    // Poziomy), so a new shape can take either form.
    UiText.IMAGE_SHAPE_SQUARE -> "Kwadrat"
    UiText.IMAGE_SHAPE_PORTRAIT -> "Pionowy"
    UiText.IMAGE_SHAPE_STORY -> "Relacja"
    UiText.IMAGE_SHAPE_LANDSCAPE -> "Poziomy"
    UiText.IMAGE_SHAPE_WIDE -> "Panorama"
    UiText.SETTINGS_IMAGE_DEFAULT_FORMAT -> "Domyślny format"
    UiText.SETTINGS_IMAGE_TRANSPARENT -> "Przezroczyste tło"
    // It states when transparency is kept: only when the single attached picture is a PNG that is
    // already transparent. Otherwise the picture gets an ordinary background and its card says so.
    UiText.SETTINGS_IMAGE_TRANSPARENT_HINT ->
        "Zachowane, gdy jedynym dołączonym obrazem jest PNG, który już jest przezroczysty; w przeciwnym razie obraz ma zwykłe tło, a jego karta o tym informuje."
    UiText.SETTINGS_VOICE_INPUT -> "Wprowadzanie głosowe"
    UiText.VOICE_INPUT_LIVE -> "Na żywo"
    UiText.VOICE_INPUT_RECORDED -> "Nagranie"
    // It uses only position 4, the voice recipient in the shared argument order, so it can take
    // the same list as AI_CONSENT_BODY.
    UiText.VOICE_INPUT_LIVE_HINT ->
        "Twój głos trafia do %4\$s na bieżąco, a słowa pojawiają się w miarę rozpoznawania."
    // Position 4 appears twice and position 1 once, matching the fallback in the voice paragraph
    // of PRIVACY_WORK_BODY: first 4, then 1 when 4 cannot transcribe.
    UiText.VOICE_INPUT_RECORDED_HINT ->
        "Twój głos jest nagrywany i po zatrzymaniu wysyłany do usługi %4\$s w celu transkrypcji, a gdy %4\$s nie może jej wykonać, do %1\$s."
    UiText.IMAGE_PROGRESS_HINT ->
        "Możesz zamknąć ten ekran. Obraz pojawi się w czacie, gdy będzie gotowy."
    UiText.IMAGE_USE_AS_REFERENCE -> "Użyj jako referencji"
    UiText.IMAGE_SAVE_TO_PHOTOS -> "Zapisz w Zdjęciach"
    // The parenthesis promises that retrying only saves again and does not regenerate, which
    // matches MEDIA_NOTICE_NOT_SAVED.
    UiText.IMAGE_RETRY_SAVING -> "Ponów zapis (bez ponownego generowania)"
    UiText.IMAGE_PROMPT_LABEL -> "Opisz swój obraz"
    UiText.PASSWORD_RESET_SEND_CODE -> "Wyślij kod resetu"
    UiText.PASSWORD_RESET_SET_NEW -> "Ustaw nowe hasło"
    // The PHASE_LABEL_ values are nominative verbal nouns or noun phrases, so they fill the
    // RUNNING_PHASE and RUN_STATUS_FINAL_STEP slots unchanged: 'Planowanie · ostatni krok'.
    UiText.PHASE_LABEL_STARTING     -> "Uruchamianie"
    UiText.PHASE_LABEL_GETTING_READY -> "Przygotowanie"
    UiText.PHASE_LABEL_INTERPRET    -> "Analiza zlecenia"
    UiText.PHASE_LABEL_SKILL_GATE   -> "Sprawdzanie, czego potrzeba"
    // QUIZ1 and QUIZ2 differ by 'Jeszcze', so the second round reads as a continuation of the
    // first.
    UiText.PHASE_LABEL_QUIZ1        -> "Kilka pytań"
    UiText.PHASE_LABEL_RESEARCH     -> "Badanie tematu"
    UiText.PHASE_LABEL_SYNTHESIS    -> "Porządkowanie wniosków"
    UiText.PHASE_LABEL_QUIZ2        -> "Jeszcze kilka pytań"
    UiText.PHASE_LABEL_PREREQUISITE_VERIFY -> "Sprawdzanie wymagań"
    UiText.PHASE_LABEL_SPECIFY      -> "Określanie założeń"
    UiText.PHASE_LABEL_PLAN         -> "Planowanie"
    UiText.PHASE_LABEL_IMPLEMENT    -> "Tworzenie"
    UiText.PHASE_LABEL_EVALUATE     -> "Sprawdzanie wyniku"
    UiText.PHASE_LABEL_RENDER       -> "Przygotowanie dokumentu"
    UiText.PHASE_LABEL_FINISH       -> "Kończenie"
    UiText.PHASE_LABEL_RESUMING     -> "Powrót do miejsca zatrzymania"
    UiText.PHASE_LABEL_ANSWER       -> "Odpowiadanie"
    // Both folder messages send the user to 'Zmień folder', the CHANGE_FOLDER label, by its exact
    // wording, so they must follow that label.
    UiText.PROJECT_FOLDER_NO_ACCESS -> "Ten folder istnieje, ale aplikacja nie ma uprawnień do jego odczytu. Użyj opcji Zmień folder i wybierz go ponownie, aby przyznać dostęp."
    UiText.PROJECT_FOLDER_MISSING -> "Nie znaleziono tego folderu. Mógł zostać przeniesiony — użyj opcji Zmień folder, aby wybrać go ponownie."
    UiText.PROJECT_TASK_UPDATE_FAILED -> "Nie udało się zaktualizować zadania. Spróbuj ponownie."
    UiText.PROJECT_FILES_OPEN_FAILED -> "Nie udało się otworzyć plików projektu. Sprawdź połączenie i spróbuj ponownie."
    UiText.PROJECT_SESSION_START_FAILED -> "Nie udało się rozpocząć czatu. Sprawdź połączenie i spróbuj ponownie."
    UiText.PROJECT_IMPORT_NEEDS_FOLDER -> "Najpierw wybierz folder projektu, a potem dodaj pliki."
    UiText.PROJECT_IMPORT_FAILED -> "Nie udało się dodać plików: %s"
    UiText.PROJECT_CLOUD_STORAGE_UNAVAILABLE -> "Łączenie z chmurą nie jest jeszcze dostępne — otwórz ten projekt na urządzeniu, na którym są jego pliki."
    // It differs from PROJECT_FOLDER_BIND_FAILED only in naming the iPad alone rather than iPhone
    // and iPad, so the two texts should change together.
    UiText.PROJECT_FOLDER_BIND_FAILED_IPAD -> "Nie udało się otworzyć tego folderu. Wybierz inny — na iPadzie nie można wybierać folderów z Google Drive ani Dropbox."
    UiText.PROJECT_LOAD_FAILED -> "Nie udało się wczytać projektu. Sprawdź połączenie i spróbuj ponownie."
    UiText.RESEARCH_SUMMARY -> "Podsumowanie badań"
    UiText.PROJECT_DETAILS -> "Szczegóły projektu"
    UiText.PROJECT_NO_FOLDER_TITLE -> "Brak folderu projektu na tym urządzeniu"
    UiText.PROJECT_WHERE_ARE_FILES_TITLE -> "Gdzie są Twoje pliki?"
    // It explains that without a local folder, building and compile checks cannot run, and it
    // offers two ways forward. These correspond to USE_DEFAULT_FOLDER and CHOOSE_FOLDER.
    UiText.PROJECT_NO_FOLDER_BODY -> "Ten projekt nie jest powiązany z folderem na tym komputerze, więc budowanie i sprawdzenie kompilacji nie mogą się odbyć. Użyj nowego folderu domyślnego lub samodzielnie wybierz folder projektu, a potem zacznij od nowa."
    UiText.PROJECT_DEFAULT_FOLDER_FAILED_BODY -> "Nie udało się otworzyć domyślnego folderu projektu. Spróbuj ponownie lub wybierz folder na dokumenty."
    UiText.LIVE_WAITING_ON_YOU -> "Czeka na Ciebie"
    UiText.LIVE_BLOCKED -> "Zablokowane"
    UiText.LIVE -> "W toku"
    UiText.LIVE_WAITING_ON_ANSWER -> "Czeka na Twoją odpowiedź"
    UiText.LIVE_WORKING_ON_IT -> "W toku"
    UiText.COLLAPSE -> "Zwiń"
    UiText.EXPAND -> "Rozwiń"
    // It has the same four-form pattern as UPLOAD_NOW_DONE, without a verb: 1 plik, 4 pliki, 11
    // plików.
    UiText.FILE_COUNT ->
        "one=%d plik|few=%d pliki|many=%d plików|other=%d pliku"
    UiText.PROJECT_OTHER_DEVICE_FILES -> "Pliki z innego urządzenia nie są tu jeszcze zsynchronizowane. Możesz dodać pliki do folderu projektu na tym urządzeniu."
    UiText.FOLDER_READING -> "Odczytywanie folderu…"
    UiText.FOLDER_PICK_HINT -> "Wybierz folder, aby zobaczyć tu swoje pliki."
    UiText.FOLDER_FILTERED_LISTING -> "Wyświetlana jest przefiltrowana lista — %s"
    UiText.PROJECT_DELETE_NEEDS_USER -> "Usunięcie projektu wymaga zalogowania"
    UiText.PROJECT_DELETE_NEEDS_DEVICE -> "Usunięcie projektu wymaga rejestracji urządzenia"
    UiText.PROJECT_DELETE_FAILED -> "Nie udało się usunąć projektu. Projekt nie został usunięty."
    UiText.PROJECT_EXISTS_FOR_FOLDER -> "Dla tego folderu istnieje już projekt."
    UiText.PROJECT_CREATE_FAILED -> "Nie udało się utworzyć projektu. Sprawdź połączenie i spróbuj ponownie."
    UiText.PROJECTS_LOAD_FAILED -> "Nie udało się wczytać projektów. Sprawdź połączenie i spróbuj ponownie."
    UiText.PROJECTS_EMPTY_HINT -> "Utwórz projekt, aby zacząć."
    UiText.CREATE_PROJECT -> "Utwórz projekt"
    UiText.CLEAR_FILTER -> "Wyczyść filtr"
    // The argument forms its own paragraph before a \n\n break, followed by the advice. It can
    // therefore be a full sentence with its own stop.
    UiText.PROJECT_DUPLICATE_BODY -> "%s\n\nZgromadzone umiejętności i historia należą do istniejącego projektu — użyj go ponownie, chyba że to naprawdę nowe badanie w tym samym folderze."
    // The project name is in „…” as the subject, so it is not declined, and 'zostanie trwale
    // usunięty' is masculine, agreeing with projekt.
    UiText.DELETE_PROJECT_BODY -> "„%s” wraz ze wszystkimi czatami i dokumentami zostanie trwale usunięty. Tej operacji nie można cofnąć."
    UiText.OPEN_PROJECT -> "Otwórz projekt"
    UiText.ARCHIVE_PROJECT -> "Archiwizuj projekt"
    UiText.DELETE_PROJECT -> "Usuń projekt"
    UiText.PROJECT_FOLDER_OPTIONAL -> "Folder (opcjonalnie)"
    UiText.PROJECT_SAVE_DOCUMENTS_TO_OPTIONAL -> "Zapisuj dokumenty w (opcjonalnie)"
    UiText.PROJECT_FOLDER_BIND_FAILED -> "Nie udało się otworzyć tego folderu. Wybierz inny — na iPhonie i iPadzie nie można wybierać folderów z Google Drive ani Dropbox."
    // The RUN_STATUS_ templates are fragments of one status line. FINAL_STEP follows a phase name,
    // ESTIMATE takes a lower and upper minute bound in order ('≈5–10 min'), and the two elapsed
    // templates prefix a duration.
    UiText.RUN_STATUS_FINAL_STEP -> "%s · ostatni krok"
    UiText.RUN_STATUS_ESTIMATE -> "≈%s–%s min"
    UiText.RUN_STATUS_ELAPSED -> "upłynęło %s"
    UiText.RUN_STATUS_PHASE_ELAPSED -> "ten etap: %s"
    UiText.SCROLL_HINT_FOLLOW -> "Przejdź na koniec i śledź na bieżąco"
    // %d requires an integral number of seconds; EXECUTOR_WAIT is the same wait without a
    // countdown.
    UiText.EXECUTOR_WAIT_RETRYING -> "Czekamy na komputer, który może to zbudować — ponowna próba za %d s"
    UiText.EXECUTOR_WAIT -> "Czekamy na komputer, który może to zbudować…"
    UiText.COMPLETE_RESEARCH_SUMMARY_READY -> "Podsumowanie badań gotowe"
    // COMPLETE_UPDATED_FILE names one file, while the plural variant counts them: 'Zaktualizowano
    // 3 pliki'.
    UiText.COMPLETE_UPDATED_FILE -> "Zaktualizowano %s"
    UiText.COMPLETE_UPDATED_FILES -> "one=Zaktualizowano %d plik|few=Zaktualizowano %d pliki|many=Zaktualizowano %d plików|other=Zaktualizowano %d pliku"
    UiText.COMPLETE_DOCUMENT_READY -> "Dokument gotowy"
    UiText.COMPLETE_IMPLEMENTATION -> "Budowanie zakończone"
    UiText.COMPLETE_SPEC_AND_PLAN_READY -> "Specyfikacja i plan gotowe"
    UiText.COMPLETE_SPEC_READY -> "Specyfikacja gotowa"
    UiText.COMPLETE_REQUEST_COMPLETE -> "Zlecenie zostało wykonane"
    // The .bak extension is literal and describes the backup the text promises. It follows the
    // file name or list supplied in the slot.
    UiText.COMPLETE_CHANGED_FILES_BAK -> "%s (poprzednia wersja zachowana jako .bak)"
    // The PRODUCED_ values are accusative because they fill the object slot of
    // COMPLETE_READY_PRODUCED and COMPLETE_SESSION_PRODUCED. specyfikację is the feminine
    // accusative, while dokument and plan realizacji look the same as the nominative. With
    // LIST_PAIR: 'Gotowe — to zlecenie utworzyło: dokument i specyfikację.'
    UiText.PRODUCED_DOCUMENT -> "dokument"
    UiText.PRODUCED_SPECIFICATION -> "specyfikację"
    UiText.PRODUCED_IMPLEMENTATION_PLAN -> "plan realizacji"
    UiText.PRODUCED_RESEARCH_SUMMARY -> "podsumowanie badań"
    // These are accusative forms for the same slot: 1 dodatkowy plik, 2 dodatkowe pliki, 5
    // dodatkowych plików.
    UiText.PRODUCED_MORE_FILES -> "one=%d dodatkowy plik|few=%d dodatkowe pliki|many=%d dodatkowych plików|other=%d dodatkowego pliku"
    // LIST_PAIR and LIST_SERIES are identical because Polish puts no comma before the final i, so
    // the last two items are joined the same way in both.
    UiText.LIST_PAIR -> "%s i %s"
    UiText.LIST_SERIES -> "%s i %s"
    // It ends with a space after the full stop, so the next sentence can be appended directly:
    // 'Obsłużono jako: Zmień. Ten czat utworzył: …'.
    UiText.COMPLETE_HANDLED_AS -> "Obsłużono jako: %s. "
    UiText.COMPLETE_READY_PRODUCED -> "Gotowe — to zlecenie utworzyło: %s."
    UiText.COMPLETE_SESSION_PRODUCED -> "Ten czat utworzył: %s."
    UiText.COMPLETE_FINISHED_AFTER -> "Zakończono po etapie: %s."
    UiText.DIG_DEEPER_TITLE -> "Zgłęb temat"
    // These are instructions addressed to the assistant rather than labels; each opens with a
    // short title before the colon.
    UiText.GO_DEEPER_PROMPT -> "Więcej szczegółów: zachowaj wszystko z ostatniej odpowiedzi i rozwiń ją o więcej szczegółów."
    UiText.CONTINUE_CUT_PROMPT -> "Kontynuuj: dokończ ostatnią odpowiedź od miejsca, w którym się urwała."
    // Words written go at position 1 and the target at position 2, e.g. '1200 z 3000 słów'.
    UiText.GOAL_PROGRESS_WORDS -> "%1\$s z %2\$s słów"
    UiText.GOAL_PROGRESS_SECTIONS_LEFT -> "sekcje do napisania: %s"
    // The requested length sits in parentheses, so its wording, such as '3000 słów', is not
    // declined by the sentence.
    UiText.GOAL_OFFER_QUESTION -> "Ten dokument jest krótszy niż żądana długość (%s). Kontynuować, aż będzie gotowy? Każda część jest rozliczana jako osobne zlecenie i można przerwać w dowolnej chwili."
    UiText.GOAL_OFFER_ACCEPT -> "Kontynuuj do końca"
    UiText.GOAL_OFFER_DECLINE -> "Zostaw tak, jak jest"
    // Three positions: the current part, the maximum number of parts, and a detail after a middle
    // dot. For example: 'Pisanie części 2 z maksymalnie 5 · 1200 z 3000 słów'.
    UiText.GOAL_CONTINUING -> "Pisanie części %1\$s z maksymalnie %2\$s · %3\$s"
    UiText.GOAL_STOP -> "Zatrzymaj"
    UiText.GOAL_MET -> "Gotowe: %s."
    // The part count comes first and its ceiling second in parentheses. Both sit after a colon or
    // inside parentheses, so neither has to decline.
    UiText.GOAL_PAUSED_LIMIT -> "Wstrzymano po częściach: %1\$s — to najwięcej, ile powstaje za jednym razem (%2\$s). Pisać dalej?"
    // Each pause reason puts its detail in parentheses and ends with a question or an instruction,
    // so the detail can be any short status text.
    UiText.GOAL_PAUSED_STALLED -> "Wstrzymano: ostatnia część dodała za mało (%s). Spróbować ponownie?"
    UiText.GOAL_PAUSED_ALLOWANCE -> "Wstrzymano: limit Twojego planu nie wystarcza na kolejną część (%s). Kontynuuj po jego odnowieniu albo wybierz większy plan."
    UiText.GOAL_PAUSED_RESTART -> "Wstrzymano przed kolejną częścią (%s). Kontynuować od tego miejsca?"
    UiText.CARD_ACTION_OPEN_FILE -> "Otwórz plik"
    UiText.RUN_QUEUED_NEXT -> "W kolejce · następne"
    UiText.DIG_DEEPER_HINT -> "Zbadaj to, czego ten dokument nie mógł potwierdzić, i zaktualizuj go."
    // The open points arrive at the end after 'Otwarte punkty:' and a newline, so a multi-line
    // list keeps its layout. When there are no points, DIG_DEEPER_PROMPT_NO_POINTS below avoids an
    // empty heading.
    UiText.DIG_DEEPER_PROMPT -> "Zgłęb to, czego ostatni dokument nie mógł potwierdzić. Zachowaj to, co potwierdził, poszukaj nowych źródeł dla otwartych punktów poniżej i zaktualizuj dokument tam, gdzie nowe dowody coś zmieniają.\n\nOtwarte punkty:\n%s"
    UiText.DIG_DEEPER_PROMPT_NO_POINTS -> "Zgłęb to, czego ostatni dokument nie mógł w pełni potwierdzić. Zachowaj to, co potwierdził, poszukaj nowych źródeł dla twierdzeń, które pozostały niepotwierdzone, i zaktualizuj dokument tam, gdzie nowe dowody coś zmieniają."
    UiText.DOCUMENT_FLAG_CONTRADICTED -> "Może być błędne: źródło, które przeczytaliśmy, mówi co innego."
    UiText.DOCUMENT_FLAG_UNCONFIRMED -> "Żadne znalezione przez nas źródło tego nie potwierdza."
    // The CHECK_TIER_ values read as a verdict on the whole text. Three are neuter-plural
    // adjectival phrases such as 'Zgodne ze źródłami'; NOT_CHECKED is a participial phrase.
    UiText.CHECK_TIER_VERIFIED -> "Zgodne ze źródłami"
    UiText.CHECK_TIER_MOSTLY -> "W większości zgodne"
    UiText.CHECK_TIER_PARTLY -> "Częściowo zgodne"
    UiText.CHECK_TIER_NOT_CHECKED -> "Nie porównano ze źródłami"
    // Both values use %N$d and must be integers: checked claims first, total claims second.
    UiText.CHECK_FACT_COVERAGE -> "sprawdzone twierdzenia: %1\$d z %2\$d"
    // wiersz inflects with its participle: 1 wiersz niepotwierdzony, 2 wiersze niepotwierdzone, 5
    // wierszy niepotwierdzonych.
    UiText.CHECK_FACT_LINES_UNCONFIRMED ->
        "one=%d wiersz niepotwierdzony|few=%d wiersze niepotwierdzone|many=%d wierszy niepotwierdzonych|other=%d wiersza niepotwierdzonego"
    UiText.CHECK_FACT_SEE_MARKED -> "sprawdź zaznaczone wiersze"
    UiText.CHECK_SHEET_TITLE -> "Jak to sprawdzono"
    // The CHECK_COUNT_ and CHECK_SOURCES_ lines put %d after a colon, so each count appears in one
    // form; zero reads 'Poparte źródłem: 0'.
    UiText.CHECK_COUNT_CHECKED -> "Twierdzenia porównane ze źródłami: %d"
    UiText.CHECK_COUNT_SUPPORTED -> "Poparte źródłem: %d"
    UiText.CHECK_COUNT_UNCONFIRMED -> "Niepotwierdzone przez żadne znalezione źródło: %d"
    UiText.CHECK_COUNT_NOT_CHECKED -> "Stwierdzenia niesprawdzone w źródle: %d"
    UiText.CHECK_COUNT_CONTRADICTED -> "Źródło mówi co innego: %d"
    UiText.CHECK_COUNT_CORRECTED -> "Poprawione według źródeł: %d"
    UiText.CHECK_COUNT_REMOVED -> "Usunięte, bo żadne źródło ich nie poparło: %d"
    UiText.CHECK_SOURCES_FETCHED -> "Strony przeczytane w całości: %d"
    UiText.CHECK_SOURCES_SNIPPET -> "Wyniki wyszukiwania widziane tylko jako fragment: %d"
    UiText.CHECK_MARKED_TITLE -> "Zaznaczone w tekście"
    UiText.CHECK_SOURCES_TITLE -> "Źródła"
    UiText.CHECK_NOTES_TITLE -> "Uwagi"
    UiText.CHECK_NOT_RUN -> "Tego tekstu nie porównano ze źródłami."
    UiText.CHECK_DID_NOT_FINISH -> "Sprawdzanie nie objęło całego tekstu."
    UiText.CHECK_SHOW_IN_TEXT -> "Pokaż w tekście"
    // It ends with a colon and introduces a quotation from the source, which QUOTED_TEXT can wrap.
    UiText.FLAG_SOURCE_SAYS -> "Źródło mówi:"
    UiText.UNANSWERED_ASK_REPLY -> "Odpowiedz na tę część: %s"
    // These are Polish quotation marks: the low „ opens and ” closes. The same pair is used in
    // every quoting template in this table.
    UiText.QUOTED_TEXT -> "„%s”"
    UiText.COMPLETE_SUPPORTING_RESEARCH -> "Pomocnicze podsumowanie badań"
    UiText.COMPLETE_SUPPORTING_FILES -> "Pliki pomocnicze"
    UiText.COMPLETE_PLAN_NOT_BUILT -> "Nic jeszcze nie zostało zrealizowane — to zlecenie zatrzymało się na planie."
    UiText.COMPLETE_DISCARD_PLAN -> "Nie realizuj tego"
    // Each STORAGE_ message says the document is still available in the app and names one way to
    // recover it, such as another folder or the copy button.
    UiText.STORAGE_SERVER_EXPIRED ->
        "Kopia na serwerze nie jest już dostępna. Zapisana kopia jest na tym urządzeniu, w folderze dokumentów."
    UiText.STORAGE_SYNC_FAILED ->
        "Nie udało się zapisać w wybranym folderze. Twój dokument jest tu bezpieczny — wybierz inny folder albo skopiuj tekst przyciskiem kopiowania."
    UiText.STORAGE_LOCAL_SAVE_FAILED ->
        "Nie udało się zapisać kopii na tym urządzeniu. Twój dokument jest tu bezpieczny — skopiuj tekst przyciskiem kopiowania."
    UiText.STORAGE_UNKNOWN ->
        "Nie wiemy, czy dokument został zapisany. Tak czy inaczej jest tu bezpieczny."
    UiText.CHAT_START_FAILED -> "Nie udało się rozpocząć nowego czatu."
    // The NOTE_ states track a note typed while work runs: added, then used or not used, sent as a
    // follow-up, or queued until the work ends. COMPOSER_WORKING invites such a note.
    UiText.NOTE_ADDED -> "Dodano do trwającej pracy"
    UiText.NOTE_USED -> "Uwzględniono w tej pracy"
    UiText.NOTE_SENT_AS_FOLLOW_UP -> "Wysłano jako kolejną wiadomość"
    UiText.NOTE_NOT_USED -> "Nie uwzględniono w tej pracy"
    UiText.NOTE_SENDS_AFTER -> "Zostanie wysłane, gdy obecna praca się zakończy"
    UiText.CHAT_RENAME_FAILED -> "Nie udało się zmienić nazwy czatu."
    UiText.CHAT_DELETE_FAILED -> "Czat nie został usunięty."
    UiText.CHATS_LOAD_FAILED -> "Nie udało się wczytać czatów."
    UiText.AUTH_USER_REQUIRED -> "Wymagane zalogowanie"
    UiText.CHAT_DELETE_NEEDS_DEVICE -> "Usunięcie czatu wymaga rejestracji urządzenia"
    UiText.CHATS_PROJECT_UNRESOLVED ->
        "Nie udało się otworzyć Twoich czatów po konflikcie podczas ich konfigurowania. Spróbuj ponownie."
    // The plan name goes before the colon. ALLOWANCE_RESERVED below takes a percentage and then
    // the end of the period.
    UiText.ALLOWANCE_CONFIGURING -> "%s: trwa konfigurowanie limitu wykorzystania."
    UiText.ALLOWANCE_RESERVED -> "%s% zarezerwowane, jeszcze nie pobrane. Okres kończy się %s."
    UiText.ALLOWANCE_REFRESH_FAILED -> "Nie udało się odświeżyć wykorzystania. Spróbuj ponownie."
    // With AFK_SERVER_UNAVAILABLE as the argument it reads 'Nie zmieniono trybu „Nie przeszkadzaj
    // pytaniami”: serwer niedostępny'. The quoted mode name must equal SETTINGS_AWAY_MODE.
    UiText.AFK_CHANGE_FAILED -> "Nie zmieniono trybu „Nie przeszkadzaj pytaniami”: %s"
    UiText.AFK_SERVER_UNAVAILABLE -> "serwer niedostępny"
    UiText.SIGN_OUT_FAILED -> "Nie udało się wylogować"
    UiText.DEVICE_REGISTRATION_REQUIRED -> "Wymagana rejestracja urządzenia"
    UiText.REFRESH_USAGE -> "Odśwież wykorzystanie"
    UiText.CHECKING -> "Sprawdzanie…"
    UiText.RESTORE_SUCCESS -> "Subskrypcja przywrócona — wszystko gotowe."
    // It quotes OUTPUT_LANGUAGE_FOLLOW_MESSAGE inside „…” and explains precedence. A language
    // requested in the message wins for that request; otherwise the setting applies, and the
    // setting defaults to the app language.
    UiText.OUTPUT_LANGUAGE_HINT ->
        "Język odpowiedzi, dokumentów i pytań. Domyślnie to język aplikacji, który " +
            "odpowiada językowi urządzenia, chyba że go zmienisz; wybierz „Jak w Twojej " +
            "wiadomości”, aby dostawać odpowiedzi w języku, w którym piszesz. Język, o który " +
            "poprosisz w wiadomości, obowiązuje dla tej prośby. Przyciski i menu używają języka aplikacji."
    // It describes the fallback order: the request or files first, then this country, then the
    // device region by default.
    UiText.COUNTRY_HINT ->
        "Kraj, w którym mieszkasz. Odpowiedzi zależne od miejsca, takie jak przepisy, " +
            "formularze i wyniki lokalne, dotyczą tego kraju, chyba że Twoja prośba lub " +
            "pliki wskazują inny. Domyślnie używany jest region urządzenia."
    // It says away mode answers questions with the recommended option in every chat on the
    // account, so it applies to the whole account.
    UiText.AWAY_MODE_HINT ->
        "Gdy włączone, aplikacja sama odpowiada na swoje pytania zalecaną opcją zamiast " +
            "pytać Ciebie — we wszystkich czatach na Twoim koncie."
    UiText.ENCRYPTION_KEY_HINT ->
        "Wyświetl lub ponownie zarejestruj odcisk klucza szyfrowania urządzenia."
    // Only 'Kompilacja' is Polish; the 'cs.' prefix and the value after it are left as written.
    UiText.BUILD_CHECKSUM -> "Kompilacja cs.%s"
    UiText.KEY_REGISTRATION_UNAVAILABLE -> "Rejestracja niedostępna: %s"
    UiText.RETRY_SHORT -> "Ponów"
    UiText.CV_SUBMISSION_FAILED -> "Nie udało się wysłać"
    UiText.CV_INTAKE_TITLE -> "Stwórz swoje CV"
    UiText.CV_SOURCE_LABEL -> "Wklej swoje obecne CV"
    UiText.CV_SOURCE_PLACEHOLDER -> "Wklej tutaj tekst CV…"
    UiText.CV_TARGET_ROLE_LABEL -> "Docelowe stanowisko"
    // The sample role is left in English, as a user might type it.
    UiText.CV_TARGET_ROLE_PLACEHOLDER -> "np. Senior Android Engineer w Stripe"
    UiText.CV_BUILD -> "Stwórz CV"
    UiText.CV_REVIEW_NO_CONTENT -> "Nie otrzymano treści recenzji"
    UiText.CV_SERVER_ERROR -> "Błąd serwera: %s"
    UiText.CV_REVIEW_FAILED -> "Recenzja nie powiodła się"
    UiText.CV_REVIEW_TITLE -> "Recenzja CV"
    UiText.CV_REVIEWING -> "Sprawdzamy Twoje CV…"
    UiText.CV_ACCEPT -> "Akceptuj"
    UiText.CV_FIT_SCORE -> "Dopasowanie: %s / 100"
    UiText.CV_RENDER_FAILED_REASON -> "Nie udało się wygenerować: %s"
    UiText.CV_SAVED_AS -> "Zapisano jako %s"
    UiText.CV_RENDER_FAILED -> "Nie udało się wygenerować"
    UiText.CV_EXPORT_TITLE -> "Eksportuj PDF"
    UiText.CV_EXPORT_READY -> "Gotowe do wygenerowania PDF"
    UiText.CV_EXPORT_EXPLANATION -> "Twoje CV zostanie złożone w LaTeX i pobrane na urządzenie."
    UiText.CV_EXPORT_ANDROID_ONLY -> "Eksport do PDF jest dostępny tylko na Androidzie."
    UiText.CV_GENERATE_PDF -> "Generuj PDF"
    UiText.CV_RENDER_STARTING -> "Rozpoczynanie generowania…"
    UiText.CV_RENDERING_PERCENT -> "Generowanie: %s%"
    UiText.CV_PDF_SAVED -> "PDF zapisany"
    UiText.CV_PDF_SAVED_BODY -> "Twoje CV zostało zapisane w Pobranych."
    // The feature name stays in English before the Polish 'wkrótce'.
    UiText.CV_COMING_SOON -> "CV Maker — wkrótce"
    UiText.CV_OFFLINE_TITLE -> "Jesteś offline"
    UiText.CV_OFFLINE_BODY -> "Sprawdź połączenie i spróbuj ponownie"
    UiText.CV_NO_CONTENT -> "Nie otrzymano treści"
    UiText.CV_STREAM_FAILED -> "Przesyłanie danych nie powiodło się"
    UiText.CV_NO_SCORE -> "Nie otrzymano oceny"
    UiText.CV_EVALUATION_FAILED -> "Sprawdzenie nie powiodło się"
    UiText.CV_RESEARCH_SUMMARY_TITLE -> "Podsumowanie badań"
    UiText.CV_CONTINUE_TO_SECTION_PLAN -> "Przejdź do planu sekcji"
    UiText.CV_SECTION_PLAN_TITLE -> "Plan sekcji"
    UiText.CV_CONTINUE_TO_CONTENT -> "Przejdź do treści"
    UiText.CV_CONTENT_EDITOR_TITLE -> "Edytor treści"
    UiText.CV_REGENERATE -> "Wygeneruj ponownie"
    UiText.CV_FIT_SCORE_TITLE -> "Ocena dopasowania"
    UiText.CV_EVALUATING_FIT -> "Ocenianie dopasowania…"
    UiText.CV_CONTINUE_TO_EXPORT -> "Przejdź do eksportu"
    // ── Sign-in / sign-up ──
    UiText.SIGN_IN_TITLE -> "Zaloguj się"
    UiText.SIGN_UP_TITLE -> "Utwórz konto"
    // The minimum ages are plain text, so a change to the age requirement means editing this
    // sentence.
    UiText.SIGN_UP_AGE_CONFIRMATION ->
        "Potwierdzam, że mam co najmniej 13 lat (co najmniej 16 lat w UE, EOG i Wielkiej Brytanii)."
    UiText.SIGN_IN_OTP_TITLE -> "Zaloguj się kodem z e-maila"
    UiText.PASSWORD_RESET_TITLE -> "Zresetuj hasło"
    // The e-mail address follows na, which takes the accusative; an address does not decline, so
    // it is inserted unchanged. The six-digit length matches PASSWORD_RESET_INTRO.
    UiText.SIGN_UP_CODE_SENT -> "Konto utworzone — wpisz 6-cyfrowy kod, który wysłaliśmy na %s."
    // It quotes USE_EMAIL_CODE in „…”, and the quoted label must match it exactly.
    UiText.SIGN_UP_ALREADY_REGISTERED -> "%s ma już konto — nie wysłano nowego kodu. Zaloguj się poniżej lub wybierz „Użyj kodu z e-maila”, jeśli nie pamiętasz hasła."
    UiText.SIGN_IN_TOGGLE_TO_SIGN_UP -> "Nie masz konta? Zarejestruj się"
    UiText.SIGN_IN_TOGGLE_TO_SIGN_IN -> "Masz już konto? Zaloguj się"
    UiText.PASSWORD_RESET_SENT -> "Jeśli istnieje konto dla %s, kod jest już w drodze."
    UiText.PASSWORD_RESET_RESENT -> "Wysłano nowy kod — poprzedni przestał działać."
    UiText.OTP_RESENT -> "Wysłano nowy kod na %s — poprzedni przestał działać."
    UiText.SIGN_IN_SEND_CODE -> "Wyślij kod"
    UiText.SIGN_IN_VERIFY -> "Zweryfikuj"
    UiText.AUTH_ERROR_TITLE_SIGN_IN -> "Logowanie nie powiodło się"
    UiText.AUTH_ERROR_TITLE_SIGN_UP -> "Rejestracja nie powiodła się"
    UiText.AUTH_ERROR_TITLE_RESET -> "Nie udało się zresetować hasła"
    UiText.AUTH_ERROR_INVALID_CREDENTIALS -> "Nieprawidłowy e-mail lub hasło."
    UiText.AUTH_ERROR_EMAIL_EXISTS -> "Konto z tym adresem e-mail już istnieje — zaloguj się."
    UiText.AUTH_ERROR_RATE_LIMITED -> "Zbyt wiele prób — odczekaj minutę i spróbuj ponownie."
    UiText.AUTH_ERROR_EMAIL_NOT_CONFIRMED -> "Ten adres e-mail nie został jeszcze potwierdzony — sprawdź skrzynkę."
    UiText.AUTH_ERROR_CODE_EXPIRED -> "Ten kod wygasł lub został już zastąpiony — poproś o nowy."
    UiText.AUTH_ERROR_OTP_DISABLED -> "Kody e-mail są w tej aplikacji wyłączone — użyj hasła."
    UiText.AUTH_ERROR_WEAK_PASSWORD -> "Wybierz hasło mające co najmniej %s znaków."
    UiText.AUTH_ERROR_PASSWORD_BREACHED -> "To hasło pojawiło się w wycieku danych. Wybierz inne."
    UiText.AUTH_ERROR_SIGNUP_PAUSED -> "Zakładanie nowych kont jest teraz wstrzymane. Jeśli masz już konto, zaloguj się."
    UiText.AUTH_ERROR_PASSWORD_TOO_LONG -> "To hasło jest za długie. Skróć je i spróbuj ponownie."
    // The slot comes first and holds a complete sentence with its own full stop; this text then
    // adds the request for a new code.
    UiText.AUTH_ERROR_RECOVERY_CODE_USED -> "%s Poproś o nowy kod przed kolejną próbą."
    UiText.AUTH_ERROR_INVALID_EMAIL -> "Ten adres e-mail wygląda na niepoprawny — sprawdź go."
    UiText.AUTH_ERROR_UNREACHABLE -> "Brak połączenia z serwerem — sprawdź połączenie i spróbuj ponownie."
    UiText.AUTH_ERROR_SESSION_EXPIRED -> "Twoje logowanie wygasło — zaloguj się ponownie."
    // It mentions Java settings and Finder, so it describes the desktop app on macOS.
    UiText.AUTH_ERROR_SECURE_STORAGE_REFUSED -> "Ta aplikacja została otwarta z ustawieniami Javy, które ładują do niej inny kod, więc zapisane logowanie pozostaje zablokowane. Zamknij ją i otwórz ponownie z Findera."
    UiText.AUTH_ERROR_GENERIC -> "Coś poszło nie tak — spróbuj ponownie."
    UiText.AUTH_BROWSER_RETURN_TO_APP -> "Możesz zamknąć tę kartę i wrócić do aplikacji."
    UiText.AUTH_ERROR_UNVERIFIED_IDENTITY -> "Nie udało się zweryfikować logowania. Zaloguj się ponownie."
    // These are diagnostic strings. 'flavor=%s' is kept as an English key=value pair, and the
    // first slot holds a status or code.
    UiText.ENGINE_SPEC_AUTH_FAILURE -> "Błąd uwierzytelniania podczas pobierania konfiguracji (%s) flavor=%s"
    UiText.ENGINE_SPEC_SERVER_ERROR -> "Serwer %s podczas pobierania konfiguracji flavor=%s"
    UiText.ENGINE_SPEC_PARSE_FAILURE -> "Błąd przetwarzania danych: %s"
    // The PLAN_ names are masculine adjectives agreeing with plan, except the two 'Co N miesięcy'
    // forms, which are adverbial phrases.
    UiText.PLAN_WEEKLY -> "Tygodniowy"
    UiText.PLAN_MONTHLY -> "Miesięczny"
    UiText.PLAN_TWO_MONTH -> "Co 2 miesiące"
    UiText.PLAN_QUARTERLY -> "Kwartalny"
    UiText.PLAN_SIX_MONTH -> "Co 6 miesięcy"
    UiText.PLAN_ANNUAL -> "Roczny"
    UiText.PLAN_LIFETIME -> "Dożywotni"
    // Each subtitle names its billing interval in words, and the two-, three- and six-month ones
    // spell the number out.
    UiText.PLAN_WEEKLY_SUBTITLE -> "Płatność co tydzień. Anuluj w dowolnym momencie."
    UiText.PLAN_MONTHLY_SUBTITLE -> "Płatność co miesiąc. Anuluj w dowolnym momencie."
    UiText.PLAN_TWO_MONTH_SUBTITLE -> "Płatność co dwa miesiące. Anuluj w dowolnym momencie."
    UiText.PLAN_QUARTERLY_SUBTITLE -> "Płatność co trzy miesiące. Anuluj w dowolnym momencie."
    UiText.PLAN_SIX_MONTH_SUBTITLE -> "Płatność co sześć miesięcy. Anuluj w dowolnym momencie."
    UiText.PLAN_ANNUAL_SUBTITLE -> "Najkorzystniej w skali roku."
    UiText.PLAN_LIFETIME_SUBTITLE -> "Jedna płatność, na zawsze."
    UiText.PLAN_BADGE_POPULAR -> "Najpopularniejszy"
    UiText.PLAN_WRITER_SUBTITLE -> "Miesięczny limit wykorzystania. Anuluj w dowolnym momencie."
    // Periods follow a price. 'na' means per, as in 'na miesiąc', while 'za' introduces a
    // multi-month total. The month noun follows Polish number agreement: 2 and 3 take miesiące, 6
    // takes miesięcy.
    UiText.PLAN_PERIOD_WEEK -> "na tydzień"
    UiText.PLAN_PERIOD_MONTH -> "na miesiąc"
    UiText.PLAN_PERIOD_TWO_MONTHS -> "za 2 miesiące"
    UiText.PLAN_PERIOD_THREE_MONTHS -> "za 3 miesiące"
    UiText.PLAN_PERIOD_SIX_MONTHS -> "za 6 miesięcy"
    UiText.PLAN_PERIOD_YEAR -> "na rok"
    UiText.PLAN_PERIOD_ONCE -> "jednorazowo"
    // kredyt inflects: 1 kredyt, 3 kredyty, 10 kredytów, and kredytu for other. The trailing
    // 'miesięcznie' is an adverb and stays the same in every form.
    UiText.PLAN_CREDITS_PER_MONTH ->
        "one=%d kredyt miesięcznie|few=%d kredyty miesięcznie|many=%d kredytów miesięcznie|other=%d kredytu miesięcznie"
    UiText.SUBSCRIPTION_FEATURE_CAPABILITIES -> "Pisz, badaj i dopracowuj — te same możliwości w każdym planie"
    UiText.SUBSCRIPTION_FEATURE_BACKGROUND -> "Praca trwa także po zamknięciu aplikacji"
    UiText.SUBSCRIPTION_FEATURE_RESEARCH -> "Badania w sieci z prawdziwymi źródłami, które możesz otworzyć"
    UiText.SUBSCRIPTION_FEATURE_EXPORT -> "Każdy utworzony dokument możesz wyeksportować i zachować"
    UiText.PAYWALL_CHECKING -> "Sprawdzanie subskrypcji…"
    UiText.CHECKOUT_AWAITING_PAYMENT -> "Czekamy na płatność w przeglądarce. Dostęp pojawi się po potwierdzeniu przez serwer."
    UiText.CHECKOUT_CONFIRMED -> "Subskrypcja potwierdzona."
    UiText.CHECKOUT_FAILED -> "Nie udało się potwierdzić subskrypcji. Odśwież, aby spróbować ponownie. Twoja dotychczasowa praca jest bezpieczna."
    UiText.PAYWALL_PLAN_UNAVAILABLE -> "Ten plan jest teraz niedostępny. Spróbuj ponownie za chwilę."
    UiText.PAYWALL_NO_SUBSCRIPTION_FOUND -> "Nie znaleźliśmy subskrypcji na tym koncie."
    UiText.PAYWALL_RESTORE_FAILED -> "Nie udało się sprawdzić subskrypcji. Spróbuj ponownie."
    UiText.PURCHASE_OFFER_UNAVAILABLE -> "Nie udało się wczytać planów. Sprawdź połączenie i spróbuj ponownie."
    UiText.PURCHASE_SOME_PLANS_UNAVAILABLE -> "Niektóre plany są teraz niedostępne w tym sklepie."
    UiText.PURCHASE_SIGNED_OUT -> "Zaloguj się ponownie, aby kontynuować."
    UiText.PURCHASE_STORE_ACCOUNT_MISMATCH -> "Sklep jest zalogowany na inne konto. Spróbuj ponownie."
    // It quotes PURCHASE_CHECK_AGAIN, „Sprawdź ponownie”, as the action to tap.
    // PURCHASE_AWAITING_APPROVAL and PURCHASE_STORE_UNREACHABLE quote it too, so all three must
    // match that label.
    UiText.PURCHASE_NOT_CONFIRMED -> "Sklep nie potwierdził jeszcze zakupu. Za minutę stuknij „Sprawdź ponownie”."
    UiText.PURCHASE_AWAITING_APPROVAL -> "Zakup czeka w sklepie na zatwierdzenie lub płatność. Dostęp pojawi się, gdy tylko zostanie sfinalizowany, więc nie trzeba kupować ponownie. Później stuknij „Sprawdź ponownie”."
    UiText.PURCHASE_STORE_UNREACHABLE -> "Nie udało się połączyć ze sklepem. Za chwilę stuknij „Sprawdź ponownie”."
    UiText.PURCHASE_REFUSED_HERE -> "Subskrypcji z Twojego konta w sklepie nie można użyć z tym kontem. Aby subskrybować tutaj, zaloguj się w sklepie na inne konto."
    // PURCHASE_OTHER_ACCOUNT and its App Store and Google Play variants take the same single
    // argument and differ only in naming the store account. The same holds for the three
    // PURCHASE_TEST_NOT_ACCEPTED texts.
    UiText.PURCHASE_OTHER_ACCOUNT -> "Ta subskrypcja jest powiązana z innym kontem %s. Zaloguj się na to konto, jeśli jest Twoje, albo skontaktuj się z pomocą techniczną — rozwiążemy to."
    UiText.PURCHASE_OTHER_ACCOUNT_APP_STORE -> "Subskrypcja na tym koncie Apple jest powiązana z innym kontem %s. Zaloguj się na to konto, jeśli jest Twoje, albo skontaktuj się z pomocą techniczną — rozwiążemy to."
    UiText.PURCHASE_OTHER_ACCOUNT_GOOGLE_PLAY -> "Subskrypcja na tym koncie Google jest powiązana z innym kontem %s. Zaloguj się na to konto, jeśli jest Twoje, albo skontaktuj się z pomocą techniczną — rozwiążemy to."
    UiText.PURCHASE_TEST_NOT_ACCEPTED -> "Zakupy testowe nie są akceptowane na tym koncie. Subskrypcja kupiona w %s działa normalnie."
    UiText.PURCHASE_TEST_NOT_ACCEPTED_APP_STORE -> "Zakupy testowe nie są akceptowane na tym koncie. Subskrypcja kupiona w %s przez App Store działa normalnie."
    UiText.PURCHASE_TEST_NOT_ACCEPTED_GOOGLE_PLAY -> "Zakupy testowe nie są akceptowane na tym koncie. Subskrypcja kupiona w %s przez Google Play działa normalnie."
    UiText.PURCHASE_STEP_FAILED -> "Coś poszło nie tak. Spróbuj ponownie."
    UiText.PURCHASE_STORE_NO_RESPONSE -> "Sklep nie odpowiedział. Spróbuj ponownie za chwilę."
    UiText.PURCHASE_NOT_ALLOWED -> "Zakupy nie są dozwolone na tym urządzeniu. Sprawdź ograniczenia w ustawieniach urządzenia."
    UiText.PURCHASE_PAYMENT_FAILED -> "Sklep nie mógł zrealizować płatności. Sprawdź metodę płatności na swoim koncie w sklepie."
    // It refers to the RESTORE_PURCHASES button by its exact text, without quotation marks.
    UiText.PURCHASE_ALREADY_OWNED -> "Twoje konto w sklepie ma już ten zakup. Stuknij Przywróć zakupy."
    UiText.PURCHASE_NOT_SOLD_HERE -> "Zakupy nie są tu dostępne dla tego konta."
    UiText.PURCHASE_MANAGE_IN_STORE -> "Masz już subskrypcję. Zmień ją w sklepie, w którym została kupiona."
    UiText.PURCHASE_REFUNDED_AFTER_USE -> "To nie jest dostępne dla tego konta, ponieważ zakup został zwrócony po wykorzystaniu jego środków."
    UiText.PURCHASE_ON_PHONE -> "Wykup subskrypcję w aplikacji mobilnej. Będzie działać także tutaj."
    UiText.PURCHASE_CONTINUE -> "Dalej"
    UiText.PURCHASE_CONFIRMING -> "Potwierdzanie zakupu…"
    UiText.PURCHASE_CONFIRMING_STORE_SLOW -> "Sklep odpowiada powoli. Nadal potwierdzamy…"
    UiText.PURCHASE_REOPEN_CHECKOUT -> "Otwórz płatność ponownie"
    UiText.PURCHASE_CHECK_AGAIN -> "Sprawdź ponownie"
    // The PURCHASE_TITLE_ texts head the purchase messages above, each naming the same situation
    // as its body, e.g. AWAITING_APPROVAL.
    UiText.PURCHASE_TITLE_OTHER_ACCOUNT -> "Subskrypcja powiązana z innym kontem"
    UiText.PURCHASE_TITLE_TEST_PURCHASE -> "Zakup testowy nie został przyjęty"
    UiText.PURCHASE_TITLE_STORE_UNREACHABLE -> "Brak połączenia ze sklepem"
    UiText.PURCHASE_TITLE_NOT_CONFIRMED -> "Zakup jeszcze niepotwierdzony"
    UiText.PURCHASE_TITLE_AWAITING_APPROVAL -> "Czeka na zatwierdzenie"
    UiText.PURCHASE_TITLE_NOTHING_FOUND -> "Nie znaleziono subskrypcji"
    UiText.PURCHASE_TITLE_DECLINED -> "Zakup się nie powiódł"
    UiText.PURCHASE_TITLE_GENERAL -> "Coś poszło nie tak"
    UiText.PURCHASE_LINK_FAILED -> "Nie udało się otworzyć strony. Spróbuj ponownie."
    UiText.MANAGE_SUBSCRIPTION_ELSEWHERE -> "Subskrypcją zarządza się tam, gdzie została kupiona. Jeśli potrzebujesz pomocy, skontaktuj się z pomocą techniczną."
    UiText.USAGE_TITLE -> "Wykorzystanie planu"
    UiText.USAGE_PLAN -> "Plan %s"
    UiText.USAGE_USED -> "Wykorzystano %s% limitu na ten okres"
    // The verb agrees with the count as well as the noun: 1 gives 'Pozostał 1 kredyt', 3 gives
    // 'Pozostały 3 kredyty', 7 gives 'Pozostało 7 kredytów'. The other form pairs the neuter verb
    // with the genitive singular kredytu.
    UiText.USAGE_CREDITS_LEFT ->
        "one=Pozostał %d kredyt|few=Pozostały %d kredyty|many=Pozostało %d kredytów|other=Pozostało %d kredytu"
    UiText.USAGE_RESETS -> "Odnowienie: %s"
    UiText.USAGE_TOP_UP -> "Dodaj kredyty · %s"
    UiText.USAGE_TOP_UP_ADDED -> "Dodano kredyty."
    UiText.USAGE_TOP_UP_PENDING -> "Doładowanie jest przetwarzane. Wykorzystanie zaktualizuje się w ciągu kilku minut."
    UiText.USAGE_CHANGE_PLAN -> "Zmień plan"
    // The App Store variant has no placeholder and names its refund page literally. The Google
    // Play and web variants take a contact address at %s. All three end with the same sentence
    // about removing remaining credits.
    UiText.REFUND_POLICY_APP_STORE -> "O zwrotach za zakupy w App Store decyduje Apple według własnych zasad. Poproś o zwrot na reportaproblem.apple.com. Jeśli zakup zostanie zwrócony, pozostałe z niego kredyty zostaną usunięte."
    UiText.REFUND_POLICY_GOOGLE_PLAY -> "Zwroty za zakupy w Google Play podlegają zasadom zwrotów Google Play. Poproś o zwrot w Google Play lub napisz na %s. Jeśli zakup zostanie zwrócony, pozostałe z niego kredyty zostaną usunięte."
    UiText.REFUND_POLICY_WEB_CHECKOUT -> "Aby poprosić o zwrot za zakup w internecie, napisz na %s. Jeśli zakup zostanie zwrócony, pozostałe z niego kredyty zostaną usunięte."
    UiText.PURCHASE_WEB_CHECKOUT_PROVIDER -> "Stronę płatności obsługuje %s; otwiera się ona w przeglądarce."
    UiText.WITHDRAWAL_CONSENT -> "Chcę, aby usługa %s zaczęła działać od razu, i rozumiem, że tracę prawo do odstąpienia od umowy w zakresie wykorzystanych kredytów."
    UiText.RPC_ERROR_FORBIDDEN -> "Nie masz do tego dostępu."
    UiText.RPC_ERROR_NOT_FOUND -> "Tego już nie ma na serwerze."
    UiText.RPC_ERROR_TIMEOUT -> "Serwer zbyt długo nie odpowiadał. Może nadal pracować — spróbuj ponownie za chwilę."
    UiText.RPC_ERROR_CONFLICT -> "To koliduje z czymś, co już trwa."
    UiText.RPC_ERROR_RATE_LIMITED -> "Zbyt wiele żądań naraz. Odczekaj chwilę."
    UiText.RPC_ERROR_SERVER -> "Serwer ma problemy. To nie Twoja wina — spróbuj ponownie za chwilę."
    UiText.RPC_ERROR_GENERIC -> "Nie udało się. Spróbuj ponownie."
    UiText.ERROR_BAD_REQUEST -> "Nie udało się zrozumieć tej prośby. Spróbuj ponownie."
    UiText.ERROR_REQUEST_TOO_LONG -> "Ta wiadomość jest za długa, by nad nią pracować. Skróć ją albo dołącz tekst jako plik i wyślij ponownie."
    // This is a daily quota that renews tomorrow. ERROR_DAILY_SHARE_REACHED below gives midnight
    // UTC as the reset and says added credits still work, so the two describe different limits.
    UiText.ERROR_QUOTA_EXHAUSTED -> "Osiągnięto dzisiejszy limit. Odnowi się jutro."
    UiText.ERROR_PHASE_FAILURE -> "Podczas pracy coś poszło nie tak. Nic nie zostało utracone — możesz spróbować ponownie."
    UiText.ERROR_SUBSCRIPTION_INACTIVE -> "Twoja subskrypcja nie jest teraz aktywna, więc nie udało się tego wykonać."
    UiText.ERROR_BUDGET_EXHAUSTED -> "Twój limit wykorzystania się wyczerpał. Zapisana praca zostaje zachowana. Plan i datę odnowienia sprawdzisz w Ustawieniach."
    UiText.ERROR_TOPIC_DECLINED -> PolicyMessages.topicDeclined(Language.POLISH)
    // The slot follows do, which takes the genitive; a date in digits or built from
    // DATE_TIME_LABEL shows no case ending. ERROR_ACCOUNT_HELD is the same message with a fixed
    // 'up to 24 hours' in place of the slot.
    UiText.ERROR_ACCOUNT_HELD_UNTIL -> "Nowe prośby na tym koncie są wstrzymane do %s, ponieważ automatyczna kontrola wykryła nietypową aktywność. Twoje czaty pozostają dostępne, a wstrzymanie zakończy się samo. Jeśli uważasz, że to pomyłka, skontaktuj się z pomocą techniczną w Ustawieniach."
    UiText.ERROR_ACCOUNTING_UNAVAILABLE -> "Płatna praca jest wstrzymana na czas sprawdzania rozliczeń. Nadal możesz czytać i zatrzymywać swoje czaty."
    UiText.ERROR_ATTACHMENT_MISSING -> "Z tą prośbą nie dotarł żaden plik. Dołącz go lub wklej tekst do wiadomości."
    UiText.ERROR_HIGH_DEMAND -> "Mamy teraz bardzo duże obciążenie i nie udało się tego uruchomić. Nie naliczono żadnej opłaty. Spróbuj ponownie za chwilę."
    UiText.ERROR_SANDBOX_LIMIT -> "Zakupy testowe są dziś ograniczone. Spróbuj ponownie jutro."
    UiText.ERROR_DAILY_SHARE_REACHED -> "Wykorzystano dzisiejszą część Twojego planu. Odnowi się o północy UTC; dodane kredyty są nadal dostępne."
    // The text itself states the rule that the chat reopens on the first day of the next month,
    // UTC.
    UiText.ERROR_CHAT_MONTH_LIMIT -> "Ten czat osiągnął swój limit na ten miesiąc. Rozpocznij nowy czat, aby kontynuować; ten otworzy się ponownie 1. dnia następnego miesiąca (UTC)."
    UiText.LIVE_UPDATES_PAUSED -> "Aktualizacje na żywo są wstrzymane; Twój czat jest zapisany i zostanie odświeżony."
    UiText.ERROR_ACCOUNT_SUSPENDED -> "To konto jest zawieszone, więc płatna praca jest niedostępna. Skontaktuj się z pomocą techniczną w Ustawieniach, aby poznać powód lub się odwołać."
    UiText.ERROR_ACCOUNT_HELD -> "Nowe prośby na tym koncie są wstrzymane na maksymalnie 24 godziny, ponieważ automatyczna kontrola wykryła nietypową aktywność. Twoje czaty pozostają dostępne, a wstrzymanie zakończy się samo. Jeśli uważasz, że to pomyłka, skontaktuj się z pomocą techniczną w Ustawieniach."
    UiText.ERROR_SETUP_DECLINED -> "Nie możemy udostępnić prywatnych instrukcji ani wewnętrznej konfiguracji. Napisz, w czym mamy pomóc, a zaczynamy."
    // The MEDIA_NOTICE_ texts each say why an image or audio job ended and whether a charge may
    // apply. The last two stress that nothing was charged.
    UiText.MEDIA_NOTICE_STOPPED -> "Zatrzymano. Za zlecenie, które już zostało wysłane do dostawcy, opłata może zostać naliczona."
    UiText.MEDIA_NOTICE_INTERRUPTED -> "Przerwano przed końcem, bo nasz serwer został uruchomiony ponownie. Spróbuj ponownie."
    UiText.MEDIA_NOTICE_CONNECTION_LOST -> "Nie udało się dokończyć, bo zerwało się połączenie. Spróbuj ponownie."
    UiText.MEDIA_NOTICE_NOT_SAVED -> "Wynik jest gotowy. Ponów zapisywanie, aby dokończyć pobieranie."
    UiText.MEDIA_NOTICE_DECLINED -> "Usługa odrzuciła tę prośbę. Zmień to, o co prosisz, i spróbuj ponownie."
    UiText.MEDIA_NOTICE_EMPTY -> "Usługa niczego nie zwróciła. Spróbuj ponownie."
    UiText.MEDIA_NOTICE_FAILED -> "Nie udało się dokończyć. Spróbuj ponownie."
    UiText.MEDIA_NOTICE_REFERENCE_CHANGED -> "Obraz referencyjny zmienił się po sprawdzeniu, więc ten obraz nie został utworzony i nie naliczono żadnej opłaty. Uruchom go ponownie, aby został sprawdzony."
    UiText.MEDIA_NOTICE_NOT_RECHECKED -> "Po ponownym uruchomieniu naszego serwera nie udało się ponownie sprawdzić tego obrazu, więc nie został utworzony i nie naliczono żadnej opłaty. Uruchom go ponownie, aby go utworzyć."
    // The IMAGE_REFUSAL_ texts use the name at position 1 twice, as the subject and again in 'a
    // %1$s go stworzy'. Positional reuse lets the caller pass it once. The age of 18 is literal
    // text.
    UiText.IMAGE_REFUSAL_MINOR_SEXUAL -> "%1\$s nigdy nie tworzy obrazu o charakterze seksualnym przedstawiającego kogoś, kto ma lub wygląda na mniej niż 18 lat. Opisz inny obraz, a %1\$s go stworzy."
    UiText.IMAGE_REFUSAL_REAL_PERSON -> "%1\$s nie tworzy obrazów o charakterze seksualnym ani aktów prawdziwych osób. Opisz inny obraz, a %1\$s go stworzy."
    UiText.IMAGE_REFUSAL_PRIVATE_DEGRADED -> "%1\$s nie tworzy obrazów, które poniżają lub upokarzają osobę prywatną. Opisz inny obraz, a %1\$s go stworzy."
    UiText.IMAGE_REFUSAL_SEXUAL -> "%1\$s nie tworzy obrazów o charakterze seksualnym. Opisz inny obraz, a %1\$s go stworzy."
    UiText.IMAGE_REFUSAL_TOO_LONG -> "Opis obrazu może mieć najwyżej %1\$s znaków. Skróć go i spróbuj ponownie."
    UiText.IMAGE_REFUSAL_CHECK_UNAVAILABLE -> "Nie udało się teraz sprawdzić obrazu, więc nie został utworzony. Spróbuj ponownie za chwilę."
    UiText.SONG_REFUSAL_SEXUAL -> "%1\$s nie tworzy piosenek z tekstem o charakterze seksualnym. Zmień tekst, a %1\$s stworzy piosenkę."
    UiText.SONG_REFUSAL_CHECK_UNAVAILABLE -> "Nie udało się teraz sprawdzić tekstu, więc piosenka nie została utworzona. Spróbuj ponownie za chwilę."
    UiText.IMAGE_REFUSAL_PICTURE_UNREADABLE -> "Nie udało się odczytać jednego z załączonych obrazów. Usuń go i spróbuj ponownie."
    // STRIKE_NOTICE, _WARNING and _PAUSE escalate in that order and quote their thresholds (7
    // days, 24 hours) as literal text. The three must stay consistent with each other and with the
    // enforcement they describe.
    UiText.STRIKE_NOTICE -> "Ta prośba została odrzucona na podstawie części naszych warunków o dopuszczalnym użyciu i odnotowana na Twoim koncie. Powtarzanie takich próśb prowadzi do ostrzeżenia, a potem do 24-godzinnej przerwy w nowej pracy."
    UiText.STRIKE_WARNING -> "Ostrzeżenie: w ciągu ostatnich 7 dni kilka próśb z Twojego konta odrzucono na podstawie części naszych warunków o dopuszczalnym użyciu. Kolejne wstrzymają nową pracę na Twoim koncie na 24 godziny."
    UiText.STRIKE_PAUSE -> "Nowa praca na Twoim koncie jest wstrzymana na 24 godziny z powodu powtarzających się próśb odrzuconych na podstawie części naszych warunków o dopuszczalnym użyciu. Czaty, historia i eksport nadal działają. Jeśli uważasz, że odmowa była błędna, skontaktuj się z pomocą techniczną w Ustawieniach, aby się odwołać."
    UiText.VOICE_STATUS_RECORDING -> "Nagrywanie…"
    UiText.VOICE_STATUS_TRANSCRIBING -> "Transkrypcja…"
    UiText.VOICE_RECORDING_FAILED -> "Nagrywanie głosu nie powiodło się"
    UiText.VOICE_TRANSCRIPTION_FAILED -> "Transkrypcja nie powiodła się"
    UiText.VOICE_NOTHING_HEARD -> "Nic nie było słychać. Spróbuj ponownie albo wpisz wiadomość."
    UiText.VOICE_LIVE_UNAVAILABLE -> "Wprowadzanie głosowe jest teraz niedostępne. Spróbuj ponownie."
    // VOICE_LIVE_LIMIT suggests waiting a few minutes, while VOICE_LIVE_LIMIT_LATER refers to
    // today's limit; otherwise the two match.
    UiText.VOICE_LIVE_LIMIT -> "Wprowadzanie głosowe osiągnęło na razie limit. Spróbuj ponownie za kilka minut."
    UiText.VOICE_LIVE_LIMIT_LATER -> "Wprowadzanie głosowe osiągnęło dzisiejszy limit. Spróbuj ponownie później."
    UiText.VOICE_LIVE_PLAN -> "Wprowadzanie głosowe nie jest teraz dostępne w Twoim planie."
    UiText.VOICE_LIVE_INTERRUPTED -> "Wprowadzanie głosowe zatrzymało się za wcześnie: końcówki wypowiedzi nie usłyszano."
    UiText.VOICE_UNAVAILABLE -> "Wprowadzanie głosowe nie jest jeszcze dostępne na tym urządzeniu"
    // These are two variants of the microphone prompt. One points to the system settings, the
    // other to Ustawienia, capitalised as the name of a settings screen.
    UiText.MIC_PERMISSION_REQUIRED_SYSTEM -> "Wymagany dostęp do mikrofonu — włącz go w ustawieniach systemu"
    UiText.MIC_PERMISSION_REQUIRED_SETTINGS -> "Wymagany dostęp do mikrofonu — włącz go w Ustawieniach"
    UiText.RECORDING_IN_PROGRESS -> "Nagrywanie już trwa"
    UiText.RECORDING_EMPTY -> "Nagranie nie zawiera dźwięku"
    UiText.RECORDING_START_FAILED -> "Nie udało się rozpocząć nagrywania"
    UiText.MICROPHONE_UNAVAILABLE -> "Brak dostępnego mikrofonu"
    UiText.IMAGE_SHARE_CHOOSER -> "Udostępnij obraz"
    UiText.IMAGE_PHOTO_CREATE_FAILED -> "Nie udało się utworzyć zdjęcia."
    UiText.IMAGE_SHARE_PREPARE_FAILED -> "Nie udało się przygotować obrazu do udostępnienia."
    UiText.FILE_SHARE_PREPARE_FAILED -> "Nie udało się przygotować pliku do udostępnienia."
    UiText.IMAGE_PHOTOS_PERMISSION -> "Zezwól na dodawanie zdjęć w Ustawieniach, a potem ponownie wybierz Zapisz w Zdjęciach."
    UiText.IMAGE_SAVE_TO_PHOTOS_FAILED -> "Nie udało się zapisać w Zdjęciach."
    UiText.PDF_PASSWORD_PROTECTED -> "Ten PDF jest chroniony hasłem. Użyj opcji Otwórz w innej aplikacji."
    // Android shows notification channel names in the app's notification settings, so these two
    // are seen outside the app. Each names a kind of alert rather than a single event.
    UiText.NOTIFICATION_CHANNEL_WORKFLOW -> "Aktualizacje zleceń"
    UiText.NOTIFICATION_CHANNEL_RUN -> "Zlecenie w toku"
    // Only the prefix is translated; 'documents/%s' is left as written because it is shown as a
    // path.
    UiText.STORAGE_APP_DOCUMENTS_LOCATION -> "Pamięć aplikacji / documents/%s"
    // The MIRROR_ messages report file-sync outcomes. Several end by saying the local files were
    // kept or not replaced.
    UiText.MIRROR_NO_DELETION_HISTORY -> "Pliki nie zostały zsynchronizowane: historia usunięć jest niedostępna. Pliki lokalne zachowano."
    UiText.MIRROR_LOCAL_CONFLICT -> "Pliki nie zostały zsynchronizowane, bo lokalne zmiany kolidują ze zleceniem: %s. Pliki lokalne zachowano."
    UiText.MIRROR_FILE_CHANGED_DURING_SYNC -> "Plik zmienił się podczas synchronizacji: %s. Pozostałe pliki nie zostały zastąpione."
    UiText.MIRROR_FILE_CHANGED_DURING_BACKUP -> "Plik zmienił się podczas tworzenia kopii zapasowej: %s. Plik nie został zastąpiony."
    UiText.MIRROR_REMOTE_UNAVAILABLE -> "Pliki zlecenia na serwerze są niedostępne (kopia %s). Pliki lokalne zachowano; nie udało się sprawdzić wyników."
    // The limit is given in MiB (binary megabytes), unlike the MB of FILE_SIZE_MB; the value
    // arrives as text.
    UiText.MIRROR_SIZE_LIMIT -> "Pliki projektu przekraczają limit rozmiaru na serwerze (%s MiB). Nie przesłano żadnych plików."
    UiText.MIRROR_FILE_LIMIT -> "Projekt przekracza limit liczby plików na serwerze. Nie przesłano żadnych plików."
    UiText.MIRROR_FILE_NOT_UPLOADABLE -> "Nie można przesłać tego pliku: %s"
    UiText.MIRROR_FILE_DISAPPEARED -> "Plik projektu zniknął: %s"
    UiText.MIRROR_UPLOAD_SERVICE_UNAVAILABLE -> "Usługa przesyłania jest niedostępna w tej wersji serwera. Twój plik nadal jest na tym urządzeniu. Spróbuj ponownie po aktualizacji serwera."
    // It is lower case, with two sequential values after the colon, the file and the reason,
    // separated by an em dash.
    UiText.MIRROR_UPLOAD_REJECTED -> "przesyłanie odrzucone: %s — %s"
    // It is lower case without a full stop, like the MIRROR_SEED_ plurals below, so it can follow
    // the em dash in SEED_UPLOADED_WITH_PROBLEM.
    UiText.MIRROR_SEED_NOTHING_UPLOADABLE -> "nie udało się przesłać niczego z tego folderu — zlecenie zobaczy tylko Twój opis"
    // These are lower-case fragments for the seed-problem slot, with the phrase agreeing by
    // number: 1 plik o typie nieobsługiwanym, 2 pliki o typach nieobsługiwanych.
    UiText.MIRROR_SEED_EXCLUDED ->
        "one=pominięto %d plik o typie nieobsługiwanym w tym zleceniu|few=pominięto %d pliki o typach nieobsługiwanych w tym zleceniu|many=pominięto %d plików o typach nieobsługiwanych w tym zleceniu|other=pominięto %d pliku o typach nieobsługiwanych w tym zleceniu"
    // wstrzymano is impersonal and does not change, while plik and its participle inflect: 1 plik
    // wyglądający, 2 pliki wyglądające, 5 plików wyglądających.
    UiText.MIRROR_SEED_WITHHELD ->
        "one=wstrzymano %d plik wyglądający na dane logowania|few=wstrzymano %d pliki wyglądające na dane logowania|many=wstrzymano %d plików wyglądających na dane logowania|other=wstrzymano %d pliku wyglądającego na dane logowania"
    // Negation again requires the genitive, so few and many are both plików, as in
    // IMPORT_COULD_NOT_ADD_COUNT.
    UiText.MIRROR_SEED_REJECTED ->
        "one=nie udało się przesłać %d pliku|few=nie udało się przesłać %d plików|many=nie udało się przesłać %d plików|other=nie udało się przesłać %d pliku"
    // The speed labels mix a noun, adverbs and a masculine adjective, with EFFORT_RESEARCH also a
    // noun, so there is no shared gender to match.
    UiText.EFFORT_LIGHTNING -> "Błyskawica"
    UiText.EFFORT_FAST -> "Szybko"
    UiText.EFFORT_BALANCED -> "Zrównoważony"
    UiText.EFFORT_THOROUGH -> "Dokładnie"
    UiText.EFFORT_RESEARCH -> "Badania"
    // The lower bound goes at position 1 and the upper bound at position 2, joined by an en dash:
    // '3–8 min'. EFFORT_SECONDS_WITHIN uses ≤ with a single bound.
    UiText.EFFORT_MINUTES_RANGE -> "%1\$s–%2\$s min"
    UiText.EFFORT_SECONDS_WITHIN -> "≤ %1\$s s"
    // A label and its target are joined by a middle dot, and 'cel' comes before the target so the
    // value needs no agreement.
    UiText.RUN_TARGET_LABEL -> "%1\$s · cel %2\$s"
    UiText.AGE_JUST_NOW -> "przed chwilą"
    // All four forms are the same because 'min' is an abbreviation that does not inflect; every
    // category is still listed, as in the other plural entries.
    UiText.AGE_MINUTES_AGO -> "one=%d min temu|few=%d min temu|many=%d min temu|other=%d min temu"
    // godzina is accusative in these 'temu' phrases: 1 godzinę, 3 godziny, 5 godzin.
    UiText.AGE_HOURS_AGO -> "one=%d godzinę temu|few=%d godziny temu|many=%d godzin temu|other=%d godziny temu"
    // It stands alone, so an age of one day can read 'wczoraj' rather than the one form of
    // AGE_DAYS_AGO.
    UiText.AGE_YESTERDAY -> "wczoraj"
    // dzień has an irregular plural: 1 dzień, 2 dni, 5 dni, and dnia as the other form for
    // fractions.
    UiText.AGE_DAYS_AGO -> "one=%d dzień temu|few=%d dni temu|many=%d dni temu|other=%d dnia temu"
    // These are lower-case subphase fragments that follow a phase name or a separator.
    UiText.SUBPHASE_FABRICATING_SKILLS -> "przygotowywanie umiejętności"
    UiText.SUBPHASE_MODEL_WRITING -> "model pisze…"
    // Comma-separated abbreviations, starting with Monday and with January.
    UiText.WEEKDAYS_SHORT -> "pon.,wt.,śr.,czw.,pt.,sob.,niedz."
    // Twelve entries in calendar order, without full stops; maj is the full month name, short
    // enough to need no abbreviation.
    UiText.MONTHS_SHORT -> "sty,lut,mar,kwi,maj,cze,lip,sie,wrz,paź,lis,gru"
    // Positions appear in the order 1, 3, 2, 4, swapping the second and third arguments relative
    // to how they are passed. The caller's argument order stays fixed while the Polish layout
    // differs.
    UiText.DATE_TIME_LABEL -> "%1\$s, %3\$s %2\$s, %4\$s"
    // 24-hour clock.
    UiText.CLOCK_FORMAT -> "24h"
    // The DAEMON_LINE_ entries are fixed status sentences. Only FIGURES_TAKE_LONGER and
    // RESEARCH_SPEED_NOT_IN_PLAN take arguments, so the others can be reworded without regard to
    // argument order.
    UiText.DAEMON_LINE_CHECKING_REQUEST_NEEDS -> "Sprawdzanie, czego potrzebuje to zlecenie…"
    UiText.DAEMON_LINE_READY_TO_START -> "Gotowe do rozpoczęcia"
    UiText.DAEMON_LINE_WORKED_OUT_REQUEST_NEEDS -> "Ustalono, czego potrzebuje to zlecenie"
    UiText.DAEMON_LINE_PREPARING_REQUEST_NEEDS -> "Przygotowywanie tego, czego potrzebuje to zlecenie…"
    UiText.DAEMON_LINE_CONTINUING_SOME_SPECIALIST_MISSING -> "Kontynuacja z istniejącymi umiejętnościami; niektóre specjalistyczne możliwości są niedostępne"
    UiText.DAEMON_LINE_EVERYTHING_AVAILABLE -> "Wszystko, czego potrzebuje to zlecenie, jest dostępne"
    UiText.DAEMON_LINE_CONTINUING_PREPARATION_UNFINISHED -> "Kontynuacja z istniejącymi umiejętnościami; przygotowanie specjalistyczne nie zostało ukończone"
    UiText.DAEMON_LINE_ANSWER_RAN_LONG_RETRYING -> "Odpowiedź wyszła za długa; ponowna próba z większym zapasem miejsca"
    UiText.DAEMON_LINE_DECIDING_AUDIENCE_AND_PURPOSE -> "Ustalanie, dla kogo jest tekst i czemu ma służyć"
    UiText.DAEMON_LINE_SHAPE_SETTLED -> "Forma tekstu jest ustalona"
    UiText.DAEMON_LINE_KEPT_REQUESTED_FORM -> "Zachowano żądaną formę i długość"
    UiText.DAEMON_LINE_FINDING_PREMISE -> "Szukanie sytuacji, z której wyrasta tekst"
    UiText.DAEMON_LINE_WORKING_OUT_FINDINGS -> "Ustalanie, co wynika z zebranych informacji"
    UiText.DAEMON_LINE_SKIPPING_SOURCE_CHECK -> "Pominięto sprawdzanie źródeł, by zostało czasu na przegląd"
    UiText.DAEMON_LINE_RECHECKING_SOURCES -> "Ponowne sprawdzanie, które źródło popiera który punkt"
    UiText.DAEMON_LINE_RESEARCH_UNFINISHED -> "Badanie nie zostało ukończone; zachowano sprawdzone dowody i otwarte pytania"
    UiText.DAEMON_LINE_LOOKING_FOR_FOUNDATION -> "Szukanie podstaw, na których oprze się ten tekst"
    UiText.DAEMON_LINE_NO_RESEARCH_NEEDED -> "Praca na podstawie podanych informacji; zewnętrzne badanie nie jest potrzebne"
    UiText.DAEMON_LINE_NO_QUESTIONS_NEEDED -> "Tu nie trzeba pytań — kontynuujemy."
    UiText.DAEMON_LINE_SEARCHING_THE_WEB -> "Wyszukiwanie w internecie"
    UiText.DAEMON_LINE_READING_WHAT_YOU_SUPPLIED -> "Czytanie przekazanych materiałów"
    UiText.DAEMON_LINE_READING_WHAT_YOU_ASKED -> "Czytanie Twojej prośby"
    UiText.DAEMON_LINE_PLANNING_THE_PIECE -> "Planowanie tekstu"
    UiText.DAEMON_LINE_CHECKING_REMAINING_QUESTIONS -> "Sprawdzanie pozostałych pytań w bardziej szczegółowych źródłach"
    UiText.DAEMON_LINE_NOTHING_TO_CITE -> "Nie znaleziono nic do zacytowania; kontynuacja na podstawie podanych informacji"
    UiText.DAEMON_LINE_KEEPING_QUESTIONS_EXPLICIT -> "Pytania bez odpowiedzi pozostają wyraźnie oznaczone"
    UiText.DAEMON_LINE_SOURCES_NOT_DIGESTED -> "Nie udało się przetworzyć źródeł; kontynuacja na podstawie podanych informacji"
    UiText.DAEMON_LINE_WEB_SEARCH_UNAVAILABLE -> "Wyszukiwanie w sieci jest niedostępne, więc twierdzenia mogą opierać się tylko na Twoich materiałach"
    UiText.DAEMON_LINE_STILL_WORKING_OUT_KIND -> "Wciąż ustalamy, jaki to będzie tekst"
    // It has the same shape as ABORT_BODY: finished work is saved, and the user can continue or
    // send something new.
    UiText.DAEMON_LINE_STOPPED_WORK_SAVED -> "To, co już zrobiono, jest zapisane — kontynuuj lub wyślij coś nowego."
    // EVALUATION_PASS_UNFINISHED through STREAM_CUT_SHORT each say which step did not complete,
    // and all end by asking the user to check the text before using it.
    UiText.DAEMON_LINE_EVALUATION_PASS_UNFINISHED -> "Dokument zapisano, ale ocena zażądała kolejnego przejścia, które się nie zakończyło. Przejrzyj zapisany szkic, zanim go użyjesz."
    UiText.DAEMON_LINE_REVIEW_UNFINISHED -> "Szkic zapisano, ale jego sprawdzanie się nie zakończyło. Poprawność i zgodność z prośbą nie zostały potwierdzone — przejrzyj go, zanim go użyjesz."
    UiText.DAEMON_LINE_SOURCES_UNCHECKED -> "Nie udało się sprawdzić żadnego źródła w tym dokumencie, więc liczby i fakty nie są potwierdzone. Sprawdź je, zanim zaczniesz na nich polegać."
    UiText.DAEMON_LINE_PREPARATION_SIMPLIFIED -> "Jeden z etapów przygotowania się nie zakończył, więc ten dokument zaplanowano prościej na podstawie Twojej prośby i dostępnych materiałów. Przejrzyj go, zanim go użyjesz."
    UiText.DAEMON_LINE_DRAFTING_UNFINISHED -> "Pisanie się nie zakończyło, więc ten dokument zawiera części napisane do tego czasu. Sprawdź go przed użyciem."
    UiText.DAEMON_LINE_STREAM_CUT_SHORT -> "Odpowiedź modelu urwała się w połowie, więc może brakować części tego tekstu. Sprawdź go przed użyciem."
    // The number of seconds arrives at position 1 as text.
    UiText.DAEMON_LINE_FIGURES_TAKE_LONGER ->
        "Ta odpowiedź najpierw oblicza liczby z Twoich plików, więc może potrwać do %1\$s sekund."
    UiText.DAEMON_LINE_CHANGE_DOUBTED ->
        "Zmiana jest w Twoim projekcie i się buduje, ale końcowa kontrola wątpi, czy robi wszystko, o co chodziło w Twojej prośbie. Przejrzyj zmiany, zanim na nich polegasz."
    UiText.DAEMON_LINE_CHANGE_CHECK_UNFINISHED ->
        "Zmiana jest w Twoim projekcie, ale jej końcowa kontrola się nie zakończyła. Przejrzyj zmiany, zanim na nich polegasz."
    UiText.DAEMON_LINE_EVERYTHING_ASKED_FOR_THERE -> "Jest wszystko, o co prosisz"
    UiText.DAEMON_LINE_MORE_MATERIAL_THAN_FITS -> "Materiału jest więcej, niż zmieści tekst; zostawiamy najmocniejsze"
    UiText.DAEMON_LINE_MATCHING_POINTS_TO_SOURCES -> "Dopasowujemy każdą tezę do źródła, które ją potwierdza"
    UiText.DAEMON_LINE_DROPPING_UNBACKED_POINTS -> "Usuwamy tezy, których źródła nie potwierdzają"
    UiText.DAEMON_LINE_NOTHING_SPECIFIC_ASKED -> "Poza samym tekstem nie proszono o nic konkretnego"
    UiText.DAEMON_LINE_POLISHING -> "Szlifujemy sformułowania"
    UiText.DAEMON_LINE_POLISH_SKIPPED -> "Końcowe szlifowanie się nie wykonało; tekst zostaje bez zmian"
    UiText.DAEMON_LINE_POLISH_NOTHING_NEEDED -> "Szlifowanie nie było potrzebne"
    UiText.DAEMON_LINE_FACT_REPAIR_SCANNING -> "Sprawdzamy szkic pod kątem zmyślonych szczegółów"
    UiText.DAEMON_LINE_FACT_REPAIR_SKIPPED -> "Sprawdzenie zmyślonych szczegółów się nie wykonało; szkic zostaje bez zmian"
    UiText.DAEMON_LINE_FACT_REPAIR_FIGURES_KEPT ->
        "Znaleziono poprawki, ale ich nie zastosowano, bo zmieniały liczby obliczone w kodzie; szkic pozostaje bez zmian"
    UiText.DAEMON_LINE_FACT_REPAIR_NOTHING_FOUND -> "Nie znaleziono zmyślonych szczegółów"
    UiText.DAEMON_LINE_FACT_REPAIR_UNPLACED ->
        "Znaleziono zmyślone szczegóły, których nie udało się poprawić na miejscu; oznaczono je do końcowych kontroli"
    UiText.DAEMON_LINE_SCHOLARLY_SEARCH_UNAVAILABLE -> "Wyszukiwanie artykułów naukowych jest teraz niedostępne; kontynuujemy ze źródłami z sieci"
    UiText.DAEMON_LINE_THEME_PASS_SKIPPED -> "Analiza tematu nie została wykonana; szkic zostaje bez zmian"
    UiText.DAEMON_LINE_POINTS_TO_CHECK_LISTED -> "Punkty do sprawdzenia są wymienione pod odpowiedzią"
    UiText.DAEMON_LINE_RUN_PAUSED_SERVICE_BUSY ->
        "Mamy teraz bardzo duże obciążenie, więc praca jest wstrzymana. Wszystko jest zachowane — kontynuuj później."
    UiText.DAEMON_LINE_EDITING_PASS_NOT_APPLIED -> "Nie udało się zastosować redakcji. Dokument jest dostarczony w pierwotnej wersji."
    UiText.DAEMON_LINE_SOME_SECTIONS_NOT_EDITED -> "Niektórych sekcji nie udało się zredagować, więc są dostarczone jako szkic."
    UiText.DAEMON_LINE_RESEARCH_UNAVAILABLE_CONTINUING -> "Badanie było niedostępne. Kontynuujemy z już zebranymi informacjami."
    UiText.DAEMON_LINE_RESEARCH_NO_FINDINGS -> "Badanie niczego nie znalazło. Kontynuujemy z dostępnym kontekstem."
    UiText.DAEMON_LINE_REQUIREMENTS_NOT_LISTED -> "Nie udało się wypisać wymagań po kolei, więc wynik nie został sprawdzony względem każdego z nich."
    UiText.DAEMON_LINE_REVIEW_OF_PLAN_ONLY -> "Ta recenzja ocenia plan; brak dowodów z wdrożenia."
    UiText.DAEMON_LINE_EVALUATION_OF_PLAN_ONLY -> "Ta ocena dotyczy planu; brak dowodów z wdrożenia."
    UiText.DAEMON_LINE_REVIEW_FEEDBACK_UNAVAILABLE -> "Uwagi z recenzji są niedostępne. Oceniamy dostępną pracę."
    UiText.DAEMON_LINE_ADVISORY_EVALUATION_UNSCORED -> "Ocena doradcza nie ma wiarygodnego wyniku liczbowego. Jej pisemne wnioski zostały zachowane."
    UiText.DAEMON_LINE_EVALUATION_SCORE_LOST -> "Nie udało się odzyskać wyniku oceny. Praca jest dostarczona z pisemną oceną, bez wyniku."
    UiText.DAEMON_LINE_PLAN_EVALUATION_CONCERNS ->
        "Ocena planu wykazała zastrzeżenia. Pozostają one doradcze, dopóki nie będzie można sprawdzić wdrożenia."
    UiText.DAEMON_LINE_BACKUP_MODEL_USED -> "Jeden z modeli działał wolno lub był niedostępny, więc część tej pracy wykonał model zapasowy."
    UiText.DAEMON_LINE_EARLIER_RESULT_GONE -> "Wcześniejszego wyniku, do którego się odwołujesz, nie ma już w tym czacie, więc powstaje od nowa na podstawie Twojej pierwotnej prośby."
    UiText.DAEMON_LINE_PICTURE_READ_REDUCED -> "Bardzo duży obraz został odczytany w zmniejszonym rozmiarze, więc drobne szczegóły mogły zostać pominięte."
    UiText.DAEMON_LINE_PICTURE_DESCRIPTION_CUT -> "Tekst załączonego obrazu lub zeskanowanej strony został odczytany w całości, ale nasz opis reszty został skrócony, więc część, która nie jest tekstem, mogła zostać pominięta."
    UiText.DAEMON_LINE_MATERIAL_TOO_LARGE -> "Plik, do którego się odwołujesz, jest za duży, by go tu odczytać, więc powstało to bez niego."
    UiText.DAEMON_LINE_ANSWER_SEARCH_UNAVAILABLE -> "Nie udało się przygotować wyszukiwania w sieci dla tej odpowiedzi, więc została napisana bez źródeł internetowych."
    UiText.DAEMON_LINE_RESEARCH_DECLINED -> "Na Twoją prośbę nie szukano w sieci, więc stwierdzenia o świecie nie zostały tu sprawdzone w źródłach i mogą być nieaktualne lub błędne."
    UiText.DAEMON_LINE_RESEARCH_DECLINED_AS_READ -> "Twoja wiadomość wyglądała na prośbę, by nie szukać w sieci, więc stwierdzenia o świecie nie zostały tu sprawdzone w źródłach i mogą być nieaktualne lub błędne. Jeśli chcesz wyszukiwania, po prostu napisz."
    // Position 2 comes before position 1: the sentence names the requested speed first and the
    // speed used second, while the caller still passes the used speed first. Both sit in „…” and
    // stay in the nominative.
    UiText.DAEMON_LINE_RESEARCH_SPEED_NOT_IN_PLAN ->
        "Szybkość „%2\$s” jest dostępna od planu Plus, więc to zadanie wykonano w trybie „%1\$s”."
    UiText.DAEMON_LINE_LENGTH_TAKES_LONGER ->
        "Tekst o żądanej długości pisze się dłużej, niż zwykle przy tej szybkości, więc to zlecenie dostaje więcej czasu, a wyświetlany czas jest aktualizowany."
    UiText.DAEMON_LINE_LENGTH_PAST_ONE_RUN ->
        "Żądana długość przekracza to, co jedno zlecenie może napisać w swoim czasie, więc dokument jest tak długi, jak pozwala ten czas, i wskazuje, czego nie zdołał objąć."
    UiText.DAEMON_LINE_QUIZ_RECOMMENDATION_UNAVAILABLE -> "Niektóre pytania nie mają rekomendacji. Ich sprawdzone odpowiedzi do wyboru są nadal dostępne."
    UiText.DAEMON_LINE_REVISION_UNCHANGED -> "Dokument wrócił bez zmian: prośba o zmianę nie została wykonana."
    UiText.DAEMON_LINE_REVISION_LANGUAGE_INCOMPLETE -> "Część dokumentu może nadal być w języku oryginału."
    UiText.DAEMON_LINE_REVISION_RECEIVED_WORDS -> "Część odpowiedzi powtarza słowa drugiej strony tak, jakby były Twoje."
    UiText.DAEMON_LINE_REVISION_COUNT_CUT -> "Poprawka została skrócona do żądanej liczby."
    UiText.DAEMON_LINE_REVISION_PIECES_KEPT -> "Części pominięte w poprawce zachowano bez zmian."
    UiText.DAEMON_LINE_REVISION_PIECE_LEFT_OUT -> "Pominięto jedną część, bo kontrola znalazła w niej problem."
    UiText.DAEMON_LINE_REVISION_COUNT_UNMET -> "Poprawka może nie odpowiadać żądanej liczbie."
    UiText.DAEMON_LINE_REVISION_LENGTH_CUT -> "Poprawka została skrócona do żądanej długości."
    UiText.DAEMON_LINE_LENGTH_CEILING_CUT -> "Dokument został skrócony do żądanej długości."
    UiText.DAEMON_LINE_SENTENCE_COUNT_CUT -> "Dokument został skrócony do żądanej liczby zdań."
    UiText.DAEMON_LINE_REMEDIATION_UNRECOVERED -> "Nie udało się odzyskać instrukcji automatycznej naprawy. Praca i pisemna ocena zostały zachowane do przejrzenia."
    UiText.DAEMON_LINE_QUIZ_UNAVAILABLE -> "Nie udało się przygotować pytań doprecyzowujących do tej prośby, więc praca toczy się dalej na podstawie samej prośby."
    // The FOLLOW_UP_ lines share the opening 'Nie zdążyliśmy … odnieść Twojej wiadomości do tego
    // czatu' and differ only in how the message was then treated. A new interpretation should use
    // the same opening.
    UiText.DAEMON_LINE_FOLLOW_UP_TAKEN_AS_POINTED -> "Nie zdążyliśmy w pełni odnieść Twojej wiadomości do tego czatu, więc uznaliśmy, że dotyczy wcześniejszego wyniku, do którego się odwołuje."
    UiText.DAEMON_LINE_FOLLOW_UP_WITH_NEW_FILES -> "Nie zdążyliśmy odnieść Twojej wiadomości do tego czatu, więc wykonaliśmy ją tak, jak jest napisana, z przesłanymi przez Ciebie plikami."
    UiText.DAEMON_LINE_FOLLOW_UP_AS_QUESTION -> "Nie zdążyliśmy odnieść Twojej wiadomości do tego czatu, więc odpowiedzieliśmy na nią, opierając się na ostatnim wyniku tego czatu."
    UiText.DAEMON_LINE_FOLLOW_UP_AS_MORE_ITEMS -> "Nie zdążyliśmy odnieść Twojej wiadomości do tego czatu, więc uznaliśmy ją za prośbę o kolejne pozycje z listy w ostatniej odpowiedzi."
    UiText.DAEMON_LINE_FOLLOW_UP_AS_EDIT -> "Nie zdążyliśmy odnieść Twojej wiadomości do tego czatu, więc uznaliśmy ją za zmianę ostatniego dokumentu w tym czacie."
    UiText.DAEMON_LINE_FOLLOW_UP_AS_NEW_REQUEST -> "Nie zdążyliśmy odnieść Twojej wiadomości do tego czatu, więc wykonaliśmy ją jako nową prośbę, opierając się na ostatnim wyniku tego czatu."
    UiText.DAEMON_LINE_FOLLOW_UP_AS_WRITTEN -> "Nie zdążyliśmy odnieść Twojej wiadomości do tego czatu, więc wykonaliśmy ją tak, jak jest napisana."
    UiText.DAEMON_LINE_FINAL_CHECK_UNREAD -> "Nie udało się odczytać końcowego sprawdzenia tego dokumentu. Przejrzyj go, zanim go użyjesz."
    UiText.DAEMON_LINE_DECLINED_OUTSIDE_APP -> "Ta prośba wykracza poza to, co potrafi ta aplikacja."
    // The FAILURE_ texts each say why a stage stopped and what the user can do. Most offer a
    // repeat, while INTERRUPTED and USAGE_EXHAUSTED offer continuing from where work stopped.
    UiText.FAILURE_DISPATCHER_ERROR -> "Na tym etapie coś poszło nie tak. Nic nie zginęło — możesz powtórzyć zlecenie."
    UiText.FAILURE_REFUSAL -> "Tego etapu nie udało się wykonać w ten sposób. Zwykle pomaga przeformułowanie prośby — spróbuj ponownie albo zmień temat."
    UiText.FAILURE_PHASE_CRASH -> "Błąd wewnętrzny zatrzymał ten etap. Możesz powtórzyć zlecenie; szczegóły poniżej."
    UiText.FAILURE_VERIFICATION_REJECTED -> "Weryfikacja nie zatwierdziła wyniku. Uwagi znajdziesz poniżej."
    // The two attempts are stated as literal text, so the wording has to follow whatever retry
    // count applies.
    UiText.FAILURE_RETRY_EXHAUSTED -> "Ten etap nie powiódł się po dwóch próbach, więc praca zatrzymała się tutaj."
    UiText.FAILURE_DEGRADED_QUALITY -> "Jedno ze sprawdzeń wypadło słabiej, niż byśmy chcieli, więc dokończyliśmy pracę — warto zerknąć."
    UiText.FAILURE_DEGRADED_PROVIDER -> "Nasz dostawca AI miał awarię w trakcie pracy. Zachowaliśmy najlepszy szkic wraz z uwagami z weryfikacji."
    UiText.FAILURE_DEGRADED_STEP -> "Jeden etap się nie zakończył, więc wykonano go prościej z tego, co już było, a praca doszła do wyniku. Warto rzucić okiem."
    UiText.FAILURE_CONTENT_BUDGET -> "Twój dokument jest napisany i gotowy do czytania. Redakcja się nie zakończyła, więc szkic nie ma końcowego szlifu."
    UiText.FAILURE_PLAN_GROUNDING -> "Plan odwoływał się do plików niezgodnych ze strukturą projektu, nawet po ponownej próbie, więc zatrzymaliśmy się przed wprowadzeniem zmian."
    UiText.FAILURE_POST_PHASE_SYNC -> "Po jednym z etapów zacięła się synchronizacja w tle — sama praca jest zapisana i trwa dalej."
    UiText.FAILURE_TIMEOUT -> "Ten etap trwał zbyt długo i został zatrzymany. Możesz powtórzyć zlecenie."
    UiText.FAILURE_ABORTED -> "Praca została zatrzymana."
    // It promises that continuing resumes where the work stopped, unlike FAILURE_TIMEOUT and
    // FAILURE_PHASE_CRASH, which offer a repeat of the request.
    UiText.FAILURE_INTERRUPTED -> "Aktualizacja usługi przerwała tę pracę. Nic nie zginęło — kontynuuj, aby wrócić do miejsca, w którym się zatrzymała."
    UiText.FAILURE_USAGE_EXHAUSTED -> "Limit na ten okres się wyczerpał, więc praca jest wstrzymana. Wszystko jest zachowane — kontynuuj po odnowieniu limitu lub zmianie planu."
    // The DAEMON_COUNT_ lines put their numbers after a colon or in 'X z Y' form, so the nouns
    // never agree with the counts. Each placeholder is %N$d and needs an integer.
    UiText.DAEMON_COUNT_READING_SUPPLIED_PASSAGES -> "Czytamy fragmenty z Twoich materiałów: %1\$d"
    UiText.DAEMON_COUNT_FOUND_PAGES -> "Znalezione strony: %1\$d; czytamy je"
    UiText.DAEMON_COUNT_COULD_READ_PAGES -> "Udało się przeczytać strony: %1\$d z %2\$d"
    UiText.DAEMON_COUNT_FOUND_PAPERS -> "Znalezione artykuły naukowe w otwartym dostępie: %1\$d"
    UiText.DAEMON_COUNT_KEPT_FINDINGS -> "Zachowane przydatne ustalenia: %1\$d"
    UiText.DAEMON_COUNT_SEARCHES_FAILED -> "Wyszukiwania bez odpowiedzi: %1\$d z %2\$d, więc zakres jest węższy niż planowano"
    UiText.DAEMON_COUNT_SET_ASIDE_FINDINGS -> "Odłożone ustalenia, których stron nie dało się przeczytać: %1\$d"
    UiText.DAEMON_COUNT_LEFT_OUT_UNBACKED_POINTS -> "Pominięte tezy, których źródła nie potwierdzają: %1\$d"
    UiText.DAEMON_COUNT_POINTS_BACKED -> "Tezy potwierdzone źródłem: %1\$d z %2\$d"
    // Reader number and total, e.g. 'Czytelnik 2 z 3 czyta szkic'.
    UiText.DAEMON_COUNT_READER_READING -> "Czytelnik %1\$d z %2\$d czyta szkic"
    UiText.DAEMON_COUNT_READERS_FINISHED -> "Czytelnicy, którzy skończyli: %1\$d z %2\$d"
    UiText.DAEMON_COUNT_REQUESTED_ITEMS_PRESENT -> "Uwzględnione z tego, o co prosisz: %1\$d z %2\$d"
    // Three integers: the confirmed count, the total, and the unconfirmed count after the
    // semicolon.
    UiText.DAEMON_COUNT_REQUESTED_ITEMS_PARTLY_CONFIRMED -> "Potwierdzone z tego, o co prosisz: %1\$d z %2\$d; niepotwierdzone: %3\$d"
    UiText.DAEMON_COUNT_REQUESTED_ITEMS_MISSING -> "Wciąż brakuje tego, o co prosisz: %1\$d"
    UiText.DAEMON_COUNT_NOTHING_MISSING_SOME_UNCONFIRMED -> "Niczego, o co prosisz, nie brakuje; niepotwierdzone: %1\$d"
    UiText.DAEMON_COUNT_POLISH_CLEANUPS -> "Drobne poprawki: %1\$d"
    UiText.DAEMON_COUNT_FACT_REPAIR_CORRECTED -> "Poprawione zmyślone szczegóły: %1\$d"
    UiText.DAEMON_COUNT_CITATIONS_REPOINTED -> "Usunięte linki do stron, których badanie nigdy nie czytało: %1\$d"
    UiText.DAEMON_COUNT_REVISION_KEPT_CITATIONS -> "Zachowano wcześniejszą wersję tam, gdzie poprawka gubiła linki do źródeł: %1\$d"
    // The round number in parentheses fits 'runda 2' and 'runda 10' alike, without agreement.
    UiText.DAEMON_COUNT_REDRAFT_PASS -> "Czytelnicy poprosili o kolejną rundę — poprawiam szkic (runda %1\$d)"
    UiText.DAEMON_COUNT_ANSWERED_WITH_DEFAULTS -> "Pytania z sugerowaną odpowiedzią: %1\$d"
    // The count of requests ahead comes before a promise to start as soon as one finishes.
    UiText.DAEMON_COUNT_WAITING_FOR_CAPACITY -> "Prośby przed Twoją: %1\$d; Twoja ruszy, gdy tylko jedna się skończy"
    UiText.DAEMON_COUNT_REMOVED_LINKS_NOT_FOUND -> "Usunięte linki, których nie zwróciło wyszukiwanie w internecie: %1\$d"
    UiText.DAEMON_COUNT_REMOVED_REFERENCES_NOT_FOUND -> "Usunięte odwołania do źródeł, których wyszukiwanie dla tej odpowiedzi nie znalazło: %1\$d"
    UiText.DAEMON_COUNT_REMOVED_LINKS_UNREAD -> "Usunięte linki do stron, których nie udało nam się odczytać: %1\$d"
    UiText.DAEMON_COUNT_REMOVED_PHONES_UNSOURCED -> "Usunięte numery telefonów, których nie podaje żadne źródło tej odpowiedzi: %1\$d"
    UiText.DAEMON_COUNT_REMOVED_EMAILS_UNSOURCED -> "Usunięte adresy e-mail, których nie podaje żadne źródło tej odpowiedzi: %1\$d"
    UiText.SETTINGS_PROFILE -> "Profil i personalizacja"
    // The value at position 1 is the subject of 'ma odpowiadać', which carries no gender ending.
    UiText.SETTINGS_PROFILE_HINT -> "Twoje imię, miejsce zamieszkania i sposób, w jaki %1\$s ma odpowiadać"
    UiText.SETTINGS_NOTIFICATIONS -> "Powiadomienia"
    UiText.SETTINGS_NOTIFY_FINISHED -> "Informacje o prośbach"
    UiText.SETTINGS_NOTIFY_FINISHED_HINT -> "Powiadomienie, gdy odpowiedź jest gotowa lub czeka pytanie, kiedy aplikacja działa w tle."
    UiText.SETTINGS_ADVANCED -> "Zaawansowane"
    // It lists the contents of the Advanced section and quotes COMPOSER_CHOOSE_COMMAND, so both
    // must follow those labels.
    UiText.SETTINGS_ADVANCED_HINT -> "Menu „Wybierz, co zrobić”, obrazy, wprowadzanie głosowe, klucz szyfrowania"
    UiText.SETTINGS_ABOUT_HINT -> "Prywatność, warunki, pomoc i wersja aplikacji"
    // It is built from two + pieces. The name at position 1 is the subject of the third-person
    // podaje, which has no gender ending.
    UiText.ABOUT_NOT_PROFESSIONAL_ADVICE ->
        "%1\$s podaje ogólne informacje, a nie profesjonalne porady. Decyzje dotyczące zdrowia, " +
            "leków, sytuacji prawnej lub pieniędzy skonsultuj z wykwalifikowanym specjalistą."
    UiText.PROFILE_ABOUT_YOU -> "O Tobie"
    UiText.PROFILE_OPTIONAL_HINT ->
        "Wszystko tutaj jest opcjonalne. %1\$s używa tego przy każdej prośbie: list podpisany " +
            "Twoim imieniem, odpowiedzi dla Twojego miasta."
    UiText.PROFILE_FIRST_NAME -> "Imię"
    UiText.PROFILE_LAST_NAME -> "Nazwisko"
    UiText.PROFILE_CITY -> "Miasto"
    UiText.PROFILE_OCCUPATION -> "Czym się zajmujesz"
    UiText.PROFILE_CUSTOMIZE -> "Personalizacja"
    // powinna is feminine, so the name at position 1 is treated as grammatically feminine.
    // PROFILE_MEMORIES_EMPTY, MEMORY_NOTICE_BODY, MEMORY_CLEAR_BODY, MEMORY_FULL and
    // MEMORY_CHAT_OFF_BODY follow the same gender, so a masculine name would need every one of
    // those verbs changed.
    UiText.PROFILE_KNOW_ABOUT_YOU -> "Co %1\$s powinna o Tobie wiedzieć?"
    UiText.PROFILE_HOW_TO_REPLY -> "Jak %1\$s ma odpowiadać?"
    UiText.PROFILE_DEFAULT_REPLY_LANGUAGE -> "Domyślny język odpowiedzi"
    UiText.PROFILE_MEMORY -> "Pamięć"
    // może carries no gender ending, unlike the past-tense verbs in the memory strings that
    // follow.
    UiText.PROFILE_MEMORY_HINT ->
        "Gdy jest włączona, %1\$s może zapamiętywać fakty z Twoich czatów na potrzeby kolejnych próśb."
    UiText.PROFILE_MEMORY_MANAGE -> "Wyświetl i usuń wspomnienia"
    UiText.PROFILE_MEMORIES_TITLE -> "Wspomnienia"
    // zapamiętała is the feminine past tense, matching PROFILE_KNOW_ABOUT_YOU.
    UiText.PROFILE_MEMORIES_EMPTY -> "%1\$s jeszcze niczego nie zapamiętała."
    UiText.PROFILE_SAVE_FAILED ->
        "Nie udało się zapisać profilu. Twoje zmiany nadal tu są; spróbuj ponownie."
    UiText.MEMORY_NOTICE_TITLE -> "Pamięć jest włączona"
    UiText.MEMORY_NOTICE_BODY ->
        "%1\$s zapamiętuje to, co mówisz o sobie i jak chcesz, żeby coś było zrobione, " +
            "Twoimi słowami, i korzysta z tego w kolejnych czatach. Poproś w czacie, żeby " +
            "coś zapomniała. Aby zobaczyć lub usunąć wspomnienia albo wyłączyć pamięć, " +
            "otwórz Ustawienia, a potem Profil i personalizacja."
    UiText.MEMORIES_HINT ->
        "Co %1\$s wie o Tobie z Twoich czatów, Twoimi słowami. Korzysta z tego przy " +
            "kolejnych prośbach, dopóki pamięć jest włączona. Aby coś zostało zapomniane, " +
            "usuń to tutaj albo poproś o to w czacie."
    // The user's own words go inside „…”, quoted exactly as remembered.
    UiText.MEMORY_YOU_SAID -> "Twoje słowa: „%1\$s”"
    UiText.MEMORY_OPEN_CHAT -> "Otwórz czat"
    UiText.MEMORY_FROM_DELETED_CHAT -> "Z usuniętego czatu"
    UiText.MEMORY_DELETE -> "Usuń wspomnienie"
    UiText.MEMORY_CLEAR_ALL -> "Usuń wszystko"
    UiText.MEMORY_CLEAR_TITLE -> "Usunąć wszystkie wspomnienia?"
    UiText.MEMORY_CLEAR_BODY ->
        "%1\$s zapomni wszystko, co o Tobie pamiętała. Tego nie można cofnąć."
    // mogła is feminine and agrees with the other memory strings.
    UiText.MEMORY_FULL ->
        "Pamięć jest pełna. Usuń kilka wspomnień, aby %1\$s mogła zapamiętać coś nowego."
    UiText.MEMORY_DELETE_FAILED -> "Nie udało się usunąć wspomnienia. Spróbuj ponownie."
    UiText.MEMORY_CHAT_OFF -> "Nie zapamiętuj tego czatu"
    UiText.MEMORY_CHAT_OFF_TITLE -> "Nie zapamiętywać tego czatu?"
    UiText.MEMORY_CHAT_OFF_BODY ->
        "%1\$s nie zachowa z tego czatu niczego nowego, a to, co z niego zapamiętała, " +
            "zostanie teraz usunięte."
    UiText.MEMORY_CHAT_OFF_CONFIRM -> "Nie zapamiętuj"
    UiText.MEMORY_CHAT_OFF_FAILED ->
        "Nie udało się zmienić ustawienia pamięci czatu. Spróbuj ponownie."
    UiText.PRIVACY_MEMORY_TITLE -> "Pamięć"
    // It names the profile screen 'Profil i personalizacja', the exact SETTINGS_PROFILE label. It
    // also says deleting a chat keeps that chat's memories, which holds only for memory and is not
    // covered in PRIVACY_KEEP_BODY.
    UiText.PRIVACY_MEMORY_BODY ->
        "Gdy pamięć jest włączona, fakty, które podajesz o sobie w czatach, i to, jak " +
            "chcesz, żeby coś było zrobione, są przechowywane Twoimi słowami i czatem, z " +
            "którego pochodzą. Są przechowywane w postaci zaszyfrowanej i przekazywane AI " +
            "wraz z Twoimi kolejnymi prośbami.\n\nNic nie jest przechowywane z Twoich " +
            "plików ani z odpowiedzi AI, ani z czatu, który ustawisz jako niezapamiętywany. " +
            "Poproś w czacie, żeby coś zostało zapomniane, a zostanie usunięte.\n\nGdy " +
            "pamięć jest wyłączona, nic nowego nie jest przechowywane ani przekazywane AI; " +
            "to, co już przechowano, zostaje, dopóki tego nie usuniesz. Usunięcie czatu " +
            "zachowuje jego wspomnienia. Usuwaj je pojedynczo lub wszystkie naraz w " +
            "Profil i personalizacja; usunięcie konta usuwa je wszystkie."
    UiText.SYSTEM_OPEN_SETTINGS -> "Otwórz Ustawienia"
    UiText.SYSTEM_OPEN_WIFI_SETTINGS -> "Otwórz ustawienia Wi-Fi"
    // The SYSTEM_GATE_ texts use the app name at position 1 twice, once in the explanation and
    // once in the instruction naming the system toggle.
    UiText.SYSTEM_GATE_CAMERA ->
        "%1\$s potrzebuje aparatu, żeby zeskanować kod. W Ustawieniach włącz " +
            "Aparat dla %1\$s."
    UiText.SYSTEM_GATE_LOCAL_NETWORK ->
        "Jeśli %1\$s nie ma zgody na korzystanie z sieci lokalnej, nie znajdzie " +
            "Twojego komputera. W Ustawieniach włącz Sieć lokalną dla %1\$s."
    // It names the permission screens in Polish, Uprawnienia and Urządzenia w pobliżu, as the user
    // will see them in system settings.
    UiText.SYSTEM_GATE_NEARBY_DEVICES ->
        "%1\$s nie ma zgody na szukanie Twojego komputera w tej sieci. W Ustawieniach " +
            "otwórz Uprawnienia i zezwól %1\$s na Urządzenia w pobliżu."
    UiText.SYSTEM_GATE_WIFI_OFF ->
        "Wi-Fi jest wyłączone. Włącz je i połącz się z siecią, w której jest Twój komputer."
    UiText.DESKTOP_LINK_NOT_FOUND_TITLE -> "Nie znaleziono jeszcze komputera"
    // The value at position 1 is what the user opens on the computer.
    UiText.DESKTOP_LINK_CHECK_COMPUTER ->
        "Na komputerze: otwórz %1\$s. Jeśli w oknie jest komunikat, zrób to, co w nim napisano."
    UiText.DESKTOP_LINK_CHECK_SAME_WIFI ->
        "Ta sama sieć Wi-Fi: telefon i komputer muszą być w tej samej sieci, nie w sieci dla gości."
    // Znaleziono is impersonal and carries no gender, so any name fits position 1.
    UiText.DESKTOP_LINK_COULD_NOT_CONNECT ->
        "Znaleziono %1\$s, ale nie udało się połączyć. Ponawiam próbę."
    // Two positions: 1 is the computer, after Na, and 2 is the program, used in both sentences
    // through positional reuse.
    UiText.DESKTOP_LINK_OUTDATED ->
        "Na %1\$s działa starsza wersja %2\$s, która nie pokazuje kodu parowania. " +
            "Zainstaluj na tym komputerze aktualną wersję %2\$s."
    // 'jest … sparowany' is masculine, matching komputer, so the value at position 1 is treated as
    // a masculine noun.
    UiText.DESKTOP_LINK_NOT_PAIRED ->
        "%1\$s jest w tej sieci, ale nie jest sparowany z tym telefonem. " +
            "Zeskanuj jego kod parowania."
}
