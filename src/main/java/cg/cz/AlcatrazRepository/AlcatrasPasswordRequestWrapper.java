/*
 * Read-only view over a request JSON object that exposes its publicKey, publicKeyThumbprint and
 * target fields as strings.
 */
package cg.cz.AlcatrazRepository;

import org.json.JSONObject;

public class AlcatrasPasswordRequestWrapper {
	JSONObject obj;
	public AlcatrasPasswordRequestWrapper(JSONObject obj) { this.obj = obj; }
	public String getPublicKey() {
		// opt yields null when the key is absent, and a non-string value makes the cast throw
		// ClassCastException.
		String result = (String)obj.opt("publicKey");
		return result;
	}
	public String getPublicKeyThumbprint() {
		String result = (String)obj.opt("publicKeyThumbprint");
		return result;
	}
	public String getTarget() {
		String result = (String)obj.opt("target");
		return result;
	}

	@Override
	public String toString() {
		String result = obj.toString();
		return result;
	}
}
