package com.ixvavex.testcenter.util;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 字符串帮助方法。
 * 继承org.apache.commons.lang.StringUtils，以扩展功能。
 *
 */
public final class StringUtil extends StringUtils {
	public static String[] keyword={
			"KEY_PART_00","KEY_PART_01","KEY_PART_02","KEY_PART_03","KEY_PART_04","KEY_PART_05","KEY_PART_06",
			"KEY_PART_07","KEY_PART_08","KEY_PART_09","KEY_PART_10","KEY_PART_11","KEY_PART_12",
			"KEY_PART_13","KEY_PART_14","KEY_PART_15","KEY_PART_16","KEY_PART_17","KEY_PART_18","KEY_PART_19",
			"KEY_PART_20","KEY_PART_21","KEY_PART_22","KEY_PART_23","KEY_PART_24","KEY_PART_25",
			"KEY_PART_26","KEY_PART_27","KEY_PART_28","KEY_PART_29","KEY_PART_30","KEY_PART_31","KEY_PART_32"
			,"KEY_PART_33","KEY_PART_34","KEY_PART_35","KEY_PART_36","KEY_PART_37","KEY_PART_38",
			"KEY_PART_39","KEY_PART_40","KEY_PART_41","KEY_PART_42","KEY_PART_43","KEY_PART_44","KEY_PART_45","KEY_PART_46","KEY_PART_47","KEY_PART_48"
	};
	
	private static IDemoSecurity instance;

	public  synchronized static String encrypt(String in, int id){
		try{
			if(instance == null)instance = new DemoSecurity(null);
			// 根据id从keyword中取两段拼成密钥
			int len = keyword.length;
			int level= id / len % len;
			int level1= id % len;
			instance.setUserKey(keyword[level1]+keyword[level]);
			return instance.encrypt(in);
		}catch(Exception e){
			e.getMessage();
		}
		return in;
	}
	
	public synchronized static String dencrypt(String in,int id){
		try{
			if(instance == null)instance = new DemoSecurity(null);
			int len = keyword.length;
			int level= id / len % len;
			int level1= id % len;
			instance.setUserKey(keyword[level1]+keyword[level]);
			return instance.decrypt(in);
		}catch(Exception e){
			e.getMessage();
		}
		return in;
	}
}
