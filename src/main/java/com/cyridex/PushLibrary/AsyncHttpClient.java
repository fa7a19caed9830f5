/*
 * Runs one encrypted JSON POST to the push server on a background thread and reports the decrypted
 * reply to a listener. The constructor captures the payload and the service name. doInBackground
 * builds a fresh Apache HttpClient and encrypts the JSON with a random per-request key. It hands
 * the body to httpClientSend, which posts it with that key in a header and returns the raw reply
 * bytes. The same key decrypts the reply, and onPostExecute passes the text, or the stored error
 * message, to the listener tagged with servicename. httpClient and httpParams are set in
 * doInBackground and read by httpClientSend, so doInBackground must run first.
 */
package com.cyridex.PushLibrary;

import android.content.Context;
import android.os.AsyncTask;

import com.cyridex.PushLibrary.Data.DataManager;
import com.cyridex.PushLibrary.aria.ARIAManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class AsyncHttpClient extends AsyncTask<String, Void, String> {

	private Context context;
	private PushLibraryListener listener;
	private String jsonString;
	private String servicename;
	
	PushLibrary library;
	/**
	 * Set only by onCancelled; a non-null value makes onPostExecute report "Cancel".
	 */
	private String cancelmsg = null;
	/**
	 * Holds the toString of any exception caught in doInBackground and is passed to didFail when
	 * the result is null.
	 */
	private String errormsg;

	HttpClient httpClient = null; // 실제적인 서버 통신을 처리해 주는 핵심 객체
	HttpParams httpParams = null; // HTTP 파라메터 설정을 위한 객체

	public AsyncHttpClient(Context context, PushLibraryListener listener,
			String jsonString, String servicename) {

		this.context = context;
		this.listener = listener;

		this.jsonString = jsonString;
		LogUtil.log_i("PushLibraryService = " + jsonString);
		this.servicename = servicename;
		// The singleton is asked for the server address before the address stored by DataManager.
		library = PushLibrary.getInstance();
	}


	@Override
	protected String doInBackground(String... params) {
		try {
			// SSL Context 생성.
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			registry.register(new Scheme("https", sf, 443));

			// Http 파라메터 기본값 설정 Connection Manager 가 사용하는 변수 및 HttpProtocol
			// 등의 값을 설정한다.
			httpParams = new BasicHttpParams();
			// Pool limits: up to 30 connections in total and 30 per host route.
			httpParams.setParameter(
					ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);

			httpParams.setParameter(
					ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE,
					new ConnPerRouteBean(30));
			// Turns off the Expect: 100-continue handshake, so the body is sent straight after the
			// headers.
			httpParams.setParameter("http.protocol.expect-continue", false);
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

			// Thread 기반으로 동작하는 클라이언트 Connection 관리자 생성
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					httpParams, registry);

			// The same 15-second limit applies to opening the connection and to each socket read.
			int timeoutMSec = 15000;
			// HttpClient 사용 시 timeout 설정
			HttpConnectionParams.setConnectionTimeout(httpParams,
					timeoutMSec);
			HttpConnectionParams.setSoTimeout(httpParams,
					timeoutMSec);
			httpClient = new DefaultHttpClient(ccm, httpParams);

			// A new key is made for every request; the same string keys both this encryption and
			// the decryption of the reply, and the server receives it in the x-message-key header.
			String sendKey = ARIAManager.randomKey();
			byte[] sendBody = ARIAManager.encrypt(jsonString,
					ARIAManager.makeKey(sendKey));
			ByteArrayEntity bae = new ByteArrayEntity(sendBody);

			String address = library.getSvrAddress();
			// Falls back to the saved address when the library has none set.
			if (address == null) {
				address = DataManager.getInstance().getServerAddress(context);
			}
			LogUtil.log_d("address : " + address);
			byte[] result = httpClientSend(bae, address, sendKey);
			// httpClientSend returns null if the request fails early; any exception raised here is
			// caught below, and the task then yields null.
			byte[] res = ARIAManager.decrypt(result,
					ARIAManager.makeKey(sendKey));
			String reqData = new String(res, "UTF-8");
			LogUtil.log_d("reqData : " + reqData);
			return reqData;
		} catch (Exception e) {
			// Returning null makes onPostExecute call didFail with this message.
			errormsg = e.toString();
		}
		return null;
	}


	@Override
	protected void onCancelled() {
		cancelmsg = "cancel";
		super.onCancelled();
	}


	@Override
	protected void onPostExecute(String result) {

		if (cancelmsg != null)
			listener.didFail("Cancel", servicename);

		if (result == null) {
			listener.didFail(errormsg, servicename);
		} else {
			listener.didResult(result, servicename);
			super.onPostExecute(result);
		}
	}


	/**
	 * Reads the stream line by line and appends "\n" after every line, including the last. It
	 * always closes the stream, and on a read error it returns what was read so far.
	 */
	public String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuffer sb = new StringBuffer();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Posts the encrypted body to url with the key header and returns the response body bytes, or
	 * null if the request fails before the buffer is allocated. The connection manager is shut
	 * down in finally, so each httpClient serves exactly one request.
	 */
	private byte[] httpClientSend(ByteArrayEntity bae, String url,
			String sendkey) {
		HttpPost httpPost = null;
		HttpResponse httpResponse = null;
		byte[] reqData = null;

		try {
			httpPost = new HttpPost(url);
			httpPost.setEntity(bae);
			// Applies the pool limits and timeouts built in doInBackground to this request.
			httpPost.setParams(httpParams);
			httpPost.addHeader("x-message-key", sendkey);

			// 본격적으로 데이터를 보내는 부분.
			// 서버에서 보내지는 응답의 정보는 HttpResponse 객체의 인스턴스를 통해 가져올 수 있다.
			httpResponse = httpClient.execute(httpPost);

			// 이때, 응답 상태값이 200 : 클라이언트의 요청에 성공, 404 : 서버가 요청한 페이지(URL)를 찾을 수 없음,
			// 500 : 서버 오류와 같은 상태값이 들어 있다
			if (httpResponse != null) {
				StatusLine status = httpResponse.getStatusLine();
				status.getStatusCode();
			}

			HttpEntity resEntity = httpResponse.getEntity();
			InputStream is = resEntity.getContent();
			BufferedInputStream reader = new BufferedInputStream(is);
			int contentLength = (int) resEntity.getContentLength();
			LogUtil.log_d("contentLength : " + contentLength);
			// With no declared length (-1), EntityUtils reads the whole body and the loop below
			// does not run; otherwise a buffer of exactly contentLength bytes is filled.
			reqData = contentLength < 0 ? EntityUtils.toByteArray(resEntity) : new byte[contentLength];
			int buf_len = 512;
			int reader_length = 0;
			// 응답 본문을 최대 512바이트 단위로 읽어 reqData 에 채운다.
			while (reader_length < contentLength) {
				// Shrinks the last chunk to the bytes remaining; for example, a 1300-byte body is
				// read as 512, 512 and 276.
				if (contentLength - reader_length < 512) {
					buf_len = contentLength - reader_length;
				}

				LogUtil.log_d("buf_len : " + buf_len);
				byte[] buf = new byte[buf_len];

				int reader_flag = reader.read(buf);
				LogUtil.log_d("reader.read(buf) : " + reader_flag);
				System.arraycopy(buf, 0, reqData, reader_length,
						buf.length);

				// Advances by the count that read() reports.
				reader_length = reader_length + reader_flag;
				String temp = new String(reqData, "UTF-8");
				LogUtil.log_d("temp : " + temp);
			}
		} catch (IOException e) {
			LogUtil.errorLog(e);
		} catch (Exception e) {
			LogUtil.errorLog(e);
		} finally {
			// Releases all pooled connections, after which httpClient cannot send again.
			httpClient.getConnectionManager().shutdown();
		}

		return reqData;
	}
}
