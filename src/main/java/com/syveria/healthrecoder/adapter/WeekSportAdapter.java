/*
 * Binds a list of weekly entries to rows showing the week label, weekly totals from getZongsport,
 * and a SlipAreaChart of that week's individual SportMessages. Distance is shown as stored when
 * the user's unit is "metric", and converted by CalendarUtils.toDisplayFloat otherwise. buildLines
 * turns the messages into up to four series, each value divided by its series maximum so it falls
 * within 0 to 1. That range matches the max 1 and min 0 set on each new chart in getView.
 * fillChart hands the lines to the chart only when the week has at least two entries.
 */
package com.syveria.healthrecoder.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class WeekSportAdapter extends BaseAdapter {

    /**
     * Never null after construction, because a null argument becomes an empty list.
     */
    ArrayList<ZhouEntity> weekList=null;
    private LayoutInflater inflater = null;
    private Context context=null;
    public WeekSportAdapter(Context context, ArrayList<ZhouEntity> weekList) {
        if (weekList != null) {
            this.weekList = weekList;
        } else {
            this.weekList = new ArrayList<ZhouEntity>();
        }
        this.context=context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return weekList.size();
    }

    @Override
    public Object getItem(int position) {
        return weekList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    /**
     * Caches the views and chart of one inflated row. Chart styling is done once, when the holder
     * is made.
     */
    class WeekViewHolder {
        private TextView bushuText,kmText,dakaText,sporttimeText,timeText;
        private TextView qmorylText;
        private SlipAreaChart chart;
    }

    /**
     * Two passes over the messages. The first parses bushu as int, cal and distance as float, and
     * sporttime "H:M" as H*60+M minutes, then takes each series' maximum. The second divides each
     * value by its maximum and labels the point with the second space-separated token of
     * getDate(). Returns null for null or empty input. Returns an empty list when no maximum is
     * positive. Parse errors throw out to getView's catch.
     */
    private ArrayList<LineEntity<DateValueEntity>> buildLines(ArrayList<SportMessage> sportmessage) {

        ArrayList<LineEntity<DateValueEntity>> useLines = null;

        List<DateValueEntity> bushuList = new ArrayList<DateValueEntity>();
		// Each series starts with a zero point labelled "0", so every line rises from zero. This
		// is why fillChart shows one point more than there are entries.
		bushuList.add(new DateValueEntity(0, "0"));
        List<DateValueEntity> kalList = new ArrayList<DateValueEntity>();
		kalList.add(new DateValueEntity(0, "0"));
        List<DateValueEntity> distanceList = new ArrayList<DateValueEntity>();
		distanceList.add(new DateValueEntity(0, "0"));
        List<DateValueEntity> sporttimeList = new ArrayList<DateValueEntity>();
		sporttimeList.add(new DateValueEntity(0, "0"));
        List<Integer> temp_bushulist = new ArrayList<Integer>();
        List<Float> temp_callist = new ArrayList<Float>();
        List<Float> temp_distancelist = new ArrayList<Float>();
        List<Float> temp_sporttimelist = new ArrayList<Float>();
        if (sportmessage != null && sportmessage.size() > 0) {
            useLines = new ArrayList<LineEntity<DateValueEntity>>();

            for (SportMessage item : sportmessage) {
                temp_bushulist.add(Integer.parseInt(item.getBushu()));
                temp_callist.add(Float.parseFloat(item.getCal()));
                temp_distancelist.add(Float.parseFloat(item.getDistance()));
                String[] timeStringArray = item.getSporttime().split(":");
                // For example, "1:30" becomes 60 + 30 = 90 minutes.
                float time1 = Float.parseFloat(timeStringArray[0])*60;
                float time2 = Float.parseFloat(timeStringArray[1]);
                float times = time1 + time2;
                temp_sporttimelist.add(times);
            }

            // The lists are non-empty here because sportmessage has at least one item, so
            // Collections.max does not throw.
            int maxbushu = Collections.max(temp_bushulist);
            float maxcal = Collections.max(temp_callist);
            float maxdistance = Collections.max(temp_distancelist);
            float maxsporttime = Collections.max(temp_sporttimelist);


            for (SportMessage item : sportmessage) {
                // The zero check avoids dividing by zero. For example, 3000 with a maximum of 6000
                // plots as 0.5. A zero-maximum series keeps only its leading point and is left out
                // below.
                if(maxbushu!=0){
                    bushuList.add(new DateValueEntity(Float.parseFloat(item.getBushu()) / maxbushu, item.getDate().split(" ")[1]));
                }

                if(maxcal!=0){
                    kalList.add(new DateValueEntity(Float.parseFloat(item.getCal()) / maxcal, item.getDate().split(" ")[1]));
                }

                if(maxdistance!=0){
                    distanceList.add(new DateValueEntity(Float.parseFloat(item.getDistance()) / maxdistance, item.getDate().split(" ")[1]));
                }

                // Minutes are parsed again here, since the first pass kept only the list and the
                // maximum.
                String[] timeStringArray = item.getSporttime().split(":");
                float time1 = Float.parseFloat(timeStringArray[0])*60;
                float time2 = Float.parseFloat(timeStringArray[1]);
                float times = time1 + time2;

                // An all-zero time series adds no points; as the last step of the loop, continue
                // skips nothing else.
                if(maxsporttime==0){
                    continue;
                }
                sporttimeList.add(new DateValueEntity(times / maxsporttime, item.getDate().split(" ")[1]));
            }

            // A series becomes a line only when its maximum is positive, so all-zero series are
            // left off the chart.
            if (maxbushu > 0) {
                LineEntity<DateValueEntity> line = new LineEntity<DateValueEntity>();
                line.setTitle("BUSHU");
                line.setLineColor(Color.parseColor("#0190DC"));
                line.setLineData(bushuList);
                useLines.add(line);
            }

            if (maxcal > 0) {
                LineEntity<DateValueEntity> line = new LineEntity<DateValueEntity>();
                line.setTitle("CAL");
                line.setLineColor(Color.parseColor("#BC0047"));
                line.setLineData(kalList);
                useLines.add(line);
            }

            if (maxdistance > 0) {
                LineEntity<DateValueEntity> line = new LineEntity<DateValueEntity>();
                line.setTitle("KM");
                line.setLineColor(Color.parseColor("#70C536"));
                line.setLineData(distanceList);
                useLines.add(line);
            }

            if (maxsporttime > 0) {

                LineEntity<DateValueEntity> line = new LineEntity<DateValueEntity>();
                line.setTitle("TIME");
                line.setLineColor(Color.parseColor("#E9B501"));
                line.setLineData(sporttimeList);
                useLines.add(line);
            }
        }
        return useLines;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is local here, unlike the shared field in the other adapters.
        WeekViewHolder holder = null;
        ArrayList<SportMessage> sportlist = null;
        ZhouEntity zhouEntity = null;
        try {
            if (convertView != null) {
                holder = (WeekViewHolder) convertView.getTag();

            } else {
                holder = new WeekViewHolder();
                convertView = inflater.inflate(R.layout.recode_lv_item, null);
                holder.bushuText = (TextView)convertView.findViewById(R.id.history_item_bushu);
                holder.kmText = (TextView)convertView.findViewById(R.id.history_item_km);
                holder.dakaText = (TextView)convertView.findViewById(R.id.history_item_daka);
                holder.sporttimeText = (TextView)convertView.findViewById(R.id.history_item_sporttime);
                holder.timeText = (TextView)convertView.findViewById(R.id.history_item_time);
                holder.qmorylText = (TextView)convertView.findViewById(R.id.tv_recode_lv_item_qmoryl);
                holder.chart = (SlipAreaChart) convertView.findViewById(R.id.history_lv_item_slipareachart);

                // This styling runs only for newly inflated rows; recycled rows keep it from their
                // first setup.
                holder.chart.setAxisXColor(Color.LTGRAY);
                holder.chart.setAxisYColor(Color.LTGRAY);
                holder.chart.setBorderColor(Color.LTGRAY);
                holder.chart.setLongitudeFontSize(14);

                holder.chart.setLongitudeFontColor(Color.WHITE);
                holder.chart.setLatitudeColor(Color.GRAY);
                holder.chart.setLatitudeFontColor(Color.WHITE);

                holder.chart.setLongitudeColor(Color.GRAY);
                // A range of 0 to 1 fits the normalized values built in buildLines.
                holder.chart.setMaxValue(1);//最大值
                holder.chart.setMinValue(0);
                holder.chart.setDisplayBorder(false);//不画边框
                holder.chart.setDisplayLongitudeTitle(false);
                holder.chart.setDisplayLatitudeTitle(false);
                holder.chart.setDisplayLatitude(false);//不画竖直刻度线
                holder.chart.setDisplayLongitude(false);//不显示横坐标刻度线

                //设置上下左右四个边距
                holder.chart.setDataQuadrantPaddingTop(0);
                holder.chart.setDataQuadrantPaddingBottom(0);
                holder.chart.setDataQuadrantPaddingLeft(0);
                holder.chart.setDataQuadrantPaddingRight(0);

                //设置Y轴标题的宽度
                holder.chart.setAxisYTitleQuadrantWidth(0);
                //设置X轴标题的高度
                holder.chart.setAxisXTitleQuadrantHeight(0);

                // The X axis is placed at the bottom and the Y axis on the right.
                holder.chart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);
                holder.chart.setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);

                convertView.setTag(holder);
            }
            zhouEntity = weekList.get(position);
            // A null week entry returns the view without rebinding it.
            if (null == zhouEntity)
                return convertView;
            if (zhouEntity.getZongsport() != null) {
                holder.bushuText.setText(zhouEntity.getZongsport().getBushu());
                // This text is overwritten just below according to the unit.
                holder.kmText.setText(CalendarUtils.formatDouble(Float.valueOf(zhouEntity.getZongsport().getDistance())));
                holder.dakaText.setText(CalendarUtils.formatDouble(Float.valueOf(zhouEntity.getZongsport().getCal())));
                holder.sporttimeText.setText(zhouEntity.getZongsport().getSporttime());
                holder.timeText.setText(zhouEntity.getWeekdate().replace("-", "."));

                // Any unit other than "metric" goes to the converted branch with the
                // share_zou_yingli label.
                if ("metric".equals(BleManager.INSTANCE.getUserInfo().getUnit())) {
                    holder.kmText.setText(CalendarUtils.formatDouble(Float.valueOf(zhouEntity.getZongsport().getDistance())));
                    holder.qmorylText.setText(R.string.history_km);
                }
                else{
                    // The raw distance is parsed, converted with toDisplayFloat, then formatted
                    // the same way as the metric value.
                    float dis = Float.parseFloat(zhouEntity.getZongsport().getDistance());
                    dis = CalendarUtils.toDisplayFloat(dis);
                    String Km_y = CalendarUtils.formatDouble(dis);
                    holder.kmText.setText(Km_y);
                    holder.qmorylText.setText(R.string.share_zou_yingli);
                }
            } else {
                // Without weekly totals, fixed zero placeholders are shown, and the unit label
                // keeps whatever the row last had.
                holder.bushuText.setText("0");
                holder.kmText.setText("0.000");
                holder.dakaText.setText("0.000");
                holder.sporttimeText.setText("00:00");
                holder.timeText.setText(zhouEntity.getWeekdate().replace("-", "."));
            }
            // A recycled row's chart is cleared first, then refilled only when the week has entries.
            holder.chart.setLinesData(null);
            holder.chart.invalidate();
            // The chart is filled only when the week has entries; otherwise it stays cleared.
            if (zhouEntity.getZhoulist() != null && zhouEntity.getZhoulist().size() > 0) {
                sportlist = zhouEntity.getZhoulist();
                fillChart(sportlist, holder.chart);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Builds the lines and applies them to the given chart. Nothing is set when buildLines returns
     * no line or there is only one entry.
     */
    private void fillChart(ArrayList<SportMessage> sportlist, SlipAreaChart mAreaChart) {
        ArrayList<LineEntity<DateValueEntity>> useLines = buildLines(sportlist);
        if (useLines != null & useLines.size() > 0) {
            // At least two entries are needed. With one entry, the chart is left as getView cleared it.
            if (sportlist.size() > 1) {
                mAreaChart.setDisplayFrom(0); //设置X轴起始展示点
                // One more than the entry count because of buildLines' leading zero point, so all
                // points fit on one page: 7 entries give 8 points.
                mAreaChart.setDisplayNumber(sportlist.size() + 1); //设置X轴一页显示多少个点
                mAreaChart.setMinDisplayNumber(1);//设置一页至少显示多少个点
                mAreaChart.setZoomBaseLine(0); //设置缩放基标线
                mAreaChart.setLinesData(useLines); //设置数据
                // Redraws the chart with the new lines.
                mAreaChart.invalidate(); //重绘
            }
        }
    }

}
