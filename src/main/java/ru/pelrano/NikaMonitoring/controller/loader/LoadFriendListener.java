/*
 * Callback that receives an Android Message when a friend list finishes loading.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.os.Message;

public interface LoadFriendListener {
	public void onFriendsLoaded(Message msg);
}
