/*
 * Names the genre category of a seed search; it adds nothing to BTSearchSeedsResponse.
 */
package com.obdevik.dominio.vo;

public class BTSearchGenreSeedsResponse extends BTSearchSeedsResponse
{

}
