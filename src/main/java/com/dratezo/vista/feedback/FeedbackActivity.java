package com.dratezo.vista.feedback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.extra.FeedbackFragmentInterface;
import com.dratezo.vista.UISplash;
import com.obdevik.CoreApplication;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTFeedbackData;
import com.obdevik.usecases.SendFeedbackInteractor;
import com.obdevik.usecases.gateway.SendFeedbackGateway;
import com.obdevik.usecases.presenter.SendFeedbackPresenter;
import com.obdevik.vista.BTAppCompatActivity;
import com.obdevik.vista.IBTTrackedView;

import java.io.File;

/**
 * Activity that the user can utilize to send his comments to the dev team.
 *
 */
public final class FeedbackActivity extends BTAppCompatActivity implements IBTTrackedView, SendFeedbackPresenter,
                                                                           FeedbackFragmentInterface
{

  /**
   * Boolean intent extra read by setupSnapshotImage. When it is true and the snapshot file exists,
   * the file is attached to the feedback data. A missing extra counts as false.
   */
  public static final String INTENT_EXTRA_IMAGE_IS_READY = "ImageIsReady";

  // Data holder
  BTFeedbackData data = new BTFeedbackData();
  // Flag to check if screen is showing the main view or the summary
  boolean isInMain;
  // View flipper holding the two different screens
  ViewFlipper flipper;
  // Scrim that shows the loading spinner
  RelativeLayout scrim;
  // App bar
  Toolbar toolbar;
  // Kept while sending: the gateway and its task hold it only weakly
  SendFeedbackInteractor interactor;

  // ---
  // Interface -------------------------------------------------------------------------------------------------------------
  // ---

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // If it comes from history and there is no data we can't use the activity
    if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0) ||
        (SrvProfile.getInstance().getLoadSettings() == null))
    {
      ((MyApplication) getApplication()).setComesFromHistory(true);
      Intent intent = new Intent(this, UISplash.class);
      startActivity(intent);
      finish();
      return;
    }

    setContentView(R.layout.feedback);

    // Start by showing the main view
    flipper = (ViewFlipper) findViewById(R.id.flipper);
    // The flipper starts on its first child, the main input view. isInMain must flip together with
    // every showNext, and changeScreen does both.
    isInMain = true;

    // Keep a reference to the scrim for showing the spinner later
    scrim = (RelativeLayout) findViewById(R.id.progress_dialog);

    // setupToolbar routes the up arrow to onBackPressed, so it leaves the summary screen instead
    // of always closing.
    setupToolbar();
    // setupData replaces the field-initialised data with the profile-based data. It must run
    // before updateFragments, which pushes data into both fragments.
    setupData();
    updateFragments();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onNewIntent(Intent intent)
  {
    // Only the image extra is re-read from the new intent. getIntent() still returns the launching
    // intent, so MUST_SHOW_SNAPSHOT keeps its original value.
    setupSnapshotImage(intent);
    updateFragments();
  }

  /**
   * Handle the back button click. Normally it should exit the activity but if the user is in the summary screen he
   * should just go back to the data input view
   *
   * @see android.app.Activity#onBackPressed()
   */
  @Override
  public void onBackPressed()
  {
    // Back closes the activity only from the main view. From the summary it flips back to the
    // input view.
    if (isInMain)
    {
      this.finish();
    }
    else
    {
      changeScreen();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    // Track this when it becomes visible
    SrvAnalytics.getInstance().trackPageViewBegin(this);
  }

  // ---
  // Event Handlers --------------------------------------------------------------------------------------------------------
  // ---

  @Override
  public boolean onCreateOptionsMenu(final Menu menu)
  {
    getMenuInflater().inflate(R.menu.feedback, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean toRet;
    switch (item.getItemId())
    {
      // Send feedback was touched - so show spinner and start the send process
      case R.id.send:
        // The scrim is hidden again only in onError. On success it stays up until the success
        // dialog finishes the activity.
        this.scrim.setVisibility(View.VISIBLE);
        sendFeedback();
        toRet = true;
        break;
      default:
        toRet = super.onOptionsItemSelected(item);
        break;
    }
    return toRet;
  }

  // ---
  // IBTTrackedView --------------------------------------------------------------------------------------------------------
  // ---

  /**
   * {@inheritDoc}
   */
  @Override
  public IBTTrackedView.PageViewName getNameForPageView()
  {
    return IBTTrackedView.PageViewName.FEEDBACK;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean mustTrack()
  {
    return true;
  }

  // ---
  // SendFeedbackPresenter -------------------------------------------------------------------------------------------------
  // ---

  /**
   * {@inheritDoc}
   */
  @Override
  public void onError(final ErrorType errorType)
  {
    // Hide scrim and show error
    this.scrim.setVisibility(View.INVISIBLE);
    // The dialog itself is posted to the UI thread inside showErrorMessage.
    showErrorMessage(errorType);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onSuccess()
  {
    // Posted to the UI thread. The dialog's only button finishes the activity.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSuccessAlertDialog().show();
      }
    });
  }

  // ---
  // FeedbackFragmentInterface ---------------------------------------------------------------------------------------------
  // ---

  /**
   * {@inheritDoc}
   */
  @Override
  public void changeScreen()
  {
    // With two children, showNext alternates between main and summary, so each call toggles the
    // screen and isInMain follows.
    this.flipper.showNext();
    this.isInMain = !this.isInMain;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setMustIncludeImage(final boolean value)
  {
    // Every change pushes the whole data object to the summary, so the summary list shows the
    // latest input.
    data.setMustIncludeImage(value);
    updateSummaryFragmentData();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setComments(final String value)
  {
    data.setComments(value);
    updateSummaryFragmentData();
  }

  // ---
  // Internal methods ------------------------------------------------------------------------------------------------------
  // ---

  private void setupToolbar()
  {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) { onBackPressed(); }
    });
    getSupportActionBar().setTitle("");
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(false);
  }

  private void setupSnapshotImage(Intent intent)
  {
    final boolean imageIsReady = intent.getBooleanExtra(INTENT_EXTRA_IMAGE_IS_READY, false);
    if (imageIsReady)
    {
      // If the file is missing, the data keeps whatever image it already had.
      File imageFile = new File(CoreApplication.getSnapshotFilePath());
      if (imageFile.exists())
      {
        data.setImage(imageFile);
      }
    }
  }

  private void setupData()
  {
    // This discards any value set on data before this point.
    data = BTFeedbackData.getBasicData(SrvProfile.getInstance(), getString(R.string.app_name));
    setupSnapshotImage(getIntent());
  }

  private void updateFragments()
  {
    updateMainFragmentData();
    updateSummaryFragmentData();
  }

  private void sendFeedback()
  {
    // The fields are re-read from the main fragment right before sending. Comments otherwise reach
    // data only on focus loss, and email never does.
    FeedbackFragment frag = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.main);
    data.setEmail(frag.getEmail());
    data.setComments(frag.getUserComments());
    data.setMustIncludeImage(frag.getIncludeImage());

    interactor = new SendFeedbackInteractor(this, new SendFeedbackGateway());
    // The result comes back through onSuccess or onError, because this activity is passed as the
    // presenter.
    interactor.sendFeedback(data);
  }

  private void showErrorMessage(final ErrorType error)
  {
    runOnUiThread(new Runnable() {

      @Override
      public void run()
      {
        // Show error
        switch (error)
        {
          // Invalid or missing email
          case INVALID_EMAIL:
          case MISSING_EMAIL:
            getErrorAlertDialog(R.string.feedback_invalid_email_title, R.string.feedback_invalid_email_text).show();
            // Email errors return the user to the main view, where the email field lives. Other
            // errors leave the current screen as it is.
            if (!FeedbackActivity.this.isInMain)
            {
              changeScreen();
            }
            break;
          // Comments were missing
          case MISSING_COMMENTS:
            getErrorAlertDialog(R.string.feedback_missing_comments_title, R.string.feedback_missing_comments_text).show();
            break;
          // If server call fail by any reason
          case FAILED_CALL:
            getErrorAlertDialog(R.string.feedback_failed_text).show();
            break;
          // Any other error type shows no dialog.
          default:
            break;
        }
      }
    });
  }

  /**
   * Since the alert dialogs use the same basic structure, this method creates a generic positive
   * button and sets its behavior to the dialog box specified in the listener
   *
   * @param listener
   *            {@link DialogInterface.OnClickListener} Interface allowing to dismiss or finish the current activity
   *
   * @return {@link AlertDialog.Builder} Returns the builder for the pre-configured alert dialog
   */
  private AlertDialog.Builder getBaseAlertDialogBuilder(final DialogInterface.OnClickListener listener)
  {
    final AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
    // The dialog is not cancelable, so only the OK button closes it. For the success dialog this
    // guarantees the activity finishes.
    builder.setPositiveButton(getString(android.R.string.ok), listener).setCancelable(false);

    return builder;
  }

  private AlertDialog getErrorAlertDialog(final int title, final int text)
  {
    final AlertDialog.Builder builder = this.getBaseAlertDialogBuilder(getDismissDialogListener()).setMessage(text)
        .setTitle(title);
    return builder.create();
  }

  private AlertDialog getErrorAlertDialog(final int text)
  {
    final AlertDialog.Builder builder = this.getBaseAlertDialogBuilder(getDismissDialogListener()).setMessage(text);
    return builder.create();
  }

  private AlertDialog getSuccessAlertDialog()
  {
    final AlertDialog.Builder builder = this.getBaseAlertDialogBuilder(getFinishDialogListener()).setMessage(
        R.string.feedback_sent_text);
    return builder.create();
  }

  private DialogInterface.OnClickListener getDismissDialogListener()
  {
    return new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id)
      {
        dialog.dismiss();
      }
    };
  }

  private DialogInterface.OnClickListener getFinishDialogListener()
  {
    return new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id)
      {
        FeedbackActivity.this.finish();
        dialog.dismiss();
      }
    };
  }

  private void updateMainFragmentData()
  {
    FeedbackFragment frag = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.main);
    // This requires the launching intent to carry extras, because getExtras() returns null when it
    // has none. A missing key reads as false.
    final boolean mustShowSnapshot = getIntent().getExtras().getBoolean("MUST_SHOW_SNAPSHOT");
    if (mustShowSnapshot)
    {
      frag.onImageIsReady(data.getImage());
    }
    else
    {
      frag.hideSnapshotViews();
    }
  }

  private void updateSummaryFragmentData()
  {
    final FeedbackSummaryFragment frag = (FeedbackSummaryFragment) getSupportFragmentManager().findFragmentById(
        R.id.summary);
    // Both screens share this same data instance, not a copy.
    frag.onDataChanged(data);
  }

}
