package com.ixvavex.jniImpl;

/**
 * STAND-IN for the licence library: the real class is a JNI wrapper over a Windows DLL
 * (WEB-INF/lisr/TestCenter.dll) that validates the product licence. That DLL cannot be had or
 * loaded here, so this stand-in holds no licence and ALWAYS REFUSES: getValid() is never 1,
 * getType() names no product and getLicCount() allows no user.
 */
public class JniServerImpl {

    private final String dllPath;

    public JniServerImpl() {
        this(null);
    }

    public JniServerImpl(String dllPath) {
        this.dllPath = dllPath;
    }

    /** 1 would mean a valid licence; without the licence library there is none. */
    public int getValid() {
        System.out.println("licence library not available" + (dllPath == null ? "" : " (" + dllPath + ")") + ": licence refused");
        return 0;
    }

    public String getType() {
        return "";
    }

    public int getLicCount() {
        return 0;
    }
}
