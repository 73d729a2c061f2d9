/*
 * ListView adapter over billing services. Each row shows the service name, the remaining LBS and
 * SMS quantities and a connection start date. The quantities are read from the service's status
 * map: a missing status gives an empty value and a negative remaining count is shown as 0. A null
 * service list counts as empty.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.BillingService;

public class ServicesVehicleFragmentVehicleAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;

    /**
     * May be null. getCount then reports 0, so getItem is never reached with a null list.
     */
    ArrayList<BillingService> arrayBillingService;

    /**
     * These fields are overwritten on each getView and hold only the most recently bound row's
     * views.
     */
    private TextView tvTitleServiceBlock;
    private TextView tvValueServiceBlock;
    private TextView tvDataServiceBlock;

    public ServicesVehicleFragmentVehicleAdapter(Context context, ArrayList<BillingService> billingServices) {
        this.arrayBillingService = billingServices;
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView is reused, but its three lookups are still repeated on every
        // call.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_vehicle_services_vehicle_item, parent, false);
        }

        tvTitleServiceBlock = (TextView) view.findViewById(R.id.title_service_block);
        tvValueServiceBlock = (TextView) view.findViewById(R.id.value_service_block);
        tvDataServiceBlock = (TextView) view.findViewById(R.id.data_service_block);

        if ( FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {
            tvTitleServiceBlock.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvValueServiceBlock.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvDataServiceBlock.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());


        }

//Пробуем наполнить данными
        BillingService billingService = getItem(position);
        String value = "";
        String valueLEB = "";
        String valueSMS = "";
        String name = billingService.getName();
        tvTitleServiceBlock.setText(name);

        // Each quantity becomes its count, 0 for a negative count, or an empty string when the
        // status is absent. For example, 5 gives "5", -3 gives "0" and no entry gives "".
        if (billingService.getStatuses().containsKey(BillingService.STATUS_OBJ_LBS)) {
            BillingService.TypeServiceStatus statusServiceFromList = billingService.getStatuses().get(BillingService.STATUS_OBJ_LBS);
            statusServiceFromList.getLastTime();
            if (statusServiceFromList.getQuantityLeft() >= 0) {
                valueLEB = String.valueOf(statusServiceFromList.getQuantityLeft());
            } else valueLEB = "0";
        } else {
            valueLEB = "";
        }
        if (billingService.getStatuses().containsKey(BillingService.STATUS_OBJ_SMS)) {
            BillingService.TypeServiceStatus statusServiceFromList = billingService.getStatuses().get(BillingService.STATUS_OBJ_SMS);
            statusServiceFromList.getLastTime();
            if (statusServiceFromList.getQuantityLeft() >= 0) {
                valueSMS = String.valueOf(statusServiceFromList.getQuantityLeft());
            } else valueSMS = "0";
        } else {
            valueSMS = "";
        }
        // For example, with LBS left 5 and no SMS status, the text is the add_text string followed
        // by " LBS: 5, SMS: ".
        value =  context.getResources().getString(R.string.add_text) + " LBS: " + valueLEB + ", SMS: " + valueSMS;
        tvValueServiceBlock.setText(value);

        // The date text is built by DateHelper's billing-service formatter from the service start
        // date.
        value = context.getResources().getString(R.string.add_time_connection) +" " + DateHelper.getStringDateForBillingService(billingService.getStartDate());
        tvDataServiceBlock.setText(value);


        return view;
    }
    @Override
    public int getCount() {
        if (arrayBillingService != null) {
            return arrayBillingService.size();
        } else return 0;
    }

    @Override
    public BillingService getItem(int position) {
        return arrayBillingService.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

}
