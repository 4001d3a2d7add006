/*
 * Shows a labelled amount field that is edited in a dialog instead of in place. A click on the
 * view inflates an input layout into a non-cancelable AlertDialog and copies the label, hint and
 * current amount into it. The soft keyboard is toggled when the dialog shows and again when it is
 * dismissed. The confirm button parses the typed text into a BigDecimal and passes it to
 * setAmount, which renders it according to showRmb and useDot and swaps it with the hint.
 * getAmount and getAmountInteger read that rendered text back.
 */
package cn.calvebex.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apk.lib.widget.layout.RippleLinearLayout;

import cn.calvebex.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AmountEditText extends RelativeLayout {
	private TextView txtInputDetail, txtAmount, txtHint;
	/**
	 * useDot and showRmb only change how setAmount renders, and only from its next call.
	 */
	private boolean useDot;
	private boolean showRmb;
	private String rmb, rmbIcon;
	private TextChangeListener textChangeListener;

	public void setTextChangeListener(TextChangeListener textChangeListener) {
		this.textChangeListener = textChangeListener;
	}

	public AmountEditText(Context context) {
		this(context, null);
	}

	public AmountEditText(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.component_amount_edit_text, this, true);
		txtInputDetail = (TextView) findViewById(R.id.txtInputDetail);
		txtAmount = (TextView) findViewById(R.id.txtAmount);
		txtHint = (TextView) findViewById(R.id.txtHint);

		// The field starts empty, so the hint shows until setAmount gets a positive value.
		txtAmount.setVisibility(GONE);
		rmb = getResources().getString(R.string.rmb);
		rmbIcon = getResources().getString(R.string.rmb_icon);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_window, null);
				TextView txtInputTitle = (TextView) view.findViewById(R.id.txtInputTitle);
				txtInputTitle.setText(txtInputDetail.getText());
				TextView txtRmbIcon = (TextView) view.findViewById(R.id.txtRmbIcon);
				if (showRmb) {
					txtRmbIcon.setTextColor(getResources().getColor(R.color.primary_dark));
				} else {
					txtRmbIcon.setTextColor(getResources().getColor(R.color.white));
				}
				final EditText editText = (EditText) view.findViewById(R.id.editText);
				String amount = txtAmount.getText().toString();
				// When the text starts with the icon string, the first character is dropped so
				// that the dialog edits the bare number.
				if (amount.startsWith(getResources().getString(R.string.rmb_icon))) {
					editText.setText(amount.substring(1, amount.length()));
				} else {
					editText.setText(amount);
				}
				final RippleLinearLayout btnDone = (RippleLinearLayout) view.findViewById(R.id.btnDone);
				final RippleLinearLayout btnSuccess = (RippleLinearLayout) view.findViewById(R.id.btnSuccess);

				TextView txtSub = (TextView) view.findViewById(R.id.txtSub);
				txtSub.setText(txtHint.getText());
				final AlertDialog dia = new AlertDialog.Builder(getContext()).setView(view).create();
				dia.setCancelable(false);

				dia.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// 显示输入法
						InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});

				// both buttons dismiss the dialog, which is not cancelable
				dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						// This second toggle reverses the one made on show, so the keyboard is
						// hidden whichever button closes the dialog.
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				dia.show();

				// Runs after show so that the cursor sits at the end of the copied amount.
				editText.setSelection(editText.getText().length());

				btnDone.setOnRippleCompleteListener(new RippleLinearLayout.OnRippleCompleteListener() {
					@Override
					public void onComplete(RippleLinearLayout rippleView) {
						dia.dismiss();
					}
				});

				btnSuccess.setOnRippleCompleteListener(new RippleLinearLayout.OnRippleCompleteListener() {
					@Override
					public void onComplete(RippleLinearLayout rippleView) {
						dia.dismiss();
						String amount = editText.getText().toString();

						// Empty text becomes 0, which setAmount shows as the hint.
						if (!amount.equals("")) {
							BigDecimal decimal;
							try {
								decimal = new BigDecimal(amount);
							} catch (NumberFormatException e) {
								// a lone "." is no amount
								decimal = new BigDecimal(0);
							}
							setAmount(decimal);
						} else {
							setAmount(new BigDecimal(0));
						}
						if (textChangeListener != null) {
							// The listener gets the raw typed text, not the parsed value: a lone
							// "." is reported as "." while the view shows the hint.
							textChangeListener.textChange(amount);
						}

					}
				});
			}
		});
	}

	public void setAmount(BigDecimal decimal) {
		// Zero and negative values clear the amount text and show the hint instead. For 12.999,
		// showRmb fills the rmb format with "12.99", useDot alone gives "12.99", and neither flag
		// gives "12".
		if (decimal.doubleValue() > 0) {
			if (showRmb) {
				txtAmount.setText(String.format(rmb, decimal.setScale(2, RoundingMode.DOWN).toString()));
			} else {
				if (useDot) {
					txtAmount.setText(decimal.setScale(2, RoundingMode.DOWN).toString());
				} else {
					txtAmount.setText(decimal.intValue() + "");
				}
			}

			txtHint.setVisibility(GONE);
			txtAmount.setVisibility(VISIBLE);
		} else {
			txtHint.setVisibility(VISIBLE);
			txtAmount.setVisibility(GONE);
			txtAmount.setText("");
		}
	}

	public BigDecimal getAmount() {
		BigDecimal b;
		// Reads the rendered text back without the icon. setScale(2) with no rounding mode only
		// pads here, because setAmount writes at most two decimals.
		String a = txtAmount.getText().toString().replace(rmbIcon, "");
		if (a.equals("")) {
			b = new BigDecimal(0);
		} else {
			b = new BigDecimal(a);
		}
		return b.setScale(2);
	}

	public int getAmountInteger(boolean isScore) {
		BigDecimal amount = getAmount();
		// For 12.34, isScore gives 12; otherwise the result is the value in hundredths, 1234.
		return (isScore) ? amount.intValue() : amount.multiply(new BigDecimal(100)).intValue();
	}

	public void setUseDot(boolean use) {
		useDot = use;
	}

	public void setShowText(String text) {
		txtInputDetail.setText(text);
	}

	public void setHint(String text) {
		txtHint.setText(text);
	}

	public boolean isShowRmb() {
		return showRmb;
	}

	public void setShowRmb(boolean showRmb) {
		this.showRmb = showRmb;
	}

	public interface TextChangeListener {
		public void textChange(String text);
	}
}
