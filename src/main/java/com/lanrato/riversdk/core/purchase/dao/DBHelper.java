/*
 * Saves purchase failure reports in SQLite. The first saveData call lazily builds an
 * SQLiteOpenHelper that creates a single two-column table. Each later call turns the report map
 * into JSON text and upserts it by id.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Local SQLite store of purchase failure reports, one row per report id holding the report's
 * fields as JSON text.
 */
public class DBHelper {

    public static final String TAG = "DBHelper";

    private static final String DB_NAME = "riversdk_purchase_report.db";
    private static final String TABLE_REPORT = "purchase_report";

    private static volatile DBHelper instance;

    /**
     * Built on the first saveData and then reused; saveData is synchronized, so two threads cannot
     * each build a helper.
     */
    private SQLiteOpenHelper mOpenHelper;

    private DBHelper() {
    }

    public static DBHelper getInstance() {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DBHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Saves one report; a report saved again under the same id replaces the earlier one.
     */
    public synchronized void saveData(Context context, String reportId, Map<String, String> reportData) {
        if (mOpenHelper == null) {
            // Uses the application context, so the helper does not keep the first caller's
            // activity alive. With version fixed at 1 and an empty onUpgrade, the table is only
            // ever the one made in onCreate.
            mOpenHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE_REPORT + " (report_id TEXT PRIMARY KEY, data TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        ContentValues values = new ContentValues();
        values.put("report_id", reportId);
        values.put("data", new JSONObject(reportData).toString());
        // CONFLICT_REPLACE on the report_id primary key means that saving r1 twice leaves one row
        // holding the second data. getWritableDatabase opens or creates the file on the calling
        // thread.
        mOpenHelper.getWritableDatabase().insertWithOnConflict(TABLE_REPORT, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
