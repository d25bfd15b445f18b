/* Stand-in for the word report's data set: the table BS whose rows a report template MBBH prints. */
package com.fenrito.platform.wordreport.dataset.model;

public class DataSetVO {
	private String xh;
	private String bs;
	private String mbbh;
	private String dtfubs;
	private int sfyx;
	private int cclx;
	private String fl;
	private String sjjjj;

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getBs() {
		return bs;
	}

	public void setBs(String bs) {
		this.bs = bs;
	}

	public String getMBBH() {
		return mbbh;
	}

	public void setMBBH(String mbbh) {
		this.mbbh = mbbh;
	}

	public String getDtfubs() {
		return dtfubs;
	}

	public void setDtfubs(String dtfubs) {
		this.dtfubs = dtfubs;
	}

	public int getSfyx() {
		return sfyx;
	}

	public void setSfyx(int sfyx) {
		this.sfyx = sfyx;
	}

	public int getCclx() {
		return cclx;
	}

	public void setCclx(int cclx) {
		this.cclx = cclx;
	}

	public String getFl() {
		return fl;
	}

	public void setFl(String fl) {
		this.fl = fl;
	}

	public String getSjjjj() {
		return sjjjj;
	}

	public void setSjjjj(String sjjjj) {
		this.sjjjj = sjjjj;
	}
}
