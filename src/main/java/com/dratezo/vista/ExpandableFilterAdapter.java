/*
 * Adapter that feeds an expandable list of filter tags and reads everything, on each call, from
 * the array returned by SrvFiltre's getAllTags(). Each array element is a group (a tag type, named
 * by tagtypename), and its tags array holds that group's children. No data is cached here, so
 * counts, ids and views come straight from the singleton. The filterType chosen at construction
 * decides whether a child row is highlighted by checking the artist filter or the track filter.
 */
package com.dratezo.vista;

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

	Context context;
	/**
	 * Compared against TRACK_FILTER and ARTIST_FILTER; any other value leaves every tag with the
	 * unselected background.
	 */
	int filterType;
	public static int TRACK_FILTER = 1;
	public static int ARTIST_FILTER = 2;

	public ExpandableFilterAdapter(Context c, int filterType)
	{
		super();
		context = c;
		this.filterType = filterType;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{

		// Positions are not range-checked; they are the ones the list view derives from
		// getGroupCount and getChildrenCount.
		return SrvFiltre.getInstance().getAllTags() [groupPosition].tags[childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{

		// hasStableIds returns true, so the list uses tagid (and tagtypeid for groups) to identify
		// rows across data changes.
		return SrvFiltre.getInstance().getAllTags() [groupPosition].tags[childPosition].tagid;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{

		// A recycled row is reused as is, and filter_item is inflated only when none is given.
		if (convertView == null)
		{
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.filter_item, null);
		}
		TextView lblTag = (TextView) convertView.findViewById(R.id.elvLblTag);
		LinearLayout bckTag = (LinearLayout) convertView.findViewById(R.id.backTag);
		// Both lookups are null-checked, so a layout without either id still returns a row.
		if (lblTag != null )
		{
			String aLabel = SrvFiltre.getInstance().getAllTags() [groupPosition].tags[childPosition].taglabel;
			lblTag.setText(Utils.capitalize(aLabel));
		}
		if (bckTag != null)
		{
			// tags selected in the current filter get the highlighted background
			if (
				(filterType == ARTIST_FILTER 
				&& SrvFiltre.getInstance().isInFiltroArtistas(SrvFiltre.getInstance().getAllTags()[groupPosition].tags[childPosition])
				)
				||
				(filterType == TRACK_FILTER
				&& SrvFiltre.getInstance().isInFiltroTracks(SrvFiltre.getInstance().getAllTags()[groupPosition].tags[childPosition])
				)
				)
			{
				// For example, with ARTIST_FILTER only isInFiltroArtistas is consulted, so a tag
				// that is in the track filter alone gets the unselected background.
				bckTag.setBackgroundResource(R.drawable.gradient_tag);
			}
			else
			{
				bckTag.setBackgroundResource(R.drawable.gradient_tag_unselected);
			}
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
			return SrvFiltre.getInstance().getAllTags() [groupPosition].tags.length;
	}

	@Override
	public Object getGroup(int groupPosition)
	{

		return SrvFiltre.getInstance().getAllTags() [groupPosition];
	}

	@Override
	public int getGroupCount()
	{
		return SrvFiltre.getInstance().getAllTags().length;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return SrvFiltre.getInstance().getAllTags() [groupPosition].tagtypeid;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.filter_group, null);
		}

		TextView filtro = (TextView) convertView.findViewById(R.id.elvLblFilter);

		if (filtro != null)
		{

			// Group headers show tagtypename as stored, while child labels pass through
			// Utils.capitalize.
			filtro.setText(SrvFiltre.getInstance().getAllTags() [groupPosition].tagtypename);

		}
		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	public static void main(String args[])
	{
	}
}
