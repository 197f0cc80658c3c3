/*
 * Binds VoucherAction records to rows of a list, reusing each inflated row through a ViewHolder
 * kept in the view's tag. Callers fill the adapter's own list with setData, addData or clearData.
 * addData and clearData call notifyDataSetChanged themselves, while setData leaves the refresh to
 * the caller.
 */
package com.telveno.pdmm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.model.VoucherAction;

import java.util.ArrayList;
import java.util.List;

public class CouponListAdapter extends BaseAdapter
{
    /**
     * The adapter's own list: setData and addData copy the elements in, so later changes to the
     * caller's list do not reach the adapter.
     */
    private List<VoucherAction> mData = new ArrayList<VoucherAction>();
    private LayoutInflater inflater;
    private Context context;

    public CouponListAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return mData.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }
    
    /**
     * Replaces the contents without notifying the list view, so the caller must refresh. A null
     * list makes addAll throw NullPointerException.
     */
    public void setData(List<VoucherAction> listPo)
    {
        mData.clear();
        mData.addAll(listPo);
    }
    
    public void addData(List<VoucherAction> listPo)
    {
        mData.addAll(listPo);
        notifyDataSetChanged();
    }
    
    public void clearData()
    {
        mData.clear();
        notifyDataSetChanged();
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	ViewHolder viewHolder = null;
        // A null convertView means there is no recycled row, so the row is inflated and its views
        // are cached once in a holder. Reused rows skip the findViewById lookups.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.coupon_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.couponNameText = (TextView) convertView.findViewById(R.id.couponNameText);
            viewHolder.moneyText = (TextView) convertView.findViewById(R.id.moneyText);
            viewHolder.useConditionText = (TextView) convertView.findViewById(R.id.useConditionText);
            viewHolder.couponNumText = (TextView) convertView.findViewById(R.id.couponNumText);
            convertView.setTag(viewHolder);
        }
        else
        {
        	viewHolder = (ViewHolder) convertView.getTag();
        }

        VoucherAction bean = mData.get(position);

        // A null entry leaves a reused row showing the text it was last given.
        if (bean != null)
        {
        	viewHolder.couponNameText.setText(bean.action_name);
        	viewHolder.moneyText.setText(String.valueOf(bean.amount));
        	viewHolder.useConditionText.setText("满"+bean.order_amount+"元可用");
        	// A null count shows as "0". For example, surplus 3 and total 10 give "3/10", and a
        	// null surplus with total 10 gives "0/10".
        	String surplusNum=String.valueOf(bean.surplus_num==null?"0":bean.surplus_num);
        	String amountNum=String.valueOf(bean.voucher_total==null?"0":bean.voucher_total);
        	viewHolder.couponNumText.setText(surplusNum+"/"+amountNum);
        }
        return convertView;
    }
    class ViewHolder
    {
    	TextView couponNameText;
    	TextView moneyText;
        TextView useConditionText;
        TextView couponNumText;
    }
}
