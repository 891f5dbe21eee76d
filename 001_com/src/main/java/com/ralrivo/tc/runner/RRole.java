package com.ralrivo.tc.runner;

/**
 * Empty class holding no state, with only a no-argument constructor.
 */
public class RRole
{

    public RRole()
    {
    }
}
