/*
 * Serves three SOAP operations, each reading an XML request document and returning an XML response
 * with HTTP status 200. The by-URL lookup first fills the response with defaults: this computer's
 * name, the fixed port, a fixed database name, the "<aisDb />" placeholder manifest and a false
 * result. It then either takes a generic manifest from the core or looks through the core's
 * databases for a manifest matching both the AIS type and the URL. Init module returns the
 * manifest stored under the requested database name, and start builds a reply without reading its
 * input.
 */
package cg.cz.Auth2;

import cg.cz.servercore.IServerCore1;
import cg.cz.servercore.IServerCore2;
import cg.cz.servercore.dbidresolve.AisInfoWrapper;
import cg.cz.support.ServletHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.codec.DecoderException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Auth2Server {

	/**
	 * Reported as the server port in every by-URL response, whatever the request holds.
	 */
	final static String SERVER_PORT = "12343";
	IServerCore1 core;
	
	public Auth2Server(IServerCore1 core) { 
		super(); 
		this.core = core; 
	}
	
	/**
	 * Values set before the branch are defaults; only a successful match overwrites the database
	 * name, manifest and result.
	 */
	public AuthServerCallResult aisGetInfoByUrl(Document input) throws XPathExpressionException, ParserConfigurationException, SQLException, IOException, SAXException, DecoderException {
		AisGetInfoByUrlRequestParser rq = new AisGetInfoByUrlRequestParser(input);
		String aisType = rq.getAisType();
		String aisUrl= rq.getAisUrl();
		boolean functionResult=false;
		
		AisGetInfoByUrlResponseBuilder resultBuilder = new AisGetInfoByUrlResponseBuilder();
		resultBuilder.setServerName(ServletHelper.resolveComputerName());
		resultBuilder.setServerPort(SERVER_PORT); // z nějaého důvodu je port vždy napevno 12343
		resultBuilder.setDatabaseName("ais00000000000000000000000000000000"); // Z nějakého důvodu se vrací vždy tento specialní DbId
		resultBuilder.setAisManifest("<aisDb />");
		
		// A null, empty or whitespace-only type or URL skips matching, so the result stays false
		// even though a generic manifest is returned.
		if(aisType == null || aisType.trim().length()==0 || aisUrl == null || aisUrl.trim().length()==0){
			// neověřuje s ničím, DbId zůstává 00000000000000000000000000000000
			
			IServerCore2 core2 = (IServerCore2)this.core;
			String genericManifest = core2.getGenericManifest();
			//získá z DB xml manifest s featurou
			resultBuilder.setAisManifest(genericManifest);
		}else{
			//ověřuje zda jsou shody jak s příslušnou aplikaci s manfiestem tj. porovnání AisUrl s user provider url path z manifestu
			
			Map<String,String> databases = core.readDatabases(); 
			// Keys are database names and values are their manifest XML; the first entry in the
			// map's iteration order that matches wins.
			for (Map.Entry<String, String> entry: databases.entrySet()) { 
				AisInfoWrapper aisManifest = new AisInfoWrapper(entry.getValue());
				
				// The comparison is exact and case-sensitive on the untrimmed request values, so a
				// URL with a trailing space matches nothing, although it passes the blank check.
				if(aisType.equals(aisManifest.getAisType()) && aisUrl.equals(aisManifest.getAisUrl())) {
					resultBuilder.setDatabaseName(entry.getKey());
					functionResult=true; // ověřovací úspěch!
					resultBuilder.setAisManifest(entry.getValue());
					break;
				}
			}
		}
				
		resultBuilder.setResult(functionResult);
		Document result = resultBuilder.build();
		return new AuthServerCallResult(result, 200);
	}

	public AuthServerCallResult aisInitModule(Document input) throws XPathExpressionException, SQLException, IOException, SAXException, ParserConfigurationException   {
		AisInitModuleRequestParser rq = new AisInitModuleRequestParser(input);
		String databaseName =rq.getDatabaseName();
		AisInitModuleResponseBuilder resultBuilder = new AisInitModuleResponseBuilder();
		Map<String,String> databases = core.readDatabases(); // získá z DB xml manifest tj. <aisDb/>
		// An unknown database name yields the same "<aisDb />" placeholder that the by-URL lookup
		// starts from.
		String manifest = databases.getOrDefault(databaseName, "<aisDb />"); 
		resultBuilder.setAisManifest(manifest);
		Document result = resultBuilder.build();
		return new AuthServerCallResult(result, 200);
	}

	/**
	 * The request document is not read; every call gets the same built response.
	 */
	public AuthServerCallResult aisStart(Document input) throws ParserConfigurationException, SAXException, XPathExpressionException, IOException {
		AisStartResponseBuilder resultBuilder = new AisStartResponseBuilder();
		Document result = resultBuilder.build();
		return new AuthServerCallResult(result, 200);
	}
}
