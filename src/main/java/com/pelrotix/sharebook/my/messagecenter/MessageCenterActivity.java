/*
 * Screen with a back-enabled header and two swipeable tabs, linking a PagerSlidingTabStrip to a
 * ViewPager whose adapter builds one message fragment per tab. The adapter's title array sets both
 * the number of tabs and their labels.
 */
package com.pelrotix.sharebook.my.messagecenter;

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

public class MessageCenterActivity extends FragmentActivity {

    private ImageButton head_btn_showLeft_public;
    private TextView head_textview_public;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is made transparent first, before super.onCreate and before the layout is
        // set.
        BarUtils.setTransparent(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        initView();
    }

    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("消息中心");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabs = findViewById(R.id.tabs);
        pager = findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        // The adapter goes on the pager first, because the tab strip reads the page count and
        // titles from the pager's adapter when it is linked.
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);

    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for that
     * position yet, so each tab's fragment is built once and then reused.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private final String[] TITLES = {"我的消息", "系统消息"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position must be 0 or 1, the indices of TITLES.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 and 1 give null, but getCount limits the pager to those two;
            // adding a tab needs both a title and a branch here.
            Fragment fragment = null;
            if (position == 0) {
                fragment = MyMessageFragment.newInstance(position);
            } else if (position == 1) {
                fragment = SystemMessageFragment.newInstance(position);
            }

            return fragment;
        }
    }
}
