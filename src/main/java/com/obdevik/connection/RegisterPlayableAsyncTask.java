/*
 * Sends one registration for a BTRegisterPlayableManager.Record and keeps the record's status in
 * step with the request. The status is processing while the request runs, done after a successful
 * reply, and none after a failure or a cancel. The listener and the request field belong to
 * AsyncProcedure; this class supplies the record-specific steps.
 */
package com.obdevik.connection;

import com.obdevik.aplicacion.BTRegisterPlayableManager;
import com.obdevik.dominio.vo.ResponseVO;

public class RegisterPlayableAsyncTask extends AsyncProcedure<ResponseVO> {

    private BTRegisterPlayableManager.Record data;

    public RegisterPlayableAsyncTask(AsyncProcedure.Listener<ResponseVO> l, BTRegisterPlayableManager.Record record) {
        super(l);
        data = record;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        data.setStatus(BTRegisterPlayableManager.Record.STATUS_PROCESSING);
        // The attempt is counted before the request is built, so a run that fails to create a
        // request still counts as an attempt.
        data.incrementAttempts();
        boolean ok = true;
        request = ConnectionManager.getInstance().registerPlayable(data, this, this);
        if (request == null){
            ok = false;
        }
        return ok;
    }

    @Override
    public void cancel(){
        super.cancel();
        data.setStatus(BTRegisterPlayableManager.Record.STATUS_NONE);
    }

    @Override
    protected void extractDataFrom(ResponseVO response) {
        boolean status = false;
        if (response != null) {
            if (data.isPodcast()){
                // Podcasts are judged by a REST status of 200 and other playables by the
                // response's status flag. A null response leaves status false.
                status = response.getRestStatus() == 200;
            } else {
                status = response.status;
            }
        }
        if (status){
            data.setStatus(BTRegisterPlayableManager.Record.STATUS_DONE);
        } else {
            data.setStatus(BTRegisterPlayableManager.Record.STATUS_NONE);
        }
    }

    @Override
    protected boolean validate(ResponseVO response) {
        // Accepts every response, null included; extractDataFrom deals with null itself.
        return true;
    }

    public BTRegisterPlayableManager.Record getData() {
	    return data;
    }
}
