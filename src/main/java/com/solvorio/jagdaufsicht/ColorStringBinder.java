/*
 * Writes status messages into a TextView in a color chosen by the message's string resource. The
 * constructor builds a fixed table that maps certain resource ids to green, red or a dark orange
 * color resource. Any other id, and any plain string, is shown in green.
 */
package com.solvorio.jagdaufsicht;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ColorStringBinder extends MainActivity {
	private Context mContext;
	/**
	 * Keys are string resource ids and values are resolved color ints.
	 */
	private Map<Integer, Integer> mColorStringPairs = new HashMap<Integer, Integer>();
	public static int NUMBER_OF_STRINGS = 175;

	ColorStringBinder(Context context) {

		mContext = context;
		mColorStringPairs.put(R.string.offline_search_ready, Color.GREEN);
		mColorStringPairs.put(R.string.region_reload_message,
				mContext.getResources().getColor(R.color.holo_orange_dark));
		mColorStringPairs.put(R.string.net_is_off, mContext.getResources().getColor(R.color.holo_orange_dark));
		mColorStringPairs.put(R.string.revier_db_not_loaded, mContext.getResources().getColor(R.color.holo_orange_dark));
		mColorStringPairs.put(R.string.addefault, mContext.getResources()
				.getColor(R.color.holo_orange_dark));
		mColorStringPairs.put(R.string.accuracydefault, mContext.getResources()
				.getColor(R.color.holo_orange_dark));
		mColorStringPairs.put(R.string.offline, Color.RED);
		mColorStringPairs.put(R.string.locdefault, mContext.getResources()
				.getColor(R.color.holo_orange_dark));
		mColorStringPairs.put(R.string.unknown, Color.RED);
	}

	public void setText(TextView tv, int resId) {

		// A matching key ends the loop with its mapped color. With no match, every pass writes the
		// text in green, so green remains.
		for (Map.Entry<Integer, Integer> m : mColorStringPairs.entrySet()) {
			if (m.getKey() == resId) {
				tv.setText(mContext.getResources().getString(resId));
				tv.setTextColor(m.getValue());
				break;
			} else {
				tv.setText(resId);
				tv.setTextColor(Color.GREEN);
			}

		}
	}

	public void setText(TextView tv, String res) {

		tv.setText(res);
		tv.setTextColor(Color.GREEN);

	}

	public String getText(TextView tv) {
		return (String) tv.getText();
	}
}
