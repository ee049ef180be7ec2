/*
 * Mutable holder for one entry of a file list, filled through setters and read back through
 * getters.
 */
package com.nortevex.android.utils;

/**
 * 文件列表中的一项：type 扩展名（含点），desCn 去掉扩展名的文件名，url 路径，size 可读大小
 */
public class FileBean {
	/**
	 * Stays 0 until setId is called; nothing here keeps ids unique.
	 */
	private int		id;
	private String	type;
	private String	desCn;
	private String	url;
	/**
	 * Kept as display text, so sorting by it compares characters, not sizes.
	 */
	private String	size;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesCn() {
		return desCn;
	}

	public void setDesCn(String desCn) {
		this.desCn = desCn;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
