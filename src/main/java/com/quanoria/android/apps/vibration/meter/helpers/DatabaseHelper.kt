/*
 * Stores one row per vibration recording in a single SQLite table and reads rows back as
 * VibrationModel objects. getData fills the list the helper holds, which the two-argument
 * constructor sets to the caller's list. insertData and deleteVibrationModel act on a database the
 * caller passes in, usually from db.
 */
package com.quanoria.android.apps.vibration.meter.helpers

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.quanoria.android.apps.vibration.meter.VibrationModel

class DatabaseHelper : SQLiteOpenHelper {
    constructor(context: Context) : super(context, DATABASE_NAME, null, DATABASE_VERSION)
    constructor(context: Context, vibrationList: ArrayList<VibrationModel>) : super(context, DATABASE_NAME, null, DATABASE_VERSION) {
        this.vibrationList = vibrationList
    }


    /**
     * Initialized before either secondary constructor body runs; the list constructor then puts
     * the caller's list in its place, so getData fills the caller's list.
     */
    private var vibrationList = ArrayList<VibrationModel>()

    /**
     * Each read calls writableDatabase, which opens or creates the file and runs onCreate on first
     * use.
     */
    val db: SQLiteDatabase
        get() = writableDatabase

    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        // All five columns are TEXT, and their order here is the index order getData reads back:
        // date 0, time 1, average 2, max 3, file name 4.
        sqLiteDatabase.execSQL(
                " CREATE TABLE IF NOT EXISTS " +
                        KEY_TABLE + " ("
                        + KEY_DATE + " TEXT, "
                        + KEY_TIME + " TEXT, "
                        + KEY_AVERAGE + " TEXT, "
                        + KEY_MAX + " TEXT, "
                        + KEY_FILE_NAME + " TEXT);")

    }

    /**
     * Drops the table and rebuilds it empty, so every stored row is lost on any version change;
     * onDowngrade routes here too.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(SQL_DELETE_ENTRIES)
        onCreate(db)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }

    /**
     * Appends every row to vibrationList without clearing it first, so a second call adds each row
     * again; an empty table leaves the list as it was.
     */
    fun getData() {
        val db = writableDatabase
        val cursor = db.rawQuery("SELECT * FROM $KEY_TABLE", null)
        if (cursor.moveToFirst()) {
            do {
                vibrationList.add(
                        VibrationModel(cursor.getString(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getString(3),
                                cursor.getString(4)))
            } while (cursor.moveToNext())
        }
        cursor.close()
    }

    fun insertData(db: SQLiteDatabase, date: String, time: String, average: String, max: String, fileName: String) {
        val values = ContentValues()
        values.put(KEY_DATE, date)
        values.put(KEY_TIME, time)
        values.put(KEY_AVERAGE, average)
        values.put(KEY_MAX, max)
        values.put(KEY_FILE_NAME, fileName)
        db.insert(KEY_TABLE, null, values)
    }

    /**
     * Scans the rows for one whose date column equals date. On the first match, delete removes
     * every row with that date and the method returns true; otherwise it returns false. The cursor
     * is closed on both paths.
     */
    fun deleteVibrationModel(db: SQLiteDatabase, date: String): Boolean {
        val cursor = db.rawQuery("SELECT * FROM $KEY_TABLE", null)
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(0) == date) {
                    db.delete(KEY_TABLE, "$KEY_DATE =?", arrayOf(date))
                    cursor.close()
                    return true
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        return false
    }

    companion object {
        // Database Version
        private const val DATABASE_VERSION = 1
        private const val DATABASE_NAME = "VibrationReader.db"
        private const val KEY_TABLE = "VIBRATION"
        private const val KEY_DATE = "DATE"
        private const val KEY_TIME = "TIME"
        private const val KEY_AVERAGE = "AVERAGE"
        private const val KEY_MAX = "MAX"
        private const val KEY_FILE_NAME = "FILE_NAME"
        private const val SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS $KEY_TABLE"
    }
}
