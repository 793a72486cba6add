/*
 * Renders the profile tab as one scrolling column with three parts: an account section that
 * switches on whether the auth state holds a session, preference rows that forward each tap to
 * ProfileViewModel, and a privacy note. Four view model flows are collected into state. Three
 * local booleans decide which dialog is drawn after the column. Every preference row is a
 * clickable Card whose control has a null handler, so the card alone takes the tap. Topics and
 * publishers are edited through SelectionDialog, which gets the current set and a save callback
 * that writes to the view model and closes the dialog.
 */
package lu.lanlenia.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import lu.lanlenia.R
import lu.lanlenia.domain.model.Language
import lu.lanlenia.ui.ProfileViewModel
import lu.lanlenia.ui.auth.AuthenticationDialog
import lu.lanlenia.ui.components.BadgeOption
import lu.lanlenia.ui.components.topicLabel

/**
 * Account (guest or signed in) and the preferences. Its route passes no showAuth, so it opens the
 * authentication dialog itself.
 */
@Composable
fun ProfileScreen(
    contentPadding: PaddingValues,
    viewModel: ProfileViewModel = hiltViewModel(),
) {
    // Collected with collectAsStateWithLifecycle, so collection pauses while the screen is below
    // STARTED and each new value triggers recomposition.
    val preferences by viewModel.preferences.collectAsStateWithLifecycle()
    val availableTopics by viewModel.availableTopics.collectAsStateWithLifecycle()
    val availablePublishers by viewModel.availablePublishers.collectAsStateWithLifecycle()
    val authState by viewModel.authState.collectAsStateWithLifecycle()
    // Plain remember keeps these flags across recomposition only; they are not saved like
    // rememberSaveable state, so a recreated screen starts with every dialog closed.
    var showAuth by remember { mutableStateOf(false) }
    var showTopics by remember { mutableStateOf(false) }
    var showPublishers by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().padding(contentPadding).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        SectionTitle(stringResource(R.string.account))
        // Copied into a local val so the smart cast to non-null holds in the else branch; a
        // delegated property like authState cannot be smart-cast.
        val session = authState.session
        if (session == null) {
            Text(stringResource(R.string.guest), fontWeight = FontWeight.Bold)
            Text(stringResource(R.string.guest_body))
            Button(onClick = { showAuth = true }) { Text(stringResource(R.string.sign_in)) }
        } else {
            Text(session.displayName, fontWeight = FontWeight.Bold)
            Text(session.email)
            OutlinedButton(onClick = viewModel::signOut) { Text(stringResource(R.string.sign_out)) }
        }

        SectionTitle(stringResource(R.string.preferences))
        Text(stringResource(R.string.interface_language), fontWeight = FontWeight.SemiBold)
        // One row per Language entry; a radio is marked only when it equals interfaceLanguage, and
        // its null onClick leaves the tap to ChoiceRow's card.
        Language.entries.forEach { language ->
            ChoiceRow(language.nativeName, { viewModel.setInterfaceLanguage(language) }) {
                RadioButton(selected = preferences.interfaceLanguage == language, onClick = null)
            }
        }
        Text(stringResource(R.string.article_language), fontWeight = FontWeight.SemiBold)
        Text(stringResource(R.string.article_language_description), style = MaterialTheme.typography.bodySmall)
        // Article languages form a set; each tap calls toggleArticleLanguage, so adding or
        // removing the language is decided by the view model, not here.
        Language.entries.forEach { language ->
            ChoiceRow(language.nativeName, { viewModel.toggleArticleLanguage(language) }) {
                Checkbox(checked = language in preferences.articleLanguages, onCheckedChange = null)
            }
        }
        Text(stringResource(R.string.topics), fontWeight = FontWeight.SemiBold)
        OutlinedButton(onClick = { showTopics = true }) {
            // Only the count of chosen topics is shown, formatted through the selected_topics
            // string resource.
            Text(stringResource(R.string.selected_topics, preferences.topics.size))
        }
        Text(stringResource(R.string.publishers), fontWeight = FontWeight.SemiBold)
        OutlinedButton(onClick = { showPublishers = true }) {
            Text(stringResource(R.string.selected_publishers, preferences.publisherIds.size))
        }
        // The lambda reads preferences when tapped and sends the negation, e.g. true becomes
        // setImagePanEnabled(false).
        ChoiceRow(stringResource(R.string.pan_wide_images), { viewModel.setImagePanEnabled(!preferences.imagePanEnabled) }) {
            Switch(checked = preferences.imagePanEnabled, onCheckedChange = null)
        }
        Text(
            stringResource(if (preferences.imagePanEnabled) R.string.pan_wide_images_confirmation else R.string.pan_wide_images_description),
            style = MaterialTheme.typography.bodySmall,
        )

        SectionTitle(stringResource(R.string.privacy))
        Text(stringResource(R.string.analytics_off))
    }
    // Drawn outside the Column so it does not scroll with the content; it receives this screen's
    // own ProfileViewModel instance.
    if (showAuth) AuthenticationDialog(onDismiss = { showAuth = false }, viewModel = viewModel)
    if (showTopics) {
        // Topics the user chose stay listed even when the backend no longer offers them.
        val options = (availableTopics + preferences.topics).distinct().map { BadgeOption(it, topicLabel(it)) }
        // distinct keeps first occurrences in order: available [transport, sport] plus chosen
        // {culture, sport} gives transport, sport, culture.
        SelectionDialog(stringResource(R.string.topics), stringResource(R.string.search_topics), options, preferences.topics, { showTopics = false }) {
            // Save stores the set and closes; dismissing only closes, so preferences stay as they
            // were.
            viewModel.setTopics(it)
            showTopics = false
        }
    }
    if (showPublishers) {
        // Options come only from availablePublishers; an id in publisherIds with no matching
        // publisher gets no row but is still passed in the selected set.
        val options = availablePublishers.map { BadgeOption(it.id, it.name) }
        SelectionDialog(stringResource(R.string.publishers), stringResource(R.string.search_publishers), options, preferences.publisherIds, { showPublishers = false }) {
            viewModel.setPublishers(it)
            showPublishers = false
        }
    }
}

/**
 * The top padding adds to the column's 10 dp spacing to set sections apart.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
}

/**
 * The whole Card is the click target, with the control drawn before the label; callers pass
 * controls with null handlers so a tap anywhere runs onClick once.
 */
@Composable
private fun ChoiceRow(label: String, onClick: () -> Unit, control: @Composable () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            control()
            Text(label)
        }
    }
}

/**
 * Holds the draft and the query of one multi-select dialog; the query narrows the options by
 * their label.
 */
@Composable
private fun SelectionDialog(
    title: String,
    searchPlaceholder: String,
    options: List<BadgeOption>,
    selected: Set<String>,
    onDismiss: () -> Unit,
    onSave: (Set<String>) -> Unit,
) {
    // selected is read only on first composition; later changes do not reset the draft, but the
    // dialog leaves composition when closed, so each opening starts from the saved set.
    val draft: MutableState<Set<String>> = remember { mutableStateOf(selected) }
    val query = remember { mutableStateOf("") }
    // Duplicate ids keep their first option, so the same id is never listed twice.
    val uniqueOptions = options.distinctBy { it.id }
    // The query is trimmed and matched case-insensitively: " BUS " matches "Bus lines", and a
    // blank query keeps every option because contains("") is true.
    val visibleOptions = uniqueOptions.filter { it.label.contains(query.value.trim(), ignoreCase = true) }
    Dialog(onDismissRequest = onDismiss) {
        Card(Modifier.fillMaxWidth().heightIn(max = 560.dp)) {
            // Both the full unique list and the filtered list are passed, so the content can work
            // with all options while the query hides some.
            MultiSelectDialogContent(title, uniqueOptions, draft, query, searchPlaceholder, visibleOptions, onDismiss, onSave)
        }
    }
}
