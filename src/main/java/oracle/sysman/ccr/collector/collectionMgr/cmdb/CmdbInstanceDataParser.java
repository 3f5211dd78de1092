package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/** This class is responsible for parsing instance date returned by the agent for
 * CMDB instance/basic/list modeling.
 */
public class CmdbInstanceDataParser extends DefaultHandler{
  /**
   * Parses the agent's instance XML with SAX. It builds one Instances per distinct
   * package/type/model key and one Instance per INSTANCE element, or per ITEM element of a BASIC
   * list. Four stacks follow the nesting: types, instances, property names and lists.
   */
  private static Logger s_log = Logger.getInstance(CmdbInstanceDataParser.class);

  /** InstanceData XML Tags
   */
  private static final String INSTANCES = "INSTANCES";
  private static final String INSTANCE = "INSTANCE";
  private static final String PROPERTY_VALUE = "PROPERTYVALUE";
  private static final String LIST = "LIST";
  private static final String ITEM = "ITEM";
  private static final String TYPE_NAME = "TYPE_NAME";
  private static final String PACKAGE_NAME = "PACKAGE_NAME";
  private static final String  MODEL_TYPE = "MODEL_TYPE";
  private static final String PROPERTY = "PROPERTY";

  /** cmdb instance types
   */
  final static String CMDB_CLASS_TYPE = "CLASS";
  final static String CMDB_LIST_TYPE = "LIST";
  final static String CMDB_BASIC_TYPE = "BASIC";
  private final static String CMDB_LIST_PROPERTY = "value";

  /** The XML data for the module
   */
  private String m_xml = null;

  /** The file to write the upload data to.
   */
  private OutputStreamWriter m_uploadFile = null;

  /** The version of the metadata being used
   */
  private String m_strMetadataVersion = null;

  /** Used to store instances.
   */
  private ArrayList m_instanceTypesArray = new ArrayList();
  private HashMap m_instanceTypes = new HashMap();

  /** Stack used to track nesting of Instances, Instance, Property and List
  */
  private Stack m_instancesStack = new Stack();
  private Stack m_instanceStack = new Stack();
  private Stack m_propertyStack = new Stack();
  private Stack m_listStack = new Stack();

  /** Buffer used to collect property values.
   */
  private StringBuffer m_buffer = null;

  /** Used to determine if we are processing data for a list
   */
  private String m_lastElement = "";

  /** Set to true when processing a property element. Allows us to
   * track nesting of instances in lists and properties.
   */
  private boolean m_inProperty = false;

  /** Set to true when processing a list element. Allows us to
   * track nesting of instances in lists and properties.
   */
  private boolean m_inList = false;

  /** Used to track the position in a list
   */
  private int m_instanceListPosition = 0;

  public CmdbInstanceDataParser(String xml,
                                OutputStreamWriter uploadFile,
                                String strMetadataVersion){
    super();

    m_xml = xml;
    m_uploadFile = uploadFile;
    m_strMetadataVersion = strMetadataVersion;
  }
    /** Method which receives notification of character data.
     */
    public void characters (char ch[], int start, int length) throws SAXException {
       // Chunks are appended as they come; the whole value is trimmed where it is stored. Because
       // m_buffer is replaced at every start tag, it holds only the text seen since the most recent
       // start tag.
       String curStr = new String(ch, start, length);
       m_buffer.append(curStr);
    }

    /** Method to create and initialize a new Instance and push it
     * to the instances stack.
     * @param instType
     * @throws SAXException
     */
    private void createInstance(Instances instType) throws SAXException {
        // The instance is pushed before it is initialised, because initInstance uses its depth on
        // the stack to find the parent.
        Instance i = new Instance(instType);
        m_instanceStack.push(i);
        try{
          // Init the instance when it is created.
          initInstance(i);
        }catch (SAXException e) {
          // hit an error initializing Instance, remove it from the
          // stack and re-throw the exception.
          m_instanceStack.pop();
          throw e;
        }
        // The instance is added to its type only after initialisation succeeds.
        instType.addInstance(i);
    }

    /** Method to create a new Instance type and push it to the instance type
     * stack. If an Instance for this type already exists, then re-use the
     * existing one.
     */
    private void createInstanceType(String pkgName, String typeName, String modelType,
                                    String metadataVer) throws SAXException {
      Instances instType = null;
      // The key must match Instances.getKey so that parsing and mergeInstanceTypes group the same
      // types. A null name is appended as the text "null".
      String key = new String( new StringBuffer().append(pkgName).append(typeName)
                                                 .append(modelType).toString());
      instType = (Instances)m_instanceTypes.get(key);
      // A repeated INSTANCES or LIST of the same type reuses the existing Instances, so all its
      // rows go into one rowset.
      if (instType == null){
        instType = new Instances(pkgName, typeName, modelType, m_strMetadataVersion);
        m_instanceTypes.put(key, instType);
        m_instanceTypesArray.add(instType);
      }
      // The type is pushed even when it is reused, so every INSTANCES or LIST start has a matching
      // pop in endElement.
      m_instancesStack.push(instType);
    }

    /** Method which receives notification of the end of an XML document.
     */
    @Override
    public void endDocument() throws SAXException {
      if (s_log.isEnabledFor(Logger.DEBUG))
	s_log.debug("Finished parsing CMDB instace data");

    }

    /** Method which receives notification of the end of an XML element.
    */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException{
        // The popped Instances and Instance values are not used; the pops keep each stack matched
        // to the element nesting.
        if (qName.equalsIgnoreCase(INSTANCES)){
          m_instancesStack.pop();
          // Give the enclosing list back its flag and position.
          int[] listState = (int[])m_listStack.pop();
          m_inList = (listState[0] == 1);
          m_instanceListPosition = listState[1];
        }else if (qName.equalsIgnoreCase(INSTANCE)){
            m_instanceStack.pop();
        }else if (qName.equalsIgnoreCase(PROPERTY_VALUE)){
            String property = (String)m_propertyStack.pop();
            // Peek, not pop: the instance is popped later, when its INSTANCE end tag arrives.
            Instance i = (Instance)m_instanceStack.peek();
            // m_lastElement is still PROPERTYVALUE only if no child element opened since the start
            // tag. A property holding nested INSTANCES or LIST adds no value to this instance; the
            // nested instances point back to it through their parent property.
            if (m_lastElement.equals(PROPERTY_VALUE)){
              i.addProperty(property,m_buffer.toString().trim());
            }
            m_inProperty = !m_propertyStack.empty();
        }else if (qName.equalsIgnoreCase(LIST)){
            m_instancesStack.pop();
            if (m_lastElement.equals(ITEM)){
              m_instanceStack.pop();
            }
            int[] listState = (int[])m_listStack.pop();
            m_inList = (listState[0] == 1);
            m_instanceListPosition = listState[1];
        }else if (qName.equalsIgnoreCase(ITEM)){
          // For a BASIC list, the ITEM start pushed an instance. An ITEM with only text closes
          // that instance and stores the text as its "value" property.
          Instances it = (Instances)m_instancesStack.peek();
          if (m_lastElement.equals(ITEM) && CMDB_BASIC_TYPE.equalsIgnoreCase(it.getModelType())){
            Instance i = (Instance)m_instanceStack.pop();
            i.addProperty(CMDB_LIST_PROPERTY,m_buffer.toString().trim());
          }
        }
        // Cleared on every end tag so the enclosing element's end can tell that a child was
        // present.
        m_lastElement = "";
    }

    /**
     * Returns the parser's own list, in the order each type was first seen.
     */
    public ArrayList getInstanceTypes(){
      return m_instanceTypesArray;
    }

    /** Method used to initialise an Instance. Assigns an ivid to the instance
     * and, if applicable, sets the parent guid, package name and type name,
     * the parent property and the position in the list.
     */
    private void initInstance(Instance i) throws SAXException{
        String guid =  null;
        // Index 0 is a top-level instance; any higher index is nested in the instance just below
        // it.
        int level = this.m_instanceStack.indexOf(i);
        if (level == -1){
          // doesnt look like the  instance is on the stack
          throw new SAXException("Instance not found on stack");
        }
        // generate an IVID for this instance
        try{
          guid = GUID.generateGuid();
          i.setGuid(guid);
        }catch(UnknownHostException e){
          throw new SAXException("Error parsing Instance: " + e.getMessage());
        }

        if (level > 0){
          // this isnt a top level instance, get the GUID of the
          // parent instance and set it.
          Instance parent = (Instance)m_instanceStack.get(level-1);
          if (parent == null){
            // no parent, eek ! - safe to assume that we will have a GUID for the parent!
            throw new SAXException("Parent Instance not found on stack");
          }else{
            guid = parent.getGuid();
            i.setParentGuid(guid);
            i.setParentPackageName(parent.getPackageName());
            i.setParentTypeName(parent.getTypeName());
          }
        }
        // Parent property is the innermost open PROPERTYVALUE name. A LIST outside any
        // PROPERTYVALUE makes peek throw EmptyStackException.
        if (m_inProperty || m_inList){
          i.setParentProperty((String)m_propertyStack.peek());
        }
        if (m_inList){
          // increment and set the position.
          i.setListItem(m_instanceListPosition++);
        }
    }

    /** Method that initiates parsing of CMDB XML data.
    */
    public void parseInstanceData() throws SAXException, IOException {
      XMLReader xmlReader;

      // createXMLReader throws SAXException if this parser class cannot be loaded.
      xmlReader = XMLReaderFactory.createXMLReader("oracle.xml.parser.v2.SAXParser");
      // external entities are not needed for the instance data
      try {
        // A parser that does not recognise a feature throws a SAXException, which is ignored so
        // parsing goes on with that parser's default.
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      } catch (SAXException e) {
        // feature not supported by the parser
      }
      try {
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException e) {
        // feature not supported by the parser
      }
      xmlReader.setContentHandler(this);
      org.xml.sax.InputSource src = new org.xml.sax.InputSource(new StringReader(m_xml));
      xmlReader.parse(src);
    }

    /** Method which receives notification of the beginning of an XML document.
     */
    @Override
    public void startDocument() throws SAXException {
      if (s_log.isEnabledFor(Logger.DEBUG)){
	s_log.debug("Starting to parse CMDB instance data");
	// At debug level the whole input XML is logged.
	s_log.debug(m_xml);
      }
     }

    /** Method which receives notification of the start of an XML element.
    */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrib)
      throws SAXException{
        Instances instType = null;
        String modelType = null;

        m_buffer = new StringBuffer();
        if (qName.equalsIgnoreCase(INSTANCES)) {
            //<INSTANCES TYPE_NAME="oracle_emd" PACKAGE_NAME="oracle_emd" MODEL_TYPE="CLASS">
            String pkgName = attrib.getValue(PACKAGE_NAME);
            String typeName = attrib.getValue(TYPE_NAME);
            modelType = attrib.getValue(MODEL_TYPE);
            // Only INSTANCES defaults to CLASS. A LIST without MODEL_TYPE keeps null, and its
            // ITEMs never create instances.
            if ((modelType == null) || (modelType.length() == 0)){
              modelType = CMDB_CLASS_TYPE;
            }
            // create and initialize a new Instances for this type.
            createInstanceType(pkgName, typeName, modelType,
                               m_strMetadataVersion);
            m_lastElement = INSTANCES;
            m_listStack.push(new int[] {m_inList ? 1 : 0, m_instanceListPosition});
            m_instanceListPosition = 0;  // reset list position between lists/instances.
        } else if (qName.equalsIgnoreCase(INSTANCE)) {
            // <INSTANCE>
            instType = (Instances)m_instancesStack.peek();
            createInstance(instType);
            m_lastElement = INSTANCE;
        } else if (qName.equalsIgnoreCase(PROPERTY_VALUE)) {
          //<PROPERTYVALUE PROPERTY="ServiceCategory">
            String p = attrib.getValue(PROPERTY);
            m_propertyStack.push(p);
            m_lastElement = PROPERTY_VALUE;
            m_inProperty = true;
        } else if (qName.equalsIgnoreCase(LIST)) {
          String pkgName = attrib.getValue(PACKAGE_NAME);
          String typeName = attrib.getValue(TYPE_NAME);
          modelType = attrib.getValue(MODEL_TYPE);
          // create and initialize a new Instances for this type.
          createInstanceType(pkgName,typeName, modelType,
                             m_strMetadataVersion);
          m_lastElement = LIST;
          m_listStack.push(new int[] {m_inList ? 1 : 0, m_instanceListPosition});
          m_inList = true;
          m_instanceListPosition = 0;
        } else if (qName.equalsIgnoreCase(ITEM)) {
            instType = (Instances)m_instancesStack.peek();
            modelType = instType.getModelType();
            // Only BASIC lists make an instance per ITEM; other lists get their instances from
            // INSTANCE children.
            if (CMDB_BASIC_TYPE.equalsIgnoreCase(modelType)){
              createInstance(instType);
            }
            m_lastElement = ITEM;
        }
    }
}
