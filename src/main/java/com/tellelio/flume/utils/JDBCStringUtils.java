/*
 * Pulls parts out of JDBC and HTTP URLs, and table names out of SQL, using fixed regexes.
 * getDSInfo parses a JDBC URL once and caches the result by URL string. getDBInfo, getIpInfo and
 * getDBType read their fields from that cached entry, and getUrlFromDS gets the URL from a Spring,
 * Commons DBCP or c3p0 data source.
 */
package com.tellelio.flume.utils;

import com.tellelio.flume.utils.domain.DataSourceInfo;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * 为了多次解析 JDBC 的链接串问题
 */
public class JDBCStringUtils {
	/**
	 * Captures the word after from, join, into or update, with backticks optional, so getTables
	 * turns "select * from a join `b`" into "a/b".
	 */
	private static final Pattern tableRegex = Pattern.compile("\\s?(from|join|into|update) `?(\\w+)`?[\\s\\)\\(]?",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern urlRegex = Pattern
			.compile("^jdbc:(\\w+):?[\\S\\s]*:(//|@)+([\\s\\S]+):(\\d+)[/:]([^\\?:]+)[\\?:]?[\\S\\s]*$");

	private static final Pattern httpUrlRegex = Pattern.compile("^(http|https)://([^/:]+)[\\s\\S]*$");

	private static final ThreadLocal<Matcher> threadMatcher = new ThreadLocal<Matcher>();

	private static final ConcurrentHashMap<String, DataSourceInfo> dbInfoMap = new ConcurrentHashMap<String, DataSourceInfo>();

	public static Matcher matchUrl(String url) {
		return urlRegex.matcher(url);
	}

	public static String getTables(String sql) {
		Matcher mat = tableRegex.matcher(sql);
		StringBuffer tables = new StringBuffer();
		mat.reset();
		while (mat.find()) {
			tables.append(mat.group(2)).append("/");
		}
		if (tables.length() > 0) {
			tables.deleteCharAt(tables.length() - 1);
		}
		return tables.toString();
	}

	/**
	 * Each thread keeps one Matcher on urlRegex and resets it to the new URL, and callers still
	 * call matches() before reading groups.
	 */
	public static Matcher getUrlMatcher(String url) {
		if (null == threadMatcher.get()) {
			Matcher mat = JDBCStringUtils.matchUrl(url);
			threadMatcher.set(mat);
			return threadMatcher.get();
		} else {
			return threadMatcher.get().reset(url);
		}
	}

	public static DataSourceInfo getDSInfo(String url) {
		if (dbInfoMap.containsKey(url)) {
			return dbInfoMap.get(url);
		}
		DataSourceInfo dsInfo = new DataSourceInfo();
		synchronized (url) {
			Matcher mat = JDBCStringUtils.matchUrl(url);
			if (mat.matches()) {
				dsInfo.setVendor(mat.group(1));
				dsInfo.setIp(mat.group(3));
				dsInfo.setPort(mat.group(4));
				dsInfo.setDatabaseName(mat.group(5));
			}
		}
		// The entry is stored even when the URL does not match, so later calls return the same
		// unfilled info without parsing again.
		dbInfoMap.put(url, dsInfo);
		return dbInfoMap.get(url);
	}

	public static String getIpFromHttpOrHttps(String url) {
		Matcher mat = httpUrlRegex.matcher(url);
		if (mat.matches()) {
			return mat.group(2);
		} else {
			return "";
		}
	}

	/**
	 * For "jdbc:mysql://host:3306/db" this gives "3306.db".
	 */
	public static String getDBInfo(String url) {
		DataSourceInfo dsInfo = getDSInfo(url);
		return dsInfo.getPort() + "." + dsInfo.getDatabaseName();
	}

	public static String getIpInfo(String url) {
		DataSourceInfo dsInfo = getDSInfo(url);
		return dsInfo.getIp();
	}

	public static String getDBType(String url) {
		DataSourceInfo dsInfo = getDSInfo(url);
		return dsInfo.getVendor();
	}

	public static String getUrlFromDS(Object ds) {
		if (ds instanceof DriverManagerDataSource) {
			return ((DriverManagerDataSource) ds).getUrl();
		} else if (ds instanceof BasicDataSource) {
			return ((BasicDataSource) ds).getUrl();
		} else if (ds instanceof ComboPooledDataSource) {
			return ((ComboPooledDataSource) ds).getJdbcUrl();
		} else {
			return "";
		}
	}

	public static void main(String[] args) {
		String url = "jdbc:mysql://192.168.2.104:3306/channel_personalService?useUnicode=true&characterEncoding=UTF-8";
		System.out.println(JDBCStringUtils.getIpInfo(url));
	}
}
