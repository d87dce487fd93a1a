/*
 * Binds DocMainBean records to rows that show a date header, title, category, creation time and an
 * image. Rows are grouped by year_date: the date header is visible on the first row and on any row
 * whose date differs from the row above, and is hidden when it matches. The list is kept by
 * reference, so clear() empties the caller's own list object.
 */
package com.talvalor.officetwo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.DocMainBean;

import java.util.List;

public class MyAdapter extends BaseAdapter {
	private Context mContext;
	private List<DocMainBean> mList;

	public MyAdapter(Context context, List<DocMainBean> list) {
		super();
		this.mContext = context;
		this.mList = list;
	}

	public void clear() {
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		vh_schedule status = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_doc_main, null);
			status = new vh_schedule();
			status.img_state = (ImageView) convertView
					.findViewById(R.id.item_img_state);
			status.tv_doc_name = (TextView) convertView
					.findViewById(R.id.item_tv_type_name);
			status.tv_doc_type = (TextView) convertView
					.findViewById(R.id.item_tv_type);
			status.tv_time = (TextView) convertView
					.findViewById(R.id.item_tv_time);
			status.tv_date = (TextView) convertView
					.findViewById(R.id.item_tv_date);

			convertView.setTag(status);
		} else {
			status = (vh_schedule) convertView.getTag();
		}

		// Guards the lookup below against an empty list.
		if (mList.size() != 0) {
			final DocMainBean item = mList.get(position);
			if (item !=null) {
				status.tv_date.setText(item.getYear_date());
				status.tv_doc_name.setText(item.getTitle());
				status.tv_doc_type.setText(item.getCategoryname());
				status.tv_time.setText(item.getCreated_at());
				Picasso.with(mContext)
						.load("http://app.backend.example/" +item.getHead_pic())
						.into(status.img_state);
			
				final String date = item.getYear_date();
			
				// Both a real null and the literal text "null" count as no date; in that case
				// visibility is not touched and keeps whatever state the reused row had.
				if (!"null".equals(date) && date != null) {
			
					// 判断是否显示时间
					if (position == 0) {
						status.tv_date.setVisibility(View.VISIBLE);
					} else {
						if (!"null".equals(mList.get(position - 1))) {
						
							// Example: dates A, A, B give a visible header on rows 0 and 2 and a
							// hidden one on row 1.
							if (date.equals(mList.get(position - 1).getYear_date())) {
								status.tv_date.setVisibility(View.GONE);
							} else {
								status.tv_date.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		}
		
		return convertView;
	}

	private static class vh_schedule {
		ImageView img_state;
		TextView tv_doc_name;
		TextView tv_doc_type;
		TextView tv_time;
		TextView tv_date;
	}
}
