package oracle.sysman.ccr.diagnostic.common;

import java.io.File;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * The DiagState class serves as a means for obtaining state information from the file system.
 */
public class DiagState
{
   /**
    * Logger for this class
    */
   private static Logger s_logger = Logger.getInstance(
                                    DiagState.class );

   /**
    * Message bundle
    */
   private static MessageBundle s_msgBundle =
      MessageBundle.getInstance( DiagnosticMsgID.FACILITY );

   /**
    * An array of File objects - each of which represent an SR directory.
    */
   private File[] m_SRDir = null;

   /**
    * An integer representing the current logical index of the SR directory
    * being processed.
    */
   private int m_SRDirIndex = -1;

   /**
    * An array of File objects - each of which represent a state file.
    */
   private File[] m_stateFiles = null;

   /**
    * An integer representing the current logical index of the file
    * being processed.
    */
   private int m_stateFilesIndex = -1;

   /**
    * A single state file.
    */
   private File m_stateFile = null;

   /**
    * A String object representing the ORACLE_HOME from where we
    * obtain state information.
    */
   private String m_oracleHome = null;

   /**
    * An indicator for whether we should delete SR directories that we've finished processing.
    */
   private boolean m_clear = false;


   /**
    * Constructor for DiagState.
    *
    * @param    strOracleHome    The ORACLE_HOME
    * @param    strSRNumber      The SR number for which we'd like state information.
    * @param    clear            A boolean - indicating whether we should delete
    *                            the SR directories after we're finished processing.
    *
    * @throws   StateAccessException    This function could potentially throw this exception.
    */
   public DiagState(String strOracleHome, String strSRNumber, boolean clear)
                                                 throws StateAccessException
   {
      // Both fields are set before initialize, which reads m_oracleHome to build the paths.
      m_oracleHome = strOracleHome;
      m_clear = clear;
      // Only the named SR entry becomes a candidate, whether or not it exists; a missing or
      // non-directory entry yields no state files rather than an exception.
      initialize(strSRNumber);
   }


   /**
    * Constructor for DiagState.
    *
    * @param    strOracleHome    The ORACLE_HOME
    * @param    clear            A boolean - indicating whether we should delete
    *                            the SR directories after we're finished processing.
    *
    * @throws   StateAccessException    This function could potentially throw this exception.
    */
   public DiagState(String strOracleHome, boolean clear)
                                 throws StateAccessException
   {
      m_oracleHome = strOracleHome;
      m_clear = clear;
      // Every entry under the state path becomes a candidate SR directory; a missing state path
      // yields no state files rather than an exception.
      initialize();
   }


   /**
    * The getNextStateFile provides the means to iterate through the various state files.
    *
    * @return   A File object - representing the current state file. If the resulting File
    *           object is null... we have no more state files to process.
    */
   public File getNextStateFile ()
   {
      // Cleared first so the method returns null unless a new XML file is found on this call.
      m_stateFile = null;

      //  If we have not state files to process... let's bail out early...
      if (m_SRDir == null)
      {
         // m_SRDir is null only when the state directory did not exist during initialize().
         return m_stateFile;
      }

      //  We have not completely processed all files....
      while (m_stateFile == null)
      {
         // The index starts at -1, so the first increment selects element 0.
         m_stateFilesIndex++;

         //  We have no more state files to process...
         if (m_stateFiles == null ||
             m_stateFilesIndex >= m_stateFiles.length)
         {
            // loadNextSRStates resets the file index to -1, so the next pass starts at the first
            // file of the new directory; an empty directory simply triggers another load.
            if (!loadNextSRStates())
            {
               break;
            }

            //  Nothing to do... let's continue...
            m_stateFile = null;
            continue;
         }
         else    //  We have more state files to process...
         {
            m_stateFile = m_stateFiles[m_stateFilesIndex];

            if (s_logger.isDebugEnabled())
            {
               s_logger.debug("Evaluating state file: " +
                              m_stateFile.getAbsolutePath());
            }

            //  We're only interested in processing XML state files....
            if (m_stateFile.isDirectory() ||
                !m_stateFile.getName().endsWith(".xml"))
            {
               // Subdirectories and non-XML entries are passed over without being returned.
               m_stateFile = null;
               continue;
            }
         }
      }

      if (m_stateFile == null)
      {
         if (s_logger.isDebugEnabled())
         {
            s_logger.debug("No more state files.");
         }
      }
      else
      {
         if (s_logger.isDebugEnabled())
         {
            s_logger.debug("Next state file: " +
                           m_stateFile.getAbsolutePath());
         }
      }

      // Once null has been returned, later calls also return null.
      return m_stateFile;
   }

   /////////////////////////////// PRIVATE FUNCTIONS ////////////////////////////

   /**
    * The initialize function simply built a list of all SR directories
    * that might possibly contain state information.
    *
    * @throws StateAccessException    This exception is thrown when a critical error
    *                                 is encountered during the state read operation.
    */
   private void initialize ()
                        throws StateAccessException
   {
      File stateDir = null;

      stateDir =
         new File(FileSpec.catfile(new String[] { m_oracleHome,
                                                  UplinkPath.STATE_DIAGNOSTIC_PATH }) );
   
      // listFiles returns null both when the directory is missing and on an I/O error; the
      // exists() check below tells the two apart.
      m_SRDir = stateDir.listFiles();

      //  This class of exceptions encountered here are really unexpected... it may
      //  be possible to recover under some circumstances, but for now, let's
      //  put the brakes on processing...
      if (m_SRDir == null && stateDir.exists())
      {
         String msg = s_msgBundle.getMessage(
                                  DiagnosticMsgID.STATE_ACCESS_ERROR, false,
                                  new Object[] { "Could not obtain the state directory list." } );

         throw new StateAccessException(msg);
      }

      // Index 0 means no directory has been loaded yet, so the first load deletes nothing.
      m_SRDirIndex = 0;
      m_stateFilesIndex = -1;
   }

   /**
    * The initialize function simply built a list holding the single SR directory
    * of the given SR number.
    *
    * @throws StateAccessException    This exception is thrown when a critical error
    *                                 is encountered during the state read operation.
    */
   private void initialize (String strSRNumber)
                        throws StateAccessException
   {
      File SRFile = new File(FileSpec.catfile(new String[] { m_oracleHome,
                                                             UplinkPath.STATE_DIAGNOSTIC_PATH,
                                                             strSRNumber }) );

      
      // The file may not exist; that is only discovered through isDirectory() when it is loaded.
      m_SRDir = new File[] { SRFile };

      //  This class of exceptions encountered here are really unexpected... it may
      //  be possible to recover under some circumstances, but for now, let's
      //  put the brakes on processing...
      if (m_SRDir == null)
      {
         String msg = s_msgBundle.getMessage(
                                  DiagnosticMsgID.STATE_ACCESS_ERROR, false,
                                  new Object[] { "Could not obtain the state directory list." } );

         throw new StateAccessException(msg);
      }

      m_SRDirIndex = 0;
      m_stateFilesIndex = -1;
   }


   /**
    * The loadNextSRStates function simply obtains the list of state files
    * from the next available SR directory.
    *
    * @return   A boolean - indicating whether their are any more SR directories to process.
    */
   private boolean loadNextSRStates ()
   {
      //  If configured to do so... delete the current SR directory, once
      //  we've read in all of the state files inside that directory.
      if (m_SRDirIndex > 0 && m_clear)
      {
         //  The following call will return false if we the delete
         //  was not successful. If we couldn't delete it. We
         //  mark the handle for deletion when we exit the JVM.
         if (!m_SRDir[m_SRDirIndex - 1].delete())
         {
            // m_SRDirIndex - 1 is the directory whose files were just returned, because the
            // loading loop increments past the directory it lists.
            m_SRDir[m_SRDirIndex - 1].deleteOnExit();
         }

         if (s_logger.isDebugEnabled())
         {
            s_logger.debug("Deleted SR folder: " +
                           m_SRDir[m_SRDirIndex - 1].getAbsolutePath());
         }
      }

      //  Check whether we know about any more states to be processed...
      if (m_SRDirIndex >= m_SRDir.length)
      {
         // This check comes after the deletion, so the last directory is also removed before the
         // end is reported.
         if (s_logger.isDebugEnabled())
         {
            s_logger.debug("No more SR folders to process.");
         }

         return false;
      }

      if (s_logger.isDebugEnabled())
      {
         s_logger.debug("Loading state files from next SR folder.");
      }

      //  Reset the state file index... we're loading a new
      //  set of state files... which are associated with a different
      //  SR number.
      m_stateFilesIndex = -1;
      // null marks "no directory found yet" for the loop below.
      m_stateFiles = null;

      //  Locate the next valid SR directory.
      while (m_stateFiles == null &&
             m_SRDirIndex < m_SRDir.length)
      {
         // Non-directory entries are skipped, and a directory whose listing returns null also
         // moves the search on to the next entry.
         if (m_SRDir[m_SRDirIndex].isDirectory())
         {
            // An empty directory gives an empty array, which ends the search; getNextStateFile
            // then asks for the next directory straight away.
            m_stateFiles = m_SRDir[m_SRDirIndex].listFiles();
         }

         // Incremented after a successful listing too, leaving the index one past the loaded
         // directory.
         m_SRDirIndex++;
      }

      if (m_stateFiles == null)
      {
         // Reached when none of the remaining entries could be listed as directories.
         return false;
      }

      return true;
   }
}
