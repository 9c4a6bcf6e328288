/*
 * Adds a Status reading to a service result object; a missing Status reads as an empty string.
 */
package cg.cz.warmup;

import org.json.JSONObject;

public class GetStatusResultAdaptor extends StartServiceResultAdaptor {

	public GetStatusResultAdaptor(JSONObject obj) {
		super(obj);
	}
	public String getStatus() {
		String result = obj.optString("Status");
		return result;
	}
}
