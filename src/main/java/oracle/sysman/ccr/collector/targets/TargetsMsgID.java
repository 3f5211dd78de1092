/*
 * Declares the message keys used while parsing and processing targets, each a ResourceID that
 * pairs the shared FACILITY name with a key string spelled the same as its constant.
 */
package oracle.sysman.ccr.collector.targets;

import oracle.sysman.ccr.common.ResourceID;

public interface TargetsMsgID {
	/**
	 * TargetsXMLParser loads its MessageBundle under this same name, so the keys below resolve
	 * against that bundle.
	 */
	public final static String	FACILITY	= "oracle.sysman.ccr.collector.targets.Targets";

	// Message descriptions.
	public static final ResourceID	PROCESSING_TARGET					= new ResourceID(FACILITY, "PROCESSING_TARGET");

	/**
	 * Logged at INFO by TargetsXMLParser when a document starts; the ENDING key below is logged
	 * when it ends.
	 */
	public static final ResourceID	STARTING_PARSE_OF_TARGETS			= new ResourceID(FACILITY, "STARTING_PARSE_OF_TARGETS");

	public static final ResourceID	ENDING_PARSE_OF_TARGETS				= new ResourceID(FACILITY, "ENDING_PARSE_OF_TARGETS");

	public static final ResourceID	STARTING_PARSE_OF_CUSTOM_TARGETS	= new ResourceID(FACILITY, "STARTING_PARSE_OF_CUSTOM_TARGETS");

	public static final ResourceID	ENDING_PARSE_OF_CUSTOM_TARGETS		= new ResourceID(FACILITY, "ENDING_PARSE_OF_CUSTOM_TARGETS");
	
	public static final ResourceID	ERR_LISTING_TEMP_DIR				= new ResourceID(FACILITY, "ERR_LISTING_TEMP_DIR");
	
	public static final ResourceID	ERR_DEL_TEMP_DIR					= new ResourceID(FACILITY, "ERR_DEL_TEMP_DIR");
	
	public static final ResourceID	INVALID_COLLECTION_TS_OVERRIDE		= new ResourceID(FACILITY, "INVALID_COLLECTION_TS_OVERRIDE");
	
	/**
	 * Raised as the SAXException text when a TARGET element opens while another is still open.
	 */
	public static final ResourceID	NESTED_TARGET_ELEMENT_ERR			= new ResourceID(FACILITY, "NESTED_TARGET_ELEMENT_ERR");
	
	public static final ResourceID	PROXY_HOST_PROP_IGNORED				= new ResourceID(FACILITY, "PROXY_HOST_PROP_IGNORED");
}
