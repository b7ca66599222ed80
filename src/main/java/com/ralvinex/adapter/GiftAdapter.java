/*
 * Shows a list of gifts, each with a name, remaining count, description and a claim label. Taps on
 * the label go through GiftGetClickListener and taps on the row through GiftItemClickListener,
 * both using the adapter's GiftClickListener. After a claim, refreshItem updates one gift's claim
 * flag and remaining count and rebinds only that row. The text and background of the claim label
 * depend on the remaining count, the can_get flag, and whether a role id and sid are stored in
 * preferences.
 */
package com.ralvinex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvinex.bean.GiftBean;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.GiftUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public final class GiftAdapter extends BaseAdapter {

    GiftClickListener listener;
    private Context context;
    private List<GiftBean> gifts;

    public GiftAdapter(Context context, GiftClickListener listener) {
        this.context = context;
        // The list starts empty, so getCount returns 0 until setGifts supplies gifts.
        this.gifts = new ArrayList<>();
        this.listener = listener;
    }

    private GiftBean getGift(int position) {
        return gifts.get(position);
    }

    /**
     * Stores the new can_get and left values and redraws the row in place without notifying the
     * whole list. Rows outside the visible range are not redrawn; they show the new values when
     * they are bound again.
     */
    public final void refreshItem(ListView listView, int position, String can_get, String left) {
        gifts.get(position).setCan_get(can_get);
        gifts.get(position).setLeft(left);
        // For example, with rows 5 through 12 visible, position 7 maps to child index 2.
        int firstViewIndex = listView.getFirstVisiblePosition();
        int lastViewIndex = listView.getLastVisiblePosition();
        if (position < firstViewIndex || position > lastViewIndex) {
            return;
        }
        View convertView = listView.getChildAt(position - firstViewIndex);
        // Rebinding the existing child view writes the new values into it in place. The returned
        // view is the same object, so it is not used.
        getView(position, convertView, listView);
    }

    public final void setGifts(List<GiftBean> gifts) {
        if (gifts != null) {
            // Entries are copied, so later changes to the caller's list show up only after another
            // setGifts call. A null argument keeps the current gifts.
            this.gifts.clear();
            this.gifts.addAll(gifts);
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return gifts.size();
    }

    @Override
    public final Object getItem(int position) {
        return getGift(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    ResourceUtils.getResId(context, "layout", "xy_gift_list_item"), null);
            holder = new GiftViewHolder();
            holder.nameText = (TextView) convertView.findViewById(ResourceUtils.getResId(context, "id", "gift_name_tv"));
            holder.descText = (TextView) convertView.findViewById(ResourceUtils.getResId(context, "id", "gift_txt_tv"));
            holder.leftText = (TextView) convertView.findViewById(ResourceUtils.getResId(context, "id", "gift_left_tv"));
            holder.receiveText = (TextView) convertView.findViewById(ResourceUtils.getResId(context, "id", "ling_gift_tv"));
            holder.itemLayout = (RelativeLayout) convertView.findViewById(ResourceUtils.getResId(context, "id", "gift_item_rl"));
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }
        GiftBean gift = getGift(position);
        holder.nameText.setText(gift.getName());
        holder.leftText.setText("剩余：" + gift.getLeft());
        holder.descText.setText(gift.getTxt());

        // The order of the branches matters. A remaining count that GiftUtils.toInt reads as 0
        // shows 已领完 whatever can_get says. Otherwise, can_get equal to "1" means the gift can be
        // claimed, and any other value, null included, shows 已领取.
        if (GiftUtils.toInt(gift.getLeft()) == 0) {
            holder.receiveText.setText("已领完");
            holder.receiveText.setBackgroundResource(ResourceUtils.getResId(context, "drawable", "shape_solid_corner_gray_gift"));
        } else if (TextUtils.equals(gift.getCan_get(), "1")) {
            // A gift that can be claimed still shows the gray 游戏内领取 label until both a role id and
            // a sid are stored, which is the same check GiftGetClickListener makes before acting.
            if (TextUtils.isEmpty(PreferenceUtils.getRole_id(BaseAnchorImpl.sAppContext))
                    || TextUtils.isEmpty(PreferenceUtils.getSid(BaseAnchorImpl.sAppContext))) {
                holder.receiveText.setText("游戏内领取");
                holder.receiveText.setBackgroundResource(ResourceUtils.getResId(context, "drawable", "shape_solid_corner_gray_gift"));
            } else {
                holder.receiveText.setText("领取");
                holder.receiveText.setBackgroundResource(ResourceUtils.getResId(context, "drawable", "shape_solid_corner_blue_gift"));
            }
        } else {
            holder.receiveText.setText("已领取");
            holder.receiveText.setBackgroundResource(ResourceUtils.getResId(context, "drawable", "shape_solid_corner_gray_gift"));
        }

        // The listeners are rebuilt on every bind, so a recycled view acts on the gift now at this
        // position.
        holder.receiveText.setOnClickListener(new GiftGetClickListener(this, gift, position));
        holder.itemLayout.setOnClickListener(new GiftItemClickListener(this, gift));
        return convertView;
    }

}
