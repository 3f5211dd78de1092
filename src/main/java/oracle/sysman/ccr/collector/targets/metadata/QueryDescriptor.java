/*
 * Parses a QueryDescriptor XML element into a fetchlet id and an ordered list of Property objects,
 * and at collection time builds a Properties table for the fetchlet that id names. collect fills
 * the table in a fixed order: when add_default is true it first adds the type display name and the
 * ENV-prefixed environment entries, then adds the parsed properties. Each parsed property is
 * resolved by its scope and then passed through %NAME% substitution against the table built so
 * far, the target and the configuration. Later puts overwrite earlier keys, so parsed properties
 * win over defaults. Two static precompiled expressions are shared by all instances, and every use
 * of them is synchronized on the expression.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.fetchlets.Fetchlet;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.FetchletManager;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.UplinkHomeConfig;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class QueryDescriptor {
  static Logger s_log = Logger.getInstance(QueryDescriptor.class);
  static MessageBundle s_bundle = MessageBundle.getInstance(TargetsMetadataMsgID.FACILITY);
  final static String TAGNAME = "QueryDescriptor";
  private static final String ATTR_FETCHLETID = "FETCHLET_ID";
  private String m_fetchletId = null;
  private Vector m_properties = null;
  private Element m_elementQD = null;
  private static RE s_propMatch = null;
  private static RE m_varExpression = null;
  final static String ENV_PREFIX = "ENV";
  final static String ENV_LD_PRELOAD = "LD_PRELOAD";
  final static String ENV_PROP_PERL5LIB = "PERL5LIB";
  final static String ENV_PROP_EMDROOT = "EMDROOT";
  final static String ENV_PROP_ORACLE_HOME = "ORACLE_HOME";
  final static String ENV_EMAGENT_PERL_TRACE_DIR = "EMAGENT_PERL_TRACE_DIR";
  final static String ENV_EMAGENT_PERL_TRACE_LEVEL = "EMAGENT_PERL_TRACE_LEVEL";
  final static String ENV_AGENT_HOME = "AGENT_HOME";
  final static String ENV_EMSTATE = "EMSTATE";
  final static String TNS_ADMIN = "TNS_ADMIN";
  final static String ENV_CCR_HOME = "CCR_HOME";
  final static String ENV_CCR_JAVA_HOME = "CCR_JAVA_HOME";
  final static String ENV_CRS_HOME = "CRS_HOME";
  final static String ENV_USER_ORACLE_HOME = "USER_ORACLE_HOME";
  final static String ENV_COMSPEC = "COMSPEC";
  final static String ENV_SYSTEMROOT = "SYSTEMROOT";
  final static String ENV_TZ = "TZ";

  static {
    try
    {
      // Splits NAME=VALUE at the first '=': group 1 cannot contain '=' and group 2 takes the rest,
      // so "A=B=C" gives "A" and "B=C".
      s_propMatch = new RE("^([^=]*)=(.*)$");
      // Finds %NAME% references; group 1 is the name between the percent signs and must be
      // non-empty, so "%%" never matches.
      m_varExpression = new RE("%([^%]+)%");
    }
    catch (RESyntaxException e)
    {
      // The failure becomes an unchecked exception inside class initialization, so the class
      // cannot be loaded at all.
      throw new RuntimeException("Error with creating regular expression - " + e.getMessage());
    }
  }

  /**
   * Requires a non-empty FETCHLET_ID attribute; a missing or empty one throws SAXException before
   * any properties are read.
   */
  public QueryDescriptor(Element elementNode) throws SAXException
  {
    m_properties = new Vector();
    m_elementQD = elementNode;
    NamedNodeMap attribMap = elementNode.getAttributes();
    Attr attrFetchlet = (Attr) attribMap.getNamedItem(ATTR_FETCHLETID);
    if (attrFetchlet != null)
    {
      m_fetchletId = attrFetchlet.getValue();
      if (m_fetchletId == null || m_fetchletId.equals(""))
        throw new SAXException("Invalid value for " + ATTR_FETCHLETID + " in " + TAGNAME);
    }
    else
    {
      throw new SAXException("Invalid value for " + ATTR_FETCHLETID + " in " + TAGNAME);
    }
    addProperties();
  }

  private void addProperties() throws SAXException {
    // getElementsByTagName returns all descendant Property elements in document order, not only
    // direct children, and that order is the order getProperties applies them in.
    NodeList props = this.m_elementQD.getElementsByTagName("Property");
    for (int i = 0; i < props.getLength(); i++)
    {
      Node nodeProperty = props.item(i);
      if (nodeProperty.getNodeType() == Node.ELEMENT_NODE)
      {
        addProperty(new Property((Element)nodeProperty));
      }
      else if (s_log.isEnabledFor(Logger.DEBUG))
      {
        s_log.debug("Encountered a non-element Property node");
      }
    }
  }

  public void addProperty(Property property) {
    this.m_properties.add(property);
  }

  public MetricResult collect(Target instance) throws FetchletException
  {
    return collect(instance, true);
  }

  /**
   * The fetchlet is looked up first, so a registry failure throws before any table is built; with
   * add_default false only the parsed properties are sent.
   */
  public MetricResult collect(Target instance, boolean add_default) throws FetchletException
  {
    Fetchlet fetchlet = getFetchletInstance();
    Properties propMetric = new Properties();
    if (add_default)
    {
      getDefaultProperties(propMetric, instance);
      getDefaultEnvProperties(propMetric);
    }
    getProperties(propMetric, instance);
    return fetchlet.getMetric(propMetric);
  }

  private void getDefaultEnvProperties(Properties propTable)
  {
    UplinkHomeConfig.getInstance();
    String strLDPreload = null;
    // Each optional value comes from a Java system property and is added under the "ENV" prefix
    // only when set, e.g. LD_PRELOAD is stored as ENVLD_PRELOAD.
    if ((strLDPreload = System.getProperty(ENV_LD_PRELOAD)) != null)
      propTable.put(ENV_PREFIX + ENV_LD_PRELOAD, strLDPreload);
    String strPerl5Lib = null;
    if ((strPerl5Lib = System.getProperty(ENV_PROP_PERL5LIB)) != null)
      propTable.put(ENV_PREFIX + ENV_PROP_PERL5LIB, strPerl5Lib);
    String strCcrJavaHome = null;
    if ((strCcrJavaHome = System.getProperty(ENV_CCR_JAVA_HOME)) != null)
      propTable.put(ENV_PREFIX + ENV_CCR_JAVA_HOME, strCcrJavaHome);
    String strUserOracleHome = null;
    if ((strUserOracleHome = System.getProperty(ENV_USER_ORACLE_HOME)) != null)
      propTable.put(ENV_PREFIX + ENV_USER_ORACLE_HOME, strUserOracleHome);
    // CCR_HOME and EMDROOT (below) get the same value, the Oracle home joined with the live link
    // path.
    propTable.put(ENV_PREFIX + ENV_CCR_HOME, FileSpec.catfile(new String[] { Collector.getOracleHome(), UplinkPath.LIVE_LINK_PATH }));

    // SHLIB_VAR has the form NAME=VALUE
    String ldLibraryPathVar = System.getProperty("SHLIB_VAR");
    // The shared matcher keeps group state between match and getParen, so the lock stops another
    // thread from replacing it in between. For SHLIB_VAR "LD_LIBRARY_PATH=/x" the entry is
    // ENVLD_LIBRARY_PATH with value /x; a value with no '=' does not match and adds nothing.
    synchronized (s_propMatch) {
      if (ldLibraryPathVar != null && s_propMatch.match(ldLibraryPathVar))
      {
        propTable.put(ENV_PREFIX + s_propMatch.getParen(1), s_propMatch.getParen(2));
      }
    }
    propTable.put(ENV_PREFIX + ENV_PROP_EMDROOT, FileSpec.catfile(new String[] { Collector.getOracleHome(), UplinkPath.LIVE_LINK_PATH }));
    propTable.put(ENV_PREFIX + ENV_EMAGENT_PERL_TRACE_DIR, FileSpec.catfile(new String[] { Collector.getOracleHome(), UplinkPath.LOG_PATH }));
    String strAgentPerlTraceLevel;
    if ((strAgentPerlTraceLevel = System.getProperty(ENV_EMAGENT_PERL_TRACE_LEVEL)) != null)
      propTable.put(ENV_PREFIX + ENV_EMAGENT_PERL_TRACE_LEVEL, strAgentPerlTraceLevel);
    String strTnsAdmin = null;
    if ((strTnsAdmin = System.getProperty(TNS_ADMIN)) != null)
      propTable.put(ENV_PREFIX + TNS_ADMIN, strTnsAdmin);
    String strCrsHome = null;
    // Unlike the other optional values, an empty CRS_HOME is skipped as well.
    if (((strCrsHome = System.getProperty(ENV_CRS_HOME)) != null) && (strCrsHome.length() > 0))
      propTable.put(ENV_PREFIX + ENV_CRS_HOME, strCrsHome);
    propTable.put(ENV_PREFIX + ENV_PROP_ORACLE_HOME, Collector.getOracleHome());
    String strComSpec = null;
    if ((strComSpec = System.getProperty(ENV_COMSPEC)) != null)
      propTable.put(ENV_PREFIX + ENV_COMSPEC, strComSpec);
    String strSystemRoot = null;
    if ((strSystemRoot = System.getProperty(ENV_SYSTEMROOT)) != null)
      propTable.put(ENV_PREFIX + ENV_SYSTEMROOT, strSystemRoot);
    String strEmState = null;
    if ((strEmState = System.getProperty(ENV_EMSTATE)) != null)
      propTable.put(ENV_PREFIX + ENV_EMSTATE, strEmState);
    String strTZ = null;
    if ((strTZ = System.getProperty(ENV_TZ)) != null)
      propTable.put(ENV_PREFIX + ENV_TZ, strTZ);
    // AGENT_HOME holds a flag, "1" in grid agent mode and "0" otherwise, not a path.
    String gaMode = UplinkPath.gridAgentMode() ? "1" : "0";
    propTable.put(ENV_PREFIX + ENV_AGENT_HOME, gaMode);
  }

  private void getDefaultProperties(Properties propTable, Target instance)
  {
    TargetManager tm = TargetManager.getInstance();
    String displayName = tm.getTargetTypeDisplayName(instance.getTargetType());
    // Stored under a plain key with no ENV prefix, so a parsed property named TYPE_DISPLAY_NAME
    // replaces it.
    propTable.put("TYPE_DISPLAY_NAME", displayName);
  }

  public String getFetchletId()
  {
    return this.m_fetchletId;
  }

  private Fetchlet getFetchletInstance() throws FetchletException
  {
    FetchletManager fm = null;
    try
    {
      fm = FetchletManager.getInstance();
    }
    catch (FileNotFoundException e)
    {
      throw new FetchletException("Unable to load fetchlets registry", e);
    }
    catch (IOException e)
    {
      throw new FetchletException("Error in reading fetchlet registry", e);
    }
    return fm.getFetchlet(getFetchletId());
  }

  private void getProperties(Properties properties, Target instance)
    throws FetchletException
  {
    Config config = UplinkHomeConfig.getInstance();
    for (int i = 0; i < this.m_properties.size(); i++)
    {
      Property prop = (Property)this.m_properties.get(i);
      String propName = prop.getName();
      String strPropertyContents = prop.getContents();
      // Warns when the name is already in the table, whether it came from the defaults or an
      // earlier property; the put below still replaces the old value.
      logDuplicateEncountered(properties, propName);
      String strPropertyValue = null;
      switch (prop.getScopeId())
      {
      case Property.SCOPEID_INSTANCE:
        // INSTANCE contents name a target property; if the target lacks it the value is null and
        // the property is skipped without error.
        strPropertyValue = instance.getTargetProperty(strPropertyContents);
        break;
      case Property.SCOPEID_ENV:
      case Property.SCOPEID_GLOBAL:
        // ENV and GLOBAL both use the literal contents; no ENV prefix is added to the name here.
        strPropertyValue = strPropertyContents;
        break;
      case Property.SCOPEID_SYSGLOB:
        // SYSGLOB contents name a configuration key; unlike INSTANCE, a missing key aborts the
        // whole collection.
        strPropertyValue = config.getProperty(strPropertyContents);
        if (strPropertyValue == null) {
          throw new FetchletException("Unable to locate Oracle Configuration Manager SYSTEMGLOBAL property " + strPropertyContents);
        }
        break;
      default:
        throw new FetchletException("Unsupported QueryDescriptor (" + prop.getScopeId() + ") encountered");
      }
      if (strPropertyValue != null) {
        // Substitution sees only entries already put, so a reference to a property defined later
        // resolves through the target or configuration instead.
        strPropertyContents = replaceVariables(strPropertyValue, properties, instance);
        properties.put(propName, strPropertyContents);
      }
    }
  }

  /**
   * Lookup order is the table, then the target's properties, then the configuration; the first
   * non-null value wins, and null is returned when none has it.
   */
  private String getReplacementForProperty(String property, Properties propTable, Target instance)
  {
    String strValue = (String)propTable.get(property);
    if (strValue == null)
    {
      strValue = instance.getTargetProperty(property);
      if (strValue == null)
      {
        Config config = UplinkHomeConfig.getInstance();
        strValue = config.getProperty(property);
      }
    }

    return strValue;
  }

  private void logDuplicateEncountered(Properties prop, String name)
  {
    if ((prop.containsKey(name)) && (s_log.isEnabledFor(Logger.WARN)))
      s_log.warn(TargetsMetadataMsgID.DUPLICATE_QUERY_DESCRIPTOR, new String[] { name });
  }

  // Substitutes %NAME% references with values from the property table, the target or the configuration
  private String replaceVariables(String source, Properties prop, Target instance)
    throws FetchletException
  {
    if (s_log.isEnabledFor(Logger.DEBUG)) {
      s_log.debug("Replacing Query Descriptor property data (PCDATA) for " + source);
    }
    int nStartParseLoc = 0;
    String strResult = source;
    synchronized (this.m_varExpression) {
      while (this.m_varExpression.match(strResult, nStartParseLoc))
      {
        // Group 0 is the whole reference and group 1 the bare name, e.g. "%HOME%" and "HOME".
        String propertyExpression = this.m_varExpression.getParen(0);
        String propertyName = this.m_varExpression.getParen(1);

        String strValue = getReplacementForProperty(propertyName, prop, instance);

        if (strValue != null)
        {
          RE subExpression = null;
          try
          {
            // The reference text itself is compiled as a pattern, and subst with no flags replaces
            // every occurrence in the string, not just this one.
            subExpression = new RE(propertyExpression);
            strResult = subExpression.subst(strResult, strValue);
          } catch (RESyntaxException e) {
            // A name containing pattern-special characters can fail to compile, and that is
            // reported as a FetchletException.
            throw new FetchletException("Invalid variable name encountered in the variable substitution (" + propertyExpression + ")");
          }

          // Scanning resumes just past the inserted value so text from the value is not rescanned:
          // in "a %X% b" with X="yy" the match starts at 2 and scanning resumes at 4, at " b".
          nStartParseLoc = this.m_varExpression.getParenStart(0) + strValue.length();
        } else {
          // An unresolved reference is left in place and scanning resumes after its closing
          // percent sign.
          nStartParseLoc = this.m_varExpression.getParenEnd(0);
        }
      }
    }
    return strResult;
  }
}
