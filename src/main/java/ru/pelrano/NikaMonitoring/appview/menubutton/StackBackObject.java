/*
 * Keeps one app-wide last-in, first-out list of BackObject entries, created lazily by getInstance.
 * addElement pushes onto the end of the list, and pushElement takes the last entry back off.
 */
package ru.pelrano.NikaMonitoring.appview.menubutton;

import java.util.ArrayList;

/**
 * Стек Фрагментов.
 */
public class StackBackObject {

    int top;
    int mSize = 30;
    ArrayList<BackObject> listBackObject = new ArrayList<BackObject>();

    private static StackBackObject instanceStackBackObject;

    public static StackBackObject getInstance() {
        if (instanceStackBackObject == null) {
            instanceStackBackObject = new StackBackObject();
        }
        return instanceStackBackObject;
    }

    public void addElement(BackObject i) {
        listBackObject.add(i);
    }

    public void deleteElement() {
        listBackObject.remove(listBackObject.size() - 1);
    }

    /**
     * Pops the stack: it reads the last element, removes it and returns it. On an empty stack,
     * get(-1) throws IndexOutOfBoundsException.
     */
    public BackObject pushElement() {
        BackObject value = listBackObject.get(listBackObject.size() - 1);
        deleteElement();
        return value;
    }

    /**
     * Does the same read as pushElement but leaves the element in place, and it also throws on an
     * empty stack.
     */
    public BackObject readTop() {
        BackObject value = listBackObject.get(listBackObject.size() - 1);
        return value;
    }

    public void ClearStack() {
        listBackObject.removeAll(listBackObject);
    }

    public boolean isEmpty() {
        if (listBackObject.size() == 0)
            return true;
        else
            return false;
    }

    public boolean isFull() {
        // True once the list holds exactly mSize elements, which is 30.
        if (listBackObject.size() - 1 == mSize - 1)
            return true;
        else
            return false;
    }

    public int sizeStack() {
        return listBackObject.size();
    }

}
