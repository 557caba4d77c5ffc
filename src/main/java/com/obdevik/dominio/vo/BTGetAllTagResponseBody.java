/*
 * Carries an array of BTFiltre entries plus the inherited BaseVO status fields.
 */
package com.obdevik.dominio.vo;

public class BTGetAllTagResponseBody extends BaseVO
{
    public BTFiltre[] filtres;
}
