/*
 * Builds namespace-aware DOM parsers that never fetch external entities or DTDs, and parses
 * manifest text with them.
 */
package cg.cz.Auth2;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlHelper {
	public static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets callers find elements with getElementsByTagNameNS; without it
		// those lookups find nothing.
		factory.setNamespaceAware(true);
		// no external entity or DTD is loaded: a document is read from its own text alone
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder result = factory.newDocumentBuilder();
		return result;
	}

	public static Document createManifestDoc(String manifest) throws ParserConfigurationException, SAXException, IOException {
		// The manifest is read from an in-memory string through a StringReader, so its encoding
		// declaration plays no part; malformed text throws SAXException.
		Document result = createDocumentBuilder().parse(new InputSource(new StringReader(manifest)));
		return result;
	}
}
