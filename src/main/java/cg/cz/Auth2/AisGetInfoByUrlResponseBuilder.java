/*
 * Assembles the SOAP AisGetInfoByUrlResponse document from values set beforehand through the
 * setters; build only reads the fields and does not check them. The response body holds, in this
 * order, the result flag, the manifest parsed from its text and embedded as XML, the server name,
 * the server port and the database id in hyphenated UUID form.
 */
package cg.cz.Auth2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class AisGetInfoByUrlResponseBuilder {
	private static final Logger logger = LoggerFactory.getLogger(AisGetInfoByUrlResponseBuilder.class);
	private String aisDbId;
	private String result;
	private String aisManifest; 
	private String serverName;
	private String serverPort;
	
	public void setAisManifest( String value) {
		this.aisManifest = value;
	}
	
	public  void setServerName(String value) {
		this.serverName = value;
	}
	
	public void setServerPort(String value) {
		this.serverPort = value;
	}
	
	/**
	 * Drops the first three characters (the length of "ais"), hex-decodes the rest and reads two
	 * big-endian longs, e.g. "ais0123456789abcdef0123456789abcdef" gives
	 * "01234567-89ab-cdef-0123-456789abcdef"; this reverses the form
	 * AisInitModuleRequestParser.getDatabaseName produces. An odd-length or non-hex remainder
	 * throws DecoderException, and fewer than 16 decoded bytes throw BufferUnderflowException.
	 */
	public void setDatabaseName(String value) throws DecoderException {
		String hexString = value.substring("ais".length());
		byte[] guidData = Hex.decodeHex(hexString.toCharArray());
		ByteBuffer bb = ByteBuffer.wrap(guidData);
		long high = bb.getLong();
		long low = bb.getLong();
		UUID uuid = new UUID(high, low);
		this.aisDbId = uuid.toString();
	}
	
	public void setResult(boolean value) {
		this.result = value ? "true" : "false";
	}
	
	public Document build() throws ParserConfigurationException, IOException, SAXException, XPathExpressionException, SQLException {
		Document document = XmlHelper.createDocumentBuilder().newDocument();
		
		Element envelope = document.createElementNS("http://schemas.xmlsoap.org/soap/envelope/","Envelope");
		Element body = document.createElementNS("http://schemas.xmlsoap.org/soap/envelope/","Body");
		Element aisGetInfoByUrlResponse = document.createElementNS("http://cz.cgm.com/","AisGetInfoByUrlResponse");
		Element aisGetInfoByUrlResult = document.createElementNS("http://cz.cgm.com/","AisGetInfoByUrlResult");
		aisGetInfoByUrlResult.setTextContent(this.result);
		
		Element aisManifest = document.createElementNS("http://cz.cgm.com/","AisManifest");

		Document manifest=XmlHelper.createManifestDoc(this.aisManifest);
		// The manifest root belongs to another Document, so it is deep-copied with importNode;
		// appending it directly would fail with a DOM WRONG_DOCUMENT_ERR.
		Node aisManifestNode = document.importNode(manifest.getDocumentElement(), true);
		aisManifest.appendChild(aisManifestNode);
		
		Element serverName = document.createElementNS("http://cz.cgm.com/","ServerName");
		serverName.setTextContent(this.serverName);
		Element serverPort = document.createElementNS("http://cz.cgm.com/","ServerPort");
		serverPort.setTextContent(this.serverPort);
		
		Element aisDbId = document.createElementNS("http://cz.cgm.com/","AisDbId");
		// A field whose setter was never called is null here, which leaves its element empty.
		aisDbId.setTextContent(this.aisDbId);

		aisGetInfoByUrlResponse.appendChild(aisGetInfoByUrlResult);
		aisGetInfoByUrlResponse.appendChild(aisManifest);
		aisGetInfoByUrlResponse.appendChild(serverName);
		aisGetInfoByUrlResponse.appendChild(serverPort);
		aisGetInfoByUrlResponse.appendChild(aisDbId);
		
		body.appendChild(aisGetInfoByUrlResponse);
		
		envelope.appendChild(body);
		document.appendChild(envelope);
		return document;
	}
}
