/*
 * Binds a list of RangeSummary records to list rows that show a localized week-of-month label, the
 * year, a date text, the summary total split into hours and minutes, and a WeekSlipStickChart of
 * the summary's weeks. getView reuses child views through a SleepWeekViewHolder kept as each row's
 * tag, and the adapter's holder field is reassigned on every call. The week number comes from
 * ByteUtils.getWeekOfMonth and is forced to 1 when the range runs past a month end. It is then
 * mapped to text by the locale tests in CalendarUtils. Rows whose summary has no items are
 * blanked, apart from the total.
 */
package com.syveria.healthrecoder.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.entity.RangeSummary;
import com.syveria.healthrecoder.entity.WeekSummary;
import com.syveria.healthrecoder.widget.charts.WeekSlipStickChart;

import java.util.ArrayList;

public class SleepWeekAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<RangeSummary> items = null;

	/**
	 * Shared across all getView calls and overwritten on each, so it only refers to the holder of
	 * the row bound last.
	 */
	private SleepWeekViewHolder holder = null;

	public SleepWeekAdapter(Context context, ArrayList<RangeSummary> items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount and getEntity need no null checks.
		if (items != null) {
			this.items = items;
		} else {
			this.items = new ArrayList<RangeSummary>();
		}
	}

	/**
	 * 设置CharView
	 * 
	 * @param weekSlipStickChart
	 */
	private void styleChart(WeekSlipStickChart weekSlipStickChart) {
		// 设置坐标轴颜色
		weekSlipStickChart.setAxisXColor(context.getResources().getColor(
				R.color.chart_bg));
		weekSlipStickChart.setAxisYColor(context.getResources().getColor(
				R.color.chart_bg));
		// 设置网格颜色
		weekSlipStickChart.setLatitudeColor(context.getResources().getColor(
				R.color.chart_bg));
		weekSlipStickChart.setLongitudeColor(context.getResources().getColor(
				R.color.chart_bg));
		// 设置表格边框颜色
		weekSlipStickChart.setBorderColor(context.getResources().getColor(
				R.color.chart_bg));
		// 设置网格文字颜色
		weekSlipStickChart.setLongitudeFontColor(context.getResources()
				.getColor(R.color.chart_bg));
		weekSlipStickChart.setLatitudeFontColor(context.getResources()
				.getColor(R.color.chart_bg));
		// Every axis, grid, border and font colour above uses chart_bg. The data area gets a top
		// padding of 6 and 1 on the other sides, and touch crosshairs and tips are turned off.
		weekSlipStickChart.setDataQuadrantPaddingTop(6);
		weekSlipStickChart.setDataQuadrantPaddingBottom(1);
		weekSlipStickChart.setDataQuadrantPaddingLeft(1);
		weekSlipStickChart.setDataQuadrantPaddingRight(1);
		weekSlipStickChart.setAxisYTitleQuadrantWidth(0);
		weekSlipStickChart.setAxisXTitleQuadrantHeight(0);
		weekSlipStickChart.setDisplayCrossXOnTouch(false);
		weekSlipStickChart.setDisplayCrossYOnTouch(false);
		weekSlipStickChart.setDisplayTips(false);
		weekSlipStickChart.setDisplayLongitudeTitle(true);
		weekSlipStickChart.setDisplayLatitudeTitle(true);
		weekSlipStickChart.setDisplayLatitude(true);
		weekSlipStickChart.setDisplayLongitude(true);
		weekSlipStickChart.setBackgroundColor(context.getResources().getColor(
				R.color.sleep_bg));
	}

	/**
	 * Gives typed access to the backing list; getItem goes through it, and a position outside the
	 * list throws IndexOutOfBoundsException.
	 */
	public RangeSummary getEntity(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when the list is edited.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			// A recycled row reuses the holder from its tag; a new row is inflated without a
			// parent and has its child views looked up once. The chart is styled later, on each
			// bind, not here.
			if (convertView != null) {
				holder = (SleepWeekViewHolder) convertView.getTag();
			} else {
				holder = new SleepWeekViewHolder();
				convertView = inflater.inflate(R.layout.sleep_week_list_item,
						null);
				holder.weekText = (TextView) convertView
						.findViewById(R.id.tv_swl_week);
				holder.yearText = (TextView) convertView
						.findViewById(R.id.tv_swl_year);
				holder.dateText = (TextView) convertView
						.findViewById(R.id.tv_swl_date);
				holder.hourText = (TextView) convertView
						.findViewById(R.id.tv_swl_hour);
				holder.minuteText = (TextView) convertView
						.findViewById(R.id.tv_swl_minute);
				holder.chart = (WeekSlipStickChart) convertView
						.findViewById(R.id.swl_weekslipstickchart);
				convertView.setTag(holder);
			}
			RangeSummary data = items.get(position);
			// A summary with no items has no week, year or date to show: the row is blanked, so a
			// recycled row keeps nothing of the summary it showed before.
			if (data.getItems().size() > 0) {
				String weekString = "";
				// Year and day come from the first item, with the day read from index 8 of its
				// date. Month and day numbers come from fixed positions in getDateRange: month at
				// 0–1, start day at 3–4, and end day from 9 on.
				String yearStr = data.getItems().get(0).getYear();
				String monthStr = data.getDateRange().substring(0, 2);
				String dayStr = data.getItems().get(0).getDate()
						.substring(8);
				weekString = ByteUtils.getWeekOfMonth(yearStr, monthStr, dayStr);
				int dayStartInt = Integer.parseInt(data.getDateRange()
						.substring(3, 5));
				int dayEndInt = Integer.parseInt(data.getDateRange().substring(
						9));
				// 跨月且结束日不小于当前日时，算作第1周
				if ((dayEndInt - dayStartInt) < 0
						&& dayEndInt >= Integer.parseInt(dayStr)) {
					// An end day smaller than the start day means the range runs into the next
					// month; if the shown day is not past the end day, it counts as week 1. For
					// example, start 28, end 3 and day 2 give 3 - 28 < 0 and 3 >= 2.
					weekString = String.valueOf(1);
					/*
					 * 计算年份
					 */
					if (Integer.parseInt(data.getDateRange().substring(0, 2)) == 12
							&& Integer.parseInt(dayStr) < 7) {
						String yearStrAd = String
								.valueOf(Integer.parseInt(yearStr) - 1);
					}
				}
				// Week numbers 1 to 6 become labels by checking the locale in a fixed order, where
				// the first match wins. Chinese (simplified or traditional) uses the _zh string
				// resource, French uses "Sem.N", the fixed-label locale uses a literal, English
				// uses "Nth Week", any other supported locale uses the plain resource, and
				// everything else gets the English text. Any other number keeps its digits.
				switch (Integer.parseInt(weekString)) {
				case 1:
					if (CalendarUtils.isSimplifiedChinese() || CalendarUtils.isTraditionalChinese()) {
						weekString = context.getResources().getString(
								R.string.OneWeek_zh);
					} else if (CalendarUtils.isFrench()) {
						weekString = "Sem.1";
					} else if (CalendarUtils.isFixedLabelLocale()) {
						weekString = "\ufffd\ufffd1\ufffdL\ufffdg";
					} else if (CalendarUtils.isEnglish()) {
						weekString = "1st Week";
					} else if (CalendarUtils.isSupportedLocale()) {
						weekString = context.getResources().getString(
								R.string.OneWeek);
					} else {
						// 英文
						weekString = "1st Week";
					}
					break;
				case 2:
					if (CalendarUtils.isSimplifiedChinese() || CalendarUtils.isTraditionalChinese()) {
						weekString = context.getResources().getString(
								R.string.TwoWeek_zh);
					} else if (CalendarUtils.isFrench()) {
						weekString = "Sem.2";
					} else if (CalendarUtils.isFixedLabelLocale()) {
						weekString = "\ufffd\ufffd2\ufffdL\ufffdg";
					} else if (CalendarUtils.isEnglish()) {
						weekString = "2nd Week";
					} else if (CalendarUtils.isSupportedLocale()) {
						weekString = context.getResources().getString(
								R.string.TwoWeek);
					} else {
						// 英文
						weekString = "2nd Week";
					}
					break;
				case 3:
					if (CalendarUtils.isSimplifiedChinese() || CalendarUtils.isTraditionalChinese()) {
						weekString = context.getResources().getString(
								R.string.ThreeWeek_zh);
					} else if (CalendarUtils.isFrench()) {
						weekString = "Sem.3";
					} else if (CalendarUtils.isFixedLabelLocale()) {
						weekString = "\ufffd\ufffd3\ufffdL\ufffdg";
					} else if (CalendarUtils.isEnglish()) {
						weekString = "3rd Week";
					} else if (CalendarUtils.isSupportedLocale()) {
						weekString = context.getResources().getString(
								R.string.ThreeWeek);
					} else {
						// 英文
						weekString = "3rd Week";
					}
					break;
				case 4:
					if (CalendarUtils.isSimplifiedChinese() || CalendarUtils.isTraditionalChinese()) {
						weekString = context.getResources().getString(
								R.string.FourWeek_zh);
					} else if (CalendarUtils.isFrench()) {
						weekString = "Sem.4";
					} else if (CalendarUtils.isFixedLabelLocale()) {
						weekString = "\ufffd\ufffd4\ufffdL\ufffdg";
					} else if (CalendarUtils.isEnglish()) {
						weekString = "4th Week";
					} else if (CalendarUtils.isSupportedLocale()) {
						weekString = context.getResources().getString(
								R.string.FourWeek);
					} else {
						// 英文
						weekString = "4th Week";
					}
					break;
				case 5:
					if (CalendarUtils.isSimplifiedChinese() || CalendarUtils.isTraditionalChinese()) {
						weekString = context.getResources().getString(
								R.string.FireWeek_zh);
					} else if (CalendarUtils.isFrench()) {
						weekString = "Sem.5";
					} else if (CalendarUtils.isFixedLabelLocale()) {
						weekString = "\ufffd\ufffd5\ufffdL\ufffdg";
					} else if (CalendarUtils.isEnglish()) {
						weekString = "5th Week";
					} else if (CalendarUtils.isSupportedLocale()) {
						weekString = context.getResources().getString(
								R.string.FireWeek);
					} else {
						// 英文
						weekString = "5th Week";
					}
					break;
				case 6:
					if (CalendarUtils.isSimplifiedChinese() || CalendarUtils.isTraditionalChinese()) {
						weekString = context.getResources().getString(
								R.string.SixWeek_zh);
					} else if (CalendarUtils.isFrench()) {
						weekString = "Sem.6";
					} else if (CalendarUtils.isFixedLabelLocale()) {
						weekString = "\ufffd\ufffd6\ufffdL\ufffdg";
					} else if (CalendarUtils.isEnglish()) {
						weekString = "6th Week";
					} else if (CalendarUtils.isSupportedLocale()) {
						weekString = context.getResources().getString(
								R.string.SixWeek);
					} else {
						// 英文
						weekString = "6th Week";
					}
					break;

				default:
					break;
				}

				// Labels outside simplified Chinese use size 18 and are centred; simplified
				// Chinese uses size 20 and sets no gravity.
				if (!CalendarUtils.isSimplifiedChinese()) {
					holder.weekText.setTextSize(18);
					holder.weekText.setGravity(Gravity.CENTER);
				} else {
					holder.weekText.setTextSize(20);
				}
				holder.weekText.setText(weekString);
				holder.yearText.setText(data.getItems().get(0).getYear());
				// The date text is the first item's date from index 5 on.
				holder.dateText.setText(data.getItems().get(0).getDate()
						.substring(5));
				// getTotal is split with /60 and %60, e.g. 452 gives hours "7" and minutes "32".
				holder.hourText.setText(data.getTotal() / 60 + "");
				holder.minuteText.setText(data.getTotal() % 60 + "");
				// Styling runs on each bind with items, not only when the row is inflated.
				styleChart(holder.chart);
				// An empty week list is replaced by a new empty list, so a recycled chart drops
				// the previous row's sticks.
				if (data.getWeeks().size() > 0) {
					holder.chart.setStickData(data.getWeeks());
				} else {
					holder.chart.setStickData(new ArrayList<WeekSummary>());
				}
			} else {
				holder.weekText.setText("");
				holder.yearText.setText("");
				holder.dateText.setText("");
				// Even with no items, the total is still split into hours and minutes.
				holder.hourText.setText(data.getTotal() / 60 + "");
				holder.minuteText.setText(data.getTotal() % 60 + "");
				holder.chart.setStickData(new ArrayList<WeekSummary>());
			}

		} catch (Exception e) {
			// Any exception, such as a date text too short for the substrings or a non-numeric
			// week, is printed, and the row is returned as filled so far.
			e.printStackTrace();
		}

		return convertView;
	}

	static final class SleepWeekViewHolder {
		TextView weekText;
		TextView yearText;
		TextView dateText;
		TextView hourText;
		TextView minuteText;
		WeekSlipStickChart chart;
	}
}
