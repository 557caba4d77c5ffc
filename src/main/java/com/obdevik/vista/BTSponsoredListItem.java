/*
 * List item that carries sponsor data: a logo URL, a brand name, a forced position and a flag
 * recording whether its animation has already run. The sponsor id is stored as the inherited id,
 * so equality and ordering follow it.
 */
package com.obdevik.vista;

public class BTSponsoredListItem extends BTListItem {

    /**
     * Marks an item with no forced position; the short constructor assigns it.
     */
    private static final int POSITION_NONE = -1;
    private String logoUrl;
    private String sponsorBrandName;
    private int forcedPosition;

    /**
     * Starts false in both constructors; callers flip it through setAnimationDone.
     */
    private boolean animationDone;


    public BTSponsoredListItem(
            String itemTitle,
            String coverUrlBig,
            String coverUrlSmall,
            String sponsorId, String logoUrl,
            String sponsorBrandName,
            int forcedPosition) {
        super(itemTitle, coverUrlBig, coverUrlSmall, sponsorId);
        this.logoUrl = logoUrl;
        this.sponsorBrandName = sponsorBrandName;
        this.forcedPosition = forcedPosition;
        this.animationDone = false;
    }

    public BTSponsoredListItem(
            String itemTitle,
            String coverUrlBig,
            String coverUrlSmall,
            String sponsorId) {
        super(itemTitle, coverUrlBig, coverUrlSmall, sponsorId);
        // This short form leaves both logoUrl and the brand name null.
        this.sponsorBrandName = null;
        this.forcedPosition = POSITION_NONE;
        this.animationDone = false;
    }

    public int getForcedPosition() {
        return this.forcedPosition;
    }

    public String getSponsorBrandName() {
        return sponsorBrandName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }


    public boolean isAnimationDone() {
        return animationDone;
    }

    public void setAnimationDone(boolean animationDone) {
        this.animationDone = animationDone;
    }
}
