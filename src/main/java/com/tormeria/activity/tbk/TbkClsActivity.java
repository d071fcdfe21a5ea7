/*
 * Shows one tab per subcategory of the category id passed under CID, with the toolbar titled from
 * the NAME extra. Subcategories come from /tbk/cats, and each becomes an ItemsFragment built from
 * the parent cid and that subcategory's mid.
 */
package com.tormeria.activity.tbk;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TbkClsActivity extends BaseActivity {
    private TabLayout tab;
    private ViewPager viewpager;
    public static final String CID = "CID";
    public static final String NAME = "NAME";
    private String cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbk_cls);
        tab = (TabLayout) findViewById(R.id.tl);
        viewpager = (ViewPager) findViewById(R.id.viewpager);

        // The literal "NAME" is the same key as the NAME constant.
        String name = getIntent().getStringExtra("NAME");
        setToolbarTitle(name);
        cid = getIntent().getStringExtra(CID);
        requestCate(cid);

    }

    private void requestCate(String cid) {
        Map<String, String> map = new HashMap<>();
        map.put("cid", cid);
        String url = "/tbk/cats";
        HttpUtils.post(url, map, new HttpCallBackListener<Cate>() {
            @Override
            public void onBack(HttpResult<Cate> httpResult) {
                if (httpResult.code == 1) {
                    List<Cate> list = (List) httpResult.data;
                    List<String> titleList = new ArrayList<>();
                    List<Fragment> fragmentList = new ArrayList<>();
                    // Titles and fragments are added in the same loop, so index i of each list
                    // belongs to the same category.
                    for (Cate cate : list) {
                        titleList.add(cate.name);
                        fragmentList.add(ItemsFragment.newInstance(cid, cate.mid));
                    }
                    TitleFragmentPagerAdapter fragmentPagerAdapter = new TitleFragmentPagerAdapter(getSupportFragmentManager(), fragmentList, titleList);
                    viewpager.setAdapter(fragmentPagerAdapter);
                    // Tabs are linked only after the pager has its adapter. On a code other than 1
                    // neither step runs and the pager stays empty.
                    tab.setupWithViewPager(viewpager);
                }
            }
        });
    }


}
