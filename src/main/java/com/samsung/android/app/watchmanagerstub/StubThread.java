/*
 * Runs a background update flow for one fixed package. checkUpdate queries a check service, and
 * when that service answers code "2" runDownload builds a second request that carries the device
 * model, network codes, region code, SDK level and a test flag, then reports the remaining
 * download size. checkDownload is a second entry point: it fetches a reply of the same shape,
 * streams the package into a private file (resuming with an HTTP Range header when a partial file
 * exists) and posts installation to a handler. Results reach the caller's handler as Messages
 * whose Bundle holds a "MESSAGE_CMD" string and, for most commands, an int code. The cancel flag
 * is shared between cancel() and the download loop.
 */
package com.samsung.android.app.watchmanagerstub;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.sec.android.applicationmgr.ApplicationManager;
import com.sec.android.applicationmgr.HFileUtil;
import com.sec.android.applicationmgr.OnInstalledPackaged;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds the context, the target package name and the file helper used by the network steps. Status
 * goes out through mHandler, while the install step is posted to _Handler.
 */
public class StubThread extends Thread {
	
	private static final String TAG = "WatchManagerStub";
	
	protected Context mContext;
	/**
	 * Set in the constructor; runDownload and downloadApk ignore any reply entry whose appId
	 * differs from this value.
	 */
	protected String mPackageName;
	/**
	 * Supplies the local package file: its length sets the Range offset and its path is what
	 * installApk installs.
	 */
	private HFileUtil _HFileUtil;

	private Handler mHandler; 
	/**
	 * A no-argument Handler binds to the looper of the thread that creates this object, so
	 * installApk runs there and not on this thread; that thread must already have a looper or
	 * construction throws.
	 */
	private Handler _Handler = new Handler();
	
	/**
	 * Nothing resets this flag, so once cancel() is called every later read loop on this instance
	 * stops at its first chunk.
	 */
	private boolean mFlagCancel = false;
	
	private static final String APK_NAME = "GearManager.apk";
	
	private static final String CSC_PATH = "/system/csc/sales_code.dat";
	private static final String PD_TEST_PATH = "/sdcard/go_to_andromeda.test"; 
	
    protected static final String SERVER_URL_CHECK = "http://stub-updates.example/stub/stubUpdateCheck.as";
    protected static final String SERVER_URL_DOWNLOAD = "https://stub-updates.example/stub/stubDownload.as";
    
    /**
     * Milliseconds. checkUpdate, checkSize and getAppSize use this shorter pair; checkDownload and
     * downloadApk use the longer pair below.
     */
    private static final int UpdateConnectTimeOut = 5000;
    private static final int UpdateSocketTimeOut = 15000;
    
    private static final int DownloadConnectTimeOut = 10000;
    private static final int DownloadSocketTimeOut = 30000;
    
	StubThread(Context context, Handler handler) {
		mContext = context;  
		
		mHandler = handler;
		
		mPackageName = "com.samsung.android.app.watchmanager";

		_HFileUtil = new HFileUtil(context, ".watchmanager");
		// prepare() is called here, before any method asks the helper for its file, name or path.
		_HFileUtil.prepare();
	}
	
	/**
	 * Only raises the flag; the download loop sees it after its next read, closes the file and
	 * reports status 6. The ratio message tells the handler 0 straight away.
	 */
	public void cancel() {
		mFlagCancel = true;
		sendMessage("DOWNLOA_RATIO", 0);
	}
	
	/**
	 * Reads the check reply with a pull parser. The appId and resultCode text are remembered, and
	 * each closing resultCode tag triggers runDownload for that pair, followed by a dialog-off
	 * message, so a reply that lists several apps is handled entry by entry. Network and parse
	 * failures are reported as exception code 11.
	 */
	protected void checkUpdate(String url) {
		
        try {
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	XmlPullParser parser = factory.newPullParser();
        	URL Url = new URL(url);
        	URLConnection Conn = Url.openConnection();
        	Conn.setConnectTimeout(UpdateConnectTimeOut);
        	Conn.setReadTimeout(UpdateSocketTimeOut);
        	InputStream InStream = Conn.getInputStream();
    		parser.setInput(InStream, null);
    		int parserEvent = parser.getEventType(); 
    		
    		String id = "";
    		String result = "";
    		while (parserEvent != XmlPullParser.END_DOCUMENT) {        			
    			if (parserEvent == XmlPullParser.START_TAG) { 
    				String tag = parser.getName();
    				if (tag.equals("appId")) {
    					// next() steps past the start tag, so the value is taken only when text
    					// follows directly; an empty element leaves the variable as it was.
    					int type = parser.next();
    					if (type == XmlPullParser.TEXT) {  
    						id = parser.getText();
    						Log.i(TAG, "appId : " + id);
    					}
    				}
    				if (tag.equals("resultCode")) {
    					int type = parser.next();
    					if (type == XmlPullParser.TEXT) {  
        					result = parser.getText();
        					Log.i(TAG, "StubUpdateCheck result : " + result);
        				}
    				}
    			}
    			if (parserEvent == XmlPullParser.END_TAG) {
    				// resultCode must come after appId inside an entry, because the pair is acted
    				// on at this closing tag and then cleared.
    				if (parser.getName().equals("resultCode")) {
    					runDownload(id, result);
    					sendDialogOff();
    					// Cleared so that a following entry without its own appId does not inherit
    					// this one.
    					id = "";
    					result = "";
    				}
    			}
	    		parserEvent = parser.next();
    		}
    		InStream.close();
        	
        } catch (XmlPullParserException e) {
        	Log.e(TAG, "CheckUpdate_XmlPullParserException - " + e.getMessage());
        	e.printStackTrace();
        	sendMessageExceptionUpdate();
        	
        } catch (SocketException e) {
        	Log.e(TAG, "CheckUpdate_SocketException - " + e.getMessage());
        	e.printStackTrace();
        	sendMessageExceptionUpdate();
        	
        } catch (UnknownHostException e) {
        	Log.e(TAG, "CheckUpdate_UnknownHostException - " + e.getMessage());
        	e.printStackTrace();
        	sendMessageExceptionUpdate();
        	
        } catch (IOException e) {
        	Log.e(TAG, "CheckUpdate_IOException - " + e.getMessage());
        	e.printStackTrace();
        	sendMessageExceptionUpdate();
        }
	}
	
	/**
	 * Acts only for the fixed package. Code "2" leads to a size query; "0" reports status 5 and
	 * "1" reports status 4. Any other code or package sends nothing, although checkUpdate still
	 * sends its dialog-off message afterwards.
	 */
	private void runDownload(String packageName, String code) {	
		
		if (packageName.equals(mPackageName)) {  
			if (code.equals("2")) {
				String szModel = android.os.Build.MODEL;
				String szPrefix = "SAMSUNG-";
				// replaceFirst drops the first occurrence of the prefix wherever it appears, so
				// deviceId carries the model without it.
				if ( szModel.contains( szPrefix ) ) {
					szModel = szModel.replaceFirst(szPrefix, ""); 
				}
				
		    	ConnectivityManager cManager = (ConnectivityManager) mContext. 
					getSystemService(mContext.CONNECTIVITY_SERVICE); 
		    	NetworkInfo mobile = cManager.getNetworkInfo(ConnectivityManager. 
					TYPE_MOBILE); 
		    	NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager. 
					TYPE_WIFI);
		    	
		    	String szMCC = "";
		    	String szMNC = "";
		    	
		    	// Wi-Fi takes priority: on Wi-Fi the fixed MCC and MNC values are sent instead of
		    	// the SIM's. Only a mobile-only connection reads them from the SIM. With neither
		    	// connected, status 7 is sent and no request is made.
		    	if (wifi != null && wifi.isConnected()) {
					szMCC = "505";
					szMNC = "00";
		    	} else if (mobile != null && mobile.isConnected()) {
					szMCC = getMCC();
					szMNC = getMNC();
				} else {
					Log.e(TAG, "Connection failed");
					sendMessage("DOWNLOAD_STATUS", 7);
					return;
				}
	    		
		    	String server_url = SERVER_URL_DOWNLOAD;
		    	// Only the model and the CSC are URI-encoded. When the test file exists, mcc
		    	// becomes 000 while mnc still carries its normal value, and pd repeats the flag as
		    	// 0 or 1.
		    	server_url += "?appId=" + mPackageName;
		    	server_url += "&encImei=" +  getIMEI();
		    	server_url += "&deviceId=" + android.net.Uri.encode(szModel);
		    	if( getPD().equals("1") ) {
		    		server_url += "&mcc=000";
				} else {
					server_url += "&mcc=" + szMCC;
				}
		    	server_url += "&mnc=" + szMNC;
		    	server_url += "&csc=" + android.net.Uri.encode(getCSC());
		    	server_url += "&sdkVer=" + String.valueOf(android.os.Build.VERSION.SDK_INT); 
		    	server_url += "&pd=" + getPD();
		    	
		    	// checkSize only reports the size; no file is written on this path.
		    	boolean result = checkSize(server_url);
		    	Log.e(TAG, "end StubDownload : " + result); 
		    	
			} else if (code.equals("0")) {
				sendMessage("DOWNLOAD_STATUS", 5);
	    	} else if (code.equals("1")) {
	    		sendMessage("DOWNLOAD_STATUS", 4);
	    	}
		}
	}
	
	/**
	 * Parses a reply of the same shape as checkSize does, but with the longer download timeouts.
	 * At each closing downloadURI tag the remembered entry is handed to downloadApk, and
	 * installApk is posted to _Handler only when that call returns true. Failures report exception
	 * code 12.
	 */
	protected void checkDownload(String url) {
    	
        try {
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	XmlPullParser parser = factory.newPullParser();
        	
        	URI Uri = new URI(url);
        	HttpClient httpclient = new DefaultHttpClient();
    		HttpParams params = httpclient.getParams();
    		HttpConnectionParams.setConnectionTimeout(params, DownloadConnectTimeOut);
    		HttpConnectionParams.setSoTimeout(params, DownloadSocketTimeOut);
    		
	    	HttpGet getRequest = new HttpGet(Uri);
	    	// The URI is already set by the constructor; setting it again changes nothing.
	    	getRequest.setURI(Uri);
		    
	    	HttpResponse response = httpclient.execute(getRequest);
    		InputStream InStream = response.getEntity().getContent();
    		
    		parser.setInput(InStream, null);
    		int parserEvent = parser.getEventType(); 
    		
    		String id = "";
    		String res = "";
    		String DownloadURI = "";
    		while (parserEvent != XmlPullParser.END_DOCUMENT) {        			
    			if (parserEvent == XmlPullParser.START_TAG) {
    				String tag = parser.getName();
    				if (tag.equals("appId")) {
    					int type = parser.next();
    					if (type == XmlPullParser.TEXT) {  
    						id = parser.getText();
    						Log.i(TAG, "appId : " + id);
    					}
    				}
    				if (tag.equals("resultCode")) {
    					int type = parser.next();
    					if (type == XmlPullParser.TEXT) {  
        					res = parser.getText();
        					Log.i(TAG, "StubDownload result : " + res);
        				}
    				}
    				if (tag.equals("downloadURI")) {
    					int type = parser.next();
    					if (type == XmlPullParser.TEXT) {  
    						// The text is passed through trimCDATA in case the markers arrive as
    						// plain text.
    						DownloadURI = trimCDATA(parser.getText());
    						Log.i(TAG, "downloadURI : " + DownloadURI);
    					}
    				}
    			}
    			if (parserEvent == XmlPullParser.END_TAG) {
    				String tag = parser.getName();
    				// The closing downloadURI tag ends an entry here, whereas checkUpdate acts on
    				// the closing resultCode tag.
    				if (tag.equals("downloadURI")) {
    					if (downloadApk(id, res, DownloadURI)) {
    						_Handler.post(new Runnable() {
    							@Override
    							public void run() {
    								installApk();
    							}
    						});
    					}
    					id = "";
    					res = "";
    				}
    			}
    			parserEvent = parser.next();
    		}
    		// Releases the client's connections once the whole reply has been parsed.
    		httpclient.getConnectionManager().shutdown();
        	
        } catch (XmlPullParserException e) {
        	Log.e(TAG, "CheckDownload_XmlPullParserException - " + e.getMessage());
        	e.printStackTrace();
        	sendMessageExceptionDownload();
        	
        } catch (SocketException e) {
        	Log.e(TAG, "CheckDownload_SocketException - " + e.getMessage());
        	e.printStackTrace();
        	sendMessageExceptionDownload();
        	
        } catch (UnknownHostException e) {
        	Log.e(TAG, "CheckDownload_UnknownHostException - " + e.getMessage());
        	e.printStackTrace();
        	sendMessageExceptionDownload();
        	
        } catch (IOException e) {
        	Log.e(TAG, "CheckDownload_IOException - " + e.getMessage());
        	e.printStackTrace();
        	sendMessageExceptionDownload();
        	
        } catch (URISyntaxException e) {
        	Log.e(TAG, "CheckDownload_URISyntaxException - " + e.getMessage());
        	e.printStackTrace();
        	sendMessageExceptionDownload();
        }
    }
	
	/**
	 * Removes CDATA markers that arrive as text, then trims whitespace; for example "
	 * <![CDATA[a/b.apk]]> " becomes "a/b.apk".
	 */
	private String trimCDATA(String szSrc) {
    	
    	String szNew = "";
    	szNew = szSrc.replace("<![CDATA[", "");  
    	szNew = szNew.replace("]]>", "");
    	return szNew.trim();
    }
	
	/**
	 * Performs the same request and parse as checkDownload, but with the check timeouts. At each
	 * closing downloadURI tag getAppSize is called, and the result is the value from the last such
	 * call. It stays false when no entry closes or when an exception occurs, which reports code
	 * 11.
	 */
	private boolean checkSize(String url) {
		boolean result = false;
		
        try {
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	XmlPullParser parser = factory.newPullParser();
        	
        	URI Uri = new URI(url);
        	HttpClient httpclient = new DefaultHttpClient();
    		HttpParams params = httpclient.getParams();
    		HttpConnectionParams.setConnectionTimeout(params, UpdateConnectTimeOut);
    		HttpConnectionParams.setSoTimeout(params, UpdateSocketTimeOut);
    		
	    	HttpGet getRequest = new HttpGet(Uri);
	    	getRequest.setURI(Uri);
		    
	    	HttpResponse response = httpclient.execute(getRequest);
    		InputStream InStream = response.getEntity().getContent();
    		
    		parser.setInput(InStream, null);
    		int parserEvent = parser.getEventType(); 
    		
    		String id = "";
    		String res = "";
    		String DownloadURI = "";
    		while (parserEvent != XmlPullParser.END_DOCUMENT) {        			
    			if (parserEvent == XmlPullParser.START_TAG) {
    				String tag = parser.getName();
    				if (tag.equals("appId")) {
    					int type = parser.next();
    					if (type == XmlPullParser.TEXT) {  
    						id = parser.getText();
    						Log.i(TAG, "appId : " + id);
    					}
    				}
    				if (tag.equals("resultCode")) {
    					int type = parser.next();
    					if (type == XmlPullParser.TEXT) {  
        					res = parser.getText();
        					Log.i(TAG, "StubDownload result : " + res);
        				}
    				}
    				if (tag.equals("downloadURI")) {
    					int type = parser.next();
    					if (type == XmlPullParser.TEXT) {  
    						DownloadURI = trimCDATA(parser.getText());
    						Log.i(TAG, "downloadURI : " + DownloadURI);
    					}
    				}
    			}
    			if (parserEvent == XmlPullParser.END_TAG) {
    				String tag = parser.getName();
    				if (tag.equals("downloadURI")) {
    					result = getAppSize(id, res, DownloadURI);
    					id = "";
    					res = "";
    				}
    			}
    			parserEvent = parser.next(); 
    		}
        	
        } catch (XmlPullParserException e) {
        	Log.e(TAG, "CheckSize_XmlPullParserException - " + e.getMessage());
        	e.printStackTrace(); 
        	sendMessageExceptionUpdate();
        	
        } catch (SocketException e) {
        	Log.e(TAG, "CheckSize_SocketException - " + e.getMessage());
        	e.printStackTrace();
        	sendMessageExceptionUpdate();
        	
        } catch (UnknownHostException e) {
        	Log.e(TAG, "CheckSize_UnknownHostException - " + e.getMessage());
        	e.printStackTrace();
        	sendMessageExceptionUpdate();
        	
        } catch (IOException e) {
        	Log.e(TAG, "CheckSize_IOException - " + e.getMessage());
        	e.printStackTrace();
        	sendMessageExceptionUpdate();
        	
        } catch (URISyntaxException e) {
        	Log.e(TAG, "CheckSize_URISyntaxException - " + e.getMessage());
        	e.printStackTrace();
        	sendMessageExceptionUpdate();
        }
    	return result;
    }
	
    /**
     * Sends a GET for the package, ranged from the local file length, and reports that length plus
     * the reply's Content-Length in a SEND_APPSIZE message. packageName and code are not
     * consulted. For example, 300 bytes on disk and a 700-byte ranged reply give an appsize of
     * 1000.
     */
    private boolean getAppSize(String packageName, String code, String URI1) {
    	
    	HttpClient httpclient = new DefaultHttpClient();
		HttpParams params = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, UpdateConnectTimeOut);
		HttpConnectionParams.setSoTimeout(params, UpdateSocketTimeOut);
		
    	HttpGet getRequest = new HttpGet();
    	File file = _HFileUtil.getFile();
    	// A partially downloaded file is resumed from its current length
    	if (file.exists()) {
    		getRequest.setHeader("Range", "bytes=" + file.length() + "-");
    	}
	    String Tag = "getAppSize";
	    try {
	    	// For a missing file length() is 0 and no Range header was set, so the total is simply
	    	// the reply's length.
	    	long sizeDownload = file.length();
	    	getRequest.setURI(new URI(URI1));
	    	HttpResponse response = httpclient.execute(getRequest);
    		response.getEntity().getContent();
	    	long sizeTotal = sizeDownload + response.getEntity().getContentLength();
	    	httpclient.getConnectionManager().shutdown();
	    	
	    	// Built by hand rather than through sendMessage, because the appsize key is not one of
	    	// the keys sendMessage fills in.
	    	Bundle bundle = new Bundle();
			bundle.putInt("appsize", (int) sizeTotal);
			bundle.putString("MESSAGE_CMD", "SEND_APPSIZE");
			Message msg = new Message();
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			return true;
	    	
	    } catch (SocketException e) {
	    	Log.e(TAG, Tag + "_SocketException - " + e.getMessage());
	    	e.printStackTrace();
	    	sendMessageExceptionUpdate();
	    
	    } catch (UnknownHostException e) {
	    	Log.e(TAG, Tag + "_UnknownHostException - " + e.getMessage());
	    	e.printStackTrace();
	    	sendMessageExceptionUpdate();
	    	
	    } catch (IOException e) {
	    	Log.e(TAG, Tag + "_IOException - " + e.getMessage());
	    	e.printStackTrace();
	    	sendMessageExceptionUpdate();
	    	
	    } catch (URISyntaxException e) {
	    	Log.e(TAG, Tag + "_URISyntaxException - " + e.getMessage());
	    	e.printStackTrace();
	    	sendMessageExceptionUpdate();
	    }
	    return false;
    }
    
	/**
	 * Proceeds only for the fixed package with result code "1" and a non-empty URI; otherwise it
	 * returns false without sending a message. Bytes are appended to the local file, so a resumed
	 * transfer continues where the file ends, and true means the loop read to the end of the
	 * stream.
	 */
	private boolean downloadApk(String packageName, String code, String URI1) {
		
		boolean result = false;
		String Tag = "Download";
    	
    	if (packageName.equals(mPackageName) && code.equals("1") && !URI1.equals("")) {
    		
    		HttpClient httpclient = new DefaultHttpClient();
    		HttpParams params = httpclient.getParams();
    		HttpConnectionParams.setConnectionTimeout(params, DownloadConnectTimeOut);
    		HttpConnectionParams.setSoTimeout(params, DownloadSocketTimeOut);
    		
	    	HttpGet getRequest = new HttpGet();
	    	File file = _HFileUtil.getFile();
	    	// A partially downloaded file is resumed from its current length
	    	if (file.exists()) {
	    		getRequest.setHeader("Range", "bytes=" + file.length() + "-");
	    	}
		    
		    FileOutputStream Fout = null;
		    try {
		    	long sizeDownload = file.length();
		    	getRequest.setURI(new URI(URI1));
		    	HttpResponse response = httpclient.execute(getRequest);
		    	// A ranged request must be answered with 206 and a plain one with 200. Any other
		    	// status is raised as an IOException and reported as exception code 12.
		    	if (response.getStatusLine().getStatusCode() != (getRequest.containsHeader("Range") ? HttpStatus.SC_PARTIAL_CONTENT : HttpStatus.SC_OK)) {
		    		throw new IOException("Unexpected status - " + response.getStatusLine());
		    	}
	    		InputStream InStream = response.getEntity().getContent();
		    	// The total counts the bytes already on disk plus the bytes this reply will
		    	// deliver, which makes the ratio below cover the whole file when resuming.
		    	long sizeTotal = sizeDownload + response.getEntity().getContentLength();
		    	
		    	// MODE_APPEND keeps the earlier bytes, matching the Range offset requested above;
		    	// MODE_WORLD_READABLE makes the file readable by other apps.
		    	Fout = mContext.openFileOutput(_HFileUtil.getFileName(), Context.MODE_WORLD_READABLE |
						Context.MODE_APPEND);
		    	byte[] buffer = new byte[1024];
		    	int len1;
		    	
		    	// Status 0 is sent before the first chunk is read.
		    	sendMessage("DOWNLOAD_STATUS", 0);
				while ((len1 = InStream.read(buffer)) > 0) {
					// Checked after each read and before the write, so the chunk just read is
					// dropped. The partial file stays, and a later call resumes from its length.
					if (mFlagCancel) {
						Log.e(TAG, "Cancel Download");
						Fout.close();
						sendMessage("DOWNLOAD_STATUS", 6);
						return false;
					}
					Fout.write(buffer, 0, len1);
					sizeDownload += len1;
					// Progress is sent only when the length is known. Example: resuming at 300 of
					// 1000 bytes, after 200 more bytes the ratio is 500*100/1000 = 50. Multiplying
					// before dividing keeps the integer result from dropping to 0.
					if (response.getEntity().getContentLength() > 0) {
						sendMessage("DOWNLOA_RATIO", (int) (sizeDownload * 100 / sizeTotal));
					}
				}
				Fout.close();
				
		    } catch (IOException e) {
		    	Log.e(TAG, "IOException - " + e.getMessage());
		    	sendMessageExceptionDownload();
		    	return false;
		    	
		    } catch (Exception e) {
		    	Log.e(TAG, Tag + " fail - " + e.getMessage());
		    	sendMessage("DOWNLOAD_STATUS", 10);
		    	sendMessageExceptionDownload();
		    	return false;
		    } finally {
		    	httpclient.getConnectionManager().shutdown();
		    	if (Fout != null) {
		    		try {
		    			Fout.close();
		    		} catch (IOException e) {
		    		}
		    	}
		    }
		    Log.e(TAG, Tag + " complete.");
		    // Status 1 is reached only when the read loop ends without cancel or exception.
		    sendMessage("DOWNLOAD_STATUS", 1);
			result = true;
    	}
    	return result;
    } 
	
	/**
	 * Runs on _Handler's thread. If the local path does not exist it sends status 8; otherwise it
	 * sends status 2 and asks ApplicationManager to install from that path. Reflection-related
	 * exceptions are printed and leave the result false. The posted Runnable discards the returned
	 * value.
	 */
	private boolean installApk() {
		boolean result = false;
		File folder = new File(_HFileUtil.getAbsolutePath());
		if (!folder.exists()) {
			sendMessage("DOWNLOAD_STATUS", 8);
		} else {
			try {
				ApplicationManager mgr = new ApplicationManager(mContext);
				
				mgr.setOnInstalledPackaged(new OnInstalledPackaged() {

				  @Override
				  public void packageInstalled(String pkgName, int returnCode) {
				   Log.d("WatchManagerStub", "returnCode" +  Integer.toString(returnCode));
				  }
				});
				
				sendMessage("DOWNLOAD_STATUS", 2);
				mgr.installPackage(_HFileUtil.getAbsolutePath());
				result = true;
			
			} catch (SecurityException e) {
			   e.printStackTrace();
			} catch (NoSuchMethodException e) {
			   e.printStackTrace();
			} catch (IllegalArgumentException e) {
			   e.printStackTrace();
			} catch (IllegalAccessException e) {
			   e.printStackTrace();
			} catch (InvocationTargetException e) {
			   e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * obtainMessage ties the message to mHandler. For the three known commands the int is stored
	 * under a key equal to the command; any other command goes out with only MESSAGE_CMD.
	 */
	protected void sendMessage(String cmd, int arg) {
		

		Message msg = mHandler.obtainMessage();
	
		Bundle b = new Bundle();
		b.putString("MESSAGE_CMD", cmd);

		if (cmd.equals("DOWNLOAD_STATUS")) {
			b.putInt("DOWNLOAD_STATUS", arg);
		} else if (cmd.equals("DOWNLOA_RATIO")) {
			b.putInt("DOWNLOA_RATIO", arg);
		} else if (cmd.equals("UPDATE_DOWNLOAD_EXCEPTION")) {
			b.putInt("UPDATE_DOWNLOAD_EXCEPTION", arg);
		}
		
		msg.setData(b);
		
		mHandler.sendMessage(msg);
	}
	
	protected void sendMessageExceptionUpdate() {
		// Code 11 marks failures in checkUpdate, checkSize and getAppSize; code 12 in
		// sendMessageExceptionDownload marks failures in checkDownload and downloadApk.
		sendMessage("UPDATE_DOWNLOAD_EXCEPTION", 11);
	}

	protected void sendMessageExceptionDownload() {
		sendMessage("UPDATE_DOWNLOAD_EXCEPTION", 12);
	}

	/**
	 * Sent after every runDownload call, whatever it did, so the handler can close its
	 * check-in-progress dialog.
	 */
	protected void sendDialogOff() {

		Bundle bundle = new Bundle();
		bundle.putString("MESSAGE_CMD", "CHECK_SERVER_PROGRESSDIALOG");
		Message message = new Message();
		message.setData(bundle);
		mHandler.sendMessage(message);
	}
	
	/**
	 * Returns the first three characters of the SIM operator string, or empty when it is shorter
	 * or unavailable; for example "12345" gives "123".
	 */
	protected String getMCC() {
		String mcc = "";
		TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE);
		if ( telMgr != null ) {
			String networkOperator = telMgr.getSimOperator();
            if (networkOperator != null && networkOperator.length()>=3) {
                mcc = networkOperator.substring(0, 3);
            }
        }
		return mcc;
	}
	
    /**
     * Returns the characters after the first three, or "00" when there are three or fewer; for
     * example "12345" gives "45".
     */
    protected String getMNC() {
    	
		String mnc = "00";
		TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE);
		if (telMgr != null) {
            String networkOperator = telMgr.getSimOperator();
            if (networkOperator != null && networkOperator.length() > 3) {
                mnc = networkOperator.substring(3);
            }
		}
		return mnc;
	}
    
    /**
     * Returns the first three characters read from the sales-code file, or empty when the file is
     * missing, unreadable, empty or yields no value.
     */
    protected String getCSC() {
		
		String cscVersion = "";
		if( isCSCExistFile() ) {
			String value = getCSCVersion(); 
			if( value == null ) {
				Log.e( TAG, "getCSC::getCSCVersion::value is null" );
			} else if( value.equalsIgnoreCase( "FAIL" )) {
				Log.e(TAG, "getCSC::getCSCVersion::Fail to read CSC Version");
			} else {
				cscVersion = value.substring(0, 3);
			}
		}
		return cscVersion;
	}
    
	/**
	 * Reads at most 20 bytes into a zero-filled buffer and decodes them with the default charset.
	 * It returns "FAIL" for an empty file and null when the path is not a regular file or reading
	 * throws.
	 */
	private String getCSCVersion() {

		File mFile = new File(CSC_PATH);
		String s = null;
		if (mFile.isFile()) {
			byte[] buffer = new byte[20];
			FileInputStream in;
			try {
				in = new FileInputStream(mFile);
				if (in.read(buffer) > 0) {
					s = new String(buffer);
				} else {
					s = new String("FAIL");
				}
				in.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
		return s;
	}
	
	/**
	 * Checks only existence; getCSCVersion then checks that the path is a regular file.
	 */
	private boolean isCSCExistFile() {
        boolean result = false;
        File file = new File(CSC_PATH);
        try {
                result = file.exists();
                if (!result) {
                        Log.e(TAG, "CSC is not exist");
                }
        } catch (Exception e) {
        }
        return result;
	}
	
	/**
	 * Does not read any device identity. It hex-encodes a fixed 12-byte array as 24 lowercase hex
	 * digits, two per byte with the high nibble first, then Base64-encodes that text. trim()
	 * removes the newline that Base64.DEFAULT appends.
	 */
	protected String getIMEI() {
    	
		TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE);
		StringBuffer md5 = new StringBuffer();
		if (telMgr != null) {
			try {
				// Fixed dummy identifier, hex-encoded below
				byte[] tempByte = new byte[12];
	            tempByte[0] = 0x01;
	            tempByte[1] = 0x02;
	            tempByte[2] = 0x03;
	            tempByte[3] = 0x04;
	            tempByte[4] = 0x05;
	            tempByte[5] = 0x06;
	            tempByte[6] = 0x07;
	            tempByte[7] = 0x08;
	            tempByte[8] = (byte) 0x09;
	            tempByte[10] = 0x01;
	            tempByte[11] = 0x02;

	            byte[] digest = tempByte;
            
				for (int i = 0; i < digest.length; i++) {
					// Example: a byte 0x3a gives "3" from the high nibble and "a" from the low
					// nibble; the & 0xf0 mask keeps a negative byte from sign-extending.
					md5.append(Integer.toString((digest[i] & 0xf0) >> 4, 16));
					md5.append(Integer.toString((digest[i] & 0xf) >> 0, 16));
				}
			} catch (Exception e) {

			}
		}
		return Base64.encodeToString(md5.toString().getBytes(), Base64.DEFAULT).trim();
	}
	
	/**
	 * Returns "1" when the test file on external storage exists, otherwise "0". runDownload reads
	 * it twice, so the mcc and pd parameters always agree.
	 */
	protected String getPD() {

		String rtn_str = "0";
		File file = new File(PD_TEST_PATH);
		try {
			if (file.exists()) {
				rtn_str = "1";
			}
		} catch (Exception e) {
		}
		return rtn_str;
	}
}
