/*
 * Saves one string to a text file in a DIDPATH folder under external storage and reads it back.
 * saveDidToFile makes sure the folder exists as a directory, then write replaces the whole file.
 * readDidFromFile builds the same path and reads it through readFileContent. I/O errors are
 * swallowed, so a failed save leaves no trace and a failed read returns an empty string.
 */
package com.draritia.event.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class DidFileUtils {
    private static final String PATH = "DIDPATH";
    private static final String DID_NAME = "mgdid.txt";


    /**
     * The path is worked out again on every call, so a change in storage state between a save and
     * a read can point them at different folders.
     */
    private static final String getPath() {
        return getSdcardPath() + File.separator + PATH;
    }

    private static String getSdcardPath() {
        // When storage is not reported as mounted, the literal /sdcard/ is used, giving
        // /sdcard//DIDPATH, which File treats as /sdcard/DIDPATH.
        return hasSDCard() ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/sdcard/";
    }

    private static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState());
    }

    public static void saveDidToFile(String content) {
        File didPath = new File(getPath());
        // mkdir creates only the last level of the path, so the storage root must already exist. A
        // plain file sitting at the folder path is deleted and replaced by a directory.
        if (!didPath.exists()) {
            didPath.mkdir();
        } else {
            if (!didPath.isDirectory()) {
                didPath.delete();
                didPath.mkdir();
            }
        }
        // buildFile here and new File(getPath(), DID_NAME) in readDidFromFile name the same file.
        File file = buildFile(DID_NAME);
        write(content, file);
    }

    public static String readDidFromFile() {
        // Starting from the empty string means a missing file or any thrown error yields "" rather
        // than null.
        String content = "";
        File file = new File(getPath(), DID_NAME);
        try {
            content = readFileContent(file);
        } catch (Throwable e) {

        }
        return content;
    }

    private static String readFileContent(File file) {
        StringBuilder sb = new StringBuilder();
        if (file.exists()) {
            FileReader fr = null;
            try {
                fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);
                String line;
                // Lines are appended without separators, so a file of several lines comes back as
                // one joined line.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                // Closing the BufferedReader also closes fr. The finally block closes fr too,
                // which covers the case where readLine throws before this line.
                br.close();
            } catch (IOException e) {
            } finally {
                try {
                    if (fr != null) {
                        fr.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }

    private static void write(String content, File file) {
        // Null or empty content returns early and leaves any existing file untouched.
        if (content == null || TextUtils.isEmpty(content)) {
            return;
        }
        // Because the old file is deleted first, a write that then fails leaves no file at all
        // rather than the previous value.
        if (file.exists()) {
            file.delete();
        }
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(content);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private static File buildFile(String fileName) {
        return new File(getPath() + File.separator + fileName);
    }
}
