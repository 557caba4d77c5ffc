/*
 * Keeps the tag catalogue, loaded on demand from DALFiltre, along with the artist and track tag
 * filters. A Handler turns the artist-updated and track-updated messages into Observable
 * notifications for registered observers. Membership checks compare tags by tagid against the
 * current filter arrays.
 */
package com.obdevik.aplicacion;

import android.os.Handler;
import android.os.Message;

import com.obdevik.dominio.BTTag;
import com.obdevik.dominio.vo.BTFiltre;
import com.obdevik.estructura.DALFiltre;
import com.obdevik.utils.Logger;

import java.lang.ref.WeakReference;
import java.net.SocketException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * <p>Servicio que mantiene los tags disponibles y los filtros de artistas y tracks.</p>
 */
public class SrvFiltre extends SrvBase {

    private static final int ARTIST_TAGS_UPDATED = 1;
    private static final int TRACK_TAGS_UPDATED = 2;

    private static SrvFiltre miInstance;

    private BTFiltre[] listOfTags;

    public static SrvFiltre getInstance(){
        if (miInstance == null){
            miInstance = new SrvFiltre();
        }
        return miInstance;
    }

    private SrvFiltre() {
    	super();
    }

    /**
     * Caches the first list loaded. If the fetch throws, the exception is logged, null is
     * returned, and the next call tries again.
     */
    public BTFiltre[] getAllTags(){
        if (listOfTags == null) {
            try {
                listOfTags = DALFiltre.getInstance().getAllTags();
            } catch (SocketException ex) {
                Logger.logException(ex);
            } catch (ConnectTimeoutException toex) {
                Logger.logException(toex);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        return listOfTags;
    }

    /**
     * Static with a weak reference, so pending messages do not keep the service alive. Messages
     * that arrive after it has been collected are ignored.
     */
    private static class FiltreHandler extends Handler {
        WeakReference<SrvFiltre> parentRef;

        public FiltreHandler(SrvFiltre parent){
            parentRef = new WeakReference<SrvFiltre>(parent);
        }

        @Override
        public void handleMessage(Message msg){
            SrvFiltre parent = parentRef.get();

            if (parent != null){
                // setChanged must come before notifyObservers, or Observable skips notifying. The
                // string argument tells observers which filter changed.
                switch (msg.what) {
                case ARTIST_TAGS_UPDATED:
                    // Notificar el cambio de tags de artistas.
                    parent.setChanged();
                    parent.notifyObservers("artistTagsUpdated");

                    break;
                case TRACK_TAGS_UPDATED:
                    // Notificar el cambio de tags de tracks.
                    parent.setChanged();
                    parent.notifyObservers("trackTagsUpdated");

                    break;
                }
            }
        }
    }

    /**
     * Built with Handler's no-argument constructor, so it is bound to the looper of the thread
     * that first creates the singleton.
     */
    private Handler filtreHandler = new FiltreHandler(this);

    /**
     * Both arrays start empty, so the membership checks return false until they are filled.
     */
    private BTTag[] filtrosArtistas = new BTTag[0];
    private BTTag[] filtrosTracks = new BTTag[0];

    /**
     * Scans every entry without stopping early and returns true if any entry has the same tagid.
     * oneTag must not be null.
     */
    public boolean isInFiltroArtistas(BTTag oneTag){
        int exist = -1;
        for (int counter = 0; counter < filtrosArtistas.length; counter++) {
            if (filtrosArtistas[counter].tagid == oneTag.tagid){
                exist = counter;
            }
        }

        return (exist > -1 ?true :false);
    }

    /**
     * Works the same way as the artist check, over the track filters.
     */
    public boolean isInFiltroTracks(BTTag oneTag){
        int exist = -1;
        for (int counter = 0; counter < filtrosTracks.length; counter++) {
            if (filtrosTracks[counter].tagid == oneTag.tagid){
                exist = counter;
            }
        }

        return (exist > -1 ?true :false);
    }
}
