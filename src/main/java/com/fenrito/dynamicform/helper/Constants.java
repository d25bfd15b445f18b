package com.fenrito.dynamicform.helper;

/**
 * 常量
 * 
 */
public class Constants
{
	/***
	 * 主键ID值
	 */
	public static final  String   PRIMARY_KEY = "XH";
}
