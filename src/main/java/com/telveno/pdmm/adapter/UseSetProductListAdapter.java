/*
 * Shows products for batch selection: each row has a check icon, image, name, price, sales and
 * stock counts. Selection is kept as product_id strings in selectProductIdList rather than
 * positions, so a product stays checked after addData appends more rows or the rows are reordered.
 * addSelectProductId toggles an id and refreshes, while setData and setSelectProductIdList leave
 * refreshing to the caller. allCheckFlag is only stored and returned here.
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
import java.util.List;

/**
 * 商品管理
 *
 */
public class UseSetProductListAdapter extends BaseAdapter {

    private String selectPosition = "-1";
    /**
     * Ids of checked products; matched with String equals, so an id listed twice would need two
     * toggles to clear fully.
     */
    private ArrayList<String> selectProductIdList = new ArrayList<>();
    /**
     * Owned by the adapter; getmData returns this same list, so outside changes to it alter what
     * is shown.
     */
    private List<ProductPo> mData = new ArrayList<ProductPo>();
    private LayoutInflater inflater;
    Context context;
    private boolean allCheckFlag = false;

    public UseSetProductListAdapter(
            Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Does not refresh the list; the caller must call notifyDataSetChanged afterwards.
     */
    public void setData(List<ProductPo> data) {
        this.mData.clear();
        mData.addAll(data);
    }

    public List<ProductPo> getmData() {
        return mData;
    }

    public void addData(List<ProductPo> data) {
        this.mData.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        this.mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.product_batch_item, null);
            viewHolder = new ViewHolder();
            viewHolder.selectedImg = (ImageView) convertView
                    .findViewById(R.id.selectedImg);
            viewHolder.img = (ImageView) convertView
                    .findViewById(R.id.img);
            viewHolder.productNameText = (TextView) convertView
                    .findViewById(R.id.productNameText);
            viewHolder.priceText = (TextView) convertView
                    .findViewById(R.id.priceText);
            viewHolder.originalPriceText = (TextView) convertView
                    .findViewById(R.id.originalPriceText);
            viewHolder.saleText = (TextView) convertView
                    .findViewById(R.id.saleText);
            viewHolder.storeText = (TextView) convertView
                    .findViewById(R.id.storeText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ProductPo obj = mData.get(position);
        if (obj != null) {
            // A row is checked when its product_id is in the id list, so the check follows the
            // product rather than the row position.
            if (selectProductIdList.contains(obj.product_id)) {
                viewHolder.selectedImg.setImageDrawable(context.getResources().getDrawable(R.drawable.check_btn_pressed));
            } else {
                viewHolder.selectedImg.setImageDrawable(context.getResources().getDrawable(R.drawable.check_btn_normal));
            }

            // Text is built by concatenation, e.g. price 8 gives "￥8" and sales_num 5 gives
            // "已销售5件".
            ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(obj.img_path), viewHolder.img);
            viewHolder.productNameText.setText(obj.name);
            viewHolder.priceText.setText("￥" + obj.price);
            viewHolder.saleText.setText("已销售" + obj.sales_num + "件");
            viewHolder.storeText.setText("库存" + obj.store + "件");
        }
        return convertView;
    }

    class ViewHolder {
        ImageView selectedImg;
        ImageView img;
        TextView productNameText;
        TextView priceText;
        TextView originalPriceText;
        TextView saleText;
        TextView storeText;
    }

    /**
     * Toggles: an id already present is removed, otherwise it is added, then every row is redrawn
     * so its check icon matches.
     */
    public void addSelectProductId(String product_id) {
        // 已选中则取消选中，否则加入选中列表
        if (selectProductIdList.contains(product_id)) {
            selectProductIdList.remove(product_id);
        } else {
            selectProductIdList.add(product_id);
        }

        notifyDataSetChanged();
    }

    public void clearSelectProductIdList(){
        selectProductIdList.clear();
        // Unlike the group adapter's clear, this one refreshes right away, so every check icon
        // resets at once.
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectProductIdList() {
        // Returns the live list, not a copy.
        return selectProductIdList;
    }

    public void setSelectProductIdList(ArrayList<String> selectProductIdList) {
        // Keeps the caller's list itself and does not refresh; later toggles change that same
        // list.
        this.selectProductIdList = selectProductIdList;
    }

    public boolean isAllCheckFlag() {
        return allCheckFlag;
    }

    public void setAllCheckFlag(boolean allCheckFlag) {
        // Only stored; nothing in this adapter reads it when drawing rows or toggling ids.
        this.allCheckFlag = allCheckFlag;
    }
}
