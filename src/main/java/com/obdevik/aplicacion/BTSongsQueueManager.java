package com.obdevik.aplicacion;

import android.util.Log;

import com.obdevik.dominio.BTSong;
import com.obdevik.estructura.DALPlayerFacade;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds the play queue, whose head is the current song. It also keeps a most-recent-first history
 * capped at MAX_SONGS_IN_HISTORY and an optional demo song that overrides the queue.
 */
public class BTSongsQueueManager {

	// //////////////////////////////////////////////////////
	// Constant
	// //////////////////////////////////////////////////////

	// Soft limit, the db should fetch MoreSongs when the queue's size is lower than this
	public final static Integer QUEUE_MIN_LEN = 4;

	// Hard limit, the db should not load more songs when the queue's size is more than
	// this
	public final static Integer QUEUE_MAX_LEN = 4;

	// The maximum number of songs to fetch, we don't necessarily to have to fetch
	// the amount necessary to complete the queue
	public final static Integer MAX_RETURN = 3;

	// Maximum number of songs saved in history
	public final static Integer MAX_SONGS_IN_HISTORY = 10;

	// //////////////////////////////////////////////////////
	// members
	// //////////////////////////////////////////////////////
	private List<BTSong> queue = new ArrayList<BTSong>();
	/**
	 * Index 0 is the most recently played song.
	 */
	private List<BTSong> history = new ArrayList<BTSong>();
	/**
	 * A demo song with songid above 0 takes precedence over the queue in getCurrentSong.
	 */
	private BTSong demoSong = null;

	public List<BTSong> getHistory() {

		return history;
	}

	/**
	 * Returns the live list, not a copy. The lock covers only the return itself.
	 */
	public synchronized List<BTSong> getQueue() {

		return queue;
	}

    /**
     * Throws only when no demo song applies and the queue is empty.
     */
    public BTSong getCurrentSong() throws NoMoreSongsOnQueueException {

        if(this.demoSong != null && this.demoSong.songid > 0) return this.demoSong;

    	if(isQueueEmpty()){
    		
    		throw new NoMoreSongsOnQueueException();
		}
    	
        return getQueue().get(0);
    }

    public BTSong getPreviousSong() {

        return isHistoryEmpty() ? null : getHistory().get(0);
    }

	public BTSong getNextSong() {

        // Returns null rather than throwing when fewer than two songs are queued.
        return getQueue().size() >= 2 && getQueue().get(1) != null ? getQueue().get(1) : null;
	}
	
	public BTSong getDemoSong() {

		return this.demoSong;
	}

    public synchronized void clearQueue() {

        this.queue.clear();
    }

    public void clearHistory() {

    	this.history.clear();
    }

	public void setDemoSong(BTSong aSong) {

		this.demoSong = aSong;
	}

    public void clearDemoSong() {

        this.demoSong = null;
    }

	/**
	 * Saca la cancion actual de la Queue y la pone en el historial.
	 * 
	 * @return La siguiente cancion en la Queue.
	 * @throws NoMoreSongsOnQueueException
	 *             Si no quedan canciones en la Queue.
	 */
    public synchronized BTSong moveQueueCurrentSongToHistory() throws NoMoreSongsOnQueueException {

        BTSong aSong;

		// An empty queue or a null head both end as NoMoreSongsOnQueueException.
		try {
			aSong = getSpecificSongFromQueue(0);
		} catch (Exception e) {
			throw new NoMoreSongsOnQueueException();
		}

        if(aSong == null) throw new NoMoreSongsOnQueueException();

        queue.remove(0);
        // Insert at the front, then trim the oldest entry. With 11 entries, index 10 is removed.
        history.add(0, aSong);

		if (history.size() > MAX_SONGS_IN_HISTORY) {
			history.remove(MAX_SONGS_IN_HISTORY.intValue());
		}
		Log.d("SERVICIO", "ADDMORESONGTOQUEQUEASNYC");
        // The refill is requested before expired songs are dropped. The final get still throws if
        // expiry empties the queue.
        SrvPlayer.getInstance().fillQueueAsync();
		checkSongsExpired();

		//devolvemos la siguiente cancion de la lista
		return getSpecificSongFromQueue(0);

	}

	/**
	 * Invalida las canciones expiradas. Si no hay mas canciones se piden nuevas
	 */
	private void checkSongsExpired() throws NoMoreSongsOnQueueException {
		try {
			// Invalidar las expiradas
			try {
				// Drops expired songs from the head and stops at the first valid one, so songs
				// behind it are not checked.
				while (getSpecificSongFromQueue(0) != null) {
					// urlexpirationtime is in minutes. Created at T with 30, the song expires at T
					// + 1,800,000 ms.
					long expirationTime = getSpecificSongFromQueue(0).creationTimeInMillis
							+ getSpecificSongFromQueue(0).urlexpirationtime * 60 * 1000;

					if (Calendar.getInstance().getTimeInMillis() > expirationTime) {
						queue.remove(0);
					} else {
						break;
					}
				}
			} catch (Exception e) {
				// Reached when the loop empties the queue and the get throws. It fetches songs to
				// refill, and any failure here becomes NoMoreSongsOnQueueException.
				addSongToQueue(DALPlayerFacade.getInstance().getMoreSongs(getNumberOfSongsToFillOnQueue()));
			}
		} catch (Exception e) {
			throw new NoMoreSongsOnQueueException();
		}
	}

	/**
	 * Agrega una cancion a la Queue.
	 * 
	 * @param aSong
	 *            cancion a agregar
	 */
	public synchronized void addSongToQueue(BTSong aSong) {
		
		//Evitar canciones duplicadas en la Queue

		for (BTSong s : queue) {
			// A song whose songid is already queued is skipped, so the first copy wins. A null
			// song throws here.
			if(s.songid == aSong.songid) return;
		}
		
		this.queue.add(aSong);
	}

	/**
	 * Agrega un grupo de canciones a la Queue.
	 * 
	 * @param someSongs
	 *            lista que contiene las canciones a agregar
	 */
	public synchronized void addSongToQueue(List<BTSong> someSongs) {

		// A null or empty list is a no-op. Order is kept, minus duplicates.
		if (someSongs != null && someSongs.size() > 0) {
			for (BTSong song : someSongs) {
				addSongToQueue(song);
			}
		}
	}

	/**
	 * Obtiene la cancion (sin removerla) de la Queue.
	 * 
	 * @param aSongIndex
	 *            indice de la cancion en la Queue.
	 * @return la cancion en el indice especificado.
	 * @throws NoMoreSongsOnQueueException
	 *             Si no quedan canciones en la Queue.
	 */
	public BTSong getSpecificSongFromQueue(int aSongIndex) throws NoMoreSongsOnQueueException {

		// An empty queue throws the checked exception. An out-of-range index on a non-empty queue
		// throws IndexOutOfBoundsException instead.
		if (queue.isEmpty()) {
			throw new NoMoreSongsOnQueueException();
		} else {
			return queue.get(aSongIndex);
		}
	}

	/**
	 * Obtiene la cancion (sin removerla) del historial.
	 * 
	 * @param aSongIndex
	 *            indice de la cancion en el historial.
	 * @return la cancion en el indice especificado, <code>null</code> si no
	 *         existe ese indice en el historial
	 */
	public BTSong getSpecificSongFromHistory(int aSongIndex) {

		return aSongIndex >= 0 && aSongIndex < history.size() ? history.get(aSongIndex) : null;
	}

	/**
	 * Verifica si se puede reproducir o "avanzar" dentro de la lista de
	 * reproduccion.
	 * 
	 * @return <code>true</code> si la lista tiene canciones, <code>false</code>
	 *         caso contrario.
	 */
	public boolean canReproducePlaylist() {

		return ((!isQueueEmpty()) && queue.get(0) != null) ? true
				: false;
	}

	/**
	 * Verifica si es posible "avanzar" en la lista de reproduccion.
	 * 
	 * @return <code>true</code> si se puede avanzar, <code>false</code> caso
	 *         contrario.
	 */
	public boolean canSkipOnPlaylist() {

		return ((!isQueueEmpty()) && queue.size() > 1 && queue.get(1) != null) ? true
				: false;
	}

	/**
	 * Verifica si la lista de canciones esta vacia.
	 * 
	 * @return <code>true</code> si la lista esta vacia, <code>false</code> caso
	 *         contrario.
	 */
	public boolean isQueueEmpty() {

		return queue.isEmpty();
	}

	/**
	 * Verifica si la lista de canciones escuchadas esta vacia.
	 * 
	 * @return <code>true</code> si la lista esta vacia, <code>false</code> caso
	 *         contrario.
	 */
	public boolean isHistoryEmpty() {

        // A null head also counts as empty.
        return history.size() <= 0 || history.get(0) == null;
    }

	/**
	 * Obtiene el numero de canciones a llenar en la cola de reproduccion.
	 * 
	 * @return el numero de canciones a llenar
	 */
	public int getNumberOfSongsToFillOnQueue() {

		int numberOfSongs = 0;

		if (needsToFill()) {
			// With MIN 4, MAX 4 and MAX_RETURN 3: size 0 gives 3, size 2 gives 2, size 4 gives 0.
			numberOfSongs = QUEUE_MAX_LEN - queue.size();
			if (numberOfSongs > MAX_RETURN)
				numberOfSongs = MAX_RETURN;
		}
		return numberOfSongs;
	}

	/**
	 * Determina si la lista de reproduccion puede aceptar mas canciones.
	 * 
	 * @return <code>true</code> si la lista necesita llenrse, <code>false</code>
	 *         caso contrario.
	 */
	private boolean needsToFill() {

		return (queue.size() < QUEUE_MIN_LEN);
	}
}
