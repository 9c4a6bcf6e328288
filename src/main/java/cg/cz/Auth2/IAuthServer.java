/*
 * Contract for a server that takes a SOAP action name and a parsed request document and returns an
 * AuthServerCallResult.
 */
package cg.cz.Auth2;

import java.io.IOException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.codec.DecoderException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public interface IAuthServer {
	AuthServerCallResult invoke(String soapAction, Document input) throws XPathExpressionException, ParserConfigurationException, SQLException, IOException, SAXException, DecoderException;
}
