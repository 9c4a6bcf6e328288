/*
 * Stores, reads and deletes credential rows (a login name and an encrypted password) in a SQL
 * table keyed by target, public key thumbprint and user id, through a DataSource. Each public
 * method first gets the thumbprint from ServletHelper, either from the request's public key or
 * from the thumbprint the request supplies. It then opens its own connection, runs its statements
 * and closes the result set, statement and connection in nested finally blocks. Saving goes
 * through savecredentialInternal and single-credential loads go through loadcredentialInternal.
 * The methods share only the DataSource and logger, so they need no particular call order.
 */
package cg.cz.AlcatrazRepository;

import cg.cz.support.ServletHelper;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.UUID;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlcatrazRepositoryDatabase implements IAlcatrazRepository {
	/**
	 * GET_SQL, DEL_SQL and SET_SQL_select all match on the same three key columns in the order
	 * target, thumbprint, user id, and every caller binds its parameters 1 to 3 in that order.
	 */
	static final String GET_SQL = "SELECT loginname, encryptedpassword FROM servercore.alcatrazcredential WHERE credentialtarget=? AND publickeythumbprint=? AND userid=?";
	static final String DEL_SQL = "DELETE FROM servercore.alcatrazcredential WHERE credentialtarget=? AND publickeythumbprint=? AND userid=?";
	static final String SET_SQL_select = "SELECT COUNT(*) FROM servercore.alcatrazcredential WHERE credentialtarget=? AND publickeythumbprint=? AND userid=?";
	/**
	 * The insert and update both list their first seven placeholders as timestamp, login,
	 * password, dbid, target, thumbprint, user id, so savecredentialInternal can bind 1 to 7 the
	 * same way for either statement; only the insert has an eighth, authuserid.
	 */
	static final String SET_SQL_insert = "INSERT INTO servercore.alcatrazcredential (created, loginname, encryptedpassword, dbid, credentialtarget, publickeythumbprint, userid, authuserid) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
	static final String SET_SQL_update = "UPDATE servercore.alcatrazcredential SET modified=?, loginname=?, encryptedpassword=?, dbid=? WHERE credentialtarget=? AND publickeythumbprint=? AND userid=?";
	/**
	 * Both target-list statements leave out the target column, so they match every row for one
	 * thumbprint and user id pair.
	 */
	static final String GETTARGETS_SQL = "SELECT credentialtarget,created,modified,loginname FROM servercore.alcatrazcredential WHERE publickeythumbprint=? AND userid=?";
	static final String DELETETARGETS_SQL = "DELETE FROM servercore.alcatrazcredential WHERE publickeythumbprint=? AND userid=?";
	private final Logger logger = LoggerFactory.getLogger(AlcatrazRepositoryDatabase.class);

	/**
	 * Each method takes a fresh connection from this source and closes it before returning.
	 */
	DataSource ds;

	public AlcatrazRepositoryDatabase(DataSource ds) {
		this.ds = ds;
	}

	@Override
	public void deletetargets(TargetsRequestWrapper deleteTargetsRequest) throws SQLException, IOException, NoSuchAlgorithmException {
		logger.info(String.format("+deletetargets|%s", deleteTargetsRequest));
		try {
			String thumbprint = ServletHelper.calculateOrObtainPublicKeyThumbPrint(deleteTargetsRequest.getPublicKey(), deleteTargetsRequest.getPublicKeyThumbprint());

			Connection con = ds.getConnection();
			try {
				PreparedStatement deleteStatement = con.prepareStatement(DELETETARGETS_SQL);
				try {
					String userId = deleteTargetsRequest.getUserId();
					logger.info(String.format("params|%s|%s", thumbprint, userId));

					deleteStatement.setString(1, thumbprint);
					deleteStatement.setString(2, userId);
					// For a DELETE, JDBC execute returns false because the first result is an
					// update count, so the logged value does not show how many rows were removed.
					boolean res = deleteStatement.execute();
					logger.info(String.format("delete.result|%s", res));
				} finally {
					deleteStatement.close();
				}
			} finally {
				con.close();
			}
		} finally {
			logger.info(String.format("-deletetargets|%s", deleteTargetsRequest));
		}
	}
	@Override
	public void deletecredential(String dbid, String userId, AlcatrasPasswordRequestWrapper deletecredentialRequest) throws SQLException, IOException, NoSuchAlgorithmException {
		logger.info(String.format("+deletecredential|%s|%s|%s", dbid, userId, deletecredentialRequest));
		try {
			String target = deletecredentialRequest.getTarget();
			String thumbprint = ServletHelper.calculateOrObtainPublicKeyThumbPrint(deletecredentialRequest.getPublicKey(), deletecredentialRequest.getPublicKeyThumbprint());

			Connection con = ds.getConnection();
			try {
				PreparedStatement deleteStatement = con.prepareStatement(DEL_SQL);
				try {
					deleteStatement.setString(1, target);
					deleteStatement.setString(2, thumbprint);
					deleteStatement.setString(3, userId);
					boolean res = deleteStatement.execute();
					logger.info(String.format("delete.result|%s", res));
				} finally {
					deleteStatement.close();
				}
			} finally {
				con.close();
			}
		} finally {
			logger.info(String.format("-deletecredential|%s|%s|%s", dbid, userId, deletecredentialRequest));
		}
	}

	@Override
	public AlcatrasPasswordResponseBuilder loadcredential(String dbid, String userId, AlcatrasPasswordRequestWrapper alcatrasPasswordRequest) throws SQLException, IOException, NoSuchAlgorithmException {
		logger.info(String.format("+loadcredential|%s|%s|%s", dbid, userId, alcatrasPasswordRequest));
		AlcatrasPasswordResponseBuilder result;
		try {
			String target = alcatrasPasswordRequest.getTarget();
			String thumbprint = ServletHelper.calculateOrObtainPublicKeyThumbPrint(alcatrasPasswordRequest.getPublicKey(), alcatrasPasswordRequest.getPublicKeyThumbprint());

			result = loadcredentialInternal(target, thumbprint, userId);
		} finally {
			logger.info(String.format("-loadcredential|%s|%s|%s", dbid, userId, alcatrasPasswordRequest));
		}
		return result;
	}
	@Override
	public GetTargetsResponseBuilder gettargets(TargetsRequestWrapper getTargetsRequest) throws SQLException, IOException, NoSuchAlgorithmException {
		logger.info(String.format("+loadcredential|%s", getTargetsRequest));
		GetTargetsResponseBuilder result = new GetTargetsResponseBuilder();
		try {
			String thumbprint = ServletHelper.calculateOrObtainPublicKeyThumbPrint(getTargetsRequest.getPublicKey(), getTargetsRequest.getPublicKeyThumbprint());

			Connection con = ds.getConnection();
			try {
				PreparedStatement getStatement = con.prepareStatement(GETTARGETS_SQL);
				try {
					String userId = getTargetsRequest.getUserId();
					logger.info(String.format("params|%s|%s", thumbprint, userId));

					getStatement.setString(1, thumbprint);
					getStatement.setString(2, userId);
					ResultSet resultSet = getStatement.executeQuery();
					try {
						// Each row adds one target to the builder; when nothing matches, the
						// builder is returned with no targets.
						while(resultSet.next()) {
							String target = resultSet.getString(1);
							// The insert statement never sets modified, so rows that have never
							// been updated carry whatever the column default gives, which may be
							// null.
							LocalDateTime created = resultSet.getObject(2, LocalDateTime.class);
							LocalDateTime modified = resultSet.getObject(3, LocalDateTime.class);
							String userName = resultSet.getString(4);

							result.addTarget(target, created, modified, userName);
						}
					} finally {
						resultSet.close();
					}
					logger.info(String.format("delete.result|%s", resultSet));
				} finally {
					getStatement.close();
				}
			} finally {
				con.close();
			}
			logger.info(String.format("loadcredential.result|%s", result));
		} finally {
			logger.info(String.format("-loadcredential|%s", getTargetsRequest));
		}
		return result;
	}
	@Override
	public void savecredential(String dbid, String userId, String authUserId, SaveCredentialRequestWrapper saveCredentialRequest) throws SQLException, IOException, NoSuchAlgorithmException {
		logger.info(String.format("+savecredential|%s|%s|%s|%s", dbid, userId, authUserId, saveCredentialRequest));
		try {
			String target = saveCredentialRequest.getTarget();
			String thumbprint = ServletHelper.calculateOrObtainPublicKeyThumbPrint(saveCredentialRequest.getPublicKey(), saveCredentialRequest.getPublicKeyThumbprint());
			String loginName = saveCredentialRequest.getLoginName();
			String encryptedPassword = saveCredentialRequest.getEncryptedPassword();

			// Here the user id and auth user id come from the method arguments, while
			// savecredentialuser reads both from its request object.
			savecredentialInternal(dbid, target, userId, thumbprint, authUserId,  loginName, encryptedPassword);
		} finally {
			logger.info(String.format("-savecredential|%s|%s|%s|%s", dbid, userId, authUserId, saveCredentialRequest));
		}
	}
	@Override
	public void savecredentialuser(String dbid, SaveUserCredentialRequestWrapper saveCredentialRequest)
			throws SQLException, IOException, NoSuchAlgorithmException {
		logger.info(String.format("+savecredentialuser|%s|%s", dbid, saveCredentialRequest));
		try {
			String target = saveCredentialRequest.getTarget();
			String userId = saveCredentialRequest.getUserId();
			String thumbprint = ServletHelper.calculateOrObtainPublicKeyThumbPrint(saveCredentialRequest.getPublicKey(), saveCredentialRequest.getPublicKeyThumbprint());
			String authUserId = saveCredentialRequest.getAuthUserId();
			String loginName = saveCredentialRequest.getLoginName();
			String encryptedPassword = saveCredentialRequest.getEncryptedPassword();

			savecredentialInternal(dbid, target, userId, thumbprint, authUserId, loginName, encryptedPassword);
		} finally {
			logger.info(String.format("-savecredentialuser|%s|%s", dbid, saveCredentialRequest));
		}
	}
	private void savecredentialInternal(String dbidText, String target, String userId, String thumbprint,
			String authUserId, String loginName, String encryptedPassword) throws SQLException {
		Connection con = ds.getConnection();
		try {
			// The isolation level is set before the count query, so the existence check and the
			// write that follows run at serializable isolation on this connection.
			con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);

			boolean exists = false;
			PreparedStatement existsStatement = con.prepareStatement(SET_SQL_select);
			try {
				existsStatement.setString(1, target);
				existsStatement.setString(2, thumbprint);
				existsStatement.setString(3, userId);
				ResultSet res = existsStatement.executeQuery();
				try {
					// COUNT(*) always returns one row, so exists becomes true when at least one
					// row has the same target, thumbprint and user id.
					if (res.next()) {
						if (res.getInt(1) > 0) {
							exists = true;
						}
					}
				} finally {
					res.close();
				}
			} finally {
				existsStatement.close();
			}
			logger.info(String.format("modify.exists|%s", exists));

			PreparedStatement modifyStatement;
			// An existing key is overwritten in place, with its timestamp going to modified; a new
			// key is inserted with its timestamp going to created.
			if (exists) {
				modifyStatement = con.prepareStatement(SET_SQL_update);
			} else {
				modifyStatement = con.prepareStatement(SET_SQL_insert);
			}

			try {

				// Parameter 1 means modified for the update and created for the insert, as the
				// column order of the two statements differs.
				modifyStatement.setObject(1, LocalDateTime.now());
				modifyStatement.setString(2, loginName);
				modifyStatement.setString(3, encryptedPassword);

				// Inserts hyphens into a compact hex id so UUID.fromString can parse it, e.g.
				// "0123456789abcdef0123456789abcdef" becomes
				// "01234567-89ab-cdef-0123-456789abcdef". A hyphenated id never holds 21 hex
				// digits in a row, so it passes through unchanged. A value that still fails makes
				// fromString throw IllegalArgumentException, and the finally blocks close the
				// statement and connection.
				String hexStringWithInsertedHyphens = dbidText.replaceFirst(
						"([0-9a-fA-F]{8})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]+)", "$1-$2-$3-$4-$5");
				UUID dbid = UUID.fromString(hexStringWithInsertedHyphens);
				modifyStatement.setObject(4, dbid);

				modifyStatement.setString(5, target);
				modifyStatement.setString(6, thumbprint);
				modifyStatement.setString(7, userId);
				// Only the insert has an eighth placeholder; binding it on the update would be out
				// of range. A null auth user id is stored as an empty string.
				if (!exists) {
					if (authUserId != null) {
						modifyStatement.setString(8, authUserId);
					} else {
						modifyStatement.setString(8, "");
					}
				}

				// As with the deletes, execute returns false for an insert or update, so this log
				// line records no row count.
				boolean resModify = modifyStatement.execute();
				logger.info(String.format("modify.result|%s", resModify));
			} finally {
				modifyStatement.close();
			}
		} finally {
			con.close();
		}
	}

	@Override
	public AlcatrasPasswordResponseBuilder loadcredentialuser(AlcatrasUserPasswordRequestWrapper alcatrasPasswordRequest) throws SQLException, IOException, NoSuchAlgorithmException {
		logger.info(String.format("+loadcredentialuser|%s", alcatrasPasswordRequest));
		AlcatrasPasswordResponseBuilder result;
		try {
			String target = alcatrasPasswordRequest.getTarget();
			String thumbprint = ServletHelper.calculateOrObtainPublicKeyThumbPrint(alcatrasPasswordRequest.getPublicKey(), alcatrasPasswordRequest.getPublicKeyThumbprint());
			String userId = alcatrasPasswordRequest.getUserId();

			result = loadcredentialInternal(target, thumbprint, userId);
		} finally {
			logger.info(String.format("-loadcredentialuser|%s", alcatrasPasswordRequest));
		}
		return result;
	}
	/**
	 * Reads only the first matching row; when none matches, the builder is returned with neither
	 * login nor password set.
	 */
	private AlcatrasPasswordResponseBuilder loadcredentialInternal(String target, String thumbprint,
			String userId) throws SQLException {
		AlcatrasPasswordResponseBuilder result = new AlcatrasPasswordResponseBuilder();
		Connection con = ds.getConnection();
		try {
			PreparedStatement getStatement = con.prepareStatement(GET_SQL);
			try {
				getStatement.setString(1, target);
				getStatement.setString(2, thumbprint);
				getStatement.setString(3, userId);
				ResultSet resultSet = getStatement.executeQuery();
				try {
					if(resultSet.next()) {
						String loginName = resultSet.getString(1);
						String encryptedPassword = resultSet.getString(2);

						result.setEncryptedPassword(encryptedPassword);
						result.setLogin(loginName);
					}
				} finally {
					resultSet.close();
				}
				logger.info(String.format("delete.result|%s", resultSet));
			} finally {
				getStatement.close();
			}
		} finally {
			con.close();
		}
		logger.info(String.format("loadcredentialuser.result|%s", result));
		return result;
	}
}
