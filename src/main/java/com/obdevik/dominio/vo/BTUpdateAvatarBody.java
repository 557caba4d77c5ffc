/*
 * Avatar image URLs returned after an avatar update, in three variants.
 */
package com.obdevik.dominio.vo;

public class BTUpdateAvatarBody {
    public String newavatarurl;
    public String avatarurl200;
    public String avatarurl100;
}
