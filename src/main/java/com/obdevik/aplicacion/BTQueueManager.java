/*
 * Keeps a play queue whose head is the current item, plus a history of up to 10 played items with
 * the most recent first. moveQueueHead shifts the head into history. It and getNextPlayable first
 * run checkQueueStatus, which drops expired items and tells the Consumer when the queue is empty
 * or below its minimum. Both lists are synchronized wrappers, and updateConsumer(false) silences
 * the callbacks.
 */
package com.obdevik.aplicacion;

import com.obdevik.dominio.BTPlayable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BTQueueManager {
	
	/**
	 * history.add(0) followed by removing index 10 keeps the newest ten; the 11th entry pushes out
	 * the oldest.
	 */
	private static final int MAX_PLAYABLES_IN_HISTORY = 10;
	
	/**
	 * -1 means no upper limit. With it, checkQueueStatus never reports depletion, and with the
	 * default minimum of 1 getCountToFillQueue returns 0.
	 */
	public static final int QUEUE_MAX_ITEMS_DEFAULT = -1;
	public static final int QUEUE_MIN_ITEMS_DEFAULT = 1;
	private boolean updateConsumer;
	
	Consumer consumer;
	int minItems;
	int maxItems;
	
	private List<BTPlayable> queue;
	private List<BTPlayable> history;
	
	public interface Consumer {
		void onEmptyQueue();
		void onQueueDepleting(int depletingItems);
	}
	
	public BTQueueManager(Consumer consumer) {
		super();
		this.consumer = consumer;
		updateConsumer = true;
		createQueues();
		minItems = QUEUE_MIN_ITEMS_DEFAULT;
		maxItems = QUEUE_MAX_ITEMS_DEFAULT;
	}

	public BTPlayable getPreviousPlayable() {
		BTPlayable playable = null;
		if (!history.isEmpty()) {
			playable = history.get(0);
		}
		return playable;
	}
	
	public BTPlayable getCurrentPlayable() {
		BTPlayable playable = null;
		if (!queue.isEmpty()) {
			playable = queue.get(0);
		}
		return playable;
	}
	
	public BTPlayable getNextPlayable() {
		BTPlayable playable = null;
		
		checkQueueStatus();
		
		// Index 1 is the next item because index 0 is the current one. Expired items are removed
		// first, so the answer can differ from a moment earlier.
		if (queue.size() > 1) {
			playable = queue.get(1);
		}
		
		return playable;
	}

	public void clear() {
		clearQueue();
		clearHistory();
	}

	private void clearQueue() {
		queue.clear();
	}

	private void clearHistory() {
		history.clear();
	}
	
	public boolean queueHasNext() {
		return queue != null && queue.size() > 1 && queue.get(1) != null;
	}

	/**
	 * Returns the new head, or null when the queue is empty before or after the move. A Consumer
	 * callback may fire from checkQueueStatus before the move happens.
	 */
	public BTPlayable moveQueueHead() {
		BTPlayable playable = null;
		
		checkQueueStatus();
		
		if (!queue.isEmpty()) {
			BTPlayable oldHead = queue.get(0);
			queue.remove(0);
			history.add(0, oldHead);
			if (history.size() > MAX_PLAYABLES_IN_HISTORY) {
				history.remove(MAX_PLAYABLES_IN_HISTORY);
			}
			if (!queue.isEmpty()) {
				playable = queue.get(0);
			}
		}
		
		return playable;
	}

	// Checkeamos que esté cumpliendo sus condiciones
	private void checkQueueStatus() {
		
		// Check expired items
		synchronized(queue) {
			// Iterating a synchronized list needs the lock on the list itself. An item is removed
			// once its creation time plus getUrlExpirationTime minutes has passed; for example, 30
			// minutes expires it at creation + 1,800,000 ms. A creation time of -1 means the item
			// never expires.
			Iterator<BTPlayable> iter = queue.iterator();
			
			while(iter.hasNext()) {
				BTPlayable playable = iter.next();
				
				if (playable.getCreationTimeInMillis() != -1) {
					long expirationTime = playable.getCreationTimeInMillis() + (playable.getUrlExpirationTime()*1000*60);
					long currentTime = Calendar.getInstance().getTimeInMillis();
					
					if (currentTime > expirationTime) {
						iter.remove();
					}
				}
			}
		}
		
		if (queue.isEmpty()) {
			if (updateConsumer) {
				consumer.onEmptyQueue();
			}
		} else {
			// Depletion is reported only when an upper limit is set and fewer than minItems
			// remain. The count passed is what refills to maxItems; for example, max 5 with 1 left
			// asks for 4.
			if (maxItems!=QUEUE_MAX_ITEMS_DEFAULT && queue.size() < minItems) {
				if (updateConsumer) {
					consumer.onQueueDepleting(maxItems-queue.size());
				}
			}
		}
	}

	public void addPlayableToQueue(BTPlayable playable) {
		if (playable != null) {
			
			if (queue == null) {
				createQueues();
			}
			
			// Duplicates by equals are skipped; a null queue is recreated first.
			if (!queue.contains(playable)) {
				queue.add(playable);
			}
		}
	}

	public void addPlayablesToQueue(List<BTPlayable> itemsToAdd) {
		if (itemsToAdd != null) {

			Iterator<BTPlayable> iter = itemsToAdd.iterator();
			
			while(iter.hasNext()) {
				BTPlayable playable = iter.next();
				addPlayableToQueue(playable);
			}
		}
	}
	
	public void setQueueLimits(int min, int max) {
		minItems = min;
		maxItems = max;
	}
	
	/**
	 * Returns how many items would reach maxItems, or 0 when that number is below minItems; for
	 * example, max 10, min 3 and 8 queued gives 2, which is below 3, so 0.
	 */
	public int getCountToFillQueue() {
		int count = queue == null ? maxItems : maxItems - queue.size();
		if (count < minItems) {
			count = 0;
		}
		return count;
	}

	public void updateConsumer(boolean value) {
		updateConsumer = value;
	}

	/**
	 * Replaces both lists, discarding anything they held.
	 */
	public void createQueues() {
		queue = Collections.synchronizedList(new ArrayList<BTPlayable>());
		history = Collections.synchronizedList(new ArrayList<BTPlayable>());
	}
}
