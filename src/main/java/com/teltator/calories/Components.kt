/*
 * Shared Compose pieces that the screens assemble: bordered card panels, tappable menu and edit
 * rows, segment and list pickers, text and pick dialogs, a digits-only number field, canvas-drawn
 * progress and day rings, and a photo thumbnail with its downsampling loader. Colours come from
 * the top-level values named ink, muted, line, paper, canvas0 and onInk. ScreenHeader and both
 * dialogs read their labels from LocalL.current. Only EditDialog and NumberField keep state of
 * their own: text remembered once from the value they start with. MealPhoto gets its bitmap from
 * rememberPhoto, which caches a decode for each path and size pair.
 */
package com.teltator.calories

import android.graphics.BitmapFactory
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Pieces shared by the screens.

val cardShape = RoundedCornerShape(26.dp)

/** A paper card holding a column of content. */
@Composable
fun Panel(padding: Dp = 18.dp, content: @Composable ColumnScope.() -> Unit) {
    // The card always spans the full width. The padding argument is applied inside it, between the
    // border and the content, so AccountPanel's 20.dp widens the inner margin and not the gap
    // between cards.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = cardShape,
        colors = CardDefaults.cardColors(containerColor = paper),
        border = BorderStroke(1.dp, line),
    ) {
        // content runs as this Column's ColumnScope, so callers can use weight and align, and
        // GoalsPanelContent can be handed this scope.
        Column(Modifier.fillMaxWidth().padding(padding), content = content)
    }
}

@Composable
fun SectionTitle(text: String) {
    // Only start and top padding are set, so the block that follows sits directly under the title.
    Text(text, color = muted, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 6.dp, top = 8.dp))
}

@Composable
fun ScreenHeader(title: String, onBack: () -> Unit) {
    val l = LocalL.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The back button is a 40.dp circle whose content description is l.back, so accessibility
        // services read the localised word. A tap runs onBack directly.
        Box(
            Modifier.size(40.dp).clip(CircleShape).background(canvas0).clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Rounded.ArrowBack, l.back, Modifier.size(20.dp), tint = ink) }
        Spacer(Modifier.size(12.dp))
        Text(title, color = ink, fontSize = 24.sp, fontWeight = FontWeight.Black)
    }
}

@Composable
fun MenuRow(icon: ImageVector, label: String, value: String? = null, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded 14.dp band takes taps and not just the
    // text.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RingIcon(icon, ink, 22.dp)
        Spacer(Modifier.size(14.dp))
        // weight(1f) gives the label all spare width and pushes the optional value and the chevron
        // to the end. With value null, only the chevron sits there.
        Text(label, Modifier.weight(1f), color = ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        if (value != null) Text(value, color = muted, fontSize = 14.sp)
        // The chevron's null description keeps it out of accessibility, so the label alone carries
        // the row's meaning.
        Icon(Icons.Rounded.ChevronRight, null, Modifier.size(20.dp), tint = muted)
    }
}

@Composable
fun RowDivider() {
    HorizontalDivider(color = line)
}

@Composable
fun EditRow(label: String, value: String, onClick: () -> Unit) {
    // Laid out like MenuRow without an icon, with the emphasis swapped: a muted label and a bold
    // ink value. Here the value is required.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), color = muted, fontSize = 14.sp)
        Text(value, color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Icon(Icons.Rounded.ChevronRight, null, Modifier.size(20.dp), tint = muted)
    }
}

/** One choice out of a few, side by side; the selected one is filled. */
@Composable
fun Segments(options: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    // The track is a canvas0 pill with a 4.dp inset. Each option gets an equal share through
    // weight(1f), so three options each take a third of the inner width.
    Row(Modifier.fillMaxWidth().clip(CircleShape).background(canvas0).padding(4.dp)) {
        // selected is matched by index, so a value outside the options' indices leaves every
        // segment unfilled. Tapping the segment that is already selected still calls onSelect.
        options.forEachIndexed { i, option ->
            Box(
                Modifier.weight(1f).clip(CircleShape).background(if (i == selected) ink else Color.Transparent)
                    .clickable { onSelect(i) }.padding(vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) { Text(option, color = if (i == selected) onInk else ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
        }
    }
}

@Composable
fun OutlineButton(label: String, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        border = BorderStroke(1.dp, line),
    ) { Text(label, color = ink, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 6.dp)) }
}

/** Asks for one value as text; onSave gets what was typed. */
@Composable
fun EditDialog(
    label: String,
    initial: String,
    keyboard: KeyboardType = KeyboardType.Text,
    unit: String = "",
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    val l = LocalL.current
    // text is remembered without a key, so it is taken from initial only when the dialog enters
    // composition. A change to initial while the dialog is open is not shown.
    var text by remember { mutableStateOf(initial) }
    // Save hands onSave the raw typed text, untrimmed and unchecked. Closing the dialog is left to
    // the caller, which stops composing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onSave(text) }) { Text(l.save) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(l.cancel) } },
        title = { Text(label, color = ink, fontWeight = FontWeight.Black) },
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                singleLine = true,
                suffix = { Text(unit) },
                keyboardOptions = KeyboardOptions(keyboardType = keyboard),
                shape = RoundedCornerShape(16.dp),
            )
        },
        containerColor = paper,
    )
}

@Composable
fun PickDialog(title: String, options: List<String>, current: Int, onDismiss: () -> Unit, onPick: (Int) -> Unit) {
    val l = LocalL.current
    // The confirm slot is empty, so the only way to choose is tapping an option, which calls
    // onPick. Cancel or a tap outside calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(l.cancel) } },
        title = { Text(title, color = ink, fontWeight = FontWeight.Black) },
        text = { Options(options, current, onPick) },
        containerColor = paper,
    )
}

/** A column of choices; the current one is filled. */
@Composable
fun Options(options: List<String>, current: Int, onPick: (Int) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // current is an index. LanguageSheet passes Lang.ordinal and maps the picked index back
        // through Lang.entries, so the order of the options must follow that enum.
        options.forEachIndexed { i, option ->
            Text(
                option,
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(if (i == current) ink else canvas0)
                    .clickable { onPick(i) }.padding(horizontal = 16.dp, vertical = 12.dp),
                color = if (i == current) onInk else ink, fontSize = 15.sp,
            )
        }
    }
}

/** A whole number; only a value inside range reaches onChange. */
@Composable
fun NumberField(label: String, value: Int, range: IntRange, modifier: Modifier, onChange: (Int) -> Unit) {
    var text by remember { mutableStateOf(value.toString()) }
    // Each edit first drops every non-digit, so a minus sign or a decimal point never shows. Only
    // a parse inside range calls onChange. With range 30..250: typing 7 shows 7 and reports
    // nothing, 72 reports 72, and 725 shows 725 but reports nothing, so the caller keeps 72. An
    // empty field, or digits too large for Int, parse to null and are ignored.
    OutlinedTextField(
        value = text,
        onValueChange = { raw ->
            text = raw.filter { it.isDigit() }
            text.toIntOrNull()?.takeIf { it in range }?.let(onChange)
        },
        modifier = modifier,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
    )
}

@Composable
fun RingIcon(icon: ImageVector, color: Color, size: Dp) {
    // Only the icon is drawn, tinted and sized, with a null content description.
    Icon(icon, null, Modifier.size(size), tint = color)
}

/** A ring filled clockwise from the top by progress (0..1), with content in its middle. */
@Composable
fun ProgressRing(progress: Float, color: Color, ring: Dp, stroke: Dp, content: @Composable () -> Unit = {}) {
    Box(Modifier.size(ring), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val w = stroke.toPx()
            val style = Stroke(w, cap = StrokeCap.Round)
            // A stroke is centred on its path, so the arc's box is inset by half a stroke on each
            // side. For a 100 px canvas and a 10 px stroke, the box is 90 px wide at offset 5, and
            // the stroke's outer edge meets the canvas edge.
            val box = Size(size.width - w, size.height - w)
            // The track is a full circle drawn in the same colour at 15% alpha.
            drawArc(color.copy(alpha = 0.15f), 0f, 360f, false, Offset(w / 2, w / 2), box, style = style)
            // -90 degrees is twelve o'clock, and the sweep runs clockwise. A progress of 0.25
            // sweeps 90 degrees, 1.5 is capped at a full 360, and a negative value is clamped to
            // 0.
            drawArc(color, -90f, 360f * progress.coerceIn(0f, 1f), false, Offset(w / 2, w / 2), box, style = style)
        }
        // content is composed after the Canvas, so it draws on top of the ring, centred.
        content()
    }
}

/** A day's ring in the colour of its mark; an empty day gets a dotted ring. */
@Composable
fun DayRing(mark: DayMark, size: Dp, content: @Composable () -> Unit) {
    // Used as an expression, this when must cover every DayMark, so adding a mark needs a colour
    // here.
    val color = when (mark) {
        DayMark.OnTarget -> goodGreen
        DayMark.Slight -> carbsAmber
        DayMark.Over -> proteinRed
        DayMark.Empty -> line
    }
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val w = 2.5.dp.toPx()
            // Dashes are one stroke width long with gaps of 1.6 widths. At a density of 2, the
            // 2.5.dp stroke is 5 px, giving 5 px dashes and 8 px gaps.
            val dots = if (mark == DayMark.Empty) PathEffect.dashPathEffect(floatArrayOf(w, w * 1.6f)) else null
            // this.size is required because the bare name would resolve to the Dp parameter and
            // not the canvas size. Taking the stroke width off the diameter keeps the whole stroke
            // inside the canvas.
            drawCircle(color, radius = (this.size.minDimension - w) / 2, style = Stroke(w, pathEffect = dots))
        }
        content()
    }
}

@Composable
fun MealPhoto(path: String?, size: Dp, corner: Dp) {
    // The photo is decoded at roughly 256 px. The canvas0 background shows while the bitmap is
    // null: for a null path or a file that does not decode.
    val bitmap = rememberPhoto(path, 256)
    Box(Modifier.size(size).clip(RoundedCornerShape(corner)).background(canvas0)) {
        if (bitmap != null) {
            // Crop fills the rounded box and trims whatever overflows it.
            Image(bitmap, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }
}

/** The stored JPEG at path, scaled down by powers of two to about maxPx; null when unreadable. */
@Composable
fun rememberPhoto(path: String?, maxPx: Int): ImageBitmap? = remember(path, maxPx) {
    path?.let {
        // The first pass reads only the dimensions and allocates no pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(it, bounds)
        var sample = 1
        // The sample doubles while another halving would still leave the longer side at or above
        // maxPx. For 4000 px and maxPx 256: 2000 gives 2, 1000 gives 4, 500 gives 8, and 250 stops
        // the loop, so the image decodes at about 500 px.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxPx) sample *= 2
        // A file that cannot be decoded makes this return null, and so does the whole function.
        // The work runs during composition on the calling thread and is skipped on later
        // recompositions with the same path and maxPx.
        BitmapFactory.decodeFile(it, BitmapFactory.Options().apply { inSampleSize = sample })?.asImageBitmap()
    }
}
