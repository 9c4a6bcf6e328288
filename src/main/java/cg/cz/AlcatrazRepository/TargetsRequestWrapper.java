/*
 * Reads publicKey, publicKeyThumbprint and userId from a targets request JSON object, returning
 * null for an absent key; toString returns the whole JSON text.
 */
package cg.cz.AlcatrazRepository;

import org.json.JSONObject;

public class TargetsRequestWrapper {
	JSONObject obj;
	
	public TargetsRequestWrapper(JSONObject obj) {
		super();
		this.obj = obj;
	}
	public String getPublicKey() {
		String result = (String) obj.opt("publicKey");
		return result;
	}
	public String getPublicKeyThumbprint() { 
		String result = (String) obj.opt("publicKeyThumbprint");
		return result;
	}
	public String getUserId() { 
		String result = (String) obj.opt("userId");
		return result;
	}
	public String toString() {
		String result = obj.toString();
		return result;
	}
}
