/*
 * Extracts AisType and AisUrl from a SOAP AisGetInfoByUrl request with XPath inside the
 * constructor, so the getters only return values already read and trimmed.
 */
package cg.cz.Auth2;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class AisGetInfoByUrlRequestParser {
	private String aisType;
	private String aisUrl;
	
	public String getAisType(){ return aisType;}
	public String getAisUrl() {return aisUrl;}
	
	public AisGetInfoByUrlRequestParser(Document doc) throws XPathExpressionException {
		XPath xPath = XPathFactory.newInstance().newXPath();
		// Resolves only prefix "s" to the SOAP envelope namespace and "c" to the service namespace
		// used in the expressions below; any other prefix maps to null.
		xPath.setNamespaceContext(new NamespaceContext(){
			 
			public String getNamespaceURI(String prefix) {
				String result = null;
				if (prefix.equals("s")){
					result = "http://schemas.xmlsoap.org/soap/envelope/";
				}else if(prefix.equals("c")){
					result = "http://cz.cgm.com/";
				}
				return result;
			}
 
			// Dummy implementation - not used!
			public Iterator getPrefixes(String s) {return null;}
			// Dummy implementation - not used!
			public String getPrefix(String s) {return null;}
        });
		
		// With XPathConstants.STRING an absent element evaluates to an empty string, which stays
		// empty after trim.
		aisType = (String)xPath.evaluate("/s:Envelope/s:Body/c:AisGetInfoByUrl/c:AisType/text()", doc,XPathConstants.STRING);
		if(aisType!=null) aisType = aisType.trim();
	
		aisUrl = (String)xPath.evaluate("/s:Envelope/s:Body/c:AisGetInfoByUrl/c:AisUrl/text()", doc,XPathConstants.STRING);
		if(aisUrl!=null) aisUrl = aisUrl.trim();
	}

}
