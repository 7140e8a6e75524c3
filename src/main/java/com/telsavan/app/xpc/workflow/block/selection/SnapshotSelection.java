/*
 * Dispatch response wrapping a Content whose payload must be a Snapshot instance. The constructor
 * applies the static isValid test and throws otherwise, which is what lets getSnapshot cast the
 * payload without checking its type again.
 */
package com.telsavan.app.xpc.workflow.block.selection;

import com.telsavan.assess.pojo.Snapshot;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.pojo.Content;
import com.telsavan.workflow.common.block.selection.util.InvalidSelectionException;

public class SnapshotSelection implements DispatchResponse {

	private final Content content;
	
	public SnapshotSelection(Content content) throws InvalidSelectionException {
		this.content = content;
		// The field is assigned before the check, but a failing check throws, so no instance
		// holding null or non-Snapshot content is ever returned to a caller.
		if (!isValid(content)) {
			throw new InvalidSelectionException("Content must contain a Snapshot instance.", null);
		}
	}
	
	/*
	 * Getters
	 */
	
	public Content getContent() {
		return content;
	}
	
	public Snapshot getSnapshot() {
		return (Snapshot) content.getContent();
	}
	
	@Override
	public String toString() {
		return "[SnapshotSelection]";
	}

	/*
	 * Static
	 */
	
	public static final boolean isValid(Content content) {
		return content != null && content.getContent() != null && content.getContent() instanceof Snapshot; 
	}
}
