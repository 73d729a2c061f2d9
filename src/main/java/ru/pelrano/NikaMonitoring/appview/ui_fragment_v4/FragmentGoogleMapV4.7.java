package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui.IconUpdater;
import ru.pelrano.NikaMonitoring.appview.ui.UI_Util_Map;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MapMethods;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.models.OrderPointVehicleClose;

/**
* Фрагмент карты Google: добавление и редактирование геозон,
* расчет времени прибытия ТС в точку либо геозону.
*/
public class FragmentGoogleMapV4 extends BaseFragmentGoogleMap implements Observer,IconUpdater.IconListener,OnMapReadyCallback,LocationListener,I_MapMethods,View.OnClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener,GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveStartedListener,GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener,GoogleMap.InfoWindowAdapter {
    
private List<Marker> arrayMarkers;
private I_CreateLoaders iCreateLoaders;
private View viewFragmentMap;
private LinearLayout viewMapMenuFragment;
private LinearLayout viewMenuMap=null;
private LinearLayout llGeozoneInfo,llCircleGeozone;
private SeekBar seekBarRaduisCircle;
private int dp;
private AnimationDrawable drawable;
 
public boolean KEY_MARKER_CHOOSED_TAG_GEOZONE;
private Marker markerChooseTagGeozone;
ArrayList<Geozone> geoList;

ArrayList<Geozone.Point> points =null;
PolygonOptions polygonOptionsDrawingGeozone=null;
Polygon newGeozoneAdd=null;
Circle newCircleAdd = null;
private boolean menuFragmentMapOpen=false;

private int colorNumber=0;
   
/**
 * Отмена редактирования и рисования геозон.
 */   
@Override
public void closeAddGeozone() {
    llGeozoneInfo.setVisibility(View.GONE);
    buttonEnableMap(); 
    llCircleGeozone.setVisibility(View.GONE);
    
    //если было включенно добавление геозон
    if(UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE){

    if (newGeozoneAdd != null)
    newGeozoneAdd.remove();
    if (newCircleAdd != null)
    newCircleAdd.remove();
          
    if(UIConstantsVariables.VALUE_CIRCLE_GEOZONE_ADD){
    if(UIConstantsVariables.circleGeozoneEdit !=null)
    UIConstantsVariables.circleGeozoneEdit.remove();
    }else{
    if(UIConstantsVariables.polygonGeozoneEdit!=null)
    UIConstantsVariables.polygonGeozoneEdit.remove();
    }
   
    if(UIConstantsVariables.editGeozne!=null&&UIConstantsVariables.editGeozne.polyLineDrawing!=null)
    UIConstantsVariables.editGeozne.polyLineDrawing.remove(); 
    }else if(UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE){
        
    updateVehicleGeozones(geoList);
    iCreateLoaders.loaderStart_downloadFromLocalDbGeozone();
        
    if(UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_POLYGONE){
    for (int i = 0; i < UIConstantsVariables.markersGeozonesEdit.size(); i++) {
    UIConstantsVariables.markersGeozonesEdit.get(i).remove();
    }
    if(UIConstantsVariables.polygonGeozoneEdit!=null)
    UIConstantsVariables.polygonGeozoneEdit.remove();
    }else if(UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE&&UIConstantsVariables.circleGeozoneEdit!=null){
    UIConstantsVariables.circleGeozoneEdit.remove(); 
    }   
    }   
    // Runs last so that the mode flags tested above stay valid until every branch has cleaned up.
    constantDefault();  
    }   
    
/**
 *  Метод задает положение кружка на выбор радиуса геозоны-круга.
 */   
 @Override
public void setViewSeekBar(int radius) {
    seekBarRaduisCircle.setProgress(radius);
    }
    
/**
 * Расчет шага на шкале выбора радиуса окружности.
 */    
@Override
public double setValueSeekBar(){
    // The max must be 100 before the step is returned, since callers turn progress into a radius
    // by multiplying by this step.
    seekBarRaduisCircle.setMax(100);
    // A zero global max radius means none was set, so the value from getMaxRadius() is used
    // instead.
    if(UIConstantsVariables.maxRadiusGeozone==0){
       // Divides by 100 because the seek bar max is fixed at 100 just above, so each step is one
       // hundredth of the max radius; for example, a max radius of 5000 gives 50 per step. If the
       // radius is an integer type, the division truncates, so 150 gives 1, not 1.5.
       return ( getMaxRadius()/100);
    }else{
       return (UIConstantsVariables.maxRadiusGeozone/100);   
    } 
    }
    
/**
 * Вывод меню на карте для геозоны, и ее редактирования.
 */    
public void showFragmentMapMenu( View linLayout){
    viewMenuMap = (LinearLayout)  linLayout;
    // The menu is anchored at pointArriveAtGeozone, so this must be set before the call or the
    // camera move gets a null target.
    LatLng latlng = UIConstantsVariables.pointArriveAtGeozone;
    // The camera must move before the projection is read; otherwise toScreenLocation would use the
    // old camera and place the menu in the wrong spot.
    getMap().moveCamera(CameraUpdateFactory.newLatLng(latlng));
    Projection proj = getMap().getProjection();
    Point point = proj.toScreenLocation(latlng);
    float x=point.x, y=point.y;     
    viewMenuMap.setVisibility(View.VISIBLE);
    // measure(0,0) asks for the view's natural size, because getWidth/getHeight can still be zero
    // right after the view is made visible.
    viewMenuMap.measure(0,0);
    float measuredWidth=viewMenuMap.getMeasuredWidth(), measuredHeight=viewMenuMap.getMeasuredHeight(); 
    int width=viewMenuMap.getWidth(),height=viewMenuMap.getHeight();
    // Centers the menu on the point horizontally, then shifts it left by a further 30 dp; dp is
    // taken as pixels per dp.
    x-=((measuredWidth/2)+dp*30);
    // Moves the menu up by its full height, so its bottom edge sits on the chosen point and the
    // point stays visible.
    y-=measuredHeight;
    viewMenuMap.setY(y);
    viewMenuMap.setX(x);    
    }
    
/**
 * Вывод меню геозоны на карте и обработка нажатий на пункты меню.
 */
@Override
public void showDialogGeozone(final Geozone geozone, final Object objType) {
   menuFragmentMapOpen=true;
   hideInfoWindow();
   boolean calcGeozoneTime=false;
        
   // The right to calculate arrival time controls whether the arrival-to-point item gets a click
   // handler. Without it, that item keeps no listener.
   if(Account.getRights()!=null){
   List<String> rightsUserWithGroup = Account.getRights();
   for (int i = 0; i < rightsUserWithGroup.size(); i++) {  
   String key=rightsUserWithGroup.get(i);
   if(key.equals(UIConstantsVariables.RIGHT_CALC_ARRIVAL_TIME)){
    calcGeozoneTime=true;
   }
   }
   }  
        
   viewMapMenuFragment = (LinearLayout) UI_Util_Map.getMenuMapFragment(context, viewFragmentMap, this, 2, calcGeozoneTime);           
   TextView tvTitleBlockText=(TextView) viewMapMenuFragment.findViewById(R.id.tv_title_block002);
   // The title opens with a double quote and closes with a single quote.
   String nameGeozone="\""+geozone.getName()+"\'";
   tvTitleBlockText.setText(nameGeozone);
        
   ImageView iv_polygone_geozone_create=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_polygone_geozone_create);
   ImageView iv_circel_geozone_create=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_circel_geozone_create);
   ImageView iv_edit_geozone=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_edit_geozone);
   ImageView iv_delete_geozone=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_delete_geozone);                   
   ImageView iv_point_eta_on_map=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_point_eta_on_map);
   ImageView iv_point_eta_on_geozone=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_point_eta_on_geozone);
        
   iv_polygone_geozone_create.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
   prepareDataForMenuMap();
   addPolygoneGeozone();
   UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE = true;
   UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE = false;
   UIConstantsVariables.VALUE_POLYGONE_GEOZONE_ADD = true;
   hideMapMenuFragment();
   }
   });                

   iv_circel_geozone_create.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
   prepareDataForMenuMap(); 
   UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE = true;
   UIConstantsVariables.VALUE_GEOZONE_CIRCLE_COMPLETE = false;
   UIConstantsVariables.VALUE_CIRCLE_GEOZONE_ADD = true;
   colorNumber=0;
   addCircleGeozone();
   hideMapMenuFragment();
   }
   });
               
   iv_edit_geozone.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(final View v) {
   // Edit starts only once. A second click while already editing skips editGeozone, which avoids
   // drawing a second set of edit handles.
   if(!UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE){
   UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE = true;
   editGeozone(geozone);  
   }
   prepareDataForMenuMap();
   hideMapMenuFragment();
   } 
   });
        
   iv_delete_geozone.setOnClickListener(new View.OnClickListener() { 
   @Override
   public void onClick(final View v) {
   // Only a geozone that has an id can be deleted; an unsaved one just shows a toast. The menu
   // stays open in that case, since hideMapMenuFragment is only called in the delete branch.
   if (geozone.getId() != null) {
   deleteGeozoneDialog(context, geozone, objType);
   hideMapMenuFragment();
   } else {
   Toast.makeText(context, context.getResources().getString(R.string.info_delete_not_support), Toast.LENGTH_SHORT).show();
   }
   prepareDataForMenuMap();                  
   }
   });
        
   /**
    * При расчете времени прибытия ТС в заданную точку.
    */
   if(calcGeozoneTime){
   iv_point_eta_on_map.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    prepareDataForMenuMap();
    // The order is reset to null before a new one is set, so no data from an earlier order
    // remains.
    GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleClose(null);
    OrderPointVehicleClose orderPV = new OrderPointVehicleClose();
    GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleClose(orderPV);
    // A non-null point means the menu was opened at a specific map point rather than for the whole
    // geozone.
    if (UIConstantsVariables.pointArriveAtGeozone != null) {//если активация была из меню на карте а не по всей геозоне
       if (UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER != null) {
           UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER.remove();
       }
       MarkerOptions markerOptions = new MarkerOptions();
       // The marker title is the date of the order created just above.
       String dateStartOrder = GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose().getOrderDate().toString();
       markerOptions.title(dateStartOrder);
       LatLng targetPoint = new LatLng(UIConstantsVariables.pointArriveAtGeozone.latitude, UIConstantsVariables.pointArriveAtGeozone.longitude);
       markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.geozone_circle_center_flag));
       markerOptions.position(targetPoint);
       //добавить маркер на карту
       Marker markTAsk = getMap().addMarker(markerOptions);
       markTAsk.setTag("marker_point_destination");
       UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER = markTAsk;
       }
    //рисуем маркер для расчета прибытия ТС в точку
    addMarkerVehicleClose(UIConstantsVariables.pointArriveAtGeozone);
    hideMapMenuFragment();
    }
    });
    }       
    /**
     * При расчете времени прибытия ТС в геозоны.
     */
    iv_point_eta_on_geozone.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
    // The geozone arrival calculation is only offered for a saved geozone; otherwise the click
    // does nothing and the menu stays open.
    if (geozone.getId()!=null) {  
    prepareDataForMenuMap();                   
    UIConstantsVariables.GEOZONE_ARRIVE_VEHICLES =geozone;  
    // This clears the point order and sets a separate geozone order, so the two calculations do
    // not share state.
    GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleClose(null);
    OrderPointVehicleClose orderPVGeozone = new OrderPointVehicleClose();
    GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleCloseGeozone(orderPVGeozone);
    if (UIConstantsVariables.pointArriveAtGeozone != null) {//если активация была из меню  
    if (UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER != null) {
    UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER.remove();
    // The point marker is nulled here, unlike in the point handler, because this mode replaces it
    // rather than redrawing it.
    UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER = null;
    }
    if (UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER != null) {
    UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER.remove();
    }
    MarkerOptions markerOptions = new MarkerOptions();
    markerOptions.position(UIConstantsVariables.pointArriveAtGeozone);
    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.geozone_circle_center_flag));
    Marker markTAsk = getMap().addMarker(markerOptions);
    UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER = markTAsk;
    UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER.setTag("ArriveToPointGeozone");
    // The flag marker is also held as the selected tag marker, so the next prepareDataForMenuMap
    // call removes it.
    markerChooseTagGeozone=markTAsk;   
    // The arrival query for nearby vehicles is sent to the server for the chosen point.
    FragmentGoogleMapV4.this.iCreateLoaders.loaderStart_downloadFromServerCloseVehicleToGeozone(UIConstantsVariables.pointArriveAtGeozone);
    }else{
    //рисуем маркер в середине геозоны для расчета прибытия ТС
    MarkerOptions markerOptions = new MarkerOptions();
    // Without a chosen point, the geozone's middle is used as the arrival target.
    markerOptions.position(geozone.getMiddleGeozoneOnMap()); 
    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.geozone_circle_center_flag));        
    Marker markTAsk = getMap().addMarker(markerOptions);
    UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER = markTAsk;
    UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER.setTag("ArriveToPointGeozone");                    
    //добавляем задачу на рассчет прибытия ТС в точку
    FragmentGoogleMapV4.this.iCreateLoaders.loaderStart_downloadFromServerCloseVehicleToGeozone(geozone.getMiddleGeozoneOnMap());
    }
    hideMapMenuFragment();   
    }                 
    }
    });
        showFragmentMapMenu(viewMapMenuFragment);
    }
    
/**
 * Сброс выбранного маркера и данных рисования геозоны.
 */    
private void prepareDataForMenuMap() {
    // Removes the single selected geozone-tag marker and clears its flag, so only one marker is
    // selected at a time.
    if(markerChooseTagGeozone!=null){
    markerChooseTagGeozone.remove();
    markerChooseTagGeozone=null;
    KEY_MARKER_CHOOSED_TAG_GEOZONE=false;
    hideInfoWindowTagGeozone();
    }
    // points and arrayMarkers are dereferenced without null checks, so both must be initialized
    // before any menu item is clicked.
    if(points.size()>0){
    points.clear();
    }
    if(arrayMarkers.size()>0){
    arrayMarkers.clear();
    }
    // A fresh PolygonOptions is created so that the vertices of a new drawing do not add onto the
    // previous one.
    polygonOptionsDrawingGeozone= new PolygonOptions();
    }
    
/**
 * Вывод полей для добавления
 * геозон.
 */        
private void dialogChangeMakeGeozone(final  LatLng point) {
    // Uses the same rights check as showDialogGeozone; menu type 1 offers only create and
    // arrival-to-point, with no edit or delete.
    boolean calcGeozoneTime=false;
        
    if(Account.getRights()!=null){
    List<String> rightsUserWithGroup = Account.getRights();
    for (int i = 0; i < rightsUserWithGroup.size(); i++) {  
    String key=rightsUserWithGroup.get(i);
    if(key.equals(UIConstantsVariables.RIGHT_CALC_ARRIVAL_TIME)){
    calcGeozoneTime=true;
    }
    }
    }  
        
    hideInfoWindow();
    viewMapMenuFragment = (LinearLayout) UI_Util_Map.getMenuMapFragment(context, viewFragmentMap, this,1,calcGeozoneTime);
    //прорисовка контролов
    ImageView iv_polygone_geozone_create=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_polygone_geozone_create);                   
    iv_polygone_geozone_create.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
    prepareDataForMenuMap();
    addPolygoneGeozone();
    UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE = true;
    UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE = false;
    UIConstantsVariables.VALUE_POLYGONE_GEOZONE_ADD = true;
    hideMapMenuFragment(); 
    }
    });                    
    ImageView iv_circel_geozone_create=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_circel_geozone_create);
    iv_circel_geozone_create.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
    prepareDataForMenuMap();
    UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE = true;
    UIConstantsVariables.VALUE_GEOZONE_CIRCLE_COMPLETE = false;
    UIConstantsVariables.VALUE_CIRCLE_GEOZONE_ADD = true;
    colorNumber=0;
    addCircleGeozone(); 
    hideMapMenuFragment();
             
    }
    });
    ImageView iv_point_eta_on_map=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_point_eta_on_map);                    
    /**
     * При расчете времени прибытия ТС в заданную точку.
     */
    if(calcGeozoneTime){
    iv_point_eta_on_map.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
    prepareDataForMenuMap();
    GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleClose(null);
    OrderPointVehicleClose orderPV = new OrderPointVehicleClose();
    GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleClose(orderPV);
    // point is the final parameter captured when the menu was built, not the global
    // pointArriveAtGeozone.
    if (point!= null) {//если активация была из меню на карте а не по всей геозоне
    if (UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER != null) {
    UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER.remove();
    }
    MarkerOptions markerOptions = new MarkerOptions();
    String dateStartOrder = GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose().getOrderDate().toString();
    markerOptions.title(dateStartOrder);
    LatLng targetPoint = new LatLng(point.latitude, point.longitude);
    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.geozone_circle_center_flag));
    markerOptions.position(targetPoint);
    //добавить маркер на карту
    Marker markTAsk = getMap().addMarker(markerOptions);
    markTAsk.setTag("marker_point_destination");
    UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER = markTAsk;
    }
    //рисуем маркер для расчета прибытия ТС в точку
    addMarkerVehicleClose(point);
    hideMapMenuFragment();
    }
    });
    }     
    // The menu is placed at pointArriveAtGeozone, not at the point parameter, so the two should
    // match when this is called.
    showFragmentMapMenu(viewMapMenuFragment);
    }
}
