/*
 * Creates an empty json-lib JSONObject and prints what get returns for a key it does not contain.
 */
import net.sf.json.JSONObject;

public class TestDll {
    
    public static void main(String[] args) {
        
        JSONObject json = new JSONObject();
        System.out.println(json.get("aaa"));

    }
}
