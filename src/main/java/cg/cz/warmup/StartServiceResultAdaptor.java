/*
 * Wraps one result object and reads its Service name and its Code, which default to an empty
 * string and 0 when absent; the subclass reads the same obj field.
 */
package cg.cz.warmup;

import org.json.JSONObject;

public class StartServiceResultAdaptor {
	JSONObject obj;

	public StartServiceResultAdaptor(JSONObject obj) {
		this.obj = obj;
	}
	public String getService() {
		String result = obj.optString("Service");
		return result;
	}
	public int getCode() {
		int result = obj.optInt("Code");
		return result;
	}
}
