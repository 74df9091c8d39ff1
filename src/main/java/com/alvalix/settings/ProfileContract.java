/*
 * Defines the schema of one SQLite table named profile: the column names sit in the nested entry
 * class, and SQL strings are built from them, along with static helpers that run those strings
 * against a given SQLiteDatabase. Every column is declared TEXT, so coordinates, ids and sizes are
 * all stored as text. onUpgrade runs the drop statement and then onCreate, so both SQL strings
 * must name the same table.
 */
package com.alvalix.settings;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ProfileContract {

    /* Inner class that defines the table contents */
    public static abstract class ProfileEntry implements BaseColumns 
    {
        /**
         * Both the create and drop statements use this name, so changing it here changes both.
         */
        public static final String TABLE_NAME = "profile";
        public static final String COLUMN_NAME_FIRST_NAME = "first_name";
        public static final String COLUMN_NAME_LAST_NAME = "last_name";
        public static final String COLUMN_NAME_INDUSTRY = "industry";
        /**
         * The three numbered industry columns are separate TEXT fields next to the plain industry
         * column, and each needs its own clause in the create statement.
         */
        public static final String COLUMN_NAME_INDUSTRY1 = "industry1";
        public static final String COLUMN_NAME_INDUSTRY2 = "industry2";
        public static final String COLUMN_NAME_INDUSTRY3 = "industry3";
        public static final String COLUMN_NAME_LOCATION_LAT = "location_lat";
        public static final String COLUMN_NAME_LOCATION_LON = "location_lon";
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_USER_PHOTO_DATA = "user_photo_data";
        public static final String COLUMN_NAME_ZIP_CODE = "zip_code";
        public static final String COLUMN_NAME_CITY = "city";
        public static final String COLUMN_NAME_COUNTRY_CODE = "country_code";
        public static final String COLUMN_NAME_DEPARTMENT = "department";
        public static final String COLUMN_NAME_CURRENT_COMPANY_SIZE = "current_company_size";
    }
    
    private static final String TEXT_TYPE = " TEXT";
    private static final String REAL_TYPE = " REAL";
    private static final String INTEGER_TYPE = " INTEGER";
    
    private static final String COMMA_SEP = ",";
    
    /**
     * Each column is joined with TEXT_TYPE and a comma, and the last one ends with " )" instead. A
     * new column therefore has to go before that terminator. No primary key or constraints are
     * declared, so duplicate rows are accepted.
     */
    private static final String SQL_CREATE_ENTRIES =
        "CREATE TABLE " + ProfileEntry.TABLE_NAME + " (" +
        ProfileEntry.COLUMN_NAME_FIRST_NAME + TEXT_TYPE + COMMA_SEP +
        ProfileEntry.COLUMN_NAME_LAST_NAME + TEXT_TYPE + COMMA_SEP + 
        ProfileEntry.COLUMN_NAME_INDUSTRY + TEXT_TYPE + COMMA_SEP + 
        ProfileEntry.COLUMN_NAME_INDUSTRY1 + TEXT_TYPE + COMMA_SEP + 
        ProfileEntry.COLUMN_NAME_INDUSTRY2 + TEXT_TYPE + COMMA_SEP +
        ProfileEntry.COLUMN_NAME_INDUSTRY3 + TEXT_TYPE + COMMA_SEP +  
        ProfileEntry.COLUMN_NAME_LOCATION_LAT + TEXT_TYPE + COMMA_SEP + 
        ProfileEntry.COLUMN_NAME_LOCATION_LON + TEXT_TYPE + COMMA_SEP +
        ProfileEntry.COLUMN_NAME_USER_ID + TEXT_TYPE + COMMA_SEP +
        ProfileEntry.COLUMN_NAME_USER_PHOTO_DATA + TEXT_TYPE + COMMA_SEP +
        ProfileEntry.COLUMN_NAME_ZIP_CODE + TEXT_TYPE + COMMA_SEP +
        ProfileEntry.COLUMN_NAME_CITY + TEXT_TYPE + COMMA_SEP +
        ProfileEntry.COLUMN_NAME_COUNTRY_CODE + TEXT_TYPE + COMMA_SEP +
        ProfileEntry.COLUMN_NAME_DEPARTMENT + TEXT_TYPE + COMMA_SEP +
        ProfileEntry.COLUMN_NAME_CURRENT_COMPANY_SIZE + TEXT_TYPE + " )";
    
    /**
     * IF EXISTS lets this statement run without error when the table was never created.
     */
    private static final String SQL_DELETE_ENTRIES =
        "DROP TABLE IF EXISTS " + ProfileEntry.TABLE_NAME;
    
    // Creates the profile table.
    public static void onCreate(SQLiteDatabase db) 
    {
        // There is no IF NOT EXISTS, so running this on a database that already has the table
        // throws an SQLException.
        db.execSQL(SQL_CREATE_ENTRIES);
    }
    
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
        //TODO Update logic must be updated; the table is currently dropped and recreated
        db.execSQL(SQL_DELETE_ENTRIES);
        // The table is recreated only after it is dropped, whatever oldVersion and newVersion are,
        // so any existing rows are discarded. Reversing the two steps would fail because the table
        // would still exist.
        onCreate(db);
    }
    
    public static void onDelete(SQLiteDatabase db) 
    {
        // The table is not recreated here, so inserts or queries on profile fail until onCreate
        // runs again.
        db.execSQL(SQL_DELETE_ENTRIES);
    }
}
