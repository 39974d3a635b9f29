/*
 * Keeps one shared object holding two float-view class and object pairs, the activity, the video
 * button and image views, a TTS indicator and the show flags. Callers reach it through getInstance
 * instead of the protected constructor. GetVideoType and CheckVideoPlay return their starting
 * locals, 0 and false, and isMainButtonShow reports the stored flag.
 */
package com.drateto.function.video;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.ImageView;

public class VideoUtility {
  private static VideoUtility instance = null;

  private Class sFloatView = null;
  private Object VideoObj = null;

  private Class sFloatViewFinance = null;
  private Object VideoObjFinance = null;

  private Activity act;
  public ImageButton IB_VIDEO=null;
  public ImageView IBView_VIDEO=null;
  private ImageView TTSIndicator=null;

  private boolean MainButtonShow = false;
  private VideoButtonWM btnwm=null;
  private int itype=0;
  /**
   * Both keep flags start false, as does MainButtonShow.
   */
  private boolean keepVideoShow=false,keepVideoButton=false;

  private void SetVideoVideoObj(int ClassType){
  
  }
  
  private int GetVideoType(Class sFloatView,Object VideoObj){
    int type=0;
    return type;
  }
  private void CheckVideoCharge(final Activity cx,final int ClassType){

  }
  public boolean CheckVideoPlay(){
    boolean bool=false;
    return bool;
    
  }

  public void RemoveVideoView(){

  }
  
  public void VideoClose(){

  }

  private void ShowVideoFloatView(int ClassType){
    
  }

  private void VideoVideoObjInit(Class sFloatView,Object VideoObj){
    
  }

  public void VideoPause(){
  }

  public void VideoPlay(){
  }

  public void ShowVideo(final Activity cx,final int ClassType){

  }
  public void VideoVideoObjSetIB(Class cls,Object obj){
  }

  public void VideoVideoObjSetIBView(Class cls,Object obj){
  }
	
  public static VideoUtility getInstance() {
  	// The object is built on the first call, and each later call returns that same object.
  	if (instance == null) {
  		instance = new VideoUtility();
  	}
  	return instance;
  }
	/**
	 * Being protected, the constructor is still reachable from this package and subclasses, so
	 * getInstance only guarantees one object when everything else goes through it.
	 */
	protected VideoUtility() {

	}
  
  public void ShowVideoView(final Activity cx){
  
  }
  public void SetVideoMainView(boolean show){


  }
  public void SetVideoButton(ImageButton button){
  }
  
  public void setTTSIndicator(ImageView TTSview){
  }

  public void VideoOnResume(boolean isResign){
    
  }
  public void SetMainButtonShow(boolean show){
    
  }
  /**
   * This is false until MainButtonShow is assigned elsewhere.
   */
  public boolean isMainButtonShow(){
    return MainButtonShow;
  }
  public void StopSoundPlay(Activity cx){
  }
  public void SetMainButtonView(boolean show){
  }

}
