/*
 * Exposes login details carried as X-CGM-* request headers through the ILoginInfo getters, each of
 * which looks up one fixed header name in the map given to the constructor. Every getter but
 * getAISURL returns the raw header value, or null when the header is absent; getAISURL also
 * URL-decodes its value. toString joins all ten values into one pipe-separated line.
 */
package cg.cz.AlcatrazRepository;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class LoginInfoWrapper implements ILoginInfo {
	static final String X_CGM_USERID = "X-CGM-USERID";
	static final String X_CGM_COMPNAME = "X-CGM-COMPNAME";
	static final String X_CGM_CLIENTVER = "X-CGM-CLIENTVER";
	static final String X_CGM_G2EXTENDEDINFO = "X-CGM-G2EXTENDEDINFO";
	static final String X_CGM_CON = "X-CGM-CON";
	static final String X_CGM_DBID = "X-CGM-DBID";
	static final String X_CGM_AUTHUSERID = "X-CGM-AUTHUSERID";
	static final String X_CGM_CLIENTID = "X-CGM-CLIENTID";
	static final String X_CGM_AISTYPE = "X-CGM-AISTYPE";
	static final String X_CGM_AISURL = "X-CGM-AISURL";
	// account login

		// X-CGM-COMPNAME:{COMPNAME}	dec
		// X-CGM-USERID:{USERID}	dec
		// X-CGM-CLIENTVER:{CLIENTVER}	dec
		// X-CGM-G2EXTENDEDINFO:{G2EXTENDEDINFO}	raw
		// X-CGM-CON:{CON}	raw
		// X-CGM-DBID:{DBID}	raw
		// X-CGM-AUTHUSERID:{AUTHUSERID}	raw
	Map<String,String> loginInfoHeaders;
	/**
	 * Keeps the caller's map itself, so later changes to it show through the getters; a null map
	 * makes every getter throw NullPointerException.
	 */
	public LoginInfoWrapper(Map<String,String> loginInfoHeaders) {
		super();
		this.loginInfoHeaders = loginInfoHeaders;
	}
	
	public String getUSERID() {
		return loginInfoHeaders.getOrDefault(X_CGM_USERID, null);
	}

	public String getCOMPNAME() {
		return loginInfoHeaders.getOrDefault(X_CGM_COMPNAME, null);
	}

	public String getCLIENTVER() {
		return loginInfoHeaders.getOrDefault(X_CGM_CLIENTVER, null);
	}

	public String getG2EXTENDEDINFO() {
		return loginInfoHeaders.getOrDefault(X_CGM_G2EXTENDEDINFO, null);
	}

	public String getCON() {
		return loginInfoHeaders.getOrDefault(X_CGM_CON, null);
	}

	public String getDBID() {
		return loginInfoHeaders.getOrDefault(X_CGM_DBID, null);
	}
	
	public String getAUTHUSERID() {
		return loginInfoHeaders.getOrDefault(X_CGM_AUTHUSERID, null);
	}
	public String getCLIENTID() {
		return loginInfoHeaders.getOrDefault(X_CGM_CLIENTID, null);
	}

	public String getAISTYPE() {
		return loginInfoHeaders.getOrDefault(X_CGM_AISTYPE, null);
	}

	public String getAISURL() {
		String result = null;
		String url =  loginInfoHeaders.getOrDefault(X_CGM_AISURL, null);
		if(url!=null) {		
			try {
				result = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				result = null;
			}
		}
		return result;
	}

	/**
	 * za účelem debugu poskládá obsah login info do textové podoby
	 * */

	@Override
	public String toString() {
		// Values appear in the order AISTYPE, AISURL (already decoded), DBID, USERID, AUTHUSERID,
		// COMPNAME, CLIENTVER, G2EXTENDEDINFO, CON, CLIENTID, and an absent header prints as
		// "null".
		String result=String.format("LoginInfoWrapper|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s"
				,getAISTYPE()
				,getAISURL()
				,getDBID()
				,getUSERID()
				,getAUTHUSERID()
				,getCOMPNAME()
				,getCLIENTVER()
				,getG2EXTENDEDINFO()
				,getCON()
				,getCLIENTID()
				);
		return result;
	}


}
