/*
 * Turns JSON replies from the server into comment objects and a has-more flag; both methods return
 * false when the reply's result field is not "ok" or the JSON cannot be read.
 */
package com.renletia.XiaoNiMei;

import com.RalveRix.ZLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器数据
 */
public class PaserDataManager {
	
	private static final String TAG = "PaserDataManager";

	/**
	 * 解析 评论 数据
	 * @param mlist
	 * @return
	 */
	public  boolean paserJsonToComment(List<Comment> mlist,String jsonString){
		
		boolean	isOk = false;
		try{
			JSONObject jObj = new JSONObject(jsonString);
			String result = jObj.getString("result");
			if("ok".equals(result)){
				
				JSONArray jArray = jObj.getJSONArray("clist");
				ZLog.d(TAG, result);
				
				int size = jArray.length();
				for(int i=0;i<size; i++){
					
					
					// Each array element must be an object holding all six keys; a missing key
					// throws and ends the loop.
					JSONObject jArrayObj = (JSONObject)jArray.opt(i);
					Comment c = new Comment();
					c.setID(jArrayObj.getInt("id"));
					c.setPubTime(jArrayObj.getString("pubtime"));
					c.setPubUser(jArrayObj.getString("pubuser"));
					c.setStatus(jArrayObj.getInt("status"));
					c.setContent(jArrayObj.getString("content"));
					c.setUserHead(jArrayObj.getString("userhead"));
						
					// Comments are appended to the caller's list as they are parsed, so if a later
					// element fails, the earlier ones stay in the list while the method returns
					// false.
					mlist.add(c);
				}
				isOk =true;
			}
		}catch(JSONException e){
			ZLog.e(TAG, "解析JsontoComment失败", e);
			isOk = false;
		}	
		return isOk;
	}

	/**
	 *解析 hasmore字段
	 *@param jsonString 服务器数据
	 */
	public  boolean paserHasMore(String jsonString){
		
		boolean	isOk = false;
		try{
			ZLog.e(TAG, "解析HasMore"+jsonString);
			JSONObject jObj = new JSONObject(jsonString);
			String result = jObj.getString("result");
			ZLog.e(TAG, "解析result"+result);
			if("ok".equals(result)){
				String hasmore = jObj.getString("hasmore");
				ZLog.e(TAG, "解析hasmore"+hasmore);
				ZLog.e(TAG, "解析hasmore"+"true".equals(hasmore));
				// Only the exact string "true" gives true; a missing hasmore key throws and also
				// gives false.
				if("true".equals(hasmore)){
					ZLog.e(TAG, "返回true"+"true".equals(hasmore));
					isOk = true;
				}
			}
			
		}catch(JSONException e){
			isOk = false;
			ZLog.e(TAG, "从catch返回");
		}	
		
		return isOk;
	}

}
