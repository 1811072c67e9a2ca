/*
 * Holds the data for one row of the call-log or dialer search list. Its fields are public and the
 * setters only assign them, so code may use either form. The defaults describe a single call from
 * a number that is in the address book.
 */
package com.valrotec;

/**
 * 一条通话记录 (或拨号搜索结果) 的列表数据: 号码、姓名、日期、类型、归属地,
 * 同一号码的次数, 列表项类型 (0 通话记录, 1 联系人) 和是否在通讯录中.
 */
public class CallLogData {

	public String number;
	public String name;
	public String date;
	/** CallLog.Calls.TYPE: "1" 来电, "2" 去电, "3" 未接 */
	public String type;
	public String area;
	public String t9num;
	/** 合并后的次数 (该号码的通话次数) */
	public int times = 1;
	/** 0 通话记录, 1 联系人 */
	public int itemType;
	/** 1 在通讯录中, 0 不在 */
	public int In_Phone = 1;
	/** 通话时长(秒) */
	public int duration;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public void setIn_Phone(int In_Phone) {
		this.In_Phone = In_Phone;
	}

	public void setT9num(String t9num) {
		this.t9num = t9num;
	}
}
