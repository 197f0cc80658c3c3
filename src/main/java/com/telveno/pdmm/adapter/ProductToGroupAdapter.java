/*
 * Shows product groups by name with a check mark on every group found in selectPositionList.
 * setSelectPosition toggles a group in or out of that list and refreshes the rows. Groups are
 * matched with contains and remove, which use PtProductGroup's equals. The selection list can be
 * replaced by, and is handed out to, callers as the same object, so changes made on either side
 * are shared.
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
import com.telveno.pdmm.model.PtProductGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ProductToGroupAdapter extends BaseAdapter {

    private String selectPosition = "-1";
    /**
     * Selected groups; setSelectPositionList can replace this with the caller's own list.
     */
    private List<PtProductGroup> selectPositionList = new LinkedList<PtProductGroup>();

    private List<PtProductGroup> mData = new ArrayList<PtProductGroup>();
    private LayoutInflater inflater;
    Context context;

    public ProductToGroupAdapter(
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
    public void setData(List<PtProductGroup> data) {
        this.mData.clear();
        mData.addAll(data);
    }


    public void addData(List<PtProductGroup> data) {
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
            convertView = inflater.inflate(R.layout.group_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.selectedImg = (ImageView) convertView
                    .findViewById(R.id.selectedImg);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.nameText);
            viewHolder.numText = (TextView) convertView
                    .findViewById(R.id.numText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PtProductGroup obj = mData.get(position);
        if (obj != null) {
            if (selectPositionList.contains(obj)) {
                viewHolder.selectedImg.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether
                // or not a row is checked.
                viewHolder.selectedImg.setVisibility(View.INVISIBLE);
            }

            viewHolder.nameText.setText(obj.name);
            // Cleared on every bind so that a recycled row never shows text left from an earlier
            // row.
            viewHolder.numText.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        ImageView selectedImg;
        TextView nameText;
        TextView numText;
    }

    /**
     * Toggles: tapping a selected group removes it and tapping an unselected one adds it, so two
     * taps on the same group leave the selection unchanged.
     */
    public void setSelectPosition(PtProductGroup ptProductGroup) {
        // 已选中则取消选中，否则加入选中列表
        if (selectPositionList.contains(ptProductGroup)) {
            selectPositionList.remove(ptProductGroup);
        } else {
            selectPositionList.add(ptProductGroup);
        }

        notifyDataSetChanged();
    }

    public void setSelectPositionList(List<PtProductGroup> selectPtProductGroupList) {
        // Keeps the given list itself and does not refresh, so later toggles change the caller's
        // list and rows update only on the next refresh.
        this.selectPositionList = selectPtProductGroupList;
    }

    public List<PtProductGroup> getSelectPositionList(){
        // Returns the live list, not a copy; changes the caller makes to it alter the check marks
        // shown after the next refresh.
        return selectPositionList;
    }

    public void clearSelectPositionList(){
        // Does not refresh, so check marks stay on screen until something calls
        // notifyDataSetChanged.
        selectPositionList.clear();
    }
}
