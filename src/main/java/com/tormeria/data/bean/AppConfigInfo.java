/*
 * Holds the app-wide configuration that AppCache parses from JSON with fastjson: a registration
 * switch, ad image lists for the dial, call and welcome screens, discover-page modules, SIP
 * credentials, share settings and several URLs. Nested lists and objects start non-null, so
 * readers can iterate them when the JSON leaves those fields out.
 */
package com.tormeria.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 软体基础信息
 */
public class AppConfigInfo {
	/**
	 * UserDataCache.refreshData sends this as the "ver" parameter of its login request; it is 0
	 * when no config was ever stored.
	 */
	public long ver;
	/**
	 * 是否允许注册
	 */
	public boolean regAble = true;

	public String msgId;
	/**
	 * 验证类型
	 */
	public String checkType;

	/**
	 * 广告信息
	 */
	public AdConfigInfo ad_config = new AdConfigInfo();

	/**
	 * When the call list is non-empty, AppCache.setAppConfigInfo also copies it as JSON into
	 * PrefersUtil under "call_img_list".
	 */
	public static class AdConfigInfo{
		/**
		 * 拨号界面广告信息
		 */
		public List<AdImg> dial = new ArrayList<>();
		/**
		 * 通话界面广告信息
		 */
		public List<AdImg> call = new ArrayList<>();
		/**
		 * 欢迎页信息
		 */
		public List<AdImg> welcome = new ArrayList<>();
		/**
		 * 拨号界面下面跑马灯
		 */
		public String led;
	}

	/**
	 * AdImg is shared by the three ad lists and by find_imgs; each entry carries only url and img
	 * strings.
	 */
	public static class AdImg{
		public String url;
		public String img;
	}

	/**
	 * 服务电话
	 */
	public String service_phone = "10000000000";

	/**
	 * 网站官网url
	 */
	public String website = "http://www.app.example/";

	/**
	 * 发现页信息
	 */
	public FindConfigInfo find_config = new FindConfigInfo();

	public static class FindConfigInfo {
		public String title = "发现";
		public String led = "";
		public List<AdImg> find_imgs = new ArrayList<>();
		public List<Module> modules = new ArrayList<>();
	}


	/**
	 * A module groups a titled list of features; the list starts empty rather than null.
	 */
	public static class Module{
		public String title;
		public List<Feature> features =  new ArrayList<>();
	}

	/**
	 * sip 认证信息
	 */
	public UserLoginInfo.SipInfo sip;
	public static class Feature{
		public String type;
		public String img;
		public String text;
		public String url;
	}

	/**
	 * BaiduPush key
	 */
	public String baiduPushKey;

	/**
	 * 上传地址
	 */
	public String up_contacts;

	/**
	 * 邀请分享配置信息
	 */
	public ShareInfo share = new ShareInfo();
	public static class ShareInfo{
		public String img;
		public String url;
		public String title;
		public String content;
	}

	/**
	 * 提现页面注意事项
	 */
	public String withdrawalDes;

	/**
	 * 回拨铃声（网络地址）
	 */
	public String ringback;
}
