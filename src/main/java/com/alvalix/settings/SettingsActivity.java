/*
 * Hosts the settings menu, adding the main settings fragment under the tag "HOME" on a fresh
 * start. Next clicks and activity results go to the fragment tagged "PROFILE", and these calls
 * assume that fragment is present. Leaving the profile screen pops the back stack, resets the
 * action bar and shows the parent's tabs. The parent must be a MainTabActivity for those casts to
 * succeed.
 */
package com.alvalix.settings;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alvalix.main.BaseActivity;
import com.alvalix.main.MainTabActivity;
import com.alvalix.main.R;

/**
 * The activity for settings main menu
 */
public class SettingsActivity extends BaseActivity 
{
	public String mWebViewURL;

	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // A restored instance gets its fragments back from the fragment manager, so adding one
        // again would stack a duplicate.
        if (savedInstanceState == null) 
        {
        	SettingsMainFragment smf =  new SettingsMainFragment();      
            getFragmentManager().beginTransaction().add(R.id.opContainer, smf, "HOME").commit();
        }
        setActionbarTexts(getResources().getString(R.string.settings), "", "");
        setNavigationVisibility(View.GONE, View.GONE);
        
    }

	@Override
	public void onClickNext() 
	{
        // If no fragment is tagged "PROFILE", this lookup returns null and the next call throws.
        SettingsProfileFragment fragment = (SettingsProfileFragment)getFragmentManager().findFragmentByTag("PROFILE");
		fragment.onClickNextButton();
	}

	@Override
	public void onClickBack() 
	{
	
		// The pop is synchronous, so the menu is already back before the action bar and navigation
		// are reset.
		getFragmentManager().popBackStackImmediate();
		setActionbarTexts(getResources().getString(R.string.settings), "", " ");
		
		((MainTabActivity)getParent()).setTabVisibile(View.VISIBLE);
		setNavigationVisibility(View.GONE, View.GONE);
	}

	/* 
	 * Returns from the profile screen to the settings menu
	 * and switches to the first tab.
	 */
	public void onProfileDone() 
	{
		// Runs the same steps as onClickBack, then switchTab(0) selects the first tab.
		getFragmentManager().popBackStackImmediate();
		setActionbarTexts(getResources().getString(R.string.settings), "", " ");
		
		((MainTabActivity)getParent()).setTabVisibile(View.VISIBLE);
		setNavigationVisibility(View.GONE, View.GONE);
		((MainTabActivity)getParent()).switchTab(0);
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		// Every result goes to the profile fragment whatever its request code, so this also
		// requires that fragment to exist.
		Fragment fragment = getFragmentManager().findFragmentByTag("PROFILE");
		fragment.onActivityResult(requestCode, resultCode, data); 
    }
}
