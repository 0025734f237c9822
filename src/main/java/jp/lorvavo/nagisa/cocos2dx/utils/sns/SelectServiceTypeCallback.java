/*
 * Receives the ServiceType_ flag of the service picked in the selection dialog.
 */
package jp.lorvavo.nagisa.cocos2dx.utils.sns;

public interface SelectServiceTypeCallback {

	public void select(int type);

}
