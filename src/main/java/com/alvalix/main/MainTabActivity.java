/*
 * Hosts three activities as tabs and lets callers hide the tab bar or change the open tab.
 */
package com.alvalix.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.alvalix.conversation.ConversationActivity;
import com.alvalix.opinions.OpinionActivity;
import com.alvalix.settings.SettingsActivity;

/**
 * Home after sign-in: tab 0 conversations, 1 create an opinion, 2 settings.
 */
public class MainTabActivity extends TabActivity {

	/**
	 * Set in onCreate; setTabVisibile and switchTab use it, so they only work after onCreate has
	 * run.
	 */
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);

		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost.newTabSpec("conversation").setIndicator(getString(R.string.live_now))
				.setContent(new Intent(this, ConversationActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("opinion").setIndicator(getString(R.string.opinion))
				.setContent(new Intent(this, OpinionActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("settings").setIndicator(getString(R.string.settings))
				.setContent(new Intent(this, SettingsActivity.class)));
		// Tab indices follow the addTab order: switchTab(0) opens conversations, switchTab(1)
		// opinion and switchTab(2) settings.
		mTabHost.setCurrentTab(0);
	}

	/**
	 * visibility is a View constant: VISIBLE, INVISIBLE or GONE.
	 */
	public void setTabVisibile(int visibility) {
		// Only the row of tab buttons changes visibility; the open tab's content stays.
		mTabHost.getTabWidget().setVisibility(visibility);
	}

	public void switchTab(int index) {
		mTabHost.setCurrentTab(index);
	}
}
