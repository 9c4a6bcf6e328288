package cg.cz.AlcatrazRepository;

public interface ILoginInfo {
	// originální login do AIS info
		// X-CGM-COMPNAME:{COMPNAME}	dec
		// X-CGM-USERID:{USERID}	dec
		// X-CGM-CLIENTVER:{CLIENTVER}	dec
		// X-CGM-G2EXTENDEDINFO:{G2EXTENDEDINFO}	raw
		// X-CGM-CON:{CON}	raw
		// X-CGM-DBID:{DBID}	raw
		// X-CGM-AUTHUSERID:{AUTHUSERID}	raw
		// X-CGM-CLIENTID:{CLIENTID}	dec
		// X-CGM-AISTYPE:{AISTYPE}	
		// X-CGM-AISURL:{ENCODEDAISURL}	url_encode
	public	String getCOMPNAME();
	public	String getUSERID();
	public	String getCLIENTVER();
	public	String getG2EXTENDEDINFO();
	public	String getCON();
	public	String getDBID();
	public	String getAUTHUSERID();
	public	String getCLIENTID();
	public	String getAISTYPE();
	public	String getAISURL();
}
