/*
 * Tests the static helpers of JDBCStringUtils. They cover table names read from SQL, the parts of
 * JDBC urls, the host of an http or https url, the url read from Spring, DBCP and c3p0 data
 * sources, and what main prints.
 */
package com.tellelio.flume.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.tellelio.flume.utils.domain.DataSourceInfo;

public class JDBCStringUtilsTest {
	private static final String MYSQL = "jdbc:mysql://db.example.com:3306/shop?useUnicode=true";
	private static final String ORACLE = "jdbc:oracle:thin:@orahost:1521:orcl";

	@Test
	public void getTablesListsTablesInOrder() {
		// Table names following FROM, JOIN, INTO and UPDATE are expected in statement order,
		// regardless of case, with backticks removed and joined by "/". SQL with no tables gives
		// "".
		assertEquals("Users/orders/log/stock", JDBCStringUtils.getTables(
				"SELECT * FROM `Users` u join orders o on u.id = o.uid; Insert INTO log (x) values (1); update stock set n = 1"));
		assertEquals("", JDBCStringUtils.getTables("select 1"));
	}

	@Test
	public void readsJdbcUrlParts() {
		DataSourceInfo mysql = JDBCStringUtils.getDSInfo(MYSQL);
		assertEquals("mysql", mysql.getVendor());
		assertEquals("db.example.com", mysql.getIp());
		assertEquals("3306", mysql.getPort());
		assertEquals("shop", mysql.getDatabaseName());
		// Port and database are joined with a dot. For the Oracle url the SID after the last colon
		// counts as the database, as in "1521.orcl".
		assertEquals("3306.shop", JDBCStringUtils.getDBInfo(MYSQL));
		assertEquals("orahost", JDBCStringUtils.getIpInfo(ORACLE));
		assertEquals("oracle", JDBCStringUtils.getDBType(ORACLE));
		assertEquals("1521.orcl", JDBCStringUtils.getDBInfo(ORACLE));
		// An unmatched url still yields an object, with every field null.
		DataSourceInfo none = JDBCStringUtils.getDSInfo("not a url");
		assertNull(none.getVendor());
		assertNull(none.getIp());
		assertNull(none.getPort());
		assertNull(none.getDatabaseName());
	}

	@Test
	public void getIpFromHttpOrHttpsDropsPort() {
		assertEquals("example.com", JDBCStringUtils.getIpFromHttpOrHttps("http://example.com:8080/path"));
		assertEquals("secure.example.com", JDBCStringUtils.getIpFromHttpOrHttps("https://secure.example.com/x"));
		// Any scheme other than http or https gives "".
		assertEquals("", JDBCStringUtils.getIpFromHttpOrHttps("ftp://example.com/x"));
	}

	@Test
	public void getUrlFromDSReadsEachDataSource() {
		DriverManagerDataSource spring = new DriverManagerDataSource();
		spring.setUrl(MYSQL);
		BasicDataSource dbcp = new BasicDataSource();
		dbcp.setUrl(ORACLE);
		ComboPooledDataSource c3p0 = new ComboPooledDataSource();
		c3p0.setJdbcUrl("jdbc:h2:mem:test");
		assertEquals(MYSQL, JDBCStringUtils.getUrlFromDS(spring));
		assertEquals(ORACLE, JDBCStringUtils.getUrlFromDS(dbcp));
		assertEquals("jdbc:h2:mem:test", JDBCStringUtils.getUrlFromDS(c3p0));
		// An object that is none of the three data source types gives "".
		assertEquals("", JDBCStringUtils.getUrlFromDS(new Object()));
	}

	@Test
	public void getUrlMatcherMatchesEachUrlOfAThread() {
		// Expected group layout: 1 is the vendor, 3 the host, 4 the port and 5 the database. The
		// second call checks that a new url is matched correctly after a first one.
		Matcher first = JDBCStringUtils.getUrlMatcher(MYSQL);
		assertTrue(first.matches());
		assertEquals("db.example.com", first.group(3));
		Matcher second = JDBCStringUtils.getUrlMatcher(ORACLE);
		assertTrue(second.matches());
		assertEquals("oracle", second.group(1));
		assertEquals("orahost", second.group(3));
		assertEquals("1521", second.group(4));
		assertEquals("orcl", second.group(5));
	}

	@Test
	public void mainPrintsHostOfBuiltInUrl() {
		// System.out is restored in finally so output from later tests is not captured, even if
		// main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			JDBCStringUtils.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("192.168.2.104", buffer.toString().trim());
	}
}
