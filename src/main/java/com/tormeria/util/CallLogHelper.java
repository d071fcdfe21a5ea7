/*
 * Reads the system call log newest first and groups calls by their number with spaces and dashes
 * removed, one CallLogInfo per number holding each of its calls. loadCallLogs replaces the cached
 * list, and callLogInfoList reloads before returning, so it queries the provider on every call.
 */
package com.tormeria.util;

import android.database.Cursor;
import android.provider.CallLog;

import com.tormeria.BaseApplication;
import com.tormeria.data.bean.CallLogInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统通话记录，按号码分组，最新的在前；每组的 callList 也是最新的在前
 */
public class CallLogHelper {
    private static final CallLogHelper instance = new CallLogHelper();
    private List<CallLogInfo> callLogs = new ArrayList<>();

    public static CallLogHelper getInstance() {
        return instance;
    }

    /**
     * 重新读取通话记录；没有读取权限时为空列表
     */
    public void loadCallLogs() {
        // Rows arrive sorted by date descending, so a linked map keeps the groups in order of each
        // number's newest call.
        Map<String, CallLogInfo> groups = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = BaseApplication.appContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
                            CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION},
                    null, null, CallLog.Calls.DATE + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                // A null number becomes "", so all such calls share one group.
                String number = cursor.getString(1) == null ? "" : cursor.getString(1);
                // "138 0013-8000" and "13800138000" fall into one group, but a "+86" prefix is not
                // removed, so that form stays in a separate group.
                String key = number.replace(" ", "").replace("-", "");
                CallLogInfo info = groups.get(key);
                if (info == null) {
                    // The first row for a key is that number's newest call, so the id, shown
                    // number and cached name come from it.
                    info = new CallLogInfo();
                    info.id = cursor.getLong(0);
                    info.number = number;
                    info.name = cursor.getString(2);
                    groups.put(key, info);
                }
                CallLogInfo.Call call = new CallLogInfo.Call();
                call.callId = cursor.getString(0);
                call.type = cursor.getInt(3);
                call.time = cursor.getLong(4);
                call.duration = cursor.getInt(5);
                info.callList.add(call);
                // count is kept equal to the size of callList after each add.
                info.count = info.callList.size();
            }
        } catch (SecurityException e) {
            // Without call log permission the query throws here, and the list holds only the
            // groups read before that, normally none.
            Log.e("CallLogHelper", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        callLogs = new ArrayList<>(groups.values());
    }

    /**
     * 读取并返回最新的分组通话记录
     */
    public List<CallLogInfo> callLogInfoList() {
        loadCallLogs();
        return callLogs;
    }
}
