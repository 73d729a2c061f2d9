/*
 * Geozone model stored in the "geozones" table and sent to the server as JSON. It holds a name,
 * description, color, type and a list of points; the points are kept in a single column as a JSON
 * array string. The Cursor constructor and getValues convert to and from rows. The static get,
 * getGeozonesAsList and getGeozonesAsMap methods query the provider through a ContentResolver and
 * always close the cursor. toJSON builds the outgoing object. Point keeps lat and lng as strings
 * and an optional whole-number radius.
 */
package ru.pelrano.NikaMonitoring.models;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.NikaProvider;
import ru.pelrano.NikaMonitoring.R;

public class Geozone implements Model, BaseColumns {
    public static final String TABLE_NAME = "geozones";

    public static final String TYPE_CORRIDOR = "Corridor";    // Коридор
    public static final String TYPE_CYRCLE = "Circle";        // Окружность
    public static final String TYPE_CYRCLES = "Circles";      // Окружности
    public static final String TYPE_POLYGON = "Polygon";      // Многоугольник
    public static final String TYPE_NONE = "none";            // Создание + отображение несохраненной зоны

    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String COLOR = "color";
    public static final String TYPE = "type";
    public static final String POINTS = "points";
    public static final String EDITABLE = "editable";
    /**
     * This column holds a lower-cased copy of name, written by getValues; for example "Park" is
     * stored as "park".
     */
    public static final String REGISTER_INDEPENDENT_NAME = "register_independent_name";

    public static final String[] PROJECTION = new String[]{_ID, NAME, DESCRIPTION, COLOR, TYPE, POINTS, EDITABLE, REGISTER_INDEPENDENT_NAME};

    public static final String DEFAULT_SORT_ORDER = NAME + " ASC";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.NikaMonitoring.geozone";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.NikaMonitoring.geozone";

    private Integer id;
    private String name;
    private String registerIndependentName;
    private String description;
    private String color;
    private String type;
    private List<Point> points;
    /**
     * Both constructors set this field, but setEditable can store null. isEditable treats null as
     * false.
     */
    private Boolean editable;

    public Geozone() {
        editable = false;
    }

    /**
     * The cursor must be positioned on a row that has every PROJECTION column.
     */
    public Geozone(Cursor cursor) {
        editable = false;

        id = cursor.getInt(cursor.getColumnIndex(_ID));
        name = cursor.getString(cursor.getColumnIndex(NAME));
        // The lower-cased name is read only when name exists; otherwise it stays null.
        if (name != null) {
            registerIndependentName = cursor.getString(cursor.getColumnIndex(REGISTER_INDEPENDENT_NAME));
        }
        description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
        color = cursor.getString(cursor.getColumnIndex(COLOR));
        type = cursor.getString(cursor.getColumnIndex(TYPE));
        // A null points column leaves points null rather than an empty list.
        if (cursor.getString(cursor.getColumnIndex(POINTS)) != null) {
            points = pointsToList(cursor.getString(cursor.getColumnIndex(POINTS)));
        }
        // Stored as an integer: any non-zero value reads as editable, and getValues writes 1 or 0.
        if (cursor.getInt(cursor.getColumnIndex(EDITABLE)) != 0) {
            editable = true;
        }
        else {
            editable = false;
        }
    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(_ID, id);
        values.put(NAME, name);
        if(name != null) {
            values.put(REGISTER_INDEPENDENT_NAME, name.toLowerCase());
        }
        if (description != null) {
            values.put(DESCRIPTION, description);
        }
        if (color != null) {
            values.put(COLOR, color);
        }
        values.put(TYPE, type);
        if (points != null && points.size() > 0) {
            values.put(POINTS, pointsToJSONArray().toString());
        }
        values.put(EDITABLE, (editable) ? 1 : 0);

        return values;
    }

    /**
     * Returns null without querying for an id of zero or below. It also returns null when no row
     * matches the id appended to the URI.
     */
    public static Geozone get(ContentResolver cr, int id) {
        Geozone geozone = null;

        if (id > 0) {
            Uri geozoneUri = ContentUris.withAppendedId(NikaProvider.GEOZONES_CONTENT_ID_URI_BASE, id);
            Cursor cursor = null;

            try {
                cursor = cr.query(geozoneUri, PROJECTION, null, null, null);

                if (cursor.moveToFirst()) {
                    geozone = new Geozone(cursor);
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return geozone;
    }

    /**
     * Returns null, not an empty list, when the cursor is null or has no rows, so callers must
     * check. moveToNext starts from before the first row, so every row is read.
     */
    public static List<Geozone> getGeozonesAsList(ContentResolver cr) {
        List<Geozone> geozones = null;
        Cursor cursor = null;

        try {
            cursor = cr.query(NikaProvider.GEOZONES_CONTENT_URI, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                geozones = new ArrayList<>(cursor.getCount());

                while(cursor.moveToNext()) {
                    Geozone geozone = new Geozone(cursor);
                    geozones.add(geozone);
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return geozones;
    }

    /**
     * Keyed by each zone's id, so a repeated id keeps only the last row. Like the list variant, it
     * returns null when there are no rows.
     */
    public static Map<Integer, Geozone> getGeozonesAsMap(ContentResolver cr) {
        Map<Integer, Geozone> geozones = null;
        Cursor cursor = null;

        try {
            cursor = cr.query(NikaProvider.GEOZONES_CONTENT_URI, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                geozones = new HashMap<>();

                while(cursor.moveToNext()) {
                    Geozone geozone = new Geozone(cursor);
                    geozones.put(geozone.getId(), geozone);
                }
            }
        }
        finally {
            if (cursor != null) {
               cursor.close();
            }
        }

        return geozones;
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
        return editable != null && editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    /**
     * A null or empty name is replaced by the localized "without name" string and stored in the
     * field. Later getValues and toJSON calls therefore carry that string instead.
     */
    public String getDisplayName() {
        if (name == null || name.isEmpty()) {
            name = NikaApplication.getInstance().getString(R.string.without_name);
        }
        return name;
    }

    /**
     * lat and lng are read with getString, so numeric JSON values come back as text. The radius is
     * read as a double and truncated, so 150.7 becomes 150. On a JSONException, bad data yields
     * null, while a bad item yields only the points parsed before it.
     */
    private List<Point> pointsToList(String data) {
        List<Point> points = null;

        try {
            JSONArray arr = new JSONArray(data);

            points = new ArrayList<>(arr.length());

            for(int i=0; i<arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);

                String lat = item.getString(Point.LAT);
                String lng = item.getString(Point.LNG);
                Integer radius = null;

                if (item.has(Point.RADIUS)) {
                    radius = (int) item.getDouble(Point.RADIUS);
                }
                Point point = new Point(lat, lng, radius);
                points.add(point);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return points;
    }

    /**
     * Keeps the order of points. A null points list yields an empty array, and toJSON calls it
     * unconditionally.
     */
    private JSONArray pointsToJSONArray() {
        JSONArray arr = new JSONArray();
        for (int i=0; points != null && i< points.size(); i++) {
            arr.put(points.get(i).getAsJsonObject());
        }
        return arr;
    }

    /**
     * The id is sent under "id" and only when set, so a zone not yet saved goes out without it.
     * The description is omitted when null or empty. org.json's put with a null value removes the
     * key, so a null name, color or type is simply absent. Any JSONException returns null instead
     * of a partial object.
     */
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();

        try {
            if (id != null) {
                obj.put("id", id);
            }
            obj.put(Geozone.NAME, name);
            if (description != null && !description.isEmpty()) {
                obj.put(Geozone.DESCRIPTION, description);
            }
            obj.put(Geozone.COLOR, color);
            obj.put(Geozone.TYPE, type);
            obj.put(Geozone.POINTS, pointsToJSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
            obj = null;
        }

        return obj;
    }

    @Override
    public String toString() {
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

    public static class Point {
        public static final String LAT = "lat";
        public static final String LNG = "lng";
        public static final String RADIUS = "radius";

        private String lat;
        private String lng;
        /**
         * Held as a Double, but the constructors only accept an Integer, so the value is always
         * whole.
         */
        private Double radius;

        public Point() {

        }

        public Point(String lat, String lng) {
            this(lat, lng, null);
        }

        public Point(String lat, String lng, Integer radius) {
            this.lat = lat;
            this.lng = lng;
            if (radius != null) {
                this.radius = (double) radius.intValue();
            }
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        /**
         * Truncates back to an int and returns null when no radius was given.
         */
        public Integer getRadius() {
            Integer integer = null;
            if (radius != null) {
                integer = (int) radius.doubleValue();
            }
            return integer;
        }

        /**
         * The location's provider is an empty string. lat and lng must parse as doubles, or
         * Double.parseDouble throws NumberFormatException.
         */
        public Location getAsLocation() {
            Location loc = new Location("");
            loc.setLatitude(Double.parseDouble(lat));
            loc.setLongitude(Double.parseDouble(lng));
            return loc;
        }

        /**
         * lat and lng are written as JSON numbers, not strings; for example "55.75" becomes 55.75.
         * A non-numeric string throws NumberFormatException, which this catch does not handle.
         */
        public JSONObject getAsJsonObject() {
            JSONObject obj = new JSONObject();

            try {
                obj.put(Point.LAT, Double.parseDouble(lat));
                obj.put(Point.LNG, Double.parseDouble(lng));
                if (radius != null) {
                    obj.put(Point.RADIUS, radius);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            return obj;
        }

        @Override
        public String toString() {
            // The radius is not included in this text.
            return "Point{" +
                    "lat='" + lat + '\'' +
                    ", lng='" + lng + '\'' +
                    '}';
        }
    }
}
