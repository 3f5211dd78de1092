/*
 * Gathers constants shared by any class that implements or refers to this interface. The string
 * keys all begin with X-ORCL- and name customer, host, platform, protocol and package values. The
 * int codes name outcomes.
 */
package oracle.sysman.ccr.common;

public interface LiveLinkCommConst
{
    public static final String CUST_ORG_ID = "X-ORCL-ORGI";
    public static final String CUST_SUPPORT_ID = "X-ORCL-CUST";
    public static final String CUST_META_ID = "X-ORCL-META";
    public static final String CUST_COUNTRY_ID = "X-ORCL-CTRY";
    public static final String CUST_HOSTNAME = "X-ORCL-HOST";
    public static final String ORACLE_HOME_LOC = "X-ORCL-HOME";
    public static final String CLIENT_PLATFORM = "X-ORCL-PLAT";
    public static final String CLIENT_PLATVER = "X-ORCL-PLVR";
    public static final String CLIENT_ARCHITECTURE = "X-ORCL-ARCH";

    /**
     * The response key and the two protocol keys apply to both the collector and the diagnostic
     * upload, unlike the diagnostic-only keys further down.
     */
    public static final String RESP_HEADER = "X-ORCL-RESP";
    public static final String COLLECTOR_PROTOCOL = "X-ORCL-CCRCOLLPROT";
    public static final String DIAGNOSTIC_UPLOAD_PROTOCOL = "X-ORCL-CCRDIAGPROT";

    // Only applicable for Diagnostic
    public static final String CUST_SR_NUM = "X-ORCL-SR";
    public static final String CUST_REG_KEY = "X-ORCL-REGKEY";
    public static final String PACKAGE_FILE_NAME = "X-ORCL-PKGNAME";
    public static final String PACKAGE_DIGEST = "X-ORCL-PKGDIGEST";
    public static final String PACKAGE_SIZE = "X-ORCL-PKGSIZE";
    public static final String DIAG_SESSION_ID = "X-ORCL-DIAGSID";

    // errors
    public static final int SC_BAD_TOKEN = 1001;   // invalid ISD session token
    public static final int SC_SQL_EXCEPTION = 1002;   // dtabase failure

    public static final int SC_DUPLICATE_GUID = 1003;   // sample already received
    public static final int SC_BAD_PARAM = 1004;
    /**
     * The success code 202 sits apart from the error codes, which run from 1001 to 1004. All five
     * values differ, so each code names exactly one outcome.
     */
    public static final int SC_SUCCESS = 202;
}
