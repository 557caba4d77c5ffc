/*
 * Sort choices: ten field-and-direction pairs, plus none, which SortType maps to empty parameters.
 */
package com.obdevik.dominio;

public enum SortTypeEnum {
    songNameASC, songNameDES, artistNameASC, artistNameDES, popularityASC,
    popularityDES, numberOfSongASC, numberOfSongDES, popularityArtistASC, popularityArtistDES, none
}
