/*
 * Binds SyncGridBean nodes to the rows of a TreeView. It keeps the list it is given without
 * copying it, so changes the owner makes to that list show up once the adapter is notified. Each
 * row shows the node name and an expand or collapse icon indented by depth. A right-hand area in
 * the row reports its position to the supplied listener when clicked.
 */
package com.lordelia.shqzyfw.android.gridtree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.bean.SyncGridBean;

import java.util.List;

public class TreeViewAdapter extends BaseAdapter {
    LayoutInflater mInflater;
    Context context;
    List<SyncGridBean> mList;
    ViewHolder holder;
    TreeView.RightLevelItemClickListener rightLevelItemClickListener;

    public TreeViewAdapter(Context context, List<SyncGridBean> elements,
                           TreeView.RightLevelItemClickListener rightLevelItemClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        // Only the caller's list reference is stored; count and items follow its current contents.
        this.mList = elements;
        this.rightLevelItemClickListener = rightLevelItemClickListener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params on the item XML's root are not
            // applied.
            convertView = mInflater.inflate(R.layout.item_girdtree, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.text);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);

            holder.tree_right_layout = (LinearLayout) convertView.findViewById(R.id.tree_right_layout);

            // Storing the holder on the view lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A fresh listener is set on every bind because a recycled row must report its current
        // position, not the one it was first built for.
        holder.tree_right_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rightLevelItemClickListener.OnRightLevelItemClick(position);
            }
        });

        // Only nodes with children show an icon; leaves keep it INVISIBLE rather than GONE, so its
        // space is kept and titles stay aligned.
        if (mList.get(position).hasChild) {
            if (mList.get(position).expanded) {
                holder.icon.setImageResource(R.drawable.gird_item_expand);
            } else if (!mList.get(position).expanded) {
                holder.icon.setImageResource(R.drawable.gird_item_collapse);
            }
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setImageResource(R.drawable.gird_item_collapse);
            holder.icon.setVisibility(View.INVISIBLE);
        }

        // Indent grows by 25 pixels per level: level 0 has none and level 3 gets 75.
        holder.icon.setPadding(mList.get(position).level * 25, 0, 0, 0);
        holder.title.setText(mList.get(position).name);

        return convertView;
    }

    class ViewHolder {
        TextView title;
        ImageView icon;
        LinearLayout tree_right_layout;
    }

}
