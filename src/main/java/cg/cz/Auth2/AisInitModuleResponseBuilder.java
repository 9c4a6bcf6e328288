/*
 * Builds the SOAP AisInitModuleResponse document whose only content is the module manifest, given
 * as text through setAisManifest and embedded as parsed XML.
 */
package cg.cz.Auth2;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class AisInitModuleResponseBuilder {

	private static final Logger logger = LoggerFactory.getLogger(AisInitModuleResponseBuilder.class);
	private String aisManifest; 
	
	public void setAisManifest( String value) {
		this.aisManifest = value;
	}
	
	/**
	 * setAisManifest has to be called first, since this reads the field; elements are created in
	 * the SOAP envelope and service namespaces, then nested innermost first, with the envelope
	 * appended to the document last as its single root.
	 */
	public Document build() throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
		Document document = XmlHelper.createDocumentBuilder().newDocument();

		Element envelope = document.createElementNS("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
		Element body = document.createElementNS("http://schemas.xmlsoap.org/soap/envelope/", "Body");
		Element aisInitModuleResponse = document.createElementNS("http://cz.cgm.com/", "AisInitModuleResponse");
		
		Element aisManifest = document.createElementNS("http://cz.cgm.com/", "AisManifest");
		Document manifest = XmlHelper.createManifestDoc(this.aisManifest);
		// importNode deep-copies the manifest root into this document, because a node owned by
		// another Document cannot be appended here.
		Node aisManifestNode = document.importNode(manifest.getDocumentElement(), true);
		aisManifest.appendChild(aisManifestNode);
		
		aisInitModuleResponse.appendChild(aisManifest);
		
		body.appendChild(aisInitModuleResponse);
		envelope.appendChild(body);
		document.appendChild(envelope);
		return document;
	}

}
