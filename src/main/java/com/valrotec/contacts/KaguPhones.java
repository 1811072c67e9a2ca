/*
 * Holds one contact's data: name, id, phone number, sort key, pinyin, photo, area and optional
 * work number, company, email, nickname and update time. The two constructors fill the core
 * fields, and setters fill the rest. Two instances are equal when their ids match. The class is
 * Serializable, so instances can be written with Java serialization.
 */
package com.valrotec.contacts;

import android.graphics.Bitmap;

import java.io.Serializable;

public class KaguPhones implements Serializable
{
	/**
	 * A fixed UID means the class check in Java serialization does not rely on a computed hash, so
	 * field changes need it raised deliberately.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String id;
	private String number;// 电话号码
	private String sort_key;// 排序
	private String pinYin;// 拼音缩写
	private String nickName;// 昵称
	private String worttel;// 工作电话
	private String company;// 公司
	private String email;// 邮箱
	private long last_update_time;// 最后更新时间

	private Bitmap headPhoto;
	private String area;// 归属地

	public String getWorttel()
	{
		return worttel;
	}

	public void setWorttel(String worttel)
	{
		this.worttel = worttel;
	}

	public String getCompany()
	{
		return company;
	}

	public void setCompany(String company)
	{
		this.company = company;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public long getLast_update_time()
	{
		return last_update_time;
	}

	public void setLast_update_time(long last_update_time)
	{
		this.last_update_time = last_update_time;
	}

	public void setPinYin(String pinYin)
	{
		this.pinYin = pinYin;
	}

	public void setArea(String area)
	{
		this.area = area;
	}

	public KaguPhones()
	{
		super();
	}

	/**
	 * The work phone, company, email, nickname and area stay null and last_update_time stays 0
	 * until their setters are called.
	 */
	public KaguPhones(String DisplayName, String Id, String PhoneNum,
			String sort_key, String PinYin, Bitmap headPhoto)
	{
		super();
		this.name = DisplayName;
		this.id = Id;
		this.number = PhoneNum;
		this.sort_key = sort_key;
		this.pinYin = PinYin;
		this.headPhoto = headPhoto;
	}

	/**
	 * Same as the six-argument constructor, plus the area string.
	 */
	public KaguPhones(String DisplayName, String Id, String PhoneNum,
			String sort_key, String PinYin, Bitmap headPhoto, String _area)
	{
		super();
		this.name = DisplayName;
		this.id = Id;
		this.number = PhoneNum;
		this.sort_key = sort_key;
		this.pinYin = PinYin;
		this.headPhoto = headPhoto;
		this.area = _area;
	}

	/**
	 * Only the id takes part, so two entries with the same id but different numbers or names
	 * compare equal. The argument must be a KaguPhones and this id must be non-null, because the
	 * cast and id.equals run unchecked.
	 */
	@Override
	public boolean equals(Object o)
	{
		KaguPhones modle = (KaguPhones) o;
		return id.equals(modle.getId());
	}

	public String getArea()
	{
		return area;
	}

	/**
	 * Returns the field filled from the DisplayName constructor argument or from setDisplayName.
	 */
	public String getDisplayName()
	{
		return name;
	}

	public Bitmap getHeadPhoto()
	{
		return headPhoto;
	}

	public String getId()
	{
		return id;
	}

	public String getNickName()
	{
		return nickName;
	}

	public String getPhoneNum()
	{
		return number;
	}

	public String getPinYin()
	{
		return pinYin;
	}

	public String getSort_key()
	{
		return sort_key;
	}

	public void setDisplayName(String DisplayName)
	{
		this.name = DisplayName;
	}

	public void setHeadPhoto(Bitmap headPhoto)
	{
		this.headPhoto = headPhoto;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public void setPhoneNum(String PhoneNum)
	{
		this.number = PhoneNum;
	}

	public void setSort_key(String sort_key)
	{
		this.sort_key = sort_key;
	}
}
