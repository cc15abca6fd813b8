package com.teltator.calories

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import java.io.File
import java.util.Calendar
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

// --- Persistence ---------------------------------------------------------
// A tiny JSON-array store backed by SharedPreferences. Photos are written as
// JPEGs under files/meals/ and referenced by path. Goals live in their own key.
//
// Also generates and remembers a stable per-install UUID (`deviceId`), an
// opaque random token created on first use.
class MealStore(private val context: Context) {
    private val prefs = context.getSharedPreferences("meals", Context.MODE_PRIVATE)

    // Stable per-install UUID. Generated on first read, then persisted.
    val deviceId: String by lazy {
        val p = context.getSharedPreferences("device", Context.MODE_PRIVATE)
        // The id lives in its own "device" preferences file, so erase(), which clears only
        // "meals", keeps the same id. The first read creates and stores it; later reads return the
        // stored value.
        p.getString("id", null) ?: UUID.randomUUID().toString().also {
            p.edit().putString("id", it).apply()
        }
    }

    fun load(): List<Meal> {
        val raw = prefs.getString("log", null) ?: return emptyList()
        // Unparseable JSON reads as an empty log, and the next save() then overwrites the stored
        // text.
        val arr = runCatching { JSONArray(raw) }.getOrNull() ?: return emptyList()
        return mutableListOf<Meal>().apply {
            for (i in 0 until arr.length()) {
                // Entries that are not JSON objects are skipped. Missing fields read as 0 or ""
                // and do not drop the meal.
                arr.optJSONObject(i)?.let { o ->
                    fun strs(key: String): List<String> {
                        // A missing array reads as an empty list.
                        val a = o.optJSONArray(key) ?: return emptyList()
                        return (0 until a.length()).map { a.optString(it) }
                    }
                    add(
                        Meal(
                            id = o.optLong("id"),
                            dish = o.optString("dish"),
                            weightG = o.optInt("weight_g"),
                            kcal = o.optInt("kcal"),
                            proteinG = o.optDouble("protein_g", 0.0),
                            fatG = o.optDouble("fat_g", 0.0),
                            carbsG = o.optDouble("carbs_g", 0.0),
                            note = o.optString("note"),
                            healthScore = o.optInt("health_score"),
                            photo = o.optString("photo").ifBlank { null },
                            at = o.optLong("at"),
                            details = o.optString("details"),
                            parts = strs("parts"),
                            question = o.optString("question"),
                            options = strs("options"),
                            choice = o.optString("choice"),
                        )
                    )
                }
            }
        }
    }

    /**
     * Rewrites the whole log under one key, so callers must pass every meal, not just changed
     * ones.
     */
    fun save(meals: List<Meal>) {
        val arr = JSONArray()
        for (m in meals) arr.put(JSONObject().apply {
            put("id", m.id); put("dish", m.dish); put("weight_g", m.weightG)
            put("kcal", m.kcal); put("protein_g", m.proteinG); put("fat_g", m.fatG)
            put("carbs_g", m.carbsG); put("note", m.note); put("health_score", m.healthScore)
            // A null photo is written as "", and load() reads a blank path back as null, so the
            // two stay symmetric.
            put("photo", m.photo ?: ""); put("at", m.at); put("details", m.details)
            put("parts", JSONArray(m.parts)); put("question", m.question)
            put("options", JSONArray(m.options)); put("choice", m.choice)
        })
        // apply() writes asynchronously, and the in-memory preferences update at once.
        prefs.edit().putString("log", arr.toString()).apply()
    }

    fun loadGoals(): Goals {
        val raw = prefs.getString("goals", null) ?: return Goals()
        val o = runCatching { JSONObject(raw) }.getOrNull() ?: return Goals()
        // Keys are checked one at a time, so a partial object keeps defaults for the rest.
        val d = Goals()
        return Goals(
            o.optInt("kcal", d.kcal), o.optInt("protein_g", d.proteinG),
            o.optInt("carbs_g", d.carbsG), o.optInt("fat_g", d.fatG),
            o.optInt("fiber_g", d.fiberG), o.optInt("sugar_g", d.sugarG),
            o.optInt("sodium_mg", d.sodiumMg),
        )
    }

    fun saveGoals(g: Goals) {
        prefs.edit().putString("goals", JSONObject().apply {
            put("kcal", g.kcal); put("protein_g", g.proteinG); put("carbs_g", g.carbsG)
            put("fat_g", g.fatG); put("fiber_g", g.fiberG); put("sugar_g", g.sugarG); put("sodium_mg", g.sodiumMg)
        }.toString()).apply()
    }

    // User profile (age/height/weight/activity and settings).
    fun loadProfile(): Profile {
        val raw = prefs.getString("profile", null) ?: return Profile()
        val o = runCatching { JSONObject(raw) }.getOrNull() ?: return Profile()
        val d = Profile()
        // Each missing key falls back to its Profile default on its own. When "sex" is absent, an
        // old true "male" flag maps to 1; otherwise the default applies.
        return Profile(
            name = o.optString("name", d.name),
            sex = o.optInt("sex", if (o.optBoolean("male", false)) 1 else d.sex), // migrates old male boolean
            birthYear = o.optInt("birth_year", d.birthYear), birthMonth = o.optInt("birth_month", d.birthMonth),
            heightCm = o.optInt("height_cm", d.heightCm),
            weightKg = o.optDouble("weight_kg", d.weightKg), desiredKg = o.optDouble("desired_kg", d.desiredKg),
            activity = o.optInt("activity", d.activity), target = o.optInt("target", d.target),
            paceKgWeek = o.optDouble("pace_kg_week", d.paceKgWeek), onboarded = o.optBoolean("onboarded", d.onboarded),
            lang = o.optString("lang", d.lang),
            diet = o.optInt("diet", d.diet), motive = o.optInt("motive", d.motive), obstacle = o.optInt("obstacle", d.obstacle), rollover = o.optBoolean("rollover", d.rollover), appearance = o.optInt("appearance", d.appearance),
            giftCode = o.optString("gift_code", d.giftCode), giftPartner = o.optString("gift_partner", d.giftPartner), giftUntil = o.optLong("gift_until", d.giftUntil),
            reminders = o.optJSONArray("reminders")?.let { a -> List(a.length()) { a.optInt(it) } } ?: d.reminders,
        )
    }

    fun saveProfile(p: Profile) {
        prefs.edit().putString("profile", JSONObject().apply {
            put("name", p.name)
            put("sex", p.sex); put("birth_year", p.birthYear); put("birth_month", p.birthMonth); put("height_cm", p.heightCm)
            put("weight_kg", p.weightKg); put("desired_kg", p.desiredKg); put("activity", p.activity)
            put("target", p.target); put("pace_kg_week", p.paceKgWeek); put("onboarded", p.onboarded)
            put("lang", p.lang)
            put("diet", p.diet); put("motive", p.motive); put("obstacle", p.obstacle); put("rollover", p.rollover); put("appearance", p.appearance)
            put("gift_code", p.giftCode); put("gift_partner", p.giftPartner); put("gift_until", p.giftUntil)
            put("reminders", JSONArray(p.reminders))
        }.toString()).apply()
    }

    // Weight check-in history, kept in the same store as meals.
    fun loadWeights(): List<WeighIn> {
        val raw = prefs.getString("weights", null) ?: return emptyList()
        val arr = runCatching { JSONArray(raw) }.getOrNull() ?: return emptyList()
        return mutableListOf<WeighIn>().apply {
            // A missing "kg" reads as NaN, which is optDouble's no-value result, while a missing
            // "at" reads as 0.
            for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { add(WeighIn(it.optLong("at"), it.optDouble("kg"))) }
        }
    }

    fun saveWeights(ws: List<WeighIn>) {
        val arr = JSONArray()
        for (w in ws) arr.put(JSONObject().apply { put("at", w.at); put("kg", w.kg) })
        prefs.edit().putString("weights", arr.toString()).apply()
    }

    /**
     * The file is named after the meal id, so saving again for the same id overwrites the earlier
     * JPEG. Quality is 80 on a 0–100 scale.
     */
    fun savePhoto(id: Long, bitmap: Bitmap): String {
        val dir = File(context.filesDir, "meals").apply { mkdirs() }
        val f = File(dir, "$id.jpg")
        f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return f.absolutePath
    }

    /**
     * A null path does nothing.
     */
    fun deletePhoto(path: String?) { path?.let { File(it).delete() } }

    // Erase everything: all meals, photos, goals, profile and weights.
    fun erase() {
        // Removes every saved photo. Stored paths in meals become stale, so the preferences are
        // cleared next as well.
        File(context.filesDir, "meals").deleteRecursively()
        prefs.edit().clear().apply()
    }
}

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
    var cursor = if (today in days) today else today - DAY_MS
    var count = 0
    while (startOfDay(cursor) in days) {
        count++; cursor = startOfDay(cursor) - DAY_MS    // шаг на сутки; startOfDay держит полночь
    }
    return count
}
