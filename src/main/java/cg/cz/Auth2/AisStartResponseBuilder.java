/*
 * Builds an empty SOAP reply: a SOAP 1.1 Envelope holding a Body that holds one AisStartResponse
 * element in its own namespace, with no content.
 */
package cg.cz.Auth2;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AisStartResponseBuilder {

	public Document build() throws ParserConfigurationException {
		Document document = XmlHelper.createDocumentBuilder().newDocument();

		Element envelope = document.createElementNS("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
		Element body = document.createElementNS("http://schemas.xmlsoap.org/soap/envelope/", "Body");
		Element aisStartResponse = document.createElementNS("http://cz.cgm.com/", "AisStartResponse");

		// Children are attached bottom-up, and the envelope becomes the document's single root
		// element.
		body.appendChild(aisStartResponse);
		envelope.appendChild(body);
		document.appendChild(envelope);
		return document;
	}

}
