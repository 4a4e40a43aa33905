package com.tellelio.flume.utils.domain;

/**
 * The parts of a JDBC url that JDBCStringUtils reads out; all null when the url does not match.
 */
public class DataSourceInfo {
	private String vendor;
	private String ip;
	private String port;
	private String databaseName;

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}
}
