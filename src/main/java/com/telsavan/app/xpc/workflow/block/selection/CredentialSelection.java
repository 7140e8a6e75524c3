/*
 * Immutable dispatch response wrapping one Credential supplied at construction; toString passes
 * only the class to the shared formatter, so the credential is not part of its text.
 */
package com.telsavan.app.xpc.workflow.block.selection;

import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.util.Credential;
import com.telsavan.common.util.Util;

public class CredentialSelection implements DispatchResponse {

	private final Credential credential;
	
	public CredentialSelection(Credential credential) {
		this.credential = credential;
	}

	/*
	 * Getters
	 */
	
	public Credential getCredential() {
		return credential;
	}
	
	@Override
	public String toString() {
		return Util.createToString(getClass());
	}
}
