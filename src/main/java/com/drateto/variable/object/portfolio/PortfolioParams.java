package com.drateto.variable.object.portfolio;

/**
 * params 控管自選股 可增加限制
 *
 */
public class PortfolioParams
{
	/**
	 * 集保最大增加量
	 */
	public static int customerListCount = 50;
	/**
	 * 店面最大增加量
	 */
	public static int secListCount = 30;
}
