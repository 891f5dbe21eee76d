/*
 * Returns a random UUID's 32 hex digits with the four hyphens removed.
 */
package com.ralrivo.util;

import java.util.UUID;

/**
 * 生成 32 位十六进制的唯一标识（随机 UUID 去掉连字符）。
 */
public class UUIDHexGenerator {

	public static String generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
