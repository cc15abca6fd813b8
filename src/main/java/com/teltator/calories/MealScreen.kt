/*
 * Draws three full-screen states for a meal: a loading card with a spinner, a failure card with a
 * retry button, and the full result view. All three go through PhotoBackdrop, which puts the photo
 * at the top of one scrolling column, lays a rounded sheet over its lower edge and floats a back
 * button (and on the result view a delete button) above everything. MealScreen fills that sheet
 * with the dish name, an optional clarifying question, calories, three macro cards and optional
 * parts, health and note sections, each present only when its Meal field is non-blank, non-empty
 * or positive. Answers to the question leave through onChoose; the caller feeds busy and error
 * back in, which lock the chips and show messages. Every label comes from the L read from LocalL.
 */
package com.teltator.calories

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Grain
import androidx.compose.material.icons.rounded.HelpOutline
import androidx.compose.material.icons.rounded.WaterDrop
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/**
 * Shows only a spinner card over the photo; onDelete is left out, so only the back button appears.
 */
@Composable
fun AnalyzingScreen(photo: String?, onBack: () -> Unit) {
    val l = LocalL.current
    PhotoBackdrop(photo, onBack) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = cardShape,
            colors = CardDefaults.cardColors(containerColor = paper),
            border = BorderStroke(1.dp, line),
        ) {
            AnalyzingScreenBody(l)
        }
    }
}

/**
 * Shows the caller's message verbatim under a fixed title, and onRetry is wired straight to the
 * card's button.
 */
@Composable
fun FailedScreen(photo: String?, message: String, onRetry: () -> Unit, onBack: () -> Unit) {
    val l = LocalL.current
    PhotoBackdrop(photo, onBack) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = cardShape,
            colors = CardDefaults.cardColors(containerColor = paper),
            border = BorderStroke(1.dp, line),
        ) {
            FailedScreenBody(l, message, onRetry)
        }
    }
}

@Composable
fun MealScreen(
    meal: Meal,
    busy: Boolean,
    error: String?,
    onChoose: (String) -> Unit,
    onDelete: () -> Unit,
    onBack: () -> Unit,
) {
    val l = LocalL.current
    // Of the three screens, only this one passes onDelete, so only here does PhotoBackdrop draw
    // the top-right delete button.
    PhotoBackdrop(meal.photo, onBack, onDelete) {
        Text(meal.dish, color = ink, fontSize = 26.sp, fontWeight = FontWeight.Black)
        Text(l.portionApprox(meal.weightG), color = muted, fontSize = 14.sp)

        // A blank question hides the whole card, so meal.options and meal.choice go unshown even
        // if they hold values.
        if (meal.question.isNotBlank()) {
            Spacer(Modifier.height(16.dp))
            ClarifyCard(meal, busy, error, onChoose)
        }

        Spacer(Modifier.height(16.dp))

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = cardShape,
            colors = CardDefaults.cardColors(containerColor = paper),
            border = BorderStroke(1.dp, line),
        ) {
            MealScreenCard(l, meal)
        }

        Spacer(Modifier.height(14.dp))
        // Each card gets weight(1f), so the three split the width left after the two 14dp gaps
        // equally, whatever their text length.
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            NutrientCard(l.protein, meal.proteinG, proteinRed, Icons.Rounded.Bolt, Modifier.weight(1f))
            NutrientCard(l.carbs, meal.carbsG, carbsAmber, Icons.Rounded.Grain, Modifier.weight(1f))
            NutrientCard(l.fat, meal.fatG, fatBlue, Icons.Rounded.WaterDrop, Modifier.weight(1f))
        }

        if (meal.parts.isNotEmpty()) {
            Spacer(Modifier.height(14.dp))
            PartsCard(meal.parts)
        }
        // A score of zero or below hides the card, so a score of 0 can never be shown.
        if (meal.healthScore > 0) {
            Spacer(Modifier.height(14.dp))
            HealthCard(meal.healthScore)
        }
        if (meal.note.isNotBlank()) {
            Spacer(Modifier.height(14.dp))
            Text(meal.note, color = muted, fontSize = 13.sp)
        }

        Spacer(Modifier.height(20.dp))
        // The done button calls onBack, the same callback as the top-left arrow; it saves nothing
        // of its own.
        Button(
            onClick = onBack,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(20.dp),
            colors = ButtonDefaults.buttonColors(containerColor = ink),
        ) { MealScreenButtonLabel(l) }
    }
}

/** Lets the user answer the meal's clarifying question, from the offered choices or in free text. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ClarifyCard(
    meal: Meal,
    busy: Boolean,
    error: String?,
    onChoose: (String) -> Unit,
) {
    val l = LocalL.current
    // Null means the free-text field is hidden and a string means it is open. Keying remember on
    // meal.id closes the field and drops typed text when a different meal is shown; plain remember
    // keeps the text across recompositions but not across a configuration change.
    var custom by remember(meal.id) { mutableStateOf<String?>(null) }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = cardShape,
        colors = CardDefaults.cardColors(containerColor = canvas0),
        border = BorderStroke(1.dp, line),
    ) {
        Column(Modifier.fillMaxWidth().padding(20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Rounded.HelpOutline, null, Modifier.size(18.dp), muted)
                Spacer(Modifier.size(8.dp))
                Text(
                    l.notVisible,
                    color = muted, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                )
                if (busy) {
                    Spacer(Modifier.size(8.dp))
                    CircularProgressIndicator(
                        Modifier.size(14.dp), color = muted, strokeWidth = 2.dp,
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            Text(meal.question, color = ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            // A blank choice asks the user to pick; otherwise the current choice is named as what
            // the totals were counted as.
            Text(
                if (meal.choice.isBlank()) l.pickVariant else l.countedAs(meal.choice),
                color = muted, fontSize = 13.sp,
            )

            Spacer(Modifier.height(12.dp))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                meal.options.forEach { option ->
                    Chip(option, option == meal.choice, enabled = !busy) {
                        onChoose(option)
                    }
                }
                // Free-text answer.
                Chip(l.otherOption, selected = false, enabled = !busy) {
                    // Tapping this chip only opens the field and never calls onChoose. Tapping it
                    // again while the field is open resets the typed text to empty.
                    custom = ""
                }
            }

            // The error is hidden while busy, so an old message disappears as soon as a new answer
            // is being processed.
            if (error != null && !busy) {
                Spacer(Modifier.height(10.dp))
                Text(error, color = proteinRed, fontSize = 13.sp)
            }

            custom?.let { text ->
                Spacer(Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = text,
                        onValueChange = { custom = it },
                        modifier = Modifier.weight(1f),
                        placeholder = { Text(l.ownAnswer) },
                        singleLine = true,
                        shape = RoundedCornerShape(16.dp),
                    )
                    Spacer(Modifier.size(8.dp))
                    // Whitespace alone does not count, so "  " leaves the button grey and not
                    // clickable. The sent text is trimmed, so " rice " goes out as "rice".
                    val ready = text.isNotBlank() && !busy
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .clip(CircleShape)
                            .background(if (ready) ink else line)
                            .clickable(enabled = ready) { onChoose(text.trim()) },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Rounded.ArrowForward, l.recount,
                            Modifier.size(20.dp), tint = onInk,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun Chip(
    label: String,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Clip comes before background so the fill is round. Clickable comes before padding, so the
    // whole pill, padding included, is the tap target and the ripple is clipped to the circle.
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(if (selected) ink else paper)
            .border(1.dp, if (selected) ink else line, CircleShape)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Text(
            label,
            color = if (selected) onInk else ink,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun NutrientCard(
    label: String,
    grams: Double,
    color: Color,
    icon: ImageVector,
    modifier: Modifier = Modifier,
) {
    val l = LocalL.current
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = paper),
        border = BorderStroke(1.dp, line),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The circle behind the icon is the nutrient colour at 12% alpha, which tints it
            // softly in the card's colour.
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .background(color.copy(alpha = 0.12f), CircleShape),
                contentAlignment = Alignment.Center,
            ) { RingIcon(icon, color, 19.dp) }
            Spacer(Modifier.height(8.dp))
            // roundToInt rounds half away from zero, so 12.5 g shows as 13 and 12.4 g as 12.
            Text(
                l.gramsOf(grams.roundToInt()),
                color = ink, fontSize = 18.sp, fontWeight = FontWeight.Black,
            )
            Text(label, color = muted, fontSize = 12.sp, maxLines = 1)
        }
    }
}

/**
 * Draws one dot-bulleted row per entry in list order. A 10dp spacer comes before every row, the
 * first included, which sets it apart from the heading.
 */
@Composable
private fun PartsCard(parts: List<String>) {
    val l = LocalL.current
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = cardShape,
        colors = CardDefaults.cardColors(containerColor = paper),
        border = BorderStroke(1.dp, line),
    ) {
        Column(Modifier.fillMaxWidth().padding(20.dp)) {
            Text(l.madeOf, color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            for (part in parts) {
                Spacer(Modifier.height(10.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(6.dp).background(muted, CircleShape))
                    Spacer(Modifier.size(10.dp))
                    Text(part, color = muted, fontSize = 14.sp)
                }
            }
        }
    }
}

@Composable
private fun HealthCard(score: Int) {
    val l = LocalL.current
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = cardShape,
        colors = CardDefaults.cardColors(containerColor = paper),
        border = BorderStroke(1.dp, line),
    ) {
        Column(Modifier.fillMaxWidth().padding(20.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(l.healthiness, color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // Shown as "score/10" without clamping, so the text shows the raw value.
                Text("$score/10", color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(12.dp))
            // The bar colour has three bands: 7 and up is green, 4 to 6 amber, below 4 red. For
            // example 6 gives amber and 3 gives red.
            val color = when {
                score >= 7 -> LightPalette.goodGreen
                score >= 4 -> carbsAmber
                else -> proteinRed
            }
            // The fill fraction is score / 10f, so 7 fills 0.7 of the bar. A zero gap and an empty
            // stop indicator make it one plain rounded bar.
            LinearProgressIndicator(
                progress = { score / 10f },
                modifier = Modifier.fillMaxWidth().height(10.dp).clip(CircleShape),
                color = color,
                trackColor = canvas0,
                gapSize = 0.dp,
                drawStopIndicator = {},
            )
        }
    }
}

/**
 * The full-bleed photo with the content sheet rising over it, used by the meal
 * and state screens.
 */
@Composable
private fun PhotoBackdrop(
    photo: String?,
    onBack: () -> Unit,
    onDelete: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val l = LocalL.current
    // When this yields null, no Image is drawn and the 330dp header stays plain canvas0, while the
    // dark gradient still shows.
    val photoBitmap = rememberPhoto(photo, 1024)
    Box(Modifier.fillMaxSize().background(backdrop)) {
        // The photo scrolls together with the content because both sit in this one column; the
        // buttons below live outside it and stay fixed.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Box(Modifier.fillMaxWidth().height(330.dp).background(canvas0)) {
                if (photoBitmap != null) {
                    Image(
                        bitmap = photoBitmap, contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
                // A dark wash behind the top bar buttons.
                Box(
                    modifier = Modifier
                        .fillMaxWidth().height(120.dp)
                        .background(
                            Brush.verticalGradient(
                                listOf(Color.Black.copy(alpha = 0.35f), Color.Transparent),
                            ),
                        ),
                )
            }
            // The negative offset moves the sheet 28dp up so its rounded top covers the photo's
            // lower edge. Offset does not change the measured height, so the scroll range still
            // ends 28dp past the sheet's drawn bottom.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .offset(y = (-28).dp)
                    .background(paper, RoundedCornerShape(topStart = 30.dp, topEnd = 30.dp))
                    .padding(start = 20.dp, top = 24.dp, end = 20.dp, bottom = 40.dp),
                content = content,
            )
        }
        // These buttons are drawn after the column inside the Box, so they sit above the photo and
        // the sheet. statusBarsPadding keeps them clear of the system status bar.
        RoundIconButton(
            Icons.Rounded.ArrowBack, l.back, onBack,
            Modifier.statusBarsPadding().padding(16.dp).align(Alignment.TopStart),
        )
        if (onDelete != null) {
            RoundIconButton(
                Icons.Rounded.DeleteOutline, l.delete, onDelete,
                Modifier.statusBarsPadding().padding(16.dp).align(Alignment.TopEnd),
            )
        }
    }
}

/**
 * A 40dp circle with a 90% opaque paper fill, so it stays readable over both the photo and the
 * sheet. The content description is passed on to the icon for accessibility.
 */
@Composable
private fun RoundIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(paper.copy(alpha = 0.9f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription, Modifier.size(20.dp), tint = ink)
    }
}

/**
 * Centred spinner, title and subtitle. It has no callbacks; leaving this state is up to the
 * backdrop's back button or the caller.
 */
@Composable
private fun AnalyzingScreenBody(l: L) {
    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(color = ink)
        Spacer(Modifier.height(16.dp))
        Text(l.analyzingTitle, color = ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(l.analyzingSub, color = muted, fontSize = 13.sp)
    }
}

/**
 * Title, then the given message, then a retry button that calls onRetry directly with no local
 * state.
 */
@Composable
private fun FailedScreenBody(l: L, message: String, onRetry: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(l.failedTitle, color = ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(message, color = muted, fontSize = 13.sp)
        Spacer(Modifier.height(16.dp))
        Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = ink)) { Text(l.retry, color = onInk) }
    }
}

/**
 * Label on the left takes all the spare width through weight(1f), which pushes the kcal value to
 * the right edge.
 */
@Composable
private fun MealScreenCard(l: L, meal: Meal) {
    Row(Modifier.fillMaxWidth().padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(l.calories, Modifier.weight(1f), color = muted, fontSize = 15.sp)
        Text(l.kcalOf(meal.kcal), color = ink, fontSize = 26.sp, fontWeight = FontWeight.Black)
    }
}

/**
 * Uses onInk to contrast with the ink-coloured button it sits in.
 */
@Composable
private fun MealScreenButtonLabel(l: L) {
    Text(l.doneBtn, color = onInk, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}
