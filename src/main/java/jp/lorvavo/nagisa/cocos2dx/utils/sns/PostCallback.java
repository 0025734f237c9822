/*
 * Carries the post dialog's result: the edited text, or a cancel.
 */
package jp.lorvavo.nagisa.cocos2dx.utils.sns;

public interface PostCallback {

	public void cancel();

	public void post(String text);

}
