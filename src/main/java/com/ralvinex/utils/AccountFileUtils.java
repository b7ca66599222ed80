/*
 * Keeps the device's saved logins in one JSON file under the app's files directory and converts it
 * to and from AccountInfo lists. Every change is a read-modify-write: readAccounts parses the
 * whole file, the list is edited in memory, and writeAccounts replaces the file. All file access
 * shares LOCK. Every public method except readAccounts takes the context from
 * BaseAnchorImpl.sAppContext, so until that is set, saves and removals are skipped and reads give
 * an empty list.
 */
package com.ralvinex.utils;

import android.content.Context;

import com.ralvinex.bean.AccountInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的账号文件：应用 files 目录下的 xy_accounts.json，明文 JSON 数组，
 * 每项 {"username","password","uid","token","mobile"}，最近登录的在最前，用户名不重复。
 */
public final class AccountFileUtils {

    private static final String FILE_NAME = "xy_accounts.json";

    /**
     * Guards both the plain read and the whole read-modify-write; save and remove hold it while
     * calling readAccounts, which takes it again, and Java monitors allow that reentry.
     */
    private static final Object LOCK = new Object();

    private static File getFile(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * 在后台线程读文件，读完把账号列表（可修改的 ArrayList，没有账号时为空列表）交给 callback。
     */
    public static void getAccounts(final AccountListCallback callback) {
        // The context is captured on the calling thread; if it is null, the callback still fires,
        // with an empty list.
        final Context context = BaseAnchorImpl.sAppContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.callback(readAccounts(context));
            }
        }).start();
    }

    /**
     * 同步读出文件里的账号，文件不存在或内容不对时为空列表。
     */
    public static List<AccountInfo> readAccounts(Context context) {
        // A new list on every call, so callers may change it freely.
        List<AccountInfo> accounts = new ArrayList<AccountInfo>();
        if (context == null) {
            return accounts;
        }
        String content;
        // The lock covers only the file read; parsing happens after it is released.
        synchronized (LOCK) {
            File file = getFile(context);
            if (!file.exists()) {
                return accounts;
            }
            try {
                content = readFile(file);
            } catch (IOException e) {
                Logger.e("read account file failed: " + e.getMessage());
                return accounts;
            }
        }
        try {
            // Only this constructor can throw, so a damaged file yields no accounts at all rather
            // than some of them.
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Entries without a username are dropped, which keeps the username usable as the
                // key for replace and remove.
                if (object == null || StringUtils.isEmpty(object.optString("username"))) {
                    continue;
                }
                // optString gives "" for missing keys; mind the argument order (uid, mobile,
                // password, token, username) when changing AccountInfo.
                accounts.add(new AccountInfo(object.optString("uid"), object.optString("mobile"),
                        object.optString("password"), object.optString("token"), object.optString("username")));
            }
        } catch (JSONException e) {
            Logger.e("account file is not a JSON array: " + e.getMessage());
        }
        return accounts;
    }

    /**
     * 把账号存到文件最前面，替换同名的旧记录。
     */
    public static void saveAccountToFile(AccountInfo accountInfo) {
        Context context = BaseAnchorImpl.sAppContext;
        if (context == null || accountInfo == null || StringUtils.isEmpty(accountInfo.getUsername())) {
            return;
        }
        // The read, edit and write happen under one hold, so two saves cannot overwrite each
        // other's changes.
        synchronized (LOCK) {
            List<AccountInfo> accounts = readAccounts(context);
            // Every record with this name goes first, then the new one is put at the front: saving
            // b into [a, b, c] gives [b, a, c].
            removeByName(accounts, accountInfo.getUsername());
            accounts.add(0, accountInfo);
            writeAccounts(context, accounts);
        }
    }

    /**
     * 从文件里删掉这个用户名的记录。
     */
    public static void removeAccountFromFile(String username) {
        Context context = BaseAnchorImpl.sAppContext;
        if (context == null || StringUtils.isEmpty(username)) {
            return;
        }
        synchronized (LOCK) {
            List<AccountInfo> accounts = readAccounts(context);
            // The file is rewritten only when something was actually removed.
            if (removeByName(accounts, username)) {
                writeAccounts(context, accounts);
            }
        }
    }

    private static boolean removeByName(List<AccountInfo> accounts, String username) {
        boolean removed = false;
        // Walking backwards keeps indexes valid after each removal, so adjacent duplicates are all
        // caught.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (username.equals(accounts.get(i).getUsername())) {
                accounts.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    private static void writeAccounts(Context context, List<AccountInfo> accounts) {
        JSONArray array = new JSONArray();
        try {
            for (AccountInfo info : accounts) {
                JSONObject object = new JSONObject();
                object.put("username", info.getUsername());
                // Null fields are stored as "" so the file reads back with optString the same way.
                object.put("password", info.getPassword() == null ? "" : info.getPassword());
                object.put("uid", info.getUid() == null ? "" : info.getUid());
                object.put("token", info.getToken() == null ? "" : info.getToken());
                object.put("mobile", info.getMobile() == null ? "" : info.getMobile());
                array.put(object);
            }
        } catch (JSONException e) {
            Logger.e("build account file failed: " + e.getMessage());
            // On a build failure the existing file is left untouched.
            return;
        }
        OutputStream out = null;
        try {
            // Opening truncates the old file, so a write error after this point can leave it empty
            // or partial; callers hold LOCK throughout.
            out = new FileOutputStream(getFile(context));
            // UTF-8 here matches the decoding in readFile.
            out.write(array.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.e("write account file failed: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks; the stream is closed in finally even
     * if a read fails.
     */
    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
