package tools.poi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.testng.Reporter;

/**
 * Wraps one workbook plus a current sheet, row and cell. Most methods read and overwrite these
 * fields, so the order of calls decides which sheet, row or cell a later call works on.
 */
public class ExcelDataSource {

    private Workbook excelWBook = null;
    private Sheet excelWSheet = null;
    private Row excelWRow = null;
    private Cell excelWCell = null;

    /**
     * This stays empty unless the workbook was opened from a file. getCalculatedCellData picks its
     * evaluator from this extension.
     */
    private String path = "";
    /**
     * 1.根据地址获取Excel文件；
     * 2.获取需要处理的Sheet
     *
     *  目前仅支持2007及以下版本；以apache的jar包来进行读写操作。
     * */
    public ExcelDataSource(String path, String sheetName) {
        this.path = path;
        boolean isE2007 = false;
        /**
         * 1.根据地址获取Excel文件；
         */
        try {
            try (FileInputStream excelFile = new FileInputStream(path)) {
                // Only the extension decides the format. Any name not ending in xlsx goes to the
                // HSSF (.xls) reader, including non-Excel names after the log line.
                if (path.endsWith("xlsx")) {
                    isE2007 = true;
                } else if (path.endsWith("xls")) {

                } else {
                    Reporter.log("文件地址指向的文件并非Excel文件。");
                }

                //Create Workbook instance holding reference to the xlsx/xls file.
                if (isE2007) {
                    excelWBook = new XSSFWorkbook(excelFile);
                    Reporter.log("XLSX Workbook has been created.");
                } else {
                    excelWBook = new HSSFWorkbook(excelFile);
                    Reporter.log("XLS Workbook has been created.");
                }

                /**
                 * 2.获取需要处理的Sheet
                 */
                // Name of the sheet
                excelWSheet = excelWBook.getSheet(sheetName); //sheet from which the information needs to be fetched.
                Reporter.log(sheetName + " Sheet has been created.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置FormulaRecalculation
     *
     * @param flag
     */
    public void setForceFormulaRecalculation(boolean flag) {
        // When true, Excel recalculates all formulas when the file is opened.
        excelWBook.setForceFormulaRecalculation(flag);
    }

    /**
     * 创建Workbook；目前支持2007与2003
     *
     * @param version
     */
    public ExcelDataSource(int version) {
        // For example, 2003 gives the .xls format and 2007 or later gives .xlsx. No sheet is
        // selected, so createSheet must run before any row or cell call.
        if (version < 2007) {
            excelWBook = new HSSFWorkbook();
        } else {
            excelWBook = new XSSFWorkbook();
        }
    }

    /***
     * Return Row numbers at current excel sheet
     *
     * @return - Number of rows at excel sheet
     */
    public int excelGetRows() {
        int rows = 0;

        try {
            // Only rows that exist are counted, so a sheet with rows 0 and 5 returns 2, not 6. A
            // null sheet gives 0.
            rows = excelWSheet.getPhysicalNumberOfRows();//get row count
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Get number(total) of columns of particular row
     *
     * @param rowNum - Row number from where columns count to be fetch
     * @return - Number of columns of particular row
     */
    public int excelGetCols(int rowNum) {
        int cols = 0;

        try {
            // Only defined cells are counted. A missing row throws inside the try and gives 0.
            cols = excelWSheet.getRow(rowNum).getPhysicalNumberOfCells();//get col count
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cols;
    }

    /**
     * Return Cell at location (rowNum, colNum) from current excel sheet
     *
     * @param rowNum - Row number value
     * @param colNum - Column number value
     * @return - Cell at location (rowNum, colNum)
     */

    public Cell excelGetCell(int rowNum, int colNum) {

        try {
            excelWCell = excelWSheet.getRow(rowNum).getCell(colNum);//return the cell at the index you have given.
        } catch (Exception e) {
            e.printStackTrace();
            excelWCell = null;
        }

        return excelWCell;
    }

    /**
     * Return cell data at location (rowNum, colNum) based on its cell type (i.e. CELL_TYPE_NUMERIC, CELL_TYPE_STRING, etc)
     *
     * @param rowNum - Row number value
     * @param colNum - Column number value
     * @return - Cell data at location (rowNum, colNum)
     */
    public String getCellData(int rowNum, int colNum) {
        String cellData = "";

        try {
            excelWCell = excelWSheet.getRow(rowNum).getCell(colNum);//returns the cell at the index you have given.

            if (excelWCell != null) {
                // A date-formatted number comes back as Date.toString(). Other numbers always
                // carry a decimal part, e.g. 5 becomes "5.0".
                if (excelWCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                    if (HSSFDateUtil.isCellDateFormatted(excelWCell)) {
                        cellData = HSSFDateUtil.getJavaDate(excelWCell.getNumericCellValue()).toString();
                    } else {
                        cellData = Double.toString(excelWCell.getNumericCellValue());
                    }
                } else {
                    // A blank cell gives "". For boolean cells and formulas with numeric results,
                    // getStringCellValue throws; the exception is printed and "" returned.
                    cellData = ((excelWCell.getStringCellValue() == null) ? "" : excelWCell.getStringCellValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cellData;
    }

    //*获取数字型的CellData*//
    public String getNumericCellData(int rowNum, int colNum) {
        String cellData = "";

        try {
            excelWCell = excelWSheet.getRow(rowNum).getCell(colNum);
            // A text cell throws here; the exception is printed and "" returned. Numbers keep a
            // decimal part, e.g. 12 becomes "12.0".
            cellData = Double.toString((excelWCell.getNumericCellValue()));
            cellData = ((cellData == null) ? "" : cellData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cellData;
    }

    /**
     * Write data into particular cell in excel
     *
     * @param rowNum    - Row number value
     * @param colNum    - Column number value
     * @param cellValue - Value to be set into cell
     */
    public void setCellValue(int rowNum, int colNum, String cellValue) {

        // Both row and cell must already exist. A missing one throws NullPointerException, which
        // is not caught here.
        excelWCell = excelWSheet.getRow(rowNum).getCell(colNum);
        excelWCell.setCellValue(cellValue);

    }

    /**  createSheet
     *
     *    This method creates sheet in the workbook
     *
     *    :sheetName   String    sheet name
     * */

    public void createSheet(String sheetName) {
        try {
            if (excelWBook != null) {
                excelWSheet = excelWBook.createSheet(sheetName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * createOneRow
     *
     * This method Creates one row
     *
     * :rowNum  int  row number at the sheet
     */
    public void createOneRow(int rowNum) {
        excelWRow = excelWSheet.createRow(rowNum);
    }

    public void createOneCell(int colNum) {
        // This uses whichever row was last set by createOneRow, createOneCell(int, int),
        // createRowCellValue or createCellValue.
        excelWCell = excelWRow.createCell(colNum, Cell.CELL_TYPE_STRING);
    }

    public void createOneCell(int rowNum, int colNum) {
        excelWRow = excelWSheet.getRow(rowNum);
        excelWCell = excelWRow.createCell(colNum, Cell.CELL_TYPE_STRING);
    }

    public void createRowCellValue(int rowNum, int colNum, String cellValue) {
        // createRow replaces any row already at this index, so cells written there earlier are
        // lost. createCellValue keeps them.
        excelWRow = excelWSheet.createRow(rowNum);
        excelWCell = excelWRow.createCell(colNum, Cell.CELL_TYPE_STRING);
        excelWCell.setCellValue(cellValue);
    }

    /**
     * createCellValue
     * <p>
     * This method creates value at the cell
     * :rowNum     int    row number at the sheet
     * :colNum     int    column number at the sheet  ( start from 0 )
     * :cellValue  String value on cell
     */
    public void createCellValue(int rowNum, int colNum, String cellValue) {
        // The row must already exist, for example from createOneRow, or getRow returns null and
        // the next line throws.
        excelWRow = excelWSheet.getRow(rowNum);
        excelWCell = excelWRow.createCell(colNum, Cell.CELL_TYPE_STRING);
        excelWCell.setCellValue(cellValue);
    }


    /**
     * saveExcel
     * <p>
     * This method saves excel
     * :filePath  String Excel File Path
     */
    public void saveExcel(String filePath) {
        File excelFile = new File(filePath);
        try {
            // An existing file at this path is overwritten. Failures are logged, not thrown to the
            // caller.
            try (FileOutputStream fos = new FileOutputStream(excelFile)) {
                excelWBook.write(fos);
                Reporter.log("Excel(" + filePath + ") Creation and Save have been successful!", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.log("Excel Creation got failure!", true);
        }
    }

    /**
     * 根据JSON生成Excel；多sheet
     *
     * @param jsonObject
     * @param excelFilePath
     * @throws ExecutionException
     * @throws InterruptedException
     */

    public void changeJSONObjectToExcel(final JSONObject jsonObject, String excelFilePath) throws ExecutionException, InterruptedException {
        // There is one thread per top-level key, so an object with 3 sheets gets 3 threads. An
        // empty object gives a pool size of zero, which Executors rejects with
        // IllegalArgumentException.
        ExecutorService executorService = Executors.newFixedThreadPool(jsonObject.size());
        List<Future<Void>> futureList = new ArrayList<>();

        //分Sheet
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            // The sheet is created before the emptiness check, so an empty array still leaves a
            // sheet with no rows in the workbook.
            final Sheet currSheet = excelWBook.createSheet(entry.getKey());
            // The value must already be a JSONArray or this cast throws ClassCastException. The
            // single-thread variant converts the value first.
            final JSONArray currJSONArray = (JSONArray) entry.getValue();

            if (currJSONArray.isEmpty()) {
                continue;
            }
            final JSONObject titleJSONObject = (JSONObject) currJSONArray.get(0);

            // 每个Sheet由线程池中的一个任务构建
            Future<Void> future = executorService.submit(new Callable<Void>() {
                @Override
                public Void call() {
                    // The workbook and its shared string table are not thread-safe, so the tasks
                    // build their sheets one at a time.
                    synchronized (excelWBook) {
                        int currRowNum = 0;
                        int currColumnNum = 0;
                        Row row = currSheet.createRow(currRowNum);
                        List<String> titleList = new ArrayList<>();

                        // Column headers come only from the keys of the first element. Keys that
                        // appear only in later elements are never written.
                        for (Map.Entry<String, Object> titleEntry : titleJSONObject.entrySet()) {
                            String currTitle = titleEntry.getKey();
                            row.createCell(currColumnNum, CellType.STRING).setCellValue(currTitle);
                            titleList.add(currTitle);
                            currColumnNum++;
                        }

                        String currVal = "";
                        // The first element is also written as data, so N elements give header row 0
                        // and data rows 1 to N.
                        for (Object currObject : currJSONArray) {
                            JSONObject currJSONObject = (JSONObject) currObject;
                            currRowNum = currRowNum + 1;
                            Row currRow = currSheet.createRow(currRowNum);
                            for (int i = 0; i < titleList.size(); i++) {
                                Object obj = currJSONObject.get(titleList.get(i));
                                currVal = obj == null ? "" : obj.toString();
                                // Excel caps a cell at 32767 characters and POI rejects longer
                                // strings, so longer values are cut to their first 32767 characters.
                                // For example, a 40000-character value keeps 32767 and drops 7233.
                                if (currVal.length() > 32767) {
                                    currVal = currVal.substring(0, 32767);
                                }
                                currRow.createCell(i, CellType.STRING).setCellValue(currVal);
                            }
                        }
                    }
                    return null;
                }
            });

            futureList.add(future);

        }
        // shutdown only stops new submissions. Tasks already submitted still run to completion.
        executorService.shutdown();

        // get rethrows any task failure as ExecutionException, so a failing sheet ends the method
        // before the file is saved.
        for (int i = 0; i < futureList.size(); i++) {
            futureList.get(i).get();
        }

        saveExcel(excelFilePath);

        // Every future has completed by this point, so this wait returns without blocking for the
        // 10000-second bound.
        if (!executorService.awaitTermination(10000, TimeUnit.SECONDS)) {
            executorService.shutdownNow();
        }
    }


    /**
     * 根据JSON生成Excel；多sheet
     *
     * @param jsonObject
     * @param excelFilePath
     * @throws ExecutionException
     * @throws InterruptedException
     */

    public void changeJSONObjectToExcelBySingleThread(final JSONObject jsonObject, String excelFilePath) throws ExecutionException, InterruptedException {

        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            final Sheet currSheet = excelWBook.createSheet(entry.getKey());
            // toJSON turns a plain List or array value into a JSONArray, so this variant accepts
            // more than an existing JSONArray.
            final JSONArray currJSONArray = (JSONArray) JSONArray.toJSON(entry.getValue());

            if (currJSONArray.isEmpty()) {
                continue;
            }
            final JSONObject titleJSONObject = (JSONObject) currJSONArray.get(0);

            int currRowNum = 0;
            int currColumnNum = 0;
            Row row = currSheet.createRow(currRowNum);
            List<String> titleList = new ArrayList<>();

            for (Map.Entry<String, Object> titleEntry : titleJSONObject.entrySet()) {
                String currTitle = titleEntry.getKey();
                row.createCell(currColumnNum, CellType.STRING).setCellValue(currTitle);
                titleList.add(currTitle);
                currColumnNum++;
            }

            String currVal = "";
            for (Object currObject : currJSONArray) {
                JSONObject currJSONObject = (JSONObject) currObject;
                currRowNum = currRowNum + 1;
                Row currRow = currSheet.createRow(currRowNum);
                for (int i = 0; i < titleList.size(); i++) {
                    // 缺失的值按空字符串处理，避免NullPointerException
                    Object obj = currJSONObject.get(titleList.get(i));
                    currVal = obj == null ? "" : obj.toString();

                    if (currVal.length() > 32767) {
                        currVal = currVal.substring(0, 32767);
                    }
                    currRow.createCell(i, CellType.STRING).setCellValue(currVal);
                }
            }
        }
        saveExcel(excelFilePath);
    }

    /**
     * setBoldFont
     * <p>
     * This Method sets BoldFont
     *
     * @return Font
     */
    public Font setBoldFont() {
        Font font = excelWBook.createFont();
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);
        font.setFontName("DemoFont");
        return font;
    }

    /**
     * setThinFont
     * <p>
     * This Method sets ThinFont
     *
     * @return Font
     */
    public Font setThinFont() {
        Font font = excelWBook.createFont();
        font.setBoldweight(Font.BOLDWEIGHT_NORMAL);
        font.setFontName("DemoFont");
        return font;
    }

    /**
     * setBoldStyle
     * <p>
     * This Method sets BoldStyle
     */

    public void setBoldStyle() {
        // Every style method formats excelWCell, the last cell read or created by any method. Each
        // call adds a new style and font to the workbook instead of reusing one.
        CellStyle cellStyle = excelWBook.createCellStyle();
        cellStyle.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellStyle.setBorderTop(CellStyle.BORDER_THIN);
        cellStyle.setBorderBottom(CellStyle.BORDER_THIN);
        cellStyle.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyle.setBorderRight(CellStyle.BORDER_THIN);
        cellStyle.setFont(setBoldFont());
        excelWCell.setCellStyle(cellStyle);
    }


    public void setBoldStyleWithoutBorder() {
        CellStyle cellStyle = excelWBook.createCellStyle();
        cellStyle.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellStyle.setFont(setBoldFont());
        excelWCell.setCellStyle(cellStyle);
    }

    public void setGreyStyleWithoutBorder() {
        CellStyle cellStyle = excelWBook.createCellStyle();
        cellStyle.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellStyle.setFont(setBoldFont());
        cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        excelWCell.setCellStyle(cellStyle);
    }

    /**
     * setThinStyle
     * <p>
     * This Method sets ThinStyle
     */

    public void setThinStyle() {
        CellStyle cellStyle = excelWBook.createCellStyle();
        cellStyle.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellStyle.setBorderTop(CellStyle.BORDER_THIN);
        cellStyle.setBorderBottom(CellStyle.BORDER_THIN);
        cellStyle.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyle.setBorderRight(CellStyle.BORDER_THIN);
        cellStyle.setFont(setThinFont());
        excelWCell.setCellStyle(cellStyle);
    }

    /**
     * setFaultStyle
     * <p>
     * This Method sets FaultStyle
     */
    public void setFaultStyle() {
        CellStyle cellStyle = excelWBook.createCellStyle();
        cellStyle.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellStyle.setBorderTop(CellStyle.BORDER_THIN);
        cellStyle.setBorderBottom(CellStyle.BORDER_THIN);
        cellStyle.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyle.setBorderRight(CellStyle.BORDER_THIN);
        cellStyle.setFont(setThinFont());
        cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStyle.setFillForegroundColor(IndexedColors.RED.getIndex());
        excelWCell.setCellStyle(cellStyle);
    }

    /**
     * mergeCell
     * <p>
     * This Method merge cells as a unit
     * :firstRow: the first row to be merged ( start from 0 )
     * :lastRow: the last row to be merged  ( start from 0 )
     * :firstCol: the first column to be merged ( start from 0 )
     * :lastCol: the last column to be merged  ( start from 0 )
     */

    public void mergeCell(int firstRow, int lastRow, int firstCol, int lastCol) {
        // Indexes are zero-based and inclusive, so (0, 1, 0, 3) merges 2 rows by 4 columns on the
        // current sheet.
        CellRangeAddress cra = new CellRangeAddress(firstRow, lastRow, firstCol, lastCol);
        excelWSheet.addMergedRegion(cra);
    }

    /**
     * autoOpen
     * <p>
     * This Method opens excel in setting path
     * :path  String Excel File Path
     */

    public void autoOpen(String path) {

        // open excel automatically
        for (int i = 0; i < 10; i++)
            Reporter.log("Excel要自动打开啦~~");

        try {
            // This relies on the Windows cmd start command to open the file with its associated
            // program.
            Runtime.getRuntime().exec("cmd  /c  start  " + path);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void deleteExcelFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        } else {
            Reporter.log(path + " 文件不存在。");
        }
    }

    public String getCalculatedCellData(int rowNum, int colNum) {
        String value = "";
        FormulaEvaluator evaluator = null;
        // Only the path constructor sets an extension. With the version constructor, path is "",
        // so no evaluator is chosen, a message is logged and "" returned.
        if (path.endsWith("xlsx")) {
            evaluator = new XSSFFormulaEvaluator((XSSFWorkbook) excelWBook);
        } else if (path.endsWith("xls")) {
            evaluator = new HSSFFormulaEvaluator((HSSFWorkbook) excelWBook);
        }

        excelWCell = excelWSheet.getRow(rowNum).getCell(colNum);

        if (evaluator != null) {
            CellValue cellValue = evaluator.evaluate(excelWCell);
            // Only numeric and string results are returned. Boolean, blank and error results are
            // only logged, leaving "".
            // A missing cell evaluates to null and is handled as a blank one.
            switch (cellValue == null ? Cell.CELL_TYPE_BLANK : cellValue.getCellType()) {
                case Cell.CELL_TYPE_BOOLEAN:
                    Reporter.log("Boolean Value is: " + cellValue.getBooleanValue()); //打印BOOLEAN_VALUE
                    break;

                case Cell.CELL_TYPE_NUMERIC:
                    Double doubleVal = cellValue.getNumberValue();
                    Reporter.log("Double Value is: " + doubleVal); //打印DOUBLE_VALUE
                    // A numeric result keeps a decimal part, e.g. 3 becomes "3.0".
                    value = Double.toString(doubleVal);
                    break;

                case Cell.CELL_TYPE_STRING:
                    value = cellValue.getStringValue();
                    Reporter.log(value); //打印STRING_VALUE
                    break;

                case Cell.CELL_TYPE_BLANK:
                    Reporter.log("Blank Value");
                    break;

                case Cell.CELL_TYPE_ERROR:
                    Reporter.log("Error");
                    break;

                // CELL_TYPE_FORMULA will never happen
                case Cell.CELL_TYPE_FORMULA:
                    break;

                default:
                    Reporter.log("根据CellValue的类型未找到匹配。");
            }
        } else {
            Reporter.log("FormulaEvaluator类的对象evaluator为null。");
        }
        return value;
    }

    public int setSheetHeaderOrFooter(int firstRow, int lastRow, int firstCol, int lastCol, String headerInfo) {
        // The order matters: createRowCellValue leaves excelWCell on the new cell, and the grey
        // style then formats that cell. Any row already at firstRow is replaced.
        createRowCellValue(firstRow, firstCol, headerInfo);
        mergeCell(firstRow, lastRow, firstCol, lastCol);
        setGreyStyleWithoutBorder();
        // This returns the next free row after the merged block, e.g. rows 2 to 3 return 4.
        return lastRow + 1;
    }

    public void tearDown() {
        if (excelWBook != null) {
            try {
                // The constructor's input stream was already closed by try-with-resources. This
                // call closes the workbook itself.
                excelWBook.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
