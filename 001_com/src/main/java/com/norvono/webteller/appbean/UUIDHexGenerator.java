package com.norvono.webteller.appbean;

/**
 * 与 com.ralrivo.util.UUIDHexGenerator 相同：generate() 生成 32 位十六进制唯一标识。
 */
public class UUIDHexGenerator extends com.ralrivo.util.UUIDHexGenerator {
}
