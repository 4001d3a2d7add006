/*
 * Enum of three selectable actions; each constant's toString returns its display name.
 */
package cn.calvebex.application;

/**
 * 可选操作及其显示名称
 * 
 *
 */
public enum Actions {
	LOCAL_WEB_BROWSER {
		@Override
		public String toString() {
			return "打开内置浏览器";
		}
	},
	SYSTEM_WEB_BROWSER {
		@Override
		public String toString() {
			return "打开系统浏览器";
		}
	},
	LOCATION_ACTIVITY {
		@Override
		public String toString() {
			return "打开本地会话";
		}
	}
	;
	
	/**
	 * Linear scan by ordinal; an out-of-range value such as 3 or -1 matches nothing and returns
	 * null.
	 */
	public static final Actions getActions(int ordinal){

		Actions act = null;
		for(Actions a:values()){
			if(a.ordinal()==ordinal){
				act = a;
				break;
			}
		}
		return act;
	}
}
