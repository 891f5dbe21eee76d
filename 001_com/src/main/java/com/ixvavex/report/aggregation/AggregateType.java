package com.ixvavex.report.aggregation;

/**
 * 聚合方式（数据项的行/列聚合类型）：1 合计，2 平均值。
 */
public enum AggregateType {
	SUM(1, "合计"), AVG(2, "平均值");

	private final int value;
	private final String label;

	private AggregateType(int value, String label) {
		this.value = value;
		this.label = label;
	}

	public int getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	public static AggregateType getAggregateType(Integer value) {
		for (AggregateType t : values()) {
			if (value != null && t.value == value.intValue()) return t;
		}
		return null;
	}

	public AggregateProcessor getProcessor() {
		return new AggregateProcessor(this);
	}
}
