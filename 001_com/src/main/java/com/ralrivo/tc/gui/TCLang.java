/*
 * Looks up UI text in per-language property files and keeps each loaded file in a static map keyed
 * by language code. Call setPath first and then setLanguage for a code. Until that code is loaded,
 * getString returns the key itself.
 */
package com.ralrivo.tc.gui;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.jfree.util.Log;

public class TCLang {
	public static final String APPLICATIONNAME = "tc_lang";
	private static String path = null;
	private static Map<String, Properties> languageMap = new HashMap<String, Properties>();

	public static void setPath(String path) {
		TCLang.path = path;
	}

	/**
	 * Falls back to the key when the language isn't loaded or the value is blank after trimming.
	 * For example, a stored value of "  " for key "save" returns "save".
	 */
	public static String getString(String name, String lang) {
		String text = null;
		Properties pr = languageMap.get(lang);
		if (pr != null) {
			text = pr.getProperty(name);
		}
		if (text == null || text.trim().equals("")) {
			text = name;
		}
		return text;
	}

	/**
	 * Uses zh_CN as the default language code.
	 */
	public static String getString(String name){
		return getString(name, "zh_CN");
	}
	
	public static void setLanguage(String lang) {
		InputStream input = null;
		try {
			// A language loaded once is never read again. On an IOException nothing is cached, so
			// a later call tries the file again.
			if (!languageMap.containsKey(lang)) {
				// Builds <path>/lang/<lang>.properties with the platform separator. On Unix, path
				// "conf" and lang "en_US" give conf/lang/en_US.properties.
				String langFile = path.concat(File.separator).concat("lang").concat(File.separator).concat(lang)
						.concat(".properties");
				Properties pr = new Properties();
				input = new BufferedInputStream(new FileInputStream(langFile));
				pr.load(input);
				input.close();
				Log.info(new StringBuilder("load language：").append(lang).toString());
				languageMap.put(lang, pr);
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}
}
