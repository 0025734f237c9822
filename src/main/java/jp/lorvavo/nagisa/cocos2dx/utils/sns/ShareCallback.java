/*
 * Reports whether an authorize step or a post step succeeded or failed.
 */
package jp.lorvavo.nagisa.cocos2dx.utils.sns;

public interface ShareCallback {

	public void succeed();
	public void failed();
}
