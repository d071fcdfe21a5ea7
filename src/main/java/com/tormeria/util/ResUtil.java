/*
 * Lazily created singleton, built on the application context, that looks up resource ids by name
 * and type in this app's package.
 */
package com.tormeria.util;

import android.content.Context;

import com.tormeria.BaseApplication;

/**
 * 提供获取资源相关工具类
 *
 */
public class ResUtil {
	private static ResUtil instance;
	private Context context;
	
	public static ResUtil getInstance(){
		if(instance == null){
			instance = new ResUtil(BaseApplication.appContext);
		}
		return instance;
	}
	
	private ResUtil(Context context) {
		this.context = context;
	}
	
	/**
	 * Every lookup returns 0 when this package has no resource of that name and type, so callers
	 * should check for 0 before using the id.
	 */
	public int getString(String name){
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
	
	public int getDrawable(String name){
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
	public int getId(String name){
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
	
	public int getLayout(String name){
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
	
	public int getStyle(String name){
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}
}
