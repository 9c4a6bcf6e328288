/*
 * Parses a manifest XML string and reads two attributes once, in the constructor: aisType on the
 * root aisDb element and url on its userProvider child.
 */
package cg.cz.servercore.dbidresolve;

import cg.cz.Auth2.XmlHelper;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class AisInfoWrapper {
	private String aisType;
	private String aisUrl;

	public String getAisType() { return aisType; }
	public String getAisUrl() { return aisUrl; }

	public AisInfoWrapper(String manifest) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {
		Document doc = XmlHelper.createManifestDoc(manifest);
		XPath xPath = XPathFactory.newInstance().newXPath();
		// String XPath evaluation returns an empty string, not null, when the node is missing, so
		// the manifest "<aisDb />" gives "" for both fields.
		aisType = xPath.evaluate("/aisDb/@aisType", doc);
		aisUrl = xPath.evaluate("/aisDb/userProvider/@url", doc);
	}
}
