/*
 * Shows an article's comments in a modal bottom sheet and lets the user reply to a comment or
 * report it. CommentsSheet binds a Hilt view model. It collects the view model's state, loads
 * comments for the article and passes the view model's methods down as plain callbacks, so
 * CommentsSheetContent holds no view model and gets all its data as parameters.
 * CommentsSheetContent keeps the draft, the reply target and the report target as local state. It
 * opens ReportCommentDialog while a report target is set. CommentCard draws one comment, and
 * commentRelativeTime turns the comment's creation instant into minutes, hours or a localized
 * date.
 */
package lu.lanlenia.ui.comments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import lu.lanlenia.R
import lu.lanlenia.data.auth.AuthSession
import lu.lanlenia.domain.model.AppComment
import lu.lanlenia.domain.model.Article

@Composable
fun CommentsSheet(
    article: Article,
    session: AuthSession?,
    onSignIn: () -> Unit,
    onDismiss: () -> Unit,
    viewModel: CommentsViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // sheet shows the last value it collected until collection resumes.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on the article id, so load runs when the sheet first appears and again only when a
    // different article is shown, not on every recomposition.
    LaunchedEffect(article.id) { viewModel.load(article.id) }
    CommentsSheetContent(
        article = article,
        session = session,
        state = state,
        onSignIn = onSignIn,
        onDismiss = onDismiss,
        onSubmit = viewModel::submit,
        onReport = viewModel::report,
        onClearReportFeedback = viewModel::clearReportFeedback,
        onSubmissionResultConsumed = viewModel::consumeSubmissionResult
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentsSheetContent(
    article: Article,
    session: AuthSession?,
    state: CommentsUiState,
    onSignIn: () -> Unit,
    onDismiss: () -> Unit,
    onSubmit: (String, String, String?, AuthSession) -> Unit,
    onReport: (String, String, String) -> Unit,
    onClearReportFeedback: () -> Unit,
    onSubmissionResultConsumed: () -> Unit
) {
    // Only the draft is saveable, so typed text survives configuration change and process
    // recreation, while replyTo and reportTarget go back to null. All three reset when article.id
    // changes.
    val draft = rememberSaveable(article.id) { mutableStateOf("") }
    val replyTo = remember(article.id) {
        mutableStateOf<AppComment?>(null)
    }
    val reportTarget = remember(article.id) {
        mutableStateOf<AppComment?>(null)
    }

    val submissionResult = state.submissionSucceeded
    // Runs whenever submissionSucceeded changes. True clears the draft and the reply target, then
    // reports the result as consumed. False keeps the draft, so the text is not lost, but the
    // result is still consumed. Null does nothing.
    LaunchedEffect(submissionResult) {
        if (state.submissionSucceeded == true) {
            draft.value = ""
            replyTo.value = null
        }
        if (state.submissionSucceeded != null) onSubmissionResultConsumed()
    }

    // skipPartiallyExpanded makes the sheet open fully instead of stopping at half height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The content lambda runs in the sheet's column scope. CommentsSheetBody returns a value that
    // is invoked with that scope as its receiver, and it gets the mutable draft, replyTo and
    // reportTarget holders so it can change them directly.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        content = {
            CommentsSheetBody(
                state = state,
                session = session,
                article = article,
                onDismiss = onDismiss,
                replyTo = replyTo,
                onSignIn = onSignIn,
                reportTarget = reportTarget,
                draft = draft,
                onSubmit = onSubmit
            ).invoke(this)
        }
    )
    // The dialog exists only while a comment is set as report target. Submitting sends the comment
    // id, reason code and details, then clears the target at once, so the dialog closes without
    // waiting for reporting to finish. Cancelling also clears any report feedback held in the
    // state.
    reportTarget.value?.let { comment ->
        ReportCommentDialog(
            comment = comment,
            reporting = state.reporting,
            onDismiss = {
                reportTarget.value = null
                onClearReportFeedback()
            },
            onSubmit = { reason, details ->
                onReport(comment.id, reason, details)
                reportTarget.value = null
            }
        )
    }
}

/**
 * Renders one comment with its author, text, relative time and action buttons. The caller decides
 * through canReply whether replying is offered, while Report is always shown.
 */
@Composable
internal fun CommentCard(
    comment: AppComment,
    canReply: Boolean,
    onReply: () -> Unit,
    onReport: () -> Unit
) {
    // Any comment with a parent id gets the same 24dp indent, so replies sit under top-level
    // comments no matter how deep they are.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = if (comment.parentCommentId == null) 0.dp else 24.dp)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(comment.authorName, fontWeight = FontWeight.Bold)
            Text(comment.text)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    commentRelativeTime(comment.createdAt),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    if (canReply) {
                        TextButton(onClick = onReply) {
                            Text("Reply")
                        }
                    }
                    TextButton(onClick = onReport) {
                        Text("Report")
                    }
                }
            }
        }
    }
}

@Composable
private fun ReportCommentDialog(
    comment: AppComment,
    reporting: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (String, String) -> Unit
) {
    // Each pair maps the reason code passed to onSubmit to the string resource shown for it. List
    // order is display order, and the first entry, SPAM, is the default selection.
    val reasons = listOf(
        "SPAM" to R.string.report_reason_spam,
        "HARASSMENT_OR_HATE" to R.string.report_reason_harassment,
        "THREATS_OR_VIOLENCE" to R.string.report_reason_threats,
        "PERSONAL_INFORMATION" to R.string.report_reason_personal_information,
        "ILLEGAL_CONTENT" to R.string.report_reason_illegal,
        "COPYRIGHT_ISSUE" to R.string.report_reason_copyright,
        "OTHER" to R.string.report_reason_other
    )
    // Both values are keyed on comment.id, so opening the dialog for another comment resets the
    // choice to SPAM and empties the details.
    val selectedReason = remember(comment.id) { mutableStateOf(reasons.first().first) }
    val details = remember(comment.id) { mutableStateOf("") }

    // While reporting is true, both buttons are disabled and outside taps do not close the dialog.
    AlertDialog(
        onDismissRequest = { if (!reporting) onDismiss() },
        confirmButton = {
            TextButton(
                enabled = !reporting,
                onClick = { onSubmit(selectedReason.value, details.value) }
            ) {
                Text(stringResource(R.string.submit_report))
            }
        },
        dismissButton = {
            TextButton(enabled = !reporting, onClick = onDismiss) {
                Text(stringResource(R.string.cancel))
            }
        },
        title = {
            Text(stringResource(R.string.report_comment))
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The reasons act as a single-choice list: the filled circle marks the one
                // selected reason, and tapping a row replaces it.
                reasons.forEach { (reason, label) ->
                    TextButton(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = { selectedReason.value = reason },
                        content = {
                            Text(
                                text = if (selectedReason.value == reason) {
                                    "● ${stringResource(label)}"
                                } else {
                                    "○ ${stringResource(label)}"
                                },
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    )
                }
                // take(2_000) keeps only the first 2,000 characters, so a longer paste is cut
                // rather than rejected.
                OutlinedTextField(
                    value = details.value,
                    onValueChange = { details.value = it.take(2_000) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.additional_details_optional)) },
                    minLines = 2
                )
            }
        }
    )
}

/**
 * Formats the comment's age against the current clock. The clock is read during composition, so
 * the text changes only when the card recomposes.
 */
@Composable
private fun commentRelativeTime(createdAt: Instant): String {
    val now = Instant.now()
    // A creation time ahead of the device clock gives a negative duration, which clamps to zero
    // and shows as one minute ago.
    val seconds = Duration.between(createdAt, now).seconds.coerceAtLeast(0L)

    return when {
        seconds < 3_600L -> {
            // Whole minutes, rounded down but at least 1: 30 s gives 1, 150 s gives 2 and 3,599 s
            // gives 59.
            val minutes = (seconds / 60).coerceAtLeast(1)
            pluralStringResource(R.plurals.minutes_ago, minutes.toInt(), minutes.toInt())
        }

        // Whole hours, rounded down: 5,400 s gives 1 and 86,399 s gives 23. The count both picks
        // the plural form and fills the format argument.
        seconds < 86_400L -> pluralStringResource(
            R.plurals.hours_ago,
            (seconds / 3_600).toInt(),
            (seconds / 3_600).toInt()
        )

        else -> createdAt.atZone(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT))
    }
}
