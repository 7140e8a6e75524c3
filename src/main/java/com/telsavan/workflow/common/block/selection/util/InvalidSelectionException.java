/*
 * An unchecked exception that carries a message together with the exception that caused it.
 */
package com.telsavan.workflow.common.block.selection.util;

public class InvalidSelectionException extends RuntimeException{
	public static final long serialVersionUID = 1L;

	public InvalidSelectionException(String pMsg, Exception pE){
		super(pMsg, pE);
	}
}
