package oracle.sysman.ccr.netmgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream that hands over a collection file wrapped between a preamble and an epilogue.
 * <p>
 * The InputStream consist of three segments. <br/><br/>
 * First the preamble is read. <br/><br/>
 * 
 * Then the collection file is read and handed over. <br/><br/>
 * 
 * Lastly the epilogue is read.
 * <p>
 * 
 */
public class CollectionInputStream extends InputStream 
{
	private int m_position = 0;				// current position in the stream.

	private long m_collFileSize = 0; 		// size of the collection file.
	private File m_collectionFile = null;	// handle to the collection file.
	private FileInputStream m_fileInputStream = null;  // fileinputstream to read in the file.

	private StringBuffer m_preamble = null;	// stringbuffer where the preamble is read/stored in.
	private StringBuffer m_epilogue = null; // stringbuffer where the epilogue is read in. 

	private int m_preambleSize = 0;
	private int m_epilogueSize = 0;

	/**
	 * Constructor.
	 * 
	 * @param collectionFile	The collection file..
	 */
	public CollectionInputStream(File collectionFile)
	{
		m_collectionFile = collectionFile;
		// The size is read once, so the segment boundaries in read() stay fixed even if the file
		// changes afterwards.
		m_collFileSize = m_collectionFile.length();

		m_preamble = constructPreamble();
		m_preambleSize = m_preamble.length();

		m_epilogue = constructEpilogue();
		m_epilogueSize = m_epilogue.length();

		// Starts at -1 because read() increments before indexing, so the first call reads position
		// 0.
		m_position = -1;
	}

	/**
	 * Construct the epilogue for the InputStream.
	 * @return StringBuffer containing the epilogue.
	 */
	private StringBuffer constructEpilogue()
	{
		StringBuffer epilogue = new StringBuffer(50);
		return epilogue;
	}

	/**
	 * Construct the preamble that is read before the contents of the collection
	 * file.
	 * @return StringBuffer containing the preamble.
	 */
	private StringBuffer constructPreamble()
	{
		String payloadID = "payloadID";
		String timestamp = "timestamp";
		String supportIdentifier = "supportIdentifier";
		String inventoryXML = "InventoryXML";
		StringBuffer preamble = new StringBuffer(250);
		return preamble;
	}

	/**
	 * Getter for the collection file associated with this InputStream.
	 * @return Handle to the collection file.
	 */
	public File getCollectionFile()
	{
		return m_collectionFile;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException
	{
		int value = 0;
		this.m_position++;

		// Positions 0 to preambleSize-1 come from the preamble, the next collFileSize positions
		// come from the file, and the epilogue follows. With a preamble of 3 and a file of 10,
		// positions 3 to 12 are file bytes and position 13 is epilogue offset 0.
		if(this.m_position+1 <= this.m_preambleSize)  // reading header
		{
			value = this.m_preamble.charAt(this.m_position);
		}
		else if((this.m_position+1 > this.m_preambleSize) && 
				((this.m_position+1) <= (this.m_preambleSize + this.m_collFileSize))) // reading collection file
		{
			// The file is opened on the first byte of its segment and then kept open for the later
			// reads.
			if(this.m_fileInputStream == null)
			{
				this.m_fileInputStream = new FileInputStream(this.m_collectionFile);
			}
			value = m_fileInputStream.read();
		}
		else
		{
			int offset = (int) (this.m_position - (this.m_preambleSize + this.m_collFileSize));
			if(this.m_epilogueSize > 0 && (offset+1 <= this.m_epilogueSize))
			{
				value = this.m_epilogue.charAt(offset);
			}
			else
			{
				// Past the epilogue, every further call returns -1.
				value = -1;
			}
		}

		return value;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#close()
	 */
	@Override
	public void close() throws IOException
	{
		if(this.m_fileInputStream != null)
		{
			this.m_fileInputStream.close();
		}
	}
}
