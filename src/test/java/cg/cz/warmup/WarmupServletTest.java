/*
 * Tests the warmup endpoint against stub services whose states live in one file each: before every
 * test it lists four installed services in the cgmserver folder and resets their states, leaving
 * cgm.missing without a file. Each call checks status 200 and the unstarted count, then returns
 * the per-service statuses.
 */
package cg.cz.warmup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cg.cz.WebAppServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs with stubs/powershell on PATH and its state folder in POWERSHELL_SERVICES_DIR (set in pom.xml). */
class WarmupServletTest {
	static final Path SERVICES_PATH = Paths.get(System.getenv("POWERSHELL_SERVICES_DIR"));

	@BeforeEach
	void installServices() throws Exception {
		// installedservices.txt is written into the cgmserver folder that start returns, before
		// any request reaches the server.
		Files.write(WebAppServer.start().resolve("installedservices.txt"), List.of("cgm.jetty", "cgm.running", "cgm.stopped", "cgm.missing"));
		Files.createDirectories(SERVICES_PATH);
		Files.deleteIfExists(SERVICES_PATH.resolve("cgm.missing"));
		setState("cgm.jetty", "Stopped");
		setState("cgm.running", "Running");
		setState("cgm.stopped", "Stopped");
	}

	static void setState(String service, String status) throws Exception {
		// States are stored with a trailing newline, which state trims when reading back.
		Files.writeString(SERVICES_PATH.resolve(service), status + "\n");
	}

	static String state(String service) throws Exception {
		return Files.readString(SERVICES_PATH.resolve(service)).trim();
	}

	static JSONArray call(String operation, String body, int expectedCount) throws Exception {
		HttpResponse<String> response = WebAppServer.send("/warmup/" + operation, body);
		assertEquals(200, response.statusCode());
		JSONObject result = new JSONObject(response.body());
		assertEquals(expectedCount, result.getInt("UnstartedServiceCount"));
		return result.getJSONArray("ServiceStatuses");
	}

	@Test
	void waitservicesstatusStartsTheStoppedServicesAndReportsTheUnstarted() throws Exception {
		// The null body sends a GET with no input and the JSON body a POST with a timeout; both
		// must start cgm.stopped and cgm.jetty and leave only cgm.missing unstarted.
		for (String body : new String[] { null, "{\"Timeout\": 5}" }) {
			setState("cgm.stopped", "Stopped");
			JSONObject missing = call("waitservicesstatus", body, 1).getJSONObject(0);
			assertEquals("cgm.missing", missing.getString("ServiceName"));
			assertEquals("", missing.getString("Status"));
			// The missing service reports 1060 both as its status error and as its start error,
			// with an empty status.
			assertEquals(1060, missing.getInt("Win32Error"));
			assertEquals(1060, missing.getInt("StartWin32Error"));
			assertEquals("Running", state("cgm.stopped"));
			assertEquals("Running", state("cgm.jetty"));
		}

		// a body that arrives in two parts is read whole
		setState("cgm.stopped", "Stopped");
		byte[] body = "{\"Timeout\": 5}".getBytes(StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) WebAppServer.uri("/warmup/waitservicesstatus").toURL().openConnection();
		connection.setDoOutput(true);
		// A fixed length makes the server see a positive content length, and the pause after the
		// first six bytes lets the body arrive in two parts.
		connection.setFixedLengthStreamingMode(body.length);
		try (OutputStream output = connection.getOutputStream()) {
			output.write(body, 0, 6);
			output.flush();
			Thread.sleep(500);
			output.write(body, 6, body.length - 6);
		}
		assertEquals(200, connection.getResponseCode());
		assertEquals("Running", state("cgm.stopped"));
	}

	@Test
	void restartsubservicesRestartsAllButJetty() throws Exception {
		// An empty string posts a zero-length body, which the servlet passes on as no input; three
		// services are listed in install order, without Jetty.
		JSONArray statuses = call("restartsubservices", "", 3);
		assertEquals("cgm.running", statuses.getJSONObject(0).getString("ServiceName"));
		assertEquals("Running", statuses.getJSONObject(1).getString("Status"));
		assertEquals("", statuses.getJSONObject(2).getString("Status"));
		assertEquals(0, statuses.getJSONObject(1).getInt("StartWin32Error"));
		assertEquals(1060, statuses.getJSONObject(2).getInt("StartWin32Error"));
		assertEquals("Running", state("cgm.stopped"));
		// cgm.jetty was Stopped before and stays so, which shows the sub-service restart leaves it
		// alone.
		assertEquals("Stopped", state("cgm.jetty"));
	}

	@Test
	void restartservicesRestartsJettyToo() throws Exception {
		call("restartservices", "", 3);
		assertEquals("Running", state("cgm.stopped"));
		// jetty, the own hosting service, restarts after the response is sent
		for (int i = 0; i < 50 && !"Running".equals(state("cgm.jetty")); i++)
			Thread.sleep(100);
		assertEquals("Running", state("cgm.jetty"));
	}
}
