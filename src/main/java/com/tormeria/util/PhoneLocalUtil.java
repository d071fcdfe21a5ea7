package com.tormeria.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tormeria.BaseApplication;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 提供归属地相关工具类
 *
 */
public class PhoneLocalUtil {
	private static PhoneLocalUtil instance;
	private File callFile;
	private SQLiteDatabase database;
	private Context context;
	
	/**
	 * Lazily builds the one shared instance from BaseApplication.appContext on first call.
	 */
	public static PhoneLocalUtil getInstance(){
		if(instance == null){
			instance = new PhoneLocalUtil(BaseApplication.appContext);
		}
		return instance;
	}
	
	private PhoneLocalUtil(Context context) {
		this.context = context;
		callFile = new File(context.getCacheDir(), "call");
		// Extraction runs on a worker thread only when the database file is not yet in the cache
		// directory. A query made before it finishes waits for it.
		if(!callFile.exists()){
			ThreadPoolUtil.execute(new Runnable() {
				@Override
				public void run() {
					unZip();
				}
			});
		}
	}
	
	/**
	 * 将assets中的call.zip复制到缓存目录并解压. Synchronized with openDatabase, so only one thread
	 * extracts and none opens a file still being written.
	 */
	private synchronized void unZip(){
		if (callFile.exists()) {
			return;
		}
		try {
			File zipFile  = new File(context.getCacheDir(), "call.zip");
			InputStream is = context.getAssets().open("call.zip");
			FileOutputStream fos = new FileOutputStream(zipFile);
			byte[] buffer = new byte[1024];
			int count = 0;
			while((count = is.read(buffer)) != -1){
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
			// Unpacks into the cache directory itself, so the archive must yield an entry named
			// "call" for callFile to exist afterwards.
			ZipUtil.unzip(zipFile.getPath(), callFile.getParent());
			zipFile.delete();
		} catch (Exception e) {
			CrashReport.postCatchedException(e);
		}
	}
	
	/**
	 * 打开归属地数据库
	 */
	public synchronized void openDatabase(){
		database = SQLiteDatabase.openOrCreateDatabase(callFile, null);
	}
	
	/**
	 * 查询号码的归属地
	 * @param phone 手机号或者座机号
	 * @return 归属地信息数组，下标为0归属地，下标为1为运营商
	 */
	public String[] query(String phone){
		String[] result = null;
		if(!TextUtils.isEmpty(phone)){
			// Separators and the +86 prefix are stripped, so "+86 138-0013-8000" becomes
			// "13800138000".
			phone = phone.replace("-", "");
			phone = phone.replace(" ", "");
			phone = phone.replace("+86", "");
			
			if(!phone.matches("\\d+") || phone.length() < 7){
				return result;
			}
			
			String sql;
			String[] param;
			
			// Mobile numbers are looked up by their first seven digits. Landline area codes are
			// three or four digits long, so both are tried; "01012345678" gives "010" and "0101".
			if(phone.startsWith("1")){
				sql = "select B.area,C.type,A._id from call A,area B,type C where A._id = ? AND A.area = B._id AND A.type=C._id";
				param = new String[]{phone.substring(0, 7)};
			}else if(phone.startsWith("0")){
				sql = "select A.area,A.code from area AS A WHERE A.code=? OR A.code=?";
				param = new String[]{phone.substring(0, 3), phone.substring(0, 4)};
			}else{
				return result;
			}
			
			try {
				if(database == null){
					if(callFile.exists()){
						openDatabase();
					}else{
						unZip();
						openDatabase();
					}
				}
				Cursor cur = database.rawQuery(sql, param);
				// Only the first matching row is used. result stays null when nothing matched.
				if(cur != null && cur.moveToFirst()) {
					result = new String[]{cur.getString(0), cur.getString(1)};
				}
				if (cur != null) {
					cur.close();
				}
			} catch (Exception e) {
				CrashReport.postCatchedException(e);
			}
		}
		return result;
	}
	
	/**
	 * 查询号码的归属地
	 * @param phone 手机号或者座机号
	 * @return 归属地信息
	 */
	public String queryVestIn(String phone){
		String[] array = query(phone);
		return array != null && array.length > 0 ? array[0] :  "";
	}
}
