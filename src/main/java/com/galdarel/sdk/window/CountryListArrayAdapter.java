/*
 * Adapts a list of strings into bold, vertically centred TextViews built in code, with the row
 * height and text size derived from one font size in pixels. getView and getDropDownView both go
 * through createViewFromResource. That method styles a new TextView only when no convertView is
 * given; a recycled view only gets new text. Data comes from a String array, a resource text array
 * via createFromResource, or a caller's ArrayList used as is.
 */
package com.galdarel.sdk.window;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CountryListArrayAdapter extends BaseAdapter {
	private Context	mContext; // 上下文
	// 所有信息
	private ArrayList<String>	mObjects;
	private float mFontSize;

	public CountryListArrayAdapter(Context context, String[] objects) {
		// The default size is the pixel text size of a freshly created TextView.
		mFontSize = new TextView(context).getTextSize();
		// The array is wrapped in a new ArrayList because init casts its list to ArrayList, and
		// the fixed-size list from Arrays.asList is a different class.
		init(context, 0, new ArrayList<String>(Arrays.asList(objects)));
	}

	public CountryListArrayAdapter(Context context, float fontsize, ArrayList<String> objects) {
		mFontSize = fontsize;
		// The caller's list is kept itself, not copied, so later changes to it show up in getCount
		// and getItem.
		init(context, 0, objects);
	}

	private void init(Context context, int textViewResourceId, List<String> objects) {
		mContext = context;
		mObjects = (ArrayList<String>) objects;
	}

	/**
	 * Matching uses equals and returns the first index on duplicates, or -1 when the item is
	 * absent.
	 */
	public int getPosition(String item) {
		return mObjects.indexOf(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent);
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent) {
		View view;
		TextView text;

		// Styling is applied only here, so a recycled convertView is cast to TextView and keeps
		// its earlier setup. With a 30 px font, the row height is 60 px.
		if (convertView == null) {
			view = new TextView(mContext);
			text = (TextView) view;
			text.getPaint().setFakeBoldText(true);
			text.setHeight((int) (2*mFontSize));
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
		} else {
			view = convertView;
		}
		text = (TextView) view;

		final Object item = getItem(position);
		text.setText(item.toString());

		return view;
	}

	public void setDropDownViewResource(int resource) {
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent);
	}

	/**
	 * Creates a new adapter from external resources. The content of the
	 * array is obtained through
	 * {@link android.content.res.Resources#getTextArray(int)}.
	 * 
	 * @param context The application's environment.
	 * @param textArrayResId The identifier of the array to use as the data
	 *        source.
	 * @param textView Unused.
	 * @return A CountryListArrayAdapter.
	 */
	public static CountryListArrayAdapter createFromResource(Context context,
			int textArrayResId, TextView textView) {
		CharSequence[] strings = context.getResources().getTextArray(
				textArrayResId);
		String[] textArray = new String[strings.length];
		for (int k = 0; k < strings.length; k++) {
			// Null entries in the resource array stay null in the copied String array.
			textArray[k] = strings[k] == null ? null : strings[k].toString();
		}
		return new CountryListArrayAdapter(context, textArray);
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are simply positions, so they change whenever items shift.
		return pos;
	}
}
