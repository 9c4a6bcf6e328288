/*
 * Routes SOAP calls to Auth2Server by the exact SOAPAction value and turns any Throwable from
 * routing or handling into a SOAP 1.1 fault with HTTP status 500. The fault is shaped like a WCF
 * InternalServiceFault: a faultcode, a faultstring with the exception message, and an
 * ExceptionDetail holding the message and the exception class name, with HelpLink, InnerException
 * and StackTrace marked nil. The full stack trace is turned into text and written to the log.
 */
package cg.cz.Auth2;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.codec.DecoderException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class Auth2ServerAdaptor implements IAuthServer {
	private static final Logger logger = LoggerFactory.getLogger(Auth2ServerAdaptor.class);
	private final Auth2Server auth2Server;
	public Auth2ServerAdaptor(Auth2Server auth2Server) {
		super();
		this.auth2Server = auth2Server;
	}
	/**
	 * Printing into a StringWriter captures the whole trace, including any chained causes, as one
	 * string.
	 */
	public static String getStackTrace(Throwable throwable) {
	    StringWriter sw = new StringWriter();
	    PrintWriter pw = new PrintWriter(sw, true);
	    throwable.printStackTrace(pw);
	    return sw.getBuffer().toString();
	}

	/**
	 * Elements are created first and joined bottom-up at the end; the order of the appendChild
	 * calls sets the output order HelpLink, InnerException, Message, StackTrace, Type.
	 */
	public static AuthServerCallResult generateSoapException(Throwable x) throws ParserConfigurationException {
		Document document = XmlHelper.createDocumentBuilder().newDocument();
		
		Element envelope = document.createElementNS("http://schemas.xmlsoap.org/soap/envelope/","Envelope");
		Element body = document.createElementNS("http://schemas.xmlsoap.org/soap/envelope/","Body");
		
		Element fault = document.createElementNS("http://schemas.xmlsoap.org/soap/envelope/","Fault");
		// An empty namespace leaves faultcode, faultstring and detail unqualified, as SOAP 1.1
		// expects for these children of Fault.
		Element faultcode = document.createElementNS("","faultcode");
		// Declares the prefix "a" so that the qualified name "a:InternalServiceFault" in the text
		// content can be resolved.
		faultcode.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:a","http://schemas.microsoft.com/net/2005/12/windowscommunicationfoundation/dispatcher");
		faultcode.setTextContent("a:InternalServiceFault");
		Element faultstring = document.createElementNS("","faultstring");
		faultstring.setAttribute("xml:lang","cs-CZ");
		// If the exception has no message, setTextContent(null) leaves this element, and Message
		// below, empty.
		faultstring.setTextContent(x.getMessage());
		Element detail = document.createElementNS("","detail");
		
		Element exceptionDetail = document.createElementNS("http://schemas.datacontract.org/2004/07/System.ServiceModel","ExceptionDetail");
		Element helpLink = document.createElementNS("http://schemas.datacontract.org/2004/07/System.ServiceModel","HelpLink"); helpLink.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance","nil","true");
		Element innerException = document.createElementNS("http://schemas.datacontract.org/2004/07/System.ServiceModel","InnerException"); innerException.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance","nil","true");
		Element message = document.createElementNS("http://schemas.datacontract.org/2004/07/System.ServiceModel","Message"); message.setTextContent(x.getMessage());
		Element stackTrace = document.createElementNS("http://schemas.datacontract.org/2004/07/System.ServiceModel","StackTrace"); stackTrace.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance","nil","true");
			String sStackTrace = Auth2ServerAdaptor.getStackTrace(x);
			logger.error(sStackTrace); // the stack trace stays in the server's log, the client gets none
		Element type = document.createElementNS("http://schemas.datacontract.org/2004/07/System.ServiceModel","Type"); type.setTextContent(x.getClass().getName());

		exceptionDetail.appendChild(helpLink);
		exceptionDetail.appendChild(innerException);
		exceptionDetail.appendChild(message);
		exceptionDetail.appendChild(stackTrace);
		exceptionDetail.appendChild(type);
		
		detail.appendChild(exceptionDetail);
		
		fault.appendChild(faultcode);
		fault.appendChild(faultstring);
		fault.appendChild(detail);
		
		body.appendChild(fault);
		
		envelope.appendChild(body);
		document.appendChild(envelope);
		// Status 500 marks the response as a fault, unlike the 200 returned by every successful
		// operation.
		AuthServerCallResult result = new AuthServerCallResult(document, 500);
		return result;
	}
	
	/**
	 * Because Throwable is caught, the declared exceptions can escape only from
	 * generateSoapException itself, for example a ParserConfigurationException while building the
	 * fault document.
	 */
	public AuthServerCallResult invoke(String soapAction, Document input) throws XPathExpressionException, ParserConfigurationException, SQLException, IOException, SAXException, DecoderException {
		AuthServerCallResult result;
		try {
			// The expected value includes its surrounding double quotes, so a SOAPAction sent
			// without quotes matches none of the three branches and ends in a fault.
			if("\"http://cz.cgm.com/IAuth/AisGetInfoByUrl\"".equals(soapAction)){
				result = this.auth2Server.aisGetInfoByUrl(input);

			}else if("\"http://cz.cgm.com/IAuth/AisInitModule\"".equals(soapAction)){
				result = this.auth2Server.aisInitModule(input);

			}else if("\"http://cz.cgm.com/IAuth/AisStart\"".equals(soapAction)){
				result = this.auth2Server.aisStart(input);

			}else{
				// The message, including the unknown action, becomes the faultstring once the
				// catch block builds the fault.
				throw new IllegalStateException(String.format("Unsopported soapAction %s",soapAction));
			}
		}catch(Throwable x){
			result = Auth2ServerAdaptor.generateSoapException(x);
		}
		return result;
	}

}
