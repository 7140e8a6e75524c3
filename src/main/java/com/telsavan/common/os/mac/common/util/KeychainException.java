/*
 * Exception carrying an integer keychain error code, fixed at construction and read back through
 * getErrorCode.
 */
package com.telsavan.common.os.mac.common.util;

import com.telsavan.common.util.SpecializedException;

public class KeychainException extends SpecializedException
{
	private static final long serialVersionUID = 1;
	private final int cls_ErrorCode;

	public KeychainException(int error)
	{
		cls_ErrorCode = error;
	}
	
	public int getErrorCode()
	{
		return cls_ErrorCode;
	}
}
