/*
 * Adapts a restart result's JSON through GetStatusResultAdaptor alone, adding nothing of its own.
 */
package cg.cz.warmup;

import org.json.JSONObject;

public class RestartServiceResultAdaptor extends GetStatusResultAdaptor {

	public RestartServiceResultAdaptor(JSONObject obj) {
		super(obj);
	}
}
