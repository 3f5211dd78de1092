package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.text.FieldPosition;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.sysman.ccr.collector.collectionMgr.UploadTags;
import oracle.sysman.ccr.collector.collectionMgr.XMLUploadWriter;

/** This class is used to store the parsed instance items for an instance type.
 * Each instance is output as a row in an instance type rowset.
 */
public class Instances implements UploadTags{

    /** The instances for the instance type
     */
    private ArrayList m_instances = new ArrayList();

    /** The package name for the Instances.
     */
    private String m_cmdbPackageName = null;

    /** The type name for the Instances.
     */
    private String m_cmdbTypeName = null;

    /** The model type for the Instances.
     */
    private String m_cmdbModelType = null;

    private String m_listPackageName = null;

    private String m_listTypeName = null;

    /** The CMDB metaData version
     */
    private String m_metadataVer = null;

    /**
     * getKey joins package name, type name and model type, so these three decide how instances are
     * grouped and merged.
     */
    public Instances(String pkgName, String typeName, String modelType,
                     String metadataVer){
        super();
        m_cmdbPackageName = pkgName;
        m_cmdbTypeName = typeName;
        m_cmdbModelType = modelType;
        m_metadataVer = metadataVer;
    }

    /** Method to add an Instance to the list of Instances.
     */
    public void addInstance(Instance i){
      // Null is ignored, so the list never holds null.
      if (i == null){
        return;
      }
      m_instances.add(i);
    }

    /** Method to add a list of Instances to the list of Instances.
     */
    public void addInstances(ArrayList instances){
      if (instances == null){
        return;
      }
      // Only references are copied. The same Instance objects are then reachable from both
      // Instances.
      for (int i=0; i<instances.size(); i++){
          m_instances.add(instances.get(i));
      }
      return;
    }

    /**
     * Closes the rowset opened by getInstanceTypeStart.
     */
    public String getInstanceTypeEnd(){
      return END_ROWSET;
    }

    /** Method to get the rowset start tag for the instance type.
     */
    public String getInstanceTypeStart(){
        StringBuffer sb = new StringBuffer();
		String isIncr = "FALSE";
		FieldPosition fieldPos = new FieldPosition(1);

        // The argument order must match the placeholders in CMDB_BEGIN_ROWSET_FORMAT. The
        // incremental flag is always "FALSE".
        Object[] obFields = new Object[]{XMLUploadWriter.PROTOCOL_VERSION,
                                   CMDB_TABLE_NAME,m_metadataVer, isIncr,
                                   m_cmdbPackageName,m_cmdbTypeName,
                                   m_cmdbModelType
                                  };
	    CMDB_BEGIN_ROWSET_FORMAT.format(obFields, sb, fieldPos);
        return sb.toString();
    }
    /** Method to get the list of Instances.
     */
    public ArrayList getInstances(){
      return m_instances;
    }

    /** Method to get the key used to identify an Instances in the HashMap
     *
     */
    public String getKey(){
      // This must stay the same concatenation as the key built in
      // CmdbInstanceDataParser.createInstanceType.
      return new StringBuffer().append(m_cmdbPackageName).append(m_cmdbTypeName)
                              .append(m_cmdbModelType).toString();
    }

    public String getModelType(){
      return m_cmdbModelType;
    }

    /** Method to get the package name for the Instances
     */
    public String getPackageName(){
      return m_cmdbPackageName;
    }

    /** Method to get the type name for the Instances
     */
    public String getTypeName(){
      return m_cmdbTypeName;
    }

    /** Method to merge together list of Instances to support CMDB
     * instances in multiple lists.
     */
    public static ArrayList mergeInstanceTypes(ArrayList instanceTypes){
      // The input is a list of lists of Instances. The first Instances seen for a key is kept, and
      // later ones append their instances to it, so that first object is changed. Output follows
      // first-seen order, and empty input gives an empty list.
      ArrayList itypes = new ArrayList();
      Instances itype = null;
      HashMap itypesMap = new HashMap();
      String key = null;
      Instances mapEntry = null;

      ArrayList it = null;
      for (int i=0; i<instanceTypes.size(); i++){
        it = (ArrayList)instanceTypes.get(i);
        for (int j=0; j<it.size(); j++){
          itype = (Instances)it.get(j);
          key = itype.getKey();
          mapEntry = (Instances)itypesMap.get(key);
          if (mapEntry == null){
            itypesMap.put(key, itype);
            itypes.add(itype);
          }else{
            mapEntry.addInstances(itype.getInstances());
          }
        }
      }
      return itypes;
    }
}
