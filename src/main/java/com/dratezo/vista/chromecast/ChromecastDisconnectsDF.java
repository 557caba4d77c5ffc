/*
 * Single-button dialog that shows a message and closes on OK. The message is passed as the tag
 * argument of show.
 */
package com.dratezo.vista.chromecast;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dratezo.R;

public class ChromecastDisconnectsDF extends DialogFragment {
    TextView message;
    // Text passed to show() before the view exists
    private String messageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.modal_one_button, container, false);
        // The title bar is removed here, before the dialog receives its content view, as
        // requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Button ok = (Button) v.findViewById(R.id.ok_button);
        message = (TextView) v.findViewById(R.id.message);
        // Applies any text that show() received before the view was created.
        if (messageText != null) {
            message.setText(messageText);
        }
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The tag serves both as the message text and as the fragment-manager tag. If the view
        // already exists, its text is updated at once.
        messageText = tag;
        if (message != null) {
            message.setText(tag);
        }
        super.show(manager, tag);
    }

    public static ChromecastDisconnectsDF newInstance() {
        return new ChromecastDisconnectsDF();
    }
}
