package com.ixvavex.lisr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * STAND-IN for WEB-INF/lisr/RequestLicense.exe, the Windows program with which 002_com's
 * LicenceAction.downLicence makes the licence request file (the web.xml setting
 * requestLicenseProgram names this class in its place). Same arguments as the program:
 * "TestCenter:&lt;product;...&gt;" request &lt;time&gt; &lt;person&gt; &lt;output path&gt;.
 * It writes a plain request file from those arguments; it makes no licence and no key.
 */
public class RequestLicense {

    public static void main(String[] args) throws IOException {
        if (args.length != 5 || !"request".equals(args[1])) {
            throw new IllegalArgumentException("usage: RequestLicense TestCenter:<product;...> request <time> <person> <output path>");
        }
        Writer w = new OutputStreamWriter(new FileOutputStream(new File(args[4])), "UTF-8");
        try {
            w.write("TestCenter licence request\r\nproduct=" + args[0] + "\r\ntime=" + args[2] + "\r\nperson=" + args[3] + "\r\n");
        } finally {
            w.close();
        }
    }
}
