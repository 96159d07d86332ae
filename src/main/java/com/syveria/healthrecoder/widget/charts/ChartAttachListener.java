/*
 * Single-method callback that hands over a GridChart to link with the implementer.
 */
package com.syveria.healthrecoder.widget.charts;

public interface ChartAttachListener {

	public void attachChart(GridChart chart);

}
