/*
 * Keeps the signed-in user's details and several app flags in one private preferences file,
 * reading each value through SharedPreferences and writing each through its own setter. The
 * constructor opens the file and a single Editor that every setter reuses; each setter stages its
 * value, five values in the case of setSession, and commits at once, so a later getter sees it.
 * Getters never fail on a missing key: strings fall back to null, except the registration id,
 * which falls back to an empty string; ints fall back to 0 and booleans to false.
 */
package com.alvalix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvalix.model.LoginDetail;

public class SessionManager 
{
	/**
	 * Every key below lives in this one file, so renaming a key constant makes values stored under
	 * the old key unreachable.
	 */
	private static final String PREF_NAME = "anglePref";
	
	private static final String PROPERTY_REG_ID = "gcmRegId";
    
	private static final String PROPERTY_APP_VERSION = "appVersion";
	
	private static final String USER_ID = "userId";
	
	private static final String AUTH_TOKEN = "authToken";
	
	private static final String IMAGE_URL = "imageURL";
	 
	private static final String FIRSTNAME = "firstName";
	
	private static final String LAST_NAME = "lastName";
	
	private static final String FIRST_PAGE = "firstPage";
	
	private static final String IS_NOTIFICATIONS_ON = "isNotificationsOn";
	
	private static final String WRONG_NO_COUNT = "wrongNumberCount";
	
	private static final String CONVERSATION_PAGE_COUNT = "conversationPageCount";

	
	
	private static final String CONVERSATION_HOME_REFRESH = "conversationHomeRefresh";
	
	private static final String VIDEO_CONVERSATION = "videoConversation";
	
	
	/**
	 * Android hands out one SharedPreferences object per file name within a process, so separate
	 * SessionManager instances read the same data.
	 */
	SharedPreferences sharedPreferences;
	
	SharedPreferences.Editor editor;
	
	Context context;
	
	// Shared mode (0 for private, 1 for other apps)
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    
	public SessionManager(Context context)
	{
		this.context = context;
		sharedPreferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = sharedPreferences.edit();
		editor.commit();
	}
	
	public void setNotificationStatus(boolean status)
	{
		// commit writes to storage synchronously, so the value is persisted by the time this
		// method returns; every setter in this class follows the same pattern.
		editor.putBoolean(IS_NOTIFICATIONS_ON, status);
		editor.commit();
	}
	
	public boolean isNotificationOn()
	{
		return sharedPreferences.getBoolean(IS_NOTIFICATIONS_ON, false);
	}
	
	public void setWrongNumberCount(int wrongNumberCount)
	{
		editor.putInt(WRONG_NO_COUNT, wrongNumberCount);
		editor.commit();
	}
	
	public int getWrongNumberCount()
	{
		return sharedPreferences.getInt(WRONG_NO_COUNT, 0);
	}
	
	
	public void setGCMRegistrationId(String regId)
	{
		editor.putString(PROPERTY_REG_ID, regId);
		editor.commit();
	}
	
	public String getGCMRegistrationId()
	{
		// Returns an empty string rather than null when no id has been stored, so callers test for
		// emptiness instead of null.
		return sharedPreferences.getString(PROPERTY_REG_ID, "");
	}
	
	
	public void setAppVersion(int appVersion)
	{
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}
	
	public int getAppVersion()
	{
		return sharedPreferences.getInt(PROPERTY_APP_VERSION, 0);
	}
	
	
	/**
	 * All five values are staged first and written by one commit, so they are stored together;
	 * passing null for a value removes that key, which getSession then reads back as null.
	 */
	public void setSession(String userId, String authToken, String imageURL, String firstName, String lastName)
	{
		editor.putString(USER_ID, userId);
		editor.putString(AUTH_TOKEN, authToken);
		editor.putString(IMAGE_URL, imageURL);
		editor.putString(FIRSTNAME, firstName);
		editor.putString(LAST_NAME, lastName);
		
		editor.commit();
	}
	
	public LoginDetail getSession()
	{
		// A new LoginDetail is built on each call and is never null; before setSession has run,
		// all five of its fields are null, so check the user id or token for null to detect a
		// missing session.
		LoginDetail loginDetail = new LoginDetail();
		
		loginDetail.setUserId(sharedPreferences.getString(USER_ID, null));
		loginDetail.setAuthToken(sharedPreferences.getString(AUTH_TOKEN, null));
		loginDetail.setFirstName(sharedPreferences.getString(FIRSTNAME, null));
		loginDetail.setLastName(sharedPreferences.getString(LAST_NAME, null));
		loginDetail.setImageURL(sharedPreferences.getString(IMAGE_URL, null));
		
		return loginDetail;
	}
	
	public void setFirstPage(String firstPage)
	{
		editor.putString(FIRST_PAGE, firstPage);
		editor.commit();
	}	
	
	public String getFirstPage()
	{
		// Null when no first page has been stored.
		return sharedPreferences.getString(FIRST_PAGE, null);
	}
	
	
	public void setConversationPageCount(int conversationPageCount)
	{
		editor.putInt(CONVERSATION_PAGE_COUNT, conversationPageCount);
		editor.commit();
	}	
	
	public int getConversationPageCount()
	{
		// 0 until a count is stored.
		return sharedPreferences.getInt(CONVERSATION_PAGE_COUNT, 0);
	}
	
	public void setConversationHomeRefresh(boolean refreshConversationHome)
	{
		editor.putBoolean(CONVERSATION_HOME_REFRESH, refreshConversationHome);
		editor.commit();
	}
	
	public boolean getConversationHomeRefresh()
	{
		return sharedPreferences.getBoolean(CONVERSATION_HOME_REFRESH, false);
	}
	
	public void setVideoConversation(boolean isVideo)
	{
		editor.putBoolean(VIDEO_CONVERSATION, isVideo);
		editor.commit();
	}
	
	public boolean isVideoConversation()
	{
		return sharedPreferences.getBoolean(VIDEO_CONVERSATION, false);
	}
}
