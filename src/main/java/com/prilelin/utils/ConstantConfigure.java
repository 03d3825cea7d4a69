/*
 * Holds two mutable static timer values shared by other classes.
 */
package com.prilelin.utils;

public class ConstantConfigure {
	
	public static int timerStart = 100;  //延时定时
	
	public static int timerSpace = 3000;  //定时间隔时间
}
