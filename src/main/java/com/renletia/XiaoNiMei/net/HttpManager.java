/*
 * Makes blocking HTTP calls with the Apache client and turns the replies into a string, a boolean,
 * an id or a JSON array. Each request method builds its own DefaultHttpClient, so calls share no
 * connection or state. downloadToJson passes fetched text through JsonFilter; postComment and
 * uploadJoke POST a JSON body and expect a reply whose "result" is "ok"; CheckStatus filters a
 * "status" array. The request methods catch their failures and report them through the return
 * value.
 */
package com.renletia.XiaoNiMei.net;

import android.util.Log;

import com.RalveRix.ZLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpManager {
	private static final String TAG = "HttpManager";

	/**
	 * 解析地址,返回Json格式数据
	 * 
	 * @param finalUrl
	 * @return
	 */
	public String downloadToJson(String finalUrl) {
		// Stays empty if the request or the read fails; if only JsonFilter fails, the unfiltered
		// text set just before it is returned.
		String viewText = "";
		BufferedReader in = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(finalUrl);
			// The status code is not checked, so an error reply's body is read and filtered like
			// any other.
			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// Each line, the last included, gets the platform separator, so the server's own line
			// endings are replaced.
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			viewText = sb.toString();
			viewText = JsonFilter(viewText);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return viewText;
	}

	/**
	 * Cuts everything before the first "{" and turns CRLF into LF, so "cb({\"a\":1})\r\n" becomes
	 * "{\"a\":1})\n". Text without "{" makes indexOf return -1, and substring then throws
	 * StringIndexOutOfBoundsException.
	 */
	public String JsonFilter(String jsonstr) {
		return jsonstr.substring(jsonstr.indexOf("{")).replace("\r\n", "\n");

	}
	
	/**
	 * Returns true only when the server answers 200 and the reply's "result" is "ok"; any other
	 * status, a missing key, bad JSON or an exception gives false.
	 */
	public boolean postComment(String url,String name,String content,String usersocial,String userhead ){
		boolean result_bol = false;
		try {
			 ZLog.e(TAG, "postComment->in");
	            HttpClient httpclient = new DefaultHttpClient();
	            HttpPost httppost = new HttpPost(url);
	            JSONObject param = new JSONObject();
	            param.put("username", name);
	            // Null usersocial and userhead become empty strings so both keys are always sent;
	            // with org.json a null name or content removes that key instead.
	            if(usersocial == null){
	            	param.put("usersocial", "");
	            }else{
	            param.put("usersocial", usersocial);
	            }
	            if(userhead == null){
	            	param.put("userhead", "");
	            }else{
	            param.put("userhead", userhead);
	            }
	            param.put("content", content);
	            ZLog.e(TAG,param.toString());
	            httppost.setEntity(new StringEntity(param.toString(), "UTF-8"));
	            HttpResponse response = httpclient.execute(httppost);
	            int code = response.getStatusLine().getStatusCode();
	            ZLog.e(TAG, "code = " + code);
	            if (code == HttpStatus.SC_OK) {
	            	
	            	String strResult = EntityUtils.toString(response.getEntity());
    				JSONObject resultObj = new JSONObject(strResult);
    				String messString = resultObj.getString("result");
    				ZLog.e(TAG, "result = "+messString+"ok".equals(messString));
    				if ("ok".equals(messString)) {
    					
    					result_bol = true;
    				}
	                 
	            }
	            httpclient.getConnectionManager().shutdown(); // also frees a connection of another status
	        } catch (ClientProtocolException e) {
	            ZLog.e(TAG, "异常1", e);
	            result_bol = false;
	        } catch (IOException e) {
	            ZLog.e(TAG,"异常2", e);
	            result_bol = false;
	        }catch(Exception e){
	        	ZLog.e(TAG,"异常3",e);
	        	result_bol = false;
	        }
		return result_bol;
	}
	
	/**
	 * Returns the id from the reply's data object; 0 stands for every failure: a non-200 status, a
	 * result other than "ok", or an exception.
	 */
	public long uploadJoke(String url,String user,String text){
		long joke_id = 0;
		try {
			 ZLog.e(TAG, "uploadJoke->in");
	            HttpClient httpclient = new DefaultHttpClient();
	            HttpPost httppost = new HttpPost(url);
	            JSONObject param = new JSONObject();
	            param.put("user", user);
	            param.put("text", text);
	            ZLog.e(TAG,param.toString());
	            httppost.setEntity(new StringEntity(param.toString(), "UTF-8"));
	            HttpResponse response = httpclient.execute(httppost);
	            int code = response.getStatusLine().getStatusCode();
	            ZLog.e(TAG, "code = " + code);
	            if (code == HttpStatus.SC_OK) {
	            	
	            	String strResult = EntityUtils.toString(response.getEntity());
    				JSONObject resultObj = new JSONObject(strResult);
    				String messString = resultObj.getString("result");
    				ZLog.e(TAG, "result = "+messString+"ok".equals(messString));
    				if ("ok".equals(messString)) {
    					JSONObject dataObj = resultObj.getJSONObject("data");
    					// getString also accepts a numeric id; {"result":"ok","data":{"id":"42"}}
    					// yields 42, while a non-numeric id throws NumberFormatException and ends
    					// as 0.
    					String id = dataObj.getString("id");
    					joke_id = Long.parseLong(id);
    				}
	                 
	            }
	            httpclient.getConnectionManager().shutdown(); // also frees a connection of another status
	        } catch (ClientProtocolException e) {
	            ZLog.e(TAG, "异常1", e);
	            joke_id = 0;
	        } catch (IOException e) {
	            ZLog.e(TAG,"异常2", e);
	            joke_id = 0;
	        }catch(Exception e){
	        	ZLog.e(TAG,"异常3",e);
	        	joke_id = 0;
	        }
		return joke_id;
	}
	
	/**
	 * Three outcomes: null on any exception, including a reply without a "status" array; an empty
	 * array when the status is not 200; otherwise the reply's "status" array with some entries
	 * removed.
	 */
	public JSONArray CheckStatus(String checkid_url){
		JSONObject data = new JSONObject();
		JSONArray status = new JSONArray();
		HttpClient client = new DefaultHttpClient();
		try{
			ZLog.e(TAG, "checkid->in");
			HttpGet request = new HttpGet(checkid_url);
			HttpResponse response = client.execute(request);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			String jsonresult = sb.toString();
			
			Log.e("checkstatus",jsonresult);
			data = new JSONObject(jsonresult);
			status = data.getJSONArray("status");
			for(int i=0;i<status.length();i++){
				// Drops entries whose "status" reads as "0" or "5", stored as number or string.
				// Statuses 0,2,5,5,3 leave 2,3, since after each removal the next entry is checked
				// at the same index.
				if("0".equals(status.getJSONObject(i).get("status").toString())||"5".equals(status.getJSONObject(i).get("status").toString())){
					status.remove(i);
					// 删除后下一个元素移到当前位置
					i--;
				}
			}
			}
		}catch (ClientProtocolException e) {
            ZLog.e(TAG, "异常1", e);
            status = null;
        } catch (IOException e) {
            ZLog.e(TAG,"异常2", e);
            status = null;
        }catch(Exception e){
        	ZLog.e(TAG,"异常3",e);
        	status = null;
        }finally{
        	client.getConnectionManager().shutdown(); // closes the connection that a failed read leaves open
        }
		return status;
	}
}
