/*
 * Spinner adapter that shows each item's toString text. When the text splits on ';' into exactly
 * two parts, only the first part is shown. Rows are inflated from the given layout and reuse a
 * SpinnerViewHolder from the view tag.
 */
package com.sec.android.iap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sec.android.iap.R;

import java.util.Arrays;
import java.util.List;

/**
 * Spinner용 Adapter
 */
public class SpinnerItemAdapter extends ArrayAdapter {
	private int layoutResID = 0;
	private LayoutInflater inflater = null;
	private List items = null;


	public SpinnerItemAdapter(Context context, int textViewResourceId,
			List objects) {

		super(context, textViewResourceId, objects);
		this.layoutResID = textViewResourceId;
		this.items = objects;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * 생성자
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 */
	public SpinnerItemAdapter(Context context, int textViewResourceId,
			Object[] objects) {

		super(context, textViewResourceId, objects);
		this.layoutResID = textViewResourceId;
		// Arrays.asList wraps the array without copying it, so later writes to the array show up
		// in items.
		this.items = Arrays.asList(objects);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the end get an empty placeholder View instead of throwing.
		if (position > items.size() - 1 ) {
			View view = new View(getContext());

			return view;
		}
		Object o = items.get(position);
		SpinnerViewHolder holder;
		View view = convertView;
		if (view == null) {
			holder = new SpinnerViewHolder();
			view = inflater.inflate(layoutResID, null);

			holder.textView = (TextView) view.findViewById(R.id.txvSpinnerItem);

			view.setTag(holder);
		} else {
			holder = (SpinnerViewHolder) view.getTag();
		}

		// For example, "Korea;KR" shows "Korea", while "a;b;c" or text without ';' is shown whole.
		// split drops trailing empty parts, so "Korea;" yields one part and is shown as "Korea;".
		String[] codeList = o.toString().split(";");

		if (codeList != null && codeList.length == 2) {

			holder.textView.setText(codeList[0]);

		} else {
			holder.textView.setText(o.toString());
		}

		return view;
	}

	
}
