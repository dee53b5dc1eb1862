/*
 * Shows the wish list as two swipeable tabs, one for made wishes and one for fulfilled wishes. The
 * header back button finishes the activity, and the right header button opens HomeSearchActivity.
 * initView attaches a MyPagerAdapter to the ViewPager, then gives the pager to
 * PagerSlidingTabStrip, which takes its tab titles and count from that adapter.
 */
package com.pelrotix.sharebook.my.wishes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.blankj.utilcode.util.BarUtils;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.home.HomeSearchActivity;

public class MyWishesActivity extends FragmentActivity {

    private ImageButton head_btn_showLeft_public;
    private TextView head_textview_public, head_btn_showRight_public;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BarUtils.setTransparent(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wish);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("我的书愿单");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        head_btn_showRight_public = findViewById(R.id.head_btn_showRight_public);
        head_btn_showRight_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWishesActivity.this,
                        HomeSearchActivity.class);
                startActivity(intent);

            }
        });


        tabs = findViewById(R.id.tabs);
        pager = findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // setViewPager has to come after pager.setAdapter, because the strip builds its tabs from
        // the adapter already on the pager and rejects a pager without one.
        tabs.setViewPager(pager);

    }

    /**
     * The TITLES array fixes both the tab labels and getCount. Adding a tab means extending TITLES
     * and getItem together.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private final String[] TITLES = {"已许愿", "已实现"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a fragment only when the FragmentManager holds none
            // for that position. Positions run from 0 to getCount minus one, so one of the two
            // branches always matches, and each fragment receives its position through
            // newInstance.
            Fragment fragment = null;
            if (position == 0) {

                fragment = MyWishesingFragment.newInstance(position);
            } else if (position == 1) {
                fragment = MyWishesedFragment.newInstance(position);
            }

            return fragment;
        }
    }
}
