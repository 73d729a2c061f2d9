/*
 * Renders map marker images for vehicles and holds small geographic helpers. Each public icon
 * method picks a source picture: the contact's thumbnail when there is one, otherwise the
 * vehicle's icon. It then builds either a bordered circle when the vehicle is not moving or a
 * circle combined with a pin through UiUtil, and returns it as a Maps BitmapDescriptor or a PNG
 * data URI string. The geo helpers convert a LatLng to a Location, test a ray crossing for
 * point-in-polygon checks, compute great-circle distances and destination points, and map a
 * percentage to a two-character hex code.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.DeviceContact;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.ui.UiUtil;
import ru.pelrano.NikaMonitoring.util.Utils;

public class MapUtils {

    public static BitmapDescriptor getCircleBitmapAsBitmapDescriptor(Context context, Bitmap bitmap) {
        Bitmap circleBitmap = UiUtil.createCircleBitmap(context, bitmap);
        return BitmapDescriptorFactory.fromBitmap(circleBitmap);
    }

    public static BitmapDescriptor getMarkerIconAsBitmapDescriptor(Context context, Vehicle vehicle,
                                                                   DeviceContact contact) {
        Bitmap bitmap = getMarkerIconAsBitmap(context, vehicle, contact);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private static final String BASE_64_PREFIX = "data:image/png;base64,";

    public static String getCircleBitmapAsBase64(Context context, Bitmap bitmap) {
        Bitmap circleBitmap = UiUtil.createCircleBitmap(context, bitmap);
        // Line breaks in the encoded text are removed so the prefixed string forms one unbroken
        // data URI; the other Base64 methods do the same.
        String iconInBase64 = Utils.encodeBitmapToBase64(circleBitmap)
                .replace("\n", "").replace("\r", "");
        return BASE_64_PREFIX + iconInBase64;
    }

    public static String getMarkerIconAsBase64(Context context, Vehicle vehicle,
                                               DeviceContact contact) {
        Bitmap bitmap = getMarkerIconAsBitmap(context, vehicle, contact);
        String iconInBase64 = Utils.encodeBitmapToBase64(bitmap)
                .replace("\n", "").replace("\r", "");
        return BASE_64_PREFIX + iconInBase64;
    }

    private static Bitmap getMarkerIconAsBitmap(Context context, Vehicle vehicle,
                                                DeviceContact contact) {
        Bitmap bitmap = null;
        // Without a vehicle there is neither an icon nor a course, so null is returned before any
        // bitmap is built.
        if (vehicle == null) {
            return null;
        }

        Bitmap userBitmap;
        // The thumbnail is loaded only when the contact has a URI. If loading yields null,
        // getBitmapWithoutCourse falls back to the vehicle icon.
        if (contact == null || contact.photoThumbnailUri == null) {
            userBitmap = vehicle.getVehicleIconBitmap(context.getResources());
        } else {
            userBitmap = UiUtil.loadBitmap(Uri.parse(contact.photoThumbnailUri),
                    context.getContentResolver());
        }

        // A missing course, a missing speed or a zero speed counts as standing still and gives a
        // plain circle; any nonzero speed with a course gets the pin drawn with vehicle.course.
        if (vehicle.course == null || vehicle.speed == null || vehicle.speed == 0) {
            bitmap = getBitmapWithoutCourse(context, vehicle, userBitmap);
        } else {
            bitmap = getBitmapWithCourse(context, vehicle, userBitmap);
        }

        return bitmap;
    }


    /*
     * For GEO
     */
    public static Location latLngAsLocation(LatLng latLng) {
        // The Location gets an empty provider name; only latitude and longitude are set.
        Location loc = new Location("");
        loc.setLatitude(latLng.latitude);
        loc.setLongitude(latLng.longitude);
        return loc;
    }

    /**
     * Tests whether a ray from the tap toward increasing longitude crosses segment AB, using
     * latitude as y and longitude as x. Counting the true results over all edges of a polygon and
     * checking for an odd count gives the even-odd inside test.
     */
    public static boolean rayCastIntersect(Location tap, Location vertA, Location vertB) {

        double aY = vertA.getLatitude();
        double bY = vertB.getLatitude();
        double aX = vertA.getLongitude();
        double bX = vertB.getLongitude();
        double pY = tap.getLatitude();
        double pX = tap.getLongitude();

        // The comparisons are strict, so an endpoint at exactly the tap's latitude does not cause
        // early rejection.
        if ((aY > pY && bY > pY) || (aY < pY && bY < pY)
                || (aX < pX && bX < pX)) {
            return false; // a and b can't both be above or below pt.y, and a or
            // b must be east of pt.x
        }

        // A border at one longitude has no slope; it is crossed where it stands.
        if (aX == bX) {
            return aX > pX;
        }
        double m = (aY - bY) / (aX - bX); // Rise over run
        double bee = (-aX) * m + aY; // y = mx + b
        // This is the longitude where AB reaches the tap's latitude. For example, with A at (0,0),
        // B at (2,2) as (lon,lat) and the tap at lon 0, lat 1: m is 1, bee is 0 and x is 1, which
        // is east of 0, so the result is true.
        double x = (pY - bee) / m;

        return x > pX;
    }

    public static BitmapDescriptor getMyMarkerIconAsBitmapDescriptor(Context context,
                                                                     Vehicle myVehicle,
                                                                     DeviceContact contact) {
        Bitmap bitmap = getMyMarkerIconAsBitmap(context, myVehicle, contact);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public static String getMyMarkerIconAsBase64(Context context, Vehicle myVehicle,
                                                 DeviceContact contact) {
        Bitmap bitmap = getMyMarkerIconAsBitmap(context, myVehicle, contact);
        String iconInBase64 = Utils.encodeBitmapToBase64(bitmap)
                .replace("\n", "").replace("\r", "");
        return BASE_64_PREFIX + iconInBase64;
    }

    private static Bitmap getMyMarkerIconAsBitmap(Context context, Vehicle myVehicle,
                                                  DeviceContact contact) {
        Bitmap resultBitmap;
        int myColor = context.getResources().getColor(R.color.MTSColor);
        Bitmap myBitmap;
        // Same source choice as getMarkerIconAsBitmap, except that a failed thumbnail load falls
        // back to the vehicle icon right here.
        if (contact != null && contact.photoThumbnailUri != null) {
            myBitmap = UiUtil.loadBitmap(Uri.parse(contact.photoThumbnailUri),
                    context.getContentResolver());
            if (myBitmap == null) {
                myBitmap = myVehicle.getVehicleIconBitmap(context.getResources());
            }
        } else {
            myBitmap = myVehicle.getVehicleIconBitmap(context.getResources());
        }

        // Same moving test as for other vehicles. The stationary circle gets the flag and the app
        // color; the moving one is combined with the pin at myVehicle.course.
        if (myVehicle.course == null || myVehicle.speed == null || myVehicle.speed == 0) {
            resultBitmap = UiUtil.createCircleBitmap(context, myBitmap, true, myColor);
        } else {
            Bitmap pinBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_red);
            Bitmap circleBitmap = UiUtil.createCircleBitmap(context, myBitmap,
                    false, 0);
            resultBitmap = UiUtil.combinePinWithPhoto(context, pinBitmap, circleBitmap,
                    myVehicle.course);
        }

        return resultBitmap;
    }

    private static Bitmap getBitmapWithCourse(Context context, Vehicle vehicle, Bitmap userBitmap) {
        Bitmap circleUserBitmap = UiUtil.createCircleBitmap(context, userBitmap, false, 0);
        Bitmap pinBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_red);
        return UiUtil.combinePinWithPhoto(context, pinBitmap, circleUserBitmap, vehicle.course);
    }

    private static Bitmap getBitmapWithoutCourse(Context context, Vehicle vehicle,
                                                 Bitmap contactUserPhoto) {
        Bitmap bitmap;
        // A null photo, from a failed thumbnail load, is replaced by the vehicle icon.
        if (contactUserPhoto == null) {
            bitmap = vehicle.getVehicleIconBitmap(context.getResources());
        } else {
            bitmap = contactUserPhoto;
        }
        int color = context.getResources().getColor(R.color.MTSColor);
        return UiUtil.createCircleBitmap(context, bitmap, true, color);
    }

    /**
     * Rounds the value down to the nearest multiple of 5 and returns the code listed for that
     * bucket. For example, 72 falls in the 70 bucket and gives "B3"; anything 100 or above gives
     * "FF"; anything below 5, negatives included, gives "00".
     */
    public static String getTransparentCodeAsString(int transparent) {
        String transparentString;
        if (transparent >= 100) {
            transparentString = "FF";
        } else if (transparent >= 95) {
            transparentString = "F2";
        } else if (transparent >= 90) {
            transparentString = "E6";
        } else if (transparent >= 85) {
            transparentString = "D9";
        } else if (transparent >= 80) {
            transparentString = "CC";
        } else if (transparent >= 75) {
            transparentString = "BF";
        } else if (transparent >= 70) {
            transparentString = "B3";
        } else if (transparent >= 65) {
            transparentString = "A6";
        } else if (transparent >= 60) {
            transparentString = "99";
        } else if (transparent >= 55) {
            transparentString = "8C";
        } else if (transparent >= 50) {
            transparentString = "80";
        } else if (transparent >= 45) {
            transparentString = "73";
        } else if (transparent >= 40) {
            transparentString = "66";
        } else if (transparent >= 35) {
            transparentString = "59";
        } else if (transparent >= 30) {
            transparentString = "4D";
        } else if (transparent >= 25) {
            transparentString = "40";
        } else if (transparent >= 20) {
            transparentString = "33";
        } else if (transparent >= 15) {
            transparentString = "26";
        } else if (transparent >= 10) {
            transparentString = "1A";
        } else if (transparent >= 5) {
            transparentString = "0D";
        } else {
            transparentString = "00";
        }
        return transparentString;
    }

    /*
     * return in meters
     */
    public static double distance(Location startP, Location endP) {
        // Haversine distance, with R in kilometres and the final factor 1000 turning the result
        // into metres. For example, two points one degree of latitude apart on a meridian give c
        // of about 0.01745 and a result near 111,100 m.
        final int R = 6366; // Radius of the earth

        double lat1 = startP.getLatitude();
        double lat2 = endP.getLatitude();
        double lon1 = startP.getLongitude();
        double lon2 = endP.getLongitude();
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return R * 1000 * c;
    }

    public static Location findPointAtDistanceFrom(Location startPoint, double initialBearingRadians,
                                                   double distanceKilometres) {
        // Finds the destination on a sphere from a start point, an initial bearing in radians
        // measured from north toward east, and a distance in kilometres. For example, from (0,0)
        // with bearing 0 and 111.19 km, the angular distance is about 0.01745 rad, so the end
        // latitude is about 1 degree and the longitude stays 0, since sin(0) is 0.
        final double radiusEarthKilometres = 6371.01;


        // Angular distance in radians: the arc length divided by the radius.
        double distRatio = distanceKilometres / radiusEarthKilometres;
        double distRatioSine = Math.sin(distRatio);
        double distRatioCosine = Math.cos(distRatio);

        double startLatRad = degreesToRadians(startPoint.getLatitude());
        double startLonRad = degreesToRadians(startPoint.getLongitude());

        double startLatCos = Math.cos(startLatRad);
        double startLatSin = Math.sin(startLatRad);

        double endLatRads = Math.asin((startLatSin * distRatioCosine)
                + (startLatCos * distRatioSine * Math.cos(initialBearingRadians)));

        double endLonRads = startLonRad
                + Math.atan2(
                Math.sin(initialBearingRadians) * distRatioSine * startLatCos,
                distRatioCosine - startLatSin * Math.sin(endLatRads));

        double endLatitude = radiansToDegrees(endLatRads);
        double endLongitude = radiansToDegrees(endLonRads);

        Location endLocation = new Location("");
        endLocation.setLatitude(endLatitude);
        endLocation.setLongitude(endLongitude);

        return endLocation;
    }

    public static double degreesToRadians(double degrees) {
        final double degToRadFactor = Math.PI / 180;
        return degrees * degToRadFactor;
    }


    public static double radiansToDegrees(double radians) {
        final double radToDegFactor = 180 / Math.PI;
        return radians * radToDegFactor;
    }

}
