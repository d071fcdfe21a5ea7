/*
 * Shows one contact passed in as a serialized ContactInfo. The screen displays its avatar when one
 * exists and its name as the toolbar title. Each phone number gets a row with that number's
 * location and a call button. Tapping the button dials the row's number through
 * LinphoneHelper.call.
 */
package com.tormeria.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.data.bean.ContactInfo;
import com.tormeria.util.PhoneLocalUtil;

public class ContactDetailActivity extends BaseActivity {

    private ImageView avatarIV;
    private ListView listView;

    private ContactInfo contactInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);

        avatarIV = (ImageView) findViewById(R.id.avatarIV);
        listView = (ListView) findViewById(R.id.listView);
        listView.setFocusable(false);

        // The caller must supply the "contact" extra; its numberList becomes the rows below.
        contactInfo = (ContactInfo) getIntent().getSerializableExtra("contact");
        Bitmap bitmap = contactInfo.getAvator(context);
        // With no avatar, the ImageView keeps whatever the layout gives it.
        if (bitmap != null) {
            avatarIV.setImageBitmap(bitmap);
        }
        setToolbarTitle(contactInfo.name);

        ContactPhoneAdapter adapter = new ContactPhoneAdapter(context);
        adapter.setList(contactInfo.numberList);
        listView.setAdapter(adapter);
    }

    /**
     * Binds each phone string to a row; item storage and getItem come from
     * com.tormeria.BaseAdapter through setList.
     */
    public class ContactPhoneAdapter extends BaseAdapter<String> {
        public ContactPhoneAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder is created only for freshly inflated rows and kept in the tag, so
            // recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_detail, null);
                convertView.setTag(new ViewHolder(convertView));
            }

            initializeViews(getItem(position), (ViewHolder) convertView.getTag());

            return convertView;
        }

        /**
         * The click listener is rebound on every bind, so a recycled row dials its current number
         * rather than the one it first showed. phone is final so the listener can capture it. The
         * number is passed as both the second and third arguments, whereas the dial screen passes
         * null as the third.
         */
        private void initializeViews(final String phone, ContactPhoneAdapter.ViewHolder holder) {
            holder.phone.setText(phone);
            // The location text is looked up again each time a row is bound.
            holder.location.setText(PhoneLocalUtil.getInstance().queryVestIn(phone));
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinphoneHelper.call(listView, phone, phone);
                }
            });
        }

        protected class ViewHolder {
            private TextView phone;
            private TextView location;
            private ImageView call;

            public ViewHolder(View view) {
                this.phone = (TextView) view.findViewById(R.id.phone);
                this.location = (TextView) view.findViewById(R.id.location);
                this.call = (ImageView) view.findViewById(R.id.call);
            }
        }
    }
}
