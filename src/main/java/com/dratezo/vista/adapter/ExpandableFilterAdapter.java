/*
 * Shows the filter tags held by the SrvFiltre singleton as an expandable list, with one group per
 * tag type and one child per tag in that group. Every method reads getAllTags() afresh instead of
 * keeping a copy, so the list follows whatever SrvFiltre holds when it is redrawn. filterType,
 * fixed at construction, decides which of SrvFiltre's two filter sets marks a child as selected.
 */
package com.dratezo.vista.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratezo.R;
import com.obdevik.aplicacion.SrvFiltre;
import com.obdevik.utils.Utils;

public class ExpandableFilterAdapter extends BaseExpandableListAdapter
{
    /**
     * Values for filterType; any other value leaves every child with the unselected background.
     */
    public static int TRACK_FILTER=1;
    public static int ARTIST_FILTER=2;

    Context context;
    int filterType;

    public ExpandableFilterAdapter(Context context, int filterType)
    {
        this.context = context;
        this.filterType=filterType;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return SrvFiltre.getInstance().getAllTags()[groupPosition].tags[childPosition];

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the tag's tagid and group ids the tag type's tagtypeid, which hasStableIds
        // declares stable across data changes.
        return SrvFiltre.getInstance().getAllTags()[groupPosition].tags[childPosition].tagid;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
       if (convertView == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only a new row is inflated; a recycled one keeps its views and just gets new text
            // and background below.
            convertView = infalInflater.inflate(R.layout.filter_item, null);
        }
        TextView lblTag = (TextView) convertView.findViewById(R.id.elvLblTag);
        LinearLayout bckTag=(LinearLayout) convertView.findViewById(R.id.backTag);
       if(lblTag!=null) {
          String aLabel = SrvFiltre.getInstance().getAllTags()[groupPosition].tags[childPosition].taglabel;
           // The tag label is shown after passing through Utils.capitalize.
           lblTag.setText(Utils.capitalize(aLabel));
        }

        if(bckTag!=null)
        {
            // ARTIST_FILTER checks membership with isInFiltroArtistas and TRACK_FILTER with
            // isInFiltroTracks; a member gets gradient_tag and anything else
            // gradient_tag_unselected, and because both branches set it a recycled row never keeps
            // an old state.
            if((filterType==ARTIST_FILTER && SrvFiltre.getInstance().isInFiltroArtistas(SrvFiltre.getInstance().getAllTags()[groupPosition].tags[childPosition]))
            ||(filterType==TRACK_FILTER && SrvFiltre.getInstance().isInFiltroTracks(SrvFiltre.getInstance().getAllTags()[groupPosition].tags[childPosition])))
            bckTag.setBackgroundResource(R.drawable.gradient_tag);
            else
            bckTag.setBackgroundResource(R.drawable.gradient_tag_unselected);
        }


        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return SrvFiltre.getInstance().getAllTags()[groupPosition].tags.length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return SrvFiltre.getInstance().getAllTags()[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return SrvFiltre.getInstance().getAllTags().length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return SrvFiltre.getInstance().getAllTags()[groupPosition].tagtypeid;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            LayoutInflater inflaInflater = (LayoutInflater)this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflaInflater.inflate(R.layout.filter_group, null);
        }
        TextView filtro = (TextView) convertView.findViewById(R.id.elvLblFilter);
        if(filtro != null)
        {
            // Group rows show the tag type's name.
            filtro.setText(SrvFiltre.getInstance().getAllTags()[groupPosition].tagtypename);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1)
    {
        return true;
    }

    public static void main(String[] args) {
    }
}
