/*
 * Opens the app's SQLite file and hands table creation and upgrade to each table's contract class
 * in turn. The SQLiteOpenHelper base decides whether onCreate or onUpgrade runs by comparing the
 * version stored in the file with DATABASE_VERSION.
 */
package com.alvalix.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvalix.conversation.ConversationContract;
import com.alvalix.conversation.ConversationDetailContract;
import com.alvalix.settings.ProfileContract;

/**
 * The app's local database: the profile, conversation and conversation_detail tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "alvalix.db";
	/**
	 * Raising this number makes the helper call onUpgrade the next time an existing file is
	 * opened.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		ProfileContract.onCreate(db);
		ConversationContract.onCreate(db);
		ConversationDetailContract.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ProfileContract.onUpgrade(db, oldVersion, newVersion);
		ConversationContract.onUpgrade(db, oldVersion, newVersion);
		ConversationDetailContract.onUpgrade(db, oldVersion, newVersion);
	}
}
