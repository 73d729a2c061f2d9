package ru.pelrano.NikaMonitoring.appview.ui_activity;

import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

/**
 * Callback для получения позиции транспортного средства и ее обновления.
 *
 */

public interface I_CommandVehicleMLP  {

    /**
     * метод для получения позиции транспортного средства
     *
     */
    void getRefreshPosition(Vehicle vehicle);
    /**
     * метод для обновления кружка позиции транспортного средства
     *
     */
    void updateRefreshCircle(Vehicle vehicle);

    /**
     * метод, вызываемый при нажатии на MLP
     *
     */
    void onMlpPositionClickedByVehicle(Vehicle vehicle, int vehicleId);

}
