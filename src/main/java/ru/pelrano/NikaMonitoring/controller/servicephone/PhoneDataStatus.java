/*
 * Holds one shared, changeable record of a phone's call, network, SIM, cell-signal, location,
 * battery and connection readings. Callers reach it through getPhoneDataStatus, which creates the
 * single object on first use and returns that same object afterwards, so every writer and reader
 * works on the same fields. Values arrive through plain setters, and only setNetworkOperator also
 * fills MCC and MNC. clearAllData resets the readings between collections, and
 * getStringPhoneDataStatus turns most of them into multi-line text for logging.
 */
package ru.pelrano.NikaMonitoring.controller.servicephone;

import java.util.Date;

public class PhoneDataStatus {

    /**
     * Stays null until the first getPhoneDataStatus call. Because it is public, other code can
     * also read it directly, and before that first call it would get null.
     */
    public static PhoneDataStatus instance;
    /**
     * Starts false, and clearAllData leaves it alone, so the connection flag survives a data
     * reset.
     */
    private boolean connectedToServer;
    /**
     * The String readings start as "" rather than null, and clearAllData puts "" back. The dump
     * therefore shows an empty value instead of "null", unless a setter was passed null.
     */
    private String CallState="";
    private String NetworkType ="";
    private String DataActivity="";
    private String DataState="";
    private String PhoneType="";
    private String SoftwareVersion="";
    private String Line1Number="";
    private String DeviceID="";
    private String NetworkCountry="";
    private String NetworkOperator="";
    private String NetworkOperatorName="";
    private String StatusSIM="";
    private String Sim1CountryIso="";
    private String Sim1Operator="";
    private String Sim1NetworkOperatorName="";
    private String SimSerialNumber="";
    private String SubscriberId="";
    private String levelSignalCell="";
    private String levelCdmaDbmCell="";
    private String evdoDmbCell="";
    private String cdmaEcioCell="";
    private String evdoEcioCell="";
    private String evdoSnrCell="";
    /**
     * setNetworkOperator normally fills these two, but their own setters can overwrite them
     * afterwards.
     */
    private String MCC="";
    private String MNC="";
    /**
     * The location values are boxed and start null, so the dump prints "null" for them until a
     * setter supplies a value.
     */
    private Double lat_location;
    private Double lng_location;
    private Integer speed_location;
    private Date date_location;
    private Integer accuracy_location;
    private Integer direction_location;
    private Integer satellites_location;
    private Integer altitude_location;
    /**
     * This reference is null until setAcumulatorBattery is called. The status dump prints battery
     * details only when it is non-null.
     */
    private AcumulatorBattery acumulatorBattery;
    /**
     * These flags default to false, and clearAllData sets them back to false.
     */
    private boolean SIMinstalled=false;
    private boolean WiFiConnected=false;
    private boolean GPSused=false;
    private String versions="";

    /**
     * The gcmCell values are stored and cleared like the other readings, but
     * getStringPhoneDataStatus does not print them. Callers see them only through their getters.
     */
    private String gcmCellCid="";
    private String gcmCellLac="";
    private String gcmCellPsc="";

    private String gcmCellBaseStationId="";
    private String gcmCellNetworkId="";
    private String gcmCellSystemId="";
    private String gcmCellBaseStationLatitude="";
    private String gcmCellBaseStationLongitude="";


    /**
     * Not part of the dump and not reset by clearAllData, so this getter is the only way to read
     * the flag.
     */
    public boolean isConnectedToServer() {
        return connectedToServer;
    }

    public void setConnectedToServer(boolean connectedToServer) {
        this.connectedToServer = connectedToServer;
    }

    /**
     * Being private, the constructor stops other classes from creating instances, so
     * getPhoneDataStatus is their only route. Each field starts at its declared default.
     */
    private PhoneDataStatus(){};
    /**
     * Creates the instance on the first call and returns the same object on every later call, so
     * state written by one caller is seen by all of them.
     */
    public static PhoneDataStatus getPhoneDataStatus(){
        if(instance==null)
        {
            instance= new PhoneDataStatus();
        }
        return instance;
    }
    public boolean getWiFiConnected() {
        return WiFiConnected;
    }

    public void setWiFiConnected(boolean WiFiConnected) {
        this.WiFiConnected = WiFiConnected;
    }
    public boolean getGPSused() {
        return GPSused;
    }
    public void setGPSused(boolean GPSused){
        this.GPSused = GPSused;
    }
    public String getVersions() {
        return versions;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }

    public String getGcmCellCid() {
        return gcmCellCid;
    }

    public void setGcmCellCid(String gcmCellCid) {
        this.gcmCellCid = gcmCellCid;
    }

    public String getGcmCellLac() {
        return gcmCellLac;
    }

    public void setGcmCellLac(String gcmCellLac) {
        this.gcmCellLac = gcmCellLac;
    }

    public String getGcmCellPsc() {
        return gcmCellPsc;
    }

    public void setGcmCellPsc(String gcmCellPsc) {
        this.gcmCellPsc = gcmCellPsc;
    }

    public String getGcmCellBaseStationId() {
        return gcmCellBaseStationId;
    }

    public void setGcmCellBaseStationId(String gcmCellBaseStationId) {
        this.gcmCellBaseStationId = gcmCellBaseStationId;
    }

    public String getGcmCellNetworkId() {
        return gcmCellNetworkId;
    }

    public void setGcmCellNetworkId(String gcmCellNetworkId) {
        this.gcmCellNetworkId = gcmCellNetworkId;
    }

    public String getGcmCellSystemId() {
        return gcmCellSystemId;
    }

    public void setGcmCellSystemId(String gcmCellSystemId) {
        this.gcmCellSystemId = gcmCellSystemId;
    }

    public String getGcmCellBaseStationLatitude() {
        return gcmCellBaseStationLatitude;
    }

    public void setGcmCellBaseStationLatitude(String gcmCellBaseStationLatitude) {
        this.gcmCellBaseStationLatitude = gcmCellBaseStationLatitude;
    }

    public String getGcmCellBaseStationLongitude() {
        return gcmCellBaseStationLongitude;
    }

    public void setGcmCellBaseStationLongitude(String gcmCellBaseStationLongitude) {
        this.gcmCellBaseStationLongitude = gcmCellBaseStationLongitude;
    }

    public String getCallState() {
        return CallState;
    }
    public String getStatusSIM() {
        return StatusSIM;
    }

    public void setStatusSIM(String statusSIM) {
        StatusSIM = statusSIM;
    }

    public String getSim1CountryIso() {
        return Sim1CountryIso;
    }

    public void setSim1CountryIso(String sim1CountryIso) {
        Sim1CountryIso = sim1CountryIso;
    }

    public String getSim1Operator() {
        return Sim1Operator;
    }

    public void setSim1Operator(String sim1Operator) {
        Sim1Operator = sim1Operator;
    }

    public String getSim1NetworkOperatorName() {
        return Sim1NetworkOperatorName;
    }

    public void setSim1NetworkOperatorName(String sim1NetworkOperatorName) {
        Sim1NetworkOperatorName = sim1NetworkOperatorName;
    }

    public String getSimSerialNumber() {
        return SimSerialNumber;
    }

    public void setSimSerialNumber(String simSerialNumber) {
        SimSerialNumber = simSerialNumber;
    }

    public String getSubscriberId() {
        return SubscriberId;
    }

    public void setSubscriberId(String subscriberId) {
        SubscriberId = subscriberId;
    }

    public String getLevelSignalCell() {
        return levelSignalCell;
    }

    public void setLevelSignalCell(String levelSignalCell) {
        this.levelSignalCell = levelSignalCell;
    }

    public String getLevelCdmaDbmCell() {
        return levelCdmaDbmCell;
    }

    public void setLevelCdmaDbmCell(String levelCdmaDbmCell) {
        this.levelCdmaDbmCell = levelCdmaDbmCell;
    }

    public String getEvdoDmbCell() {
        return evdoDmbCell;
    }

    public void setEvdoDmbCell(String evdoDmbCell) {
        this.evdoDmbCell = evdoDmbCell;
    }

    public String getCdmaEcioCell() {
        return cdmaEcioCell;
    }

    public void setCdmaEcioCell(String cdmaEcioCell) {
        this.cdmaEcioCell = cdmaEcioCell;
    }

    public String getEvdoEcioCell() {
        return evdoEcioCell;
    }

    public void setEvdoEcioCell(String evdoEcioCell) {
        this.evdoEcioCell = evdoEcioCell;
    }

    public String getEvdoSnrCell() {
        return evdoSnrCell;
    }

    public void setEvdoSnrCell(String evdoSnrCell) {
        this.evdoSnrCell = evdoSnrCell;
    }

    public String getMCC() {
        return MCC;
    }
    public void setMCC(String MCC) {
        this.MCC = MCC;
    }
    public String getMNC() {
        return MNC;
    }
    public void setMNC(String MNC) {
        this.MNC = MNC;
    }
    public void setCallState(String callState) {
        CallState = callState;
    }
    public String getNetworkType() {
        return NetworkType;
    }
    public void setNetworkType(String networkType) {
        NetworkType = networkType;
    }
    public String getDataActivity() {
        return DataActivity;
    }

    public void setDataActivity(String dataActivity) {
        DataActivity = dataActivity;
    }

    public String getDataState() {
        return DataState;
    }

    public void setDataState(String dataState) {
        DataState = dataState;
    }

    public String getPhoneType() {
        return PhoneType;
    }

    public void setPhoneType(String phoneType) {
        PhoneType = phoneType;
    }

    public String getSoftwareVersion() {
        return SoftwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        SoftwareVersion = softwareVersion;
    }

    public String getLine1Number() {
        return Line1Number;
    }

    public void setLine1Number(String line1Number) {
        Line1Number = line1Number;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public String getNetworkCountry() {
        return NetworkCountry;
    }

    public void setNetworkCountry(String networkCountry) {
        NetworkCountry = networkCountry;
    }

    public String getNetworkOperator() {
        return NetworkOperator;
    }

    /**
     * Stores the raw operator code first, then derives MCC and MNC from it when it is long enough.
     * A code shorter than three characters leaves MCC and MNC at their previous values rather than
     * clearing them. A null argument is stored first, and then length() throws
     * NullPointerException.
     */
    public void setNetworkOperator(String networkOperator) {
        NetworkOperator = networkOperator;
        // The length check stops substring(0,3) from throwing on short input. For "12345" this
        // gives MCC "123" and MNC "45". For exactly "123", substring(3) yields "", so MNC becomes
        // empty.
        if(3<=networkOperator.length()){
            setMCC(networkOperator.substring(0,3));
            setMNC(networkOperator.substring(3));
        }
    }

    public String getNetworkOperatorName() {
        return NetworkOperatorName;
    }

    public void setNetworkOperatorName(String networkOperatorName) {
        NetworkOperatorName = networkOperatorName;
    }

    public AcumulatorBattery getAcumulatorBattery() {
        return this.acumulatorBattery;
    }

    /**
     * Keeps a reference to the caller's object, not a copy, so later changes to that object show
     * up in the next dump.
     */
    public void setAcumulatorBattery(AcumulatorBattery acumulatorBattery) {
        this.acumulatorBattery = acumulatorBattery;
    }
    public boolean isSIMinstalled() {
        return SIMinstalled;
    }

    public void setSIMinstalled(boolean SIMinstalled) {
        this.SIMinstalled = SIMinstalled;
    }

    public Double getLat_location() {
        return lat_location;
    }

    /**
     * Accepts null, which the dump then prints as "null".
     */
    public void setLat_location(Double lat_location) {
        this.lat_location = lat_location;
    }

    public Double getLng_location() {
        return lng_location;
    }

    public void setLng_location(Double lng_location) {
        this.lng_location = lng_location;
    }

    public Date getDate_location() {
        return date_location;
    }

    public void setDate_location(Date date_location) {
        this.date_location = date_location;
    }

    public Integer getAccuracy_location() {
        return accuracy_location;
    }

    public void setAccuracy_location(Integer accuracy_location) {
        this.accuracy_location = accuracy_location;
    }

    public Integer getSpeed_location() {
        return speed_location;
    }

    public void setSpeed_location(Integer speed_location) {
        this.speed_location = speed_location;
    }

    public Integer getDirection_location() {
        return direction_location;
    }

    public void setDirection_location(Integer direction_location) {
        this.direction_location = direction_location;
    }

    public Integer getSatellites_location() {
        return satellites_location;
    }

    public void setSatellites_location(Integer satellites_location) {
        this.satellites_location = satellites_location;
    }

    public Integer getAltitude_location() {
        return altitude_location;
    }

    public void setAltitude_location(Integer altitude_location) {
        this.altitude_location = altitude_location;
    }

    /**
     * Resets the readings so a new collection starts from defaults. connectedToServer and the
     * singleton itself are left untouched, so callers keep holding the same object.
     */
    public void clearAllData() {
        // With this reference null, getStringPhoneDataStatus prints no battery details until
        // setAcumulatorBattery is called again.
        this.acumulatorBattery=null;
        CallState="";
        NetworkType ="";
        DataActivity="";
        DataState="";
        PhoneType="";
        SoftwareVersion="";
        Line1Number="";
        DeviceID="";
        NetworkCountry="";
        NetworkOperator="";
        NetworkOperatorName="";
        StatusSIM="";
        Sim1CountryIso="";
        Sim1Operator="";
        Sim1NetworkOperatorName="";
        SimSerialNumber="";
        SubscriberId="";
        levelSignalCell="";
        levelCdmaDbmCell="";
        evdoDmbCell="";
        cdmaEcioCell="";
        evdoEcioCell="";
        evdoSnrCell="";
        MCC="";
        MNC="";
        SIMinstalled=false;
        WiFiConnected=false;
        GPSused=false;

        versions="";

        // These are reset too, even though the dump never shows them.
        gcmCellCid="";
        gcmCellLac="";
        gcmCellPsc="";

        gcmCellBaseStationId="";
        gcmCellNetworkId="";
        gcmCellSystemId="";
        gcmCellBaseStationLatitude ="";
        gcmCellBaseStationLongitude ="";

        // The date goes back to null, but the numeric location values become zero instead of null.
        // After a reset the dump therefore prints 0.0 and 0 where it printed null before any value
        // was first set.
        date_location= null;
        // The (double) cast turns the int literal into a double so it can autobox to Double. A
        // bare 0 is an int, which cannot box to Double, so it would not compile.
        lat_location = (double) 0;
        lng_location = (double) 0;
        // Integer fields take the int literal directly through autoboxing to Integer, so no cast
        // is needed here.
        accuracy_location=0;
        speed_location=0;
        direction_location=0;
        satellites_location=0;
        altitude_location=0;
    }
    /**
     * Builds a multi-line dump of all fields for logging. Before any battery is set, or after
     * clearAllData, the battery lines print as "null". Null location fields print as "null".
     * connectedToServer is not included.
     */
    public String getStringPhoneDataStatus() {
        // The lines follow the field declaration order, with the battery block last. The
        // parentheses around the battery ternary matter. Without them, the whole + chain before it
        // would bind first, so the null test would compare the finished string and always be
        // false. The battery getters would then run on a null reference. With no battery set, the
        // text ends with " versions: ..." followed by " StatusBattery: null".
        return "STATUS PHONEDATASTATUS: " + "\n" +
                " CallState :"+ CallState +"\n"+
                " NetworkType: "+ NetworkType +"\n"+
                " DataActivity: "+ DataActivity +"\n"+
                " DataState: "+ DataState +"\n"+
                " PhoneType: "+ PhoneType +"\n"+
                " SoftwareVersion: "+ SoftwareVersion +"\n"+
                " Line1Number: "+ Line1Number +"\n"+
                " DeviceID: "+ DeviceID +"\n"+
                " NetworkCountry: "+ NetworkCountry +"\n"+
                " NetworkOperator: "+ NetworkOperator +"\n"+
                " NetworkOperatorName: "+ NetworkOperatorName +"\n"+
                " StatusSIM: "+ StatusSIM +"\n"+
                " Sim1CountryIso: "+ Sim1CountryIso +"\n"+
                " Sim1Operator: "+ Sim1Operator +"\n"+
                " Sim1NetworkOperatorName: "+ Sim1NetworkOperatorName +"\n"+
                " SimSerialNumber: "+ SimSerialNumber +"\n"+
                " SubscriberId: "+ SubscriberId +"\n"+
                " levelSignalCell: "+ levelSignalCell +"\n"+
                " levelCdmaDbmCell: "+ levelCdmaDbmCell +"\n"+
                " evdoDmbCell: "+ evdoDmbCell +"\n"+
                " cdmaEcioCell: "+ cdmaEcioCell +"\n"+
                " evdoEcioCell: "+ evdoEcioCell +"\n"+
                " evdoSnrCell: "+ evdoSnrCell +"\n"+
                " MCC: "+ MCC +"\n"+
                " MNC: "+ MNC +"\n"+
                " date_location: "+ date_location +"\n"+
                " lat_location: "+ lat_location +"\n"+
                " lng_location: "+ lng_location +"\n"+
                " accuracy_location: "+ accuracy_location +"\n"+
                " speed_location: "+ speed_location +"\n"+
                " direction_location: "+ direction_location +"\n"+
                " satellites_location: "+ satellites_location +"\n"+
                " altitude_location "+ altitude_location +"\n"+
                " SIMinstalled:  "+ SIMinstalled +"\n"+
                " WiFiConnected: "+ WiFiConnected +"\n"+
                " GPSused: "+ GPSused +"\n"+
                " versions: "+ versions +"\n"+
                (acumulatorBattery == null ? " StatusBattery: null\n" :
                " StatusBattery: "+ acumulatorBattery.getStatusBattery() +"\n"+
                " Status: "+ acumulatorBattery.getsStatus() +"\n"+
                " PresentBattery: "+ acumulatorBattery.isPresentBattery() +"\n"+
                " Shealth: "+ acumulatorBattery.getShealth() +"\n"+
                " Splugged: "+ acumulatorBattery.getSplugged() +"\n"+
                " Temperature: "+ acumulatorBattery.getTemperature() +"\n"+
                " Technology: "+ acumulatorBattery.getTechnology() +"\n"+
                " Voltage: "+ acumulatorBattery.getVoltage() +"\n");
    }
}
