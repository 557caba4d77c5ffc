/*
 * Names the artist category of a seed search; it adds nothing to BTSearchSeedsResponse.
 */
package com.obdevik.dominio.vo;

public class BTSearchArtistSeedsResponse extends BTSearchSeedsResponse
{

}
