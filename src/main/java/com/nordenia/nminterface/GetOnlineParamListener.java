package com.nordenia.nminterface;

public interface GetOnlineParamListener {
	//联网成功
	public void onGetOnlineParamSuccess(String paramInfo);

	//服务端返回错误
	public void onError(int statusCode, String paramInfo, String reason);
	
	//无网络
	public void onNetworkUnavailable();
}
