/*
 * Holds a pair of fragments, a current one and a next one, as a single entry for the back stack in
 * StackBackObject; both are set in the constructor and have no setters.
 */
package ru.pelrano.NikaMonitoring.appview.menubutton;

import android.app.Fragment;

/**
 * Entity Фрагмента, для стека фрагментов.
 */
public class BackObject {

    private Fragment fragment_current;
    private Fragment fragment_next;

    public BackObject(Fragment fragment_current, Fragment fragment_next) {
        this.fragment_current = fragment_current;
        this.fragment_next = fragment_next;
    }

    public Fragment getFragment_current() {
        return fragment_current;
    }

    public Fragment getFragment_next() {
        return fragment_next;
    }

}
