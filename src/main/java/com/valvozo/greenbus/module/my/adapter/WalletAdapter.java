/*
 * Lists wallet vouchers from a private MyWalletVo list, which setData replaces with a copy and
 * addData extends. getView reuses tagged ViewHolders and styles each row by whether its voucher is
 * used. Used vouchers get the hint colour on all their texts and the mod_wallet_unuse background.
 * Unused ones get gray dates and the tab-indicator colour on the amount and rules, with the
 * mod_wallet_use background. The constructor's flag only changes the status wording: "不可用"/"可用"
 * when true, and "已使用"/"未使用" when false. Both branches set the same seven text colours, the
 * background, both visibilities and the status, so a recycled row never keeps styling from another
 * voucher.
 */
package com.valvozo.greenbus.module.my.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.MyBaseAdapter;
import com.valvozo.greenbus.module.my.vo.MyWalletVo;

import java.util.ArrayList;
import java.util.List;

public class WalletAdapter extends MyBaseAdapter {
    Activity activity ;
    List<MyWalletVo> list ;
    private LayoutInflater inflater;
    /**
     * Fixed at construction. Only the status wording depends on it. Colours, background and
     * visibility depend on isUsed alone.
     */
    boolean flag = false ;

    public WalletAdapter(Activity activity,boolean flag){

        this.activity = activity ;
        inflater = LayoutInflater.from(activity);
        list = new ArrayList<>();
        this.flag = flag ;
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        MyWalletVo vo = list.get(position);
        if (null == convertView) {
            // New rows only. With a null root the XML root's layout parameters are not applied,
            // and inject binds each holder field by view id.
            convertView = inflater.inflate(R.layout.mod_wallet_list_item,null);
            holder = new ViewHolder();
            ViewUtils.inject(holder,convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Concatenation turns the amount into text, so a null amount shows as "null".
        holder.moneyTv.setText("" + (vo.getJine() ));
        // Used vouchers are greyed out with the hint colour on every text, including the currency
        // mark in moneyFlag.
        if(vo.isUsed()) {  //已经使用
            holder.toTv.setTextColor(activity.getResources().getColor(R.color.common_hint_color));
            holder.moneyTv.setTextColor(activity.getResources().getColor(R.color.common_hint_color));
            holder.startTv.setTextColor(activity.getResources().getColor(R.color.common_hint_color));
            holder.endTv.setTextColor(activity.getResources().getColor(R.color.common_hint_color));
            holder.dateRuleDescTv.setTextColor(activity.getResources().getColor(R.color.common_hint_color));
            holder.jineRuleDescTv.setTextColor(activity.getResources().getColor(R.color.common_hint_color));
            holder.bgLayout.setBackgroundResource(R.drawable.mod_wallet_unuse);
            holder.moneyFlag.setTextColor(activity.getResources().getColor(R.color.common_hint_color));
            // Both states show the date row and hide use_tv, so these two lines match those in the
            // other branch.
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.useTv.setVisibility(View.GONE);
            // For example, a used voucher reads "不可用" in an adapter built with flag true, and
            // "已使用" in one built with flag false.
            if(flag) {
                holder.statusTv.setText("不可用");
            } else {
                holder.statusTv.setText("已使用");
            }

        } else {
            // Unused vouchers keep gray dates and put the tab-indicator colour on the amount and
            // the rule texts.
            holder.toTv.setTextColor(activity.getResources().getColor(R.color.common_gray));
            holder.startTv.setTextColor(activity.getResources().getColor(R.color.common_gray));
            holder.endTv.setTextColor(activity.getResources().getColor(R.color.common_gray));
            holder.moneyFlag.setTextColor(activity.getResources().getColor(R.color.common_tab_bar_indicate_bg));
            holder.moneyTv.setTextColor(activity.getResources().getColor(R.color.common_tab_bar_indicate_bg));
            holder.dateRuleDescTv.setTextColor(activity.getResources().getColor(R.color.common_tab_bar_indicate_bg));
            holder.jineRuleDescTv.setTextColor(activity.getResources().getColor(R.color.common_tab_bar_indicate_bg));
            holder.bgLayout.setBackgroundResource(R.drawable.mod_wallet_use);
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.useTv.setVisibility(View.GONE);
            // With flag true an unused voucher reads "可用", and with flag false it reads "未使用".
            if(flag) {
                holder.statusTv.setText("可用");
            } else {
                holder.statusTv.setText("未使用");
            }

        }
        //可以使用开始时间
        holder.startTv.setText((vo.getStartTime()) + "" );
        //可以使用结束时间
        holder.endTv.setText((vo.getEndTime() ) + "" );
        //日期规则
        holder.dateRuleDescTv.setText((vo.getDateRuleDesc()) + "" );
        //使用规则
        holder.jineRuleDescTv.setText((vo.getJineRuleDesc() ) + "" );
        // The dates and rule texts below the branch are written on every call, whatever the
        // voucher's state.
        return convertView;
    }


    public void setData (List<MyWalletVo> data) {

        if(null != data) {
            // A null argument keeps the current rows. The copy separates the rows from the
            // caller's list.
            list = new ArrayList<>(data);
        }
    }

    public void addData (List<MyWalletVo> data) {

        // This does not check for null, so ArrayList.addAll(null) throws NullPointerException.
        list.addAll(data);

    }
    private class ViewHolder {

        //to_tv
        @ViewInject(R.id.to_tv)
        TextView toTv ;
        //开始时间
        @ViewInject(R.id.startTime_tv)
        TextView startTv ;
        //结束时间
        @ViewInject(R.id.endTime_tv)
        TextView endTv ;
        //状态
        @ViewInject(R.id.status_tv)
        TextView  statusTv ;

        //可以使用
        @ViewInject(R.id.use_tv)
        TextView  useTv ;

        //日期规则描述
        @ViewInject(R.id.dateRuleDesc_tv)
        TextView dateRuleDescTv ;
        //金额规则描述
        @ViewInject(R.id.jineRuleDesc_tv)
        TextView  jineRuleDescTv ;

        //moneny_flag
        @ViewInject(R.id.moneny_flag)
        TextView  moneyFlag ;
        //金额
        @ViewInject(R.id.money_tv)
        TextView  moneyTv ;

        //bg_layout
        @ViewInject(R.id.bg_layout)
        LinearLayout bgLayout ;
        //日期
        @ViewInject(R.id.date_layout)
        LinearLayout dateLayout ;

    }

}
