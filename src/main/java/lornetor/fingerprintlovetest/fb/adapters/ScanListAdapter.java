/*
 * Supplies list rows for a list of ParseScan entries, building one of two custom row views
 * depending on the list type fixed in the constructor. setData replaces the whole list and asks
 * the list to redraw. getView then picks the row builder for that type. Each builder reuses the
 * recycled view when one is passed in, or else creates a new row wired to the matching listener,
 * and then binds the scan to it.
 */
package lornetor.fingerprintlovetest.fb.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import lornetor.fingerprintlovetest.fb.activities.FBStartActivity;
import lornetor.fingerprintlovetest.fb.views.OpenScanView;
import lornetor.fingerprintlovetest.fb.views.ScanHistoryView;
import lornetor.fingerprintlovetest.model.parse.ParseScan;

/**
 * Backs a list of scans with one row type chosen at construction: LIST_TYPE_OPEN builds
 * OpenScanView rows, LIST_TYPE_HISTORY builds ScanHistoryView rows.
 */
public class ScanListAdapter extends BaseAdapter {

	/**
	 * Null until setData is called; getCount and getItem treat null as an empty list.
	 */
	private List<ParseScan> scanList;
	private Context context;
	private int listType;
	/**
	 * Only handed to OpenScanView rows, while historyListener only reaches ScanHistoryView rows.
	 */
	private OpenScanView.IOpenScanListener listener;
	private ScanHistoryView.IScanHistoryViewListener historyListener;

	public ScanListAdapter(Context context, int listType,
			OpenScanView.IOpenScanListener listener,
			ScanHistoryView.IScanHistoryViewListener historyListener) {
		this.context = context;
		this.listType = listType;
		this.listener = listener;
		this.historyListener = historyListener;
	}

	public void setData(List<ParseScan> scans) {
		this.scanList = scans;
		// Makes the attached list view query the count and rows again.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return scanList == null ? 0 : scanList.size();
	}

	@Override
	public Object getItem(int position) {
		return scanList == null ? null : scanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot rather than the scan it holds.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ParseScan s = scanList.get(position);

		// Stays null when listType matches neither constant.
		View view = null;
		if (listType == FBStartActivity.LIST_TYPE_OPEN) {
			view = createOpenScanView(convertView, s);
		} else if (listType == FBStartActivity.LIST_TYPE_HISTORY) {
			view = createHistoryScanView(convertView, s);
		}

		return view;
	}

	private OpenScanView createOpenScanView(View parentView, ParseScan s) {
		OpenScanView mainView;
		// A recycled row is kept as it is and only rebound with the new scan, so its listener is
		// the one it was created with.
		if (parentView != null) {
			mainView = (OpenScanView) parentView;
		} else {
			mainView = new OpenScanView(context, listener);
		}
		mainView.setScan(s);
		return mainView;
	}

	private ScanHistoryView createHistoryScanView(View parentView, ParseScan s) {
		ScanHistoryView mainView;
		if (parentView != null) {
			mainView = (ScanHistoryView) parentView;
		} else {
			mainView = new ScanHistoryView(context, historyListener);
		}
		mainView.setScan(s);
		return mainView;
	}
}
