/*
 * Fills a Word template, read from path, with query results. Every cell of every table is scanned
 * for template keys, and each key is parsed into a query structure and filled from the database.
 * Simple-text keys are resolved at once and written into their cell. Any other key marks the table
 * as a data table. After a table is scanned, the structure parsed last is run, and the table is
 * rebuilt as a title row plus value rows, or replaced by a chart image. The structure variable is
 * shared across all cells and tables, and the document is returned unsaved.
 */
package com.ixvavex.report.service.impl.reportgenerate;

import com.ixvavex.report.QueryInfoSubType;
import com.ixvavex.report.QueryInfoType;
import com.ixvavex.report.aggregation.AggregateType;
import com.ixvavex.report.chart.ChartGenerater;
import com.ixvavex.report.chart.ChartType;
import com.ixvavex.report.docgenerate.DocGenerate;
import com.ixvavex.report.engine.QueryInfoProcessor;
import com.ixvavex.report.entities.ChartStyle;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.QueryValueBean;
import com.ixvavex.report.exception.ChartEngineException;
import com.ixvavex.report.exception.DrawTableException;
import com.ixvavex.report.exception.DrawTextException;
import com.ixvavex.report.exception.PaddingQueryInfoException;
import com.ixvavex.report.exception.ResolveException;
import com.ixvavex.report.formater.FormaterBuilder;
import com.ixvavex.report.formater.FormaterType;
import com.ixvavex.report.mapping.TmReportTemplate;
import com.ixvavex.report.service.IReportTemplateService;
import com.ixvavex.report.service.impl.ServiceFactory;
import com.ixvavex.report.utils.ReportUtil;
import com.ixvavex.report.utils.ValidationUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHeight;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVerticalJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STVerticalJc;

public class WordGenerate implements DocGenerate {
	IReportTemplateService reportTemplateService = null;
	static Logger log = Logger.getLogger(WordGenerate.class);

	@SuppressWarnings("rawtypes")
	public Object generate(TmReportTemplate reportTemplate, String path) throws Exception {
		reportTemplateService = ServiceFactory.getInstance().getReportTemplateService();
		QueryStructureBean structure = null;
		QueryResultBean result = null;
		XWPFDocument doc = null;
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		try {
			doc = new XWPFDocument(new FileInputStream(path));
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			throw new IOException("找不到报表模板文件.");
		}
		parameterMap.put("reportTemplate", reportTemplate);
		// isTable is reset for each table, so only a key found in this table's cells can trigger a
		// rebuild.
		for (XWPFTable existTable : doc.getTables()) {
			boolean isTable = false;
			if (ValidationUtil.isNotEmpty(existTable.getRows())) {
				XWPFTableRow row = existTable.getRows().get(0);
				if (row != null && ValidationUtil.isNotEmpty(existTable.getRows().get(0).getTableCells())) {
					for (XWPFTableRow row1 : existTable.getRows()) {
						for (XWPFTableCell cell : row1.getTableCells()) {
							String text = cell.getText();
							System.out.println(cell.getTables().size());
							// When the cell text holds no keys, text from
							// ReportUtil.checkParagraphs on the cell's owning document is searched
							// instead.
							if(ReportUtil.getStrArgumentsInExpForTemplate(text).size()<=0){	
								text=ReportUtil.checkParagraphs(cell.getXWPFDocument());
							}
							if (ValidationUtil.isNotEmpty(ReportUtil.getStrArgumentsInExpForTemplate(text).size())) {
								List<String> keys = ReportUtil.getStrArgumentsInExpForTemplate(text);
								for (String key : keys) {
									try {
										structure = ReportUtil.analysisQueryKey(key);
									} catch (Exception e) {
										log.error(e.getMessage(), e);
										throw new ResolveException();
									}
									try {
										reportTemplateService.paddingStructureFromDB(structure, null,null);
									} catch (Exception e) {
										log.error(e.getMessage(), e);
										throw new PaddingQueryInfoException("获得报表引用的数据异常,可能数据行被删除或者改变.");
									}
									// The structure's query info type is compared with the type
									// value of the SIMPLETEXT subtype, and only those keys are
									// written straight into the cell.
									if (structure.getQueryInfoType() == QueryInfoSubType.SIMPLETEXT.getQueryInfoType().getValue()) {
										try {
											drawText(structure, cell);
										} catch (Exception e) {
											log.error(e.getMessage(), e);
											// A PaddingQueryInfoException from drawText is
											// rethrown unchanged so its message reaches the
											// caller; any other failure becomes a
											// DrawTextException.
											if (e instanceof PaddingQueryInfoException) {
												throw e;
											} else {
												throw new DrawTextException();
											}
										}
									} else {
										// This break leaves only the key loop of this cell, so
										// scanning goes on through the remaining cells and any
										// later key replaces structure before the table is
										// processed.
										isTable = true;
										break;
									}
								}
							}
						}
					}
				}
			}
			if (isTable) {
				// Cleared so that a failed lookup can never reuse the previous table's result.
				result = null;
				try {
					result = QueryInfoProcessor.getQueryInfoProcessor((QueryInfoType.getQueryInfoType(structure.getQueryInfoType()))).process(structure);
				} catch (Exception e) {
					throw new ResolveException("获得报表引用的数据异常,可能数据项被删除或者改变.");
				}
				try {
					// parameterMap keeps the template for all tables, while its queryResult entry
					// is replaced for each data table before drawTable reads it.
					parameterMap.put("queryResult", result);
					drawTable(existTable, parameterMap);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					// Chart engine messages are kept in the DrawTableException; other failures get
					// the default exception.
					if (e instanceof ChartEngineException) {
						throw new DrawTableException(e.getMessage());
					} else {
						throw new DrawTableException();
					}
				}
			}
		}
		return doc;
	}

	@SuppressWarnings("rawtypes")
	private void drawText(QueryStructureBean structure, XWPFTableCell cell) throws Exception {
		QueryResultBean result = null;
		try {
			result = QueryInfoProcessor.getQueryInfoProcessor(QueryInfoType.getQueryInfoType(structure.getQueryInfoType())).process(structure);
		} catch (Exception e) {
			throw new PaddingQueryInfoException("获得报表引用的数据异常,可能数据行被删除或者改变.");
		}
		cell.removeParagraph(0);
		if (result.getValues().size() != 0) {
			cell.setText(result.getValues().get(0).get(result.getTitles().get(0).getOriginalIndentifierKey()).getValue().toString());
		} else {
			cell.setText("");
		}
	}

	/**
	 * Asking for the row at an index equal to the row count finds none, so the table is cleared
	 * and one new row is inserted. The chart generator is chosen by the layout's chart type and
	 * given the layout arguments, a default ChartStyle and the result. Its bytes are added as a
	 * JPEG run in the first paragraph of the first cell, sized 360 by 360 points, which
	 * Units.toEMU converts to EMU.
	 */
	private void paddingChartToDoc(QueryResultBean result, XWPFTable existTable) throws Exception {
		XWPFTableRow row = null;
		row = existTable.getRow(existTable.getRows().size());
		if (row == null) {
			clearTable(existTable);
			row = existTable.insertNewTableRow(existTable.getRows().size());
		}
		ChartGenerater generater = ChartType.getChartType(result.getLayoutArguments().getChartType()).getChartGenerater();
		generater.setArguments(result.getLayoutArguments());
		generater.setStyle(new ChartStyle());
		generater.setResult(result);
		InputStream is = new ByteArrayInputStream(generater.generateChart());
		XWPFTableCell cell = null;
		cell = row.getCell(0);
		if (row.getCell(0) == null) {
			cell = row.createCell();
		}
		XWPFParagraph para = cell.getParagraphs().get(0);
		XWPFRun r = para.createRun();
		r.addPicture(is, XWPFDocument.PICTURE_TYPE_JPEG, "", Units.toEMU(360), Units.toEMU(360));
	}

	@SuppressWarnings("rawtypes")
	private void drawTable(XWPFTable existTable, Map<String, Object> parameterMap) throws Exception {
		QueryResultBean result = (QueryResultBean) parameterMap.get("queryResult");
		FormaterBuilder.getFormater(FormaterType.DATALIST.getValue()).formartResult(parameterMap);
		if (!result.isChart()) {
			initAgg(result);
			clearTable(existTable);
			generateTitlesRow(result, existTable);
			generateValueRow(result, existTable);
		} else {
			paddingChartToDoc(result, existTable);
		}
	}

	/**
	 * An aggregation is applied only when its enable flag is exactly 1 and its aggregate type is
	 * non-empty. The column aggregation adds a special row and runs first, so the row aggregation,
	 * which adds a special title, works on what the first processor returned.
	 */
	private void initAgg(QueryResultBean result) {
		if ((1 == result.getQueryStructure().getEnableColAggregate() && ValidationUtil.isNotEmpty(result.getQueryStructure().getColAggregateType()))) {
			AggregateType aggType = AggregateType.getAggregateType(result.getQueryStructure().getColAggregateType());
			result = aggType.getProcessor().paddingeSpecialRow(result);
		}
		if ((1 == result.getQueryStructure().getEnableRowAggregate() && ValidationUtil.isNotEmpty(result.getQueryStructure().getRowAggregateType()))) {
			AggregateType aggType = AggregateType.getAggregateType(result.getQueryStructure().getRowAggregateType());
			result = aggType.getProcessor().paddingeSpecialTittle(result);
		}
	}

	private void clearTable(XWPFTable existTable) {
		int rowCount = existTable.getRows().size();
		// remove from the end so the remaining indexes stay valid
		for (int i = rowCount - 1; i >= 0; i--) {
			existTable.removeRow(i);
		}
	}

	/**
	 * After clearTable no row 0 exists, so a header row is inserted. Each title gets one cell,
	 * centred vertically, filled 8DB4E3, with bold centred text. The default display name is used,
	 * or the title name when that is empty. The row height value 360 is in twentieths of a point,
	 * which is 18 points.
	 */
	private void generateTitlesRow(QueryResultBean result, XWPFTable existTable) {
		XWPFTableRow row = null;
		row = existTable.getRow(0);
		if (row == null) {
			row = existTable.insertNewTableRow(existTable.getRows().size());
		}
		CTTrPr trPr = row.getCtRow().addNewTrPr();
		CTHeight ht = trPr.addNewTrHeight();
		ht.setVal(BigInteger.valueOf(360)); // 非0文本实际大小会从该值开始
		int titleCellIndex = 0;
		for (QueryTitleBean title : result.getTitles()) {
			XWPFTableCell cell = null;
			cell = row.getCell(titleCellIndex);
			if (row.getCell(titleCellIndex) == null) {
				cell = row.createCell();
			}
			CTTcPr tcpr = cell.getCTTc().addNewTcPr();
			CTVerticalJc va = tcpr.addNewVAlign();
			va.setVal(STVerticalJc.CENTER);
			CTShd ctshd = tcpr.addNewShd();
			ctshd.setColor("auto");
			ctshd.setVal(STShd.CLEAR);
			ctshd.setFill("8DB4E3");
			XWPFParagraph para = cell.getParagraphs().get(0);
			XWPFRun rh = para.createRun();
			rh.setBold(true);
			para.setAlignment(ParagraphAlignment.CENTER);
			if (ValidationUtil.isNotEmpty(title.getDefaultDispName())) {
				rh.setText(title.getDefaultDispName());
			} else {
				rh.setText(title.getName());
			}
			titleCellIndex++;
		}
	}

	/**
	 * Each value map is appended as a new last row, since no row exists at the index equal to the
	 * row count, with one cell per title in title order.
	 */
	private void generateValueRow(QueryResultBean result, XWPFTable existTable) {
		for (int i = 1; i <= result.getValues().size(); i++) {
			XWPFTableRow valueRow = null;
			valueRow = existTable.getRow(existTable.getRows().size());
			if (valueRow == null) {
				valueRow = existTable.insertNewTableRow(existTable.getRows().size());
			}
			int cellCount = 0;
			for (QueryTitleBean title : result.getTitles()) {
				XWPFTableCell cell = null;
				cell = valueRow.getCell(cellCount);
				if (valueRow.getCell(cellCount) == null) {
					cell = valueRow.createCell();
				}
				try {
					// With column aggregation enabled, the last value row (i equal to the value
					// count) is shaded D9D9D9 and its text is added as a new run.
					if ((1 == result.getQueryStructure().getEnableColAggregate() && ValidationUtil.isNotEmpty(result.getQueryStructure().getColAggregateType()) && i == result.getValues().size())) {
						CTTcPr tcpr = cell.getCTTc().addNewTcPr();
						CTVerticalJc va = tcpr.addNewVAlign();
						va.setVal(STVerticalJc.CENTER);
						CTShd ctshd = tcpr.addNewShd();
						ctshd.setColor("auto");
						ctshd.setVal(STShd.CLEAR);
						ctshd.setFill("D9D9D9");
						XWPFParagraph para = cell.getParagraphs().get(0);
						XWPFRun rh = para.createRun();
						rh.setText(result.getValues().get(i - 1).get(title.getOriginalIndentifierKey()).getValue().toString());
					} else {
						CTTcPr tcpr = cell.getCTTc().addNewTcPr();
						CTVerticalJc va = tcpr.addNewVAlign();
						va.setVal(STVerticalJc.CENTER);
						CTShd ctshd = tcpr.addNewShd();
						ctshd.setColor("auto");
						ctshd.setVal(STShd.CLEAR);
						ctshd.setFill("D9D9D9");
						// Other rows are striped by i: the first value row (i=1) gets EDF2F8, the
						// second D3DFEE, and so on.
						if (i % 2 == 0) {
							ctshd.setFill("D3DFEE");
						} else {
							ctshd.setFill("EDF2F8");
						}
						cell.setText(result.getValues().get(i - 1).get(title.getOriginalIndentifierKey()).getValue().toString());
					}
				} catch (Exception e) {
					cell.setText("");
				}
				cellCount++;
			}
		}
	}
}
