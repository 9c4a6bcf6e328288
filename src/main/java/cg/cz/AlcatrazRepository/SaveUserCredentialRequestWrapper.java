/*
 * Wraps one JSON object twice: the shared credential fields are delegated to a
 * SaveCredentialRequestWrapper built on it, and only userId and authUserId are read here directly,
 * each returning null when absent.
 */
package cg.cz.AlcatrazRepository;

import org.json.JSONObject;

/**
 * SaveCredentialRequest rozšířený o:
 * 	userId:String,
 * 	authUserId:String
 * */

public class SaveUserCredentialRequestWrapper {
	
	private JSONObject obj;
	private SaveCredentialRequestWrapper inner;
	
	public SaveUserCredentialRequestWrapper(JSONObject obj) {
		super();
		this.obj = obj;
		// The inner wrapper gets this same object reference, so both views read identical data.
		inner = new SaveCredentialRequestWrapper(obj);
	}
	
	public String getLoginName(){
		return inner.getLoginName();
	}
	
	public String getEncryptedPassword(){
		return inner.getEncryptedPassword();
	}

	public String getPublicKey(){
		return inner.getPublicKey();
	}

	public String getPublicKeyThumbprint(){
		return inner.getPublicKeyThumbprint();
	}

	public String getTarget(){
		return inner.getTarget();
	}

	public String toString() {
		String result = obj.toString();
		return result;
	}
	
	public String getUserId() {
		String result = (String) obj.opt("userId");
		return result;
	}
	
	public String getAuthUserId () {
		String result = (String) obj.opt("authUserId");
		return result;
	}

}
