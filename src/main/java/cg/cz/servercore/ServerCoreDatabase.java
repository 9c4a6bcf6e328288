/*
 * Reads every row of servercore.aisdatabase into an insertion-ordered map from database name to
 * manifest text, logging only the names. The generic manifest is looked up in a fresh read of that
 * map under a fixed name. When that row is absent, it falls back to an empty aisDb element.
 */
package cg.cz.servercore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerCoreDatabase implements IServerCore1, IServerCore2 {
	static final String GENERIC_DATABASE_NAME = "ais00000000000000000000000000000000";
	static final String DATABASES_SQL = "SELECT databasename, manifest FROM servercore.aisdatabase";
	private final Logger logger = LoggerFactory.getLogger(ServerCoreDatabase.class);

	DataSource ds;

	public ServerCoreDatabase(DataSource ds) {
		this.ds = ds;
	}

	@Override
	public Map<String,String> readDatabases() throws SQLException {
		// LinkedHashMap keeps the query's row order; a repeated databasename keeps its first
		// position but takes the last row's manifest.
		Map<String,String> result = new LinkedHashMap<String,String>();
		// The nested try/finally blocks close the result set, the statement and the connection in
		// that order, even when a step throws.
		Connection con = ds.getConnection();
		try {
			PreparedStatement statement = con.prepareStatement(DATABASES_SQL);
			try {
				ResultSet resultSet = statement.executeQuery();
				try {
					while (resultSet.next()) {
						result.put(resultSet.getString(1), resultSet.getString(2));
					}
				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} finally {
			con.close();
		}
		logger.info(String.format("readDatabases.result|%s", result.keySet()));
		return result;
	}

	@Override
	public String getGenericManifest() throws SQLException {
		// Each call re-queries the whole table; a row present with a null manifest returns null,
		// not the default.
		String result = readDatabases().getOrDefault(GENERIC_DATABASE_NAME, "<aisDb />");
		return result;
	}
}
