/*
 * Sends form-encoded POST requests with the Apache HttpClient and appends a one-line trace of each
 * attempt to test.txt in the app's files directory. It can also download an image. postRequest
 * reads its routing from Common and builds a new client on each call, which it shuts down
 * afterwards. It returns the body only on status 200 and null in every other case.
 */
package com.valrotec.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valrotec.Common;
import com.valrotec.VIVOApplication;
import com.valrotec.utils.DateUtil;
import com.valrotec.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpOperation {
	public String postRequest(String pUrl, Map<String, String> params, Context context, String pAct,String apn) {
		String _Result = null;
		
		HttpClient mHttpClient = new DefaultHttpClient();
		
    	// Mode "0" routes the request. With the VPN on, it sets a default proxy from g_ProxyIp and
    	// g_ProxyPort without checking the IP. Otherwise it uses that proxy only if an IP is set,
    	// or else replaces the caller's URL with iUseUrl + "/proxy.php". Any other mode posts
    	// straight to pUrl.
    	if (Common.iUseIpOrHost.equals("0")) {
			if(Common.g_IsOpenVPN)
		    {
		    	HttpHost _HttpHost = new HttpHost(Common.g_ProxyIp,Common.g_ProxyPort);
		    	mHttpClient.getParams().setParameter("http.route.default-proxy", _HttpHost);
		    }
			else
			{
				if(Common.g_ProxyIp != null && Common.g_ProxyIp.length() > 0)
			    {
			    	HttpHost _HttpHost = new HttpHost(Common.g_ProxyIp,Common.g_ProxyPort);
			    	mHttpClient.getParams().setParameter("http.route.default-proxy", _HttpHost);
			    }
				else
				{
					// No proxy configured: go through the server-side proxy script
					pUrl = Common.iUseUrl + "/proxy.php";
				}
			}
               
		}
    	
		long TimeStart = 0;
		long TimeEnd = 0;
		
		String requestLog = "";		
		String dtstr = DateUtil.getDate();
		String proxyinfo = Boolean.toString(Common.g_IsOpenVPN);
		String apnRR = apn + "," + Common.g_Signal;
		
		// The trace is pipe-separated and records pUrl after any proxy.php rewrite. Status, body
		// or error, and elapsed time are appended to it later.
		requestLog = dtstr +"|IsVpn:"+proxyinfo +"("+apnRR+")"+pAct+"|"+Common.iMyPhoneNumber+"|pUrl="+pUrl+"|Common.iUseIpOrHost="+Common.iUseIpOrHost+"|Common.g_ProxyIp="+Common.g_ProxyIp+"|Common.iUseUrl="+Common.iUseUrl+"|apiurl="+Common.iServiceUrlNormalPRO;

		int timeoutConnection = 30000;
		mHttpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutConnection);

		// 通讯超时
		int timeoutSocket = 30000;
		mHttpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, timeoutSocket);
		
		TimeStart = System.currentTimeMillis();
		// This sets a process-wide system property, so it also affects later HttpURLConnection use
		// such as getHttpBitmap.
		System.setProperty("http.keepAlive", "false");
		
		HttpPost _HttpPost = new HttpPost(pUrl);

		
		List<NameValuePair> _NameValuePairs = new ArrayList<NameValuePair>();

		// Each map entry becomes one form field, encoded as UTF-8, in the map's iteration order.
		Set<String> _Keys = params.keySet();
		for (String _Key : _Keys) {
			_NameValuePairs.add(new BasicNameValuePair(_Key, params.get(_Key)));
		}
		
		try {
			
			_HttpPost.setEntity(new UrlEncodedFormEntity(_NameValuePairs,
					HTTP.UTF_8));

			HttpResponse _HttpResponse = mHttpClient.execute(_HttpPost);
			
			// Only status 200 returns a body. Any other status, a timeout or an exception yields
			// null, which FormRequestTask treats as failure.
			if (_HttpResponse.getStatusLine().getStatusCode() == 200) {
				// The finally block still runs after this return, so the trace is written and the
				// client is shut down on success as well.
				_Result = EntityUtils.toString(_HttpResponse.getEntity());				
				
				TimeEnd = System.currentTimeMillis();
				
				requestLog = requestLog+"|statusCode="+_HttpResponse.getStatusLine().getStatusCode();
				requestLog = requestLog+"|_Result="+_Result;
				
				return _Result;
			}
			else
			{				
				requestLog = requestLog+"|statusCode="+_HttpResponse.getStatusLine().getStatusCode();
				if (_HttpResponse.getEntity() != null) {
					requestLog = requestLog+"|Entity="+EntityUtils.toString(_HttpResponse.getEntity());
				}
				
				TimeEnd = System.currentTimeMillis();
				
			}
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			requestLog = requestLog+"|Timeout";		
			TimeEnd = System.currentTimeMillis();	
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			requestLog = requestLog+"|"+e.toString();		
			TimeEnd = System.currentTimeMillis();	
			e.printStackTrace();
		}finally{
			// The elapsed time is TimeEnd - TimeStart in milliseconds. For example, a start of
			// 1000 and an end of 1850 appends "|850". If no branch set TimeEnd, it stays 0 and the
			// value comes out negative.
			log(requestLog+"|"+String.valueOf(TimeEnd - TimeStart));
			
			_HttpPost.abort();
			mHttpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	void log(String str)
	{
		// This depends on VIVOApplication.mContext having been set. Every call appends to the same
		// file.
		File filePath = VIVOApplication.mContext.getFilesDir();
		String strfp = filePath+"/test.txt";
		WriterFile(strfp,str+"\r\n");
	}
	
	public static void WriterFile(String FilePath, String file_content) {
		try {
			LogUtil.i("WriteStream...");
			// Mode "rw" creates the file if it is missing. Seeking to the current length makes
			// each write an append. writeBytes keeps only the low 8 bits of each char.
			RandomAccessFile randomFile = new RandomAccessFile(FilePath, "rw");
			long fileLength = randomFile.length();
			randomFile.seek(fileLength);
			randomFile.writeBytes(file_content);
			randomFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static String postRequestJSONFormat(String pUrl, String requestJSONStr){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mimicall", requestJSONStr);
		return null;
	}
	
	/**
	 * Returns null for a malformed URL, for an IOException, or when BitmapFactory cannot decode
	 * the stream. The connect wait is 60 seconds.
	 */
	public static Bitmap getHttpBitmap(String url) {
	    URL myFileUrl = null;
	    Bitmap bitmap = null;

	    try {
	      myFileUrl = new URL(url);
	    } catch (MalformedURLException e) {
	      e.printStackTrace();
	      return null;
	    }
	    try {
	      HttpURLConnection conn =(HttpURLConnection) myFileUrl.openConnection();
	      conn.setConnectTimeout(60000);
	      conn.setDoInput(true);
	      conn.connect();
	      InputStream is = conn.getInputStream();
	      bitmap = BitmapFactory.decodeStream(is);
	      is.close();
	      
	    } catch (IOException e) {
	      e.printStackTrace();
	    }

	    return bitmap;
	  }
}
