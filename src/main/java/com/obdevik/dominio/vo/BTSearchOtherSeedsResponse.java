/*
 * Names the other-seeds category of a seed search; it adds nothing to BTSearchSeedsResponse.
 */
package com.obdevik.dominio.vo;

public class BTSearchOtherSeedsResponse extends BTSearchSeedsResponse
{

}
