/*
 * Draws a three-step onboarding flow that reads its state from OnboardingViewModel and sends every
 * user choice back to it. A row of bars shows progress, and AnimatedContent swaps the step body
 * whenever state.step changes. A bottom button calls next on the first two steps and finish on the
 * last. Step 0 picks one interface language, step 1 toggles a set of article languages, and step 2
 * toggles topic codes from a fixed list. The screen keeps no state of its own: each tap goes to
 * the view model, and the redrawn state shows the result.
 */
package lu.lanlenia.ui.onboarding

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import lu.lanlenia.R
import lu.lanlenia.domain.model.Language
import lu.lanlenia.ui.OnboardingViewModel

/**
 * The string code is what toggleTopic receives and what state.topics holds; the resource id is
 * used only for the shown label. The 15 entries render as 8 rows.
 */
private val topicOptions = listOf(
    TopicOption("politics", R.string.politics),
    TopicOption("local-news", R.string.local_news),
    TopicOption("government", R.string.government),
    TopicOption("economy", R.string.economy),
    TopicOption("employment", R.string.employment),
    TopicOption("transport", R.string.transport),
    TopicOption("weather", R.string.weather),
    TopicOption("housing", R.string.housing),
    TopicOption("education", R.string.education),
    TopicOption("health", R.string.health),
    TopicOption("technology", R.string.technology),
    TopicOption("environment", R.string.environment),
    TopicOption("culture", R.string.culture),
    TopicOption("events", R.string.events),
    TopicOption("sports", R.string.sports),
)

@Composable
fun OnboardingScreen(viewModel: OnboardingViewModel = hiltViewModel()) {
    // Collection follows the lifecycle, so the screen stops collecting while it is not at least
    // started, and it recomposes on each new state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(24.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Bars up to and including the current step are 6dp tall and the rest are 3dp, so at
            // step 1 the first two bars are thick and the third is thin.
            repeat(3) { step ->
                Spacer(Modifier.weight(1f).height(if (step <= state.step) 6.dp else 3.dp).background(MaterialTheme.colorScheme.primary))
            }
        }
        // Keyed on the step number, so a change in state.step animates from the old body to the
        // new one. The weight makes it fill the space between the bars and the button.
        AnimatedContent(
            targetState = state.step,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            label = "onboarding-step",
        ) { step ->
            when (step) {
                // SelectInterfaceLanguageAdapter is built from the view model and passed where a
                // (Language) -> Unit is expected. The other two steps take view model method
                // references directly.
                0 -> LanguageStep(
                    icon = { LetzMark(size = 72.dp, tint = MaterialTheme.colorScheme.primary) },
                    title = stringResource(R.string.welcome_title),
                    body = stringResource(R.string.welcome_body),
                    label = stringResource(R.string.interface_language),
                    selected = state.interfaceLanguage,
                    onSelect = SelectInterfaceLanguageAdapter(viewModel),
                )
                // The else branch after this one catches every step from 2 on, so the topic step
                // shows for any value above 1.
                1 -> ArticleLanguagesStep(
                    icon = { WelcomeBackdrop() },
                    title = stringResource(R.string.article_language),
                    body = stringResource(R.string.article_language_explanation),
                    label = stringResource(R.string.article_language),
                    selected = state.articleLanguages,
                    onToggle = viewModel::toggleArticleLanguage,
                )
                else -> TopicStep(state.topics, viewModel::toggleTopic)
            }
        }
        // On step 2 the button finishes instead of advancing, and it is disabled only there while
        // no topic is chosen. On steps 0 and 1 it is always enabled.
        Button(
            onClick = if (state.step == 2) viewModel::finish else viewModel::next,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            enabled = state.step != 2 || state.topics.isNotEmpty(),
        ) { Text(stringResource(if (state.step == 2) R.string.get_started else R.string.continue_label)) }
    }
}

@Composable
private fun LanguageStep(
    icon: @Composable () -> Unit,
    title: String,
    body: String,
    label: String,
    selected: Language,
    onSelect: (Language) -> Unit,
) {
    // Using fillMaxSize and then wrapContentHeight centres the measured content vertically in the
    // full area instead of pinning it to the top.
    Column(Modifier.fillMaxSize().wrapContentHeight(Alignment.CenterVertically), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        icon()
        Text(title, style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
        Text(body, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(label, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Language.entries.forEach { language ->
            Card(onClick = { onSelect(language) }, modifier = Modifier.fillMaxWidth()) {
                Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // With onClick null the radio takes no taps of its own. The whole Card handles
                    // the click, and the radio only mirrors selected.
                    RadioButton(selected = selected == language, onClick = null)
                    Text("${languageFlag(language)}  ${language.nativeName}")
                }
            }
        }
    }
}

@Composable
private fun ArticleLanguagesStep(
    icon: @Composable () -> Unit,
    title: String,
    body: String,
    label: String,
    selected: Set<Language>,
    onToggle: (Language) -> Unit,
) {
    Column(Modifier.fillMaxSize().wrapContentHeight(Alignment.CenterVertically), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        icon()
        Text(title, style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
        Text(body, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(label, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        // Shows the chosen count out of all Language entries, so two chosen gives "2/4 · "
        // followed by the hint text.
        Text("${selected.size}/${Language.entries.size} · ${stringResource(R.string.select_at_least_one_language)}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Language.entries.forEach { language ->
            Card(onClick = { onToggle(language) }, modifier = Modifier.fillMaxWidth()) {
                Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The Card does the toggling, and the checkbox only reflects whether the
                    // language is in selected.
                    Checkbox(checked = language in selected, onCheckedChange = null)
                    Text("${languageFlag(language)}  ${language.nativeName}")
                }
            }
        }
    }
}

/**
 * The when has no else, so adding a Language entry will not compile until that entry gets a flag
 * here.
 */
private fun languageFlag(language: Language) = when (language) {
    Language.EN -> "🇬🇧"
    Language.FR -> "🇫🇷"
    Language.DE -> "🇩🇪"
    Language.LB -> "🇱🇺"
}

@Composable
private fun TopicStep(
    selected: Set<String>,
    onToggle: (String) -> Unit,
) {
    // Only this step scrolls, because eight chip rows plus the header can be taller than the
    // screen. The padding sits inside the scroll, so it moves with the content.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(vertical = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Icon(Icons.Rounded.Tune, null, tint = MaterialTheme.colorScheme.primary)
        Text(stringResource(R.string.choose_topics), style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
        // Reuses the welcome body text as the subtitle of this step.
        Text(stringResource(R.string.welcome_body), style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Pairs topics in list order, so with 15 topics the eighth row holds only sports.
        topicOptions.chunked(2).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each chip has weight 1f, so two chips split the row width evenly.
                row.forEach { topic ->
                    FilterChip(
                        selected = topic.code in selected,
                        onClick = { onToggle(topic.code) },
                        label = { Text(stringResource(topic.label)) },
                        modifier = Modifier.weight(1f),
                    )
                }
                // Keeps a lone chip in the last row at half width
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}
