/*
 * Starts the web app once in an embedded Jetty on a free port under /security, and builds and
 * sends HTTP requests to it. The first start or request creates the server; later calls reuse the
 * stored folder and port.
 */
package cg.cz;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** The web app in a real Jetty, its folder laid out four folders deep in a cgmserver folder, as the start lays it out. */
public class WebAppServer {
	private static Path cgmserverPath;
	private static int port;
	private static final HttpClient client = HttpClient.newHttpClient();

	/**
	 * Synchronized so that tests asking at the same moment still start only one server; a non-null
	 * folder marks it as started.
	 */
	public static synchronized Path start() throws Exception {
		if (cgmserverPath == null) {
			cgmserverPath = Files.createTempDirectory("cgmserver");
			WebAppContext context = new WebAppContext();
			context.setContextPath("/security");
			context.setResourceBase(Files.createDirectories(cgmserverPath.resolve("jetty/base/webapps/security")).toString());
			context.setDescriptor("src/main/webapp/WEB-INF/web.xml");
			context.setParentLoaderPriority(true);
			// Port 0 lets the system pick a free port, which is read back from the first connector
			// once the server runs.
			Server server = new Server(0);
			server.setHandler(context);
			server.start();
			port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return cgmserverPath;
	}

	public static URI uri(String path) throws Exception {
		start();
		URI result = URI.create("http://localhost:" + port + "/security" + path);
		return result;
	}

	public static HttpResponse<String> send(String path, String body, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(uri(path));
		// Headers are name and value pairs; the builder rejects an empty list, so it is called
		// only when some are given.
		if (headers.length > 0)
			request.headers(headers);
		// A null body sends a GET; any other body, even an empty string, sends a POST.
		request.method(body == null ? "GET" : "POST", body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		HttpResponse<String> result = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
		return result;
	}
}
