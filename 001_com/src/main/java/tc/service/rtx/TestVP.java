/*
 * Calls a remote login operation on a fixed SOAP endpoint. The client is built once at class load,
 * and any failure there is swallowed, leaving it null.
 */
package tc.service.rtx;

import java.net.URL;

import org.codehaus.xfire.client.Client;

public class TestVP {

	private static String wsdl = "http://192.168.10.100:10008/TestLab/services/TcService?wsdl";
	
	private static Client client = null;
	
	static {

		try {
			client = new Client(new URL(wsdl));
		} catch (Exception e) {
			
		}

	}

	public String test(){
		String xml = "<params><userName>3</userName><projectID>9</projectID></params>";
		String[] params={xml};
		String cc = "";
		// Returns the first result as a string, or an empty string when the call throws.
		try {
			Object[] results = client
					.invoke("ws_RemoteLoginTC", params);
			System.out.println(results[0]+"1111");
			cc = results[0].toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return cc;
	}
	public static void main(String[] args) {

	}

}
