/*
 * Builds JFreeChart pie, bar and time-series charts and report forms for test runs, from execution
 * logs read through the DAOs and services that the fields hold. The main reports walk the log rows
 * once, sorting each row by type (case or component) and by state code into counters. Those
 * counters feed the pie datasets, the success and coverage rates on a LogReportForm, and
 * per-status ChartReportForm lists. The requirement figures come from separate DAO calls. Callers
 * get a positional List whose order they must keep: the three charts, then the form, and in the
 * detailed variants the error-case list. getReportRunInfo does the same for a single run log and
 * fills a ReportRunForm, adding case and requirement detail rows from JSON that McmReportService
 * returns.
 */
package com.ixvavex.manualtest.service.impl;

import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.dao.module.RunLogInfo;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.form.ChartReportForm;
import com.ixvavex.manualtest.form.LogReportForm;
import com.ixvavex.manualtest.form.ReportRunForm;
import com.ixvavex.manualtest.service.inter.JfreeChartService;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.Factory.McServiceFactory;
import com.lormeria.cbod.flex.mc.dao.inter.IAllrunCaselogDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmRunLogBaseinfoDAO;
import com.lormeria.cbod.flex.mc.service.inter.AutoRunListService;
import com.lormeria.cbod.flex.service.inter.McmReportService;
import com.lormeria.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

/**
 * The four report builders that use try/catch (getPieTcCaseImage, getPieTcCaseImage2,
 * getPieTcCaseImage2ByCycle, getReportRunInfo) print the stack trace and return null on any
 * exception, so callers must check for null; the other methods let exceptions propagate.
 */
public class JfreeChartServiceImpl implements JfreeChartService {
    /**
     * Run-log DAO, fetched once per instance from the DAO factory singleton; it supplies run
     * success/fail lists, run log records and the project-wide requirement total.
     */
    IMcmRunLogBaseinfoDAO mcmRunLogBaseinfo = McDAOFactory.getInstance()
            .getMcmRunLogBaseinfoDAO();

    /**
     * Case-log DAO that supplies the per-run case and component rows, the requirement rows and
     * totals, run headers and cycle data used by the pie reports.
     */
    IAllrunCaselogDAO allRunCaseLogDao = McDAOFactory.getInstance()
            .getAllrunCaselogDAO();
    /**
     * Service used only by the two detailed pie reports to fill the requirement and case detail
     * lists.
     */
    AutoRunListService runListService=McServiceFactory.getInstance().getAutoRunListServiceimpl();

    /**
     * Builds a vertical 3D bar chart with legend and tooltips but no URLs over a freshly created
     * empty dataset, so the chart carries no bars.
     */
    public JFreeChart getBarImage(String id) {
        JFreeChart chart = ChartFactory.createBarChart3D(
                "\u7c7b\u578b", // chart
                "Category", // domain axis label
                "Value", // range axis label
                new DefaultCategoryDataset(), // data
                PlotOrientation.VERTICAL, // orientation
                true, // include legend
                true, // tooltips?
                false // URLs?
                );
        return chart;
    }
    //创建需求执行状态pie图
    public JFreeChart getPieDemImage(Integer projectId,String runId,String lang){
        // The success query takes runId as a String and the failure query takes it parsed to int,
        // so a non-numeric runId throws NumberFormatException here, which this method does not
        // catch.
        List successList=mcmRunLogBaseinfo.getSuccessDem(runId,projectId);
        List failList=mcmRunLogBaseinfo.getFailDem(Integer.parseInt(runId),projectId);
        int successdem=successList.size();
        int faildem=failList.size();
        // Each failed/successful pair with the same table name lowers the success count by one,
        // e.g. success tables A and B with failed table A give successdem 2-1=1 and faildem 1; a
        // table that appears twice in either list lowers the count once per pair.
        Iterator iter=failList.iterator();
        while(iter.hasNext()){
            McmCaseLogBaseinfo objmcmCaseLog=(McmCaseLogBaseinfo)iter.next();
            Iterator siter=successList.iterator();
            while(siter.hasNext()){
                 McmCaseLogBaseinfo ssmcmCaseLog=(McmCaseLogBaseinfo)siter.next();
                 if(objmcmCaseLog.getTableName().equals(ssmcmCaseLog.getTableName())){
                     successdem--;    //失败列表中如果存在成功列表中的表名，成功会减1
                 }
            }
        }
        // The pie has two slices, with labels looked up by TCLang in the requested language; the
        // failure count is plotted as it stands.
        DefaultPieDataset demPie = new DefaultPieDataset();
        demPie.setValue(TCLang.getString("jfreeCharService_success",lang), successdem);
        demPie.setValue(TCLang.getString("jfreeCharService_error",lang), faildem);
        JFreeChart jFreeChart = ChartFactory.createPieChart3D(          
                TCLang.getString("jfreeCharService_report",lang),                  // chart title
                demPie,                // data
                true,                   // include legend
                true,
                false );          

        return jFreeChart;
    }
    
    //创建需求执行状态pie图
    public JFreeChart getPieDemImage(int successDem,int failDem,String lang){
       
        // Same chart as the overload above, but drawn from counts the caller has already computed,
        // with no DAO access.
        DefaultPieDataset demPie = new DefaultPieDataset();
        demPie.setValue(TCLang.getString("jfreeCharService_success",lang), successDem);
        demPie.setValue(TCLang.getString("jfreeCharService_error",lang), failDem);
        JFreeChart jFreeChart = ChartFactory.createPieChart3D(          
                TCLang.getString("jfreeCharService_report",lang),                  // chart title
                demPie,                // data
                true,                   // include legend
                true,
                false );          

        return jFreeChart;
    }
    public JFreeChart  getPieCaseImage(String id,String lang){   
        // The id is parsed as an int (non-numeric input throws NumberFormatException), and the
        // slices come straight from the run log's stored success and failure counts; the
        // not-executed count is not plotted.
        McmRunLogBaseinfo objMcmRunLog = mcmRunLogBaseinfo.findById(Integer.parseInt(id),0);
        DefaultPieDataset casePie = new DefaultPieDataset();
        casePie.setValue(TCLang.getString("jfreeCharService_success",lang), objMcmRunLog.getRunSuccessNum());
        casePie.setValue(TCLang.getString("jfreeCharService_error",lang), objMcmRunLog.getRunFailNum());
        JFreeChart jFreeChart = ChartFactory.createPieChart3D(                  
                TCLang.getString("jfreeCharService_case_state",lang),                   // chart title
                casePie,                // data
                true,                   // include legend
                true,
                false );          

        return jFreeChart;
    }
    //创建组件、用例、需求执行状态pie图
    public List getPieTcCaseImage(Integer projectId,String runName,String lang){   
        // The form collects counts, rates and run header fields as the method goes and is returned
        // as the last element of the list.
        LogReportForm objLogReportForm=new LogReportForm();
        try{
             // Loads every case and component log row for the named run in one query; the rows are
             // counted below by type and state.
             List list=allRunCaseLogDao.getCaseLogByProArunName(projectId, -1, runName,-1);
             Iterator iter=(Iterator)list.iterator();
             DefaultPieDataset comPie = new DefaultPieDataset();
             DefaultPieDataset casePie = new DefaultPieDataset();
             DefaultPieDataset demPie = new DefaultPieDataset();
             int casesuccess=0;
             int casefail=0;
             int casecheckfail=0;
             int caseread=0;
             int comsuccess=0;
             int comfail=0;
             int comcheckfail=0;
             int comread=0;

             //统计组件执行数据与用例执行数据
             while(iter.hasNext()){
                       AllrunCaselog objMcmRunLog=(AllrunCaselog)iter.next();
                       // State codes map to counters: "2" success, "3" failure, "4" check failure,
                       // and any other value counts as not run; toString() is called on type and
                       // state, so a null in either throws and the whole method returns null.
                       if(objMcmRunLog.getType().toString().equals("0")){      //0:用例数据  2:组件数据
                           if(objMcmRunLog.getState().toString().equals("2")){
                               casesuccess++;
                           }else if(objMcmRunLog.getState().toString().equals("3")){
                               casefail++;
                           }else if(objMcmRunLog.getState().toString().equals("4")){
                               casecheckfail++;
                           }else{
                               caseread++;
                           }
                       }
                       // Component rows (type "2") use the same state mapping; a row whose type is
                       // neither "0" nor "2" adds to no counter.
                       if(objMcmRunLog.getType().toString().equals("2")){      //0:用例数据  2:组件数据
                           if(objMcmRunLog.getState().toString().equals("2")){
                               comsuccess++;
                           }else if(objMcmRunLog.getState().toString().equals("3")){
                               comfail++;
                           }else if(objMcmRunLog.getState().toString().equals("4")){
                               comcheckfail++;
                           }else{
                               comread++;
                           }
                       }
                      
             }
             // The component pie has three slices; component check failures are kept on the form
             // and in the totals but get no slice.
             comPie.setValue(TCLang.getString("jfreeCharService_success",lang), comsuccess);
             comPie.setValue(TCLang.getString("jfreeCharService_error",lang), comfail);
             comPie.setValue(TCLang.getString("jfreeCharService_notRun",lang), comread);
             // The case pie has four slices, adding check failures under the "invalid" label.
             casePie.setValue(TCLang.getString("jfreeCharService_success",lang), casesuccess);
             casePie.setValue(TCLang.getString("jfreeCharService_error",lang), casefail);
             casePie.setValue(TCLang.getString("jfreeCharService_notRun",lang), caseread);
             casePie.setValue(TCLang.getString("jfreeCharService_invalid",lang), casecheckfail);
             
             objLogReportForm.setComFail(comfail);
             objLogReportForm.setComCheckFail(comcheckfail);
             objLogReportForm.setComSuccess(comsuccess);
             objLogReportForm.setComRead(comread);
             // The rate is success over all four component counters times 100, e.g. 6 successes
             // out of 8 rows gives 75.0; the denominator includes check failures.
             objLogReportForm.setComSuccessRate(new Double(  Double.valueOf(comsuccess) / Double.valueOf(comfail+comcheckfail+comsuccess+comread) * 100));       
             objLogReportForm.setCaseFail(casefail);
             objLogReportForm.setCaseCheckFail(casecheckfail);
             objLogReportForm.setCaseSuccess(casesuccess);
             objLogReportForm.setCaseRead(caseread);
             objLogReportForm.setCaseSuccessRate(new Double(  Double.valueOf(casesuccess) / Double.valueOf(casefail+casecheckfail+casesuccess+caseread) * 100 ));

             //统计需求执行数据
             int demsuccess=0;
             int demfail=0;
             int demcheckfail=0;
             int demread=0;

             // Requirement-level rows for the run; each is counted by the same state codes, and
             // success, failure and check-failure rows are also kept so their requirement ids can
             // be compared below.
             List logList=allRunCaseLogDao.getLogDemTotal(projectId,runName);
             ArrayList<AllrunCaselog> sarray=new ArrayList<AllrunCaselog>();
             ArrayList<AllrunCaselog> farray=new ArrayList<AllrunCaselog>();
             ArrayList<AllrunCaselog> carray=new ArrayList<AllrunCaselog>();
             for(int i=0;i<logList.size();i++){
            	 AllrunCaselog objAllRunLog=(AllrunCaselog)logList.get(i);
                 if(objAllRunLog.getState().toString().equals("2")){
                	 sarray.add(objAllRunLog);
                     demsuccess++;
                 }else if(objAllRunLog.getState().toString().equals("3")){
                	 farray.add(objAllRunLog);
                     demfail++;
                 }else if(objAllRunLog.getState().toString().equals("4")){
                	 carray.add(objAllRunLog);
                     demcheckfail++;
                 }else{
                     demread++;
                 }
             }

            //如果一个需求ID中既有成功用例又有失败的要减去成功的，保证数据的准确性
             for(int i=0;i<sarray.size();i++){
            	 // Example: success rows for requirements 5 and 6 and one failure row for
            	 // requirement 5 give demsuccess 2-1=1 and demfail 1; each matching failure or
            	 // check-failure row subtracts one, so two failures on requirement 5 would
            	 // subtract two.
            	 String srq= sarray.get(i).getRqid().toString();
            	 for(int k=0;k<farray.size();k++){
            		 if(srq.equals(farray.get(k).getRqid().toString())){
            			 demsuccess=demsuccess-1;
            		 }
            	 }
            	 for(int k=0;k<carray.size();k++){
            		 if(srq.equals(carray.get(k).getRqid().toString())){
            			 demsuccess=demsuccess-1;
            		 }
            	 }
             }
             // The requirement pie uses the adjusted success count next to the raw failure,
             // not-run and check-failure counts.
             demPie.setValue(TCLang.getString("jfreeCharService_success",lang), demsuccess);
             demPie.setValue(TCLang.getString("jfreeCharService_error",lang), demfail);
             demPie.setValue(TCLang.getString("jfreeCharService_notRun",lang), demread);
             demPie.setValue(TCLang.getString("jfreeCharService_invalid",lang), demcheckfail);
             objLogReportForm.setDemFail(demfail);
             objLogReportForm.setDemCheckFail(demcheckfail);
             objLogReportForm.setDemSuccess(demsuccess);
             objLogReportForm.setDemRead(demread);
             // Coverage is the run's requirement count over the project's requirement count times
             // 100, e.g. 30 of 120 gives 25.0; both totals are fetched again from the DAOs on the
             // lines below.
             objLogReportForm.setDemfugaiRate(new Double( Double.valueOf(allRunCaseLogDao.getDemTotal(projectId,runName)) / Double.valueOf(mcmRunLogBaseinfo.getDemTotal(projectId)) * 100));
             // The requirement success rate divides the adjusted success count by the run's
             // requirement total, not by the sum of the four requirement counters.
             objLogReportForm.setDemSuccessRate(new Double( Double.valueOf(demsuccess)/ Double.valueOf(allRunCaseLogDao.getDemTotal(projectId,runName)) * 100 ));
             // The run header (set name, run name, start, finish, runner) comes from the Allrun
             // record looked up by the same project and run name.
             Allrun allrun=allRunCaseLogDao.getAllRunByRuName(projectId,runName);
             objLogReportForm.setPlanName(allrun.getSetname());
             objLogReportForm.setRunName(allrun.getRunname());
             objLogReportForm.setStartTime(allrun.getStart());
             objLogReportForm.setEndTime(allrun.getFinish());
             objLogReportForm.setRunUserName(allrun.getRunner());
             // The case and component totals stored on the form are the same four-counter sums
             // used as rate denominators above.
             objLogReportForm.setDembycasetotal(casefail+casecheckfail+casesuccess+caseread);
             objLogReportForm.setDembycomtotal(comfail+comcheckfail+comsuccess+comread);
             objLogReportForm.setDembyProjecttotal(mcmRunLogBaseinfo.getDemTotal(projectId));
             objLogReportForm.setDembyRuntotal(allRunCaseLogDao.getDemTotal(projectId,runName));

             // Each pie is a 3D chart with legend and tooltips and no URLs; the slices appear in
             // the order their setValue calls ran.
             JFreeChart comChart = ChartFactory.createPieChart3D(TCLang.getString("jfreeCharService_component_state",lang),comPie,true,true,false);
             
             JFreeChart caseChart = ChartFactory.createPieChart3D(TCLang.getString("jfreeCharService_case_state",lang),casePie,true,true,false);;   

             JFreeChart demChart = ChartFactory.createPieChart3D(TCLang.getString("jfreeCharService_req_state",lang),demPie,true,true,false);
                  
                       
             // Callers read the result by position: component chart, case chart, requirement
             // chart, then the LogReportForm.
             ArrayList pieList=new ArrayList();
             pieList.add(comChart);
             pieList.add(caseChart);
             pieList.add(demChart);
             pieList.add(objLogReportForm);
             return pieList;
        }
        catch(Exception ex){
            // Any exception from the DAOs, the parsing or the chart building ends here, and the
            // method returns null instead of a partial list.
            ex.printStackTrace();
            return null;
        }
        
    }
    
  //创建组件、用例、需求执行状态pie图及明细
    public List<Object> getPieTcCaseImage2(Integer projectid,String runName,String lang){   
        // Like getPieTcCaseImage, but it also records every case that did not succeed, counts
        // requirements through DAO helpers, builds per-status ChartReportForm lists with rates,
        // attaches detail lists, and returns five elements.
        LogReportForm objLogReportForm=new LogReportForm();
        List<Object> pieList=new ArrayList<Object>();
        try{
             // A separate DAO query from the one in getPieTcCaseImage; the same rows are later
             // passed to getDemRunData, so this list is read twice.
             List list=allRunCaseLogDao.getCaseLogByProArunName2(projectid, runName);
             // Each entry is a two-element array of the case's class and a localized status text;
             // a case in any state other than "2" adds one entry.
             List<String[]> runErrorCaseList = new ArrayList<String[]>();
             Iterator iter=(Iterator)list.iterator();
             DefaultPieDataset comPie = new DefaultPieDataset();
             DefaultPieDataset casePie = new DefaultPieDataset();
             DefaultPieDataset demPie = new DefaultPieDataset();
             int casesuccess=0;
             int casefail=0;
             int casecheckfail=0;
             int caseread=0;
             int comsuccess=0;
             int comfail=0;
             int comcheckfail=0;
             int comread=0;
             // The table name of every case row is collected whatever its state, duplicates
             // included, and passed to getDemTotal2 to find the requirements involved.
             Vector<String> tables = new Vector<String>();
             //统计组件执行数据与用例执行数据
             while(iter.hasNext()){
                       AllrunCaselog objMcmRunLog=(AllrunCaselog)iter.next();
                       if(objMcmRunLog.getType().toString().equals("0")){      //0:用例数据  2:组件数据
                           if(objMcmRunLog.getState().toString().equals("2")){
                               casesuccess++;
                           }else if(objMcmRunLog.getState().toString().equals("3")){
                               casefail++;
                               // Run failures (state "3") carry the run-error text, check failures
                               // (state "4") the invalid-error text, and all other non-success
                               // states the not-run text.
                               runErrorCaseList.add(new String[]{objMcmRunLog.getCaseClazz(),TCLang.getString("jfreeCharService_run_error",lang)});
                           }else if(objMcmRunLog.getState().toString().equals("4")){
                               casecheckfail++;
                               runErrorCaseList.add(new String[]{objMcmRunLog.getCaseClazz(),TCLang.getString("jfreeCharService_invalidError",lang)});
                           }else{
                               caseread++;
                               runErrorCaseList.add(new String[]{objMcmRunLog.getCaseClazz(),TCLang.getString("jfreeCharService_notRun",lang)});
                           }
                           
                           tables.add(objMcmRunLog.getTableName());  
                       }
                       if(objMcmRunLog.getType().toString().equals("2")){      //0:用例数据  2:组件数据
                           if(objMcmRunLog.getState().toString().equals("2")){
                               comsuccess++;
                           }else if(objMcmRunLog.getState().toString().equals("3")){
                               comfail++;
                           }else if(objMcmRunLog.getState().toString().equals("4")){
                               comcheckfail++;
                           }else{
                               comread++;
                           }
                       }              
             }
             //组件表现：成功，失败，未执行
             comPie.setValue("成功", comsuccess);
             // Unlike getPieTcCaseImage, the pie and list labels here are fixed Chinese literals;
             // lang only affects the texts in runErrorCaseList.
             comPie.setValue("失败", comfail);
             comPie.setValue("未执行", comread);
             //获取用例表现：成功，失败，未执行，验证失败
             casePie.setValue("成功", casesuccess);
             casePie.setValue("失败", casefail);
             casePie.setValue("未执行", caseread);
             casePie.setValue("验证失败", casecheckfail);
             
             objLogReportForm.setComFail(comfail);
             objLogReportForm.setComCheckFail(comcheckfail);
             objLogReportForm.setComSuccess(comsuccess);
             objLogReportForm.setComRead(comread);
             objLogReportForm.setComSuccessRate(new Double(  Double.valueOf(comsuccess) / Double.valueOf(comfail+comcheckfail+comsuccess+comread) * 100));       
             objLogReportForm.setCaseFail(casefail);
             objLogReportForm.setCaseCheckFail(casecheckfail);
             objLogReportForm.setCaseSuccess(casesuccess);
             objLogReportForm.setCaseRead(caseread);
             objLogReportForm.setCaseSuccessRate(new Double(  Double.valueOf(casesuccess) / Double.valueOf(casefail+casecheckfail+casesuccess+caseread) * 100 ));

             //统计需求执行数据
             int demsuccess=0;
             int demfail=0;
             int demcheckfail=0;
             int demread=0;
             int demTotal = 0;
             // The map is keyed by an Integer per requirement, with a Vector of strings for each,
             // built from the collected table names; its size is the run's requirement total used
             // for coverage and rates.
             Map<Integer,Vector<String>> map = allRunCaseLogDao.getDemTotal2(tables, runName, projectid);
             // The returned array is read by position: index 0 success, 1 failure, 2 check
             // failure, 3 not run.
             int[] demData = allRunCaseLogDao.getDemRunData(map,list);
             
             demsuccess=demData[0];
             demfail=demData[1];
             demcheckfail=demData[2];
             demread=demData[3];
             demTotal = map.size();
             demPie.setValue("成功", demsuccess);
             demPie.setValue("失败", demfail);
             demPie.setValue("未执行", demread);
             demPie.setValue("验证失败", demcheckfail);
             objLogReportForm.setDemFail(demfail);
             objLogReportForm.setDemCheckFail(demcheckfail);
             objLogReportForm.setDemSuccess(demsuccess);
             objLogReportForm.setDemRead(demread);
             // The project total is unboxed with intValue(), so a null from the DAO throws and the
             // method returns null; a zero total sets coverage to 0 rather than dividing.
             Integer DemAlltotal = mcmRunLogBaseinfo.getDemTotal(projectid);
             if( DemAlltotal.intValue()==0)
            	 objLogReportForm.setDemfugaiRate(new Double(0));
             else
            	 objLogReportForm.setDemfugaiRate(new Double( Double.valueOf(demTotal) / DemAlltotal.doubleValue() * 100));
             
             // With no requirements in the run the success rate is set to 0.0 instead of dividing
             // by zero.
             if(demTotal>0)
            	 objLogReportForm.setDemSuccessRate(new Double( Double.valueOf(demsuccess)/Double.valueOf(demTotal) * 100 ));
             else objLogReportForm.setDemSuccessRate(0.0);
             // The lookup uses the plain run name; this must happen before runName is rewritten
             // into a condition string further down.
             Allrun allrun=allRunCaseLogDao.getAllRunByRuName(projectid, runName);
             objLogReportForm.setPlanName(allrun.getSetname());
             objLogReportForm.setRunName(allrun.getRunname());
             objLogReportForm.setStartTime(allrun.getStart());
             objLogReportForm.setEndTime(allrun.getFinish());
             objLogReportForm.setRunUserName(allrun.getRunner());
             objLogReportForm.setDembycasetotal(casefail+casecheckfail+casesuccess+caseread);
             objLogReportForm.setDembycomtotal(comfail+comcheckfail+comsuccess+comread);
             objLogReportForm.setDembyProjecttotal(DemAlltotal);
             objLogReportForm.setDembyRuntotal(demTotal);

             JFreeChart comChart = ChartFactory.createPieChart3D("组件执行状况",comPie,true,true,false);                    
             JFreeChart caseChart = ChartFactory.createPieChart3D("用例执行状况",casePie,true,true,false);
             JFreeChart demChart = ChartFactory.createPieChart3D("需求执行状况",demPie,true,true,false);                  
            //组件执行情况 
            double successrate = new Double(Double.valueOf(comsuccess) / Double.valueOf(comfail+comcheckfail+comsuccess+comread)*100);
 			// Each component rate divides its counter by the same four-counter sum, e.g. 3
 			// successes, 1 failure and 0 else give 75.0 and 25.0; the list has success, failure
 			// and not-run entries, with no check-failure entry.
 			double failrate = new Double(Double.valueOf(comfail) / Double.valueOf(comfail+comcheckfail+comsuccess+comread)*100);
 			double readrate = new Double(Double.valueOf(comread) / Double.valueOf(comfail+comcheckfail+comsuccess+comread)*100);
 			List<ChartReportForm> comList = new ArrayList<ChartReportForm>();
 			ChartReportForm reportChart = new ChartReportForm("成功", comsuccess);
 			reportChart.setRate(Util.toFormatDouble(successrate));
 			comList.add(reportChart);
 			reportChart = new ChartReportForm("失败", comfail);
 			reportChart.setRate(Util.toFormatDouble(failrate));
 			comList.add(reportChart);
 			reportChart = new ChartReportForm("未执行", comread);
 			reportChart.setRate(Util.toFormatDouble(readrate));
 			comList.add(reportChart);
 			objLogReportForm.setComList(comList);
 			//用例执行情况
 			successrate = new Double(Double.valueOf(casesuccess) / Double.valueOf(casefail+casecheckfail+casesuccess+caseread)*100);
 			// Case rates follow the same pattern over the four case counters, and the list gains a
 			// check-failure entry as the fourth element.
 			failrate = new Double(Double.valueOf(casefail) / Double.valueOf(casefail+casecheckfail+casesuccess+caseread)*100);
 			readrate = new Double(Double.valueOf(caseread) / Double.valueOf(casefail+casecheckfail+casesuccess+caseread)*100);
 			double checkfailrate = new Double(Double.valueOf(casecheckfail) / Double.valueOf(casefail+casecheckfail+casesuccess+caseread)*100);
 			List<ChartReportForm> caseList = new ArrayList<ChartReportForm>();
 			 reportChart = new ChartReportForm("成功", casesuccess);
 			reportChart.setRate(Util.toFormatDouble(successrate));
 			caseList.add(reportChart);
 			reportChart = new ChartReportForm("失败", casefail);
 			reportChart.setRate(Util.toFormatDouble(failrate));
 			caseList.add(reportChart);
 			 reportChart = new ChartReportForm("未执行", caseread);
 			reportChart.setRate(Util.toFormatDouble(readrate));
 			caseList.add(reportChart);
 			 reportChart = new ChartReportForm("验证失败", casecheckfail);
 			reportChart.setRate(Util.toFormatDouble(checkfailrate));
 			caseList.add(reportChart);
 			 objLogReportForm.setCaseList(caseList);
 			//需求执行情况
 			if(demTotal == 0){
 				// With no requirements, all four requirement rates are set to 0.0 so the list
 				// below still holds four entries with zero rates.
 				successrate = 0.0;
 				failrate = 0.0;
 				readrate = 0.0;
 				checkfailrate = 0.0;
 			}else{
	 			successrate = new Double(Double.valueOf(demsuccess) / Double.valueOf(demTotal)*100);
	 			failrate = new Double(Double.valueOf(demfail) / Double.valueOf(demTotal)*100);
	 			readrate = new Double(Double.valueOf(demread) / Double.valueOf(demTotal)*100);
	 			checkfailrate = new Double(Double.valueOf(demcheckfail) / Double.valueOf(demTotal)*100);
 			}
 			// The requirement list keeps the order success, failure, not run, check failure, which
 			// differs from the order of the requirement pie's slices.
 			List<ChartReportForm> reqList = new ArrayList<ChartReportForm>();
 			 reportChart = new ChartReportForm("成功", demsuccess);
 			reportChart.setRate(Util.toFormatDouble(successrate));
 			reqList.add(reportChart);
 			 reportChart = new ChartReportForm("失败", demfail);
 			reportChart.setRate(Util.toFormatDouble(failrate));
 			reqList.add(reportChart);
 			 reportChart = new ChartReportForm("未执行", demread);
 			reportChart.setRate(Util.toFormatDouble(readrate));
 			reqList.add(reportChart);
 			 reportChart = new ChartReportForm("验证失败", demcheckfail);
 			reportChart.setRate(Util.toFormatDouble(checkfailrate));
 			reqList.add(reportChart);
 			objLogReportForm.setReqList(reqList);
 			
 			//设置需求详细列表以及用例表详细列表
 			runName = "runname='"+String.valueOf(runName).replace("'", "''")+"'";
 			// Both detail lists are fetched with the condition string built above, not with the
 			// plain run name.
 			objLogReportForm.setReqDetailList(runListService.getRunReqDetail(projectid,runName));
 			objLogReportForm.setCaseDetailList(runListService.getRunCaseDetail(projectid,runName));
 			
             // Result order: component chart, case chart, requirement chart, LogReportForm, then
             // the list of cases that did not succeed.
             pieList.add(comChart);
             pieList.add(caseChart);
             pieList.add(demChart);
             pieList.add(objLogReportForm);
             pieList.add(runErrorCaseList);
             return pieList;
        }
        catch(Exception ex){
            // As in getPieTcCaseImage, a failure anywhere returns null, even after some of the
            // form has been filled.
            ex.printStackTrace();
            return null;
        }
        
    }
    //按测试周期创建组件、用例、需求执行状态pie图及明细
    public List<Object> getPieTcCaseImage2ByCycle(Integer projectid,Integer cycleId,String lang){   
        // Same report as getPieTcCaseImage2, but scoped to a test cycle: the run condition comes
        // from the cycle, and the header shows cycle name, cycle dates and the combined runners of
        // the cycle's runs.
        LogReportForm objLogReportForm=new LogReportForm();
        List<Object> pieList=new ArrayList<Object>();
        try{
        	 // The DAO returns one string for all of the cycle's runs; it is used as is for the
        	 // queries and split apart further down to find the runners.
        	 String runName = allRunCaseLogDao.getRunNameByCycle(projectid, cycleId);
             // Cycle-specific query for the case and component rows; the list is also reused by
             // getDemRunData below.
             List list=allRunCaseLogDao.getCaseLogByProArunNameByCycle(projectid, runName);
             List<String[]> runErrorCaseList = new ArrayList<String[]>();
             Iterator iter=(Iterator)list.iterator();
             DefaultPieDataset comPie = new DefaultPieDataset();
             DefaultPieDataset casePie = new DefaultPieDataset();
             DefaultPieDataset demPie = new DefaultPieDataset();
             int casesuccess=0;
             int casefail=0;
             int casecheckfail=0;
             int caseread=0;
             int comsuccess=0;
             int comfail=0;
             int comcheckfail=0;
             int comread=0;
             Vector<String> tables = new Vector<String>();
             //统计组件执行数据与用例执行数据
             while(iter.hasNext()){
                       AllrunCaselog objMcmRunLog=(AllrunCaselog)iter.next();
                       if(objMcmRunLog.getType().toString().equals("0")){      //0:用例数据  2:组件数据
                           if(objMcmRunLog.getState().toString().equals("2")){
                               casesuccess++;
                           }else if(objMcmRunLog.getState().toString().equals("3")){
                               casefail++;
                               runErrorCaseList.add(new String[]{objMcmRunLog.getCaseClazz(),TCLang.getString("jfreeCharService_run_error",lang)});
                           }else if(objMcmRunLog.getState().toString().equals("4")){
                               casecheckfail++;
                               runErrorCaseList.add(new String[]{objMcmRunLog.getCaseClazz(),TCLang.getString("jfreeCharService_invalidError",lang)});
                           }else{
                               caseread++;
                               runErrorCaseList.add(new String[]{objMcmRunLog.getCaseClazz(),TCLang.getString("jfreeCharService_notRun",lang)});
                           }
                           
                           tables.add(objMcmRunLog.getTableName());  
                       }
                       if(objMcmRunLog.getType().toString().equals("2")){      //0:用例数据  2:组件数据
                           if(objMcmRunLog.getState().toString().equals("2")){
                               comsuccess++;
                           }else if(objMcmRunLog.getState().toString().equals("3")){
                               comfail++;
                           }else if(objMcmRunLog.getState().toString().equals("4")){
                               comcheckfail++;
                           }else{
                               comread++;
                           }
                       }              
             }
             //组件表现：成功，失败，未执行
             comPie.setValue("成功", comsuccess);
             comPie.setValue("失败", comfail);
             comPie.setValue("未执行", comread);
             //获取用例表现：成功，失败，未执行，验证失败
             casePie.setValue("成功", casesuccess);
             casePie.setValue("失败", casefail);
             casePie.setValue("未执行", caseread);
             casePie.setValue("验证失败", casecheckfail);
             
             objLogReportForm.setComFail(comfail);
             objLogReportForm.setComCheckFail(comcheckfail);
             objLogReportForm.setComSuccess(comsuccess);
             objLogReportForm.setComRead(comread);
             objLogReportForm.setComSuccessRate(new Double(  Double.valueOf(comsuccess) / Double.valueOf(comfail+comcheckfail+comsuccess+comread) * 100));       
             objLogReportForm.setCaseFail(casefail);
             objLogReportForm.setCaseCheckFail(casecheckfail);
             objLogReportForm.setCaseSuccess(casesuccess);
             objLogReportForm.setCaseRead(caseread);
             objLogReportForm.setCaseSuccessRate(new Double(  Double.valueOf(casesuccess) / Double.valueOf(casefail+casecheckfail+casesuccess+caseread) * 100 ));

             //统计需求执行数据
             int demsuccess=0;
             int demfail=0;
             int demcheckfail=0;
             int demread=0;
             int demTotal= 0;
             // Cycle variant of the requirement lookup, fed with the table names collected from
             // this cycle's case rows.
             Map<Integer,Vector<String>> map = allRunCaseLogDao.getDemTotal2ByCycle(tables, runName, projectid);
             int[] demData = allRunCaseLogDao.getDemRunData(map,list);
             
             demsuccess=demData[0];
             demfail=demData[1];
             demcheckfail=demData[2];
             demread=demData[3];
             demTotal = map.size();
             
             demPie.setValue("成功", demsuccess);
             demPie.setValue("失败", demfail);
             demPie.setValue("未执行", demread);
             demPie.setValue("验证失败", demcheckfail);
             objLogReportForm.setDemFail(demfail);
             objLogReportForm.setDemCheckFail(demcheckfail);
             objLogReportForm.setDemSuccess(demsuccess);
             objLogReportForm.setDemRead(demread);
             Integer DemAlltotal = mcmRunLogBaseinfo.getDemTotal(projectid);
             if( DemAlltotal.intValue()==0)
            	 objLogReportForm.setDemfugaiRate(new Double(0));
             else
            	 objLogReportForm.setDemfugaiRate(new Double( Double.valueOf(demTotal) / DemAlltotal.doubleValue() * 100));
             
             if(demTotal>0)
            	 objLogReportForm.setDemSuccessRate(new Double( Double.valueOf(demsuccess)/Double.valueOf(demTotal) * 100 ));
             else objLogReportForm.setDemSuccessRate(0.0);
             
             // Both plan name and run name on the form are set to the cycle's name.
             TestPlanCycle cycle=allRunCaseLogDao.getPlanCycle(projectid, cycleId);
             objLogReportForm.setPlanName(cycle.getName());
             objLogReportForm.setRunName(cycle.getName());
             // Start and end times come from the cycle's dates formatted by StringUtil, not from
             // any run record.
             objLogReportForm.setEndTime(StringUtil.getFormatShortDate(cycle.getEndDateValue()));
             objLogReportForm.setStartTime(StringUtil.getFormatShortDate(cycle.getStartDateValue()));
             // The runners of the cycle's runs (runName holds runname='<runtimetable>' or ...)
             StringBuilder runners = new StringBuilder();
             // Example: "runname='r1' or runname='r2'" splits into two pieces, and each is reduced
             // to r1 and r2 before the run lookup.
             for (String one : runName.split(" or ")) {
                 // The regex keeps only the text between runname=' and the final quote; a piece
                 // that does not match that shape is passed on unchanged.
                 Allrun run = allRunCaseLogDao.getAllRunByRuName(projectid, one.replaceAll("^runname='(.*)'$", "$1"));
                 // Runs that are not found or have no runner are skipped, and a runner is appended
                 // only if its name does not already occur in the text, so runners A, B, A give
                 // "A,B".
                 if (run != null && run.getRunner() != null && runners.indexOf(run.getRunner()) < 0) runners.append(runners.length() > 0 ? "," : "").append(run.getRunner());
             }
             objLogReportForm.setRunUserName(runners.toString());
             objLogReportForm.setDembycasetotal(casefail+casecheckfail+casesuccess+caseread);
             objLogReportForm.setDembycomtotal(comfail+comcheckfail+comsuccess+comread);
             objLogReportForm.setDembyProjecttotal(DemAlltotal);
             objLogReportForm.setDembyRuntotal(demTotal);

             JFreeChart comChart = ChartFactory.createPieChart3D("组件执行状况",comPie,true,true,false);                    
             JFreeChart caseChart = ChartFactory.createPieChart3D("用例执行状况",casePie,true,true,false);
             JFreeChart demChart = ChartFactory.createPieChart3D("需求执行状况",demPie,true,true,false);                  
            //组件执行情况 
            double successrate = new Double(Double.valueOf(comsuccess) / Double.valueOf(comfail+comcheckfail+comsuccess+comread)*100);
 			double failrate = new Double(Double.valueOf(comfail) / Double.valueOf(comfail+comcheckfail+comsuccess+comread)*100);
 			double readrate = new Double(Double.valueOf(comread) / Double.valueOf(comfail+comcheckfail+comsuccess+comread)*100);
 			List<ChartReportForm> comList = new ArrayList<ChartReportForm>();
 			ChartReportForm reportChart = new ChartReportForm("成功", comsuccess);
 			reportChart.setRate(Util.toFormatDouble(successrate));
 			comList.add(reportChart);
 			reportChart = new ChartReportForm("失败", comfail);
 			reportChart.setRate(Util.toFormatDouble(failrate));
 			comList.add(reportChart);
 			reportChart = new ChartReportForm("未执行", comread);
 			reportChart.setRate(Util.toFormatDouble(readrate));
 			comList.add(reportChart);
 			objLogReportForm.setComList(comList);
 			//用例执行情况
 			successrate = new Double(Double.valueOf(casesuccess) / Double.valueOf(casefail+casecheckfail+casesuccess+caseread)*100);
 			failrate = new Double(Double.valueOf(casefail) / Double.valueOf(casefail+casecheckfail+casesuccess+caseread)*100);
 			readrate = new Double(Double.valueOf(caseread) / Double.valueOf(casefail+casecheckfail+casesuccess+caseread)*100);
 			double checkfailrate = new Double(Double.valueOf(casecheckfail) / Double.valueOf(casefail+casecheckfail+casesuccess+caseread)*100);
 			List<ChartReportForm> caseList = new ArrayList<ChartReportForm>();
 			 reportChart = new ChartReportForm("成功", casesuccess);
 			reportChart.setRate(Util.toFormatDouble(successrate));
 			caseList.add(reportChart);
 			reportChart = new ChartReportForm("失败", casefail);
 			reportChart.setRate(Util.toFormatDouble(failrate));
 			caseList.add(reportChart);
 			 reportChart = new ChartReportForm("未执行", caseread);
 			reportChart.setRate(Util.toFormatDouble(readrate));
 			caseList.add(reportChart);
 			 reportChart = new ChartReportForm("验证失败", casecheckfail);
 			reportChart.setRate(Util.toFormatDouble(checkfailrate));
 			caseList.add(reportChart);
 			 objLogReportForm.setCaseList(caseList);
 			//需求执行情况
 			if(demTotal == 0){
 				successrate = 0.0;
 				failrate = 0.0;
 				readrate = 0.0;
 				checkfailrate = 0.0;
 			}else{
	 			successrate = new Double(Double.valueOf(demsuccess) / Double.valueOf(demTotal)*100);
	 			failrate = new Double(Double.valueOf(demfail) / Double.valueOf(demTotal)*100);
	 			readrate = new Double(Double.valueOf(demread) / Double.valueOf(demTotal)*100);
	 			checkfailrate = new Double(Double.valueOf(demcheckfail) / Double.valueOf(demTotal)*100);
 			}
 			List<ChartReportForm> reqList = new ArrayList<ChartReportForm>();
 			 reportChart = new ChartReportForm("成功", demsuccess);
 			reportChart.setRate(Util.toFormatDouble(successrate));
 			reqList.add(reportChart);
 			 reportChart = new ChartReportForm("失败", demfail);
 			reportChart.setRate(Util.toFormatDouble(failrate));
 			reqList.add(reportChart);
 			 reportChart = new ChartReportForm("未执行", demread);
 			reportChart.setRate(Util.toFormatDouble(readrate));
 			reqList.add(reportChart);
 			 reportChart = new ChartReportForm("验证失败", demcheckfail);
 			reportChart.setRate(Util.toFormatDouble(checkfailrate));
 			reqList.add(reportChart);
 			objLogReportForm.setReqList(reqList);
 			
 			// 设置需求详细列表以及用例表详细列表
 			objLogReportForm.setReqDetailList(runListService.getRunReqDetail(projectid, runName));
 			objLogReportForm.setCaseDetailList(runListService.getRunCaseDetail(projectid, runName));
 			
             // The result has the same five-element order as getPieTcCaseImage2.
             pieList.add(comChart);
             pieList.add(caseChart);
             pieList.add(demChart);
             pieList.add(objLogReportForm);
             pieList.add(runErrorCaseList);
             return pieList;
        }
        catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
        
    }
    
    /**
     * Builds a time series of 100 consecutive days, each with a value from Math.random()*100, so
     * in the range 0 to under 100; the values change on every call.
     */
    public JFreeChart getTimeSeries(String id) {
        TimeSeries series = new TimeSeries("Random Data");

        Day current = new Day(1, 1, 2009);
        for (int i = 0; i < 100; i++) {
            series.add(current, Math.random() * 100);
            current = (Day) current.next();
        }

        // The single series is wrapped in a collection because the time-series chart takes an
        // XYDataset.
        XYDataset data = new TimeSeriesCollection(series);
        JFreeChart chart = ChartFactory.createTimeSeriesChart(
                "\u7ebf\u6761\u037c", // title
                "Date", // x-axis label
                "Rate", // y-axis label
                data, // data
                true, // create legend?
                true, // generate tooltips?
                false // generate URLs?
                );
        return chart;
    }


    /**
     * Builds a ReportRunForm for one run log: case counts and rates from the stored run counters,
     * requirement counts from the requirement-to-case map, version and cycle names, and detail
     * rows from McmReportService JSON.
     */
    public ReportRunForm getReportRunInfo(Integer runId,Integer projectId){  //获取RunInfo
        try{ 
            // Each key of the map stands for one requirement covered by the run; its size is the
            // run's requirement total throughout this method.
            Map reqCaseMap=mcmRunLogBaseinfo.getCaseByReq(runId,projectId);
            List failList=mcmRunLogBaseinfo.getFailDem(runId,projectId);
            // The overload that takes the map and the failure list returns the number of failed
            // requirements; every other requirement in the map counts as successful.
            int faildem=mcmRunLogBaseinfo.getFailDem(reqCaseMap, failList);
            int successdem=reqCaseMap.size()-faildem;
            Integer runid = runId.intValue();
            ReportRunForm objReport = new ReportRunForm();           
            McmRunLogBaseinfo mcmRunLog = mcmRunLogBaseinfo.findById(runid,projectId) ;             
            // The case total is the sum of success, failure and not-executed counts; it is the
            // denominator for all case rates below.
            objReport.setCaseTotal(mcmRunLog.getRunSuccessNum() + mcmRunLog.getRunFailNum() + mcmRunLog.getRunNotexecNum() );                  
           //需求覆盖率 为要执行的需求数/该项目的总需求数
            if(reqCaseMap!=null&&reqCaseMap.size()!=0){
                try{                  
                    // Coverage is the map size over the project's requirement total times 100,
                    // stored as plain number text with no percent sign, e.g. 30 of 120 gives
                    // "25.0"; errors in this step are printed and leave the value unset.
                    double one = Double.valueOf(String.valueOf(reqCaseMap.size()));  
                    double two = Integer.valueOf(mcmRunLogBaseinfo.getDemTotal(projectId)).doubleValue() ;  
                    objReport.setDemV(new Double(one / two * 100) + "" );    
                }catch(Exception ex){
                    ex.printStackTrace();
                }                                                      
            }
            else{
                // When the run covers no requirements, coverage is stored as "0.0%".
                objReport.setDemV("0.0%"); 
            }
           
           //需求通过率=执行成功的需求/需求总数            
            if(objReport.getCaseTotal()==0){
                objReport.setDemsuccV("0.0%"); 
            }
            else if(reqCaseMap.size()>0){
                objReport.setDemsuccV((successdem/reqCaseMap.size()*100) + "%"); 
            }
            else{
                objReport.setDemsuccV("0.0%"); 
            }
       
           objReport.setFialCase(mcmRunLog.getRunFailNum());
            objReport.setPlanName(mcmRunLog.getRunPlanName());
            objReport.setSetName(mcmRunLog.getRunPlanName());
            objReport.setRunName(mcmRunLog.getRunName());
            objReport.setSuccessCase(mcmRunLog.getRunSuccessNum());
            objReport.setNotexecuteCase(mcmRunLog.getRunNotexecNum());
            objReport.setUserName(mcmRunLog.getRunOwnerUname());
            objReport.setDemfail(faildem);
            objReport.setDemsuccess(successdem);       
           // Case success rate text without formatting, e.g. 8 of 10 gives "80.0%".
           objReport.setSuccessV(new Double( new Double(Integer.valueOf(objReport.getSuccessCase()).doubleValue() / Integer.valueOf(objReport.getCaseTotal()).doubleValue()).doubleValue()  * 100 )+"%");
           
            // The requirement pass rate below replaces the demsuccV value set earlier.
            int demTotal=reqCaseMap.size();            
            if(reqCaseMap.size()>=1){
                Double successV = ( new Double(successdem) / new Double(demTotal)) * 100;
                // The "##0.0" pattern keeps one decimal, e.g. 2 successful of 3 requirements gives
                // "66.7%".
                DecimalFormat decfmt = new DecimalFormat("##0.0");
                objReport.setDemsuccV(decfmt.format(successV) + "%");
            }
            else{
                objReport.setDemsuccV("0.0%");
            }                     
            objReport.setProjectdem(mcmRunLogBaseinfo.getDemTotal(projectId));
            objReport.setRundem(demTotal);   
             // Each case rate divides by caseTotal as a double; the three entries follow the order
             // success, failure, not executed.
             double successrate = (Double.parseDouble(objReport.getSuccessCase() + "") / objReport.getCaseTotal()) * 100;
    		 double failreate =  (Double.parseDouble(objReport.getFialCase() + "") / objReport.getCaseTotal()) * 100;
    		 double notexecuterate = (Double.parseDouble(objReport.getNotexecuteCase() + "") / objReport.getCaseTotal()) * 100;
    		 List<ChartReportForm> caseList = new ArrayList<ChartReportForm>();
    		 ChartReportForm reportChart = new ChartReportForm("成功", objReport.getSuccessCase());
    		 reportChart.setRate(Util.toFormatDouble(successrate));
    		 caseList.add(reportChart);
    		 reportChart = new ChartReportForm("失败", objReport.getFialCase());
    		 reportChart.setRate(Util.toFormatDouble(failreate));
    		 caseList.add(reportChart);
    		 reportChart = new ChartReportForm("未执行", objReport.getNotexecuteCase());
    		 reportChart.setRate(Util.toFormatDouble(notexecuterate));
    		 caseList.add(reportChart);
    		 objReport.setCaseList(caseList);
    		 
    		 // The requirement rates use the same map size as the denominator and fall back to 0.0
    		 // when the map is empty.
    		 if(reqCaseMap.size()>=1){
    			 successrate = new Double(successdem) / new Double(demTotal) * 100;
    			 failreate = new Double( faildem) / new Double(demTotal) * 100;
    		 }else{
    			 successrate = 0.0;
    			 failreate = 0.0;
    		 }
    		 // The requirement list has only success and failure entries, because each requirement
    		 // in the map is counted as one or the other.
    		 List<ChartReportForm> reqList = new ArrayList<ChartReportForm>();
    		 reportChart = new ChartReportForm("成功", objReport.getDemsuccess());
    		 reportChart.setRate(Util.toFormatDouble(successrate));
    		 reqList.add(reportChart);
    		 reportChart = new ChartReportForm("失败", objReport.getDemfail());
    		 reportChart.setRate(Util.toFormatDouble(failreate));
    		 reqList.add(reportChart);
    			 objReport.setReqList(reqList);
            // Start and end times are converted to text with Util.DateToString.
            objReport.setRunStartDate(Util.DateToString(mcmRunLog.getRunStarttime()));
            objReport.setRunEndDate(Util.DateToString(mcmRunLog.getRunEndtime()));  
            
            DecimalFormat  decfmt = new DecimalFormat();
            
           McmReportService mcmReportService = McServiceFactory.getInstance().getMcmReportService();
            // The same runId and projectId are passed as JSON to both detail queries below.
            JSONObject param = new JSONObject();
            param.put("runId", runId);
            param.put("projectId", projectId);
            //获取对应的版本和周期
            Map<String ,String > mapObj = mcmRunLogBaseinfo.getPlanAndCycleByRunLogId(mcmRunLog.getPlanCycleSetId(),projectId);
            if(mapObj!=null){
                objReport.setVersionName(mapObj.get("versionName"));
                objReport.setCycleName(mapObj.get("cycleName"));
            }
            
            // Each JSON array element is read by key; a missing key or non-numeric id makes
            // json-lib throw, and the method returns null.
            JSONArray caseDataArr = mcmReportService.getCaseRunDetail(param);
            JSONArray reqDataArr = mcmReportService.getReqRunDetail(param);
            
            int caseDataArrLen = 0;  
            
            if(caseDataArr!=null)  
            caseDataArrLen = caseDataArr.size(); 
            List<ChartReportForm> caseRunList = objReport.getCaseRunList();
            // A list is created and attached only when there are rows and the form has none, so
            // with no rows the form's list stays as it was, possibly null.
            if(caseDataArrLen>0&&caseRunList==null){
                caseRunList = new ArrayList<ChartReportForm>();
                objReport.setCaseRunList(caseRunList);
            }
            ChartReportForm chartReportForm = null;
            for(int i=0; i<caseDataArrLen; i++){
                chartReportForm = new ChartReportForm();
                chartReportForm.setCaseRunId(caseDataArr.getJSONObject(i).getInt("caseId"));
                chartReportForm.setCaseRunName(caseDataArr.getJSONObject(i).getString("caseName"));
                // Only caseState "0" is shown as not run; every other state is shown with the
                // "执行失败" text.
                chartReportForm.setCaseStatus(caseDataArr.getJSONObject(i).getString("caseState").equals("0")?"未执行":"执行失败");                
                chartReportForm.setCaseRunError(caseDataArr.getJSONObject(i).getString("errorDesc"));
                // The requirement label gets its id in brackets unless the id is empty, e.g.
                // reqName Login with reqId 12 gives "Login[12]".
                if("".equals(caseDataArr.getJSONObject(i).getString("reqId"))){
                      chartReportForm.setReqRunName(caseDataArr.getJSONObject(i).getString("reqName"));
                }
                else{
                     chartReportForm.setReqRunName(caseDataArr.getJSONObject(i).getString("reqName")+"["+caseDataArr.getJSONObject(i).getString("reqId")+"]"); 
                }              
                caseRunList.add(chartReportForm);
            }
            
            int reqDataArrLen = 0;
          
            if(reqDataArr!=null)
            reqDataArrLen = reqDataArr.size();
            
            List<ChartReportForm> reqRunList = objReport.getReqRunList();
            // The requirement detail list is created under the same rule as the case list above.
            if(reqDataArrLen>0&&reqRunList==null){
                reqRunList = new ArrayList<ChartReportForm>();
                objReport.setReqRunList(reqRunList);
            }
            for(int i=0; i<reqDataArrLen; i++){
                chartReportForm = new ChartReportForm();
                // Each requirement row carries its failed, successful and not-run case counts from
                // the JSON.
                chartReportForm.setReqRunId(reqDataArr.getJSONObject(i).getInt("reqId"));
                chartReportForm.setReqRunName(reqDataArr.getJSONObject(i).getString("reqName"));
                chartReportForm.setCaseFailedNum(reqDataArr.getJSONObject(i).getInt("failed"));
                chartReportForm.setCaseSuccessNum(reqDataArr.getJSONObject(i).getInt("success"));
                chartReportForm.setCaseNotRunNum(reqDataArr.getJSONObject(i).getInt("notRun"));
                reqRunList.add(chartReportForm);
            }
 
            return objReport;
        }
        catch(Exception ex){
            // Any exception, including from the nested lookups, returns null instead of a partial
            // form.
            ex.printStackTrace();
            return null;
        }  
       
    }   
    
       /**
        * Returns the case log rows for one run and state, each stamped with the run's name, set
        * name, finish time and runner.
        */
       public List getTwoTableView(Integer projectId,String runName,int state) {
            Allrun objAllrun=allRunCaseLogDao.getAllRunByRuName(projectId,runName);
            // The second argument is 0 here, where getPieTcCaseImage passes -1, and the state
            // argument is passed through as given.
            List list=allRunCaseLogDao.getCaseLogByProArunName(projectId,0,runName,state);
            ArrayList  array=new ArrayList();
            
            Iterator iter=list.iterator();
            while(iter.hasNext()){
                    AllrunCaselog objcaselog=(AllrunCaselog)iter.next();
                    // The log objects from the DAO are changed in place, so the returned list
                    // holds the same instances with the run fields set.
                    objcaselog.setRrName(objAllrun.getRunname());      //存放runlog中的runname
                    objcaselog.setPlanName(objAllrun.getSetname());
                    objcaselog.setEndTime(objAllrun.getFinish());
                    objcaselog.setRunner(objAllrun.getRunner());
                    array.add(objcaselog);
                }
            return array;
       }
       /**
        * Passes the four lookup keys straight to the DAO and returns its RunLogInfo as is.
        */
       public RunLogInfo getRunLogInfos(Integer projectId,String setName,String runName,String comName){
           RunLogInfo runLoginfo=allRunCaseLogDao.getRunLogInfos(projectId,setName,runName,comName);
           return runLoginfo;
       }
    /**
     * Packs the five lookup keys into a raw map under fixed string keys, with projectId kept as a
     * String, and returns the DAO's image bytes for the given width and height.
     */
    public byte[] getImgByteByName(String projectId,String setName,String runName,String name,String comName,int width,int heigh){
        Map paraMap=new HashMap();
        paraMap.put("projectId", projectId);
        paraMap.put("setName", setName);
        paraMap.put("runName", runName);
        paraMap.put("name", name);
        paraMap.put("comName", comName);
        // The map keys must match the names the DAO reads: projectId, setName, runName, name and
        // comName.
        return allRunCaseLogDao.getImgByteByName(paraMap,width,heigh);
    }  
}
