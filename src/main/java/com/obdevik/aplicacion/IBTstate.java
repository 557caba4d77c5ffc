/*
 * Each state takes the service through two transitions: one to move on and one for an error.
 */
package com.obdevik.aplicacion;

public interface IBTstate{

	void GoNext(BTServiceBackground btService);
	void GoError(BTServiceBackground btService);
}
