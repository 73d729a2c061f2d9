/*
 * One user-search result as filled by SearchedFriendJsonAdapter. put writes only its id, name and
 * login as a Friend row through the content provider; emails, phones and isFriend are not stored.
 */
package ru.pelrano.NikaMonitoring.model.models;

import android.content.ContentResolver;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.model.model_db.Friend;

public class SearchedFriend {
    public String name;
    public String login;
    public Integer id;
    public Boolean isFriend;
    /**
     * transient, so serializers skip it. The JSON adapter never sets it.
     */
    public transient boolean isProcessed;
    public ArrayList<String> emails;
    public ArrayList<String> phones;

    public void put(ContentResolver cr) {
        Friend f = new Friend();
        f.id = id;
        f.name = name;
        f.login = login;
        cr.insert(NikaProvider.FRIEND_CONTENT_URI, f.getValues());
    }
}
