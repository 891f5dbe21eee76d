/*
 * Builds an in-memory HSSF workbook with one sheet for each layout of the report template. For
 * each layout, the layout description is parsed into a query structure and filled from the
 * database through the template service. The matching query processor then runs, and the data-list
 * formatter is applied to the result. Each sheet gets a header row of titles and then one row per
 * value map. A failure in parsing, filling or processing aborts the whole workbook with a report
 * exception, and the path argument is not read.
 */
package com.ixvavex.report.service.impl.reportgenerate;

import com.ixvavex.report.QueryInfoType;
import com.ixvavex.report.docgenerate.DocGenerate;
import com.ixvavex.report.engine.QueryInfoProcessor;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.QueryValueBean;
import com.ixvavex.report.exception.PaddingQueryInfoException;
import com.ixvavex.report.exception.ResolveException;
import com.ixvavex.report.formater.FormaterBuilder;
import com.ixvavex.report.formater.FormaterType;
import com.ixvavex.report.mapping.TmReportLayout;
import com.ixvavex.report.mapping.TmReportTemplate;
import com.ixvavex.report.service.IReportTemplateService;
import com.ixvavex.report.service.impl.ServiceFactory;
import com.ixvavex.report.utils.ReportUtil;
import com.ixvavex.report.utils.ValidationUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelGnerate implements DocGenerate {
	IReportTemplateService reportTemplateService = null;
	static Logger log = Logger.getLogger(ExcelGnerate.class);
	@Override
	public Object generate(TmReportTemplate reportTemplate,String path) throws Exception {
		QueryStructureBean structure = null;
		QueryResultBean result = null;
		reportTemplateService = ServiceFactory.getInstance().getReportTemplateService();
		HSSFWorkbook wb = new HSSFWorkbook();
		// Sheet counter starting at 1 and appended to each sheet name, so layouts sharing a
		// structure name still get distinct sheets, e.g. "Sales(1)" and "Sales(2)".
		int index = 1;
		for(TmReportLayout layout : reportTemplate.getTmReportLayouts()){
			try {
				structure = ReportUtil.analysisQueryKey(layout.getDescription());
			} catch (Exception e) {
				log.error(e.getMessage(),e);
				throw new ResolveException();
			}
			try {
				reportTemplateService.paddingStructureFromDB(structure,null,null);
			} catch (Exception e) {
				log.error(e.getMessage(),e);
				throw new PaddingQueryInfoException("获得报表引用的数据异常,可能数据行被删除或者改变.");
			}
			try {
				result = QueryInfoProcessor.getQueryInfoProcessor(QueryInfoType.getQueryInfoType(structure.getQueryInfoType())).process(structure);
			} catch (Exception e) {
				throw new ResolveException("获得报表引用的数据异常,可能数据项被删除或者改变.");
			}
			// The formatter receives the query result and the template under these two keys, and
			// the sheet is built from result only after it has run.
			Map parameterMap = new HashMap();
			parameterMap.put("queryResult",result);
			parameterMap.put("reportTemplate", reportTemplate);
			FormaterBuilder.getFormater(FormaterType.DATALIST.getValue()).formartResult(parameterMap);
			String sheetName = "";
			// Names of 25 characters or more are cut to their first 24, so a 30-character name
			// plus "(1)" gives a 27-character sheet name, within the 31-character limit Excel
			// sets.
			if(result.getQueryStructure().getName().length()<25){
				sheetName = result.getQueryStructure().getName();
			}else {
				sheetName = result.getQueryStructure().getName().substring(0,24);
			}
			HSSFSheet sheet = wb.createSheet(sheetName+"(" + index + ")");
			HSSFRow headerRow = sheet.createRow(0);
			for(QueryTitleBean title : result.getTitles()){
	            int cellNumber = 0;  
	            // getLastCellNum is -1 on a row with no cells and otherwise one past the last
	            // cell, so successive titles land in columns 0, 1, 2 and onwards.
	            if (headerRow.getLastCellNum() != -1) {  
	                cellNumber = headerRow.getLastCellNum();  
	            }
	            HSSFCell cell = headerRow.createCell(cellNumber); 
	            if (ValidationUtil.isNotEmpty(title.getDefaultDispName())) {
	            	cell.setCellValue(title.getDefaultDispName());
				} else {
					cell.setCellValue(title.getName());
				}
			}
			int valueRowIndex = 1;
			// i runs from 1 to the value count, so values.get(i-1) visits each value map in order,
			// while valueRowIndex writes them from row 1 downwards, just under the header.
			for(int i=1;i<=result.getValues().size();i++){
				System.out.println(sheet.getLastRowNum());
				HSSFRow valueRow = sheet.createRow(valueRowIndex);
				// Value cells follow result.getTitles(), as the header does.
				for(QueryTitleBean title : result.getTitles()){
	                int cellNumber = 0;  
	                if (valueRow.getLastCellNum() != -1) {  
	                    cellNumber = valueRow.getLastCellNum();  
	                }
	                HSSFCell valueCell = valueRow.createCell(cellNumber);  
	                // A missing key, bean or value throws here, which leaves this one cell empty
	                // instead of failing the sheet.
	                try{
	                	valueCell.setCellValue(result.getValues().get(i-1).get(title.getOriginalIndentifierKey()).getValue().toString());
	                }catch(Exception e){
	                	valueCell.setCellValue("");
	                }
	            }
				valueRowIndex++;
			}
			index++;
		}
		return wb;
	}

}
