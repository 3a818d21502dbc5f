/*
 * Lets a closed Room bring the login window back and re-enable Connect.
 */
package client;

/**
 * What a Room calls when it closes, to bring the login window back.
 */
public interface LoginCallBack {
	void roomClosed();
}
