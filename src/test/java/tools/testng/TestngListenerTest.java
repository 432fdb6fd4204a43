/*
 * Checks that TestngListener writes one row per test result into test_execution_record. The test
 * notes the highest existing id and runs ListenerSample through a bare TestNG instance with only
 * that listener attached. It then reads back every newer row, sorted by test_name, and expects
 * exactly three rows with matching result, parameter, interface and error fields.
 */
package tools.testng;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.testng.TestNG;
import org.testng.annotations.Test;

import tools.c3p0.database.DBConnectionManager;

public class TestngListenerTest {

    @Test
    public void recordsEveryResultInTable() throws Exception {
        // COALESCE turns an empty table's NULL maximum into 0, so the later "id > ?" filter still
        // matches every row the run adds.
        long lastId;
        try (Connection connection = DBConnectionManager.getConnection("DB_CCC_RECORDS");
             ResultSet resultSet = connection.createStatement().executeQuery("SELECT COALESCE(MAX(id), 0) FROM test_execution_record")) {
            resultSet.next();
            lastId = resultSet.getLong(1);
        }
        TestNG testNG = new TestNG();
        // With default listeners off, TestngListener is the only listener observing the run.
        testNG.setUseDefaultListeners(false);
        testNG.setOutputDirectory("target/listener-sample");
        testNG.setTestClasses(new Class[]{ListenerSample.class});
        testNG.addListener(new TestngListener());
        testNG.run();

        try (Connection connection = DBConnectionManager.getConnection("DB_CCC_RECORDS");
             PreparedStatement statement = connection.prepareStatement("SELECT test_name, test_result, assertion, inter_name, method_name,"
                     + " method_parameters, test_parameters, expect, error_msg, stack_trace, unique_tag FROM test_execution_record"
                     + " WHERE id > ? ORDER BY test_name")) {
            // Only rows above lastId are read, and ORDER BY test_name returns the three expected
            // rows alphabetically whatever order the tests ran in.
            statement.setLong(1, lastId);
            ResultSet resultSet = statement.executeQuery();
            assertTrue(resultSet.next());
            assertEquals(resultSet.getString("test_name"), "sampleFailureWithoutAssertion");
            assertEquals(resultSet.getString("test_result"), "FAILED");
            assertEquals(resultSet.getString("assertion"), "false");
            assertEquals(resultSet.getString("error_msg"), "sample failure");
            assertTrue(resultSet.getString("stack_trace").contains("ListenerSample.sampleFailureWithoutAssertion"));
            // For the failing test, test_parameters holds the text NULL while inter_name is a real
            // SQL null, so the two columns record absence differently.
            assertEquals(resultSet.getString("test_parameters"), "NULL");
            assertNull(resultSet.getString("inter_name"));
            String uniqueTag = resultSet.getString("unique_tag");

            assertTrue(resultSet.next());
            assertEquals(resultSet.getString("test_name"), "sampleNullArgument");
            assertEquals(resultSet.getString("test_result"), "PASSED");
            // A null test argument is stored as the string "null" inside the JSON map under
            // Parameter0.
            assertEquals(resultSet.getString("test_parameters"), "{\"Parameter0\":\"null\"}");

            assertTrue(resultSet.next());
            assertEquals(resultSet.getString("test_name"), "sampleSignatureLength");
            assertEquals(resultSet.getString("test_result"), "PASSED");
            assertEquals(resultSet.getString("assertion"), "true");
            assertEquals(resultSet.getString("inter_name"), "SignUtil");
            assertEquals(resultSet.getString("method_name"), "signGen");
            // Method parameter types are stored as fully qualified class names keyed arg0 to arg2,
            // separate from the actual test argument under Parameter0.
            assertEquals(resultSet.getString("method_parameters"),
                    "{\"arg0\":\"java.lang.String\",\"arg1\":\"java.lang.String\",\"arg2\":\"java.lang.String\"}");
            assertEquals(resultSet.getString("test_parameters"), "{\"Parameter0\":\"sample-key\"}");
            assertEquals(resultSet.getString("expect"), "{\"length\":40}");
            assertNull(resultSet.getString("error_msg"));
            // Passing and failing rows from one run share one unique_tag value.
            assertEquals(resultSet.getString("unique_tag"), uniqueTag);
            // No fourth row may follow, so the run must record exactly three results.
            assertTrue(!resultSet.next());
        }
    }
}
