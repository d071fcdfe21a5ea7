/*
 * Lists the user's saved payout accounts (Alipay, WeChat, bank card) and routes each one to its
 * editor, but only after a password check. onCreate opens a password dialog that cannot be
 * dismissed by Back and starts loading the account list from /api/card. It also wires three "add"
 * entries and row taps to AlipayEditActivity, WeixinEditActivity or BankEditActivity by cardType.
 * requestData runs again in onResume, so returning from an editor reloads the list. Each load
 * fills the shared adapter, hides the add entry of every type already listed and toggles the
 * empty-list label.
 */
package com.tormeria.activity.sales;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.view.MyListView;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecomdSetActivity extends BaseActivity {

    private ListViewAdapter adapter;// 定义ListViewAdapter适配器

    private MyListView lvAccount;
    private TextView tvNoData;
    /**
     * Add entries for each account type; they start in their layout state, and requestData only
     * ever sets them to GONE.
     */
    private View rl_add_alipay;
    private View rl_add_weixin;
    private View rl_add_bank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recomd_set);
        setToolbarTitle("管理银行卡");


        // The password prompt opens first and stays in front while the list request below runs;
        // leaving the prompt without the right password finishes the activity.
        showDialog(context);

        // 初始化组件
        adapter = new ListViewAdapter(context);
        // First load; onResume follows onCreate in the lifecycle and calls requestData again.
        requestData();

        // 查找控件
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        lvAccount = (MyListView) findViewById(R.id.lv_account);

        // 设置适配器
        lvAccount.setAdapter(adapter);

        rl_add_alipay = (View) findViewById(R.id.rl_add_alipay);
        rl_add_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor with no "info" extra, unlike the row taps below, which pass the
                // existing account.
                Intent intent = new Intent(context, AlipayEditActivity.class);
                startActivity(intent);
            }
        });
        rl_add_weixin = (View) findViewById(R.id.rl_add_weixin);
        rl_add_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WeixinEditActivity.class);
                startActivity(intent);
            }
        });
        rl_add_bank = (View) findViewById(R.id.rl_add_bank);
        rl_add_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BankEditActivity.class);
                startActivity(intent);
            }
        });

        lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Routing uses the exact cardType text: "支付宝" opens the Alipay editor, "微信" the
                // WeChat one, and any other value, including null, goes to the bank editor.
                // Calling equals on the literal keeps a null cardType from throwing.
                FxBankInfo fxBankInfo = (FxBankInfo) parent.getAdapter().getItem(position);
                if ("支付宝".equals(fxBankInfo.cardType)) {
                    Intent intent = new Intent(context, AlipayEditActivity.class);
                    // FxBankInfo is Serializable, which lets the whole row travel in the intent
                    // under "info".
                    intent.putExtra("info",fxBankInfo);
                    startActivity(intent);
                }
                else if ("微信".equals(fxBankInfo.cardType)) {
                    Intent intent = new Intent(context, WeixinEditActivity.class);
                    intent.putExtra("info",fxBankInfo);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, BankEditActivity.class);
                    intent.putExtra("info",fxBankInfo);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Builds the password prompt. The typed text is compared as plain text with the cached
     * password. On a mismatch a toast shows and canCloseDialog keeps the dialog open for another
     * try; on a match it lets the dialog close.
     */
    public void showDialog(Context con) {
        final View dialogView = LayoutInflater.from(con).inflate(R.layout.webview_prom_dialog, null);
        EditText passwd = (EditText) dialogView.findViewById(R.id.EditText_PROM);
        passwd.setHint("请输入你的登录密码");
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setView(dialogView);
        builder.setTitle("验证密码");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EditText passwd = (EditText) dialogView
                                .findViewById(R.id.EditText_PROM);
                        String password = passwd.getText().toString();
                        if (!UserDataCache.getInstance().getPassword().equals(password)) {
                            ToastUtil.show("密码验证失败！");
                            canCloseDialog(dialog, false);
                        } else {
                            canCloseDialog(dialog, true);
                        }
                    }

                });
        // Both the cancel button and any cancel event end the whole activity, not just the dialog.
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RecomdSetActivity.this.finish();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                RecomdSetActivity.this.finish();
            }
        });
        // Back presses and taps outside cannot dismiss the prompt, so it ends only through one of
        // its two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Decides whether the current button click closes the dialog by writing, through reflection,
     * the private mShowing field declared on the dialog class's superclass. If the field cannot be
     * found or set, the exception is only printed and the dialog keeps its default behaviour of
     * closing on a button click.
     */
    private void canCloseDialog(DialogInterface dialog, boolean close) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为传入值，为false时点击按钮后对话框不会被关闭
            field.set(dialog, close);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 列表视图适配器
     */
    private class ListViewAdapter extends BaseAdapter<FxBankInfo> {

        public ListViewAdapter(Context context) {
            super(context);
        }


        /**
         * Reuses the recycled row when one is passed and finds child views through
         * ViewHolder.getViewID. Alipay rows get their own icon; WeChat and every other type show
         * the bank icon. The row shows the type text and the account number as stored.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_account, null);
            }

            ImageView iv_bank_image = (ImageView) ViewHolder.getViewID(convertView, R.id.iv_bank_image);
            TextView tv_bank_name = (TextView) ViewHolder.getViewID(convertView, R.id.tv_bankname);
            TextView tv_bank_no = (TextView) ViewHolder.getViewID(convertView, R.id.tv_account);

            FxBankInfo info = list.get(position);
            if ("支付宝".equals(info.cardType)) {
                iv_bank_image.setImageResource(R.drawable.ic_alipay_image);
            } else if ("微信".equals(info.cardType)) {
                iv_bank_image.setImageResource(R.drawable.ic_bank_image);
            } else {
                iv_bank_image.setImageResource(R.drawable.ic_bank_image);
            }
            tv_bank_name.setText(info.cardType);
            tv_bank_no.setText(info.cardNo);
            return convertView;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        requestData();
    }

    /**
     * Fetches the user's accounts with the cached user id and MD5 password. A progress dialog
     * shows until the callback arrives. On code 1 the returned list replaces the adapter's
     * contents; on any other code the list and views keep their previous state.
     */
    private void requestData() {
        showProgressDialog("请求数据中...");

        Map<String, String> ps = new HashMap<String, String>();
        ps.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        ps.put("userPassword", UserDataCache.getInstance().getMD5Password());
        HttpRequest.getInstance().post("/api/card", ps, new HttpCallBackListener<FxBankInfo>() {
            @Override
            public void onBack(HttpResult<FxBankInfo> httpResult) {
                cancelProgressDialog();

                if (httpResult.code == 1) {
                    // The callback is typed by element, so data is cast to a list of rows here.
                    List<FxBankInfo> list = (List<FxBankInfo>) httpResult.data;

                    adapter.setList(list);
                    // 已添加的账户类型隐藏对应的添加入口（无数据时 adapter 中是空表）
                    for (FxBankInfo info : adapter.getList()) {
                        if ("银行卡".equals(info.cardType)) {
                            rl_add_bank.setVisibility(View.GONE);
                        } else if ("微信".equals(info.cardType)) {
                            rl_add_weixin.setVisibility(View.GONE);

                        } else if ("支付宝".equals(info.cardType)) {
                            rl_add_alipay.setVisibility(View.GONE);
                        }
                    }
                    // The empty label follows the adapter's list, so it also appears when a reload
                    // returns no accounts.
                    tvNoData.setVisibility(adapter.getList().isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void requestDelData(String payment_id) {
        showProgressDialog("请求数据中...");

        Map<String, String> ps = new HashMap<String, String>();
        ps.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        ps.put("userPassword", UserDataCache.getInstance().getMD5Password());
        ps.put("payment_id", payment_id);
        HttpRequest.getInstance().post("/api/delCard", ps, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> httpResult) {
                cancelProgressDialog();

                if (httpResult.code == 1) {
                    ToastUtil.show("删除成功。");
                    requestData();
                } else {
                    ToastUtil.show(httpResult.msg);
                }
            }
        });
    }
    /**
     * One account row as returned by /api/card. cardType drives the icon, the editor a tap opens
     * and which add entry is hidden. It is Serializable so it can be passed as an intent extra.
     */
    public static class FxBankInfo implements Serializable {
        public String cardAddr;
        public String cardNo;
        public String cardPossessor;
        public String cardType;
        public String created;
        public String id;
        public String cardBank;
    }
}
