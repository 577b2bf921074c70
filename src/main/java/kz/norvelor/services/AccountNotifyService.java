/*
 * Applies one account-notification command given as a parameter array, where index 1 holds the
 * account id and index 2 the text. Non-blank text is upserted through the repository with the
 * current time; blank or missing text deletes the account's notification, and index 0 is not read.
 */
package kz.norvelor.services;

import android.text.TextUtils;
import android.util.Log;

import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.db.AccountNotifyRepository;
import kz.norvelor.entities.AccountNotify;

class AccountNotifyService {
	
	public static void process(String[] params){
		if(params.length >= 3){
			try{
				AccountNotify accountNotify = extractAccountNotify(params);
				
				if(TextUtils.isEmpty(accountNotify.getNotify().trim())) {
					AccountNotifyRepository.delete(params[1]);
				} else {
					AccountNotifyRepository.upsertAccountNotify(accountNotify);
				}
			}catch(Exception ex){
				Log.e("NORVELOR", ex.toString());
			}
			
		}else if(params.length >= 2){
			AccountNotifyRepository.delete(params[1]);
		}
	}
	
	private static AccountNotify extractAccountNotify(String[] params){
		String accountId;
		String notify = "";
		if(StringUtil.isNullOrWhiteSpace(params[1])){
			// A blank id is replaced by "-1" for the upsert only; both delete paths use params[1]
			// as given.
			accountId = "-1";
		}else{
			accountId = params[1];
		}
		if(params.length > 2 && (!StringUtil.isNullOrWhiteSpace(params[2]))){
			notify = params[2];
		}
		return new AccountNotify(accountId, notify, DateUtil.now());
	}
}
