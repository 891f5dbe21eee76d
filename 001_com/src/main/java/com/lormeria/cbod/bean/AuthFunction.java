/*
 * Runs a polling approval exchange between a requesting user and up to two managers, keeping every
 * pending request in one static map shared by all instances. doService dispatches on oper. A
 * request call registers or re-reads the requester's entry in each named manager's queue and
 * reports whether enough managers have answered. The check, watch, allow and reject calls work on
 * the queue stored under the caller's own user ID. The outcome is returned as a string set as the
 * URL of a new ZZPage, and a requester's entries are removed once its count is met or it cancels.
 */
package com.lormeria.cbod.bean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 认证的利器，根据用户的认证消息进行认证授权
 * 
 */
public class AuthFunction extends DefaultFunction {
	
	/**
	 * Maps a manager ID to that manager's queue, a synchronized LinkedHashMap from requester ID to
	 * AuthMsg, so iteration runs oldest request first.
	 */
	private static Map tellerMsgs = Collections.synchronizedMap(new HashMap()); 
	
	/**
	 * Returns the requester's state for this manager: a new entry starts in WAIT_TO_PROCESS and
	 * reports 0, an existing one reports its stored state. doService passes the current user ID as
	 * me, so the lookup key and the stored key match.
	 */
	protected int tellManager(String mngr, String me, String myPage) {
		Map msgs = (Map)tellerMsgs.get(mngr);
		int state = 0;
		if (msgs == null) {
			msgs =  Collections.synchronizedMap(new LinkedHashMap());
			tellerMsgs.put(mngr, msgs);
		} 
		if (!msgs.containsKey(uc.getUserID())) {

			AuthMsg am = new AuthMsg(uc.getUserID(), mngr);
            am.setPageUrl(myPage);
			msgs.put(me, am);
		} else {

			AuthMsg am = (AuthMsg)msgs.get(uc.getUserID());
			state = am.getState();
		}
		
		StringBuffer sb = new StringBuffer();
		switch(state) {
		case AuthMsg.WAIT_TO_PROCESS:
			sb.append("\ufffd\u0234\ufffd\ufffd\ufffd\ufffd\ufffd ").append(mngr).append(" \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0228\ufffd\ufffd\ufffd\ufffd...");
			break;
		case AuthMsg.REQUEST_REJECTED:
			sb.append("\ufffd\ufffd\ufffd\ufffd ").append(mngr).append(" \ufffd\ufffd\u036c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0228\ufffd\ufffd\ufffd\ufffd");
			break;
		case AuthMsg.REQUEST_ALLOWED:
			sb.append("\ufffd\ufffd\ufffd\ufffd ").append(mngr).append(" \u036c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0228\ufffd\ufffd\ufffd\ufffd");
			break;
		}
		return state;
	}
	
	/**
	 * A blank manager ID is ignored; otherwise the current user's entry, if any, is removed from
	 * that manager's queue.
	 */
	protected void cancelAuthReq(String mngr, String me) {
        
        if (mngr == null || mngr.trim().equals(""))
            return;
		Map msgs = (Map)tellerMsgs.get(mngr);
		
		if (msgs != null) {
			msgs.remove(uc.getUserID());
		}
        
	}
	
	/**
	 * Replaces the five HTML-special characters so a manager ID can sit inside markup; a<b becomes
	 * a&lt;b, and null stays null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * A state other than the three known values yields an empty string.
	 */
	private String getStateString(String mngr, int state) {
		String sb = "";
		mngr = escapeHtml(mngr);
		
		switch(state) {
		case AuthMsg.WAIT_TO_PROCESS:
			sb = "<p>Waiting for manager " + mngr + " to process your authority request...</p>";
			break;
		case AuthMsg.REQUEST_REJECTED:
			sb = "<p>Manager " + mngr + " reject your authority request</p>";
			break;
		case AuthMsg.REQUEST_ALLOWED:
			sb = "<p>Manager " + mngr + " accept your authority request</p>";
			break;
		}
		
		return sb;
	}
	
	@Override
	public ZZPage doService(UserContext uc, String oper) throws Exception {
		this.uc = uc;
        ZZPage zzp = uc.getZZPage();
		String currUser = uc.getUserID();
		StringBuffer text = new StringBuffer();
		String retData = "";
		if (oper.equals("request")) {
			// cnt is how many manager answers are needed; a non-numeric value makes parseInt
			// throw.
			int cnt = Integer.parseInt(zzp.getParaValue("cnt"));
			int authcnt = 0;
			boolean passed = true;
            int state = 0;
			
			String amngr = zzp.getParaValue("S_SPVA");
			if (amngr != null && !amngr.trim().equals("")) {
                state = tellManager(amngr, currUser, zzp.getUrl());
				// Any answer, allow or reject, counts toward cnt, and a single rejection turns the
				// final code into 1.
				if (state != AuthMsg.WAIT_TO_PROCESS) {
					authcnt ++;
                    if (state == AuthMsg.REQUEST_REJECTED)
                        passed = false;
				}
				text.append(getStateString(amngr, state));
                
			}
			
			String bmngr = zzp.getParaValue("S_SPVB");
			if (bmngr != null && !bmngr.trim().equals("")) {
                state = tellManager(bmngr, currUser, zzp.getUrl());
				if (state != AuthMsg.WAIT_TO_PROCESS) {
					authcnt ++;
                    if (state == AuthMsg.REQUEST_REJECTED)
                        passed = false;
				}
				text.append(getStateString(bmngr, state));
			}
			
			// Example: with cnt 2, A allowed and B still waiting, authcnt is 1, so 0 is returned
			// and the page turns read-only. Once B rejects, authcnt reaches 2 and 1 is returned; 2
			// means every answer was an allow.
			if (authcnt < cnt) {
				retData = "0" + text.toString();
				zzp.setReadOnly(true);
			} else {
				//该删除对应的消息了
				Map msgs = (Map)tellerMsgs.get(amngr);
				if (msgs != null) {
					msgs.remove(currUser);
				}
				msgs = (Map)tellerMsgs.get(bmngr);
				if (msgs != null) {
					msgs.remove(currUser);
				}
				if (passed) {
					retData = "2" + text.toString();
				} else {
					retData = "1" + text.toString();
				}
				zzp.setReadOnly(false);
			}
			System.out.println(retData);
		} else if (oper.equals("cancel")) {
			// Cancel reads the manager IDs from context fields rather than page parameters, then
			// copies _TXPROP_AUTHTP back into TXPROP_AUTHTP.
			cancelAuthReq(uc.getField("S_SPVA").getValue(), currUser);
			cancelAuthReq(uc.getField("S_SPVB").getValue(), currUser);
			retData = "0Canceled " + currUser + "'s message";
			uc.getField("TXPROP_AUTHTP").setValue(uc.getField("_TXPROP_AUTHTP").getValue());
			
		} else  if (oper.equals("check")) { 
			// Here the current user acts as manager, and the result is the count of their queued
			// requests still waiting.
			Map msgs = (Map)tellerMsgs.get(currUser);
			
			int size = 0;
			if (msgs != null) {
				
				Iterator itr = msgs.values().iterator();
				while (itr.hasNext()) {
					AuthMsg am = (AuthMsg)itr.next();
					if (am.getState() == AuthMsg.WAIT_TO_PROCESS) {
						size ++;
						
					}
				}				
			}
			retData = Integer.toString(size);
		} else if (oper.equals("watch")) {
			Map msgs = (Map)tellerMsgs.get(currUser);
			
			if (msgs != null) {
				Iterator iter = msgs.values().iterator();
				
				AuthMsg am = null;
				// Only the oldest entry is examined, so if it is already answered nothing is
				// returned even when newer ones wait.
				if (iter.hasNext()) {
					am = (AuthMsg)iter.next();
				}
				if (am != null && am.getState() == AuthMsg.WAIT_TO_PROCESS) {
					String ruid = am.getReqUserId();
					// The uid is appended with & or ? as needed: /tx.do becomes /tx.do?uid=U1, and
					// /tx.do?a=1 becomes /tx.do?a=1&uid=U1.
					if (am.getPageUrl().indexOf('?') >= 0) {
						retData = am.getPageUrl() + "&uid=" + ruid;
					} else {
						retData = am.getPageUrl() + "?uid=" + ruid;
					}
				}
			}
		} else if (oper.equals("onlinemanager")) {
			TellerDAO td = new TellerDAO();
			// The first nine characters of the user ID are passed, so a shorter ID throws; each
			// row adds a line of its first two values joined by |.
			List mngs = td.getOnlineManager(new String[]{"A","B"}, uc.getUserID().substring(0,9));
			for (int i = 0; i < mngs.size(); i ++) {
				String[] mng = (String[])mngs.get(i);
				
				retData = text.append(mng[0]).append("|").append(mng[1]).append("\n").toString();		
			}
			
		} else if (oper.equals("allow")) {
			
			System.out.println("allow " + uc.getUserID() + "  message queue :");
			Map msgs = (Map)tellerMsgs.get(uc.getUserID());
			if (msgs != null) {
				Iterator iter = msgs.values().iterator();
				
				AuthMsg am = null;
				// The loop leaves am on the newest entry, so allow and reject act on the latest
				// request in the manager's queue.
				while (iter.hasNext()) {
					am = (AuthMsg)iter.next();
				}
				if (am != null) {
					am.setPassed(AuthMsg.REQUEST_ALLOWED, "");
				}
			}
			
		} else if (oper.equals("reject")) {
			
			Map msgs = (Map)tellerMsgs.get(uc.getUserID());
			if (msgs != null) {
				Iterator iter = msgs.values().iterator();
				
				AuthMsg am = null;
				while (iter.hasNext()) {
					am = (AuthMsg)iter.next();
				}
				if (am != null) {
					am.setPassed(AuthMsg.REQUEST_REJECTED, "aaaaa");
				}
			}
			
		}
        
        ZZPage zzPage = new ZZPage();
        // Callers read the result string from the URL of this page.
        zzPage.setUrl(retData);
        return zzPage;
	}
	
}
