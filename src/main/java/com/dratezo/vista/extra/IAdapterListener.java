package com.dratezo.vista.extra;

/**
 * Callback the station adapter uses to request more data once its last row is bound.
 */
public interface IAdapterListener {
	/**
	 * Notifica al delegado que se necesita obtener mas datos
	 */
	void getMoreData();
}
