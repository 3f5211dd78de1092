package oracle.sysman.ccr.util;

import java.text.MessageFormat;

/**
 * This class encapsulates the functionality common to operations on xml files.
 */
public class XMLOps
{
	public final static String XML_DIRECTIVE = "<?xml version=\"1.0\" standalone=\"{0}\" ?>";
	public final static String YES = "yes";
	public final static String NO = "no";
	

	/**
	 * This method is the constructor for this class
	 * 
	 */
	public XMLOps()
	{
		
	}


	/**
	 * This method creates the xml directive for all xml files processed by this system.
	 * It allows the calling method to specify if the xml file is a standalone file or not.
	 * @param bStandalone a boolean value indicating if the file is a standalone file or not
	 */
	public static String createXMLDirective(boolean bStandalone)
	{
		String sYesOrNo = bStandalone ? YES : NO;
		
		// MessageFormat treats single quotes as escapes. A literal apostrophe added to
		// XML_DIRECTIVE would have to be doubled. For true this gives <?xml version="1.0"
		// standalone="yes" ?>.
		return MessageFormat.format(XML_DIRECTIVE, new Object[] {sYesOrNo} );
	}
	
	/**
	 * This gets the end tag for an element and returns the string to be inserted into an xml file.
	 * @param element The name of the element to create the tag for.
	 * @return The complete end tag in the form: </element>
	 */
	public static String getEndTag(String element)
	{
		StringBuffer tag = new StringBuffer("</");
		// The element name is inserted as given, without escaping. getEndTag("item") returns
		// </item>.
		tag.append(element)
		.append('>');
		return tag.toString();
	}
	
	/**
	 * This gets a simple start tag for the given element.
	 * @param element The name of the element to create the tag for.
	 * @return The complete start tag in the form: <element>
	 */
	public static String getStartTag(String element)
	{
		StringBuffer tag = new StringBuffer("<");		
		tag.append(element)
		.append('>');
		return tag.toString();
		
	}
	
	/**
	 * This gets a start tag that has attributes in it for use in xml.  String arrays for attributes should always be
	 * in the form: {name=\"value\" , name=\"value\" ...} where " must be escaped by the calling routine.
	 * @param element The name of the element to create the tag for.
	 * @param attribs The list of attributes to include in the start tag.
	 * @param endElement  Flag to indicate if this tag is also the end tag.
	 * @return The complete start tag in the form: <element name="value"/>
	 */
	public static String getStartTag(String element, String[] attribs, boolean endElement)
	{
		StringBuffer tag = new StringBuffer("<");		
		tag.append(element);
		
		// attribs must not be null. An empty array gives just the element, for example <item/>
		// when endElement is set. With {"id=\"1\""} and endElement set the result is <item
		// id="1"/>.
		for (int i = 0; i < attribs.length; i++)
		{
			tag.append(' ')
			.append(attribs[i]);
		}
		
		if (endElement)
		{
			tag.append('/');
		}
		tag.append('>');
		return tag.toString();
	}
	
	/**
	 * This takes a name value pair, and concatenates and returns them as a string ready to be inserted into an xml file.
	 * @param name The name of the name value pair.
	 * @param value The value of the name value pair.
	 * @return The complete name value pair in the form: name="value"
	 */
	public static String makeNVPair(String name, String value)
	{
		StringBuffer nvPair = new StringBuffer(name); 
						
		nvPair.append('=')
		.append('"');
		
		// A null value produces an empty quoted value, name="".
		if (value != null)
		{
			nvPair.append(value);
		}
		else
		{
			nvPair.append("");
		}
				
		// The trailing space follows the closing quote, so makeNVPair("id", "1") returns id="1"
		// plus a space. Inside getStartTag this leaves two spaces between attributes, which XML
		// allows.
		nvPair.append("\" ");
		
		return nvPair.toString();
	}
	
}
