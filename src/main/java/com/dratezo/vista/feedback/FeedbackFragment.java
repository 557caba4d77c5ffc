package com.dratezo.vista.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratezo.R;
import com.dratezo.extra.FeedbackFragmentInterface;
import com.obdevik.aplicacion.SrvProfile;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Fragment holding the main UI for the Feedback module
 *
 */
public class FeedbackFragment extends Fragment {

	// Flag to indicate if there is an image available for sending
	boolean imageIsLoaded;

	// Disclaimer text to display to user
	SpannableStringBuilder iconizedDisclaimerBuilder;

	// Snapshot ImageView so we can load it with the temporary image
	ImageView snapshot;

	// Data collected from user
	CheckBox sendImage;
	EditText comments;
	EditText email;

	// ---
	// Interface
	// -------------------------------------------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The disclaimer is built once per fragment instance, while attached, and reused each time
		// the view is recreated.
		setupIconizedDisclaimer();
		// The checkbox stays disabled until onImageIsReady reports an image.
		this.imageIsLoaded = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		// attachToRoot is false because the fragment manager attaches the returned view.
		View toRet = inflater.inflate(R.layout.feedback_fragment, container,
				false);

		// Resize the layout when the soft keyboard is shown
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Setup email input
		setupEmailInput(toRet);

		// Setup comments input
		setupCommentsInput(toRet);

		// Setup image checkbox
		setupImageCheckbox(toRet);

		// Setup preview button
		setupPreview(toRet);

		// Setup disclaimer
		setupDisclaimerText(toRet);

		// Setup privacy policy link
		setupPrivacyLink(toRet);

		return toRet;
	}

	// ---
	// Internal methods
	// ------------------------------------------------------------------------------------------------------------

	private void setupEmailInput(View parent) {

		// Prefill with the current user's email to be more automatic to user
		this.email = (EditText) parent.findViewById(R.id.email);
		// The field is prefilled only when the profile has an email. Otherwise it keeps its layout
		// content.
		if (SrvProfile.getInstance().getCurrentUser().getEmail() != null)
			this.email.setText(SrvProfile.getInstance().getCurrentUser()
					.getEmail());

	}

	private void setupIconizedDisclaimer() {
		// Iconized disclaimer getter
		int id = R.drawable.ic_action_content_send;
		// ALIGN_BOTTOM lines the icon up with the bottom of the surrounding text.
		final ImageSpan arrowIcon = new ImageSpan(getActivity(), id,
				DynamicDrawableSpan.ALIGN_BOTTOM);

		// The same resource is formatted with itself as the argument. The icon span then covers
		// the first place the raw text appears. For example, index 10 and length 8 give the span
		// 10 to 18.
		final String finderString = getString(R.string.feedback_disclaimer);
		final String disclaimerString = getString(
				R.string.feedback_disclaimer, finderString);

		// Finds the position where the string to "replace" with a send icon is
		// ocurring in the disclaimer text
		final int indexOfReference = disclaimerString.indexOf(finderString);
		// Finds the position where the end is...
		final int indexOfReferenceEnd = indexOfReference + finderString.length();

		// Start work with the SpannableStringBuilder coming directly from
		// strings
		this.iconizedDisclaimerBuilder = new SpannableStringBuilder(
				disclaimerString);

		// Put the send icon over the found range
		this.iconizedDisclaimerBuilder.setSpan(arrowIcon, indexOfReference,
				indexOfReferenceEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	}

	/**
	 * This method updates the image so the activity can set it on its views
	 *
	 */
	public void onImageIsReady(File imageFile) {
		// The image is ready
		this.imageIsLoaded = true;

		// Load captured image with Picasso, skipping the memory cache
		Picasso.with(getActivity()).load(imageFile)
				.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
				.into(this.snapshot);

		// Activate image checkbox
		this.sendImage.setEnabled(true);

		// Tell the activity whether the image must be included
		((FeedbackFragmentInterface) getActivity())
				.setMustIncludeImage(this.sendImage.isChecked());
	}

	private void setupImageCheckbox(View parent) {
		this.sendImage = (CheckBox) parent.findViewById(R.id.include_image);
		this.sendImage
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					// Each toggle is pushed to the activity at once, so the summary updates.
					@Override
					public void onCheckedChanged(final CompoundButton button,
							final boolean checked) {
						((FeedbackFragmentInterface) getActivity())
								.setMustIncludeImage(checked);
					}
				});
		// The view may be recreated after an image arrived. In that case the checkbox is enabled
		// again from the kept flag.
		this.sendImage.setEnabled(this.imageIsLoaded);
	}

	/**
	 * Gets a reference to the email of the user
	 *
	 * @return Returns the email.
	 */
	public String getEmail() {
		// This never returns null; an empty field gives "".
		return this.email.getText().toString();
	}

	/**
	 * Gets a reference to the user comments
	 *
	 * @return Returns the comments
	 */
	public String getUserComments() {
		return this.comments.getText().toString();
	}

	/**
	 * Gets a reference to the boolean to indicate if the image must be included
	 * with the report
	 *
	 * @return Whether the image must be included or not
	 */
	public boolean getIncludeImage() {
		return this.sendImage.isChecked();
	}

	private void setupDisclaimerText(View parent) {
		final TextView disclaimer = (TextView) parent
				.findViewById(R.id.disclaimer);
		disclaimer.setText(this.iconizedDisclaimerBuilder);
	}

	private void setupPrivacyLink(View parent) {

		final TextView privacy = (TextView) parent.findViewById(R.id.privacy);
		privacy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.privacy_url)));
				startActivity(browserIntent);
			}
		});

	}

	private void setupPreview(View parent) {
		this.snapshot = (ImageView) parent.findViewById(R.id.image);
		this.snapshot.setOnClickListener(new OnClickListener() {

			// Tapping the preview moves to the summary screen through the activity.
			@Override
			public void onClick(View v) {
				// Trigger UI change
				((FeedbackFragmentInterface) getActivity()).changeScreen();
			}
		});
	}

	private void setupCommentsInput(View parent) {
		comments = (EditText) parent.findViewById(R.id.comment);
		comments.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Comments reach the activity only when the field loses focus. sendFeedback reads
				// the field again before sending.
				if (!hasFocus) {
					((FeedbackFragmentInterface) getActivity())
							.setComments(comments.getText().toString());
				}
			}
		});
	}

	/**
	 * Hides image snapshot and checkbox when there is no snapshot available
	 *
	 */
	public void hideSnapshotViews() {
		// If no image is there we hide the preview button and there is nothing
		// to send
		sendImage.setVisibility(View.GONE);
		// The container is looked up in the activity's view tree, so the fragment view must
		// already be attached.
		getActivity().findViewById(R.id.image_container).setVisibility(
				View.GONE);
	}
}
