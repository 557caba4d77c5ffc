/*
 * Checks feedback before sending it and reports the outcome to the presenter. sendFeedback checks
 * the comments, then that an email is present, then its format, and reports only the first
 * failure. Valid data goes to the gateway with this object as listener, and the gateway's
 * callbacks become onSuccess or FAILED_CALL.
 */
package com.obdevik.usecases;

import com.obdevik.dominio.BTFeedbackData;
import com.obdevik.usecases.gateway.SendFeedbackGateway;
import com.obdevik.usecases.presenter.SendFeedbackPresenter;
import com.obdevik.utils.Utils;

public class SendFeedbackInteractor implements SendFeedbackGateway.OnResultListener {

    private SendFeedbackPresenter presenter;
    private SendFeedbackGateway gateway;

    public SendFeedbackInteractor(SendFeedbackPresenter presenter, SendFeedbackGateway gateway) {
        this.presenter = presenter;
        this.gateway = gateway;
    }

    @Override
    public void onFeedbackSent() {
        presenter.onSuccess();
    }

    @Override
    public void onFeedbackFailed() {
        presenter.onError(SendFeedbackPresenter.ErrorType.FAILED_CALL);
    }

    public void sendFeedback(BTFeedbackData dataToSend) {
        if (dataToSend.getComments() == null || dataToSend.getComments().isEmpty()) {
            presenter.onError(SendFeedbackPresenter.ErrorType.MISSING_COMMENTS);
        } else if (dataToSend.getEmail() == null || dataToSend.getEmail().isEmpty()) {
            presenter.onError(SendFeedbackPresenter.ErrorType.MISSING_EMAIL);
        } else if (!Utils.isValidEmail(dataToSend.getEmail())) {
            presenter.onError(SendFeedbackPresenter.ErrorType.INVALID_EMAIL);
        } else {
            // The gateway keeps only a weak reference, so the caller must keep this interactor
            // alive to get the result.
            gateway.send(dataToSend, this);
        }

    }
}
