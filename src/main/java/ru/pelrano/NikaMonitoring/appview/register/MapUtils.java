/*
 * Builds Google Maps marker images and does the map's geometry. Each marker builder inflates a
 * layout with no parent, fills it in, lays it out by hand at a size taken from screen density,
 * then draws it onto an ARGB_8888 bitmap and wraps that as a BitmapDescriptor; UiUtil supplies
 * circular cropping and the base vehicle icon. The geometry helpers work on android Location
 * objects: a segment-crossing test, a spherical distance in metres, and a destination point from a
 * bearing and a distance in kilometres. They share the degree and radian conversions.
 */
package ru.pelrano.NikaMonitoring.appview.register;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class MapUtils {

    private static final String BASE_64_PREFIX = "data:image/png;base64,";

    /**
     * Wraps UiUtil's circular crop as a marker descriptor; getCircleBitmapAsBitmap below returns
     * the same crop as a plain Bitmap.
     */
    public static BitmapDescriptor getCircleBitmapAsBitmapDescriptor(Context context, Bitmap bitmap) {
        return BitmapDescriptorFactory.fromBitmap(UiUtil.createCircleBitmap(context, bitmap));
    }

    public static Bitmap getCircleBitmapAsBitmap(Context context, Bitmap bitmap) {
        return UiUtil.createCircleBitmap(context, bitmap);
    }

    /**
     * Иконка статичного объекта представлена как круг с
     * инициалами первых двух слов названия объекта.
     * @return объект Bitmap
     */
    public static Bitmap getMarkerShortName(Context context, String nameVehicleObject, int colorTransport) {

        // The view is inflated with no parent, so nothing measures or lays it out; the steps below
        // do that by hand before drawing.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.view_text_bitmap_custom, null);

        LinearLayout linearLayoutBaseBlock = (LinearLayout) v.findViewById(R.id.ll_base_block);
        // Only colorTransport 0 changes the layout, turning the block grey; any other value keeps
        // the background the layout defines.
        if (colorTransport == 0) {
            linearLayoutBaseBlock.setBackgroundColor(ContextCompat.getColor(context, R.color.Object_vehicle_grey));
        }

        TextView textViewShortName = (TextView) v.findViewById(R.id.tv_short_name);
        textViewShortName.setVisibility(View.VISIBLE);
        // The custom font is optional: when FontManagerCustom has none, the TextView keeps the
        // font from its layout.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {
            textViewShortName.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        String nameText = "";
        // Takes the first letter of the first two space-separated words, e.g. "Big Red Truck"
        // gives "BR". Empty words from extra spaces or an empty name are skipped.
        String[] splitedStr = nameVehicleObject.split(" ");
        for (int i = 0; ( i < splitedStr.length ); i++) {
            if (splitedStr[i].isEmpty()) continue;
            // substring(0, 1) takes one char per word, so the result has at most two chars and can
            // be shorter; for example, "Truck" gives "T".
            nameText += splitedStr[i].substring(0, 1);
            if (nameText.length() == 2) break;
        }
        textViewShortName.setText(nameText);

        //In order to make work with TextView set size of drawable-circle in 100.
        int intPixelForDrawable = (int) (100 * context.getResources().getDisplayMetrics().density);
        // This first layout makes the view a square of 100 density-independent pixels, so getWidth
        // and getHeight below return that size; at density 2.0 that is 200 by 200 pixels.
        v.layout(0, 0, intPixelForDrawable, intPixelForDrawable);
        int measuredWidth = v.getWidth();
        int measuredHeight = v.getHeight();
        // Measuring with EXACTLY specs at that size makes the children fit the square, and the
        // second layout then places them at the measured size before drawing.
        v.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // The bitmap has the same square size as the view, so draw captures the whole view.
        Bitmap bmp = Bitmap.createBitmap(intPixelForDrawable, intPixelForDrawable, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        v.draw(canvas);
        return bmp;
    }

    public static BitmapDescriptor getMarkerIconAsBitmapDescriptor(Context context, Vehicle vehicle) {
        // No photo yet (IconUpdater makes it later): null, which the callers take as "no icon now".
        if (vehicle.icon == null) return null;
        // The base icon comes from UiUtil, and it is the whole result when neither arrival-time
        // flag is set.
        Bitmap bitmapIcon = UiUtil.getIconForMapMarker(context, vehicle);

        // show_text_min_arrive_time is checked first, so when it and
        // show_text_min_arrive_time_geozone are both set, only this first variant is built.
        if (vehicle.show_text_min_arrive_time) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.custom_marker_vehicle_arrive_point, null);

            //In order to make work with TextView set size of drawable-circle in 100.
            int intPixelForDrawable = (int) (100 * context.getResources().getDisplayMetrics().density);
            // This is the same manual layout as in getMarkerShortName: this call fixes the size
            // that getWidth and getHeight read further down.
            v.layout(0, 0, intPixelForDrawable, intPixelForDrawable);
            TextView textView = (TextView) v.findViewById(R.id.tv_vehicle_time_arrive_point);
            textView.setVisibility(View.VISIBLE);
            textView.setText(vehicle.vehicle_arrived_time);
            if (FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {
                textView.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            }
            //Highlight the first vehicle to arrive
            if (vehicle.first_vehicle_arrive_to_point) {
                // 0xFFFF0000 is an ARGB int, a fully opaque red behind the arrival text.
                textView.setBackgroundColor(0xFFFF0000);
            }
            ImageView imageView = (ImageView) v.findViewById(R.id.iv_icon_vehicle);
            imageView.setImageBitmap(bitmapIcon);

            int measuredWidth = v.getWidth();
            int measuredHeight = v.getHeight();
            v.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            // The bitmap takes its width and height from the first layout, so the marker is the
            // 100-dp square whatever the content measures.
            Bitmap bmp = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            v.draw(canvas);
            return BitmapDescriptorFactory.fromBitmap(bmp);
        } else if (vehicle.show_text_min_arrive_time_geozone) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.custom_marker_vehicle_arrive_point, null);
            //In order to make work with TextView set size of drawable-circle in 100.
            int intPixelForDrawable = (int) (100 * context.getResources().getDisplayMetrics().density);
            v.layout(0, 0, intPixelForDrawable, intPixelForDrawable);
            TextView textView = (TextView) v.findViewById(R.id.tv_vehicle_time_arrive_point);
            textView.setVisibility(View.VISIBLE);
            textView.setText(vehicle.vehicle_arrived_time);
            if (FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {
                textView.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            }
            // Keys 1 to 5 pick the sector colours in reverse order, so 1 gets GraphicsSectorFive
            // and 5 gets GraphicsSectorOne; any other key leaves the background the layout
            // defines.
            if (vehicle.key_type_time_arrival_to_geozone == 1) {
                textView.setBackgroundColor(ContextCompat.getColor(context, R.color.GraphicsSectorFive));
            } else if (vehicle.key_type_time_arrival_to_geozone == 2) {
                textView.setBackgroundColor(ContextCompat.getColor(context, R.color.GraphicsSectorFour));
            } else if (vehicle.key_type_time_arrival_to_geozone == 3) {
                textView.setBackgroundColor(ContextCompat.getColor(context, R.color.GraphicsSectorThree));
            } else if (vehicle.key_type_time_arrival_to_geozone == 4) {
                textView.setBackgroundColor(ContextCompat.getColor(context, R.color.GraphicsSectorTwo));
            } else if (vehicle.key_type_time_arrival_to_geozone == 5) {
                textView.setBackgroundColor(ContextCompat.getColor(context, R.color.GraphicsSectorOne));
            }

            ImageView imageView = (ImageView) v.findViewById(R.id.iv_icon_vehicle);
            imageView.setImageBitmap(bitmapIcon);


            // Measuring, laying out and drawing follow the same steps as the first branch, which
            // gives a bitmap of the first layout's size.
            int measuredWidth = v.getWidth();
            int measuredHeight = v.getHeight();
            v.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            Bitmap bmp = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            v.draw(canvas);
            return BitmapDescriptorFactory.fromBitmap(bmp);
        }

        return BitmapDescriptorFactory.fromBitmap(bitmapIcon);
    }

    /**
     * Copies only latitude and longitude into a new Location; time, accuracy and the other fields
     * keep their defaults.
     */
    public static Location latLngAsLocation(LatLng latLng) {
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /**
     * Checks whether a ray cast from the point crosses the border segment
     * between two locations.
     */
    public static boolean rayCastIntersect(Location pointLocationPlace, Location lastBorderLocationObject, Location nextBorderLocationObject) {

        // Latitude is used as X and longitude as Y, so the ray runs from the point toward larger
        // longitudes, along the point's latitude.
        double vertA_X = lastBorderLocationObject.getLatitude();
        double vertB_X = nextBorderLocationObject.getLatitude();
        double vertA_Y = lastBorderLocationObject.getLongitude();
        double vertB_Y = nextBorderLocationObject.getLongitude();
        double pointX = pointLocationPlace.getLatitude();
        double pointY = pointLocationPlace.getLongitude();

        boolean result = false;

        // A segment whose ends both lie north, both lie south, or both lie at smaller longitude
        // than the point cannot meet the ray. The comparisons are strict, so an end exactly at the
        // point's latitude is kept.
        if ((vertA_X > pointX && vertB_X > pointX) || // a and b can't both be above
                (vertA_X < pointX && vertB_X < pointX) || // or below
                (vertA_Y < pointY && vertB_Y < pointY)) { // or to the right
            return false;
        }

        // When both ends have the same longitude the slope is infinite, so the crossing is at that
        // longitude.
        if (vertA_Y == vertB_Y) {
            return vertA_Y > pointY;
        }
        // A segment along one latitude gets here only when that latitude equals the point's. Then
        // k is 0, x below is 0/0, which is NaN, and the method returns false.
        double k = (vertA_X - vertB_X) / (vertA_Y - vertB_Y); //calc the slope of ab
        // m is the latitude at which the segment's line meets longitude 0, from latA = k * lonA +
        // m.
        double m = -(vertA_Y * k - vertA_X); //calc where line ab intersects the x axis
        // x is the longitude at which that line reaches the point's latitude. For example, ends
        // (0,0) and (2,2) with point (1,0) give k = 1, m = 0 and x = 1, which is greater than 0,
        // so the result is true.
        double x = (pointX - m) / k; //calc the x value of where the line where standart y intersects point

        // Only a crossing at a larger longitude than the point counts. Over all edges of a closed
        // polygon, an odd number of true results puts the point inside.
        if (x > pointY) {
            result = true;
        }
        return result;
    }

    /**
     * Difference between coordinates.
     */
    public static double distance(Location StartP, Location EndP) {
        // Haversine great-circle distance on a sphere of radius 6366000 m, so the result is in
        // metres. For example, one degree of latitude at equal longitude gives about 6366000 *
        // 0.017453, roughly 111108 m.
        double lat1 = StartP.getLatitude();
        double lat2 = EndP.getLatitude();
        double lon1 = StartP.getLongitude();
        double lon2 = EndP.getLongitude();
        int R = 6366000; // m
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // c is the central angle in radians, and multiplying it by R turns it into an arc length.
        double c = 2 * Math.asin(Math.sqrt(a));
        double d = R * c;
        return d;
    }

    /**
     * Uses the destination-point formula on a sphere. angle is a bearing in radians, with 0
     * pointing north and PI/2 east, and distance must be in kilometres to match EARTH_RADIUS,
     * while distance above works in metres.
     */
    public static Location findPointAtDistanceFrom(Location pointGeo, double angle, double distance) {

        final double EARTH_RADIUS = 6371.01; // Earth's radius in km
        double startLatRad, startLonRad, extremLatRad, extremLonRad;
        // distRatio is the angular distance in radians. For example, from (0,0) with angle 0 and
        // distance 111.19 km it is about 0.017453, so the latitude below is asin(sin 0.017453),
        // which is 1 degree, and the longitude stays 0.
        double distRatio = distance / EARTH_RADIUS;
        double distRatioSine = Math.sin(distRatio);
        double distRatioCosine = Math.cos(distRatio);
        startLatRad = degreesToRadians(pointGeo.getLatitude());
        startLonRad = degreesToRadians(pointGeo.getLongitude());
        double startLatCos = Math.cos(startLatRad);
        double startLatSin = Math.sin(startLatRad);
        extremLatRad = Math.asin((startLatSin * distRatioCosine) + (startLatCos * distRatioSine * Math.cos(angle)));
        // The longitude is the start plus the atan2 offset and is not wrapped, so a result can
        // fall outside -180 to 180.
        extremLonRad = startLonRad + Math.atan2(Math.sin(angle) * distRatioSine * startLatCos, distRatioCosine - startLatSin * Math.sin(extremLatRad));
        double extremLatDeg = radiansToDegrees(extremLatRad);
        double extremLonDeg = radiansToDegrees(extremLonRad);
        Location extremPoint = new Location("");
        extremPoint.setLatitude(extremLatDeg);
        extremPoint.setLongitude(extremLonDeg);

        return extremPoint;
    }

    /**
     * Converts degrees to radians and, together with radiansToDegrees, serves
     * findPointAtDistanceFrom.
     */
    public static double degreesToRadians(double degrees) {
        return degrees * (Math.PI / 180d);
    }

    /**
     * @param percent
     * @return String numericalValue
     */
    public static String getTransparentCodeAsString(int percent) {
        // Rounds percent down to a multiple of 5 and returns the fixed two-character hex code for
        // that step. For example, 72 falls to the 70 branch and gives "B3"; 100 and above give
        // "FF", and anything below 5, negatives included, gives "00".
        if (percent >= 100)
            return "FF";
        else if (percent >= 95)
            return "F2";
        else if (percent >= 90)
            return "E6";
        else if (percent >= 85)
            return "D9";
        else if (percent >= 80)
            return "CC";
        else if (percent >= 75)
            return "BF";
        else if (percent >= 70)
            return "B3";
        else if (percent >= 65)
            return "A6";
        else if (percent >= 60)
            return "99";
        else if (percent >= 55)
            return "8C";
        else if (percent >= 50)
            return "80";
        else if (percent >= 45)
            return "73";
        else if (percent >= 40)
            return "66";
        else if (percent >= 35)
            return "59";
        else if (percent >= 30)
            return "4D";
        else if (percent >= 25)
            return "40";
        else if (percent >= 20)
            return "33";
        else if (percent >= 15)
            return "26";
        else if (percent >= 10)
            return "1A";
        else if (percent >= 5)
            return "0D";
        else
            return "00";
    }

    public static double radiansToDegrees(double radians) {
        return radians * (180d / Math.PI);
    }

}
