/*
 * Fills in the feedback screen opened from the drawer and checks what reaches the backend: the
 * comment, the e-mail, the display name and, when the checkbox stays ticked, the size of the
 * screenshot. Each test adds System.nanoTime() to its comment so it can tell its own submission
 * apart, and received asserts that exactly one stored entry matches. send clears the shadow's
 * latest dialog before tapping, so the dialog it returns answers that tap. Refused forms are
 * checked by showing the backend's feedback count did not change.
 */
package com.dratezo.vista.feedback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dratezo.AppTestCase;
import com.dratezo.R;
import com.dratezo.vista.UINavigationManager;
import com.obdevik.CoreApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends AppTestCase {

	@Test
	public void feedbackWithTheScreenshotIsSummarisedAndSent() {
		UINavigationManager main = startApp();
		FeedbackActivity feedback = openFeedback(main);
		CheckBox include = feedback.findViewById(R.id.include_image);
		// The screenshot option starts visible, enabled and ticked.
		assertTrue(include.isShown() && include.isEnabled() && include.isChecked());
		File snapshot = new File(CoreApplication.getSnapshotFilePath());
		// The snapshot file already holds a capture when the screen opens; its length is compared
		// with the size the backend stored.
		assertTrue(snapshot.length() > 0);

		String comment = "The player skipped twice " + System.nanoTime();
		write(feedback, comment, "listener@example.com");
		// Tapping the image shows the summary, which the back press below leaves before sending.
		feedback.findViewById(R.id.image).performClick();
		List<String> summary = Host.texts(summary(feedback));
		assertTrue(summary.toString(), summary.contains(comment));
		assertFalse(summary.contains(feedback.getString(R.string.feedback_preview_no_capture)));
		assertTrue(summary(feedback).findViewById(R.id.image) instanceof ImageView);
		feedback.onBackPressed();

		AlertDialog reply = send(feedback);
		assertEquals(feedback.getString(R.string.feedback_sent_text), shadowOf(reply).getMessage().toString());
		Map<String, String> got = received(comment);
		assertEquals("listener@example.com", got.get("email"));
		// A guest's display name is sent as Guest.
		assertEquals("Guest", got.get("displayname"));
		assertEquals(String.valueOf(snapshot.length()), got.get("screenshotbytes"));
		reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the reply leaves the feedback screen, and the main screen is on top again.
		host.until(5000, () -> host.top() == main);
	}

	@Test
	public void feedbackWithoutTheScreenshotIsSentAsAForm() {
		FeedbackActivity feedback = openFeedback(startApp());
		String comment = "No screenshot this time " + System.nanoTime();
		write(feedback, comment, "listener@example.com");
		// One click unticks the option, so no screenshot size is sent.
		feedback.findViewById(R.id.include_image).performClick();
		feedback.findViewById(R.id.image).performClick();
		assertTrue(Host.texts(summary(feedback)).contains(feedback.getString(R.string.feedback_preview_no_capture)));
		feedback.onBackPressed();

		send(feedback);
		assertNull(received(comment).get("screenshotbytes"));
	}

	@Test
	public void accentedFeedbackArrivesAsWritten() {
		FeedbackActivity feedback = openFeedback(startApp());
		// Accented characters check that the comment is stored exactly as typed, since received
		// matches it with equals.
		String comment = "La canción se cortó " + System.nanoTime();
		write(feedback, comment, "listener@example.com");
		send(feedback);
		assertEquals("listener@example.com", received(comment).get("email"));
	}

	@Test
	public void emptyCommentOrBadEmailIsRefused() {
		FeedbackActivity feedback = openFeedback(startApp());
		// The count taken first shows that neither refused attempt stored anything.
		int before = backend.feedback().size();
		write(feedback, "", "listener@example.com");
		AlertDialog refusal = send(feedback);
		assertEquals(feedback.getString(R.string.feedback_missing_comments_title), shadowOf(refusal).getTitle().toString());
		refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// This address has no top-level part and is expected to be refused as invalid.
		write(feedback, "Something is wrong", "listener@example");
		assertEquals(feedback.getString(R.string.feedback_invalid_email_title), shadowOf(send(feedback)).getTitle().toString());
		assertEquals(before, backend.feedback().size());
	}

	private FeedbackActivity openFeedback(UINavigationManager main) {
		ListView drawer = main.findViewById(R.id.left_drawer);
		// Drawer position 9 opens the feedback screen.
		drawer.performItemClick(null, 9, 9);
		FeedbackActivity feedback = host.until(10000, () -> host.top() instanceof FeedbackActivity ? (FeedbackActivity) host.top() : null);
		// The checkbox becoming enabled is taken as the sign that the screen is ready.
		host.until(10000, () -> feedback.findViewById(R.id.include_image).isEnabled());
		return feedback;
	}

	/** Types the comment, then the e-mail (the comment field loses its focus). */
	private void write(FeedbackActivity feedback, String comment, String email) {
		EditText comments = feedback.findViewById(R.id.comment);
		comments.requestFocus();
		comments.setText(comment);
		EditText mail = feedback.findViewById(R.id.email);
		mail.requestFocus();
		mail.setText(email);
	}

	private android.view.View summary(FeedbackActivity feedback) {
		// Pumping first gives the summary fragment a chance to attach before it is looked up.
		host.pump();
		return feedback.getSupportFragmentManager().findFragmentById(R.id.summary).getView();
	}

	/** Taps send and waits for the dialog that answers it. */
	private AlertDialog send(FeedbackActivity feedback) {
		// Clearing the latest dialog keeps an earlier reply or refusal from being taken for this
		// one.
		ShadowAlertDialog.reset();
		feedback.findViewById(R.id.send).performClick();
		AlertDialog dialog = host.until(10000, () -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		host.until(5000, dialog::isShowing);
		return dialog;
	}

	/** What the backend stored for the feedback with this comment. */
	private Map<String, String> received(String comment) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> f : backend.feedback()) {
			if (comment.equals(f.get("comments"))) {
				found.add(f);
			}
		}
		// Exactly one match is required, so a duplicate or missing submission fails here.
		assertEquals(1, found.size());
		return found.get(0);
	}
}
