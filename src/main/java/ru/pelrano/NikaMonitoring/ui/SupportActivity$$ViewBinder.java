/*
 * Binds SupportActivity's five EditText fields by view id when ButterKnife.bind runs, and clears
 * them again when ButterKnife.unbind runs in onDestroy.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import ru.pelrano.NikaMonitoring.R;

public class SupportActivity$$ViewBinder<T extends SupportActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted field name goes
    // into that error message; castView then converts the view to EditText.
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhone'");
    target.mPhone = finder.castView(view, R.id.phone, "field 'mPhone'");
    view = finder.findRequiredView(source, R.id.email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.email, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.tracker_number, "field 'mTrackerNumber'");
    target.mTrackerNumber = finder.castView(view, R.id.tracker_number, "field 'mTrackerNumber'");
    view = finder.findRequiredView(source, R.id.question, "field 'mQuestion'");
    target.mQuestion = finder.castView(view, R.id.question, "field 'mQuestion'");
  }

  @Override public void unbind(T target) {
    // Dropping the references lets the views be released once the activity is destroyed.
    target.mName = null;
    target.mPhone = null;
    target.mEmail = null;
    target.mTrackerNumber = null;
    target.mQuestion = null;
  }
}
