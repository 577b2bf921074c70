/*
 * Builds an AccountNotify from a Gson object's Account_ID and Notify members, stamped with the
 * current time.
 */
package kz.norvelor.services;

import com.google.gson.JsonObject;

import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.entities.AccountNotify;

class JsonNotificationParser {
	
	public static AccountNotify parseJson(JsonObject o) {
		String accountId = o.get("Account_ID").getAsString();
		String notify = o.get("Notify").getAsString();
		AccountNotify resultNotify = new AccountNotify(accountId, notify, DateUtil.now());
		
		// The action id is optional: a missing member or JSON null leaves it unset.
		if (o.has("NotifyControllerAction_ID") && !o.get("NotifyControllerAction_ID").isJsonNull())
			resultNotify.setNotifyControllerActionId(o.get("NotifyControllerAction_ID").getAsInt());
		
		return resultNotify;
	}
}
