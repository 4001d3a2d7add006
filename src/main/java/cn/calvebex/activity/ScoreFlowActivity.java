/*
 * Fills in the hooks of VirtualCurrencyFlowActivity for the account 茶豆 detail list: the page
 * title, the request key "account_score_detail", a false yen flag, and an empty-state page with a
 * large grey icon and a short message.
 */
package cn.calvebex.activity;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.calvebex.R;
import cn.calvebex.page.ErrorPage;

import com.joanzapata.iconify.widget.IconTextView;

public class ScoreFlowActivity extends VirtualCurrencyFlowActivity {

	@Override
	protected void initNoResultPage(ViewGroup lytErrorPage) {

		// The page is built from both the group handed in and this activity's own lytErrorPage
		// field.
		ErrorPage page = new ErrorPage(this, lytErrorPage, this.lytErrorPage);
		IconTextView icon = page.getErrorIcon();
		icon.setText(getString(R.string.md_mood_bad));
		icon.setTextColor(this.getResourceColorById(R.color.grey_300));
		icon.setTextSize(100f);
		TextView txtOperation = page.getErrorTxt();
		txtOperation.setText("尚无茶豆记录");
		txtOperation.setTextColor(this.getResourceColorById(R.color.grey_400));
		txtOperation.setTextSize(16f);
	}

	@Override
	protected String getPageTitle() {
		return "账户茶豆明细";
	}
	
	@Override
	protected String getRequestUrl() {
		// This is a key rather than a full URL; the base class is what turns it into a request.
		return "account_score_detail";
	}

	@Override
	public boolean getIsYen() {
		// Returning false tells the base class these amounts are not yen.
		return false;
	}
}
