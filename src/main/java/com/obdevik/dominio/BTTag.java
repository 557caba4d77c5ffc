/*
 * A tag record that sorts by parenttagid in descending order, then by tagid in descending order
 * within the same parent.
 */
package com.obdevik.dominio;

public class BTTag implements Comparable{
    public String taglabel;
    public int tagid;
    public int parenttagid;
    public int seedid;

    /**
     * Returns 1 when the other tag should come first; for example, parent 3 sorts before parent 1,
     * and with equal parents tagid 9 precedes tagid 4. A non-BTTag argument throws
     * ClassCastException.
     */
    public int compareTo(Object o) {
        BTTag taggedid = (BTTag)o;
        if ( taggedid.parenttagid > parenttagid ) {
            return 1;
        }else if ( taggedid.parenttagid < parenttagid ) {
            return -1;
        }else if ( taggedid.parenttagid == parenttagid && taggedid.tagid > tagid ) {
            return 1;
        }else if ( taggedid.tagid < tagid ) {
            return -1;
        } else {
            return 0;
        }
    }

}
