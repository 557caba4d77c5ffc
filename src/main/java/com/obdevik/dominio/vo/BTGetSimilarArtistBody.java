/*
 * Holds an array of BTArtist entries under the artistrelations field.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTArtist;

public class BTGetSimilarArtistBody
{
    public BTArtist[] artistrelations;
}
