/*
 * Wraps the title text and two buttons of a title bar that must already be in the activity's
 * layout. InitTitleBar must be called first, after setContentView, because every other method uses
 * the fields it fills. Setting a button's text also makes that button visible. hideAllBtn and the
 * visibility setters use GONE, so hidden buttons take up no space.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TitleBar {
	public TextView TextViewTitle;
	public Button BtnLeft;
	public Button BtnRight;
	
	public TitleBar(){}
	
	/**
	 * Finds the three views by id in the given activity; if the layout lacks them, the fields stay
	 * null.
	 */
	public void InitTitleBar(Activity avtivity){
		TextViewTitle = (TextView)avtivity.findViewById(R.id.title_bar_text);
		BtnLeft  = (Button)avtivity.findViewById(R.id.title_bar_btn_left);
		BtnRight = (Button)avtivity.findViewById(R.id.title_bar_btn_right);
	}
	
	public void setTitle_Text(String titleText){
		TextViewTitle.setText(titleText);
	}
	
	public void setTitle_Text(int resid){
		TextViewTitle.setText(resid);
	}
	
	public void setLeftBtn_text(String btnText){
		BtnLeft.setText(btnText);
		BtnLeft.setVisibility(View.VISIBLE);
	}
	
	public void setLeftBtn_text(int resid){
		BtnLeft.setText(resid);
		BtnLeft.setVisibility(View.VISIBLE);
	}
	
	public void setRightBtn_text(String btnText){
		BtnRight.setText(btnText);
		BtnRight.setVisibility(View.VISIBLE);
	}
	
	public void setRightBtn_text(int resid){
		BtnRight.setText(resid);
		BtnRight.setVisibility(View.VISIBLE);
	}
	public void hideAllBtn(){
		BtnLeft.setVisibility(View.GONE);
		BtnRight.setVisibility(View.GONE);
	}
	
	public void setLeftBtn_Visibility(boolean on){
		if(on){
			BtnLeft.setVisibility(View.VISIBLE);
		}
		else{
			BtnLeft.setVisibility(View.GONE);
		}
	}
	
	public void setRightBtn_Visibility(boolean on){
		if(on){
			BtnRight.setVisibility(View.VISIBLE);
		}
		else{
			BtnRight.setVisibility(View.GONE);
		}
	}
}
