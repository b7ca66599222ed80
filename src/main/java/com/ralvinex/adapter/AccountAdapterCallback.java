package com.ralvinex.adapter;

/**
 * Told by AccountListAdapter when a saved account row has been deleted.
 */
public interface AccountAdapterCallback {
    /**
     * The deleted name, so the holder can clear its field and last-login record if they match.
     */
    void onAccountDeleted(String account);

    /**
     * The list changed; the holder refreshes its drop-down.
     */
    void updateDrop();
}
