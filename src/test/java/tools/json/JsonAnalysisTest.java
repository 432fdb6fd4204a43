/*
 * Tests four parts of JsonAnalysis: validating a map of actual values against condition strings
 * from a parameter workbook, writing the outcome to a result workbook, extracting values from JSON
 * by a dotted path, and comparing lists of numbers. The first test builds its own two-case
 * parameter sheet in a temporary directory, so it needs no fixture files.
 */
package tools.json;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.testng.annotations.Test;

import tools.poi.ExcelDataSource;

public class JsonAnalysisTest {

	@Test
	public void validateResultAgainstParameterRowAndSave() throws Exception {
		File dir = Files.createTempDirectory("params").toFile();
		String paramPath = new File(dir, "params.xlsx").getPath();
		ExcelDataSource params = new ExcelDataSource(2007);
		params.createSheet("Cases");
		// Row 0 holds the CaseName and Validation headers that ParamAnalysis looks up; the multi
		// case joins three comparisons with commas.
		params.createRowCellValue(0, 0, "CaseName");
		params.createCellValue(0, 1, "Validation");
		params.createRowCellValue(1, 0, "multi");
		params.createCellValue(1, 1, "code=0,total>5,cost<3");
		params.createRowCellValue(2, 0, "single");
		params.createCellValue(2, 1, "code=0");
		params.saveExcel(paramPath);

		JsonAnalysis analysis = new JsonAnalysis();
		analysis.setParamFilePath(paramPath);
		analysis.setSheetName("Cases");
		Map<String, String> actual = new HashMap<>();
		actual.put("code", "0");
		actual.put("total", "6");
		actual.put("cost", "2.5");
		// These expectations only hold if 2 selects the multi row and 3 the single one. For multi,
		// 0=0, 6>5 and 2.5<3 all pass; once total is 5, 5>5 fails.
		assertTrue(analysis.validateResult(actual, 2));
		actual.put("total", "5");
		assertFalse(analysis.validateResult(actual, 2));
		assertTrue(analysis.validateResult(actual, 3));
		actual.put("code", "1");
		assertFalse(analysis.validateResult(actual, 3));
		// A key missing from the actual map fails the check rather than throwing, and the result
		// sheet reports it as missing.
		actual.remove("code");
		assertFalse(analysis.validateResult(actual, 3));

		analysis.saveResultExcel(new File(dir, "result").getPath());
		// The saved name gets text appended after result_, so the file is found by prefix and
		// extension, and exactly one is expected.
		File[] saved = dir.listFiles((d, name) -> name.startsWith("result_") && name.endsWith(".xlsx"));
		assertEquals(saved.length, 1);
		List<String> cells = new ArrayList<>();
		try (Workbook result = WorkbookFactory.create(saved[0])) {
			for (Row row : result.getSheet("Result")) {
				for (Cell cell : row) {
					// getStringCellValue throws on numeric cells, so every cell in the Result
					// sheet must be written as text.
					cells.add(cell.getStringCellValue());
				}
			}
		}
		// The sheet must hold each case label, the failed condition total>5, and the actual values
		// rendered as total=5 and code=1.
		assertTrue(cells.containsAll(Arrays.asList("用例名称：multi", "用例名称：single", "total", "total>5",
				"total=5", "code=1", "code 的实际值不存在")), cells.toString());
	}

	@Test
	public void getSpecificValWalksPath() {
		String json = "{\"data\":{\"id\":7,\"name\":\"x\",\"items\":[{\"sku\":\"a\"},{\"sku\":\"b\"}]}}";
		JsonAnalysis analysis = new JsonAnalysis();
		assertEquals(analysis.getSpecificVal(json, "root.data.name"), "x");
		assertEquals(analysis.getSpecificVal(json, "root.data.id"), "7");
		// The path has no items segment, yet sku must still be found inside the nested array, with
		// [1] picking b.
		assertEquals(analysis.getSpecificVal(json, "root.data.sku[1]"), "b");
		assertEquals(analysis.getSpecificVal(json, "root.data.missing"), "元素 missing 不存在。");
	}

	@Test
	public void listOperators() {
		JsonAnalysis analysis = new JsonAnalysis();
		List<String> one = Arrays.asList("1");
		List<String> two = Arrays.asList("2");
		// Values compare as numbers, so 1 equals 1.00; [1] against [1, 1] is unequal even though
		// the shared first element matches.
		assertTrue(analysis.equalToExpected(Arrays.asList("1", "2"), Arrays.asList("1.00", "2")));
		assertFalse(analysis.equalToExpected(one, two));
		assertFalse(analysis.equalToExpected(one, Arrays.asList("1", "1")));
		assertTrue(analysis.lessThanExpected(one, two));
		// Each strict operator rejects the equal pair 2 and 2, and each inclusive one accepts it.
		assertFalse(analysis.lessThanExpected(two, two));
		assertTrue(analysis.lessEqualToExpected(two, two));
		assertFalse(analysis.lessEqualToExpected(two, one));
		assertTrue(analysis.greaterThanExpected(two, one));
		assertFalse(analysis.greaterThanExpected(two, two));
		assertTrue(analysis.greaterEqualToExpected(two, two));
		assertFalse(analysis.greaterEqualToExpected(one, two));
	}
}
