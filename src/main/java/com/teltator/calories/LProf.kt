package com.teltator.calories

/** Текстовые строки экрана «Профиль». */
data class LProf(
    // Общее
    val noName: String,
    val years: (Int) -> String,
    // Секции профиля
    val secGift: String, val secAccount: String, val secGoals: String,
    val secSupport: String, val secActions: String,
    val version: (String) -> String,
    // Строки аккаунта и целей
    val personal: String, val prefs: String, val nutrition: String, val weightGoal: String,
    val history: String, val reminders: String, val rings: String,
    // Строки поддержки и экспорта
    val support: String, val feature: String, val export: String,
    // Юридическое
    val terms: String, val privacy: String,
    // Личные данные
    val nameField: String, val namePlaceholder: String, val birthField: String, val monthField: String,
    val birthDate: String, val genderField: String, val heightRow: String,
    val goalWeight: String, val changeGoal: String, val edit: String,
    // Вид
    val appearance: String, val appearanceSub: String, val appearances: List<String>,
    // Ручной ввод целей
    val calorieGoal: String, val proteinGoal: String, val carbGoal: String, val fatGoal: String,
    val showMicros: String, val hideMicros: String,
    val fiberGoal: String, val sugarGoal: String, val sodiumGoal: String, val autoGoals: String,
    // Напоминание об итогах дня
    val remindEndOfDaySub: String, val notifOffTitle: String, val notifOffText: String,
    val openSettings: String,
    // Цель по весу
    val currentWeight: String, val desiredWeight: String, val paceField: String, val perWeek: (String) -> String,
    val recalc: (Int) -> String, val recalcSub: String, val logWeight: String, val logWeightSub: String,
    // История веса
    val historyEmpty: String, val historyEmptySub: String, val changeSince: (String, String) -> String,
    val leftToGoal: (String) -> String,
    // Напоминания
    val remindersSub: String, val remindOff: String, val remindSlots: List<String>,
    val remindNoteTitle: String, val remindNoteText: String, val remindBlocked: String,
    // Кольца
    val ringsSub: String, val ringNames: List<String>, val ringTexts: List<String>,
    // Экспорт
    val exportSub: String, val exportEmpty: String, val exportColumns: List<String>,
    // Поддержка и подарок
    val supportSub: String, val featureSub: String, val supportSubject: String,
    val featureSubject: String, val noMail: String, val giftEnter: String, val giftEnterSub: String,
)
