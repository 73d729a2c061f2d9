/*
 * Holds one person returned by a search, filled from JSON, and can store its id, name and login as
 * a new friend row through the content resolver.
 */
package ru.pelrano.NikaMonitoring.models;

import android.content.ContentResolver;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.NikaProvider;

public class SearchedFriend {
	public Integer id;
	public String name;
	public String login;
	public Boolean isFriend;
	public ArrayList<String> emails;
	public ArrayList<String> phones;
	
	/**
	 * Transient, so Java serialization and Gson's default settings leave it out.
	 */
	public transient boolean isProcessed;
	
	public void put(ContentResolver contentResolver) {
		Friend friend = new Friend();
		friend.id = id;
		friend.name = name;
		friend.login = login;
		contentResolver.insert(NikaProvider.FRIEND_CONTENT_URI, friend.getValues());
	}

}
