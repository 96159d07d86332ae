/*
 * Groups activity records for one week: one SportMessage holding the week's data, the week number
 * and range, an int state, and the week's record list. It is Serializable, so the SportMessage
 * values it holds must be serializable too, which SportMessage is.
 */
package com.syveria.healthrecoder.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ZhouEntity  implements Serializable{
	private SportMessage zongsport;//周数据
	private String week;//第几周
	private String weekdate;//周日期04.21-4.27
	private int state;//在第几周
	private ArrayList<SportMessage> zhoulist;//周列表
	
	public ZhouEntity(){
		
	}

	public int getState() {
		return state;
	}

	public String getWeek() {
		return week;
	}

	public String getWeekdate() {
		return weekdate;
	}

	public ArrayList<SportMessage> getZhoulist() {
		return zhoulist;
	}

	public SportMessage getZongsport() {
		return zongsport;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public void setWeekdate(String weekdate) {
		this.weekdate = weekdate;
	}

	/**
	 * The list is stored as given, so later changes to it by the caller show through here.
	 */
	public void setZhoulist(ArrayList<SportMessage> zhoulist) {
		this.zhoulist = zhoulist;
	}

	public void setZongsport(SportMessage zongsport) {
		this.zongsport = zongsport;
	}
	
	
}
