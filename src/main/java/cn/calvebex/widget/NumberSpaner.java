/*
 * A quantity picker built from a minus button, an editable number field and a plus button, with
 * the current value kept in number. The buttons step number and rewrite the field through
 * setNumber. Typing in the field re-parses number without telling the listener. After every button
 * click the NumberChangeListener, if set, receives the current value.
 */
package cn.calvebex.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import apk.lib.widget.adapter.TextWatcherAdapter;
import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.R;

/**
 * 数量选择器
 */
public class NumberSpaner extends LinearLayout implements RippleRelativeLayout.OnRippleCompleteListener {
    private RippleRelativeLayout btnSub;
    private EditText txtNumber;
    private RippleRelativeLayout btnAdd;
    /**
     * Mirrors the field's text, and falls back to 0 whenever the text is empty or not an integer.
     */
    private int number;

    private NumberChangeListener numberChangeListener;

    public void setNumberChangeListener(NumberChangeListener numberChangeListener) {
        this.numberChangeListener = numberChangeListener;
    }

    public NumberSpaner(Context context) {
        this(context, null);
    }

    public NumberSpaner(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.component_number_spaner, this, true);
        btnSub = (RippleRelativeLayout) findViewById(R.id.btnSub);
        btnSub.setOnRippleCompleteListener(this);
        txtNumber = (EditText) findViewById(R.id.txtNumber);
        txtNumber.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Runs after every edit, including the setText in setNumber, which just
                    // re-parses the value it wrote; "-3" gives -3, while "" or "abc" give 0.
                    number = Integer.valueOf(txtNumber.getText().toString());
                } catch (NumberFormatException e) {
                    number = 0;
                }
            }
        });
        btnAdd = (RippleRelativeLayout) findViewById(R.id.btnAdd);
        btnAdd.setOnRippleCompleteListener(this);
        // The layout's starting text is not parsed, so number stays 0 until the field changes.
        number = 0;
    }

    /**
     * 设置数量
     */
    public void setNumber(int number) {
        this.number = number;
        txtNumber.setText(number + "");
    }

    /**
     * 获取数量
     */
    public int getNumber() {
        return this.number;
    }

    @Override
    public void onComplete(RippleRelativeLayout view) {
        switch (view.getId()) {
            case R.id.btnSub:
                // Minus stops at 0: from 1 a click gives 0, and from 0 nothing changes.
                if (number > 0) {
                    setNumber(--number);
                }
                break;
            case R.id.btnAdd:
                setNumber(++number);
                break;
            default:
                break;
        }
        // Fires for every click, even when minus is ignored at 0, so the listener can get the same
        // value twice.
        if (numberChangeListener != null) {
            numberChangeListener.numberChanger(number);
        }
    }

    /**
     * 加减变化回调
     */
    public interface NumberChangeListener {
        void numberChanger(int number);
    }
}
