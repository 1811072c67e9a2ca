/*
 * Holds one list row's five strings, set once in the constructor; only title and id can be read
 * back.
 */
package com.valrotec.listview;

/**
 * 列表项数据：标题、编号以及金额、说明、时间。
 */
public class Bean {
	private String title;
	private String id;
	private String money;
	private String desc;
	private String time;

	public Bean(String title, String id, String money, String desc, String time) {
		this.title = title;
		this.id = id;
		this.money = money;
		this.desc = desc;
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}
}
