/*
 * Wraps one set of vehicle arrival estimates for a point together with the time this object was
 * created. Most queries first sort the arrival list with ArrivalTime.compareTo, then treat index 0
 * as the first vehicle and the later entries as the others, and look a vehicle up by its object
 * id. Lookups by id return 0, false or null when no estimates are set or the id is absent.
 */
package ru.pelrano.NikaMonitoring.model.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class OrderPointVehicleClose {

    private Date orderDate;
    private ArriveToPointsVehicles arriveToPointsVehicles;

    public OrderPointVehicleClose() {
        // Set once to the creation time; no setter changes it.
        orderDate = new Date();
    }

    public Date getOrderDate() {
        return orderDate;
    }


    public ArriveToPointsVehicles getArriveToPointsVehicles() {
        return arriveToPointsVehicles;
    }

    public void setArriveToPointsVehicles(ArriveToPointsVehicles arriveToPointsVehicles) {
        this.arriveToPointsVehicles = arriveToPointsVehicles;
    }

    /**
     * Unlike getArrayArrivalTime this has no null check, so arriveToPointsVehicles must be set
     * first; ids come out in the sorted order.
     */
    public ArrayList<Integer> getArrayIdentificatorVehicleID() {
        ArrayList<Integer> arrayVehicleId=new ArrayList<>();
        Collections.sort(arriveToPointsVehicles.getArrivalTimes(), new Comparator<ArriveToPointsVehicles.ArrivalTime>() {
            @Override
            public int compare(ArriveToPointsVehicles.ArrivalTime o1, ArriveToPointsVehicles.ArrivalTime o2) {
                return o1.compareTo(o2);
            }
        });
        for (int i=0; i<arriveToPointsVehicles.getArrivalTimes().size(); i++){
            arrayVehicleId.add(arriveToPointsVehicles.getArrivalTimes().get(i).getObjectId());
        }
        return arrayVehicleId;
    }

    /**
     * Returns null when no estimates are set; otherwise sorts the list from getArrivalTimes and
     * returns that same list object.
     */
    public ArrayList<ArriveToPointsVehicles.ArrivalTime> getArrayArrivalTime() {
        ArrayList<ArriveToPointsVehicles.ArrivalTime> arrayArrivalTime=null;
        if (arriveToPointsVehicles!=null){
            arrayArrivalTime = arriveToPointsVehicles.getArrivalTimes();
            Collections.sort(arrayArrivalTime, new Comparator<ArriveToPointsVehicles.ArrivalTime>() {
                @Override
                public int compare(ArriveToPointsVehicles.ArrivalTime o1, ArriveToPointsVehicles.ArrivalTime o2) {
                    return o1.compareTo(o2);
                }
            });
        }
        return arrayArrivalTime;
    }

    //Если да-то вариант ЭТО ПЕРВЫЙ
    public boolean isFirstVehicleArriveToPoint(int identificatorID) {
        // True only when the id matches the entry at index 0 after sorting.
        boolean result=false;
        ArrayList<ArriveToPointsVehicles.ArrivalTime> arrayArriveVehicle=getArrayArrivalTime();
        if (arrayArriveVehicle !=null && arrayArriveVehicle.size()>0) {
            if (arrayArriveVehicle.get(0).getObjectId() ==identificatorID){
                result =true;
            }
        }
        return result;
    }

    /**
     * Checks indexes from 1 onward, so the first vehicle's own id gives false here.
     */
    public boolean isOthersVehicleArriveToPoint(int identificatorID) {
        boolean result=false;
        ArrayList<ArriveToPointsVehicles.ArrivalTime> arrayArriveVehicle=getArrayArrivalTime();
        if (arrayArriveVehicle!=null && arrayArriveVehicle.size()>0){
            for (int i=1; i<arrayArriveVehicle.size(); i++){
                if (identificatorID ==arrayArriveVehicle.get(i).getObjectId()){
                    result=true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Maps the plain estimate in seconds to a colour class: up to 600 gives 2, 601 to 1200 gives
     * 3, 1201 to 1800 gives 4, and above 1800 gives 5, so 900 seconds gives 3. It scans the list
     * in its current order without sorting and stops at the first matching id; 0 means no data or
     * no match.
     */
    public int checkTimeArrivalAndMarkVehicleTypeForColor(int vehicleIdentificator) {
        int result=0;
        if (arriveToPointsVehicles!=null){
            for (int i=0; i<arriveToPointsVehicles.getArrivalTimes().size(); i++){
                if (vehicleIdentificator == arriveToPointsVehicles.getArrivalTimes().get(i).getObjectId()) {
                    if (arriveToPointsVehicles.getArrivalTimes().get(i).getEstimatedArrivalTimeInSeconds()<=600){
                        result = 2;
                    } else if (arriveToPointsVehicles.getArrivalTimes().get(i).getEstimatedArrivalTimeInSeconds()<=1200  && arriveToPointsVehicles.getArrivalTimes().get(i).getEstimatedArrivalTimeInSeconds()>600){
                        result=3;
                    } else if (arriveToPointsVehicles.getArrivalTimes().get(i).getEstimatedArrivalTimeInSeconds()<=1800  && arriveToPointsVehicles.getArrivalTimes().get(i).getEstimatedArrivalTimeInSeconds()>1200){
                        result=4;
                    } else if (arriveToPointsVehicles.getArrivalTimes().get(i).getEstimatedArrivalTimeInSeconds()>1800){
                        result=5;
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the traffic-adjusted estimate of the first entry with this id, without sorting; 0
     * comes back both for a missing vehicle and for a zero estimate.
     */
    public long getTimeForEstimateWithTraffic(int vehicleIdentificator) {
        long result=0;
        if (arriveToPointsVehicles!=null){

            for (int i=0; i<arriveToPointsVehicles.getArrivalTimes().size(); i++){
                if (vehicleIdentificator == arriveToPointsVehicles.getArrivalTimes().get(i).getObjectId()){
                    result=arriveToPointsVehicles.getArrivalTimes().get(i).getEstimatedArrivalTimeInSecondsWithTraffic();
                    break;
                }
            }

        }
        return result;
    }
    public ArriveToPointsVehicles.ArrivalTime getFirstVehicleArriveToPoint(){
        ArrayList<ArriveToPointsVehicles.ArrivalTime> arrayArriveVehicle=getArrayArrivalTime();
        if (arrayArriveVehicle!=null && arrayArriveVehicle.size()>0){
            return arrayArriveVehicle.get(0);
        } else {
            return null;
        }

    }
    /**
     * Skips index 0, so asking for the first vehicle's id returns null;
     * getFirstVehicleArriveToPoint covers that entry.
     */
    public ArriveToPointsVehicles.ArrivalTime getOthersVehicleArriveToPoint(int identificatorID){
        ArrayList<ArriveToPointsVehicles.ArrivalTime> arrayArriveVehicle=getArrayArrivalTime();
        if (arrayArriveVehicle!=null && arrayArriveVehicle.size()>0){
            for (int i=1; i<arrayArriveVehicle.size();i++){
                if (identificatorID ==arrayArriveVehicle.get(i).getObjectId()){
                    return  arrayArriveVehicle.get(i);
                }
            }
        }
        return null;
    }
}
