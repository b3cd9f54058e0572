/*
 * Sends HTTP requests with Apache HttpClient and returns the response body as a string. Each call
 * builds its own client and runs one request. It reads the whole entity, then shuts down that
 * client's connection manager before returning, so no connection or state carries over between
 * calls. Caught failures are printed and leave the result empty.
 */
package com.client;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
	/**Post方式提交参数
	 * @param url 目标地址
	 * @param nameValuePairs 要提交的参数
	 * @return 响应内容，失败时为空字符串
	 */
	public String doPost(String url,List<NameValuePair> nameValuePairs)
	  {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
	    HttpResponse response;
	    String retSrc="";
		try {
			// The pairs are form-encoded into the request body; the entity constructor can throw
			// for an unsupported encoding, which is an IOException and lands in the second catch.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = httpclient.execute(httppost);
		    retSrc = EntityUtils.toString(response.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on success and after either caught exception, so the client is released on both
		// paths.
		httpclient.getConnectionManager().shutdown();
		return retSrc;
	  }
	
	
	/**使用GET方式获取数据
	 * @param url 目标地址
	 * @return 响应内容，失败时为空字符串
	 */
	public  String doGet(String url){
		//创建http参数对象
				HttpParams httpParameters = new BasicHttpParams();
				//设置连接超时时间
				int timeoutConnection = 3000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				//设置Socket超时时间
				int timeoutSocket = 3000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				//开启客户端
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				// Stays empty unless the status is exactly 200; a 404 or a redirect status returns
				// it unchanged without reading the body.
				String strResult = "";
				//创建get方式请求对象
				HttpGet httpGet = new HttpGet(url); 
				try { 
					//获得响应消息
					HttpResponse httpResponse = httpClient.execute(httpGet);
					//判断是否请求成功
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
						//获得响应信息 
						strResult =EntityUtils.toString( httpResponse.getEntity());
					}
				} catch (IOException e) { 
					e.printStackTrace();
				}
				httpClient.getConnectionManager().shutdown();
				return strResult;
	}
		
	
}
