/*
 * Shows a rating prompt that cannot be cancelled, with remind-me-later, no-thanks and rate
 * buttons. Every constructor casts the context to UINavigationManager, which is used to build the
 * prompt and start activities. Each button clears the manager's store-message flag before
 * dismissing. Showing the prompt records that it was shown, while only "no thanks" and "rate"
 * record that the user reviewed.
 */
package com.dratezo.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dratezo.R;
import com.dratezo.vista.UINavigationManager;
import com.obdevik.aplicacion.SrvPlayer;

public class StoreDialog extends Dialog {
    /**
     * Cast once in each constructor; a context that is not a UINavigationManager throws
     * ClassCastException at construction.
     */
    private UINavigationManager uiNavigationManager;

    public StoreDialog(Context context) {
        super(context);
        uiNavigationManager = (UINavigationManager)context;
    }

    public StoreDialog(Context context, int themeResId) {
        super(context, themeResId);
        uiNavigationManager = (UINavigationManager)context;
    }

    protected StoreDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        uiNavigationManager = (UINavigationManager)context;
    }
	
	public void showStoreDialog(){

        // A separate Dialog is built and shown; this instance itself is never displayed.
        final Dialog dialog = new Dialog(uiNavigationManager);
        // Back presses cannot close it, so the user has to press one of the three buttons.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.modal_store_dialog);

        Button buttonDialogYRemindMeLater = (Button) dialog.findViewById(R.id.remind_me_later);
        buttonDialogYRemindMeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records no review, so the prompt can be offered again later.
                uiNavigationManager.setIsShowingStoreMessage(false);
                dialog.dismiss();
            }
        });

        Button buttonDialogNoThanks = (Button) dialog.findViewById(R.id.no_thanks);
        buttonDialogNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiNavigationManager.setIsShowingStoreMessage(false);
                SrvPlayer.getInstance().saveUserDidReview();
                dialog.dismiss();
            }
        });

        Button buttonDialogRate = (Button) dialog.findViewById(R.id.rate);
        buttonDialogRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiNavigationManager.setIsShowingStoreMessage(false);
                dialog.dismiss();
                SrvPlayer.getInstance().saveUserDidReview();
                // Opens the app's Play Store page through a view intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dratezo"));
                uiNavigationManager.startActivity(intent);
            }
        });

        dialog.show();
        // Recorded as soon as the prompt appears, before any button is pressed.
        SrvPlayer.getInstance().saveShowDialogReview();
	}
}
