package com.teltator.calories

// Strings shown during onboarding.
data class LOnb(
    // language step
    val langTitle: String, val langSub: String,
    // sex step
    val sexTitle: String, val sexSub: String, val male: String, val female: String,
    val otherSex: String,
    // workouts step
    val workoutsTitle: String, val workoutsSub: String,
    val workoutsRareSub: String, val workoutsSomeSub: String, val workoutsOftenSub: String,
    // chart step
    val chartTitle: String, val chartWeight: String,
    val chartMonth1: String, val chartDiet: String, val chartMonth6: String,
    val chartNote: String,
    // body step
    val bodyTitle: String, val bodySub: String, val heightCap: String, val weightCap: String,
    // birth-date step
    val birthTitle: String, val birthSub: String,
    // month names
    val months: List<String>,
    // weight-goal step
    val goalTitle: String, val goalSub: String,
    val goalLose: String, val goalKeep: String, val goalGain: String,
    // desired-weight step
    val desiredTitle: String,
    val desiredLoseTo: String,
    val desiredGainTo: String,
    // comparison step
    val compareTitle: String,
    val compareWithout: String, val compareWith: String, val compareNote: String,
    // realistic-goal step
    val realisticLosePrefix: String, val realisticLoseSuffix: String,
    val realisticGainPrefix: String, val realisticGainSuffix: String,
    val realisticNote: String,
    // diet test
    val dietTitle: String, val dietSub: String, val diets: List<String>,
    // psychology steps
    val motiveTitle: String, val motives: List<String>,
    val obstacleTitle: String, val obstacles: List<String>,
    // pace step
    val paceTitle: String, val paceLoseWeek: String, val paceGainWeek: String,
    val paceSlow: String, val paceOptimal: String, val paceFast: String,
    val paceReachPrefix: String, val paceReachSuffix: String,
    val paceSlowNote: String, val paceOptimalNote: String, val paceFastNote: String,
    val paceDaily: (Int) -> String,
    // rollover step
    val rolloverTitle: String, val rolloverSub: (Int) -> String,
    val rolloverYesterday: String, val rolloverToday: String, val rolloverLeft: String,
    // gift-code step
    val giftTitle: String, val giftSub: String, val giftPlaceholder: String, val giftApply: String,
    val giftAccepted: (String) -> String, val giftBonus: (Int) -> String,
    val giftWrong: String, val giftHint: String,
    // thanks step
    val thanksTitle: String, val thanksSub: String,
    // commitment step
    val commitTitle: String,
    val commitLosePrefix: String, val commitGainPrefix: String, val commitKeep: String,
    val commitBy: (String) -> String,
    val commitTail: String,
    val commitHold: String,
    val commitDone: String, val commitDoneSub: String,
    // all-set screen
    val allDoneTitle: String, val allDoneSub: String, val allDoneBadge: String,
    // setup screen
    val setupTitle: String, val setupSteps: List<String>,
    val setupCard: String, val setupItems: List<String>,
    // plan step
    val planLose: (String, String) -> String,
    val planGain: (String, String) -> String,
    val planKeep: String,
    val planSubLose: String, val planSubGain: String, val planSubKeep: String,
    val planForecast: String, val planNow: String,
    val planGoalLabel: (String) -> String,
    val planDaily: String, val planEditable: String, val planHow: String,
    val planHowItems: List<String>,
)
