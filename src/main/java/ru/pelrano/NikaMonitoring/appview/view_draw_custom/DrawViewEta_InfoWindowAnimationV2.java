/*
 * Draws a round info graphic of five pie sectors around a central disc, each labelled with a
 * vehicle count, using the screen size passed in rather than measured layout. The constructor
 * fixes the geometry and paints once. setOrderPointVehicleClose then fills the label strings from
 * the vehicle map, a circular geozone and the arrival-time list. Animation is driven from outside
 * through setArcAngle followed by a redraw, and labels appear only once the angle reaches 72.
 * handleVehicleGeozoneWorking must run before handleVehiclesInsideCircleGeozone, which also needs
 * listVehicles from the two-argument setter.
 */
package ru.pelrano.NikaMonitoring.appview.view_draw_custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Map;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.ArriveToPointsVehicles;
import ru.pelrano.NikaMonitoring.model.models.OrderPointVehicleClose;

public class DrawViewEta_InfoWindowAnimationV2 extends View {

    private Context context;

    /**
     * Copy of the shared geozone taken at construction; later changes to the shared one are not
     * seen here, and only a circle type is used for counting.
     */
    Geozone geozone;
// Animation angle
    private float arcAngle;
/**
 * Display density, for example 1.5 or 2.75; every text size and offset below is multiplied by this
 * value.
 */
float dp;
    int width_screen_px;
    int height_screen_px;
    /**
     * Shorter screen side in pixels, which is the outer circle's diameter.
     */
    int medianLine;

    /**
     * Square bounds used by drawArc: the outer one holds the five sectors and the inner one the
     * central disc.
     */
    RectF externalOval;
    RectF internalOval;

    float internalRadius;
    float externalRadius;

//input to view
    private OrderPointVehicleClose orderPointVehicleClose;
    /**
     * Centre of the drawing in pixels, half of the width and height passed to the constructor.
     */
    private float center_x;
    private float center_y;


    //For draw text

    int text_sector_01_x;
    /**
     * Text anchor points, recomputed on every full draw in setDataCircleGraphics from the screen
     * size.
     */
    int text_sector_02_x;
    int text_sector_03_x;
    int text_sector_04_x;
    int text_sector_05_x;
    int text_sector_centre_x;

    int text_secotr_01_y;
    int text_secotr_02_y;
    int text_secotr_03_y;
    int text_secotr_04_y;
    int text_secotr_05_y;
    int text_secotr_centre_y;

    /**
     * Sizes in dp; each is multiplied by dp before being set on a Paint.
     */
    int textSize = 20;
    int textSizeDescription = 14;



    //main circle
    protected Paint SectorOne;
    protected Paint SectorTwo;
    protected Paint SectorThree;
    protected Paint SectorFour;
    protected Paint SectorFive;
    protected Paint SectorCenterGraphics;
    //text in main circle
    protected Paint SectorGraphicsText;
    protected Paint CentralGraphicsText;

    protected Paint SectorOneText;
    protected Paint SectorTwoText;
    protected Paint SectorThreeText;
    protected Paint SectorFourText;
    protected Paint SectorFiveText;
    protected Paint SectorCenterGraphicsText;

    /**
     * Placeholder labels shown until one of the setters replaces them with counts.
     */
    String strSector01 = "1";
    String strSector02 = "2";
    String strSector03 = "3";
    String strSector04 = "4";
    String strSector05 = "5";
    String strSectorCenter = "0";


    /**
     * Vehicle count shown in the centre and the base from which the no-path count is derived.
     */
    int all_size_fleet = 0;



    int size_vehicle_in_geozone = 0;

    /**
     * Arrival buckets: up to 10 minutes, over 10 up to 20, over 20 up to 30, and over 30.
     */
    int size_vehicle_in_10 = 0;
    int size_vehicles_in_20 = 0;
    int size_vehicles_in_30 = 0;
    int size_vehicles_out_30 = 0;
    int size_vehicles_no_path = 0;

    /**
     * Bucket limits in seconds: 600, 1200 and 1800.
     */
    long seconds10Minutes = 600;
    long seconds20Minutes = 20 * 60;
    long seconds30Minutes = 30 * 60;



    ArrayList<Vehicle> listVehicles;
    /**
     * Reused list of vehicles found inside the circle; cleared at the start of each count.
     */
    ArrayList<Vehicle> listVehicleInCircleGeozone = null;

    /**
     * Set only by handleVehicleGeozoneWorking; while null, handleVehiclesInsideCircleGeozone does
     * nothing.
     */
    LatLng centreCircleGeozone = null;

    Integer radiusTargetGeozone = null;
    /**
     * Incremented by handleVehiclesInsideCircleGeozone.
     */
    int numberVehicleInZone = 0;

    public DrawViewEta_InfoWindowAnimationV2(Context context, int width_screen_px, int height_screen_px) {
        super(context);

        this.context = context;
        geozone = UIConstantsVariables.GEOZONE_ARRIVE_VEHICLES.clone();
        arcAngle = 0;

        listVehicleInCircleGeozone = new ArrayList<>();



    //here coordinnate x, and y
            dp = Resources.getSystem().getDisplayMetrics().density;
            this.width_screen_px = width_screen_px;
            this.height_screen_px = height_screen_px;


            // For a 1080 by 1920 portrait screen the shorter side wins, so medianLine is 1080.
            if (height_screen_px > width_screen_px) {
                medianLine = width_screen_px;
            } else {
                medianLine = height_screen_px;
            }
        externalOval = new RectF();
        internalOval = new RectF();

        // medianLine / 2 is integer division before the float multiply: 1080 gives 540, so the
        // inner radius is 162 and the outer 540.
        this.internalRadius = medianLine / 2 * 0.3f;
        this.externalRadius = medianLine / 2 * 1.0f;
            // Integer halves then widened to float: 1080 by 1920 puts the centre at 540, 960.
            this.center_x = width_screen_px / 2;
            this.center_y = height_screen_px / 2;
        // Both bounds are squares around the same centre, so drawArc produces circles rather than
        // ellipses.
        internalOval.set(center_x - internalRadius, center_y - internalRadius, center_x + internalRadius, center_y + internalRadius);
            externalOval.set(center_x - externalRadius, center_y - externalRadius, center_x + externalRadius, center_y + externalRadius);

            // Sector paints keep the default fill style, so each useCenter arc is drawn as a
            // filled wedge.
            SectorOne = new Paint();
            SectorOne.setColor(ContextCompat.getColor(context, R.color.GraphicsSectorOne));

            SectorTwo = new Paint();
            SectorTwo.setColor(ContextCompat.getColor(context, R.color.GraphicsSectorTwo));

            SectorThree = new Paint();
            SectorThree.setColor(ContextCompat.getColor(context, R.color.GraphicsSectorThree));

            SectorFour = new Paint();
            SectorFour.setColor(ContextCompat.getColor(context, R.color.GraphicsSectorFour));

            SectorFive = new Paint();
            SectorFive.setColor(ContextCompat.getColor(context, R.color.GraphicsSectorFive));

            SectorCenterGraphics = new Paint();
            SectorCenterGraphics.setStyle(Paint.Style.FILL);
            SectorCenterGraphics.setColor(ContextCompat.getColor(context, R.color.GraphicsSectorCenter));
        SectorCenterGraphics.setStrokeWidth(1);


            SectorGraphicsText = new Paint();
            SectorGraphicsText.setColor(ContextCompat.getColor(context, R.color.GraphicsSectorText));
            SectorGraphicsText.setStrokeWidth(2);

            CentralGraphicsText = new Paint();
            CentralGraphicsText.setColor(ContextCompat.getColor(context, R.color.GraphicsCentralText));
            CentralGraphicsText.setStrokeWidth(2);


            // Each label has its own Paint because its text size is switched between the large
            // number and the smaller description during one draw.
            SectorOneText = new Paint();
            SectorOneText.setColor(ContextCompat.getColor(context, R.color.GraphicsSectorText));
            SectorOneText.setStrokeWidth(2);

            SectorTwoText = new Paint();
            SectorTwoText.setColor(ContextCompat.getColor(context, R.color.GraphicsSectorText));
            SectorTwoText.setStrokeWidth(2);

            SectorThreeText = new Paint();
            SectorThreeText.setColor(ContextCompat.getColor(context, R.color.GraphicsSectorText));
            SectorThreeText.setStrokeWidth(2);

            SectorFourText = new Paint();
            SectorFourText.setColor(ContextCompat.getColor(context, R.color.GraphicsSectorText));
            SectorFourText.setStrokeWidth(2);

            SectorFiveText = new Paint();
            SectorFiveText.setColor(ContextCompat.getColor(context, R.color.GraphicsSectorText));
            SectorFiveText.setStrokeWidth(2);

            SectorCenterGraphicsText = new Paint();
            SectorCenterGraphicsText.setColor(ContextCompat.getColor(context, R.color.GraphicsCentralText));
            SectorCenterGraphicsText.setStrokeWidth(2);

    }

    /**
     * Test-style overload: fleet size is fixed at 20 and the current bucket counters are used
     * without recounting. Sectors map directly one to five onto the 10, 20, 30, over-30 and
     * no-path counts, unlike the two-argument version; with all buckets at zero, sector five shows
     * 20.
     */
    public void setOrderPointVehicleClose() {
        all_size_fleet = 20;
        strSectorCenter = "" + all_size_fleet;


        //1) 10 min
        //2) 20 min
        //3) 30 min
        //4) more 30
        //5) нет данных


        size_vehicles_no_path = all_size_fleet - size_vehicle_in_10 - size_vehicles_in_20 - size_vehicles_in_30 - size_vehicles_out_30;

        strSector01 = "" + size_vehicle_in_10;
        strSector02 = "" + size_vehicles_in_20;
        strSector03 = "" + size_vehicles_in_30;
        strSector04 = "" + size_vehicles_out_30;
        strSector05 = "" + size_vehicles_no_path;


    }



    /**
     * Counts vehicles inside the circular geozone and buckets the arrival times into 10, 20, 30
     * and over-30 minute groups. The bucket counters are reset on each call.
     */
    public void setOrderPointVehicleClose(OrderPointVehicleClose orderPointVehicleClose, Map<Integer, Vehicle> mapVehicles) {

        // Only its arrival-time list is read here.
        this.orderPointVehicleClose = orderPointVehicleClose;
        // The map's values are copied into a new list, which handleVehiclesInsideCircleGeozone
        // also reads later.
        listVehicles = new ArrayList<>(mapVehicles.values());

        all_size_fleet = mapVehicles.size();
        strSectorCenter = "" + all_size_fleet;

        // For a missing or non-circle geozone the count is skipped and size_vehicle_in_geozone
        // keeps its previous value.
        if (geozone != null) {
                if (geozone.getType().equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE)) {

                    size_vehicle_in_geozone = 0;

                    // The first point holds the centre as strings, parsed here, plus the radius.
                    Double centre_lat = Double.parseDouble((geozone.getPoints().get(0).getLat()));
                    Double centre_lng = Double.parseDouble((geozone.getPoints().get(0).getLng()));
                    Float radius = (float) geozone.getPoints().get(0).getRadius();

                    // Provider names are only labels; only latitude and longitude are set.
                    Location location_Centr_Circle_Geozone = new Location("0");
                    location_Centr_Circle_Geozone.setLatitude(centre_lat);
                    location_Centr_Circle_Geozone.setLongitude(centre_lng);

                    // One Location is reused for every vehicle by overwriting its coordinates.
                    Location location_Vehicle = new Location("1");

                    listVehicleInCircleGeozone.clear();

                        for (int i = 0; i < listVehicles.size(); i++) {

                            location_Vehicle.setLatitude(listVehicles.get(i).getLocation().getLatitude());
                            location_Vehicle.setLongitude(listVehicles.get(i).getLocation().getLongitude());
                            // distanceTo returns metres, so the radius is compared as metres.
                            float distance = location_Centr_Circle_Geozone.distanceTo(location_Vehicle);

                            // Strict comparison: a vehicle exactly on the boundary is not counted.
                            if (distance < radius) {
                                listVehicleInCircleGeozone.add(listVehicles.get(i));
                            }
                        }
                    size_vehicle_in_geozone = listVehicleInCircleGeozone.size();

                }
            }


        // Counters are reset so repeated calls do not accumulate.
        size_vehicle_in_10 = 0;
        size_vehicles_in_20 = 0;
        size_vehicles_in_30 = 0;
        size_vehicles_out_30 = 0;
        // Each arrival entry lands in exactly one bucket: 600 s goes to the first, 601 s to the
        // second, 1800 s to the third, and 1801 s to the fourth.
        for (int i = 0; i < orderPointVehicleClose.getArrayArrivalTime().size(); i++) {
            long timeArrive = orderPointVehicleClose.getArrayArrivalTime().get(i).getEstimatedArrivalTimeInSeconds();

            //1) 10 min
            //2) 20 min
            //3) 30 min
            //4) more 30
            //5) нет данных
            if (timeArrive <= seconds10Minutes)
                size_vehicle_in_10++;
            else {
                if (timeArrive >seconds10Minutes && timeArrive <= seconds20Minutes)
                    size_vehicles_in_20++;
                else {
                    if (timeArrive > seconds20Minutes && timeArrive <= seconds30Minutes)
                        size_vehicles_in_30++;
                    else {
                        if (timeArrive > seconds30Minutes)
                            size_vehicles_out_30++;
                    }
                }
            }
        }


        // Vehicles with no arrival entry. With 12 vehicles and buckets of 3, 2, 1 and 2, this
        // gives 4.
        size_vehicles_no_path = all_size_fleet - size_vehicle_in_10 - size_vehicles_in_20 - size_vehicles_in_30 - size_vehicles_out_30;

        // The sector order differs from the buckets: sector one joins no-path and over-30, then
        // 30, 20 and 10 minutes, and sector five holds the geozone count. Continuing the example,
        // sectors one to five read 6, 1, 2, 3 and the geozone count.
        strSector01 = "" + (size_vehicles_no_path + size_vehicles_out_30);
        strSector02 = "" + (size_vehicles_in_30);
        strSector03 = "" + (size_vehicles_in_20);
        strSector04 = "" + (size_vehicle_in_10);
        strSector05 = "" + (size_vehicle_in_geozone);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        createCircleGraphics(canvas);
    }

    /**
     * Sectors start 72 degrees apart, at 18, 90, 162, 234 and 306 degrees clockwise from three
     * o'clock, each sweeping arcAngle, so at 72 they tile the whole circle. The inner disc sweeps
     * five times arcAngle, which also reaches 360, and is drawn last so it covers the sectors'
     * centre.
     */
    private void createCircleGraphics(Canvas canvas) {
        final int CONST_ZAZOR_GEOZONES = 18; //degree
        canvas.drawArc(externalOval, CONST_ZAZOR_GEOZONES, arcAngle, true, SectorOne);
        canvas.drawArc(externalOval, 90, arcAngle, true, SectorFive);
        canvas.drawArc(externalOval, 162, arcAngle, true, SectorFour);
        canvas.drawArc(externalOval, 234, arcAngle, true, SectorThree);
        canvas.drawArc(externalOval, 306, arcAngle, true, SectorTwo);
        canvas.drawArc(internalOval, 0, arcAngle * 5, true, SectorCenterGraphics);

        // Exact float comparison: labels appear only when the caller sets arcAngle to exactly 72f.
        if (arcAngle == 72f)
            setDataCircleGraphics(canvas);
    }

    /**
     * Positions are fixed fractions of the screen, not derived from the circle radii. For 1080 by
     * 1920, sector one's anchor is 648 + 83 = 731 across and 1536 - 120 = 1416 down.
     */
    private void setDataCircleGraphics(Canvas canvas) {
        text_sector_01_x = width_screen_px * 3 / 5 + width_screen_px / 13;
        text_secotr_01_y = height_screen_px * 4 / 5 - height_screen_px / 16;

        text_sector_02_x = width_screen_px * 4 / 5;
        text_secotr_02_y = height_screen_px * 1 / 2 - height_screen_px / 13;


        text_sector_03_x = width_screen_px * 1 / 2;
        text_secotr_03_y = height_screen_px * 1 / 5 - height_screen_px / 20;

        text_sector_04_x = width_screen_px * 1 / 5;
        text_secotr_04_y = height_screen_px * 1 / 2 - height_screen_px / 13;

        text_sector_05_x = width_screen_px * 2 / 5 - width_screen_px / 13;
        text_secotr_05_y = height_screen_px * 4 / 5 - height_screen_px / 16;

        text_sector_centre_x = width_screen_px / 2;
        // Lowers the baseline by half the number's height: with textSize 20 and dp 2 on a 1920
        // height, this gives 960 + 20 - 83 = 897.
        text_secotr_centre_y = height_screen_px / 2 + (int) (textSize * dp) / 2 - height_screen_px / 23;

        //1
        SectorOneText.setTextAlign(Paint.Align.CENTER);
        SectorOneText.setTextSize(textSize * dp);

        // The count is drawn large, then the Paint is shrunk and the description is placed one
        // line below at textSize * dp + 2 dp.
        canvas.drawText(strSector01, text_sector_01_x, text_secotr_01_y, SectorOneText);
        SectorOneText.setTextSize(textSizeDescription * dp);
        String s = context.getResources().getString(R.string.Segment0101GraphicsETA);
        canvas.drawText(s, text_sector_01_x, text_secotr_01_y + textSize * dp + dp * 2, SectorOneText);

        s = context.getResources().getString(R.string.Segment0102GraphicsETA);
        // The second description line sits two of those line offsets below the count.
        canvas.drawText(s, text_sector_01_x, text_secotr_01_y + (textSize * dp + dp * 2) * 2, SectorOneText);

        //2
        SectorTwoText.setTextAlign(Paint.Align.CENTER);
        SectorTwoText.setTextSize(textSize * dp);
        // Sectors two to five and the centre repeat the same number-then-description pattern at
        // their own anchors.
        canvas.drawText(strSector02, text_sector_02_x, text_secotr_02_y, SectorTwoText);
        SectorTwoText.setTextSize(textSizeDescription * dp);
        s = context.getResources().getString(R.string.Segment02GraphicsETA);
        canvas.drawText(s, text_sector_02_x, text_secotr_02_y + textSize * dp + dp * 2, SectorTwoText);

        //3
        SectorThreeText.setTextAlign(Paint.Align.CENTER);
        SectorThreeText.setTextSize(textSize * dp);
        canvas.drawText(strSector03, text_sector_03_x, text_secotr_03_y, SectorThreeText);
        SectorThreeText.setTextSize(textSizeDescription * dp);
        s = context.getResources().getString(R.string.Segment03GraphicsETA);
        canvas.drawText(s, text_sector_03_x, text_secotr_03_y + textSize * dp + dp * 2, SectorThreeText);

        //4
        SectorFourText.setTextAlign(Paint.Align.CENTER);
        SectorFourText.setTextSize(textSize * dp);
        canvas.drawText(strSector04, text_sector_04_x, text_secotr_04_y, SectorFourText);
        SectorFourText.setTextSize(textSizeDescription * dp);
        s = context.getResources().getString(R.string.Segment04GraphicsETA);
        canvas.drawText(s, text_sector_04_x, text_secotr_04_y + textSize * dp + dp * 2, SectorFourText);

        //5
        SectorFiveText.setTextAlign(Paint.Align.CENTER);
        SectorFiveText.setTextSize(textSize * dp);
        canvas.drawText(strSector05, text_sector_05_x, text_secotr_05_y, SectorFiveText);
        SectorFiveText.setTextSize(textSizeDescription * dp);
        s = context.getResources().getString(R.string.Segment05GraphicsETA);
        canvas.drawText(s, text_sector_05_x, text_secotr_05_y + textSize * dp + dp * 2, SectorFiveText);

        //Centre
        SectorCenterGraphicsText.setTextAlign(Paint.Align.CENTER);
        SectorCenterGraphicsText.setTextSize(textSize * dp);
        // The centre shows the fleet size.
        canvas.drawText(strSectorCenter, text_sector_centre_x, text_secotr_centre_y, SectorCenterGraphicsText);
        SectorCenterGraphicsText.setTextSize(textSizeDescription * dp);
        s = context.getResources().getString(R.string.SegmentCenterGraphicsETA);
        canvas.drawText(s, text_sector_centre_x, text_secotr_centre_y + textSize * dp + dp * 2, SectorCenterGraphicsText);


    }


    public float getArcAngle() {
        return arcAngle;
    }

    /**
     * Only stores the angle; the caller must trigger a redraw for it to show.
     */
    public void setArcAngle(float arcAngle) {
        this.arcAngle = arcAngle;
    }


    /**
     * Reads the centre and radius from the first point of a fresh copy of the shared geozone; for
     * a non-circle type the fields keep their old values.
     */
    public void handleVehicleGeozoneWorking() {
        Geozone geozoneTracer = UIConstantsVariables.GEOZONE_ARRIVE_VEHICLES.clone();
        if (geozoneTracer.getType().equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE)) {
            Geozone.Point point = geozoneTracer.getPoints().get(0);
            if (point != null) {
                centreCircleGeozone = new LatLng(Double.parseDouble(point.getLat()),Double.parseDouble(point.getLng()));
                radiusTargetGeozone = point.getRadius();
            }
        }
    }

    /**
     * Adds to numberVehicleInZone without resetting it, and counts only when the centre and
     * listVehicles have been set.
     */
    public void handleVehiclesInsideCircleGeozone() {
        if (centreCircleGeozone != null) {
            Location locationCircleGeozone = new Location("centreGeozone");
            locationCircleGeozone.setLatitude(centreCircleGeozone.latitude);
            locationCircleGeozone.setLongitude(centreCircleGeozone.longitude);
            if (listVehicles != null) {
                Location locationVehicle = new Location("Vehicle");
                for (int i = 0; i < listVehicles.size(); i++) {
                    locationVehicle.setLatitude(listVehicles.get(i).getLocation().getLatitude());
                    locationVehicle.setLongitude(listVehicles.get(i).getLocation().getLongitude());

                    float distanceBetweenCentreGeozoneAndVehicle = locationCircleGeozone.distanceTo(locationVehicle);
                    // radiusTargetGeozone is unboxed here and compared in metres, with a strict
                    // boundary as in the setter.
                    if (distanceBetweenCentreGeozoneAndVehicle < radiusTargetGeozone) {
                        numberVehicleInZone++;
                    }
                }
            }
        }
    }

}
