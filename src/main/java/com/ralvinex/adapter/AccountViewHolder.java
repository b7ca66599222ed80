package com.ralvinex.adapter;

import android.widget.Button;
import android.widget.TextView;

/**
 * Views of one saved-account row, kept as the row's tag.
 */
final class AccountViewHolder {
    TextView accountText;
    Button deleteButton;
}
