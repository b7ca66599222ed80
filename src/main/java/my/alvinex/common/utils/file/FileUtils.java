/*
 * File helpers for the update code. unzip is the one the downloaders rely on: it scans the archive
 * once to count matching file entries, then extracts them, calling the listener after each file
 * with the running count and that total, so progress reaches 100% on the last file.
 */
package my.alvinex.common.utils.file;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import my.alvinex.common.utils.Logger;

/**
 * 文件工具：大小换算、删除目录、解压
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** 字节数换算为 MB */
    public static float toMegabytes(int bytes) {
        // e.g. 5242880 bytes gives 5.0.
        return bytes / 1024.0f / 1024.0f;
    }

    /** 删除目录及其内容 */
    public static boolean deleteDir(File dir) {
        // Depth first, and a plain file is simply deleted; it stops at the first failure and
        // returns false, leaving the rest in place.
        if (dir.isDirectory()) {
            final File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!deleteDir(child)) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    /** 解压回调，每解压一个文件回调一次 */
    public interface UnzipListener {
        void onEntry(int done, int total);
    }

    /**
     * 解压 zip 中以 prefix 开头的文件到 targetDir（去掉 prefix），prefix 为空时全部解压
     * @return 是否成功
     */
    public static boolean unzip(File zip, String prefix, File targetDir, UnzipListener listener) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            // The trailing separator keeps a sibling such as dir2 from matching dir.
            final String base = targetDir.getCanonicalPath() + File.separator;
            int total = 0;
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                final ZipEntry entry = e.nextElement();
                // Directory entries are skipped in both passes; their folders are created from
                // file paths instead.
                if (!entry.isDirectory() && entry.getName().startsWith(prefix)) {
                    total++;
                }
            }
            int done = 0;
            final byte[] buffer = new byte[8192];
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                final ZipEntry entry = e.nextElement();
                if (entry.isDirectory() || !entry.getName().startsWith(prefix)) {
                    continue;
                }
                // The prefix is stripped, e.g. assets/img/a.png with prefix assets/ becomes
                // img/a.png under targetDir.
                final File out = new File(targetDir, entry.getName().substring(prefix.length()));
                // An entry whose resolved path lies outside targetDir, such as one containing ../,
                // ends extraction with false; files already written stay.
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("非法的压缩文件路径 " + entry.getName());
                }
                out.getParentFile().mkdirs();
                final InputStream in = zipFile.getInputStream(entry);
                final OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                    in.close();
                }
                done++;
                if (listener != null) {
                    listener.onEntry(done, total);
                }
            }
            return true;
        } catch (IOException e) {
            // Any IOException, including a corrupt archive, is logged and reported as false.
            Logger.logException("解压失败 " + zip, e);
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    // Close errors are ignored because the result has already been decided.
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
