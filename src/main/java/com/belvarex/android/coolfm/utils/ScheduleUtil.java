package com.belvarex.android.coolfm.utils;

import android.content.Context;
import android.util.Log;

import com.belvarex.android.coolfm.R;
import com.belvarex.android.coolfm.model.ScheduleDay;
import com.belvarex.android.coolfm.model.ScheduleShow;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class ScheduleUtil {
    private static final String TAG = ScheduleUtil.class.getSimpleName();

    public static Map<String, ScheduleDay> getSchedule(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.schedule)) {
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());

            Map<String, ScheduleDay> schedule = new LinkedHashMap<>();
            Iterator<String> days = json.keys();
            while (days.hasNext()) {
                String day = days.next();
                JSONArray showsJson = json.getJSONArray(day);
                List<ScheduleShow> shows = new ArrayList<>();
                for (int i = 0; i < showsJson.length(); i++) {
                    JSONObject show = showsJson.getJSONObject(i);
                    shows.add(new ScheduleShow(show.getString("name"), show.getString("time"),
                            show.getString("host"), show.getString("image")));
                }
                schedule.put(day, new ScheduleDay(day, shows));
            }
            return schedule;
        } catch (Exception e) {
            Log.e(TAG, "Error reading schedule: " + e.getMessage());
            return null;
        }
    }
}
