package com.teltator.calories

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kotlinx.coroutines.delay

// Steps that only mean something when the weight is to change.
private val weightSteps = setOf(Step.Desired, Step.Realistic, Step.Pace)

// Pace choices, kg a week: slow, optimal, fast.
private val paces = listOf(0.25, 0.5, 1.0)

/**
 * The setup flow, one Step at a time in Step's order. Every choice goes to onProfile at once;
 * onFinish comes from the last step's start button.
 */
@Composable
fun OnboardingScreen(profile: Profile, onProfile: (Profile) -> Unit, onFinish: () -> Unit) {
    val l = LocalL.current
    val o = l.onb
    val lang = LocalLang.current
    var step by remember { mutableStateOf(Step.Lang) }
    // Keeping the weight skips its steps, going forward and back.
    val steps = Step.entries.filter { profile.target != 1 || it !in weightSteps }
    val at = steps.indexOf(step)
    var committed by remember { mutableStateOf(false) }
    val diff = l.kgOf(abs(profile.weightKg - profile.desiredKg))
    val byDate = dayMonth(System.currentTimeMillis() + profile.weeksToGoal() * 7 * DAY_MS, lang)
    val suggested = profile.suggestedGoals()

    Column(Modifier.fillMaxSize().background(backdrop).padding(20.dp)) {
        if (at > 0) {
            TextButton(onClick = { step = steps[at - 1] }) {
                RingIcon(Icons.Rounded.ArrowBack, ink, 18.dp)
                Text(l.back, color = ink)
            }
        }
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            when (step) {
                Step.Lang -> {
                    Title(o.langTitle, o.langSub)
                    Options(Lang.entries.map { "${it.flag} ${it.native}" }, lang.ordinal) { onProfile(profile.copy(lang = Lang.entries[it].code)) }
                }
                Step.Sex -> {
                    Title(o.sexTitle, o.sexSub)
                    val sexes = listOf(1, 0, 2)
                    Options(listOf(o.male, o.female, o.otherSex), sexes.indexOf(profile.sex)) { onProfile(profile.copy(sex = sexes[it])) }
                }
                Step.Workouts -> {
                    Title(o.workoutsTitle, o.workoutsSub)
                    Options(listOf(o.workoutsRareSub, o.workoutsSomeSub, o.workoutsOftenSub), profile.activity) {
                        onProfile(profile.copy(activity = it))
                    }
                }
                Step.Chart -> {
                    Title(o.chartTitle, null)
                    Panel {
                        Text(o.chartWeight, color = muted, fontSize = 12.sp)
                        TwoLineChart()
                        Row {
                            Text(o.chartMonth1, Modifier.weight(1f), color = muted, fontSize = 12.sp)
                            Text(o.chartMonth6, color = muted, fontSize = 12.sp)
                        }
                        Text(o.chartDiet, color = proteinRed, fontSize = 12.sp)
                        Text(l.appName, color = goodGreen, fontSize = 12.sp)
                    }
                    Text(o.chartNote, color = muted, fontSize = 14.sp)
                }
                Step.Body -> {
                    Title(o.bodyTitle, o.bodySub)
                    Panel {
                        Text(o.heightCap, color = muted, fontSize = 14.sp)
                        Stepper(l.cmOf(profile.heightCm), { onProfile(profile.copy(heightCm = (profile.heightCm - 1).coerceAtLeast(100))) },
                            { onProfile(profile.copy(heightCm = (profile.heightCm + 1).coerceAtMost(250))) })
                        Text(o.weightCap, color = muted, fontSize = 14.sp)
                        WeightStepper(profile.weightKg) { onProfile(profile.copy(weightKg = it)) }
                    }
                }
                Step.Birth -> {
                    Title(o.birthTitle, o.birthSub)
                    Panel {
                        Stepper("${profile.birthYear}", { onProfile(profile.copy(birthYear = (profile.birthYear - 1).coerceAtLeast(1920))) },
                            { onProfile(profile.copy(birthYear = (profile.birthYear + 1).coerceAtMost(2020))) })
                        Stepper(o.months[profile.birthMonth - 1], { onProfile(profile.copy(birthMonth = (profile.birthMonth + 10) % 12 + 1)) },
                            { onProfile(profile.copy(birthMonth = profile.birthMonth % 12 + 1)) }, 22.sp)
                    }
                }
                Step.Goal -> {
                    Title(o.goalTitle, o.goalSub)
                    Options(listOf(o.goalLose, o.goalKeep, o.goalGain), profile.target) { onProfile(profile.copy(target = it)) }
                }
                Step.Desired -> {
                    Title(o.desiredTitle, if (profile.target == 0) o.desiredLoseTo else o.desiredGainTo)
                    Panel { WeightStepper(profile.desiredKg) { onProfile(profile.copy(desiredKg = it)) } }
                }
                Step.Compare -> {
                    Title(o.compareTitle, null)
                    Panel {
                        Bar(o.compareWithout, 0.5f, muted)
                        Bar(o.compareWith, 1f, goodGreen)
                    }
                    Text(o.compareNote, color = muted, fontSize = 14.sp)
                }
                Step.Realistic -> {
                    Title(
                        if (profile.target == 0) o.realisticLosePrefix + diff + o.realisticLoseSuffix
                        else o.realisticGainPrefix + diff + o.realisticGainSuffix,
                        o.realisticNote,
                    )
                }
                Step.Diet -> {
                    Title(o.dietTitle, o.dietSub)
                    Options(o.diets, profile.diet) { onProfile(profile.copy(diet = it)) }
                }
                Step.Motive -> {
                    Title(o.motiveTitle, null)
                    Options(o.motives, profile.motive) { onProfile(profile.copy(motive = it)) }
                }
                Step.Obstacle -> {
                    Title(o.obstacleTitle, null)
                    Options(o.obstacles, profile.obstacle) { onProfile(profile.copy(obstacle = it)) }
                }
                Step.Pace -> {
                    Title(o.paceTitle, if (profile.target == 0) o.paceLoseWeek else o.paceGainWeek)
                    val pace = paces.indexOf(profile.paceKgWeek)
                    Segments(listOf(o.paceSlow, o.paceOptimal, o.paceFast), pace) { onProfile(profile.copy(paceKgWeek = paces[it])) }
                    listOf(o.paceSlowNote, o.paceOptimalNote, o.paceFastNote).getOrNull(pace)?.let { Text(it, color = muted, fontSize = 14.sp) }
                    Text(o.paceDaily(suggested.kcal), color = ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text(o.paceReachPrefix + l.period(profile.weeksToGoal()) + o.paceReachSuffix, color = muted, fontSize = 14.sp)
                }
                Step.Rollover -> {
                    Title(o.rolloverTitle, o.rolloverSub(200))
                    Panel {
                        Text("${o.rolloverYesterday}: ${l.kcalOf(1800)} / ${l.kcalOf(2000)}", color = muted, fontSize = 14.sp)
                        Text("${o.rolloverToday}: ${l.kcalOf(2200)}", color = ink, fontSize = 14.sp)
                        Text("${o.rolloverLeft}: +${l.kcalOf(200)}", color = goodGreen, fontSize = 14.sp)
                    }
                    Segments(listOf(l.yes, l.no), if (profile.rollover) 0 else 1) { onProfile(profile.copy(rollover = it == 0)) }
                }
                Step.Gift -> {
                    Title(o.giftTitle, o.giftSub)
                    var text by remember { mutableStateOf("") }
                    var wrong by remember { mutableStateOf(false) }
                    var accepted by remember { mutableStateOf<Gift.Code?>(null) }
                    OutlinedTextField(text, { text = it; wrong = false }, Modifier.fillMaxWidth(),
                        placeholder = { Text(o.giftPlaceholder) }, singleLine = true, shape = RoundedCornerShape(16.dp))
                    OutlineButton(o.giftApply) {
                        val code = Gift.parse(text)
                        wrong = code == null
                        if (code != null) {
                            // As the profile's gift dialog does: zero days never runs out.
                            val until = if (code.days == 0) 0L else System.currentTimeMillis() + code.days * 24L * 60 * 60 * 1000
                            onProfile(profile.copy(giftCode = code.text, giftPartner = code.partner, giftUntil = until))
                            accepted = code
                        }
                    }
                    val code = accepted
                    when {
                        wrong -> Text(o.giftWrong, color = proteinRed, fontSize = 13.sp)
                        code != null -> Text(
                            o.giftAccepted(code.partner) + "\n" + if (code.days == 0) l.giftForever else o.giftBonus(code.days),
                            color = goodGreen, fontSize = 13.sp,
                        )
                        else -> Text(o.giftHint, color = muted, fontSize = 13.sp)
                    }
                }
                Step.Thanks -> Title(o.thanksTitle, o.thanksSub)
                Step.Commit -> {
                    Title(o.commitTitle, null)
                    Text(
                        (if (profile.target == 1) o.commitKeep else (if (profile.target == 0) o.commitLosePrefix else o.commitGainPrefix) + diff + o.commitBy(byDate)) +
                            "\n\n" + o.commitTail,
                        color = ink, fontSize = 17.sp,
                    )
                    Text(
                        if (committed) o.commitDone else o.commitHold,
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(if (committed) goodGreen else canvas0)
                            .pointerInput(Unit) { detectTapGestures(onLongPress = { committed = true }) }.padding(20.dp),
                        color = if (committed) onInk else ink, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                    )
                    if (committed) Text(o.commitDoneSub, color = muted, fontSize = 14.sp)
                }
                Step.AllDone -> {
                    Title(o.allDoneTitle, o.allDoneSub)
                    Text(o.allDoneBadge, color = goodGreen, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
                Step.Setup -> {
                    Title(o.setupTitle, null)
                    var ticked by remember { mutableIntStateOf(0) }
                    LaunchedEffect(Unit) { while (ticked < o.setupSteps.size) { delay(600); ticked++ } }
                    o.setupSteps.forEachIndexed { i, text -> Tick(text, i < ticked) }
                    Panel {
                        Text(o.setupCard, color = ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        o.setupItems.forEach { Tick(it, ticked == o.setupSteps.size) }
                    }
                }
                Step.Plan -> {
                    Title(
                        when (profile.target) {
                            0 -> o.planLose(diff, byDate)
                            2 -> o.planGain(diff, byDate)
                            else -> o.planKeep
                        },
                        listOf(o.planSubLose, o.planSubKeep, o.planSubGain)[profile.target.coerceIn(0, 2)],
                    )
                    Panel {
                        Text(o.planForecast, color = ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Row {
                            Text("${o.planNow}\n${l.kgOf(profile.weightKg)}", Modifier.weight(1f), color = muted, fontSize = 14.sp)
                            Text(o.planGoalLabel(l.kgOf(profile.desiredKg)), color = ink, fontSize = 14.sp)
                        }
                    }
                    Panel {
                        Text(o.planDaily, color = ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text(l.kcalOf(suggested.kcal), color = ink, fontSize = 26.sp, fontWeight = FontWeight.Black)
                        Text("${l.carbs} ${l.gramsOf(suggested.carbsG)} · ${l.protein} ${l.gramsOf(suggested.proteinG)} · ${l.fat} ${l.gramsOf(suggested.fatG)}", color = muted, fontSize = 13.sp)
                        Text(o.planEditable, color = muted, fontSize = 12.sp)
                    }
                    Text(o.planHow, color = ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    o.planHowItems.forEach { Tick(it, true) }
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        val last = at == steps.lastIndex
        // The gift step goes on as a skip until a code is taken; the pledge needs its hold.
        val label = when {
            last -> l.startBtn
            step == Step.Gift && !profile.giftActive() -> l.skip
            else -> l.continueBtn
        }
        if (step != Step.Commit || committed) {
            WideButton(Icons.Rounded.CheckCircle, label) { if (last) onFinish() else step = steps[at + 1] }
        }
    }
}

@Composable
private fun Title(title: String, sub: String?) {
    Text(title, color = ink, fontSize = 26.sp, fontWeight = FontWeight.Black)
    if (sub != null) Text(sub, color = muted, fontSize = 15.sp)
}

@Composable
private fun Tick(text: String, done: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        RingIcon(if (done) Icons.Rounded.CheckCircle else Icons.Rounded.RadioButtonUnchecked, if (done) goodGreen else line, 20.dp)
        Spacer(Modifier.size(10.dp))
        Text(text, color = if (done) ink else muted, fontSize = 15.sp)
    }
}

@Composable
private fun Bar(label: String, share: Float, color: Color) {
    Text(label, color = muted, fontSize = 13.sp)
    Spacer(Modifier.fillMaxWidth(share).height(14.dp).clip(RoundedCornerShape(7.dp)).background(color))
}

// Weight over six months: a usual diet comes back up, the diary keeps going down.
@Composable
private fun TwoLineChart() {
    val diet = proteinRed
    val diary = goodGreen
    Canvas(Modifier.fillMaxWidth().height(120.dp)) {
        val w = size.width
        val h = size.height
        drawLine(diet, Offset(0f, h * 0.2f), Offset(w * 0.4f, h * 0.6f), 5f)
        drawLine(diet, Offset(w * 0.4f, h * 0.6f), Offset(w, h * 0.15f), 5f)
        drawLine(diary, Offset(0f, h * 0.2f), Offset(w, h * 0.85f), 5f)
    }
}
