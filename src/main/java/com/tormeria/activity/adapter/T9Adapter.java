/*
 * assignment flattens contacts into rows, one per number, and works out each name's keypad digits
 * once. The Filter scans those rows off the UI thread and publishes its matches through setList.
 * The full set in all and the shown list are separate: assignment alone changes nothing on screen
 * until the next filter runs. Empty input shows no rows.
 */
package com.tormeria.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.data.bean.ContactInfo;
import com.tormeria.util.PinyinLetterHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * T9 matches for the dial pad: one row per contact number. A row matches the typed digits when
 * its number contains them, or when the keypad digits of the name's pinyin (whole, or initials
 * only) contain them; for "张三" both "94264726" (ZHANGSAN) and "97" (ZS) match.
 */
public class T9Adapter extends BaseAdapter<T9Adapter.Row> implements Filterable {

    /**
     * Maps each letter to its keypad digit by index c - 'A'; for example 'A' (0) gives '2', 'S'
     * (18) gives '7' and 'Z' (25) gives '9'.
     */
    private static final String KEYS = "22233344455566677778889999";

    /**
     * Holds every row; the inherited list holds only the current matches.
     */
    private List<Row> all = new ArrayList<>();
    private Filter filter;

    static class Row {
        String name;
        String number;
        String fullKey;
        String initialsKey;
    }

    public T9Adapter(Context context) {
        super(context);
    }

    public void assignment(List<ContactInfo> contacts) {
        List<Row> rows = new ArrayList<>();
        for (ContactInfo contact : contacts) {
            List<String> numbers = contact.numberList;
            // A contact with no numbers still gets one row, built from its phone field.
            if (numbers.isEmpty()) {
                numbers = new ArrayList<>();
                numbers.add(contact.phone);
            }
            String fullKey = toKeys(PinyinLetterHelper.getPinyinAllLetter(contact.name));
            String initialsKey = toKeys(PinyinLetterHelper.getFirstLeterAll(contact.name));
            for (String number : numbers) {
                Row row = new Row();
                row.name = contact.name;
                row.number = number;
                row.fullKey = fullKey;
                row.initialsKey = initialsKey;
                rows.add(row);
            }
        }
        all = rows;
    }

    private static String toKeys(String letters) {
        StringBuilder keys = new StringBuilder();
        // Letters are upper-cased and mapped, digits pass through, and everything else is dropped;
        // for example "Zhang San" becomes "94264726".
        for (char c : letters.toUpperCase().toCharArray()) {
            if (c >= 'A' && c <= 'Z') {
                keys.append(KEYS.charAt(c - 'A'));
            } else if (c >= '0' && c <= '9') {
                keys.append(c);
            }
        }
        return keys.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_t9, parent, false);
        }
        Row row = list.get(position);
        ((TextView) convertView.findViewById(R.id.TvName)).setText(row.name);
        ((TextView) convertView.findViewById(R.id.TvNumAddr)).setText(row.number);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // A null constraint counts as empty, which yields no matches.
                    String digits = constraint == null ? "" : constraint.toString();
                    List<Row> matches = new ArrayList<>();
                    if (digits.length() > 0) {
                        for (Row row : all) {
                            // The number test guards against null; the key strings always come
                            // from toKeys.
                            if ((row.number != null && row.number.contains(digits))
                                    || row.fullKey.contains(digits) || row.initialsKey.contains(digits)) {
                                matches.add(row);
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread and replaces the shown rows with the matches, which
                    // also notifies the list.
                    setList((List<Row>) results.values);
                }
            };
        }
        return filter;
    }
}
