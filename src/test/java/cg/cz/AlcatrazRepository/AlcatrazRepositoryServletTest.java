/*
 * Exercises the credential repository end to end over HTTP: each call posts JSON to
 * /alcatraz/<operation> with user and database headers, and the tests check what later loads,
 * listings and direct table queries see. Random user, database and target names keep runs apart,
 * and the targets of both fixed users are deleted once after all tests. Every call must answer 200
 * with a JSON content type.
 */
package cg.cz.AlcatrazRepository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cg.cz.WebAppServer;
import cg.cz.support.ServletHelper;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class AlcatrazRepositoryServletTest {
	static final String USER_ID = "user-" + UUID.randomUUID();
	static final String OTHER_USER_ID = "other-" + UUID.randomUUID();
	static final String DBID = UUID.randomUUID().toString();
	/**
	 * The public key is the Base64 of a random UUID's text, fixed for the whole run, so every
	 * credential saved here shares one key and one thumbprint.
	 */
	static final String PUBLIC_KEY = Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));

	static JSONObject call(String operation, JSONObject input) throws Exception {
		return call(operation, input, DBID);
	}

	static JSONObject call(String operation, JSONObject input, String dbid) throws Exception {
		HttpResponse<String> response = WebAppServer.send("/alcatraz/" + operation, input.toString(), "Content-Type", "application/json",
				"X-CGM-USERID", USER_ID, "X-CGM-AUTHUSERID", "auth-" + USER_ID, "X-CGM-DBID", dbid.replace("-", ""));
		assertEquals(200, response.statusCode());
		assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
		return new JSONObject(response.body());
	}

	static JSONObject credential(String target, String loginName) {
		// The password is derived from the login name, so a loaded credential shows which save it
		// came from: login second gives secret-second.
		return new JSONObject().put("target", target).put("publicKey", PUBLIC_KEY).put("loginName", loginName).put("encryptedPassword", "secret-" + loginName);
	}

	static JSONObject targets(String userId) {
		return new JSONObject().put("publicKey", PUBLIC_KEY).put("userId", userId);
	}

	@AfterAll
	static void deleteTargets() throws Exception {
		call("deletetargets", targets(USER_ID));
		call("deletetargets", targets(OTHER_USER_ID));
	}

	@Test
	void savecredentialStoresAndUpdatesByKeyOrThumbprint() throws Exception {
		String target = "save-" + UUID.randomUUID();
		call("savecredential", credential(target, "first"));
		// The thumbprint is worked out from the key the first save sent, so the second save can
		// name the credential by thumbprint alone while its publicKey field holds a throwaway
		// value.
		String thumbprint = ServletHelper.calculateOrObtainPublicKeyThumbPrint(PUBLIC_KEY, null);
		call("savecredential", credential(target, "second").put("publicKeyThumbprint", thumbprint).put("publicKey", "not used"));

		JSONObject loaded = call("loadcredential", new JSONObject().put("target", target).put("publicKeyThumbprint", thumbprint));
		assertEquals("second", loaded.getString("login"));
		assertEquals("secret-second", loaded.getString("encryptedPassword"));
		// After an update, the listing entry for the target carries a modified stamp, unlike a
		// fresh save.
		assertTrue(call("gettargets", targets(USER_ID)).getJSONArray("targets").toList().stream()
				.anyMatch(entry -> target.equals(((Map<?,?>) entry).get("target")) && ((Map<?,?>) entry).containsKey("modified")));
		try (Connection con = ServletHelper.getDataSource().getConnection();
				PreparedStatement statement = con.prepareStatement("SELECT dbid FROM servercore.alcatrazcredential WHERE credentialtarget=?")) {
			statement.setString(1, target);
			ResultSet resultSet = statement.executeQuery();
			assertTrue(resultSet.next());
			// getObject must give a java.util.UUID equal to DBID, so the dashless header value was
			// stored as a UUID.
			assertEquals(UUID.fromString(DBID), resultSet.getObject(1));
		}

		// saved again from another database, the credential takes the new password
		call("savecredential", credential(target, "third"), UUID.randomUUID().toString());
		assertEquals("secret-third", call("loadcredential", new JSONObject().put("target", target).put("publicKey", PUBLIC_KEY)).getString("encryptedPassword"));
	}

	@Test
	void loadcredentialOfATargetNeverSavedIsEmpty() throws Exception {
		assertTrue(call("loadcredential", new JSONObject().put("target", "never-" + UUID.randomUUID()).put("publicKey", PUBLIC_KEY)).isEmpty());
	}

	@Test
	void deletecredentialRemovesIt() throws Exception {
		String target = "delete-" + UUID.randomUUID();
		call("savecredential", credential(target, "deleted"));
		call("deletecredential", new JSONObject().put("target", target).put("publicKey", PUBLIC_KEY));
		assertTrue(call("loadcredential", new JSONObject().put("target", target).put("publicKey", PUBLIC_KEY)).isEmpty());
	}

	@Test
	void gettargetsListsTheSavedTargetsOfTheUser() throws Exception {
		String userId = "targets-" + UUID.randomUUID();
		String target = "target-" + UUID.randomUUID();
		call("savecredentialuser", credential(target, "listed").put("userId", userId));
		JSONArray targets = call("gettargets", targets(userId)).getJSONArray("targets");
		// The targets are deleted before the assertions, so a failing assertion still leaves no
		// rows behind.
		call("deletetargets", targets(userId));

		assertEquals(1, targets.length());
		assertEquals(target, targets.getJSONObject(0).getString("target"));
		assertEquals("listed", targets.getJSONObject(0).getString("userName"));
		assertTrue(targets.getJSONObject(0).has("created"));
		// A target saved once has a created stamp but no modified one.
		assertFalse(targets.getJSONObject(0).has("modified"));
	}

	@Test
	void deletetargetsRemovesAllTargetsOfTheUser() throws Exception {
		String userId = "deletetargets-" + UUID.randomUUID();
		// The fixed target names a and b can't clash with other tests, because they belong to a
		// user id made just for this test.
		call("savecredentialuser", credential("a", "a").put("userId", userId));
		call("savecredentialuser", credential("b", "b").put("userId", userId));
		call("deletetargets", targets(userId));
		assertTrue(call("gettargets", targets(userId)).isEmpty());
	}

	@Test
	void savecredentialuserStoresForTheNamedUser() throws Exception {
		String target = "user-" + UUID.randomUUID();
		call("savecredentialuser", credential(target, "named").put("userId", OTHER_USER_ID).put("authUserId", "auth"));
		JSONArray targets = call("gettargets", targets(OTHER_USER_ID)).getJSONArray("targets");
		assertEquals(target, targets.getJSONObject(0).getString("target"));
		// The credential belongs to OTHER_USER_ID, while loadcredential answers for the header
		// user, so nothing is found.
		assertTrue(call("loadcredential", new JSONObject().put("target", target).put("publicKey", PUBLIC_KEY)).isEmpty());
	}

	@Test
	void loadcredentialuserLoadsTheCredentialOfTheNamedUser() throws Exception {
		String target = "load-" + UUID.randomUUID();
		call("savecredential", credential(target, "mine"));
		JSONObject loaded = call("loadcredentialuser", new JSONObject().put("target", target).put("publicKey", PUBLIC_KEY).put("userId", USER_ID));
		assertEquals("mine", loaded.getString("login"));
		// The same target asked for under another user id finds nothing, so the lookup is scoped
		// by the named user.
		assertTrue(call("loadcredentialuser", new JSONObject().put("target", target).put("publicKey", PUBLIC_KEY).put("userId", OTHER_USER_ID)).isEmpty());
	}
}
