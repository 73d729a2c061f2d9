/*
 * Rights a user may hold over a vehicle, ranging from plain access and route viewing to
 * immobilization, reconfiguration by SMS and group editing.
 */
package ru.pelrano.NikaMonitoring.model.models;

public enum EnumerationRightVehicle {
    /** Доступ к T/C */
    VehicleAccess,
    /** маршрут (Доступ к маршрутам) */
    PathAccess,
    /** Редактировать объекты */
    EditVehicles,
    /** Видеть телефоны контроллеров */
    ViewControllerPhone,
    /** Видеть идентификаторы ДУТ и оборудования */
    ViewControllerDeviceID,
    /** Блокировка T/C */
    Immobilization,
    /** Смена конфигурации устройств через SMS */
    ChangeDeviceConfigBySMS,
    /** Редактировать группы */
    EditGroup
}
