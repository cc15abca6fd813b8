/*
 * Builds the profile tab as a lazy list of panels. Changes leave the screen only through the
 * callbacks: a new language or gift becomes a copied Profile passed to onProfile, and page rows
 * call onOpen. The language sheet, gift dialog and erase confirmation are composed after the list
 * and shown by three local boolean states. Two of those states are handed to helper rows so a tap
 * there can open the dialog or sheet owned here. Small helpers below format the reminder summary,
 * the avatar, the gift panel, the expiry date and a single stat.
 */
package com.teltator.calories

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CardGiftcard
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.IosShare
import androidx.compose.material.icons.rounded.Lightbulb
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.MailOutline
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Replay
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat

/**
 * Profile tab: the name, the stats, gift entry, account and goal pages, support, export, legal
 * pages, and reset. The language sheet, gift dialog and erase confirmation sit outside the list and are
 * shown by local flags.
 */
@Composable
fun ProfileScreen(
    profile: Profile,
    goals: Goals,
    meals: List<Meal>,
    onProfile: (Profile) -> Unit,
    onOpen: (ProfilePage) -> Unit,
    onRedoOnboarding: () -> Unit,
    onErase: () -> Unit,
    contentPadding: PaddingValues,
) {
    val l = LocalL.current
    val lang = LocalLang.current
    val context = LocalContext.current
    // The State object is kept, not only its delegate, so AccountPanel can set it to open the
    // sheet; showLanguage below reads and writes the same state.
    val showLanguageState = remember { mutableStateOf(false) }
    var showLanguage by showLanguageState
    // Shared the same way with GiftPanelItem, which can raise it to open GiftDialog.
    val showGiftState = remember { mutableStateOf(false) }
    var showGift by showGiftState
    // Only this screen sets the erase flag: the button raises it and both dialog buttons and
    // dismissal lower it.
    var asking by remember { mutableStateOf(false) }

    // Uses the context captured from LocalContext, so it can be called from click lambdas that run
    // outside composition.
    fun toast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    // The caller's contentPadding is applied inside the list, so the first and last rows can
    // scroll clear of bars drawn over it.
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Text(
                l.profile,
                color = ink,
                fontSize = 28.sp,
                fontWeight = FontWeight.Black,
                modifier = Modifier.padding(horizontal = 4.dp),
            )
        }

        item {
            Panel {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Avatar(profile.name)
                    Spacer(Modifier.width(12.dp))
                    Column {
                        // A blank or whitespace-only name shows the localized placeholder instead
                        // of an empty line.
                        Text(
                            profile.name.ifBlank { l.prof.noName },
                            color = ink,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Black,
                        )
                    }
                }
            }
        }

        // Each helper returns a block that is called at once with the current item scope as its
        // receiver, which is why `(this)` follows the call.
        item { StatsPanel(l, meals)(this) }
        item { GiftHeaderItem(l)(this) }
        item { GiftPanelItem(profile, lang, showGiftState)(this) }
        item { AccountHeaderItem(l)(this) }
        item { AccountPanel(l, onOpen, lang, showLanguageState)(this) }
        item { GoalsHeaderItem(l)(this) }
        item { Panel(20.dp) { GoalsPanelContent(l, goals, onOpen, profile)(this) } }

        item { SectionTitle(l.prof.secSupport) }
        item {
            Panel(20.dp) {
                MenuRow(Icons.Rounded.MailOutline, l.prof.support) {
                    // The two mail rows differ only in the subject they pass. A false result from
                    // writeSupport is the only case that shows a message.
                    if (!writeSupport(context, l.prof.supportSubject)) toast(l.prof.noMail)
                }
                RowDivider()
                MenuRow(Icons.Rounded.Lightbulb, l.prof.feature) {
                    if (!writeSupport(context, l.prof.featureSubject)) toast(l.prof.noMail)
                }
                RowDivider()
                MenuRow(Icons.Rounded.IosShare, l.prof.export) {
                    // The noMail and exportEmpty toasts appear only when the helper reports
                    // failure; a successful call shows nothing here.
                    if (!exportDiary(context, meals, l)) toast(l.prof.exportEmpty)
                }
                RowDivider()
                MenuRow(Icons.Rounded.Description, l.prof.terms) { onOpen(ProfilePage.Terms) }
                RowDivider()
                MenuRow(Icons.Rounded.Lock, l.prof.privacy) { onOpen(ProfilePage.Privacy) }
            }
        }

        item { SectionTitle(l.prof.secActions) }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Panel(20.dp) {
                    MenuRow(Icons.Rounded.Replay, l.redoOnboarding, onClick = onRedoOnboarding)
                }
                // Pressing this button deletes nothing. It only opens the confirmation dialog, and
                // onErase runs from that dialog's confirm button.
                Button(
                    onClick = { asking = true },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = danger.copy(alpha = 0.10f),
                        contentColor = danger,
                    ),
                    elevation = ButtonDefaults.buttonElevation(
                        defaultElevation = 0.dp,
                        pressedElevation = 0.dp,
                    ),
                ) {
                    // The icon is decorative because the text beside it carries the meaning.
                    Icon(Icons.Rounded.Delete, contentDescription = null, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(l.eraseData, fontWeight = FontWeight.Bold)
                }
            }
        }

        item {
            // The version is read from the package manager each time this item composes. A null
            // versionName is turned into an empty string before it is formatted.
            Text(
                l.prof.version(context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()),
                color = muted.copy(alpha = 0.55f),
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }

    // These blocks come after the list so that, when their flag is true, they are composed on top
    // of it.
    if (showLanguage) {
        // Picking a language stores its code in a copy of the profile and closes the sheet. The
        // screen relies on onProfile to feed the new profile and language back in.
        LanguageSheet(
            current = lang,
            onDismiss = { showLanguage = false },
            onPick = { picked ->
                onProfile(profile.copy(lang = picked.code))
                showLanguage = false
            },
        )
    }

    if (showGift) {
        GiftDialog(
            onDismiss = { showGift = false },
            onApply = { gift ->
                val until = when (gift.days) {
                    // Zero days means the gift never expires; GiftPanel reads a giftUntil of 0 as
                    // "forever". The 24L makes the product a Long, which avoids Int overflow: 30
                    // days is 2,592,000,000 ms, above Int.MAX_VALUE.
                    0 -> 0L
                    else -> System.currentTimeMillis() + gift.days * 24L * 60 * 60 * 1000
                }
                onProfile(
                    profile.copy(
                        giftCode = gift.text,
                        giftPartner = gift.partner,
                        giftUntil = until,
                    ),
                )
                showGift = false
            },
        )
    }

    // The confirm button clears the flag before calling onErase, so the dialog is gone whatever
    // that call does.
    if (asking) {
        AlertDialog(
            onDismissRequest = { asking = false },
            containerColor = paper,
            title = {
                Text(l.eraseData, color = ink, fontWeight = FontWeight.Black)
            },
            text = {
                Text(l.eraseAsk, color = muted)
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        asking = false
                        onErase()
                    },
                ) {
                    Text(l.eraseConfirm, color = danger, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { asking = false }) {
                    Text(l.cancel, color = ink)
                }
            },
        )
    }
}

/** What your reminders amount to, in one glance, for the profile row. */
internal fun remindersValue(profile: Profile, l: L): String {
    // reminderAt gives null for slots that are off, so only enabled slots are kept. They are
    // sorted by their natural order and each is labelled, with " · " between them. With two slots
    // on, the result is "first · second". With none, the off text is used.
    val on = defaultReminders.indices.mapNotNull { reminderAt(profile, it) }
    return if (on.isEmpty()) l.prof.remindOff
    else on.sorted().joinToString(" · ") { remindersLabel(it) }
}

/**
 * The person, drawn as a soft dot carrying their initial, or a person icon
 * when there is no name.
 */
@Composable
private fun Avatar(name: String) {
    Box(
        modifier = Modifier
            .size(56.dp)
            .clip(CircleShape)
            .background(canvas0),
        contentAlignment = Alignment.Center,
    ) {
        // The name is trimmed first so leading spaces do not produce a blank initial. An empty or
        // whitespace-only name falls through to the person icon.
        val initial = name.trim().take(1)
        if (initial.isBlank()) {
            Icon(
                imageVector = Icons.Rounded.Person,
                contentDescription = null,
                tint = muted,
                modifier = Modifier.size(26.dp),
            )
        } else {
            Text(
                initial.uppercase(),
                color = ink,
                fontSize = 22.sp,
                fontWeight = FontWeight.Black,
            )
        }
    }
}

/**
 * Where a gift is entered, or — once one has been entered — what it is.
 */
@Composable
internal fun GiftPanel(profile: Profile, lang: Lang, onEnter: () -> Unit) {
    val l = LocalL.current
    Panel {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (profile.giftActive()) Modifier else Modifier.clickable(onClick = onEnter)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(CircleShape)
                    .background(canvas0),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Rounded.CardGiftcard,
                    contentDescription = null,
                    tint = accent,
                    modifier = Modifier.size(20.dp),
                )
            }
            Spacer(Modifier.size(12.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                if (profile.giftActive()) {
                    Text(
                        l.giftActive(profile.giftPartner),
                        color = ink,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // A zero expiry matches the value GiftDialog's caller stores for a zero-day
                    // gift, so it reads as forever instead of as a date.
                    val until = if (profile.giftUntil == 0L) l.giftForever
                    else l.giftUntil(fullDate(profile.giftUntil, lang))
                    Text(until, color = muted, fontSize = 12.sp)
                } else {
                    Text(
                        l.prof.giftEnter,
                        color = ink,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        l.prof.giftEnterSub,
                        color = muted,
                        fontSize = 12.sp,
                    )
                }
            }
        }

        // Once a gift is active, its code is shown as a tinted block below the row.
        if (profile.giftActive()) {
            Spacer(Modifier.height(12.dp))
            Text(
                profile.giftCode,
                color = accent,
                fontSize = 18.sp,
                fontWeight = FontWeight.Black,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(canvas0)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            )
        }
    }
}

/**
 * The text and error flag live in remember, so they start fresh each time the caller composes the
 * dialog again after hiding it.
 */
@Composable
private fun GiftDialog(onDismiss: () -> Unit, onApply: (Gift.Code) -> Unit) {
    val l = LocalL.current
    var text by remember { mutableStateOf("") }
    var wrong by remember { mutableStateOf(false) }
    // On confirm, a null from Gift.parse marks the entry wrong and keeps the dialog open. A parsed
    // code goes to onApply, and the caller is then responsible for closing the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = paper,
        title = { Text(l.prof.giftEnter, color = ink, fontWeight = FontWeight.Black) },
        text = {
            Column {
                // Any edit clears the wrong flag, so the error text turns back into the hint as
                // soon as the user types.
                OutlinedTextField(
                    value = text,
                    onValueChange = {
                        text = it
                        wrong = false
                    },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(
                        color = ink,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                    placeholder = { Text(l.onb.giftPlaceholder) },
                    singleLine = true,
                    shape = RoundedCornerShape(16.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = ink,
                        unfocusedBorderColor = line,
                    ),
                )
                Spacer(Modifier.height(8.dp))
                // The error and hint share one line, switching both text and colour, so the layout
                // does not jump when validation fails.
                Text(
                    if (wrong) l.onb.giftWrong else l.onb.giftHint,
                    color = if (wrong) proteinRed else muted,
                    fontSize = 12.sp,
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val code = Gift.parse(text)
                    if (code == null) wrong = true else onApply(code)
                },
            ) {
                Text(l.onb.giftApply, color = ink, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(l.cancel, color = muted) }
        },
    )
}

/**
 * English puts the month name first; every other language puts the day first. The month name is
 * spelled in the language's locale. A new formatter is made on each call and formats the
 * millisecond value in the device's default time zone.
 */
private fun fullDate(millis: Long, lang: Lang): String {
    val pattern = if (lang == Lang.EN) "MMMM d, yyyy" else "d MMMM yyyy"
    return SimpleDateFormat(pattern, lang.locale).format(millis)
}

/**
 * The value is shown large above a small centred label, and the caller's modifier sets its width
 * or weight.
 */
@Composable
internal fun Stat(label: String, value: Int, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value.toString(), color = ink, fontSize = 26.sp, fontWeight = FontWeight.Black)
        Text(label, color = muted, fontSize = 12.sp, textAlign = TextAlign.Center)
    }
}
