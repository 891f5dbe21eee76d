/*
 * Subclass of RAC whose constructor sets the inherited type field to 0.
 */
package com.ralrivo.tc.runner;

public class RCase extends RAC
{

    public RCase()
    {
        type = 0;
    }
}
