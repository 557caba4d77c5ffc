package com.obdevik.aplicacion;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obdevik.CoreApplication;

/**
 * Clase para almacenar informacion del usuario en el telefono
 */
public class BTUserInfo {
	// Constants
    
	public static final int DEFAULT_LISTENER_DJ_ID = -1;
	/**
	 * Default returned by getData(String) for missing keys. logout also stores it as the listener
	 * id; it doesn't parse as a number, so the user reads as a guest.
	 */
	public static final String VALUE_INEXISTENT = "Value does not exists";
	
    /**
     * Claves de los items almacenados en {@link BTUserInfo}.
     */
    public static class BTUserInfoItem {
    	public static final String PREFERRED_LANGUAGE = "preferredlanguage";
        public static final String LISTENER_DJ_ID = "listenerdjid";
        public static final String LAST_PLAYING_STATION_ID = "lastplayingstationid";
        public static final String GUEST_USER_REMAINING_SKIPS = "skipremainingforguest";
        public static final String FB_ACCESS_TOKEN = "access_token";
        public static final String FB_ACCESS_EXPIRES = "access_expires";
        public static final String TWITTER_TOKEN = "twitter_auth";
        public static final String TWITTER_SECRET= "twitter_secret";
        public static final String BATTERY_MANAGEMENT = "batterymanagement";
        public static final String SAVED_LOCAL_PREFERENCES = "savedlocalpreferences";
        public static final String LAST_PLAYING_STATION_NAME = "lastplayingstationname";
        public static final String SCREEN_NAME = "screenname";
        public static final String PASSWORD = "password";
        public static final String FIRST_NAME = "firstname";
        public static final String LAST_NAME = "lastname";
        public static final String YEAR_OF_BIRTH = "yearofbirth";
        public static final String EMAIL = "email";
        public static final String GENDER = "gender";
        public static final String ZIP_CODE = "zipcode";
        public static final String AUTO_LAUNCH_LAST_STATION = "autolaunchlaststation";
        public static final String HI_QUALITY = "hiquality";
        public static final String AVATAR_200 = "avatar200";
        public static final String AVATAR_50 = "avatar50";
        public static final String NOMOSTRAR_QUICK_ADD = "nomostrar_quickadd";
        public static final String IS_LOGOUT = "isLogOut";
    }

    //FIELDS
    private static final String USER_DATA_FILE = "DratezoUserInfo";

    private static BTUserInfo userInfo;	//instancia de si mismo
    
    protected Context mContext;		 //Contexto donde se va a almacenar
    protected SharedPreferences mSharedPreferences; 
    protected SharedPreferences.Editor mEditor;

    
    //METHODS
    //Patron Singleton
    private BTUserInfo(Context context){

    	this.mContext = context;
        // All entries live in one private preferences file. A single editor is kept and reused for
        // every write.
        this.mSharedPreferences = mContext.getSharedPreferences(USER_DATA_FILE, Context.MODE_PRIVATE);
        this.mEditor = mSharedPreferences.edit();

    }
    
    /**
     * Lazy, unsynchronized singleton bound to the application context.
     */
    public static BTUserInfo getInstance(){
        if ( userInfo == null ) {
        	userInfo = new BTUserInfo(CoreApplication.getAppContext());
        }
        return userInfo;
    }
    
    /**
     * Metodo para agregar datos de usuario con el
     * correspondiente item (BTUserInfoItem)
     */
    public void setData(String entry, String data){
    	mEditor.putString(entry, data);
    	// commit() writes synchronously, blocking the calling thread until the file is saved.
    	mEditor.commit();		//Aplicar cambios
    }
    /**
     * Retorna el dato correspondiente al item
     * @param dataItem
     * @return VALUE_INEXISTENT si no exite el item o no ha sido inicializado
     */
    public String getData(String dataItem){
    	return this.getData(dataItem, BTUserInfo.VALUE_INEXISTENT);
    }
    
    /**
     * Retorna el dato correspondiente al item en la preferencia
     * @param dataItem
     * @param defaultValue
     * @return el valor del item o si no existe o no ha sido inicializado, el valor que entre
     * por defecto
     */
    public String getData(String dataItem, String defaultValue){
    	return mSharedPreferences.getString(dataItem, defaultValue);
    }
    
    /**
     * Busca en el sharedPreferences que este almacenado un listenerdjid mayor a 0
     * @return true si el usuario no tiene cuenta de Dratezo valida
     */
    public boolean isRegisteredUserAGuest() {

    	boolean isGuest = true;
    	int listenerId = DEFAULT_LISTENER_DJ_ID;
    	
    	try{
    		// Missing, VALUE_INEXISTENT or non-numeric ids fail to parse and count as a guest.
    		// Only ids above 0 count as registered.
    		listenerId = Integer.parseInt(this.getData(BTUserInfo.BTUserInfoItem.LISTENER_DJ_ID));
    	} catch (Exception e) {
        	listenerId = DEFAULT_LISTENER_DJ_ID;
        }
    
    	if(listenerId > 0) {
    		isGuest = false;
    	}
    	
    	return isGuest;
    }

    
    /**
     * Borra todo el contenido (datos)
     */
    public void resetData(){
    	Log.d("PersistedData", "Clearing data");
    	// The singleton is replaced with a fresh instance. The clearing below still goes through
    	// this instance's editor, and both write the same file.
    	userInfo = new BTUserInfo(CoreApplication.getAppContext());
    	// On commit the clear is applied before the puts, so the values written below survive the
    	// wipe.
    	mEditor.clear();
    	// Read before commit, so this sees the old value. Defaults are written only if the flag
    	// was not already set.
    	if(!mSharedPreferences.getBoolean(BTUserInfo.BTUserInfoItem.SAVED_LOCAL_PREFERENCES, false)) {
    		mEditor.putString(BTUserInfo.BTUserInfoItem.AUTO_LAUNCH_LAST_STATION, "true");
    		mEditor.putString(BTUserInfo.BTUserInfoItem.BATTERY_MANAGEMENT, "true");
            mEditor.putBoolean(BTUserInfo.BTUserInfoItem.SAVED_LOCAL_PREFERENCES, true);
    	} else {
    		mEditor.putString(BTUserInfo.BTUserInfoItem.AUTO_LAUNCH_LAST_STATION, mSharedPreferences.getString(BTUserInfo.BTUserInfoItem.AUTO_LAUNCH_LAST_STATION, "true"));
    		mEditor.putString(BTUserInfo.BTUserInfoItem.BATTERY_MANAGEMENT, mSharedPreferences.getString(BTUserInfo.BTUserInfoItem.BATTERY_MANAGEMENT, "true"));
            mEditor.putBoolean(BTUserInfo.BTUserInfoItem.SAVED_LOCAL_PREFERENCES, true);
    	}
    	// Stored as the string "false", matching how logout writes this entry.
    	mEditor.putString(BTUserInfo.BTUserInfoItem.IS_LOGOUT, Boolean.toString(false));
    	this.mEditor.commit();		//Aplicar cambios
    	mEditor.commit();		//Aplicar cambios
    }
    
    /**
     * Metodo que se debe llamar cuando se cierra la sesion
     */
    public void logout() {
    	// Each setData commits on its own, so logout performs four writes.
    	this.setData(BTUserInfo.BTUserInfoItem.IS_LOGOUT, Boolean.toString(true));
    	this.setData(BTUserInfo.BTUserInfoItem.LISTENER_DJ_ID, BTUserInfo.VALUE_INEXISTENT);
    	// A null value removes the token entry.
    	this.setData(BTUserInfo.BTUserInfoItem.FB_ACCESS_TOKEN, null);
    	this.setData(BTUserInfo.BTUserInfoItem.FB_ACCESS_EXPIRES, "0");
    }
}
