/*
 * A plain holder for one view action: the action kind, its target string and extra parameters,
 * with no logic of its own.
 */
package cn.calvebex.application;

/**
 * 视图动作：横幅和公告点击后要做的事，由ActionsListener执行
 */
public class ViewAction {

	/** 网址，或LOCATION_ACTIVITY时的Activity类名 */
	private String actionIntent;
	private Actions actionName;
	/** 附加参数，形如k=v&amp;k=v */
	private String extarParams;

	public String getActionIntent() {
		return actionIntent;
	}

	public void setActionIntent(String actionIntent) {
		this.actionIntent = actionIntent;
	}

	public Actions getActionName() {
		return actionName;
	}

	public void setActionName(Actions actionName) {
		this.actionName = actionName;
	}

	public String getExtarParams() {
		return extarParams;
	}

	public void setExtarParams(String extarParams) {
		this.extarParams = extarParams;
	}
}
