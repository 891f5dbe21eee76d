/*
 * Declares the report query service: saving a query structure along with its title columns and
 * variables, paged listing and counting, lookup by id, name or code, and deletion with a check
 * made beforehand. It also declares option and value lookups, which return JSON arrays of id/text
 * pairs.
 */
package com.ixvavex.report.service;

import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.VariableBean;
import com.ixvavex.report.mapping.TmReportQueryinfo;

import java.util.List;

import net.sf.json.JSONArray;

public interface IReportSysService {
    
    String validateDelete(List<String> list)throws Exception;
    
    boolean saveQueryItem(QueryStructureBean qStructure , List<QueryTitleBean> qtb,List<VariableBean> vl)throws Exception;
    
    List<TmReportQueryinfo> getQueryInfos(TmReportQueryinfo tComplexQueryinfo,Integer page,Integer rows);
    
    int getQueryInfosCount(TmReportQueryinfo tqs);
    
    void deleteQueryInfos(List<String> list);
    
    TmReportQueryinfo getQueryInfoById(Integer id);
    
    TmReportQueryinfo getInfosByName(String name);
	
	TmReportQueryinfo getInfosByCode(String code);
	
	JSONArray queryDataByOption(Integer type,String option,String value)throws Exception;
	
	JSONArray queryOptionByType(Integer type) throws Exception;
}
