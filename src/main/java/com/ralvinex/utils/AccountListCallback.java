/*
 * Callers receive the list on the reading thread and must post back to the main thread before
 * touching views.
 */
package com.ralvinex.utils;

import com.ralvinex.bean.AccountInfo;

import java.util.List;

/**
 * AccountFileUtils.getAccounts 读完账号文件后的回调，在读文件的线程上调用。
 */
public interface AccountListCallback {
    void callback(List<AccountInfo> accounts);
}
