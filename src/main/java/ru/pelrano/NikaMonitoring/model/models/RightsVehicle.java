/*
 * Lists vehicle access rights by name; the trailing comments number each constant by its ordinal,
 * from 0 to 46.
 */
package ru.pelrano.NikaMonitoring.model.models;

public enum RightsVehicle {
    /**
     * ServerAdministration is first, so its ordinal() is 0 and each following name is one higher.
     */
    ServerAdministration, //0
    SecurityAdministration,    //1
    EditRouteAndWaybill,      //2
    EditWaybill,       //3
    ViewWaybillHistory, //4
    ViewVehicleCurrentStatus, //5
    EditVehicles, //6
    EditDrivers, //7
    EditPoints, //8
    ViewAnalytic, //9
    DispatcherRoll, //10
    AccessToTreeOnOperatorMail,//11
    ReprintWaybill, //12
    Roster, //13
    JournalAccess, //14
    SecurityMapGis, //15
    EditStatusAndPenalty, //16
    ReceiveMessages, //17
    EditZone, // 18
    ViewControllerPhone, //19
    ViewControllerDeviceID, //20
    EditPublicPoints, //21
    EditControllerPhone,//22
    EditControllerDeviceID, //23
    ControllerPasswordAccess, //24
    DriverAccess, //25
    RouteAccess, //26
    VehicleAccess, //27
    ReportsAccess, //28
    DepartmentsAccess, //29
    ZoneAccess, //30
    EditZoneDistanceStandart, //31
    EditGroup, //32
    AddZoneToGroup, //33
    ServiceManagement, //34
    PayForCaller, //35
    Immobilization, //36
    PathAccess, //37
    ChangeDeviceConfigBySMS, //38
    ManageSensors, //39
    Friendship, //40
    GroupAdministration, //41
    Ignore, //42
    ViugaAdmin, //43
    FileAccess, //44
    CalcArrivalTime,//45
    /**
     * Last constant, ordinal 46; adding or reordering constants shifts every later ordinal, after
     * which the numbered comments no longer match.
     */
    VehicleManagement; //46
}
