/*
 * Holds one user's profile, goals and reminder settings, all as strings except the integer id.
 * Each field starts with a default, so a fresh instance is already a complete set of settings;
 * ChongZhiActivity's reset hands a new one to the Bluetooth manager. Fields are private and change
 * only through plain setters, which store values as given without parsing or range checks.
 * toString prints every field, several under keys that differ from their field names.
 */
package com.syveria.healthrecoder.entity;

public class UserMessage {
    /**
     * Stays 0 until setUserId is called; nothing else here assigns it.
     */
    private int userId;
    private String userName = "";
    private String sex = "male"; //male  female
    /**
     * Stored as given; no check against a known set of unit names.
     */
    private String unit = "metric";
    /**
     * Height, weight and step length are numeric text; callers must parse them, since no accessor
     * here converts or validates.
     */
    private String height = "160";
    private String weight = "50";
    private String stepLength = "100";
    /**
     * Goals are kept as text too; the distance default carries three decimals, and setters apply
     * no formatting.
     */
    private String stepGoal = "10000";
    private String calorieGoal = "250";
    private String distanceGoal = "10.000";
    /**
     * Hours and minutes as text, separated by a colon.
     */
    private String timeGoal = "01:00";

    /**
     * First reminder group: a switch defaulting to "N", a spacing value, and a start and end time
     * of day. The water group below has the same shape and defaults.
     */
    private String sitAlarmSwitch = "N";
    private String sitAlarmSpace = "60";
    private String sitStartTime = "08:00";
    private String sitEndTime = "18:00";
    private String waterAlarmSwitch = "N";
    private String waterAlarmSpace = "60";
    private String waterStartTime = "08:00";
    private String waterEndTime = "18:00";
    /**
     * Two alarms follow, each with a switch, a time and a seven-character mask string, all with
     * matching defaults.
     */
    private String alarmSwitch1 = "N";
    private String alarmTime1 = "08:30";
    /**
     * All zeros by default; setWeekdays1 accepts a string of any length or content.
     */
    private String weekdays1 = "0000000";

    private String alarmSwitch2 = "N";
    private String alarmTime2 = "08:30";
    private String weekdays2 = "0000000";

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSex() {
        return sex;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getHeight() {
        return height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeight() {
        return weight;
    }

    public void setStepLength(String stepLength) {
        this.stepLength = stepLength;
    }

    public String getStepLength() {
        return stepLength;
    }

    public void setStepGoal(String stepGoal) {
        this.stepGoal = stepGoal;
    }

    public String getStepGoal() {
        return stepGoal;
    }

    public void setCalorieGoal(String calorieGoal) {
        this.calorieGoal = calorieGoal;
    }

    public String getCalorieGoal() {
        return calorieGoal;
    }

    public void setDistanceGoal(String distanceGoal) {
        this.distanceGoal = distanceGoal;
    }

    public String getDistanceGoal() {
        return distanceGoal;
    }

    public void setTimeGoal(String timeGoal) {
        this.timeGoal = timeGoal;
    }

    public String getTimeGoal() {
        return timeGoal;
    }

    public void setSitAlarmSwitch(String sitAlarmSwitch) {
        this.sitAlarmSwitch = sitAlarmSwitch;
    }

    public String getSitAlarmSwitch() {
        return sitAlarmSwitch;
    }

    public void setSitAlarmSpace(String sitAlarmSpace) {
        this.sitAlarmSpace = sitAlarmSpace;
    }

    public String getSitAlarmSpace() {
        return sitAlarmSpace;
    }

    public void setSitStartTime(String sitStartTime) {
        this.sitStartTime = sitStartTime;
    }

    public String getSitStartTime() {
        return sitStartTime;
    }

    public void setSitEndTime(String sitEndTime) {
        this.sitEndTime = sitEndTime;
    }

    public String getSitEndTime() {
        return sitEndTime;
    }

    public void setWaterAlarmSwitch(String waterAlarmSwitch) {
        this.waterAlarmSwitch = waterAlarmSwitch;
    }

    public String getWaterAlarmSwitch() {
        return waterAlarmSwitch;
    }

    public void setWaterAlarmSpace(String waterAlarmSpace) {
        this.waterAlarmSpace = waterAlarmSpace;
    }

    public String getWaterAlarmSpace() {
        return waterAlarmSpace;
    }

    public void setWaterStartTime(String waterStartTime) {
        this.waterStartTime = waterStartTime;
    }

    public String getWaterStartTime() {
        return waterStartTime;
    }

    public void setWaterEndTime(String waterEndTime) {
        this.waterEndTime = waterEndTime;
    }

    public String getWaterEndTime() {
        return waterEndTime;
    }

    public void setAlarmSwitch1(String alarmSwitch1) {
        this.alarmSwitch1 = alarmSwitch1;
    }

    public String getAlarmSwitch1() {
        return alarmSwitch1;
    }

    public void setAlarmTime1(String alarmTime1) {
        this.alarmTime1 = alarmTime1;
    }

    @Override
    public String toString() {
        // Values are concatenated as they stand, so a null field prints as null. Keys do not
        // always match field names: stepLength prints as buju and weekdays1 as xingqi1, so logs
        // must be mapped back by hand.
        return "UserMessage [id=" + userId + ", name=" + userName + ", sex=" + sex + ", unit=" + unit + ", height="
                + height + ", weight=" + weight + ", buju=" + stepLength +
                ", bushu_des=" + stepGoal + ", cal_des=" + calorieGoal
                + ", distance_des=" + distanceGoal + ", time_des=" + timeGoal +
                ", jiuzou_switch=" + sitAlarmSwitch + ", space1=" + sitAlarmSpace + ", start_time1=" + sitStartTime + ", end_time1=" + sitEndTime +
                ", heshui_switch=" + waterAlarmSwitch + ", space2=" + waterAlarmSpace + ", start_time2=" + waterStartTime + ", end_time2=" + waterEndTime
                + ", alarm_switch1=" + alarmSwitch1 + ", time1=" + alarmTime1 + ", xingqi1=" + weekdays1 +
                ", alarm_switch2=" + alarmSwitch2 + ", time2=" + alarmTime2 + ", xingqi2=" + weekdays2 + "]";
    }

    public String getAlarmTime1() {
        return alarmTime1;
    }

    /**
     * Stored as given, with no check on length or characters.
     */
    public void setWeekdays1(String weekdays1) {
        this.weekdays1 = weekdays1;
    }

    public String getWeekdays1() {
        return weekdays1;
    }

    public void setAlarmSwitch2(String alarmSwitch2) {
        this.alarmSwitch2 = alarmSwitch2;
    }

    public String getAlarmSwitch2() {
        return alarmSwitch2;
    }

    public void setAlarmTime2(String alarmTime2) {
        this.alarmTime2 = alarmTime2;
    }

    public String getAlarmTime2() {
        return alarmTime2;
    }

    /**
     * Same rule as setWeekdays1: the value is stored unchecked.
     */
    public void setWeekdays2(String weekdays2) {
        this.weekdays2 = weekdays2;
    }

    public String getWeekdays2() {
        return weekdays2;
    }

}
