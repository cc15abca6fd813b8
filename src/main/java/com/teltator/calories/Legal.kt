/*
 * Builds the privacy policy and the terms of use as LegalDoc values in the interface language.
 * Each public builder pairs a title read from l.prof with a section list chosen by a private when
 * over l.lang. That keeps the title and the sections in the same language. A section is a
 * heading-to-body Pair, and lists keep display order. For example, privacyDoc(l) with l.lang ==
 * Lang.DE yields l.prof.privacy plus six German pairs, starting with "Alles bleibt auf dem
 * Telefon".
 */
package com.teltator.calories

// === Правовые тексты ==========================================================

/** Куда писать по поводу данных, возврата или оспаривания. */
const val SupportMail = "support@calories.example"

/** Текст на языке интерфейса. */
fun privacyDoc(l: L) = LegalDoc(l.prof.privacy, privacySections(l.lang))
/**
 * Works like privacyDoc, but takes the title from l.prof.terms and the sections from
 * termsSections. Nothing is cached, so each call builds a new list for the language current at
 * that moment.
 */
fun termsDoc(l: L) = LegalDoc(l.prof.terms, termsSections(l.lang))

/**
 * Returns six heading-to-body pairs for every language, in the same topic order: local storage,
 * what is sent out, no tracking, gift codes, deletion, contact. Since the when has no else branch,
 * adding a Lang entry means adding a branch here and in termsSections, or neither expression will
 * compile. These are fixed strings, and nothing ties them to what the app really stores or sends.
 * Any change in that behaviour has to be written into all four languages by hand.
 */
private fun privacySections(lang: Lang): List<Pair<String, String>> = when (lang) {
    // Russian texts. Each pair is heading first, then body. The last body interpolates
    // SupportMail, and because it is a const the address is fixed at compile time.
    Lang.RU -> listOf(
        "Всё лежит на телефоне" to
            "Дневник, снимки блюд, цели и данные о себе хранятся в памяти приложения. Аккаунта нет, на наши серверы эти данные не уходят и с другими устройствами не синхронизируются.",
        "Что уходит наружу" to
            "Чтобы посчитать калории, снимок отправляется сервису распознавания, а полученное описание блюда — сервису расчёта. Передаётся только само фото и текст описания: ни имени, ни веса, ни дневника в запросе нет.",
        "Мы вас не считаем" to
            "В приложении нет рекламы, трекеров и аналитики. Мы не знаем, сколько у нас пользователей и что именно вы едите.",
        "Подарочный код" to
            "Код проверяется прямо на телефоне, по контрольной сумме, без обращения к сети. Он никуда не отправляется, и партнёр не узнаёт, что вы им воспользовались.",
        "Удаление" to
            "Кнопка «Удалить все данные» в профиле стирает дневник, фото и настройки безвозвратно. Удаление приложения делает то же самое.",
        "Вопросы" to
            "Пишите на $SupportMail — отвечаем на том же языке, на котором написали.")
    // English counterpart of the Russian branch, pair for pair at the same positions. A section
    // added or reordered in one language should be mirrored in the other three so the translations
    // stay aligned.
    Lang.EN -> listOf(
        "Everything stays on the phone" to
            "The diary, meal photos, goals and body data live in the app's own storage. There is no account, nothing is uploaded to our servers and nothing syncs to other devices.",
        "What does leave the phone" to
            "To count calories the photo is sent to a vision service, and the resulting description of the dish goes to a calculation service. Only the photo and that text are sent — no name, no weight, no diary.",
        "We do not count you" to
            "There are no ads, trackers or analytics in the app. We do not know how many users we have or what you eat.",
        "Gift codes" to
            "A code is verified on the phone itself, by checksum, without any network call. It is never sent anywhere, and the partner does not learn that you used it.",
        "Deleting your data" to
            "«Erase all data» in the profile wipes the diary, photos and settings for good. Uninstalling the app does the same.",
        "Questions" to
            "Write to $SupportMail — we reply in the language you write in.")
    // German branch. It addresses the reader informally ("du"), and its final pair is written on
    // one line. It also interpolates SupportMail in the contact section.
    Lang.DE -> listOf(
        "Alles bleibt auf dem Telefon" to
            "Tagebuch, Fotos, Ziele und Körperdaten liegen im Speicher der App. Es gibt kein Konto, nichts geht an unsere Server und nichts wird mit anderen Geräten synchronisiert.",
        "Was das Telefon verlässt" to
            "Für die Berechnung geht das Foto an einen Bilderkennungsdienst und die daraus entstandene Beschreibung an einen Rechendienst. Übertragen werden nur Foto und Text — kein Name, kein Gewicht, kein Tagebuch.",
        "Wir zählen dich nicht" to
            "In der App gibt es keine Werbung, keine Tracker und keine Analyse. Wir wissen weder, wie viele Nutzer wir haben, noch was du isst.",
        "Geschenkcodes" to
            "Der Code wird per Prüfsumme direkt auf dem Telefon geprüft, ganz ohne Netz. Er wird nirgendwohin geschickt, und der Partner erfährt nicht, dass du ihn eingelöst hast.",
        "Daten löschen" to
            "„Alle Daten löschen“ im Profil entfernt Tagebuch, Fotos und Einstellungen endgültig. Die App zu deinstallieren bewirkt dasselbe.",
        "Fragen" to "Schreib an $SupportMail — wir antworten in deiner Sprache.")
    // Spanish branch. It uses the informal "tú", like the German one, and a semicolon in place of
    // the dash before the reply promise. The six topics keep the same order.
    Lang.ES -> listOf(
        "Todo se queda en el teléfono" to
            "El diario, las fotos, los objetivos y tus datos corporales viven en el almacenamiento de la app. No hay cuenta, nada sube a nuestros servidores y nada se sincroniza con otros dispositivos.",
        "Lo que sí sale del teléfono" to
            "Para contar las calorías, la foto se envía a un servicio de visión y la descripción resultante a un servicio de cálculo. Solo se envían la foto y ese texto: ni nombre, ni peso, ni diario.",
        "No te contamos" to
            "La app no tiene anuncios, rastreadores ni analítica. No sabemos cuántos usuarios tenemos ni qué comes.",
        "Códigos de regalo" to
            "El código se comprueba en el propio teléfono, por suma de control, sin usar la red. No se envía a ninguna parte y el socio no se entera de que lo has usado.",
        "Borrar los datos" to
            "«Borrar todos los datos» en el perfil elimina el diario, las fotos y los ajustes para siempre. Desinstalar la app hace lo mismo.",
        "Dudas" to
            "Escribe a $SupportMail; respondemos en el idioma en que nos escribas.")
}

/**
 * Returns five heading-to-body pairs per language, in a shared order: what the app does, not
 * medical advice, liability, gift codes, changes. The 10–20% error figure appears in every
 * language's first section, so a change to that number has to be made in all four. Unlike the
 * privacy texts, no section here interpolates SupportMail.
 */
private fun termsSections(lang: Lang): List<Pair<String, String>> = when (lang) {
    // Russian terms. The health section lists the conditions for which nutrition targets should
    // come from a doctor. The other branches repeat the same list.
    Lang.RU -> listOf(
        "Что делает приложение" to
            "Оценивает калорийность и состав блюда по фотографии. Это именно оценка: вес порции и состав определяются по внешнему виду, и ошибка в 10–20% — обычное дело.",
        "Это не медицина" to
            "Приложение не ставит диагнозов и не назначает лечения. При беременности, диабете, болезнях почек и печени, расстройствах пищевого поведения нормы питания должен назначать врач.",
        "Ответственность" to
            "Вы пользуетесь приложением на свой риск. Мы не отвечаем за решения, принятые по его подсчётам, и не гарантируем, что распознавание сработает на любом снимке.",
        "Подарочные коды" to
            "Код даёт партнёрский доступ на указанный в нём срок. Он не является платёжным средством, не обменивается на деньги и может быть отозван при перепродаже.",
        "Изменения" to
            "Условия могут меняться вместе с приложением. Действующая редакция всегда лежит здесь, в профиле.")
    // English terms, matching the Russian sections one to one. The gift-code section says access
    // lasts for the period encoded in the code. That wording matches the German and Spanish
    // versions.
    Lang.EN -> listOf(
        "What the app does" to
            "It estimates the calories and macros of a dish from a photo. It is an estimate: portion weight and ingredients are judged by appearance, and being off by 10–20% is normal.",
        "This is not medicine" to
            "The app does not diagnose and does not prescribe. During pregnancy, with diabetes, kidney or liver disease or an eating disorder, nutrition targets should be set by a doctor.",
        "Liability" to
            "You use the app at your own risk. We are not responsible for decisions made from its numbers and do not guarantee that recognition works on every photo.",
        "Gift codes" to
            "A code grants partner access for the period encoded in it. It is not a payment instrument, cannot be exchanged for money and may be revoked if resold.",
        "Changes" to
            "These terms change together with the app. The current version always lives here, in the profile.")
    // German terms, again in the informal "du" form. The last section says the current version
    // always lives in the profile.
    Lang.DE -> listOf(
        "Was die App macht" to
            "Sie schätzt Kalorien und Nährwerte eines Gerichts anhand eines Fotos. Das ist eine Schätzung: Portionsgewicht und Zutaten werden nach Aussehen beurteilt, 10–20% Abweichung sind normal.",
        "Das ist keine Medizin" to
            "Die App stellt keine Diagnosen und verordnet nichts. In der Schwangerschaft, bei Diabetes, Nieren- oder Lebererkrankungen und Essstörungen gehören Ernährungsziele in ärztliche Hand.",
        "Haftung" to
            "Du nutzt die App auf eigenes Risiko. Für Entscheidungen auf Basis ihrer Zahlen haften wir nicht, und wir garantieren nicht, dass die Erkennung bei jedem Foto funktioniert.",
        "Geschenkcodes" to
            "Ein Code gewährt Partnerzugang für den darin kodierten Zeitraum. Er ist kein Zahlungsmittel, wird nicht in Geld getauscht und kann beim Weiterverkauf gesperrt werden.",
        "Änderungen" to
            "Diese Bedingungen ändern sich mit der App. Die gültige Fassung steht immer hier im Profil.")
    // Spanish terms, the fifth and final branch set. Keep their section count and order equal to
    // the other languages when editing.
    Lang.ES -> listOf(
        "Qué hace la app" to
            "Estima las calorías y los macros de un plato a partir de una foto. Es una estimación: el peso de la ración y los ingredientes se juzgan por el aspecto, y fallar un 10–20% es normal.",
        "Esto no es medicina" to
            "La app no diagnostica ni prescribe. En el embarazo, con diabetes, enfermedad renal o hepática o un trastorno alimentario, los objetivos los debe fijar un médico.",
        "Responsabilidad" to
            "Usas la app bajo tu propio riesgo. No respondemos por las decisiones tomadas con sus cifras ni garantizamos que el reconocimiento funcione con cualquier foto.",
        "Códigos de regalo" to
            "El código da acceso de socio durante el periodo que lleva codificado. No es un medio de pago, no se cambia por dinero y puede revocarse si se revende.",
        "Cambios" to
            "Estas condiciones cambian junto con la app. La versión vigente está siempre aquí, en el perfil.")
}
