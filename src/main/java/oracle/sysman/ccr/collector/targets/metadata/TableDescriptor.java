/*
 * Parses a TableDescriptor element into a table name, optional CMDB package, type and model
 * attributes, skip flags for the target, metric and collection-time columns, and an ordered list
 * of column descriptors. Every column passes through addColDesc, which rejects a key column that
 * is transient or computed and a non-computed column placed after a computed one. The owning
 * Metric is attached later through setMetricRef; it is transient and is not compared by equals.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TableDescriptor
  implements Serializable
{
  private static final long serialVersionUID = -6240542747649470348L;
  final static String TAGNAME = "TableDescriptor";
  final static String ATTR_TABLE_NAME = "TABLE_NAME";
  final static String ATTR_SKIP_TARGET_COLUMN = "SKIP_TARGET_COLUMN";
  final static String ATTR_SKIP_METRIC_COLUMN = "SKIP_METRIC_COLUMN";
  final static String ATTR_SKIP_COLLTIME_PK = "SKIP_COLLTIME_PK";
  final static String ATTR_SKIP_COLLTIME_COLUMN = "SKIP_COLLTIME_COLUMN";
  final static String ATTR_CMDB_PACKAGE_NAME = "PACKAGE_NAME";
  final static String ATTR_CMDB_TYPE_NAME = "TYPE_NAME";
  final static String ATTR_CMDB_MODEL_TYPE = "MODEL_TYPE";
  private Vector m_colDescs = null;
  private boolean m_hasKeyColumn = false;
  private boolean m_hasComputedColumn = false;
  private String m_tableName = null;
  private String m_cmdbPkgName = null;
  private String m_cmdbTypeName = null;
  private String m_cmdbModelType = null;
  private boolean m_bSkipTargetColumn = false;
  private boolean m_bSkipMetricColumn = false;
  private boolean m_bSkipCollTimeColumn = false;
  private boolean m_bSkipCollTimePK = false;
  /**
   * Null until setMetricRef is called, and not restored by deserialization.
   */
  private transient Metric m_metricRef = null;

  public TableDescriptor(Element elementNode) throws SAXException
  {
    // Only an element named TableDescriptor is accepted.
    if (!elementNode.getNodeName().equals(TAGNAME)) {
      throw new SAXException("Invalid element node passed to constructor, not " + TAGNAME);
    }
    this.m_tableName = elementNode.getAttribute(ATTR_TABLE_NAME);

    String strValue = null;
    if (elementNode.hasAttribute(ATTR_SKIP_TARGET_COLUMN)) {
      strValue = elementNode.getAttribute(ATTR_SKIP_TARGET_COLUMN);
      // Boolean.valueOf gives true only for "true" in any letter case; any other text, such as
      // "yes" or "1", gives false.
      this.m_bSkipTargetColumn = Boolean.valueOf(strValue).booleanValue();
    }
    // The three CMDB fields stay null when their attributes are absent, and
    // isCmdbConfigurationItem needs all three set.
    if (elementNode.hasAttribute(ATTR_CMDB_PACKAGE_NAME)) {
      this.m_cmdbPkgName = elementNode.getAttribute(ATTR_CMDB_PACKAGE_NAME);
    }
    if (elementNode.hasAttribute(ATTR_CMDB_TYPE_NAME)) {
      this.m_cmdbTypeName = elementNode.getAttribute(ATTR_CMDB_TYPE_NAME);
    }
    if (elementNode.hasAttribute(ATTR_CMDB_MODEL_TYPE)) {
      this.m_cmdbModelType = elementNode.getAttribute(ATTR_CMDB_MODEL_TYPE);
    }
    if (elementNode.hasAttribute(ATTR_SKIP_METRIC_COLUMN)) {
      strValue = elementNode.getAttribute(ATTR_SKIP_METRIC_COLUMN);
      this.m_bSkipMetricColumn = Boolean.valueOf(strValue).booleanValue();
    }
    if (elementNode.hasAttribute(ATTR_SKIP_COLLTIME_COLUMN)) {
      strValue = elementNode.getAttribute(ATTR_SKIP_COLLTIME_COLUMN);
      this.m_bSkipCollTimeColumn = Boolean.valueOf(strValue).booleanValue();
    }
    if (elementNode.hasAttribute(ATTR_SKIP_COLLTIME_PK)) {
      strValue = elementNode.getAttribute(ATTR_SKIP_COLLTIME_PK);
      this.m_bSkipCollTimePK = Boolean.valueOf(strValue).booleanValue();
    }

    // Takes every descendant ColumnDescriptor in document order; that order drives the
    // computed-last rule and the position-by-position comparison in equals.
    NodeList colDesc = elementNode.getElementsByTagName("ColumnDescriptor");
    for (int i = 0; i < colDesc.getLength(); i++)
      addColDesc(new ColumnDescriptor((Element)colDesc.item(i)));
  }

  /**
   * The list is created on the first column, so getColDescs returns null for a table with no
   * columns.
   */
  public void addColDesc(ColumnDescriptor colDesc)
    throws SAXException
  {
    if (this.m_colDescs == null) {
      this.m_colDescs = new Vector();
    }
    this.m_colDescs.addElement(colDesc);

    if (colDesc.isKey()) {
      // A first key is always accepted. A further key is rejected only when the metric has type
      // TABLE and a usage type other than DISPLAY_ONLY or MULTI_KEY. The constructor never sets
      // m_metricRef, so during parsing this check never rejects.
      if ((!this.m_hasKeyColumn) || (this.m_metricRef == null) || (this.m_metricRef.getTypeId() != Metric.TYPEID_TABLE) || 
        (this.m_metricRef.getUsageTypeId() == Metric.USAGETYPEID_DISPLAY_ONLY) || 
        (this.m_metricRef.getUsageTypeId() == Metric.USAGETYPEID_MULTI_KEY))
      {
        if ((colDesc.isTransient()) || (colDesc.isComputed())) {
          throw new SAXException("Key columns cannot be transient or computed");
        }
        this.m_hasKeyColumn = true;
      } else {
        throw new SAXException("Support for tables with multiple key columns not yet available");
      }
    }
    // Once a computed column is seen, every later column must be computed too: key A, computed C,
    // then plain B throws on B.
    if (colDesc.isComputed())
      this.m_hasComputedColumn = true;
    else if (this.m_hasComputedColumn)
      throw new SAXException("Computed columns can be specified only after other columns");
  }

  /**
   * Compares the flags, the table name and the columns position by position; the CMDB fields and
   * the metric reference are not compared.
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof TableDescriptor)) {
      return false;
    }
    TableDescriptor refObj = (TableDescriptor)obj;
    if ((this.m_bSkipCollTimeColumn != refObj.m_bSkipCollTimeColumn) || (this.m_bSkipCollTimePK != refObj.m_bSkipCollTimePK) || (this.m_bSkipMetricColumn != refObj.m_bSkipMetricColumn) || (this.m_bSkipTargetColumn != refObj.m_bSkipTargetColumn) || (this.m_hasComputedColumn != refObj.m_hasComputedColumn) || (this.m_hasKeyColumn != refObj.m_hasKeyColumn) || (!this.m_tableName.equals(refObj.m_tableName)))
    {
      return false;
    }if (this.m_colDescs != null) {
      if (refObj.m_colDescs == null) {
        return false;
      }
      if (this.m_colDescs.size() != refObj.m_colDescs.size()) {
        return false;
      }
      for (int i = 0; i < this.m_colDescs.size(); i++)
      {
        ColumnDescriptor curDesc = (ColumnDescriptor)this.m_colDescs.get(i);
        ColumnDescriptor prevDesc = (ColumnDescriptor)refObj.m_colDescs.get(i);
        if (!curDesc.equals(prevDesc)) {
          return false;
        }
      }
    }
    else if (refObj.m_colDescs != null) {
      return false;
    }

    return true;
  }

  public String getCmdbModelType() {
    return this.m_cmdbModelType;
  }

  public String getCmdbPackageName() {
    return this.m_cmdbPkgName;
  }

  public String getCmdbTypeName() {
    return this.m_cmdbTypeName;
  }

  public Vector getColDescs() {
    return this.m_colDescs;
  }

  public String getTableName() {
    return this.m_tableName;
  }

  public boolean hasComputedColumn() {
    return this.m_hasComputedColumn;
  }

  public boolean hasKeyColumn() {
    return this.m_hasKeyColumn;
  }

  public boolean isCmdbConfigurationItem() {
    return (this.m_cmdbPkgName != null) && (this.m_cmdbTypeName != null) && (this.m_cmdbModelType != null);
  }

  /**
   * Only addColDesc calls made after this use the metric for the multiple-key check.
   */
  public void setMetricRef(Metric metricRef)
  {
    this.m_metricRef = metricRef;
  }
}
