/*
 * Holds the app's interface text for Russian and English and the helpers that format numbers,
 * dates and plural forms inside that text. Each table is an L built purely by position: a string's
 * meaning comes only from its slot in L, LOnb or LProf, so the two tables must list their entries
 * in the same order. Lambda slots take numbers or preformatted values and call formatNumber and
 * pluralRu at render time. strings maps a Lang to its table. LocalL and LocalLang carry the active
 * table and language through a Compose tree, and the date and number helpers take the Lang
 * separately.
 */
package com.teltator.calories

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Russian table. Every argument is matched to L's parameters by position, so inserting or dropping
 * one entry shifts the meaning of everything after it. Some strings end or begin with a space,
 * such as "Сбросить " and " — реальная цель…". These are prefix and suffix pieces joined around a
 * value, so the spaces are part of the text. The same wording can appear in several slots, for
 * example "Подарочный код"; each slot is read independently, so editing one copy leaves the others
 * unchanged. Nouns next to numbers, such as years, weeks and months, go through pluralRu.
 */
val Ru = L(
    Lang.RU,

    // ── Onboarding ────────────────────────────────────────────────────
    LOnb(
        "Выберите язык",
        "На нём будет и приложение, и названия блюд.",
        "Выберите пол",
        "Это нужно, чтобы точнее посчитать норму.",
        "Мужской", "Женский", "Другой",
        "Сколько тренировок в неделю?",
        "По этому калибруется ваш план.",
        "Изредка", "Несколько раз в неделю",
        "Почти каждый день", "Сделано, чтобы вы не сорвались",
        "Ваш вес",
        "1-й месяц", "обычная диета",
        "6-й месяц", "80% тех, кто считает калории по фото, удерживают результат и через полгода",
        "Рост и вес",
        "Это учитывается при расчёте дневной нормы.",
        "Рост", "Вес",
        "Когда вы родились?",
        "Это учитывается при расчёте дневной нормы.",
        listOf("январь", "февраль", "март", "апрель", "май", "июнь",
            "июль", "август", "сентябрь", "октябрь", "ноябрь", "декабрь"),
        "Какая у вас цель?",
        "От неё зависит дневная норма калорий.",
        "Похудеть", "Держать вес", "Набрать",
        "Какой вес вы хотите?",
        "Похудеть до", "Набрать до",
        "С дневником по фото результат вдвое заметнее",
        "Без дневника",
        "С дневником",
        "Одно фото вместо ручного ввода — и записи не бросаются на третий день",
        "Сбросить ",
        " — реальная цель. Это совсем не тяжело!",
        "Набрать ",
        " — реальная цель. Это совсем не тяжело!",
        "90% тех, кто ведёт дневник по фото, замечают изменения уже в первый месяц — и вес не возвращается.",
        "Придерживаетесь ли вы диеты?",
        "От этого зависит, как разложить норму на белки, жиры и углеводы.",
        listOf("Ем всё подряд", "Простая еда без полуфабрикатов", "Средиземноморская",
            "Мяса почти нет", "Рыба вместо мяса", "Вегетарианство", "Веганство", "Мало углеводов"),
        "Чего вы хотите добиться?",
        listOf("Питаться и жить здоровее", "Больше сил и лучше настроение",
            "Не бросать и держаться плана", "Нравиться себе в зеркале"),
        "Что мешает достичь цели?",
        listOf("Не хватает постоянства", "Вредные привычки в еде",
            "Никто не поддерживает", "Нет времени", "Не знаю, что готовить"),
        "Как быстро хотите прийти к цели?",
        "Похудение в неделю",
        "Набор в неделю",
        "Медленно", "Оптимально", "Быстро",
        "Вы придёте к цели за ",
        "",
        "Медленный темп — мягкая норма и меньше шансов сорваться.",
        "Оптимальный темп: заметный результат без жёстких ограничений.",
        "Быстрый темп требует заметного дефицита и строгой дисциплины.",
        { "Дневная норма: $it ккал" },
        "Переносить лишние калории на следующий день?",
        { "Перенесём не больше $it ккал" },
        "Вчера",
        "Сегодня",
        "Осталось",
        "Подарочный код",
        "Код выдают наши партнёры вместе с БАДами. Шаг можно пропустить.",
        "Например, SHT-4KD7-92",
        "Применить",
        { p -> "Код принят: партнёр $p" },
        { d -> "Партнёрский доступ на $d дней" },
        "Такого кода нет — проверьте написание",
        "Код с упаковки, вида SHT-4KD7-92. Регистр и дефисы не важны.",
        "Спасибо за доверие!",
        "Теперь настроим приложение под вас…",
        "Пообещайте себе",
        "Я обещаю себе сбросить ",
        "Я обещаю себе набрать ",
        "Я обещаю себе удержать вес",
        { w -> " к $w" },
        "Я буду снимать еду, есть осознанно и не искать себе оправданий.",
        "Нажмите и держите",
        "Обещание дано",
        "Это первый шаг к цели.",
        "Пора собрать ваш план!",
        "Осталось посчитать норму.",
        "Всё готово",
        "Настраиваем приложение под вас",
        listOf("Применяем формулу BMR…",
            "Учитываем вашу активность…",
            "Оцениваем метаболический возраст…",
            "Балансируем белки, жиры и углеводы…"),
        "Дневная норма для вас",
        listOf("Калории", "Углеводы", "Белки", "Жиры", "Полезность блюд"),
        { weight, date -> "Похудеть на $weight к $date" },
        { weight, date -> "Набрать $weight к $date" },
        "Держать вес",
        "Следуйте плану — и жир уйдёт.",
        "Следуйте плану — и вес пойдёт вверх.",
        "Следуйте плану — и вес останется на месте.",
        "Прогноз",
        "Сейчас",
        { w -> "Цель\n$w" },
        "Ваша дневная норма",
        "Её можно поменять в любой момент",
        "Как прийти к цели:",
        listOf("Снимайте еду — каждое блюдо в дневнике",
            "Держитесь дневной нормы калорий",
            "Следите за балансом белков, жиров и углеводов",
            "Смотрите аналитику раз в неделю"),
    ),

    // ── Profile ───────────────────────────────────────────────────────
    LProf(
        "Добавьте имя",
        { "$it ${pluralRu(it, "год", "года", "лет")}" },
        "Подарочный код",
        "Аккаунт",
        "Цели и отслеживание",
        "Поддержка и право",
        "Действия",
        { "ВЕРСИЯ $it" },
        "Личные данные",
        "Настройки",
        "Нормы калорий и БЖУ",
        "Цель и текущий вес",
        "История веса",
        "Напоминания",
        "Что значат кольца",
        "Написать в поддержку",
        "Предложить функцию",
        "Выгрузить дневник",
        "Условия использования",
        "Политика конфиденциальности",
        "Имя",
        "Как к вам обращаться",
        "Год рождения",
        "Месяц рождения",
        "Дата рождения",
        "Пол",
        "Рост",
        "Целевой вес",
        "Изменить цель",
        "Изменить",
        "Оформление",
        "Светлое, тёмное или как в системе",
        listOf("Как в системе", "Светлое", "Тёмное"),
        "Норма калорий",
        "Норма белков",
        "Норма углеводов",
        "Норма жиров",
        "Показать микронутриенты",
        "Скрыть микронутриенты",
        "Норма клетчатки",
        "Норма сахара",
        "Норма натрия",
        "Рассчитать нормы",
        "Одно напоминание вечером — внесёте всё разом",
        "Уведомления для «Калорий» выключены",
        "Включить их можно только в настройках телефона",
        "Открыть настройки",
        "Текущий вес",
        "Желаемый вес",
        "Темп",
        { it -> "$it в неделю" },
        { kcal -> "Пересчитать нормы: $kcal ккал" },
        "Заменит калории и БЖУ расчётом по новым данным",
        "Записать вес",
        "Попадёт в историю сегодняшним днём",
        "Взвешиваний пока нет",
        "Запишите вес — на графике будет видно движение",
        { delta, date -> "$delta с $date" },
        { it -> "До цели $it" },
        "Приложение напомнит снять еду",
        "Выключено",
        listOf("Завтрак", "Обед", "Перекус", "Ужин", "Итог дня"),
        "Не забудьте снять еду",
        "Одно фото — и калории посчитаются сами",
        "Разрешите уведомления в настройках телефона",
        "Кольцо вокруг числа в календаре показывает, чем закончился день",
        listOf("Зелёное", "Жёлтое", "Красное", "Пунктирное"),
        listOf(
            "В норме: не вышли за дневную цель больше чем на 100 ккал.",
            "Перебор на 100–199 ккал сверх дневной нормы.",
            "Перебор на 200 ккал и больше.",
            "В этот день ничего не снято — считать нечего.",
        ),
        "Файл CSV для Excel или Google Таблиц",
        "Дневник пуст — выгружать нечего",
        listOf("Дата", "Время", "Блюдо", "Вес, г", "Ккал", "Белки", "Жиры", "Углеводы", "Полезность"),
        "Ответим на почту",
        "Расскажите, чего не хватает",
        "Калории: вопрос",
        "Калории: предложение",
        "На телефоне нет почтового приложения",
        "Ввести подарочный код",
        "Код выдают партнёры вместе с БАДами",
    ),

    // ── Common ────────────────────────────────────────────────────────
    "Калории",
    "Продолжить",
    "Начать",
    "Назад",
    "Готово",
    "Сохранить",
    "Отмена",
    "Выбрать",
    "Да",
    "Нет",
    "Пропустить",

    // ── Units ─────────────────────────────────────────────────────────
    "ккал",
    "г",
    "кг",
    "см",
    "Белки",
    "Углеводы",
    "Жиры",

    { "$it ккал" },
    { "$it г" },
    { "$it мг" },
    { "${formatNumber(it, Lang.RU)} кг" },
    { "$it см" },
    // Weeks below nine are shown as weeks, longer spans as months.
    { weeks ->
        if (weeks < 9) {
            "$weeks ${pluralRu(weeks, "неделю", "недели", "недель")}"
        } else {
            // Spans of nine weeks or more are shown in months: the week count is divided by 4.345
            // and rounded to the nearest whole number. For example, 9 weeks gives 2.07, shown as
            // "2 месяца", and 26 weeks gives 5.98, shown as "6 месяцев". pluralRu then picks the
            // form.
            val months = (weeks / 4.345).roundToInt().coerceAtLeast(1)
            "$months ${pluralRu(months, "месяц", "месяца", "месяцев")}"
        }
    },

    // ── Date strip ────────────────────────────────────────────────────
    "Моя цель",
    "Выбрать дату",
    "Раньше",
    "Позже",

    // ── Diary home ────────────────────────────────────────────────────
    "Калорий осталось",
    "Калорий сверх нормы",
    { "+$it перенесено со вчера" },
    "Недавно съедено",
    "Здесь пока пусто",
    "Снимите тарелку — калории и БЖУ посчитаются сами",
    listOf("П", "В", "С", "Ч", "П", "С", "В"),

    // ── Stats ─────────────────────────────────────────────────────────
    "Аналитика",
    "В среднем за день",
    { "Цель — $it ккал" },
    "Последние 7 дней",
    "Дней с записями",
    "Приёмов за неделю",
    { "порция ≈ $it г" },

    // ── Recognition verdict ───────────────────────────────────────────
    "Калории",
    "Из чего складывается",
    "Полезность",
    "По фото не видно",
    "Выберите вариант — пересчитаю",
    { "Считал как «$it». Не то — выберите другое" },
    "Другое",
    "Свой ответ",
    "Пересчитать",
    "Удалить",

    // ── Recognition ───────────────────────────────────────────────────
    "Считаю калории",
    "Обычно занимает несколько секунд",
    "Не получилось",
    "Попробовать снова",

    // ── Add food ──────────────────────────────────────────────────────
    "Добавить еду",
    "Сделать снимок",
    "Наведите камеру на тарелку",
    "Из галереи",
    "Выберите готовое фото",
    "Моя цель",
    "Калорий в день",
    "Задать вручную",
    "Белки, углеводы, жиры",
    "Белки, г",
    "Углеводы, г",
    "Жиры, г",
    "Рассчитать по себе",

    // ── Profile ───────────────────────────────────────────────────────
    listOf("Женский", "Мужской", "Другой"),
    "Год рождения",
    "Рост, см",
    "Вес, кг",
    { "Возраст — $it" },
    "Активность",
    listOf("Мало", "Средне", "Много", "Спорт"),
    "Цель",
    listOf("Похудеть", "Держать", "Набрать"),
    { "Взять расчёт: $it ккал" },
    { p, c, f -> "Формула Миффлина—Сан Жеора: $p г белка, $c г углеводов, $f г жиров" },

    "Меньше",
    "Больше",
    "Дневник",
    "Профиль",
    "Язык",
    "Ваши данные",
    "Подарочный код",
    "Кода нет — можно ввести код партнёра",
    { "Код $it активирован" },
    { "Партнёрский доступ до $it" },
    "Партнёрский доступ без срока",

    // ── Settings screen ───────────────────────────────────────────────
    "Статистика",
    "Всего блюд",
    "Дней с записями",
    "Дней подряд",
    "Чего хотите добиться",
    "Что мешает",
    "Питание",
    "Переносить лишние калории",
    "Включено",
    "Выключено",
    "Пройти настройку заново",
    "Пересчитать план с нуля",
    "Удалить все данные",
    "Дневник, фото и настройки",
    "Удалить",
    "Удалить дневник, фото и настройки? Отменить будет нельзя.",
    "Калорий съедено",
    "Калорий сожжено",
)

/**
 * English table, which must keep exactly the same slot order as Ru because both go into the same
 * positional L constructor. English plurals use a simple equals-one check instead of pluralRu. As
 * a result, 1 gives "year old" or "week", while every other value, including 0, gives the plural.
 * The weekday letters start on Monday, matching the Russian list.
 */
val En = L(
    Lang.EN,

    // ── Onboarding ────────────────────────────────────────────────────
    LOnb(
        "Choose your language",
        "Both the app and the dish names will use it.",
        "Choose your sex",
        "It makes the daily target more accurate.",
        "Male", "Female", "Other",
        "How many workouts a week?",
        "Your plan is calibrated by this.",
        "Once in a while", "A few times a week",
        "Almost every day", "Built so you don't give up",
        "Your weight",
        "Month 1", "usual diet",
        "Month 6", "80% of those who count calories by photo keep the result six months later",
        "Height and weight",
        "Both go into your daily target.",
        "Height", "Weight",
        "When were you born?",
        "It goes into your daily target.",
        listOf("January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"),
        "What is your goal?",
        "Your daily calories depend on it.",
        "Lose weight", "Maintain weight", "Gain weight",
        "What weight do you want?",
        "Lose down to", "Gain up to",
        "A photo diary doubles the result",
        "No diary", "With diary",
        "One photo instead of typing — and the log doesn't die on day three",
        "Losing ", " is a realistic goal. Nothing scary about it!",
        "Gaining ", " is a realistic goal. Nothing scary about it!",
        "90% of people who keep a photo diary see changes in the first month — and keep them.",
        "Do you follow a specific diet?",
        "It decides how your target splits into protein, fat and carbs.",
        listOf("I eat everything", "Whole food, no ready meals", "Mediterranean",
            "Meat only now and then", "Fish instead of meat", "Vegetarian", "Vegan", "Low-carb"),
        "What would you like to accomplish?",
        listOf("Eat and live healthier", "Boost my energy and mood",
            "Stay motivated and consistent", "Feel better about my body"),
        "What's stopping you from reaching your goal?",
        listOf("Lack of consistency", "Unhealthy eating habits",
            "No support around me", "Busy schedule", "No idea what to cook"),
        "How fast do you want to get there?",
        "Weight loss per week", "Weight gain per week",
        "Slow", "Optimal", "Fast",
        "You will reach the goal in ", "",
        "A slow pace means a gentle target and fewer chances to give up.",
        "Optimal pace: a visible result without harsh limits.",
        "A fast pace needs a serious deficit and strict discipline.",
        { "Daily target: $it kcal" },
        "Roll over extra calories to the next day?",
        { "We'll roll over up to $it kcal" },
        "Yesterday",
        "Today",
        "Cals left",
        "Gift code",
        "Our partners hand it out together with supplements. You can skip this step.",
        "For example, SHT-4KD7-92",
        "Apply",
        { p -> "Code accepted: partner $p" },
        { d -> "Partner access for $d days" },
        "No such code — check the spelling",
        "The code from the pack, like SHT-4KD7-92. Case and dashes don't matter.",
        "Thank you for trusting us!",
        "Now let's tune the app for you…",
        "Commit to your goal",
        "I commit to losing ",
        "I commit to gaining ",
        "I commit to holding my weight",
        { w -> " by $w" },
        "I will photograph my meals, eat with intention and hold myself accountable.",
        "Tap and hold to commit",
        "Committed",
        "This is the first step toward my goal.",
        "Time to build your plan!",
        "Only the numbers left.",
        "All done",
        "Setting everything up for you",
        listOf("Applying the BMR formula…", "Accounting for your activity…",
            "Estimating your metabolic age…", "Balancing protein, fat and carbs…"),
        "Daily recommendation for",
        listOf("Calories", "Carbs", "Protein", "Fats", "Health score"),
        { weight, date -> "Lose $weight by $date" },
        { weight, date -> "Gain $weight by $date" },
        "Maintain your weight",
        "Follow this plan to lose fat.",
        "Follow this plan to gain weight.",
        "Follow this plan to hold your weight.",
        "Projected progress",
        "Now",
        { w -> "Goal\n$w" },
        "Your daily recommendation",
        "You can edit this anytime",
        "How to reach your goal:",
        listOf("Photograph your food — every dish in the diary",
            "Stay inside your daily calorie target",
            "Keep protein, fat and carbs in balance",
            "Check the analytics once a week"),
    ),

    // ── Profile ───────────────────────────────────────────────────────
    LProf(
        "Add your name",
        { "$it ${if (it == 1) "year old" else "years old"}" },
        "Gift code",
        "Account",
        "Goals & tracking",
        "Support & legal",
        "Account actions",
        { "VERSION $it" },
        "Personal details",
        "Preferences",
        "Calorie and macro goals",
        "Goal & current weight",
        "Weight history",
        "Tracking reminders",
        "Ring colors explained",
        "Support email",
        "Request a feature",
        "Export your diary",
        "Terms and conditions",
        "Privacy policy",
        "Name",
        "What should we call you",
        "Birth year",
        "Birth month",
        "Date of birth",
        "Gender",
        "Height",
        "Goal weight",
        "Change goal",
        "Edit",
        "Appearance",
        "Light, dark or system",
        listOf("System", "Light", "Dark"),
        "Calorie goal",
        "Protein goal",
        "Carb goal",
        "Fat goal",
        "View micronutrients",
        "Hide micronutrients",
        "Fiber goal",
        "Sugar goal",
        "Sodium goal",
        "Auto generate goals",
        "One evening nudge — log everything at once",
        "Notifications are disabled for Calories",
        "They can only be turned back on in system settings",
        "Open settings",
        "Current weight",
        "Target weight",
        "Pace",
        { it -> "$it per week" },
        { kcal -> "Recalculate goals: $kcal kcal" },
        "Replaces calories and macros with a fresh calculation",
        "Log weight",
        "Goes into history under today's date",
        "No weigh-ins yet",
        "Log your weight and the chart will show the trend",
        { delta, date -> "$delta since $date" },
        { it -> "$it to target" },
        "We'll remind you to snap your food",
        "Off",
        listOf("Breakfast", "Lunch", "Snack", "Dinner", "End of day"),
        "Don't forget to snap your food",
        "One photo and the calories count themselves",
        "Allow notifications in your phone settings",
        "The ring around a date in the calendar shows how that day ended",
        listOf("Green", "Yellow", "Red", "Dotted"),
        listOf(
            "On target: no more than 100 kcal over your daily goal.",
            "100–199 kcal over your daily goal.",
            "200 kcal or more over your daily goal.",
            "Nothing was logged that day — there is nothing to count.",
        ),
        "A CSV file for Excel or Google Sheets",
        "The diary is empty — nothing to export",
        listOf("Date", "Time", "Dish", "Weight, g", "Kcal", "Protein", "Fat", "Carbs", "Health"),
        "We reply by email",
        "Tell us what's missing",
        "Calories: question",
        "Calories: feature request",
        "No email app on this phone",
        "Enter a gift code",
        "Partners hand out codes with their supplements",
    ),

    // ── Common ────────────────────────────────────────────────────────
    "Calories",
    "Continue",
    "Start",
    "Back",
    "Done",
    "Save",
    "Cancel",
    "Select",
    "Yes",
    "No",
    "Skip",

    // ── Units ─────────────────────────────────────────────────────────
    "kcal",
    "g",
    "kg",
    "cm",
    "Protein",
    "Carbs",
    "Fat",

    { "$it kcal" },
    { "$it g" },
    { "$it mg" },
    { "${formatNumber(it, Lang.EN)} kg" },
    { "$it cm" },
    { weeks ->
        if (weeks < 9) {
            "$weeks ${if (weeks == 1) "week" else "weeks"}"
        } else {
            // This is the same month conversion as the Russian table. For example, 13 weeks /
            // 4.345 = 2.99, which rounds to 3 and shows "3 months". Exactly 1 takes the singular.
            val months = (weeks / 4.345).roundToInt().coerceAtLeast(1)
            "$months ${if (months == 1) "month" else "months"}"
        }
    },

    // ── Date strip ────────────────────────────────────────────────────
    "My goal",
    "Pick a date",
    "Earlier",
    "Later",

    // ── Diary home ────────────────────────────────────────────────────
    "Calories left",
    "Calories over",
    { "+$it rolled over from yesterday" },
    "Recently eaten",
    "Nothing here yet",
    "Snap your plate — calories and macros are counted for you",
    listOf("M", "T", "W", "T", "F", "S", "S"),

    // ── Stats ─────────────────────────────────────────────────────────
    "Analytics",
    "Daily average",
    { "Goal — $it kcal" },
    "Last 7 days",
    "Days logged",
    "Meals this week",
    { "portion ≈ $it g" },

    // ── Recognition verdict ───────────────────────────────────────────
    "Calories",
    "What it adds up from",
    "Health score",
    "Not visible in the photo",
    "Pick an option and I'll recount",
    { "Counted as “$it”. Wrong? Pick another one" },
    "Other",
    "Your answer",
    "Recount",
    "Delete",

    // ── Recognition ───────────────────────────────────────────────────
    "Counting calories",
    "Usually takes a few seconds",
    "Didn't work out",
    "Try again",

    // ── Add food ──────────────────────────────────────────────────────
    "Add food",
    "Take a photo",
    "Point the camera at your plate",
    "From gallery",
    "Pick a photo you already have",
    "My goal",
    "Calories per day",
    "Set manually",
    "Protein, carbs, fat",
    "Protein, g",
    "Carbs, g",
    "Fat, g",
    "Calculate for me",

    // ── Profile ───────────────────────────────────────────────────────
    listOf("Female", "Male", "Other"),
    "Birth year",
    "Height, cm",
    "Weight, kg",
    { "Age — $it" },
    "Activity",
    listOf("Low", "Medium", "High", "Athlete"),
    "Goal",
    listOf("Lose", "Maintain", "Gain"),
    { "Apply: $it kcal" },
    { p, c, f -> "Mifflin—St Jeor formula: $p g protein, $c g carbs, $f g fat" },

    "Less",
    "More",
    "Diary",
    "Profile",
    "Language",
    "Your data",
    "Gift code",
    "No code yet — you can enter a partner code",
    { "Code $it is active" },
    { "Partner access until $it" },
    "Partner access with no end date",

    // ── Settings screen ───────────────────────────────────────────────
    "Stats",
    "Meals total",
    "Days logged",
    "Day streak",
    "What you want to achieve",
    "What gets in the way",
    "Diet",
    "Roll over extra calories",
    "On",
    "Off",
    "Run setup again",
    "Rebuild the plan from scratch",
    "Erase all data",
    "Diary, photos and settings",
    "Erase",
    "Erase the diary, photos and settings? This cannot be undone.",
    "Calories eaten",
    "Calories burned",
)

/** Strings for the current interface language. */
val LocalL: ProvidableCompositionLocal<L> = staticCompositionLocalOf { Ru }

/**
 * Both defaults point to Russian, so they agree with LocalL's default Ru when no provider is set.
 * Because the formatters take a Lang separately, a screen gets consistent output only when LocalL
 * and LocalLang are provided together. Both locals are static, so providing a new value recomposes
 * everything under the provider instead of only the places that read it.
 */
val LocalLang: ProvidableCompositionLocal<Lang> = staticCompositionLocalOf { Lang.RU }

/**
 * The when has no else branch, so it compiles only while it covers every Lang value. Adding a
 * language therefore forces a table to be mapped here.
 */
fun strings(lang: Lang): L = when (lang) {
    // Each branch returns a shared top-level table, not a fresh copy, so every caller sees the
    // same L instance for a language.
    Lang.RU -> Ru
    Lang.EN -> En
    Lang.ES -> Es
    Lang.DE -> De
}

/**
 * 750.0 reads as 750, 37.5 reads as 37.5 — but not 62.44000000000001.
 *
 * Every language except English gets a decimal comma.
 */
fun formatNumber(value: Double, lang: Lang): String {
    // Rounds to one decimal by scaling by ten, rounding to an Int and scaling back. For example,
    // 62.44000000000001 becomes 624.4, then 624, then 62.4. roundToInt breaks ties toward positive
    // infinity, throws on NaN, and clamps values beyond the Int range. So very large inputs come
    // out capped rather than as their true value.
    val oneDecimal = (value * 10).roundToInt() / 10.0
    // The nearest whole number to the already-rounded value, used both for the integer check below
    // and as the output when the decimal is zero.
    val whole = oneDecimal.roundToInt()
    // After one-decimal rounding, the gap from the nearest integer is either close to 0 or at
    // least about 0.1, so 0.05 separates them while absorbing floating-point noise. For example,
    // 750.0 gives a gap of 0 and prints "750". For 37.5, whole rounds up to 38, the gap is 0.5,
    // and the decimal branch runs.
    return if (abs(oneDecimal - whole) < 0.05) {
        whole.toString()
    } else {
        // Formatting is pinned to Locale.US so the separator is always a dot; the next line then
        // depends on finding that dot to swap it. Under the device default locale the string might
        // already contain a comma. For example, 37.5 becomes "37.5".
        val formatted = String.format(Locale.US, "%.1f", oneDecimal)
        // Only the decimal dot is replaced, so a minus sign survives. For example, 37.5 reads
        // "37,5" in Russian and "37.5" in English.
        if (lang != Lang.EN) formatted.replace('.', ',') else formatted
    }
}

/** "12 июля" / "July 12". */
fun dayMonth(millis: Long, lang: Lang): String {
    // English puts the month first, as in "July 12", and every other language puts the day first.
    // When the day is in the same pattern, Russian formatting gives the genitive month form, as in
    // "12 июля".
    val pattern = if (lang == Lang.EN) "MMMM d" else "d MMMM"
    // A new SimpleDateFormat is made on each call because that class keeps mutable state and is
    // not thread-safe. DateFormat.format accepts the Long as epoch milliseconds and formats it in
    // the JVM's default time zone.
    return SimpleDateFormat(pattern, lang.locale).format(millis)
}

/** "22:40" / "10:40 PM". */
fun clockTime(millis: Long, lang: Lang): String {
    // English gets a 12-hour clock with an AM/PM marker; all other languages get a zero-padded
    // 24-hour clock. For example, 22:40 shows as "10:40 PM" in English and "22:40" otherwise.
    val pattern = if (lang == Lang.EN) "h:mm a" else "HH:mm"
    // As in dayMonth, the formatter is built per call and uses the language's own locale, so the
    // AM/PM marker and digits follow that locale.
    return SimpleDateFormat(pattern, lang.locale).format(millis)
}

/** "Июль 2026" / "July 2026". */
fun monthYear(millis: Long, lang: Lang): String {
    // "LLLL" is the standalone month form, giving the nominative "июль" instead of the genitive
    // used by dayMonth. In Russian it comes out lowercase.
    val raw = SimpleDateFormat("LLLL yyyy", lang.locale).format(millis)
    // Capitalises only the first character, so "июль 2026" becomes "Июль 2026". English month
    // names already start with a capital, so they pass through unchanged.
    return raw.replaceFirstChar { it.uppercase() }
}

/**
 * Russian plural forms: 1 год, 2 года, 5 лет; 21 год, 22 года, 25 лет; 11 лет.
 */
private fun pluralRu(n: Int, one: String, few: String, many: String): String {
    // Numbers ending in 11 to 14 always take the many form, whatever their last digit. So 11, 12
    // and 14 give "лет", as do 111 and 214.
    val mod100 = n % 100
    // This check must come before the last-digit rule; without it, 11 would match the one branch
    // and 12 the few branch.
    if (mod100 in 11..14) return many
    // Outside the teens, the last digit decides: 21 gives "год", 22 gives "года" and 25 gives
    // "лет". Kotlin's % keeps the sign, so a negative n produces a negative remainder. None of
    // those remainders match 1 to 4, so negative numbers always get the many form.
    return when (n % 10) {
        // Only a last digit of exactly 1 gives the singular form, so 1, 21 and 101 read "год",
        // "неделю" or "месяц".
        1 -> one
        // A last digit of 2, 3 or 4 gives the few form, so 3 weeks reads "3 недели" and 22 months
        // reads "22 месяца".
        2, 3, 4 -> few
        else -> many
    }
}
