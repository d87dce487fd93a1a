/*
 * Feeds one page of a gift grid. The four-argument constructor copies the items from the page
 * start onward, and getCount limits the grid to one page's worth. Tapping a cell flags it "1" and
 * every other item in this page's copy "0", redraws so the flagged cell turns gray while others
 * stay white, and broadcasts an intent with action "data" carrying the gift's id, score, picture
 * and name.
 */
package com.talvalor.officetwo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.SendGiftsBean;

import java.util.ArrayList;
import java.util.List;

public class ViewPager_GV_ItemAdapter extends BaseAdapter {

	private Context context;
	private int index;
	private int pageItemCount;
	private List<SendGiftsBean> list_info;

	private int totalSize; // 总数
	private int clickTemp = -1;

	/**
	 * Leaves pageItemCount and totalSize at 0, so getCount's division would throw
	 * ArithmeticException; only the four-argument form suits getCount.
	 */
	public ViewPager_GV_ItemAdapter(Context context , List<?> list) {
		this.context = context;
		this.list_info = (List<SendGiftsBean>) list;
	}
	
	public ViewPager_GV_ItemAdapter(Context context , List<?> list, int index,
			int pageItemCount) {
		this.context = context;
		this.index = index;
		this.pageItemCount = pageItemCount;
		this.list_info = new ArrayList<SendGiftsBean>();
		this.totalSize = list.size();
		int list_index = index * pageItemCount;
		// Holds the same bean objects from the page start to the end of the source list, not just
		// this page; positions 0 to getCount()-1 select this page's items.
		for (int i = list_index; i < list.size(); i++) {
			this.list_info.add((SendGiftsBean) list.get(i));
		}
	}

	@Override
	public int getCount() {
		// Example: 10 gifts, 8 per page gives size 1, so page 0 shows 8 and page 1 shows 10 - 8 =
		// 2. With 16 gifts both pages return 8.
		int size = totalSize / pageItemCount;
		return index == size ? totalSize - pageItemCount * index
				: pageItemCount;
	}

	@Override
	public Object getItem(int position) {
		return list_info.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int  pos, View convertView, ViewGroup parent) {
		ViewHolder iv = null;
		final SendGiftsBean item = list_info.get(pos);

		if (convertView == null) {
			iv = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gridview_gift, null);
			iv.iv_icon = (ImageView) convertView.findViewById(R.id.iv_gv_item_icon);
			iv.tv_gv_item_name = (TextView) convertView
					.findViewById(R.id.tv_gv_item_name);
			iv.tv_gv_item_num = (TextView) convertView
					.findViewById(R.id.tv_gv_item_num);
			iv.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
			
			convertView.setTag(iv);
		} else {

			iv = (ViewHolder) convertView.getTag();

		}
		
		// The flag drives selection display: "0" paints white, anything else, including a null
		// flag, paints gray.
		if("0".equals(list_info.get(pos).getFlag())){
			iv.ll.setBackgroundColor(context.getResources().getColor(R.color.white));
		}else{
			iv.ll.setBackgroundColor(context.getResources().getColor(R.color.tv_color_gray));
		}
		
		
		iv.updateViews(pos, null);
		
		iv.ll.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				
				// Only items in this page's copy are reset, so items on earlier pages keep their
				// flags.
				for (int i = 0; i < list_info.size(); i++) {
					list_info.get(i).setFlag("0");
				}
				list_info.get(pos).setFlag("1");
				notifyDataSetChanged();
				
				// item was captured when the row was bound, so it is the gift shown in the tapped
				// cell.
				String gift_id = item.getId();
				String score = item.getGift_score();
				String gift_pic = item.getGift_pic();
				String gift_name = item.getGift_name();
				
				Intent intent = new Intent();
				intent.setAction("data");
				intent.putExtra("gift_id", gift_id);
				intent.putExtra("score", score);
				intent.putExtra("gift_pic", gift_pic);
				intent.putExtra("gift_name", gift_name);
				context.sendBroadcast(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {

		ImageView iv_icon;
		TextView tv_gv_item_name;
		TextView tv_gv_item_num;
		LinearLayout ll;

		protected void updateViews(int i, Object inst) {

			// Gift pictures are stored under the uploads/gift/ path, with getGift_pic supplying
			// the file part.
			Picasso.with(context).load("http://app.backend.example/uploads/gift/" +  list_info.get(i).getGift_pic())
					.into(iv_icon);
			tv_gv_item_name.setText(list_info.get(i).getGift_name());
			// The score is shown with the "点币" unit appended.
			tv_gv_item_num.setText(list_info.get(i).getGift_score()+"点币");

		}
	}
   
}
