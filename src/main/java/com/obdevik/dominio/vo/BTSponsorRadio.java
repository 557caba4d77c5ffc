/*
 * Plain data holder for one sponsored radio entry and its list position.
 */
package com.obdevik.dominio.vo;

public class BTSponsorRadio {
    public String seedid;
    public String name;
    public String urllogo;
    public String urlsquare;
    public String brandname;
    public String type;
    public int position;
}
