/*
 * Response wrapper whose body is a BTGetSimilarArtistBody, beside BaseVO status fields.
 */
package com.obdevik.dominio.vo;

public class BTGetSimilarArtistResponseVO extends BaseVO
{
    public BTGetSimilarArtistBody body;
}
