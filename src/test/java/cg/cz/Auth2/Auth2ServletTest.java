/*
 * Tests the SOAP auth endpoint over HTTP: before all tests it upserts a generic database row and
 * one with a manifest for a random id, then sends SOAP envelopes for each action and reads results
 * from the parsed response by namespace. Lookup by type and URL, lookup by id in dashed or
 * dashless form, the generic fallback, and the faults for an unknown action or a malformed body
 * are covered. Only the random database row is removed afterwards.
 */
package cg.cz.Auth2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cg.cz.WebAppServer;
import cg.cz.support.ServletHelper;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class Auth2ServletTest {
	/**
	 * The generic row's name is ais followed by 32 zeros, the dashless nil UUID, which matches the
	 * AisDbId the fallback cases expect.
	 */
	static final String GENERIC_DATABASE_NAME = "ais00000000000000000000000000000000";
	static final String DBID = UUID.randomUUID().toString();
	static final String AIS_URL = "http://ais.test/" + DBID;
	/**
	 * The manifest embeds AIS_URL, so the returned manifest shows which row was found.
	 */
	static final String MANIFEST = "<aisDb aisType=\"TESTAIS\"><userProvider url=\"" + AIS_URL + "\"/></aisDb>";

	static void execute(String sql, String... parameters) throws Exception {
		try (Connection con = ServletHelper.getDataSource().getConnection(); PreparedStatement statement = con.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++)
				statement.setString(i + 1, parameters[i]);
			statement.execute();
		}
	}

	@BeforeAll
	static void storeDatabases() throws Exception {
		// The upsert relies on the table's column order, name then manifest, and rewrites the
		// manifest when the row exists, so a rerun doesn't fail on a duplicate name.
		String upsert = "INSERT INTO servercore.aisdatabase VALUES (?, ?) ON CONFLICT (databasename) DO UPDATE SET manifest=EXCLUDED.manifest";
		execute(upsert, GENERIC_DATABASE_NAME, "<aisDb aisType=\"generic\"/>");
		execute(upsert, "ais" + DBID.replace("-", ""), MANIFEST);
	}

	@AfterAll
	static void deleteDatabase() throws Exception {
		// Only the random row is removed; the generic row stays, and the next run's upsert
		// overwrites it.
		execute("DELETE FROM servercore.aisdatabase WHERE databasename=?", "ais" + DBID.replace("-", ""));
	}

	static Document call(String action, String content, int expectedStatus) throws Exception {
		// The action name becomes the body element in the cz.cgm.com namespace with the content
		// placed inside it unescaped, so a test can send malformed XML on purpose.
		String request = String.format("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><%s xmlns=\"http://cz.cgm.com/\">%s</%s></s:Body></s:Envelope>", action, content, action);
		// The SOAPAction header is quoted and ends in /IAuth/<action>; the servlet passes it to
		// the auth server to choose the operation.
		HttpResponse<String> response = WebAppServer.send("/auth2", request, "Content-Type", "text/xml; charset=utf-8", "SOAPAction", "\"http://cz.cgm.com/IAuth/" + action + "\"");
		assertEquals(expectedStatus, response.statusCode());
		assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("text/xml"));
		return XmlHelper.createDocumentBuilder().parse(new ByteArrayInputStream(response.body().getBytes(StandardCharsets.UTF_8)));
	}

	static String text(Document document, String name) {
		return document.getElementsByTagNameNS("http://cz.cgm.com/", name).item(0).getTextContent();
	}

	static Element manifest(Document document) {
		// The manifest is taken as the first child node of AisManifest, so any whitespace before
		// it would give a text node and a ClassCastException.
		return (Element) document.getElementsByTagNameNS("http://cz.cgm.com/", "AisManifest").item(0).getFirstChild();
	}

	@Test
	void aisGetInfoByUrlFindsTheDatabaseOfTypeAndUrl() throws Exception {
		Document response = call("AisGetInfoByUrl", "<AisType>TESTAIS</AisType><AisUrl>" + AIS_URL + "</AisUrl>", 200);
		assertEquals("true", text(response, "AisGetInfoByUrlResult"));
		assertEquals(AIS_URL, ((Element) manifest(response).getElementsByTagName("userProvider").item(0)).getAttribute("url"));
		assertEquals(InetAddress.getLocalHost().getHostName(), text(response, "ServerName"));
		assertEquals("12343", text(response, "ServerPort"));
		assertEquals(DBID, text(response, "AisDbId"));
	}

	@Test
	void aisGetInfoByUrlWithoutTypeGivesTheGenericManifestAndWithoutMatchFails() throws Exception {
		Document response = call("AisGetInfoByUrl", "<AisType></AisType><AisUrl>" + AIS_URL + "</AisUrl>", 200);
		assertEquals("false", text(response, "AisGetInfoByUrlResult"));
		assertEquals("generic", manifest(response).getAttribute("aisType"));
		assertEquals("00000000-0000-0000-0000-000000000000", text(response, "AisDbId"));

		// Adding /other to the URL finds no match, so the URL must match exactly and not as a
		// prefix.
		response = call("AisGetInfoByUrl", "<AisType>TESTAIS</AisType><AisUrl>" + AIS_URL + "/other</AisUrl>", 200);
		assertEquals("false", text(response, "AisGetInfoByUrlResult"));
		assertEquals("00000000-0000-0000-0000-000000000000", text(response, "AisDbId"));
	}

	@Test
	void aisInitModuleGivesTheManifestOfTheDbIdInEitherForm() throws Exception {
		// Both the upper-case dashed form and the dashless form of the id reach the same row.
		for (String dbid : new String[] { DBID.toUpperCase(), DBID.replace("-", "") }) {
			Document response = call("AisInitModule", "<DbId>" + dbid + "</DbId>", 200);
			assertEquals("TESTAIS", manifest(response).getAttribute("aisType"));
		}
		Document response = call("AisInitModule", "<DbId>" + UUID.randomUUID() + "</DbId>", 200);
		assertEquals("aisDb", manifest(response).getTagName());
		// An unknown id gives an empty aisDb element with no type and no children.
		assertFalse(manifest(response).hasAttribute("aisType") || manifest(response).hasChildNodes());
	}

	@Test
	void aisStartAnswers() throws Exception {
		Document response = call("AisStart", "", 200);
		assertEquals(1, response.getElementsByTagNameNS("http://cz.cgm.com/", "AisStartResponse").getLength());
	}

	@Test
	void unknownSoapActionOrMalformedDocumentGivesAFaultWithoutStackTrace() throws Exception {
		Document response = call("AisStop", "", 500);
		assertEquals(1, response.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Fault").getLength());
		assertTrue(response.getElementsByTagName("faultstring").item(0).getTextContent().contains("AisStop"));
		assertEquals("", response.getElementsByTagNameNS("*", "StackTrace").item(0).getTextContent());

		// Sending <AisStart> as content leaves an element unclosed, so the body fails to parse and
		// takes the servlet's SAX fault path.
		response = call("AisStart", "<AisStart>", 500);
		assertEquals(1, response.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Fault").getLength());
		assertEquals("", response.getElementsByTagNameNS("*", "StackTrace").item(0).getTextContent());
	}
}
