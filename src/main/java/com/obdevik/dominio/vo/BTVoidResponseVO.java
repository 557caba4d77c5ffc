package com.obdevik.dominio.vo;

/**
 * Just a server response void case because some responses have no body
 * 
 *
 */
public class BTVoidResponseVO extends BaseVO
{
    
}
