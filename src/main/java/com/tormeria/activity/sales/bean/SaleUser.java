/*
 * Plain data holder with public mutable fields: profile strings, rank, Float money amounts that
 * may be null, and three int counts that default to zero.
 */
package com.tormeria.activity.sales.bean;

/**
 * 销售返利的的用户
 */
public class SaleUser {

	public String id;
	public String agentId;
	public String phone;
	public String avatar;
	public String nick;
	public String gender;

	/**
	 * 用户等级
	 */
	public String rank;

	public String rankName;

	/**
	 * 总收益
	 */
	public Float totalRevenue;

	/**
	 * 账户余额
	 */
	public Float balance;

	/**
	 * 待提现
	 */
	public Float withdraweding;

	/**
	 * 已提现
	 */
	public Float withdrawed;
	
	public int levelRate1Number;
	public int levelRate2Number;
	public int levelRate3Number;
	
	public String userArea;
}
