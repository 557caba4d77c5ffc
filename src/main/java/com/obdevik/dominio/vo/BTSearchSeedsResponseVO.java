/*
 * Response wrapper whose body is a BTSearchSeedsResponseBody, beside BaseVO status fields.
 */
package com.obdevik.dominio.vo;

public class BTSearchSeedsResponseVO extends BaseVO
{
    public BTSearchSeedsResponseBody body;
}
