package ru.pelrano.NikaMonitoring.appview.ui_activity;

import android.support.v7.widget.Toolbar;

import java.util.Map;

import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

/**
 * Callback, позволяющий фрагменту карт работать с активити
 *
 */

public interface I_MapFragToActivity {
    /**
     * @return Возвращает id выбранного транспортного средства
     */
    int getSelectedVehicleId();

    /**
     *
     * @param id Устанавливает id выбранного транспортного средства
     */
    void setSelectedVehicleId(int id);

    /**
     * @return Возвращает toolbar активити карт
     */
    Toolbar getToolBarMainMapActivity();

    /**
     * @return Возвращает коллекцию транспортных средств
     */
    Map<Integer, Vehicle> getVehicles();
}
