/*
 * Mutable output settings for a rendered chart; the no-argument constructor delegates to the full
 * constructor, so both paths set all three fields.
 */
package com.ixvavex.report.entities;

/**
 * 图表输出样式：JPEG 质量与像素尺寸（默认 0.9，480×480）
 */
public class ChartStyle {
	private float quality;
	private int width;
	private int height;

	public ChartStyle() {
		this(0.9f, 480, 480);
	}

	/**
	 * Stores the values as given, with no check on range or sign.
	 */
	public ChartStyle(float quality, int width, int height) {
		this.quality = quality;
		this.width = width;
		this.height = height;
	}

	public float getQuality() {
		return quality;
	}

	public void setQuality(float quality) {
		this.quality = quality;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
