/*
 * Builds the body of the comment sheet: a header with a count and a close button, status messages,
 * a list area that shows a spinner, an empty placeholder or the comment rows, and a bottom area
 * that is either a composer for signed-in users or a sign-in prompt. The three MutableState
 * holders passed in (replyTo, reportTarget, draft) are how the rows and the composer talk to each
 * other. Tapping reply on a row sets replyTo, which makes the composer show a reply banner and
 * pass that comment's id to onSubmit. This code never clears the draft or the reply target after a
 * send; onSubmit gets the raw values and nothing else happens here.
 */
package lu.lanlenia.ui.comments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.math.max
import lu.lanlenia.R
import lu.lanlenia.data.auth.AuthSession
import lu.lanlenia.domain.model.AppComment
import lu.lanlenia.domain.model.Article

/**
 * Holds only inputs. Every value, including the shared mutable holders, is read again on each
 * recomposition of invoke, so changes made by rows or the composer show up on the next frame.
 */
internal class CommentsSheetBody(
    private val state: CommentsUiState,
    private val session: AuthSession?,
    private val article: Article,
    private val onDismiss: () -> Unit,
    private val replyTo: MutableState<AppComment?>,
    private val onSignIn: () -> Unit,
    private val reportTarget: MutableState<AppComment?>,
    private val draft: MutableState<String>,
    private val onSubmit: (String, String, String?, AuthSession) -> Unit,
) {
    /**
     * Lays out the sheet from top to bottom in a fixed order. Only the list Box has weight, so the
     * header, the messages and the composer keep their natural height and the list takes whatever
     * room is left.
     */
    @Composable
    fun invoke(sheetScope: ColumnScope) {
        // The list is read once so that the header count and the list below it come from the same
        // snapshot.
        val comments = state.comments
        // The sheet is capped at 90% of the available height. imePadding lifts the content above
        // the soft keyboard so the composer stays visible while typing.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.9f)
                    .imePadding()
                    .navigationBarsPadding()
                    .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The count shown is the larger of the article's stored count and the number of loaded
            // comments. For example, a stored count of 3 with 5 comments loaded shows 5, and a
            // stored count of 12 with 4 loaded shows 12.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
                content = {
                    Text(
                        text = "${stringResource(R.string.comment)} · ${max(article.commentCount, comments.size.toLong())}",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    IconButton(onClick = onDismiss) {
                        Icon(imageVector = Icons.Default.Close, contentDescription = null)
                    }
                },
            )

            // The general error, the report confirmation and the report error are checked
            // separately, so more than one of them can show at the same time.
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (state.reportSubmitted) {
                Text(
                    stringResource(R.string.comment_report_submitted),
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            state.reportError?.let { Text(it, color = MaterialTheme.colorScheme.error) }

            // weight(1f) comes from the surrounding Column's scope and makes this box fill the
            // height left after the header, the messages and the composer.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .testTag("comment-list"),
                contentAlignment = Alignment.TopStart,
            ) {
                // The branches are checked in order, so loading always wins: even when comments
                // are already present, only the spinner shows. The empty placeholder appears only
                // when loading is false and the list is empty.
                when {
                    state.loading -> {
                        Row(
                            modifier = Modifier.fillMaxSize().padding(vertical = 20.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically,
                            content = { CircularProgressIndicator() },
                        )
                    }

                    comments.isEmpty() -> {
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center,
                        ) {
                            Icon(imageVector = Icons.Default.ChatBubbleOutline, contentDescription = null)
                            Text(stringResource(R.string.no_comments_yet))
                        }
                    }

                    else -> {
                        // Keying rows by id keeps each row tied to its comment when items are
                        // inserted or removed. Compose's lazy lists reject duplicate keys, so ids
                        // must be unique within the list.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                            content = {
                                items(comments, key = { it.id }) { comment ->
                                    CommentItem(
                                        comment = comment,
                                        session = session,
                                        replyTo = replyTo,
                                        onSignIn = onSignIn,
                                        reportTarget = reportTarget,
                                    )
                                }
                            },
                        )
                    }
                }
            }

            HorizontalDivider()

            // A guest can read the list but gets the sign-in prompt below it instead of a
            // composer.
            if (session != null) {
                Column(
                    modifier = Modifier.fillMaxWidth().testTag("comment-composer"),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // While a reply target is set, this banner names its author. ✕ clears only the
                    // target, so the next send is a top-level comment, and the typed draft is
                    // kept.
                    replyTo.value?.let { parent ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                            content = {
                                Text(
                                    stringResource(R.string.replying_to, parent.authorName),
                                    color = MaterialTheme.colorScheme.primary,
                                    style = MaterialTheme.typography.labelMedium,
                                )
                                TextButton(onClick = { replyTo.value = null }) { Text("✕") }
                            },
                        )
                    }
                    // take(2000) also cuts pasted text: pasting 2500 characters keeps the first
                    // 2000 and silently drops the rest.
                    OutlinedTextField(
                        value = draft.value,
                        // Drafts are capped at 2000 characters.
                        onValueChange = { draft.value = it.take(2000) },
                        modifier = Modifier.fillMaxWidth().testTag("comment-input"),
                        placeholder = {
                            if (replyTo.value != null) {
                                Text(stringResource(R.string.reply))
                            } else {
                                Text(stringResource(R.string.write_comment))
                            }
                        },
                        trailingIcon = {
                            Box(modifier = Modifier.padding(end = 4.dp)) {
                                // Sending is enabled only when the draft has a non-blank character
                                // and no send is in progress. A draft of only spaces stays
                                // disabled, and the submitting check blocks double taps. The draft
                                // goes to onSubmit untrimmed, together with the parent id, which
                                // is null for a top-level comment.
                                IconButton(
                                    enabled = draft.value.trim().isNotEmpty() && !state.submitting,
                                    modifier = Modifier.testTag("comment-send"),
                                    onClick = {
                                        onSubmit(article.id, draft.value, replyTo.value?.id, session)
                                    },
                                ) {
                                    // While a send is running, a small spinner takes the place of
                                    // the send icon inside the same button.
                                    if (state.submitting) {
                                        CircularProgressIndicator(modifier = Modifier.size(18.dp))
                                    } else {
                                        Icon(Icons.AutoMirrored.Rounded.Send, contentDescription = null)
                                    }
                                }
                            }
                        },
                        maxLines = 4,
                        minLines = 1,
                    )
                }
            } else {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Icon(imageVector = Icons.Default.Lock, contentDescription = null)
                    Text(stringResource(R.string.comments_login_required), fontWeight = FontWeight.Bold)
                    Text(stringResource(R.string.guest_can_view_comments))
                    // The sheet is closed first, and then sign-in is started, so the sheet is
                    // already gone when sign-in begins.
                    Button(
                        onClick = {
                            onDismiss()
                            onSignIn()
                        },
                    ) {
                        Text(stringResource(R.string.sign_in))
                    }
                }
            }
        }
    }
}

/**
 * One row of the list: reply sets the composer's reply target, report opens the report dialog; a
 * guest, who can neither reply nor report, is sent to sign-in instead.
 */
@Composable
internal fun CommentItem(
    comment: AppComment,
    session: AuthSession?,
    replyTo: MutableState<AppComment?>,
    onSignIn: () -> Unit,
    reportTarget: MutableState<AppComment?>,
) {
    // Reply only writes the shared replyTo holder, which the composer's banner and send button
    // read. Report writes reportTarget, which this body only sets and never reads. A guest who
    // taps report is sent to sign-in and no target is set.
    CommentCard(
        comment = comment,
        canReply = session != null,
        onReply = { replyTo.value = comment },
        onReport = { if (session == null) onSignIn() else reportTarget.value = comment },
    )
}
