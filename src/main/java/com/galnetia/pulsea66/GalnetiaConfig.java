/*
 * Compile-time constants: the project name, a BLE auto-reconnect switch, prefixes for error codes
 * and device names, and timing values. EXCUTE_TIME_OUT and EXCUTE_TIME_SLEEP take the real values
 * 8000 and 100 instead of the test values 20000 and 10000, so switching between them means editing
 * those assignments.
 */
package com.galnetia.pulsea66;

public class GalnetiaConfig {
	
	/**
	 * 项目名称
	 */
	public static final String PROJECT_NAME = "Pulse ";
	
	/**
	 * BLE自动重连功能开关;默认为false;
	 */
	public static final boolean BLE_AUTO_CONNECT = false;

	/**
	 * 错误码前缀
	 */
	public static final String ERROR_CODE_PREFIX = "C01-A";

	/**
	 * 执行指令通知间隔时间
	 */
	public static final int EXCUTE_NOTIFICTION_SLEEP = 1000;

	/**
	 * 测试超时时间
	 */
	private final static int test_out = 20000;

	/**
	 * 真实超时时间
	 */
	private final static int real_out = 8000;

	/**
	 * 执行指令超时时间
	 */
	public final static int EXCUTE_TIME_OUT = real_out;

	/**
	 * 测试间隔时间
	 */
	private final static int test_sleep = 10000;

	/**
	 * 真实间隔时间
	 */
	private final static int real_sleep = 100;

	/**
	 * 发送蓝牙指令间隔时间;
	 */
	public final static int EXCUTE_TIME_SLEEP = real_sleep;
	
	/**
	 * 蓝牙设备名称
	 */
	public static final String DEVICE_NAME = "C01-A66_";


}
