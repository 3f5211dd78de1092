package oracle.sysman.ccr.netmgr;

import HTTPClient.NVPair;
import HTTPClient.URI;

import java.io.IOException;
import java.util.ArrayList;

import oracle.sysman.ccr.collector.cmd.DiagnosticCmd;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.exception.KeyMismatchException;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.uploader.Request;
import oracle.sysman.ccr.diagnostic.uploader.UploadResponse;
import oracle.sysman.ccr.diagnostic.uploader.UploaderMsgID;
import oracle.sysman.ccr.util.Hostname;

/**
 * <code>UploadConnection</code> Establishes a connection to the CCR diagnostic server.
 */
public class UploadConnection 
{
	private String m_hostName = null;
	private String m_oracleHome = null;
	private String m_orgID = null;
	private String m_regKey= null;
	
	private EndPoint m_endPoint = null;
	private URI m_uri = null;
	
	private String m_SRNumber = null;
	private String m_packageName = null;
	private long m_packageSize = -1;
	private String m_packageDigest = null;
	private String m_sessionID = null;
	
    private static Logger s_logger =
    	Logger.getInstance(
    			UploadConnection.class
    	);    
    private static MessageBundle s_msgBundle = 
    	MessageBundle.getInstance(UploaderMsgID.FACILITY);   
    
    /**
     * Create a network connection to the CCR server
     * @param uri         End point to which the request should be sent
     * @param strHostName Host name of the final target host.
     * @param strOracleHome  The target ORACLE_HOME to collect diagnositcs from.
     * @param strSRNumber Service Request number
     * @param strPackageName Diagnostic package name
     * @exception NetworkException
     * @exception ServerAccessException 
     */     
	public UploadConnection(URI uri, String strHostName, String strOracleHome, String strOrgID, String strRegKey, 
			 String strSRNumber, String strPackageName, long packageSize, String strPackageDigest) 
			 throws NetworkException, ServerAccessException, KeyMismatchException {
		
		// A null or empty registration key is rejected before any logging or connection attempt,
		// with the SR number and package name prefixed to the message.
		if (strRegKey == null || strRegKey.length() <= 0)  {
			String msg = s_msgBundle.getMessage(UploaderMsgID.MISSING_REG_KEY, false); 
			throw new KeyMismatchException(DiagnosticCmd.prefixMsg(msg, strSRNumber, strPackageName));
		}
		
		//log the connection attempt
		if (s_logger.isDebugEnabled()) {
        	s_logger.debug(DiagnosticCmd.prefixMsg(new StringBuffer().append("Establishing connection to diagnostic server: ").append(uri.toExternalForm()).toString(), strSRNumber, strPackageName));
		}
    			
		m_hostName = strHostName;
		m_oracleHome = strOracleHome;
		m_orgID = strOrgID;
		m_regKey = strRegKey;
		m_SRNumber = strSRNumber;   
		m_packageName = strPackageName;
		m_packageSize = packageSize;
		m_packageDigest = strPackageDigest;
		m_uri = uri;

		try {
	    			// Any EndPoint failure is rewrapped as a diagnostic exception. The fields set
	    			// above are then discarded along with the unfinished object.
	    			m_endPoint = new EndPoint( uri, strHostName, strOracleHome, strOrgID, strRegKey); 
		} catch (NetworkException e) {	
				throw convertToDiagnosticException(e);
		}
	}
	

	

		/** Catches the NetworkException thrown by the EndPoint class and converts it 
		 * to the corresponding Diagnostic exception and logs the exception chain
		 * @param netExcp  NetworkException thrown by the EndPoint class 
		 * @return NetworkException corresponding to the NetworkException
		 */
		private NetworkException convertToDiagnosticException (NetworkException netExcp) {			
			// Every message in the chain is logged and also written to stderr. The walk continues
			// through CCRException causes. The first other cause decides the result: an
			// IOException yields NetworkException, and anything else yields ServerAccessException.
			NetworkException diagException = null;		
			String msg = netExcp.getMessage(); 
			s_logger.error(UploaderMsgID.EXIT_ERROR_WRAPPER, new String[]{msg});
			System.err.println(msg);
		   
			// log the errors that have happened 	
		    Throwable exception = netExcp.getCause(); 
		    while(exception != null) {
				msg = exception.getMessage();
				s_logger.error(UploaderMsgID.EXIT_ERROR_WRAPPER, new String[]{msg});
				System.err.println(msg);
			   
				// get the next exception, if available
				if(exception instanceof CCRException) {
					exception = exception.getCause();
				}
				else {
					if (exception instanceof IOException) {
						msg = s_msgBundle.getMessage(UploaderMsgID.NETWORK_ACCESS_ERR, false);
						diagException = new NetworkException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_packageName));
					}
					else {
						msg = s_msgBundle.getMessage(UploaderMsgID.SERVER_ACCESS_ERR, false, new Object[] {m_uri.toExternalForm()});
						diagException = new ServerAccessException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_packageName));
					}
					break;
				}
			}

			if (diagException != null) {
				return diagException;
			} else {
	    		// The chain held only CCRExceptions, or no cause at all, so a
	    		// ServerAccessException naming the URI is the fallback.
	    		msg = s_msgBundle.getMessage(UploaderMsgID.SERVER_ACCESS_ERR, false, new Object[] {m_uri.toExternalForm()});
	    		return new ServerAccessException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_packageName));
	    	}
		}
    /**
     * Sends the Diagnostic request and returns the response.
     * @param uri  Path of the request on the server
     * @param request  Request DO that represents a Diagnostic request.
     * @param sessionID  Session ID of an existing session, or null to send the full set of headers
     * @return Response DO that represents the Diagnostic response from the server.
     * @exception ServerAccessException 
     */       
    public UploadResponse send(String uri, Request request, String sessionID) 
    		throws NetworkException, ServerAccessException, InvalidResponseException {
    	
        byte[] data;
        NVPair[] headers = null;
        
        // The first request carries the full identifying headers. Requests within a session send
        // only the session ID and the protocol version.
        if (sessionID == null) {
        	headers = setupHeaders();
        }
        else {
	    	// This protocol version value also appears in setupHeaders; the two must stay equal.
	    	headers = new NVPair[] {new NVPair( "X-ORCL-DIAGSID", sessionID ),
									new NVPair( "X-ORCL-CCRDIAGPROT", "2.0.0.0.0") };
        }
        
        try {
        	// getBytes() with no argument encodes the request in the platform default charset.
        	data = m_endPoint.sendDiagnosticRequest(uri, request.toString().getBytes(), headers );
        	return new UploadResponse(data);
        } catch (NetworkException e) {	
			throw convertToDiagnosticException(e);
		}
    }
    

    private NVPair[] setupHeaders()
    {
   	 String hostname = null;

   	 ArrayList list = new ArrayList();

   	 hostname = Hostname.getHostname();

   	 list.add(new NVPair("X-ORCL-HOST", m_hostName));
   	 list.add(new NVPair("X-ORCL-ORGI", m_orgID));
   	 list.add(new NVPair("X-ORCL-HOME", m_oracleHome));
   	 list.add(new NVPair("X-ORCL-REGKEY", m_regKey));
   	 list.add(new NVPair("X-ORCL-CCRDIAGPROT", "2.0.0.0.0"));
   	 list.add(new NVPair("X-ORCL-SR", m_SRNumber));
   	 // Local path separators become '/', so "dir\pkg.zip" on Windows is sent as "dir/pkg.zip".
   	 // Only the first character of file.separator is replaced.
   	 list.add(new NVPair("X-ORCL-PKGNAME", m_packageName.replace(System.getProperty("file.separator").charAt(0), '/')));
   	 list.add(new NVPair("X-ORCL-PKGSIZE", Long.toString(m_packageSize)));
   	 list.add(new NVPair("X-ORCL-PKGDIGEST", m_packageDigest));

		NVPair[] paramArray = new NVPair[list.size()];
		list.toArray(paramArray);
		return paramArray;
    }
    
}
