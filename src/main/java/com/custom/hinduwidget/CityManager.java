/*
 * Keeps one process-wide list of cities, each with coordinates, time zone data and country, and
 * separately remembers the single city the user has picked. The list starts with built-in entries.
 * loadCitiesFromAssets appends rows from a bundled CSV once, and searchCities, getAllCities and
 * getDefaultCity all read that same static list, so their results differ before and after loading.
 * The picked city is written to and read back from the "app_settings" preferences by
 * saveSelectedCity and getSelectedCity, independently of the list. Callers that want the CSV
 * cities must call loadCitiesFromAssets with a non-null Context before searching.
 */
package com.custom.hinduwidget;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CityManager {

    /**
     * Plain mutable holder for one place; every field is public and is set only by the
     * constructors shown here.
     */
    public static class City {
        public String name;
        public double latitude;
        public double longitude;
        public String countryCode;
        public String timezone;
        public double timezoneOffsetHours;
        public String country;

        /**
         * Shorthand for Indian entries: it fills countryCode with "IN" and timezoneOffsetHours
         * with 5.5, whatever timezone is passed in.
         */
        public City(String name, double latitude, double longitude, String timezone, String country) {
            this(name, latitude, longitude, "IN", timezone, 5.5, country);
        }

        public City(String name, double latitude, double longitude, String countryCode, String timezone, double timezoneOffsetHours, String country) {
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.countryCode = countryCode;
            this.timezone = timezone;
            this.timezoneOffsetHours = timezoneOffsetHours;
            this.country = country;
        }

        /**
         * A country that is null, empty or "India" in any letter case shows as ", India"; any
         * other country is appended as stored. For example, London gives "London, United Kingdom",
         * and a city whose country is "" gives "Name, India".
         */
        @Override
        public String toString() {
            if (country != null && !country.isEmpty() && !country.equalsIgnoreCase("India")) {
                return name + ", " + country;
            }
            return name + ", India";
        }
    }

    // Built-in cities, used until (and kept ahead of) the cities loaded from assets
    private static final List<City> CITIES = new ArrayList<>();
    static {
        // India
        CITIES.add(new City("Ujjain (Avanti Prime Meridian)", 23.1800, 75.7700, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Varanasi (Kashi)", 25.3200, 82.9700, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Pune", 18.5204, 73.8567, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Mumbai", 19.0760, 72.8777, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("New Delhi", 28.6139, 77.2090, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Bengaluru", 12.9716, 77.5946, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Kolkata", 22.5726, 88.3639, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Chennai", 13.0827, 80.2707, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Hyderabad", 17.3850, 78.4867, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Ahmedabad", 23.0225, 72.5714, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Jaipur", 26.9124, 75.7873, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Lucknow", 26.8467, 80.9462, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Patna", 25.5941, 85.1376, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Haridwar", 29.9457, 78.1642, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Ayodhya", 26.7922, 82.1998, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Mathura", 27.4924, 77.6737, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Puri", 19.8135, 85.8312, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Tirupati", 13.6288, 79.4192, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Madurai", 9.9252, 78.1198, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Rameshwaram", 9.2876, 79.3129, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Dwarka", 22.2442, 68.9685, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Nagpur", 21.1458, 79.0882, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Indore", 22.7196, 75.8577, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Bhopal", 23.2599, 77.4126, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Kanpur", 26.4499, 80.3319, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Chandigarh", 30.7333, 76.7794, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Amritsar", 31.6340, 74.8723, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Guwahati", 26.1445, 91.7362, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Nashik (Trimbak)", 19.9975, 73.7898, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Surat", 21.1702, 72.8311, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Vadodara", 22.3072, 73.1812, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Coimbatore", 11.0168, 76.9558, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Kochi", 9.9312, 76.2673, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Thiruvananthapuram", 8.5241, 76.9366, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Visakhapatnam", 17.6868, 83.2185, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Bhubaneswar", 20.2961, 85.8245, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Srinagar", 34.0837, 74.7973, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Shimla", 31.1048, 77.1734, "IN", "Asia/Kolkata", 5.5, "India"));
        CITIES.add(new City("Dehradun", 30.3165, 78.0322, "IN", "Asia/Kolkata", 5.5, "India"));
        // Global
        CITIES.add(new City("Kathmandu", 27.7172, 85.3240, "NP", "Asia/Kathmandu", 5.75, "Nepal"));
        CITIES.add(new City("London", 51.5074, -0.1278, "GB", "Europe/London", 0.0, "United Kingdom"));
        CITIES.add(new City("New York", 40.7128, -74.0060, "US", "America/New_York", -5.0, "USA"));
        CITIES.add(new City("San Francisco", 37.7749, -122.4194, "US", "America/Los_Angeles", -8.0, "USA"));
        CITIES.add(new City("Dubai", 25.2048, 55.2708, "AE", "Asia/Dubai", 4.0, "UAE"));
        CITIES.add(new City("Singapore", 1.3521, 103.8198, "SG", "Asia/Singapore", 8.0, "Singapore"));
        CITIES.add(new City("Sydney", -33.8688, 151.2093, "AU", "Australia/Sydney", 10.0, "Australia"));
        CITIES.add(new City("Toronto", 43.6532, -79.3832, "CA", "America/Toronto", -5.0, "Canada"));
    }

    /**
     * Becomes true after the first load attempt, whether that attempt succeeded or threw, so later
     * calls return at once and a failed load is never retried.
     */
    private static boolean isLoaded = false;

    /**
     * Reads assets/cities.csv line by line and appends each valid row after the current entries,
     * then replaces the list contents in one clear-and-addAll step. A null Context returns without
     * marking the load as done, so a later call with a real Context still loads.
     */
    public static synchronized void loadCitiesFromAssets(Context context) {
        if (isLoaded || context == null) return;
        try {
            InputStream is = context.getAssets().open("cities.csv");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            
            // Build the full list separately, then swap it in
            List<City> tempList = new ArrayList<>(4600);
            // Keeping the built-ins at the front, in their original order, preserves their
            // indexes, which getDefaultCity depends on.
            tempList.addAll(CITIES); // keep our defaults first
            
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                // A plain comma split means a field that itself contains a comma shifts every
                // later column, so such a row usually fails to parse or is stored with the wrong
                // values.
                String[] parts = line.split(",");
                // Columns used are 0 name, 1 latitude, 2 longitude, 3 country code, 4 time zone, 6
                // offset hours and 7 country; column 5 is never read. Rows with fewer than eight
                // fields are skipped.
                if (parts.length >= 8) {
                    // A row whose latitude, longitude or offset is not a number is dropped
                    // silently, and reading continues with the next line.
                    try {
                        String name = parts[0].trim();
                        double lat = Double.parseDouble(parts[1].trim());
                        double lon = Double.parseDouble(parts[2].trim());
                        String cc = parts[3].trim();
                        String tz = parts[4].trim();
                        double tzOff = Double.parseDouble(parts[6].trim());
                        String ctry = parts[7].trim();
                        tempList.add(new City(name, lat, lon, cc, tz, tzOff, ctry));
                    } catch (Exception ignored) {}
                }
            }
            reader.close();
            // The list is cleared only after the whole file has been read, so an exception while
            // reading leaves the built-in list untouched.
            CITIES.clear();
            CITIES.addAll(tempList);
            isLoaded = true;
        } catch (Exception e) {
            // On any failure, such as a missing asset or a read error, the built-ins remain the
            // whole list.
            isLoaded = true;
        }
    }

    /**
     * Returns the live static list, not a copy, so any change made by a caller or by a later load
     * shows through.
     */
    public static List<City> getAllCities() {
        return CITIES;
    }

    /**
     * Index 2 is the third built-in entry; it stays valid because loading always keeps the
     * built-ins first and in order.
     */
    public static City getDefaultCity() {
        return CITIES.get(2); // Pune India
    }

    /**
     * A null or blank query returns the first limit cities, or the whole list when limit is zero,
     * negative or at least the list size. Otherwise matching is case-insensitive under
     * Locale.ROOT, and cities whose name starts with the query come ahead of those that match
     * elsewhere in the name or in the country. Several return paths give CITIES itself or a
     * subList view backed by it.
     */
    public static List<City> searchCities(String query, int limit) {
        if (query == null || query.trim().isEmpty()) {
            if (limit > 0 && limit < CITIES.size()) {
                // Example: with 47 cities and a limit of 10, this returns entries 0 to 9 as a view
                // of the shared list.
                return CITIES.subList(0, Math.min(limit, CITIES.size()));
            }
            return CITIES;
        }
        String q = query.toLowerCase(Locale.ROOT).trim();
        
        List<City> scored = new ArrayList<>();
        List<City> others = new ArrayList<>();

        // Name prefix matches rank ahead of substring or country matches
        for (City c : CITIES) {
            String lowerName = c.name.toLowerCase(Locale.ROOT);
            // Example: the query "pu" puts "Pune" and "Puri" in scored, while "Kanpur" matches
            // only as a substring and goes to others.
            if (lowerName.startsWith(q)) {
                scored.add(c);
            } else if (lowerName.contains(q) || c.country.toLowerCase(Locale.ROOT).contains(q)) {
                others.add(c);
            }
            // Early stop if we have enough global matches
            if (limit > 0 && scored.size() + others.size() >= limit * 2) {
                // The scan stops once the two match lists together hold twice the limit, counting
                // in list order. A prefix match that appears after that point is not returned,
                // even though it would outrank earlier substring matches. With a limit of 5, the
                // loop ends at the tenth match of either kind.
                break;
            }
        }
        
        // Prefix matches come first and each group keeps list order; the cut to limit happens only
        // after the two groups are merged.
        List<City> result = new ArrayList<>(scored);
        result.addAll(others);
        
        if (limit > 0 && result.size() > limit) {
            return result.subList(0, limit);
        }
        return result;
    }

    /**
     * Rebuilds the saved city from preferences, falling back to Pune's name and coordinates,
     * Asia/Kolkata, IN, 5.5 and India for any key never written. A null Context returns
     * getDefaultCity() instead.
     */
    public static City getSelectedCity(Context context) {
        if (context == null) return getDefaultCity();
        SharedPreferences prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        String name = prefs.getString("selected_city_name", "Pune");
        // Doubles are kept as their 64-bit patterns in long preferences so no precision is lost.
        // doubleToLongBits here and doubleToRawLongBits in saveSelectedCity give the same bits for
        // every non-NaN value.
        double lat = Double.longBitsToDouble(prefs.getLong("selected_city_lat", Double.doubleToLongBits(18.5204)));
        double lon = Double.longBitsToDouble(prefs.getLong("selected_city_lon", Double.doubleToLongBits(73.8567)));
        String tz = prefs.getString("selected_city_tz", "Asia/Kolkata");
        String country = prefs.getString("selected_city_country", "India");
        String countryCode = prefs.getString("selected_city_country_code", "IN");
        double tzOffset = Double.longBitsToDouble(prefs.getLong("selected_city_tz_offset", Double.doubleToLongBits(5.5)));
        return new City(name, lat, lon, countryCode, tz, tzOffset, country);
    }

    /**
     * Writes seven keys through one editor and commits them with apply(), which updates the
     * in-memory preferences at once and writes to disk in the background. A null Context or a null
     * city does nothing.
     */
    public static void saveSelectedCity(Context context, City city) {
        if (context == null || city == null) return;
        SharedPreferences prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        prefs.edit()
                .putString("selected_city_name", city.name)
                .putLong("selected_city_lat", Double.doubleToRawLongBits(city.latitude))
                .putLong("selected_city_lon", Double.doubleToRawLongBits(city.longitude))
                .putString("selected_city_tz", city.timezone)
                .putString("selected_city_country", city.country)
                .putString("selected_city_country_code", city.countryCode)
                .putLong("selected_city_tz_offset", Double.doubleToRawLongBits(city.timezoneOffsetHours))
                .apply();
    }
}
