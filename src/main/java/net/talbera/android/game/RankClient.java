/*
 * Talks to a ranking server over HTTP and keeps a user id persisted in a DataStore record. request
 * performs each GET or POST and returns the whole response body; fetchUid, uploadRank and
 * fetchRank build their page URLs from serverUrl. ensureUid, loadUid and saveUid fetch the id once
 * and keep it in group 0, record 12.
 */
package net.talbera.android.game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class RankClient {

	public String uid = "";

	public DataStore store = null;

	public String serverUrl;

	public RankClient(String server, DataStore store) {
		this.serverUrl = server;
		this.store = store;
	}

	@SuppressWarnings("unused")
	private byte[] request(String page, int method, String names[], String values[]) {
		byte data[] = null;
		String type = (method == METHOD_GET ? "GET" : "POST");

		InputStream i = null;
		HttpURLConnection connection = null;
		ByteArrayOutputStream o = null;
		try {
			// connect
			URL url = new URL(page);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(type);
			
			if (method == METHOD_POST) {
				connection.setDoOutput(true);
				// write form data
				connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
				
				OutputStream out = connection.getOutputStream();
				final StringBuffer params = new StringBuffer();
				
				for (int p = 0; p < names.length; p++) {
					// Names are written as they are and values URL-encoded as UTF-8; the trailing
					// '&' is removed next, e.g. names {"type"} and values {"3"} become "type=3".
					params.append(names[p]).append("=").append(URLEncoder.encode(values[p], "UTF-8")).append("&");
				}
				params.deleteCharAt(params.length() - 1);
				out.write(params.toString().getBytes());
				out.close();
			}
			connection.connect();
			
			// read data
			i = connection.getInputStream();
			byte buffer[] = new byte [1024];
			int size = 0;
			o = new ByteArrayOutputStream();
			while ((size = i.read(buffer)) != -1) {
				o.write(buffer, 0, size);
			}
			data = o.toByteArray();
		} catch (Exception e) {
			GameException ge = new GameException(e, 8);
			ge.addDetailMessage(page);
			throw ge;
		}
		finally {
			try {
				if (o != null) {
					o.close();
				}
				if (i != null) {
					i.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			catch (Exception e) {}
		}

		return data;
	}

	public void fetchUid() {
		byte data[] = null;
		// request GET
		String page = this.serverUrl + "uid.php";
		data = request(page, METHOD_GET, null, null);
		try {
			// The response body becomes the id in upper case; if this step fails, the id is
			// cleared and a GameException with code 8 is thrown.
			uid = new String(data).toUpperCase(Locale.getDefault());
		} catch (Exception e) {
			uid = "";
			GameException ge = new GameException(e, 8);
			ge.addDetailMessage(page);
			throw ge;
		}
		System.gc();
	}

	public int uploadRank(String names[], String values[]) {
		// Stays -2 when the request fails or the reply is not an integer.
		int rank = -2;
		byte data[] = null;
		try {
			// upload (POST)
			String page = this.serverUrl + "regrank.php";
			data = request(page, METHOD_POST, names, values);
			rank = Integer.parseInt(new String (data));
		} catch (Exception e) {}
		System.gc();
		return rank;
	}

	public byte[] fetchRank(int id) {
		// Null is returned when the request fails.
		byte data[] = null;

		String names[] = { "type" };
		String values[] = { String.valueOf(id) };
		try {
			// fetch (POST)
			String page = this.serverUrl + "getRank.php";
			data = request(page, METHOD_POST, names, values);
		} catch (Exception e) {}
		System.gc();
		return data;
	}

	public boolean ensureUid() {
		try {
			if (uid.length() == 0) {
				fetchUid();
				// The fetched id is saved before the emptiness check, and saveUid does not write
				// an empty id.
				saveUid();
				if (uid.length() == 0) {
					return false;
				}
			}
		} catch (GameException e) {
			return false;
		}
		return true;
	}

	public void loadUid() {
		final int DATA_UID = 12;

		if (store != null) {
			// load
			final int RECORD = 0;
			final byte[] data = store.readRecord(RECORD, DATA_UID);
			if (data == null || data.length == 0 || data[0] == 0) {
				uid = "";
			} else {
				// store buffer dummy data counting
				int length = data.length;
				for (int i = data.length - 1; i >= 0; i--) {
					if (data[i] == 0) {
						length--;
					}
				}
				byte buffer[] = new byte[length];
				System.arraycopy(data, 0, buffer, 0, buffer.length);
				uid = new String(buffer);
			}
		}
	}

	public void saveUid() {
		final int DATA_UID = 12;

		if (store != null && uid.length() > 0) {
			// save
			final int RECORD = 0;
			// writeRecord fits the bytes to the record's fixed length, cutting longer ids and
			// padding shorter ones with zeros.
			store.writeRecord(RECORD, DATA_UID, uid.getBytes());
		}
	}

	private static final int METHOD_GET  = 0;
	private static final int METHOD_POST = 1;
}
