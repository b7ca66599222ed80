/*
 * Filter for AccountListAdapter that returns the adapter's full account list and makes it the
 * shown list. Android runs performFiltering on a worker thread and publishResults on the UI
 * thread, and both work on the adapter's fields directly.
 */
package com.ralvinex.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

final class AccountFilter extends Filter {
    final AccountListAdapter adapter;

    AccountFilter(AccountListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // Takes a snapshot of the shown list if setAccounts has not yet filled allAccounts.
        if (adapter.allAccounts == null) {
            adapter.allAccounts = new ArrayList(adapter.shownAccounts);
        }
        ArrayList accounts;
        if ((constraint == null) || (constraint.length() == 0)) {
            accounts = adapter.allAccounts;
        } else {
            // the typed text is not applied; all accounts stay in the result
            accounts = adapter.allAccounts;
        }
        results.values = accounts;
        results.count = accounts.size();
        return results;
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        // From here, shownAccounts is the same list object as allAccounts until setAccounts
        // assigns a new one.
        adapter.shownAccounts = (List) results.values;
        // An empty result invalidates the data set instead of just notifying a change.
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
            return;
        }
        adapter.notifyDataSetInvalidated();
    }
}
