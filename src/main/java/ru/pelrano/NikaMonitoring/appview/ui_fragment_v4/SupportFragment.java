/*
 * Collects a support request (name, phone, email, tracker number and question) and sends it
 * through SupportLoader. Drafts live in AppSettings string keys: onResume restores them, with
 * name, phone and email defaulting to the Account values, and onPause writes them back until a
 * send succeeds. Every text change rechecks whether the done menu item may be shown; pressing it
 * validates phone and email, starts loader 22, opens the map and clears the form. The loader
 * result travels through a main-thread Handler to handleResponse, which shows a toast and, on
 * success, deletes the stored drafts.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.exception.NetworkConnectionException;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.loader.SupportLoader;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.controller.util.Utils;

public class SupportFragment extends BaseUtilFragment implements LoaderManager.LoaderCallbacks,
    TextWatcher {
  Context context;
  Activity activity;

  private String NAME_OF_FRAGMENT = "";

  private I_CallAppFragments appFragmentChange;

  private EditText mName;
  private EditText mPhone;
  private EditText mEmail;
  private EditText mTrackerNumber;
  private EditText mQuestion;
  /**
   * Send action from the options menu; it is null until onCreateOptionsMenu runs, which is why
   * checkSubmitButton tolerates its absence.
   */
  private MenuItem done;

  private TextView tvTitleName;
  private TextView tvTitlePhone;
  private TextView tvTitleEmail;
  private TextView tvTitleTrackerNumber;
  private TextView tvTitleQuestion;

  /**
   * Controls whether onPause writes drafts; pressing done stores the drafts and turns it off,
   * handleResponse turns it off after a successful send, and onResume turns it back on.
   */
  private boolean needSaveFields = true;

  private I_CreateLoaders iCreateLoaders;
  /**
   * Bound to the looper of the thread that constructs the fragment. Message 0 carries a loader
   * result to handleResponse, so the toast and key clearing run as a separate queued step rather
   * than inside onLoadFinished.
   */
  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          handleResponse(msg.obj);
          break;
      }
    }
  };

  @SuppressWarnings("deprecation") @Override public final void onAttach(Context context) {
    super.onAttach(context);
    onAttachToContext(context);
  }

  /**
   * Deprecated in API 23
   */
  @TargetApi(Build.VERSION_CODES.M) @SuppressWarnings("deprecation") @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    // From API 23 the framework's onAttach(Context) also reaches this overload through its super
    // call; returning here keeps onAttachToContext to a single run, while older versions attach
    // only through this path.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return;
    }
    onAttachToContext(activity);
  }

  protected void onAttachToContext(Context context) {
    this.activity = (Activity) context;
    NAME_OF_FRAGMENT = context.getResources().getString(R.string.screen_support);

    // справочники
    appFragmentChange = (I_CallAppFragments) activity;
    // Cast like appFragmentChange above; the host must implement both interfaces or attach throws
    // a ClassCastException.
    iCreateLoaders = (I_CreateLoaders) activity;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Required for onCreateOptionsMenu to be called, which is the only place done is assigned.
    setHasOptionsMenu(true);

    // установка шапки и заголовков
    ToolbarButtonSettings.getInstance().setToolbarSupportFragment();
    // The toolbar is set up once here in onCreate, relying on NAME_OF_FRAGMENT having been filled
    // during attach, which comes before onCreate.
    ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(NAME_OF_FRAGMENT);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_support, container, false);

    context = getActivity().getApplicationContext();

    mName = (EditText) v.findViewById(R.id.name);
    mPhone = (EditText) v.findViewById(R.id.phone);
    mEmail = (EditText) v.findViewById(R.id.email);
    mTrackerNumber = (EditText) v.findViewById(R.id.tracker_number);
    mQuestion = (EditText) v.findViewById(R.id.question);

    tvTitleName = (TextView) v.findViewById(R.id.tv_title_name);
    tvTitlePhone = (TextView) v.findViewById(R.id.tv_title_photo);
    tvTitleEmail = (TextView) v.findViewById(R.id.tv_title_email);
    tvTitleTrackerNumber = (TextView) v.findViewById(R.id.tv_title_tracker_namber);
    tvTitleQuestion = (TextView) v.findViewById(R.id.tv_title_question);

    // Account values are only a first fill; onResume replaces them with saved drafts that fall
    // back to the same values.
    mName.setText(Account.getDisplayName());
    mPhone.setText(Account.getPhone());
    mEmail.setText(Account.getEmail());
    // The tracker number field gets no watcher, which matches checkSubmitButton not requiring it.
    mName.addTextChangedListener(this);
    mPhone.addTextChangedListener(this);
    mEmail.addTextChangedListener(this);
    mQuestion.addTextChangedListener(this);

    if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
      mName.setTypeface(
          FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
      mPhone.setTypeface(
          FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
      mEmail.setTypeface(
          FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
      mTrackerNumber.setTypeface(
          FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
      mQuestion.setTypeface(
          FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

      tvTitleName.setTypeface(
          FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
      tvTitlePhone.setTypeface(
          FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
      tvTitleEmail.setTypeface(
          FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
      tvTitleTrackerNumber.setTypeface(
          FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
      tvTitleQuestion.setTypeface(
          FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
    }

    // клики
    ToolbarButtonSettings.getInstance().getViewMapRightButton().setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            // переход на фрагмент Карт
              appFragmentChange.callOpenMapFragment(null);
          }
        }
    );


    // установка шапки и заголовков
    ToolbarButtonSettings.getInstance().setTitleTextMargin(5);

    return v;
  }

  @Override public void onStart() {
    super.onStart();
    UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_SupportFragment;
  }

  @Override public void onStop() {
    super.onStop();
  }

  @Override public void onResume() {
    super.onResume();
    needSaveFields = true;

    // Restores the drafts saved by onPause. Each setText also fires onTextChanged, and the
    // checkSubmitButton call afterwards settles done's visibility if the menu already exists.
    mName.setText(AppSettings.getStringKey("support_name", Account.getDisplayName()));
    mPhone.setText(AppSettings.getStringKey("support_phone", Account.getPhone()));
    mEmail.setText(AppSettings.getStringKey("support_email", Account.getEmail()));
    mTrackerNumber.setText(AppSettings.getStringKey("support_tracker_number", ""));
    mQuestion.setText(AppSettings.getStringKey("support_question", ""));
    checkSubmitButton();
  }

  @Override public void onPause() {
    super.onPause();
    if (needSaveFields) {
      saveFields();
    }
  }

  // Writes the current text, empty fields included, under the same keys that onResume reads.
  private void saveFields() {
    AppSettings.setStringKey("support_name", mName.getText().toString());
    AppSettings.setStringKey("support_phone", mPhone.getText().toString());
    AppSettings.setStringKey("support_email", mEmail.getText().toString());
    AppSettings.setStringKey("support_tracker_number",
        mTrackerNumber.getText().toString());
    AppSettings.setStringKey("support_question", mQuestion.getText().toString());
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  @Override public void afterTextChanged(Editable s) {
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    checkSubmitButton();
  }

  private void checkSubmitButton() {
    // onResume and text changes can run before the menu exists; onCreateOptionsMenu calls this
    // again once done is set.
    if (done == null) {
      return;
    }
    // All four required fields must be non-empty, and the tracker number is optional. For example,
    // a filled name, phone and email with an empty question keeps done hidden.
    if (mName.getText().toString().length() > 0 && mPhone.getText().toString().length() > 0
        && mEmail.getText().toString().length() > 0
        && mQuestion.getText().toString().length() > 0) {
      done.setVisible(true);
    } else {
      done.setVisible(false);
    }
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.support, menu);
    done = menu.findItem(R.id.done);
    checkSubmitButton();
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.map_action:
        appFragmentChange.callOpenMapFragment(null);
        return true;
      case R.id.done:
        // A phone shorter than 11 characters, such as 0123456789 with 10, is rejected with a toast
        // and nothing is sent; only the length is checked, not which characters are used.
        if (mPhone.getText().toString().length() < 11) {
          Toast.makeText(context, R.string.invalid_phone_number, Toast.LENGTH_SHORT).show();
          return true;
        }
        if (!Utils.isEmailValid(mEmail.getText().toString())) {
          Toast.makeText(context, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
          return true;
        }
        saveFields();
        needSaveFields = false;
        // restartLoader replaces any earlier loader with id 22 and calls onCreateLoader, which
        // copies the field values. That must happen before clearTextMessage below empties the
        // fields.
        getLoaderManager().restartLoader(UiUtil.SUPPORT_QUESTION_LOADER, null, this);
        Utils.hideKeyboard(getActivity());

          // переход на фрагмент Карт
          appFragmentChange.callOpenMapFragment(null);

        // Clearing fires onTextChanged, which hides done again; the tracker number is not cleared.
        clearTextMessage();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Success is judged by non-null data, and nothing is shown when both data and exception are
   * null. Clearing the keys and setting needSaveFields to false keep the sent text from being
   * restored later.
   */
  private void handleResponse(Object data) {
    AsyncResult result = (AsyncResult) data;
    if (result.getData() != null) {
      needSaveFields = false;
      Toast.makeText(context, R.string.message_sent_to_support, Toast.LENGTH_SHORT).show();
      AppSettings.clearKey("support_name");
      AppSettings.clearKey("support_phone");
      AppSettings.clearKey("support_email");
      AppSettings.clearKey("support_tracker_number");
      AppSettings.clearKey("support_question");
    } else if (result.getApiException() != null) {
      handleException(result.getApiException());
    }
  }

  private void handleException(ApiException apiException) {
    // Compares exact classes, so a subclass of NetworkConnectionException falls through to the
    // resource-message branch.
    if (apiException.getClass().equals(NetworkConnectionException.class)) {
      Toast.makeText(context, getString(R.string.message_not_connected), Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(context, getString(apiException.getMessageResourceId()), Toast.LENGTH_SHORT)
          .show();
    }
  }

  @Override public Loader onCreateLoader(int id, Bundle args) {
    // Only id 22 is handled here; other ids get null, and onLoadFinished likewise ignores them.
    if (id != UiUtil.SUPPORT_QUESTION_LOADER) {
      return null;
    }
    String name = mName.getText().toString();
    String phone = mPhone.getText().toString();
    String email = mEmail.getText().toString();
    String trackerNumber = mTrackerNumber.getText().toString();
    String question = mQuestion.getText().toString();
    return new SupportLoader(context, name, phone, email, trackerNumber, question);
  }

  @Override public void onLoadFinished(Loader loader, Object data) {
    if (loader.getId() != UiUtil.SUPPORT_QUESTION_LOADER) {
      return;
    }
    // Hands the result to the handler as message 0 instead of processing it inline.
    Message message = handler.obtainMessage(0, data);
    handler.sendMessage(message);
  }

  @Override public void onLoaderReset(Loader loader) {
  }

  private void clearTextMessage() {
    mName.setText("");
    mPhone.setText("");
    mEmail.setText("");
    mQuestion.setText("");
  }

  // реализация входных View
  View.OnClickListener mapRightButtonListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      appFragmentChange.callOpenMapFragment(null);
    }
  };

}
