/*
 * Draws a ring chart of five equal 72-degree sectors around a filled centre disc, sized to the
 * width and height passed in, and labels each sector with a count of vehicles grouped by estimated
 * arrival time. setOrderPointVehicleClose fills the count strings from an arrival list and a
 * vehicle map. Until it is called, onDraw shows the placeholder digits 1 to 5 and 0. onDraw paints
 * the arcs first and the numbers and captions over them. The geozone check runs in a fixed order:
 * setOrderPointVehicleClose supplies the vehicle list, handleVehicleGeozoneWorking reads the
 * circle's centre and radius from a shared constant, then handleVehiclesInsideCircleGeozone counts
 * the vehicles inside it.
 */
package ru.pelrano.NikaMonitoring.appview.view_draw_custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.util.Log;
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

public class DrawViewETA_InfoWindow extends View {
   private  Context context;
    private  float center_x;
    private  float center_y;
    /**
     * One fill paint per sector and one for the centre disc; their colours are loaded from
     * resources in the constructor.
     */
    protected Paint SectorOne, SectorTwo, SectorThree, SectorFour, SectorFive, SectorCenterGraphics;
   /**
    * Each text paint is switched between the number size and the smaller caption size on every
    * draw, so after a draw it is left at the caption size.
    */
   protected Paint SectorGraphicsText, SectorOneText, SectorTwoText, SectorThreeText, SectorFourText, SectorFiveText,
  SectorCenterGraphicsText;

    /**
     * Both ovals share the view centre; the inner disc painted over the wedges turns them into a
     * ring.
     */
    RectF externalOval; // внешний радиус
    RectF internalOval; // внутренний радиус

    /**
     * medianLine is the smaller of the two given sides and sets both radii.
     */
    int width_screen_px, height_screen_px, medianLine;
    float dp;
    float externalRadius, internalRadius;
    // Text field

    int textSize = 16;
    int textSizeDescription = 12;
    /**
     * Label anchor points, recomputed from the view size on every draw.
     */
    int text_sector_01_x, text_secotr_01_y;
    int text_sector_02_x, text_secotr_02_y;
    int text_sector_03_x, text_secotr_03_y;
    int text_sector_04_x, text_secotr_04_y;
    int text_sector_05_x, text_secotr_05_y;
    int text_sector_centre_x, text_secotr_centre_y;

    // данные для заполнения Graphics sector
    String strSector01 = "1", strSector02 = "2", strSector03 = "3", strSector04 = "4", strSector05 = "5";
    String strSectorCenter = "0";
    ArrayList<Vehicle> listVehicles;
    private OrderPointVehicleClose orderPointVehicleClose;

    /**
     * Per-band vehicle counts filled by setOrderPointVehicleClose and shown as strings in the
     * sectors.
     */
    int all_size_fleet = 0;
    int size_vehicle_in_10 = 0;
    int size_vehicles_in_20 = 0;
    int size_vehicles_in_30 = 0;
    int size_vehicles_out_30 = 0;
    int size_vehicles_no_path = 0;
    // время в сек
    long seconds10Minutes = 600, seconds20Minutes=1200, seconds30Minutes=1800;

    // проверка на зопадание

    LatLng centreCircleGeozone = null;
    /**
     * Set together with the centre by handleVehicleGeozoneWorking, and compared in metres against
     * Location.distanceTo results.
     */
    Integer radiusTargetGeozone = null;
    /**
     * handleVehiclesInsideCircleGeozone only increments this counter and never resets it, so each
     * call adds to the previous total.
     */
    int numberVehicleInZone = 0;

    public DrawViewETA_InfoWindow(Context context, int max_width, int max_height) {
        super(context);
        this.context = context;
        // All text sizes scale by the display density, fractional ones (such as 2.625) included.
        dp = Resources.getSystem().getDisplayMetrics().density;
        width_screen_px = max_width;
        height_screen_px = max_height;
        // Example for 800 by 600: medianLine is 600, the radii are 300 and 90, and the centre is
        // (400, 300). The halving is integer division, so an odd side of 601 also gives a radius
        // of 300.
        if(max_height>max_width) medianLine = max_width; // определяем меньшую сторону
        else  medianLine = max_height;

        externalOval = new RectF();
        internalOval = new RectF();

        externalRadius = (medianLine / 2) * 1f; // задаём радиус - половина меньшей стороны
        internalRadius = (medianLine / 2) * 0.3f;

        center_x = width_screen_px / 2;
        center_y = height_screen_px / 2;

        // Both ovals are squares around the centre, so the arcs stay circular even when the view
        // is not square.
        internalOval.set(center_x - internalRadius, center_y - internalRadius, center_x + internalRadius, center_y + internalRadius);
        externalOval.set(center_x - externalRadius, center_y - externalRadius, center_x + externalRadius, center_y + externalRadius);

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
        SectorCenterGraphics.setStrokeWidth(1f);

        SectorGraphicsText = new Paint();
        SectorGraphicsText.setColor(ContextCompat.getColor(context, R.color.GraphicsSectorText));
        SectorGraphicsText.setStrokeWidth(2f);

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
        SectorCenterGraphicsText.setColor(ContextCompat.getColor(context, R.color.GraphicsSectorText));
        SectorCenterGraphicsText.setStrokeWidth(2);

    }


    /*                                     Хелпер
       ___________________________________________________________________________________________ */


    public void setOrderPointVehicleClose(OrderPointVehicleClose orderPointVehicleClose, Map<Integer, Vehicle> order) {

        // The counters are reset here, so each call counts only the data passed in.
        size_vehicle_in_10 = 0;
        size_vehicles_in_20 = 0;
        size_vehicles_in_30 = 0;
        size_vehicles_out_30 = 0;
        this.orderPointVehicleClose  = orderPointVehicleClose;
        // The map values are copied into a new list, which the geozone check reads later;
        // all_size_fleet counts map entries, not arrival entries.
        listVehicles = new ArrayList<>(order.values());
        all_size_fleet = order.size(); //Количество машин в таблице

        strSectorCenter = ""+all_size_fleet;  //Пишем в центре количество машин в таблице
        ArriveToPointsVehicles.ArrivalTime arrivalTime;

        // Все машины которые в таблице, записываем в сектор соответсвтенно времени их ухода в ГЗ

        for(int i = 0; i < orderPointVehicleClose.getArrayArrivalTime().size();i++){

            arrivalTime = orderPointVehicleClose.getArrayArrivalTime().get(i);

            long timeArrival = arrivalTime.getEstimatedArrivalTimeInSeconds();

            // Bands include their upper edge: 600 s goes to the first band, 601 and 1200 to the
            // second, 1800 to the third, 1801 to the fourth. Any value at or below 600, zero or
            // negative included, lands in the first, so every entry falls in exactly one band.
            if( timeArrival <= seconds10Minutes){
                size_vehicle_in_10++;}
            else if(timeArrival > seconds10Minutes &&
                    timeArrival <= seconds20Minutes){
                size_vehicles_in_20++;}
            else if(timeArrival > seconds20Minutes &&
                    timeArrival <= seconds30Minutes){
                size_vehicles_in_30++;}
            else if(timeArrival > seconds30Minutes){
                size_vehicles_out_30++;}

        }

        // Определяем сколько осталось машин чтобы вычислить их число в сектор вне ГЗ

        int k = all_size_fleet -size_vehicle_in_10-size_vehicles_in_20-
                               size_vehicles_in_30-size_vehicles_out_30;
        // Vehicles without an arrival entry are the map size minus all counted entries, e.g. 12
        // vehicles with 9 arrival times gives 3. If the arrival list holds more entries than the
        // map, this value goes negative.
        size_vehicles_no_path = k ;

        // В сектора заносим число по соответсвующим данным

        strSector01 = "" + size_vehicle_in_10;
        strSector02 = "" + size_vehicles_in_20;
        strSector03 = "" + size_vehicles_in_30;
        strSector04 = "" + size_vehicles_out_30;
        strSector05 = "" + size_vehicles_no_path;

    }



    @Override
    protected void onDraw(Canvas canvas) {
        // Arcs are drawn before text so the numbers and captions sit on top of the sectors.
        super.onDraw(canvas);
        createCircleGraphics(canvas);
        setDataCircleGraphics(canvas);
    }

    /*                                     Графика
      ___________________________________________________________________________________________ */
    // создание круговой диаграммы
    private void createCircleGraphics(Canvas canvas) {
        // Android measures angles in degrees clockwise from the positive x axis, with y growing
        // downward. Sector one spans 18 to 90 (lower right), five 90 to 162, four 162 to 234,
        // three 234 to 306, and two 306 to 378, wrapping past 0 to 18. Together they close the
        // circle, and useCenter true makes each one a pie wedge.
        canvas.drawArc(externalOval, (360) * 0.05f, (360 * 0.2f), true, SectorOne);
        canvas.drawArc(externalOval, 360 * 0.85f, (360 * 0.2f), true, SectorTwo);
        canvas.drawArc(externalOval, 234.0f, (360 * 0.2f), true, SectorThree);
        canvas.drawArc(externalOval, 360 * 0.45f, (360 * 0.2f), true, SectorFour);
        canvas.drawArc(externalOval, 360 * 0.25f, (360 * 0.2f), true, SectorFive);
        // A full 360-degree disc drawn last over the wedge tips.
        canvas.drawArc(internalOval, 0 * 0.20f, (360 * 1), true, SectorCenterGraphics);
    }

    private void setDataCircleGraphics(Canvas canvas) {

        // Example for 800 by 600: the sector one label lands at x = 480 + 61 = 541 and y = 480 -
        // 37 = 443, inside the lower-right wedge. Integer division truncates each fraction, and
        // the positions scale with the view size, not with the radius.
        text_sector_01_x = (width_screen_px * 3 / 5) + (width_screen_px / (13));
        text_secotr_01_y = (height_screen_px * 4 / 5) - (height_screen_px / (16));
        text_sector_02_x = (width_screen_px * 4 / 5);
        text_secotr_02_y =  height_screen_px * 1 / 2 - (height_screen_px / (13));
        text_sector_03_x = width_screen_px * 1 / 2;
        text_secotr_03_y = height_screen_px * 1 / 5 - (height_screen_px / (20));
        text_sector_04_x = width_screen_px * 1 / 5;
        text_secotr_04_y = height_screen_px * 1 / 2 - (height_screen_px / (13));
        text_sector_05_x = width_screen_px * 2 / 5 - (width_screen_px / (13));
        text_secotr_05_y = height_screen_px * 4 / 5 - (height_screen_px / (16));

        text_sector_centre_x = width_screen_px / 2;
        // The centre label is shifted down by half the number text height and up by a twenty-third
        // of the height; at density 2 and height 600 that gives 300 + 16 - 26 = 290.
        text_secotr_centre_y = height_screen_px / 2 + (int) (textSize * dp / 2) - (height_screen_px / (23));



        // Each sector draws its count at the number size, then shrinks the same paint to the
        // caption size for the description line below it.
        SectorOneText.setTextAlign(Paint.Align.CENTER);
        SectorOneText.setTextSize(textSize * dp);
        canvas.drawText(strSector01, text_sector_01_x, text_secotr_01_y, SectorOneText);
        // Sector one is switched to the caption size, but no caption is drawn for it.
        SectorOneText.setTextSize(textSizeDescription * dp);
        SectorTwoText.setTextAlign(Paint.Align.CENTER);
        SectorTwoText.setTextSize(textSize * dp);
        canvas.drawText(strSector02, text_sector_02_x, text_secotr_02_y, SectorTwoText);
        SectorTwoText.setTextSize(textSizeDescription * dp);
        // The caption baseline sits one number height plus 2 dp below the number; at density 2
        // that is 32 + 4 = 36 px lower.
        canvas.drawText(context.getResources().getString(R.string.Segment02GraphicsETA), text_sector_02_x, text_secotr_02_y + (textSize * dp) + (2 * dp), SectorTwoText);
        SectorThreeText.setTextAlign(Paint.Align.CENTER);
        SectorThreeText.setTextSize(textSize * dp);
        canvas.drawText(strSector03, text_sector_03_x, text_secotr_03_y, SectorThreeText);
        SectorThreeText.setTextSize(textSizeDescription * dp);
        canvas.drawText(context.getResources().getString(R.string.Segment03GraphicsETA), text_sector_03_x, text_secotr_03_y + (textSize * dp) + (2 * dp), SectorThreeText);
        SectorFourText.setTextAlign(Paint.Align.CENTER);
        SectorFourText.setTextSize(textSize * dp);
        canvas.drawText(strSector04, text_sector_04_x, text_secotr_04_y, SectorFourText);
        SectorFourText.setTextSize(textSizeDescription * dp);
        canvas.drawText(context.getResources().getString(R.string.Segment04GraphicsETA), text_sector_04_x, text_secotr_04_y + (textSize * dp) + (2 * dp), SectorFourText);
        SectorFiveText.setTextAlign(Paint.Align.CENTER);
        SectorFiveText.setTextSize(textSize * dp);
         canvas.drawText(strSector05, text_sector_05_x, text_secotr_05_y, SectorFiveText);
        SectorFiveText.setTextSize(textSizeDescription * dp);
        canvas.drawText(context.getResources().getString(R.string.Segment05GraphicsETA), text_sector_05_x, text_secotr_05_y + (textSize * dp) + (2 * dp), SectorFiveText);
        SectorCenterGraphicsText.setTextAlign(Paint.Align.CENTER);
        SectorCenterGraphicsText.setTextSize(textSize * dp);
        canvas.drawText(strSectorCenter, text_sector_centre_x, text_secotr_centre_y, SectorCenterGraphicsText);
        SectorCenterGraphicsText.setTextSize(textSizeDescription * dp);
       canvas.drawText(context.getResources().getString(R.string.SegmentCenterGraphicsETA), text_sector_centre_x, text_secotr_centre_y + (textSize * dp) + (2 * dp), SectorFiveText);



    }

    /**
     * Reads the shared geozone through a clone. Only circular geozones are handled; other types
     * leave the centre and radius as they were.
     */
    public void  handleVehicleGeozoneWorking(){
        Log.d("ARRAVEGEOZONE","handleVehicleGeozoneWorking()");
        Geozone geozone = UIConstantsVariables.GEOZONE_ARRIVE_VEHICLES;
        Geozone geoz = geozone.clone();
        if(geoz.getType().equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE)) {

            // The first point holds the centre as latitude and longitude strings plus the radius.
            // get(0) requires a non-empty point list, and Double.parseDouble throws
            // NumberFormatException on text that is not a number.
            Geozone.Point pointCenter = geoz.getPoints().get(0);
            if(pointCenter!=null) {
                Log.d("ARRAVEGEOZONE", "pointCenter!=null");
                Log.d("ARRAVEGEOZONE", "Lng=" +pointCenter.getLng());
                Log.d("ARRAVEGEOZONE", "Lat=" +pointCenter.getLat());
                Log.d("ARRAVEGEOZONE", "Radius="+pointCenter.getRadius()+" metr");
                centreCircleGeozone = new LatLng(Double.parseDouble(pointCenter.getLat()),Double.parseDouble(pointCenter.getLng()));
                radiusTargetGeozone = pointCenter.getRadius();
            } else Log.d("ARRAVEGEOZONE", "pointCenter==null");
    }
   }

   public void  handleVehiclesInsideCircleGeozone(){
       Log.d("ARRAVEGEOZONE","handleVehiclesInsideCircleGeozone()");
       // Does nothing until handleVehicleGeozoneWorking has set a centre.
       if(centreCircleGeozone != null ){
        Location centreGeozone = new Location("centreGeozone");
        centreGeozone.setLatitude(centreCircleGeozone.latitude);
        centreGeozone.setLongitude(centreCircleGeozone.longitude);
        if (listVehicles != null) {
            Log.d("ARRAVEGEOZONE", "listVehicles!=null");
            // One Location object is reused and overwritten for every vehicle.
            Location initialVehicle = new Location("Vehicle");

            for (int i = 0; i < listVehicles.size(); i++) {
                initialVehicle.setLatitude(listVehicles.get(i).getLocation().getLatitude());
                initialVehicle.setLongitude(listVehicles.get(i).getLocation().getLongitude());
                // distanceTo returns metres. The test is strict, so a vehicle exactly on the
                // radius is not counted.
                float distance = centreGeozone.distanceTo(initialVehicle);
                Log.d("ARRAVEGEOZONE","vehicle["+i+"] distance="+distance);
                if (distance < radiusTargetGeozone) {
                    numberVehicleInZone++;
                }
                Log.d("ARRAVEGEOZONE","numberVehicleInZone="+numberVehicleInZone);
            }
        }else Log.d("ARRAVEGEOZONE", "listVehicles==null");
     }
   }


}
