/*
 * Storage operations behind AlcatrazRepositoryComponent: each method takes a wrapped request JSON;
 * the load and gettargets methods return builders whose getObject becomes the reply, and the rest
 * return nothing. Every method may throw SQLException, IOException or NoSuchAlgorithmException,
 * which the component does not catch.
 */
package cg.cz.AlcatrazRepository;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

public interface IAlcatrazRepository {
	void deletetargets(TargetsRequestWrapper deleteTargetsRequest) throws SQLException, IOException, NoSuchAlgorithmException;
	void deletecredential(String dbid, String userId, AlcatrasPasswordRequestWrapper deletecredentialRequest) throws SQLException, IOException, NoSuchAlgorithmException;
	AlcatrasPasswordResponseBuilder loadcredential(String dbid, String userId, AlcatrasPasswordRequestWrapper alcatrasPasswordRequest) throws SQLException, IOException, NoSuchAlgorithmException;
	GetTargetsResponseBuilder gettargets(TargetsRequestWrapper getTargetsRequest) throws SQLException, IOException, NoSuchAlgorithmException;
	/**
	 * authUserId is the authenticated user id from the login info, passed alongside userId; no
	 * other method here receives both.
	 */
	void savecredential(String dbid, String userId, String authUserId, SaveCredentialRequestWrapper saveCredentialRequest) throws SQLException, IOException, NoSuchAlgorithmException;
	void savecredentialuser(String dbid, SaveUserCredentialRequestWrapper saveCredentialRequest) throws SQLException, IOException, NoSuchAlgorithmException;
	AlcatrasPasswordResponseBuilder loadcredentialuser(AlcatrasUserPasswordRequestWrapper alcatrasPasswordRequest) throws SQLException, IOException, NoSuchAlgorithmException;
}
