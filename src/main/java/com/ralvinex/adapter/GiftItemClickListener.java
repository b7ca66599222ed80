package com.ralvinex.adapter;

import android.view.View;

import com.ralvinex.bean.GiftBean;

/**
 * A tap on a gift row hands that gift to the adapter's listener.
 */
final class GiftItemClickListener implements View.OnClickListener {
    final GiftAdapter adapter;
    private final GiftBean gift;

    GiftItemClickListener(GiftAdapter adapter, GiftBean gift) {
        this.adapter = adapter;
        this.gift = gift;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onGiftItemClicked(gift);
        }
    }
}
