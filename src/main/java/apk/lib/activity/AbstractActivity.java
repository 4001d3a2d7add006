/*
 * Base activity that, once super.onCreate has run, locks portrait orientation, creates a logger
 * named after the concrete subclass, reads the caller's name and flag from intent extras, and
 * records a start time. Both startActivity and startActivityForResult pass the outgoing intent
 * through setRelation before handing it to the framework. Static helpers launch an activity with
 * the default slide animation pair. Protected helpers wrap resource lookups, fragment replacement
 * and view lookup with an unchecked cast to whatever type the caller assigns to.
 */
package apk.lib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import apk.lib.R;
import apk.lib.utils.Logger;

@SuppressLint("NewApi")
public abstract class AbstractActivity extends AppCompatActivity {

	public final static String KEY_PREVIOUS_ACTIVITY = "key_previous_activity";
	public final static String KEY_PREVIOUS_ACTIVITY_FLAG = "key_previous_activity_flag";
	private boolean isAccessLoger;
	private long startLong;
	private String previousName;
	private String previousFlag;
	protected Logger logger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger = Logger.getLogger(this.getClass());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//锁定竖屏
		// Needs getIntent(), so it runs after super.onCreate; when the extras are absent,
		// previousName and previousFlag stay null.
		tryGetterPreviousInfo();
		isAccessLoger = true;
		startLong = System.currentTimeMillis();
	}

	private void tryGetterPreviousInfo() {
		if (getIntent() != null) {
			previousName = getIntent().getStringExtra(KEY_PREVIOUS_ACTIVITY);
			previousFlag = getIntent().getStringExtra(KEY_PREVIOUS_ACTIVITY_FLAG);
		}
	}

	private String getPreviousName() {
		return previousName;
	}

	private String getPreviousFlag() {
		return previousFlag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds a new object on each call: source is passed as the enter animation and target as the
	 * exit animation to overridePendingTransition.
	 */
	public static ActivityJumpAnim getDefulatJumpAnim() {
		ActivityJumpAnim anim = new ActivityJumpAnim();
		anim.source = R.anim.slide_right_in;
		anim.target = R.anim.slide_alpha_out;
		return anim;
	}

	/**
	 * overridePendingTransition is called right after startActivity so the default animations
	 * apply to this launch rather than the next one.
	 */
	public static final void fastStartActivity(Activity previous, Class<?> newActivity) {
		Intent intent = new Intent(previous, newActivity);
		previous.startActivity(intent);
		ActivityJumpAnim anim = AbstractActivity.getDefulatJumpAnim();
		previous.overridePendingTransition(anim.source, anim.target);
	}

	public static class ActivityJumpAnim {
		public int source;
		public int target;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		setRelation(intent);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivity(Intent intent) {
		setRelation(intent);
		super.startActivity(intent);
	}

	private void setRelation(Intent intent) {
	}

	protected Drawable getResourceDrawable(int id) {
		return getResources().getDrawable(id);
	}

	@SuppressWarnings("deprecation")
	protected int getResourceColorById(int id) {
		return getResources().getColor(id);
	}

	protected String getResourceString(int resourceid) {
		return getResources().getString(resourceid);
	}

	/**
	 * replace removes whatever fragment is already in the contentId container before adding this
	 * one. commit() schedules the change, so the new fragment is not attached at the moment this
	 * returns.
	 */
	protected void supportChangeFragment(FragmentManager fragmentManger,
			Fragment fragment, int contentId) {
		FragmentTransaction tran = fragmentManger.beginTransaction();
		tran.replace(contentId, fragment);
		tran.commit();
	}

	@SuppressWarnings("unchecked")
	protected <T> T findViewObject(int id) {
		return (T) findViewById(id);
	}

	@SuppressWarnings("unchecked")
	protected <T> T findViewObject(View root, int id) {
		return (T) root.findViewById(id);
	}

}
