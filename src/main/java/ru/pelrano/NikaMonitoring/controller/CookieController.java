/*
 * Keeps HTTP cookies for the API host across app restarts. A lazily created singleton installs a
 * java.net CookieManager that accepts all cookies as the process-wide handler, and seeds it from a
 * file named cookies in the app directory. writeCookies saves the cookies for the API URI to that
 * file as a serialized list of SerializableCookie, and deleteCookies removes the file. On read,
 * each cookie is rebuilt from its name, value, path and domain, with version 0.
 */
package ru.pelrano.NikaMonitoring.controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.controller.util.FileUtils;
import ru.pelrano.NikaMonitoring.model.models.SerializableCookie;

public class CookieController {

    /**
     * API base URI that cookies are stored under and looked up by; it stays null if APP_URL does
     * not parse as a URI.
     */
    private URI uri = null;
    private static CookieController mInstance;

    /**
     * A null store argument makes CookieManager use its built-in in-memory store. The manager is
     * installed as the default CookieHandler both before and after loading the file, so
     * HttpURLConnection requests in the process use it.
     */
    private CookieController()
    {
        mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieManager.setDefault(mCookieManager);
        try {

            this.uri = new URI(ApiManager.APP_URL);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        //читает куки из файла
        List<HttpCookie> cookiies = readCookies();

        // readCookies gives null when the file is missing or unreadable, so a first launch starts
        // with an empty store.
        if (cookiies != null && cookiies.size() != 0) {
            for (HttpCookie cookie : cookiies) {
                // Add the cookies read from the file to the cookie store
                mCookieManager.getCookieStore().add(uri, cookie);
            }
        }
        // Let java networking handle the cookies through this manager
        CookieHandler.setDefault(mCookieManager);
    }


    /**
     * The first call runs the constructor, which installs the handler and loads the file; later
     * calls return the same object.
     */
    public static CookieController getInstance(){

        if (mInstance == null){
            mInstance = new CookieController();
        }
        return mInstance;
    }

    private static CookieManager mCookieManager;


    /**
     * Saves what the store holds for the API URI. An empty result leaves any existing file
     * untouched, because writeToFIleCookie returns early.
     */
    public void writeCookies(){
        List<HttpCookie> cookiesForWrite  = mCookieManager.getCookieStore().get(uri);

        writeToFIleCookie(cookiesForWrite);
    }

    /**
     * A null argument falls back to the store's cookies for the API URI, the same as the
     * no-argument overload.
     */
    public void writeCookies(List<HttpCookie> cookiesForWrite ){
        if (cookiesForWrite == null)
        {
            cookiesForWrite  = mCookieManager.getCookieStore().get(uri);

        }
        writeToFIleCookie(cookiesForWrite);

    }

    private void writeToFIleCookie(List<HttpCookie> cookiesForWrite)
    {
        // Nothing is written for a null or empty list, so an earlier file survives; deleteCookies
        // is what removes it.
        if ((cookiesForWrite == null) || (cookiesForWrite.size() == 0))
            return;

        FileOutputStream fos = null;
        final String fileName = "cookies";

        ObjectOutputStream oos = null;

        try {
            // Replaces the whole file with the serialized list. Errors are printed and swallowed,
            // so the caller gets no signal when a write fails.
            fos = new FileOutputStream(FileUtils.getAppDir() +"/"+ fileName);
            oos = new ObjectOutputStream(fos);
            List<SerializableCookie> serilizableCookies = httpCookiesToSerializableCookies(cookiesForWrite);
            oos.writeObject(serilizableCookies);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
                if (oos != null)
                    oos.close();
            } catch (Exception e) {
            }
        }

        File cookies = null;
        try {
            cookies  = new File(FileUtils.getAppDir() +"/"+ fileName);

        } catch (Exception e) {
            e.printStackTrace();
        }



        return;
    }


    /**
     * Returns null when the file is missing or when reading or casting fails; otherwise it returns
     * the rebuilt cookies. The cast to List<SerializableCookie> is unchecked.
     */
    public List<HttpCookie> readCookies(){
        FileInputStream fis = null;
        final  String fileName = "cookies";
        List<HttpCookie> cookies = null;
        //проверяю существует ли файл кук, если не существует, то выкидываю null
        File cook  = new File(FileUtils.getAppDir() +"/"+ fileName);
        if(!cook.exists()){
            return null;
        }


        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(FileUtils.getAppDir()+"/"+ fileName);
            ois = new ObjectInputStream(fis);
            List<SerializableCookie> serilizableCookies =  (List<SerializableCookie>) ois.readObject();
            cookies = serializableCookiesToHttpCookies(serilizableCookies);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            try {
                if (fis != null)
                    fis.close();
                if (ois != null)
                    ois.close();
            } catch (Exception e) {

            }
        }


        return cookies;
    }

    /**
     * Appends "; " after every cookie's toString(), so cookies a=1 and b=2 give "a=1; b=2; " with
     * a trailing separator. No file gives an empty string.
     */
    public String readCookiesLikeStringFormat(){
        List<HttpCookie> cookieList = readCookies();
        String completeStringCookies = "";
        if((cookieList != null)){
            for (int i = 0; i < cookieList.size(); i++) {
                completeStringCookies+= cookieList.get(i).toString()+ "; ";
            }
        }
        return completeStringCookies;
    }

    public void deleteCookies(){
        final  String fileName = "cookies";
        new File(FileUtils.getAppDir() +"/"+ fileName).delete();
    }

    private List<SerializableCookie> httpCookiesToSerializableCookies(List<HttpCookie> cookies){
        if (cookies == null)
            return new ArrayList<>(0);
        List<SerializableCookie> serializableCookies = new ArrayList<>(cookies.size());
        for (HttpCookie cookie : cookies) {
            SerializableCookie serializableCookie = new SerializableCookie(cookie);
            serializableCookies.add(serializableCookie);
        }
        return serializableCookies;
    }

    private List<HttpCookie> serializableCookiesToHttpCookies(List<SerializableCookie> serializableCookies){
        if (serializableCookies == null)
            return new ArrayList<>(0);
        List<HttpCookie> httpCookies  = new ArrayList<>(serializableCookies.size());
        for (SerializableCookie serializableCookie : serializableCookies) {
            HttpCookie httpCookie = new HttpCookie(serializableCookie.getName(),serializableCookie.getValue());
            if (serializableCookie.getPath() != null){
                httpCookie.setPath(serializableCookie.getPath());
            }
            if (serializableCookie.getDomain() != null){
                httpCookie.setDomain(serializableCookie.getDomain());
            }
            // Version 0 selects the Netscape cookie format, which also decides how toString
            // renders the cookie.
            httpCookie.setVersion(0);
            httpCookies.add(httpCookie);
        }
        return httpCookies;
    }


    //записывает cookie из карты строк
    public void writeCookiieFromString(HashMap<String, String> stringstringHashMap){
        // Each map entry becomes a name/value cookie with no path or domain. An empty map yields
        // an empty non-null list, so writeCookies skips its fallback and nothing is saved.
        List<HttpCookie> mCookkies = new ArrayList<>();

        for (Map.Entry<String, String> stringStringEntry : stringstringHashMap.entrySet()) {

            mCookkies.add(new HttpCookie(stringStringEntry.getKey(),stringStringEntry.getValue()));

        }

        writeCookies(mCookkies);

    }

}
