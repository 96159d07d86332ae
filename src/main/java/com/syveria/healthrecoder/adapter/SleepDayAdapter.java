/*
 * Binds a list of daily sleep logs to rows showing the date, year, start time, and duration in
 * hours and minutes, with a day or night palette and a stick chart of minute data. getView chooses
 * the palette with CalendarUtils.isNightTime on the start time and restyles the chart through
 * styleChart on every bind. It then feeds the chart only the minute list of the log's first day
 * entry. The entity list is held by reference, and getEntity and getItem index straight into it.
 */
package com.syveria.healthrecoder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.entity.DaySleepLog;
import com.syveria.healthrecoder.entity.MinLogEntity;
import com.syveria.healthrecoder.widget.charts.DaySlipStickChart;

import java.util.ArrayList;

public class SleepDayAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Reused across getView calls and reassigned on each one.
     */
    private SleepDayViewHolder holder = null;
    /**
     * Never null after construction, because a null argument becomes an empty list.
     */
    private ArrayList<DaySleepLog> entities = null;

    /**
     * 构造函数
     *
     * @param context
     * @param entities
     */
    public SleepDayAdapter(Context context, ArrayList<DaySleepLog> entities) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (entities != null) {
            this.entities = entities;
        } else {
            this.entities = new ArrayList<DaySleepLog>();
        }
    }


    /**
     * Gives the axes, grid lines, border and both label sets the same chart_bg color, sets small
     * data paddings and zero-size axis title areas, and turns off touch crosshairs and tips.
     * Because getView calls this on every bind, a recycled chart always comes back to the same
     * style.
     */
    private void styleChart(DaySlipStickChart chart) {
        //设置轴线的颜色
        chart.setAxisXColor(context.getResources().getColor(R.color.chart_bg));
        chart.setAxisYColor(context.getResources().getColor(R.color.chart_bg));
        //设置纬度的颜色
        chart.setLatitudeColor(context.getResources().getColor(R.color.chart_bg));
        //设置精度的颜色
        chart.setLongitudeColor(context.getResources().getColor(R.color.chart_bg));
        //设置边界的颜色
        chart.setBorderColor(context.getResources().getColor(R.color.chart_bg));
        //设置精度的字体的颜色
        chart.setLongitudeFontColor(context.getResources().getColor(R.color.chart_bg));
        //设置纬度的字体的颜色
        chart.setLatitudeFontColor(context.getResources().getColor(R.color.chart_bg));

        //设置上下左右四个边距
        chart.setDataQuadrantPaddingTop(6);
        chart.setDataQuadrantPaddingBottom(1);
        chart.setDataQuadrantPaddingLeft(1);
        chart.setDataQuadrantPaddingRight(1);

        //设置Y轴标题的宽度
        chart.setAxisYTitleQuadrantWidth(0);
        //设置X轴标题的高度
        chart.setAxisXTitleQuadrantHeight(0);

        //是否显示横坐标轴上坐标点所对应的指示线
        chart.setDisplayCrossXOnTouch(false);
        //设置是否显示纵坐标轴上坐标点所对应的指示线
        chart.setDisplayCrossYOnTouch(false);

        //是否显示触摸点的Y的坐标值
        chart.setDisplayTips(false);

        //是否显示精度的坐标等分割线
        chart.setDisplayLongitudeTitle(true);
        //是否显示纬度的坐标等分割线
        chart.setDisplayLatitudeTitle(true);

        //是否显示表格中竖直线
        chart.setDisplayLatitude(true);
        //是否显示表格中的横向线
        chart.setDisplayLongitude(true);

        // The chart background uses sleep_bg, unlike the lines and labels, which use chart_bg.
        chart.setBackgroundColor(context.getResources().getColor(R.color.sleep_bg));
    }

    /**
     * 通过position获取View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception, such as a bad position or a date string too short for substring, is
        // printed, and the view is returned partly bound.
        try {
            // 如果convertView不为空，也就是开发者滚动了listView，所以不必重新实例化对象
            if (convertView != null) {
                holder = (SleepDayViewHolder) convertView.getTag();
            } else {
                // 通过Holder来保存位置和View的信息，holder作为convertView的一个tag类型。
                holder = new SleepDayViewHolder();
                convertView = inflater.inflate(R.layout.sleep_day_list_item, null);
                holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.sdl_left);
                holder.dateText = (TextView) convertView.findViewById(R.id.tv_sdl_date);
                holder.dayNightText = (TextView) convertView.findViewById(R.id.iv_sdl_dayornight);
                holder.lineLayout = (LinearLayout) convertView.findViewById(R.id.ll_sdl_line);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_sdl_time);
                holder.yearText = (TextView) convertView.findViewById(R.id.tv_sdl_year);
                holder.hourText = (TextView) convertView.findViewById(R.id.tv_sdl_hour);
                holder.minuteText = (TextView) convertView.findViewById(R.id.tv_sdl_minute);
                // 初始化DaySlipStickChart
                holder.stickChart = (DaySlipStickChart) convertView.findViewById(R.id.sdl_dayslipstickchart);

                convertView.setTag(holder);
            }

            // Indexed directly, so the position must be below getCount().
            DaySleepLog entity = entities.get(position);

            // Both branches set every text, color and icon, differing only in palette and icon
            // (moon or cloud). A recycled row that switches between night and day is therefore
            // fully restyled.
            if (CalendarUtils.isNightTime(entity.getStartTime())) {
                holder.leftLayout.setBackgroundColor(context.getResources().getColor(R.color.nightblack_bg));
                // The date string is cut by fixed offsets: for a "YYYY-MM-DD" string, substring(5)
                // gives "MM-DD" and substring(0, 4) gives "YYYY".
                holder.dateText.setText(entity.getDate().substring(5));
                holder.dayNightText.setBackground(context.getResources().getDrawable(R.drawable.moon));
                holder.lineLayout.setBackgroundColor(context.getResources().getColor(R.color.nightblack_text_number));
                holder.timeText.setText(entity.getStartTime());
                holder.timeText.setTextColor(context.getResources().getColor(R.color.nightblack_text_number));
                holder.yearText.setText(entity.getDate().substring(0, 4));
                holder.yearText.setTextColor(context.getResources().getColor(R.color.nightblack_text_number));
                // The total minutes are split by integer division: 455 minutes shows "7" hours and
                // "35" minutes.
                holder.hourText.setText(entity.getMinutes() / 60 + "");
                holder.hourText.setTextColor(context.getResources().getColor(R.color.nightblack_text_number));
                holder.minuteText.setText(entity.getMinutes() % 60 + "");
                holder.minuteText.setTextColor(context.getResources().getColor(R.color.nightblack_text_number));
            } else {
                // Day palette: the same fields as the night branch, with daywhite colors and the
                // cloud icon.
                holder.leftLayout.setBackgroundColor(context.getResources().getColor(R.color.daywhite_bg));
                holder.dateText.setText(entity.getDate().substring(5));
                holder.dayNightText.setBackground(context.getResources().getDrawable(R.drawable.cloud));
                holder.lineLayout.setBackgroundColor(context.getResources().getColor(R.color.daywhite_text_number));
                holder.timeText.setText(entity.getStartTime());
                holder.timeText.setTextColor(context.getResources().getColor(R.color.daywhite_text_number));
                holder.yearText.setText(entity.getDate().substring(0, 4));
                holder.yearText.setTextColor(context.getResources().getColor(R.color.daywhite_text_number));
                holder.hourText.setText(entity.getMinutes() / 60 + "");
                holder.hourText.setTextColor(context.getResources().getColor(R.color.daywhite_text_number));
                holder.minuteText.setText(entity.getMinutes() % 60 + "");
                holder.minuteText.setTextColor(context.getResources().getColor(R.color.daywhite_text_number));
            }


            // Style is reapplied before the data so a recycled chart keeps no settings changed
            // elsewhere.
            styleChart(holder.stickChart);
            // Only the first day log's minute list is drawn. With no logs, or an empty (null)
            // minute list, the chart is cleared so a recycled row drops the sticks it drew before.
            if (entity.getDayLogs().size() == 0 || entity.getDayLogs().get(0).getMinList() == null
                    || entity.getDayLogs().get(0).getMinList().size() == 0) {
                holder.stickChart.setStickData(new ArrayList<MinLogEntity>());
                return convertView;
            }
            // Later day logs after index 0 are not drawn.
            holder.stickChart.setStickData(entity.getDayLogs().get(0).getMinList());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 获取选中的实体
     */
    public DaySleepLog getEntity(int position) {
        // No bounds check, so an out-of-range position throws IndexOutOfBoundsException.
        return this.entities.get(position);
    }

    /**
     * 总共有多少行
     */
    @Override
    public int getCount() {
        // No placeholder row: an empty list gives zero rows.
        return this.entities.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable when the list changes.
        return position;
    }

    /**
     * 视图持有者
     */
    static final class SleepDayViewHolder {
        /** Item的左边布局 **/
        LinearLayout leftLayout;
        /** Item的日期文本 **/
        TextView dateText;
        /** Item的图标 **/
        TextView dayNightText;
        /** Item的线布局 **/
        LinearLayout lineLayout;
        /** Item的时间文本 **/
        TextView timeText;
        /** Item的年份文本 **/
        TextView yearText;
        /** item的时长小时文本 **/
        TextView hourText;
        /** item的时长分钟文本 **/
        TextView minuteText;
        /** Item的睡眠chart **/
        DaySlipStickChart stickChart;
    }
}
