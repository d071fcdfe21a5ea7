/*
 * Contacts screen with a toolbar and two tabs. A pager adapter holds two fixed list fragments, one
 * from the chat package and one from this package, and the tab layout is bound to the pager. The
 * toolbar becomes the host activity's action bar, and an always-shown add item opens
 * AddContactActivity. refresh forwards to the visible page only when it is the first tab's list
 * type.
 */
package com.tormeria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.tormeria.BaseFragment;
import com.tormeria.R;
import com.hyphenate.chat.ui.AddContactActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseFragment {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private BeanAdapter mAdapter;

    private Toolbar toolbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the host in the inherited context field; the cast at the toolbar step requires an
        // AppCompatActivity host.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_contact, null);
        mTabLayout = (TabLayout)view.findViewById(R.id.tl);
        mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
        mAdapter = new BeanAdapter(getChildFragmentManager());
        mTabLayout.setTabsFromPagerAdapter(mAdapter);
        mViewPager.setAdapter(mAdapter);
        // Binds the tabs to the pager, taking each tab's title from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("");//设置主标题名称
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        //Toolbar中添加菜单选项
        setHasOptionsMenu(true);
        return view;
    }

    public void refresh() {
        // instantiateItem returns the page the pager shows, also one the fragment manager restored
        // after a recreation. Only a page of the first tab's type is refreshed; any other page is
        // left alone.
        Fragment fragment = (Fragment) mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
        if (fragment != null && fragment instanceof com.hyphenate.chat.ui.ContactListFragment) {
            ((com.hyphenate.chat.ui.ContactListFragment) fragment).refresh();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The drawable resource id serves as both group and item id, and onOptionsItemSelected
        // matches on it.
        MenuItem item = menu.add(R.drawable.em_add, R.drawable.em_add, 0, "添加");
        item.setIcon(R.drawable.em_add);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.drawable.em_add:
                //添加好友
                startActivity(new Intent(getContext(), AddContactActivity.class));
                break;
            default:
                // Other items go to the default handling; the add item is consumed and returns
                // true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public class BeanAdapter extends FragmentPagerAdapter {
        /**
         * Titles are matched to fragments by index, so both lists must keep the same order and
         * length.
         */
        private String[] mTitle = new String[]{"好友", "通讯录"};
        private List<Fragment> fragments = new ArrayList<>();

        public BeanAdapter(FragmentManager fm) {
            super(fm);
            // Fully qualified because a ContactListFragment also exists in this package. The first
            // tab uses the chat package's list and the second uses this package's.
            fragments.add(new com.hyphenate.chat.ui.ContactListFragment());
            fragments.add(new ContactListFragment());
        }

        /**
         * Fragments are created once in the constructor and returned by position, never rebuilt.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitle[position];
        }
    }
}
