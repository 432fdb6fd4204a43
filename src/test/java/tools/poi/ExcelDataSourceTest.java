/*
 * Round-trips workbooks through ExcelDataSource in both the 2007 and 2003 formats, and converts a
 * JSON object into a multi-sheet workbook with and without threads. Each test writes into a fresh
 * temporary directory and reopens the file with a separate reader, so the checks see what was
 * saved, not the writer's memory.
 */
package tools.poi;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class ExcelDataSourceTest {

    @DataProvider
    public Object[][] formats() {
        // Version 2007 is paired with .xlsx and 2003 with .xls, so each format is saved under its
        // matching extension.
        return new Object[][]{{2007, ".xlsx"}, {2003, ".xls"}};
    }

    @Test(dataProvider = "formats")
    public void writtenWorkbookReadsBack(int version, String extension) throws Exception {
        String path = Files.createTempDirectory("excel").resolve("book" + extension).toString();
        ExcelDataSource writer = new ExcelDataSource(version);
        writer.createSheet("Data");
        writer.createRowCellValue(0, 0, "name");
        writer.createCellValue(0, 1, "count");
        writer.setBoldStyle();
        writer.createRowCellValue(1, 0, "apples");
        writer.createCellValue(1, 1, "");
        // The cell is created with text first and then overwritten with the number 5 through the
        // raw POI cell.
        writer.excelGetCell(1, 1).setCellValue(5);
        writer.createCellValue(1, 2, "");
        // B2 is row 1, column 1, which holds 5, so the formula evaluates to 10.
        writer.excelGetCell(1, 2).setCellFormula("B2*2");
        writer.setFaultStyle();
        assertEquals(writer.setSheetHeaderOrFooter(3, 4, 0, 2, "footer"), 5);
        writer.saveExcel(path);

        ExcelDataSource reader = new ExcelDataSource(path, "Data");
        assertEquals(reader.getCellData(0, 1), "count");
        // A numeric cell comes back in double form, 5.0, from both getters; a text cell asked for
        // as a number gives an empty string.
        assertEquals(reader.getCellData(1, 1), "5.0");
        assertEquals(reader.getNumericCellData(1, 1), "5.0");
        assertEquals(reader.getNumericCellData(0, 0), "");
        // The formula evaluates to 10.0, and a missing cell gives an empty string, while
        // excelGetCell returns null for a row that does not exist.
        assertEquals(reader.getCalculatedCellData(1, 2), "10.0");
        assertNull(reader.excelGetCell(9, 0));
        assertEquals(reader.getCalculatedCellData(1, 5), "");
        assertEquals(reader.excelGetRows(), 3);
        // Row 1 has cells in columns 0 to 2, so it counts 3.
        assertEquals(reader.excelGetCols(1), 3);
        // The text passed to setSheetHeaderOrFooter lands in row 3, column 0.
        assertEquals(reader.getCellData(3, 0), "footer");
        // setCellValue changes only the reader's in-memory copy here; nothing is saved before the
        // file is deleted.
        reader.setCellValue(1, 0, "pears");
        assertEquals(reader.getCellData(1, 0), "pears");

        reader.deleteExcelFile(path);
        assertFalse(new File(path).exists());
    }

    @DataProvider
    public Object[][] threading() {
        return new Object[][]{{true}, {false}};
    }

    @Test(dataProvider = "threading")
    public void jsonObjectBecomesSheets(boolean threaded) throws Exception {
        StringBuilder longNote = new StringBuilder();
        // The note grows past 40000 characters to check truncation to 32767, the most text an
        // Excel cell holds.
        while (longNote.length() < 40000) {
            longNote.append("0123456789");
        }
        JSONArray users = new JSONArray();
        users.add(new JSONObject(true).fluentPut("name", "ann").fluentPut("note", longNote.toString()));
        // bob has no note and has an extra key, so this row's keys differ from the first object's.
        users.add(new JSONObject(true).fluentPut("name", "bob").fluentPut("extra", "x"));
        JSONObject book = new JSONObject(true).fluentPut("users", users).fluentPut("empty", new JSONArray());
        // Eight sheets of 500 rows each are checked cell by cell afterwards, so both conversion
        // paths must put every row in the right sheet.
        for (int sheet = 0; sheet < 8; sheet++) {
            JSONArray rows = new JSONArray();
            for (int row = 0; row < 500; row++) {
                rows.add(new JSONObject().fluentPut("value", sheet + "-" + row));
            }
            book.put("sheet" + sheet, rows);
        }
        String path = Files.createTempDirectory("json").resolve("book.xlsx").toString();
        if (threaded) {
            new ExcelDataSource(2007).changeJSONObjectToExcel(book, path);
        } else {
            new ExcelDataSource(2007).changeJSONObjectToExcelBySingleThread(book, path);
        }

        ExcelDataSource reader = new ExcelDataSource(path, "users");
        assertEquals(reader.excelGetRows(), 3);
        // Only the first object's keys, name and note, become columns; bob's extra key gets none,
        // and his missing note reads as empty.
        assertEquals(reader.excelGetCols(0), 2);
        assertEquals(reader.getCellData(0, 1), "note");
        assertEquals(reader.getCellData(1, 1).length(), 32767);
        assertEquals(reader.getCellData(2, 0), "bob");
        assertEquals(reader.getCellData(2, 1), "");
        // An empty array still produces a sheet, with no rows.
        assertEquals(new ExcelDataSource(path, "empty").excelGetRows(), 0);
        for (int sheet = 0; sheet < 8; sheet++) {
            ExcelDataSource sheetReader = new ExcelDataSource(path, "sheet" + sheet);
            for (int row = 0; row < 500; row++) {
                // Data starts at row 1 because row 0 holds the keys.
                assertEquals(sheetReader.getCellData(row + 1, 0), sheet + "-" + row);
            }
        }
        assertTrue(new File(path).delete());
    }
}
