/*
 * Describes one vehicle camera photo: log time, date text, camera and photo numbers, a URL and,
 * optionally, the image bytes. It is filled either from a JSON object or through setters.
 */
package ru.pelrano.NikaMonitoring.model.models;

import com.google.gson.JsonObject;

import java.util.Arrays;

public class PicturePhotoVehicle {

    private int LogTime;
    private String date;
    private int CameraNumber;
    private int PhotoNumber;
    private String Url;
    /**
     * Never filled from JSON; only setBytes stores data here.
     */
    private byte [] bytes;

    public PicturePhotoVehicle() {
    }

    /**
     * Copies only the keys that are present, so a missing key leaves its field at 0 or null; the
     * JSON keys are lower camel case while the fields start with a capital letter.
     */
    public PicturePhotoVehicle(JsonObject jsonObject) {
        if (jsonObject.has("logTime")){
            LogTime =jsonObject.get("logTime").getAsInt();
        }
        if (jsonObject.has("date")){
            date =jsonObject.get("date").getAsString();
        }
        if (jsonObject.has("cameraNumber")){
            CameraNumber =jsonObject.get("cameraNumber").getAsInt();
        }
        if (jsonObject.has("photoNumber")) {
            PhotoNumber = jsonObject.get("photoNumber").getAsInt();
        }
        if (jsonObject.has("url")) {
            Url = jsonObject.get("url").getAsString();
        }
    }

    public int getLogTime() {
        return LogTime;
    }

    public void setLogTime(int logTime) {
        LogTime = logTime;
    }

    /**
     * Reads the date field; this accessor's name differs from both the field and the JSON key.
     */
    public String getDateTime() {
        return date;
    }

    public void setDateTime(String dateTime) {
        this.date = dateTime;
    }

    public int getCameraNumber() {
        return CameraNumber;
    }

    public void setCameraNumber(int cameraNumber) {
        CameraNumber = cameraNumber;
    }

    public int getPhotoNumber() {
        return PhotoNumber;
    }

    public void setPhotoNumber(int photoNumber) {
        PhotoNumber = photoNumber;
    }

    public String getUrlPhoto() {
        return Url;
    }

    public void setUrlPhoto(String urlPhoto) {
        this.Url = urlPhoto;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Prints every byte through Arrays.toString, so the text grows with the image size; null bytes
     * print as null.
     */
    @Override
    public String toString() {
        return "PicturePhotoVehicle{" +
                "LogTime=" + LogTime +
                ", date=" + date +
                ", CameraNumber=" + CameraNumber +
                ", PhotoNumber=" + PhotoNumber +
                ", Url='" + Url + '\'' +
                ", Bytes=" + Arrays.toString(bytes) +
                '}';
    }
}
