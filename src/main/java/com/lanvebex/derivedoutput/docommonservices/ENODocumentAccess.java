package com.lanvebex.derivedoutput.docommonservices;

import com.lanvebex.donavservices.StreamDescriptor;
import com.lanvebex.donavservices.StreamDescriptorList;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the streams of a document.
 */
public class ENODocumentAccess {

	private static final Logger _log = LoggerFactory.getLogger(ENODocumentAccess.class);

	/**
	 * Returns the format of the document's stream of the given kind: for "authoring", the master
	 * stream descriptor's persistency type, or its late type when that is empty. Null when there is
	 * no such descriptor. An invalid descriptor or unknown id throws.
	 */
	public String getDocumentStreamInfo(Context context, String physId, String streamKind) throws Exception {
		_log.debug(" getDocumentStreamInfo() - entering with PhysID={}, kind={}", physId, streamKind);

		StringList objIds = new StringList(1);
		objIds.add(physId);
		StringList selectables = new StringList(1);
		selectables.add("attribute[StreamDescriptors]");

		BusinessObjectWithSelect busObj = BusinessObject.getSelectBusinessObjectData(context, objIds, selectables, false).getElement(0);
		StreamDescriptorList streamDescriptorList = new StreamDescriptorList(busObj.getSelectData("attribute[StreamDescriptors]"));
		StreamDescriptor streamDescriptor = "authoring".equals(streamKind) ? streamDescriptorList.getMasterSD() : null;
		_log.debug("StreamDescriptor = {}", streamDescriptor);

		if (streamDescriptor == null)
			return null;
		String persistencyType = streamDescriptor.getPersistencyType();
		return persistencyType != null && !persistencyType.isEmpty() ? persistencyType : streamDescriptor.getTypeLate();
	}
}
