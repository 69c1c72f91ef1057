/*
 * Adapts a list of account name strings to dropdown rows, reusing recycled TextViews and styling
 * each by a pixel font size.
 */
package com.galdarel.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 登录框账号下拉列表: 每个保存过的账号一行 TextView.
 */
public class AccountListArrayAdapter extends BaseAdapter {
	private Context mContext;
	private float mFontSize;
	private ArrayList<String> mObjects;

	public AccountListArrayAdapter(Context context, float fontsize, ArrayList<String> objects) {
		mContext = context;
		mFontSize = fontsize;
		// The list is kept by reference, so changes to it show after the owner calls
		// notifyDataSetChanged.
		mObjects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView comes from an earlier call of this method, so it is either null or a
		// TextView.
		TextView text = (TextView) convertView;
		if (text == null) {
			text = new TextView(mContext);
			// Row height is twice the font size, e.g. 24 px text gives 48 px rows.
			text.setHeight((int) (2 * mFontSize));
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setTextColor(Color.BLACK);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
		}
		text.setText(mObjects.get(position));
		return text;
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
		return pos;
	}
}
