/*
 * Lets the user pick phone numbers or e-mail addresses from the device contacts and add them to
 * the first subscription of a rule, then hands the rule back to the rule notification screen.
 * onCreateView reads the rule JSON, the subscription type and two ids from the arguments, then
 * restarts a cursor loader whose id is that type. onCreateLoader uses the id to choose the phone
 * or e-mail query, and each loaded cursor is swapped into the list adapter. Typing in the search
 * view stores a name filter and restarts the loader. addPhoneToRule and addEmailToRule edit the
 * shared Rule object, which getBack serialises into the next fragment's arguments.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.adapters.SubscriptionContactListAdapter;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.model.models.Rule;

/**
 * Фрагмент выбора телефонов или e-mail из телефонной книги для подписки правила
 */
public class AskSendPhoneEmailFragment extends BaseCustomFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Used both as the subscription type read from the arguments and as the loader id, so
     * onCreateLoader can switch on it directly.
     */
    public static final int PHONES = 0;
    public static final int EMAILS = 1;

    Activity activity;
    /** Для хранения текущего запроса для фильтрации списка (для поиска по телефонной книге) **/
    private String lastFilter = null;
    /** Контекст фрагмента **/
    Context context;

    private ListView lvListContact;
    private SearchView swQuery;
    private SubscriptionContactListAdapter adapter;

    public static final String CONTACT_TYPE = "contactType";
    public static final String CONTACT = "contact";
    public static final String SUBSCRIPTION_TYPE = "subscriptionType";

    /**
     * Read from and written back under the "identificator_rule" key, so the value survives the
     * round trip to the rule notification screen.
     */
    private Long identificatorRuleId;

    /**
     * Parsed from the arguments in onCreateView. The same object is given to the adapter and
     * edited by the add methods, and getBack carries it on.
     */
    private Rule mSelectRule;
    private int vehicleId;
    /**
     * Decides which kind of contact data is loaded. It defaults to PHONES when the argument is
     * absent and is set only in onCreateView.
     */
    private int selectedType = PHONES;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * На API ниже 23 onAttach(Context) не вызывается, поэтому контекст берётся здесь.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Keeps the host as both Activity and Context. The cast assumes the fragment is attached to an
     * Activity.
     */
    protected void onAttachToContext(Context context) {
        this.activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_subscription_sms_email, container, false);

        // Switches the shared toolbar singleton into this screen's layout first, then sets its
        // centred title and wires its back button to getBack.
        ToolbarButtonSettings.getInstance().setToolbarAskSendPhoneEmailFragment();
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(context.getResources().getString(R.string.tv_add_friend));
        ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBack();
            }
        });
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        swQuery = (SearchView) view.findViewById(R.id.sw_search_contact);
        swQuery.setOnQueryTextListener(searchContactList);

        lvListContact = (ListView) view.findViewById(R.id.lv_contacts_from_book);

        // getArguments is used without a null check, so the fragment must be created with
        // arguments. A missing "identificator_rule" yields 0 and a missing "vehicle_id" yields -1.
        Bundle arguments = getArguments();
        selectedType = arguments.getInt(SUBSCRIPTION_TYPE, PHONES);
        String ruleJson = arguments.getString(UIConstantsVariables.RULE_STRING_FROM_DIALOG_TO_FRAGMNET);
        identificatorRuleId = arguments.getLong("identificator_rule");
        vehicleId = arguments.getInt("vehicle_id", -1);
        // If the JSON cannot be parsed, the exception is only printed and mSelectRule keeps its
        // previous value.
        try {
            mSelectRule = Rule.jsonToRule(new JSONObject(ruleJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter starts with no cursor. Rows appear once onLoadFinished swaps in the loaded
        // cursor.
        loadContactWithSelectType();
        adapter = new SubscriptionContactListAdapter(context, null, selectedType, mSelectRule,  AskSendPhoneEmailFragment.this );
        lvListContact.setAdapter(adapter);
        lvListContact.setOnItemClickListener(this);

        return view;
    }


    /**
     * Uses restartLoader rather than initLoader, so any earlier load for the same id is dropped
     * and onCreateLoader runs again with the current lastFilter.
     */
    private void loadContactWithSelectType(){
        // перезапускаем загрузчик для выбранного типа контактов
        getLoaderManager().restartLoader(selectedType, null, this);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds the query for the id passed to restartLoader. Any id other than PHONES or EMAILS gets
     * no loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = null;
        switch (id) {
            case PHONES:
                projection = new String[]{
                        ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};
                CursorLoader loader;
                // With a filter, only contacts whose display name contains it are kept: the filter
                // "ann" becomes the argument "%ann%" and matches "Joanna". In both branches a row
                // needs data1 longer than 9 characters, so a 9-character entry is dropped, and
                // results are sorted by display name.
                if (lastFilter != null && !lastFilter.isEmpty()){
                    loader = new CursorLoader(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "LENGTH(data1)>9 AND " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?", new String[]{"%" + lastFilter + "%"}, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                }else {
                    loader = new CursorLoader(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "LENGTH(data1)>9 ", null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                }
                // Limits reloads caused by contact changes to at most one per 1000 ms.
                loader.setUpdateThrottle(1000);
                return loader;
            case EMAILS:
                projection = new String[]{
                        ContactsContract.CommonDataKinds.Email._ID,
                        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Email.LOOKUP_KEY,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Email.DATA1,
                        ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI};
                CursorLoader loader2;
                if (lastFilter != null && !lastFilter.isEmpty()){
                    loader2 = new CursorLoader(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, "LENGTH(" + ContactsContract.CommonDataKinds.Email.DATA1 + ")>5 AND " + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " LIKE ?", new String[]{"%" + lastFilter + "%"}, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
                }else {
                    loader2 = new CursorLoader(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, "LENGTH(" + ContactsContract.CommonDataKinds.Email.DATA1 + ")>5 ", null, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
                }
                loader2.setUpdateThrottle(1000);
                return loader2;
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The source loader does not need checking, because only the id from selectedType is ever
        // restarted.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader's cursor is closed.
        adapter.swapCursor(null);
    }

    /** Обработчик текста для фильтрации списка **/
    private SearchView.OnQueryTextListener searchContactList = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return true; // здесь ничего не надо делать
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // An empty query is treated as no filter, so clearing the box and never typing lead to
            // the same state.
            String filter = !TextUtils.isEmpty(newText) ? newText : null;
            if ((lastFilter == null) && (filter == null)) { // фильтра не было и нет
                return true;
            }

            // Reloads only on a real change. For example, typing "A" and then clearing it gives
            // lastFilter "A" and filter null, which are not equal, so lastFilter becomes null and
            // the full list loads again.
            if ((lastFilter != null) && lastFilter.equals(filter)) { // важно, что они равны (значит, изменений не было)
                return true;
            }

            lastFilter = filter;
            // обновляем контакты
            loadContactWithSelectType();
            return true;
        }
    };

    /** Обработчики кликов **/
    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Replaces this screen with a new RuleNotificationFragment. It carries the rule, including any
     * added phones or e-mails, the rule id and the vehicle id, under the same keys this fragment
     * read them from. The transaction is not added to the back stack.
     */
    private void getBack() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        RuleNotificationFragment ruleNotificationFragment = new RuleNotificationFragment();
        Bundle args = new Bundle();
        args.putString(UIConstantsVariables.RULE_STRING_FROM_DIALOG_TO_FRAGMNET, mSelectRule.getAsJsonString());
        args.putLong("identificator_rule", identificatorRuleId);
        args.putInt("vehicle_id",vehicleId);
        ruleNotificationFragment.setArguments(args);
        ft.replace(R.id.main_fragment_container, ruleNotificationFragment).commit();
    }

    /**
     * Appends to the first subscription only, creating it if needed, and makes no duplicate check
     * here. The list is refreshed because the adapter was given this same Rule object.
     */
    public void addPhoneToRule(String phone){
        addNewSubscription();
        mSelectRule.getSubscriptions().get(0).getPhones().add(phone);
        adapter.notifyDataSetChanged();
    }
    public void addEmailToRule(String email){
        addNewSubscription();
        mSelectRule.getSubscriptions().get(0).getEmails().add(email);
        adapter.notifyDataSetChanged();
    }

    /**
     * Before any add, makes sure the subscription list exists, that it has a first entry, and that
     * the entry's four phone and e-mail lists are non-null. A newly created entry gets the current
     * user as operator and the app-client, own-email and own-phone flags off. An existing entry
     * keeps its flags and only has its missing lists filled in.
     */
    private void addNewSubscription(){
        if (mSelectRule.getSubscriptions() == null)
            mSelectRule.setSubscriptions(new ArrayList<Rule.Subscription>());

        if (mSelectRule.getSubscriptions().size() == 0){
            mSelectRule.getSubscriptions().add(new Rule.Subscription());
            mSelectRule.getSubscriptions().get(0).setOperatorId(Account.getUserId());
            mSelectRule.getSubscriptions().get(0).setToAppClient(false);
            mSelectRule.getSubscriptions().get(0).setToOwnEmail(false);
            mSelectRule.getSubscriptions().get(0).setToOwnPhone(false);
            mSelectRule.getSubscriptions().get(0).setPhoneIds(new ArrayList<Integer>());
            mSelectRule.getSubscriptions().get(0).setPhones(new ArrayList<String>());
            mSelectRule.getSubscriptions().get(0).setEmailIds(new ArrayList<Integer>());
            mSelectRule.getSubscriptions().get(0).setEmails(new ArrayList<String>());
        }

        if (mSelectRule.getSubscriptions().get(0).getPhoneIds() == null){
            mSelectRule.getSubscriptions().get(0).setPhoneIds(new ArrayList<Integer>());
        }
        if (mSelectRule.getSubscriptions().get(0).getPhones() == null){
            mSelectRule.getSubscriptions().get(0).setPhones(new ArrayList<String>());
        }
        if (mSelectRule.getSubscriptions().get(0).getEmailIds() == null){
            mSelectRule.getSubscriptions().get(0).setEmailIds(new ArrayList<Integer>());
        }
        if (mSelectRule.getSubscriptions().get(0).getEmails() == null){
            mSelectRule.getSubscriptions().get(0).setEmails(new ArrayList<String>());
        }
    }
}
