/*
 * Hosts the Compose UI. The activity registers a per-app locale delegate and sets the themed
 * content. LanleNiaRoot watches RootViewModel state to apply the interface language and to pick a
 * loading skeleton, onboarding or the main navigation. MainNavigation runs a NavHost whose bottom
 * bar shows only on the four top-level sections. Tapping home while already on home bumps a
 * counter passed to HomeScreen, and a shared showAuth flag lets any screen open the authentication
 * dialog.
 */
package lu.lanlenia

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.core.os.LocaleListCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import dagger.hilt.android.AndroidEntryPoint
import lu.lanlenia.ui.RootViewModel
import lu.lanlenia.ui.auth.AuthenticationDialog
import lu.lanlenia.ui.components.ArticleFeedSkeleton
import lu.lanlenia.ui.detail.ArticleDetailScreen
import lu.lanlenia.ui.discover.DiscoverScreen
import lu.lanlenia.ui.feed.HomeScreen
import lu.lanlenia.ui.onboarding.OnboardingScreen
import lu.lanlenia.ui.profile.ProfileScreen
import lu.lanlenia.ui.saved.SavedScreen
import lu.lanlenia.ui.theme.LanleNiaTheme

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    // AppCompat applies the per-app language through the delegates of live activities, and this
    // activity is no AppCompatActivity: it registers one (AppCompat only keeps it weakly).
    private lateinit var localeDelegate: AppCompatDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegate receives the same onCreate call and saved state as the activity; null means
        // it gets no AppCompatCallback.
        localeDelegate = AppCompatDelegate.create(this, null).apply { onCreate(savedInstanceState) }
        // The activity keeps its own window callback, so keys and Back stay with it.
        window.callback = this
        // The theme wraps the whole root, so the skeleton, onboarding and navigation all share it.
        setContent { LanleNiaTheme { LanleNiaRoot() } }
    }
}

/**
 * List order sets the bottom bar's item order. Each route must equal a NavHost route's leading
 * segment for the bar to show and highlight it.
 */
private val destinations = listOf(
    Destination("home", R.string.home, Icons.Filled.Home),
    Destination("discover", R.string.discover, Icons.Filled.Explore),
    Destination("saved", R.string.saved, Icons.Filled.Bookmark),
    Destination("profile", R.string.profile, Icons.Filled.Person)
)

/**
 * Chooses the top-level screen from RootViewModel state and keeps the app locale in step with the
 * chosen interface language.
 */
@Composable
fun LanleNiaRoot(viewModel: RootViewModel = hiltViewModel()) {
    // Collection pauses while the lifecycle is below STARTED, so state updates in the background
    // are not collected until return.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val language = state.preferences.interfaceLanguage
    // Apply the chosen interface language as the app-wide locale
    LaunchedEffect(language) {
        val locales = LocaleListCompat.forLanguageTags(language.code)
        // setApplicationLocales is called only on a real change, because applying locales can
        // recreate the activity and start this effect again.
        if (AppCompatDelegate.getApplicationLocales() != locales) {
            AppCompatDelegate.setApplicationLocales(locales)
        }
    }
    when {
        // This is checked first so that the onboarding flag is not read from preferences that have
        // not finished loading.
        state.loading -> ArticleFeedSkeleton()
        !state.preferences.onboardingComplete -> OnboardingScreen()
        else -> MainNavigation()
    }
}

/**
 * Owns the nav controller, the home refresh counter and the auth-dialog flag, and shares them
 * between the bottom bar, the screens and the dialog.
 */
@Composable
private fun MainNavigation() {
    val navController = rememberNavController()
    val entry by navController.currentBackStackEntryAsState()
    val currentRoute = entry?.destination?.route
    // Top-level section of the route, without query and path arguments
    val displayedRoute = currentRoute?.substringBefore("?")?.substringBefore("/")
    // For example, "article/{articleId}" gives "article", which matches no destination, so the bar
    // hides on article detail, while "discover?query={query}" gives "discover" and shows it.
    val showBars = destinations.any { displayedRoute == it.route }
    // HomeScreen sees a changed value as a refresh request; the number itself carries no meaning.
    val refreshSignal = remember { mutableIntStateOf(0) }
    // Shared with screens so that any of them can raise the authentication dialog by setting it to
    // true.
    val showAuth = remember { mutableStateOf(false) }
    Scaffold(
        bottomBar = {
            if (showBars) NavigationBar {
                destinations.forEach { destination ->
                    NavigationBarItem(
                        selected = displayedRoute == destination.route,
                        onClick = {
                            if (displayedRoute == destination.route && destination.route == "home") refreshSignal.intValue += 1
                            else navController.navigate(destination.route) {
                                // Pops back to home and saves the state of the popped sections, so
                                // the stack holds at most home plus one section.
                                popUpTo("home") { saveState = true }
                                // Tapping the current non-home section again does not push a
                                // second copy of it.
                                launchSingleTop = true
                                // Only saved gets its earlier state back; the other sections open
                                // fresh.
                                restoreState = destination.route == "saved"
                            }
                        },
                        icon = { Icon(destination.icon, null) },
                        label = { Text(stringResource(destination.label)) }
                    )
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        NavHost(navController = navController, startDestination = "home") {
            // The counter is read here, so each increment recomposes HomeScreen with the new
            // value. Article taps build the route "article/<id>".
            composable("home") { HomeScreen(padding, { navController.navigate("article/${it.id}") }, { navController.navigate("discover") }, { showAuth.value = true }, refreshSignal.intValue) }
            // The query argument defaults to empty, so a plain "discover" from the bar or from
            // HomeScreen matches this route.
            composable("discover?query={query}", arguments = listOf(navArgument("query") { type = NavType.StringType; defaultValue = "" })) { DiscoverScreen(padding, navController, showAuth) }
            composable("saved") { SavedScreen(padding, navController, showAuth) }
            composable("profile") { ProfileScreen(padding) }
            composable("article/{articleId}", arguments = listOf(navArgument("articleId") { type = NavType.StringType })) { ArticleDetailScreen(navController, showAuth) }
        }
        // Drawn over the NavHost inside the scaffold content; dismissing it clears the flag that
        // any screen may set.
        if (showAuth.value) AuthenticationDialog(onDismiss = { showAuth.value = false })
    }
}
