/*
 * Builds a gettargets reply as a JSON object holding a "targets" array, with one entry per
 * addTarget call, in call order.
 */
package cg.cz.AlcatrazRepository;

import java.time.LocalDateTime;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTargetsResponseBuilder {
	JSONObject obj = new JSONObject();

	public void addTarget(String credentialtarget, LocalDateTime created, LocalDateTime modified, String userName) {

		// The array is absent until the first call, so it is created here and then stored back
		// under "targets" at the end.
		JSONArray targets = obj.optJSONArray("targets");
		if (targets == null) {
			targets = new JSONArray();
		}

		JSONObject entry = new JSONObject();
		entry.put("target", credentialtarget);
		entry.put("created", created);
		if (modified != null) {
			entry.put("modified", modified);
		}
		entry.put("userName", userName);
		targets.put(entry);

		obj.put("targets", targets);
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
