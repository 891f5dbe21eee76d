package com.ixvavex.report.dao.inter;

import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.mapping.TmReportQueryinfo;
import com.ixvavex.report.mapping.TmReportQueryinfoItem;
import com.ixvavex.report.mapping.TmReportQueryinfoParemeter;

import java.util.List;

/**
 * 报表系统DAO接口
 */
public interface IReportSysDAO {

    /**
     * 根据语句与参数执行SQL，并且执行结果返回list<br>
     * 
     * @param sql
     * @param param
     * @return
     * @throws Exception
     */
    public QueryResultBean processQueryForDataList(String sql, List<?> param) throws Exception;

    /**
     * 根据语句与参数执行SQL，并且执行结果返回什么类型，按照什么类型返回<br>
     * 
     * @param sql
     * @param param
     * @return
     * @throws Exception
     */
    public QueryResultBean processQueryForSimpleText(String sql, List<?> param) throws Exception;

    /**
     * 通过语句与参数获取数据总数量<br>
     * 
     * @param sql
     * @param param
     * @return
     * @throws Exception
     */
    public int processQueryCount(String sql, List<?> param) throws Exception;

    /**
     * 添加queryInfo<br>
     * 
     * @param queryInfo
     * @return
     * @throws Exception
     */
    public boolean addQueryInfo(TmReportQueryinfo queryInfo) throws Exception;

    /**
     * 获取查询信息模糊匹配列表<br>
     * 
     * @param query
     * @param pageNo
     * @param pageSize
     * @return
     */
    public List<TmReportQueryinfo> getQueryInfos(TmReportQueryinfo query, Integer pageNo, Integer pageSize);

    /**
     * 按条件获取数据总量<br>
     * 
     * @param query
     * @return
     */
    public int getQueryInfosCount(TmReportQueryinfo query);

    /**
     * 根据ID列表删除queryinfo以及其相关的数据<br>
     * 
     * @param ids
     */
    public void deleteQueryInfos(List<String> ids);

    /**
     * 根据ID获取QueryInfo<br>
     * 
     * @param id
     * @return
     */
    public TmReportQueryinfo getQueryInfoById(Integer id);

    /**
     * 根据查询语句标签获取queryinfo<br>
     * 
     * @param queryKey
     * @return
     */
    public TmReportQueryinfo getQueryInfoByCode(String queryKey);

    /**
     * Looks up a query info by its name, unlike getQueryInfoByCode, which matches on the query
     * key. Callers use the returned entity directly.
     */
    public TmReportQueryinfo getQueryInfoByName(String queryName);

    /**
     * 根据QueryInfoID获取QueryInfoPrameters<br>
     * 
     * @param queryInfoId
     * @return
     */
    public List<TmReportQueryinfoParemeter> getParemeterByInfoId(Integer queryInfoId);

    /**
     * 根据QueryInfoId获取QueryInfoItem<br>
     * 
     * @param queryInfoId
     * @return
     */
    public List<TmReportQueryinfoItem> getItemByInfoId(Integer queryInfoId);

    /**
     * 精确匹配
     * 
     * @param query
     * @param pageNo
     * @param pageSize
     * @return
     */
    public List<TmReportQueryinfo> getQueryInfosExact(TmReportQueryinfo query, Integer pageNo, Integer pageSize);
}
