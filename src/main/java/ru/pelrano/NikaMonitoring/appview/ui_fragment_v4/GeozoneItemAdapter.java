/*
 * Shows each geozone as a card with its name, a map preview that draws the zone, and delete and
 * edit icons. A tap on the card or on either icon is passed to one OnCardClickListner, with the
 * bound position and the geozone at that index. Each view holder asks its MapView for a GoogleMap.
 * Once the map has loaded, it draws the zone by type and fits the camera around four points of the
 * zone. The holder's position field is shared with these map callbacks, so they read the geozone
 * of the row bound most recently. The listener must be set before any tap, because the click
 * handlers call it with no null check.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashSet;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;

public class GeozoneItemAdapter extends RecyclerView.Adapter<GeozoneItemAdapter.GeozoneViewHolder> {
    private final HashSet<MapView> mMaps = new HashSet<MapView>();
    /**
     * Held by reference, not copied. Bind, the click handlers and the map callbacks all index into
     * this same list.
     */
    private ArrayList<Geozone> geozones;

    Activity activity;
    private Context context;

    /**
     * Set through setOnCardClickListner. The click handlers below call it directly.
     */
    OnCardClickListner onCardClickListner;

    public GeozoneItemAdapter(Context context, ArrayList<Geozone> geozones, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.geozones = geozones;
    }

    @Override
    public GeozoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_geozone_card, parent, false);

        return new GeozoneViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final GeozoneViewHolder holder, final int position) {
        // The map callbacks read the holder's position, which is set on the next line.
        holder.initializeMapView();
        holder.initializePosition(position);

        // Each handler captures the position passed to this bind. A tap on row 3, for example,
        // sends position 3 and geozones.get(3).
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCardClickListner.OnCardClicked(position,geozones.get(position));
            }
        });

        holder.ivDeleteGeozone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCardClickListner.OnCardClickedDelete(position,geozones.get(position));
            }
        });

        holder.ivEditGeozone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCardClickListner.OnCardClickedEdit(position,geozones.get(position));
            }
        });

        holder.tvNameGeozone.setText(geozones.get(position).getName());

        holder.initializeMapView();
        // The preview itself is not clickable, so the card's own listener is the tap target.
        holder.mapView.setClickable(false);
        mMaps.add(holder.mapView);
    }


    @Override
    public int getItemCount() {
        return geozones.size();
    }

    /**
     * One holder per card. It keeps its map, position and load state, and receives the GoogleMap
     * when the MapView is ready.
     */
    class GeozoneViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {
        MapView mapView;
        GoogleMap map;
        int position;
        /**
         * Set on the first map load and never reset. Later onMapReady calls then draw at once
         * instead of registering another load callback.
         */
        boolean mapLoaded;
        ImageView imageViewMap;

        private ImageView ivDeleteGeozone;
        private ImageView ivEditGeozone;
        private TextView tvNameGeozone;

        public GeozoneViewHolder(View view) {
            super(view);
            mapView = (MapView) view.findViewById(R.id.map_container);
            ivDeleteGeozone = (ImageView) view.findViewById(R.id.iv_delete_geozone);
            ivEditGeozone = (ImageView) view.findViewById(R.id.iv_edit_geozone);
            tvNameGeozone = (TextView) view.findViewById(R.id.tv_name_geozonone);
            imageViewMap = (ImageView) view.findViewById(R.id.iv_map);

            if(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold()!=null){
                tvNameGeozone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Initializes the Maps factories, such as CameraUpdateFactory, before the loaded
            // callback uses them.
            MapsInitializer.initialize(context);
            map = googleMap;
            map.getUiSettings().setMapToolbarEnabled(false);

            GoogleMap.OnMapLoadedCallback loadedCallback = new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    mapLoaded = true;
                    // Removes shapes left from a geozone this holder showed before being rebound.
                    map.clear();
                    // Only the circle and polygon types draw a shape. Any other type draws
                    // nothing, but the camera still fits the bounds.
                    if (geozones.get(position).getType().equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE)) {
                        geozones.get(position).createCircleGeozone(context, map);
                    } else if (geozones.get(position).getType().equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON)) {
                        geozones.get(position).createPolygonGeozone(context, map);
                    }
                    LatLngBounds bounds;
                    // The builder returns the smallest box that holds all four points the geozone
                    // reports.
                    bounds = new LatLngBounds.Builder()
                            .include(geozones.get(position).getLatLngLeft())
                            .include(geozones.get(position).getLatLngRight())
                            .include(geozones.get(position).getLatLngUp())
                            .include(geozones.get(position).getLatLngDown())
                            .build();
                    // newLatLngBounds needs a map that has been laid out, so the camera moves only
                    // after the map has loaded, with 2 px of padding.
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 2));
                }
            };
            if (mapLoaded) {
                loadedCallback.onMapLoaded();
            } else {
                map.setOnMapLoadedCallback(loadedCallback);
            }
        }

        public void initializeMapView() {
            // Skipped when the card layout has no map_container. onCreate gets null because there
            // is no saved map state.
            if (mapView != null) {
                // Initialise the MapView
                mapView.onCreate(null);
                // Set the map ready callback to receive the GoogleMap object
                mapView.getMapAsync(this);
            }
        }

        public void initializePosition(int position) { this.position = position;}
    }

    public void setOnCardClickListner(OnCardClickListner onCardClickListner) {
        this.onCardClickListner = onCardClickListner;
    }

    /**
     * Implemented by the screen that owns the list. Each method receives the adapter position and
     * the geozone at that index.
     */
    public interface OnCardClickListner {
        void OnCardClicked(int position, Geozone geozone);

        void OnCardClickedDelete(int position, Geozone geozone);
        void OnCardClickedEdit(int position, Geozone geozone);
    }
}
