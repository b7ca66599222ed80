package com.ralvinex.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of one gift row, kept as the row's tag.
 */
final class GiftViewHolder {
    TextView nameText;
    TextView descText;
    TextView leftText;
    TextView receiveText;
    RelativeLayout itemLayout;
}
