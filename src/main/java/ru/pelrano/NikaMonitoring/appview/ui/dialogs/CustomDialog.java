/*
 * Builds a general alert or confirm dialog on the platform DialogFragment. Its title, message,
 * image, button labels, negative-button visibility and listeners are set through chained setters
 * before it is shown. The setters only store values: onCreateView copies them into the inflated
 * views, and onStart applies the background, the outside-touch cancel setting and the cancel
 * listener. Values stored later take effect only when those methods next run. Clicks go to the
 * positive or negative OnClickListener, or dismiss when none is set. onDismiss reports a dismissal
 * as a negative click while a negative listener is still held.
 */
package ru.pelrano.NikaMonitoring.appview.ui.dialogs;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import ru.pelrano.NikaMonitoring.controller.util.Utils;

public class CustomDialog extends DialogFragment
        implements View.OnClickListener {

    /**
     * Same values as the platform DialogInterface button constants; passed as which to
     * OnClickListener.
     */
    public static final int BUTTON_NEGATIVE = -2;
    public static final int BUTTON_POSITIVE = -1;
    private Button mPositiveBtn;
    private Button mNegativeBtn;
    private String mPositiveBtnText;
    private String mNegativeBtnText;
    private String mMessageText;
    private String mTitleText;
    private Integer mImageId;
    private TextView mMessageTextView;
    private TextView mTitleTextView;
    private OnClickListener negativeButtonListener;
    private OnClickListener positiveButtonListener;
    private ImageView mImageView;
    private boolean mNegativeBtnVisible;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private boolean canceledOnTouchOutside;

    /**
     * Defaults are OK and Cancel labels read through NikaApplication.getInstance(), an empty title
     * and message, a hidden negative button, and cancel on outside touch.
     */
    public CustomDialog() {
        mPositiveBtnText = NikaApplication.getInstance().getString(R.string.ok);
        mNegativeBtnText = NikaApplication.getInstance().getString(R.string.cancel);
        mMessageText = "";
        mTitleText = "";
        mNegativeBtnVisible = false;
        canceledOnTouchOutside = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.d_custom, container, false);
        mPositiveBtn = (Button) view.findViewById(R.id.button_yes);
        mNegativeBtn = (Button) view.findViewById(R.id.button_no);

        mPositiveBtn.setOnClickListener(this);
        mNegativeBtn.setOnClickListener(this);
        mMessageTextView = (TextView) view.findViewById(R.id.message);

        mImageView = (ImageView) view.findViewById(R.id.image);

        mTitleTextView = (TextView) view.findViewById(R.id.title);

        mPositiveBtn.setText(mPositiveBtnText);
        // The negative button appears only after setNegativeButtonVisible(true); setting a
        // negative label or listener alone leaves it hidden.
        if (mNegativeBtnVisible) {
            mNegativeBtn.setVisibility(View.VISIBLE);
            mNegativeBtn.setText(mNegativeBtnText);
        } else {
            mNegativeBtn.setVisibility(View.GONE);
        }

        // The title row is hidden for a null or empty title.
        if (!Utils.isNullOrEmpty(mTitleText)) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(mTitleText);
        } else {
            mTitleTextView.setVisibility(View.GONE);
        }

        // The message is rendered as HTML, and the link movement method makes any anchors in it
        // clickable.
        mMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mMessageTextView.setText(Html.fromHtml(mMessageText));

        // The image row is shown only when setImage received a non-null resource id.
        if (mImageId != null) {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageDrawable(getResources().getDrawable(mImageId));
        } else {
            mImageView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Installed only when one was set. A cancel, from back press or an outside touch, is
        // followed by onDismiss as well.
        if (mOnCancelListener != null)
            getDialog().setOnCancelListener(mOnCancelListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_no:
                // The listener is cleared before the call, so a dismiss made inside it reaches
                // onDismiss with no listener set. If the dialog is still showing afterwards, the
                // listener is put back so a later click or dismissal still reaches it.
                if (negativeButtonListener != null) {
                    OnClickListener listener = negativeButtonListener;
                    negativeButtonListener = null;
                    listener.onClick(this, BUTTON_NEGATIVE);
                    if (getDialog() != null && getDialog().isShowing())
                        negativeButtonListener = listener;
                } else {
                    // With no negative listener, the click only dismisses.
                    dismiss();
                }
                break;
            case R.id.button_yes:
                // prevents onDismiss from reporting a negative click after a positive one
                negativeButtonListener = null;
                // A positive listener replaces the default dismiss, and the dialog stays open
                // unless that listener closes it; the negative listener is already cleared either
                // way.
                if (positiveButtonListener != null) {
                    positiveButtonListener.onClick(this, BUTTON_POSITIVE);
                    return;
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismissal while a negative listener is still set, including back press or outside
        // touch, is reported as a negative click. A dismissal made by the negative listener on its
        // own click is not reported again here.
        if (negativeButtonListener != null) {
            negativeButtonListener.onClick(this, BUTTON_NEGATIVE);
        }
    }

    /**
     * Sets positive button
     *
     * @param text             Text for the positive button
     * @param buttonClickEvent Optional. If null, dialog will be dismissed after positive button click by default
     */
    public CustomDialog setPositiveButton(String text, OnClickListener buttonClickEvent) {
        // A null text keeps the current label, but the listener is always replaced, even by null.
        if (text != null)
            mPositiveBtnText = text;
        this.positiveButtonListener = buttonClickEvent;
        return this;
    }

    /**
     * Sets negative button
     *
     * @param text             Text for the negative button
     * @param buttonClickEvent Optional. If null, dialog will be dismissed after negative button click by default
     */
    public CustomDialog setNegativeButton(String text, OnClickListener buttonClickEvent) {
        // A null text keeps the current label. The listener is replaced even by null, which turns
        // off the negative report in onDismiss.
        if (text != null)
            mNegativeBtnText = text;
        this.negativeButtonListener = buttonClickEvent;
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

    public CustomDialog setImage(Integer resourceId) {
        mImageId = resourceId;
        return this;
    }

    /**
     * Applied to the dialog in onStart.
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    /**
     * Applied to the dialog in onStart, only when non-null.
     */
    public void setOnCancelBtnListener(DialogInterface.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    /**
     * Read in onCreateView, so set it before the view is created.
     */
    public void setNegativeButtonVisible(boolean negativeButtonVisible) {
        this.mNegativeBtnVisible = negativeButtonVisible;
    }

    /**
     * dialog is the clicked CustomDialog and which is BUTTON_POSITIVE or BUTTON_NEGATIVE; negative
     * calls also come from onDismiss.
     */
    public interface OnClickListener {
        void onClick(CustomDialog dialog, int which);
    }
}
