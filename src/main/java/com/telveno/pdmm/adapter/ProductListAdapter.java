/*
 * Shows a list of products, each row with its image, name, price, stock and sales counts, plus a
 * button that opens a popup menu of actions for that product. The actions visible in the popup
 * depend on the product's state and stock. Picking one dismisses the popup and passes a numeric
 * action code with the product to the listener given through setProductOperateListener. The screen
 * height read in the constructor decides whether the popup opens below or above the tapped button.
 * Rows are filled from mData, which setData replaces without refreshing, while addData and
 * clearData refresh the list themselves.
 */
package com.telveno.pdmm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.product.ProductListActivity;
import com.telveno.pdmm.model.ProductPo;
import com.telveno.pdmm.util.SystemUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品管理
 *
 */
public class ProductListAdapter extends BaseAdapter {
    /**
     * Owned by the adapter; setData and addData copy the caller's elements into it instead of
     * keeping the caller's list.
     */
    private List<ProductPo> mData = new ArrayList<ProductPo>();
    private LayoutInflater inflater;
    /**
     * Holds the popup from the latest tap; each tap builds a new one, and the action handlers
     * dismiss whichever popup this field holds when they run.
     */
    private PopupWindow mPopupWindow;
    /**
     * Screen height in pixels, read once here and never refreshed; onClick compares it with the
     * button's screen position to choose where the popup goes.
     */
    private int heights;
    private ProductListActivity.ProductOperateListener productOperateListener;
    private Context context;

    public ProductListAdapter(Context context) {
        super();
        this.context= context;
        inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        heights = wm.getDefaultDisplay().getHeight();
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
        // The id is just the position, so it does not follow a product when the list content
        // changes.
        return position;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list after this for the
     * new rows to show.
     */
    public void setData(List<ProductPo> data) {
        this.mData.clear();
        mData.addAll(data);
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
        // Inflates and looks up child views only when no recycled row is offered; the holder kept
        // in the tag lets recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.product_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView
                    .findViewById(R.id.img);
            viewHolder.productNameText = (TextView) convertView
                    .findViewById(R.id.productNameText);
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
            viewHolder.operateImg = (ImageButton) convertView
                    .findViewById(R.id.operateImg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ProductPo obj = mData.get(position);
        if (obj != null) {
            ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(obj.img_path), viewHolder.img);
            viewHolder.productNameText.setText(obj.name);
            // Builds display text by concatenation, e.g. price 12.5 gives "￥12.5" and store 3
            // gives "库存3件".
            viewHolder.priceText.setText("￥"+obj.price);
            viewHolder.storeText.setText("库存"+obj.store+"件");
            viewHolder.saleText.setText("已销售"+obj.sales_num+"件");
            // A new listener is attached on every bind so that a recycled row's button acts on the
            // product bound now, not the one it showed before.
            viewHolder.operateImg.setOnClickListener(new MyOnClickListener(obj,convertView));
        }
        return convertView;
    }
    /**
     * Measures with UNSPECIFIED specs so the popup content reports its natural height before it is
     * attached to any window; onClick needs that height to place the popup.
     */
    private void caculateView(View view_add) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view_add.measure(w, h);
    }

    /**
     * Click handler for a row's operate button; it carries the row's product so the popup actions
     * report that product.
     */
    class MyOnClickListener implements View.OnClickListener {
        private ProductPo obj;
        private View convertView;
        public MyOnClickListener(ProductPo obj,View convertView) {
            this.obj = obj;
            this.convertView = convertView;
        }

        @Override
        public void onClick(final View v) {
                // getLocationOnScreen fills x into location[0] and y into location[1]; only the y
                // of the button's top edge is used below.
                int[] location = new int[2];
                // 获取v在屏幕上的坐标
                v.getLocationOnScreen(location);
                mPopupWindow = new PopupWindow(ProductListAdapter.this.context);
                LayoutInflater mInflater = (LayoutInflater) ProductListAdapter.this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = mInflater.inflate(R.layout.popupwindow,null);
                TextView editText = (TextView) view.findViewById(R.id.editText);
                LinearLayout deleteLayout = (LinearLayout) view.findViewById(R.id.deleteLayout);
                LinearLayout sjLayout = (LinearLayout) view.findViewById(R.id.sjLayout);
                LinearLayout xjLayout = (LinearLayout) view.findViewById(R.id.xjLayout);
                LinearLayout fzLayout = (LinearLayout) view.findViewById(R.id.fzLayout);
                LinearLayout tgLayout = (LinearLayout) view.findViewById(R.id.tgLayout);

                // State "1" with positive stock shows edit, xjLayout and tgLayout; state "1" with
                // zero stock shows only edit; state "2" shows edit and sjLayout; any other state,
                // including null and state "1" with negative stock, hides every action.
                if("1".equals(obj.state) && obj.store > 0){//在售
                    editText.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    sjLayout.setVisibility(View.GONE);
                    xjLayout.setVisibility(View.VISIBLE);
                    fzLayout.setVisibility(View.GONE);
                    tgLayout.setVisibility(View.VISIBLE);
                }else if("1".equals(obj.state) && obj.store == 0){//库存为0
                    editText.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    sjLayout.setVisibility(View.GONE);
                    xjLayout.setVisibility(View.GONE);
                    fzLayout.setVisibility(View.GONE);
                    tgLayout.setVisibility(View.GONE);
                }else if("2".equals(obj.state)){//下架
                    editText.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    sjLayout.setVisibility(View.VISIBLE);
                    xjLayout.setVisibility(View.GONE);
                    fzLayout.setVisibility(View.GONE);
                    tgLayout.setVisibility(View.GONE);
                }else {
                    editText.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.GONE);
                    sjLayout.setVisibility(View.GONE);
                    xjLayout.setVisibility(View.GONE);
                    fzLayout.setVisibility(View.GONE);
                    tgLayout.setVisibility(View.GONE);
                }

                // Must run after the visibility choices, because GONE items add no height and the
                // measured height drives the placement below.
                caculateView(view);
                mPopupWindow.setContentView(view);
                float scrrenWidth = ProductListAdapter.this.context.getResources().getDisplayMetrics().widthPixels;
                int pop_height =view.getMeasuredHeight();//获取测量后的高度
                // For example, a 1080-pixel-wide screen gives a popup 360 pixels wide.
                int pop_width =(int) (scrrenWidth / 3F);//宽度为屏幕宽度的三分之一
                mPopupWindow.setWidth(pop_width);

                // The window wraps its content; pop_height is used only to decide where to put the
                // popup.
                mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

                // Outside-touch dismissal needs a background drawable on older Android versions,
                // which is why a transparent one is set below.
                mPopupWindow.setOutsideTouchable(true);// 点击外部可关闭
                mPopupWindow.setFocusable(true);
                ColorDrawable mDrawable = new ColorDrawable(Color.TRANSPARENT);// 实例化一个透明的ColorDrawable
                mPopupWindow.setBackgroundDrawable(mDrawable);
                // 下方空间不足时显示在按钮上方
                if(heights - location[1] - v.getHeight() < pop_height*1.2){
                    // Only the above-the-button case swaps in this background; the below case
                    // keeps the layout's own background.
                    view.setBackgroundResource(R.drawable.management_dialog_bottom);
                    mPopupWindow.showAtLocation(v, Gravity.TOP|Gravity.RIGHT,
                            v.getWidth()/2, location[1]-pop_height);
                }else{
                    mPopupWindow.showAtLocation(v, Gravity.TOP|Gravity.RIGHT,
                            v.getWidth()/2, location[1] + v.getHeight());
                }

                // Action codes sent to the listener: editText 1, fzLayout 2, sjLayout 3, xjLayout
                // 4, deleteLayout 5, tgLayout 6. Each handler dismisses the popup first, then
                // calls the listener.
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        productOperateListener.onSelect(1, obj);
                    }
                });
                fzLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        productOperateListener.onSelect(2, obj);
                    }
                });
                sjLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        productOperateListener.onSelect(3, obj);
                    }
                });
                xjLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        productOperateListener.onSelect(4, obj);
                    }
                });
                deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        productOperateListener.onSelect(5, obj);
                    }
                });
                tgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        productOperateListener.onSelect(6, obj);
                    }
                });



        }

    }

    /**
     * Caches one row's child views in the row's tag.
     */
    class ViewHolder {
        ImageView img;
        TextView productNameText;
        TextView priceText;
        TextView originalPriceText;
        TextView saleText;
        TextView storeText;
        ImageButton operateImg;
    }

    // 设置商品操作的接口回调
    public void setProductOperateListener(ProductListActivity.ProductOperateListener productOperateListener) {
        // Must be set before any popup action is tapped, since the action handlers call the
        // listener without checking for null.
        this.productOperateListener = productOperateListener;
    }
}
