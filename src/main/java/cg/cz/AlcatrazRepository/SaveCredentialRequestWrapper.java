/*
 * Reads the credential-save request fields (login name, encrypted password, public key and its
 * thumbprint, target) from a JSON object; opt yields null for an absent key, while a non-string
 * value makes the String cast throw ClassCastException.
 */
package cg.cz.AlcatrazRepository;

import org.json.JSONObject;

public class SaveCredentialRequestWrapper {
	JSONObject obj=null;

	public SaveCredentialRequestWrapper(JSONObject obj) {
		super();
		this.obj = obj;
	}
	public String getLoginName() {
		return (String) obj.opt("loginName");
	}
	public String getEncryptedPassword() { return (String) obj.opt("encryptedPassword"); }
	public String getPublicKey() {
		return (String) obj.opt("publicKey");
	}
	public String getPublicKeyThumbprint() { return (String) obj.opt("publicKeyThumbprint"); }
	public String getTarget() { return (String) obj.opt("target"); }

	public String toString() {
		String result = obj.toString();
		return result;
	}
}
