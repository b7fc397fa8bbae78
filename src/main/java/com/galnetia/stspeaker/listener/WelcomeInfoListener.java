package com.galnetia.stspeaker.listener;

/**
 * Welcome screen: name checkbox toggle, then the next-step action.
 */
public interface WelcomeInfoListener {

	/**
	 * 名字框
	 * @param flag
	 */
	public void onCheckBox(boolean flag);
	
	/**
	 * 下一步
	 */
	public void onWelcomeInfoFinished();
	
}
