package com.obdevik.usecases.presenter;

/**
 * Receives the feedback outcome: success, or one ErrorType naming the failed check or call.
 */
public interface SendFeedbackPresenter {

    void onSuccess();

    void onError(ErrorType error);

    public enum ErrorType {
        INVALID_EMAIL,
        MISSING_EMAIL,
        MISSING_COMMENTS,
        FAILED_CALL
    }
}
