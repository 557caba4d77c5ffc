/*
 * A tag type, given by id and name, with the tags belonging to it.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTTag;

public class BTFiltre {
	public int tagtypeid;
	public String tagtypename;
	public BTTag[] tags;
}
