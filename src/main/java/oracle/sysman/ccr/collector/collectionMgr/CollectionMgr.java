package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CollectCommandException;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.Hostname;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.xml.sax.SAXException;

/**
 * The collectionMgr manages the collection of configuration metrics.
 *
 * For each target type a Collection list is maintained which identifies
 * the instances of the Collection class to process for that target type.
 * Each Collection is processed by collecting its metrics for every
 * enabled target instance. The results are written to review and upload
 * files; metrics unchanged since the previous collection state are
 * filtered out of the upload.
 */
public class CollectionMgr
{
    // Static
    private static CollectionMgr s_instance = null;                         // Static instance of collection manager

    // Private
    private HashMap m_hashConfigCollectionList = null;              // List of Metric Collections for a given target type
    private Logger m_log = Logger.getInstance(CollectionMgr.class);
    private MessageBundle m_bundle = MessageBundle.getInstance(CollectionMgrMsgID.FACILITY);
    /**
     * Fixed at class initialisation from the root state directory. Grid agent mode also deflates
     * results here.
     */
    private static String s_strUploadPath = null;
    private static SimpleDateFormat m_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final String UPLOADFILE_QUALIFIER = "uploadfile"; // Grid Agent mode qualifier
    private String m_uploadFile = null;                             // Grid Agent mode upload file to use via -uploadfile=<uploadfile> from GridAgent
    /**
     * Starts at 1, is reset at the start of each collection run, and is incremented once per
     * upload file written in grid agent mode.
     */
    private int m_uploadFileCounter = 1;                            // Grid Agent mode upload file extension counter

    private static final String TARGET_COLLECTION_QUALIFIER = "collection"; // -collection qualifier
    private static final String TARGET_COLLECTION_QUALIFIER_USAGE = "\nUsage: -collection=<target_name>,<target_type>[,<collection>]";
    private static final int TARGET_COLLECTION_MIN_ARGS = 2;
    private static final int TARGET_COLLECTION_MAX_ARGS = 3;
    private static final int TARGET_COLLECTION_TARGET_NAME = 0;
    private static final int TARGET_COLLECTION_TARGET_TYPE = 1;
    private static final int TARGET_COLLECTION_COLLECTION_ITEM = 2;

    private boolean m_bCollectionQualifierParsed = false; // Have we already parsed the qualifier? Only do once.
    private Target m_collectionTarget = null; // Option -collection=<target_name>,<target_type>[,<collection_name>] supplied target object
    private String m_collectionTargetName = null; // Option -collection=<target_name>,<target_type>[,<collection_name>] supplied target name
    private String m_collectionTargetType = null; // Option -collection=<target_name>,<target_type>[,<collection_name>] supplied target type
    private String m_collectionItem = null; // Option -collection=<target_name>,<target_type>[,<collection_name>] supplied metadata collection name

    private static String COLLECTION_SPLIT_PATTERN  = ",";  // regular expression used by RE pattern to split targets contain in the -collection=target_name,target_type option
    private static RE m_collectionSplitPattern;

    // initialise the variables
    static
    {
        // get final upload path name
        s_strUploadPath = FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(),
                             UplinkPath.STATE_UPLOAD_PATH});

        try
        {
            m_collectionSplitPattern = new RE(COLLECTION_SPLIT_PATTERN); // used in parseCollectionQualifier()
        }
        catch(RESyntaxException e)
        {
            // A bad pattern makes class initialisation fail, so CollectionMgr cannot be loaded at
            // all.
            throw new RuntimeException("Invalid regular expression, " + COLLECTION_SPLIT_PATTERN);
        }
    }

    /**
     * private constructor, use getInstance()
     */
    private CollectionMgr()
    {
        // Keys are target type names and values their CollectionList. Entries are added only by
        // processCollections.
        m_hashConfigCollectionList = new HashMap();
    }

    /**
     * Deletes the content of the collection review directory
     */
    public void clearCollectionReviewFiles()
    {
        // get final review path name
        String strReviewPath = FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(),
                         UplinkPath.STATE_REVIEW_PATH});
        File dirReviewPath = new File(strReviewPath);

        //get all files with .ser and .xml extension in the review directory
        String[] collectionReviewFile = dirReviewPath.list(new CollectionFileFilter());
        if (collectionReviewFile == null)
        {
            // directory does not exist or cannot be read
            return;
        }

        // delete each file in the list
        for(int i=0;i<collectionReviewFile.length;i++){
            File fileReview = new File(FileSpec.catfile(new String[]{strReviewPath,collectionReviewFile[i]}));
            // The result of delete is ignored, so a file that cannot be removed stays and no error
            // is reported.
            fileReview.delete();
        }
    }

    /**
     * Deletes the content of the collection previous state directory
     */
    public void clearCollectionState()
    {
        // get final persistence path name
        String strPersistencePath = FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(),
                         UplinkPath.STATE_PREVIOUS_PATH});
        File dirPersistencePath = new File(strPersistencePath);

        //get all files with .ser extension in the previous state directory
        String[] collectionStateFile = dirPersistencePath.list(new CollectionStateFilter());
        if (collectionStateFile == null)
        {
            // directory does not exist or cannot be read
            return;
        }

        // delete each file in the list
        for(int i=0;i<collectionStateFile.length;i++){
            // Removing these state files can leave filterCollection without a previous state, in
            // which case the next upload is unfiltered.
            File fileState = new File(FileSpec.catfile(new String[]{strPersistencePath,collectionStateFile[i]}));
            // As with the review files, a failed delete is ignored.
            fileState.delete();
        }
    }

  /**
     * Deletes the content of the collection upload directory on clientside
     */
    public void clearCollectionUpload()
    {
        // get final upload path name
        String strUploadPath = FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(),
                         UplinkPath.STATE_UPLOAD_PATH});
        File dirUploadPath = new File(strUploadPath);

        //get all files with .ser and .xml extension in the upload directory
        String[] collectionUploadFile = dirUploadPath.list(new CollectionFileFilter());
        if (collectionUploadFile == null)
        {
            // directory does not exist or cannot be read
            return;
        }

        // delete each file in the list
        for(int i=0;i<collectionUploadFile.length;i++){
            File fileUpload = new File(FileSpec.catfile(new String[]{strUploadPath,collectionUploadFile[i]}));
            // A failed delete is ignored here as well.
            fileUpload.delete();
        }
    }

    /**
     * close the Target Mapping XML document
     * @param pwTargetMap PrintsWriter
     *
     */
    private void closeTargetMap(PrintWriter pwTargetMap)
    {
        try
        {
            if( pwTargetMap != null )
            {
                // The closing tag is written only when a writer exists; close still runs if
                // println throws.
                pwTargetMap.println("</Targets>");
            }
        }
        finally
        {
            if( pwTargetMap != null )
            {
                pwTargetMap.close();
            }
        }
    }

    /**
     * collect the configuration metrics for the specified collection and at
     * this stage for only the given target types.
     * @throws CommandException
     * @throws FetchletException
     */
    public void collectConfigMetricData() throws CommandException, FetchletException
    {
        TargetManager tm = TargetManager.getInstance();

        String[] listTargetTypes = null;
        String collectionTargetType = getCollectionTargetType();
        // With -collection only the named type is walked, and later only the named target. An
        // unknown target has already thrown during parsing.
        if ( collectionTargetType != null)
        {
            // We have an option -collection=<target_name>,<target_type>[,<collection_name>] supplied
            listTargetTypes = new String[1];
            listTargetTypes[0] = collectionTargetType;
        }
        else 
        {
           // working against a list
           listTargetTypes = tm.getTargetTypes();
        }

        // the target map is only written outside grid agent mode
        PrintWriter pwTargetMap = null;
        // Opened before the try, so a failed open leaves nothing to close. In grid agent mode
        // pwTargetMap stays null, which closeTargetMap accepts.
        if( !UplinkPath.gridAgentMode() )
        {
            pwTargetMap = openTargetMap();
        }

        try
        {
            if (UplinkPath.gridAgentMode())
            {
                // get upload file passed from GridAgent
                CommandQualifier q = Collector.getQualifier(UPLOADFILE_QUALIFIER);
                if (q == null)
                {
                    throw new CommandException("Mandatory qualifier -" + UPLOADFILE_QUALIFIER + " missing for Grid Agent installation");
                }
                m_uploadFile = q.getQualifierValue();
                // The counter restarts at 1 on every call, so runs with the same -uploadfile value
                // reuse the same file names.
                m_uploadFileCounter = 1;
            }

            // iterate for each target type and process each instance
            for(int i = 0; i < listTargetTypes.length;i++)
            {
                String strTargetType = null;

                strTargetType = listTargetTypes[i];

                TargetMetadata typeMetadata = tm.getTargetMetadata(strTargetType);

                // only process target types that have collections
                CollectionList collectionList = (CollectionList)m_hashConfigCollectionList.get(strTargetType);

                // processCollections must have run first; otherwise the map is empty and nothing
                // is collected. A type with a collection list is still skipped when its metadata
                // is missing or lacks config metric support.
                if( (collectionList != null) && (typeMetadata != null) && (typeMetadata.supportsConfigMetrics()) )
                {
                    collectConfigMetricData(strTargetType, pwTargetMap);
                }
            }
        }
        finally
        {
            // Closing in finally ensures the root element opened by openTargetMap is closed even
            // when collection fails part way.
            closeTargetMap(pwTargetMap);
        }
    }


    /**
     * collect the configuration metrics for the current collection
     * @param targetType target type
     * @param pwTargetMap PrintWriter
     * @throws CommandException
     * @throws FetchletException
     */
    private void collectConfigMetricData(String targetType, PrintWriter pwTargetMap) throws CommandException, FetchletException
    {
        TargetManager tm = TargetManager.getInstance();
        // iterate over each target instance of the given target type
        Target[] listTargets = null;
        Target collectionTarget = this.getCollectionTarget();
        if ( collectionTarget != null)
        {
            // The -collection target replaces the instance list for whatever targetType is passed
            // in. This holds because the caller then passes only that target's type.
            listTargets = new Target[1];
            listTargets[0] = collectionTarget;
        }
        else 
        {
           // working against a list
           listTargets = tm.getTargetInstances(targetType);
        }
       
        try
        {
            for(int i = 0; i < listTargets.length;i++)
            {
                Target targetInstance = listTargets[i];

                // check if the target is enabled
                if(targetInstance.isDisabled())
                {
                    // Disabled targets are skipped silently, including one named by -collection.
                    continue;
                }
                collectConfigMetricData(targetInstance, pwTargetMap);

            }//for target instances
        }
        catch(SAXException e)
        {
            // SAXException is wrapped so that callers only see CommandException and
            // FetchletException.
            throw new CommandException("Unable to collect metric data", e);
        }
    }


    /**
     * collect the configuration metrics for the current collection
     * @param targetInstance target instance
     * @param pwTargetMap PrintWriter
     */
    private void collectConfigMetricData(Target targetInstance, PrintWriter pwTargetMap) throws CollectCommandException, SAXException, FetchletException
    {

         // get target type's metadata
         String strTargetType = targetInstance.getTargetType();

         TargetManager tm = TargetManager.getInstance();
         // Non-null here: the public entry point only reaches this method for types whose metadata
         // exists and supports config metrics.
         TargetMetadata metadata = tm.getTargetMetadata(strTargetType);

         // process dynamic properties for the given target instance
         targetInstance.evaluateDynProps(metadata.getDynProps());

         // get collection metrics
         CollectionList collections = getCollectionList(targetInstance.getTargetType());

         // Never null here, since only types registered by processCollections get this far.
         Iterator iterCollections = collections.iterator();

         while(iterCollections.hasNext())
         {
             Collection collectionItem = (Collection)iterCollections.next();

             // create a results storage area that uses the Collection Name
             // as the persistence name.
             CollectionResultList collectionResults =
                           new CollectionResultList(targetInstance, collectionItem.getCollectionName(),
                                                    metadata.getMetadataVersion());

             // get all the config metric names that belong to the collection
             Vector vecConfigMetricNames = collectionItem.getMetrics();

             Iterator iterMetrics = vecConfigMetricNames.iterator();
             while( iterMetrics.hasNext() )
             {
                 String strMetricName = (String)iterMetrics.next();

                 Metric metric = metadata.getMetric(strMetricName, targetInstance);
                 if( metric != null )
                 {
                     if( m_log.isEnabledFor(Logger.INFO) )
                     {
                         m_log.info(CollectionMgrMsgID.PROCESSING_METRIC,
                                    new String[]{strMetricName, targetInstance.getTargetName(), targetInstance.getTargetType()});
                     }

                     MetricResult metricResult = null;
                     try
                     {
                         metricResult = metric.collect(targetInstance);

                         // Store a copy of the collected result structures
                         CollectionResult collectionResult =
                                         new CollectionResult(strMetricName, metric.isIncremental(),
                                                     metric.isCmdbFormat(), metric.getTblDesc(),
                                                     metricResult);
                         // Stored only after collect succeeds, so a failed metric has no entry and
                         // filterCollection compares nothing for it.
                         collectionResults.put(strMetricName, collectionResult);
                     }
                     catch(FetchletException e)
                     {
                          CollectCommandException throwable = new CollectCommandException(
                             "Error in processing " + metric.getMetricId() +
                             " metric collection for " + targetInstance.getTargetName(), e);
                         // With failOnError the exception propagates out of
                         // collectConfigMetricData after the target map is closed in its finally
                         // block. Otherwise the error chain goes to stderr, the metric is left
                         // out, and the rest of the collection is still written.
                         if( Collector.failOnError() )
                         {
                             throw throwable;
                         }
                         else
                         {
                             Collector.logExceptionChainToStderr(throwable);
                         }
                     }
                 }
                 else if( !collectionItem.getCollectionName().equals(strMetricName) )
                 {
                     // unknown metric: only reported when its name differs from the collection name
                     m_log.debug(m_bundle.getMessage(CollectionMgrMsgID.COLLECTION_METADATA_MISMATCH, false, new String[]{collectionItem.getCollectionName(), strTargetType, strMetricName}));
                 }
             }

             // The review file must be written before persistCollectionForUpload, because
             // filtering there removes unchanged metrics from collectionResults. The review file
             // therefore shows the full collection. In grid agent mode no target map is open, so
             // no review file is written.
             if( !UplinkPath.gridAgentMode() )
             {
                 // write out review file
                 persistReviewFile(collectionResults, pwTargetMap);
             }

             persistCollectionForUpload(collectionResults);

        }// while collections of metrics
    }

    /**
     * filters out the metrics that have not changed between collections by deleting
     * them from the current collection results. The previous results are read in from
     * the state directory.
     * @param collectionResultList collection result data
     */
    private boolean filterCollection(CollectionResultList collectionResultList)
    {
        String strPrevStateFilename = CollectionResultList.getSerializedObjectFilename(
                            collectionResultList.getTargetInstance(),
                            collectionResultList.getCollectionName());

        String strPrevStateFilePath = FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(),
                             UplinkPath.STATE_PREVIOUS_PATH,
                             strPrevStateFilename
                             });
        try
        {
            Vector vecSameMetrics = new Vector();
            // Reads the previous state file for the same target and collection name. A missing
            // file raises FileNotFoundException and leaves the results unfiltered.
            CollectionResultList prevCollectionResultList = CollectionResultList.inflate(strPrevStateFilePath);

            // results from a different metadata version are not filtered
            if(!prevCollectionResultList.getMetadataVersion().equals(collectionResultList.getMetadataVersion()))
            {
                return false;
            }
            
            // Compare each metric result with the previous one and
            // remember the names of the metric results that are the same
            Set keySet = collectionResultList.keySet();
            Iterator keyIter = keySet.iterator();
            while( keyIter.hasNext() )
            {
                String strMetricName = (String)keyIter.next();
                CollectionResult curCollectionResult = collectionResultList.getResult(strMetricName);
                CollectionResult prevCollectionResult = null;

                if( (prevCollectionResult = prevCollectionResultList.getResult(strMetricName)) != null )
                {
                    if( curCollectionResult.equals(prevCollectionResult) )
                    {
                        vecSameMetrics.add(strMetricName);
                    }
                    else if( curCollectionResult.isIncrementalMetric() )
                    {
                        // A changed incremental metric stays in the list and is diffed against its
                        // previous rows. A changed non-incremental metric stays whole, and a
                        // metric absent from the previous state is always kept.
                        curCollectionResult.diffRows(prevCollectionResult);
                    }
                }
            }

            // Remove the previously stored metric results found to be the same as the current metric results
            for( int i = 0; i < vecSameMetrics.size(); i++ )
            {
                // Removal waits until the key set iteration has finished, so the set is not
                // changed while it is being iterated.
                String strMetricName = (String)vecSameMetrics.get(i);
                collectionResultList.remove(strMetricName);
            }

        }// try
        catch( FileNotFoundException e )
        {
            // FileNotFoundException must stay caught before IOException, its superclass. A missing
            // previous state is logged only at debug and other read failures at warn; every
            // failure here leaves the results untouched.
            if( m_log.isEnabledFor(Logger.DEBUG) )
            {
                Target instance = collectionResultList.getTargetInstance();
                m_log.debug("Previous state file (" + strPrevStateFilePath +
                            ") does not exist for target (" + instance.getTargetName() + "," +
                            instance.getTargetType() + ") and collection (" +
                            collectionResultList.getCollectionName() + ")" );
            }
            return false;
        }
        catch(IOException e )
        {
            if( m_log.isEnabledFor(Logger.WARN) )
            {
                Target instance = collectionResultList.getTargetInstance();
                m_log.warn(CollectionMgrMsgID.COLLECTION_INFLATION_ERR, new String[]{instance.getTargetName(),
                            instance.getTargetType(),
                            collectionResultList.getCollectionName()});
            }
            return false;
        }
        catch( ClassNotFoundException e )
        {
            if( m_log.isEnabledFor(Logger.DEBUG) )
            {
                Target instance = collectionResultList.getTargetInstance();
                m_log.debug("unable to re-instantiate the previous state file (" + strPrevStateFilePath +
                            ") for target (" + instance.getTargetName() + "," +
                            instance.getTargetType() + ") and collection (" +
                            collectionResultList.getCollectionName() + ")" );
            }
            return false;
        }

        // Reaching here means the results were compared with a previous state of the same metadata
        // version, and unchanged metrics may have been removed.
        return true;
    }

    /**
     * return the collection item provided via the -collection qualifier.
     * @throws CommandException
     * @return String the collection name
     */
    public String getCollectionItem() throws CommandException
    {
       this.parseCollectionQualifier();
       return m_collectionItem;
    }

    /**
     * get Collection List
     * @param strTargetType target type
     * @return CollectionList
     */
    private CollectionList getCollectionList(String strTargetType)
    {
        return (CollectionList)m_hashConfigCollectionList.get(strTargetType);
    }

    /**
     * return the target obtained from the optional target specifier provided via the
     * -collection qualifier.
     * @throws CommandException
     * @return Target the target
     */
    private Target getCollectionTarget() throws CommandException
    {
       this.parseCollectionQualifier();
       return m_collectionTarget;
    }

    /**
     * return the target name obtained from the optional target specifier provided via the
     * -collection qualifier.
     * @throws CommandException
     * @return String target name
     */
    private String getCollectionTargetName() throws CommandException
    {
       this.parseCollectionQualifier();
       return m_collectionTargetName;
    }

    /**
     * return the target type obtained from the optional target specifier provided via the
     * -collection qualifier.
     * @throws CommandException
     * @return String target type
     */
    public String getCollectionTargetType() throws CommandException
    {
       this.parseCollectionQualifier();
       return m_collectionTargetType;
    }

    /**
     * get the collection list for the given target type
     * @param strType target type
     * @return CollectionList, or null if the target type has no collections
     */
    private CollectionList getConfigCollections(String strType) throws SAXException
    {
        
         CollectionList list = null;
         try
         {
             list = new CollectionList(strType);
             if( list.size() == 0 )
             {
                 // An empty collection list is treated like a missing definition: the type gets no
                 // entry in m_hashConfigCollectionList.
                 list = null;
             }
         }
        catch(FileNotFoundException e)
        {
           // A missing collection definition for a type is not an error; the type is simply left
           // out.
           list = null;
        }
        return list;
    }
    
    /**
     * Get singleton, always return same object
     * @return CollectionMgr
     */
    public static CollectionMgr getInstance()
    {
        // Created lazily. The second check inside the lock stops two threads that both saw null
        // from creating two instances.
        if( s_instance == null )
        {
            synchronized(CollectionMgr.class)
            {
                if( s_instance == null )
                {
                    s_instance = new CollectionMgr();
                }
            }
        }
        return s_instance;
    }

  
    /**
     * create the target map for the data repository
     * @throws CollectCommandException
     */
    private PrintWriter openTargetMap() throws CollectCommandException
    {
        // get final review path name
        File fileMap = new File(FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(),
                             UplinkPath.STATE_REVIEW_PATH, "targetMap.xml"}));

        PrintWriter pw = null;
        try
        {
            // Overwrites any existing targetMap.xml in the review directory.
            FileOutputStream fos = new FileOutputStream(fileMap);
            pw = new PrintWriter(fos);

            // add the doc type info and root node
            pw.println("<?xml-stylesheet type=\"text/xsl\" href=\"../../admin/xsl/preview_targets.xsl\"?>");
            // Opens the root Targets element that closeTargetMap closes. Every writer returned
            // here must be passed to closeTargetMap.
            pw.println("<Targets collection_time=\"" + m_dateFormat.format(new Date()) +
                       "\" host_name=\"" + Hostname.getHostname() + "\">");

            return pw;
        }
        catch(FileNotFoundException e)
        {
            throw new CollectCommandException("Unable to open target Map", e);
        }
        catch(IOException e)
        {
            throw new CollectCommandException("Unable to write to targetMap file", e);
        }
    }

    /**
     * parse option -collection=<target_name>,<target_type>[,<collection_name>]
     */
    private void parseCollectionQualifier() throws CommandException
    {
        // Parsed at most once per instance. Since CollectionMgr is a singleton, the qualifier
        // values are fixed for the process.
        if( m_bCollectionQualifierParsed )
        {
            // Nothing to do since parsing once has been performed
            return;      
        }
        // The flag is set before any parsing or validation, so a parse that throws is not retried.
        // Later calls return at once with whatever fields were set before the exception, for
        // example the target name and type without a target.
        m_bCollectionQualifierParsed = true;
       
        if( Collector.qualifierSpecified(TARGET_COLLECTION_QUALIFIER) )
        {
            CommandQualifier q = Collector.getQualifier(TARGET_COLLECTION_QUALIFIER);
            String qValue = null;
            if(q != null &&
               (qValue = q.getQualifierValue()) != null)
            {
                // Splits on a plain comma. "db1, oracle_database ,inventory" gives three values,
                // which are trimmed below; "db1" alone gives one value and is rejected.
                String[] values = m_collectionSplitPattern.split(qValue);
                // Fewer than two or more than three values are rejected; "a,b,c,d" fails here.
                if( 
                    (values.length < TARGET_COLLECTION_MIN_ARGS) ||
                    (values.length > TARGET_COLLECTION_MAX_ARGS) ||
                    (values[TARGET_COLLECTION_TARGET_NAME] == null) ||
                    (values[TARGET_COLLECTION_TARGET_TYPE] == null) 
                  )
                {
                    throw new CommandException("Error parsing -" + TARGET_COLLECTION_QUALIFIER + "=" + qValue + TARGET_COLLECTION_QUALIFIER_USAGE);
                }
                
                // Surrounding blanks are trimmed. An empty name or type passes this check.
                m_collectionTargetName = values[TARGET_COLLECTION_TARGET_NAME].trim();
                m_collectionTargetType = values[TARGET_COLLECTION_TARGET_TYPE].trim();
                // The collection item is optional; without it m_collectionItem stays null.
                if ((values.length == TARGET_COLLECTION_MAX_ARGS) &&
                    (values[TARGET_COLLECTION_COLLECTION_ITEM] != null)
                   )
                {
                    m_collectionItem = values[TARGET_COLLECTION_COLLECTION_ITEM].trim();
                }

                // obtain the target and validate
                TargetManager tm = TargetManager.getInstance();
                // The target key is built from the local host name and the collector's Oracle home
                // plus the given type and name. Only targets of this host and home can be found.
                Vector targetKey = Target.getTargetKey(Hostname.getHostname(), Collector.getOracleHome(),
					                                   m_collectionTargetType, m_collectionTargetName);
                m_collectionTarget = tm.getTarget(targetKey, m_collectionTargetType);
                // An unknown target is an error. A known but disabled target is accepted here and
                // is later skipped by the disabled check during collection.
                if ( m_collectionTarget == null)
                {
                    throw new CommandException("Unknown target specified in -" + TARGET_COLLECTION_QUALIFIER + "=" + qValue + TARGET_COLLECTION_QUALIFIER_USAGE);                   
                }
            }    
        }
    }
    /**
     * persist the upload set of the metric state information
     * @param results CollectionResultList
     * @throws CollectCommandException
     */
    private void persistCollectionForUpload(CollectionResultList results) throws CollectCommandException
    {
        String strBaseFileName = null;
        String strFilename = null;

        if (UplinkPath.gridAgentMode())
        {
            // Grid agent mode names each upload file from the -uploadfile value, a literal "0."
            // and a counter, without the upload directory. For "up" the files are "up0.1", "up0.2"
            // and so on, one per collection processed.
            strBaseFileName = m_uploadFile + "0." + Integer.toString(m_uploadFileCounter++);
            strFilename = strBaseFileName;
        }
        else
        {
            // The name depends only on the result list's base name, so a later run with the same
            // base name overwrites the file.
            strBaseFileName = results.getObjectBaseFilename() + ".xml";
            strFilename = FileSpec.catfile(new String[]{s_strUploadPath, strBaseFileName});
        }

        if( m_log.isDebugEnabled() )
        {
            m_log.debug("*** Writing out the file (" + strBaseFileName + ") for upload ***");
        }

        try
        {
            // Deflated before filterCollection runs, so deflate sees every collected metric.
            // Swapping these two calls would hand it a list from which unchanged metrics may
            // already have been removed.
            results.deflate(s_strUploadPath);

            // True only when a previous state with the same metadata version was read. The writer
            // receives this flag together with the possibly reduced results.
            boolean bFiltered = filterCollection(results);

            XMLUploadWriter uploadWriter = new XMLUploadWriter(strFilename, results, bFiltered);
            uploadWriter.write();

           if( m_log.isDebugEnabled() )
           {
               m_log.debug("*** Completed writing out upload file ***");
           }

        }
        catch(FileNotFoundException e)
        {
            throw new CollectCommandException("Unable to open state directory for writing", e);
        }
        catch(IOException e)
        {
            throw new CollectCommandException("Error writting upload file " + strFilename, e);
        }
        catch(SAXException e)
        {
          throw new CollectCommandException("Error writing CMDB Instance Data to upload file " + strFilename, e);
        }
    }

    /**
     * persist the collection metric state information to a review file.
     * @param results CollectionResultList
     * @return String
     * @throws CollectCommandException
     */
    private String persistReviewFile(CollectionResultList results) throws CollectCommandException
    {
        // Only the base name is returned, because targetMap.xml in the same review directory
        // refers to the file by this relative name.
        String strBaseFileName = results.getObjectBaseFilename() + ".xml";
        String strFilename = FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(),
                                UplinkPath.STATE_REVIEW_PATH,
                                strBaseFileName });
        XMLReviewWriter reviewWriter = null;

        try
        {
            reviewWriter = new XMLReviewWriter(strFilename, results);
            reviewWriter.write();

            return strBaseFileName;
        }
        catch(FileNotFoundException e)
        {
            throw new CollectCommandException("Unable to open state directory for writing", e);
        }
        catch(IOException e)
        {
            throw new CollectCommandException("Error writting review file " + strFilename, e);
        }
        catch(SAXException e)
        {
            throw new CollectCommandException("Error writting review file " + strFilename, e);
        }
    }

    /**
     * persist the collection metric state information to a review file.
     * @param collectionList CollectionList
     * @param pwTargetMap PrintWriter
     * @throws CollectCommandException
     */
    private void persistReviewFile(CollectionResultList collectionList, PrintWriter pwTargetMap) throws CollectCommandException
    {
        String msg =
          "  <Target name=\"{0}\" type=\"{1}\">\n" +
          "    <Collection name=\"{2}\" file=\"{3}\" collection_timestamp=\"{4}\"/>\n" +
          "  </Target>";


        TargetManager tm = TargetManager.getInstance();
        Target targetInstance = collectionList.getTargetInstance();
        String strTargetType = targetInstance.getTargetType();
        TargetMetadata md = tm.getTargetMetadata(strTargetType);

        // The review file is written before its map entry, so a write failure throws and adds no
        // entry.
        String fileName = persistReviewFile(collectionList);


        String printable = MessageFormat.format(msg,
                        new String[] {
                          targetInstance.getTargetName(),
                          md.getTypeDisplayString(),
                          collectionList.getCollectionName(),
                          fileName,
                          collectionList.getCollectionTSwTZ()
                        }
                    );

        // pwTargetMap is non-null here: this overload is only called outside grid agent mode,
        // where openTargetMap either returns a writer or throws.
        pwTargetMap.println(printable);
    }



    /**
     * create the list of collections to be processed for each known
     * target type; only target types that have collections are kept.
     * @throws CommandException
     */
    public void processCollections() throws CommandException
    {
        TargetManager tm = TargetManager.getInstance();

        String[] aTargetTypes = tm.getTargetTypes();
        for( int i = 0; i < aTargetTypes.length; i++ )
        {
             String strType = aTargetTypes[i];
             CollectionList collectionList = null;

             try
             {
                 collectionList = getConfigCollections(strType);
             }
             catch(SAXException e)
             {
                 // A SAXException stops processing of all remaining target types.
                 throw new CommandException("Unable to process the default collection for " + strType, e);
             }

             // Repeated calls add or replace entries but never remove a type whose collections
             // have disappeared.
             if ( collectionList != null )
             {
                  // add collectionList to hashtable only if there are collections for target
                  m_hashConfigCollectionList.put(strType, collectionList);
             }
        }
    }

    /** class that filters just the state files (.ser) from the collection path*/
    class CollectionStateFilter implements FilenameFilter
    {
        public boolean accept(File dir, String name){
            boolean retVal = true;

            // Find the location of the . from the right.
            int nExtensionPos = name.lastIndexOf(".");
            // Only the text after the last dot counts, and the match is case-sensitive. "a.ser"
            // passes, "a.SER" and "a.ser.bak" do not, and a name without a dot is rejected.
            if( nExtensionPos != -1 )
            {
                String extension = name.substring(nExtensionPos);

                retVal = extension.equals(".ser");
            }
            else
            {
                retVal = false;
            }

            return retVal;
        }
      }

    /** class that filters state files (.ser) and xml files (.xml) from the collection path*/
    class CollectionFileFilter implements FilenameFilter
    {
        public boolean accept(File dir, String name){
            boolean retVal = true;

            // Find the location of the . from the right.
            int nExtensionPos = name.lastIndexOf(".");
            // Same rule as CollectionStateFilter, also accepting ".xml": "r.xml" and "s.ser" pass,
            // "r.xml.tmp" does not.
            if( nExtensionPos != -1 )
            {
                String extension = name.substring(nExtensionPos);

                retVal = (extension.equals(".ser") || extension.equals(".xml"));
            }
            else
            {
                retVal = false;
            }

            return retVal;
        }
      }
}
