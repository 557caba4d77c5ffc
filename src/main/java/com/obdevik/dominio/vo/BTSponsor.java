/*
 * Response that carries the sponsor radio list next to the base response fields.
 */
package com.obdevik.dominio.vo;

public class BTSponsor extends ResponseVO {
    public BTSponsorRadio[] sponsorradios;
}
