package com.dratezo.vista.feedback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratezo.R;
import com.dratezo.vista.adapter.FeedbackSummaryAdapter;
import com.obdevik.dominio.BTFeedbackData;

/**
 * Summary data of user input to the feedback box. Shows user the view of data
 * that is going to be sent to the server
 *
 */
public class FeedbackSummaryFragment extends Fragment {

	// Basic recycler list with custom adapter to show user data in summary view
	RecyclerView list;
	FeedbackSummaryAdapter adapter;
	/**
	 * This is null until onDataChanged first runs.
	 */
	BTFeedbackData data;

	// ---
	// Interface
	// -------------------------------------------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		View toRet = inflater.inflate(R.layout.feedback_summary_fragment,
				container, false);
		// The adapter gets whatever data is set at this moment, which is null before the first
		// onDataChanged.
		this.adapter = new FeedbackSummaryAdapter(this.data, getActivity());
		this.list = (RecyclerView) toRet.findViewById(R.id.summary_list);
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		this.list.setLayoutManager(manager);
		this.list.setAdapter(this.adapter);

		return toRet;
	}

	/**
	 * Method is called by the activity this fragment resides in, so the
	 * summary view is completed with the immediate data passed from the user
	 *
	 * @param data
	 *            the current feedback data
	 */
	public void onDataChanged(BTFeedbackData data) {
		// The reference is kept so a recreated view starts from the latest data.
		this.data = data;
		// This needs onCreateView to have run so the adapter exists. After the update, the whole
		// list is redrawn.
		this.adapter.updateItems(data, getActivity());
		this.adapter.notifyDataSetChanged();
	}
}
