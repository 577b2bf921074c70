/*
 * Public-field record pairing a controller and account id with notification text.
 */
package kz.norvelor.entities;

@SuppressWarnings("unused")
public class AccountNotifyData {

	public int Controller_ID;
	public int Account_ID;
    public String Notify;

}
