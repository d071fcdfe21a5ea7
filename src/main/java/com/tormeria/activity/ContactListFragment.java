/*
 * Lists the phone's contacts from T9Service under letter headers. refresh runs on every resume and
 * whenever the tab is shown again. It checks READ_CONTACTS and sets the empty-state text. It
 * queries T9Service when its list is empty, then hands that list to the adapter. The adapter shows
 * a header by comparing each row's sortLetters with the row before, so the list must already be
 * grouped.
 */
package com.tormeria.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.BaseFragment;
import com.tormeria.R;
import com.tormeria.data.bean.ContactInfo;
import com.tormeria.service.T9Service;


/**
 * 通讯录: the phone's contacts as T9Service reads them, sorted by the first letter of their pinyin,
 * with a letter header over each group ("#" collects names that start with no letter). A tap
 * opens ContactDetailActivity.
 */
public class ContactListFragment extends BaseFragment {

    private ListView listView;
    private TextView emptyView;
    private ContactAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The BaseFragment context field is set here, before the adapter and the click listener
        // use it.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);
        listView = (ListView) view.findViewById(R.id.contactList);
        emptyView = (TextView) view.findViewById(R.id.contactEmpty);
        // The ListView shows emptyView whenever the adapter count is 0; refresh sets the text.
        listView.setEmptyView(emptyView);
        adapter = new ContactAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ContactDetailActivity.class);
                // Passes the whole ContactInfo as an extra, which requires ContactInfo to be
                // Serializable or Parcelable.
                intent.putExtra("contact", adapter.getItem(position));
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * MainActivity shows and hides its tabs, which does not resume them.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    private void refresh() {
        // Without the permission, the adapter keeps whatever it last held and only the empty text
        // changes.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            emptyView.setText("未获得读取联系人权限");
            return;
        }
        emptyView.setText("暂无联系人");
        // Queries only when the cached list is empty, so a phone with no contacts is queried again
        // on every refresh.
        if (T9Service.getInstance().getContactList().isEmpty()) {
            T9Service.getInstance().queryContact();
        }
        // T9Service keeps the list sorted by sortLetters, "#" last.
        adapter.setList(T9Service.getInstance().getContactList());
    }

    private class ContactAdapter extends BaseAdapter<ContactInfo> {

        ContactAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when none is recycled; the findViewById calls below run
                // on every bind.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
            }
            TextView letter = (TextView) convertView.findViewById(R.id.contactLetter);
            TextView name = (TextView) convertView.findViewById(R.id.contactName);
            TextView number = (TextView) convertView.findViewById(R.id.contactNumber);
            ContactInfo info = list.get(position);
            // The letter header shows only on the first contact of each group.
            boolean first = position == 0 || !info.sortLetters.equals(list.get(position - 1).sortLetters);
            letter.setVisibility(first ? View.VISIBLE : View.GONE);
            letter.setText(info.sortLetters);
            name.setText(info.name);
            // Shows the first entry of numberList, and falls back to phone when that list is
            // empty.
            number.setText(info.numberList.isEmpty() ? info.phone : info.numberList.get(0));
            return convertView;
        }
    }
}
