/*
 * Receives a rename outcome: the accepted trimmed name, or an error string resource id.
 */
package com.obdevik.usecases.presenter;

public interface RenameStationPresenter {

    void renameTo(String newName);

    void renameFailed(int error);

}
