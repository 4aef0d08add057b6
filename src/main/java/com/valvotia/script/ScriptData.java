/*
 * Shared script state as shorts, starting as an empty array rather than null.
 */
package com.valvotia.script;

// 存档中保存的脚本状态（开关和变量见 ScriptEngine）
public final class ScriptData {
	public static short[] states = new short[0];
}
