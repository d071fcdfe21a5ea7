/*
 * Runs a commission withdrawal: a password prompt opens first, and dismissing it closes the
 * screen. The user's withdrawal accounts are loaded from /api/card in onCreate and again on every
 * onResume. Tapping a row stores the account in info and its index in the adapter, which draws the
 * check mark. Submit checks that an account is chosen and the amount is positive, then posts to
 * /api/withdrawe/apply and closes on success.
 */
package com.tormeria.activity.sales;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyWithdrawalActivity extends BaseActivity{

    private MyListView lvAccount;
    private TextView tvNoData;
    private ListViewAdapter adapter;
    private EditText etMoney;
    /**
     * Account chosen by tapping a row; it stays null until then, and submit refuses to proceed
     * while it is null.
     */
    private RecomdSetActivity.FxBankInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywithdrawal);
        setToolbarTitle("佣金提现");
        // Password prompt is shown before the list is set up; the screen stays usable only after a
        // correct password.
        showDialog(context);
        adapter = new ListViewAdapter(context);
        // The adapter must exist before this call because the response callback fills it.
        requestData();
        findViewById(R.id.managerBankCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Account management opens the settings screen; onResume reloads the list when the
                // user returns.
                startActivity(new Intent(context, RecomdSetActivity.class));
            }
        });

        etMoney = (EditText) findViewById(R.id.etMoney);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        tvNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty-state text also leads to the account settings screen.
                startActivity(new Intent(context, RecomdSetActivity.class));
            }
        });
        lvAccount = (MyListView) findViewById(R.id.lv_account);
        lvAccount.setAdapter(adapter);

        TextView tv_des = (TextView) findViewById(R.id.des);
        // Explanatory text comes from the cached app configuration.
        tv_des.setText(AppCache.getInstance().getAppConfigInfo().withdrawalDes);
        findViewById(R.id.btSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(info == null){
                    ToastUtil.show("请选择提现账户。");
                    return;
                }
                if(TextUtils.isEmpty(etMoney.getText().toString())){
                    ToastUtil.show("请输入提现金额（元）。");
                    return;
                }
                // Empty, non-numeric, zero or negative input all get the same toast: "abc" throws
                // and becomes null, "0" fails the positive check, and "12.5" passes.
                Double money;
                try {
                    money = Double.valueOf(etMoney.getText().toString());
                } catch (NumberFormatException e) {
                    money = null;
                }
                if((money == null) || (money <= 0)){
                    ToastUtil.show("请输入提现金额（元）。");
                    return;
                }

                // Sends the parsed amount together with the id of the selected account.
                submitData(money, info.id);

            }
        });
        lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the tapped account for submit and its index for the check mark, then
                // redraws the rows so the mark moves.
                info = (RecomdSetActivity.FxBankInfo)adapterView.getAdapter().getItem(position);
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetInvalidated();
            }
        });
    }

    public void showDialog(Context context){
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View dialogView = layoutInflater.inflate(R.layout.webview_prom_dialog, null);
        EditText editText = (EditText) dialogView.findViewById(R.id.EditText_PROM);
        editText.setHint("请输入你的登录密码");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setTitle("验证密码");
        // Compares the typed text with the cached plain password, not the MD5 form used in
        // requests.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText passwordEdit = (EditText)dialogView.findViewById(R.id.EditText_PROM);
                String password = passwordEdit.getText().toString();
                if(!UserDataCache.getInstance().getPassword().equals(password)){
                    ToastUtil.show("密码验证失败！");
                    // keep the dialog open after a wrong password
                    canCloseDialog(dialog,false);
                } else {
                    canCloseDialog(dialog,true);
                }
            }
        });
        // Cancel leaves the screen; setCancelable(false) below stops back or an outside touch from
        // dismissing the prompt, so this button is the way out.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Uses reflection to write the "mShowing" field declared on the dialog class's superclass. It
     * passes false after a wrong password so the dialog stays open, and true to let it close. If
     * the field lookup fails, the exception is only printed and nothing is changed.
     */
    private void canCloseDialog (DialogInterface dialogInterface, boolean close){
        try {
            Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialogInterface, close);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so that accounts added in the settings screen appear.
        requestData();
    }

    /**
     * Fetches the first page of up to 10 accounts; only code 1 updates the rows, and a null or
     * empty list shows the empty-state text.
     */
    private void requestData() {
        showProgressDialog("请求数据中...");
        Map<String,String> ps = new HashMap<>();
        ps.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        ps.put("userPassword", UserDataCache.getInstance().getMD5Password());
        ps.put("pageSize", "10");
        ps.put("page", "1");
        HttpRequest.getInstance().post("/api/card", ps, new HttpCallBackListener<RecomdSetActivity.FxBankInfo>() {
            @Override
            public void onBack(HttpResult<RecomdSetActivity.FxBankInfo> httpResult) {
                cancelProgressDialog();
                if (httpResult.code == 1){
                    List<RecomdSetActivity.FxBankInfo> list = (List) httpResult.data;
                    adapter.setList(list);
                    tvNoData.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void submitData(Double money,String bankId) {
        showProgressDialog("请求数据中...");
        Map<String,String> ps = new HashMap<>();
        ps.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        ps.put("userPassword", UserDataCache.getInstance().getMD5Password());
        // The amount is sent as a Double string, so 12.5 becomes "12.5" and 100 becomes "100.0".
        ps.put("money",String.valueOf(money));
        ps.put("bankCardId",bankId);
        HttpRequest.getInstance().post("/api/withdrawe/apply", ps, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> httpResult) {
                cancelProgressDialog();
                // The server message is shown whether or not the request succeeds; only code 1
                // closes the screen.
                ToastUtil.show(httpResult.msg);
                if (httpResult.code == 1){
                    finish();
                }
            }
        });
    }

    private class ListViewAdapter extends BaseAdapter<RecomdSetActivity.FxBankInfo> {

        /**
         * -1 means no row is selected, so no row shows the check mark until the user taps one.
         */
        private int selectedPosition = -1;

        public ListViewAdapter(Context context) {
            super(context);
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_account, null);
            }
            ImageView iv_bank_image = ViewHolder.getViewID(convertView, R.id.iv_bank_image);
            TextView tv_bankname = ViewHolder.getViewID(convertView, R.id.tv_bankname);
            TextView tv_account = ViewHolder.getViewID(convertView, R.id.tv_account);
            ImageView img_right = ViewHolder.getViewID(convertView,R.id.img_right);

            RecomdSetActivity.FxBankInfo fxBankInfo = list.get(position);

            // Only cardType "支付宝" gets the Alipay icon; every other type, including null, gets the
            // bank icon.
            if("支付宝".equals(fxBankInfo.cardType)) {
                iv_bank_image.setImageResource(R.drawable.ic_alipay_image);
            }
            else {
                iv_bank_image.setImageResource(R.drawable.ic_bank_image);
            }
            tv_account.setText(fxBankInfo.cardNo);
            tv_bankname.setText(fxBankInfo.cardPossessor);

            // Recycled rows hide the mark unless their position is the selected one, so a reused
            // view never keeps a stale check.
            if (selectedPosition == position){
                img_right.setImageResource(R.drawable.chose_02_active);
                img_right.setVisibility(View.VISIBLE);
            }else{
                img_right.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
