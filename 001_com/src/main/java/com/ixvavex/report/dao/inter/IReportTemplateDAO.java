package com.ixvavex.report.dao.inter;

import com.ixvavex.report.mapping.TmReportDatasource;
import com.ixvavex.report.mapping.TmReportLayout;
import com.ixvavex.report.mapping.TmReportTemplate;

import java.util.List;

/**
 * 报表模版DAO类
 */
public interface IReportTemplateDAO {

    /**
     * 保存入库Report模版<br>
     * 
     * @return
     */
    public Integer saveReportTemplate(TmReportTemplate reportTemplate) throws Exception;

    /**
     * 通过报表模版id获取报表模版<br>
     * 
     * @return
     */
    public TmReportTemplate getReportTemplateById(Integer id) throws Exception;

    /**
     * 通过报表Id获取布局列表<br>
     * 
     * @param templateId
     * @return
     * @throws Exception
     */
    public List<TmReportLayout> getLayoutListByTemplateId(int templateId) throws Exception;

    /**
     * 通过报表Id获取数据源<br>
     * 
     * @param templateId
     * @return
     * @throws Exception
     */
    public List<TmReportDatasource> getDataSourceByTemplateId(int templateId) throws Exception;

    /**
     * 获取报表查询列表<br>
     * 
     * @param template
     * @param pageNo
     * @param pageSize
     * @return
     */
    public List<TmReportTemplate> getTmReportTemplates(TmReportTemplate template, Integer pageNo, Integer pageSize)
            throws Exception;

    /**
     * 获取查询列表总数量<br>
     * 
     * @param template
     * @return
     */
    public int getTmReportTemplatesCount(TmReportTemplate template) throws Exception;

    /**
     * 根据ID列表删除模版<br>
     * 
     * @param ids
     */
    public void deleteQueryInfos(List<String> ids);

    /**
     * 按报表模板编码和数据源编码获取报表布局信息<br>
     * 
     * @param templateCode
     * @param queryKey
     * @return
     * @throws Exception
     */
    public TmReportLayout getTemplateLayoutsByQueryKey(final String templateCode, final String queryKey)
            throws Exception;

    /**
     * 根据报表编码，返回该编码下的报表布局信息列表<br>
     * 
     * @param code
     * @return
     */
    public List<TmReportLayout> getLayoutListByTemplateCode(String code) throws Exception;

    /**
     * 根据报表模版名称获取报表模版<br>
     * 
     * @param name
     * @return
     * @throws Exception
     */
    public TmReportTemplate getTemplateByName(String name) throws Exception;
}
