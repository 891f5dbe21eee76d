/*
 * Holds the commands for one work-line type, role and user, plus the test sets played when
 * entering and leaving that role. Each group of commands lives in its own commons-collections
 * BlockingBuffer: enter-role, leave-role and ready. The userUsed flag marks whether the user is
 * taken. All fields are set through plain setters, and no method ties them together.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.TestSet;

import org.apache.commons.collections.buffer.BlockingBuffer;

public class ComQueue
{

	public boolean isUserUsed() {
		return userUsed;
	}

	public void setUserUsed(boolean userUsed) {
		this.userUsed = userUsed;
	}

	public TestSet getEnterRoleCase()
    {
        return enterRoleCase;
    }

    public void setEnterRoleCase(TestSet enterRoleCase)
    {
        this.enterRoleCase = enterRoleCase;
    }

    public BlockingBuffer getEnterRoleComs()
    {
        return enterRoleComs;
    }

    public void setEnterRoleComs(BlockingBuffer enterRoleComs)
    {
        this.enterRoleComs = enterRoleComs;
    }

    public TestSet getLeaveRoleCase()
    {
        return leaveRoleCase;
    }

    public void setLeaveRoleCase(TestSet leaveRoleCase)
    {
        this.leaveRoleCase = leaveRoleCase;
    }

    public BlockingBuffer getLeaveRoleComs()
    {
        return leaveRoleComs;
    }

    public void setLeaveRoleComs(BlockingBuffer leaveRoleComs)
    {
        this.leaveRoleComs = leaveRoleComs;
    }

    public BlockingBuffer getReadyComs()
    {
        return readyComs;
    }

    public void setReadyComs(BlockingBuffer readyComs)
    {
        this.readyComs = readyComs;
    }

    public String getRole()
    {
        return role;
    }

    public void setRole(String role)
    {
        // A null role becomes the empty string, matching the constructor default, so getRole never
        // returns null.
        if(role == null)
            this.role = "";
        else
            this.role = role;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        if(user == null)
            this.user = "";
        else
            this.user = user;
    }

    public int getWlType()
    {
        return wlType;
    }

    public void setWlType(int type)
    {
        wlType = type;
    }

    public ComQueue()
    {
        // Minus one is the value until setWlType is called.
        wlType = -1;
        role = "";
        user = "";
        enterRoleCase = null;
        leaveRoleCase = null;
        // The three buffers stay null until their setters run, so any code taking commands must
        // set them first.
        enterRoleComs = null;
        leaveRoleComs = null;
        readyComs = null;
        userUsed = false;
    }

    private int wlType;
    private String role;
    private String user;
    private TestSet enterRoleCase;
    private TestSet leaveRoleCase;
    /**
     * A BlockingBuffer makes a get or remove wait until an element is present, so a consumer
     * thread blocks on these queues rather than seeing them empty.
     */
    private BlockingBuffer enterRoleComs;
    private BlockingBuffer leaveRoleComs;
    private BlockingBuffer readyComs;
    private boolean userUsed;
}
