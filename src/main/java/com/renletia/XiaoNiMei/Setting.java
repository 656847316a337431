/*
 * Holds the app-wide reading settings, day or night mode and enlarge mode, in one eagerly created
 * instance. It passes changes on to registered views and list adapters. Callers update the stored
 * mode with the setters and notify listeners as a separate step; neither step triggers the other.
 */
package com.renletia.XiaoNiMei;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 详细的设定信息
 */
public class Setting {  
    
    /**
     * Implemented by screens and views that restyle themselves when notifyReadModeChange passes
     * them a new mode.
     */
    public interface ISettingReadMode{  
        void onReadModeChange(int modeValues) ; 
    }  
        
	private static final String TAG = "Setting";
    
    public static final String TAB_MODE  = "tab" ; 
    public final static String READ_MODE ="read_mode" ; 
    public final static String READ_MODE_TAB ="read_mode_tab" ; 
    
    /**
     * Day and night values 0 and 1 belong to readMode; the enlarge values 1 and 0 belong to
     * enlargeMode.
     */
    public final static int READ_MODE_DAY =0 ; 
    public final static int READ_MODE_NIGHT =1 ; 
    
    public final static int READ_MODE_Enlarge =1 ; 
    public final static int READ_MODE_Unenlarge =0 ; 
   
    
    private static final Setting set = new Setting() ; 
    private int readMode = READ_MODE_DAY ; 
    private int enlargeMode = READ_MODE_Unenlarge ; 
    
    /**
     * Both lists keep strong references and allow duplicates. Entries leave only through
     * removeReadViewSetting or removeScreenSetting.
     */
    private List<ISettingReadMode>  mListReadView ; 
    private List<JokeListAdapter> mAdapter ; 
    
    private Setting(){ 
        mListReadView = new ArrayList<ISettingReadMode>() ; 
        mAdapter = new ArrayList<JokeListAdapter>() ; 
    }
    
    public static Setting getIntence(){
        return set  ; 
    }
    
    public void addReadViewSetting(ISettingReadMode setting){
        mListReadView.add(setting)  ; 
    }
    
    public void removeReadViewSetting(ISettingReadMode setting){
        mListReadView.remove(setting)  ; 
    }
    
    /**
     * Lets go of all that a destroyed screen registered: the screen, its views and list rows,
     * and the adapters of its lists. Each screen with such views calls this from onDestroy.
     */
    public void removeScreenSetting(Context screen){
        for (Iterator<ISettingReadMode> it = mListReadView.iterator(); it.hasNext();) {
            ISettingReadMode setting = it.next();
            // Since && binds tighter than ||, an entry goes if it is the screen itself or a View
            // whose context is that screen. The iterator's remove avoids
            // ConcurrentModificationException.
            if (setting == screen || setting instanceof View && ((View) setting).getContext() == screen) {
                it.remove();
            }
        }
        for (Iterator<JokeListAdapter> it = mAdapter.iterator(); it.hasNext();) {
            JokeListAdapter adapter = it.next();
            if (adapter != null && adapter.getContext() == screen) {
                it.remove();
            }
        }
    }
    
    /**
     * Only calls the listeners and does not store modeValues, so setReadMode must also be called
     * for getReadMode to match. A listener that registers or unregisters during this loop makes
     * the for-each throw ConcurrentModificationException.
     */
    public void notifyReadModeChange(int modeValues){
        for(ISettingReadMode mode: mListReadView){
            mode.onReadModeChange(modeValues) ;   
        }
    }
    
    public void addAdapterSetting(JokeListAdapter adapter){
        this.mAdapter.add(adapter) ; 
    }
    
    public void notifyAdapterChange(){
        
        for(JokeListAdapter adapter : mAdapter){
            adapter.notifyDataSetChanged() ;
        }
    }
    
    public int getReadMode() {
        return readMode;
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

	public int getEnlargeMode() {
		return enlargeMode;
	}

	public void setEnlargeMode(int enlargeMode) {
		this.enlargeMode = enlargeMode;
	}
}
