/*
 * Handles POST requests by collecting every request header whose name starts with X-CGM- into a
 * login-info wrapper and parsing the body as one JSON object. It passes both, with the database id
 * and the servlet path, to a repository component built over the shared data source. The
 * component's JSON result is written back as UTF-8 JSON, and any failure is rethrown wrapped in a
 * ServletException.
 */
package cg.cz.AlcatrazRepository;

import cg.cz.support.ServletHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AlcatrazRepositoryServlet extends HttpServlet {

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Map<String,String> loginInfoHeaders = new HashMap<String,String>();
		for (String headerName : Collections.list(request.getHeaderNames())) {
			// Names are upper-cased with the root locale so matching and map keys do not depend on
			// client casing or the default locale, e.g. "x-cgm-user" becomes "X-CGM-USER"; if two
			// listed names differ only in case, the later one overwrites the earlier.
			String name = headerName.toUpperCase(Locale.ROOT);
			if (name.startsWith("X-CGM-"))
				loginInfoHeaders.put(name, request.getHeader(headerName));
		}
		ILoginInfo loginInfo = new LoginInfoWrapper(loginInfoHeaders);
		try {
			JSONObject input = new JSONObject(new JSONTokener(request.getReader()));
			// A new component and database wrapper are built on each request; only the data source
			// from ServletHelper is shared between requests.
			AlcatrazRepositoryComponent component = new AlcatrazRepositoryComponent(new AlcatrazRepositoryDatabase(ServletHelper.getDataSource()));
			JSONObject result = component.invoke(loginInfo.getDBID(), loginInfo, request.getServletPath(), input);
			response.setContentType("application/json; charset=UTF-8");
			response.getWriter().write(result.toString());
		} catch (Exception x) {
			throw new ServletException(x);
		}
	}
}
