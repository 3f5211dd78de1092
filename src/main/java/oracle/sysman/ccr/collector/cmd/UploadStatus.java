/*
 * Holds one upload status record as eight strings, all set by the single constructor and readable
 * from this package or subclasses.
 */
package oracle.sysman.ccr.collector.cmd;

class UploadStatus 
{
  protected String m_startTime   = null;
  protected String m_submitTime  = null;
  protected String m_updateTime  = null;
  protected String m_SR          = null;
  protected String m_pkgName     = null; 
  protected String m_restartCnt  = null; 
  protected String m_status      = null;
  protected String m_timeElapsed = null;
  
  /**
   * Creates an upload status record.
   */
  UploadStatus(String startTime, String submitTime, String updateTime,
               String srNumber, String pkgName, String restartCnt,
               String status, String timeElapsed) 
  {
    // Arguments are stored as given, unparsed and unchecked, so counts and times stay text and
    // null is kept.
    m_startTime = startTime;
    m_submitTime = submitTime;
    m_updateTime = updateTime;
    m_SR = srNumber;
    m_pkgName = pkgName;
    m_restartCnt = restartCnt;
    m_status = status;
    m_timeElapsed = timeElapsed;
  }
}
