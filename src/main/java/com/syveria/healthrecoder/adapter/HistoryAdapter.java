/*
 * Binds a list of weekly sport summaries (ZhouEntity) to list rows. Each row shows totals for
 * steps, calories, sport time and distance, plus a small area chart of that week's daily records.
 * getView reuses rows through a ViewHolder stored as the view tag and styles each chart once, when
 * its row is first inflated. It fills the text from the entity's summary and hands the daily list
 * to bindChart. bindChart calls buildLines, which scales each measure by its weekly maximum into
 * the 0 to 1 range that styleChart fixes on the chart.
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
import com.syveria.healthrecoder.entity.SportMessage;
import com.syveria.healthrecoder.entity.ZhouEntity;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.widget.charts.DateValueEntity;
import com.syveria.healthrecoder.widget.charts.GridChart;
import com.syveria.healthrecoder.widget.charts.LineEntity;
import com.syveria.healthrecoder.widget.charts.SlipAreaChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 运动记录的适配器
 */
public class HistoryAdapter extends BaseAdapter{

	ArrayList<ZhouEntity> items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * A null list is replaced by an empty one, so getCount and getItem never see null.
	 */
	public HistoryAdapter(Context context,ArrayList<ZhouEntity> list){
		if (list==null) {
			list = new ArrayList<ZhouEntity>();
		}
		this.items=list;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		// The position is used as the id, so an id stays tied to an item only while the list order
		// is unchanged.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is printed, and the row is returned with only the fields set
		// before the failure. Causes include a non-numeric field or a short date or time string.
		try {
			ViewHolder holder ;
			// A recycled row already carries its ViewHolder in the tag. Only a new row is
			// inflated, looked up and styled, so styleChart runs once per row view.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}else{
				holder = new ViewHolder();
				// The row is inflated without a parent, so the list sets its layout params when it
				// attaches the row.
				convertView = inflater.inflate(R.layout.recode_lv_item,null);
				holder.bushuText = (TextView) convertView.findViewById(R.id.history_item_bushu);
				holder.kmText = (TextView) convertView.findViewById(R.id.history_item_km);
				holder.dakaText= (TextView) convertView.findViewById(R.id.history_item_daka);
				holder.sportTimeText = (TextView) convertView.findViewById(R.id.history_item_sporttime);
				holder.timeText = (TextView) convertView.findViewById(R.id.history_item_time);
				holder.qmorylText = (TextView) convertView.findViewById(R.id.tv_recode_lv_item_qmoryl);
				holder.chart = (SlipAreaChart) convertView.findViewById(R.id.history_lv_item_slipareachart);
				styleChart(holder.chart);
				convertView.setTag(holder);
			}
			ZhouEntity entity = items.get(position);
			// A null entity leaves the row unbound and falls through to the final return.
			if (entity !=null) {
				if (entity.getZongsport()!=null) {
					holder.bushuText.setText(entity.getZongsport().getBushu());
					holder.dakaText.setText(CalendarUtils.formatDouble(Float.valueOf(entity.getZongsport().getCal())));
					holder.sportTimeText.setText(entity.getZongsport().getSporttime());

					// Week numbers 1 to 6 map to string resources; any other value leaves the week
					// label empty.
					String week = "";
					if (entity.getWeek().equals("1")) {
						week = context.getResources().getString(R.string.OneWeek);
					} else if (entity.getWeek().equals("2")) {
						week = context.getResources().getString(R.string.TwoWeek);
					} else if (entity.getWeek().equals("3")) {
						week = context.getResources().getString(R.string.ThreeWeek);
					} else if (entity.getWeek().equals("4")) {
						week = context.getResources().getString(R.string.FourWeek);
					} else if (entity.getWeek().equals("5")) {
						week = context.getResources().getString(R.string.FireWeek);
					} else if (entity.getWeek().equals("6")) {
						week = context.getResources().getString(R.string.SixWeek);
					}
					// The first four characters of the summary date are taken as the year. A
					// shorter date makes substring throw into the catch below.
					String year = entity.getZongsport().getDate().substring(0, 4);

					holder.timeText.setText(year + "\t" + entity.getWeekdate() + "\t" + week);
					Log.i("***", year + ":\t" + entity.getWeekdate() + ":\t" + week);
					// The user's unit setting picks how distance is shown. "metric" shows the
					// stored distance as is, with the km label. Any other value passes it through
					// CalendarUtils.toDisplayFloat and uses the other label.
					if("metric".equals(BleManager.INSTANCE.getUserInfo().getUnit())){
						holder.kmText.setText(CalendarUtils.formatDouble(Float.valueOf(entity.getZongsport().getDistance())));
						holder.qmorylText.setText(R.string.history_km);
					} else {
						holder.kmText.setText(CalendarUtils.formatDouble(CalendarUtils.toDisplayFloat(Float.parseFloat(entity.getZongsport().getDistance()))));
						holder.qmorylText.setText(R.string.share_zou_yingli);
					}
				}
				// A recycled row's chart is cleared first, then rebound only when there are daily records.
				holder.chart.setLinesData(null);
				holder.chart.invalidate();
				// The chart is rebound only when the week has daily records, and bindChart can
				// still leave it empty.
				if (entity.getZhoulist()!=null && entity.getZhoulist().size()>0) {
					bindChart(entity.getZhoulist(),holder.chart);
				}
				return convertView;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds a row's views so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		private TextView bushuText;
		private TextView kmText;
		private TextView dakaText;//卡路里
		private TextView sportTimeText;
		private TextView timeText;
		private TextView qmorylText;
		private SlipAreaChart chart;
	}
	
	
	/**
	 * Joins the parts of a date split on dashes, so yyyy-MM-dd becomes yyyyMMdd. A string without
	 * dashes comes back unchanged.
	 */
	private String removeDashes(String date){
		StringBuffer buffer = new StringBuffer();
		String[] temp = date.split("-");
		for (int i = 0; i < temp.length; i++) {
			buffer.append(temp[i]);
		}
		return buffer.toString();
	}

	/**
	 * Returns null for a null or empty week, otherwise up to four lines. A measure whose maximum
	 * is not positive adds no line, so the list can be empty.
	 */
	private ArrayList<LineEntity<DateValueEntity>> buildLines(ArrayList<SportMessage> weekList) {
		ArrayList<LineEntity<DateValueEntity>> charLines = null;
		//步数
		List<DateValueEntity> bushuData = new ArrayList<DateValueEntity>();
		// Each series starts with a zero point labelled "0", so a week of n days yields n + 1
		// points; bindChart sizes the display to match.
		bushuData.add(new DateValueEntity(0, "0"));
		//卡路里
		List<DateValueEntity> calData = new ArrayList<DateValueEntity>();
		calData.add(new DateValueEntity(0, "0"));
		//里程
		List<DateValueEntity> kmData = new ArrayList<DateValueEntity>();
		kmData.add(new DateValueEntity(0, "0"));
		//时间
		List<DateValueEntity> timeData = new ArrayList<DateValueEntity>();
		timeData.add(new DateValueEntity(0, "0"));
		//步数
		List<Integer> bushuNumber = new ArrayList<Integer>();
		//卡路里
		List<Float> calNumber = new ArrayList<Float>();
		//里程
		List<Float> kmNumber = new ArrayList<Float>();
		//时间
		List<Float> timeNumber = new ArrayList<Float>();
		// Parsing needs numeric steps, calories and distance, and a sport time of two
		// colon-separated fields. Bad input throws out to getView's catch.
		if (weekList!=null&&weekList.size()>0) {
			charLines = new ArrayList<LineEntity<DateValueEntity>>();
			for (SportMessage sportMessage : weekList) {
				bushuNumber.add(Integer.parseInt(sportMessage.getBushu()));
				calNumber.add(Float.parseFloat(sportMessage.getCal()));
				kmNumber.add(Float.parseFloat(sportMessage.getDistance()));
				// Sport time becomes one number: the first field times 60 plus the second, so
				// "12:30" gives 12 * 60 + 30 = 750.
				float min = Float.parseFloat(sportMessage.getSporttime().split(":")[0])*60;
				float second = Float.parseFloat(sportMessage.getSporttime().split(":")[1]);
				timeNumber.add((min+second));
			}

			// The maxima come from a first pass so that the second pass can scale each value into
			// 0..1. For example, steps of 2000 and 5000 give 0.4 and 1.0.
			int bushuMax = Collections.max(bushuNumber);
			float calMax = Collections.max(calNumber);
			float kmMax = Collections.max(kmNumber);
			float timeMax = Collections.max(timeNumber);
			for (SportMessage sportMessage : weekList) {
				// A zero maximum would divide by zero, so that series keeps only its leading zero
				// point.
				if (bushuMax!=0) {
					// Each point is labelled with the date part before the first space, with its
					// dashes removed.
					bushuData.add(new DateValueEntity(Float.parseFloat(sportMessage.getBushu())/bushuMax,
							removeDashes(sportMessage.getDate().split(" ")[0])));
				}
				if (calMax!=0) {
					calData.add(new DateValueEntity(Float.parseFloat(sportMessage.getCal())/calMax,
							removeDashes(sportMessage.getDate().split(" ")[0])));
				}
				if (kmMax!=0) {
					kmData.add(new DateValueEntity(Float.parseFloat(sportMessage.getDistance())/kmMax,
							removeDashes(sportMessage.getDate().split(" ")[0])));
				}
				float min = Float.parseFloat(sportMessage.getSporttime().split(":")[0])*60;
				float second = Float.parseFloat(sportMessage.getSporttime().split(":")[1]);
				if (timeMax!=0) {
					timeData.add(new DateValueEntity((min+second)/timeMax,
							removeDashes(sportMessage.getDate().split(" ")[0])));
				}
			}
			//步数
			if (bushuMax>0) {
				LineEntity<DateValueEntity> bushuLine = new LineEntity<DateValueEntity>();
				bushuLine.setTitle("BUSHU");
				bushuLine.setLineColor(Color.parseColor("#0190DC"));
				bushuLine.setLineData(bushuData);
				charLines.add(bushuLine);
			}
			//卡路里
			if (calMax>0) {
				LineEntity<DateValueEntity> calLine = new LineEntity<DateValueEntity>();
				calLine.setTitle("CAL");
				calLine.setLineColor(Color.parseColor("#BC0047"));
				calLine.setLineData(calData);
				charLines.add(calLine);
			}
			//里程
			if (kmMax>0) {
				LineEntity<DateValueEntity> kmLine = new LineEntity<DateValueEntity>();
				kmLine.setTitle("KM");
				kmLine.setLineColor(Color.parseColor("#70C536"));
				kmLine.setLineData(kmData);
				charLines.add(kmLine);
			}
			//时间
			if (timeMax>0) {
				LineEntity<DateValueEntity> timeLine = new LineEntity<DateValueEntity>();
				timeLine.setTitle("TIME");
				timeLine.setLineColor(Color.parseColor("#E9B501"));
				timeLine.setLineData(timeData);
				charLines.add(timeLine);
			}
		}
		return charLines;
	}

	/**
	 * 折线图样式
	 * @param chart
	 */
	private void styleChart(SlipAreaChart chart) {
		chart.setAxisXColor(Color.LTGRAY);
		chart.setAxisYColor(Color.LTGRAY);
		chart.setBorderColor(Color.LTGRAY);
		chart.setLongitudeFontSize(14);
		chart.setLongitudeFontColor(android.graphics.Color.WHITE);
		chart.setLatitudeColor(Color.GRAY);
		chart.setLatitudeFontColor(android.graphics.Color.WHITE);
		chart.setLongitudeColor(Color.GRAY);
		// The fixed 0..1 value range matches the scaling in buildLines, so every series fills the
		// same height whatever its units. Axes, grid lines, titles and padding are hidden or
		// zeroed so the curve uses the whole view.
		chart.setMaxValue(1);
		chart.setMinValue(0.0);

		chart.setDisplayBorder(false);
		chart.setDisplayLongitudeTitle(false);
		chart.setDisplayLatitudeTitle(false);
		chart.setDisplayLatitude(false);
		chart.setDisplayLongitude(false);

		chart.setDataQuadrantPaddingTop(0);
		chart.setDataQuadrantPaddingBottom(0);
		chart.setDataQuadrantPaddingLeft(0);
		chart.setDataQuadrantPaddingRight(0);

		chart.setAxisYTitleQuadrantWidth(0);
		chart.setAxisXTitleQuadrantHeight(0);

		chart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);
		chart.setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);

	}
	
	private void bindChart(ArrayList<SportMessage> zhouList, SlipAreaChart lineChart){
		ArrayList<LineEntity<DateValueEntity>> lineEntities = buildLines(zhouList);
		// The chart is drawn only when at least one line exists and the week has more than one
		// day. The display then covers all size + 1 points, starting at the leading zero point.
		if (lineEntities!=null & lineEntities.size()>0&&zhouList.size()>1) {//只有一天不显示曲线基准图
			lineChart.setDisplayFrom(0);
			lineChart.setDisplayNumber(zhouList.size() + 1);
			lineChart.setMinDisplayNumber(1);
			lineChart.setZoomBaseLine(0);
			lineChart.setLinesData(lineEntities);
			lineChart.invalidate();
		}
	}
}
