package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.pelrano.NikaMonitoring.JobTestSupport.closeMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.fragment;
import static ru.pelrano.NikaMonitoring.JobTestSupport.openCard;
import static ru.pelrano.NikaMonitoring.JobTestSupport.startMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.waitUntil;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.pelrano.NikaMonitoring.JobTestSupport;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.model_db.Friend;
import ru.pelrano.NikaMonitoring.model.models.AccessesVehicle;

/**
 * The access list and rights on the seed's one shared object: Мария (operator 2, phone 79990000002) may see demo's phone
 * (vehicle 1). The rights are edited first, then the access is revoked, hence the fixed order. Мария's own phone
 * (vehicle 3) is visible to demo, who may not administer it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccessJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        JobTestSupport.server();
    }

    @After
    public void close() {
        closeMainMap();
    }

    /** A right ticked on the operator's rights screen and saved is granted on the server. */
    @Test
    public void a_rightTickedForAnOperatorIsGranted() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        ListView access = accessList(openCard(activity, 1));
        accessRow(access).findViewById(R.id.change_access).performClick();
        RightVehicleEditFragment2 rights = fragment(activity, "vehicle_rights");
        ListView list = rights.getView().findViewById(R.id.lv_list_right);
        TextView operator = rights.getView().findViewById(R.id.tv_name_operator_id);
        waitUntil("the operator's rights", () -> operator.getText().toString().contains("Мария"));
        ListAdapter adapter = list.getAdapter();
        int path = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            RightVehicleEditFragment2.ObjectRightForSave right = (RightVehicleEditFragment2.ObjectRightForSave) adapter.getItem(i);
            if (right.getKey().equals("VehicleAccess")) assertTrue(right.getValue());
            if (right.getKey().equals("PathAccess")) path = i;
        }
        View complete = ToolbarButtonSettings.getInstance().getViewBtnCompleteButton();
        adapter.getView(path, null, list).findViewById(R.id.cb_rule_item).performClick();
        complete.performClick();
        waitUntil("the right granted", () -> complete.isEnabled());
        assertTrue(allowed(ApiManager.getAccessesToVehicle_Rights("1"), 2, "PathAccess"));

        // unticked again, the right is taken back (the delete request)
        adapter.getView(path, null, list).findViewById(R.id.cb_rule_item).performClick();
        complete.performClick();
        waitUntil("the right taken back", () -> complete.isEnabled());
        assertFalse(allowed(ApiManager.getAccessesToVehicle_Rights("1"), 2, "PathAccess"));
        assertTrue(allowed(ApiManager.getAccessesToVehicle_Rights("1"), 2, "VehicleAccess"));
    }

    /** The card lists who may see the object; "delete" revokes that access on the server. */
    @Test
    public void b_deleteOnTheCardRevokesTheAccess() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        VehicleFragment card = openCard(activity, 1);
        ListView access = accessList(card);
        View row = accessRow(access);
        assertEquals("79990000002", ((TextView) row.findViewById(R.id.tvPhone)).getText().toString());
        row.findViewById(R.id.delete_access).performClick();
        waitUntil("the access list empty", () -> card.getView().findViewById(R.id.empty_access_tv).getVisibility() == View.VISIBLE);
        for (Friend f : ApiManager.getAccessesToVehicle(1)) assertTrue(f.getId() != 2);
    }

    /** Error path: on a friend's object without the right to administer it, "delete" is refused and reported. */
    @Test
    public void c_deleteWithoutTheRightIsRefused() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        ListView access = accessList(openCard(activity, 3));
        accessRow(access).findViewById(R.id.delete_access).performClick();
        waitUntil("the refusal shown", () -> activity.getString(R.string.message_internal_server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, access.getAdapter().getCount());
        assertEquals(2, (int) ApiManager.getAccessesToVehicle(3).get(0).getId());
    }

    /** Without a device contact for the phone, the access list names the operator as the server does. */
    @Test
    public void d_accessListShowsTheOperatorsName() {
        View row = accessRow(accessList(openCard(startMainMap(), 3)));
        assertEquals("Мария Сидорова", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
    }

    /** The card's access list once it shows Мария (operator 2). */
    private static ListView accessList(VehicleFragment card) {
        ListView access = card.getView().findViewById(R.id.access_layout_lv);
        waitUntil("Мария in the access list", () -> access.getAdapter() != null && access.getAdapter().getCount() > 0
                && ((Friend) access.getAdapter().getItem(0)).getId() == 2);
        return access;
    }

    private static View accessRow(ListView access) {
        return access.getAdapter().getView(0, null, access);
    }

    private static boolean allowed(Iterable<AccessesVehicle> accesses, int operatorId, String right) {
        for (AccessesVehicle a : accesses)
            if (a.getId() == operatorId)
                for (AccessesVehicle.VehicleRights r : a.getAccessesVehicleRightses().get(0).getVehicleRightses())
                    if (r.getRight().equals(right)) return r.isAllow();
        return false;
    }
}
