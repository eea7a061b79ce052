/*
 * Mutable data holder for one list item that combines novel details (id, title, author, summary,
 * class and update status) with image and link URLs, several type codes, a grid span size and a
 * bottom-visibility flag. Callers fill it through setters and read it back through getters.
 * getItemType returns the same rtype value that setRtype stores.
 */
package com.torletor.readdog.entity;

public class RCountrEntity {
	/**
	 * The three span constants rise 1, 2, 3, but setSpanSize never checks against them, so any int
	 * can be stored and callers must choose the value.
	 */
	public static final int IMG_SPAN_SIZE = 1;
	public static final int IMG_TEXT_SPAN_SIZE_MIN = 2;
	public static final int TEXT_SPAN_SIZE = 3;
	
	private String name;

	/**
	 * tp is a separate field from rtype and classid, and getItemType does not read it.
	 */
	private int tp;

	public int getTp() {
		return tp;
	}

	public void setTp(int tp) {
		this.tp = tp;
	}
	
	private int novelid;
	private String summary;
	private String title;
	private String author;
	private String novelclassname;
	private int novelclassid;
	private String updatestatus;

	public int getNovelid() {
		return novelid;
	}

	public void setNovelid(int novelid) {
		this.novelid = novelid;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getNovelclassname() {
		return novelclassname;
	}

	public void setNovelclassname(String novelclassname) {
		this.novelclassname = novelclassname;
	}

	public int getNovelclassid() {
		return novelclassid;
	}

	public void setNovelclassid(int novelclassid) {
		this.novelclassid = novelclassid;
	}

	public String getUpdatestatus() {
		return updatestatus;
	}

	public void setUpdatestatus(String updatestatus) {
		this.updatestatus = updatestatus;
	}

	private String imgurl;

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String linkurl;

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	private int classid;
	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	/**
	 * Changing rtype also changes what getItemType reports, because both read this one field.
	 */
	private int rtype;

	public int getRtype() {
		return rtype;
	}

	public void setRtype(int rtype) {
		this.rtype = rtype;
	}

	//用于设置占用空间
	private int spanSize;
	
	public int getSpanSize() {
		
		// Returns 0 until setSpanSize is called, since int fields start at zero.
		return spanSize;
	}
	
	public void setSpanSize(int spanSize) {
		
		this.spanSize = spanSize;
	}
	//条目类型，即rtype
	public int getItemType() {
		
		// This is only another name for getRtype; there is no separate item-type field, so
		// setRtype(2) makes this return 2.
		return rtype;
	}
	//底部是否显示
	private boolean isShowBottom;

	/**
	 * Stays false until setShowBottom(true) is called.
	 */
	public boolean isShowBottom() {
		return isShowBottom;
	}

	public void setShowBottom(boolean showBottom) {
		isShowBottom = showBottom;
	}

}
