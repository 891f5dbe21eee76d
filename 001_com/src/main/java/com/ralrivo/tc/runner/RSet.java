/*
 * Subclass of RAC whose constructor sets the inherited type field to 1.
 */
package com.ralrivo.tc.runner;

public class RSet extends RAC
{

    public RSet()
    {
        type = 1;
    }
}
