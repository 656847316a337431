package com.renletia.XiaoNiMei;

import java.util.ArrayList;
import java.util.List;

/**
 * 详细的设定信息
 */
public class Setting {  
    
    public interface ISettingReadMode{  
        void onReadModeChange(int modeValues) ; 
    }  
        
	private static final String TAG = "Setting";
    
    public static final String TAB_MODE  = "tab" ; 
    public final static String READ_MODE ="read_mode" ; 
    public final static String READ_MODE_TAB ="read_mode_tab" ; 
    
    public final static int READ_MODE_DAY =0 ; 
    public final static int READ_MODE_NIGHT =1 ; 
    
    public final static int READ_MODE_Enlarge =1 ; 
    public final static int READ_MODE_Unenlarge =0 ; 
   
    
    private static final Setting set = new Setting() ; 
    private int readMode = READ_MODE_DAY ; 
    private int enlargeMode = READ_MODE_Unenlarge ; 
    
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
    
    public void notifyReadModeChange(int modeValues){
        for(ISettingReadMode mode: mListReadView){
            mode.onReadModeChange(modeValues) ;   
        }
    }
    
    public void addAdapterSetting(JokeListAdapter adapter){
        this.mAdapter.add(adapter) ; 
    }
    
    public void removeAdapterSetting(JokeListAdapter adapter){
        this.mAdapter.remove(adapter) ; 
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
