/*
 * Routes a credential request to one repository operation by comparing the servlet path exactly
 * against "/alcatraz/" plus an action name, wraps the input JSON in the matching request type, and
 * returns a JSON reply. Only the load and gettargets branches put data in the reply; the save and
 * delete branches, and any unmatched path, return a new empty JSONObject. Each branch logs entry
 * with a "+" line and exit with a "-" line inside finally, so exit is logged even when the
 * repository throws, and the exception still reaches the caller.
 */
package cg.cz.AlcatrazRepository;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlcatrazRepositoryComponent {
	static final String ALCATRAS_CONTEXT_PATH = "/alcatraz/";
	static final String ALCATRAS_DELETECREDENTIAL = "deletecredential";
	static final String ALCATRAS_LOADCREDENTIAL = "loadcredential";
	static final String ALCATRAS_SAVECREDENTIAL = "savecredential";
	static final String ALCATRAS_GETTARGETS = "gettargets";
	static final String ALCATRAS_DELETETARGETS = "deletetargets";
	static final String ALCATRAS_LOADCREDENTIAL_USER = "loadcredentialuser";
	static final String ALCATRAS_SAVECREDENTIAL_USER = "savecredentialuser";

	private final Logger logger = LoggerFactory.getLogger(AlcatrazRepositoryComponent.class);

	IAlcatrazRepository alcatrazRepository;

	public AlcatrazRepositoryComponent(IAlcatrazRepository alcatrazRepository) {
		this.alcatrazRepository = alcatrazRepository;
	}

	/**
	 * Path matching is exact and case-sensitive: "/alcatraz/loadcredential" reaches the first
	 * branch, but "/alcatraz/loadcredential/" or "/alcatraz/LoadCredential" falls through and
	 * yields {}. loginInfo is dereferenced only in the loadcredential, savecredential and
	 * deletecredential branches, so a null loginInfo fails only there.
	 */
	public JSONObject invoke(String dbid, ILoginInfo loginInfo, String servletPath, JSONObject input) throws SQLException, IOException, NoSuchAlgorithmException {
		// Starts empty so that branches with no payload, and unknown paths, still return a
		// non-null object.
		JSONObject result = new JSONObject();
		if ((ALCATRAS_CONTEXT_PATH + ALCATRAS_LOADCREDENTIAL).equals(servletPath)) {
			logger.info(String.format("+loadcredential|%s", input));
			try {
				AlcatrasPasswordRequestWrapper alcatrasPasswordRequest = new AlcatrasPasswordRequestWrapper(input);
				// The user id comes from the login info, not from the request JSON.
				AlcatrasPasswordResponseBuilder alcatrasPasswordResponse = alcatrazRepository.loadcredential(dbid, loginInfo.getUSERID(), alcatrasPasswordRequest);
				result = alcatrasPasswordResponse.getObject();
				logger.info(String.format("loadcredential.result|%s", result));
			} finally {
				logger.info(String.format("-loadcredential|%s", input));
			}
		} else if ((ALCATRAS_CONTEXT_PATH + ALCATRAS_SAVECREDENTIAL).equals(servletPath)) {
			logger.info(String.format("+savecredential|%s", input));
			try {
				SaveCredentialRequestWrapper saveCredentialRequest = new SaveCredentialRequestWrapper(input);
				// Passes both the user id and the authenticated user id, unlike the load and
				// delete branches, which pass only the user id.
				alcatrazRepository.savecredential(dbid, loginInfo.getUSERID(), loginInfo.getAUTHUSERID(), saveCredentialRequest);
			} finally {
				logger.info(String.format("-savecredential|%s", input));
			}
			logger.info(String.format("-savecredential|%s|%s", input, result));
		} else if ((ALCATRAS_CONTEXT_PATH + ALCATRAS_DELETECREDENTIAL).equals(servletPath)) {
			logger.info(String.format("+deletecredential|%s", input));
			try {
				AlcatrasPasswordRequestWrapper alcatrasPasswordRequest = new AlcatrasPasswordRequestWrapper(input);
				alcatrazRepository.deletecredential(dbid, loginInfo.getUSERID(), alcatrasPasswordRequest);
				logger.info(String.format("-deletecredential|%s|%s", input, result));
			} finally {
				logger.info(String.format("-deletecredential|%s", input));
			}
		} else if ((ALCATRAS_CONTEXT_PATH + ALCATRAS_GETTARGETS).equals(servletPath)) {
			logger.info(String.format("+gettargets|%s", input));
			try {
				TargetsRequestWrapper getTargetsRequest = new TargetsRequestWrapper(input);
				// Neither dbid nor login info is passed here; only the request JSON reaches the
				// repository.
				GetTargetsResponseBuilder getTargetsResponseBuilder = alcatrazRepository.gettargets(getTargetsRequest);
				result = getTargetsResponseBuilder.getObject();
				logger.info(String.format("-gettargets|%s|%s", input, result));
			} finally {
				logger.info(String.format("-gettargets|%s", input));
			}
		} else if ((ALCATRAS_CONTEXT_PATH + ALCATRAS_DELETETARGETS).equals(servletPath)) {
			logger.info(String.format("+deletetargets|%s", input));
			try {
				TargetsRequestWrapper deletetargetsRequest = new TargetsRequestWrapper(input);
				alcatrazRepository.deletetargets(deletetargetsRequest);
				logger.info(String.format("-deletetargets|%s", input));
			} finally {
				logger.info(String.format("-deletetargets|%s", input));
			}
		} else if ((ALCATRAS_CONTEXT_PATH + ALCATRAS_LOADCREDENTIAL_USER).equals(servletPath)) {
			logger.info(String.format("+loadcredentialuser|%s", input));
			try {
				AlcatrasUserPasswordRequestWrapper alcatrasPasswordRequest = new AlcatrasUserPasswordRequestWrapper(input);
				// The user-scoped load has its userId in the request JSON, read through the
				// wrapper, and neither dbid nor login info is passed.
				AlcatrasPasswordResponseBuilder alcatrasPasswordResponse = alcatrazRepository.loadcredentialuser(alcatrasPasswordRequest);
				result = alcatrasPasswordResponse.getObject();
				logger.info(String.format("loadcredentialuser.result|%s", result));
			} finally {
				logger.info(String.format("-loadcredentialuser|%s", input));
			}
		} else if ((ALCATRAS_CONTEXT_PATH + ALCATRAS_SAVECREDENTIAL_USER).equals(servletPath)) {
			logger.info(String.format("+savecredentialuser|%s", input));
			try {
				SaveUserCredentialRequestWrapper saveCredentialRequest = new SaveUserCredentialRequestWrapper(input);
				// dbid is passed but no login info, unlike the savecredential branch.
				alcatrazRepository.savecredentialuser(dbid, saveCredentialRequest);
			} finally {
				logger.info(String.format("-savecredentialuser|%s", input));
			}
			logger.info(String.format("-savecredentialuser|%s|%s", input, result));
		}
		return result;
	}
}
