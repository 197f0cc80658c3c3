/*
 * Lists products with multi-select. Chosen rows are kept as position strings in
 * selectPositionList, and getView shows a pressed or normal check image depending on whether the
 * row's position is in that list. setSelectPosition toggles a position and refreshes. Selection is
 * tied to positions, not products, and setData, addData and clearData leave it as it was, so it
 * must be cleared with clearSelectPosition when rows change.
 */
package com.telveno.pdmm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.model.ProductPo;
import com.telveno.pdmm.util.SystemUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ProductBatchAdapter extends BaseAdapter
{
    /**
     * The last value given to setSelectPosition.
     */
    private String selectPosition="-1";
    /**
     * Positions as strings, such as "3". Each value appears at most once, because
     * setSelectPosition removes a value that is already present instead of adding it again.
     */
    private List<String> selectPositionList = new LinkedList<String>();
    private List<ProductPo> mData = new ArrayList<ProductPo>();
    /**
     * Kept only for callers through its getter and setter.
     */
    private boolean allCheckFlag=false;
    private LayoutInflater inflater;
    Context context;
    public ProductBatchAdapter(Context context)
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
        return position;
    }
    
    /**
     * Replaces the contents without notifying and without clearing the selection.
     */
    public void setData(List<ProductPo> listPo)
    {
        mData.clear();
        mData.addAll(listPo);
    }
    
    public void addData(List<ProductPo> listPo)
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
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.product_batch_item, null);
            viewHolder = new ViewHolder();
            viewHolder.selectedImg = (ImageView) convertView.findViewById(R.id.selectedImg);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.productNameText = (TextView) convertView.findViewById(R.id.productNameText);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.priceText);
            viewHolder.originalPriceText = (TextView) convertView.findViewById(R.id.originalPriceText);
            viewHolder.saleText = (TextView) convertView.findViewById(R.id.saleText);
            viewHolder.storeText = (TextView) convertView.findViewById(R.id.storeText);
            convertView.setTag(viewHolder);
        }
        else
        {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        // The position is compared as text, so position 3 matches the entry "3". The value passed
        // to setSelectPosition must use the same form.
        if(selectPositionList.contains(position+""))
        {
        	viewHolder.selectedImg.setImageDrawable(context.getResources().getDrawable(R.drawable.check_btn_pressed));
        }
        else
        {
        	viewHolder.selectedImg.setImageDrawable(context.getResources().getDrawable(R.drawable.check_btn_normal));
        }
        ProductPo bean = mData.get(position);

        if (bean != null)
        {
        	// The image is requested on every bind, so a reused row gets its own picture.
        	ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(bean.img_path),viewHolder.img);
        	viewHolder.productNameText.setText(bean.name);
        	viewHolder.priceText.setText("￥"+bean.price);
        	// The sales and stock counts are joined into the text as they are. For example,
        	// sales_num 12 gives "已销售12件".
        	viewHolder.saleText.setText("已销售"+bean.sales_num+"件");
        	viewHolder.storeText.setText("库存"+bean.store+"件");
        }
        return convertView;
    }
    class ViewHolder
    {
    	ImageView selectedImg;
    	ImageView img;
        TextView productNameText;
        TextView priceText;
        TextView originalPriceText;
        TextView saleText;
        TextView storeText;
    }
    // Toggles the given position in the selection list
    public void setSelectPosition(String selectPosition)
    {
        // The same value given twice returns to the start. For example, "2" is added on the first
        // call and removed on the second.
        this.selectPosition = selectPosition;
        if(selectPositionList.contains(selectPosition))
        {
        	selectPositionList.remove(selectPosition);
        }
        else
        {
        	selectPositionList.add(selectPosition);
        }
        notifyDataSetChanged();
    }
    /**
     * Does not notify, so rows keep their checked images until the list is next redrawn.
     */
    public void clearSelectPosition()
    {
        selectPositionList.clear();;
    }
	/**
	 * Returns the live list, so changes made by the caller change which rows getView shows as
	 * checked.
	 */
	public List<String> getSelectPositionList()
	{
		return selectPositionList;
	}
	public boolean isAllCheckFlag()
	{
		return allCheckFlag;
	}
	public void setAllCheckFlag(boolean allCheckFlag)
	{
		this.allCheckFlag = allCheckFlag;
	}
	
}
