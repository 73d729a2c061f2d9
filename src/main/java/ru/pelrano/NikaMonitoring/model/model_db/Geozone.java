/*
 * Represents a stored geozone. Rows from the geozones content provider become objects through the
 * Cursor constructor, and getValues and toJSON turn them back into ContentValues and JSON. The
 * vertex list is kept in the database as a JSON array string, which pointsToList and
 * pointsToJSONArray convert. Drawing methods read type, color and points to add polygons, circles,
 * markers and polylines to a GoogleMap, and the getLatLng methods and getMiddleGeozoneOnMap
 * compute edge and centre positions from the same points. The edit-preparation methods share map
 * state through static fields of UIConstantsVariables, clearing what an earlier call placed before
 * adding new shapes and markers. The geometry and drawing methods dereference type, color and
 * points without null checks, so these must be set first.
 */
package ru.pelrano.NikaMonitoring.model.model_db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.struct_map.SphericalUtil;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.model.models.Model;

/**
 * Модель Геозон устройства
 */

public class Geozone implements Model, BaseColumns, Serializable, Cloneable{

    /**
     * Type tags a geozone may carry. The map methods below compare type against constants from
     * UIConstantsVariables, not against these.
     */
    public static final String TYPE_NONE = "none";
    public static final String TYPE_CORRIDOR = "Corridor";
    public static final String TYPE_POLYGON = "Polygon";
    public static final String TYPE_CYRCLE = "Circle";
    public static final String TYPE_CYRCLES = "Circles";

    /**
     * Row id from the _id column. It keys the map built by getGeozonesAsMap and is the value that
     * get expects as uid.
     */
    private Integer id;
    private String name;
    /**
     * Filled from the cursor only when name is present. getValues does not write this field back;
     * it stores name lowercased in the same column instead.
     */
    private String registerIndependentName;
    private String description;
    /**
     * Colour text that the drawing methods pass to Color.parseColor after inserting a constant at
     * index 1. That insert needs at least one character already present, so an empty string
     * throws.
     */
    private String color;
    private String type;
    /**
     * Vertices of the zone. A circle uses only the first entry, whose radius is the circle radius.
     * The list stays null when the points column is null.
     */
    private List<Point> points;
    /**
     * Object wrapper, so setEditable can store null; isEditable treats null as false.
     */
    private Boolean editable = false;

    /**
     * Map objects are transient so they are left out of Java serialization. After deserialization
     * they are null, because field initializers of a Serializable class do not run then;
     * drawPolyline handles this by recreating the options.
     */
    public transient Polyline polyLineDrawing = null;
    public transient PolylineOptions polylineOptionsDrawingGeozone = new PolylineOptions();

    public Geozone() {
    }

    /**
     * Reads one row at the cursor's current position; the caller positions and closes the cursor.
     * A null points column leaves points null rather than empty, and editable is true for any
     * non-zero integer.
     */
    public Geozone(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        if (name != null){
            registerIndependentName = cursor.getString(cursor.getColumnIndex("register_independent_name"));
        }
        description = cursor.getString(cursor.getColumnIndex("description"));
        color = cursor.getString(cursor.getColumnIndex("color"));
        type = cursor.getString(cursor.getColumnIndex("type"));
        if (cursor.getString(cursor.getColumnIndex("points"))!=null) {
            points = pointsToList(cursor.getString(cursor.getColumnIndex("points")));
        }
        editable = cursor.getInt(cursor.getColumnIndex("editable")) != 0;
    }

    @Override
    public ContentValues getValues() {
        // Builds the row for insert or update. id is put even when null. description, color and
        // points are added only when present, so a null description or an empty point list is
        // absent from the values. Points are stored as JSON array text such as
        // [{"lat":55.7,"lng":37.6}].
        ContentValues values = new ContentValues();
        values.put(BaseColumns._ID, id);
        values.put("name", name);
        if (name != null) {
            // Lowercasing uses the default locale. This value goes to the column that the cursor
            // constructor reads into registerIndependentName.
            values.put("register_independent_name", name.toLowerCase());
        }
        if(description!=null){
            values.put("description", description);
        }
        if(color!=null){
            values.put("color", color);
        }
        values.put("type", type);
        if(points!=null&&points.size()>0){
            values.put("points", pointsToJSONArray().toString());
        }
        values.put("editable", editable ? 1 : 0);

        return values;
    }

    /**
     * Looks up a single geozone by appending uid to the provider's id URI. A uid of zero or below
     * returns null without querying, and a missing row also yields null. Only the first row is
     * read, and the cursor is closed in finally even if construction throws.
     */
    public static Geozone get(ContentResolver contentResolver, int uid) {
        Geozone geozone = null;

        if (uid <= 0) {
            return geozone;
        }

        Uri uri = ContentUris.withAppendedId(NikaProvider.GEOZONES_CONTENT_ID_URI_BASE, uid);
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, DatabaseHelper.GEOZONES_PROJECTION,
                    null, null, null);
            if (cursor.moveToFirst()) {
                geozone = new Geozone(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return geozone;
    }

    /*
    * Получить геозоны как лист!
     */
    public static ArrayList<Geozone> getGeozonesAsList(ContentResolver contentResolver) {
        // A null projection asks for all columns. A null or empty result returns null, not an
        // empty list, so callers must check for null.
        ArrayList<Geozone> geozonesList = null;
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(NikaProvider.GEOZONES_CONTENT_URI,
                    null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                geozonesList = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    geozonesList.add(new Geozone(cursor));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return geozonesList;
    }


    /*
    *  Получить геозоны как мапу!
     */
    public static Map<Integer, Geozone> getGeozonesAsMap(ContentResolver contentResolver) {
        // Runs the same query as getGeozonesAsList but keys the result by id. Rows with the same
        // id overwrite each other, and the later row wins. Returns null when there are no rows.
        Map<Integer, Geozone> geozoneMap = null;
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(NikaProvider.GEOZONES_CONTENT_URI,
                    null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                geozoneMap = new HashMap<>();
                while (cursor.moveToNext()) {
                    Geozone geozone = new Geozone(cursor);
                    geozoneMap.put(geozone.getId(), geozone);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return geozoneMap;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColorAsString() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Point> getPoints() {
        return points;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }

    public Boolean isEditable() {
        // Unboxes with a null check, so a null editable reads as false instead of throwing.
        return editable != null && editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    /**
     * Проверка наличия имени в геозоне.
     * Если имени нет, то возвращает "Без Имени"
     */
    public String getDisplayName() {
        // The placeholder is only returned and is not written into name.
        if (name == null || name.isEmpty()) {
            return NikaApplication.getInstance().getString(R.string.without_name);
        }
        return name;
    }

    /**
     * JSON массив(строка) в массив класса Point
     *
     * @param pointsJsonString JSON массив(строка) точек геозоны
     * @return Массив класса Point
     */
    private List<Point> pointsToList(String pointsJsonString) {

        // Starts as null, so text that is not a JSON array yields null. If a later element is
        // malformed, the JSONException stops the loop and the points parsed so far are returned.
        List<Point> pointList = null;
        try {
            JSONArray pointJsonArray = new JSONArray(pointsJsonString);
            pointList = new ArrayList<>(pointJsonArray.length());

            for (int i = 0; i < pointJsonArray.length(); i++) {
                JSONObject jsonObject = pointJsonArray.getJSONObject(i);

                // getString also accepts numeric values and returns their text, so numbers written
                // by getAsJsonObject come back as strings such as "55.75".
                String tempLat = jsonObject.getString(Point.LAT);
                String tempLng = jsonObject.getString(Point.LNG);
                Integer tempRadius = null;
                if (jsonObject.has(Point.RADIUS)) {
                    // The radius is truncated toward zero: 150.9 becomes 150, which Point then
                    // stores as 150.0.
                    tempRadius = (int) jsonObject.getDouble(Point.RADIUS);
                }
                Point point = new Point(tempLat, tempLng, tempRadius);
                pointList.add(point);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pointList;
    }

    /**
     * Массив(лист)/массив класса Point в JSOn массив(строка)
     *
     * @return JSON массив(строка) точек геозоны
     */
    private JSONArray pointsToJSONArray() {
        JSONArray pointJSONArray = new JSONArray();
        // Needs points to be non-null. getValues and toJSON check for that before calling.
        for (int i = 0; i < points.size(); i++) {
            // Each point writes lat and lng back as numbers and adds radius only when it is set.
            JSONObject jsonObject = points.get(i).getAsJsonObject();
            pointJSONArray.put(jsonObject);
        }

        return pointJSONArray;
    }

    /**
     * Получение из класса данных JSONObject
     *
     * @return записанный в JSONObject класс
     */
    public JSONObject toJSON() {
        // Builds the JSON form of the geozone. id is left out when null, and description when null
        // or empty. name, color and type are put as they are, and org.json drops a key whose value
        // is null. editable is not included, and a missing points list becomes an empty array.
        JSONObject jsonObject = new JSONObject();
        try {
            if (id != null) jsonObject.put("id", id);
            jsonObject.put("name", name);
            if (description != null && !description.isEmpty())
                jsonObject.put("description", description);
            jsonObject.put("color", color);
            jsonObject.put("type", type);
            jsonObject.put("points", points != null ? pointsToJSONArray() : new JSONArray());

        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException makes the whole result null rather than a partial object.
            jsonObject = null;
        }
        return jsonObject;
    }


    @Override
    public String toString() {
        // Points are printed through Point.toString, which leaves out radius.
        return "Geozone{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", color='" + color + '\'' +
                ", type=" + type +
                ", points=" + points +
                ", editable=" + editable +
                '}';
    }

    /**
     * Stores coordinates as decimal strings and the optional radius as a Double. Parsing to
     * numbers happens in getAsLocation, getAsJsonObject and the map methods, which throw
     * NumberFormatException for text that is not a number.
     */
    public static class Point implements Serializable {
        public static final String LAT = "lat";
        public static final String LNG = "lng";
        public static final String RADIUS = "radius";

        public Point() {
        }

        public Point(String lat, String lng) {
            this(lat, lng, null);
        }

        /**
         * A null radius leaves the field null, which keeps the radius key out of getAsJsonObject.
         */
        public Point(String lat, String lng, Integer radius) {
            this.lat = lat;
            this.lng = lng;
            if (radius != null) {
                this.radius = (double) radius;
            }
        }

        /**
         * Converts the doubles with String.valueOf, so 55.75 becomes "55.75". The radius stays
         * unset.
         */
        public Point(Double lat, Double lng) {
            this.lat = String.valueOf(lat);
            this.lng = String.valueOf(lng);
            this.radius = null;
        }

        private String lat;
        private String lng;
        private Double radius;

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public Integer getRadius() {
            // Truncates to an int, so 99.99 becomes 99, and null stays null. Callers that unbox
            // the result need a radius to be set.
            return radius != null ? (int) radius.doubleValue() : null;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public void setRadius(Double radius) {
            this.radius = radius;
        }

        public Location getAsLocation() {
            // Only latitude and longitude are copied; the radius is not carried into the Location.
            Location location = new Location("");
            location.setLatitude(Double.parseDouble(lat));
            location.setLongitude(Double.parseDouble(lng));
            return location;
        }

        public JSONObject getAsJsonObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                // Coordinates are written as numbers, not strings, and pointsToList reads them
                // back as text through getString.
                jsonObject.put(LAT, Double.parseDouble(lat));
                jsonObject.put(LNG, Double.parseDouble(lng));
                if(radius!=null) {
                    jsonObject.put(RADIUS, radius);
                }
            } catch (JSONException e) {
                // A JSONException here, which put raises for a non-finite double, is only logged.
                // The object keeps the keys put so far.
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public String toString() {
            return "Point{" +
                    "lat='" + lat + '\'' +
                    ", lng='" + lng + '\'' +
                    '}';
        }
    }

    /**
     *
     *  Отрисовка геозоны на карте
     *
     */

    public void drawPolygonGeozone(){
    }

    // Масштаб карты для геозоны фиксирован
    public int getZoomForGeozone(int minRadiusMeters, int maxRadiusMeters) {
        return (13);
    }

    public void drawPolynomeGeozone(GoogleMap map, String geozonesType) {

    }

    /**
     * Adds a filled, clickable polygon with geodesic edges only when type matches the polygon
     * constant; any other type returns null without touching the map. type, points and color must
     * be non-null. Vertices are added in list order, so the outline follows the stored order of
     * points.
     */
    public Polygon createPolygonGeozone(Context context, GoogleMap map) {

        Polygon polyGeozze = null;

        if (type.equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON)) {

            PolygonOptions polygonOptionsGeozone = new PolygonOptions();
            if (points.size() > 0) {
                for (int i = 0; i < points.size(); i++) {
                    double lat = Double.parseDouble(points.get(i).getLat());
                    double lng = Double.parseDouble(points.get(i).getLng());

                    polygonOptionsGeozone.add(new LatLng(lat, lng));
                }
            }

            // Inserts the constant after the first character of color and parses the result.
            // Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException
            // for anything else, so the combined text must take one of those forms.
            StringBuffer stringBuffer = new StringBuffer(color);
            stringBuffer.insert(1, UIConstantsVariables.VALUE_TRANSPARENT_COLOR);
            int colorGeozone = Color.parseColor(stringBuffer.toString());
            polygonOptionsGeozone.clickable(true);
            polygonOptionsGeozone.strokeWidth(3).geodesic(true)
                    .strokeColor(ContextCompat.getColor(context, R.color.MTSColor))
                    .fillColor(colorGeozone);
            polyGeozze = map.addPolygon(polygonOptionsGeozone);

        }
        return polyGeozze;

    }

    public Circle createCircleGeozone(Context context, GoogleMap map) {

        Circle circleGeozze = null;

        // Only the first point is used: its position is the centre, and its radius in metres is
        // the circle radius. The radius is unboxed, so a first point without a radius throws
        // NullPointerException.
        if (type.equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE)) {

            CircleOptions circleOptionsGeozze = new CircleOptions();
            if (points.size() > 0) {
                double lat = Double.parseDouble(points.get(0).getLat());
                double lng = Double.parseDouble(points.get(0).getLng());

                circleOptionsGeozze.center(new LatLng(lat, lng));
                circleOptionsGeozze.radius(points.get(0).getRadius());
            }

            StringBuffer stringBuffer = new StringBuffer(color);
            stringBuffer.insert(1, UIConstantsVariables.VALUE_TRANSPARENT_COLOR);
            int colorGeozone = Color.parseColor(stringBuffer.toString());
            circleOptionsGeozze.clickable(true);
            circleOptionsGeozze.strokeWidth(3).strokeColor(ContextCompat.getColor(context, R.color.MTSColor))
                    .fillColor(colorGeozone);
            circleGeozze = map.addCircle(circleOptionsGeozze);

        }
        return circleGeozze;


    }

    /**
     *
     * Для установки фокуса камеры
     *
     */

    public LatLng getLatLngLeft() {
        // Returns the left bound used to frame the camera. For a circle it offsets the centre by
        // the radius times √2 with heading 270, so a 100 m radius gives about 141.4 m. For a
        // polygon it keeps the vertex with the smallest longitude. Any other type returns null.
        LatLng geozoneLatLng = null;
        if (type.equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE)) {
            LatLng geozoneLatLngCenter = new LatLng(Double.parseDouble(points.get(0).getLat()),
                    Double.parseDouble(points.get(0).getLng()));
            double computeRadius = points.get(0).getRadius() * Math.sqrt(2);
            geozoneLatLng = SphericalUtil.computeOffset(geozoneLatLngCenter, computeRadius, 270);

        } else if (type.equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON)) {
            geozoneLatLng = new LatLng(Double.parseDouble(points.get(0).getLat()),
                    Double.parseDouble(points.get(0).getLng())); // pick one corner... any will do

            // Index 0 already seeds the result, so the scan starts at 1. The strict comparison
            // keeps the earliest vertex on ties; longitudes 37.5, 37.2, 37.8 return the vertex at
            // 37.2.
            for (int i = 1; i < points.size(); i++) {
                LatLng tmpLatLng = new LatLng(Double.parseDouble(points.get(i).getLat()),
                        Double.parseDouble(points.get(i).getLng()));
                if (geozoneLatLng.longitude > tmpLatLng.longitude) {
                    geozoneLatLng = tmpLatLng;
                }
            }
        }

        return geozoneLatLng;
    }

    /**
     * Mirror of getLatLngLeft: heading 90 for a circle, and the vertex with the largest longitude
     * for a polygon.
     */
    public LatLng getLatLngRight() {
        LatLng geozoneLatLng = null;
        if (type.equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE)) {
            LatLng geozoneLatLngCenter = new LatLng(Double.parseDouble(points.get(0).getLat()),
                    Double.parseDouble(points.get(0).getLng()));
            double computeRadius = points.get(0).getRadius() * Math.sqrt(2);
            geozoneLatLng = SphericalUtil.computeOffset(geozoneLatLngCenter, computeRadius, 90);

        } else if (type.equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON)) {
            geozoneLatLng = new LatLng(Double.parseDouble(points.get(0).getLat()),
                    Double.parseDouble(points.get(0).getLng())); // pick one corner... any will do

            for (int i = 1; i < points.size(); i++) {
                LatLng tmpLatLng = new LatLng(Double.parseDouble(points.get(i).getLat()),
                        Double.parseDouble(points.get(i).getLng()));
                if (geozoneLatLng.longitude < tmpLatLng.longitude) {
                    geozoneLatLng = tmpLatLng;
                }
            }
        }
        return geozoneLatLng;
    }

    /**
     * Heading 0 for a circle; for a polygon, the vertex with the largest latitude, keeping the
     * earliest on ties.
     */
    public LatLng getLatLngUp() {
        LatLng geozoneLatLng = null;
        if (type.equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE)) {
            LatLng geozoneLatLngCenter = new LatLng(Double.parseDouble(points.get(0).getLat()),
                    Double.parseDouble(points.get(0).getLng()));
            double computeRadius = points.get(0).getRadius() * Math.sqrt(2);
            geozoneLatLng = SphericalUtil.computeOffset(geozoneLatLngCenter, computeRadius, 0);

        } else if (type.equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON)) {
            geozoneLatLng = new LatLng(Double.parseDouble(points.get(0).getLat()),
                    Double.parseDouble(points.get(0).getLng())); // pick one corner... any will do

            for (int i = 1; i < points.size(); i++) {
                LatLng tmpLatLng = new LatLng(Double.parseDouble(points.get(i).getLat()),
                        Double.parseDouble(points.get(i).getLng()));
                if (geozoneLatLng.latitude < tmpLatLng.latitude) {
                    geozoneLatLng = tmpLatLng;
                }
            }
        }
        return geozoneLatLng;
    }

    /**
     * Heading 180 for a circle; for a polygon, the vertex with the smallest latitude, keeping the
     * earliest on ties.
     */
    public LatLng getLatLngDown() {
        LatLng geozoneLatLng = null;
        if (type.equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE)) {
            LatLng geozoneLatLngCenter = new LatLng(Double.parseDouble(points.get(0).getLat()),
                    Double.parseDouble(points.get(0).getLng()));
            double computeRadius = points.get(0).getRadius() * Math.sqrt(2);
            geozoneLatLng = SphericalUtil.computeOffset(geozoneLatLngCenter, computeRadius, 180);

        } else if (type.equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON)) {
            geozoneLatLng = new LatLng(Double.parseDouble(points.get(0).getLat()),
                    Double.parseDouble(points.get(0).getLng())); // pick one corner... any will do

            for (int i = 1; i < points.size(); i++) {
                LatLng tmpLatLng = new LatLng(Double.parseDouble(points.get(i).getLat()),
                        Double.parseDouble(points.get(i).getLng()));
                if (geozoneLatLng.latitude > tmpLatLng.latitude) {
                    geozoneLatLng = tmpLatLng;
                }
            }
        }
        return geozoneLatLng;
    }


    /**
     * A circle returns its centre. A polygon returns the centre of its latitude/longitude bounding
     * box taken from the four edge getters, so latitudes from 55.0 to 56.0 give 55.5. Other types
     * return null.
     */
    public LatLng getMiddleGeozoneOnMap() {
        double geozonesMiddleLatitude = 0.0;
        double geozonesMiddleLongitude = 0.0;

        LatLng geozoneLatLng = null;

        if (type.equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE)) {
            geozoneLatLng = new LatLng(Double.parseDouble(points.get(0).getLat()),
                    Double.parseDouble(points.get(0).getLng()));

        } else if (type.equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON)) {
            // expand and combine LatLong
            geozonesMiddleLatitude = getLatLngDown().latitude +
                    (getLatLngUp().latitude - getLatLngDown().latitude) / 2;
            // Each getter call rescans all points, and the down and left getters run twice.
            // Latitude and longitude are derived independently, so the middle generally is not one
            // of the vertices.
            geozonesMiddleLongitude = getLatLngLeft().longitude +
                    (getLatLngRight().longitude - getLatLngLeft().longitude) / 2;

            geozoneLatLng = new LatLng(geozonesMiddleLatitude, geozonesMiddleLongitude);
        }

        return geozoneLatLng;

    }

    /**
     * Учтановить геозоны в ArrayList
     *
     */
    public static ArrayList<Geozone> setArrayListGeozones(Cursor tempCursor){
        // Reads rows from the cursor's current position onward with moveToNext, so it expects a
        // cursor positioned before the first row. The cursor is neither rewound nor closed here.
        // Returns null for a null or empty cursor.
        ArrayList<Geozone> arrayListGeozones = null;

        if (tempCursor != null && tempCursor.getCount() > 0) {
            arrayListGeozones = new ArrayList<>(tempCursor.getCount());
            while (tempCursor.moveToNext()) {
                arrayListGeozones.add(new Geozone(tempCursor));
            }
        }
        return arrayListGeozones;
    }

    /**
     *  Редактирование геозоны:
     *  Выделение геозоны маркерами
     *
     */
    public Geozone readyGeozonePolygoneToEdit(Context context, GoogleMap map) {
        // Returns this object itself, not a copy.
        Geozone geozone = this;

        // Removes the previous edit polygon and markers from the map through the shared static
        // fields. The marker list keeps its entries, and the markers created below are appended
        // after them.
        if (UIConstantsVariables.polygonGeozoneEdit != null) {
            UIConstantsVariables.polygonGeozoneEdit.remove();
        }
        if (UIConstantsVariables.markersGeozonesEdit != null &&
                UIConstantsVariables.markersGeozonesEdit.size() > 0) {
            for (int i = 0; i < UIConstantsVariables.markersGeozonesEdit.size(); i++) {
                UIConstantsVariables.markersGeozonesEdit.get(i).remove();
            }
        }

        PolygonOptions polyGeozze = new PolygonOptions();

        StringBuffer stringBuffer = new StringBuffer(color);
        stringBuffer.insert(1, UIConstantsVariables.VALUE_TRANSPARENT_COLOR);
        int colorGeozone = Color.parseColor(stringBuffer.toString());

        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                LatLng position = new LatLng(Double.parseDouble(points.get(i).getLat()),
                        Double.parseDouble(points.get(i).getLng()));

                Marker marker = map.addMarker(new MarkerOptions()
                        .position(position)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
                // The tag is the vertex index in points, not the marker's index in the shared
                // list, which may hold older entries.
                marker.setTag(i);
                // The shared list must be non-null here; the null check above guards only the
                // removal loop.
                UIConstantsVariables.markersGeozonesEdit.add(marker);
                marker.setDraggable(true);
                polyGeozze.add(position);

            }
            polyGeozze.clickable(true);
            polyGeozze.strokeWidth(1).strokeColor(ContextCompat.getColor(context, R.color.MTSColor))
                    .fillColor(colorGeozone);

            // Set only when points is non-empty. With no points, the static field keeps referring
            // to the polygon removed above.
            UIConstantsVariables.polygonGeozoneEdit = map.addPolygon(polyGeozze);
        }
        return geozone;
    }

    /**
     * Differs from readyGeozonePolygoneToEdit only in how earlier markers are treated. The
     * previous polygon is still removed, and new markers are appended after the hidden ones in the
     * shared list.
     */
    public Geozone readyGeozonePolygoneToEditTemp(Context context, GoogleMap map) {
        Geozone geozone = this;

        if (UIConstantsVariables.polygonGeozoneEdit != null) {
            UIConstantsVariables.polygonGeozoneEdit.remove();
        }
        if (UIConstantsVariables.markersGeozonesEdit != null &&
                UIConstantsVariables.markersGeozonesEdit.size() > 0) {
            for (int i = 0; i < UIConstantsVariables.markersGeozonesEdit.size(); i++) {
                // Старые маркеры только скрываются, а не удаляются
                UIConstantsVariables.markersGeozonesEdit.get(i).setVisible(false);
            }
        }

        PolygonOptions polyGeozze = new PolygonOptions();

        StringBuffer stringBuffer = new StringBuffer(color);
        stringBuffer.insert(1, UIConstantsVariables.VALUE_TRANSPARENT_COLOR);
        int colorGeozone = Color.parseColor(stringBuffer.toString());

        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                LatLng position = new LatLng(Double.parseDouble(points.get(i).getLat()),
                        Double.parseDouble(points.get(i).getLng()));

                Marker marker = map.addMarker(new MarkerOptions()
                        .position(position)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
                marker.setTag(i);
                UIConstantsVariables.markersGeozonesEdit.add(marker);
                marker.setDraggable(true);
                polyGeozze.add(position);

            }
            polyGeozze.clickable(true);
            polyGeozze.strokeWidth(1).strokeColor(ContextCompat.getColor(context, R.color.MTSColor))
                    .fillColor(colorGeozone);

            UIConstantsVariables.polygonGeozoneEdit = map.addPolygon(polyGeozze);
        }
        return geozone;

    }

    /**
     * Перебор расстояний от точек геозоны до нового маркера - O(n)
     *
     * @param newMarker - new marker, который только что добавили
     */
    public void addNewMarker(Marker newMarker) {

        // Needs at least one point. Compares the new marker's position with every vertex through
        // UiUtil.getDistance and keeps the nearest; the strict comparison keeps the first vertex
        // on ties.
        Point closestPoint = this.points.get(0);
        double closestDistance = UiUtil.getDistance(this.points.get(0), new Point(newMarker.getPosition().latitude, newMarker.getPosition().longitude));
        Point newPoint = new Point(newMarker.getPosition().latitude, newMarker.getPosition().longitude);

        // Index 0 is compared again, which cannot change the result because its distance already
        // equals the starting value.
        for (int i = 0; i < this.points.size(); i++) {
            double currectDistance = UiUtil.getDistance(this.points.get(i), newPoint);
            if (currectDistance < closestDistance) {
                closestDistance = currectDistance;
                closestPoint = this.points.get(i);
            }
        }
    }

    /**
     * Draws nothing with fewer than two markers. Otherwise it removes the previous polyline and
     * replaces the options, so the new line holds exactly the current marker positions in list
     * order instead of adding to old vertices.
     */
    public void drawPolyline(Context context, List<Marker> tempMarkerList, GoogleMap map) {

        if (tempMarkerList.size() > 1) {
            if (polyLineDrawing != null) {
                polyLineDrawing.remove();
                polylineOptionsDrawingGeozone = new PolylineOptions();
            }
            // Needed after Java deserialization, which leaves this transient field null when no
            // polyline has been drawn yet.
            if (polylineOptionsDrawingGeozone == null) {
                polylineOptionsDrawingGeozone = new PolylineOptions();
            }

            for (int i = 0; i < tempMarkerList.size(); i++) {
                double tempLat = Double.valueOf(tempMarkerList.get(i).getPosition().latitude);
                double tempLng = Double.valueOf(tempMarkerList.get(i).getPosition().longitude);

                polylineOptionsDrawingGeozone.add(new LatLng(tempLat, tempLng));

            }
            polylineOptionsDrawingGeozone.color(ContextCompat.getColor(context, R.color.MTSColor));

            polyLineDrawing = map.addPolyline(polylineOptionsDrawingGeozone);

        }
    }

    /**
     *  Редактирование геозоны:
     *  Выделение геозоны маркерами
     *
     */
    public Geozone readyGeozoneCircleToEdit(Context context, GoogleMap map) {
        // Unlike the polygon version, this checks neither type nor the size of points, so the
        // first point must exist and carry a radius. The single centre marker uses a different
        // icon and, unlike the polygon markers, is neither made draggable nor tagged.
        Geozone geozone = this;

        if (UIConstantsVariables.circleGeozoneEdit != null) {
            UIConstantsVariables.circleGeozoneEdit.remove();
        }
        if (UIConstantsVariables.markersGeozonesEdit != null &&
                UIConstantsVariables.markersGeozonesEdit.size() > 0) {
            for (int i = 0; i < UIConstantsVariables.markersGeozonesEdit.size(); i++) {
                UIConstantsVariables.markersGeozonesEdit.get(i).remove();
            }
        }

        CircleOptions circleOptions = new CircleOptions();

        LatLng position = new LatLng(Double.parseDouble(points.get(0).getLat()),
                Double.parseDouble(points.get(0).getLng()));

        Marker marker = map.addMarker(new MarkerOptions()
                .position(position)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.geozone_circle_center_flag)));

        // Appended to the shared list like the polygon markers, so the next edit call removes it
        // as well.
        UIConstantsVariables.markersGeozonesEdit.add(marker);

        StringBuffer stringBuffer = new StringBuffer(color);
        stringBuffer.insert(1, UIConstantsVariables.VALUE_TRANSPARENT_COLOR);
        int colorGeozone = Color.parseColor(stringBuffer.toString());

        circleOptions.center(new LatLng(Double.parseDouble(points.get(0).getLat()),
                Double.parseDouble(points.get(0).getLng())));
        circleOptions.radius(points.get(0).getRadius());

        circleOptions.clickable(true);
        circleOptions.strokeWidth(1).strokeColor(ContextCompat.getColor(context, R.color.MTSColor))
                .fillColor(colorGeozone);

        UIConstantsVariables.circleGeozoneEdit = map.addCircle(circleOptions);

        return geozone;
    }

    @Override
    public Geozone clone() {
        // super.clone makes a shallow copy. The clone shares the points list, its Point objects
        // and the transient polyline fields with the original, so changing points through either
        // object affects both.
        try {
            return (Geozone) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(); // this should never happen since we are cloneable
        }
    }


}
