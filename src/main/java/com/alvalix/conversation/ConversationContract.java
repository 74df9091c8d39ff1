/*
 * Defines the local SQLite table for conversations. Column names are constants, and the create and
 * drop SQL strings are built from those constants. The static onCreate, onUpgrade and onDelete
 * methods run that SQL on a SQLiteDatabase supplied by the caller. An upgrade drops the table and
 * recreates it, so any stored rows are lost.
 */
package com.alvalix.conversation;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ConversationContract {
    /**
     * IF EXISTS lets this run even when the table was never created.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ConversationEntry.TABLE_NAME;

    /* Inner class that defines the table contents */
    public static abstract class ConversationEntry implements BaseColumns {
        public static final String TABLE_NAME = "conversation";
        public static final String COLUMN_NAME_CONVERSATION_ID = "conversation_id";
        /**
         * The column text is spelled "cnversation_type", so queries must use this constant rather
         * than retyping the name.
         */
        public static final String COLUMN_NAME_CONVERSATION_TYPE = "cnversation_type";
        public static final String COLUMN_NAME_CONVERSATION_OWNER_ID="conversation_owner_id";
        public static final String COLUMN_NAME_TOPIC="topic";
        public static final String COLUMN_NAME_START_TIME="start_time";
        public static final String COLUMN_NAME_OWNER_PROFILE_PIC="owner_profile_pic";
        public static final String COLUMN_NAME_EXPIRY_DATE="expiry_date";
        public static final String COLUMN_NAME_FIRST_NAME="first_name";
        public static final String COLUMN_NAME_LAST_NAME="last_name";


    }
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String REAL_TYPE = " REAL";
    private static final String COMMA_SEP = ",";
    /**
     * conversation_id is an INTEGER PRIMARY KEY, which in SQLite aliases the rowid, so each
     * conversation id holds at most one row. Every other column, start and expiry times included,
     * is stored as TEXT.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + ConversationContract.ConversationEntry.TABLE_NAME + " (" +
                    ConversationContract.ConversationEntry.COLUMN_NAME_CONVERSATION_ID +" INTEGER PRIMARY KEY" + COMMA_SEP +
                    ConversationContract.ConversationEntry.COLUMN_NAME_CONVERSATION_TYPE + TEXT_TYPE + COMMA_SEP +
                    ConversationContract.ConversationEntry.COLUMN_NAME_CONVERSATION_OWNER_ID + TEXT_TYPE + COMMA_SEP +
                    ConversationContract.ConversationEntry.COLUMN_NAME_TOPIC + TEXT_TYPE + COMMA_SEP +
                    ConversationContract.ConversationEntry.COLUMN_NAME_START_TIME + TEXT_TYPE+ COMMA_SEP +
                    ConversationContract.ConversationEntry.COLUMN_NAME_OWNER_PROFILE_PIC + TEXT_TYPE+ COMMA_SEP +
                    ConversationContract.ConversationEntry.COLUMN_NAME_FIRST_NAME + TEXT_TYPE+ COMMA_SEP +
                    ConversationContract.ConversationEntry.COLUMN_NAME_LAST_NAME + TEXT_TYPE+ COMMA_SEP +
                    ConversationContract.ConversationEntry.COLUMN_NAME_EXPIRY_DATE + TEXT_TYPE+
                    // Any other options for the CREATE command
                    " )";




    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * The version numbers are ignored: every upgrade wipes and rebuilds the table the same way,
     * whatever the step.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Drops the table without recreating it, so onCreate must run before the table is used again.
     */
    public static void onDelete(SQLiteDatabase db) {
        db.execSQL(SQL_DELETE_ENTRIES);
    }

}
