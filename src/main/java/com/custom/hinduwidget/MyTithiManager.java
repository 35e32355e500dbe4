/*
 * Stores user-defined yearly tithi events in shared preferences as a single JSON-array string.
 * Every change is a load, modify, save cycle on the whole list. An absent or blank stored value
 * causes five default events to be created and saved on the next load. Each event names its day by
 * Hindu month index, paksha and tithi number rather than by a calendar date.
 */
package com.custom.hinduwidget;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTithiManager {
    private static final String PREF_NAME = "my_tithi_prefs";
    private static final String KEY_TITHIS = "saved_tithis_json";

    public static class TithiEvent {
        public String id;
        public String title;
        public String category;
        public int monthIndex; // 0 = Chaitra, 11 = Phalguna
        public String paksha; // "Shukla" or "Krishna"
        public int tithiNum; // 1 to 15
        public String note;

        public TithiEvent(String id, String title, String category, int monthIndex, String paksha, int tithiNum, String note) {
            this.id = id;
            this.title = title;
            this.category = category;
            this.monthIndex = monthIndex;
            this.paksha = paksha;
            this.tithiNum = tithiNum;
            this.note = note;
        }

        /**
         * The lookups use modulo, so out-of-range month or tithi numbers wrap instead of throwing
         * (for positive values). Tithi 15 is renamed by paksha; for example, monthIndex 6,
         * "Krishna", 15 gives the month at index 6 followed by "Krishna Amavasya".
         */
        public String getTithiDescription() {
            String monthName = PanchangCalculator.HINDU_MONTHS_AMANTA[monthIndex % 12];
            String tithiName = PanchangCalculator.TITHI_NAMES[(tithiNum - 1) % 15];
            if (tithiNum == 15) {
                tithiName = "Shukla".equalsIgnoreCase(paksha) ? "Purnima" : "Amavasya";
            }
            return monthName + " " + paksha + " " + tithiName;
        }

        public JSONObject toJson() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", id);
                obj.put("title", title);
                obj.put("category", category);
                obj.put("monthIndex", monthIndex);
                obj.put("paksha", paksha);
                obj.put("tithiNum", tithiNum);
                obj.put("note", note);
                return obj;
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        /**
         * id and title are required, because getString throws when they are missing, and then this
         * returns null. The other fields fall back to the defaults given.
         */
        public static TithiEvent fromJson(JSONObject obj) {
            try {
                return new TithiEvent(
                        obj.getString("id"),
                        obj.getString("title"),
                        obj.optString("category", "Birthday"),
                        obj.optInt("monthIndex", 0),
                        obj.optString("paksha", "Shukla"),
                        obj.optInt("tithiNum", 1),
                        obj.optString("note", "")
                );
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static List<TithiEvent> loadEvents(Context context) {
        List<TithiEvent> events = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_TITHIS, null);

        // Only a missing or blank value triggers seeding. A saved empty list is stored as "[]", so
        // after every event is deleted the defaults do not return.
        if (json == null || json.trim().isEmpty()) {
            // Seed default events
            events.add(new TithiEvent("1", "Shri Rama Navami", "Birthday", 0, "Shukla", 9, "Chaitra Shukla Navami"));
            events.add(new TithiEvent("2", "Ganesh Chaturthi", "Vrat", 5, "Shukla", 4, "Bhadrapada Shukla Chaturthi"));
            events.add(new TithiEvent("3", "Krishna Janmashtami", "Birthday", 4, "Krishna", 8, "Shravana Krishna Ashtami"));
            events.add(new TithiEvent("4", "Mahalaya Pitru Shraddha", "Shraddha", 6, "Krishna", 15, "Ashwina Krishna Amavasya"));
            events.add(new TithiEvent("5", "Hanuman Jayanti", "Birthday", 0, "Shukla", 15, "Chaitra Purnima"));
            saveEvents(context, events);
            return events;
        }

        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                TithiEvent ev = TithiEvent.fromJson(arr.getJSONObject(i));
                // Entries without an id or title are dropped silently. A parse error partway
                // through keeps the events read before it.
                if (ev != null) events.add(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return events;
    }

    public static void saveEvents(Context context, List<TithiEvent> events) {
        try {
            JSONArray arr = new JSONArray();
            for (TithiEvent ev : events) {
                arr.put(ev.toJson());
            }
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putString(KEY_TITHIS, arr.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addEvent(Context context, TithiEvent ev) {
        List<TithiEvent> events = loadEvents(context);
        events.add(ev);
        saveEvents(context, events);
    }

    public static void deleteEvent(Context context, String id) {
        List<TithiEvent> events = loadEvents(context);
        for (int i = 0; i < events.size(); i++) {
            // Only the first event with a matching id is removed. The list is saved even when
            // nothing matched.
            if (events.get(i).id.equals(id)) {
                events.remove(i);
                break;
            }
        }
        saveEvents(context, events);
    }
}
