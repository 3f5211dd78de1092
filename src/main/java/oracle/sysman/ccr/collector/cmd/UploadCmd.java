package oracle.sysman.ccr.collector.cmd;

import HTTPClient.URI;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.Hostname;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Uploads every .xml file in the state upload directory and deletes each one after it is sent. The
 * matching .ser state then replaces the one in the previous-state directory.
 */
public class UploadCmd extends CollectorCmd
{
 private static Logger        s_log           = Logger.getInstance(UploadCmd.class); //$NON-NLS-1$
 private static MessageBundle s_bundle        = MessageBundle.getInstance(CollectorCmdMsgID.FACILITY);
 private static final String  UPLOAD_URI      = "/em/upload"; //$NON-NLS-1$
 
 public static final String   COMMAND         = "upload"; //$NON-NLS-1$
 
 /**
  * Creates a UploadCmd object
  */ 
 public UploadCmd()
 {
 }

 /**
  * Creates a UploadCmd Object
  *
  * @param       bExplicitlyRequested  Flag that is true when a command was
  *                                    explicitly requested and false when it was not
  */
 public UploadCmd(boolean bExplicitlyRequested)
 {
   super(bExplicitlyRequested);
 }
 

 /**
  * Attempts connection to the live link server.
  *
  * @return   The EndPoint instance created.
  * 
  * @throws UploadCommandException    Thrown if a connection was not obtained.
  */
 private EndPoint connect(URI serverURI)
   throws UploadCommandException
   {
     EndPoint liveLinkServer = null;
     String strHostname = Hostname.getHostname();
     String strHomePath = Collector.getOracleHome();

     SecurityMgr securityMgr;

     try
     {
       securityMgr = SecurityMgr.getInstance();
       // Unlike the test command, the connection here carries the customer org id and
       // authentication key.
       liveLinkServer = new EndPoint(serverURI,
                                     strHostname, 
                                     strHomePath,
                                     securityMgr.getCustomerOrgId(),
                                     securityMgr.getAuthenticationKeyString());
     } 
     catch (NetworkException e) 
     { 
       throw new UploadCommandException("Unable to connect to Oracle" +  
                                        " Configuration Manager content" +
                                        " receiver", e);
     }
        
     return (liveLinkServer);
   }
 
 /**
  * getCollectionFilePath 
  * This function appends the state path to the file XML file
  * that is to be uploaded and returns a close abstraction of that
  * file in the form of a file object so as to not do processing
  * within the file loop.
  * 
  * @param strXMLBasename 
  * @return
  */
 private File getCollectionFilePath(String strXMLBasename)
 {
   return(new File(FileSpec.catfile(new String[] {Collector.getOracleHome(), 
                                                  UplinkPath.STATE_UPLOAD_PATH, 
                                                  strXMLBasename})));   
 }
 
 /**
  * This method will find the location of the live link server so it knows
  * where to upload the config data
  * 
  * @return URI
  *
  * @throws UploadCommandException 
  */
 private URI getLiveLinkServerAddress()
   throws UploadCommandException
   {
     URI endPointUri = null;
     
     try
     {
       endPointUri = getEndpointUri(UPLOAD_URI);
     } 
     catch (CommandException e) 
     { 
       throw new UploadCommandException(
           "Unable to Determine Oracle Configuration Manager" +  
           " content receiver endpoint", e);
     }
     
     return endPointUri;
   }
 
 /**
  * This method returns the names of the XML files that exist in the 
  * state upload path
  * 
  * @return the file names, or null if the directory can't be listed
  */
 private String[]  getXMLFileNames()
 {
   File stateDir = null;
   String stateAbsPath = 
     FileSpec.catfile(new String[] {Collector.getOracleHome(), 
                                    UplinkPath.STATE_UPLOAD_PATH});
   stateDir = new File(stateAbsPath);
   // list returns null if the directory is missing or unreadable, and an empty array if no name
   // matches. Both cases skip uploading.
   String[] fileList = stateDir.list(new XMLFileFilter());
   return fileList;
 }
 
 /**
  * Copies the current state file to the previous state file and deletes
  * the current one.
  *
  * @param curStateFile
  * @param prevStateFile
  */

 private void moveState(File curStateFile, File prevStateFile)
 {
   BufferedInputStream bis = null;
   BufferedOutputStream bos = null;
     
   try
   {
     FileInputStream fis = new FileInputStream(curStateFile);
     bis = new BufferedInputStream(fis);
     
     FileOutputStream fos = new FileOutputStream(prevStateFile);
     bos = new BufferedOutputStream(fos);
     final int PACKAGE_SIZE = 8192;
     int size = 0;
     byte[] buffer = new byte[PACKAGE_SIZE];
     while ((size = bis.read(buffer)) > 0)
       bos.write(buffer, 0, size);
     
     bis.close();
     // The input is closed before deleting, because an open handle can block deletion on platforms
     // that lock open files.
     bis = null; // so that the finally block doesn't close to stream
     // The copy is closed before deleting too, so a failure writing its last bytes keeps the
     // current file.
     bos.close();
     bos = null;
     
     // now, try to delete curStateFile; this can fail while the file
     // is still held open, so retry after a garbage collection
     
     if(curStateFile.delete() == false)
     {
       // The collection lets unreachable streams still holding the file be released. If that
       // fails, deleteOnExit leaves the file in place until the JVM exits.
       System.gc();
       
       // try again
       if(curStateFile.delete() == false)
         curStateFile.deleteOnExit();
     }
   }
   catch(FileNotFoundException e)
   {
     // Covers a missing current file or a previous file that cannot be created. Copy errors are
     // reported, not thrown, so the upload still counts as done.
     if(!Collector.silentMode())
     {
       System.err.println("Unable to save collection uploaded collection state"); //$NON-NLS-1$
       System.err.println(e.getMessage());
     }
   }
   catch(IOException e)
   {
     if (s_log.isEnabledFor(Logger.DEBUG))
     {
       s_log.error(CollectorCmdMsgID.STATE_COPY_ERR, 
                                       e);
     }
     
     if(!Collector.silentMode())
     {
       System.err.println("Unable to save collection upload collection state."); //$NON-NLS-1$
       System.err.println(e.getMessage());
     }
   }
   finally
   {
     // Closes the copy when the copying failed.
     if(bos != null)
       try{bos.close();}catch(IOException ignore){}
     if(bis != null)
       try{bis.close();}catch(IOException ignore){}
   }
   
   return;
 }
 
 /**
  * Uploads all collected XML files in the state upload path.
  *
  * @return int 
  *
  * @throws CommandException 
  */
 public int processRequest()
   throws CommandException
 {
   
   try
   {
     // A failure here stops the command before any file is listed or sent.
     this.preProcessRequest();
   }
   catch (AuthenticationFailure e){
     throw new UploadCommandException(
         "Unable to upload the collected configuration information.", e);
   }
   
   File xmlFile = null;
   String[] fileList = getXMLFileNames();
   
   if (fileList != null && fileList.length > 0)
   {
     
     // The address lookup and connection happen only when there is at least one file to send.
     URI endPointUri = getLiveLinkServerAddress();
     EndPoint liveLinkServer = connect(endPointUri);
     
     for (int i = 0; i < fileList.length; i++)
     {
       if (s_log.isEnabledFor(Logger.INFO))
       {
         s_log.info(CollectorCmdMsgID.UPLOADING_FILE,
                    new String[]{fileList[i]});
       }
       // reset the file ref
       xmlFile = null;
       // getCollectionFilePath never returns null, so this branch always runs.
       if((xmlFile = getCollectionFilePath(fileList[i])) != null){
         // do upload
         uploadXMLFile(liveLinkServer, xmlFile);
         // replace full coll, i.e., move cur.ser to prev.ser
         replaceFullCollection(fileList[i]);
       }
     }
   }
   
   // clear the temporary collection state
   TargetManager targetManager = TargetManager.getInstance();
   // This also runs when there were no files. It is skipped if an upload throws.
   targetManager.clearTemporaryCollectionState();
   
   return 0;
 }
 
 /**
  * Replace the prev full(complete) with the cur full(complete) coll
  * state after upload
  * 
  * @param strXMLBasename 
  */
 private void replaceFullCollection(String strXMLBasename)
 {
   // strip the .xml extension
   String collectionBasename = strXMLBasename.substring(0,
                                                        strXMLBasename.lastIndexOf(".xml"));
   
   // get handle to prev full ser file
   File prevCollectionState = new File(FileSpec.catfile(new String[] {Collector.getOracleHome(),
                                                                      UplinkPath.STATE_PREVIOUS_PATH,
                                                                      collectionBasename + ".ser"}));  //$NON-NLS-1$
   
   // get handle to current full ser file
   File curCollectionState = new File(FileSpec.catfile(new String[] {Collector.getOracleHome(),
                                                                     UplinkPath.STATE_UPLOAD_PATH, 
                                                                     collectionBasename + ".ser"}));  //$NON-NLS-1$
   
   // Names come from XMLFileFilter and so end in ".xml". For example, "host.xml" maps to
   // "host.ser" in both directories. With no current .ser, the previous one is kept.
   if(curCollectionState.exists())
   {
     // delete any existing prev ser file
     if(prevCollectionState.exists() && prevCollectionState.delete() == false)
     {
       // If the delete still fails, moveState opens the file with FileOutputStream, which
       // truncates and overwrites it anyway.
       System.gc();
       // try again
       prevCollectionState.delete();
     }
     // move the cur ser to prev
     moveState(curCollectionState, prevCollectionState);
   }
 }

 
 /*
  * (non-Javadoc)
  * @see java.lang.Object#toString()
  */
 public String toString()
 {
   return COMMAND;
 }
 
 /**
  * Uploads the given XML file and deletes it afterwards.
  */
 private void uploadXMLFile(EndPoint server, File xmlFile)
   throws UploadCommandException
   {
     try
     {
       // The file is deleted only after sendContent returns. A NetworkException leaves it in place
       // for a later run.
       server.sendContent(xmlFile);
       
       // delete the uploaded file; retry after a garbage collection,
       // otherwise delete it on exit
       if (xmlFile.delete() == false)
       {
         System.gc();
        
         if (xmlFile.delete() == false)
         {
           xmlFile.deleteOnExit();
         }
       }
     }
     catch(NetworkException e)
     {
       throw new UploadCommandException("Error encountered attempting to" +
                                        " upload to Oracle Configuration" +
                                        " Manager content receiver", e);
     }
   }
 
 /**
  * The match is case-sensitive on the last extension only. "a.xml" passes; "a.XML", "a.xml.bak"
  * and "README" do not.
  */
 class XMLFileFilter implements FilenameFilter {
   public boolean accept(File dir, String name)
   {
     boolean retVal = true;
     
     int nExtensionPos = name.lastIndexOf(".");
     if(nExtensionPos != -1)
     {
       String extension = name.substring(nExtensionPos);
       retVal = (extension.equals(".xml"));
     }
     else
     {
       // no file extension, skip it
       retVal = false;
     }
     return retVal;
   }
 }
      
}
