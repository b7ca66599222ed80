/*
 * Handles a tap on a gift's claim label. It passes the gift and its row position to the adapter's
 * GiftClickListener only when can_get is "1", the remaining count is not 0, and both a role id and
 * a sid are stored. A tap that fails any of these checks does nothing.
 */
package com.ralvinex.adapter;

import android.text.TextUtils;
import android.view.View;

import com.ralvinex.bean.GiftBean;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.GiftUtils;
import com.ralvinex.utils.PreferenceUtils;

final class GiftGetClickListener implements View.OnClickListener {
    final GiftAdapter adapter;
    private final GiftBean gift;
    private final int position;

    GiftGetClickListener(GiftAdapter adapter, GiftBean gift, int position) {
        this.adapter = adapter;
        this.gift = gift;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // The gift checked here is the same object held in the adapter's list, so values changed
        // by refreshItem are seen without rebinding the row.
        if (TextUtils.equals(gift.getCan_get(), "1") && GiftUtils.toInt(gift.getLeft()) != 0) {
            if (!TextUtils.isEmpty(PreferenceUtils.getRole_id(BaseAnchorImpl.sAppContext)) &&
                    !TextUtils.isEmpty(PreferenceUtils.getSid(BaseAnchorImpl.sAppContext))) {
                if (adapter.listener != null)
                    adapter.listener.onGiftGetClicked(gift, position);
            }
        }
    }
}
