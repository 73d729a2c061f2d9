/*
 * Holds a distance and arrival-time result toward one point: the point's coordinates and address,
 * plus a list of per-object entries. Each entry gives an object's position, address, distance in
 * meters and two estimated travel times in seconds, one of them with traffic.
 * ArriveToPointsVehiclesJsonAdapter fills these objects by hand rather than by reflection, so the
 * field names here need not match the JSON keys. ArrivalTime is Comparable by distance, so sorting
 * the list from getArrivalTimes() orders the entries from shortest to longest distance.
 */
package ru.pelrano.NikaMonitoring.model.models;

import java.util.ArrayList;

public class ArriveToPointsVehicles {

    private PointLatLng pointLatLng;
    private String pointAddress;
    /**
     * Starts empty so the adapter can append through getArrivalTimes() without setting a list
     * first.
     */
    private ArrayList<ArrivalTime> arrivalTime = new ArrayList<>();

    public ArriveToPointsVehicles() {
    }

    public PointLatLng getPointLatLng() {
        return pointLatLng;
    }

    public String getPointAddress() {
        return pointAddress;
    }
    /**
     * Returns the live list, not a copy. The adapter adds entries through it, and a caller that
     * sorts or changes it changes this object.
     */
    public ArrayList<ArrivalTime> getArrivalTimes() {
        return arrivalTime;
    }

    public void setPointLatLng(PointLatLng pointLatLng) {
        this.pointLatLng = pointLatLng;
    }

    public void setPointAddress(String pointAddress) {
        this.pointAddress = pointAddress;
    }

    /**
     * Replaces the list outright, so entries added earlier through getArrivalTimes() stay only in
     * the old list.
     */
    public void setArrivalTimes (ArrayList<ArrivalTime> list) {
        this.arrivalTime = list;
    }

    @Override
    public String toString() {
        return "ArriveToPointsVehicles{" +
                "pointLatLng=" + pointLatLng +
                ", pointAddress='" + pointAddress + '\'' +
                ", arrivalTime=" + arrivalTime +
                '}';
    }

    /**
     * Coordinates are boxed Doubles, so an unset lat or lng stays null and toString prints it as
     * null. The adapter leaves a coordinate null when its key is missing.
     */
    public static class PointLatLng {

        private Double lat;
        private Double lng;

        public PointLatLng() {
        }

        public Double getLng() {
            return lng;
        }

        public Double getLat() {
            return lat;
        }

        public void setLat(Double lat) {
            this.lat = lat;
        }

        public void setLng(Double lng) {
            this.lng = lng;
        }
        //latitude - широта
        //longitude - долгота

        public PointLatLng(double lat, double lng) {
            // The double arguments are autoboxed, so this constructor always leaves both
            // coordinates non-null.
            this.lat = lat;
            this.lng = lng;
        }

        @Override
        public String toString() {
            return "PointLatLng{" +
                    "lat=" + lat +
                    ", lng=" + lng +
                    '}';
        }
    }

    /**
     * One object's distance and travel estimates toward the point. The natural order compares
     * distaseInMeters only, so two entries at the same distance compare as 0 even when their ids
     * or times differ. A TreeSet would keep only one of them.
     */
    public static class ArrivalTime implements Comparable<ArrivalTime> {

        private int objectId;
        private PointLatLng pointLatLng;
        private String objectAddress;
        private int distaseInMeters;
        /**
         * Both estimates are in seconds. The adapter fills them from int values, which are widened
         * to long.
         */
        private long estimatedArrivalTimeInSeconds;
        private long estimatedArrivalTimeInSecondsWithTraffic;

        public ArrivalTime() {
        }

        public int getObjectId() {
            return objectId;
        }
        public PointLatLng getPointLatLng() {
            return pointLatLng;
        }
        public String getObjectAddress() {
            return objectAddress;
        }
        public int getDistaseInMeters() {
            return distaseInMeters;
        }
        public long getEstimatedArrivalTimeInSeconds() {
            return estimatedArrivalTimeInSeconds;
        }
        public long getEstimatedArrivalTimeInSecondsWithTraffic() {
            return estimatedArrivalTimeInSecondsWithTraffic;
        }

        public void setObjectId(int objectId) {
            this.objectId = objectId;
        }

        public void setPointLatLng(PointLatLng pointLatLng) {
            this.pointLatLng = pointLatLng;
        }

        public void setObjectAddress(String objectAddress) {
            this.objectAddress = objectAddress;
        }

        public void setDistaseInMeters(int distaseInMeters) {
            this.distaseInMeters = distaseInMeters;
        }

        public void setEstimatedArrivalTimeInSeconds(long estimatedArrivalTimeInSeconds) {
            this.estimatedArrivalTimeInSeconds = estimatedArrivalTimeInSeconds;
        }

        public void setEstimatedArrivalTimeInSecondsWithTraffic(long estimatedArrivalTimeInSecondsWithTraffic) {
            this.estimatedArrivalTimeInSecondsWithTraffic = estimatedArrivalTimeInSecondsWithTraffic;
        }

        @Override
        public String toString() {
            return "ArrivalTime{" +
                    "objectId=" + objectId +
                    ", pointLatLng=" + pointLatLng +
                    ", objectAddress='" + objectAddress + '\'' +
                    ", distaseInMeters=" + distaseInMeters +
                    ", estimatedArrivalTimeInSeconds=" + estimatedArrivalTimeInSeconds +
                    ", estimatedArrivalTimeInSecondsWithTraffic=" + estimatedArrivalTimeInSecondsWithTraffic +
                    '}';
        }

        @Override
        public int compareTo(ArrivalTime arrivalTime) {
            // For example, 500 compared with 1200 returns -1, so after a sort the 500 m entry
            // comes first. Equal distances return 0 and keep no further ordering.
            if (distaseInMeters < arrivalTime.getDistaseInMeters()) {
                return -1;
            } else if (distaseInMeters > arrivalTime.getDistaseInMeters()) {
                return 1;
            } else if (distaseInMeters == arrivalTime.getDistaseInMeters()) {
                return 0;
            }
            return 0;
        }
    }
}
