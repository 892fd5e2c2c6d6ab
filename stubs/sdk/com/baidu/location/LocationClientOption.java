/*
 * Only stored: this LocationClient never reads them, unlike Baidu's, which repeats fixes every
 * scanSpan.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: the options are kept as set.
 */
public class LocationClientOption {

	boolean openGps;
	boolean needDeviceDirect;
	boolean isNeedAddress;
	String coorType;
	String prodName;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
