/*
 * Extracts values from JSON text by a dotted path using Jackson, checks collected actual values
 * against expectation expressions read from one row of a parameter Excel sheet, and compares lists
 * of numeric strings element by element. The result workbook `edc` and the row cursor
 * `excelCurrRow` are shared by the constructor, `validateResult` and `saveResultExcel`. The
 * constructor writes a title, each `validateResult` call appends a three-row block, and
 * `saveResultExcel` appends a footer and writes the file, so saving belongs after the last
 * validation. `setParamFilePath` and `setSheetName` must be called before `validateResult`, which
 * opens the parameter sheet with them on every call.
 */
package tools.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.testng.Reporter;

import tools.poi.ExcelDataSource;
import tools.poi.ParamAnalysis;

public class JsonAnalysis {

	/**
	 * Parameter workbook path, empty until `setParamFilePath` is called; `validateResult` reads it
	 * on every call together with `sheetName`.
	 */
	private String paramFilePath = "";
	private String sheetName = "";

	/**
	 * Result workbook created once per instance in the constructor; every row written by this
	 * class goes into its "Result" sheet.
	 */
	private ExcelDataSource edc = null;

	/**
	 * Row counter of this instance's own result workbook.
	 */
	private int excelCurrRow = 0;

	/**
	 * Writes the title into row 0 and merges rows 0–1 across columns 0–5, leaving `excelCurrRow`
	 * at 1, so the first `validateResult` block starts at row 2.
	 */
	public JsonAnalysis() {
		edc = new ExcelDataSource(2016);
		edc.createSheet("Result");
		edc.createRowCellValue(excelCurrRow, 0, "接口自动化测试结果集");
		// Java evaluates arguments left to right, so the first argument reads 0 before
		// `++excelCurrRow` makes the second one 1.
		edc.mergeCell(excelCurrRow, ++excelCurrRow, 0, 5);
		edc.setGreyStyleWithoutBorder();
	}
	
	/**
	 * Get specific value of Json node.
	 * The query is a dot-separated path whose first segment is skipped,
	 * a segment like "key[n]" picks the n-th value found for key.
	 */
	public String getSpecificVal(String jsonStr, String queryStr){
			
		Reporter.log("您输入的查询Json的语句为：" + queryStr, true);

		String key = "";
		String value = "";
        int indexStart = 0;
        int indexEnd = 0;
        int count = 0;
		
		// The dot is regex-escaped so that it splits on a literal dot. For "$.data.items[1].id"
		// the loop skips "$", takes field `data`, then the second value named `items`, then its
		// field `id`.
		String[] strGroup = queryStr.split("\\.");
		int length = strGroup.length;
		Reporter.log("length=" + strGroup.length, true);

		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(JsonGenerator.Feature.QUOTE_NON_NUMERIC_NUMBERS, false);
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		
		try {
			JsonNode node = mapper.readTree(jsonStr);
			
			// Starts at index 1, so a query with no dot never enters the loop and returns "".
			for (int i = 1; i < length; i++) {
				Reporter.log("第" + i + "个元素为：" + strGroup[i], true);
				if ((!strGroup[i].contains("["))
						&& (!strGroup[i].contains("]"))) {
					// `get` yields null when the field is absent or the current node is not an
					// object; the null check below handles that.
					node = node.get(strGroup[i]);
				} else {
					indexStart = strGroup[i].indexOf("[");
					indexEnd = strGroup[i].indexOf("]");
					key = strGroup[i].substring(0, indexStart);
					Reporter.log("key is: " + key);
					// The text between the brackets must be an integer; otherwise
					// `NumberFormatException` escapes this method, because only the Jackson and IO
					// exceptions are caught.
					count = Integer
							.parseInt(strGroup[i].substring(indexStart + 1,
									indexEnd));
					Reporter.log("count is " + count);
					// `findValues` collects every field named `key` anywhere under the current
					// node, not only direct children. The index is zero-based, and an index past
					// the end throws `IndexOutOfBoundsException` to the caller.
					node = node.findValues(key).get(count);
				}
				// Checked after every step so that a missing segment stops the walk and returns a
				// message as the value instead of calling into a null node.
				if (node == null) {
					Reporter.log("元素 " + strGroup[i] + " 不存在。", true);
					value = "元素 " + strGroup[i] + " 不存在。";
					break;
				} else if (i == length - 1) {
					value = node.toString();
				}
			}
			value = (value == null ? "" : value);
			// Turns a text node such as "abc" (with quotes) into abc; the number 12 or an object
			// is left unchanged. Escapes inside the string are not undone.
			if(value.startsWith("\"") && value.endsWith("\"")){
				value = value.substring(1,value.length()-1);
			}
			Reporter.log("Value of " + queryStr + " = " + value, true);
			return value;
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return value;		
	}

	/**
	 * Set Excel path
	 */
	public void setParamFilePath(String path) {
		this.paramFilePath = path;

	}
	
	/**
	 * 获取参数Excel的路径
	 */
	public String getParamFilePath(){
		return this.paramFilePath;
	}

	/**
	 * Set Excel sheet name
	 */
	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;

	}

	
	/**
	 * 获取参数Excel的Sheet名称
	 */
	public String getSheetName(){
		return this.sheetName;
	}
	
	/**
	 * Compare actual Map with the validation expression of the given row
	 * in the parameter Excel, and write the result to the result Excel.
	 */
	public boolean validateResult(Map<String,String> actualMap, int rowNum){
		// Starts true and becomes false on any mismatch or missing key; an empty validation string
		// leaves it true.
		boolean flag = true;
		String expKey = "";
		String expVal = "";
		ParamAnalysis pa = new ParamAnalysis(paramFilePath,sheetName);
		// Both getters receive `rowNum-1`, so callers pass a number one above the index that
		// `ParamAnalysis` is given.
		String validationString = pa.getValidationString(rowNum-1);
		String caseName = pa.getCaseName(rowNum-1);
		int currCol = 0;
		excelCurrRow++;		
		
		// Column 0 holds the labels for the block's three rows; each expectation gets its own
		// column from 1 onward.
		edc.createRowCellValue(excelCurrRow, currCol, "用例名称：" + caseName);
		edc.createRowCellValue(excelCurrRow+1, currCol, "期待结果");
		edc.createRowCellValue(excelCurrRow+2, currCol, "实际结果");
		
		if(!(validationString==null || "".equals(validationString))){
		
			// "code=0,total>5" gives two expectations, in columns 1 and 2. The operator is chosen
			// by the first match in the order =, >, <, so "a>=3" is handled as equality with key
			// "a>" and value "3".
			if(validationString.contains(",")){
				Reporter.log("Excel中的Validation字段有多对键值对。",true);

				String[] expGroup = validationString.split(",");
				for(String tempStr:expGroup){
					currCol++;
					if(tempStr.contains("=")){
						// Takes the parts on either side of "=". With nothing after it, as in
						// "code=", `split` drops the trailing empty part and `[1]` throws
						// `ArrayIndexOutOfBoundsException`.
						expKey = tempStr.split("=")[0].trim();
						expVal = tempStr.split("=")[1].trim();
						edc.createCellValue(excelCurrRow,currCol,expKey);
						edc.createCellValue(excelCurrRow+1, currCol, tempStr);
						if (actualMap.containsKey(expKey)){
							String actualVal = actualMap.get(expKey);
							// Exact string comparison, so an expected "0" does not match an actual
							// "0.0".
							if(actualVal.contentEquals(expVal)){
								Reporter.log(expKey + "的实际值与期待值相等，均为: " + actualVal,true);
								edc.createCellValue(excelCurrRow+2, currCol, expKey + "=" + actualVal);
							}else{
								Reporter.log(expKey + "的实际值与期待值 不相等, 期待值=" + expVal + ", 实际值=" + actualVal,true);
								edc.createCellValue(excelCurrRow+2, currCol, expKey + "=" + actualVal);
								edc.setFaultStyle();
								flag = false;
							}
						}else{
							Reporter.log("您收集的结果集中，不包括 " + expKey + " 这个变量",true);
							edc.createCellValue(excelCurrRow+2, currCol, expKey + " 的实际值不存在");
							flag = false;
						}
					}else if(tempStr.contains(">")){
						expKey = tempStr.split(">")[0].trim();
						expVal = tempStr.split(">")[1].trim();
						edc.createCellValue(excelCurrRow,currCol,expKey);
						edc.createCellValue(excelCurrRow+1, currCol, tempStr);
						if (actualMap.containsKey(expKey)){
							String actualVal = actualMap.get(expKey);
							// Both sides go through `parseDouble` and must be strictly greater; a
							// non-numeric value on either side throws `NumberFormatException` out
							// of this method.
							if(Double.parseDouble(actualVal) > Double.parseDouble(expVal )){
								Reporter.log(expKey + "的实际值 " + actualVal + " > 期待值 " + expVal,true);
								edc.createCellValue(excelCurrRow+2, currCol, expKey + "=" + actualVal);
							}else{
								Reporter.log(expKey + "的实际值=" + actualVal + " 并不大于 期待值=" + expVal,true);
								edc.createCellValue(excelCurrRow+2, currCol, expKey + "=" + actualVal);
								edc.setFaultStyle();
								flag = false;
							}
						}else{
							Reporter.log("您收集的结果集中，不包括 " + expKey + " 这个变量",true);
							edc.createCellValue(excelCurrRow+2, currCol, expKey + " 的实际值不存在");
							flag = false;
						}
					}else if(tempStr.contains("<")){
						expKey = tempStr.split("<")[0].trim();
						expVal = tempStr.split("<")[1].trim();
						edc.createCellValue(excelCurrRow,currCol,expKey);
						edc.createCellValue(excelCurrRow+1, currCol, tempStr);
						if (actualMap.containsKey(expKey)){
							String actualVal = actualMap.get(expKey);
							// Strictly less; equal numbers count as a failure, the same as in the
							// ">" branch.
							if(Double.parseDouble(actualVal) < Double.parseDouble(expVal)){
								Reporter.log(expKey + "的实际值 " + actualVal + " < 期待值 " + expVal,true);
								edc.createCellValue(excelCurrRow+2, currCol, expKey + "=" + actualVal);
							}else{
								Reporter.log(expKey + "的实际值=" + actualVal + " 并不小于 期待值=" + expVal,true);
								edc.createCellValue(excelCurrRow+2, currCol, expKey + "=" + actualVal);
								edc.setFaultStyle();
								flag = false;
							}
						}else{
							Reporter.log("您收集的结果集中，不包括 " + expKey + " 这个变量",true);
							edc.createCellValue(excelCurrRow+2, currCol, expKey + " 的实际值不存在");
							flag = false;
							}
						}
					}

			}else{
				// Without a comma the whole string is one expectation in column 1, tested with the
				// same operator order and rules as the comma branch.
				Reporter.log("Excel中的Validation字段只有一对键值对。",true);
				currCol++;
				if(validationString.contains("=")){
					expKey = validationString.split("=")[0].trim();
					expVal = validationString.split("=")[1].trim();
					edc.createCellValue(excelCurrRow,currCol,expKey);
					edc.createCellValue(excelCurrRow+1, currCol, validationString);
					if (actualMap.containsKey(expKey)){
						String actualVal = actualMap.get(expKey);
						if(actualVal.contentEquals(expVal)){
							Reporter.log(expKey + "的实际值与期待值相等，均为: " + actualVal,true);
							edc.createCellValue(excelCurrRow+2, currCol, expKey + "=" + actualVal);
						}else{
							Reporter.log(expKey + "的实际值与期待值 不相等, 期待值=" + expVal + ", 实际值=" + actualVal,true);
							edc.createCellValue(excelCurrRow+2, currCol, expKey + "=" + actualVal);
							edc.setFaultStyle();
							flag = false;
						}
					}else{
						Reporter.log("您收集的结果集中，不包括 " + expKey + " 这个变量",true);
						edc.createCellValue(excelCurrRow+2, currCol, expKey + " 的实际值不存在");
						flag = false;
					}
				}else if(validationString.contains(">")){
					expKey = validationString.split(">")[0].trim();
					expVal = validationString.split(">")[1].trim();
					edc.createCellValue(excelCurrRow,currCol,expKey);
					edc.createCellValue(excelCurrRow+1, currCol, validationString);
					if (actualMap.containsKey(expKey)){
						String actualVal = actualMap.get(expKey);
						if(Double.parseDouble(actualVal) > Double.parseDouble(expVal )){
							Reporter.log(expKey + "的实际值 " + actualVal + " > 期待值 " + expVal,true);
							edc.createCellValue(excelCurrRow+2, currCol, expKey + "=" + actualVal);
						}else{
							Reporter.log(expKey + "的实际值=" + actualVal + " 并不大于 期待值=" + expVal,true);
							edc.createCellValue(excelCurrRow+2, currCol, expKey + "=" + actualVal);
							edc.setFaultStyle();
							flag = false;
						}
					}else{
						Reporter.log("您收集的结果集中，不包括 " + expKey + " 这个变量",true);
						edc.createCellValue(excelCurrRow+2, currCol, expKey + " 的实际值不存在");
						flag = false;
					}
				}else if(validationString.contains("<")){
					expKey = validationString.split("<")[0].trim();
					expVal = validationString.split("<")[1].trim();
					edc.createCellValue(excelCurrRow,currCol,expKey);
					edc.createCellValue(excelCurrRow+1, currCol, validationString);
					if (actualMap.containsKey(expKey)){
						String actualVal = actualMap.get(expKey);
						if(Double.parseDouble(actualVal) < Double.parseDouble(expVal)){
							Reporter.log(expKey + "的实际值 " + actualVal + " < 期待值 " + expVal,true);
							edc.createCellValue(excelCurrRow+2, currCol, expKey + "=" + actualVal);
						}else{
							Reporter.log(expKey + "的实际值=" + actualVal + " 并不小于 期待值=" + expVal,true);
							edc.createCellValue(excelCurrRow+2, currCol, expKey + "=" + actualVal);
							edc.setFaultStyle();
							flag = false;
						}
					}else{
						Reporter.log("您收集的结果集中，不包括 " + expKey + " 这个变量",true);
						edc.createCellValue(excelCurrRow+2, currCol, expKey + " 的实际值不存在");
						flag = false;
					}
				}
			}			
		}else{
			Reporter.log("参数Exceel表中的判断结果字段（Validation）的值为空。", true);
		}
		// Moves the cursor to the last row of this block (for example 2 → 5), so the next call's
		// increment leaves one empty row between blocks.
		excelCurrRow = excelCurrRow + 3;
		return flag;
	}
	
	/**
	 * Save result Excel.
	 */
	public void saveResultExcel(String path){
		
		// Steps past the last block; the footer text is then merged over this row and the next one
		// across columns 0–5, as the constructor does for the title.
		excelCurrRow++;
		edc.createRowCellValue(excelCurrRow, 0, "此自动化工具最终解释权归张三所有！");
		edc.mergeCell(excelCurrRow,++excelCurrRow,0,5);
		edc.setGreyStyleWithoutBorder();
		// For path "out/res" the file is "out/res_" plus the time in the pattern
		// yyyy-MM-dd_HH.mm.ss, then ".xlsx", so each save gets a name from the current second.
		edc.saveExcel(path + "_"+ getDateTime() + ".xlsx");
	}

	
	/**
	 * Get current time, and convert to string.
	 */
	public static String getDateTime(){
		// The pattern has no colons or spaces, so the result can be used inside the file name
		// built by `saveResultExcel`.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
		//获取时间（单位：毫秒）
		long times = System.currentTimeMillis();
		Reporter.log("Time is " + times, true);
		//将long转变成Date对象
		Date date = new Date(times);
		//获取string类型的日期和时间
		String currTime = sdf.format(date);
		Reporter.log("currTime is " + currTime, true);
		return currTime;
	}

	
	/**
	 * "<" Operator
	 */
	public boolean lessThanExpected(List<String> actualList, List<String> expectedList){
		// Each of the five wrappers only passes its operator symbol to `listCompare`, which pairs
		// elements by index.
		String manner = "<";
		return listCompare(actualList,manner,expectedList);	
	}
	
	/**
	 * "<=" operator
	 */
	public boolean lessEqualToExpected(List<String> actualList, List<String> expectedList){
		String manner = "<=";
		return listCompare(actualList,manner,expectedList);	
	}
	
	/**
	 * "==" operator
	 */
	public boolean equalToExpected(List<String> actualList, List<String> expectedList){
		String manner = "==";
		return listCompare(actualList,manner,expectedList);	
	}
	
	/**
	 * ">" operator
	 */
	public boolean greaterThanExpected(List<String> actualList, List<String> expectedList){
		String manner = ">";
		return listCompare(actualList,manner,expectedList);	
	}
	
	/**
	 * ">=" operator
	 */
	public boolean greaterEqualToExpected(List<String> actualList, List<String> expectedList){
		String manner = ">=";
		return listCompare(actualList,manner,expectedList);	
	}
	

	/**
	 * List compare
	 */
	private boolean listCompare(List<String> actualList, 
			String manner, List<String> expectedList){
		
		boolean flag = true;
		double actualVal = 0d;
		double expectedVal = 0d;
		
		// Lists of different sizes fail without any element check; two empty lists pass with
		// nothing logged.
		int size = actualList.size();
		
		if (size == expectedList.size()){
			// Exact text is tried first, then a numeric fallback: "1" and "1.0" both parse to 1.0,
			// whose `BigDecimal` forms are equal, so they pass. Different texts that are not
			// numbers throw `NumberFormatException`.
			if("==".contentEquals(manner)){
				for (int i=0;i<size;i++){
					if (actualList.get(i).contentEquals(expectedList.get(i))){
						Reporter.log("[正确]：实际值=" +  actualList.get(i) + " 等于 期待值=" + expectedList.get(i),true);
					}else{	
						//字符串不同时，按数值比较
						actualVal = Double.parseDouble(actualList.get(i));
						expectedVal = Double.parseDouble(expectedList.get(i));
						if( BigDecimal.valueOf(actualVal).equals(BigDecimal.valueOf(expectedVal))){
							//如果数值相等，则视为正确
							Reporter.log("[正确]：实际值=" + actualVal + " 等于 期待值=" + expectedVal, true);
						}else{
							//如果不相等，则输出错误，并设置flag为false
							Reporter.log("[错误]：实际值=" + actualList.get(i) + " 不等于 期待值=" + expectedList.get(i), true);
							flag = false;
						}	
					}
				}
			
			}else if(">".contentEquals(manner)){
				for (int i=0;i<size;i++){
					actualVal = Double.parseDouble(actualList.get(i));
					expectedVal = Double.parseDouble(expectedList.get(i));
					// Fails when actual ≤ expected. Equality is tested through
					// `BigDecimal.valueOf`, which builds each side from its `Double.toString`
					// form. The loop goes on after a failure, so every pair is logged.
					if(actualVal < expectedVal || BigDecimal.valueOf(actualVal).equals(BigDecimal.valueOf(expectedVal))){
						//如果实际值小于等于期待值，则输出错误，并设置flag为false
						Reporter.log("[错误]：实际值=" + actualVal + " 小于等于 期待值=" + expectedVal, true);
						flag = false;
					}else{
						//如果实际值大于期待值，则输出正确
						Reporter.log("[正确]：实际值=" + actualVal + " 大于 期待值=" + expectedVal, true);
					}
				}
			}else if(">=".contentEquals(manner)){
				for (int i=0;i<size;i++){
					actualVal = Double.parseDouble(actualList.get(i));
					expectedVal = Double.parseDouble(expectedList.get(i));
					// Only a strictly smaller actual value fails, so equal values pass.
					if(actualVal < expectedVal){
						//如果实际值小于期待值，则输出错误，并设置flag为false
						Reporter.log("[错误]：实际值=" + actualVal + " 小于 期待值=" + expectedVal, true);
						flag = false;
					}else{
						//如果实际值大于等于期待值，则输出正确
						Reporter.log("[正确]：实际值=" + actualVal + " 大于等于 期待值=" + expectedVal, true);
					}
				}
			}else if("<".contentEquals(manner)){
				for (int i=0;i<size;i++){
					actualVal = Double.parseDouble(actualList.get(i));
					expectedVal = Double.parseDouble(expectedList.get(i));
					// Fails when actual ≥ expected, mirroring the ">" branch.
					if(actualVal > expectedVal  || BigDecimal.valueOf(actualVal).equals(BigDecimal.valueOf(expectedVal))){
						//如果实际值大于等于期待值，则输出错误，并设置flag为false
						Reporter.log("[错误]：实际值=" + actualVal + " 大于等于 期待值=" + expectedVal, true);
						flag = false;
					}else{
						//如果实际值小于期待值，则输出正确
						Reporter.log("[正确]：实际值=" + actualVal + " 小于 期待值=" + expectedVal, true);
					}
				}				
			}else if("<=".contentEquals(manner)){
				for (int i=0;i<size;i++){
					actualVal = Double.parseDouble(actualList.get(i));
					expectedVal = Double.parseDouble(expectedList.get(i));
					// Only a strictly larger actual value fails, so equal values pass.
					if(actualVal > expectedVal){
						//如果实际值大于期待值，则输出错误，并设置flag为false
						Reporter.log("[错误]：实际值=" + actualVal + " 大于 期待值=" + expectedVal, true);
						flag = false;
					}else{
						//如果实际值小于等于期待值，则输出正确
						Reporter.log("[正确]：实际值=" + actualVal + " 小于等于 期待值=" + expectedVal, true);
					}
				}
			}else{
				// An unknown operator is only logged; `flag` stays true, so the call returns true.
				Reporter.log("您输入的比较符号（manner变量）不合法。", true);
			}
		}else{
			//validate actual list size and expected list size 
			Reporter.log("您给入的实际值Map和预期值Map，所含的键值对个数:不相等。");
			// A size mismatch is the only case, apart from element failures, that returns false.
			flag = false;
			}
		return flag;
	}
}
