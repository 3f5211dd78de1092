package oracle.sysman.ccr.collector.collectionMgr;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.xml.sax.SAXException;

public class XMLReviewWriter
    extends XMLUploadWriter
{
	/**
	 * The href is relative, resolved from the written file's location two directories up.
	 */
	private static final String XSL_REVIEW_STYLE =
	  "<?xml-stylesheet type=\"text/xsl\" href=\"../../admin/xsl/preview_collection.xsl\"?>\n";
	/**
	 * Constructor passing the file name and the collection result list to
	 * the upload writer.
	 * @param strFilename the name of the file to write
	 * @param collectionResultList the result list instance for this collection
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public XMLReviewWriter(String strFilename,
	                       CollectionResultList collectionResultList)
	    throws FileNotFoundException, IOException
	{
		super(strFilename, collectionResultList);
	}

	/**
	 * Writes the review stylesheet instruction, then the upload document.
	 * @throws IOException
	 * @throws SAXException
	 */
	public void write() throws IOException, SAXException
	{
		// The processing instruction must come before the upload element, so it is written first.
		write(XSL_REVIEW_STYLE);
		super.write();
	}
}
