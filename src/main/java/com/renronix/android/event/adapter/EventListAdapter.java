/*
 * Binds EventBean items to rows of the list_item_event layout for a paging list. Each new row is
 * inflated once, and its child views are cached in a ViewHolder stored as the row's tag, so
 * recycled rows skip the lookups. The phone and computer drawables are loaded once in the
 * constructor and shared by every row. Every call sets each text, the source image and the
 * visibility of all four icons, since a recycled row still shows its previous item.
 */
package com.renronix.android.event.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renronix.android.R;
import com.renronix.android.event.bean.EventBean;
import com.paging.listview.PagingBaseAdapter;

public class EventListAdapter extends PagingBaseAdapter<EventBean> {

    private Drawable phoneDrawable;
    private Drawable computerDrawable;

    /**
     * Loading the drawables here means one instance of each is reused for all rows.
     */
    public EventListAdapter(Context context) {
        super(context);
        phoneDrawable = context.getResources().getDrawable(R.drawable.phone);
        computerDrawable = context.getResources().getDrawable(R.drawable.computer);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hodle;
        if (convertView == null) {
            hodle = new ViewHolder();
            // attachToRoot is false because the list adds the returned row to parent itself.
            convertView = mInflater.inflate(R.layout.list_item_event, parent, false);
            hodle.name = (TextView) convertView.findViewById(R.id.event_item_name);
            hodle.time = (TextView) convertView.findViewById(R.id.event_item_time);
            hodle.title = (TextView) convertView.findViewById(R.id.event_item_title);
            hodle.type = (TextView) convertView.findViewById(R.id.event_item_type);
            hodle.collectType = (ImageView) convertView.findViewById(R.id.event_item_collect);
            hodle.icon1 = (ImageView) convertView.findViewById(R.id.event_item_icon_1);
            hodle.icon2 = (ImageView) convertView.findViewById(R.id.event_item_icon_2);
            hodle.icon3 = (ImageView) convertView.findViewById(R.id.event_item_icon_3);
            hodle.icon4 = (ImageView) convertView.findViewById(R.id.event_item_icon_4);
            convertView.setTag(hodle);
        } else {
            // A recycled row already carries the holder that was stored in its tag when it was
            // inflated.
            hodle = (ViewHolder) convertView.getTag();
        }

        // getItem comes from PagingBaseAdapter. The bean must not be null, because its fields are
        // read directly.
        EventBean bean = getItem(position);
        hodle.name.setText(bean.name);
        hodle.time.setText(bean.time);
        hodle.title.setText(bean.title);
        // Only an exact match on this literal picks the phone drawable; any other value, null
        // included, shows the computer drawable.
        if ("手机".equals(bean.collectType))
            hodle.collectType.setImageDrawable(phoneDrawable);
        else
            hodle.collectType.setImageDrawable(computerDrawable);
        hodle.type.setText(bean.eventType);

        // contains is called with boxed Integer values 1 to 4, so the list must hold Integers for
        // a match. Each value found shows its icon, and the others are hidden; a null list hides
        // all four.
        if (bean.icons != null) {
            if (bean.icons.contains(1)) {
                hodle.icon1.setVisibility(View.VISIBLE);
            } else {
                hodle.icon1.setVisibility(View.GONE);
            }

            if (bean.icons.contains(2)) {
                hodle.icon2.setVisibility(View.VISIBLE);
            } else {
                hodle.icon2.setVisibility(View.GONE);
            }

            if (bean.icons.contains(3)) {
                hodle.icon3.setVisibility(View.VISIBLE);
            } else {
                hodle.icon3.setVisibility(View.GONE);
            }

            if (bean.icons.contains(4)) {
                hodle.icon4.setVisibility(View.VISIBLE);
            } else {
                hodle.icon4.setVisibility(View.GONE);
            }
        } else {
            hodle.icon1.setVisibility(View.GONE);
            hodle.icon2.setVisibility(View.GONE);
            hodle.icon3.setVisibility(View.GONE);
            hodle.icon4.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds a row's views so findViewById runs only once per inflated row.
     */
    private static class ViewHolder {
        TextView name;
        TextView time;
        TextView title;
        TextView type;
        ImageView collectType;
        ImageView icon1;
        ImageView icon2;
        ImageView icon3;
        ImageView icon4;
    }

}
