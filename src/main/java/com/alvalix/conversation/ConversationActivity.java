/*
 * Hosts the live conversation screen and adds the home fragment on first creation. Moving between
 * home and the detail fragment switches the action bar texts, the navigation and share icons, and
 * the parent tab bar's visibility. Next opens the opinion screen. Back pops the fragment back
 * stack, or finishes the activity when the stack is empty. Share forwards to the detail fragment
 * found by its tag. Back handling casts getParent() to MainTabActivity, so the activity has to run
 * inside one.
 */
package com.alvalix.conversation;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alvalix.main.ConversationBaseActivity;
import com.alvalix.main.MainTabActivity;
import com.alvalix.main.R;
import com.alvalix.opinions.OpinionActivity;

public class ConversationActivity extends ConversationBaseActivity {
    public String mConversationType, profileIdForDetail;
    public String mConversationID, mConversationQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start, because after recreation the fragment manager restores the home
        // fragment itself and adding it again would duplicate it.
        if (savedInstanceState == null) {
            ConversationHomefragment chf = new ConversationHomefragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.opContainer, chf, getResources().getString(R.string.home)).commit();
        }
        setActionbarTexts(getResources().getString(R.string.live_now), "", "");
        setNavigationVisibility(View.GONE, View.GONE);

    }

    @Override
    public void onClickNext() {
        Intent intent = new Intent(ConversationActivity.this, OpinionActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClickBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0){
            finish();
        }
        else{
        // The pop runs immediately so that the visibility check below sees the state after
        // popping, not before.
        getFragmentManager().popBackStackImmediate();
        // The lookup depends on the detail string resource being the tag the detail fragment was
        // added under.
        ConversationDetailfragment1 cdf = (ConversationDetailfragment1) getFragmentManager().findFragmentByTag(getResources().getString(R.string.detail));
        if (cdf != null && cdf.isVisible()) {
            // A visible detail fragment gets the opinion title, a Back label, a hidden tab bar and
            // the share icon.
            setActionbarTexts(getResources().getString(R.string.opinion), "Back", "");
            ((MainTabActivity) getParent()).setTabVisibile(View.GONE);
            setNavigationVisibility(View.VISIBLE, View.GONE);
            setShareImageVisibility(View.VISIBLE);

        } else {
            // Otherwise the home state comes back: the live title, a visible tab bar and no
            // navigation or share icon.
            setActionbarTexts(getResources().getString(R.string.live_now), "", "");
            ((MainTabActivity) getParent()).setTabVisibile(View.VISIBLE);
            setNavigationVisibility(View.GONE, View.GONE);
            setShareImageVisibility(View.GONE);

        }
        }

    }

    @Override
    public void onClickShare() {
        // Uses the same tag lookup as Back, so Share only reaches a detail fragment added under
        // that tag.
        ConversationDetailfragment1 cdf = (ConversationDetailfragment1) getFragmentManager().findFragmentByTag(getResources().getString(R.string.detail));
        cdf.onShareClick();

    }
}
