/*
 * Pairs a result XML document with an integer status code in final fields set once by the
 * constructor; the document is not checked for null.
 */
package cg.cz.Auth2;

import org.w3c.dom.Document;

public class AuthServerCallResult {
	
	private final Document resultXmlDocument;
	private final int statusCode;
	
	public AuthServerCallResult(Document result, int statusCode) {
		super();
		this.resultXmlDocument = result;
		this.statusCode = statusCode;
	}
	
	public Document getResultXmlDocument() {
		return resultXmlDocument;
	}
	
	public int getStatusCode() {
		return statusCode;
	}

}
