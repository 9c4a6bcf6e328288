/*
 * Read-only view of a user-scoped credential request: userId is read directly, while the key and
 * target fields come from an AlcatrasPasswordRequestWrapper built over the very same JSON object,
 * so both read identical data.
 */
package cg.cz.AlcatrazRepository;

import org.json.JSONObject;

public class AlcatrasUserPasswordRequestWrapper {
	JSONObject obj;
	AlcatrasPasswordRequestWrapper inner;

	public AlcatrasUserPasswordRequestWrapper(JSONObject obj) {
		this.obj = obj;
		inner = new AlcatrasPasswordRequestWrapper(obj);
	}
	public String getPublicKey() {
		String result = inner.getPublicKey();
		return result;
	}
	public String getUserId() {
		String result = (String)obj.opt("userId");
		return result;
	}
	public String getPublicKeyThumbprint() {
		String result = inner.getPublicKeyThumbprint();
		return result;
	}
	public String getTarget() {
		String result = inner.getTarget();
		return result;
	}

	@Override
	public String toString() {
		String result = obj.toString();
		return result;
	}
}
