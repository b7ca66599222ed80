package com.ralvinex.adapter;

import com.ralvinex.bean.GiftBean;

/**
 * Told by GiftAdapter when a gift row or its claim button is tapped.
 */
public interface GiftClickListener {
    void onGiftGetClicked(GiftBean gift, int position);

    void onGiftItemClicked(GiftBean gift);
}
