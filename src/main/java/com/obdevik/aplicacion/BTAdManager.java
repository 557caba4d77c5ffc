/*
 * Lazily created singleton that sorts audio ads into two kinds by their adid.
 */
package com.obdevik.aplicacion;

import com.obdevik.dominio.vo.BTAudioAdVO;
import com.obdevik.utils.Utils;

/**
 * Controla el comportamiento en torno a la publicidad.
 */
public class BTAdManager {
    public static final int NO_AD = 0;
    public static final int SHOW_HTML_AD = 1;
    public static final int SHOW_AUDIO_AD = 2;
    public static final int SHOW_VIDEO_AD = 3;
    public static final int SHOW_DOUBLE_AUDIO_AD = 4;
    public static final int HTML_AUDIO_AD = 11;
    public static final int COMPANION_AUDIO_AD = 12;
    private static BTAdManager myInstance;

    private BTAdManager() {
    }

    public static BTAdManager getInstance() {
        if (myInstance == null)
            myInstance = new BTAdManager();
        return myInstance;
    }

    /**
     * An adid that is null, empty or "0" marks a companion ad (12); any other value gives
     * HTML_AUDIO_AD (11). The ad itself must not be null.
     */
    public int audioAdClassify(BTAudioAdVO ad) {
        int result = 0;
        if (Utils.isNullOrEmpty(ad.adid) || "0".equals(ad.adid))
            result = COMPANION_AUDIO_AD;
        else
            result = HTML_AUDIO_AD;
        return result;
    }

}
