/*
 * Reads one cell from a parameter sheet by finding the column whose row-0 header matches a fixed
 * title and returning that column's value in the requested row. Both public getters share
 * getValueUnderHeader.
 */
package tools.poi;

import org.testng.Reporter;

/**
 * 参数Excel解析：按Sheet首行的表头（CaseName、Validation）取某一行的值
 */
public class ParamAnalysis {

    private ExcelDataSource eds = null;

    public ParamAnalysis(String path, String sheetName) {
        eds = new ExcelDataSource(path, sheetName);
    }

    /**
     * @param row 行号，从0开始
     */
    public String getCaseName(int row) {
        return getValueUnderHeader(row, "CaseName");
    }

    /**
     * @param row 行号，从0开始
     */
    public String getValidationString(int row) {
        return getValueUnderHeader(row, "Validation");
    }

    private String getValueUnderHeader(int row, String header) {
        int cols = eds.excelGetCols(0);
        for (int col = 0; col < cols; col++) {
            // Header cells are trimmed, but the returned value is not, and the first matching
            // column wins. With CaseName in column 0, row 1 returns that row's case name, and row
            // 0 returns the header itself.
            if (header.contentEquals(eds.getCellData(0, col).trim())) {
                return eds.getCellData(row, col);
            }
        }
        // A missing header is logged and answered with an empty string rather than an exception.
        Reporter.log("参数Excel中没有表头 " + header + "。", true);
        return "";
    }
}
