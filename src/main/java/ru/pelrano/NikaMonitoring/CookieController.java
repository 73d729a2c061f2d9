/*
 * Keeps the app's HTTP cookies across restarts by pairing a process-wide java.net.CookieManager
 * with a serialized file in the app directory. The first getInstance call builds the manager,
 * installs it as the default cookie handler, and loads any saved cookies into its store under the
 * ApiManager.APP_URL URI. writeCookies later saves that URI's cookies back to the same file as
 * SerializableCookie objects, and deleteCookies removes the file. The private converters map
 * between the two cookie types in each direction.
 */
package ru.pelrano.NikaMonitoring;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import ru.pelrano.NikaMonitoring.models.SerializableCookie;
import ru.pelrano.NikaMonitoring.util.FileUtils;

public class CookieController {

	private static CookieManager mCookieManager;
	private URI uri;

	private static CookieController mInstance;

	private CookieController() {
		uri = null;
		// ACCEPT_ALL stores cookies from any host, and setDefault makes this the handler for
		// java.net HTTP connections in the whole process, so cookies set by API responses land in
		// this store.
		mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
		CookieManager.setDefault(mCookieManager);

		try {
			uri = new URI(ApiManager.APP_URL);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		// readCookies returns null when the file is missing or unreadable, so a first start begins
		// with an empty store.
		List<HttpCookie> cookies = readCookies();

		if (cookies != null && cookies.size() != 0) {
			for (HttpCookie cook : cookies) {
				mCookieManager.getCookieStore().add(uri, cook);
			}
		}

	}

	public static CookieController getInstance() {
		if (mInstance == null) {
			mInstance = new CookieController();
		}
		return mInstance;
	}

	public void writeCookies() {
		List<HttpCookie> cookies = mCookieManager.getCookieStore().get(uri);

		// An empty store writes nothing, which leaves any file from an earlier save in place.
		if (cookies != null && cookies.size() != 0) {
			FileOutputStream fileOutput = null;
			ObjectOutputStream objOutput = null;
			try {
				fileOutput = new FileOutputStream(FileUtils.getAppDir() + "/cookies");
				objOutput = new ObjectOutputStream(fileOutput);
				objOutput.writeObject(httpCookiesToSerializableCookies(cookies));
				objOutput.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileOutput != null) {
						fileOutput.close();
					}
					if (objOutput != null) {
						objOutput.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns null on any failure; otherwise it returns a list rebuilt from the file, which may be
	 * empty.
	 */
	public List<HttpCookie> readCookies() {
		FileInputStream fileInput = null;
		ObjectInputStream objInput = null;
		List<HttpCookie> result = null;

		try {
			fileInput = new FileInputStream(FileUtils.getAppDir() + "/cookies");
			objInput = new ObjectInputStream(fileInput);
			@SuppressWarnings("unchecked")
			List<SerializableCookie> sCookies = (List<SerializableCookie>) objInput.readObject();
			result = serializableCookiesToHttpCookies(sCookies);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileInput != null) {
					fileInput.close();
				}
				if (objInput != null) {
					objInput.close();
				}
			} catch (Exception e) {
			}

		}

		return result;
	}

	public void deleteCookies() {
		File file= new File(FileUtils.getAppDir() + "/cookies");
		file.delete();
	}

	private List<SerializableCookie> httpCookiesToSerializableCookies(List<HttpCookie> cookies) {
		List<SerializableCookie> sCookies;
		if (cookies == null) {
			sCookies = new ArrayList<SerializableCookie>(0);
		} else {
			sCookies = new ArrayList<SerializableCookie>(cookies.size());
			for (HttpCookie httpcook : cookies) {
				sCookies.add(new SerializableCookie(httpcook));
			}
		}
		return sCookies;
	}

	private List<HttpCookie> serializableCookiesToHttpCookies(List<SerializableCookie> cookies) {
		List<HttpCookie> httpCookies;
		if (cookies == null) {
			httpCookies = new ArrayList<HttpCookie>(0);
		} else {
			httpCookies = new ArrayList<HttpCookie>(cookies.size());
			for (SerializableCookie scook : cookies) {
				HttpCookie httpCook = new HttpCookie(scook.getName(), scook.getValue());
				if (scook.getPath() != null) {
					httpCook.setPath(scook.getPath());
				}
				if (scook.getDomain() != null) {
					httpCook.setDomain(scook.getDomain());
				}
				// Only name, value, path and domain are carried over, and every rebuilt cookie
				// gets version 0.
				httpCook.setVersion(0);
				httpCookies.add(httpCook);
			}
		}
		return httpCookies;
	}

}
