/*
 * Message identifiers for the collection manager's log messages, each a ResourceID pairing this
 * facility with a bundle key spelled like its constant.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import oracle.sysman.ccr.common.ResourceID;

/**
* define messageid interfaces for CollectionMgr Messages 
* 
*/
public interface CollectionMgrMsgID 
{
    /* define FACILITY */
    public static final String FACILITY = "oracle.sysman.ccr.collector.collectionMgr.CollectionMgr";

    // Message ID       Message bundle key
    public static final ResourceID PROCESSING_METRIC                 = new ResourceID(FACILITY, "PROCESSING_METRIC");
    /**
     * Logged at debug level when a collection lists a metric that the target metadata does not
     * define.
     */
    public static final ResourceID COLLECTION_METADATA_MISMATCH      = new ResourceID(FACILITY, "COLLECTION_METADATA_MISMATCH");
    /**
     * Warned when the previous state file cannot be read, so unchanged metrics are not filtered
     * out.
     */
    public static final ResourceID COLLECTION_INFLATION_ERR          = new ResourceID(FACILITY, "COLLECTION_INFLATION_ERR");  
}
