/*
 * Shared map state for fragments: own location and vehicle, last camera position and zoom,
 * vehicles by id and the selected vehicle, with setters for each, plus calls to open a vehicle
 * screen, get geozone bounds and switch geozone new or edit mode.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.location.Location;

import java.util.List;
import java.util.Map;

import ru.pelrano.NikaMonitoring.models.Geozone;
import ru.pelrano.NikaMonitoring.models.Vehicle;

/*
* передавать всем фрагментам
* приложения данные для отображения в карте
*
*/
public interface MapDataListener {
    public Location getMyLocation();
    public Vehicle getMyVehicle();
    public Location getLastMapLocation();
    public float getLastMapZoom();
    public Map<Integer, Vehicle> getVehicles();
    public int getSelectedVehicleId();

    public void setMyVehicle(Vehicle vehicle);
    public void setLastMapLocation(Location location);
    public void setLastMapZoom(float zoom);
    public void setSelectedVehicleId(int vehicleId);

    public void startVehicleActivity(Integer checkedId);

    public int getUserVehicleId();

    public List<Location> getGeozoneBounds(int position);

    public void turnGeozoneNewMode();
    public void turnGeozoneEditMode(Geozone geozone);
}
