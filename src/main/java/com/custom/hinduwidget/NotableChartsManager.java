/*
 * Holds a fixed, in-memory catalogue of birth records, each with a bilingual name and note, a
 * category label, a local birth date and time, a place name, latitude, longitude and a fractional
 * hour offset. A static initializer fills the shared list once, when the class loads. Two static
 * accessors then read it: one returns a copy of the whole list and the other does a linear,
 * case-insensitive search by id. No method adds or removes records after loading, so callers
 * always see entries in the order they were added.
 */
package com.custom.hinduwidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotableChartsManager {

    /**
     * One birth record with public mutable fields. The constructor copies each argument as given
     * and checks no ranges, so formatting depends on callers passing a month from 1 to 12 and
     * ordinary clock values for hour and minute.
     */
    public static class NotablePerson {
        public String id;
        public String nameEn;
        public String nameHi;
        public String noteEn;
        public String noteHi;
        public String category; // Spiritual, Leaders, Science, Arts, Jyotisha
        /**
         * Local clock time of birth, with a 1-based month, which getFormattedDate relies on when
         * it subtracts one to index its month-name table.
         */
        public int year, month, day, hour, minute;
        public String place;
        /**
         * Coordinates are kept as decimal degrees, and every record in this catalogue has both
         * values positive.
         */
        public double lat, lon;
        /**
         * The hour offset is stored as a double, so fractional values such as 5.891 pass through
         * unchanged, and nothing in this class reads it.
         */
        public double offsetHours;

        public NotablePerson(String id, String nameEn, String nameHi, String noteEn, String noteHi, String category,
                             int year, int month, int day, int hour, int minute,
                             String place, double lat, double lon, double offsetHours) {
            this.id = id;
            this.nameEn = nameEn;
            this.nameHi = nameHi;
            this.noteEn = noteEn;
            this.noteHi = noteHi;
            this.category = category;
            this.year = year;
            this.month = month;
            this.day = day;
            this.hour = hour;
            this.minute = minute;
            this.place = place;
            this.lat = lat;
            this.lon = lon;
            this.offsetHours = offsetHours;
        }

        /**
         * Builds a one-line English label from a fixed English month table, and Locale.US keeps
         * the digits Western whatever the device locale is.
         */
        public String getFormattedDate() {
            String[] monthsEn = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
            // month-1 maps months 1..12 onto indexes 0..11, so a month of 10 gives "Oct", and %02d
            // prints hour 7, minute 8 as "07:08", giving text shaped like "2 Oct <year>, 07:08 •
            // place".
            return String.format(Locale.US, "%d %s %d, %02d:%02d • %s", day, monthsEn[month-1], year, hour, minute, place);
        }

        @Override
        public String toString() {
            // Shows the English name, then the Hindi name in parentheses, then the formatted date,
            // so it inherits getFormattedDate's need for a month from 1 to 12.
            return nameEn + " (" + nameHi + ") - " + getFormattedDate();
        }
    }

    /**
     * Shared catalogue that only the static block below fills, and outside code reaches it only
     * through getAllCharts and findById.
     */
    private static final List<NotablePerson> CHARTS = new ArrayList<>();

    static {
        // Each call appends one record, and every id in this list is lowercase and unique, which
        // matters because findById returns the first match.
        CHARTS.add(new NotablePerson("vivekananda", "Swami Vivekananda", "स्वामी विवेकानन्द", 
            "Monk and teacher of Vedanta", "वेदान्त के संन्यासी और आचार्य", "Spiritual", 
            1863, 1, 12, 6, 33, "Calcutta", 22.5333, 88.3667, 5.891));

        CHARTS.add(new NotablePerson("ramakrishna", "Sri Ramakrishna", "श्री रामकृष्ण परमहंस", 
            "Mystic of Dakshineswar", "दक्षिणेश्वर के सन्त", "Spiritual", 
            1836, 2, 18, 5, 15, "Kamarpukur", 22.91, 87.65, 5.843));

        CHARTS.add(new NotablePerson("ramana", "Ramana Maharshi", "रमण महर्षि", 
            "Sage of Arunachala", "अरुणाचल के महर्षि", "Spiritual", 
            1879, 12, 30, 1, 0, "Tiruchuzhi", 9.5167, 78.1, 5.207));

        CHARTS.add(new NotablePerson("aurobindo", "Sri Aurobindo", "श्री अरविन्द", 
            "Revolutionary, yogi and philosopher", "क्रान्तिकारी, योगी और दार्शनिक", "Spiritual", 
            1872, 8, 15, 5, 16, "Calcutta", 22.5333, 88.3667, 5.891));

        CHARTS.add(new NotablePerson("krishnamurti", "J. Krishnamurti", "जिद्दु कृष्णमूर्ति", 
            "Philosopher and teacher", "दार्शनिक और शिक्षक", "Spiritual", 
            1895, 5, 12, 0, 30, "Madanapalle", 13.55, 78.5, 5.353));

        CHARTS.add(new NotablePerson("anandamayi", "Anandamayi Ma", "आनन्दमयी माँ", 
            "Saint of Bengal", "बंगाल की सन्त", "Spiritual", 
            1896, 4, 30, 3, 45, "Kheora", 23.7833, 91.0833, 5.889));

        CHARTS.add(new NotablePerson("rajneesh", "Osho (Rajneesh)", "ओशो (रजनीश)", 
            "Spiritual teacher", "आध्यात्मिक गुरु", "Spiritual", 
            1931, 12, 11, 17, 13, "Kuchwada", 23.1447, 78.3492, 5.5));

        CHARTS.add(new NotablePerson("gandhi", "Mahatma Gandhi", "महात्मा गांधी", 
            "Father of the Nation", "राष्ट्रपिता", "Leaders", 
            1869, 10, 2, 7, 8, "Porbandar", 21.6333, 69.6, 4.64));

        CHARTS.add(new NotablePerson("nehru", "Jawaharlal Nehru", "जवाहरलाल नेहरू", 
            "First Prime Minister of India", "भारत के पहले प्रधानमंत्री", "Leaders", 
            1889, 11, 14, 23, 30, "Allahabad", 25.45, 81.85, 5.353));

        CHARTS.add(new NotablePerson("ambedkar", "B. R. Ambedkar", "भीमराव आम्बेडकर", 
            "Architect of Constitution of India", "भारतीय संविधान के शिल्पी", "Leaders", 
            1891, 4, 14, 12, 0, "Mhow", 22.55, 75.7667, 5.353));

        CHARTS.add(new NotablePerson("bose", "Subhas Chandra Bose", "सुभाष चन्द्र बोस", 
            "Leader of Indian National Army", "आज़ाद हिन्द फ़ौज के नेता", "Leaders", 
            1897, 1, 23, 12, 0, "Cuttack", 20.5, 85.8333, 5.353));

        CHARTS.add(new NotablePerson("tilak", "Bal Gangadhar Tilak", "बाल गंगाधर तिलक", 
            "Lokmanya, freedom movement leader", "लोकमान्य, स्वतन्त्रता सेनानी", "Leaders", 
            1856, 7, 23, 6, 24, "Ratnagiri", 16.9833, 73.3, 4.887));

        CHARTS.add(new NotablePerson("indira", "Indira Gandhi", "इन्दिरा गांधी", 
            "Prime Minister of India", "भारत की प्रधानमंत्री", "Leaders", 
            1917, 11, 19, 23, 11, "Allahabad", 25.45, 81.85, 5.5));

        CHARTS.add(new NotablePerson("rajiv", "Rajiv Gandhi", "राजीव गांधी", 
            "Prime Minister of India", "भारत के प्रधानमंत्री", "Leaders", 
            1944, 8, 20, 6, 34, "Bombay", 18.9667, 72.8333, 4.856));

        CHARTS.add(new NotablePerson("ramanujan", "Srinivasa Ramanujan", "श्रीनिवास रामानुजन", 
            "Genius Mathematician", "महान गणितज्ञ", "Science", 
            1887, 12, 22, 18, 0, "Erode", 11.35, 77.7333, 5.35));

        CHARTS.add(new NotablePerson("cvraman", "C. V. Raman", "सी. वी. रमन", 
            "Physicist, Nobel Laureate", "भौतिकविद्, नोबेल विजेता", "Science", 
            1888, 11, 8, 4, 25, "Trichinopoly", 10.8167, 78.6833, 5.35));

        CHARTS.add(new NotablePerson("einstein", "Albert Einstein", "अल्बर्ट आइंस्टाइन", 
            "Theoretical Physicist, Nobel Laureate", "महान वैज्ञानिक, नोबेल विजेता", "Science", 
            1879, 3, 14, 11, 30, "Ulm, Germany", 48.4, 10.0, 0.667));

        CHARTS.add(new NotablePerson("lata", "Lata Mangeshkar", "लता मंगेशकर", 
            "Nightingale of India", "भारत कोकिला, स्वर कोकिला", "Arts", 
            1929, 9, 28, 22, 30, "Indore", 22.7167, 75.8333, 5.5));

        CHARTS.add(new NotablePerson("gurudutt", "Guru Dutt", "गुरु दत्त", 
            "Legendary Filmmaker & Actor", "महान फ़िल्मकार और अभिनेता", "Arts", 
            1925, 7, 9, 12, 0, "Bangalore", 12.9833, 77.5833, 5.5));

        CHARTS.add(new NotablePerson("bvraman", "B. V. Raman", "बी. वी. रमन", 
            "Grandmaster of Modern Vedic Astrology", "आधुनिक वैदिक ज्योतिष के पितामह", "Jyotisha", 
            1912, 8, 8, 19, 43, "Bangalore", 12.9833, 77.5833, 5.5));
    }

    /**
     * Returns a new ArrayList, so callers can sort, filter or clear it without touching CHARTS,
     * but it holds the same NotablePerson instances, and assigning to their public fields changes
     * the catalogue for every caller.
     */
    public static List<NotablePerson> getAllCharts() {
        return new ArrayList<>(CHARTS);
    }

    public static NotablePerson findById(String id) {
        for (NotablePerson p : CHARTS) {
            // Case is ignored, so "GANDHI" finds the "gandhi" entry, and a null id never matches
            // because equalsIgnoreCase returns false for null.
            if (p.id.equalsIgnoreCase(id)) return p;
        }
        // Null means no record had that id, so callers must check before using the result.
        return null;
    }
}
