package com.ixvavex.report.aggregation;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.QueryValueBean;

/**
 * 为数据列表补一行（列聚合）或一列（行聚合）；直接修改传入的结果并返回它。
 * 不能转为数字的单元格不参与计算；没有数字的列在聚合行中为空，首列为空时填聚合名称。
 */
public class AggregateProcessor {
	private final AggregateType type;

	AggregateProcessor(AggregateType type) {
		this.type = type;
	}

	/** 末尾加一行：各列的聚合值 */
	public QueryResultBean paddingeSpecialRow(QueryResultBean result) {
		List<QueryTitleBean> titles = result.getTitles();
		Map<Integer, Map<String, QueryValueBean>> values = result.getValues();
		Map<String, QueryValueBean> row = new HashMap<String, QueryValueBean>();
		for (int c = 0; c < titles.size(); c++) {
			QueryTitleBean title = titles.get(c);
			BigDecimal sum = BigDecimal.ZERO;
			int n = 0;
			for (int r = 0; r < values.size(); r++) {
				BigDecimal d = number(values.get(r), title.getOriginalIndentifierKey());
				if (d != null) {
					sum = sum.add(d);
					n++;
				}
			}
			Object v = n == 0 ? (c == 0 ? type.getLabel() : "") : format(sum, n);
			row.put(title.getOriginalIndentifierKey(), value(v, title));
		}
		values.put(values.size(), row);
		return result;
	}

	/** 末尾加一列：各行的聚合值 */
	public QueryResultBean paddingeSpecialTittle(QueryResultBean result) {
		List<QueryTitleBean> titles = result.getTitles();
		QueryTitleBean agg = new QueryTitleBean();
		int seq = 0;
		for (QueryTitleBean t : titles) {
			seq = Math.max(seq, t.getSequence());
		}
		agg.setName(type.getLabel());
		agg.setDefaultDispName(type.getLabel());
		agg.setSequence(seq + 1);
		agg.setUserSequence(seq + 1);
		agg.setOriginalIndentifierKey("AGGREGATE_" + (seq + 1));
		agg.setIndentifierKey(agg.getOriginalIndentifierKey());
		Map<Integer, Map<String, QueryValueBean>> values = result.getValues();
		for (int r = 0; r < values.size(); r++) {
			BigDecimal sum = BigDecimal.ZERO;
			int n = 0;
			for (QueryTitleBean t : titles) {
				BigDecimal d = number(values.get(r), t.getOriginalIndentifierKey());
				if (d != null) {
					sum = sum.add(d);
					n++;
				}
			}
			values.get(r).put(agg.getOriginalIndentifierKey(), value(n == 0 ? "" : format(sum, n), agg));
		}
		titles.add(agg);
		return result;
	}

	private Object format(BigDecimal sum, int n) {
		BigDecimal v = type == AggregateType.AVG ? sum.divide(new BigDecimal(n), 2, BigDecimal.ROUND_HALF_UP) : sum;
		return v.stripTrailingZeros().toPlainString();
	}

	private static QueryValueBean value(Object v, QueryTitleBean title) {
		QueryValueBean bean = new QueryValueBean();
		bean.setValue(v);
		bean.setTitle(title);
		return bean;
	}

	private static BigDecimal number(Map<String, QueryValueBean> row, String key) {
		QueryValueBean cell = row == null ? null : row.get(key);
		if (cell == null || cell.getValue() == null) return null;
		try {
			return new BigDecimal(cell.getValue().toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
