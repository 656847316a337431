/*
 * Saves a list of Serializable objects to a named cache file and reads them back. Each element is
 * written as its own object into one ObjectOutputStream, and reading goes until the stream ends.
 * The constructor initialises CacheFileMgr before any stream is requested. The public methods are
 * synchronized on the instance, so calls on one instance never interleave, but separate instances
 * using the same name are not coordinated.
 */
package com.RalveRix.XiaoNiMei;

import android.content.Context;
import android.os.Environment;

import com.RalveRix.File.CacheFileMgr;
import com.RalveRix.ZLog;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 缓存
 */
public class BufferStore<T extends Serializable> {

	private final static String TAG = "BufferStore";
	
	private String mBuffPath;
	private Context mContext;
	
	/**
	 * 构造
	 * @param txtName
	 * @param con
	 */
	public BufferStore(String txtName,Context con){
		// The name is passed straight to CacheFileMgr as the file key.
		mBuffPath=txtName;
		mContext = con;
		CacheFileMgr.instance().init(mContext);
	}
	
	/**
	 * 写入数据
	 * @param value
	 * @param arrayLength
	 */
	public synchronized void write(List<T> value, int arrayLength) {
		// 写
		if (value != null && arrayLength > 0) {
			// arrayLength is used only in this guard. For example, an empty list with arrayLength
			// 3 still reaches put, which writes a stream with no objects.
			ZLog.d(TAG, "\u5199\u951f\u8beb\u672c\u951f\u622a\uff4f\u62f7" + mBuffPath + value.size());
			put(value);
			ZLog.d(TAG, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6851\u951f?");
		}
	}
	
	/**
	 * 读取缓存
	 * @return
	 */
	public synchronized List<T> read(){
		return get();
	}
	
	/**
	 * 将数据序列化存入缓存文件
	 * @param beans
	 */
	private void put(List<T> beans){
		// The path in this log is built only for the message. The real stream comes from
		// CacheFileMgr.
		ZLog.d(TAG,"\u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7\u951f\u65a4\u62f7....." + Environment.getExternalStorageDirectory() + "/" + mBuffPath + ".txt");
		try {
			FileOutputStream fos = CacheFileMgr.instance().getOutputStream(mBuffPath);
			ObjectOutputStream oos = new ObjectOutputStream(fos);  
			for(T t : beans){
				oos.writeObject(t);
			}
			// Closing the object stream first flushes its buffer into fos. Exceptions are printed
			// and swallowed, so the caller cannot tell that a write failed.
			oos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 反序列化得到数据
	 * @return
	 */
	private List<T> get(){
		// Every path returns this list, never null. It is empty when nothing could be read.
		List<T> beans = new ArrayList<T>();
		try {
			// Reading only happens when external storage is mounted, although the write paths do
			// not check this.
			boolean sdCardExist = Environment.getExternalStorageState()
					.equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
			if(sdCardExist){
				ZLog.d(TAG,"\u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7\u53d6....." + Environment.getExternalStorageDirectory() + "/" + mBuffPath + ".txt");
					FileInputStream fis;
					fis = CacheFileMgr.instance().getInputStream(mBuffPath);
					ZLog.d(TAG,mBuffPath);
					if(fis!=null){
						ObjectInputStream ois;
						ois = new ObjectInputStream(fis);  
						//得到对象
						T obj;
						try {
							// The loop ends either at a null element or at EOFException. For
							// example, three stored objects give three reads and then
							// EOFException, which returns a list of 3. The cast is unchecked, so
							// an element of the wrong type only fails later, where it is used.
							while ((obj = (T) ois.readObject()) !=null){
								beans.add(obj);
							}
						} catch (EOFException e) {
							// 读到文件尾，对象已全部读出
						}
						ois.close();
						fis.close();
					}else{
						ZLog.d(TAG,(fis==null)+"");
					}
			}
		} catch (FileNotFoundException e) {
			ZLog.d(TAG,"\u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7\u53d6.....1",e);
			e.printStackTrace();
		} catch (IOException e) {
			ZLog.d(TAG,"\u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7\u53d6.....2",e);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			ZLog.d(TAG,"\u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7\u53d6.....3",e);
			e.printStackTrace();
		}
		return beans;
	}
	
	/**
	 * 写对象
	 * @param t
	 */
	public synchronized void writeObject(T t){
		// Writes one object as a whole stream, so a following read returns a list holding just
		// that object.
		try {
			FileOutputStream fos = CacheFileMgr.instance().getOutputStream(mBuffPath);
			ObjectOutputStream oos = new ObjectOutputStream(fos);  
				oos.writeObject(t);
				ZLog.d(TAG, "\u5199\u951f\u65a4\u62f7\u6652\u951f\u65a4\u62f7\u951f?" + t.toString());
			oos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			ZLog.d(TAG,"\u5199\u951f\u65a4\u62f7\u5931\u951f\u65a4\u62f7\u951f\u4fa5\u7877\u62f7\u951f\u65a4\u62f7\u951f\u5c4a\u5e38\u951f\u65a4\u62f7");
		} catch (IOException e) {
			ZLog.d(TAG,"\u5199\u951f\u65a4\u62f7\u5931\u951f\u65a4\u62f7\u951f\u4fa5\u7877\u62f7\u951f\u65a4\u62f7\u951f\u5c4a\u5e38\u951f\u65a4\u62f7");
		}
	}
	
}
