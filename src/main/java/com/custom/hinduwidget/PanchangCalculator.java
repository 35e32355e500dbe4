/*
 * Computes a day's Hindu calendar data and several chart-based readings from a Gregorian date and
 * a latitude/longitude, using short astronomical series rather than an ephemeris.
 * calculatePanchang is the main path. It finds sunrise and sunset, evaluates Sun and Moon
 * longitudes at sunrise, and divides the angles into fixed arcs to get tithi, nakshatra, yoga,
 * karana, rashis and month. It then hands one shared DayPanchang to helpers that add planets,
 * choghadiya, hora, muhurtas, avakahada, dosha and festivals in a set order. calculateHoroscope
 * repeats the angle work for a given birth time and zone, and the other public methods take
 * indices or planet lists made here and return their own result objects. Clock values are decimal
 * hours at a fixed +5.5 h offset from UT, and several steps read the device clock.
 */
package com.custom.hinduwidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static and the class keeps no mutable state, so calls share nothing except the
 * DayPanchang passed between them.
 */
public class PanchangCalculator {

    // --- Vedic Panchang Constants ---

    public static final String[] TITHI_NAMES = {
            "Pratipada", "Dwitiya", "Tritiya", "Chaturthi", "Panchami", 
            "Shashthi", "Saptami", "Ashtami", "Navami", "Dashami", 
            "Ekadashi", "Dwadashi", "Trayodashi", "Chaturdashi", "Purnima",
            "Pratipada", "Dwitiya", "Tritiya", "Chaturthi", "Panchami", 
            "Shashthi", "Saptami", "Ashtami", "Navami", "Dashami", 
            "Ekadashi", "Dwadashi", "Trayodashi", "Chaturdashi", "Amavasya"
    };

    /**
     * Indexed 0–11 by hinduMonthIndex; calculateOccasion relies on index 6 being Ashwina and 7
     * being Kartika, so reordering this array changes which festivals are detected.
     */
    public static final String[] HINDU_MONTHS_AMANTA = {
            "Chaitra", "Vaishakha", "Jyeshtha", "Ashadha", 
            "Shravana", "Bhadrapada", "Ashwina", "Kartika", 
            "Margashirsha", "Pausha", "Magha", "Phalguna"
    };

    /**
     * Index is floor(sidereal longitude / 30); RASHIS_ENGLISH, RASHI_SYMBOLS and RASHI_LORDS share
     * the same order, so all four must change together.
     */
    public static final String[] RASHIS = {
            "Mesha", "Vrishabh", "Mithun", "Kark", "Simha", "Kanya", 
            "Tula", "Vrischik", "Dhanu", "Makar", "Kumbha", "Meen"
    };

    /**
     * Parallel to RASHIS; only used to build the "Name (English)" strings.
     */
    public static final String[] RASHIS_ENGLISH = {
            "Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", 
            "Libra", "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"
    };
    
    /**
     * Parallel to RASHIS, read by addPlanet and the lagna table.
     */
    public static final String[] RASHI_SYMBOLS = {
            "♈", "♉", "♊", "♋", "♌", "♍", "♎", "♏", "♐", "♑", "♒", "♓"
    };

    /**
     * Looked up with chandraRashiIndex in calculateAvakahada; the sign lords follow the same order
     * as the grahaArr mapping inside calculateGunaMilan.
     */
    public static final String[] RASHI_LORDS = {
            "Mangal (Mars)", "Shukra (Venus)", "Budh (Mercury)", 
            "Chandra (Moon)", "Surya (Sun)", "Budh (Mercury)", 
            "Shukra (Venus)", "Mangal (Mars)", "Guru (Jupiter)", 
            "Shani (Saturn)", "Shani (Saturn)", "Guru (Jupiter)"
    };

    /**
     * 27 equal arcs of 360/27 = 13.333° each; index = floor(sidereal Moon longitude / 13.333).
     */
    public static final String[] NAKSHATRAS = {
            "Ashwini", "Bharani", "Krittika", "Rohini", "Mrigashira", 
            "Ardra", "Punarvasu", "Pushya", "Ashlesha", "Magha", 
            "P. Phalguni", "U. Phalguni", "Hasta", "Chitra", "Swati", 
            "Vishakha", "Anuradha", "Jyeshtha", "Mula", "P. Ashadha", 
            "U. Ashadha", "Shravana", "Dhanishta", "Shatabhisha", 
            "P. Bhadrapada", "U. Bhadrapada", "Revati"
    };

    /**
     * The nine lords repeat three times, so entry n equals the lord at n % 9 in the lords array of
     * calculateVimshottariDashaBalance (with "Budh" spelled "Budha" there).
     */
    public static final String[] NAKSHATRA_LORDS = {
            "Ketu", "Shukra", "Surya", "Chandra", "Mangal", 
            "Rahu", "Guru", "Shani", "Budh", "Ketu", 
            "Shukra", "Surya", "Chandra", "Mangal", "Rahu", 
            "Guru", "Shani", "Budh", "Ketu", "Shukra", 
            "Surya", "Chandra", "Mangal", "Rahu", "Guru", 
            "Shani", "Budh"
    };

    /**
     * Each entry holds four comma-separated syllables, one per pada; getPadaSyllable splits on
     * commas and picks pada 1–4.
     */
    public static final String[] NAKSHATRA_SYLLABLES = {
            "Chu, Che, Cho, La", "Li, Lu, Le, Lo", "A, I, U, E", "O, Va, Vi, Vu", "Ve, Vo, Ka, Ki",
            "Ku, Gha, Nga, Chha", "Ke, Ko, Ha, Hi", "Hu, He, Ho, Da", "Di, Du, De, Do", "Ma, Mi, Mu, Me",
            "Mo, Ta, Ti, Tu", "Te, To, Pa, Pi", "Pu, Sha, Na, Tha", "Pe, Po, Ra, Ri", "Ru, Re, Ro, Taa",
            "Ti, Tu, Te, To", "Na, Ni, Nu, Ne", "No, Ya, Yi, Yu", "Ye, Yo, Bha, Bhi", "Bhu, Dha, Bha, Dha",
            "Bhe, Bho, Ja, Ji", "Khi, Khu, Khe, Kho", "Ga, Gi, Gu, Ge", "Go, Sa, Si, Su", "Se, So, Da, Di",
            "Du, Tha, Jna, Da", "De, Do, Cha, Chi"
    };

    /**
     * 27 yogas, each covering a 13.333° arc of the summed Sun and Moon sidereal longitudes.
     */
    public static final String[] YOGAS = {
            "Vishkambha", "Priti", "Ayushman", "Saubhagya", "Shobhana", 
            "Atiganda", "Sukarma", "Dhriti", "Shula", "Ganda", 
            "Vriddhi", "Dhruva", "Vyaghata", "Harshana", "Vajra", 
            "Siddhi", "Vyatipata", "Variyan", "Parigha", "Shiva", 
            "Siddha", "Sadhya", "Shubha", "Shukla", "Brahma", 
            "Indra", "Vaidhriti"
    };

    /**
     * Indices 0–6 are the seven repeating karanas and 7–10 the fixed ones; getKaranaName maps a
     * serial 0–59 onto these positions.
     */
    public static final String[] KARANAS = {
            "Bava", "Balava", "Kaulava", "Taitila", "Garija", "Vanija", 
            "Vishti (Bhadra)", "Shakuni", "Chatushpada", "Naga", "Kintughna"
    };

    /**
     * 60-year cycle; calculatePanchang and calculateHoroscope index it with (Saka + 11) % 60 for
     * the south and (Vikram + 9) % 60 for the north.
     */
    public static final String[] SAMVATSARAS = {
            "Prabhava", "Vibhava", "Shukla", "Pramoda", "Prajapati", 
            "Angirasa", "Shrimukha", "Bhava", "Yuva", "Dhatri", 
            "Ishwara", "Bahudhanya", "Pramathi", "Vikrama", "Vrisha", 
            "Chitrabhanu", "Subhanu", "Tarana", "Parthiva", "Vyaya", 
            "Sarvajit", "Sarvadhari", "Virodhi", "Vikruti", "Khara", 
            "Nandana", "Vijaya", "Jaya", "Manmatha", "Durmukha", 
            "Hemalamba", "Vilamba", "Vikari", "Sharvari", "Plava", 
            "Shubhakrit", "Shobhakrit", "Krodhi", "Vishvavasu", "Parabhava", 
            "Plavanga", "Kilaka", "Saumya", "Sadharana", "Virodhikrit", 
            "Paridhavi", "Pramadicha", "Ananda", "Rakshasa", "Nala", 
            "Pingala", "Kalayukta", "Siddharthi", "Raudra", "Durmati", 
            "Dundubhi", "Rudhirodgari", "Raktaksha", "Krodhana", "Kshaya"
    };

    /**
     * CHOGHADIYA_TYPES, CHOGHADIYA_NATURE and CHOGHADIYA_LORDS are parallel, and a day's sequence
     * steps +1 mod 7 through them, so their order is the order in which periods follow each other.
     */
    public static final String[] CHOGHADIYA_TYPES = {
            "Udveg", "Char", "Labh", "Amrit", "Kaal", "Shubh", "Rog"
    };

    public static final String[] CHOGHADIYA_NATURE = {
            "Inauspicious (Ashubh)", "Neutral / Auspicious (Chanchal)", "Auspicious (Labhadayak)", 
            "Highly Auspicious (Amrit)", "Inauspicious (Haani)", "Auspicious (Kalyankari)", "Inauspicious (Rog)"
    };

    public static final String[] CHOGHADIYA_LORDS = {
            "Surya (Sun)", "Shukra (Venus)", "Budh (Mercury)", "Chandra (Moon)", 
            "Shani (Saturn)", "Guru (Jupiter)", "Mangal (Mars)"
    };

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1 (Sunday = 0); gives the first day choghadiya, e.g.
     * Sunday 0 → Udveg, Monday 3 → Amrit.
     */
    public static final int[] DAY_CHOGHADIYA_START = {0, 3, 6, 2, 5, 1, 4};
    /**
     * Same indexing for the first night choghadiya after sunset, e.g. Sunday 5 → Shubh, Saturday 2
     * → Labh.
     */
    public static final int[] NIGHT_CHOGHADIYA_START = {5, 1, 4, 0, 3, 6, 2};

    /**
     * HORA_PLANETS_SANSKRIT, HORA_PLANETS_ENGLISH, HORA_SIGNIFICANCE, HORA_NATURE and HORA_ICONS
     * are parallel; each hora moves one step forward in this order, wrapping after Mangal.
     */
    public static final String[] HORA_PLANETS_SANSKRIT = {
            "Surya", "Shukra", "Budh", "Chandra", "Shani", "Guru", "Mangal"
    };

    public static final String[] HORA_PLANETS_ENGLISH = {
            "Sun", "Venus", "Mercury", "Moon", "Saturn", "Jupiter", "Mars"
    };

    public static final String[] HORA_SIGNIFICANCE = {
            "Leadership, authority, government matters", 
            "Arts, music, romance, beauty, vehicles", 
            "Business, accounts, education, intellect", 
            "Travel, personal well-being, creative tasks", 
            "Discipline, labor, mining, agriculture", 
            "Wisdom, spirituality, finance, ceremonies", 
            "Courage, land property, sports, disputes"
    };

    public static final String[] HORA_NATURE = {
            "Moderate", "Auspicious", "Auspicious", "Auspicious", "Sluggish", "Highly Auspicious", "Aggressive"
    };

    /**
     * Drawable ids in the same planet order as HORA_PLANETS_*.
     */
    public static final int[] HORA_ICONS = {
            R.drawable.sun_icon, R.drawable.venus_icon, R.drawable.mercury_icon, R.drawable.moon_icon,
            R.drawable.saturn_icon, R.drawable.jupiter_icon, R.drawable.mars_icon
    };

    /**
     * First hora of each weekday, indexed by DAY_OF_WEEK - 1, so it is always the weekday's own
     * planet: Sunday 0 → Surya, Monday 3 → Chandra, Tuesday 6 → Mangal, Saturday 4 → Shani.
     */
    public static final int[] DAY_HORA_START = {0, 3, 6, 2, 5, 1, 4};

    // --- Astronomical Utilities ---

    public static double normalizeDegrees(double degrees) {
        // Java's % keeps the sign of the dividend, so -30 % 360 is -30 and needs the +360 below;
        // the result always lies in [0, 360).
        double d = degrees % 360.0;
        if (d < 0) d += 360.0;
        return d;
    }

    /**
     * Newton iteration for E - e·sin E = M: M arrives in degrees, E is returned in radians, and it
     * stops after 15 steps or once a step is under 1e-7 rad. Starting at E = M converges quickly
     * for the small eccentricities passed here.
     */
    public static double solveKepler(double M, double e) {
        double Er = Math.toRadians(M);
        double E = Er;
        for (int i = 0; i < 15; i++) {
            double f = E - e * Math.sin(E) - Er;
            double df = 1.0 - e * Math.cos(E);
            double delta = f / df;
            E -= delta;
            if (Math.abs(delta) < 1e-7) break;
        }
        return E;
    }

    /**
     * Converts a Gregorian date plus an hour of UT to a Julian Day. January and February count as
     * months 13 and 14 of the previous year. Example: 2000-01-01, 12h → year 1999, month 13, B =
     * -13, giving 2452653 + 428 + 1 + 0.5 - 13 - 1524.5 = 2451545.0. The result is linear in day
     * and hourUT, so negative hours or days past month end simply shift to neighbouring dates.
     */
    public static double julianDay(int year, int month, int day, double hourUT) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        // Gregorian century correction using integer division; for year 1999, A = 19 and B = 2 -
        // 19 + 4 = -13.
        int A = year / 100;
        int B = 2 - A + (A / 4);
        return Math.floor(365.25 * (year + 4716)) +
                Math.floor(30.6001 * (month + 1)) +
                day + (hourUT / 24.0) + B - 1524.5;
    }

    /**
     * Linear ayanamsa: 23.85709° at JD 2451545 (T = 0), growing 1.39697° per Julian century. Every
     * tropical longitude in this class is turned sidereal by subtracting this.
     */
    public static double lahiriAyanamsa(double JD) {
        double T = (JD - 2451545.0) / 36525.0;
        return 23.85709 + (T * 1.39697);
    }

    /**
     * Tropical Sun longitude in degrees: mean longitude L0 plus the equation of centre C from mean
     * anomaly M, with T in Julian centuries from JD 2451545.
     */
    public static double sunLongitude(double JD) {
        double T = (JD - 2451545.0) / 36525.0;
        double L0 = 280.46646 + T * (36000.76983 + 0.0003032 * T);
        double M = 357.52911 + T * (35999.05029 - 0.0001537 * T);
        double Mr = Math.toRadians(M);
        // Three-term equation of centre; its largest term is about 1.9146° × sin M.
        double C = (1.914602 - T * (0.004817 + 0.000014 * T)) * Math.sin(Mr)
                + (0.019993 - 0.000101 * T) * Math.sin(2.0 * Mr)
                + 0.000289 * Math.sin(3.0 * Mr);
        return normalizeDegrees(L0 + C);
    }

    /**
     * Tropical Moon longitude in degrees. It takes the mean longitude L0 and adds the largest
     * periodic terms built from D (mean elongation), M (Sun's anomaly), Mp (Moon's anomaly) and F
     * (argument of latitude).
     */
    public static double moonLongitude(double JD) {
        double T = (JD - 2451545.0) / 36525.0;
        double L0 = 218.3164477 + 481267.88127777 * T;
        double D = 297.8501921 + 445267.1114034 * T - 0.0018819 * T * T;
        double M = 357.5291092 + 35999.0502909 * T - 0.0001536 * T * T;
        double Mp = 134.9633964 + 477198.8675055 * T + 0.0087414 * T * T;
        double F = 93.2720950 + 483202.0175233 * T - 0.0036539 * T * T;

        double Dr = Math.toRadians(D);
        double Mr = Math.toRadians(M);
        double Mpr = Math.toRadians(Mp);
        double Fr = Math.toRadians(F);

        // Amplitudes are in degrees and applied straight to L0; normalizeDegrees below wraps the
        // sum, since L0 alone grows by about 481268° per century.
        double moonL = L0
                + 6.288774 * Math.sin(Mpr)
                + 1.274027 * Math.sin(2.0 * Dr - Mpr)
                + 0.658314 * Math.sin(2.0 * Dr)
                + 0.213618 * Math.sin(2.0 * Mpr)
                - 0.185116 * Math.sin(Mr)
                - 0.114332 * Math.sin(2.0 * Fr)
                + 0.058793 * Math.sin(2.0 * Dr - 2.0 * Mpr)
                + 0.057066 * Math.sin(2.0 * Dr - Mr - Mpr)
                + 0.053322 * Math.sin(2.0 * Dr + Mpr)
                + 0.045758 * Math.sin(2.0 * Dr - Mr)
                - 0.040923 * Math.sin(Mr - Mpr)
                - 0.034720 * Math.sin(Dr)
                - 0.030383 * Math.sin(Mr + Mpr)
                + 0.015327 * Math.sin(2.0 * Dr - 2.0 * Fr)
                + 0.012528 * Math.sin(2.0 * Fr + Mpr)
                + 0.010980 * Math.sin(2.0 * Fr - Mpr);

        return normalizeDegrees(moonL);
    }

    /**
     * Returns {sunrise, sunset} as decimal hours at +5.5 h from UT. N is the day of the year from
     * integer arithmetic: March 1 gives 91 - 2 + 1 - 30 = 60 in 2023 and 61 in 2024, because the
     * year % 4 term shifts leap years.
     */
    public static double[] calculateSunTimes(int year, int month, int day, double lat, double lon) {
        int N = 275 * month / 9 - (month + 9) / 12 * ((year - year / 4 * 4 + 2) / 3 + 1) + day - 30;
        // Longitude in hours, east positive; 15° is one hour.
        double lnghour = lon / 15.0;

        // Seeds each event at 06:00 and 18:00 local mean time, expressed as a fractional day
        // number t.
        double t_rise = N + (6.0 - lnghour) / 24.0;
        double t_set = N + (18.0 - lnghour) / 24.0;

        double Tr = calculateSunEventTime(t_rise, true, lat, lnghour);
        // When the Sun does not cross the horizon (-1 returned), fixed hours 6.44 and 17.95 are
        // used so callers always get two numbers to build day lengths and periods from.
        if (Tr < 0) Tr = 6.44;
        double Ts = calculateSunEventTime(t_set, false, lat, lnghour);
        if (Ts < 0) Ts = 17.95;

        return new double[]{Tr, Ts};
    }

    // Returns the IST hour of sunrise or sunset, or -1 when the sun does not cross the horizon
    private static double calculateSunEventTime(double t, boolean isRise, double lat, double lnghour) {
        // Sun's mean anomaly in degrees for day number t.
        double M = 0.9856 * t - 3.289;
        // True ecliptic longitude: mean anomaly plus equation of centre plus 282.634° for the
        // perihelion.
        double L = M + 1.916 * Math.sin(Math.toRadians(M)) + 0.020 * Math.sin(Math.toRadians(2 * M)) + 282.634;
        L = normalizeDegrees(L);
        // Right ascension in the same quadrant as L; 0.91764 is the cosine of the obliquity.
        double RA = normalizeDegrees(Math.toDegrees(Math.atan2(0.91764 * Math.sin(Math.toRadians(L)), Math.cos(Math.toRadians(L)))));

        // 0.39782 is the sine of the obliquity, so this gives the sine of the Sun's declination.
        double sinDec = 0.39782 * Math.sin(Math.toRadians(L));
        double cosDec = Math.cos(Math.asin(sinDec));
        // Cosine of the local hour angle at which the Sun's centre sits 90.833° from the zenith,
        // the extra 0.833° covering refraction and the Sun's radius.
        double cosH = (Math.cos(Math.toRadians(90.833)) - (sinDec * Math.sin(Math.toRadians(lat)))) / (cosDec * Math.cos(Math.toRadians(lat)));

        // Outside [-1, 1] acos has no real value; the negated form is also true when cosH is NaN.
        if (!(cosH >= -1.0 && cosH <= 1.0)) {
            return -1.0; // Sun never rises or sets on this day
        }

        // Rising uses 360° minus the hour angle so the event falls east of the meridian; dividing
        // by 15 turns degrees into hours.
        double H = isRise ? 360.0 - Math.toDegrees(Math.acos(cosH)) : Math.toDegrees(Math.acos(cosH));
        H = H / 15.0;

        // Local mean time of the event: hour angle plus right ascension (RA/15), minus the sidereal
        // term 0.06571·t and the 6.622 h constant.
        double T = H + RA / 15.0 - (0.06571 * t) - 6.622;
        double UT = T - lnghour;
        // The offset is fixed at +5.5 h whatever the longitude, and the result is wrapped into [0,
        // 24).
        double local = (UT + 5.5) % 24.0; // IST Offset
        if (local < 0) local += 24.0;
        return local;
    }

    /**
     * Formats as HH:MM after wrapping into [0, 24); rounded minutes that reach 60 carry into the
     * hour. Example: 7.9999 → 7 h and round(59.99) = 60 min → "08:00"; -0.5 → 23.5 → "23:30".
     */
    public static String formatTimeFromDecimal(double decimalHour) {
        double h = decimalHour % 24.0;
        if (h < 0) h += 24.0;
        int hh = (int) h;
        int mm = (int) Math.round((h - hh) * 60.0);
        if (mm >= 60) {
            hh += 1;
            hh %= 24;
            mm = 0;
        }
        return String.format(Locale.US, "%02d:%02d", hh, mm);
    }

    /**
     * Same wrap and minute carry as formatTimeFromDecimal, then a 12-hour clock where hour 0
     * becomes 12: 0.25 → "12:15 AM", 12.5 → "12:30 PM", 13.25 → "01:15 PM".
     */
    public static String formatTimeAmPm(double decimalHour) {
        double h = decimalHour % 24.0;
        if (h < 0) h += 24.0;
        int hh = (int) h;
        int mm = (int) Math.round((h - hh) * 60.0);
        if (mm >= 60) {
            hh += 1;
            hh %= 24;
            mm = 0;
        }
        String period = hh >= 12 ? "PM" : "AM";
        hh = hh % 12;
        if (hh == 0) hh = 12;
        return String.format(Locale.US, "%02d:%02d %s", hh, mm, period);
    }

    /**
     * Splits a length in hours into whole hours and rounded minutes with no wrap: 12.5 → "12h
     * 30m", 11.25 → "11h 15m"; rounded minutes that reach 60 carry into the hours.
     */
    public static String formatDuration(double durationHours) {
        int hh = (int) durationHours;
        int mm = (int) Math.round((durationHours - hh) * 60.0);
        if (mm >= 60) {
            hh += 1;
            mm = 0;
        }
        return String.format(Locale.US, "%dh %02dm", hh, mm);
    }

    /**
     * Minutes are truncated and only seconds are rounded, carrying into minutes and then hours:
     * 6.5 → "06:30:00", 23.99999 → rounds to 60 s and carries through to "00:00:00".
     */
    public static String formatTimeWithSeconds(double decimalHour) {
        double h = decimalHour % 24.0;
        if (h < 0) h += 24.0;
        int hh = (int) h;
        double remMin = (h - hh) * 60.0;
        int mm = (int) remMin;
        int ss = (int) Math.round((remMin - mm) * 60.0);
        if (ss >= 60) {
            mm += 1;
            ss = 0;
        }
        if (mm >= 60) {
            hh += 1;
            mm = 0;
            hh %= 24;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", hh, mm, ss);
    }

    // --- Main Calculation Method ---

    public static DayPanchang calculatePanchang(int year, int month, int day, double lat, double lon) {
        // Fills a DayPanchang for a date (month 1–12) and place. The steps must keep this order:
        // the helpers at the end read fields written here, such as sunriseHour, dayOfWeek,
        // tithiIndex, nakshatraIndex, hinduMonthIndex and the planet list order.
        DayPanchang p = new DayPanchang();
        p.year = year;
        p.month = month;
        p.day = day;

        // getInstance starts from the current moment; set changes only the date fields, and only
        // DAY_OF_WEEK (1 = Sunday … 7 = Saturday) is read, hence days[dayOfWeek - 1].
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day);
        p.dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        String[] days = {"Ravivara", "Somavara", "Mangalavara", "Budhavara", "Guruvara", "Shukravara", "Shanivara"};
        p.vaarName = days[p.dayOfWeek - 1];

        // 1. Sun Times & Durations
        double[] sunTimes = calculateSunTimes(year, month, day, lat, lon);
        // These two hours drive every time below: choghadiya, hora, muhurtas, the moon and
        // end-time estimates, and the JD used for all angles.
        p.sunriseHour = sunTimes[0];
        p.sunsetHour = sunTimes[1];
        p.sunriseStr = formatTimeAmPm(p.sunriseHour);
        p.sunsetStr = formatTimeAmPm(p.sunsetHour);

        // If sunset's hour is below sunrise's, the day runs past midnight and 24 is added; night
        // is always the remainder of 24 h.
        double dayDuration = p.sunsetHour - p.sunriseHour;
        if (dayDuration < 0) dayDuration += 24.0;
        double nightDuration = 24.0 - dayDuration;
        p.dayLengthStr = formatDuration(dayDuration);
        p.nightLengthStr = formatDuration(nightDuration);

        // 2. Astronomical Angles and Indices
        double JD = julianDay(year, month, day, p.sunriseHour - 5.5); // Evaluate angles at sunrise
        // JD is built from sunrise minus 5.5 h, i.e. sunrise in UT, so tithi, nakshatra, yoga and
        // the planets all describe the sky at that one instant.
        double sunTropical = sunLongitude(JD);
        double moonTropical = moonLongitude(JD);
        double ayanamsa = lahiriAyanamsa(JD);

        // Sidereal longitude is tropical minus ayanamsa; rashi, nakshatra and yoga use sidereal
        // values, while tithi and karana use the tropical elongation, where the ayanamsa cancels
        // out.
        double sunSid = normalizeDegrees(sunTropical - ayanamsa);
        double moonSid = normalizeDegrees(moonTropical - ayanamsa);

        // Tithi Calculation
        double diff = normalizeDegrees(moonTropical - sunTropical);
        // Each tithi spans 12° of Moon-minus-Sun elongation: diff 100° → 8 (Ashtami, Shukla), diff
        // 190° → 16 (the second Pratipada, Krishna). The clamps keep the 1–30 range that
        // TITHI_NAMES[tithiIndex - 1] needs.
        int tithiIndex = (int) (diff / 12.0) + 1; // 1 to 30
        if (tithiIndex > 30) tithiIndex = 30;
        if (tithiIndex < 1) tithiIndex = 1;
        p.tithiIndex = tithiIndex;
        // Tithis 1–15 are the waxing half and 16–30 the waning half.
        p.paksha = tithiIndex <= 15 ? "Shukla" : "Krishna";
        p.tithiName = TITHI_NAMES[tithiIndex - 1];

        // Approximate moonrise/moonset & tithi end time
        p.moonriseHour = (p.sunriseHour + p.tithiIndex * 0.8) % 24.0;
        // Moonrise is estimated as sunrise + 0.8 h per tithi and moonset 12.4 h later. Example:
        // sunrise 6.0 and tithi 10 give 14.0 and 26.4 % 24 = 2.4 → "02:24 AM".
        p.moonsetHour = (p.moonriseHour + 12.4) % 24.0;
        p.moonriseStr = formatTimeAmPm(p.moonriseHour);
        p.moonsetStr = formatTimeAmPm(p.moonsetHour);

        // Degrees left to the next 12° boundary, turned into hours at 12.19° of elongation per
        // day. Example: diff 100° leaves 8° → 8 / 12.19 × 24 ≈ 15.75 h after sunrise. An exact
        // multiple of 12 leaves a full 12°.
        double tithiRem = 12.0 - (diff % 12.0);
        double hoursToTithiEnd = (tithiRem / 12.19) * 24.0; // Moon travels ~12.19 deg/day
        double tithiEndHour = (p.sunriseHour + hoursToTithiEnd) % 24.0;
        p.tithiEndTimeStr = formatTimeAmPm(tithiEndHour);

        // Illumination percentage
        p.moonDrawableResId = getMoonDrawableResId(tithiIndex);
        // Lit fraction from the elongation as (1 - cos diff) / 2 × 100: 0° → 0, 90° → 50, 180° →
        // 100.
        p.moonIlluminationPercent = 100.0 * ((1.0 - Math.cos(Math.toRadians(diff))) / 2.0);
        // The ends of each half get plain names; other tithis are prefixed "S. " or "K. " by
        // paksha, matching DayPanchang.getDisplayOccasion.
        if (tithiIndex == 15) {
            p.shortLabel = "Purnima";
        } else if (tithiIndex == 30) {
            p.shortLabel = "Amavasya";
        } else {
            p.shortLabel = (tithiIndex <= 15 ? "S. " : "K. ") + p.tithiName;
        }

        // Rashi Calculation (Sidereal)
        p.chandraRashiIndex = (int) (moonSid / 30.0) % 12;
        // Moon sign is floor(sidereal Moon / 30°); e.g. 95° → 3 (Kark). The % 12 only matters if a
        // value of exactly 360 slipped through.
        p.chandraRashi = RASHIS[p.chandraRashiIndex];
        p.chandraRashiFull = p.chandraRashi + " (" + RASHIS_ENGLISH[p.chandraRashiIndex] + ")";

        // The Sun's sign is found the same way from its sidereal longitude and also feeds saurMasa
        // below.
        p.suryaRashiIndex = (int) (sunSid / 30.0) % 12;
        p.suryaRashi = RASHIS[p.suryaRashiIndex];
        p.suryaRashiFull = p.suryaRashi + " (" + RASHIS_ENGLISH[p.suryaRashiIndex] + ")";

        // Nakshatra Calculation (Sidereal)
        p.nakshatraIndex = (int) (moonSid / (360.0 / 27.0)) % 27;
        // 13.333° arcs from sidereal Moon: 95° → 7.125 → index 7 (Pushya).
        p.nakshatra = NAKSHATRAS[p.nakshatraIndex];
        p.nakshatraFull = p.nakshatra;

        // Approximate Nakshatra end time
        double nakAngleRem = (360.0 / 27.0) - (moonSid % (360.0 / 27.0));
        // Degrees left in the current nakshatra over 13.176° per day: 95° is 1.667° into Pushya,
        // leaving 11.667° → about 21.25 h after sunrise.
        double hoursToNakEnd = (nakAngleRem / 13.176) * 24.0; // Moon travels ~13.176 deg/day
        double nakEndHour = (p.sunriseHour + hoursToNakEnd) % 24.0;
        p.nakshatraEndTimeStr = formatTimeAmPm(nakEndHour);

        // 108 quarters of 3.333° each; the quarter count mod 4 gives pada 1–4. 95° → quarter 28 →
        // 28 % 4 + 1 = 1.
        p.nakshatraPada = ((int) (moonSid / (360.0 / 108.0))) % 4 + 1;

        // Yoga Calculation
        double yogaAngle = normalizeDegrees(moonSid + sunSid);
        // Yoga index from the summed sidereal longitudes, wrapped to [0, 360) and cut into 13.333°
        // arcs.
        int yogaIndex = (int) (yogaAngle / (360.0 / 27.0)) % 27;
        p.yoga = YOGAS[yogaIndex];

        // Approximate Yoga end time
        double yogaAngleRem = (360.0 / 27.0) - (yogaAngle % (360.0 / 27.0));
        // Same remaining-arc method as the nakshatra, at 14.16° per day for the sum.
        double hoursToYogaEnd = (yogaAngleRem / 14.16) * 24.0; // Sun+Moon travels ~14.16 deg/day
        double yogaEndHour = (p.sunriseHour + hoursToYogaEnd) % 24.0;
        p.yogaEndTimeStr = formatTimeAmPm(yogaEndHour);

        // Karana Calculation
        // Diff is 0 to 360. Karana index is 0 to 59.
        int karanaIndex = (int) (diff / 6.0) % 60;
        // Each karana is half a tithi (6°), so a lunar month holds 60: diff 100° → 16 →
        // getKaranaName gives (16 - 1) % 7 = 1 → Balava, and karana2 is the next serial.
        p.karana1 = getKaranaName(karanaIndex);
        p.karana2 = getKaranaName((karanaIndex + 1) % 60);

        // An odd karana is its tithi's second half and ends with the tithi; an even one is the
        // first half and ends about 12 h before it. karana2 ends about 12 h after karana1.
        double hoursToKarana1End = karanaIndex % 2 == 1 ? hoursToTithiEnd : hoursToTithiEnd - 12.0;
        p.karana1EndTimeStr = formatTimeAmPm((p.sunriseHour + hoursToKarana1End) % 24.0);
        p.karana2EndTimeStr = formatTimeAmPm((p.sunriseHour + hoursToKarana1End + 12.0) % 24.0);

        // Hindu Month (Amanta and Purnimanta)
        // Solar sign index 0 to 11
        int solarSignIndex = (int) (normalizeDegrees(sunTropical - (diff / 12.19) * 0.9856 - ayanamsa) / 30.0) % 12;
        // The Sun's sidereal longitude is pushed back by its travel since the last new moon (diff
        // / 12.19 days × 0.9856° per day), and the lunar month is that sign + 1. Example: Sun at
        // 5° sidereal and diff 100° → 5 - 8.09 = 356.9° → sign 11 → month 0, Chaitra.
        int lunarMonthIndex = (solarSignIndex + 1) % 12;
        p.hinduMonthIndex = lunarMonthIndex;
        p.hinduMonth = HINDU_MONTHS_AMANTA[lunarMonthIndex];
        // In the Krishna half the Purnimanta naming already uses the following month's name; in
        // the Shukla half both schemes agree.
        p.purnimantaMonth = tithiIndex > 15 ? HINDU_MONTHS_AMANTA[(lunarMonthIndex + 1) % 12] : p.hinduMonth;

        // 3. Samvat
        p.vikramSamvat = year + 57;
        // Fixed year offsets from the Gregorian year, with no adjustment for the time of year:
        // 2024 → Vikram 2081, Saka 1946, Gujarati 2080, Kali 5125.
        p.sakaSamvat = year - 78;
        p.gujaratiSamvat = p.vikramSamvat - 1;
        p.kaliSamvat = year + 3101;
        // Index into the 60-year cycle; abs keeps the index non-negative for negative remainders.
        // Example 2024: (1946 + 11) % 60 = 37 → Krodhi in the south; (2081 + 9) % 60 = 50 →
        // Pingala in the north.
        int sIndexS = Math.abs((p.sakaSamvat + 11) % 60);
        int sIndexN = Math.abs((p.vikramSamvat + 9) % 60);
        p.samvatsaraSouth = SAMVATSARAS[sIndexS];
        p.samvatsaraNorth = SAMVATSARAS[sIndexN];
        // samvatsara, used by the sankalpa texts, takes the southern value.
        p.samvatsara = p.samvatsaraSouth; // default

        // Solar Month and Ritu
        p.saurMasa = RASHIS[p.suryaRashiIndex % 12];
        // Season comes from Gregorian month pairs (3–4 Vasanta … 11–12 Hemanta); January and
        // February fall through to Shishira.
        if (month >= 3 && month <= 4) p.ritu = "Vasanta";
        else if (month >= 5 && month <= 6) p.ritu = "Grishma";
        else if (month >= 7 && month <= 8) p.ritu = "Varsha";
        else if (month >= 9 && month <= 10) p.ritu = "Sharad";
        else if (month >= 11 && month <= 12) p.ritu = "Hemanta";
        else p.ritu = "Shishira";

        // Ayana is decided by Gregorian month alone: January–June Uttarayana, July–December
        // Dakshinayana.
        if (month >= 1 && month <= 6) p.ayana = "Uttarayana";
        else p.ayana = "Dakshinayana";

        // 4. Ghati Pala Vipala (Hindu Ishtakaal)
        Calendar now = Calendar.getInstance();
        // The device's current clock is read as if it ran at the same +5.5 h offset as sunrise,
        // and it is today's clock even when another date was requested. It also drives the active
        // choghadiya and hora.
        double currentHourIST = now.get(Calendar.HOUR_OF_DAY) + (now.get(Calendar.MINUTE) / 60.0) + (now.get(Calendar.SECOND) / 3600.0);
        // Before today's sunrise the elapsed time wraps to the previous sunrise by adding 24 h.
        double sinceSunrise = currentHourIST - p.sunriseHour;
        if (sinceSunrise < 0) sinceSunrise += 24.0;
        // One ghati is 24 minutes, so 2.5 per hour; pala is 1/60 ghati and vipala 1/60 pala.
        // Example: 3.3 h after sunrise → 8.25 ghati → 8 ghati, 15 pala, 0 vipala.
        double ghatiTotal = sinceSunrise * 2.5; // 1 Ghati = 24 minutes
        p.ghati = (int) ghatiTotal;
        double remGhati = ghatiTotal - p.ghati;
        p.pala = (int) (remGhati * 60.0);
        double remPala = remGhati * 60.0 - p.pala;
        p.vipala = (int) Math.round(remPala * 60.0);
        // A vipala rounded up to 60 carries into pala, and pala into ghati.
        if (p.vipala >= 60) {
            p.vipala = 0;
            p.pala += 1;
        }
        if (p.pala >= 60) {
            p.pala = 0;
            p.ghati += 1;
        }

        // Ishtakaal shows ghati:pala:vipala; hinduTimeStr drops vipala.
        p.ishtakaalStr = String.format(Locale.US, "%02d:%02d:%02d", p.ghati, p.pala, p.vipala);
        p.hinduTimeStr = String.format(Locale.US, "%02d:%02d", p.ghati, p.pala);

        // 5. Calculate Planets
        calculatePlanets(p, JD, ayanamsa, lat, lon);

        // 6. Calculate Choghadiya
        calculateChoghadiya(p, currentHourIST);

        // 7. Calculate Hora
        calculateHora(p, currentHourIST);

        // 8. Calculate Muhurtas
        calculateMuhurtas(p);

        // 9. Avakahada Chakra & Mangal Dosha & Dasha Balance
        calculateAvakahada(p);
        // Runs only after calculatePlanets, because it picks Lagna, Moon and Mars by list
        // position. calculateAvakahada before it needs the rashi, nakshatra and pada set above,
        // and calculateOccasion after it needs tithiIndex and hinduMonthIndex.
        checkMangalDosha(p);

        // 10. Detect Special Occasions and Festivals
        calculateOccasion(p);

        // The returned object is newly built on each call; nothing is cached between dates.
        return p;
    }

    /**
     * Maps a karana serial 0–59 across the lunar month. Serial 0 is Kintughna, 1–56 cycle the
     * seven movable karanas via (n - 1) % 7 (8 → Bava, 56 → Vishti), and 57–59 land on
     * KARANAS[7..9]. A serial of 60 reaches KARANAS[10], Kintughna again, so a caller's +1 past 59
     * still wraps correctly.
     */
    private static String getKaranaName(int karanaSerialIndex) {
        if (karanaSerialIndex == 0) return "Kintughna"; // First half of Shukla Pratipada
        if (karanaSerialIndex >= 57) {
            return KARANAS[karanaSerialIndex - 50];
        }
        return KARANAS[(karanaSerialIndex - 1) % 7];
    }

    /**
     * Rebuilds p.planets in a fixed order: Lagna, Sun, Moon, Mercury, Venus, Mars, Jupiter,
     * Saturn, Rahu, Ketu, Uranus, Neptune, Pluto. checkMangalDosha reads indices 0, 2 and 5, so
     * inserting or reordering entries changes its result.
     */
    private static void calculatePlanets(DayPanchang p, double JD, double ayanamsa, double lat, double lon) {
        p.planets.clear();
        // d counts days from JD 2451543.5, the epoch the orbital-element formulas below are
        // written against; T is centuries from JD 2451545 as elsewhere.
        double d = JD - 2451543.5; // Reference epoch day
        double T = (JD - 2451545.0) / 36525.0;

        // Lagna (Ascendant)
        double LST = 280.46061837 + 360.98564736629 * (JD - 2451545.0) + 0.000387933 * T * T;
        // Greenwich mean sidereal time in degrees plus east longitude gives local sidereal time.
        LST = normalizeDegrees(LST + lon);
        double LSTr = Math.toRadians(LST);
        // Mean obliquity of the ecliptic in degrees, decreasing slowly with T.
        double epsilon = 23.4392911 - 0.0130042 * T;
        double epsilonr = Math.toRadians(epsilon);
        double latr = Math.toRadians(lat);

        // Ecliptic longitude rising on the eastern horizon for this sidereal time, obliquity and
        // latitude, via atan2.
        double asc = Math.atan2(-Math.cos(LSTr), Math.sin(LSTr) * Math.cos(epsilonr) + Math.tan(latr) * Math.sin(epsilonr));
        asc = normalizeDegrees(Math.toDegrees(asc));
        // This atan2 gives the setting point, opposite the ascendant, so the result is turned by
        // 180°. calculateAscendant repeats this exact step.
        asc = normalizeDegrees(asc + 180.0);
        // Lagna keeps its tropical value as sayanaLongitude and the sidereal one as longitude,
        // like every entry.
        addPlanet(p, "Lagna", "Ascendant", normalizeDegrees(asc - ayanamsa), asc, false, R.drawable.zodiac_10);

        // Sun calculation
        double w_sun = 282.9404 + 4.70935e-5 * d;
        // Sun's orbital elements from d: perihelion longitude w_sun, eccentricity e_sun and mean
        // anomaly M_sun, all in degrees except e.
        double e_sun = 0.016709 - 1.151e-9 * d;
        double M_sun = normalizeDegrees(356.047 + 0.9856002585 * d);
        // solveKepler takes degrees and returns radians, so the cos and sin below apply directly.
        double E_sun = solveKepler(M_sun, e_sun);
        // Position in the orbital plane in units of the mean distance: xv toward perihelion, yv
        // perpendicular.
        double xv = Math.cos(E_sun) - e_sun;
        double yv = Math.sin(E_sun) * Math.sqrt(1.0 - e_sun * e_sun);
        double sun_r = Math.sqrt(xv * xv + yv * yv);
        // True anomaly plus perihelion longitude gives the Sun's geocentric ecliptic longitude.
        double sun_v = Math.toDegrees(Math.atan2(yv, xv));
        double sun_lon = normalizeDegrees(sun_v + w_sun);

        // This Sun comes from the orbital elements, separate from sunLongitude(), which fed the
        // tithi and suryaRashi above.
        addPlanet(p, "Surya", "Sun", normalizeDegrees(sun_lon - ayanamsa), sun_lon, false, R.drawable.sun_icon);

        // Moon precise calculation
        double moonV = moonLongitude(JD);
        // The Moon entry reuses moonLongitude at the same JD, so it agrees with chandraRashi and
        // the nakshatra.
        addPlanet(p, "Chandra", "Moon", normalizeDegrees(moonV - ayanamsa), moonV, false, R.drawable.moon_icon);

        // The Sun's geocentric rectangular ecliptic coordinates. addSchlyterPlanet adds them to a
        // heliocentric position to get the planet as seen from Earth.
        double xs = sun_r * Math.cos(Math.toRadians(sun_lon));
        double ys = sun_r * Math.sin(Math.toRadians(sun_lon));

        // Schlyter Kepler planet calculator
        // Mercury
        addSchlyterPlanet(p, "Budh", "Mercury", d, ayanamsa, xs, ys,
                48.3313 + 3.24587e-5 * d, 7.0047 + 5.0e-8 * d, 29.1241 + 1.01444e-5 * d,
                0.387098, 0.205635 + 5.59e-10 * d, 168.6562 + 4.0923344368 * d, R.drawable.mercury_icon);

        // Venus
        addSchlyterPlanet(p, "Shukra", "Venus", d, ayanamsa, xs, ys,
                76.6799 + 2.4659e-5 * d, 3.3946 + 2.75e-8 * d, 54.891 + 1.38374e-5 * d,
                0.72333, 0.006773 - 1.302e-9 * d, 48.0052 + 1.6021302244 * d, R.drawable.venus_icon);

        // Mars
        addSchlyterPlanet(p, "Mangal", "Mars", d, ayanamsa, xs, ys,
                49.5574 + 2.11081e-5 * d, 1.8497 - 1.78e-8 * d, 286.5016 + 2.92961e-5 * d,
                1.523688, 0.093405 + 2.521e-9 * d, 18.6021 + 0.5240207766 * d, R.drawable.mars_icon);

        // Jupiter
        addSchlyterPlanet(p, "Guru", "Jupiter", d, ayanamsa, xs, ys,
                100.4542 + 2.76854e-5 * d, 1.3030 - 1.557e-7 * d, 273.8777 + 1.64505e-5 * d,
                5.20256, 0.048498 + 4.469e-9 * d, 19.8950 + 0.0830853001 * d, R.drawable.jupiter_icon);

        // Saturn
        addSchlyterPlanet(p, "Shani", "Saturn", d, ayanamsa, xs, ys,
                113.6634 + 2.38980e-5 * d, 2.4886 - 1.081e-7 * d, 339.3939 + 2.97661e-5 * d,
                9.55475, 0.055546 - 9.499e-9 * d, 316.9670 + 0.0334442282 * d, R.drawable.saturn_icon);

        // Rahu & Ketu (Ketu = Rahu + 180)
        double rahuDeg = 125.04452 - 1934.136261 * T + 0.0020708 * T * T;
        // Mean ascending node, moving backward about 1934° per century, wrapped into [0, 360).
        rahuDeg = normalizeDegrees(rahuDeg);
        double rahuSid = normalizeDegrees(rahuDeg - ayanamsa);
        double ketuDeg = normalizeDegrees(rahuDeg + 180.0);
        // Ketu is always exactly opposite Rahu, in both tropical and sidereal terms.
        double ketuSid = normalizeDegrees(rahuSid + 180.0);

        // Only the two nodes are flagged retrograde; every other entry passes false.
        addPlanet(p, "Rahu", "North Node", rahuSid, rahuDeg, true, R.drawable.rahu_icon);
        addPlanet(p, "Ketu", "South Node", ketuSid, ketuDeg, true, R.drawable.ketu_icon);

        // Uranus
        addSchlyterPlanet(p, "Arun", "Uranus", d, ayanamsa, xs, ys,
                74.0005 + 1.3978e-5 * d, 0.7733 + 1.9e-8 * d, 96.6612 + 3.0565e-5 * d,
                19.18171 - 1.55e-8 * d, 0.047318 + 7.45e-9 * d, 142.5905 + 0.011725806 * d, R.drawable.uranus_icon);

        // Neptune
        addSchlyterPlanet(p, "Varun", "Neptune", d, ayanamsa, xs, ys,
                131.7806 + 3.0173e-5 * d, 1.77 - 2.55e-7 * d, 272.8461 - 6.027e-6 * d,
                30.05826 + 3.313e-8 * d, 0.008606 + 2.15e-9 * d, 260.2471 + 0.005995147 * d, R.drawable.neptune_icon);

        // Pluto
        addPlanet(p, "Yama", "Pluto", normalizeDegrees(normalizeDegrees(238.95 + 0.003968789 * d) - ayanamsa), normalizeDegrees(238.95 + 0.003968789 * d), false, R.drawable.pluto_icon);
    }

    /**
     * Builds a chart for a local birth time: timeZone in hours is subtracted to reach UT. Only the
     * date, sun times, tithi, nakshatra, yoga, karana, rashis, samvat, planets, avakahada and
     * dosha are filled. Choghadiya, hora, muhurtas, moon times, month and occasion stay at their
     * defaults, and nothing here reads the current clock.
     */
    public static DayPanchang calculateHoroscope(int year, int month, int day, int hour, int minute,
                                                 double timeZone, double lat, double lon,
                                                 String placeName) {
        // The same DayPanchang type serves both daily and birth charts, so callers must know which
        // fields this path leaves unset.
        DayPanchang p = new DayPanchang();
        p.year = year;
        p.month = month;
        p.day = day;

        // As in calculatePanchang, only DAY_OF_WEEK is read from the calendar.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day);
        p.dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        String[] days = {"Ravivara", "Somavara", "Mangalavara", "Budhavara", "Guruvara", "Shukravara", "Shanivara"};
        p.vaarName = days[p.dayOfWeek - 1];

        // Sunrise/sunset for the date
        double[] sunTimes = calculateSunTimes(year, month, day, lat, lon);
        // Sunrise and sunset use the fixed +5.5 h offset even though the birth JD uses timeZone.
        p.sunriseHour = sunTimes[0];
        p.sunsetHour = sunTimes[1];
        p.sunriseStr = formatTimeAmPm(p.sunriseHour);
        p.sunsetStr = formatTimeAmPm(p.sunsetHour);

        // Day length wraps past midnight just as in calculatePanchang.
        double dayDuration = p.sunsetHour - p.sunriseHour;
        if (dayDuration < 0) dayDuration += 24.0;
        p.dayLengthStr = formatDuration(dayDuration);
        p.nightLengthStr = formatDuration(24.0 - dayDuration);

        // Example: 14:30 at zone 5.5 → 14.5 - 5.5 = 9.0 h UT passed to julianDay.
        double localTimeDecimal = hour + (minute / 60.0);
        double JD = julianDay(year, month, day, localTimeDecimal - timeZone);

        // Every angle below uses the birth instant, not sunrise.
        double ayanamsa = lahiriAyanamsa(JD);
        double sunTropical = sunLongitude(JD);
        double moonTropical = moonLongitude(JD);

        double sunSidereal = normalizeDegrees(sunTropical - ayanamsa);
        double moonSidereal = normalizeDegrees(moonTropical - ayanamsa);

        // Tithi
        double dAngle = normalizeDegrees(moonTropical - sunTropical);
        // Same 12° tithi rule and clamps as calculatePanchang.
        int tIndex = (int) (dAngle / 12.0) + 1;
        if (tIndex > 30) tIndex = 30;
        if (tIndex < 1) tIndex = 1;
        p.tithiIndex = tIndex;
        p.paksha = tIndex <= 15 ? "Shukla" : "Krishna";
        p.tithiName = TITHI_NAMES[tIndex - 1];

        // Nakshatra
        double nakLen = 360.0 / 27.0;
        // nakshatraIndex keeps the unwrapped value, which stays 0–26 because the sidereal
        // longitude is below 360.
        int nakIdx = (int) (moonSidereal / nakLen);
        p.nakshatraIndex = nakIdx;
        p.nakshatra = NAKSHATRAS[nakIdx % 27];
        // Pada from the arc already covered inside the nakshatra, in quarters of 3.333°: 95° is
        // 1.667° in → 0 → pada 1.
        p.nakshatraPada = (int) ((moonSidereal % nakLen) / (nakLen / 4.0)) + 1;

        // Yoga
        double yogaLen = 360.0 / 27.0;
        double yogaAngle = normalizeDegrees(sunSidereal + moonSidereal);
        // Yoga index is wrapped only when indexing the array.
        int yIndex = (int) (yogaAngle / yogaLen);
        p.yoga = YOGAS[yIndex % 27];

        // Karana
        int kIndex = (int) (dAngle / 6.0);
        // kIndex + 1 can reach 60, which getKaranaName turns into Kintughna.
        p.karana1 = getKaranaName(kIndex);
        p.karana2 = getKaranaName(kIndex + 1);

        // Rashis
        p.chandraRashiIndex = (int) (moonSidereal / 30.0);
        // Sign indices are stored unwrapped and taken % 12 at each lookup.
        p.chandraRashi = RASHIS[p.chandraRashiIndex % 12];
        p.chandraRashiFull = p.chandraRashi + " (" + RASHIS_ENGLISH[p.chandraRashiIndex % 12] + ")";

        p.suryaRashiIndex = (int) (sunSidereal / 30.0);
        p.suryaRashi = RASHIS[p.suryaRashiIndex % 12];
        p.suryaRashiFull = p.suryaRashi + " (" + RASHIS_ENGLISH[p.suryaRashiIndex % 12] + ")";

        // Samvat years
        p.vikramSamvat = year + 57;
        // Same offsets as calculatePanchang.
        p.sakaSamvat = year - 78;
        p.gujaratiSamvat = p.vikramSamvat - 1;
        p.kaliSamvat = year + 3101;
        int sIndexS = Math.abs((p.sakaSamvat + 11) % 60);
        int sIndexN = Math.abs((p.vikramSamvat + 9) % 60);
        p.samvatsaraSouth = SAMVATSARAS[sIndexS];
        p.samvatsaraNorth = SAMVATSARAS[sIndexN];
        p.samvatsara = p.samvatsaraSouth;

        // Solar
        p.saurMasa = RASHIS[p.suryaRashiIndex % 12];

        // Calculate planet positions for birth time chart
        calculatePlanets(p, JD, ayanamsa, lat, lon);

        // Avakahada and Mangal Dosha
        calculateAvakahada(p);
        // Avakahada and Mangal Dosha read the rashi, nakshatra, pada and planet list set above, so
        // they must stay last.
        checkMangalDosha(p);

        // The chart is returned as a fresh DayPanchang.
        return p;
    }

    /**
     * Places one planet from its orbital elements: node N, inclination i, perihelion argument w0,
     * semi-major axis a (AU), eccentricity e and mean anomaly M0. Angles are in degrees and were
     * already made linear in d by the caller. It solves Kepler, rotates the orbit-plane position
     * into heliocentric ecliptic coordinates, adds the Sun vector and reads off the geocentric
     * longitude.
     */
    private static void addSchlyterPlanet(DayPanchang p, String sanName, String name, double d,
                                          double ayanamsa, double xs, double ys,
                                          double N, double i, double w0, double a, double e, double M0, int resId) {
        // The element angles can be large multiples of 360 as d grows, so they are wrapped first.
        N = normalizeDegrees(N);
        w0 = normalizeDegrees(w0);
        double M = normalizeDegrees(M0);
        // M is passed in degrees; Er comes back in radians.
        double Er = solveKepler(M, e);
        // Orbit-plane coordinates scaled by a; the sqrt(1 - e²) factor maps the eccentric anomaly
        // onto the ellipse.
        double xv = a * (Math.cos(Er) - e);
        double yv = a * (Math.sqrt(1.0 - e * e) * Math.sin(Er));
        // True anomaly in degrees and distance from the Sun in AU.
        double v = Math.toDegrees(Math.atan2(yv, xv));
        double r = Math.sqrt(xv * xv + yv * yv);

        double Nr = Math.toRadians(N);
        double ir = Math.toRadians(i);
        double vw = Math.toRadians(v + w0);

        // Rotates by the argument of latitude (v + w0), the inclination and the node to get
        // heliocentric ecliptic x, y, z.
        double xh = r * (Math.cos(Nr) * Math.cos(vw) - Math.sin(Nr) * Math.sin(vw) * Math.cos(ir));
        double yh = r * (Math.sin(Nr) * Math.cos(vw) + Math.cos(Nr) * Math.sin(vw) * Math.cos(ir));
        double zh = r * (Math.sin(vw) * Math.sin(ir));

        // Adding the Sun's geocentric vector moves the origin from the Sun to the Earth; only
        // longitude is kept.
        double l = Math.atan2(yh + ys, xh + xs);
        double l_deg = normalizeDegrees(Math.toDegrees(l));

        // Retrograde is always false for these planets.
        addPlanet(p, sanName, name, normalizeDegrees(l_deg - ayanamsa), l_deg, false, resId);
    }

    /**
     * Derives sign, symbol, degrees in sign, nakshatra, pada and syllable from one sidereal
     * longitude and appends the entry. siderealLon must be in [0, 360): every caller normalises
     * it, and a negative value would give a negative array index.
     */
    private static void addPlanet(DayPanchang p, String sanName, String name, double siderealLon,
                                  double tropicalLon, boolean retro, int icon) {
        PlanetPosition pos = new PlanetPosition();
        pos.name = name;
        pos.sanskritName = sanName;
        pos.longitude = siderealLon;
        pos.sayanaLongitude = tropicalLon;
        pos.isRetrograde = retro;
        pos.iconResId = icon;

        // Sign from 30° arcs, e.g. 95° → 3.
        pos.rashiIndex = (int) (siderealLon / 30.0) % 12;
        pos.rashiName = RASHIS[pos.rashiIndex];
        pos.rashiSymbol = RASHI_SYMBOLS[pos.rashiIndex];
        // Degrees within the sign: 95° → 5.0.
        pos.degreesInRashi = siderealLon % 30.0;

        pos.nakshatraIndex = (int) (siderealLon / (360.0 / 27.0)) % 27;
        pos.nakshatraName = NAKSHATRAS[pos.nakshatraIndex];
        // Same 3.333° quarter rule as the daily nakshatra pada, giving 1–4.
        pos.pada = ((int) (siderealLon / (360.0 / 108.0))) % 4 + 1;
        pos.padaSyllable = getPadaSyllable(pos.nakshatraIndex, pos.pada);

        // Appended in call order; that order is what checkMangalDosha relies on.
        p.planets.add(pos);
    }

    /**
     * Returns the pada's syllable, or "" when the nakshatra index or pada is out of range.
     * Example: index 0, pada 2 → "Che" after trimming the space left by the split.
     */
    public static String getPadaSyllable(int nakshatraIndex, int pada) {
        if (nakshatraIndex < 0 || nakshatraIndex >= NAKSHATRA_SYLLABLES.length) return "";
        String syllables = NAKSHATRA_SYLLABLES[nakshatraIndex];
        String[] parts = syllables.split(",");
        if (pada < 1 || pada > parts.length) return "";
        return parts[pada - 1].trim();
    }

    /**
     * Splits daylight into 8 equal parts from sunrise and night into 8 from sunset. Each day
     * part's type steps +1 mod 7 from the weekday's start, so a Sunday day reads Udveg, Char, Labh,
     * Amrit, Kaal, Shubh, Rog, Udveg; night parts step +5. Both lists are cleared first, so the
     * method can be called again on the same object.
     */
    private static void calculateChoghadiya(DayPanchang p, double currentHourIST) {
        p.dayChoghadiya.clear();
        p.nightChoghadiya.clear();
        double duration = p.sunsetHour - p.sunriseHour;
        if (duration < 0) duration += 24.0;
        // Example: a 12 h day gives 1.5 h day parts and 1.5 h night parts.
        double segmentDay = duration / 8.0;
        double segmentNight = (24.0 - duration) / 8.0;

        int startIdxDay = DAY_CHOGHADIYA_START[p.dayOfWeek - 1];
        int startIdxNight = NIGHT_CHOGHADIYA_START[p.dayOfWeek - 1];

        for (int i = 0; i < 8; i++) {
            int chIdx = (startIdxDay + i) % 7;
            ChoghadiyaPeriod ch = new ChoghadiyaPeriod();
            ch.name = CHOGHADIYA_TYPES[chIdx];
            ch.nature = CHOGHADIYA_NATURE[chIdx];
            ch.lord = CHOGHADIYA_LORDS[chIdx];
            // Amrit, Shubh, Labh and Char count as auspicious; Udveg, Kaal and Rog do not.
            ch.isAuspicious = ch.name.equals("Amrit") || ch.name.equals("Shubh") || ch.name.equals("Labh") || ch.name.equals("Char");
            // Start and end are wrapped to [0, 24) so they can be compared with currentHourIST and
            // formatted; a period that crosses midnight ends below its start.
            ch.startHour = (p.sunriseHour + i * segmentDay) % 24.0;
            ch.endHour = (p.sunriseHour + (i + 1) * segmentDay) % 24.0;
            ch.startTimeStr = formatTimeFromDecimal(ch.startHour);
            ch.endTimeStr = formatTimeFromDecimal(ch.endHour);

            // Is currently active?
            if (isWithin(currentHourIST, ch.startHour, ch.endHour)) {
                ch.isCurrent = true;
                p.activeChoghadiya = ch;
            }
            p.dayChoghadiya.add(ch);
        }

        for (int i = 0; i < 8; i++) {
            // Night parts start from NIGHT_CHOGHADIYA_START and step five places on, so a Sunday
            // night begins Shubh, Amrit, Char…
            int chIdx = (startIdxNight + 5 * i) % 7;
            ChoghadiyaPeriod ch = new ChoghadiyaPeriod();
            ch.name = CHOGHADIYA_TYPES[chIdx];
            ch.nature = CHOGHADIYA_NATURE[chIdx];
            ch.lord = CHOGHADIYA_LORDS[chIdx];
            ch.isAuspicious = ch.name.equals("Amrit") || ch.name.equals("Shubh") || ch.name.equals("Labh") || ch.name.equals("Char");
            ch.startHour = (p.sunsetHour + i * segmentNight) % 24.0;
            ch.endHour = (p.sunsetHour + (i + 1) * segmentNight) % 24.0;
            ch.startTimeStr = formatTimeFromDecimal(ch.startHour);
            ch.endTimeStr = formatTimeFromDecimal(ch.endHour);

            // The same current-period test as the day loop; a matching night period replaces any
            // day match.
            if (isWithin(currentHourIST, ch.startHour, ch.endHour)) {
                ch.isCurrent = true;
                p.activeChoghadiya = ch;
            }
            p.nightChoghadiya.add(ch);
        }

        // Default to the first day period if none is active
        if (p.activeChoghadiya == null && !p.dayChoghadiya.isEmpty()) {
            p.activeChoghadiya = p.dayChoghadiya.get(0);
        }
    }

    /**
     * True when now lies in [start, end) on the wrapped 24-hour clock; a span whose end is below
     * its start crosses midnight.
     */
    private static boolean isWithin(double now, double start, double end) {
        return start <= end ? (now >= start && now < end) : (now >= start || now < end);
    }

    /**
     * Rahu Kaal, Yamaganda and Gulika each take one of 8 equal daytime parts, chosen per weekday
     * from a 1-based table. Example: Monday, sunrise 6.0, 12 h day → part 2 → "07:30 - 09:00".
     */
    private static void calculateMuhurtas(DayPanchang p) {
        double duration = p.sunsetHour - p.sunriseHour;
        if (duration < 0) duration += 24.0;
        double dayUnit = duration / 8.0;

        // Rahu Kaal indices
        int[] rahuArr = {8, 2, 7, 5, 6, 4, 3};
        int rIdx = rahuArr[p.dayOfWeek - 1] - 1;
        p.muhurta.rahuKaal = formatTimeFromDecimal(p.sunriseHour + rIdx * dayUnit) + " - " + formatTimeFromDecimal(p.sunriseHour + (rIdx + 1) * dayUnit);

        // Yamaganda indices
        int[] yamaArr = {5, 4, 3, 2, 1, 7, 6};
        // Yamaganda part by weekday, 1-based: Sunday 5th, Monday 4th … Friday 7th, Saturday 6th.
        int yIdx = yamaArr[p.dayOfWeek - 1] - 1;
        p.muhurta.yamagand = formatTimeFromDecimal(p.sunriseHour + yIdx * dayUnit) + " - " + formatTimeFromDecimal(p.sunriseHour + (yIdx + 1) * dayUnit);

        // Gulika indices
        int[] gulikaArr = {7, 6, 5, 4, 3, 2, 1};
        // Gulika part counts down from 7th on Sunday to 1st on Saturday.
        int gIdx = gulikaArr[p.dayOfWeek - 1] - 1;
        p.muhurta.gulika = formatTimeFromDecimal(p.sunriseHour + gIdx * dayUnit) + " - " + formatTimeFromDecimal(p.sunriseHour + (gIdx + 1) * dayUnit);

        // Abhijit Muhurta (roughly 48 min centered at solar noon)
        double noon = p.sunriseHour + (duration / 2.0);
        // 0.4 h either side of the midpoint between sunrise and sunset, 48 minutes in all.
        p.muhurta.abhijit = formatTimeFromDecimal(noon - 0.4) + " - " + formatTimeFromDecimal(noon + 0.4);

        // Additional Muhurtas
        p.muhurta.brahmaMuhurta = formatTimeFromDecimal(p.sunriseHour - 1.6) + " - " + formatTimeFromDecimal(p.sunriseHour - 0.8);
        
        // Brahma Muhurta, set on the line above, runs from 96 to 48 minutes before sunrise. Amrit
        // Kaal here is a fixed window 2.5–4.2 h after sunrise, not tied to the nakshatra.
        double amritStart = (p.sunriseHour + 2.5) % 24.0;
        double amritEnd = (p.sunriseHour + 4.2) % 24.0;
        p.muhurta.amritKaal = formatTimeFromDecimal(amritStart) + " - " + formatTimeFromDecimal(amritEnd);

        // Pradosh spans 48 minutes either side of sunset.
        p.muhurta.pradoshKaal = formatTimeFromDecimal(p.sunsetHour - 0.8) + " - " + formatTimeFromDecimal(p.sunsetHour + 0.8);

        // Daylight is cut into 15 muhurtas and Vijaya is the 11th: for a 12 h day each is 0.8 h,
        // so it runs 8.0–8.8 h after sunrise.
        double segment15 = duration / 15.0;
        double vijayaStart = p.sunriseHour + 10.0 * segment15;
        double vijayaEnd = p.sunriseHour + 11.0 * segment15;
        p.muhurta.vijayaMuhurta = formatTimeFromDecimal(vijayaStart) + " - " + formatTimeFromDecimal(vijayaEnd);

        // Godhuli spans 24 minutes either side of sunset.
        p.muhurta.godhuliMuhurta = formatTimeFromDecimal(p.sunsetHour - 0.4) + " - " + formatTimeFromDecimal(p.sunsetHour + 0.4);

        // Midpoint of the night, wrapped, ±24 minutes. Example: sunset 18.0 and a 12 h day →
        // midpoint 0.0 → "23:36 - 00:24", because the formatter wraps -0.4.
        double nishitaMid = (p.sunsetHour + (24.0 - duration) / 2.0) % 24.0;
        p.muhurta.nishitaKaal = formatTimeFromDecimal(nishitaMid - 0.4) + " - " + formatTimeFromDecimal(nishitaMid + 0.4);
    }

    /**
     * Needs chandraRashiIndex, nakshatraIndex and nakshatraPada already set. Yoni, gana and nadi
     * come from simple cycles over the nakshatra index rather than the lookup tables used in
     * calculateGunaMilan.
     */
    private static void calculateAvakahada(DayPanchang p) {
        p.avakahada.rashiSwami = RASHI_LORDS[p.chandraRashiIndex];
        p.avakahada.nakshatraSwami = NAKSHATRA_LORDS[p.nakshatraIndex];

        // Paya (Gold/Silver/Copper/Iron)
        int n = p.nakshatraIndex;
        // Nakshatras 0, 9 and 18 are Gold and 2, 11 and 20 Copper; the rest split by parity, even
        // Silver and odd Iron.
        if (n == 0 || n == 9 || n == 18) p.avakahada.paya = "Gold (Swarna)";
        else if (n == 2 || n == 11 || n == 20) p.avakahada.paya = "Copper (Tamra)";
        else if (n % 2 == 0) p.avakahada.paya = "Silver (Rajat)";
        else p.avakahada.paya = "Iron (Loha)";

        String[] yoniArr = {"Ashwa (Horse)", "Gaja (Elephant)", "Mesha (Ram)", "Sarpa (Serpent)", 
                            "Shwana (Dog)", "Marjara (Cat)", "Mushaka (Rat)", "Gau (Cow)", "Vyaghra (Tiger)", 
                            "Mriga (Deer)", "Vanara (Monkey)", "Nakula (Mongoose)", "Simha (Lion)"};
        // Cycles the 13 names by n % 13: n = 14 → Gaja.
        p.avakahada.yoni = yoniArr[n % 13];

        String[] ganaArr = {"Deva", "Manushya", "Rakshasa"};
        // Gana and nadi both use n % 3, so they always move together: n = 4 → Manushya and Madhya.
        p.avakahada.gana = ganaArr[n % 3];

        String[] nadiArr = {"Adi (Vata)", "Madhya (Pitta)", "Antya (Kapha)"};
        p.avakahada.nadi = nadiArr[n % 3];

        String[] varnaArr = {"Brahmin", "Kshatriya", "Vaishya", "Shudra"};
        // Varna cycles every four signs: Mesha, Simha and Dhanu get Brahmin.
        p.avakahada.varna = varnaArr[p.chandraRashiIndex % 4];

        // Vashya is a constant here, not derived from the sign.
        p.avakahada.vashya = "Chatushpada";
        // Birth syllable comes from the nakshatra and pada, the same rule as each planet's
        // padaSyllable.
        p.avakahada.janmaAkshara = getPadaSyllable(p.nakshatraIndex, p.nakshatraPada);
    }

    /**
     * Looks for Mars in houses 1, 4, 7, 8 or 12 counted from Lagna and from the Moon, then sets
     * the dasha balance. With fewer than six planets it writes the no-dosha defaults and a "None"
     * balance and stops.
     */
    private static void checkMangalDosha(DayPanchang p) {
        if (p.planets == null || p.planets.size() < 6) {
            p.hasMangalDosha = false;
            p.kujaDoshaStatus = "No Manglik Dosha (Kuja Shuddha)";
            p.vimshottariDashaBalance = "None";
            return;
        }
        // Lagna is first, Moon is 3rd (index 2), Mars is 6th (index 5)
        PlanetPosition lagnaPos = p.planets.get(0);
        // Positions 0, 2 and 5 are Lagna, Moon and Mars only because calculatePlanets adds them in
        // that order.
        PlanetPosition moonPos = p.planets.get(2);
        PlanetPosition marsPos = p.planets.get(5);

        // Houses are counted inclusively: Lagna in sign 3 and Mars in 9 give (6 + 12) % 12 + 1 =
        // 7, a manglik house.
        int housesFromLagna = (marsPos.rashiIndex - lagnaPos.rashiIndex + 12) % 12 + 1;
        int housesFromMoon = (marsPos.rashiIndex - moonPos.rashiIndex + 12) % 12 + 1;

        boolean manglikLagna = (housesFromLagna == 1 || housesFromLagna == 4 || housesFromLagna == 7 || housesFromLagna == 8 || housesFromLagna == 12);
        boolean manglikMoon = (housesFromMoon == 1 || housesFromMoon == 4 || housesFromMoon == 7 || housesFromMoon == 8 || housesFromMoon == 12);

        // Either reference is enough for hasMangalDosha; the status text below tells which one
        // matched.
        p.hasMangalDosha = manglikLagna || manglikMoon;

        if (manglikLagna && manglikMoon) {
            p.kujaDoshaStatus = "Poorna Manglik (Mars in H" + housesFromLagna + " from Lagna, H" + housesFromMoon + " from Moon)";
        } else if (manglikLagna) {
            p.kujaDoshaStatus = "Lagna Manglik (Mars in H" + housesFromLagna + " from Lagna)";
        } else if (manglikMoon) {
            p.kujaDoshaStatus = "Chandra Manglik (Mars in H" + housesFromMoon + " from Moon)";
        } else {
            p.kujaDoshaStatus = "No Manglik Dosha (Kuja Shuddha)";
        }

        // The balance uses the planet-list Moon's sidereal longitude, which matches the daily
        // nakshatra since both come from moonLongitude.
        p.vimshottariDashaBalance = calculateVimshottariDashaBalance(moonPos.longitude);
    }

    /**
     * Finds the Moon's nakshatra, the arc already covered in it, and the nakshatra lord's full
     * period. The unexpired period is years × (1 - covered fraction). Example: 95° → nakshatra 7,
     * 1.667 / 13.333 = 0.125 covered → lord index 7 Shani, 19 × 0.875 = 16.625 y → "16 Yrs 7 Mos
     * 15 Days".
     */
    public static String calculateVimshottariDashaBalance(double moonLon) {
        double nakLen = 360.0 / 27.0; // 13.3333 degrees
        int nakIndex = (int) (moonLon / nakLen);
        if (nakIndex < 0) nakIndex = 0;
        // Clamps keep the index valid if a longitude of 360 or more, or a negative one, is passed.
        if (nakIndex > 26) nakIndex = 26;

        double degreesTraversed = moonLon - (nakIndex * nakLen);
        // balanceFraction below is the part of the nakshatra still to run.
        double fractionTraversed = degreesTraversed / nakLen;
        if (fractionTraversed < 0.0) fractionTraversed = 0.0;
        if (fractionTraversed > 1.0) fractionTraversed = 1.0;
        double balanceFraction = 1.0 - fractionTraversed;

        String[] lords = {"Ketu", "Shukra", "Surya", "Chandra", "Mangal", "Rahu", "Guru", "Shani", "Budha"};
        double[] lordYears = {7.0, 20.0, 6.0, 10.0, 7.0, 18.0, 16.0, 19.0, 17.0};

        // Lords and years follow a nine-step cycle matching NAKSHATRA_LORDS, so nakshatra n maps
        // to n % 9.
        int lordIndex = nakIndex % 9;
        String lord = lords[lordIndex];
        double totalYears = lordYears[lordIndex];

        double balYears = totalYears * balanceFraction;
        int yrs = (int) balYears;
        double balMonths = (balYears - yrs) * 12.0;
        int months = (int) balMonths;
        // Months count as 30 days; fractional days are rounded.
        int days = (int) Math.round((balMonths - months) * 30.0);

        // Rounding can give 30 days, which carries into months, and 12 months then carry into
        // years.
        if (days >= 30) {
            months += 1;
            days -= 30;
        }
        if (months >= 12) {
            yrs += 1;
            months -= 12;
        }

        return lord + " Mahadasha: " + yrs + " Yrs " + months + " Mos " + days + " Days";
    }

    /**
     * Picks at most one occasion, first match wins: the fixed 14 January date, then Ashwina, then
     * Kartika Shukla, then the generic Ekadashi, Pradosh, Purnima and Amavasya. With no match both
     * strings stay "", which keeps hasFestival false.
     */
    private static void calculateOccasion(DayPanchang p) {
        int m = p.hinduMonthIndex; // 0=Chaitra, 1=Vaishakha, ..., 6=Ashwina, 7=Kartika
        int t = p.tithiIndex; // 1 to 30
        // Tithi within its half: t = 26 → 11, so Krishna Ekadashi.
        int tPaksha = t <= 15 ? t : (t - 15); // 1-15 in each Paksha
        boolean isShukla = t <= 15;

        // Reset first so that an early return always leaves one set pair of strings.
        p.specialOccasion = "";
        p.specialOccasionFull = "";

        // 1. Solar festival (Makar Sankranti)
        if (p.month == 1 && p.day == 14) {
            p.specialOccasion = "Makar Sankranti";
            p.specialOccasionFull = "Makar Sankranti / Pongal";
            return;
        }

        // 2. Major Vedic Festivals by Month and Tithi Paksha
        if (m == 6) { // Ashwina
            if (isShukla) {
                if (tPaksha == 1) { p.specialOccasion = "Ghatasthapana"; p.specialOccasionFull = "Sharad Navratri - Day 1 (Ghatasthapana)"; return; }
                if (tPaksha == 2) { p.specialOccasion = "Brahmacharini"; p.specialOccasionFull = "Sharad Navratri - Day 2 (Brahmacharini)"; return; }
                if (tPaksha == 3) { p.specialOccasion = "Chandraghanta"; p.specialOccasionFull = "Sharad Navratri - Day 3 (Chandraghanta)"; return; }
                if (tPaksha == 4) { p.specialOccasion = "Kushmanda"; p.specialOccasionFull = "Sharad Navratri - Day 4 (Kushmanda)"; return; }
                if (tPaksha == 5) { p.specialOccasion = "Skandamata"; p.specialOccasionFull = "Sharad Navratri - Day 5 (Skandamata)"; return; }
                if (tPaksha == 6) { p.specialOccasion = "Katyayani"; p.specialOccasionFull = "Sharad Navratri - Day 6 (Katyayani)"; return; }
                if (tPaksha == 7) { p.specialOccasion = "Maha Saptami"; p.specialOccasionFull = "Sharad Navratri - Day 7 (Maha Saptami)"; return; }
                if (tPaksha == 8) { p.specialOccasion = "Durga Ashtami"; p.specialOccasionFull = "Sharad Navratri - Day 8 (Maha Ashtami)"; return; }
                if (tPaksha == 9) { p.specialOccasion = "Maha Navami"; p.specialOccasionFull = "Sharad Navratri - Day 9 (Maha Navami)"; return; }
                if (tPaksha == 10) { p.specialOccasion = "Dussehra"; p.specialOccasionFull = "Vijayadashami (Dussehra)"; return; }
                if (tPaksha == 11) { p.specialOccasion = "Papankusha Ekadashi"; p.specialOccasionFull = "Papankusha Ekadashi Vrat"; return; }
                if (tPaksha == 15) { p.specialOccasion = "Sharad Purnima"; p.specialOccasionFull = "Sharad Purnima (Kojagiri)"; return; }
            } else {
                // Krishna tithis 13, 14 and 15 give Dhanteras, Chhoti Diwali and Diwali.
                if (tPaksha == 4) { p.specialOccasion = "Karwa Chauth"; p.specialOccasionFull = "Karwa Chauth (Karak Chaturthi)"; return; }
                if (tPaksha == 8) { p.specialOccasion = "Ahoi Ashtami"; p.specialOccasionFull = "Ahoi Ashtami Vrat"; return; }
                if (tPaksha == 11) { p.specialOccasion = "Rama Ekadashi"; p.specialOccasionFull = "Rama Ekadashi Vrat"; return; }
                if (tPaksha == 13) { p.specialOccasion = "Dhanteras"; p.specialOccasionFull = "Dhanteras (Dhanvantari Jayanti)"; return; }
                if (tPaksha == 14) { p.specialOccasion = "Chhoti Diwali"; p.specialOccasionFull = "Narak Chaturdashi (Chhoti Diwali)"; return; }
                if (tPaksha == 15) { p.specialOccasion = "Diwali"; p.specialOccasionFull = "Diwali (Lakshmi Puja)"; return; }
            }
        }

        // Kartika Shukla (index 7); other Kartika days fall through to the generic checks.
        if (m == 7 && isShukla) { // Kartika
            if (tPaksha == 1) { p.specialOccasion = "Govardhan"; p.specialOccasionFull = "Govardhan Puja (Annakut)"; return; }
            if (tPaksha == 2) { p.specialOccasion = "Bhai Dooj"; p.specialOccasionFull = "Bhai Dooj (Yama Dwitiya)"; return; }
            if (tPaksha == 6) { p.specialOccasion = "Chhath Puja"; p.specialOccasionFull = "Surya Shashthi (Chhath Puja)"; return; }
            if (tPaksha == 11) { p.specialOccasion = "Devutthana Ek"; p.specialOccasionFull = "Devutthana Ekadashi (Tulsi Vivah)"; return; }
            if (tPaksha == 15) { p.specialOccasion = "Kartik Purnima"; p.specialOccasionFull = "Kartik Purnima (Dev Diwali)"; return; }
        }

        // 3. Ekadashi, Pradosh, Purnima, Amavasya
        if (tPaksha == 11) {
            // Reached only when no named festival returned above; Ekadashi and Pradosh apply in
            // either half.
            p.specialOccasion = isShukla ? "Shukla Ekadashi" : "Krishna Ekadashi";
            p.specialOccasionFull = p.specialOccasion + " Vrat";
        } else if (tPaksha == 13) {
            p.specialOccasion = "Pradosh Vrat";
            p.specialOccasionFull = "Pradosh Vrat (" + (isShukla ? "Shukla" : "Krishna") + ")";
        } else if (t == 15) {
            // Purnima and Amavasya test the full index t, since tPaksha is 15 for both; the month
            // name is the Amanta one.
            p.specialOccasion = "Purnima";
            p.specialOccasionFull = p.hinduMonth + " Purnima";
        } else if (t == 30) {
            p.specialOccasion = "Amavasya";
            p.specialOccasionFull = p.hinduMonth + " Amavasya";
        }
    }

    /**
     * One image per tithi 1–30; any other value falls back to the tithi-15 (full moon) image.
     */
    public static int getMoonDrawableResId(int tithi) {
        switch (tithi) {
            case 1: return R.drawable.moon_real_01;
            case 2: return R.drawable.moon_real_02;
            case 3: return R.drawable.moon_real_03;
            case 4: return R.drawable.moon_real_04;
            case 5: return R.drawable.moon_real_05;
            case 6: return R.drawable.moon_real_06;
            case 7: return R.drawable.moon_real_07;
            case 8: return R.drawable.moon_real_08;
            case 9: return R.drawable.moon_real_09;
            case 10: return R.drawable.moon_real_10;
            case 11: return R.drawable.moon_real_11;
            case 12: return R.drawable.moon_real_12;
            case 13: return R.drawable.moon_real_13;
            case 14: return R.drawable.moon_real_14;
            case 15: return R.drawable.moon_real_15;
            case 16: return R.drawable.moon_real_16;
            case 17: return R.drawable.moon_real_17;
            case 18: return R.drawable.moon_real_18;
            case 19: return R.drawable.moon_real_19;
            case 20: return R.drawable.moon_real_20;
            case 21: return R.drawable.moon_real_21;
            case 22: return R.drawable.moon_real_22;
            case 23: return R.drawable.moon_real_23;
            case 24: return R.drawable.moon_real_24;
            case 25: return R.drawable.moon_real_25;
            case 26: return R.drawable.moon_real_26;
            case 27: return R.drawable.moon_real_27;
            case 28: return R.drawable.moon_real_28;
            case 29: return R.drawable.moon_real_29;
            case 30: return R.drawable.moon_real_30;
            default: return R.drawable.moon_real_15;
        }
    }


    /**
     * Splits daylight into 12 equal horas from sunrise and night into 12 from sunset. Lords step
     * through HORA_PLANETS in order from the weekday's planet. The night continues that count at
     * +12, so Sunday's 13th hora is (0 + 12) % 7 = 5 → Guru.
     */
    private static void calculateHora(DayPanchang p, double currentHourIST) {
        p.dayHoras.clear();
        p.nightHoras.clear();
        
        double duration = p.sunsetHour - p.sunriseHour;
        if (duration < 0) duration += 24.0;
        // Example: a 12 h day gives 1 h horas; a 13 h day gives 65-minute day horas and 55-minute
        // night horas.
        double dayHoraDur = duration / 12.0;
        double nightHoraDur = (24.0 - duration) / 12.0;
        
        int startPlanetIdx = DAY_HORA_START[p.dayOfWeek - 1];
        
        // 12 Daytime Horas
        for (int i = 0; i < 12; i++) {
            int planetIdx = (startPlanetIdx + i) % 7;
            HoraPeriod hp = new HoraPeriod();
            hp.hourNumber = i + 1;
            hp.planetSanskrit = HORA_PLANETS_SANSKRIT[planetIdx];
            hp.planetEnglish = HORA_PLANETS_ENGLISH[planetIdx];
            hp.lord = hp.planetSanskrit + " (" + hp.planetEnglish + ")";
            hp.isDayHora = true;
            hp.nature = HORA_NATURE[planetIdx];
            hp.iconResId = HORA_ICONS[planetIdx];
            hp.startHour = (p.sunriseHour + i * dayHoraDur) % 24.0;
            hp.endHour = (p.sunriseHour + (i + 1) * dayHoraDur) % 24.0;
            hp.startTimeStr = formatTimeFromDecimal(hp.startHour);
            hp.endTimeStr = formatTimeFromDecimal(hp.endHour);
            
            // Check if active
            if (isWithin(currentHourIST, hp.startHour, hp.endHour)) {
                hp.isCurrent = true;
                p.activeHora = hp;
            }
            p.dayHoras.add(hp);
        }
        
        // 12 Night Horas
        for (int i = 0; i < 12; i++) {
            // Night Horas continue sequence: (StartPlanet + 12 + i) % 7
            int planetIdx = (startPlanetIdx + 12 + i) % 7;
            HoraPeriod hp = new HoraPeriod();
            // Night horas are numbered 13–24 so the 24 entries count on from sunrise.
            hp.hourNumber = i + 13;
            hp.planetSanskrit = HORA_PLANETS_SANSKRIT[planetIdx];
            hp.planetEnglish = HORA_PLANETS_ENGLISH[planetIdx];
            hp.lord = hp.planetSanskrit + " (" + hp.planetEnglish + ")";
            hp.isDayHora = false;
            hp.nature = HORA_NATURE[planetIdx];
            hp.iconResId = HORA_ICONS[planetIdx];
            hp.startHour = (p.sunsetHour + i * nightHoraDur) % 24.0;
            hp.endHour = (p.sunsetHour + (i + 1) * nightHoraDur) % 24.0;
            hp.startTimeStr = formatTimeFromDecimal(hp.startHour);
            hp.endTimeStr = formatTimeFromDecimal(hp.endHour);
            
            if (isWithin(currentHourIST, hp.startHour, hp.endHour)) {
                hp.isCurrent = true;
                p.activeHora = hp;
            }
            p.nightHoras.add(hp);
        }
        
        // Fallback if not found
        if (p.activeHora == null && !p.dayHoras.isEmpty()) {
            p.activeHora = p.dayHoras.get(0);
        }
    }

    // Scoring system for Guna Milan (36 Points total)
    public static GunaMilanResult calculateGunaMilan(int boyRashi, int boyNakshatra, int girlRashi, int girlNakshatra) {
        // Scores eight kootas with maxima 1, 2, 3, 4, 5, 6, 7 and 8, for 36 in all. Rashi
        // arguments are sign indices 0–11 and nakshatra arguments 0–26; table lookups take % 12 or
        // % 27, while Tara and Bhakoot use the raw values.
        GunaMilanResult res = new GunaMilanResult();
        
        // 1. Varna (1 point)
        int[] varnaArr = {2, 1, 0, 3, 2, 1, 0, 3, 2, 1, 0, 3};
        // Each sign maps to a varna rank; the point is given when the boy's rank is equal to or
        // higher than the girl's.
        int boyVarna = varnaArr[boyRashi % 12];
        int girlVarna = varnaArr[girlRashi % 12];
        res.varnaPoints = (boyVarna >= girlVarna) ? 1 : 0;

        // 2. Vashya (2 points) - simplified matching
        int[] vashyaArr = {0, 0, 1, 2, 3, 1, 1, 4, 0, 0, 1, 2};
        // Vashya groups per sign: same group 2, groups 0 and 1 in either order 1, anything else 0.
        int boyVashya = vashyaArr[boyRashi % 12];
        int girlVashya = vashyaArr[girlRashi % 12];
        if (boyVashya == girlVashya) res.vashyaPoints = 2;
        else if ((boyVashya == 1 && girlVashya == 0) || (boyVashya == 0 && girlVashya == 1)) res.vashyaPoints = 1;
        else res.vashyaPoints = 0;

        // 3. Tara (3 points)
        // Formula: ((BoyNak - GirlNak + 27) % 9 + 1) and ((GirlNak - BoyNak + 27) % 9 + 1)
        int taraBoy = ((boyNakshatra - girlNakshatra + 27) % 9) + 1;
        // Count from one nakshatra to the other, reduced to 1–9. Example: boy 10, girl 3 → (7 % 9)
        // + 1 = 8 from the boy's side and (20 % 9) + 1 = 3 from the girl's.
        int taraGirl = ((girlNakshatra - boyNakshatra + 27) % 9) + 1;
        
        // Counts 3, 5 and 7 are the unfavourable ones.
        boolean boyGood = (taraBoy != 3 && taraBoy != 5 && taraBoy != 7); // 3, 5, 7 are bad
        boolean girlGood = (taraGirl != 3 && taraGirl != 5 && taraGirl != 7);
        
        // Both good 3, both bad 0, mixed 2; the example above scores 2.
        if (boyGood && girlGood) res.taraPoints = 3;
        else if (!boyGood && !girlGood) res.taraPoints = 0;
        else res.taraPoints = 2;

        // 4. Yoni (4 points)
        int[] yoniArr = {0, 1, 2, 3, 3, 4, 5, 2, 5, 6, 6, 7, 8, 9, 8, 9, 10, 10, 4, 11, 12, 11, 13, 0, 13, 7, 1};
        // Maps the 27 nakshatras to 14 animal ids; unequal ids score by numeric distance, e.g. 3
        // and 7 → difference 4 → 2 points.
        int boyYoni = yoniArr[boyNakshatra % 27];
        int girlYoni = yoniArr[girlNakshatra % 27];
        if (boyYoni == girlYoni) res.yoniPoints = 4;
        else {
            int diff = boyYoni - girlYoni;
            if (Math.abs(diff) <= 2) res.yoniPoints = 3;
            else if (Math.abs(diff) <= 5) res.yoniPoints = 2;
            else res.yoniPoints = 1;
        }

        // 5. Graha Maitri (5 points)
        int[] grahaArr = {2, 5, 3, 1, 0, 3, 5, 2, 4, 6, 6, 4};
        // Sign to lord id in the order Sun 0, Moon 1, Mars 2, Mercury 3, Jupiter 4, Venus 5,
        // Saturn 6, e.g. Mesha → 2 and Simha → 0; the maitri rows use the same order.
        int boyGraha = grahaArr[boyRashi % 12];
        int girlGraha = grahaArr[girlRashi % 12];
        if (boyGraha == girlGraha) res.grahaMaitriPoints = 5;
        else {
            int[][] maitri = {
                {5, 5, 5, 4, 5, 1, 0}, // Sun
                {5, 5, 4, 5, 4, 4, 3}, // Moon
                {5, 4, 5, 1, 5, 4, 3}, // Mars
                {4, 3, 1, 5, 4, 5, 4}, // Merc
                {5, 5, 5, 1, 5, 1, 3}, // Jup
                {1, 3, 4, 5, 1, 5, 5}, // Ven
                {0, 1, 1, 5, 3, 5, 5}  // Sat
            };
            // The table is read boy-row, girl-column and is not symmetric: [Moon][Saturn] = 3 but
            // [Saturn][Moon] = 1.
            res.grahaMaitriPoints = maitri[boyGraha][girlGraha];
        }

        // 6. Gana (6 points)
        int[] ganaArr = {0, 1, 2, 1, 0, 1, 0, 0, 2, 2, 1, 1, 0, 2, 0, 2, 0, 2, 2, 1, 1, 0, 2, 2, 1, 1, 0};
        // Gana here comes from its own 27-entry table, not the n % 3 cycle of calculateAvakahada.
        // Same gana scores 6, 0 with 1 either way scores 5, boy 0 with girl 2 scores 1, and every
        // other pair 0.
        int boyGana = ganaArr[boyNakshatra % 27];
        int girlGana = ganaArr[girlNakshatra % 27];
        if (boyGana == girlGana) res.ganaPoints = 6;
        else if ((boyGana == 0 && girlGana == 1) || (boyGana == 1 && girlGana == 0)) res.ganaPoints = 5;
        else if ((boyGana == 0 && girlGana == 2)) res.ganaPoints = 1;
        else res.ganaPoints = 0;

        // 7. Bhakoot (7 points)
        int diffRashi = (boyRashi - girlRashi + 12) % 12 + 1;
        // Boy's sign counted from the girl's, 1–12; the 2/12, 5/9 and 6/8 relations break Bhakoot.
        // Example: boy 5 and girl 0 give 6, so it fails unless both signs share a lord.
        boolean isGoodBhakoot = !(diffRashi == 2 || diffRashi == 12 || diffRashi == 5 || diffRashi == 9 || diffRashi == 6 || diffRashi == 8);
        if (isGoodBhakoot) {
            res.bhakootPoints = 7;
            res.hasBhakootDosha = false;
        } else {
            // Bhakoot Dosha cancels when both share the same Graha Maitri lord
            if (boyGraha == girlGraha) {
                // A shared lord restores the full 7 and clears the dosha flag.
                res.bhakootPoints = 7; // Cancelled
                res.hasBhakootDosha = false;
            } else {
                res.bhakootPoints = 0;
                res.hasBhakootDosha = true;
            }
        }

        // 8. Nadi (8 points)
        int[] nadiArr = {0, 1, 2, 2, 1, 0, 0, 1, 2, 2, 1, 0, 0, 1, 2, 2, 1, 0, 0, 1, 2, 2, 1, 0, 0, 1, 2};
        // Nadi follows a repeating 0,1,2,2,1,0 pattern over the nakshatras; the same nadi scores 0
        // and sets hasNadiDosha.
        int boyNadi = nadiArr[boyNakshatra % 27];
        int girlNadi = nadiArr[girlNakshatra % 27];
        if (boyNadi != girlNadi) {
            res.nadiPoints = 8;
            res.hasNadiDosha = false;
        } else {
            res.nadiPoints = 0;
            res.hasNadiDosha = true;
        }

        // Total Score
        res.totalPoints = res.varnaPoints + res.vashyaPoints + res.taraPoints + 
                          res.yoniPoints + res.grahaMaitriPoints + res.ganaPoints + 
                          res.bhakootPoints + res.nadiPoints;

        // Verdict
        if (res.totalPoints >= 28) res.verdict = "Uttam (Highly Auspicious Match)";
        else if (res.totalPoints >= 18) res.verdict = "Madhyam (Good / Acceptable Match)";
        else res.verdict = "Ashubh (Inauspicious / Not Recommended)";

        // The verdict above uses 28 or more for Uttam, 18–27 for Madhyam and anything lower for
        // Ashubh; the breakdown lists each score against its maximum.
        res.breakdown = String.format(Locale.US,
                "1. Varna: %d/1 • 2. Vashya: %d/2\n" +
                "3. Tara: %d/3 • 4. Yoni: %d/4\n" +
                "5. Graha Maitri: %d/5 • 6. Gana: %d/6\n" +
                "7. Bhakoot: %d/7 • 8. Nadi: %d/8",
                res.varnaPoints, res.vashyaPoints,
                res.taraPoints, res.yoniPoints,
                res.grahaMaitriPoints, res.ganaPoints,
                res.bhakootPoints, res.nadiPoints);

        // The result is a fresh object holding every sub-score, so callers can show the parts or
        // the total.
        return res;
    }

    /**
     * Fixed text with the day's samvat, samvatsara, ayana, ritu, month, paksha, tithi, weekday,
     * nakshatra, yoga, first karana and place inserted in that order. It expects a DayPanchang
     * from calculatePanchang, since calculateHoroscope leaves ayana, ritu and month unset and
     * string concatenation would then show "null".
     */
    public static String getDailySankalpaMantra(DayPanchang p, String place) {
        return "ॐ विष्णुर्विष्णुर्विष्णुः श्रीमद्भगवतो महापुरुषस्य विष्णोराज्ञया प्रवर्तमानस्य अद्य ब्रह्मणो द्वितीयपरार्धे श्रीश्वेतवाराहकल्पे वैवस्वतमन्वन्तरे अष्टाविंशतितमे कलियुगे कलिप्रथमचरणे भूर्लोके जम्बूद्वीपे भारतवर्षे भरतखण्डे " + p.vikramSamvat + " विक्रम संवत्सरे, '" + p.samvatsara + "' नाम संवत्सरे, " + p.ayana + " अयने, " + p.ritu + " ऋतौ, " + p.hinduMonth + " मासे, " + p.paksha + " पक्षे, " + p.tithiName + " तिथौ, " + p.vaarName + " वासरे, " + p.nakshatra + " नक्षत्रे, " + p.yoga + " योगे, " + p.karana1 + " करणे, " + place + " नगरे मम सकल मनोरथ सिद्धये श्री परमेश्वर प्रीत्यर्थं पूजां \u0938\u0902\u0915\u0962\u092a\u094d\u0924\u0935\u093e\u0928\u094d करिष्ये।";
    }

    /**
     * English counterpart of the same fields, without the karana; the place string is inserted
     * unchanged.
     */
    public static String getDailySankalpaEnglish(DayPanchang p, String place) {
        return "Om Vishnu, Vishnu, Vishnu. In the cosmic manifestation of the Supreme Being Vishnu, in the second half of Brahma's lifespan, in the Shveta-Varaha Kalpa, in Vaivasvata Manvantara, in the 28th Kaliyuga (first quarter), in the holy land of Bharata: " +
                "During Vikram Samvat " + p.vikramSamvat + " (" + p.samvatsara + "), " + p.ayana + ", " + p.ritu + " Ritu (Season), Month of " + p.hinduMonth + ", " + p.paksha + " Paksha, " + p.tithiName + " Tithi, " + p.vaarName + ", Nakshatra " + p.nakshatra + ", Yoga " + p.yoga + ", in the sacred city of " + place + ": " +
                "I take this sacred solemn sankalpa for the fulfillment of all righteous aspirations and divine grace.";
    }

    /**
     * The same ascendant steps as the Lagna in calculatePlanets, including the 180° turn,
     * returning only the sidereal longitude in [0, 360).
     */
    public static double calculateAscendant(double JD, double lat, double lon) {
        double T = (JD - 2451545.0) / 36525.0;
        double ay = lahiriAyanamsa(JD);
        double LST = 280.46061837 + 360.98564736629 * (JD - 2451545.0) + 0.000387933 * T * T;
        LST = normalizeDegrees(LST + lon);
        double LSTr = Math.toRadians(LST);
        double epsilon = 23.4392911 - 0.0130042 * T;
        double epsilonr = Math.toRadians(epsilon);
        double latr = Math.toRadians(lat);

        // atan2 gives the setting point; the 180° turn below picks the rising one.
        double asc = Math.atan2(-Math.cos(LSTr), Math.sin(LSTr) * Math.cos(epsilonr) + Math.tan(latr) * Math.sin(epsilonr));
        asc = normalizeDegrees(Math.toDegrees(asc));
        asc = normalizeDegrees(asc + 180.0);
        return normalizeDegrees(asc - ay);
    }

    /**
     * Calls calculatePanchang only to get sunrise, then samples the ascendant every 2 minutes for
     * 24 h. Each change of sign closes the previous span, and the last open span is closed at the
     * next sunrise. Span hours may exceed 24; the strings are wrapped.
     */
    public static List<LagnaSpan> calculateLagnaTable(int year, int month, int day, double lat, double lon) {
        List<LagnaSpan> spans = new ArrayList<>();
        
        DayPanchang p = calculatePanchang(year, month, day, lat, lon);
        double sunrise = p.sunriseHour;
        
        Calendar nowCal = Calendar.getInstance();
        // Current device time, hours and minutes only, compared against wrapped span hours.
        double currentIST = nowCal.get(Calendar.HOUR_OF_DAY) + (nowCal.get(Calendar.MINUTE) / 60.0);
        
        // -1 means no sign seen yet, so the first sample only opens a span.
        int startRashi = -1;
        double currentSpanStart = sunrise;
        
        // t runs 0, 2, … 1440 minutes inclusive, 721 samples.
        for (int t = 0; t <= 24 * 60; t += 2) {
            double istHour = sunrise + (t / 60.0);
            double utHour = istHour - 5.5;
            // Sample time back to UT, split into a whole-day offset and an hour in [0, 24).
            // Example: sunrise 5.0 → UT -0.5 → offset -1 and 23.5 h. julianDay is linear in day,
            // so day - 1 or day + 1 across a month end still gives the neighbouring date.
            int dayOffset = (int) Math.floor(utHour / 24.0);
            double localUTHour = (utHour % 24.0 + 24.0) % 24.0;
            double jdAtT = julianDay(year, month, day + dayOffset, localUTHour);
            double asc = calculateAscendant(jdAtT, lat, lon);
            // Sign of the sidereal ascendant at this sample.
            int rashi = (int) (asc / 30.0) % 12;
            
            if (rashi != startRashi) {
                if (startRashi != -1) {
                    LagnaSpan span = new LagnaSpan();
                    span.rashiIndex = startRashi;
                    span.rashiName = RASHIS[startRashi];
                    span.rashiSymbol = RASHI_SYMBOLS[startRashi];
                    span.startHour = currentSpanStart;
                    span.endHour = istHour;
                    span.startTimeStr = formatTimeAmPm(currentSpanStart % 24.0);
                    span.endTimeStr = formatTimeAmPm(istHour % 24.0);
                    // Current when the wrapped clock falls inside [start, end); a span crossing
                    // midnight has end below start on the wrapped scale.
                    span.isCurrent = isWithin(currentIST, currentSpanStart % 24.0, istHour % 24.0);
                    spans.add(span);
                }
                startRashi = rashi;
                currentSpanStart = istHour;
            }
        }
        
        // Closes the span still open after the last sample, unless twelve spans were already
        // recorded.
        if (startRashi != -1 && spans.size() < 12) {
            LagnaSpan span = new LagnaSpan();
            span.rashiIndex = startRashi;
            span.rashiName = RASHIS[startRashi];
            span.rashiSymbol = RASHI_SYMBOLS[startRashi];
            span.startHour = currentSpanStart;
            span.endHour = sunrise + 24.0;
            span.startTimeStr = formatTimeAmPm(currentSpanStart % 24.0);
            span.endTimeStr = formatTimeAmPm(span.endHour % 24.0);
            // This span runs up to the next sunrise and is tested like the others.
            span.isCurrent = isWithin(currentIST, currentSpanStart % 24.0, span.endHour % 24.0);
            spans.add(span);
        }
        
        return spans;
    }

    /**
     * Tara counts from the birth nakshatra to the current one, reduced to 1–9. Chandra bala counts
     * the current Moon sign from the birth sign, 1–12. Example: birth nakshatra 3, current 10 →
     * 7 % 9 + 1 = 8 → Mitra, auspicious.
     */
    public static TaraChandraBala calculateTaraChandraBala(int birthNakIdx, int birthRashiIdx, int currNakIdx, int currRashiIdx) {
        TaraChandraBala tc = new TaraChandraBala();
        
        // Tara Calculation: ((currNakIdx - birthNakIdx + 27) % 27) % 9 + 1
        int taraNum = ((currNakIdx - birthNakIdx + 27) % 27) % 9 + 1;
        
        // Index 0 is a blank so taraNum 1–9 indexes directly; taraGrades is parallel.
        String[] taraNames = {
            "", "Janma (जन्म)", "Sampat (सम्पत्)", "Vipat (विपत्)", "Kshema (क्षेम)",
            "Pratyari (प्रत्यरि)", "Sadhaka (साधक)", "Vadha (वध)", "Mitra (मित्र)", "Parama Mitra (परम मित्र)"
        };
        String[] taraGrades = {
            "", "Not good (Moderate)", "Very good (Auspicious)", "Bad (Avoid critical work)", "Good (Favorable)",
            "Bad (Obstacles)", "Very good (High Success)", "Totally bad (Harmful)", "Good (Helpful)", "Very good (Supreme Grace)"
        };
        
        tc.taraName = taraNames[taraNum];
        tc.taraGrade = taraGrades[taraNum];
        // Taras 2, 4, 6, 8 and 9 count as favourable.
        tc.isTaraAuspicious = (taraNum == 2 || taraNum == 4 || taraNum == 6 || taraNum == 8 || taraNum == 9);
        
        // Chandra Bala (Moon's house from Janma Rashi): ((currRashiIdx - birthRashiIdx + 12) % 12 + 1)
        int chandraBala = ((currRashiIdx - birthRashiIdx + 12) % 12 + 1);
        // Example: birth sign 4, current sign 11 → (7 + 12) % 12 + 1 = 8, which also sets
        // isChandrashtama.
        tc.chandraHouse = chandraBala;
        tc.isChandrashtama = (chandraBala == 8);
        
        // Houses 1, 3, 6, 7, 10 and 11 are favourable; 2, 5 and 9 are mixed but still flagged
        // auspicious; 8 is Chandrashtama; 4 and 12 fall to the last branch.
        if (chandraBala == 1 || chandraBala == 3 || chandraBala == 6 || chandraBala == 7 || chandraBala == 10 || chandraBala == 11) {
            tc.chandraStatus = "Auspicious (शुभ चंद्रबल)";
            tc.isChandraAuspicious = true;
        } else if (chandraBala == 2 || chandraBala == 5 || chandraBala == 9) {
            tc.chandraStatus = "Moderate / Mixed (मध्यम)";
            tc.isChandraAuspicious = true;
        } else if (chandraBala == 8) {
            tc.chandraStatus = "\u26a0\ufe0f Chandrashtama (चन्द्राष्टमी - Inauspicious)";
            tc.isChandraAuspicious = false;
        } else {
            tc.chandraStatus = "Inauspicious (अशुभ - House " + chandraBala + ")";
            tc.isChandraAuspicious = false;
        }
        
        // One line combining both readings for display.
        tc.explanation = "Tara: " + tc.taraName + " [" + tc.taraGrade + "] • Moon in House " + chandraBala + " from Janma Rashi [" + tc.chandraStatus + "]";
        return tc;
    }

    /**
     * Finds each contributor's sign by English planet name (a missing planet stays at sign 0) plus
     * the ascendant sign. For each of seven planets and eight contributors, every listed house
     * counted from the contributor's sign adds one bindu to that sign in both the planet's row and
     * the total.
     */
    public static AshtakavargaResult calculateAshtakavarga(List<PlanetPosition> planets, int ascRashiIdx) {
        AshtakavargaResult res = new AshtakavargaResult();
        
        // Contributing planets/points: 0=Sun, 1=Moon, 2=Mars, 3=Mercury, 4=Jupiter, 5=Venus, 6=Saturn, 7=Lagna (Ascendant)
        int[] contribRashi = new int[8];
        for (PlanetPosition p : planets) {
            if ("Sun".equalsIgnoreCase(p.name)) contribRashi[0] = p.rashiIndex;
            else if ("Moon".equalsIgnoreCase(p.name)) contribRashi[1] = p.rashiIndex;
            else if ("Mars".equalsIgnoreCase(p.name)) contribRashi[2] = p.rashiIndex;
            else if ("Mercury".equalsIgnoreCase(p.name)) contribRashi[3] = p.rashiIndex;
            else if ("Jupiter".equalsIgnoreCase(p.name)) contribRashi[4] = p.rashiIndex;
            else if ("Venus".equalsIgnoreCase(p.name)) contribRashi[5] = p.rashiIndex;
            else if ("Saturn".equalsIgnoreCase(p.name)) contribRashi[6] = p.rashiIndex;
        }
        // The ascendant comes in as a sign index rather than from the planet list.
        contribRashi[7] = ascRashiIdx;
        
        // rules[planet][point] = list of favorable houses (1-12)
        // Bindu houses for each planet and contributing point
        // Note: For table arrays, contributing sign houses are 1-indexed (1-12)
        int[][][] rules = new int[7][8][];
        
        // Point order: 0:Sun, 1:Moon, 2:Mars, 3:Mercury, 4:Jupiter, 5:Venus, 6:Saturn, 7:Lagna
        
        // 1. Surya (Sun)
        rules[0][0] = new int[]{1, 2, 4, 7, 8, 9, 10, 11};
        // The list lengths across all 56 rules add up to 337, so the sarvashtakavarga always
        // totals 337, the value held in totalBindus.
        rules[0][1] = new int[]{3, 6, 10, 11};
        rules[0][2] = new int[]{1, 2, 4, 7, 8, 9, 10, 11};
        rules[0][3] = new int[]{3, 5, 6, 9, 10, 11, 12};
        rules[0][4] = new int[]{5, 6, 9, 11};
        rules[0][5] = new int[]{6, 7, 12};
        rules[0][6] = new int[]{1, 2, 4, 7, 8, 9, 10, 11};
        rules[0][7] = new int[]{3, 4, 6, 10, 11, 12};
        
        // 2. Chandra (Moon)
        rules[1][0] = new int[]{3, 6, 7, 8, 10, 11};
        rules[1][1] = new int[]{1, 3, 6, 7, 10, 11};
        rules[1][2] = new int[]{2, 3, 5, 6, 9, 10, 11};
        rules[1][3] = new int[]{1, 3, 4, 5, 7, 8, 10, 11};
        rules[1][4] = new int[]{1, 4, 7, 8, 10, 11, 12};
        rules[1][5] = new int[]{3, 4, 5, 7, 9, 10, 11};
        rules[1][6] = new int[]{3, 5, 6, 11};
        rules[1][7] = new int[]{3, 6, 10, 11};
        
        // 3. Mangala (Mars)
        rules[2][0] = new int[]{3, 5, 6, 10, 11};
        rules[2][1] = new int[]{3, 6, 11};
        rules[2][2] = new int[]{1, 2, 4, 7, 8, 10, 11};
        rules[2][3] = new int[]{3, 5, 6, 11};
        rules[2][4] = new int[]{6, 10, 11, 12};
        rules[2][5] = new int[]{6, 8, 11, 12};
        rules[2][6] = new int[]{1, 4, 7, 8, 9, 10, 11};
        rules[2][7] = new int[]{1, 3, 6, 10, 11};
        
        // 4. Budh (Mercury)
        rules[3][0] = new int[]{5, 6, 9, 11, 12};
        rules[3][1] = new int[]{2, 4, 6, 8, 10, 11};
        rules[3][2] = new int[]{1, 2, 4, 7, 8, 9, 10, 11};
        rules[3][3] = new int[]{1, 3, 5, 6, 9, 10, 11, 12};
        rules[3][4] = new int[]{6, 8, 11, 12};
        rules[3][5] = new int[]{1, 2, 3, 4, 5, 8, 9, 11};
        rules[3][6] = new int[]{1, 2, 4, 7, 8, 9, 10, 11};
        rules[3][7] = new int[]{1, 2, 4, 6, 8, 10, 11};
        
        // 5. Guru (Jupiter)
        rules[4][0] = new int[]{1, 2, 3, 4, 7, 8, 9, 10, 11};
        rules[4][1] = new int[]{2, 5, 7, 9, 11};
        rules[4][2] = new int[]{1, 2, 4, 7, 8, 10, 11};
        rules[4][3] = new int[]{1, 2, 4, 5, 6, 9, 10, 11};
        rules[4][4] = new int[]{1, 2, 3, 4, 7, 8, 10, 11};
        rules[4][5] = new int[]{2, 5, 6, 9, 10, 11};
        rules[4][6] = new int[]{3, 5, 6, 12};
        rules[4][7] = new int[]{1, 2, 4, 5, 6, 7, 9, 10, 11};
        
        // 6. Shukra (Venus)
        rules[5][0] = new int[]{8, 11, 12};
        rules[5][1] = new int[]{1, 2, 3, 4, 5, 8, 9, 11, 12};
        rules[5][2] = new int[]{3, 5, 6, 9, 11, 12};
        rules[5][3] = new int[]{3, 5, 6, 9, 11};
        rules[5][4] = new int[]{5, 8, 9, 10, 11};
        rules[5][5] = new int[]{1, 2, 3, 4, 5, 8, 9, 10, 11};
        rules[5][6] = new int[]{3, 4, 5, 8, 9, 10, 11};
        rules[5][7] = new int[]{1, 2, 3, 4, 5, 8, 9, 11};
        
        // 7. Shani (Saturn)
        rules[6][0] = new int[]{1, 2, 4, 7, 8, 10, 11};
        rules[6][1] = new int[]{3, 6, 11};
        rules[6][2] = new int[]{3, 5, 6, 10, 11, 12};
        rules[6][3] = new int[]{6, 8, 9, 10, 11, 12};
        rules[6][4] = new int[]{5, 6, 11, 12};
        rules[6][5] = new int[]{6, 11, 12};
        rules[6][6] = new int[]{3, 5, 6, 11};
        rules[6][7] = new int[]{1, 3, 4, 6, 10, 11};
        
        // Calculate Bhinnashtakavargas
        for (int planetIdx = 0; planetIdx < 7; planetIdx++) {
            for (int pointIdx = 0; pointIdx < 8; pointIdx++) {
                int contribSign = contribRashi[pointIdx];
                for (int fav : rules[planetIdx][pointIdx]) {
                    // fav is house number 1-12. Target sign index is ((contribSign + fav - 1) % 12)
                    int targetSign = (contribSign + fav - 1) % 12;
                    // House fav from contributing sign s lands on sign (s + fav - 1) % 12:
                    // contributor in sign 10 with house 4 → sign 1.
                    res.bhinnaAshtaka[planetIdx][targetSign]++;
                    res.sarvashtakavarga[targetSign]++;
                }
            }
        }
        
        // Find strongest and weakest houses
        for (int i = 0; i < 12; i++) {
            // Strict comparisons keep the first sign on ties. minBindus starts at 99, above any
            // possible per-sign total of 56, so sign 0 always sets it. Both results are sign
            // indices, not houses from the ascendant.
            if (res.sarvashtakavarga[i] > res.maxBindus) {
                res.maxBindus = res.sarvashtakavarga[i];
                res.strongestHouse = i;
            }
            if (res.sarvashtakavarga[i] < res.minBindus) {
                res.minBindus = res.sarvashtakavarga[i];
                res.weakestHouse = i;
            }
        }
        
        return res;
    }

    /**
     * A simplified score per planet. Naisargika, Drik and the two Cheshta values are fixed, Sthana
     * depends on distance from debilitation, Dig on the house from the ascendant, and Kala on Moon
     * illumination. Planets are found by English name; a missing one is treated as at 0°, sign 0
     * and direct. p may be null, in which case Kala adds 25 instead.
     */
    public static ShadbalaResult calculateShadbala(List<PlanetPosition> planets, int ascRashiIdx, DayPanchang p) {
        ShadbalaResult res = new ShadbalaResult();
        String[] pNames = {"Sun", "Moon", "Mars", "Mercury", "Jupiter", "Venus", "Saturn"};
        String[] pSans = {"Surya", "Chandra", "Mangala", "Budha", "Guru", "Shukra", "Shani"};
        
        // Min required Rupas for each planet (60 Virupas = 1 Rupa)
        double[] minRupaReq = {6.5, 6.0, 5.0, 7.0, 6.5, 5.5, 5.0};
        // Naisargika Bala (Natural Strength) in Virupas
        double[] naisBala = {60.0, 51.4, 17.1, 25.7, 34.3, 42.8, 8.6};
        
        // Sthana Bala reference (exaltation degree)
        double[] exaltDeg = {10.0, 33.0, 298.0, 165.0, 95.0, 357.0, 200.0}; // Exaltation longitude
        
        PlanetShadbala strongest = null;
        PlanetShadbala weakest = null;
        
        for (int i = 0; i < 7; i++) {
            PlanetShadbala ps = new PlanetShadbala();
            ps.name = pNames[i];
            ps.sanskritName = pSans[i];
            ps.minRequiredRupas = minRupaReq[i];
            
            // Find matching planet in planet list to get its longitude
            PlanetPosition pp = null;
            for (PlanetPosition temp : planets) {
                if (pNames[i].equalsIgnoreCase(temp.name)) {
                    pp = temp;
                    break;
                }
            }
            
            double siderealLon = (pp != null) ? pp.longitude : 0.0;
            boolean isRetro = (pp != null && pp.isRetrograde);
            
            // 1. Naisargika Bala (Fixed)
            ps.naisargikaBala = naisBala[i];
            
            // 2. Sthana Bala (one third of the distance from the debilitation point, plus 90)
            double distFromDebilitation = Math.abs(siderealLon - ((exaltDeg[i] + 180.0) % 360.0));
            if (distFromDebilitation > 180.0) distFromDebilitation = 360.0 - distFromDebilitation;
            double sthanaBase = distFromDebilitation / 3.0;
            ps.sthanaBala = sthanaBase + 90.0;
            
            // 3. Dig Bala (Calculated based on angle from highest house)
            // Sun & Mars: 10th house; Moon & Venus: 4th; Mercury & Jupiter: 1st; Saturn: 7th
            int highestHouse = 1;
            // House where Dig Bala is full: 10th for Sun and Mars, 4th for Moon and Venus, 1st for
            // Mercury and Jupiter, 7th for Saturn.
            if (i == 0 || i == 2) highestHouse = 10;
            else if (i == 1 || i == 5) highestHouse = 4;
            else if (i == 3 || i == 4) highestHouse = 1;
            else if (i == 6) highestHouse = 7;
            
            int rashiIdx = (pp != null) ? pp.rashiIndex : 0;
            int house = (rashiIdx - ascRashiIdx + 12) % 12 + 1;
            // Shortest house distance around the circle; Sun in house 4 is 6 away from 10 → 60 -
            // 60 = 0, in house 10 → 60.
            int diff = Math.abs(house - highestHouse);
            if (diff > 6) diff = 12 - diff;
            ps.digBala = 60.0 - 10.0 * diff; // full in its strongest house, 0 in the opposite one
            
            // 4. Kala Bala (based on Moon illumination)
            ps.kalaBala = 120.0 + (p != null ? (p.moonIlluminationPercent * 0.4) : 25.0);
            
            // 5. Cheshta Bala (Motion strength - higher for retrograde)
            ps.cheshtaBala = isRetro ? 60.0 : 40.0;
            
            // 6. Drik Bala (Glance Strength)
            ps.drikBala = 12.0; // fixed value
            
            // Totals
            ps.totalVirupas = ps.sthanaBala + ps.digBala + ps.kalaBala + ps.cheshtaBala + ps.naisargikaBala + ps.drikBala;
            // 60 virupas make one rupa. Example Sun: 120 + 60 + 140 + 40 + 60 + 12 = 432 → 7.2
            // rupas → 7.2 / 6.5 ≈ 1.11, which meets the requirement.
            ps.totalRupas = ps.totalVirupas / 60.0;
            ps.ratio = ps.totalRupas / ps.minRequiredRupas;
            ps.meetsRequirement = (ps.ratio >= 1.0);
            
            // Ishta and Kashta Phala
            ps.ishtaPhala = Math.sqrt(Math.max(0.0, (sthanaBase / 60.0) * (ps.cheshtaBala * 60.0)));
            ps.kashtaPhala = Math.max(0.0, 60.0 - ps.ishtaPhala);
            
            res.planets.add(ps);
            
            // Ranked by ratio to the minimum, not raw total; strict comparisons keep the earlier
            // planet on ties.
            if (strongest == null || ps.ratio > strongest.ratio) strongest = ps;
            if (weakest == null || ps.ratio < weakest.ratio) weakest = ps;
        }
        
        res.strongestPlanet = strongest;
        res.weakestPlanet = weakest;
        
        return res;
    }

    /**
     * Counts Saturn's sign from the natal Moon's sign, 1–12. Counts 12, 1 and 2 are the three Sade
     * Sati phases, and counts 4 and 8 also set isUndergoingSadeSati. Example: Moon 9, Saturn 10 →
     * (1 + 12) % 12 + 1 = 2 → setting phase.
     */
    public static SadeSatiResult calculateSadeSati(int natalMoonRashiIdx, int currentSaturnRashiIdx) {
        SadeSatiResult res = new SadeSatiResult();
        res.natalMoonRashi = natalMoonRashiIdx;
        res.moonRashiName = RASHIS[natalMoonRashiIdx % 12];
        res.currentSaturnRashi = currentSaturnRashiIdx;
        res.saturnRashiName = RASHIS[currentSaturnRashiIdx % 12];
        
        int diff = (currentSaturnRashiIdx - natalMoonRashiIdx + 12) % 12 + 1;
        
        if (diff == 12) {
            res.phase = "Rising Phase (1st Cycle / Charan 1)";
            res.phaseHindi = "\u091a\u095d\u0924\u0940 \u0938\u093e\u095d\u0947\u0938\u093e\u0924\u0940 (\u092a\u094d\u0930\u0925\u092e \u091a\u0930\u0923)";
            res.isUndergoingSadeSati = true;
            res.statusDescription = "Saturn is in 12th house (" + res.saturnRashiName + ") from natal Moon (" + res.moonRashiName + "). Expenditures, relocations, and mental transformation.";
        } else if (diff == 1) {
            res.phase = "Peak Phase (2nd Cycle / Janma Shani)";
            res.phaseHindi = "\u0936\u093f\u0916\u0930 \u0938\u093e\u095d\u0947\u0938\u093e\u0924\u0940 (\u0926\u094d\u0935\u093f\u0924\u0940\u092f \u091a\u0930\u0923 \u2022 \u091c\u0928\u094d\u092e \u0936\u0928\u093f)";
            res.isUndergoingSadeSati = true;
            res.statusDescription = "Saturn is transiting directly over natal Moon (" + res.moonRashiName + "). High transformation, deep focus, and spiritual discipline needed.";
        } else if (diff == 2) {
            res.phase = "Setting Phase (3rd Cycle / Charan 3)";
            res.phaseHindi = "\u0909\u0924\u0930\u0924\u0940 \u0938\u093e\u095d\u0947\u0938\u093e\u0924\u0940 (\u0924\u0943\u0924\u0940\u092f \u091a\u0930\u0923)";
            res.isUndergoingSadeSati = true;
            res.statusDescription = "Saturn is in 2nd house (" + res.saturnRashiName + ") from natal Moon (" + res.moonRashiName + "). Easing burdens, stabilization, and consolidation.";
        } else if (diff == 4) {
            res.phase = "Kantaka Shani (Ardhashtama Dhaiya)";
            res.phaseHindi = "कंटक शनि / अर्धाष्टम ढैया (चतुर्थ भाव)";
            res.isUndergoingSadeSati = true;
            res.statusDescription = "Saturn is in 4th house from Moon. Domestic patience and health mindfulness advised.";
        } else if (diff == 8) {
            res.phase = "Ashtama Shani (2.5 Year Dhaiya)";
            res.phaseHindi = "अष्टम शनि ढैया (अष्टम भाव)";
            res.isUndergoingSadeSati = true;
            res.statusDescription = "Saturn is in 8th house from Moon. Caution in journeys, contracts, and partnerships.";
        } else {
            res.phase = "No Sade Sati";
            res.phaseHindi = "\u0938\u093e\u095d\u0947\u0938\u093e\u0924\u0940 \u0915\u093e \u092a\u094d\u0930\u092d\u093e\u0935 \u0928\u0939\u0940\u0902";
            res.isUndergoingSadeSati = false;
            res.statusDescription = "Saturn in " + res.saturnRashiName + " is favorable/neutral (House " + diff + " from " + res.moonRashiName + "). No active Sade Sati.";
        }
        
        return res;
    }

    /**
     * Runs calculatePanchang for every day of the month (1–12) and keeps the days with an
     * occasion. The category is picked by keyword in priority order: "Kartik Purnima (Dev Diwali)"
     * matches "diwali" first and is Major, while "Karwa Chauth (Karak Chaturthi)" falls to
     * Sankashti.
     */
    public static List<FestivalItem> getMonthFestivals(int year, int month, double lat, double lon, boolean isPurnimanta) {
        List<FestivalItem> list = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, 1);
        // Real month length from the calendar, so February follows leap years.
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        
        for (int d = 1; d <= daysInMonth; d++) {
            DayPanchang p = calculatePanchang(year, month, d, lat, lon);
            if (p.hasFestival()) {
                FestivalItem item = new FestivalItem();
                item.day = d;
                // First three letters of the weekday name, e.g. "Rav", so the label reads like "14
                // Jan (Rav)".
                item.dateStr = d + " " + monthNames[month - 1] + " (" + p.vaarName.substring(0, 3) + ")";
                
                String hinduMon = isPurnimanta ? p.purnimantaMonth : p.hinduMonth;
                item.tithiStr = hinduMon + " " + p.paksha + " " + p.tithiName;
                // calculateOccasion always sets specialOccasionFull whenever specialOccasion is
                // set, so the full name is normally the one used.
                item.name = p.specialOccasionFull != null ? p.specialOccasionFull : p.specialOccasion;
                
                String lowerName = item.name.toLowerCase(Locale.US);
                if (lowerName.contains("diwali") || lowerName.contains("navratri") || lowerName.contains("dussehra") || 
                    lowerName.contains("shivratri") || lowerName.contains("janmashtami") || lowerName.contains("holi") || 
                    lowerName.contains("ganesh")) {
                    item.category = "Major";
                } else if (lowerName.contains("ekadashi")) {
                    item.category = "Ekadashi";
                } else if (lowerName.contains("pradosh")) {
                    item.category = "Pradosh";
                } else if (lowerName.contains("sankashti") || lowerName.contains("chaturthi")) {
                    item.category = "Sankashti";
                } else if (lowerName.contains("purnima")) {
                    item.category = "Purnima";
                } else if (lowerName.contains("amavasya")) {
                    item.category = "Amavasya";
                } else {
                    item.category = "Vrat";
                }
                // The description is built from the tithi text only.
                item.description = "Sacred Hindu observance celebrated with fasting, rituals, and prayers on " + item.tithiStr + ".";
                list.add(item);
            }
        }
        return list;
    }

    // --- OOP Model Classes ---

    public static class TaraChandraBala {
        /**
         * Filled only by calculateTaraChandraBala.
         */
        public String taraName;
        public String taraGrade;
        public boolean isTaraAuspicious;
        /**
         * chandraHouse equal to 8 is exactly the case flagged by isChandrashtama.
         */
        public int chandraHouse; // 1-12
        public String chandraStatus;
        public boolean isChandraAuspicious;
        public boolean isChandrashtama;
        public String explanation;
    }

    public static class AshtakavargaResult {
        /**
         * Rows are planets in the order Sun, Moon, Mars, Mercury, Jupiter, Venus, Saturn; columns
         * are sign indices 0–11.
         */
        public int[][] bhinnaAshtaka = new int[7][12]; // 7 planets, 12 signs
        public int[] sarvashtakavarga = new int[12];
        /**
         * Constant that equals the sum of every rule list, so it matches the sarvashtakavarga
         * total.
         */
        public int totalBindus = 337;
        public int strongestHouse = 0;
        public int weakestHouse = 0;
        public int maxBindus = 0;
        /**
         * Starts above any reachable per-sign count so the first comparison always replaces it.
         */
        public int minBindus = 99;
    }

    public static class FestivalItem {
        public int day;
        /**
         * Built in getMonthFestivals as day, short month and the first three letters of the vaar
         * name.
         */
        public String dateStr; // e.g. "15 Nov (Sun)"
        public String tithiStr; // e.g. "Ashwina Shukla Ekadashi"
        public String name;
        public String category; // "Major", "Vrat", "Ekadashi", "Pradosh", "Amavasya", "Purnima", "Sankashti"
        public String description; // Details
    }

    /**
     * One planet's parts in virupas, plus totals and the ratio to minRequiredRupas.
     */
    public static class PlanetShadbala {
        public String name;
        public String sanskritName;
        public double sthanaBala;
        public double digBala;
        public double kalaBala;
        public double cheshtaBala;
        public double naisargikaBala;
        public double drikBala;
        
        /**
         * totalRupas is totalVirupas / 60, and ratio is totalRupas / minRequiredRupas.
         */
        public double totalVirupas;
        public double totalRupas;
        public double minRequiredRupas;
        public double ratio;
        public boolean meetsRequirement;
        
        // Ishta Phala and Kashta Phala
        public double ishtaPhala; // Favorable effect strength
        public double kashtaPhala; // Difficult effect / affliction strength
    }

    /**
     * strongestPlanet and weakestPlanet point to entries inside planets, not copies.
     */
    public static class ShadbalaResult {
        public List<PlanetShadbala> planets = new ArrayList<>();
        public PlanetShadbala strongestPlanet;
        public PlanetShadbala weakestPlanet;
    }

    /**
     * Filled by calculateSadeSati; the two index fields keep the raw inputs, while the names use
     * them % 12.
     */
    public static class SadeSatiResult {
        public int natalMoonRashi;
        public String moonRashiName;
        public int currentSaturnRashi;
        public String saturnRashiName;
        
        public String phase; // e.g. "No Sade Sati"
        public String phaseHindi;
        public boolean isUndergoingSadeSati;
        public String statusDescription;
    }

    public static class LagnaSpan {
        public int rashiIndex;
        public String rashiName;
        public String rashiSymbol;
        /**
         * startHour may exceed 24 because spans run from one sunrise to the next.
         */
        public double startHour; // IST hours, may exceed 24
        public double endHour;
        public String startTimeStr;
        public String endTimeStr;
        public boolean isCurrent;
    }

    /**
     * Sub-scores plus total, verdict and breakdown text from calculateGunaMilan.
     */
    public static class GunaMilanResult {
        public int varnaPoints;
        public int vashyaPoints;
        public int taraPoints;
        public int yoniPoints;
        public int grahaMaitriPoints;
        public int ganaPoints;
        public int bhakootPoints;
        public int nadiPoints;
        public int totalPoints;
        public String verdict;
        public String breakdown;
        public boolean hasBhakootDosha;
        public boolean hasNadiDosha;
    }

    /**
     * One chart point built by addPlanet; every derived field follows from longitude.
     */
    public static class PlanetPosition {
        public String name;
        public String sanskritName;
        /**
         * longitude is sidereal; sayanaLongitude below holds the tropical value.
         */
        public double longitude; // 0 to 360
        public double sayanaLongitude;
        public boolean isRetrograde;
        public int rashiIndex;
        public String rashiName;
        public String rashiSymbol;
        public double degreesInRashi;
        public int nakshatraIndex;
        public String nakshatraName;
        public int pada;
        public String padaSyllable;
        public int iconResId;

        /**
         * Whole degrees inside the sign plus rounded arcminutes: 5.5 → "5°30'"; 60 rounded
         * arcminutes carry into the degrees.
         */
        public String getFormattedPosition() {
            int deg = (int) degreesInRashi;
            int min = (int) Math.round((degreesInRashi - deg) * 60.0);
            if (min >= 60) {
                deg += 1;
                min = 0;
            }
            return String.format(Locale.US, "%d°%02d'", deg, min);
        }
    }

    /**
     * One choghadiya period; hours are wrapped to [0, 24).
     */
    public static class ChoghadiyaPeriod {
        public String name;
        public String nature;
        public String lord;
        public boolean isAuspicious;
        public double startHour;
        public double endHour;
        public String startTimeStr;
        public String endTimeStr;
        public boolean isCurrent;

        @Override
        public String toString() {
            // Name with formatted start and end, e.g. "Labh (09:00 - 10:30)".
            return name + " (" + startTimeStr + " - " + endTimeStr + ")";
        }
    }

    /**
     * One hora; hourNumber runs 1–12 by day and 13–24 by night.
     */
    public static class HoraPeriod {
        public String planetSanskrit;
        public String planetEnglish;
        public String lord;
        public int hourNumber;
        public boolean isDayHora;
        public String nature;
        public int iconResId;
        public double startHour;
        public double endHour;
        public String startTimeStr;
        public String endTimeStr;
        public boolean isCurrent;
    }

    /**
     * Display strings of the form "HH:MM - HH:MM" written by calculateMuhurtas.
     */
    public static class MuhurtaTimings {
        public String rahuKaal;
        public String yamagand;
        public String gulika;
        public String abhijit;
        public String durMuhurta1;
        public String durMuhurta2;
        public String brahmaMuhurta;
        public String amritKaal;
        public String pradoshKaal;
        public String vijayaMuhurta;
        public String godhuliMuhurta;
        public String nishitaKaal;
    }

    /**
     * Written by calculateAvakahada from the Moon's rashi, nakshatra and pada.
     */
    public static class AvakahadaChakra {
        public String rashiSwami;
        public String nakshatraSwami;
        public String paya;
        public String yoni;
        public String gana;
        public String nadi;
        public String varna;
        public String vashya;
        public String janmaAkshara;
    }

    /**
     * Result holder for both calculatePanchang, which fills everything, and calculateHoroscope,
     * which fills only part. Fields a path does not write stay null or zero, and the lists start
     * empty.
     */
    public static class DayPanchang {
        public int year;
        public int month;
        public int day;
        /**
         * Calendar.DAY_OF_WEEK, 1 = Sunday to 7 = Saturday; every weekday table here is indexed by
         * dayOfWeek - 1.
         */
        public int dayOfWeek;
        public String vaarName;

        /**
         * Decimal hours at +5.5 h from UT, in [0, 24).
         */
        public double sunriseHour;
        public double sunsetHour;
        public String sunriseStr;
        public String sunsetStr;
        public String dayLengthStr;
        public String nightLengthStr;

        public double moonriseHour;
        public double moonsetHour;
        public String moonriseStr;
        public String moonsetStr;
        public String tithiEndTimeStr;

        public String tithiName;
        /**
         * 1–30; 15 is Purnima and 30 Amavasya.
         */
        public int tithiIndex;
        public String paksha;

        public String nakshatra;
        public String nakshatraFull;
        /**
         * 0–26, an index into NAKSHATRAS and NAKSHATRA_LORDS.
         */
        public int nakshatraIndex;
        public int nakshatraPada;
        public String nakshatraEndTimeStr;

        public String yoga;
        public String yogaEndTimeStr;

        public String karana1;
        public String karana2;
        public String karana1EndTimeStr;
        public String karana2EndTimeStr;

        public String chandraRashi;
        public String chandraRashiFull;
        public String suryaRashi;
        public String suryaRashiFull;
        public int chandraRashiIndex;
        public int suryaRashiIndex;

        public String hinduMonth;
        public String purnimantaMonth;
        /**
         * 0–11 into HINDU_MONTHS_AMANTA; calculateOccasion tests 6 and 7.
         */
        public int hinduMonthIndex;

        public String ishtakaalStr;
        public String hinduTimeStr; // Ghati:Pala
        public int ghati;
        public int pala;
        public int vipala;

        public int vikramSamvat;
        public int sakaSamvat;
        public int gujaratiSamvat;
        public int kaliSamvat;
        public String samvatsara;
        public String samvatsaraSouth;
        public String samvatsaraNorth;

        public String saurMasa;
        public String ritu;
        public String ayana;
        public String vimshottariDashaBalance;
        public int moonDrawableResId;
        /**
         * 0–100, from the elongation cosine.
         */
        public double moonIlluminationPercent;
        public String shortLabel;

        public boolean isCurrentMonth = true;
        public boolean isToday = false;

        /**
         * Order set by calculatePlanets; checkMangalDosha reads by position.
         */
        public List<PlanetPosition> planets = new ArrayList<>();
        public List<ChoghadiyaPeriod> dayChoghadiya = new ArrayList<>();
        public List<ChoghadiyaPeriod> nightChoghadiya = new ArrayList<>();
        public List<HoraPeriod> dayHoras = new ArrayList<>();
        public List<HoraPeriod> nightHoras = new ArrayList<>();

        public MuhurtaTimings muhurta = new MuhurtaTimings();
        public AvakahadaChakra avakahada = new AvakahadaChakra();
        public String kujaDoshaStatus;
        public boolean hasMangalDosha;
        public ChoghadiyaPeriod activeChoghadiya;
        public HoraPeriod activeHora;
        public String specialOccasion;
        public String specialOccasionFull;

        /**
         * Three months have fixed short forms; other names are cut to six characters, e.g.
         * "Vaishakha" → "Vaisha".
         */
        public String getShortMonthName() {
            if (hinduMonth == null || hinduMonth.isEmpty()) return "";
            if (hinduMonth.equalsIgnoreCase("Ashwina")) return "Ashwin";
            if (hinduMonth.equalsIgnoreCase("Bhadrapada")) return "Bhadra";
            if (hinduMonth.equalsIgnoreCase("Margashirsha")) return "Marga";
            if (hinduMonth.length() > 6) return hinduMonth.substring(0, 6);
            return hinduMonth;
        }

        /**
         * True only when calculateOccasion found an occasion, since it leaves "" otherwise.
         */
        public boolean hasFestival() {
            return specialOccasion != null && !specialOccasion.isEmpty();
        }

        /**
         * Falls back to the same Purnima, Amavasya or "S."/"K." tithi label as shortLabel.
         */
        public String getDisplayOccasion() {
            if (specialOccasion != null && !specialOccasion.isEmpty()) {
                return specialOccasion;
            }
            if (tithiIndex == 15) return "Purnima";
            if (tithiIndex == 30) return "Amavasya";
            // Append S. or K. to tithi to show precise shukla/krishna
            return (tithiIndex <= 15 ? "S. " : "K. ") + tithiName;
        }

        /**
         * Keyword matches win, so "Papankusha Ekadashi" → "Ekadashi" and "Chhoti Diwali" →
         * "Diwali". Names longer than 14 characters are cut to 12 plus "..", e.g. "Makar
         * Sankranti" → "Makar Sankra..". Without an occasion only Purnima and Amavasya return
         * text.
         */
        public String getShortOccasion() {
            if (specialOccasion != null && !specialOccasion.isEmpty()) {
                if (specialOccasion.contains("Navratri")) return "Navratri";
                if (specialOccasion.contains("Dussehra")) return "Dussehra";
                if (specialOccasion.contains("Diwali")) return "Diwali";
                if (specialOccasion.contains("Ekadashi")) return "Ekadashi";
                if (specialOccasion.length() > 14) return specialOccasion.substring(0, 12) + "..";
                return specialOccasion;
            }
            if (tithiIndex == 15) return "Purnima";
            if (tithiIndex == 30) return "Amavasya";
            return "";
        }
    }
}
