/*
 * Runs the search screen: two tag clouds, one of hot keywords loaded from the server and one of
 * locally saved past queries. Tapping any tag or pressing the search button starts ItemsActivity
 * with the text in the "q" extra. History is kept as a single comma-joined string under TBK_Q_KEY.
 * Each new non-blank query is appended to it, and the clear button wipes it.
 */
package com.tormeria.activity.tbk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.PrefersUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity {


    /**
     * Preference key for the comma-separated history, for example "shoes,bag".
     */
    private static final String TBK_Q_KEY = "tbk_q";
    /**
     * Holds the server's hot keywords and is filled by requestHotKeyWord, while flowLayoutLocal
     * holds the saved history.
     */
    private TagFlowLayout mFlowLayout;

    private TagFlowLayout flowLayoutLocal;


    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbk_search);
        setToolbarTitle(null);
        mFlowLayout = (TagFlowLayout) findViewById(R.id.flowLayout);
        flowLayoutLocal = (TagFlowLayout) findViewById(R.id.flowLayoutLocal);


        String history = PrefersUtil.getSingle().getStrValue(TBK_Q_KEY);
        // With no stored history the local layout gets no adapter at all, so no history tags
        // appear.
        if (!TextUtils.isEmpty(history)) {
            String[] queries = history.split(",");
            flowLayoutLocal.setAdapter(new TagAdapter<String>(queries) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    // The tag is inflated against mFlowLayout with attach set to false only to get
                    // layout params; the flow layout adds the returned view itself.
                    TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_textview, mFlowLayout, false);
                    tv.setText(s);
                    return tv;
                }
            });
        }

        flowLayoutLocal.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The text is read from whichever adapter is current, so the tap follows history
                // rebuilt after a search or a clear.
                String value = String.valueOf(flowLayoutLocal.getAdapter().getItem(position));
                Intent intent = new Intent(context, ItemsActivity.class);
                intent.putExtra("q", value);
                startActivity(intent);
                return true;
            }
        });


        findViewById(R.id.clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty string makes the next onCreate skip the history adapter, and the
                // empty-list adapter removes the tags now.
                PrefersUtil.getSingle().setValue(TBK_Q_KEY, "");
                flowLayoutLocal.setAdapter(new TagAdapter<String>(new ArrayList<String>()) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_textview, mFlowLayout, false);
                        tv.setText(s);
                        return tv;
                    }
                });
            }
        });
        searchInput = (EditText) findViewById(R.id.search_input);
        requestHotKeyWord();
        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search starts even for empty input; only the saving step below is guarded.
                String q = searchInput.getText().toString();
                Intent intent = new Intent(context, ItemsActivity.class);
                intent.putExtra("q", q);
                startActivity(intent);

                // Whitespace-only queries are not saved, but the untrimmed text is what gets
                // compared and stored, so " a" and "a" count as different entries.
                if (!TextUtils.isEmpty(q.trim())) {
                    String history = PrefersUtil.getSingle().getStrValue(TBK_Q_KEY);
                    if (!TextUtils.isEmpty(history)) {
                        String[] queries = history.split(",");
                        for (String saved : queries) {
                            // An exact duplicate returns early and leaves the history and tags
                            // unchanged; ItemsActivity has already been started above.
                            if (q.equals(saved)) {
                                return;
                            }
                        }
                        // Example: history "a,b" and query "c" give "a,b,c", and the tags are
                        // rebuilt in that order, oldest first.
                        history = history + "," + q;
                    } else {
                        history = q;
                    }
                    PrefersUtil.getSingle().setValue(TBK_Q_KEY, history);
                    String[] queries = history.split(",");
                    flowLayoutLocal.setAdapter(new TagAdapter<String>(queries) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_textview, mFlowLayout, false);
                            tv.setText(s);
                            return tv;
                        }
                    });
                }
            }
        });
        // Hot-keyword tags behave like history tags: the tag text is passed as "q" to
        // ItemsActivity.
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                String value = String.valueOf(mFlowLayout.getAdapter().getItem(position));
                Intent intent = new Intent(context, ItemsActivity.class);
                intent.putExtra("q", value);
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Posts an empty map and treats the data as a list of strings. On any code other than 1,
     * mFlowLayout keeps no adapter and shows nothing.
     */
    private void requestHotKeyWord() {
        Map<String, String> map = new HashMap<>();
        String url = "/tbk/hotSearchWord";
        HttpUtils.post(url, map, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult httpResult) {
                if (httpResult.code == 1) {
                    List<String> list = (List) httpResult.data;
                    mFlowLayout.setAdapter(new TagAdapter<String>(list) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_textview, mFlowLayout, false);
                            tv.setText(s);
                            return tv;
                        }
                    });
                }
            }
        });
    }


}
