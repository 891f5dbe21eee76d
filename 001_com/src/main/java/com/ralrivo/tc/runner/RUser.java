/*
 * Extends RCase; its constructor replaces the type 0 set by RCase with 3.
 */
package com.ralrivo.tc.runner;

public class RUser extends RCase
{

    public RUser()
    {
        type = 3;
    }
}
