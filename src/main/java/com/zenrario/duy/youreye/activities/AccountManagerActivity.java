/*
 * Hosts the sign-up and sign-in pages in a tabbed pager, with sign-up first and sign-in second.
 * The selected page is tracked so that an activity result is passed to the sign-in fragment only
 * while that page is showing. A successful user result opens StartGameActivity and closes this
 * screen.
 */
package com.zenrario.duy.youreye.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.zenrario.duy.youreye.R;
import com.zenrario.duy.youreye.activities.base.BaseActivity;
import com.zenrario.duy.youreye.dialogs.DialogListener;
import com.zenrario.duy.youreye.signin.SignInFragment;
import com.zenrario.duy.youreye.signin.SignUpFragment;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

public class AccountManagerActivity extends BaseActivity implements DialogListener.ResultListener {

    private static final String TAG2 = AccountManagerActivity.class.getSimpleName();

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Keeps fragments and titles as parallel lists filled by addFragment, so a page's fragment and
     * its tab title share one index. Pages are added before the adapter is set on the pager.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored at that index, so onActivityResult gets the same
            // fragment object each time for a position.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * The order of these calls fixes the positions: sign-up is page 0 and sign-in is page 1. As a
     * result, onActivityResult forwards only while currentPage is 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter((getSupportFragmentManager()));
        pagerAdapter.addFragment(new SignUpFragment(), getString(R.string.signup_text));
        pagerAdapter.addFragment(new SignInFragment(), getString(R.string.signin_text));
        viewPager.setAdapter(pagerAdapter);
    }

    private TabPagerAdapter pagerAdapter;
    /**
     * Index of the selected page, updated by the page-change listener. It is 0, the sign-up page,
     * until the user changes pages.
     */
    private int currentPage;


    @Override
    public void onUserResult(FirebaseUser user) {
        startActivity(new Intent(this, StartGameActivity.class));
        finish();
    }

    @Override
    public void onRetry() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG2, "onActivityResult: >>>>>");

        // With currentPage 0 the item is the SignUpFragment, so nothing is forwarded. With
        // currentPage 1 the SignInFragment receives the result.
        if (pagerAdapter.getItem(currentPage) != null && pagerAdapter.getItem(currentPage) instanceof SignInFragment) {
            Log.e(TAG2, "onActivityResult: 11111");
            ((SignInFragment) pagerAdapter.getItem(currentPage)).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The page listener is added before the adapter is set. setupWithViewPager then builds one
        // tab per page from getPageTitle.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The layout may lack the tabs view; in that case the pager still works without tabs.
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }
    }
}
