/*
 * Reads DbId from a SOAP AisInitModule request in the constructor and derives two forms of it:
 * getAisDbid strips hyphens and lower-cases, and getDatabaseName prefixes that result with "ais".
 */
package cg.cz.Auth2;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class AisInitModuleRequestParser {
	private String dbid;

	public AisInitModuleRequestParser(Document doc) throws XPathExpressionException {
		XPath xPath = XPathFactory.newInstance().newXPath();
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
				
		dbid = (String) xPath.evaluate("/s:Envelope/s:Body/c:AisInitModule/c:DbId/text()", doc,	XPathConstants.STRING);
		if (dbid != null)
			dbid = dbid.trim();

	}
	
	/**
	 * Recomputed from dbid on every call; AisGetInfoByUrlResponseBuilder.setDatabaseName turns
	 * this string back into a hyphenated UUID.
	 */
	public String getDatabaseName() {
		String result = "ais"+getAisDbid();
		return result;
	}
	
	public String getAisDbid() {
		String result;
		if (dbid==null){
			result = "00000000000000000000000000000000";
		}else{
			// E.g. DbId "01234567-89AB-CDEF-0123-456789ABCDEF" becomes
			// "0123456789abcdef0123456789abcdef", so getDatabaseName returns
			// "ais0123456789abcdef0123456789abcdef".
			result = dbid.replace("-", "").toLowerCase().trim();
		}
		return result;
	}

}
