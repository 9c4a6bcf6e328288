/*
 * Receives a SOAP request by POST, gives the parsed envelope and the SOAPAction header to an auth
 * server built on the pooled data source, and writes the XML result back. A new adaptor, server
 * and database wrapper are built for each request, so calls share no state.
 */
package cg.cz.Auth2;

import cg.cz.servercore.ServerCoreDatabase;
import cg.cz.support.ServletHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Auth2Servlet extends HttpServlet {

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			AuthServerCallResult result;
			try {
				Document input = XmlHelper.createDocumentBuilder().parse(request.getInputStream());
				IAuthServer authServer = new Auth2ServerAdaptor(new Auth2Server(new ServerCoreDatabase(ServletHelper.getDataSource())));
				result = authServer.invoke(request.getHeader("SOAPAction"), input);
			} catch (SAXException x) {
				// A body that is not well-formed XML never reaches the auth server; it is answered
				// with a SOAP fault result instead.
				result = Auth2ServerAdaptor.generateSoapException(x);
			}
			// Status and content type must be set before the transform writes to the output
			// stream, since the first bytes written commit the headers.
			response.setStatus(result.getStatusCode());
			response.setContentType("text/xml; charset=UTF-8");
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(result.getResultXmlDocument()), new StreamResult(response.getOutputStream()));
		} catch (Exception x) {
			throw new ServletException(x);
		}
	}
}
