/*
 * Runs a SendFeedbackAsyncTask and passes its result to a listener held by weak reference. Each
 * send replaces the listener and the task, and a result that arrives after the listener is
 * collected is dropped.
 */
package com.obdevik.usecases.gateway;

import com.obdevik.connection.SendFeedbackAsyncTask;
import com.obdevik.dominio.BTFeedbackData;

import java.lang.ref.WeakReference;

public class SendFeedbackGateway implements SendFeedbackAsyncTask.Listener {

    WeakReference<OnResultListener> listenerRef;
    SendFeedbackAsyncTask task;

    @Override
    public void onSuccess() {
        if (listenerRef.get() != null) {
            listenerRef.get().onFeedbackSent();
        }
    }

    @Override
    public void onError() {
        if (listenerRef.get() != null) {
            listenerRef.get().onFeedbackFailed();
        }
    }

    public void send(BTFeedbackData data, OnResultListener listener) {
        // Held weakly so a pending task does not keep the listener from being collected.
        listenerRef = new WeakReference<OnResultListener>(listener);
        task = new SendFeedbackAsyncTask(this, data);
        task.execute();
    }

    public interface OnResultListener {
        void onFeedbackSent();
        void onFeedbackFailed();
    }
}
