/*
 * Runs the whole app inside one activity. onCreate builds a MealStore and a FoodService and passes
 * them to CaloriesApp. CaloriesApp holds meals, goals, profile and weights as Compose state,
 * loaded once from the store and written back through the save helpers. Navigation is a stack of
 * Screen values: the last entry is drawn, a tab resets the stack, and the analysis flow swaps
 * entries in place. A photo from the camera or the gallery is stored, analysed on the IO
 * dispatcher into a Meal, and its Analyzing entry is then swapped for the meal's Detail or for a
 * Failed screen that can retry. Until the profile is onboarded, only onboarding is shown.
 */
package com.teltator.calories

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.BarChart
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app's state is kept with remember and not saved state. When the activity is
        // recreated, everything is reloaded from the store and navigation starts again at Home.
        val store = MealStore(this)
        // A serviceUrl that has been assigned wins over the service_url resource. It must be set
        // before onCreate runs to have any effect.
        val service = FoodService(serviceUrl ?: getString(R.string.service_url))
        setContent { CaloriesApp(store, service) }
    }

    companion object {
        /** The services' base address; null reads the service_url setting. Tests set their stand-in's. */
        internal var serviceUrl: String? = null
    }
}

/** The whole app: its state, loaded from and saved back to the store, and the navigation over Screen. */
@Composable
private fun CaloriesApp(store: MealStore, service: FoodService) {
    // Each value is read from the store only on the first composition. Later changes must go
    // through the save helpers below, so that memory and store stay equal.
    var meals by remember { mutableStateOf(store.load()) }
    var goals by remember { mutableStateOf(store.loadGoals()) }
    var profile by remember { mutableStateOf(store.loadProfile()) }
    var weights by remember { mutableStateOf(store.loadWeights()) }
    // Remembered once, so the selected day does not move on by itself when midnight passes while
    // the app is open.
    var selectedDay by remember { mutableStateOf(startOfDay(System.currentTimeMillis())) }
    // The screens the user came through; the first is a tab, and back on a tab leaves the app.
    val stack = remember { mutableStateListOf<Screen>(Screen.Home) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val lang = profile.language
    // l follows profile.language. Saving a profile with another language re-renders every string
    // that is provided through LocalL below.
    val l = strings(lang)

    // Each helper sets the state first, then persists it. Weights have no helper; they are written
    // in the WeightGoal callback.
    fun saveMeals(m: List<Meal>) { meals = m; store.save(m) }
    fun saveGoals(g: Goals) { goals = g; store.saveGoals(g) }
    fun saveProfile(p: Profile) { profile = p; store.saveProfile(p) }
    // This assumes more than one entry. Popping the only entry would empty the stack, and
    // stack.last() below would throw.
    val back: () -> Unit = { stack.removeAt(stack.lastIndex) }
    val open: (Screen) -> Unit = { stack.add(it) }
    // Clearing before adding leaves the tab as the single entry and drops the history above it.
    val openTab: (Screen) -> Unit = { stack.clear(); stack.add(it) }
    // Swaps one screen for the next, unless the user has left it meanwhile.
    fun replace(from: Screen, to: Screen) { stack.indexOf(from).takeIf { it >= 0 }?.let { stack[it] = to } }
    // The photo is stored under the current time before analysis starts. The Analyzing screen
    // carries whatever path savePhoto returns.
    fun addPhoto(bitmap: Bitmap) = open(Screen.Analyzing(store.savePhoto(System.currentTimeMillis(), bitmap)))

    // TakePicturePreview gives a small Bitmap, or null on cancel. Only a non-null bitmap reaches
    // addPhoto.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { it?.let(::addPhoto) }
    // The picked content is decoded at full size on the main thread. A cancel, a stream that will
    // not open, or data that does not decode each ends as null and adds nothing.
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { context.contentResolver.openInputStream(it)?.use(BitmapFactory::decodeStream) }?.let(::addPhoto)
    }
    // Set by the tab bar's add button. Cleared by dismissing the dialog or by choosing either row.
    var adding by remember { mutableStateOf(false) }
    // The alarms follow the stored reminders from the start on.
    LaunchedEffect(profile.reminders) { scheduleReminders(context, profile) }

    // The theme follows the profile's appearance setting through darkWanted.
    CaloriesTheme(darkWanted(profile.appearance)) {
        CompositionLocalProvider(LocalL provides l, LocalLang provides lang) {
            // Finishing onboarding saves goals suggested from the profile as it stands in this
            // composition, marks the profile onboarded, and resets the stack to Home.
            // ProfileScreen's reset clears the flag, which brings this branch back.
            if (!profile.onboarded) {
                OnboardingScreen(profile, ::saveProfile) {
                    saveGoals(profile.suggestedGoals())
                    saveProfile(profile.copy(onboarded = true))
                    openTab(Screen.Home)
                }
                // Returning here skips the Scaffold, the BackHandler and the add dialog while
                // onboarding is shown.
                return@CompositionLocalProvider
            }
            // stack.size is snapshot state, so the handler is enabled and disabled as screens are
            // pushed and popped.
            BackHandler(enabled = stack.size > 1, onBack = back)
            val screen = stack.last()
            // The tab bar appears only on these three screens. Pushed screens, such as Goals
            // opened from Home, draw without it.
            val tab = screen == Screen.Home || screen == Screen.Analytics || screen == Screen.Profile
            Scaffold(
                containerColor = backdrop,
                bottomBar = { if (tab) TabBar(screen, openTab) { adding = true } },
            ) { inner ->
                val pad = PaddingValues(16.dp, inner.calculateTopPadding() + 16.dp, 16.dp, inner.calculateBottomPadding() + 16.dp)
                when (screen) {
                    Screen.Home -> {
                        val today = startOfDay(System.currentTimeMillis())
                        // today - 1 is the last millisecond of yesterday, and startOfDay of it
                        // gives yesterday's start.
                        val yesterday = meals.onDay(startOfDay(today - 1))
                        // The extra applies only with rollover on and today selected, so browsing
                        // another day shows the plain goal.
                        val extra = if (profile.rollover && selectedDay == today) {
                            rolloverKcal(goals.kcal, yesterday.sumOf { it.kcal }, yesterday.isNotEmpty())
                        } else 0
                        // Only HomeScreen sees the adjusted kcal. Analytics and the goal screens
                        // get the stored goals.
                        HomeScreen(meals, goals.copy(kcal = goals.kcal + extra), selectedDay, { selectedDay = it },
                            { open(Screen.Detail(it.id)) }, { open(Screen.Goals) }, pad)
                    }
                    Screen.Analytics -> AnalyticsScreen(meals, goals, pad)
                    Screen.Goals -> GoalsScreen(goals, profile, ::saveGoals, back, pad)
                    Screen.Profile -> ProfileScreen(profile, goals, meals, ::saveProfile, { open(Screen.Sub(it)) },
                        { saveProfile(profile.copy(onboarded = false)) },
                        {
                            // After the erase, every state is read again, so the UI shows what the
                            // store now holds, and the selected day returns to today. The stack is
                            // left as it is.
                            store.erase()
                            meals = store.load(); goals = store.loadGoals(); profile = store.loadProfile(); weights = store.loadWeights()
                            selectedDay = startOfDay(System.currentTimeMillis())
                        }, pad)
                    is Screen.Sub -> when (screen.page) {
                        ProfilePage.Personal -> PersonalScreen(profile, ::saveProfile, back, pad)
                        ProfilePage.Prefs -> PreferencesScreen(profile, ::saveProfile, back, pad)
                        // The Nutrition page and Screen.Goals draw the same GoalsScreen with the
                        // same saver.
                        ProfilePage.Nutrition -> GoalsScreen(goals, profile, ::saveGoals, back, pad)
                        // The weigh-in callback updates the weights state and then stores it,
                        // since weights have no save helper.
                        ProfilePage.WeightGoal -> WeightGoalScreen(profile, goals, ::saveProfile, ::saveGoals, { kg ->
                            weights = weights.withWeighIn(WeighIn(System.currentTimeMillis(), kg)); store.saveWeights(weights)
                        }, back, pad)
                        ProfilePage.History -> WeightHistoryScreen(profile, weights, back, pad)
                        ProfilePage.Reminders -> RemindersScreen(profile, ::saveProfile, back, pad)
                        ProfilePage.Rings -> RingsScreen(back, pad)
                        ProfilePage.Terms -> LegalScreen(termsDoc(l), back, pad)
                        ProfilePage.Privacy -> LegalScreen(privacyDoc(l), back, pad)
                    }
                    is Screen.Detail -> meals.firstOrNull { it.id == screen.id }?.let { meal ->
                        var busy by remember { mutableStateOf(false) }
                        // busy and error are remembered inside this branch, so they start fresh
                        // each time a Detail screen is composed.
                        var error by remember { mutableStateOf<String?>(null) }
                        MealScreen(meal, busy, error, { choice ->
                            scope.launch {
                                busy = true
                                error = null
                                // The count reuses the meal's stored description with the new
                                // choice, off the main thread.
                                runCatching { withContext(Dispatchers.IO) { service.count(meal.details, choice, lang) } }
                                    .onSuccess { n ->
                                        // New figures for the same photo: its description and question stay, to answer again.
                                        val counted = n.meal(meal.id, meal.photo, meal.at)
                                            .copy(details = meal.details, question = meal.question, options = meal.options)
                                        // The counted meal keeps its id, photo and time, so it
                                        // replaces the old entry in place.
                                        saveMeals(meals.map { if (it.id == meal.id) counted else it })
                                    }
                                    .onFailure { error = it.message }
                                // Runs after success and failure alike, so the busy state always
                                // ends.
                                busy = false
                            }
                        }, {
                            // The meal is removed from the list first, then its photo file is
                            // deleted, then the screen is popped.
                            saveMeals(meals.filter { it.id != meal.id })
                            store.deletePhoto(meal.photo)
                            back()
                        }, back)
                    }
                    is Screen.Analyzing -> {
                        AnalyzingScreen(screen.photo, back)
                        // Keyed on the Analyzing entry, so the analysis starts once per entry. A
                        // retry from Failed creates a new entry, which starts it again.
                        LaunchedEffect(screen) {
                            val photo = screen.photo.orEmpty()
                            runCatching { withContext(Dispatchers.IO) { service.analyze(photo, lang) } }
                                .onSuccess { n ->
                                    // The photo is named after its meal's id.
                                    val meal = n.meal(File(photo).nameWithoutExtension.toLong(), photo, System.currentTimeMillis())
                                    // The new meal is added to the end of the list, and the
                                    // Analyzing entry becomes that meal's Detail.
                                    saveMeals(meals + meal)
                                    replace(screen, Screen.Detail(meal.id))
                                }
                                .onFailure { replace(screen, Screen.Failed(screen.photo, it.message ?: it.toString())) }
                        }
                    }
                    is Screen.Failed -> FailedScreen(screen.photo, screen.message, { replace(screen, Screen.Analyzing(screen.photo)) }, back)
                }
            }
            if (adding) {
                // Each row clears adding before it launches, so the dialog closes while the camera
                // or gallery is open.
                AlertDialog(
                    onDismissRequest = { adding = false },
                    confirmButton = {},
                    containerColor = paper,
                    title = { Text(l.addFood, color = ink, fontWeight = FontWeight.Black) },
                    text = {
                        Column {
                            // TakePicturePreview takes no input, so null is passed.
                            AddRow(Icons.Rounded.PhotoCamera, l.takeShot, l.takeShotSub) { adding = false; camera.launch(null) }
                            // The MIME filter limits the gallery to images.
                            AddRow(Icons.Rounded.PhotoLibrary, l.fromGallery, l.fromGallerySub) { adding = false; gallery.launch("image/*") }
                        }
                    },
                )
            }
        }
    }
}

/**
 * The arguments are positional, so their order must follow Meal's constructor. choice is the one
 * the Nutrition carries, which count sets to the choice it sent.
 */
private fun Nutrition.meal(id: Long, photo: String?, at: Long) =
    Meal(id, dish, weightG, kcal, proteinG, fatG, carbsG, note, healthScore, photo, at, details, parts, question, options, choice)

@Composable
private fun TabBar(current: Screen, onTab: (Screen) -> Unit, onAdd: () -> Unit) {
    val l = LocalL.current
    NavigationBar(containerColor = paper) {
        listOf(
            Triple(Screen.Home, Icons.Rounded.Home, l.diary),
            Triple(Screen.Analytics, Icons.Rounded.BarChart, l.analytics),
            Triple(Screen.Profile, Icons.Rounded.Person, l.profile),
        ).forEach { (tab, icon, label) ->
            NavigationBarItem(current == tab, { onTab(tab) }, { Icon(icon, null) }, label = { Text(label) })
        }
        // The add button comes after the three tabs, centred vertically, and announces itself with
        // l.addFood.
        Box(Modifier.padding(horizontal = 12.dp).align(Alignment.CenterVertically)) {
            Box(
                Modifier.size(52.dp).clip(CircleShape).background(ink).clickable(onClick = onAdd),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Rounded.Add, l.addFood, Modifier.size(26.dp), tint = onInk) }
        }
    }
}

@Composable
private fun AddRow(icon: ImageVector, title: String, sub: String, onClick: () -> Unit) {
    // The whole row takes taps, with the title stacked above the muted subtitle.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        RingIcon(icon, ink, 24.dp)
        Spacer(Modifier.size(14.dp))
        Column {
            Text(title, color = ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(sub, color = muted, fontSize = 13.sp)
        }
    }
}
