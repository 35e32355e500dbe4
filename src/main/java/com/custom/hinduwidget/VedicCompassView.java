/*
 * Draws a rotating compass dial with eight direction labels and reports the heading, either from
 * the device's orientation sensors or from the user dragging on the view. At setup the view picks
 * one sensor source, preferring the rotation vector and otherwise fusing the accelerometer with
 * the magnetometer. Each sensor event is turned into a true heading, smoothed into targetAzimuth,
 * copied into currentAzimuth, passed to the listener and redrawn. A touch switches to manual mode,
 * where sensor events are ignored and the drag angle sets the heading until the user taps the
 * centre. getVedicDirection maps any heading to one of eight 45-degree sectors for the listener.
 */
package com.custom.hinduwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A custom View that is also its own SensorEventListener, so the same instance must be registered
 * with startListening and removed with stopListening by its owner.
 */
public class VedicCompassView extends View implements SensorEventListener {

    private Paint paint;
    private Paint needlePaint;
    private Paint needleAccentPaint;
    private Paint circlePaint;
    private Paint textHindiPaint;
    private Paint textEngPaint;
    private Paint petalMajorPaint;
    private Paint petalMinorPaint;
    private Paint petalShadePaint;
    private Paint tickPaint;
    private Paint innerCirclePaint;
    private Paint manualBadgePaint;
    private Paint manualBadgeTextPaint;
    
    /**
     * Decoded once in init; stays null if decoding throws.
     */
    private Bitmap dialBitmap;
    
    private SensorManager sensorManager;
    private Sensor rotationSensor;
    private Sensor accelerometerSensor;
    private Sensor magneticSensor;

    /**
     * Latest accelerometer and magnetometer readings, used only on the fallback path; the has
     * flags stay false until each sensor has reported once, and fusion waits for both.
     */
    private float[] gravityValues = new float[3];
    private float[] magneticValues = new float[3];
    private boolean hasGravity = false;
    private boolean hasMagnetic = false;
    /**
     * Set once in init and decides which sensors startListening registers.
     */
    private boolean usingRotationVector = false;

    /**
     * currentAzimuth is what onDraw and the listener use; every code path sets it equal to
     * targetAzimuth, so both always hold a heading normalised to [0, 360).
     */
    private float currentAzimuth = 0f;
    private float targetAzimuth = 0f; // Raw target azimuth
    /**
     * Degrees added to the magnetic heading to get a true heading; stays 0 until
     * setDeclinationFromLocation is called.
     */
    private float trueNorthDeclination = 0f;
    /**
     * While true, onSensorChanged returns at once and the heading comes only from touch or
     * setHeading.
     */
    private boolean isManualMode = false;
    
    // Touch-down position
    private float touchDownX = 0f;
    private float touchDownY = 0f;

    /**
     * Called with the displayed heading in degrees, its sector and whether the value came from
     * touch rather than sensors.
     */
    public interface OnHeadingChangeListener {
        void onHeadingChanged(float azimuth, VedicDirection direction, boolean isManual);
    }

    private OnHeadingChangeListener headingListener;

    /**
     * Immutable description of one direction sector, built fresh on each getVedicDirection call.
     */
    public static class VedicDirection {
        public final String nameEnglish;
        public final String nameHindi;
        public final String dikpala;
        public final String grahaLord;
        public final String element;
        public final String vastuTip;
        public final int badgeColor;

        public VedicDirection(String nameEnglish, String nameHindi, String dikpala, String grahaLord, String element, String vastuTip, int badgeColor) {
            this.nameEnglish = nameEnglish;
            this.nameHindi = nameHindi;
            this.dikpala = dikpala;
            this.grahaLord = grahaLord;
            this.element = element;
            this.vastuTip = vastuTip;
            this.badgeColor = badgeColor;
        }
    }

    public VedicCompassView(Context context) {
        super(context);
        init(context);
    }

    public VedicCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VedicCompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds every Paint before the theme is applied, since applyTheme only recolours paints that
     * already exist.
     */
    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        

        needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setColor(Color.parseColor("#BF4A1D"));
        needlePaint.setStyle(Paint.Style.FILL);
        

        needleAccentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needleAccentPaint.setColor(Color.parseColor("#FFD54F"));
        needleAccentPaint.setStyle(Paint.Style.FILL);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.parseColor("#442E18"));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3f);


        textHindiPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textHindiPaint.setColor(Color.parseColor("#FFDCC2"));
        textHindiPaint.setTextAlign(Paint.Align.CENTER);
        textHindiPaint.setTextSize(26f);
        textHindiPaint.setFakeBoldText(true);


        textEngPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textEngPaint.setColor(Color.parseColor("#BF4A1D"));
        textEngPaint.setTextAlign(Paint.Align.CENTER);
        textEngPaint.setTextSize(18f);
        textEngPaint.setFakeBoldText(true);


        petalMajorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        petalMajorPaint.setColor(Color.parseColor("#BF4A1D"));
        petalMajorPaint.setStyle(Paint.Style.FILL);

        petalMinorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        petalMinorPaint.setColor(Color.parseColor("#E68A00"));
        petalMinorPaint.setStyle(Paint.Style.FILL);

        petalShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        petalShadePaint.setColor(Color.parseColor("#331E12"));
        petalShadePaint.setStyle(Paint.Style.FILL);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(Color.parseColor("#664E3A"));
        tickPaint.setStrokeWidth(2f);

        innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerCirclePaint.setColor(Color.parseColor("#26170E"));
        innerCirclePaint.setStyle(Paint.Style.FILL);

        manualBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        manualBadgePaint.setColor(Color.parseColor("#991F2430"));
        manualBadgePaint.setStyle(Paint.Style.FILL);

        manualBadgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        manualBadgeTextPaint.setColor(Color.parseColor("#FFD54F"));
        manualBadgeTextPaint.setTextAlign(Paint.Align.CENTER);
        manualBadgeTextPaint.setTextSize(20f);
        manualBadgeTextPaint.setFakeBoldText(true);

        // A decode failure is caught and logged so the view still constructs.
        try {
            dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dial);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only one source is chosen: if a rotation vector sensor exists, the accelerometer and
        // magnetometer fields stay null.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (rotationSensor != null) {
                usingRotationVector = true;
            } else {
                usingRotationVector = false;
                accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            }
        }

        // Runs last so the palette overrides the default colours set above.
        applyTheme(ThemeManager.getActivePalette(context));
    }

    /**
     * A null palette leaves the current colours unchanged; invalidate makes the new colours show
     * on the next frame.
     */
    public void applyTheme(ThemeManager.JapanesePalette palette) {
        if (palette == null) return;
        
        if (needlePaint != null) needlePaint.setColor(palette.primary);
        if (needleAccentPaint != null) needleAccentPaint.setColor(palette.swatch2);
        if (textEngPaint != null) textEngPaint.setColor(palette.primary);
        if (petalMajorPaint != null) petalMajorPaint.setColor(palette.primary);
        if (petalMinorPaint != null) petalMinorPaint.setColor(palette.swatch2);
        if (circlePaint != null) circlePaint.setColor(palette.surfaceContainerHigh);
        if (textHindiPaint != null) textHindiPaint.setColor(palette.onPrimaryContainer);
        if (manualBadgeTextPaint != null) manualBadgeTextPaint.setColor(palette.swatch2);
        
        invalidate();
    }

    /**
     * Fires the listener immediately so it receives the current heading without waiting for a
     * sensor event or touch.
     */
    public void setOnHeadingChangeListener(OnHeadingChangeListener listener) {
        this.headingListener = listener;
        notifyListener();
    }

    /**
     * Affects only headings computed from later sensor events; the current heading is not
     * recomputed.
     */
    public void setDeclinationFromLocation(double latitude, double longitude, double altitude) {
        try {
            // The field model is evaluated for the current system time, so the same location can
            // give a different declination on a different date.
            GeomagneticField field = new GeomagneticField(
                    (float) latitude,
                    (float) longitude,
                    (float) altitude,
                    System.currentTimeMillis()
            );
            trueNorthDeclination = field.getDeclination();
        } catch (Exception e) {
            trueNorthDeclination = 0.5f;
        }
    }

    /**
     * Uses SENSOR_DELAY_UI on whichever source init chose; on the fallback path a missing sensor
     * is just skipped, and with only one of the two present no heading is ever produced.
     */
    public void startListening() {
        if (sensorManager != null) {
            if (usingRotationVector && rotationSensor != null) {
                sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI);
            } else {
                if (accelerometerSensor != null) {
                    sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
                }
                if (magneticSensor != null) {
                    sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
                }
            }
        }
    }

    /**
     * Unregisters this listener from every sensor at once, so it covers both paths.
     */
    public void stopListening() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Normalises any angle into [0, 360), e.g. -30 gives (-30 + 360) % 360 = 330. Manual mode is
     * not changed, so in live mode the next sensor event starts smoothing from this value.
     */
    public void setHeading(float azimuth) {
        targetAzimuth = (azimuth % 360 + 360) % 360;
        currentAzimuth = targetAzimuth;
        notifyListener();
        invalidate();
    }

    /**
     * The heading is left where it is; the next sensor event smooths from it toward the live
     * reading instead of jumping.
     */
    public void resetToLiveSensor() {
        isManualMode = false;
        notifyListener();
        invalidate();
    }

    public boolean isManualMode() {
        return isManualMode;
    }

    /**
     * Angles are measured around the view's centre, so the touch position, not the drag distance,
     * sets the heading.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int w = getWidth();
        int h = getHeight();
        // Before layout there is no centre to measure from, so the event goes to the default
        // handling.
        if (w <= 0 || h <= 0) return super.onTouchEvent(event);
        
        float cx = w / 2f;
        float cy = h / 2f;
        
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                
                // If tapped within radius of center (50px), execute reset
                float distToCenter = (float) Math.hypot(x - cx, y - cy);
                // Only a tap within 50 px of the centre while already in manual mode resets; in
                // live mode the same tap starts a drag.
                if (isManualMode && distToCenter < 50f) {
                    resetToLiveSensor();
                    return true;
                }
                
                // Start manual dragging
                isManualMode = true;
                // A down anywhere else enters manual mode and moves the heading part way toward
                // the touched angle right away.
                updateManualAngle(cx, cy, x, y);
                return true;
                
            case MotionEvent.ACTION_MOVE:
                isManualMode = true;
                updateManualAngle(cx, cy, x, y);
                return true;
                
            // Lifting the finger keeps manual mode and the heading set by the drag.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * atan2 on screen coordinates, where y grows downward, gives 0 degrees to the right of centre
     * and grows clockwise; adding 90 puts 0 at the top. A touch straight above the centre gives dx
     * = 0, dy = -100, atan2 = -90 degrees, and (-90 + 90 + 360) % 360 = 0.
     */
    private void updateManualAngle(float cx, float cy, float x, float y) {
        float dx = x - cx;
        float dy = y - cy;
        float angleRad = (float) Math.atan2(dy, dx);
        float angleDeg = (float) Math.toDegrees(angleRad);
        float startAngle = (angleDeg + 90f + 360f) % 360f;
        
        // Takes the shorter way around the circle: with startAngle 10 and currentAzimuth 350, diff
        // is -340 and becomes +20.
        float diff = startAngle - currentAzimuth;
        if (diff > 180f) diff -= 360f;
        if (diff < -180f) diff += 360f;
        
        // Smooth the drag tracking slightly
        currentAzimuth += diff * 0.45f;
        currentAzimuth = (currentAzimuth % 360 + 360) % 360;
        targetAzimuth = currentAzimuth;
        
        notifyListener();
        invalidate();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Keeps touch control from being overwritten by live readings; registration stays active,
        // so live mode resumes instantly after a reset.
        if (isManualMode) return; // Pause live sensor while manually configuring
        
        boolean hasAzimuth = false;
        float headingDegrees = 0f;

        // getOrientation puts the azimuth in orientationAngles[0] in radians between -pi and pi,
        // so headingDegrees can be negative here.
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            float[] rotationMatrix = new float[9];
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            float[] orientationAngles = new float[3];
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
            headingDegrees = (float) Math.toDegrees(orientationAngles[0]);
            hasAzimuth = true;
        } else {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Copies the readings so fusion works from stored values independent of the event
                // object.
                System.arraycopy(event.values, 0, gravityValues, 0, 3);
                hasGravity = true;
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(event.values, 0, magneticValues, 0, 3);
                hasMagnetic = true;
            }

            // Fusion needs one reading from each sensor; a heading is computed on every event
            // after both have arrived, using the newest pair.
            if (!hasAzimuth && hasGravity && hasMagnetic) {
                float[] rotationMatrix = new float[9];
                float[] inclinationMatrix = new float[9];
                // getRotationMatrix returns false when it cannot build a matrix, and then this
                // event leaves the heading unchanged.
                if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravityValues, magneticValues)) {
                    float[] orientationAngles = new float[3];
                    SensorManager.getOrientation(rotationMatrix, orientationAngles);
                    headingDegrees = (float) Math.toDegrees(orientationAngles[0]);
                    hasAzimuth = true;
                }
            }
        }

        if (hasAzimuth) {
            // Adding 360 before the modulo keeps negative angles in range: magnetic -10 with
            // declination 2 gives (-8 + 360) % 360 = 352.
            float observedTrue = (headingDegrees + trueNorthDeclination + 360) % 360;

            // Calculate angle difference
            float diff = observedTrue - targetAzimuth;
            if (diff > 180) diff -= 360;
            if (diff < -180) diff += 360;

            // Smoothing coefficient
            targetAzimuth = targetAzimuth + 0.22f * diff;
            targetAzimuth = (targetAzimuth % 360 + 360) % 360;
            
            // No separate animation step: the smoothed value is drawn and reported immediately.
            currentAzimuth = targetAzimuth;
            notifyListener();
            invalidate();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * Builds the direction from currentAzimuth, so the listener and the drawing always agree.
     */
    private void notifyListener() {
        if (headingListener != null) {
            VedicDirection direction = getVedicDirection(currentAzimuth);
            headingListener.onHeadingChanged(currentAzimuth, direction, isManualMode);
        }
    }

    /**
     * Eight 45-degree sectors centred on the cardinal and intercardinal points; North wraps across
     * 0, so 350 and 10 both give North, while exactly 22.5 already falls in North-East.
     */
    public static VedicDirection getVedicDirection(float azimuth) {
        float angle = (azimuth % 360 + 360) % 360;

        if (angle >= 337.5 || angle < 22.5) {
            return new VedicDirection("North", "उत्तर (Uttar)", "Kubera (कुबेर)", "Budha (Mercury)", "Water", "Prosperity & Wealth. Ideal for Entrance, Living room, Treasury, Balcony.", Color.parseColor("#2E7D32"));
        } else if (angle >= 22.5 && angle < 67.5) {
            return new VedicDirection("North-East", "ईशान (Ishanya)", "Ishana / Shiva (ईशान)", "Guru (Jupiter)", "Water/Akasha", "Divine Grace & Wisdom. Ideal for Mandir, Meditation, Water bodies. Keep light and pure.", Color.parseColor("#E68A00"));
        } else if (angle >= 67.5 && angle < 112.5) {
            return new VedicDirection("East", "पूर्व (Purva)", "Indra (इन्द्र)", "Surya (Sun)", "Fire/Ether", "Vitality & Clarity. Ideal for Main entrance, Puja, Children's study room.", Color.parseColor("#8A3816"));
        } else if (angle >= 112.5 && angle < 157.5) {
            return new VedicDirection("South-East", "आग्नेय (Agneya)", "Agni (अग्नि)", "Shukra (Venus)", "Fire", "Energy & Metabolism. Ideal for Kitchen, Fireplace, Inverter/Electrical appliances.", Color.parseColor("#BF4A1D"));
        } else if (angle >= 157.5 && angle < 202.5) {
            return new VedicDirection("South", "दक्षिण (Dakshin)", "Yama (यम)", "Mangal (Mars)", "Earth/Fire", "Strength & Discipline. Ideal for Heavy storage, Bedroom, High boundary walls.", Color.parseColor("#C62828"));
        } else if (angle >= 202.5 && angle < 247.5) {
            return new VedicDirection("South-West", "नैऋत्य (Nairitya)", "Nirriti (निर्ऋति)", "Rahu (राहु)", "Earth", "Stability & Leadership. Best for Master Bedroom, Wardrobe, Heavy structures.", Color.parseColor("#5D4037"));
        } else if (angle >= 247.5 && angle < 292.5) {
            return new VedicDirection("West", "पश्चिम (Paschim)", "Varuna (वरुण)", "Shani (Saturn)", "Air/Water", "Prosperity & Reflection. Ideal for Dining room, Study room, Overhead tank.", Color.parseColor("#1565C0"));
        } else {
            return new VedicDirection("North-West", "वायव्य (Vayavya)", "Vayu (वायु)", "Chandra (Moon)", "Air", "Movement & Relationships. Ideal for Guest room, Unmarried daughters' room, Finished goods.", Color.parseColor("#00838F"));
        }
    }

    /**
     * Draws fixed rings, then the rotating dial under a saved canvas, then the fixed needle,
     * centre pin and manual badge on the unrotated canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) return;

        float cx = w / 2f;
        float cy = h / 2f;
        float padding = 16f;
        // The dial fits the shorter side: a 400 by 300 view gives min(200, 150) - 16 = 134.
        float radius = Math.min(cx, cy) - padding;

        // Views too small for a readable dial draw nothing.
        if (radius <= 10) return;

        // 1. Draw background circle
        canvas.drawCircle(cx, cy, radius, innerCirclePaint);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        
        // Draw secondary highlight ring
        canvas.drawCircle(cx, cy, radius * 0.72f, circlePaint);

        // Save canvas before rotating the compass dial
        canvas.save();
        
        // Rotate canvas by -currentAzimuth so the dial's North follows the heading
        canvas.rotate(-currentAzimuth, cx, cy);

        // 2. Draw precision ticks every 5 degrees
        for (int deg = 0; deg < 360; deg += 5) {
            // Subtracting 90 moves dial angle 0 from the right side of the screen to the top,
            // matching the petal and label layout.
            float rad = (float) Math.toRadians(deg - 90);
            float cosRad = (float) Math.cos(rad);
            float sinRad = (float) Math.sin(rad);
            
            // Tick length and width depend on the angle: multiples of 45 get 18, multiples of 15
            // get 12, the rest 6; e.g. 30 is not a multiple of 45 but is of 15, so it gets 12.
            float startRadius = radius - (deg % 45 == 0 ? 18f : (deg % 15 == 0 ? 12f : 6f));
            
            float startX = cx + startRadius * cosRad;
            float startY = cy + startRadius * sinRad;
            float stopX = cx + radius * cosRad;
            float stopY = cy + radius * sinRad;
            
            tickPaint.setStrokeWidth(deg % 45 == 0 ? 3.5f : (deg % 15 == 0 ? 2.0f : 1.2f));
            tickPaint.setColor(deg % 45 == 0 ? Color.parseColor("#FFD54F") : Color.parseColor("#885A36"));
            canvas.drawLine(startX, startY, stopX, stopY, tickPaint);
        }

        // 3. Draw compass petals
        float petalLength = radius * 0.48f;
        float petalBase = radius * 0.36f;
        float petalWidth = radius * 0.12f;

        // Draw four secondary compass petals at 45, 135, 225, 315 degrees (drawn first, behind the major petals)
        for (int i = 0; i < 4; i++) {
            canvas.save();
            canvas.rotate(45 + i * 90f, cx, cy);
            Path minorPath = new Path();
            minorPath.moveTo(cx, cy);
            minorPath.lineTo(cx, cy - petalBase);
            minorPath.lineTo(cx - petalWidth, cy);
            minorPath.close();
            canvas.drawPath(minorPath, petalMinorPaint);
            
            Path shadePath = new Path();
            shadePath.moveTo(cx, cy);
            shadePath.lineTo(cx, cy - petalBase);
            shadePath.lineTo(cx + petalWidth, cy);
            shadePath.close();
            canvas.drawPath(shadePath, petalShadePaint);
            canvas.restore();
        }

        // Draw four major cardinal petals at 0, 90, 180, 270 degrees
        for (int i = 0; i < 4; i++) {
            canvas.save();
            canvas.rotate(i * 90f, cx, cy);
            
            // North petal (i == 0) is green, others use the major petal paint
            Path petalPath = new Path();
            petalPath.moveTo(cx, cy);
            petalPath.lineTo(cx, cy - petalLength);
            petalPath.lineTo(cx - petalWidth, cy);
            petalPath.close();
            
            // needleAccentPaint is shared with the needle accent and centre pin, so its themed
            // colour is put back after the green North petal.
            if (i == 0) {
                int accent = needleAccentPaint.getColor();
                needleAccentPaint.setColor(Color.parseColor("#4CAF50"));
                canvas.drawPath(petalPath, needleAccentPaint);
                needleAccentPaint.setColor(accent);
            } else {
                canvas.drawPath(petalPath, petalMajorPaint);
            }
            
            // Shaded right half of the petal for a 3D look
            Path shadePath = new Path();
            shadePath.moveTo(cx, cy);
            shadePath.lineTo(cx, cy - petalLength);
            shadePath.lineTo(cx + petalWidth, cy);
            shadePath.close();
            canvas.drawPath(shadePath, petalShadePaint);
            
            canvas.restore();
        }

        // 4. Draw Cardinal & 8 Primary Directions Text labels
        String[] hindiLabels = {"उत्तर", "ईशान", "पूर्व", "आग्नेय", "दक्षिण", "नैऋत्य", "पश्चिम", "वायव्य"};
        String[] engLabels = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        
        // Label color per direction
        int[] labelColors = {
                Color.parseColor("#4CAF50"), // North
                Color.parseColor("#FFA000"), // NE
                Color.parseColor("#FF5722"), // East
                Color.parseColor("#E64A19"), // SE
                Color.parseColor("#EF5350"), // South
                Color.parseColor("#A1887F"), // SW
                Color.parseColor("#42A5F5"), // West
                Color.parseColor("#26A69A")  // NW
        };

        float textRadius = radius * 0.82f; // Place text closer to the inner side
        for (int i = 0; i < 8; i++) {
            canvas.save();
            canvas.rotate(i * 45f, cx, cy);
            
            // Overwrites the label paint colours on every frame, so these per-direction colours
            // are what appear on the dial.
            textHindiPaint.setColor(labelColors[i]);
            textEngPaint.setColor(labelColors[i]);
            
            // Draw Hindi text
            canvas.drawText(hindiLabels[i], cx, cy - textRadius + 10f, textHindiPaint);
            
            // Draw English Abbreviation underneath
            canvas.drawText(engLabels[i], cx, cy - textRadius + 28f, textEngPaint);
            
            canvas.restore();
        }

        // Restore rotation
        canvas.restore();

        // 5. Draw the fixed needle at top center pointing straight up (device heading)
        Path redNeedle = new Path();
        // The needle spans from 2 px inside the top of the outer ring down to 20 percent of the
        // radius and does not rotate, so it marks the heading on the turning dial.
        redNeedle.moveTo(cx, cy - radius + 2f);
        redNeedle.lineTo(cx - 10f, cy - radius + (radius * 0.20f));
        redNeedle.lineTo(cx + 10f, cy - radius + (radius * 0.20f));
        redNeedle.close();
        canvas.drawPath(redNeedle, needlePaint);
        
        // Inner accent on the needle
        Path glossyLine = new Path();
        glossyLine.moveTo(cx, cy - radius + 5f);
        glossyLine.lineTo(cx - 4f, cy - radius + (radius * 0.20f) - 4f);
        glossyLine.lineTo(cx + 4f, cy - radius + (radius * 0.20f) - 4f);
        glossyLine.close();
        canvas.drawPath(glossyLine, needleAccentPaint);

        // Center pin
        canvas.drawCircle(cx, cy, 14f, petalMajorPaint);
        canvas.drawCircle(cx, cy, 7f, needleAccentPaint);

        // Draw status badge if manual mode is active
        if (isManualMode) {
            float badgeWidth = 240f;
            float badgeHeight = 56f;
            // Centred 40 percent of the radius below the centre, clear of the centre tap zone used
            // for the reset.
            float badgeCenterY = cy + (radius * 0.40f);
            
            RectF badgeBounds = new RectF(
                cx - badgeWidth / 2f,
                badgeCenterY - badgeHeight / 2f,
                cx + badgeWidth / 2f,
                badgeCenterY + badgeHeight / 2f
            );
            
            canvas.drawRoundRect(badgeBounds, 14f, 14f, manualBadgePaint);
            canvas.drawText("Manual Touch (Tap Center to Reset)", cx, badgeCenterY + 6f, manualBadgeTextPaint);
        }
    }
}
