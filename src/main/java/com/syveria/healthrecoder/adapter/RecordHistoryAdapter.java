/*
 * Binds a list of ZhouEntity records to list rows, each showing period totals taken from
 * getZongsport and an area chart of that period's SportMessage list from getZhoulist. getView
 * inflates a row once, caches its child views in a RecordViewHolder kept as the view's tag, and
 * styles the chart at that moment. On every bind it fills the texts, clears the chart and redraws
 * it through showChart. showChart gets its lines from buildLineData, which scales every series by
 * its own maximum into 0..1, the same range styleChart fixes on the chart. Whether distance shows
 * in kilometres or is converted depends on the unit read from BleManager.INSTANCE.
 */
package com.syveria.healthrecoder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.entity.SportMessage;
import com.syveria.healthrecoder.entity.ZhouEntity;
import com.syveria.healthrecoder.widget.charts.DateValueEntity;
import com.syveria.healthrecoder.widget.charts.GridChart;
import com.syveria.healthrecoder.widget.charts.LineEntity;
import com.syveria.healthrecoder.widget.charts.SlipAreaChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordHistoryAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	ArrayList<ZhouEntity> items;

	public RecordHistoryAdapter(Context context, ArrayList<ZhouEntity> items) {
		// A null list becomes an empty one, so getCount and getItem need no null checks; a
		// non-null list is kept as the same object, so changes the caller makes to it are seen by
		// this adapter.
		if (items == null) {
			this.items = new ArrayList<ZhouEntity>();
		} else {
			this.items = items;
		}
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	// Class holder
	class RecordViewHolder {
		private TextView bushuText;// 步数 ,值
		private TextView kmText;// 公里,值
		private TextView dakaText;// 卡
		private TextView sportTimeText;// 运动时间,值
		private TextView timeText;// 时间
		private TextView qmorylText;// 公里label
		private SlipAreaChart chart;// 步数图标
	}

	/**
	 * 去掉字符串中的-
	 * 
	 * @param str
	 * @return 去掉-后的字符串
	 */
	private String removeDashes(String str) {
		// Splits on "-" and joins the pieces, so every dash is dropped: "AB-CD-EF" gives "ABCDEF".
		// Empty pieces from leading or doubled dashes add nothing, and split drops trailing empty
		// pieces.
		StringBuffer srBuffer = new StringBuffer();
		String[] strs = str.split("-");
		for (int i = 0; i < strs.length; i++) {
			srBuffer.append(strs[i]);
		}
		return srBuffer.toString();
	}

	/**
	 * 将各项数据按各自最大值归一化，生成折线数据
	 * 
	 * @param list
	 * @return
	 */
	private ArrayList<LineEntity<DateValueEntity>> buildLineData(
			ArrayList<SportMessage> list) {

		/*
		 * 线集合
		 */
		List<DateValueEntity> bushuLineDA = new ArrayList<DateValueEntity>();
		// Every series starts with a 0 point labelled "0", so each line begins at the baseline and
		// holds one point more than there are messages; showChart's display count of size + 1
		// relies on this.
		bushuLineDA.add(new DateValueEntity(0, "0"));

		List<DateValueEntity> calLineDA = new ArrayList<DateValueEntity>();
		calLineDA.add(new DateValueEntity(0, "0"));

		List<DateValueEntity> distanceLineDA = new ArrayList<DateValueEntity>();
		distanceLineDA.add(new DateValueEntity(0, "0"));

		List<DateValueEntity> timeLineDA = new ArrayList<DateValueEntity>();
		timeLineDA.add(new DateValueEntity(0, "0"));

		/*
		 * 中间变量
		 */
		// 步数
		List<Integer> bushu = new ArrayList<Integer>();
		// 热量
		List<Float> calList = new ArrayList<Float>();
		// 路程
		List<Float> distanceList = new ArrayList<Float>();
		// 时间
		List<Float> timeList = new ArrayList<Float>();

		// Stays null for a null or empty list; otherwise the result holds only the series whose
		// maximum is above zero, so it may be empty.
		ArrayList<LineEntity<DateValueEntity>> sportLines = null;
		if (list != null && list.size() > 0) {
			sportLines = new ArrayList<LineEntity<DateValueEntity>>();
			for (SportMessage message : list) {
				// First pass: parse each value to find every series maximum. Sport time must be
				// "a:b" and becomes a * 60 + b, so "1:30" gives 90. A malformed number throws, and
				// the exception reaches the catch in getView.
				bushu.add(Integer.parseInt(message.getBushu()));
				calList.add(Float.parseFloat(message.getCal()));
				distanceList.add(Float.parseFloat(message.getDistance()));
				String timeStr[] = message.getSporttime().split(":");
				timeList.add(Float.parseFloat(timeStr[0]) * 60
						+ Float.parseFloat(timeStr[1]));
			}

			// Collections.max needs non-empty lists, which the size check above guarantees.
			int maxBushu = Collections.max(bushu);
			float maxCal = Collections.max(calList);
			float maxDistance = Collections.max(distanceList);
			float maxTime = Collections.max(timeList);
			float tempBushu = 0.0f;
			float tempCal = 0.0f;
			float tempDistance = 0.0f;
			float tempTime = 0.0f;
			// Second pass: each value is divided by its series maximum, so 500 steps with a
			// maximum of 2000 gives 0.25. The point label is the date text before the first space,
			// with its dashes removed. A zero maximum adds no points for that series, which avoids
			// dividing by zero.
			for (SportMessage message : list) {
				if (maxBushu != 0) {
					tempBushu = Float.parseFloat(message.getBushu()) / maxBushu;
					bushuLineDA.add(new DateValueEntity(tempBushu,
							removeDashes(message.getDate().split(" ")[0])));
				}
				if (maxCal != 0) {
					tempCal = Float.parseFloat(message.getCal()) / maxCal;
					calLineDA.add(new DateValueEntity(tempCal,
							removeDashes(message.getDate().split(" ")[0])));
				}
				if (maxDistance != 0) {
					tempDistance = Float.parseFloat(message.getDistance())
							/ maxDistance;
					distanceLineDA.add(new DateValueEntity(tempDistance,
							removeDashes(message.getDate().split(" ")[0])));
				}
				String timestr[] = message.getSporttime().split(":");
				tempTime = Float.parseFloat(timestr[0]) * 60
						+ Float.parseFloat(timestr[1]);
				if (maxTime != 0) {
					tempTime = tempTime / maxTime;
					timeLineDA.add(new DateValueEntity(tempTime,
							removeDashes(message.getDate().split(" ")[0])));
				}
			}
			// Each series kept gets its own title and colour; they are added in the order steps,
			// calories, distance, time.
			if (maxBushu > 0) {
				LineEntity<DateValueEntity> bushuLine = new LineEntity<DateValueEntity>();
				bushuLine.setTitle("BUSHU");
				bushuLine.setLineColor(Color.parseColor("#0190DC"));
				bushuLine.setLineData(bushuLineDA);
				sportLines.add(bushuLine);
			}
			if (maxCal > 0) {
				LineEntity<DateValueEntity> calLine = new LineEntity<DateValueEntity>();
				calLine.setTitle("CAL");
				calLine.setLineColor(Color.parseColor("#BC0047"));
				calLine.setLineData(calLineDA);
				sportLines.add(calLine);
			}
			if (maxDistance > 0) {
				LineEntity<DateValueEntity> distanceLine = new LineEntity<DateValueEntity>();
				distanceLine.setTitle("KM");
				distanceLine.setLineColor(Color.parseColor("#70C536"));
				distanceLine.setLineData(distanceLineDA);
				sportLines.add(distanceLine);
			}
			if (maxTime > 0) {
				LineEntity<DateValueEntity> timeLine = new LineEntity<DateValueEntity>();
				timeLine.setTitle("TIME");
				timeLine.setLineColor(Color.parseColor("#E9B501"));
				timeLine.setLineData(timeLineDA);
				sportLines.add(timeLine);
			}
		}
		return sportLines;
	}

	/*
	 * 设置chart的相关属性
	 */
	private void styleChart(SlipAreaChart chart) {
		// 设置坐标轴颜色
		chart.setAxisXColor(Color.LTGRAY);
		chart.setAxisYColor(Color.LTGRAY);
		// 设置表格边框颜色
		chart.setBorderColor(Color.LTGRAY);
		// 设置网格文字颜色
		chart.setLongitudeFontSize(14);
		chart.setLongitudeFontColor(Color.WHITE);
		// 设置网格颜色
		chart.setLatitudeColor(Color.GRAY);
		chart.setLatitudeFontColor(Color.WHITE);
		chart.setLongitudeColor(Color.GRAY);
		// 设置初始显示的最大关键点和最小关键点
		chart.setMaxValue(1);
		// The 0..1 range matches the normalised values from buildLineData, so every series spans
		// the same height whatever its units.
		chart.setMinValue(0);
		// 设置不要边框
		chart.setDisplayBorder(false);
		chart.setDisplayLongitudeTitle(false);
		chart.setDisplayLatitudeTitle(false);
		chart.setDisplayLatitude(false);
		chart.setDisplayLongitude(false);
		// 设置数据区边距
		chart.setDataQuadrantPaddingTop(0);
		chart.setDataQuadrantPaddingBottom(0);
		chart.setDataQuadrantPaddingLeft(0);
		chart.setDataQuadrantPaddingRight(0);
		// 设置整个Y坐标轴标题区域的宽度
		chart.setAxisYTitleQuadrantWidth(0);
		// 设置整个x坐标轴标题区域的高度
		chart.setAxisXTitleQuadrantHeight(0);
		chart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);
		chart.setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);
	}

	/**
	 * Draws only when buildLineData returns at least one line and the list holds more than one
	 * message; otherwise the chart stays as getView cleared it.
	 */
	private void showChart(ArrayList<SportMessage> list, SlipAreaChart chart) {
		// 获取数据
		ArrayList<LineEntity<DateValueEntity>> lineEntities = buildLineData(list);
		Log.i("jdoe", list.size()
				+ "\ufffd\ufffd\ufffd\u077f\ufffd\u00ff\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		// 判断数据集合是否存在，以及大小是否合理
		if (lineEntities != null & lineEntities.size() > 0) {
			if (list.size() > 1) {
				// 从第几个点开始显示
				chart.setDisplayFrom(0);

				// 要显示的点数
				chart.setDisplayNumber(list.size() + 1);

				// 最少显示的点数
				chart.setMinDisplayNumber(5);
				// 设置基线比率
				chart.setZoomBaseLine(0);
				// The display count is the message count plus the leading zero point, so 7
				// messages give 8 points; the minimum display number is 5.
				chart.setLinesData(lineEntities);
				// 图形重绘
				chart.invalidate();

			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when the list is edited.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordViewHolder holder = null;
		try {
			// A recycled row reuses the holder from its tag. A new row is inflated without a
			// parent, its child views are looked up once and its chart is styled once, then the
			// holder is stored as the tag that the next recycle reads.
			if (convertView != null) {
				holder = (RecordViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.recode_lv_item, null);
				holder = new RecordViewHolder();
				holder.bushuText = (TextView) convertView
						.findViewById(R.id.history_item_bushu);
				holder.kmText = (TextView) convertView
						.findViewById(R.id.history_item_km);
				holder.dakaText = (TextView) convertView
						.findViewById(R.id.history_item_daka);
				holder.sportTimeText = (TextView) convertView
						.findViewById(R.id.history_item_sporttime);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.history_item_time);
				holder.qmorylText = (TextView) convertView
						.findViewById(R.id.tv_recode_lv_item_qmoryl);
				holder.chart = (SlipAreaChart) convertView
						.findViewById(R.id.history_lv_item_slipareachart);
				styleChart(holder.chart);
				convertView.setTag(holder);
			}

			ZhouEntity entity = items.get(position);
			if (entity != null) {
				if (entity.getZongsport() != null) {
					holder.bushuText.setText(entity.getZongsport().getBushu());
					holder.dakaText.setText(CalendarUtils.formatDouble(Float.valueOf(
							entity.getZongsport().getCal()).floatValue()));
					holder.sportTimeText.setText(entity.getZongsport()
							.getSporttime());
					// getWeekdate is matched against "01" to "12" to pick a month name resource;
					// any other value leaves the month text empty.
					String monthString = "";
					if (entity.getWeekdate().equals("01")) {
						monthString = context.getResources().getString(
								R.string.January);
					} else if (entity.getWeekdate().equals("02")) {
						monthString = context.getResources().getString(
								R.string.February);
					} else if (entity.getWeekdate().equals("03")) {
						monthString = context.getResources().getString(
								R.string.March);
					} else if (entity.getWeekdate().equals("04")) {
						monthString = context.getResources().getString(
								R.string.April);
					} else if (entity.getWeekdate().equals("05")) {
						monthString = context.getResources().getString(
								R.string.May);
					} else if (entity.getWeekdate().equals("07")) {
						monthString = context.getResources().getString(
								R.string.July);
					} else if (entity.getWeekdate().equals("08")) {
						monthString = context.getResources().getString(
								R.string.August);
					} else if (entity.getWeekdate().equals("09")) {
						monthString = context.getResources().getString(
								R.string.September);
					} else if (entity.getWeekdate().equals("10")) {
						monthString = context.getResources().getString(
								R.string.October);
					} else if (entity.getWeekdate().equals("11")) {
						monthString = context.getResources().getString(
								R.string.November);
					} else if (entity.getWeekdate().equals("12")) {
						monthString = context.getResources().getString(
								R.string.December);

					} else if (entity.getWeekdate().equals("06")) {
						monthString = context.getResources().getString(
								R.string.June);
					}
					// The row title is the first four characters of the totals' date, a tab, then
					// the month name.
					holder.timeText.setText(entity.getZongsport().getDate()
							.substring(0, 4)
							+ "\t" + monthString);
					// Only the unit "metric" shows kilometres. Any other unit converts to miles
					// and changes the label shown in qmorylText.
					if ("metric".equals(BleManager.INSTANCE.getUserInfo().getUnit())) {
						holder.kmText.setText(CalendarUtils.formatDouble(Float.valueOf(
								entity.getZongsport().getDistance())
								.floatValue()));
						holder.qmorylText.setText(R.string.history_km);
					} else {
						// Other units pass the parsed distance through
						// CalendarUtils.toDisplayFloat before the same formatting.
						String str = CalendarUtils.formatDouble(CalendarUtils.toDisplayFloat(Float
								.parseFloat(entity.getZongsport()
										.getDistance())));
						holder.kmText.setText(str);
						holder.qmorylText
								.setText(R.string.share_zou_yingli);
					}
				}
				// A recycled row's chart is cleared first, then drawn only when the period has
				// messages.
				holder.chart.setLinesData(null);
				holder.chart.invalidate();
				if (entity.getZhoulist() != null
						&& entity.getZhoulist().size() > 0) {
					showChart(entity.getZhoulist(), holder.chart);
				}
			}
		} catch (Exception e) {
			// Any exception while binding, such as a parse failure, is printed, and the row is
			// returned with whatever was filled before it.
			e.printStackTrace();
		}

		return convertView;
	}

}
