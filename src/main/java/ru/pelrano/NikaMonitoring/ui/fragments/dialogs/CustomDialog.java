/*
 * A configurable confirmation dialog whose options are set with chained setters before it is
 * shown. Each setter only stores a field. onCreateView looks up the views, and onActivityCreated
 * copies the stored values into them, so changes made after that point are not displayed. Both
 * buttons route through onClick. It clears or borrows the negative listener so that onDismiss
 * reports a negative answer only when no button listener has already handled the close. The
 * instance is retained, so its fields and listeners survive activity recreation.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.dialogs;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.util.Utils;

public class CustomDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Values passed as the which argument of OnClickListener; the negative one is also reported
     * from onDismiss.
     */
    public static final int BUTTON_POSITIVE = -1;
    public static final int BUTTON_NEGATIVE = -2;

    private Button mPositiveBtn;
    private Button mNegativeBtn;
    /**
     * Default labels are read from the application's string resources when the object is built; a
     * null name in setPositiveButton or setNegativeButton keeps this default.
     */
    private String mPositiveBtnText = NikaApplication.getInstance().getString(R.string.ok);
    private String mNegativeBtnText = NikaApplication.getInstance().getString(R.string.cancel);
    private OnClickListener positiveButtonListener;
    private OnClickListener negativeButtonListener;

    private TextView mTitleTextView;
    private TextView mMessageTextView;
    private ImageView mImageView;

    private String mMessageText = "";
    private String mTitleText = "";
    /**
     * A null value hides the image view; otherwise it is a drawable resource id loaded in
     * onActivityCreated.
     */
    private Integer mImageId;

    /**
     * The negative button stays hidden even after setNegativeButton unless
     * setNegativeButtonVisible(true) is called, yet its listener can still fire from onDismiss.
     */
    private boolean mNegativeBtnVisible = false;
    private boolean canceledOnTouchOutside = true;

    /**
     * Applied in onStart only when non-null, so a listener set after the dialog has started waits
     * for the next onStart.
     */
    private DialogInterface.OnCancelListener mOnCancelListener;

    /**
     * When a positive listener is set, the dialog is not dismissed automatically, so the listener
     * must call dismiss itself if the dialog should close.
     */
    public interface OnClickListener {
        public void onClick(CustomDialog dialog, int which);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the framework title bar; the title is shown by the layout's own TextView
        // instead.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.d_custom, container, false);
        mPositiveBtn = (Button) v.findViewById(R.id.button_yes);
        mNegativeBtn = (Button) v.findViewById(R.id.button_no);

        mPositiveBtn.setOnClickListener(this);
        mNegativeBtn.setOnClickListener(this);

        mMessageTextView = (TextView) v.findViewById(R.id.message);
        mImageView = (ImageView) v.findViewById(R.id.image);
        mTitleTextView = (TextView) v.findViewById(R.id.title);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // ColorDrawable(0) is a fully transparent colour, so only the inflated layout's own
        // background is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (mOnCancelListener != null) {
            getDialog().setOnCancelListener(mOnCancelListener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);

        // Setters take effect only if called before this method runs, because this is the single
        // place where the stored values reach the views.
        mPositiveBtn.setText(mPositiveBtnText);
        if (mNegativeBtnVisible) {
            mNegativeBtn.setVisibility(View.VISIBLE);
            mNegativeBtn.setText(mNegativeBtnText);
        } else {
            mNegativeBtn.setVisibility(View.GONE);
        }

        // The title row is hidden when Utils.isNullOrEmpty reports the text empty, which is the
        // case for the default "" value.
        if (!Utils.isNullOrEmpty(mTitleText)) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(mTitleText);
        } else {
            mTitleTextView.setVisibility(View.GONE);
        }

        // The message is parsed as HTML, and the link movement method makes any links in it
        // clickable.
        mMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mMessageTextView.setText(Html.fromHtml(mMessageText));

        if (mImageId != null) {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageDrawable(getResources().getDrawable(mImageId));
        } else {
            mImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_yes:
                // Dropped first so that the dismissal following a positive choice is not reported
                // again as negative by onDismiss.
                negativeButtonListener = null;
                if (positiveButtonListener != null) {
                    positiveButtonListener.onClick(this, BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
                break;
            case R.id.button_no:
                if (negativeButtonListener != null) {
                    // Cleared before the call so that a dismiss made inside the listener does not
                    // make onDismiss invoke it a second time. It is restored only if the dialog is
                    // still showing, so a later back-press or outside tap still reports a negative
                    // answer.
                    OnClickListener listener = negativeButtonListener;
                    negativeButtonListener = null;
                    listener.onClick(this, BUTTON_NEGATIVE);
                    if (getDialog() != null && getDialog().isShowing()) {
                        negativeButtonListener = listener;
                    }
                } else {
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismissal not caused by the positive button or by the negative listener counts as a
        // negative answer
        if (negativeButtonListener != null) {
            negativeButtonListener.onClick(this, BUTTON_NEGATIVE);
        }
    }

    public CustomDialog setPositiveButton(String buttongName, OnClickListener listener) {
        if (buttongName != null) {
            mPositiveBtnText = buttongName;
        }
        this.positiveButtonListener = listener;

        return this;
    }

    public CustomDialog setNegativeButton(String buttonName, OnClickListener listener) {
        if (buttonName != null) {
            mNegativeBtnText = buttonName;
        }
        this.negativeButtonListener = listener;

        return this;
    }

    public CustomDialog setTitle(String text) {
        mTitleText = text;

        return this;
    }

    public CustomDialog setMessage(String text) {
        mMessageText = text;

        return this;
    }

    public CustomDialog setImage(Integer imageSource) {
        mImageId = imageSource;

        return this;
    }

    /**
     * Read in onStart, so it affects the dialog from the next onStart onward.
     */
    public void setCanceledOnTouchOutside(boolean b) {
        canceledOnTouchOutside = b;
    }

    public void setOnCancelBtnListener(DialogInterface.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    /**
     * Read only in onActivityCreated.
     */
    public void setNegativeButtonVisible(boolean isVisible) {
        mNegativeBtnVisible = isVisible;
    }
}
