/*
 * Builds the rows of a navigation drawer from a fixed table of ten labelled entries keyed 0 to 9
 * and a sparse table of section headers keyed by the entry they sit above. The constructor fills
 * both tables. getView then binds each recycled row from four things: its entry, any header at the
 * same key, the guest state from SrvProfile and the stored selection. setSelectedItem and
 * updateDrawer are the outside inputs, and updateDrawer rebuilds the headers and asks the list to
 * redraw every row.
 */
package com.dratezo.vista.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.extra.AppNavigator;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.utils.Logger;

import java.util.Locale;

public class DrawerAdapter extends BaseAdapter
{
    /**
     * One drawer entry: its label and two drawable resource ids, resource for the normal icon and
     * resourceSelected for the icon shown while the row is the current selection.
     */
    public class DrawerItem
    {
        public String name;
        public int    resource;
        public int    resourceSelected;

        public DrawerItem(String aName, int aResource, int aResourceSelected)
        {
            name             = aName;
            resource         = aResource;
            resourceSelected = aResourceSelected;
        }
    }

    /**
     * Row position drawn as selected; as an int field it starts at 0, so the first entry is
     * highlighted until setSelectedItem is called.
     */
    private int selectedItem;

    /**
     * Entries are appended with keys 0 to 9 in order, so each key equals its index in the array,
     * which lets getItem use valueAt and getView use keyAt with the same position.
     */
    private SparseArray<DrawerItem> items;
    /**
     * Header text keyed by the entry it sits above; a row whose key has no header shows none.
     */
    private SparseArray<String>     headers;
    private Context context;
    private int                     iconSize;
    private boolean canShowSettingsOption;

    private class ViewHolder
    {
        TextView label;
        TextView header;
        View divider;
        LinearLayout container;
    }

    public DrawerAdapter(Context aContext)
    {
        context  = aContext;
        iconSize = aContext.getResources().getDimensionPixelSize(R.dimen.menu_icon_size);
        items    = new SparseArray<DrawerItem>();
        headers  = new SparseArray<String>();
        canShowSettingsOption = false;

        createDrawerItems();
        createDrawerHeaders();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public DrawerItem getItem(int position)
    {
        // Looks up by index, not by key; the two agree only because the keys run 0 to 9 without
        // gaps.
        return items.valueAt(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_item, parent, false);
            holder      = new ViewHolder();

            holder.label     = (TextView) convertView.findViewById(R.id.item);
            holder.header    = (TextView) convertView.findViewById(R.id.header);
            holder.divider   = convertView.findViewById(R.id.divider);
            holder.container = (LinearLayout) convertView.findViewById(R.id.item_container);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
// Rows are recycled, and positions 7 and 8 or a header may hide the label or divider, so each bind
// starts from a visible label and divider.
holder.label.setVisibility(View.VISIBLE);
holder.divider.setVisibility(View.VISIBLE);
        DrawerItem item = getItem(position);
        int key = items.keyAt(position);

        // The two rules mirror each other: for a guest the label and divider at
        // AppNavigator.INDEX_SETTINGS are hidden and those at AppNavigator.INDEX_SIGN_UP are
        // shown, and a signed-in profile gets the reverse.
        if(position == AppNavigator.INDEX_SETTINGS) {
            if(SrvProfile.getInstance().isGuestUser()) {
                holder.label.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.label.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
        if(position == AppNavigator.INDEX_SIGN_UP) {
            if(SrvProfile.getInstance().isGuestUser()) {
                holder.label.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.label.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }
        }

        // Runs after the visibility rules, so a row carrying a header always loses its divider and
        // gets the header background; for example key 0 shows the uppercased music heading over
        // the search entry.
        String header = headers.get(key);
        if (header == null)
        {
            holder.header.setVisibility(View.GONE);
            holder.container.setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
            holder.header.setText(header);
            int color = context.getResources().getColor(R.color.menu_header_background);
            holder.container.setBackgroundColor(color);
            holder.header.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
        }

        holder.label.setText(item.name);

        Drawable icon = null;
        // The selected row swaps to the resourceSelected icon and paints both the label and the
        // whole row with R.color.drawer_selected; the other branch resets both to transparent so a
        // recycled row keeps no old highlight.
        if (position == selectedItem)
        {
            icon = context.getResources().getDrawable(item.resourceSelected);
            holder.label.setBackgroundColor(context.getResources().getColor(R.color.drawer_selected));
            holder.label.setTextColor(context.getResources().getColor(R.color.button_dark_background_text));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.drawer_selected));
        }
        else
        {
            icon = context.getResources().getDrawable(item.resource);
            holder.label.setBackgroundColor(Color.TRANSPARENT);
            // Among unselected rows, only the one at AppNavigator.INDEX_FEEDBACK uses the subdued
            // text colour.
            holder.label.setTextColor(context.getResources().getColor(position == AppNavigator.INDEX_FEEDBACK ? R.color.menu_subdued_text : R.color.menu_text));
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        // setCompoundDrawables draws with the drawable's current bounds rather than its intrinsic
        // size, so the bounds must be set first, and the same holds for the notification badge
        // below.
        icon.setBounds(0, 0, iconSize, iconSize);

        try
        {
            // The badge to the right of the entry at AppNavigator.INDEX_MY_STATIONS shows while
            // MyApplication.firstRunMyStation is set; setSelectedItem(1) clears that flag.
            if(position == AppNavigator.INDEX_MY_STATIONS && MyApplication.firstRunMyStation)
            {
                Drawable notification = context.getResources().getDrawable(R.drawable.ic_drawer_notification);
                int notificationSize = context.getResources().getDimensionPixelSize(R.dimen.menu_notification_size);
                notification.setBounds(0, 0, notificationSize, notificationSize);
                holder.label.setCompoundDrawables(icon, null, notification, null);
            }
            else
            {
                holder.label.setCompoundDrawables(icon, null, null, null);
            }
        }
        catch (Throwable t)
        {
            Logger.logException(t);
        }

        return convertView;
    }

    private void createDrawerHeaders()
    {
        // Starts from an empty array on each call; keys 0 and 7 place headers above the first
        // entry and the entry at key 7, each uppercased with the device's default locale.
        headers = new SparseArray<String>();

        headers.append(0, context.getString(R.string.drawer_header_music).toUpperCase(Locale.getDefault()));
        headers.append(7, context.getString(R.string.drawer_header_account).toUpperCase(Locale.getDefault()));
    }

    private void createDrawerItems()
    {
        items = new SparseArray<DrawerItem>();

        items.append(0, new DrawerItem(context.getString(R.string.drawer_option_search     ), R.drawable.search_off      , R.drawable.search_on      ));
        items.append(1, new DrawerItem(context.getString(R.string.drawer_option_my_stations), R.drawable.stations_off    , R.drawable.stations_on    ));
        items.append(2, new DrawerItem(context.getString(R.string.drawer_option_featured   ), R.drawable.featured_off    , R.drawable.featured_on    ));
        items.append(3, new DrawerItem(context.getString(R.string.drawer_option_artists    ), R.drawable.artists_off     , R.drawable.artists_on     ));
        items.append(4, new DrawerItem(context.getString(R.string.drawer_option_genres     ), R.drawable.genres_off      , R.drawable.genres_on      ));
        items.append(5, new DrawerItem(context.getString(R.string.drawer_option_now_playing), R.drawable.now_playing_off, R.drawable.now_playing_on));
        items.append(6, new DrawerItem(context.getString(R.string.drawer_option_video      ), R.drawable.video_off, R.drawable.video_on));
        items.append(7, new DrawerItem(context.getString(R.string.drawer_option_settings   ), R.drawable.settings_off   , R.drawable.settings_on   ));
        items.append(8, new DrawerItem(context.getString(R.string.drawer_option_login    ), R.drawable.signup_off   , R.drawable.signup_on   ));
        items.append(9, new DrawerItem(context.getString(R.string.drawer_option_feedback   ), R.drawable.mail_off       , R.drawable.mail_on       ));
    }

    /**
     * Stores isProfileLoaded, rebuilds the headers and calls notifyDataSetChanged so every visible
     * row is bound again, which is how the guest-dependent rows in getView pick up a changed
     * profile.
     */
    public void updateDrawer(boolean canShowPodcasts, boolean isProfileLoaded)
    {
        canShowSettingsOption = isProfileLoaded;
        createDrawerHeaders();
        notifyDataSetChanged();
    }

    /**
     * Only stores the index, so the highlight moves at the next getView pass. Choosing index 1,
     * the my-stations entry in createDrawerItems, also clears the first-run badge flag.
     */
    public void setSelectedItem(int selection)
    {
        selectedItem = selection;
        if (1 == selection)
        {
            MyApplication.firstRunMyStation = false;
        }
    }
}
