/*
 * Static helpers: a lazily created, process-wide PostgreSQL data source whose URL comes from the
 * SECURITY_JDBC_URL environment variable or a local default, the local host name, and a public-key
 * thumbprint that is either passed through or computed as uppercase hex of a SHA-1 digest.
 */
package cg.cz.support;

import java.io.IOException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.sql.DataSource;

import org.apache.commons.codec.binary.Hex;
import org.postgresql.ds.PGSimpleDataSource;

public class ServletHelper {
	static final String JDBC_URL_VARIABLE = "SECURITY_JDBC_URL";
	static final String DEFAULT_JDBC_URL = "jdbc:postgresql://localhost:5432/cgmserver?user=postgres";
	private static DataSource dataSource;

	/**
	 * Synchronized so that concurrent first calls create only one data source; later calls return
	 * that same instance.
	 */
	public static synchronized DataSource getDataSource() {
		if (dataSource == null) {
			PGSimpleDataSource pgDataSource = new PGSimpleDataSource();
			pgDataSource.setURL(System.getenv().getOrDefault(JDBC_URL_VARIABLE, DEFAULT_JDBC_URL));
			dataSource = pgDataSource;
		}
		return dataSource;
	}

	public static String resolveComputerName() throws IOException {
		String result = InetAddress.getLocalHost().getHostName();
		return result;
	}

	public static String calculateOrObtainPublicKeyThumbPrint(String publicKey, String publicKeyThumbprint) throws IOException, NoSuchAlgorithmException {
		String result = publicKeyThumbprint;
		// A supplied thumbprint is returned unchecked, even an empty one; only null triggers
		// hashing the key.
		if (result == null) {
			// The key must be standard Base64, or the decoder throws IllegalArgumentException.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(Base64.getDecoder().decode(publicKey));
			// Passing false selects uppercase hex, giving 40 characters for the 20-byte digest.
			result = Hex.encodeHexString(digest, false);
		}
		return result;
	}
}
