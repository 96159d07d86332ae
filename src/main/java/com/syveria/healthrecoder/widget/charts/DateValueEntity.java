package com.syveria.healthrecoder.widget.charts;

import java.io.Serializable;

/**
 * One point of a line: its value and the date label it stands for.
 */
public class DateValueEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private float value;
	private String date;

	public DateValueEntity(float value, String date) {
		this.value = value;
		this.date = date;
	}

	public float getValue() {
		return value;
	}

	public String getDate() {
		return date;
	}
}
