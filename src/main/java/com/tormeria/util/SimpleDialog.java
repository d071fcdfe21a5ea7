/*
 * Dialog whose layout id is given at construction and inflated in onCreate, with helpers that set
 * text and click listeners on its views by id.
 */
package com.tormeria.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tormeria.R;

/**
 * 简单弹出窗口
 *
 */
public final class SimpleDialog extends Dialog {
	private int contentView;

	public SimpleDialog(Context context, int contentView) {
		// Uses the app's SimpleDialog style when no style is passed.
		super(context, R.style.SimpleDialog);
		this.contentView = contentView;
	}
	
	public SimpleDialog(Context context, int dialogStyle, int contentView) {
		super(context, dialogStyle);
		this.contentView = contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
	}
	
	/**
	 * The view helpers look views up in the inflated layout, so they work only after onCreate has
	 * run; a wrong id or view type fails with an exception.
	 */
	public final void setText(int id, String text) {
		TextView tv = (TextView) findViewById(id);
		tv.setText(text);
	}
	
	public final void setText(int id, int resText) {
		TextView tv = (TextView) findViewById(id);
		tv.setText(resText);
	}
	
	public final void addListener(int[] ids, View.OnClickListener l) {
		for (int id : ids) {
			findViewById(id).setOnClickListener(l);
		}
	}
	
	public final void addListener(int id,  View.OnClickListener l) {
		findViewById(id).setOnClickListener(l);
	}
	
	public final void setButtonText(int id, int stringResId) {
		Button button = (Button) findViewById(id);
		button.setText(stringResId);
	}
}
