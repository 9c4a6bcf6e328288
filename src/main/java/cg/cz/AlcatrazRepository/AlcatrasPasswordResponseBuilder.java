/*
 * Collects encryptedPassword and login into one JSON object; getObject hands out that same live
 * object, so later setter calls still change it.
 */
package cg.cz.AlcatrazRepository;

import org.json.JSONObject;

public class AlcatrasPasswordResponseBuilder {
	JSONObject obj = new JSONObject();

	public void setEncryptedPassword(String value) {
		obj.put("encryptedPassword", value);
	}
	public void setLogin(String value) {
		obj.put("login", value);
	}
	public JSONObject getObject() {
		return obj;
	}
	@Override
	public String toString() {
		String result = obj.toString();
		return result;
	}
}
