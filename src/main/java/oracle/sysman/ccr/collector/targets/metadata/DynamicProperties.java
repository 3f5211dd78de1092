/*
 * Computes a group of named target properties from one query and stores them in the target's
 * environment map. The constructor splits the semicolon-separated PROP_LIST into ordered names,
 * gathers ValidIf conditions and takes the first QueryDescriptor child. evaluate runs the query
 * only when a condition holds or none exist. It then assigns the i-th value of the first result
 * row to the i-th name, never overwriting a property already in the environment.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.common.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DynamicProperties {

	private static Logger s_log = Logger.getInstance(DynamicProperties.class);
	
	static final String TAGNAME = "DynamicProperties";
	
	static final String ATTR_NAME = "NAME";
	static final String ATTR_PROP_LIST = "PROP_LIST";
	
	private Vector m_prop_list = null;
	private HashSet m_ValidIfSet = new HashSet();
	private String m_name = null;
	private QueryDescriptor m_qd = null;
	
	public DynamicProperties(Element elementNode) throws SAXException {
		m_name = elementNode.getAttribute(ATTR_NAME);
		
		String prop_list_attr = elementNode.getAttribute(ATTR_PROP_LIST);
		// StringTokenizer skips empty tokens, so "a;;b" gives the two names a and b, and a missing
		// attribute gives an empty string and no names.
		StringTokenizer st = new StringTokenizer(prop_list_attr, ";");
		m_prop_list = new Vector();
		while(st.hasMoreTokens()) {
			m_prop_list.add(st.nextToken());
		}
		
		NodeList children = elementNode.getChildNodes();
		for(int i=0; i<children.getLength(); i++) {
			Node child = children.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE) {
				if(child.getNodeName().equals("ValidIf")) {
					m_ValidIfSet.add(new ValidIf((Element) child));
				}
				if(child.getNodeName().equals("QueryDescriptor")) {
					m_qd = new QueryDescriptor((Element) child);
					// The break ends the scan, so ValidIf elements placed after the
					// QueryDescriptor are not read.
					break;
				}
			}
		}
		
	}

	public void evaluate(Target instance) throws SAXException {
		MetricResult result = null;
		Vector metricRows = null;
		ValueRow row = null;
		String prop_val = null;
		// The target's own map is written directly, so computed values become visible through the
		// target.
		HashMap env = instance.m_env;
		
		boolean fetchletFailed = false;
		
		if(isDynPropValid(instance)) {
			if(m_qd != null) {
				try {
					// The VersionRangeComputer fetchlet is collected through the two-argument call
					// with false; every other fetchlet uses the one-argument call.
					if(getFetchletId().equals("VersionRangeComputer"))
					{
						result = m_qd.collect(instance,false);
					
					} else {
					
						result = m_qd.collect(instance);
					}
				} catch(FetchletException e) {
					result = null;		
					// Setting the flag makes the loop below still store null values, unlike the
					// case where no query result exists.
					fetchletFailed = true;
					if(s_log.isEnabledFor(Logger.DEBUG)) {
						s_log.debug("DEV-WARN: FetchletException while computing DynamicProperty \"" + 
							m_name + "\". Setting those properties as NULL.");
					}
				}
			}
			
			if(result != null) {
				metricRows = result.getValueRows();
			}
			
			// Only the first row is used; any further rows are ignored.
			if(metricRows != null && metricRows.size() >= 1) {
				row = (ValueRow) metricRows.get(0);
			}
				
			for(int i=0; i < m_prop_list.size(); i++) {
				String prop_name = (String) m_prop_list.get(i);
				
				if(row != null) {
					// Values match names by position: with PROP_LIST "a;b", a takes column 0 and b
					// takes column 1.
					prop_val = row.getValue(i);
				} else {
					prop_val = null;
				}
				
				if(!env.containsKey(prop_name)) {
					// A null result without a fetchlet failure means there was no query or it
					// returned null, so the property is left unset rather than stored as null.
					if((result == null) && (!fetchletFailed) ) {
						if(s_log.isEnabledFor(Logger.DEBUG)) {
							s_log.debug("DEV-WARN: Property \"" + prop_name + "\" was not computed.");
						}
					} else {
						env.put(prop_name, prop_val);
						if(prop_val == null) {
							if(s_log.isEnabledFor(Logger.DEBUG)) {
								s_log.debug("NULL value set for Property \"" + prop_name + "\"");
							}
						}
					}
				}
			}
		}
	}
	
	public String getFetchletId() {
		if(m_qd == null) {
			// A single space stands for no query, so the equals check in evaluate gets a non-null
			// id.
			return " ";
		} else {
			return m_qd.getFetchletId();			
		}
	}

	private boolean isDynPropValid(Target instance) throws SAXException {
		// Conditions are ORed: an empty set admits every target, otherwise the first one that
		// holds admits it.
		if(m_ValidIfSet.size() == 0) {
			return true;
		}
		ValidIf vi = null;
		Iterator iter = m_ValidIfSet.iterator();
		while(iter.hasNext()) {
			vi = (ValidIf) iter.next();
			if(vi.evaluate(instance))
				return true;
		}
		return false;
	}
}
