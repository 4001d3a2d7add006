/*
 * Stand-in for GridPasswordView (not served by any registry here): a row of six password cells fed
 * by one input. Each typed digit shows as a dot in the next cell; the sixth one finishes the input.
 */
package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's view, which reads its cell count and look from XML attributes, this stub
 * ignores the attributes it is given and always draws six bordered cells, each showing a dot per
 * typed digit.
 */
public class GridPasswordView extends FrameLayout {

	public interface OnPasswordChangedListener {
		void onTextChanged(String psw);

		void onInputFinish(String psw);
	}

	private static final int LENGTH = 6;
	private final TextView[] cells = new TextView[LENGTH];
	private EditText input;
	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context) {
		super(context);
		init(context);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
		input.setCursorVisible(false);
		input.setTextColor(Color.TRANSPARENT);
		input.setBackgroundColor(Color.TRANSPARENT);
		addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout row = new LinearLayout(context);
		GradientDrawable border = new GradientDrawable();
		border.setStroke(2, Color.GRAY);
		border.setColor(Color.WHITE);
		for (int i = 0; i < LENGTH; i++) {
			cells[i] = new TextView(context);
			cells[i].setGravity(Gravity.CENTER);
			cells[i].setTextColor(Color.BLACK);
			cells[i].setTextSize(20);
			cells[i].setBackgroundDrawable(border.getConstantState().newDrawable());
			row.addView(cells[i], new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		row.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				input.requestFocus();
			}
		});
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		input.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String psw = s.toString();
				for (int i = 0; i < LENGTH; i++) cells[i].setText(i < psw.length() ? "\u25CF" : "");
				if (listener != null) {
					listener.onTextChanged(psw);
					if (psw.length() == LENGTH) listener.onInputFinish(psw);
				}
			}
		});
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	public void clearPassword() {
		input.setText("");
	}
}
