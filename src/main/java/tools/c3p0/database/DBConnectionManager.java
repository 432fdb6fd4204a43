/*
 * Keeps one c3p0 pooled data source per configuration key in a shared static concurrent map. The
 * first getConnection call for a key builds that pool through init, under a lock on the map, and
 * then borrows a connection from it. init reads driver, URL, user and password from a
 * comma-separated config entry via getDBDetails, then reads pool settings from other keys. release
 * closes and removes one pool or all of them, so a later getConnection builds the pool again.
 */
package tools.c3p0.database;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.testng.Reporter;

import tools.config.SystemConfig;

public class DBConnectionManager {

	private static Logger log = Logger.getLogger(DatabaseAccessImpl.class);

	// 传入DB信息,返回值为连接池
	private static Map<String, ComboPooledDataSource> poolMap = new ConcurrentHashMap<String, ComboPooledDataSource>();

	/**
	 * @param dbInfo
	 *            配置文件中的DB标识
	 * @return list 数据库连接信息
	 */
	public static List<String> getDBDetails(String dbInfo) {
		List<String> list = new ArrayList<String>();
		int tempLength = 0;
		String str = SystemConfig.getConfigInfomation(dbInfo);
		Reporter.log(dbInfo + " loaded", true);
		// Each item is trimmed, then its first and last characters are cut off and it is trimmed
		// again, e.g. ` "root" ` becomes root. An item shorter than two characters after trimming
		// makes substring throw.
		String[] tempGroup = str.split(",");
		for (int i = 0; i < tempGroup.length; i++) {
			tempLength = tempGroup[i].trim().length();
			// 第4项为密码，不写入日志
			if (i != 3) {
				Reporter.log(tempGroup[i].trim().substring(1, tempLength - 1)
						.trim(), true);
			}
			list.add(tempGroup[i].trim().substring(1, tempLength - 1).trim());

		}
		return list;
	}

	/**
	 * 系统初始化方法
	 */
	public static ComboPooledDataSource init(String dbInfo) {
		ComboPooledDataSource cpds = null;
		// init reads the items by position as driver, URL, user and password. Fewer than four
		// items makes the list.get calls below throw, and init does not catch that.
		List<String> list = getDBDetails(dbInfo);
		log
				.debug(">>>>>>>>>>>>>>>>>>>>> <DBConnectionManager.init> Begin");
		/**
		 * 获取数据库相关信息
		 */
		String DRIVER_NAME = list.get(0).trim();
		Reporter.log("DRIVER_NAME=" + DRIVER_NAME, true);
		String DATABASE_URL = list.get(1).trim();
		Reporter.log("DATABASE_URL=" + DATABASE_URL, true);
		String DATABASE_USER = list.get(2).trim();
		Reporter.log("DATABASE_USER=" + DATABASE_USER, true);
		String DATABASE_PASSWORD = list.get(3).trim();
		Reporter.log("DATABASE_PASSWORD=******", true);
		/**
		 * 获取连接池相关信息, 从配置信息读取
		 */
		int Min_PoolSize = 2;
		int Max_PoolSize = 10;
		int Acquire_Increment = 1;
		int Initial_PoolSize = 2;
		int Idle_Test_Period = 3000;
		String Validate = SystemConfig.getConfigInfomation("Validate");
		// An empty value becomes false, and parseBoolean also gives false for anything other than
		// true in any letter case.
		if (Validate.equals(""))
			Validate = "false";
		// Each setting is parsed in its own try block, so a bad value keeps only that setting at
		// its default. For example, Max_PoolSize "abc" leaves 10 while the other settings still
		// apply.
		try {
			Min_PoolSize = Integer.parseInt(SystemConfig.getConfigInfomation(
					"Min_PoolSize"));
			Reporter.log("test: "+SystemConfig.getConfigInfomation(
	"Min_PoolSize"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			Acquire_Increment = Integer.parseInt(SystemConfig
					.getConfigInfomation("Acquire_Increment"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			Max_PoolSize = Integer.parseInt(SystemConfig.getConfigInfomation(
					"Max_PoolSize"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			Initial_PoolSize = Integer.parseInt(SystemConfig
					.getConfigInfomation("Initial_PoolSize"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			Idle_Test_Period = Integer.parseInt(SystemConfig
					.getConfigInfomation("Idle_Test_Period"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// If a setter throws, the remaining setters are skipped and the partly configured source
		// is still returned.
		try {
			cpds = new ComboPooledDataSource();
			cpds.setDriverClass(DRIVER_NAME);
			cpds.setJdbcUrl(DATABASE_URL);
			cpds.setUser(DATABASE_USER);
			cpds.setPassword(DATABASE_PASSWORD);
			cpds.setInitialPoolSize(Initial_PoolSize); // 初始化连接数
			cpds.setMinPoolSize(Min_PoolSize); // 连接池中保留的最小连接数
			cpds.setMaxPoolSize(Max_PoolSize); // 连接池中保留最大连接数
			cpds.setAcquireIncrement(Acquire_Increment);// 当连接池的连接用光时C3P0一次性创建新连接数目
			cpds.setIdleConnectionTestPeriod(Idle_Test_Period);// 每xx秒检查所有的空闲连接
			cpds.setTestConnectionOnCheckout(Boolean.parseBoolean(Validate));
			cpds.setAcquireRetryAttempts(3);
			cpds.setAcquireRetryDelay(10);
			// 获取连接失败时重试3次，每次间隔10毫秒
			cpds.setIdentityToken("111111");
		} catch (Exception ex1) {
			ex1.printStackTrace();
		}

		log
				.debug(">>>>>>>>>>>>>>>>>>>>> <DBConnectionManager.init> End");

		return cpds;
	}

	/**
	 * @param dbInfo
	 *            配置文件中的DB标识
	 * @return Connection 连接池实例对象
	 */
	public static Connection getConnection(String dbInfo) {
		Connection connection = null;
		try {
			//判断连接池是否存在 如果不存在则进行初始化
			synchronized (poolMap) {
				if (!poolMap.containsKey(dbInfo)) {
					poolMap.put(dbInfo, init(dbInfo));
					Reporter.log(dbInfo + "  has been initiated.", true);
				}
			}
			//获取连接
			connection = poolMap.get(dbInfo).getConnection();
			Reporter.log(dbInfo + "  has got a new Connection.", true);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		// The result is null when borrowing from the pool threw SQLException.
		return connection;
	}

	/**
	 * 获取连接池
	 */

	public static Map<String, ComboPooledDataSource> getPoolMap() {
		// The live map is returned, so changes made through it affect getConnection and release.
		return poolMap;
	}

	/**
	 * 关闭所有连接池
	 */
	public static void release() {
		int mapSize = poolMap.size();
		Reporter.log("poolMap.Size()=" + mapSize, true);
		Set mapKeySet = null;
		ComboPooledDataSource cpds = null;
		try {
			if (mapSize > 0) {
				mapKeySet = poolMap.keySet();
				Iterator iterator = mapKeySet.iterator();
				// Removing entries while iterating is allowed here because ConcurrentHashMap
				// iterators are weakly consistent and do not throw
				// ConcurrentModificationException.
				while (iterator.hasNext()) {
					String currDbInfo = (String) iterator.next();
					cpds = poolMap.get(currDbInfo);
					if (cpds != null) {
						cpds.close();
					}
					poolMap.remove(currDbInfo);
				}
				Reporter.log(
						"All DB Connections of All Connection Pools have been closed.",
						true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @param dbInfo
	 *            DB标识
	 * 
	 * @description: 关闭指定的连接池
	 */
	public static void release(String dbInfo) {
		int mapSize = poolMap.size();
		Reporter.log("poolMap.Size()=" + mapSize, true);
		ComboPooledDataSource cpds = null;
		try {
			// An unknown key or an empty map does nothing beyond logging the size.
			if ((mapSize > 0) && poolMap.containsKey(dbInfo)) {
				cpds = poolMap.get(dbInfo);
				if (cpds != null) {
					cpds.close();
				}
				poolMap.remove(dbInfo);
				Reporter.log(
						"All Connections of " + dbInfo
								+ " DB's Connection Pool have been closed.",
						true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
