/*
 * Lists expired wallet vouchers from a private MyWalletVo list, which setData replaces with a copy
 * and addData extends. getView inflates mod_overdue_wallet_list_item only for new rows and reuses
 * the tagged ViewHolder for recycled ones. It then writes just four texts: the end time, the date
 * rule, the amount rule and the amount. There is no used or unused styling and no status text.
 */
package com.valvozo.greenbus.module.my.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.MyBaseAdapter;
import com.valvozo.greenbus.module.my.vo.MyWalletVo;

import java.util.ArrayList;
import java.util.List;

public class WalletOverdueAdapter extends MyBaseAdapter {

  Activity activity ;
  /**
   * Starts empty and is only ever replaced by a non-null copy.
   */
  List<MyWalletVo> list ;
  private LayoutInflater inflater;

  public WalletOverdueAdapter(Activity activity){

      this.activity = activity ;
      inflater = LayoutInflater.from(activity);
      list = new ArrayList<>();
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
      // The id is 0 for every position.
      return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder ;
      MyWalletVo vo = list.get(position);
      if (null == convertView) {
          // With a null root the XML root's layout parameters are not applied. inject fills the
          // holder's four text views by view id.
          convertView = inflater.inflate(R.layout.mod_overdue_wallet_list_item,null);
          holder = new ViewHolder();
          ViewUtils.inject(holder,convertView);
          convertView.setTag(holder);
      } else {
          holder = (ViewHolder) convertView.getTag();
      }
      //过期时间
      holder.endTv.setText((vo.getEndTime()) + "" );
      //日期规则
      holder.dateRuleDescTv.setText((vo.getDateRuleDesc()) + "" );
      //使用规则
      holder.jineRuleDescTv.setText((vo.getJineRuleDesc() ) + "" );
    //金额
      holder.moneyTv.setText((vo.getJine() ) + "" );
      // All four texts are rewritten on each call, so recycled rows show the current voucher. A
      // null value appears as "null".
      return convertView;
  }


  public void setData (List<MyWalletVo> data) {

      if(null != data) {
          // A null argument keeps the current rows, and nothing here notifies the list view.
          list = new ArrayList<>(data);
      }
  }

  public void addData (List<MyWalletVo> data) {

      // This appends without a null check, and ArrayList.addAll(null) throws NullPointerException.
      list.addAll(data);

  }
  private class ViewHolder {

      //结束时间
      @ViewInject(R.id.endTime_tv)
      TextView endTv ;

      //日期规则描述
      @ViewInject(R.id.dateRuleDesc_tv)
      TextView dateRuleDescTv ;
      //金额规则描述
      @ViewInject(R.id.jineRuleDesc_tv)
      TextView  jineRuleDescTv ;

      //金额
      @ViewInject(R.id.money_tv)
      TextView  moneyTv ;

  }

}
