/*
 * Builds a discovery screen from the `find_config` section of the app configuration held in
 * `AppCache`. It sets the toolbar title, a scrolling text line and a banner carousel, then appends
 * one grid row per configured module into the `content` layout. Taps on banners and grid cells
 * open screens chosen from that same config. `onViewCreated` must run before `onResume` and
 * `onStop`, because it assigns the views those two methods start and stop.
 */
package com.tormeria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeria.BaseFragment;
import com.tormeria.R;
import com.tormeria.activity.adapter.SimpleGridViewAdapter;
import com.tormeria.activity.view.textview.MyTextView;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpRequest;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.view.MyViewPagerBanners;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现Fragment
 */
public class FindFragment extends BaseFragment
{
  /**
   * Set once in `onViewCreated`; `bindBanners` and both click listeners read it later, so each tap
   * sees the config as it was when the view was built.
   */
  private AppConfigInfo.FindConfigInfo findConfigInfo;
  private Toolbar toolbar;
  private MyViewPagerBanners adView;
  private MyTextView ledTextView;
  private LinearLayout content;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Assigns the inherited context before `onViewCreated` uses it to inflate module rows and
    // build intents.
    context = getActivity();
    return inflater.inflate(R.layout.fragment_find,null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Every part of the screen comes from this object: `title`, `led`, `modules` and `find_imgs`.
    findConfigInfo = AppCache.getInstance().getAppConfigInfo().find_config;
    toolbar = (Toolbar)view.findViewById(R.id.toolbar);
    adView = (MyViewPagerBanners)view.findViewById(R.id.ad_view);
    ledTextView = (MyTextView)view.findViewById(R.id.ledTextView);
    content = (LinearLayout)view.findViewById(R.id.content);

    // An empty or null config title leaves the toolbar with its layout-defined title.
    if (!TextUtils.isEmpty(findConfigInfo.title))
    {
      toolbar.setTitle(findConfigInfo.title);
    }

    ledTextView.setText(findConfigInfo.led);
    // The text view is initialised here, and its scrolling is only started later in `onResume`.
    ledTextView.init(getActivity().getWindowManager());

    bindBanners();


    //设置模块
    int index = 0;
    // `index` counts the rows built so far, so the loop can tell when it reaches the last module.
    for (AppConfigInfo.Module module : findConfigInfo.modules)
    {
      View contentView = LayoutInflater.from(context).inflate(R.layout.item_find, null);
      TextView title = (TextView)contentView.findViewById(R.id.title);
      GridView gridView = (GridView)contentView.findViewById(R.id.gridView);
      // The title row collapses when the module has no title, but `setText` still runs, so
      // recycled state cannot show a stale title.
      title.setVisibility(TextUtils.isEmpty(module.title) ? View.GONE : View.VISIBLE);
      title.setText(module.title);
      SimpleGridViewAdapter adapter = new SimpleGridViewAdapter(context,module.features);
      gridView.setAdapter(adapter);

      // Each grid gets its own listener bound to its own module's `features`, so a click position
      // indexes the correct list.
      itemClick(gridView,module.features);

      index++;
      // With 3 modules, `index` equals 3 only on the third pass, so only the last row's divider is
      // reset to a full-width, 1-pixel, margin-free line.
      if (index == findConfigInfo.modules.size())
      {
        View line = contentView.findViewById(R.id.line);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams.setMargins(0, 0, 0, 0);
        line.setLayoutParams(layoutParams);
      }
      // Rows are appended in the same order as `modules` in the config.
      content.addView(contentView);
    }
  }


  /**
   * 绑定广告
   */
  private void bindBanners()
  {
    // Only the image addresses go to the carousel; the click target stays in `find_imgs` and is
    // looked up by position.
    List<String> imageUrls = new ArrayList<>();
    for (AppConfigInfo.AdImg adImg : findConfigInfo.find_imgs)
    {
      imageUrls.add(adImg.img);
    }

    adView.setImageResources(imageUrls, new MyViewPagerBanners.PagerBannersListener()
    {
      @Override
      public void onImageClick(int position, View imageView)
      {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title","商家推荐");
        // position indexes find_imgs, matching imageUrls, which bindBanners built from it in the
        // same order.
        intent.putExtra("url",findConfigInfo.find_imgs.get(position).url);
        startActivity(intent);
      }
    });
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Carousel and marquee run only between `onResume` and `onStop`; a return to the foreground
    // restarts both.
    adView.startImageCycle();
    ledTextView.startScroll();
  }

  @Override
  public void onStop()
  {
    super.onStop();
    adView.pushImageCycle();
    ledTextView.stopScroll();
  }



  /**
   * 模块事件
   *
   * @param gridView
   */
  private void itemClick(final GridView gridView,final List<AppConfigInfo.Feature> features)
  {
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // `position` indexes `features` directly, because the adapter was built from this same
        // list.
        AppConfigInfo.Feature item = features.get(position);

        // A `type` that matches none of the branches makes the tap do nothing.
        if ("url".equals(item.type))
        {
          Intent intent = new Intent(context, WebViewActivity.class);
          intent.putExtra("title",item.text);
          intent.putExtra("url",item.url);
          startActivity(intent);
        }
        else if ("money".equals(item.type))
        {
          Intent intent = new Intent(context, WalletActivity.class);
          startActivity(intent);
        }
        else if ("card_recharge".equals(item.type))
        {
          Intent intent = new Intent(context, RechargeActivity.class);
          startActivity(intent);
        }
        else if ("recharge".equals(item.type))
        {
          Intent intent = new Intent(context,WebViewActivity.class);
          intent.putExtra("title","在线充值");
          // For example, domain `D`, app id `A` and phone `P` give `D/app/recharge/A/P`; a
          // logged-in user must be cached for the phone lookup.
          String url = HttpRequest.getInstance().getApiDomain() + "/app/recharge/" + AppInfoUtil.getInstance().getAppId() + "/" + UserDataCache.getInstance().getUserInfo().user.phone;
          intent.putExtra("url",url);
          startActivity(intent);
        }
        else if ("hotline".equals(item.type))
        {
          // Casts the host to `BaseActivity`, so this fragment must sit inside one.
          SettingActivity.callServicePhone((BaseActivity)context);
        }
        else if ("guide".equals(item.type))
        {
          // The guide page is keyed by the OEM id rather than the app id, and it reuses the
          // feature's text as the page title.
          String guideUrl = HttpRequest.getInstance().getApiDomain() + "/app/" + AppInfoUtil.getInstance().getOemId() + "/help";
          Intent intent = new Intent(context,WebViewActivity.class);
          intent.putExtra("title",item.text);
          intent.putExtra("url",guideUrl);
          startActivity(intent);
        }
      }
    });
  }
}
