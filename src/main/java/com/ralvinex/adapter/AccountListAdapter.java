/*
 * Binds a list of account names to rows, each with a formatted label and a delete button that
 * opens the confirmation dialog in AccountDeleteClickListener. setAccounts must be called before
 * the list is shown, because getCount reads shownAccounts without a null check. shownAccounts is
 * what is displayed, and allAccounts is a separate copy that AccountFilter works from. The
 * context, shownAccounts and listener fields are package-visible so that the click and dialog
 * callbacks can reach them.
 */
package com.ralvinex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralvinex.utils.AccountUtils;
import com.ralvinex.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public final class AccountListAdapter extends BaseAdapter implements Filterable {
    Context context;
    List<String> shownAccounts;
    AccountAdapterCallback listener;
    ArrayList<String> allAccounts;
    private AccountFilter filter;
    private int status;

    public AccountListAdapter(Context context, AccountAdapterCallback callback) {
        this.context = context;
        this.listener = callback;
    }

    public final void setAccounts(List<String> accountNames, int status) {
        shownAccounts = accountNames;
        if (allAccounts == null) {
            // allAccounts is kept as a copy, so clearing and refilling it on later calls never
            // changes the list the caller passed in.
            allAccounts = new ArrayList<String>(shownAccounts);
        } else {
            allAccounts.clear();
            allAccounts.addAll(shownAccounts);
        }
        this.status = status;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return shownAccounts.size();
    }

    @Override
    public final Object getItem(int position) {
        return shownAccounts.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder = null;
        // A recycled row already carries its holder in the view tag, so the resource ID lookups
        // run only for newly inflated rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    ResourceUtils.getResId(context, "layout", "xy_account_list_item"), null);
            holder = new AccountViewHolder();
            holder.accountText = (TextView) convertView.findViewById(ResourceUtils.getResId(context, "id", "xy_account_list_item_account_tv"));
            holder.deleteButton = (Button) convertView.findViewById(ResourceUtils.getResId(context, "id", "xy_account_list_item_dell_btn"));
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }

        holder.accountText.setText(AccountUtils.formatAccount(shownAccounts.get(position)));
        // A new listener is set on every bind, so a recycled button deletes the account now at
        // this position and not the one it showed before.
        holder.deleteButton.setOnClickListener(new AccountDeleteClickListener(this, position));
        return convertView;
    }

    @Override
    public final Filter getFilter() {
        if(filter == null) {
            // Created once and reused.
            filter = new AccountFilter(this);
        }
        return filter;
    }
}
