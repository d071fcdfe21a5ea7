/*
 * Builds the user tab: it binds the header views and menu entries, sends each tap to a screen or
 * to a share chooser, and refreshes the header from the cached user info on every resume.
 * onViewCreated wires all listeners and uses the ShareSDK Wechat settings to choose between the
 * sales entry and the share entry. It also preloads the configured share image into the image
 * loader cache. A later share tap reads that image back from the disk cache, copies it to a fixed
 * file on external storage and passes it to shareMsg, which builds an image or a text intent
 * depending on whether the file is usable.
 */
package com.tormeria.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.tormeria.BaseFragment;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.sales.SaleActivity;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpRequest;
import com.tormeria.push.PushMsgListActivity;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zbar.zxing.QrCodeActivity;

import java.io.File;

/**
 * 发现 信息界面
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {

    private TextView text;
    private TextView nameTV;
    private TextView balanceTV;
    private ImageView avatarIV;
    private TextView rightTv;
    private ImageView msgUnread;

    private TextView shop;
    private TextView signin;
    private TextView balance;
    private TextView setting;
    private TextView acctRecharge;
    private TextView share;
    private TextView system_sales;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is set here, before any view exists, because ShareSDK.initSDK in onViewCreated
        // and the click handlers both read it.
        context = getActivity();

        return inflater.inflate(R.layout.fragment_more, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarIV = (ImageView) view.findViewById(R.id.avatarIV);
        msgUnread = (ImageView) view.findViewById(R.id.msg_unread);
        nameTV = (TextView) view.findViewById(R.id.nameTV);
        text = (TextView) view.findViewById(R.id.text);
        balanceTV = (TextView) view.findViewById(R.id.balanceTV);
        rightTv = (TextView) view.findViewById(R.id.rightTv);

        shop = (TextView) view.findViewById(R.id.shop);
        signin = (TextView) view.findViewById(R.id.signin);
        balance = (TextView) view.findViewById(R.id.balance);
        setting =(TextView) view.findViewById(R.id.setting);
        share = (TextView)view.findViewById(R.id.share);

        view.findViewById(R.id.ll_user_profile).setOnClickListener(this);
        view.findViewById(R.id.system_msg).setOnClickListener(this);
        view.findViewById(R.id.acctRecharge).setOnClickListener(this);
        system_sales = (TextView)view.findViewById(R.id.system_sales);
        system_sales.setOnClickListener(this);

        shop.setOnClickListener(this);
        signin.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        balance.setOnClickListener(this);
        setting.setOnClickListener(this);
        share.setOnClickListener(this);

        // Share starts hidden and is shown only by the Wechat check below, which in that case also
        // hides the sales entry, so the two entries swap.
        share.setVisibility(View.GONE);
        ShareSDK.initSDK(context);
        Platform wechat = ShareSDK.getPlatform("Wechat");
        // The AppId dev info from the ShareSDK configuration is compared with the literal "0"; if
        // the Wechat platform is null, the layout keeps its default entries.
        if(wechat!=null&&"0".equals(wechat.getDevinfo("AppId"))){
            system_sales.setVisibility(View.GONE);
            share.setVisibility(View.VISIBLE);
        }
        // The cached config and its share block are used without a null check, so they must
        // already be loaded when this view is created.
        AppConfigInfo info = AppCache.getInstance().getAppConfigInfo();
        if(!TextUtils.isEmpty(info.share.img)){
            // 预先加载分享图片到缓存
            ImageLoader.getInstance().loadImage(info.share.img,null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the header shows whatever user info is cached when the
        // fragment returns to the foreground, for example after the profile screen opened from
        // ll_user_profile closes.
        String avatarUrl = UserDataCache.getInstance().getUserInfo().user.avatar;
        nameTV.setText(UserDataCache.getInstance().getUserInfo().user.phone);
        ImageLoader.getInstance().displayImage(avatarUrl,avatarIV, EcallApp.avatarOption);
        // This label is filled with the cached user's id field.
        balanceTV.setText(UserDataCache.getInstance().getUserInfo().user.id);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_user_profile:
                // 进入个人资料界面
                startActivity(new Intent(getActivity(), EditPersonInfoActivity.class).putExtra("setting",true));
                break;
            case R.id.system_msg://系统消息
            {
                Intent intent = new Intent(context, PushMsgListActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.system_sales:
            {
                Intent intent = new Intent(context, SaleActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.balance:{
                startActivity(new Intent(context, WalletActivity.class));
            }
            break;
            case R.id.acctRecharge:{
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "在线充值");
                // The page URL is built as API domain + /app/recharge/ + app id + / + phone; for
                // example, domain D, app id 7 and phone 13800000000 give
                // D/app/recharge/7/13800000000.
                intent.putExtra("url",HttpRequest.getInstance().getApiDomain() + "/app/recharge/" + AppInfoUtil.getInstance().getAppId() + "/" + UserDataCache.getInstance().getUserInfo().user.phone);
                startActivity(intent);
            }
            break;
            case R.id.shop:{
                Intent intent = new Intent(context, QrCodeActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.setting:{
                startActivity(new Intent(context, SettingActivity.class));
            }
                break;
            case R.id.share:{
                AppConfigInfo info = AppCache.getInstance().getAppConfigInfo();
                // A share tap does nothing when no share image is configured.
                if(!TextUtils.isEmpty(info.share.img)){
                     // The image is staged at a fixed path, share.jpg in the external storage
                     // root, so each share overwrites the previous copy.
                     File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "share.jpg");
                    File cacheFile = ImageLoader.getInstance().getDiskCache().get(info.share.img);
                    // On a cache hit the image is copied before sharing. On a miss a background
                    // load starts for a later tap, and this share uses whatever share.jpg already
                    // holds; if the file is absent or empty, shareMsg falls back to plain text.
                    if (cacheFile != null && cacheFile.length() > 0) {
                        try {
                            FileUtil.copyFile(ImageLoader.getInstance().getDiskCache().get(info.share.img),file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        ImageLoader.getInstance().loadImage(info.share.img,null);
                    }
                    // The link is appended to the content after a space and a newline, so both
                    // travel together in EXTRA_TEXT.
                    shareMsg("分享",info.share.title,info.share.content+" \n"+info.share.url,file);
                }
            }
            break;
        }
    }
    /**
     * 简单的分享文字 or 多媒体
     *
     * @param activityTitle Activity的名字
     * @param msgTitle      消息标题
     * @param msgText       消息内容
     * @param imageFile     图片文件，不分享图片则传null
     */
    public void shareMsg(String activityTitle, String msgTitle, String msgText,
                         File imageFile) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Only an existing, non-empty regular file turns this into an image share. A null,
        // missing, directory or empty file gives text/plain. Subject and text are set in both
        // cases.
        if (imageFile != null&&imageFile.exists()&&imageFile.isFile()&&imageFile.length()!=0) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        }else{
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Kdescription", msgText);
        // createChooser shows a picker titled activityTitle instead of launching a default app.
        startActivity(Intent.createChooser(intent, activityTitle));
    }
}
