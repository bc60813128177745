/*
 * Unchecked Android runtime error that carries only a message and is visible within this package.
 */
package com.wellebex.hybrid.app;

import android.util.AndroidRuntimeException;

final class SuperNotCalledException extends AndroidRuntimeException 
{
	public SuperNotCalledException(String msg)
	{
	    super(msg);
	}
}
