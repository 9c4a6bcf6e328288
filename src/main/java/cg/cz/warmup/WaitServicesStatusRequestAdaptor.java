/*
 * Reads an optional Timeout from a request object, returning null when it is absent or cannot be
 * read as a number.
 */
package cg.cz.warmup;

import org.json.JSONObject;

public class WaitServicesStatusRequestAdaptor {
	JSONObject obj;

	public WaitServicesStatusRequestAdaptor(JSONObject obj) {
		this.obj = obj;
	}
	public Integer getTimeout() {
		Integer result = obj.optIntegerObject("Timeout", null);
		return result;
	}
}
