/*
 * Mutates a query result in place so its titles and chart settings follow the report template's
 * layout. The layout is found by matching the result's template query key against the layout
 * descriptions. That layout's last format argument fills a ChartArguments and the chart flag. Its
 * items then choose, rename and reorder the result's titles.
 */
package com.ixvavex.report.formater.wrapper;

import com.ixvavex.report.entities.ChartArguments;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.formater.IFormater;
import com.ixvavex.report.mapping.TmReportFormatArguments;
import com.ixvavex.report.mapping.TmReportItem;
import com.ixvavex.report.mapping.TmReportLayout;
import com.ixvavex.report.mapping.TmReportTemplate;
import com.ixvavex.report.utils.ValidationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 格式化按sequence重新排序，并且设置查询语句中所有字段的展示名称
 */
public class DataListFormater implements IFormater {

    @Override
    public String formartResult(Map parameterMap) throws Exception {

        QueryResultBean result = (QueryResultBean) parameterMap.get("queryResult");
        Map<String, QueryTitleBean> titleMap = new HashMap<String, QueryTitleBean>();
        Map<String, TmReportLayout> layoutMap = new HashMap<String, TmReportLayout>();

        TmReportTemplate reportTemplate = (TmReportTemplate) parameterMap.get("reportTemplate");

        // Descriptions are trimmed, so " sales " and "sales" land on the same key. A later layout
        // with the same description replaces an earlier one.
        for (TmReportLayout tmReportLayout : reportTemplate.getTmReportLayouts()) {
            layoutMap.put(tmReportLayout.getDescription().trim(), tmReportLayout);
        }

        // Titles are indexed by identifier key so layout items can find them.
        for (QueryTitleBean title : result.getQueryStructure().getTitles()) {
            titleMap.put(title.getIndentifierKey(), title);
        }

        // The trimmed template query key is looked up among the trimmed layout descriptions.
        TmReportLayout tmReportLayout = layoutMap.get(result.getQueryStructure().getTemplateQueryKey().trim());

        if (ValidationUtil.isNotEmpty(layoutMap.get(result.getQueryStructure().getTemplateQueryKey().trim())
                .getTmReportFormatArgumentses())) {
            ChartArguments chartArg = new ChartArguments();

            Iterator<TmReportFormatArguments> it = layoutMap.get(result.getQueryStructure().getTemplateQueryKey().trim())
                    .getTmReportFormatArgumentses().iterator();
            // 取最后一个格式参数
            TmReportFormatArguments arg = null;
            while (it.hasNext()) {
                arg = it.next();
            }
            chartArg.setAxisXRef(arg.getArgumentX());
            chartArg.setAxisYRef(arg.getArgumentY());

            chartArg.setChartTitle(arg.getArgument1());
            chartArg.setxName(arg.getArgument2());
            chartArg.setyName(arg.getArgument3());

            // Only the string "1" turns the chart on. argumentZ is also parsed as the numeric
            // isChart value.
            if ("1".equals(arg.getArgumentZ())) {
                result.setChart(true);
            } else {
                result.setChart(false);
            }
            chartArg.setChartType(Integer.parseInt(arg.getArgument0()));
            chartArg.setIsChart(Integer.parseInt(arg.getArgumentZ()));

            // An empty argument4 gives a y tick unit of 0; otherwise it is parsed as an integer.
            if (ValidationUtil.isNotEmpty(arg.getArgument4())) {
                chartArg.setyTikitUnit(Integer.parseInt(arg.getArgument4()));
            } else {
                chartArg.setyTikitUnit(0);
            }

            result.setLayoutArguments(chartArg);
        }

        List<QueryTitleBean> titleList = new ArrayList<QueryTitleBean>();

        // Each layout item picks its title by identifier key and overwrites its sequence and
        // display name. Titles with no matching item are left out of the new list.
        for (TmReportItem item : tmReportLayout.getTmReportItems()) {
            QueryTitleBean title = titleMap.get(item.getIndentifierKey());
            title.setSequence(item.getDisplaySequence());
            title.setDefaultDispName(item.getDefaultDisplayName());
            title.setOriginalIndentifierKey(item.getIndentifierKey());
            titleList.add(title);
        }

        result.setTitles(titleList);
        // Orders the kept titles by the display sequence just copied from the layout items.
        Collections.sort(result.getTitles());

        // The outcome is carried by the mutated result bean, not by the return value.
        return null;
    }

}
