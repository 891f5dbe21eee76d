/*
 * Declares a single operation that yields an authorization string from a user context.
 */
package com.norvono.webteller.txdrv;

public interface IAuth
{
    public String getAuth(IUserContext uc);
    
}
