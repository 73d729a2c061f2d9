/*
 * Collects phone status for display or reporting. Battery figures arrive by broadcast, while
 * telephony, SIM, Wi-Fi, GPS and cell-tower data are read from system services on demand. A static
 * BroadcastReceiver turns each battery intent into readable strings and pushes them into the
 * shared AcumulatorBattery object, which getDataBattery later reads. One StatusPhone is kept
 * through getInstanceStatusPhone; its constructor captures the Wi-Fi and telephony services and,
 * when location permission is granted, the location service and the current cell location. Query
 * methods convert system integer codes to text and return single strings or ordered lists whose
 * positions callers depend on. Some values are cached in fields, so results depend on which
 * methods ran earlier.
 */
package ru.pelrano.NikaMonitoring.controller.servicephone;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;

public class StatusPhone {

    /**
     * Static so the static receiver can write to it; it is assigned only in onReceive, so it stays
     * null until the first battery broadcast arrives.
     */
    private static AcumulatorBattery acumulatorBattery;

    /**
     * Lazily created single instance; once it exists, the context passed to later
     * getInstanceStatusPhone calls is ignored.
     */
    private static StatusPhone instanceStatusPhone;

    // Receives battery state broadcasts and stores them in AcumulatorBattery
    public static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to -1 (false for present), which falls through to the
            // default labels in the switches below.
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            int status = intent.getIntExtra("status", -1);
            int health = intent.getIntExtra("health", -1);
            int plugged = intent.getIntExtra("plugged", -1);
            String technology = intent.getStringExtra("technology");
            intent.getIntExtra("icon-small", -1);
            // Voltage is read as an int and widened to float without any scaling.
            float voltage = intent.getIntExtra("voltage", -1);
            boolean present = intent.getBooleanExtra("present", false);
            // Temperature arrives in tenths of a degree Celsius, so 315 becomes 31.5F; a missing
            // extra gives -0.1F.
            float temperature = intent.getIntExtra("temperature", -1) / 10.0F;

            String healthString;
            // Maps the BatteryManager health code to a label; unknown or missing codes get "Not
            // defined".
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    healthString = "Unknown";
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    healthString = "Good";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    healthString = "Over heating";
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    healthString = "Dead";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    healthString = "Over voltage";
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    healthString = "Unspecified failure";
                    break;
                default:
                    healthString = "Not defined";
                    break;
            }

            String statusString;
            switch (status) {
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    statusString = "Unknown";
                    break;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    statusString = "Charging";
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    statusString = "Discharging";
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    statusString = "Not charging";
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    statusString = "Full";
                    break;
                default:
                    statusString = "Not reported";
                    break;
            }

            String pluggedString;
            // Only AC and USB have labels; 0 for running on battery, or any other source code,
            // reports "Not Report".
            switch (plugged) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    pluggedString = "On AC";
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    pluggedString = "On USB";
                    break;
                default:
                    pluggedString = "Not Report";
                    break;
            }

            // Integer percent, truncated: level 45 of scale 100 gives 45, and level 2 of scale 3
            // gives 200 / 3 = 66. Multiplying before dividing keeps the precision that dividing
            // first would lose.
            int chargedPct = level * 100 / scale;

            // Each broadcast overwrites every field of the shared battery object with the latest
            // intent's values.
            acumulatorBattery = AcumulatorBattery.getAcumulatorBattery();
            acumulatorBattery.setShealth(healthString);
            acumulatorBattery.setsStatus(statusString);
            acumulatorBattery.setChargedPct(chargedPct);
            acumulatorBattery.setSplugged(pluggedString);
            acumulatorBattery.setVoltage(voltage);
            acumulatorBattery.setTechnology(technology);
            acumulatorBattery.setTemperature(temperature);
            acumulatorBattery.setPresentBattery(present);
        }
    };

    public static StatusPhone getInstanceStatusPhone(Context context){

        if(instanceStatusPhone == null){
            return instanceStatusPhone = new StatusPhone(context);
        }else return instanceStatusPhone;
    }


        // Constructor
    public StatusPhone(Context context) {
        // Kept for the service lookups below and for the permission check in getStatusLocation.
        telContext = context;

        wifiManager = (WifiManager) telContext.getSystemService(Context.WIFI_SERVICE);
        telephonyManager = (TelephonyManager) telContext.getSystemService(Context.TELEPHONY_SERVICE);
        // SIM state is sampled once here; getStatusSim reports this snapshot, while
        // getInsatlledSimCard queries the live state.
        simState = telephonyManager.getSimState();

        // When either location permission is missing, this branch is empty and gsmCellLocation,
        // cdmaCellLocation and locationManager stay null. The cell methods then catch the
        // resulting exceptions, and getStatusGPSboolean checks for null.
        if ((ActivityCompat.checkSelfPermission(NikaApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(NikaApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
        }else {
            CellLocation cellLocation = telephonyManager.getCellLocation();
            if (cellLocation != null) {
                // GsmCellLocation and CdmaCellLocation are separate classes, so at most one cast
                // succeeds; the other field stays null and its getters below throw, which the
                // catch blocks absorb.
                if (cellLocation instanceof GsmCellLocation){
                    gsmCellLocation = (GsmCellLocation) cellLocation;
                }
                if (cellLocation instanceof CdmaCellLocation){
                    cdmaCellLocation = (CdmaCellLocation) cellLocation;
                }
            }

            locationManager  = (LocationManager) telContext.getSystemService(Context.LOCATION_SERVICE);
        }



    }


        // --- TelephonyManager --- //

    Context telContext;
    /**
     * Fetched in the constructor and used by both Wi-Fi status methods.
     */
    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    private LocationManager locationManager;

    /**
     * Holds the last text built by getStatusPhone; each call overwrites it.
     */
    String result = "";


    /**
     * Set only in the constructor and never refreshed, so cell reports describe the cell seen at
     * construction.
     */
    private GsmCellLocation gsmCellLocation;

    private CdmaCellLocation cdmaCellLocation;

    /**
     * Builds a multi-line report of the current cell. Values are first copied into the gcmCell*
     * fields, so a getter that throws leaves its field, and every later field in the same try
     * block, with its earlier value, which is empty on first use.
     */
    public String gsmBaseStation () {
        try {
            gcmCellCid = gsmCellLocation.getCid() + "";
            gcmCellLac = gsmCellLocation.getLac() + "";
        } catch (Exception e){

        }

        // The PSC read and the CDMA reads share one try block, so the first exception skips
        // everything after it in the block.
        try {

            gcmCellPsc = gsmCellLocation.getPsc() + "";
            gcmCellBaseStationId = cdmaCellLocation.getBaseStationId()+ "";

            gcmCellNetworkId = cdmaCellLocation.getNetworkId() + "";
            gcmCellSystemId = cdmaCellLocation.getSystemId() + "";

            gcmCellBaseStationLatitude = cdmaCellLocation.getBaseStationLatitude() + "";
            gcmCellBaseStationLongitude = cdmaCellLocation.getBaseStationLongitude() + "";


        } catch (Exception e){

        }

        // Each labelled value is followed by a newline, including the last one.
        StringBuffer sb = new StringBuffer();
        sb.append("Идентификатор базовой станции CID: " + gcmCellCid);
        sb.append("\n");
        sb.append("Location Area Code: " + gcmCellLac);
        sb.append("\n");

        sb.append(" Возвращает PSC (Primary Scrambling Code). " +
                "Код базовой станции сетей UMTS: " + gcmCellPsc);
        sb.append("\n");

        sb.append(" Идентификатор базовой станции: " + gcmCellBaseStationId);
        sb.append("\n");

        sb.append(" Идентифкатор сети CDMA: " + gcmCellNetworkId);
        sb.append("\n");

        sb.append( " Cистемный идентификатор сети CDMA: " + gcmCellSystemId);
        sb.append("\n");

        sb.append(" Широта базовой станции: " + gcmCellBaseStationLatitude);
        sb.append("\n");

        sb.append(" Долгота базовой станции: " + gcmCellBaseStationLongitude);
        sb.append("\n");

        return sb.toString();
    }


    /**
     * Returns the cell values as a list whose length depends on which reads succeed. With only a
     * GSM location, CID, LAC and PSC are added, then getBaseStationId throws and the catch appends
     * six blanks, giving nine entries. With no cell location, both blocks fail before adding
     * anything and the result is six blanks.
     */
    public ArrayList<String> gsmBaseStationArray() {

        ArrayList<String> sa = new ArrayList<>();

        try {
            gcmCellCid = gsmCellLocation.getCid() + "";
            sa.add(gcmCellCid);
            gcmCellLac = gsmCellLocation.getLac() + "";
            sa.add(gcmCellLac);

        } catch (Exception e){

        }


        try {
            gcmCellPsc = gsmCellLocation.getPsc() + "";
            sa.add(gcmCellPsc);
            gcmCellBaseStationId = cdmaCellLocation.getBaseStationId()+ "";
            sa.add(gcmCellBaseStationId);

            gcmCellNetworkId = cdmaCellLocation.getNetworkId() + "";
            sa.add(gcmCellNetworkId);
            gcmCellSystemId = cdmaCellLocation.getSystemId() + "";
            sa.add(gcmCellSystemId);

            gcmCellBaseStationLatitude = cdmaCellLocation.getBaseStationLatitude() + "";
            sa.add(gcmCellBaseStationLatitude);
            gcmCellBaseStationLongitude = cdmaCellLocation.getBaseStationLongitude() + "";
            sa.add(gcmCellBaseStationLongitude);

        } catch (Exception e){
            // Six blanks are added whatever the block managed to add before failing, so only the
            // leading positions have a fixed meaning.
            sa.add("");
            sa.add("");

            sa.add("");
            sa.add("");

            sa.add("");
            sa.add("");
        }

        return sa;
    }


    /**
     * Public and refreshed by gsmBaseStation or gsmBaseStationArray; it stays an empty string
     * until one of their reads succeeds.
     */
    public String gcmCellCid = "";

    public String gcmCellLac = "";

    private String gcmCellPsc = "";

    private String gcmCellBaseStationId = "";

    private String gcmCellNetworkId = "";

    private String gcmCellSystemId = "";

    private String gcmCellBaseStationLatitude = "";

    private String gcmCellBaseStationLongitude = "";


    private String evdoDmb = ""; //getEvdoDbm ()   Полученный сигнал EVDO

    private String cdmaEcio = "";  //getCdmaEcio()  Возвращает отношение сигнал/шум для CDMA

    private String evdoEcio = ""; //  getEvdoEcio()  Возвращает отношение сигнал/шум для EVDO

    private String evdoSnr = ""; //   getEvdoSnr()  Возвращает качество EVDO


    /**
     * Written by phoneListener on each signal-strength callback, and empty until the first
     * callback after getLevelDataSignal registers the listener.
     */
    public String levelSignal = "";

    public String levelCdmaDbm = "";

    /**
     * Each reading is stored as text via + "", so an unavailable value shows as whatever integer
     * the platform reports rather than an empty string.
     */
    private final PhoneStateListener phoneListener = new PhoneStateListener(){
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength){

            levelSignal = signalStrength.getGsmSignalStrength() + "";

            levelCdmaDbm = signalStrength.getCdmaDbm() + "";

            evdoDmb = signalStrength.getEvdoDbm() + "";

            cdmaEcio = signalStrength.getCdmaEcio() + "";

            evdoEcio = signalStrength.getEvdoEcio() + "";

            evdoSnr = signalStrength.getEvdoSnr() + "";

        }
    };


    /**
     * Returns, in order, SIM country ISO, SIM operator code, network operator name, serial number
     * and subscriber id. The last two are not read here; they hold whatever getDataSim02 stored
     * last, or empty strings if it has not run.
     */
    public ArrayList<String> getDataSim() {
        ArrayList<String> list = new ArrayList<String>();

        simCountryIso = telephonyManager.getSimCountryIso();
        simOperator = telephonyManager.getSimOperator();
        simOperatorName = telephonyManager.getNetworkOperatorName();

        ActivityCompat.checkSelfPermission(NikaApplication.getInstance(), Manifest.permission.READ_PHONE_STATE);


        list.add(simCountryIso);
        list.add( simOperator);
        list.add( simOperatorName);
        list.add( simSerialNumber);
        list.add( simSubscriberId);

        return list;
    }

    /**
     * List order is call state, network type, data activity, data state and phone type as labels,
     * then network country ISO, numeric operator and operator name as returned by
     * TelephonyManager.
     */
    public ArrayList<String> getStatusPhoneArray() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(this.convertCallStateToString(telephonyManager.getCallState()));
        list.add(this.convertNetworkTypeToString(telephonyManager.getNetworkType()));
        list.add(this.convertDataActivityToString(telephonyManager.getDataActivity()));
        list.add(this.convertDataStateToString(telephonyManager.getDataState()));
        list.add(this.convertPhoneTypeToString(telephonyManager.getPhoneType()));

        ActivityCompat.checkSelfPermission(NikaApplication.getInstance(), Manifest.permission.READ_PHONE_STATE);
        list.add(telephonyManager.getNetworkCountryIso());
        list.add(telephonyManager.getNetworkOperator());
        list.add(telephonyManager.getNetworkOperatorName());

        return  list;
    }

    /**
     * Covers the same values as getStatusPhoneArray plus software version, line number and device
     * id, one labelled item per line, and stores the text in result before returning it.
     */
    public String getStatusPhone() {
        ActivityCompat.checkSelfPermission(NikaApplication.getInstance(), Manifest.permission.READ_PHONE_STATE);
        result = " convertCallStateToString() " + this.convertCallStateToString(telephonyManager.getCallState())
                + "\n convertNetworkTypeToString() " + this.convertNetworkTypeToString(telephonyManager.getNetworkType())
                + "\n convertDataActivityToString() " + this.convertDataActivityToString(telephonyManager.getDataActivity())
                + "\n convertDataStateToString() " + this.convertDataStateToString(telephonyManager.getDataState())
                + "\n convertPhoneTypeToString() " + this.convertPhoneTypeToString(telephonyManager.getPhoneType())

                + "\n software version: " + telephonyManager.getDeviceSoftwareVersion()
                + "\n Line1 Number: " + telephonyManager.getLine1Number()
                + "\n Device ID: " + telephonyManager.getDeviceId()
                + "\n Network Country: " + telephonyManager.getNetworkCountryIso()
                + "\n Network operator: " + telephonyManager.getNetworkOperator()
                + "\n Network Operator Name: " + telephonyManager.getNetworkOperatorName()
        + "\n";
        return result;
    }


    ////////Battery///////////

    public String getDataBattery () {
        // Works only after at least one battery broadcast has reached batteryReceiver, since that
        // is the only place acumulatorBattery is assigned.
        return acumulatorBattery.getStatusBattery();
    }


    public String getStatusWiFI() {

        // Returns "true" or "false" as text.
        return wifiManager.isWifiEnabled() + "";
    }


    public boolean getStatusWiFIboolean() {
        // A null WifiManager reports Wi-Fi as off.
        if (wifiManager != null) {
            return wifiManager.isWifiEnabled();
        }else {
            return false;
        }
    }

    public String getStatusLocation() {
        // Returns an empty string when the user setting checked by UIConstantsVariables denies
        // location use; otherwise returns "true" or "false" for the GPS provider.
        if (!UIConstantsVariables.userPermittedUseLocationData(telContext)){
            return "";

        }else{
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) + "";
        }
    }

    public boolean getStatusGPSboolean() {
        // locationManager is null when location permission was missing at construction, so GPS is
        // reported as off.
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /////////Sim card/////////

    public String simCountryIso = "";
    public String simOperator = "";
    public String simOperatorName = "";
    public String simSerialNumber = ""; //Sim Serial Number может быть null.
    public String simSubscriberId = "";

    /**
     * Assigned in the constructor; 0 is only the field default before that assignment.
     */
    public int simState = 0;
    /**
     * Fallback label for any SIM state code that getStatusSim does not match.
     */
    private String sSimStateString = "Not defined";

    public String getStatusSim(){
        switch (simState){
            case  TelephonyManager.SIM_STATE_UNKNOWN:
                return "STATE UNKNOWN";
            case TelephonyManager.SIM_STATE_ABSENT:
                return "ABSENT";
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                return "PIN REQUIRED";
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return "PUK REQUIRED";
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return "NETWORK LOCKED";
            case TelephonyManager.SIM_STATE_READY:
                return "STATE READY";
            default:
                return sSimStateString;
        }
    }



    /**
     * Reads all five SIM values into the public fields that getDataSim later reports, and returns
     * only the serial number. Each value goes through toString(), so a null from TelephonyManager
     * throws NullPointerException here.
     */
    public String getDataSim02(){

        ArrayList<String> list = new ArrayList<String>();

        ActivityCompat.checkSelfPermission(NikaApplication.getInstance(), Manifest.permission.READ_PHONE_STATE);

        simCountryIso = telephonyManager.getSimCountryIso().toString();
        simOperator = telephonyManager.getSimOperator().toString();
        simOperatorName = telephonyManager.getNetworkOperatorName().toString();
        simSerialNumber = telephonyManager.getSimSerialNumber().toString();
        simSubscriberId = telephonyManager.getSubscriberId().toString();
        list.add(simCountryIso);

        list.add( simOperator);
        list.add( simOperatorName);
        list.add( simSerialNumber);
        list.add( simSubscriberId);
        return simSerialNumber;
    }




    /**
     * Registers phoneListener for signal strengths on every call and returns the values stored so
     * far: GSM strength, CDMA dBm, EVDO dBm, CDMA Ec/Io, EVDO Ec/Io and EVDO SNR. Entries come
     * from earlier callbacks, so they are empty strings until one has arrived.
     */
    public ArrayList<String> getLevelDataSignal() {

        ArrayList<String> list = new ArrayList<String>();
        if (phoneListener != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

            list.add(levelSignal);
            list.add(levelCdmaDbm);
            list.add(evdoDmb);
            list.add(cdmaEcio);
            list.add(evdoEcio);
            list.add(evdoSnr);
        }
        return list;
    }




/**
 * проверка наличия Sim-карты в устройстве
 * @return     false, если Sim-карта отсутствует
 */
    public boolean getInsatlledSimCard() {

        // Any state other than ABSENT counts as installed, including UNKNOWN and PIN REQUIRED.
        if ((telephonyManager.getSimState()) != TelephonyManager.SIM_STATE_ABSENT){
            return true;
        }else {
            return false;
        }
    }


    /////// convert my status ///

    private String convertDataStateToString(int dataState) {

        // Maps TelephonyManager data-connection codes to labels; unmatched codes return "Not
        // defined".
        switch (dataState) {
            case TelephonyManager.DATA_CONNECTED:
                return "Data connected";

            case TelephonyManager.DATA_DISCONNECTED:
                return "Data disconnected";

            case TelephonyManager.DATA_CONNECTING:
                return "Data connecting";

            case TelephonyManager.DATA_SUSPENDED:
                return "Data suspended";

            default:
                return "Not defined";
        }
    }


    private String convertDataActivityToString(int dataActivity) {
        // Maps the traffic direction code to a short label; unmatched codes return "Not defined".
        switch (dataActivity) {
            case TelephonyManager.DATA_ACTIVITY_IN:
                return "In";

            case TelephonyManager.DATA_ACTIVITY_OUT:
                return "Out";

            case TelephonyManager.DATA_ACTIVITY_INOUT:
                return "In-out";

            case TelephonyManager.DATA_ACTIVITY_NONE:
                return "None";

            case TelephonyManager.DATA_ACTIVITY_DORMANT:
                return "Dormat";

            default:
                return "Not defined";
        }
    }



    private String convertCallStateToString(int callState) {
        // Maps the three call states to labels; any other code returns "Not defined".
        switch (callState) {
            case TelephonyManager.CALL_STATE_IDLE:
                return "IDLE";

            case TelephonyManager.CALL_STATE_OFFHOOK:
                return "OFFHOOK";

            case TelephonyManager.CALL_STATE_RINGING:
                return "RINGING";

            default:
                return "Not defined";
        }
    }

    private String convertNetworkTypeToString(int type) {
        // Only the listed 2G and 3G types have labels; other codes, such as LTE, return "Not
        // defined", while NETWORK_TYPE_UNKNOWN has its own label.
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO revision 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO revision A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO revision B";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPAP";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "UNKNOWM";

            default:
                return "Not defined";
        }
    }

    private String convertPhoneTypeToString(int phoneType) {
        // PHONE_TYPE_SIP and any other code fall through to "Not defined".
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_NONE:
                return "NONE";

            default:
                return "Not defined";
        }
    }


}
