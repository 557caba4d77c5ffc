/*
 * Builds a tooltip from the Tooltip library, anchored either to a view or to a screen point near
 * the top-right corner. The three-argument constructor takes gravity and text from SrvProfile's
 * current tooltip index, looking up a position string and a text resource; the five-argument
 * constructor receives them directly. buildTooltip anchors to the view. buildTooltipFromPoint
 * computes a point from the display width, the view's width and the action-bar and status-bar
 * heights.
 */
package com.dratezo.util;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;

import com.dratezo.R;
import com.obdevik.aplicacion.SrvProfile;

import it.sephiroth.android.library.tooltip.Tooltip;

public class ToolTipsUtils {

    private Context context;
    private View view;
    private Tooltip.Gravity gravity;
    private String text;
    private int styleId;

    /**
     * Positions in SrvProfile's tooltip list; setupTooltips uses each one to pick the matching
     * text resource.
     */
    public static final int LIKE_TOOLTIP_INDEX = 0;
    public static final int SHARE_TOOLTIP_INDEX = 1;
    public static final int DISLIKE_TOOLTIP_INDEX = 2;
    public static final int OPTIONS_TOOLTIP_INDEX = 3;

    public ToolTipsUtils(Context context, View view, int styleId) {
        this.context = context;
        this.styleId = styleId;
        this.view = view;
        setupTooltips();
    }

    public ToolTipsUtils(Context context, View view, Tooltip.Gravity gravity, String text, int styleId){
        this.context = context;
        this.view = view;
        this.gravity = gravity;
        this.text = text;
        this.styleId = styleId;
    }

    private void setupTooltips() {
        // The tooltip name at the profile's current index, then its position string looked up by
        // that name.
        String currentToolTip = SrvProfile.getInstance().toolTips.get(SrvProfile.getInstance().getTooltipIndex());
        String toolTipPosition = SrvProfile.getInstance().toolTipsPosition.get(currentToolTip);
        // A position other than the four listed names leaves gravity unset.
        switch (toolTipPosition) {
            case "Top":
                gravity = Tooltip.Gravity.TOP;
                break;
            case "Bottom":
                gravity = Tooltip.Gravity.BOTTOM;
                break;
            case "Left":
                gravity = Tooltip.Gravity.LEFT;
                break;
            case "Right":
                gravity = Tooltip.Gravity.RIGHT;
                break;
        }
        // An index outside 0 to 3 leaves text unset.
        switch (SrvProfile.getInstance().getTooltipIndex()) {
            case LIKE_TOOLTIP_INDEX:
                this.text = context.getResources().getString(R.string.like_tooltip);
                break;
            case SHARE_TOOLTIP_INDEX:
                this.text = context.getResources().getString(R.string.share_tooltip);
                break;
            case DISLIKE_TOOLTIP_INDEX:
                this.text = context.getResources().getString(R.string.dislike_tooltip);
                break;
            case OPTIONS_TOOLTIP_INDEX:
                this.text = context.getResources().getString(R.string.info_tooltip);
                break;
        }
    }

    public Tooltip.TooltipView buildTooltip(){
        // The tooltip closes on a touch inside or outside it, as set by the close policy, or after
        // the 5000 passed with that policy.
        Tooltip.TooltipView tooltip = Tooltip.make(
                context,
                new Tooltip.Builder(101)
                        .anchor(view, gravity)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), 5000)
                        .text(text)
                        .withArrow(true)
                        .withStyleId(styleId)
                        .withOverlay(false)
                        .build()
        );
        return tooltip;
    }

    /**
     * Anchors to a computed point instead of the view, so the view supplies only its width.
     */
    public Tooltip.TooltipView buildTooltipFromPoint() {
        Point point = getInfoViewPosition(view);
        Tooltip.TooltipView tooltip = Tooltip.make(
                context,
                new Tooltip.Builder(101)
                        .anchor(point, gravity)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), 5000)
                        .text(text)
                        .withArrow(true)
                        .withStyleId(styleId)
                        .withOverlay(false)
                        .build()
        );
        return tooltip;
    }

    private Point getInfoViewPosition(View view) {
        // Example: a 1080-pixel display, a 96-pixel-wide view, a 168-pixel action bar and a
        // 72-pixel status bar give the point (1032, 240).
        int x = getDisplayWidth() - (view.getWidth()/2);
        int y = getActionBarHeight() + getStatusBarHeight();
        return new Point(x, y);
    }

    private int getDisplayWidth() {
        // The context must be an AppCompatActivity, or this cast fails.
        Display display = ((AppCompatActivity) context).getWindowManager()
                .getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.x;
    }

    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Stays 0 when the theme defines no actionBarSize.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    private int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name and falls back to 0 when it
        // is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
