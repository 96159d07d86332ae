/*
 * Keeps today's sport summary (steps, calories, distance, time) as strings in a private
 * SharedPreferences file. saveLocalSportMessage writes all five keys together.
 * getLocalSportMessage returns them only when the stored date equals today's date in yyyy-MM-dd
 * form, and otherwise returns null. The preferences object is opened once, from the first Context
 * passed in, and then shared by both methods.
 */
package com.syveria.healthrecoder.calendar;

import android.content.Context;
import android.content.SharedPreferences;

import com.syveria.healthrecoder.entity.SportMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SportMessageStore {
    /**
     * Opened lazily by ensurePrefs and kept for the process lifetime; later Context arguments are
     * ignored.
     */
    private static SharedPreferences prefs;

    public static SportMessage getLocalSportMessage(Context cx) {
        SportMessage sportMessage = null;
        if (ensurePrefs(cx)) {
            // A missing DATE falls back to a fixed past date, so a store that was never written
            // does not match today and yields null.
            String date = prefs.getString("DATE", "2013-01-01");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = format.format(new Date());
            // Matching is exact string equality, so the date passed to saveLocalSportMessage must
            // use this same yyyy-MM-dd pattern or the cached values are never returned.
            if (currentDate.equals(date)) {
                sportMessage = new SportMessage();
                sportMessage.setBushu(prefs.getString("BUSHU", "0"));
                sportMessage.setCal(prefs.getString("CAL", "0.000"));
                sportMessage.setDistance(prefs.getString("KM", "0.000"));
                sportMessage.setSporttime(prefs.getString("TIME", "00:00"));
                Logger.logError("local sport msg", sportMessage.toString());
            }
        }
        return sportMessage;
    }

    public static void saveLocalSportMessage(Context cx, String steps, String cal, String km, String time, String date) {
        Logger.logInfo("", "save2Local:steps:" + steps + " cal:" + cal + " km:" + km + " time:" + time + " date:" + date);
        if (ensurePrefs(cx)) {
            prefs.edit()
                    .putString("BUSHU", steps)
                    .putString("CAL", cal)
                    .putString("KM", km)
                    .putString("TIME", time)
                    .putString("DATE", date)
                    .apply();
        }
    }

    /**
     * Returns false only when opening the preferences throws, for example on a null Context before
     * the first successful open; both callers then skip their work.
     */
    private static boolean ensurePrefs(Context cx) {
        try {
            if (prefs == null) {
                prefs = cx.getSharedPreferences("sportmessage", Context.MODE_PRIVATE);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
