/*
 * Checks DBConnectionManager's pool lifecycle against the database configured under
 * DB_CCC_RECORDS. A connection comes from a pool created on demand, releasing by key removes and
 * closes that pool, and the no-argument release empties the map. The database must be reachable
 * with the settings in the config file.
 */
package tools.c3p0.database;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.testng.annotations.Test;

public class DBConnectionManagerTest {

	@Test
	public void poolsFromConfigAnswerAndRelease() throws SQLException {
		// DATABASE() and CURRENT_USER() confirm which schema and account the pool used;
		// CURRENT_USER returns user@host, hence startsWith.
		try (Connection connection = DBConnectionManager.getConnection("DB_CCC_RECORDS");
				ResultSet resultSet = connection.createStatement().executeQuery("SELECT DATABASE(), CURRENT_USER()")) {
			assertTrue(resultSet.next());
			assertEquals(resultSet.getString(1), "ccc_records");
			assertTrue(resultSet.getString(2).startsWith("ccc_records@"));
		}
		ComboPooledDataSource pool = DBConnectionManager.getPoolMap().get("DB_CCC_RECORDS");
		DBConnectionManager.release("DB_CCC_RECORDS");
		assertTrue(DBConnectionManager.getPoolMap().isEmpty());
		// The pool taken before release refuses new connections afterwards, showing it was closed
		// and not only removed from the map.
		expectThrows(SQLException.class, pool::getConnection);

		// Asking again after release builds a new pool, which release() then clears.
		DBConnectionManager.getConnection("DB_CCC_RECORDS").close();
		DBConnectionManager.release();
		assertTrue(DBConnectionManager.getPoolMap().isEmpty());
	}
}
