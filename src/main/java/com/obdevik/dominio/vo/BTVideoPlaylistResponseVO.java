/*
 * Response whose exposed body is a list of BTListItem; the list starts empty and setData replaces
 * it as a whole.
 */
package com.obdevik.dominio.vo;

import com.obdevik.vista.BTListItem;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class BTVideoPlaylistResponseVO extends ResponseVO {
    @Expose
    private ArrayList<BTListItem> body = new ArrayList<BTListItem>();

    public ArrayList<BTListItem> getBody() {
        return body;
    }

    public void setData(ArrayList<BTListItem> body) {
        this.body = body;
    }
}
