package com.alvalix.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.alvalix.model.LoginDetail;
import com.alvalix.signup.SignUpActivity;
import com.alvalix.signup.SignUpProfileActivity;
import com.alvalix.signup.SplashFragment1;
import com.alvalix.signup.SplashFragment2;
import com.alvalix.util.SessionManager;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.CirclePageIndicator;

import io.fabric.sdk.android.Fabric;

/**
 * First screen of the app: sends a signed-in user on to the profile or conversation screen,
 * otherwise shows a five-page intro pager whose last page opens sign-up.
 */
public class SplashScreenActivity extends FragmentActivity {

    private int mCurrentPage;
    private CirclePageIndicator mPageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        /**
         * Set the splash screen
         */
        setContentView(R.layout.activity_splash_screen);

        /**
         * Check if First Time User or Not
         */
        SessionManager sessionManager = new SessionManager(SplashScreenActivity.this);
        LoginDetail loginDetail = sessionManager.getSession();
        // A stored user id means a session exists. The saved first page picks the next screen, and
        // any other value falls through to the intro pager.
        if (loginDetail.getUserId() != null) {
            String firstPage = sessionManager.getFirstPage();
            if (firstPage.equals("profile")) {
                Intent profileActivityIntent = new Intent(SplashScreenActivity.this, SignUpProfileActivity.class);
                profileActivityIntent.putExtra("userId", loginDetail.getUserId());
                profileActivityIntent.putExtra("authToken", loginDetail.getAuthToken());
                startActivity(profileActivityIntent);
                finish(); // finish this activity so that user cannot go back to this activity after pressing back button
            } else if (firstPage.equals("conversation")) {
                Intent intent = new Intent(SplashScreenActivity.this, MainTabActivity.class);
                startActivity(intent);
                finish();
            }

        }

        // The adapter's page count and the page index checked in onPageScrollStateChanged must
        // stay in step.
        final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        final SplashScreenPagerAdapter adapter = new SplashScreenPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        mPageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mPageIndicator.setViewPager(viewPager);
        mPageIndicator.setPageColor(0x8852BB00);
        mPageIndicator.setRadius(8);
        // The listener goes on the indicator because once setViewPager is called the indicator
        // forwards the pager's page events here.
        mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Page 4 is the last page (getCount() - 1). Coming to rest on it opens sign-up with
                // no transition and moves the pager back to page 3, so coming back from sign-up
                // shows the last image page. The page is set before moving, since the move reports
                // a new scroll state at once and must not open sign-up a second time.
                if (state == ViewPager.SCROLL_STATE_IDLE && mCurrentPage == 4) {
                    Intent signUpIntent = new Intent(SplashScreenActivity.this, SignUpActivity.class);
                    startActivity(signUpIntent);
                    overridePendingTransition(0, 0);
                    mCurrentPage = adapter.getCount() - 2;
                    viewPager.setCurrentItem(adapter.getCount() - 2);
                }
            }
        });

        // Get tracker.
        Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName("First Activity");

        // Send an event labelled with this activity.
        t.send(new HitBuilders.EventBuilder()
                .setLabel(getLocalClassName())
                .build());

    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs only
     * for pages not created yet.
     */
    private class SplashScreenPagerAdapter extends FragmentPagerAdapter {

        public SplashScreenPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = SplashFragment2.newInstance(R.drawable.splash1);
                    break;
                case 1:
                    fragment = SplashFragment1.newInstance(R.drawable.splash2, R.color.green);
                    break;
                case 2:
                    fragment = SplashFragment1.newInstance(R.drawable.splash3, R.color.green);
                    break;
                case 3:
                    fragment = SplashFragment1.newInstance(R.drawable.splash4, R.color.green);
                    break;
                case 4:
                    // The last page passes 0 instead of a drawable id.
                    fragment = SplashFragment1.newInstance(0, R.color.green);
                    break;
                default:
                    fragment = SplashFragment1.newInstance(R.drawable.splash1, R.color.green);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 5; // 5 fragments in total. 4 for splash and 1 that leads to sign up
        }
    }

}
