/*
 * Defines the local SQLite table for conversation details. Its columns are the conversation's type
 * and owner, two media slots with a type and a path each, whether and which one was answered, a
 * circle id, the topic, two opinion counts and an expiry date. As in ConversationContract, the
 * create and drop SQL is built from the column constants, and the static methods run it on a
 * database the caller passes in. An upgrade discards every stored row.
 */
package com.alvalix.conversation;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ConversationDetailContract {
    /**
     * IF EXISTS keeps the drop from failing when the table is absent.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ConversationDetailEntry.TABLE_NAME;

    /* Inner class that defines the table contents */
    public static abstract class ConversationDetailEntry implements BaseColumns {
        public static final String TABLE_NAME = "conversation_detail";
        /**
         * Same column name as the conversation table's key, so a detail row can be matched to its
         * conversation by this value.
         */
        public static final String COLUMN_NAME_CONVERSATION_ID = "conversation_id";
        /**
         * Spelled "cnversation_type" here as well; use the constant rather than the literal.
         */
        public static final String COLUMN_NAME_CONVERSATION_TYPE = "cnversation_type";
        public static final String COLUMN_NAME_CONVERSATION_OWNER_ID="conversation_owner_id";
        /**
         * The numbered media columns come in pairs: the type and path ending in 1 describe one
         * item, and those ending in 2 describe the other.
         */
        public static final String COLUMN_NAME_MEDIA_TYPE_1="media_type1";
        public static final String COLUMN_NAME_MEDIA_TYPE_2="media_type2";
        public static final String COLUMN_NAME_MEDIA_1_PATH="media1_path";
        public static final String COLUMN_NAME_MEDIA_2_PATH="media2_path";
        public static final String COLUMN_NAME_IS_RESPONDED="isResponded";
        public static final String COLUMN_NAME_RESPONDED_WHICH="responded_which";
        /**
         * The column text is spelled "cirlcle_id"; refer to it only through this constant.
         */
        public static final String COLUMN_NAME_CIRCLE_ID="cirlcle_id";
        public static final String COLUMN_NAME_TOPIC="topic";
        /**
         * These opinion count columns are declared REAL in the create statement, so the values
         * come back as floating point numbers.
         */
        public static final String COLUMN_NAME_OPINION_COUNT1="opinion_count1";
        public static final String COLUMN_NAME_OPINION_COUNT2="opinion_count2";
        public static final String COLUMN_NAME_EXPIRY_DATE="expiry_date";

    }
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String REAL_TYPE = " REAL";
    private static final String COMMA_SEP = ",";
    /**
     * conversation_id is the INTEGER PRIMARY KEY, so each conversation has at most one detail row.
     * circle_id is INTEGER, both opinion counts are REAL, and every other column, including
     * isResponded and responded_which, is TEXT.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + ConversationDetailEntry.TABLE_NAME + " (" +
                    ConversationDetailEntry.COLUMN_NAME_CONVERSATION_ID +" INTEGER PRIMARY KEY" + COMMA_SEP +
                    ConversationDetailEntry.COLUMN_NAME_CONVERSATION_TYPE + TEXT_TYPE + COMMA_SEP +
                    ConversationDetailEntry.COLUMN_NAME_CONVERSATION_OWNER_ID + TEXT_TYPE + COMMA_SEP +
                    ConversationDetailEntry.COLUMN_NAME_MEDIA_TYPE_1 + TEXT_TYPE+ COMMA_SEP +
                    ConversationDetailEntry.COLUMN_NAME_MEDIA_TYPE_2 + TEXT_TYPE+ COMMA_SEP +
                    ConversationDetailEntry.COLUMN_NAME_MEDIA_1_PATH + TEXT_TYPE+ COMMA_SEP +
                    ConversationDetailEntry.COLUMN_NAME_MEDIA_2_PATH + TEXT_TYPE+ COMMA_SEP +
                    ConversationDetailEntry.COLUMN_NAME_IS_RESPONDED + TEXT_TYPE+ COMMA_SEP +
                    ConversationDetailEntry.COLUMN_NAME_RESPONDED_WHICH + TEXT_TYPE+ COMMA_SEP +
                    ConversationDetailEntry.COLUMN_NAME_CIRCLE_ID + INTEGER_TYPE+ COMMA_SEP +
                    ConversationDetailEntry.COLUMN_NAME_TOPIC + TEXT_TYPE+ COMMA_SEP +
                    ConversationDetailEntry.COLUMN_NAME_OPINION_COUNT1 + REAL_TYPE+ COMMA_SEP +
                    ConversationDetailEntry.COLUMN_NAME_OPINION_COUNT2 + REAL_TYPE+ COMMA_SEP +
                    ConversationDetailEntry.COLUMN_NAME_EXPIRY_DATE + TEXT_TYPE+
                    // Any other options for the CREATE command
                    " )";




    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Version numbers are not consulted: any upgrade drops the table and recreates it empty.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Leaves no table behind, so onCreate has to be called before any further reads or writes.
     */
    public static void onDelete(SQLiteDatabase db) {
        db.execSQL(SQL_DELETE_ENTRIES);
    }

}
