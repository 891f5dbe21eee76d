package com.ixvavex.standin;

/**
 * STAND-IN: the operations TC calls on the RTX messaging server's web service
 * (RtxWebSvr/services/RtxWebService, tc.service.rtx.RTXServiceImp). Served by SoapHostStandIn.
 */
public interface RtxWebService {
	/** receivers, title, message "[text|link]", type, delay → result */
	String sendNotify(String receivers, String title, String message, String type, String delayTime);

	boolean authSign(String userName, String sign);
}
