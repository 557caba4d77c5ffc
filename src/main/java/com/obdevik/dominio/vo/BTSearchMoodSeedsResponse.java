/*
 * Names the mood category of a seed search; it adds nothing to BTSearchSeedsResponse.
 */
package com.obdevik.dominio.vo;

public class BTSearchMoodSeedsResponse extends BTSearchSeedsResponse
{

}
