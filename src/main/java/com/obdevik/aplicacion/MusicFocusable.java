package com.obdevik.aplicacion;

/**
 * Implementado en SrvPlayer para poder comprobar el Estado de Audio
 */
public interface MusicFocusable {
    /** Se llama cuando obtenemos el foco en la salida del audio */
    public void onGainedAudioFocus();

    /** Se llama cuando pierdes el foco en la salida del audio */
    public void onLostAudioFocus(boolean canDuck);
}
