/*
 * Response carrying the avatar-update body next to the base response fields.
 */
package com.obdevik.dominio.vo;

public class BTUpdateAvatarVO extends ResponseVO {
    public BTUpdateAvatarBody body;
}
