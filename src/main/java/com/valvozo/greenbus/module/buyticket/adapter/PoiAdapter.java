/*
 * Shows each PoiItem's title and snippet in a mod_poi_list_item row. Rows are reused through a
 * ViewHolder filled by xUtils ViewUtils.inject.
 */
package com.valvozo.greenbus.module.buyticket.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.MyBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址搜索结果列表
 */
public class PoiAdapter extends MyBaseAdapter {

	private LayoutInflater inflater;
	private List<PoiItem> list;

	public PoiAdapter(Activity activity) {
		inflater = LayoutInflater.from(activity);
		list = new ArrayList<PoiItem>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every id is 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mod_poi_list_item, null);
			holder = new ViewHolder();
			// inject fills the holder's fields from the @ViewInject ids in the new row. The holder
			// is kept as the row's tag, so recycled rows skip the lookup.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PoiItem item = list.get(position);
		// The "" prefix turns a null title or snippet into the text "null".
		holder.title_tv.setText("" + item.getTitle());
		holder.address_tv.setText("" + item.getSnippet());
		return convertView;
	}

	public void setData(List<PoiItem> list) {
		// A null list is ignored and the old data kept. The list is stored by reference, and the
		// caller must call notifyDataSetChanged.
		if (list != null) {
			this.list = list;
		}
	}

	private class ViewHolder {
		@ViewInject(R.id.title_tv)
		TextView title_tv;
		@ViewInject(R.id.address_tv)
		TextView address_tv;
	}
}
