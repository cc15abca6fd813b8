package com.teltator.calories

import java.util.Calendar
import org.json.JSONArray

private const val KcalPerKg = 7700.0

// ───────── Производные от Profile ─────────

val Profile.male get() = sex == 1
val Profile.language: Lang get() = if (lang.isBlank()) Lang.ofSystem() else Lang.of(lang)

/** Возраст (10..100) на момент [now] — считается динамически, профиль не переписываем. */
fun Profile.age(now: Long = System.currentTimeMillis()): Int {
    val cal = Calendar.getInstance().apply { timeInMillis = now }
    var a = cal.get(Calendar.YEAR) - birthYear
    // Only the month is compared, not the day, so the birthday counts from the first of its month.
    // MONTH is 0-based, hence the +1.
    if (cal.get(Calendar.MONTH) + 1 < birthMonth) a -= 1
    return a.coerceIn(10, 100)
}

/** Суточная норма, ккал/день (Mifflin-St Jeor × коэффициент активности). */
fun Profile.maintenanceKcal(): Double {
    val s = when (sex) {
        // The value for any other sex is the midpoint of the two: (-161 + 5) / 2 = -78.
        0 -> -161.0; 1 -> 5.0; else -> -78.0
    }
    val bmr = 10.0 * weightKg + 6.25 * heightCm - 5.0 * age() + s
    // Clamping keeps an out-of-range activity from throwing on the list index.
    val factor = listOf(1.2, 1.375, 1.55, 1.725)[activity.coerceIn(0, 3)]
    return bmr * factor
}

/** Белок (г на кг веса) и доля жира в калориях по диете и цели. */
private fun dietSplit(dietIdx: Int, targetIdx: Int): Pair<Double, Double> = when (dietIdx) {
    2 -> 1.7 to 0.35
    3 -> 1.6 to 0.28
    4 -> 1.7 to 0.30
    5 -> 1.5 to 0.28
    6 -> 1.4 to 0.27
    7 -> 2.0 to 0.45
    else -> (if (targetIdx == 2) 2.0 else 1.8) to 0.27
}

/** Полные рекомендованные цели по формуле. */
fun Profile.suggestedGoals(): Goals {
    // Example: a pace of 0.5 kg/week gives 0.5 × 7700 / 7 = 550 kcal per day added to or taken off
    // maintenance.
    val delta = (paceKgWeek.coerceIn(0.1, 1.5) * KcalPerKg / 7.0)
    val base = when (target) {
        0 -> maintenanceKcal() - delta
        2 -> maintenanceKcal() + delta
        else -> maintenanceKcal()
    }
    val kcal = base.toInt().coerceIn(1200, 6000)
    val (p, f) = dietSplit(diet, target)
    val protein = (weightKg * p).toInt()
    val fat = (kcal * f / 9).toInt()
    // Protein and fat can use up the whole kcal budget, so carbs are floored at 0 instead of going
    // negative.
    val carbs = ((kcal - protein * 4 - fat * 9) / 4).coerceAtLeast(0)
    // Example: at 2000 kcal the two derived fields are 2000 × 14 / 1000 = 28 and 2000 / 40 = 50.
    return Goals(kcal, protein, carbs, fat, kcal * 14 / 1000, kcal / 40, 2300)
}

/**
 * Недобор вчерашней цели (до 200 ккал), который можно добавить к сегодняшней. Вчера в плюс «авансом»
 * не добавляем. Только если за вчера вообще что-то добавлял, иначе недобор вышел бы весь дневной лимит.
 */
fun rolloverKcal(goalKcal: Int, eatenYesterday: Int, hadYesterday: Boolean): Int {
    if (!hadYesterday) return 0
    // Example: goal 2000 and 1900 eaten gives 100; 1500 eaten is capped at 200.
    return (goalKcal - eatenYesterday).coerceIn(0, 200)
}

/** ~недель до цели веса (0, если цель — держать или уже достигнута). */
fun Profile.weeksToGoal(): Int {
    val diff = kotlin.math.abs(weightKg - desiredKg)
    if (diff < 0.1 || target == 1) return 0
    // Example: 5 kg at 0.5 kg/week gives 10 weeks. The 0.1 floor avoids dividing by zero.
    return kotlin.math.ceil(diff / paceKgWeek.coerceAtLeast(0.1)).toInt()
}

// ───────── JSON helpers ─────────

internal fun JSONArray?.strings(): List<String> =
    if (this == null) emptyList() else (0 until length()).map { optString(it) }

// ───────── Дни ─────────

/** 00:00 местного дня, к которому относится момент [millis]. */
fun startOfDay(millis: Long): Long = Calendar.getInstance().run {
    timeInMillis = millis; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0); timeInMillis
}

fun List<Meal>.onDay(day: Long) = filter { startOfDay(it.at) == day }

/**
 * Отметка дня в календаре: в цели, если съел в пределах 100 ккал сверху.
 * Ниже цели — ок; на 100–200 над — предупреждение; больше — перебор.
 * Нет ни одной записи — день пуст, отметки нет.
 */
fun List<Meal>.markOf(day: Long, goalKcal: Int): DayMark {
    val meals = onDay(day)
    if (meals.isEmpty()) return DayMark.Empty
    val diff = meals.sumOf { it.kcal } - goalKcal
    return when (diff) {
        in Int.MIN_VALUE until 100 -> DayMark.OnTarget
        in 100 until 200 -> DayMark.Slight
        else -> DayMark.Over
    }
}

/** Добавить/обновить вес за день: по одной записи на сутки, новые сначала. */
fun List<WeighIn>.withWeighIn(entry: WeighIn): List<WeighIn> =
    (filter { startOfDay(it.at) != startOfDay(entry.at) } + entry).sortedByDescending { it.at }

// ───────── Серия дней ─────────

/** Сколько дней подряд есть хоть одна еда; считает от сегодня, либо от вчера, если сегодня пусто. */
fun List<Meal>.streak(today: Long): Int {
    val days = map { startOfDay(it.at) }.toSet()
    if (days.isEmpty()) return 0
    // today must already be a startOfDay value, or this check never matches.
    var cursor = if (today in days) today else today - 86_400_000L
    var count = 0
    while (startOfDay(cursor) in days) {
        count++; cursor = startOfDay(cursor) - 86_400_000L    // шаг на сутки; startOfDay держит полночь
    }
    return count
}
