/*
 * Writes one collection's results to a UTF-8 XML upload file, using tag text and MessageFormat
 * templates from UploadTags. The file is opened when the object is built. write() then emits the
 * parts in a fixed order: the upload preamble, a target mapping rowset, an optional annotation
 * rowset, a rowset per metric, the merged CMDB instance data, a long-text rowset and the closing
 * tag, and it closes the writer at the end, so it serves one call. Long-text column values are
 * replaced in rows by their digest, and each distinct text is kept in m_longText and written once
 * near the end. The special-character pattern, date format and cached EMD URL are static and
 * shared by all instances.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.DigestException;
import java.security.NoSuchAlgorithmException;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CollectCmd;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.CmdbInstanceDataParser;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.GUID;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.Instance;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.Instances;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.MetricValue;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.metadata.CCRMetadataVer;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.TableDescriptor;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.UplinkHomeConfig;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.Hostname;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.Utils;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.xml.sax.SAXException;

/**
 * Implements UploadTags only to use its tag strings and format objects without qualification.
 */
public class XMLUploadWriter implements UploadTags
{

    // Writer for the upload output file.
    private OutputStreamWriter m_printWriter = null;
    /**
     * The default is overwritten by init on every constructor path, and the protected constructor
     * passes false; the value goes into the preamble as "true" or "false".
     */
    private boolean m_bCollectorFiltered = true;
    private File m_outputFile = null;
    /**
     * Source of the target, timestamp, collection name, metadata version and the per-metric
     * results keyed by metric name.
     */
    private CollectionResultList m_resultMap = null;
    private static final Logger s_log = Logger.getInstance( XMLUploadWriter.class );
    /**
     * The same pattern writes the preamble date and parses it back in parseCollectionDate, so
     * changing it affects both directions.
     */
    private static SimpleDateFormat s_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Character class matching any single ampersand, angle bracket, apostrophe or double quote;
     * one match is enough to choose the CDATA row format.
     */
    private static String XMLPATTERN = "[&<>\'\"]";
    private static RE m_xmlSpecialCharPattern;
    public static final String PROTOCOL_VERSION = CCRMetadataVer.getMetadataVer();
    /**
     * Static cache, so the URL is resolved once per class load and reused by every writer
     * afterwards.
     */
    private static String m_emdUrl = null;

    /**
     * Written in place of the collection timestamp when a template is being generated.
     */
    static final String DATE_VAR = "%DATE%";
    private static final String ON_TARGET_QUALIFIER = "on_target";
    private static final String EMD_URL_QUALIFIER = "emdurl";
    
    static {
        try
        {
            // Compiled once at class load; a syntax error becomes a RuntimeException, which makes
            // class initialisation fail.
            m_xmlSpecialCharPattern = new RE(XMLPATTERN);
        }
        catch (RESyntaxException e)
        {
            throw new RuntimeException("Invalid regular expression, " + XMLPATTERN);
        }
    }

    /**
     * Maps digest to full text; being a HashMap, long-text rows come out in hash order, not in the
     * order the values were met.
     */
    private HashMap m_longText = new HashMap();
    /**
     * Receives one entry per CMDB-format metric, each the instance types its parser gathered; they
     * are merged only in writeCmdbInstanceData.
     */
    private ArrayList m_cmdbInstanceTypes = new ArrayList();
    
    /**
     * Opens (creating or truncating) the output file immediately, with the filtered flag set to
     * false.
     */
    protected XMLUploadWriter(String strFilename, CollectionResultList collectionResultList)
        throws java.io.FileNotFoundException, java.io.IOException
    {
        init(strFilename, collectionResultList, false);
    }

    /**
     * FileNotFoundException is raised here when the path cannot be opened for writing.
     */
    public XMLUploadWriter(String strFilename, CollectionResultList collectionResultList, boolean bFiltered)
        throws	java.io.FileNotFoundException, java.io.IOException
    {
        init(strFilename, collectionResultList, bFiltered);
    }

    private String beginRow()
    {
        return BEGIN_ROW;
    }

    /**
     * The parser is handed the shared output writer and the metadata version; its instance types
     * are stored so that all CMDB metrics can be merged and written together later.
     */
    private void collectCmdbInstanceData(CollectionResult collectionResult, String strMetadataVersion)
        throws IOException, SAXException
    {
        MetricResult result = collectionResult.getCollectionResult();
        MetricValue metricValue = result.getValue();
        String xml = metricValue.getContents();
        CmdbInstanceDataParser parser = new CmdbInstanceDataParser(xml, m_printWriter, strMetadataVersion);
        parser.parseInstanceData();
        m_cmdbInstanceTypes.add(parser.getInstanceTypes());
    }

    private String endRow()
    {
        return END_ROW;
    }

    private String endRowSet()
    {
        return END_ROWSET;
    }

    private String endUpload()
    {
        return END_UPLOAD;
    }

    /**
     * Chooses the CDATA format whenever the value holds a special character: "a<b" uses
     * ROW_CDATA_FORMAT, "abc" uses ROW_FORMAT; the column name is argument 0 and the value
     * argument 1.
     */
    private void formatColumnValue(String col, String value, StringBuffer sb, FieldPosition fieldPos)
    {
        MessageFormat msgFormat = null;
        
        if (hasSpecialChars(value))
        {
            msgFormat = ROW_CDATA_FORMAT;
        }
        else
        {
            msgFormat = ROW_FORMAT;
        }
        
        msgFormat.format(new String[]{col, value}, sb, fieldPos);
    }

    /**
     * Builds a complete rowset holding a single row whose only column is ANNOTATION, choosing
     * CDATA the same way as formatColumnValue.
     */
    private String getAnnotationRowset(String annotation)
    {
        StringBuffer sb = new StringBuffer();
        FieldPosition fieldPos = new FieldPosition(1);
        sb.append(LIVELINK_SNAPSHOT_ANNOTATION_ROWSET_HDR);
        sb.append(BEGIN_ROW);

        MessageFormat msgFormat = null;
        
        if (hasSpecialChars(annotation))
        {
            msgFormat = ROW_CDATA_FORMAT;
        }
        else
        {
            msgFormat = ROW_FORMAT;
        }
        
        msgFormat.format(new String[]{"ANNOTATION", annotation}, sb, fieldPos);
        sb.append(END_ROW);
        sb.append(END_ROWSET);
        if (s_log.isDebugEnabled()) { s_log.debug("Writing annotation rowset for \"" + annotation + "\""); }
        return sb.toString();
    }


    /**
     * CMDB configuration items keep the table name's case and add package, type and model type;
     * other tables are uppercased. The incremental flag is passed as the string "TRUE" or "FALSE".
     */
    private String getBeginMetricRowset(String metadataVer, CollectionResult result)
    {
        StringBuffer sb = new StringBuffer();
        TableDescriptor tblDescr = result.getMetricTableDescriptor();
        String tableName = tblDescr.getTableName();
        String isIncr = "FALSE";
        if (result.isIncrementalMetric())
        {
            isIncr = "TRUE";
        }
        
        FieldPosition fieldPos = new FieldPosition(1);
        if (tblDescr.isCmdbConfigurationItem())
        {
            String pkgName = tblDescr.getCmdbPackageName();
            String typeName = tblDescr.getCmdbTypeName();
            String modelType = tblDescr.getCmdbModelType();
            CMDB_BEGIN_ROWSET_FORMAT.format(new String[]{PROTOCOL_VERSION, tableName, metadataVer, isIncr, pkgName, typeName, modelType}, sb, fieldPos);
            if (s_log.isDebugEnabled()) { s_log.debug("Writing metricRowset for CMDB configuration item " + pkgName + "/" + typeName + "/" + modelType); }
        }
        else
        {
            BEGIN_ROWSET_FORMAT.format(new String[]{PROTOCOL_VERSION, tableName.toUpperCase(), metadataVer, isIncr}, sb, fieldPos);
            if (s_log.isDebugEnabled()) { s_log.debug("Writing metricRowset for table " + tableName.toUpperCase()); }
        }
        return sb.toString();
    }

    private static String getEmdUrl()
    {
        if (m_emdUrl != null)
        {
            return m_emdUrl;
        }
        else
        {
            // In grid agent mode the emd url comes from the qualifier or the agent config file.
            if (UplinkPath.gridAgentMode())
            {
                CommandQualifier emdurlq = Collector.getQualifier(EMD_URL_QUALIFIER);
                if (emdurlq != null)
                {
                    m_emdUrl = emdurlq.getQualifierValue(); 
                    return m_emdUrl;
                }
                
                Config config = AgentConfig.getInstance();
                Properties prop = config.getProperties();
                m_emdUrl = prop.getProperty(AgentConfig.EMDURL_PROP);
                if (m_emdUrl != null)
                {
                    return m_emdUrl; 
                }
            }
            m_emdUrl = "http://" + Hostname.getHostname() + "/ccr";               
            return m_emdUrl;
        }
    }

    /**
     * Builds the target mapping rowset. The org id becomes "0" when null or empty, proxy targets
     * report their own host and home instead of the local ones, the GUID stays empty when
     * disconnected, and grid agent mode switches the table name to MGMT_CMDB_TARGETS.
     */
    private String getLiveLinkTargetMapping()
    {
        StringBuffer sb = new StringBuffer();
        FieldPosition fieldPos = new FieldPosition(1);
        SecurityMgr securityMgr = SecurityMgr.getInstance();
        String strOrgId = securityMgr.getCustomerOrgId();
        if (strOrgId == null || strOrgId.length() == 0)
        {
            strOrgId = "0";
        }

        Target instance = m_resultMap.getTargetInstance();
        String targetGUID = "";
        String targetHost = Hostname.getHostname();
        String targetHome = Collector.getOracleHome();
        if (instance.isProxyTarget())
        {
            targetHost = instance.getTargetHost();
            targetHome = instance.getTargetHome();
        }
        if ( !Collector.isDisconnected() )
        {
            targetGUID = instance.getGUID();
        }

        String targetsTable = "MGMT_TARGETS";
        if (UplinkPath.gridAgentMode())
        {
            targetsTable = "MGMT_CMDB_TARGETS";
        }
        LIVELINK_MAPPING_FORMAT.format(new String[] {
                                                                PROTOCOL_VERSION,
                                            targetsTable,
                                            targetGUID,
                                            strOrgId,
                                            targetHost,
                                            instance.getTargetName(),
                                            instance.getTargetType(),
                                            targetHome,
                                            instance.getTimeZone()
                                            }, sb, fieldPos);
        if (s_log.isDebugEnabled()) { s_log.debug("Writing targetMapping for ("
                                                     + instance.getTargetName() + ", "
                                                     + instance.getTargetType() + ")"); }
        return sb.toString();
    }

    /**
     * Builds the opening upload tag: the date string is the formatted timestamp or DATE_VAR,
     * followed by a space and the target time zone; proxy attributes are filled only for proxy
     * targets and are otherwise an empty string.
     */
    private String getUploadPreamble()
    {
        StringBuffer sb = new StringBuffer();
        StringBuffer sbProxyOptionalAttrs = new StringBuffer();
        FieldPosition fieldPosProxy = new FieldPosition(1);
        FieldPosition fieldPos = new FieldPosition(1);
        String strDateString = "";
        // When generating a template, a date placeholder is written instead of the collection date.
        if ( UplinkHomeConfig.getInstance().getProperty( UplinkHomeConfig.GENTEMPLATE_PROP, false ) )
        {
            strDateString = DATE_VAR;
        }
        else
        {
            Date dateCollection = m_resultMap.getCollectionTimestamp();
            strDateString = s_dateFormat.format(dateCollection);
        }
        
        Target instance = m_resultMap.getTargetInstance();
        String targetGUID = "";
        
        if (instance.isProxyTarget())
        {
            // Add the complete definition for the target host.
            String isProxyTarget = new Boolean(instance.isProxyTarget()).toString();
            String pHost = instance.getTargetHost();
            String pHome = instance.getTargetHome();
            PROXY_OPTIONAL_ATTRIBUTES.format(new String[] {  isProxyTarget,
                                                            pHost,
                                                            pHome
                                                            },
                                                            sbProxyOptionalAttrs, fieldPosProxy);
        }
        
        if (!Collector.isDisconnected() )
        {
            targetGUID = instance.getGUID();
        }

        // Used unless an on_target qualifier was given on the command.
        String onTarget = "local";
        CommandQualifier onTargetQualifier = Collector.getQualifier(ON_TARGET_QUALIFIER);
        if (onTargetQualifier != null)
        {
            onTarget = onTargetQualifier.getQualifierValue();
        }
        strDateString += " " + instance.getTimeZone();
        AGENT_UPLOAD_FORMAT.format(new String[]{
                                                                PROTOCOL_VERSION,
                                                                getEmdUrl(),
                                                                strDateString,
                                                                targetGUID,
                                                                m_resultMap.getCollectionName(),
                                                                new Boolean(m_bCollectorFiltered).toString(),
                                                    onTarget,
                                                    sbProxyOptionalAttrs.toString()
                                                    }, sb, fieldPos);
        if (s_log.isDebugEnabled()) { s_log.debug("Writing upload tag for ("
                                                     + instance.getTargetName() + ", "
                                                     + instance.getTargetType() + ")"
                                                     + " collection " + m_resultMap.getCollectionName()); }
        return sb.toString();
    }

    public static boolean hasSpecialChars(String value)
    {
        // Serialises use of the single shared RE object across threads, since a match is run on
        // that one instance.
        synchronized(XMLUploadWriter.class)
        {
            return m_xmlSpecialCharPattern.match(value);
        }
    }

    private void init(String strFilename, CollectionResultList collectionResultList, boolean bFiltered)
        throws java.io.FileNotFoundException, java.io.IOException
    {
        m_resultMap = collectionResultList;
        m_bCollectorFiltered = bFiltered;
        openFile(strFilename);
    }

    /**
     * Protected so a subclass can direct output elsewhere; bytes are encoded as UTF-8 and
     * buffered, so the file is complete only after the writer is closed.
     */
    protected void openFile(String strFilename)
        throws java.io.FileNotFoundException, java.io.IOException
    {
        m_outputFile = new File(strFilename);
        FileOutputStream fos = new FileOutputStream(m_outputFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        m_printWriter = new OutputStreamWriter(bos, "UTF-8");
    }

    /**
     * Uses the parse variant taking a ParsePosition, which returns null instead of throwing when
     * the text does not match the pattern.
     */
    public static Date parseCollectionDate(String strDate)
    {
        return s_dateFormat.parse(strDate, new ParsePosition(0));
    }

    /**
     * The order is required: preamble and mapping open the document, CMDB data and long text can
     * only be written after the metric loop has filled their collections, and the closing tag must
     * come last.
     */
    public void write()
        throws IOException, SAXException
    {
        write(getUploadPreamble());
        write(getLiveLinkTargetMapping());
        // An annotation rowset is written only when the qualifier is present and its value is not
        // null.
        if (Collector.qualifierSpecified(CollectCmd.ANNOTATION_QUALIFIER))
        {
            CommandQualifier qualAnnotation = Collector.getQualifier(CollectCmd.ANNOTATION_QUALIFIER);
            String strAnnotation = qualAnnotation.getQualifierValue();
            if ( null != strAnnotation )
            {
                write(getAnnotationRowset(strAnnotation));
            }
        }
        

        String strMetadataVersion = m_resultMap.getMetadataVersion();
        Set keySet = m_resultMap.keySet();
        Iterator keyIter = keySet.iterator();

        // Metrics are written in the iteration order of the result list's key set.
        while (keyIter.hasNext())
        {
            String metricName = (String)keyIter.next();
            CollectionResult metricResults = m_resultMap.getResult(metricName);
            // CMDB-format results produce no rowset here; they are only parsed and saved for
            // writeCmdbInstanceData.
            if (metricResults.isCmdbFormat())
            {
                collectCmdbInstanceData(metricResults, strMetadataVersion);
            }
            else
            {
                write(metricResults, strMetadataVersion);
            }
        }

        //
        // CCR masters all the cmdb instance data at the end of the upload file
        //
        writeCmdbInstanceData();

        writeLongText();

        write(endUpload());
        // Closing flushes the buffered stream to disk; any later write on this object throws
        // IOException.
        m_printWriter.close();
    }

    /**
     * Writes the whole string; a null argument throws NullPointerException from lines.length().
     */
    protected void write(String lines)
        throws java.io.IOException
    {
        m_printWriter.write(lines, 0, lines.length());
    }

    /**
     * Writes one metric's rowset. A missing result, a null row vector or zero rows writes nothing
     * at all, not even empty begin and end tags.
     */
    private void write(CollectionResult collectionResult, String strMetadataVersion)
        throws java.io.IOException
    {
        Target instance = m_resultMap.getTargetInstance();
        String targetType = instance.getTargetType();
        String metricName = collectionResult.getMetricCollectionName();
        TableDescriptor tableDesc = collectionResult.getMetricTableDescriptor();
        Vector columns = tableDesc.getColDescs();
        FieldPosition fieldPos = new FieldPosition(1);

        MetricResult metricResult = collectionResult.getCollectionResult();
        Vector metricRows = null;

        // metricRows is assigned inside the condition, so after this check it is non-null and
        // non-empty.
        if (metricResult == null || (metricRows = metricResult.getValueRows()) == null || metricRows.size() == 0)
        {
            if (s_log.isEnabledFor(Logger.DEBUG))
            {
                s_log.debug("No metric data found for metric " + collectionResult.getMetricCollectionName() );
            }
            return;
        }

        write(getBeginMetricRowset(strMetadataVersion, collectionResult));
        // All rows are built in one buffer and written in a single call after the loop.
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < metricRows.size(); i++)
        {
            ValueRow row = (ValueRow)metricRows.get(i);
            sb.append(beginRow());
            if ( tableDesc.isCmdbConfigurationItem() )
            {
                // Each row of a CMDB configuration item gets a fresh GUID as its first column, so
                // the same data yields different ids on each run.
                String ivid = GUID.generateGuid();
                ROW_FORMAT.format( new String[]{CMDB_IVID_PROPERTY, ivid},
                                                 sb, fieldPos);
            }
            for (int j = 0; j < columns.size(); j++)
            {
                ColumnDescriptor col = (ColumnDescriptor)columns.get(j);
                String columnName = col.getColumnName();
                // Values are taken by column index, so a row's values must be in the same order as
                // the table's column descriptors.
                String value = row.getValue(j);

                // Key example: target type "Host", metric "Cpu", column "Speed" gives
                // "ccr.metric.host.cpu.speed"; a match blanks the value so the column is written
                // with no value.
                if (TargetManager.m_disabledColumns.containsKey("ccr.metric." + targetType.toLowerCase() + "." +
                                                     metricName.toLowerCase() + "." + columnName.toLowerCase()))
                {
                    value = null;
                }

                // Uppercased to match the uppercased table name used for non-CMDB rowsets.
                if (!tableDesc.isCmdbConfigurationItem())
                {
                    columnName = columnName.toUpperCase();
                }
                // Null and empty strings are treated alike and written as a column with no value.
                if (value == null || value.length() == 0)
                {
                    ROW_NOVALUE_FORMAT.format(new String[]{columnName}, sb, fieldPos);
                }
                else
                {
                    // Long text is replaced in the row by its digest; if digesting fails with
                    // either exception, the full value is written inline instead.
                    if (col.isLongText())
                    {
                        String digest = null;

                        try
                        {
                            digest = Utils.getDigest(value);
                            // The first text stored for a digest is kept; rows with identical text
                            // share one long-text entry.
                            if (!m_longText.containsKey(digest))
                            {
                                m_longText.put(digest, value);
                            }
                            ROW_FORMAT.format(new String[]{columnName, digest}, sb, fieldPos);
                        }
                        catch (NoSuchAlgorithmException e)
                        {
                            formatColumnValue(columnName, value, sb, fieldPos);
                        }
                        catch (DigestException e)
                        {
                            formatColumnValue(columnName, value, sb, fieldPos);
                        }
                    }
                    else
                    {
                        formatColumnValue(columnName, value, sb, fieldPos);
                    }
                }
            }
            sb.append(endRow());
        }
        write(sb.toString());
        write(endRowSet());
    }
    
    /**
     * Merges the instance types gathered from every CMDB metric and writes each type whose
     * instance list is not null, wrapped in its start and end XML; a type with an empty list still
     * gets both tags.
     */
    private void writeCmdbInstanceData()
        throws IOException
    {
        ArrayList itypes = Instances.mergeInstanceTypes(m_cmdbInstanceTypes);
        for (int i = 0; i < itypes.size(); i++)
        {
            Instances instType = (Instances)itypes.get(i);
            ArrayList instances = instType.getInstances();

            if (instances != null)
            {
                String xml = instType.getInstanceTypeStart();
                write(xml);
                
                for (int k = 0; k < instances.size(); k++)
                {
                    Instance inst = (Instance)instances.get(k);
                    xml = inst.generateUploadXml();
                    write(xml);
                }
                
                xml = instType.getInstanceTypeEnd();
                write(xml);
            }
        }
    }

    /**
     * Writes nothing when no long text was met; otherwise one rowset with a DIGEST and PREFIX row
     * per stored entry, choosing CDATA for text holding special characters.
     */
    private void writeLongText()
        throws IOException
    {
        int size = m_longText.size();
        if (size == 0)
        {
            return;
        }
        
        StringBuffer sb = new StringBuffer();
        FieldPosition fieldPos = new FieldPosition(1);
        
        LONG_TEXT_ROWSET_HDR.format(new String[] {PROTOCOL_VERSION}, sb, fieldPos);
        
        Set keySet = m_longText.keySet();
        Iterator keyIter = keySet.iterator();

        while (keyIter.hasNext())
        {
            String digest = (String)keyIter.next();
            String value = (String)m_longText.get(digest);
            sb.append(BEGIN_ROW);
            ROW_FORMAT.format(new String[] {"DIGEST", digest}, sb, fieldPos);

            MessageFormat msgFormat = null;
            
            if (hasSpecialChars(value))
            {
                msgFormat = ROW_CDATA_FORMAT;
            }
            else
            {
                msgFormat = ROW_FORMAT;
            }

            msgFormat.format(new String[] {"PREFIX", value}, sb, fieldPos);
            
            sb.append(END_ROW);
        }
        sb.append(END_ROWSET);
        write(sb.toString());
    }
}
