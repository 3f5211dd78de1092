/*
 * Checked CCRException subclass for update failures, built from a message alone or a message plus
 * a cause.
 */
package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.common.exception.CCRException;

public class SoftwareUpdateException extends CCRException {
	public SoftwareUpdateException(String arg0) {
		super(arg0);
	}

	public SoftwareUpdateException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}
}
