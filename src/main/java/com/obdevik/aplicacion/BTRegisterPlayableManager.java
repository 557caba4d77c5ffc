/*
 * Queues playback events as records, sends them to the server one at a time, and keeps unsent ones
 * in a JSON file between runs. Construction starts a background read of that file, and the records
 * it finds are merged into the shared synchronized list. Each register call builds a record,
 * appends it unless it matches the last one, and calls processPending. processPending starts at
 * most one RegisterPlayableAsyncTask; the listener clears that task and calls processPending again
 * when it answers, so sends form a chain. Failures trigger savePending, which writes every record
 * not marked done back to the file.
 */
package com.obdevik.aplicacion;

import android.os.AsyncTask;

import com.obdevik.CoreApplication;
import com.obdevik.connection.AsyncProcedure;
import com.obdevik.connection.RegisterPlayableAsyncTask;
import com.obdevik.dominio.vo.ResponseVO;
import com.obdevik.utils.Logger;
import com.obdevik.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BTRegisterPlayableManager {
  public static final String REGISTER_FILE = "RegisterPlayable";

  /**
   * Indexed by the RegisterEvents codes, so entry 0 is a placeholder and code 3 reads
   * PREVIOUS_SONG_COMPLETED in getEventLabel.
   */
  public static final String[] REGISTER_EVENTS = {"NONE", "RADIO_START",
      "PREVIOUS_SONG_SKIPPED", "PREVIOUS_SONG_COMPLETED",
      "ERROR_PLAYING_PREVIOUS_SONG", "PLAYER_UNLOADED" };

  public static class RegisterEvents {
    public static final int RADIO_START = 1;
    public static final int PREVIOUS_SONG_SKIPPED = 2;
    public static final int PREVIOUS_SONG_COMPLETED = 3;
    public static final int ERROR_PLAYING_PREVIOUS_SONG = 4;
    public static final int PLAYER_UNLOADED = 5;
  }
  
  /**
   * One queued event, written field by field with Gson to the pending file. Status and the attempt
   * count are saved with it, while the static constants are not, since Gson skips static fields.
   */
  public class Record {

    private String listenerDjId;
    private String id;
    private String sessionId;
    private String eventType;
    private String deviceType;
    private String connectionType;
    /**
     * Kept as text, holding VALUE_TRUE or VALUE_FALSE.
     */
    private String isForeground;
    private String elapsedTime;
    private String nextSongId;
    private String prevSoungId;
    private boolean isPodcast;

    private int status;
    private int count = 0;

    public static final String VALUE_TRUE = "true";
    public static final String VALUE_FALSE = "false";

    public static final int STATUS_NONE = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_PROCESSING = 2;

    /**
     * Two records match when event type, next id and previous id agree, whatever their session,
     * elapsed time or status. addRecords and addRegister use this to drop duplicates.
     */
    @Override
    public boolean equals(Object another) {
      boolean result = false;
      if (another instanceof Record) {
        Record other = (Record) another;
        if (sameValue(this.eventType, other.eventType)
            && sameValue(this.nextSongId, other.nextSongId)
            && sameValue(this.prevSoungId, other.prevSoungId)) {
          result = true;
        } else {
          result = false;
        }
      }
      return result;
    }

    private boolean sameValue(String a, String b) {
      return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
      // Joins the event type and next id as text and parses the result, so event 2 with next song
      // 57 gives 257.
      return Integer.valueOf(eventType + nextSongId);
    }

    public String getListenerDjId() {
      return listenerDjId;
    }

    public void setListenerDjId(String listenerDjId) {
      this.listenerDjId = listenerDjId;
    }

    public String getId() {
      return id;
    }

    public void setId(String playlistId) {
      this.id = playlistId;
    }

    public String getSessionId() {
      return sessionId;
    }

    public void setSessionId(String sessionId) {
      this.sessionId = sessionId;
    }

    public String getEventType() {
      return eventType;
    }

    public void setEventType(String eventType) {
      this.eventType = eventType;
    }

    public String getDeviceType() {
      return deviceType;
    }

    public void setDeviceType(String deviceType) {
      this.deviceType = deviceType;
    }

    public String getConnectionType() {
      return connectionType;
    }

    public void setConnectionType(String connectionType) {
      this.connectionType = connectionType;
    }

    public String getIsForeground() {
      return isForeground;
    }

    public void setIsForeground(String isForeground) {
      this.isForeground = isForeground;
    }

    public String getElapsedTime() {
      return elapsedTime;
    }

    public void setElapsedTime(String elapsedTime) {
      this.elapsedTime = elapsedTime;
    }

    public String getNextSongId() {
      return nextSongId;
    }

    public void setNextSongId(String nextSongId) {
      this.nextSongId = nextSongId;
    }

    public String getPrevSoungId() {
      return prevSoungId;
    }

    public void setPrevSoungId(String prevSoungId) {
      this.prevSoungId = prevSoungId;
    }

    public int getStatus() {
      return status;
    }

    public void setStatus(int status) {
      this.status = status;
    }

    public boolean isPodcast() {
      return isPodcast;
    }

    public void setPodcast(boolean isPodcast) {
      this.isPodcast = isPodcast;
    }
    
    public void incrementAttempts() {
      count++;
    }
    
    /**
     * Read by the response listener, which drops a failed record once this reaches 2.
     */
    public int getAttempts() {
      return count;
    }
  }

  /**
   * Request parameter names used by getParameterMap; music and podcast records use different
   * subsets.
   */
  private static class EventInfo {
    public static final String EVENT_PARAMETER_LISTENERDJID = "listenerdjid";
    public static final String EVENT_PARAMETER_PLAYLISTID = "playlistid";
    public static final String EVENT_PARAMETER_SESSIONID = "sessionid";
    public static final String EVENT_PARAMETER_EVENTID = "eventid";
    public static final String EVENT_PARAMETER_DEVICETYPE = "devicetype";
    public static final String EVENT_PARAMETER_CONNTYPE = "conntype";
    public static final String EVENT_PARAMETER_IS_FG = "is_fg";
    public static final String EVENT_PARAMETER_ELAPSEDTIME = "elapsedTime";
    public static final String EVENT_PARAMETER_NEXTSONGID = "nextsongid";
    public static final String EVENT_PARAMETER_PREVSONGID = "prevsongid";
    
    public static final String EVENT_PARAMETER_PODCASTID = "podcastid";
    public static final String EVENT_PARAMETER_TYPE = "type";
    public static final String EVENT_PARAMETER_LT = "lt";
    public static final String EVENT_PARAMETER_AUDIOID = "audioid";
    public static final String EVENT_PARAMETER_APPVERSION = "appversion";
  }

  /**
   * Shared between main-thread callers and the background tasks, so it is a synchronized list;
   * processPending holds its lock while iterating, as synchronizedList requires.
   */
  private List<Record> records;
  private RetrievePendingRecordsTask retrievePendingTask;
  /**
   * Null while no send is running; processPending only starts a send when it is null.
   */
  private RegisterPlayableAsyncTask registerAsyncTask;
  /**
   * Non-null while a save runs and reset in its onPostExecute, so at most one save runs at once.
   */
  private SavePendingRecordsTask savePendingTask;

  /**
   * Starts the file load at once, so records registered before it finishes sit first in the list.
   * Loaded ones are appended after them, skipping any equal to one already queued.
   */
  BTRegisterPlayableManager() {
    this.records = Collections.synchronizedList(new ArrayList<Record>());
    retrievePendingTask = new RetrievePendingRecordsTask();
    retrievePendingTask.execute();
    registerAsyncTask = null;
  }

  /**
   * Null previous or next ids leave their key out, while other null fields are put as null values.
   * For podcasts the devicetype entry is replaced with SrvBase.getDeviceType(), and the id goes
   * under podcastid instead of playlistid.
   */
  public static Map<String, String> getParameterMap(Record record) {
    Map<String, String> result = new HashMap<String, String>();

    result.put(EventInfo.EVENT_PARAMETER_DEVICETYPE, record.getDeviceType());
    result.put(EventInfo.EVENT_PARAMETER_LISTENERDJID,
        record.getListenerDjId());

    if (record.isPodcast) {
      if(record.getPrevSoungId() != null) {
        result.put(EventInfo.EVENT_PARAMETER_AUDIOID, record.getPrevSoungId());
      }
      result.put(EventInfo.EVENT_PARAMETER_TYPE, record.getEventType());
      result.put(EventInfo.EVENT_PARAMETER_LT, record.getElapsedTime());
      result.put(EventInfo.EVENT_PARAMETER_DEVICETYPE, SrvBase.getDeviceType());
      result.put(EventInfo.EVENT_PARAMETER_APPVERSION, SrvBase.getAppVersion());
      result.put(EventInfo.EVENT_PARAMETER_PODCASTID, record.getId());
    } else {
      result.put(EventInfo.EVENT_PARAMETER_CONNTYPE,
          record.getConnectionType());
      result.put(EventInfo.EVENT_PARAMETER_ELAPSEDTIME,
          record.getElapsedTime());
      result.put(EventInfo.EVENT_PARAMETER_EVENTID, record.getEventType());
      result.put(EventInfo.EVENT_PARAMETER_IS_FG, record.getIsForeground());
      if(record.getNextSongId() != null) {
        result.put(EventInfo.EVENT_PARAMETER_NEXTSONGID, record.getNextSongId());
      }
      result.put(EventInfo.EVENT_PARAMETER_PLAYLISTID, record.getId());
      if(record.getPrevSoungId() != null) {
        result.put(EventInfo.EVENT_PARAMETER_PREVSONGID, record.getPrevSoungId());
      }
      result.put(EventInfo.EVENT_PARAMETER_SESSIONID, record.getSessionId());
    }
    return result;
  }

  /**
   * Codes outside 0 to 5 make the array lookup throw, and the catch swallows it, so for example 6
   * gives null.
   */
  public static String getEventLabel(int event) {
    String result = null;
    try {
      result = REGISTER_EVENTS[Integer.valueOf(event)];
    } catch (Throwable e) {
    }
    return result;
  }

  /**
   * A call made while a save is still running is ignored, so changes after that save's snapshot
   * are written only by a later call.
   */
  public void savePending() {
    if (savePendingTask == null) {
      savePendingTask = new SavePendingRecordsTask(records);
      savePendingTask.execute();
    }
  }

  private void addRecords(ArrayList<Record> result) {
    for (Record current : result) {
      // Uses Record.equals, so a loaded record equal to a queued one is dropped.
      if (!records.contains(current)) {
        records.add(current);
      }
    }
  }

  private void addRegister(Record newRecord) {
    boolean add = true;
    // Only the last queued record is compared, so an immediate repeat of the previous event is
    // dropped but an earlier match is still queued.
    if (!records.isEmpty()) {
      Record last = records.get(records.size() - 1);
      if (last.equals(newRecord)) {
        add = false;
      }
    }
    if (add) {
      newRecord.setStatus(Record.STATUS_NONE);
      records.add(newRecord);
    }
  }

  /**
   * Music variant that adds the session and foreground flag. A next id of 0 means none and becomes
   * null, so nextsongid is left out of the request.
   */
  public void register(int eventType, int id, int currentPlayableId,
      int nextPlayableId, long listeningTime, int sessionId,
      boolean isForeground) {
    Record record = buildBasicRecord(eventType, id, currentPlayableId,
        listeningTime);
    record.setPodcast(false);
    record.setSessionId(String.valueOf(sessionId));
    record.setIsForeground(isForeground ? Record.VALUE_TRUE
        : Record.VALUE_FALSE);
    if (nextPlayableId == 0) {
      record.setNextSongId(null);
    } else {
      record.setNextSongId(String.valueOf(nextPlayableId));
    }
    addRegister(record);
    processPending();
  }

  /**
   * Podcast variant with no session, foreground flag or next id; the podcast flag makes
   * getParameterMap take its podcast branch.
   */
  public void register(final int eventType, final int id,
      final int currentPlayableId, final long listeningTime) {
    Record record = buildBasicRecord(eventType, id, currentPlayableId,
        listeningTime);
    record.setPodcast(true);
    addRegister(record);
    processPending();
  }

  private Record buildBasicRecord(final int eventType, final int id,
      final int currentPlayableId, final long listeningTime) {
    Record record = new Record();
    // The listener id comes from the current profile under BTUserInfoItem.LISTENER_DJ_ID.
    record.setListenerDjId(SrvProfile.getInstance().getData(
        BTUserInfoItem.LISTENER_DJ_ID));
    record.setId(String.valueOf(id));
    record.setEventType(String.valueOf(eventType));
    record.setDeviceType(SrvBase.getDeviceType());
    record.setConnectionType(Utils.getConnType(CoreApplication
        .getAppContext()));
    record.setElapsedTime(String.valueOf(listeningTime));
    // 0 means no current item and maps to null, and equals treats two nulls as matching on this
    // field.
    if (currentPlayableId == 0) {
      record.setPrevSoungId(null);
    } else {
      record.setPrevSoungId(String.valueOf(currentPlayableId));
    }
    return record;
  }

  /**
   * Runs after each send; whatever the outcome, it frees registerAsyncTask and calls
   * processPending so the next record can go out.
   */
  AsyncProcedure.Listener<ResponseVO> registerPlayableListener = new AsyncProcedure.Listener<com.obdevik.dominio.vo.ResponseVO>() {

    @Override
    public void onError() {
      // Logs the failure and persists the queue so it outlives the process.
      Logger.logException("Can't process a register attempt");
      savePending();
    };

    @Override
    public void onResponse(AsyncProcedure<ResponseVO> procedure) {
      RegisterPlayableAsyncTask task = (RegisterPlayableAsyncTask) procedure;
      BTRegisterPlayableManager.Record data = task.getData();
      // Status is read from the record the task carried. A record that is not done stays in the
      // list for another try, unless it has 2 or more attempts, in which case it is removed.
      if (data.getStatus() != BTRegisterPlayableManager.Record.STATUS_DONE) {
        if(data.getAttempts() >= 2) {
          records.remove(data);
        }
        onError();
      }
      // Must be cleared before processPending, which starts nothing while it is set.
      registerAsyncTask = null;
      processPending();
    };

  };

  /**
   * Looks only at the head record. A record not yet sent starts a send, a done head is removed
   * without starting one, and a processing head leaves everything waiting, so after a done head is
   * removed the next record waits for a later call.
   */
  private void processPending() {
    if (registerAsyncTask == null) {
      // Iterating a synchronized list needs its lock; iterator.remove also happens under it.
      synchronized (records) {
        Iterator<Record> iterator = records.iterator();
        if (iterator.hasNext()) {
          Record record = iterator.next();
          switch (record.getStatus()) {
            case Record.STATUS_NONE:
              registerAsyncTask = new RegisterPlayableAsyncTask(registerPlayableListener, record);
              registerAsyncTask.execute();
              break;
            case Record.STATUS_DONE:
              iterator.remove();
              break;
            case Record.STATUS_PROCESSING:
            default:
              break;
          }
        }
      }
    }
  }

  /**
   * Loads the pending file as a JSON array of records, parsed one element at a time.
   */
  public class RetrievePendingRecordsTask extends
      AsyncTask<Void, Void, ArrayList<Record>> {

    @Override
    protected ArrayList<com.obdevik.aplicacion.BTRegisterPlayableManager.Record> doInBackground(
        Void... params) {
      ArrayList<Record> result = new ArrayList<Record>();
      String filePath = CoreApplication.getFolderPath() + File.separatorChar
          + REGISTER_FILE + ".json";
      File file = new File(filePath);
      // A missing file, or one with no bytes available, yields an empty list.
      if (file != null && file.exists()) {
        InputStream os = null;
        try {
          os = new FileInputStream(file);
        } catch (Exception e) {
          Logger.logException(e);
        }
        try {
          if (os != null && os.available() > 0) {
            try {
              JsonReader reader = new JsonReader(new InputStreamReader(os,
                  "UTF-8"));
              if (reader != null) {
                reader.beginArray();
                Gson gson = new Gson();
                Record register;
                // On a parse or read error the loop stops, and the records parsed so far are still
                // returned.
                while (reader.hasNext()) {
                  register = gson.fromJson(reader, Record.class);
                  result.add(register);
                }
                reader.endArray();
                reader.close();
                os.close();
              }
            } catch (UnsupportedEncodingException e) {
              Logger.logException(e);
            } catch (JsonSyntaxException e) {
              Logger.logException(e);
            } catch (IOException e) {
              Logger.logException(e);
            } finally {
              os.close();
            }
          }
        } catch (IOException e1) {
          Logger.logException(e1);
        }
      }
      return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Record> result) {
      // Runs on the main thread and merges the loaded records into the shared list.
      addRecords(result);
    }
  }

  /**
   * Overwrites the pending file with every record whose status is not done.
   */
  public class SavePendingRecordsTask extends AsyncTask<Void, Void, Boolean> {

    List<Record> toSave;

    public SavePendingRecordsTask(List<Record> records) {
      // Keeps a reference to the manager's list, not a copy; the copy is taken while writing.
      toSave = records;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      boolean result = false;
      // With no current user nothing is written and the result stays false, which logs the
      // lost-events message.
      if (SrvProfile.getInstance().getCurrentUser() != null) {
        String filePath = CoreApplication.getFolderPath() + File.separatorChar
            + REGISTER_FILE + ".json";
        File file = new File(filePath);
        if (file != null) {
          OutputStream os = null;
          try {
            os = new FileOutputStream(file);
          } catch (Exception e) {
            Logger.logException(e);
          }
          if (os != null) {
            try {
              JsonWriter writer = new JsonWriter(new OutputStreamWriter(os,
                  "UTF-8"));
              writer.setIndent("  ");
              writer.beginArray();
              Gson gson = new Gson();
              // Copying first means the loop walks a snapshot, not the shared list that other
              // threads modify.
              for (Record station : new ArrayList<Record>(toSave)) {
                if (station.getStatus() != Record.STATUS_DONE) {
                  gson.toJson(station, Record.class, writer);
                }
              }
              writer.endArray();
              writer.close();
              os.close();
              result = true;
            } catch (UnsupportedEncodingException e) {
              Logger.logException(e);
            } catch (IOException e) {
              Logger.logException(e);
            } catch (JsonSyntaxException e) {
              Logger.logException(e);
            } finally {
              try {
                os.close();
              } catch (IOException e) {
                Logger.logException(e);
              }
            }
          }
        }
      }
      return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // Cleared so that the next savePending can start a new task.
      savePendingTask = null;
      if (!result) {
        Logger.logException("Some register events will be lost");
      }
    }
  }
}
