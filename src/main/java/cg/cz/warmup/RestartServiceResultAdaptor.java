package cg.cz.warmup;

import org.json.JSONObject;

public class RestartServiceResultAdaptor extends StartServiceResultAdaptor {

	public RestartServiceResultAdaptor(JSONObject obj) {
		super(obj);
	}
}
