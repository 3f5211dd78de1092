/*
 * Parses each CategoryProp child into a name-to-choices map, then evaluate checks a target's
 * property values against those semicolon-separated choices. A property missing from the target is
 * skipped unless its name is a key in the target's m_env, which fails the check.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
* Class Description:
* Validity condition of a metric: each category property of the
* target must match one of the listed choices.
*
* See Metrics
*
<ValidIf>
  [<CategoryProp>]*
</ValidIf>
*/

public class ValidIf
{

	private static Logger log = Logger.getInstance(ValidIf.class);
	private static MessageBundle bundle =
		MessageBundle.getInstance(TargetsMetadataMsgID.FACILITY);

	static final String TAGNAME = "ValidIf";
	/**
	 * Maps CategoryProp NAME to its raw CHOICES string; a repeated NAME keeps the last CHOICES.
	 */
	private HashMap m_cat_props = new HashMap();

	public ValidIf(Element elementNode)
	{
		NodeList children = elementNode.getChildNodes();
		for ( int i = 0; i < children.getLength(); i++ )
		{
			Node child = children.item(i);
			if ( ( child.getNodeType() == Node.ELEMENT_NODE ) && ( child.getNodeName().equals(
						"CategoryProp" ) ) )
			{
				NamedNodeMap attribs = child.getAttributes();
				Node name = attribs.getNamedItem("NAME");
				Node choices = attribs.getNamedItem("CHOICES");
				// A CategoryProp without NAME or CHOICES makes getNamedItem return null, so this
				// line throws NullPointerException.
				m_cat_props.put(name.getNodeValue(), choices.getNodeValue());
			}
		}

	}

	public boolean evaluate(Target instance) throws SAXException
	{
		Iterator iter;
		Set keys = m_cat_props.keySet();

		try
		{
			for(iter = keys.iterator(); iter.hasNext();)
			{
				String key = (String) iter.next();
				if ( key == null ) 
					return false;
				String choices = (String) m_cat_props.get(key);
				if ( choices != null )
				{
					StringTokenizer st = new StringTokenizer(choices, ";");

					String val = instance.getTargetProperty(key);
					// For example, a null value with the key in m_env returns false, while a key
					// absent from m_env is only logged and skipped.
					if ( val == null )
					{
						// CATEGORY_PROP not found in target
						if(instance.m_env.containsKey(key))
							return false;
						if ( log.isEnabledFor(Logger.DEBUG) )
							log.debug(bundle.getMessage(TargetsMetadataMsgID.CAT_PROP_NOT_FOUND, false, new String[] {
										key}));
						// continue with next property
						continue;
					}
					boolean flag = false;
					while ( st.hasMoreTokens() )
					{
						// Matching is exact and case-sensitive per token: choices "A;B" accept "B"
						// but not "b".
						if ( val.equals(st.nextToken()) )
						{
							flag = true;
							break;
						}
					}
					if ( !flag )
						return false;
				}
			}
		} catch (Exception e)
		{
			// Any exception here, including one from getTargetProperty, is wrapped without its
			// cause.
			throw new SAXException("ValidIf could not be evaluated");
		}

		// Reached when every property matched or was skipped, so an empty ValidIf evaluates true.
		return true;
	}
}
