/*
 * Answers warmup requests by passing the servlet path, the response stream, a path resolver built
 * on this servlet and any request body to WarmupServer, which writes the JSON body and returns the
 * HTTP status. The servlet itself supplies the war path as the real path of its context root.
 */
package cg.cz.warmup;

import cg.cz.IWarPathResolver;
import cg.cz.Auth2.CgmserverPathResolver;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WarmupServlet extends HttpServlet implements IWarPathResolver {

	@Override
	public String ResolveWarPath() {
		String result = getServletContext().getRealPath("/");
		return result;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		processRequest(request, response, null);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// A body is passed only when the declared length is positive, so an empty body or one of
		// unknown length (-1) arrives as null, the same as a GET.
		processRequest(request, response, request.getContentLength() > 0 ? request.getInputStream() : null);
	}

	private void processRequest(HttpServletRequest request, HttpServletResponse response, InputStream inputDataStream) throws IOException {
		response.setContentType("application/json; charset=UTF-8");
		int status = WarmupServer.processRequest(request.getServletPath(), response.getOutputStream(), new CgmserverPathResolver(this), inputDataStream);
		response.setStatus(status);
	}
}
