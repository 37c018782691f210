/*
 * List adapter that shows an ImportReport's visible entries as rows built in code. getView builds
 * a fresh row tree on first use and refills a recycled one otherwise. Both paths read the title,
 * display date and icon for the position. Both also store the position as text in a hidden
 * TextView that ImportReportRowClickListener reads back on tap. fillRow finds child views only by
 * string tags, so it depends on the exact tag names and nesting that buildRow creates. The row
 * count comes from the report's visible count.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ReportListAdapter extends BaseAdapter {

	ImportReport report;
	Context context;

	public ReportListAdapter(Context context, ImportReport report) {
		this.report = report;
		this.context = context;
	}

	/**
	 * Expects the wrapper returned by buildRow. findViewWithTag searches the view and its
	 * descendants, so "row" finds the inner row and the other tags are found inside it.
	 */
	private LinearLayout fillRow(LinearLayout ll1, int position) {
		try {
			String title = report.getEntryTitle(position);
			String date = report.getEntryDate(position);
			int icon = report.getEntryIcon(position);

			LinearLayout ll = (LinearLayout) ll1.findViewWithTag("row");

			TextView strTitle;

			try {
				// The position must be rewritten, or a tap on a recycled row would show the hint
				// for its previous entry.
				strTitle = (TextView) ll.findViewWithTag("position");
				strTitle.setText(Long.toString(position));
			} catch (Exception er) {
				Logger.log("setContactRow position Error:" + er.getMessage());
			}

			LinearLayout ll2 = (LinearLayout) ll.findViewWithTag("llTxt");
			// A null title is shown as empty text.
			title = (title == null ? "" : title);
			strTitle = ((TextView) ll2.findViewWithTag("strTitle1"));
			strTitle.setText(title);

			strTitle = ((TextView) ll2.findViewWithTag("strTitle2"));
			if (date == null) {
				strTitle.setText("");
			} else {
				strTitle.setText(date);
			}

			try {
				ll2 = (LinearLayout) ll.findViewWithTag("ll_img");
				ImageView img = (ImageView) ll2.findViewWithTag("img");
				img.setImageResource(icon);
			} catch (Exception er) {
				Logger.log("setContactRow Update  Image error:" + er.getMessage());
			}
		} catch (Exception er) {
			Logger.log("setContactRow Error:" + er.getMessage());
		}
		return ll1;
	}

	/**
	 * Builds an outer vertical wrapper with 2-pixel margins around the row. The row holds the
	 * hidden position text, a weighted text column with the title at 18 and the date at 14, and an
	 * icon holder.
	 */
	private LinearLayout buildRow(int position) {
		LinearLayout ll1 = new LinearLayout(context);
		ll1.setBaselineAligned(false);

		try {
			String title = report.getEntryTitle(position);
			String date = report.getEntryDate(position);
			int icon = report.getEntryIcon(position);

			ll1.setPadding(2, 2, 0, 2);
			ll1.setTag("row");
			ll1.setGravity(Gravity.CENTER_VERTICAL);

			TextView tx = new TextView(context);
			tx.setTag("position");
			tx.setVisibility(View.GONE);
			tx.setText(Long.toString(position));
			ll1.addView(tx);

			ll1.setBackgroundResource(R.drawable.custom_contact_row);

			// The click listener goes on the inner row, which directly contains the position view
			// that the listener looks up.
			ll1.setOnClickListener(new ImportReportRowClickListener(this));

			tx = new TextView(context);
			tx.setPadding(5, 0, 0, 0);
			tx.setGravity(Gravity.CENTER_VERTICAL);
			title = (title == null ? "" : title);
			tx.setText(title);
			tx.setTextSize(18);
			tx.setTag("strTitle1");

			LinearLayout infoLl = new LinearLayout(context);
			infoLl.setTag("llTxt");
			infoLl.setOrientation(LinearLayout.VERTICAL);
			infoLl.setGravity(Gravity.CENTER_VERTICAL);
			infoLl.addView(tx);

			tx = new TextView(context);
			tx.setPadding(5, 0, 5, 0);
			tx.setGravity(Gravity.CENTER_VERTICAL);

			if (date == null) {
				tx.setText("");
			} else {
				tx.setText(date);
			}

			tx.setTextSize(14);
			tx.setTag("strTitle2");

			infoLl.addView(tx);
			// Weight 1 lets the text column take the spare width, which pushes the icon holder to
			// the end of the row.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			ll1.addView(infoLl, params1);

			LinearLayout photoLl = new LinearLayout(context);
			photoLl.setTag("ll_img");
			photoLl.setGravity(Gravity.CENTER);
			ImageView img = new ImageView(context);
			img.setTag("img");
			img.setImageResource(icon);

			photoLl.addView(img);
			ll1.addView(photoLl);

			LinearLayout ll2 = new LinearLayout(context);
			ll2.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			params.setMargins(2, 2, 2, 2);

			ll2.addView(ll1, params);
			return ll2;

		} catch (Exception er) {
			Logger.log("getContactRow Error:" + er.getMessage());
		}
		// On any error the bare, possibly partial inner row is returned instead of the wrapper.
		return ll1;
	}

	/**
	 * Each item is its position as text.
	 */
	public String getItemLabel(int position) {
		return Integer.toString(position);
	}

	public int getCount() {
		if (report == null)
			return 0;
		// A null report or a report with no filter set yet gives an empty list.
		return report.getVisibleCount();
	}

	public Object getItem(int position) {
		return getItemLabel(position);
	}

	/**
	 * Every item has id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// build a new row, or refill the recycled one
			if (convertView == null) {
				// A new row is built only when there is no view to recycle; otherwise the existing
				// tree is refilled in place.
				convertView = buildRow(position);
			} else {

				convertView = fillRow((LinearLayout) convertView, position);

			}

		} catch (Exception er) {
			Logger.log("ReportImportListAdapter getView Error:"
					+ er.getMessage());
		}

		return (convertView);

	}
}
