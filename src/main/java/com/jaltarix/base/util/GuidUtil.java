package com.jaltarix.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

/**
 * One GUID kept in SharedPreferences and in a file on external storage. The file outlives a
 * reinstall; reading and writing it needs storage access.
 */
public class GuidUtil {
    private static final String TAG = "GuidUtil";
    private static final String SP_NAME = "guid";
    private static final String KEY_GUID = "guid";
    private static final String FILE_NAME = ".guid";

    /**
     * Returns null when the preferences hold no GUID.
     */
    public static String getFromSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_GUID, null);
    }

    public static void setToSP(Context context, String guid) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_GUID, guid);
        editor.commit();
    }

    /**
     * Returns null when the file is missing, empty or unreadable.
     */
    public static String getFromFile(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String guid = reader.readLine();
            reader.close();
            if (guid != null && !guid.isEmpty()) {
                return guid;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    private static void setToFile(String guid) {
        try {
            FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), FILE_NAME));
            writer.write(guid);
            writer.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Makes a new random GUID and keeps it in both places.
     */
    public static String createGUID(Context context) {
        String guid = UUID.randomUUID().toString();
        setToSP(context, guid);
        setToFile(guid);
        return guid;
    }
}
