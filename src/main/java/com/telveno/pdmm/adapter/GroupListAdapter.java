/*
 * Lists product groups behind a leading entry with an empty id and the label "全部", which setData
 * and clearData add in front. On each getView, a row shows its check image when its id equals the
 * id of the group returned by MainApplication's getPtProductGroup. The selection is read only when
 * rows are drawn, so a change there shows after the next refresh.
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
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.model.PtProductGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter
{
    private List<PtProductGroup> mData = new ArrayList<PtProductGroup>();
    private LayoutInflater inflater;
    Context context;
    public GroupListAdapter(Context context)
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
    
    public void setData(List<PtProductGroup> listPo)
    {
        mData.clear();
        // The leading entry is inserted into the caller's own list at index 0 before copying, so
        // that list grows by one. Passing the same list again adds a second such entry.
        PtProductGroup productGroup=new PtProductGroup();
        productGroup.product_group_id="";
        productGroup.name="全部";
        listPo.add(0, productGroup);
        mData.addAll(listPo);
    }
    
    /**
     * Appends after the current rows. The leading entry stays first only if setData or clearData
     * ran before.
     */
    public void addData(List<PtProductGroup> listPo)
    {
        mData.addAll(listPo);
        notifyDataSetChanged();
    }
    
    /**
     * Leaves the list holding only the leading entry, so getCount returns 1, not 0.
     */
    public void clearData()
    {
        mData.clear();
        PtProductGroup productGroup=new PtProductGroup();
        productGroup.product_group_id="";
        productGroup.name="全部";
        mData.add(0,productGroup);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	ViewHolder viewHolder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.group_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.selectedImg = (ImageView) convertView.findViewById(R.id.selectedImg);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
            viewHolder.numText = (TextView) convertView.findViewById(R.id.numText);
            convertView.setTag(viewHolder);
        }
        else
        {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        // Read once per row, so every row compares against the same current selection.
        PtProductGroup group=MainApplication.getInstance().getPtProductGroup();
        PtProductGroup bean = mData.get(position);

        if (bean != null)
        {
        	// equals is called on the selected group's id, so that id must be non-null. A selected
        	// group whose id is "" matches the leading entry.
        	if(group!=null)
        	{
        	    if(group.product_group_id.equals(bean.product_group_id))
        	    {
        	    	viewHolder.selectedImg.setVisibility(View.VISIBLE);
        	    }
        	    else
        	    {
        	    	viewHolder.selectedImg.setVisibility(View.INVISIBLE);
        	    }
        	}
        	else
        	{
        		viewHolder.selectedImg.setVisibility(View.INVISIBLE);
        	}
        	viewHolder.nameText.setText(bean.name);
        	// The count text is always blanked, including on reused rows.
        	viewHolder.numText.setText("");
        }
        return convertView;
    }
    class ViewHolder
    {
    	ImageView selectedImg;
    	TextView nameText;
        TextView numText;
    }
}
