/*
 * Runs a login start-up flow as a state machine whose only shared state is the integer
 * mFlowStatus. run() polls it on a background thread every 200 ms, and each onFlow() call handles
 * one state. HTTP callbacks, dialog buttons and JavaScript bridges move the flow on by writing a
 * new code into mFlowStatus. 66000 parks the loop and 66001 ends it. Server candidates are loaded
 * per charge type and rotated by getServerUrl, and the last good response is cached for fallback.
 * Listener events travel only through the Handler, and the singleton can be saved and restored as
 * a Parcelable.
 */
package com.drateto.loginflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.loginflow.chtlite.network.Recognize;
import com.drateto.loginflow.chtlite.object.ChtLiteApiObject;
import com.drateto.loginflow.chtlite.object.ChtLiteUtility;
import com.drateto.loginflow.object.GSGroup;
import com.drateto.loginflow.object.GSobject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Implements Runnable so start() can run the polling loop on its own thread. Implements Parcelable
 * so a saved copy can become the singleton again through restore().
 */
public class FlowManager implements Runnable,Parcelable {
	
	/***
	 * 登入主要流程管理器,
	 * FlowManager串連登入流程， onFlowStatusChanged將流程進度告訴出來
	 * 
	 * 必以設定 FlowSettings（登入設定資料)
	 * 及 TelegramSender 電文發送器
	 */
	
	public static boolean isRDX;
	//status
	private final static int HANDLER_FLOW_STATUS = 0;
	/**
	 * These are Handler "what" codes. handleMessage matches them in one if-else chain, so each
	 * value must stay unique. The values do not need to be contiguous.
	 */
	private final static int HANDLER_FLOW_EXIT = 1;
	private final static int HANDLER_FLOW_ACTION = 2;
	private final static int HANDLER_REDIRECT_SUBSCRIBE = 3;
	private final static int HANDLER_QMA_NO_SUBSCRIBERID = 5;
	private final static int HANDLER_NO_ONLINE = 6;
	private final static int HANDLER_TRIAL_SUBSCRIBE_MESSAGE = 7;
	private final static int HANDLER_FET_ERROR_MESSAGE = 9;
	private final static int HANDLER_TRY_VERSION_SUBSCRIBE = 10;
	private final static int HANDLER_CHT_SUBSCRIBE = 11;
	private final static int HANDLER_CHT_WIFI_AUTH_DIALOG = 12;
	private final static int HANDLER_FET_CSP_WIFI_AUTH = 13;
	private final static int HANDLER_SECURITIES_USE_WIFI_ERROR = 18;
	private final static int HANDLER_SHOW_MESSAGE = 16;
    private static final int HANDLER_FET_DSP_WIFI_AUTH = 25;
    private static final int HANDLER_FET_SERVER_SUBSCRIBE = 22;
    private static final int HANDLER_CHT_SUBSCRIBE_WITH_EVENT = 26;
    private static final int HANDLER_CHT_FREE_TRIAL_ENTER = 27;
    private static final int HANDLER_CHT_FREE_TRIAL_CHANGE_MSG = 28;
    private static final int HANDLER_CHT_FREE_TRIAL_EXPIRE_MSG = 29;
	private static final int HANDLER_CHT_NOT_USER = 30;
	private static final int HANDLER_TCC_AUTH = 23;
	/**
	 * Posted with a delay of serverGroup.timesup seconds in state 66011. When delivered it sets
	 * serverTimedOut, which makes the next failed GetServer request jump to the cache state 66017
	 * instead of retrying. A successful response removes it before it fires.
	 */
	private static final int HANDLER_GETSEVER_MAXTIME = 24;

	//flag
	private int mStartFlow = 0;
	
	/**be careful when use this inside a runnable
	 */
	public int mFlowStatus = 66002;
	
	/**
	 * Holds the context, product and device identifiers, and message texts that every step reads.
	 * The caller fills it before start().
	 */
	protected FlowSettings settings;
	
	/**
	 * Server list for the current charge type. It is rebuilt in getServerDomains and also supplies
	 * timesup, timeout and the desc text shown in the toast.
	 */
	protected GSGroup serverGroup;
	
	/**
	 * Parses the GetServer response. Its web URL and server message decide whether states 66005
	 * and 66006 continue or show a dialog.
	 */
	private GetServerBackData mGetServerBackData;
	
	private GetFilesData mGetFilesData;
	
	/**
	 * May be null. The handler checks it before every callback, so events sent while it is unset
	 * are dropped rather than queued.
	 */
	protected OnFlowStatusListener statusListener;
	/**
	 * Must be set before start(). Every network step calls it directly.
	 */
	protected FlowAssist.TelegramSender telegramSender;
	/**
	 * Filled only in state 66011. getServerUrl, getServerHost and the failure handlers index into
	 * it, so they rely on that state having run first.
	 */
	protected String[] serverUrls;
	/**
	 * Keys under which the index of the last successful server is stored per channel.
	 * getServerDomains reads through indexPosition and receiveAuthInfo writes through
	 * channelForStrings. Both map INTERNET to 1, CHT to 2, FET to 3, QMA to 5 and TCC to 6.
	 */
	protected String[] domainIndexNames = {"ChinaDomainIndex",
			"InternetDomainIndex","CHTDomainIndex","FETDomainIndex",
			"VIBODomainIndex",
			"QMADomainIndex",
			"TCCDomainIndex"
	};
	/**
	 * Starts at -1 so that the first getServerUrl increment lands on index 0.
	 */
	protected int serverIndex = -1;
	/**
	 * Counts getServerUrl calls. Failure callbacks compare it with serverUrls.length to choose
	 * between trying the next server and falling back to the cache.
	 */
	protected int serverTryCount = 0;
	/**
	 * Persisted as GS_SameIpCount. It is raised on each successful GetServer and reset to 0 when a
	 * request fails with servers left. At 3 or more, getServerDomains restarts rotation from the
	 * first server.
	 */
	protected int sameIpCount = 0;
	
	/**
	 * Set by the try-version dialog and read once by state 66010.
	 */
	private String trialSubscribeUrl;
	public boolean forceUpdate = false;
	/**
	 * Lets the cached GetServer response be used at most once per instance, so a bad cache cannot
	 * loop.
	 */
	private boolean tryGetServerCache = false;
	/**
	 * When true, getServerUrl sends every request to one fixed endpoint instead of the rotated
	 * server list.
	 */
	private boolean useCSP = false;
	/**
	 * When true, state 66005 jumps straight to 66007 instead of sending action 68002.
	 */
	private boolean personalMessageFirst;
	
	private String uerInfo;
	/**
	 * Copied from serverGroup.timesup whenever getDomainurl runs.
	 */
	protected int timeoutSeconds = 30;
	

	/**
	 * Creates the singleton lazily and once. isRDX must be set before the first call, because it
	 * decides between FlowManagerRDX and this class. The method is synchronized so that two
	 * concurrent first calls cannot build two instances.
	 */
	public static synchronized FlowManager getInstance(){
		if(instance==null){
			if(isRDX){
				instance = new FlowManagerRDX();
			}else {
				instance = new FlowManager();
			}
		}
		return instance;
	}

	/**
	 * Replaced wholesale by restore(), which discards the previous instance.
	 */
	private static FlowManager instance;
	
	/**
	 * Builds empty settings and parsers only. The listener, the sender and the settings contents
	 * must all be supplied before start().
	 */
	public FlowManager(){
		settings = new FlowSettings();
		mGetServerBackData = new GetServerBackData();
		mGetFilesData = new GetFilesData();
	}

	/**
	 * 開始流程
	 */
	public void start(){
		// Launches the loop only from the initial state 66002. After the flow has ended with
		// 66001, start() does nothing until someone sets the status back to 66002.
		if(mFlowStatus==66002)
			new Thread(this).start();
	}

    /**
     * The main way for outside code, such as the listener, to move a parked flow. The loop notices
     * the new value within about 200 ms.
     */
    public void setFlowStatus(int status) {
        this.mFlowStatus = status;
    }
	
	public void setOnFlowStatusListener(OnFlowStatusListener listener){
		this.statusListener = listener;
	}
	
	/**
	 * @param telegram
	 */
	public void setTelegramSender(FlowAssist.TelegramSender telegram){
		this.telegramSender = telegram;
	}
	
	/**
	 * Several paths cast this context to Activity to show toasts and inflate layouts, so it must
	 * be an Activity.
	 */
	public Context getContext(){
		return settings.context;
	}
	
	public GetServerBackData getBackData(){
		return mGetServerBackData;
	}
	
	public FlowSettings getSettings() {
		return settings;
	}
	

	/*
	 * 將流程訊息傳出去
	 */
	public void notifyStatusChanged(FlowState flow_state) {
			// Posts to the handler rather than calling the listener directly. Listener code
			// therefore runs on the looper thread captured when this object was built, never on
			// the flow thread.
			handler.sendMessage(handler.obtainMessage(HANDLER_FLOW_STATUS,flow_state));
	}
	
	/**
	 * @param state
	 * @see com.drateto.loginflow.OnFlowStatusListener#onFlowStatusAction(com.drateto.loginflow.FlowState)
	 */
	public void notifyStatusAction(final FlowState state){
		// Same hand-off as notifyStatusChanged, but routed to onFlowStatusAction. Action states
		// usually park the loop and wait for the listener to set the next status.
		handler.sendMessage(handler.obtainMessage(HANDLER_FLOW_ACTION,state));
	}
	
	/**
	 * 登入流程失敗退出，或者是登入成功
	 * @param message
	 */
	public void notifyExit(String message){
		// A null message is passed on as null, so listeners must accept both forms.
		handler.sendMessage(handler.obtainMessage(HANDLER_FLOW_EXIT,message));
	}
	
	/**
	 * Reads the JSON server group stored under GS_ServerList_<charge>. An empty or unparseable
	 * value falls back to new GSGroup(charge). The method also refreshes timeoutSeconds and
	 * returns the URIs in the group's random order.
	 */
	private String[] getDomainurl(int charge){
		SharePreferenceManager manager = new SharePreferenceManager(settings.context);
		manager.loadPreference();
		String strServerList = manager.getString("GS_ServerList_"+charge,"");
		if(strServerList.isEmpty()){
			serverGroup = new GSGroup(charge);
		}else{
			serverGroup = parseGSGroup(strServerList);
			if(serverGroup==null)
				serverGroup = new GSGroup(charge);
		}
		timeoutSeconds = serverGroup.timesup;
		return serverGroup.getRandomList();
	}
	
	/**
	 * Any Gson failure is swallowed and reported as null, which the caller replaces with a default
	 * group.
	 */
	private GSGroup parseGSGroup(String strServerList){
		Gson gson = new Gson();
		try{
			return gson.fromJson(strServerList, GSGroup.class);
		}catch(Exception e){}
		return null;
	}
	
	/**
	 * 取得報價主機清單，並依上次成功的主機設定起始索引
	 * @return
	 */
	public String[] getServerDomains(){
		// For charge 0, a stored IP string under <prodID>_GETSERVER_IP takes priority over the
		// preference list. That string builds a GSGroup whose URIs are used in stored order.
		byte[] ipData = DBUtility.loadDataFromSQLlite(settings.context, settings.prodID+"_GETSERVER_IP");
		String[] urls = null;
		String ipString = null;
		if(ipData != null){
			ipString = DBUtility.readString(ipData);
		}
		int indexPosition;
		// Maps the charge to a domainIndexNames slot. For example, charge 2 loads getDomainurl(2)
		// and reads FETDomainIndex at position 3. A charge outside 0, 1, 2, 4 and 5 leaves urls
		// null and uses slot 0.
		if(TeleCharge.getCharge()==0){
			if(ipString != null && !ipString.equals("")){
				serverGroup = new GSGroup(ipString);
				ArrayList<String> list = new ArrayList<>();
				for(int i=0;i<serverGroup.serverlist.size();i++){
					list.add(serverGroup.serverlist.get(i).uri);
				}
				urls = list.toArray(new String[list.size()]);
			}else{
				urls = getDomainurl(TeleCharge.getCharge());
			}
			indexPosition = 1;
		}else{
			indexPosition = 2;
			if(TeleCharge.getCharge()==1){
				urls = getDomainurl(TeleCharge.getCharge());
			}else if(TeleCharge.getCharge()==2){
				urls = getDomainurl(TeleCharge.getCharge());
				indexPosition = 3;
			}else if(TeleCharge.getCharge()==4){
				urls = getDomainurl(TeleCharge.getCharge());
				indexPosition = 5;
			}else if(TeleCharge.getCharge()==5){
				urls = getDomainurl(TeleCharge.getCharge());
				indexPosition = 6;
			}else{
				indexPosition = 0;
			}
		}
		// The stored value is the last index that succeeded, and 1 is subtracted because
		// getServerUrl increments before use. A stored "2" gives serverIndex 1, and the next
		// request goes to server 2 again. Integer.parseInt throws on non-numeric stored text.
		byte[] indexData = DBUtility.loadDataFromSQLlite(settings.context, domainIndexNames[indexPosition]);
		if(indexData != null){
			SharePreferenceManager manager = new SharePreferenceManager(getContext());
			manager.loadPreference();
			sameIpCount = manager.getInt("GS_SameIpCount", 0);
			//同一主機連續使用三次後重新從頭輪替
			if(sameIpCount >= 3){
				sameIpCount = 0;
				serverIndex = -1;
			}else{
				serverIndex = Integer.parseInt(DBUtility.readString(indexData)) - 1;
			}
		}else{
			serverIndex = -1;
		}
		return urls;
	}
	
	/**
	 * 取得 GetServer 網址 + Post 內容
	 * @param m
	 * @return
	 */
	public String getServerParam(String m){
		// Builds the query string that follows the server URL. PID, IMEI, OS and SN are
		// URL-encoded, and the single flag is appended as is.
		StringBuilder sb = new StringBuilder();
		sb.append("?p=").append(FlowAssist.getURLEncode(settings.PID));
	    sb.append("&h=").append(FlowAssist.getURLEncode(settings.IMEI));
	    sb.append("&u=").append(FlowAssist.getURLEncode(settings.OS));
	    sb.append("&v=").append(FlowAssist.getURLEncode(settings.SN));
	    sb.append("&dev=phone");
	    sb.append("&single=").append(settings.SecuritySingle);
	    sb.append("&s=1");
	    
	    // A non-empty m argument wins. Otherwise the a= platform tag depends on charge 1, and the
	    // stored uid file, written in state 66003, is sent as m.
	    if(m!=null&&m.length()>0){
	    	sb.append("&m=").append(m);
	    }else{
	    	if(TeleCharge.getCharge()==1){
	    		sb.append("&a=").append("Android");
	    	}else{
	    		sb.append("&a=").append("Android2");
	    	}
			byte[] m_byte = DBUtility.loadFile(settings.context, "uid");
			if(m_byte!=null)
				sb.append("&m=").append(DBUtility.readString(m_byte));
	    }
	    
	    // For charge 1, a subno held from sendGetChtUid is appended as another m parameter, so the
	    // query can carry m twice.
	    if(TeleCharge.getCharge()==1){
			if (this.chtSubno != null) {
				sb.append("&m=").append(this.chtSubno);
			}
		}
	    
	    sb.append("&app_ver=").append(settings.VERSION_CODE);
		return sb.toString();
	}
	
	/**
	 * 開始流程
	 * 掌控所有流程
	 */
	private void onFlow(){

		// Handles exactly one state per call and returns. run() calls it again while the status is
		// neither 66000 nor 66001.
		FlowAssist.Logger.debug("FlowManager appInitFlow="+mFlowStatus);
		int status = mFlowStatus;
		// Initial state. It stores "V1" under the version preference when the package versionName
		// starts with "6" and "V2" otherwise, then moves to 66019 when a network is available.
		// Without a network it ends the flow and shows the settings dialog.
		if(66002 == status){
            SharePreferenceManager manager = new SharePreferenceManager(settings.context);
            manager.loadPreference();

            try {
                PackageInfo pinfo = settings.context.getPackageManager().getPackageInfo(getContext().getPackageName(), 0);

                String type = "V2";
                if(pinfo.versionName.startsWith("6")){
                    type = "V1";
                }
				manager.putString("version" , type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Announces the starting state before the network check changes mFlowStatus.
            notifyStatusChanged(new FlowState(mFlowStatus));
			if(FlowAssist.isNetworkAvailable(settings.context) == true){
				mFlowStatus = 66019;
            }else{
            	mFlowStatus = 66001;
            	handler.sendEmptyMessage(HANDLER_NO_ONLINE);
            }
		}else if(66019 == status){
			this.mFlowStatus = 66000;
			notifyStatusAction(new FlowState(66019));
		}else if(66018 == status){
			this.mFlowStatus = 66000;
			notifyStatusAction(new FlowState(66018));
		}else if(66003 == status){
			if(settings.prodID.equals("QMA")){
				if((settings.simOperator.length()==0&&settings.networkOperator.length()==0) &&
						settings.subscriberId.length() == 0){
					mFlowStatus = 66001;
					handler.sendEmptyMessage(HANDLER_QMA_NO_SUBSCRIBERID);
				}else{
					String uid = null;
					if(settings.simOperator.length()>0 &&
							settings.subscriberId.length()>settings.simOperator.length()){
						uid = settings.subscriberId.substring(settings.simOperator.length());
					}else if(settings.networkOperator.length()>0 &&
							settings.subscriberId.length()>settings.networkOperator.length()){
						uid = settings.subscriberId.substring(
								settings.networkOperator.length());
					}
					// Saved as the uid file, which getServerParam sends as m when no explicit m is
					// given.
					byte[] uid_byte = DBUtility.readBytes(uid);
					DBUtility.saveFile(settings.context, "uid", uid_byte);
					mFlowStatus = 66011;
				}
			}else{
				mFlowStatus = 66011;
			}
		}else if(66011 == status){
			serverUrls = getServerDomains();
            //如果有設定TIMEOUT時間的話就設定run
            if(serverGroup != null && serverGroup.timesup > 0){
				handler.sendEmptyMessageDelayed(HANDLER_GETSEVER_MAXTIME, serverGroup.timesup * 1000);
            }
		    mFlowStatus = 66004;
		}else if(66017 == status){
			this.mFlowStatus = 66000;
			getServerCache();
		}else if(66004 == status){
			notifyStatusChanged(new FlowState(status));
			boolean isWifi = FlowAssist.checkNetworkInfoTypeIsWifi(settings.context);
			boolean checkWifi = isWifi;
			if(settings.context.getResources().getBoolean(R.bool.TelecomForceWifi)){
				checkWifi = true;
			}else if(settings.context.getResources().getBoolean(R.bool.TelecomForceCell)){
				checkWifi = false;
			}

			// Charge 4 cannot authorize over Wi-Fi, so this ends the flow with that message.
			if(TeleCharge.getCharge()==4&&true == checkWifi){
				this.mFlowStatus = 66001;
				notifyExit(settings.getMessage("WITH_QMA_AUTH_ERROR"));
			}else if(true == checkWifi){
				// With MobileCharge.openChargeFlow set, charge 0 only parks and sends nothing, so
				// other code must set the next status.
				if(TeleCharge.getCharge()==0){
					if(MobileCharge.openChargeFlow){
						this.mFlowStatus = 66000;
					}else{
						mFlowStatus = 66000;
						sendGetServerAndTelecomAuthorizeCommand(null);
					}
				}else{
					// On Wi-Fi each telecom opens its own login route. Charge 4 gets action 68005,
					// charge 2 the web login dialog and charge 5 the TCC message. Charge 1 gets
					// the CHT account dialog, whose URL comes from getServerUrl and so uses up one
					// server try.
					mFlowStatus = 66000;
					if(TeleCharge.getCharge()==4){
						notifyStatusAction(new FlowState(68005));
					}else if(TeleCharge.getCharge()==2){
                        handler.sendEmptyMessage(HANDLER_FET_DSP_WIFI_AUTH);
                    }else if(TeleCharge.getCharge()==5){
						handler.sendEmptyMessage(HANDLER_TCC_AUTH);
					}else if(TeleCharge.getCharge()==1){
						handler.sendMessage(handler.obtainMessage(HANDLER_CHT_WIFI_AUTH_DIALOG, getServerUrl(null).toString()));
					}
				}
			}else{
				// On cellular, charge 1 first goes to 66014 to look up a subno. Charge 4 with
				// forced cellular passes a fixed m value, and the rest request GetServer directly.
				this.mFlowStatus = 66000;
				if(TeleCharge.getCharge()==2){
					sendGetServerAndTelecomAuthorizeCommand(null);
				}else if(TeleCharge.getCharge()==1){
                        this.mFlowStatus = 66014;
				}else if(TeleCharge.getCharge()==4&&
						settings.context.getResources().getBoolean(R.bool.TelecomForceCell)){
					sendGetServerAndTelecomAuthorizeCommand("6001727785");
				}else{
					sendGetServerAndTelecomAuthorizeCommand(null);
				}
			}
        } else if(66014 == status){
			this.mFlowStatus = 66000;
			try {
				sendGetChtUid("https://online.emome.net/membersvc/AuthCS?serviceId=" + chtService[chtServicePosition]);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				sendGetServerAndTelecomAuthorizeCommand(null);
			}
        } else if(66005 == status){
            if(TextUtils.isEmpty(mGetServerBackData.getServerWebUrl())){
				mFlowStatus = 66016;
			}else{
				mFlowStatus = 66000;
				if(personalMessageFirst){
					setFlowStatus(66007);
				}else{
					notifyStatusAction(new FlowState(68002));
				}
			}
        } else if(66006 == status){
			if(mGetServerBackData.getServerMessage()==null){
				mFlowStatus = 66005;
			}else{
				this.mFlowStatus = 66000;
				handler.sendEmptyMessage(HANDLER_SHOW_MESSAGE);
			}
        } else if(66016 == status){
			notifyStatusChanged(new FlowState(status));
			mFlowStatus = 66007;
        } else if(66007 == status){
        	notifyStatusChanged(new FlowState(status));
			this.mFlowStatus = 66000;
			notifyStatusAction(new FlowState(68003));
        } else if(66009 == status){
            this.mFlowStatus = 66000;
			getInstance().setStartFlow(2);
			mGetFilesData.init();
        }else if(66010 == status){
			this.mFlowStatus = 66000;
				telegramSender.sendHttpRequest(trialSubscribeUrl, false, new FlowAssist.HttpCallback() {
					@Override
					public void onHttpCallback(String result, byte[] response) {
						String soapResult = result;
						// The +6 and +9 skip the opening tag lengths. For example,
						// "<code>0</code><message>ok</message>" gives resultValue "0" and info
						// "ok".
						int resultIndex = soapResult.indexOf("<code>");
						int resultEndIndex = soapResult.indexOf("</code>");
						String resultValue = soapResult.substring(resultIndex+6,resultEndIndex);
						
						int infoIndex = soapResult.indexOf("<message>")+9;
						int infoEndIndex = soapResult.indexOf("</message>");
						String info = soapResult.substring(infoIndex,infoEndIndex);
						
						if(true == resultValue.equals("0")){
							mFlowStatus = 66000;
							handler.sendMessage(handler.obtainMessage(HANDLER_TRIAL_SUBSCRIBE_MESSAGE, info));
						}else{
							mFlowStatus = 66001;
							notifyExit(info);
						}
					}
					
					@Override
					public void onHttpException(String message, String exception) {
						mFlowStatus = 66001;
	            		TeleCharge.setShowTele(settings.context, true);
	            		notifyExit(exception);
					}
				});
        	}
	}
	/**
	 * Index into chtService. It only ever moves forward, so each code is tried at most once per
	 * instance.
	 */
	private int chtServicePosition = 0;
	/**
	 * Service codes tried in order by state 66014 until one returns a usable subno.
	 */
	private String[] chtService = {
			"P007",
			"P008",
			"P011",
			"P014",
			"P051",
			"P299"
	};
	
	/**
	 * 驗證 cht https認證
	 * @param url
	 */
	private void sendGetChtUid(String url){
		telegramSender.sendHttpRequest(url, false, new FlowAssist.HttpCallback() {
			@Override
			public void onHttpCallback(String result, byte[] response) {
				String soapResult = result;
				
				FlowAssist.Logger.debug("中華做申租認證=="+soapResult);
				
				int resultIndex = soapResult.indexOf("<result>") + 8;
				int resultEndIndex = soapResult.indexOf("</result>");
				// The guard covers missing tags. indexOf returns -1, so resultIndex is 7, which is
				// below 8, and resultValue becomes empty instead of substring throwing.
				String resultValue = (resultIndex >= 8 && resultEndIndex >= resultIndex) ? soapResult.substring(resultIndex, resultEndIndex) : "";
	
				if(resultValue.equals("success")&&soapResult.contains("subno")){
						try {
						int subnoIndex = soapResult.indexOf("<subno>") + 7;
						int subnoEndIndex = soapResult.indexOf("</subno>");
						
						chtSubno = soapResult.substring(subnoIndex,subnoEndIndex);
						if(chtSubno.length() > 0 && !chtSubno.endsWith("*")){
							FlowAssist.Logger.debug("LITE subno=="+ chtSubno);
							sendGetServerAndTelecomAuthorizeCommand(null);
						}else{
							// While codes remain, setting 66014 lets the loop retry with the next
							// code. After the last of the six codes, GetServer is sent without a
							// subno.
							if(chtServicePosition < chtService.length - 1){
								chtServicePosition ++;
								mFlowStatus = 66014;
							}else{
								sendGetServerAndTelecomAuthorizeCommand(null);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(chtServicePosition < chtService.length - 1){
							chtServicePosition ++;
							mFlowStatus = 66014;
						}else{
							sendGetServerAndTelecomAuthorizeCommand(null);
						}
					}
				}else{
					if(chtServicePosition < chtService.length - 1){
						chtServicePosition ++;
						mFlowStatus = 66014;
					}else{
						sendGetServerAndTelecomAuthorizeCommand(null);
					}
				}
			}
			
			@Override
			public void onHttpException(String message, String exception) {
				// Network errors also advance through the codes. After the last one the flow ends,
				// and "Y" is written to the showTele file.
				if(chtServicePosition < chtService.length - 1){
					chtServicePosition ++;
					mFlowStatus = 66014;
				}else{
					mFlowStatus = 66001;
					DBUtility.saveFile(settings.context, "showTele", DBUtility.readBytes("Y"));
					notifyExit(settings.getMessage("CAN_NOT_GET_AUTH_INFO_ERROR"));
				}
			}
		});
	}

	/**
	 * Assigned before it is checked, so a "*"-ended value also stays set, and getServerParam
	 * appends whatever is held.
	 */
	private String chtSubno;

	/**
	 * 所有主機都失敗時，改用上次成功的 GetServer 快取資料
	 */
	private void getServerCache(){
		SharePreferenceManager manager = new SharePreferenceManager(getContext());
		manager.loadPreference();
		String data = manager.getString("getServerCache_"+TeleCharge.getCharge(),"");
		// receiveAuthInfo stores serverIndex as the last good server, so a cache replay records
		// index 0.
		serverIndex = 0;
		if(data.length() > 0&&!tryGetServerCache){
			tryGetServerCache = true;
			try {
				String channel = null;
				if(TeleCharge.getCharge()==0){
					channel = "INTERNET";
				}else if(TeleCharge.getCharge()==4){
					channel = "QMA";
				}else if(TeleCharge.getCharge()==1){
					channel = "CHT";
				}else if(TeleCharge.getCharge()==2){
					channel = "FET";
				}else if(TeleCharge.getCharge()==5){
					channel = "TCC";
				}
				if(TeleCharge.getCharge()==5){
					receiveAuthInfo(channel,data,null,"WEB");
				}else{
					receiveAuthInfo(channel,null,DBUtility.readBytes(data),"3G");
				}
			} catch (Exception e) {
				mFlowStatus = 66001;
				TeleCharge.setShowTele(settings.context, true);
				notifyExit("");
			}
		}else{
			mFlowStatus = 66001;
			TeleCharge.setShowTele(settings.context, true);
			notifyExit("");
		}
	}

	/**
	 * 取得server ip, udp,path及用戶權限
	 * 中華LITE會多個服務名稱
	 * @param m
	 */
	private void sendGetServerAndTelecomAuthorizeCommand(String m){
		int timemillsecond = 0;
		if(serverGroup != null && serverGroup.timeout > 0){
			timemillsecond = serverGroup.timeout * 1000;
		}
		telegramSender.sendHttpRequest(getServerUrl(m).toString(), false,timemillsecond, new FlowAssist.HttpCallback() {
			@Override
			public void onHttpCallback(String result, byte[] response) {
                handler.removeMessages(HANDLER_GETSEVER_MAXTIME);
				String channel = null;
				if(TeleCharge.getCharge()==0){
					channel = "INTERNET";
				}else if(TeleCharge.getCharge()==4){
					channel = "QMA";
				}else if(TeleCharge.getCharge()==1){
					channel = "CHT";
				}else if(TeleCharge.getCharge()==2){
					channel = "FET";
				}else if(TeleCharge.getCharge()==5){
					channel = "TCC";
				}
				if(TeleCharge.getCharge()==5){
					receiveAuthInfo(channel,result,null,"WEB");
				}else{
					receiveAuthInfo(channel,null,DBUtility.readBytes(result),"3G");
				}
			}
			@Override
			public void onHttpException(String message, String exception) {
				FlowAssist.Logger.debug("onHttpException:"+message+","+exception);
				// Retries while servers remain by going back to 66004, which calls getServerUrl
				// for the next one. With 3 URLs, the third failure finds serverTryCount 3, which
				// is not below 3, and falls back to the cache.
				if(serverTryCount < serverUrls.length){
						sameIpCount = 0;
						// After the max-time timer has fired, the flow stops rotating and uses the
						// cache state 66017 instead.
						if(serverTimedOut){
							mFlowStatus = 66017;
						}else{
							mFlowStatus = 66004;
						}
					}else{

                        handler.removeMessages(HANDLER_GETSEVER_MAXTIME);

						SharePreferenceManager manager = new SharePreferenceManager(getContext());
						manager.loadPreference();
						String data = manager.getString("getServerCache_"+TeleCharge.getCharge(),"");
						serverIndex = 0;
						if(data.length() > 0&&!tryGetServerCache){
							tryGetServerCache = true;
							try {
								String channel = null;
								if(TeleCharge.getCharge()==0){
									channel = "INTERNET";
								}else if(TeleCharge.getCharge()==4){
									channel = "QMA";
								}else if(TeleCharge.getCharge()==1){
									channel = "CHT";
								}else if(TeleCharge.getCharge()==2){
									channel = "FET";
								}else if(TeleCharge.getCharge()==5){
									channel = "TCC";
								}
								if(TeleCharge.getCharge()==5){
									receiveAuthInfo(channel,data,null,"WEB");
								}else{
									receiveAuthInfo(channel,null,DBUtility.readBytes(data),"3G");
								}
							} catch (Exception e) {
								e.printStackTrace();
		                		mFlowStatus = 66001;
		                		TeleCharge.setShowTele(settings.context, true);
		                		notifyExit(exception);
							}
						}else{
	                		mFlowStatus = 66001;
	                		TeleCharge.setShowTele(settings.context, true);
	                		notifyExit(exception);
						}
					}

			}
		});
	}
	
	/**
	 * Set only by the max-time handler branch and cleared by nothing shown, so once set it applies
	 * to every later failure of this instance.
	 */
	boolean serverTimedOut = false;

	/**
	 * get server ip and path
	 */
	public StringBuilder getServerUrl(String m){
		serverTryCount++;
		//輪替到下一個主機
		serverIndex++;
		serverIndex = serverIndex % serverUrls.length;
		StringBuilder url = new StringBuilder();
		if(useCSP){
			url.append("https://svc.example/istyle/svc1/s9.asp");
		}else{
			url.append(serverUrls[serverIndex]);
		}
		url.append(getServerParam(m));
		FlowAssist.Logger.debug("【GetServer URL】");
		FlowAssist.Logger.debug(url.toString());
		FlowAssist.Logger.debug("【Log End】");


		((Activity)getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(),"取得報價主機資訊中"+serverGroup.serverlist.get(serverIndex%serverGroup.serverlist.size()).desc, Toast.LENGTH_SHORT).show();

			}
		});

		return url;
	}
	  
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * this object. Every dialog and listener callback in the flow goes through it.
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		if(HANDLER_FLOW_STATUS == msg.what){
    			if(null != statusListener)
    				statusListener.onFlowStatusChanged((FlowState)msg.obj);
    		}else if(HANDLER_FLOW_ACTION == msg.what){
    			if(null != statusListener)
    				statusListener.onFlowStatusAction((FlowState)msg.obj);
    		}else if(HANDLER_SHOW_MESSAGE == msg.what){
    			// The close flag turns the button into an exit. Otherwise OK and cancel both
    			// resume the flow at 66005.
    			final boolean close = mGetServerBackData.getServerMessageClose();
				Dialog dialog = new AlertDialog.Builder(settings.context)
				.setIcon(R.drawable.alert_icon)
    			.setTitle(settings.getMessage("MSG_NOTIFICATION"))
    			.setMessage(mGetServerBackData.getServerMessage())
    			.setPositiveButton(close?settings.getMessage("EXIT_PROGRAM"):settings.getMessage("OK"),
    					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(close){
							notifyExit(null);
						}else{
							mFlowStatus = 66005;
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if(close){
							notifyExit(null);
						}else{
							mFlowStatus = 66005;
						}
					}
				})
				.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}else if(HANDLER_FLOW_EXIT == msg.what){
    			if(null != statusListener)
    				statusListener.onFlowNotifyExit(msg.obj==null?null:(String)msg.obj);
			}else if(HANDLER_TRIAL_SUBSCRIBE_MESSAGE == msg.what){
				Dialog dialog = new AlertDialog.Builder(settings.context)
    			.setTitle(settings.getMessage("MSG_NOTIFICATION"))
    			.setMessage((String)msg.obj)
    			.setPositiveButton(settings.getMessage("OK"),
    					new DialogInterface.OnClickListener() {
					// Setting 66002 while the loop thread is still alive makes it run the whole
					// flow again from the start.
					public void onClick(DialogInterface dialog, int whichButton) {
                        mFlowStatus = 66002;
					}
				}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			
			}else if(HANDLER_NO_ONLINE == msg.what){
				Dialog dialog = new AlertDialog.Builder(settings.context)
    			.setTitle(settings.getMessage("MSG_NOTIFICATION"))
    			.setMessage(settings.getMessage("NO_APN_SETTING"))
    			.setPositiveButton(settings.getMessage("OK"),
    					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Opens system settings when possible, and the finally block ends the flow
						// whether or not that worked.
						try{
							settings.context.startActivity(
									new Intent(Settings.ACTION_SETTINGS));
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							notifyExit(null);							
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						notifyExit(null);
					}
				})
				.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}else if(HANDLER_QMA_NO_SUBSCRIBERID == msg.what){
				Dialog dialog = new AlertDialog.Builder(settings.context)
    			.setTitle(settings.getMessage("MSG_NOTIFICATION"))
    			.setMessage(settings.getMessage("CAN_NOT_GET_QMA_UID"))
    			.setPositiveButton(settings.getMessage("OK"),
    					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						notifyExit(null);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						notifyExit(null);
					}
				})
				.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}else if(HANDLER_FET_ERROR_MESSAGE == msg.what){
				// Turns a failed charge-2 result into the redirect dialog, using fixed text and
				// the bundle's url with "&amp;" unescaped to "&".
				Bundle bundle = (Bundle)msg.obj;
				TeleCharge.setShowTele(settings.context, true);
				handler.sendMessage(handler.obtainMessage(HANDLER_REDIRECT_SUBSCRIBE,
						new String[]{
						"親愛的用戶您好：\n" +
						"您尚未申請遠傳e券商，亦或未登入，" +
						"建議可撥打「888」，或點選 [確認] 以 FETnet 帳號登入進行服務申裝，即可享最豐富的報價、理財資訊及多券商下單完整功能。\n\n" +
						"＊此服務限遠傳用戶使用，若非遠傳用戶請點選「取消」即可。\n造成您的不便還請您見諒，若有疑問請洽客服專線「888」。\n"	
						,bundle.getString("url").replaceAll("&amp;", "&")
				}));
			}else if(HANDLER_REDIRECT_SUBSCRIBE == msg.what){
				// obj is a two-item array with the message first and the URL second. OK opens the
				// URL in a browser and exits, while cancel and back exit with a thank-you text.
				final String[] urls = (String[])msg.obj;
				
			new AlertDialog.Builder(getContext())
				.setIcon(R.drawable.alert_icon)
				.setTitle(settings.getMessage("MSG_NOTIFICATION"))
				
				.setMessage(urls[0])
				
				.setPositiveButton(settings.getMessage("OK"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getContext().startActivity(
				        	     new Intent("android.intent.action.VIEW", Uri.parse(urls[1])));
						
						notifyExit(null);
					}
				})
				.setNegativeButton(settings.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						notifyExit(settings.getMessage("THANK_USE_PROGRAM"));
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener(){
		    		@Override
		    		public void onCancel(DialogInterface arg0)
		    		{
		    			notifyExit(settings.getMessage("THANK_USE_PROGRAM"));
		    		}
				})
				.show();
		    }else if(HANDLER_FET_SERVER_SUBSCRIBE == msg.what){
				// Shows the subscription page in a WebView with the FETAuth bridge. onPageStarted
				// records every page URL, so the bridge only reacts while the subscription host is
				// loaded.
				final Bundle b = (Bundle)msg.obj;
				
				WebView serverSubscribeView = new WebView(settings.context);
				WebSettings webSettings = serverSubscribeView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				
				final FETAuth fetAuth = new FETAuth(b.getString("url"));
				serverSubscribeView.addJavascriptInterface(fetAuth, "FETAuth");
				if (settings.PID.equals("SNP")) {
				} else if (settings.PID.equals("BOT")) {
				}
				
				serverSubscribeView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        fetAuth.setPageUrl(url);
                        super.onPageStarted(view, url, favicon);
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Keeps navigation inside the dialog's WebView instead of handing links to
                        // another app.
                        view.loadUrl(url);
                        return true;
                    }
				});
				serverSubscribeView.loadUrl(b.getString("url"));
				
				serverSuscribeDialog = new AlertDialog.Builder(settings.context)
				.setTitle(settings.getMessage("MSG_NOTIFICATION"))
				.setView(serverSubscribeView)
				.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface arg0){
						notifyExit(null);
					}
				}).create();
				serverSuscribeDialog.setCanceledOnTouchOutside(false);
				serverSuscribeDialog.show();
			}else if(HANDLER_TRY_VERSION_SUBSCRIBE == msg.what){
				// obj is the text and the trial URL. Agreeing stores the URL and moves to 66010,
				// and both exit and cancel end the flow.
				final String[] tryVersionMessage = (String[])msg.obj;
				Dialog dialog = new AlertDialog.Builder(settings.context)
    			.setTitle(settings.getMessage("MSG_NOTIFICATION"))
    			.setMessage(tryVersionMessage[0])
    			.setPositiveButton("同意試用", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						trialSubscribeUrl = tryVersionMessage[1];
						mFlowStatus = 66010;
					}
				}).setNegativeButton(settings.getMessage("EXIT_PROGRAM"),  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						notifyExit(null);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						notifyExit(null);
					}
				}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}else if(HANDLER_CHT_SUBSCRIBE == msg.what){
				// obj is the message first and the URL second, the order checkReturnMessage
				// builds. The first button is hidden, leaving subscribe and leave.
				final String[] info = (String[])msg.obj;
				final String url = info[1];
				String message = info[0];
				Dialog dialog = new Dialog(settings.context);
				dialog.setTitle(settings.getMessage("MSG_NOTIFICATION"));
				
				LinearLayout msgView = (LinearLayout)((Activity) settings.context).getLayoutInflater().inflate(
						R.layout.cht_suscribe_with_event, null, false);
				TextView title = (TextView) msgView.findViewById(R.id.title);
				title.setPaintFlags(title.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
				
				TextView content = ((TextView) msgView.findViewById(R.id.content));
				content.setText(message);
				
				Button leftBtn =  (Button)msgView.findViewById(R.id.btn1);
				leftBtn.setVisibility(View.GONE);
				
				Button midBtn =  (Button)msgView.findViewById(R.id.btn2);
				midBtn.setText("我要申租");
	    		midBtn.setOnClickListener(new View.OnClickListener() {
	    			@Override
					public void onClick(View v) {
	    				settings.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
	    				notifyExit(null);
	    			}
	    		});
	    		
	    		Button rightBtn = (Button) msgView.findViewById(R.id.btn3);
	    		rightBtn.setText("離開系統");
	    		rightBtn.setOnClickListener(new View.OnClickListener() {
	    			@Override
					public void onClick(View v) {
	    				notifyExit(null);
	    			}
	    		});
	    		
	    		// Returns true for every key, so the dialog consumes all keys. Back ends the flow,
	    		// and no key closes the dialog alone.
	    		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    	if(keyCode == KeyEvent.KEYCODE_BACK )
                    		notifyExit(null);
                    	return true;
                    }
                });
	    		dialog.addContentView(msgView, new ViewGroup.LayoutParams(
	          		     ViewGroup.LayoutParams.FILL_PARENT,
	          		     ViewGroup.LayoutParams.WRAP_CONTENT));
	    		dialog.setCanceledOnTouchOutside(false);
	    		dialog.show();
			}else if(HANDLER_CHT_SUBSCRIBE_WITH_EVENT == msg.what){
				// obj here comes from parseChtInfo, so the URL is first and the text second, the
				// reverse of HANDLER_CHT_SUBSCRIBE. The free-trial button closes this dialog and
				// opens the trial code entry.
				final String[] info = (String[])msg.obj;
				final String url = info[0];
				final String infoStr = info[1];
				final Dialog dialog = new Dialog(settings.context);
				dialog.setTitle(settings.getMessage("MSG_NOTIFICATION"));

				LinearLayout msgView = (LinearLayout) ((Activity) settings.context).getLayoutInflater().inflate(
						R.layout.cht_suscribe_with_event, null, false);
				TextView title = (TextView) msgView.findViewById(R.id.title);
				title.setPaintFlags(title.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);

				TextView content = ((TextView) msgView.findViewById(R.id.content));
				content.setText(infoStr);

				Button leftBtn =  (Button)msgView.findViewById(R.id.btn1);
				leftBtn.setText("免費體驗");
	    		leftBtn.setOnClickListener(new View.OnClickListener() {
	    			@Override
					public void onClick(View v) {
	    				dialog.dismiss();
						handler.sendMessage(handler.obtainMessage(HANDLER_CHT_FREE_TRIAL_ENTER));
					}
	    		});

				Button midBtn =  (Button)msgView.findViewById(R.id.btn2);
				midBtn.setText("我要申租");
	    		midBtn.setOnClickListener(new View.OnClickListener() {
	    			@Override
					public void onClick(View v) {
						settings.context.startActivity(new Intent("android.intent.action.VIEW",Uri.parse(url)));
						notifyExit(null);
	    			}
	    		});

	    		Button rightBtn = (Button) msgView.findViewById(R.id.btn3);
	    		rightBtn.setText("離開系統");
	    		rightBtn.setOnClickListener(new View.OnClickListener() {
	    			@Override
					public void onClick(View v) {
	    				notifyExit(null);
	    			}
	    		});

	    		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    	if(keyCode == KeyEvent.KEYCODE_BACK )
                    		notifyExit(null);
                    	return true;
                    }
                });
	    		dialog.addContentView(msgView, new ViewGroup.LayoutParams(
	          		     ViewGroup.LayoutParams.FILL_PARENT,
	          		     ViewGroup.LayoutParams.WRAP_CONTENT));
	    		dialog.setCanceledOnTouchOutside(false);
	    		dialog.show();
			}else if(HANDLER_CHT_FREE_TRIAL_EXPIRE_MSG == msg.what){
				// Shows the fifth field of chtFreeTrialData when it exists. Status "S" adds a
				// continue button that strips a trailing "*" from the tele ID and sends action
				// 68001. Any other status offers only leave.
				final String[] info = (String[])msg.obj;
				final String url = info[0];
				final Dialog dialog = new Dialog(settings.context);
				dialog.setTitle(settings.getMessage("MSG_NOTIFICATION"));
				
				LinearLayout msgView = (LinearLayout)((Activity) settings.context).getLayoutInflater().inflate(
						R.layout.cht_suscribe_expire_view, null, false);
				
				TextView content = ((TextView) msgView.findViewById(R.id.content));
				if(chtFreeTrialData != null && chtFreeTrialData.length >= 5)
					content.setText(chtFreeTrialData[4]);
				
				Button leftBtn =  (Button)msgView.findViewById(R.id.btn1);
				leftBtn.setText("我要申租");
	    		leftBtn.setOnClickListener(new View.OnClickListener() {
	    			@Override
					public void onClick(View v) {
	    				settings.context.startActivity(new Intent("android.intent.action.VIEW",Uri.parse(url)));
	    				notifyExit(null);
	    			}
	    		});
	    		
	    		if(chtFreeTrialData[0].equals("S")){
	    			Button rightBtn = (Button) msgView.findViewById(R.id.btn2);
		    		rightBtn.setText("繼續體驗");
		    		rightBtn.setOnClickListener(new View.OnClickListener() {
		    			@Override
						public void onClick(View v) {
		    				String lid = TeleCharge.getTeleID();
		    				if(lid.endsWith("*"))
		    					TeleCharge.setTeleID(lid.substring(0, lid.length()-1));
		    				notifyStatusAction(new FlowState(68001));
		    				dialog.dismiss();
		    			}
		    		});
		    		
		    		TextView itemNotice = (TextView) msgView.findViewById(R.id.notice);
		    		itemNotice.setVisibility(View.VISIBLE);
		    		itemNotice.setText("提醒您申租成功後，免費體驗將立即失效");
	    		}else {
	    			Button rightBtn = (Button) msgView.findViewById(R.id.btn2);
		    		rightBtn.setText("離開");
		    		rightBtn.setOnClickListener(new View.OnClickListener() {
		    			@Override
						public void onClick(View v) {
		    				notifyExit(null);
		    			}
		    		});
				}
	    		
	    		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    	if(keyCode == KeyEvent.KEYCODE_BACK )
                    		notifyExit(null);
                    	return true;
                    }
                });
	    		dialog.addContentView(msgView, new ViewGroup.LayoutParams(
	          		     ViewGroup.LayoutParams.FILL_PARENT,
	          		     ViewGroup.LayoutParams.WRAP_CONTENT));
	    		dialog.setCanceledOnTouchOutside(false);
	    		dialog.show();
			}else if(HANDLER_CHT_NOT_USER == msg.what){
				
				Dialog dialog = new Dialog(settings.context);
				dialog.setTitle(settings.getMessage("MSG_NOTIFICATION"));
				
				LinearLayout msgView = (LinearLayout)((Activity) settings.context).getLayoutInflater().inflate(
						R.layout.cht_not_user_view, null, false);
				
				TextView content = ((TextView) msgView.findViewById(R.id.content));
				content.setText("本產品為中華電信專用程式，由於您並非中華電信EMOME會員，所以無法使用本產品，造成不變之處敬請見諒。");
				
				Button leftBtn =  (Button)msgView.findViewById(R.id.btn1);
				leftBtn.setText("確定");
	    		leftBtn.setOnClickListener(new View.OnClickListener() {
	    			@Override
					public void onClick(View v) {
	    				notifyExit(null);
	    			}
	    		});
	    		
	    		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    	if(keyCode == KeyEvent.KEYCODE_BACK )
                    		notifyExit(null);
                    	return true;
                    }
                });
	    		dialog.addContentView(msgView, new ViewGroup.LayoutParams(
	          		     ViewGroup.LayoutParams.FILL_PARENT,
	          		     ViewGroup.LayoutParams.WRAP_CONTENT));
	    		dialog.setCanceledOnTouchOutside(false);
	    		dialog.show();
			}else if(HANDLER_CHT_FREE_TRIAL_CHANGE_MSG == msg.what){
				// Puts the error text into the open trial entry dialog. If that dialog is gone, it
				// is reopened instead.
				String message = (String)msg.obj;
				if(chtFreeTrialDialog != null && chtFreeTrialDialog.isShowing() && chtFreeTrialDialogView != null){
					TextView msgShow = (TextView) chtFreeTrialDialogView.findViewById(R.id.error_msg);
					msgShow.setText(message);
				}else{
					handler.sendMessage(handler.obtainMessage(HANDLER_CHT_FREE_TRIAL_ENTER));
				}
			}else if(HANDLER_CHT_FREE_TRIAL_ENTER == msg.what){
				// Builds a new entry dialog every time and overwrites the field, so only the
				// latest dialog is tracked. The content width is 80% of the screen, for example
				// 864 px on a screen 1080 px wide.
				chtFreeTrialDialog = new Dialog(settings.context);
				chtFreeTrialDialog.setTitle(settings.getMessage("MSG_NOTIFICATION"));
				
				chtFreeTrialDialogView = (LinearLayout)((Activity) settings.context).getLayoutInflater().inflate(
						R.layout.cht_event_enter, null, false);
				
				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager windowManager = (WindowManager)settings.context.getSystemService(Context.WINDOW_SERVICE);
				windowManager.getDefaultDisplay().getMetrics(metrics);
				chtFreeTrialDialogView.findViewById(R.id.content).getLayoutParams().width = (int)(metrics.widthPixels*0.8);
				
				TextView content1 = ((TextView) chtFreeTrialDialogView.findViewById(R.id.content));
				content1.setText("立即體驗");
				TextView content2 = ((TextView) chtFreeTrialDialogView.findViewById(R.id.content2));
				content2.setText("至尊股票機");
				TextView content3 = ((TextView) chtFreeTrialDialogView.findViewById(R.id.content3));
				content3.setText("掌握致勝先機!!");
				
				final EditText edit = ((EditText) chtFreeTrialDialogView.findViewById(R.id.edit));
				final TextView errorMsg = ((TextView) chtFreeTrialDialogView.findViewById(R.id.error_msg));
				
				Button leftBtn =  (Button)chtFreeTrialDialogView.findViewById(R.id.btn1);
				leftBtn.setText("兌換");
	    		leftBtn.setOnClickListener(new View.OnClickListener() {
	    			@Override
					public void onClick(View v) {
	    				// The code is upper-cased before sending. An empty entry only shows a
	    				// prompt and sends nothing.
	    				String trialCode = edit.getText().toString().toUpperCase();
	    				if(trialCode.length() == 0){
	    					errorMsg.setText("請輸入體驗序號");
	    				}else{
	    					errorMsg.setText("");
	    					sendChtFreeTrialRegisterCommand(trialCode);
	    				}
	    			}
	    		});
	    		
	    		Button rightBtn = (Button) chtFreeTrialDialogView.findViewById(R.id.btn2);
	    		rightBtn.setText("離開");
	    		rightBtn.setOnClickListener(new View.OnClickListener() {
	    			@Override
					public void onClick(View v) {
	    				notifyExit(null);
	    			}
	    		});
	    		
	    		chtFreeTrialDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    	if(keyCode == KeyEvent.KEYCODE_BACK )
                    		notifyExit(null);
                    	return true;
                    }
                });
	    		chtFreeTrialDialog.addContentView(chtFreeTrialDialogView, new ViewGroup.LayoutParams(
	    				ViewGroup.LayoutParams.FILL_PARENT,
	    				ViewGroup.LayoutParams.WRAP_CONTENT));
	    		chtFreeTrialDialog.setCanceledOnTouchOutside(false);
	    		chtFreeTrialDialog.show();
			}else if(HANDLER_CHT_WIFI_AUTH_DIALOG == msg.what){
				String url = (String)msg.obj;
				getCHTWifiAuthView(settings.context,url);
			}else if(HANDLER_FET_DSP_WIFI_AUTH == msg.what){
				// The page is dumped into the HtmlViewer bridge after each load, and showHTML
				// looks for result and subno tags. Navigating to the Wi-Fi auth page retitles the
				// dialog and shrinks the WebView to 0x0 while it loads.
				WebView serverSubscribeView = new WebView(settings.context){
	            	@Override
                    public boolean onCheckIsTextEditor() {
                       return true;//預設cursor可以focus webview上的input field...
                    } 
				};
				WebSettings webSettings = serverSubscribeView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				
				serverSubscribeView.addJavascriptInterface(new MyFETDSPJavaScriptInterface(getContext()), "HtmlViewer");
				if (settings.PID.equals("SNP")) {
				} else if (settings.PID.equals("BOT")) {
				}
				
				serverSubscribeView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						view.loadUrl("javascript:window.HtmlViewer.showHTML"+
								"('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
					}
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if(url.startsWith("https://svc.example/istyle/svc1/s10_WIFI.asp")){
							dspLoginDialog.setTitle("身分認證中");
							view.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
						}
						view.loadUrl(url);
						return true;
					}
		        });
				serverSubscribeView.loadUrl("https://svc.example/istyle/svc1/w10.asp?p=" +
							FlowAssist.getURLEncode(settings.PID)+
						"&h="+FlowAssist.getURLEncode(settings.IMEI)+
						"&u="+FlowAssist.getURLEncode(settings.OS)+
						"&v="+FlowAssist.getURLEncode(settings.SN));
				dspLoginDialog = new AlertDialog.Builder(settings.context)
		        .setView(serverSubscribeView)
		        .setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0){
						notifyExit(null);
					}
				})
				
		          .create();
			  dspLoginDialog.setCanceledOnTouchOutside(false);
			  dspLoginDialog.show();
			}else if(HANDLER_SECURITIES_USE_WIFI_ERROR == msg.what){
				Dialog dialog = new AlertDialog.Builder(settings.context)
    			.setTitle(settings.getMessage("MSG_NOTIFICATION"))
    			.setMessage(settings.getMessage("SECURITIES_CAN_NOT_WIFI_AUTH"))
    			.setPositiveButton(settings.getMessage("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						notifyExit(null);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						notifyExit(null);
					}
				})
				.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}else if(HANDLER_TCC_AUTH == msg.what){
				
			}else if(HANDLER_GETSEVER_MAXTIME == msg.what){
				serverTimedOut = true;
			}
    	}
    };
	  
	public String getServerHost(){
		String url ="";
		if(serverUrls[serverIndex].contains("https://")){
			url = serverUrls[serverIndex].replace("https://", "");
		}else{
			url = serverUrls[serverIndex].replace("http://", "");
		}
		return url.substring(0, url.indexOf("/"));
	}
	
	public int getFlowStatus(){
		return mFlowStatus;
	}
	
	/**
	 * Read in setTeleAuthorizeInfo after a successful CHT login to decide whether the credentials
	 * are saved or deleted.
	 */
	private CheckBox chtCbKeepAccount;
	private CheckBox chtCbKeepPassword;
	
	/**
	 * Captured when the login button is pressed and used later to save credentials and build the
	 * request.
	 */
	private String chtInputUID;
	private String chtInputPW;
	/**
	 * Shows the CHT account dialog, prefilled from the saved account and password files. Login
	 * appends mitakeweb=Y and the encoded account and password to the given GetServer URL. An
	 * empty field shows an error dialog that reopens this one.
	 */
	private void getCHTWifiAuthView(final Context context,final String url){
		View wifiAuthView = LayoutInflater.from(context).inflate(R.layout.cht_wifi_login, null);
		TextView uidText = (TextView) wifiAuthView.findViewById(R.id.uid_label);
		uidText.setTextColor(Color.WHITE);
		uidText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.TextSize);
		uidText.setText("帳　號：");
		
		TextView pwText = (TextView) wifiAuthView.findViewById(R.id.pw_label);
		pwText.setTextColor(Color.WHITE);
		pwText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.TextSize);
		pwText.setText("密　碼：");
		
		final EditText uid = (EditText) wifiAuthView.findViewById(R.id.uid);
		uid.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.TextSize);
		uid.setBackgroundResource(R.drawable.drateto_edit_text_box);
		
		final EditText pw = (EditText) wifiAuthView.findViewById(R.id.pw);
		pw.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.TextSize);
		pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
		pw.setBackgroundResource(R.drawable.drateto_edit_text_box);
		
		chtCbKeepAccount = (CheckBox) wifiAuthView.findViewById(R.id.login_keep_id);
		chtCbKeepAccount.setVisibility(View.VISIBLE);
		chtCbKeepAccount.setChecked(false);
		
		chtCbKeepPassword = (CheckBox) wifiAuthView.findViewById(R.id.login_keep_password);
		chtCbKeepPassword.setVisibility(View.VISIBLE);
		// The consent dialog appears only when the click leaves the box checked. Declining
		// unchecks it again.
		chtCbKeepPassword.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	  	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	  	        builder.setTitle(settings.getMessage("CHT_MSG_SAVEPWD"));
	  	        builder.setCancelable(false);
	  	        builder.setMessage(settings.getMessage("CHT_SAVEPWD_WARNING_MSG")
	          		  .replace("\\n", "\n"));
	  	        builder.setPositiveButton("同意",new DialogInterface.OnClickListener() {
      	        	  public void onClick(DialogInterface dialog, int id) {
	  	        			chtCbKeepPassword.setChecked(true);
	  	        		}
	              });
	  	        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
	  	  	          public void onClick(DialogInterface dialog, int id) {
	  	  	        	  chtCbKeepPassword.setChecked(false);
	  	  	        	  dialog.cancel();
	  	  	           }
	  	          });
	  	    	if (chtCbKeepPassword.isChecked()) {
	  	    		builder.show();
	  	    	}
	          }
	      });
		
		// Reads the files that setTeleAuthorizeInfo writes with saveFileWithEncrypt. A non-empty
		// value also pre-checks the matching box.
		String s = DBUtility.readString(IOUtility.loadFile(context, settings.prodID+"_loginac", true));
		
		if(s!=null&&s.length()>0){
			uid.setText(s);
			chtCbKeepAccount.setChecked(true);
		}
		s = DBUtility.readString(IOUtility.loadFile(context, settings.prodID+"_loginpw", true));
		if(s!=null&&s.length()>0){
			pw.setText(s);
			chtCbKeepPassword.setChecked(true);
		}
		
		
		TextView content = (TextView) wifiAuthView.findViewById(R.id.description);
		content.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.TextSize);
		content.setText(settings.getMessage("CHT_WIFI_DESCRIPTION"));
		
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
        .setTitle(settings.getMessage("cht_wifi_login_dialog_title"))
        .setView(wifiAuthView)
          .setPositiveButton(settings.getMessage("EXIT_PROGRAM"),
        		  new DialogInterface.OnClickListener() {
        	  			public void onClick(DialogInterface dialog, int id) {
          	              notifyExit(null);
        	  			}
        	  })
          .setNegativeButton("登　入",
        		  new DialogInterface.OnClickListener() {
                	  public void onClick(DialogInterface dialog, int id) {
                		  chtInputUID = uid.getText().toString().trim();
                		  chtInputPW = pw.getText().toString().trim();
                		  if (chtInputUID.length() < 1) {
                			showErrorMessage(settings.getMessage("CHT_WIFI_UID_EMPTY"), url);
                		  } else if (chtInputPW.length() < 1) {
	                		showErrorMessage(settings.getMessage("CHT_WIFI_PW_EMPTY"), url);
                		  } else {
	        				StringBuilder sb = new StringBuilder(url).
	    							append("&mitakeweb=").append("Y").
	    							append("&mu=").append(FlowAssist.getURLEncode(chtInputUID)).
	    	        				append("&mp=").append(FlowAssist.getURLEncode(chtInputPW));
							// The raw response bytes go to receiveAuthInfo as a "3G" response on
							// the CHT channel.
							telegramSender.sendHttpRequest(sb.toString(),true,new FlowAssist.HttpCallback() {
								@Override
								public void onHttpCallback(String result, byte[] response) {
									receiveAuthInfo("CHT", null, response,"3G");
								}
								@Override
								public void onHttpException(String message, String exception) {
									// Uses the same rule as the GetServer failure path. With tries
									// left the flow returns to 66004, which for charge 1 on Wi-Fi
									// opens this dialog again with the next server URL.
									if(serverTryCount >= serverUrls.length){
										SharePreferenceManager manager = new SharePreferenceManager(getContext());
										manager.loadPreference();
										String data = manager.getString("getServerCache_"+TeleCharge.getCharge(),"");
										if(data.length() > 0&&!tryGetServerCache){
											tryGetServerCache = true;
											try {
												String channel = null;
												if(TeleCharge.getCharge()==1)
													channel = "CHT";
												receiveAuthInfo(channel,null,DBUtility.readBytes(data),"3G");
											} catch (Exception e) {
						                		mFlowStatus = 66001;
						                		TeleCharge.setShowTele(settings.context, true);
						                		notifyExit(exception);
											}
										}else{
					                		mFlowStatus = 66001;
					                		TeleCharge.setShowTele(settings.context, true);
					                		notifyExit(exception);
										}
									}else{
										//尚有主機可嘗試，重新取得主機
										mFlowStatus = 66004;
									}
								}
							});
                		  }
                	  }
		  })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				notifyExit(null);
			}
		});
		Dialog dialog = alertDialogBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		// Shown on top of the login dialog when isRooted reports true. It only informs and does
		// not stop the flow.
		if(isRooted()){
			new AlertDialog.Builder(context)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("提醒訊息")
			.setMessage(settings.getMessage("ROOT_WARNING"))
			.setPositiveButton(settings.getMessage("OK"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
		}
	}
	
	private Dialog dspLoginDialog;
	
	/**
	 * Both dismissing and cancelling reopen the login dialog with the same URL, so the user stays
	 * in the login loop until exit or a valid entry.
	 */
	private void showErrorMessage(String message,final String url){
		
		Dialog dialog = new AlertDialog.Builder(settings.context)
		.setTitle(settings.getMessage("MSG_NOTIFICATION"))
		.setMessage(message)
		.setPositiveButton(settings.getMessage("OK"),
				new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,int whichButton){
				getCHTWifiAuthView(settings.context,url);
				dialog.dismiss();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog){
				getCHTWifiAuthView(settings.context,url);
				dialog.dismiss();
			}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Matches by substring in a fixed order, and the first hit wins. For example, "011" gives
	 * "(011)" followed by its text, while "0015" matches "001" first. The original message always
	 * stays in parentheses.
	 */
	private String parseErrorMsg(String msg){
    	String result = msg;
		if(msg.contains("001")){
			result = "輸入AuthCS的參數發生錯誤。";
		}else if(msg.contains("002")){
			result = "輸入IcpCS的參數發生錯誤。";
		}else if(msg.contains("011")){
			result = "無法取得用戶msisdn";
		}else if(msg.contains("012")){
			result = "無法取得用戶subno。";
		}else if(msg.contains("013")){
			result = "用戶msisdn乃非4G用戶。";
		}else if(msg.contains("014")){
			result = "非4G pass合法服務代碼。";
		}else if(msg.contains("015")){
			result = "非4G pass合法軟體代碼。";
		}else if(msg.contains("050")){
			result = "連線LDAP資料庫時，發生錯誤。";
		}else if(msg.contains("051")){
			result = "讀取LDAP屬性值時，發生錯誤。";
		}else if(msg.contains("099")){
			result = "系統發生非預期的錯誤。";
		}
		return "(" + msg + ")" + result;
    }   
	private Dialog chtFreeTrialDialog; 
	private View chtFreeTrialDialogView;
	/**
	 * Registers a trial code for the current tele ID with "CHT" removed. A first field of "000"
	 * closes the entry dialog, strips a trailing "*" and sends action 68001. Otherwise the second
	 * field is shown as the error. A parse failure reopens the entry dialog.
	 */
	private void sendChtFreeTrialRegisterCommand(String trialCode){
		int timemillsecond = 0;
		if(serverGroup != null && serverGroup.timeout > 0){
			timemillsecond = serverGroup.timeout * 1000;
		}
		StringBuilder url = new StringBuilder();
		url.append("https://event.example/");
		url.append("CHTUserEventSet.asp?" +
				"m=" + TeleCharge.getTeleID().replaceAll("CHT", "") +
				"&eventSNO=" + trialCode);
		FlowAssist.Logger.debug("【Register cht free trial code】"+ url.toString());
		telegramSender.sendHttpRequest(url.toString(),false,timemillsecond,new FlowAssist.HttpCallback() {
			@Override
			public void onHttpCallback(String result, byte[] response) {
				FlowAssist.Logger.debug("中華做體驗序號=" + result);
				try {
					int resultIndex = result.indexOf("<result>") + 8;
					int resultEndIndex = result.indexOf("</result>");
					String resultValue = result.substring(resultIndex, resultEndIndex);
					
					String[]resultArray = resultValue.split(";");
					if(resultArray[0].equals("000")){
						if(chtFreeTrialDialog.isShowing())
							chtFreeTrialDialog.dismiss();
						
						String lid = TeleCharge.getTeleID();
						if(lid.endsWith("*")){
							lid = lid.substring(0, lid.length()-1);
							TeleCharge.setTeleID(lid);
						}
						notifyStatusAction(new FlowState(68001));
					}else{
						//無效的體驗序號
						handler.sendMessage(handler.obtainMessage(HANDLER_CHT_FREE_TRIAL_CHANGE_MSG,resultArray[1]));
					}
										
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(HANDLER_CHT_FREE_TRIAL_ENTER));
				}
				
			}
			
			@Override
			public void onHttpException(String message, String exception) {
				FlowAssist.Logger.debug("onHttpException:"+message+","+exception);
				// Network failures reuse the GetServer rule: with servers left, the flow re-enters
				// 66004 or 66017. Otherwise it falls back to the cache once, then exits.
				if(serverTryCount < serverUrls.length){
					sameIpCount = 0;
					if(serverTimedOut)
						mFlowStatus = 66017;
					else
						mFlowStatus = 66004;
				}else{
					handler.removeMessages(HANDLER_GETSEVER_MAXTIME);
					
					SharePreferenceManager manager = new SharePreferenceManager(getContext());
					manager.loadPreference();
					String data = manager.getString("getServerCache_"+TeleCharge.getCharge(),"");
					serverIndex = 0;
					if(data.length() > 0&&!tryGetServerCache){
						tryGetServerCache = true;
						try {
							String channel = null;
							if(TeleCharge.getCharge()==0){
								channel = "INTERNET";
							}else if(TeleCharge.getCharge()==4){
								channel = "QMA";
							}else if(TeleCharge.getCharge()==1){
								channel = "CHT";
							}else if(TeleCharge.getCharge()==2){
								channel = "FET";
							}else if(TeleCharge.getCharge()==5){
								channel = "TCC";
							}
							if(TeleCharge.getCharge()==5){
								receiveAuthInfo(channel,data,null,"WEB");
							}else{
								receiveAuthInfo(channel,null,DBUtility.readBytes(data),"3G");
							}
						} catch (Exception e) {
							e.printStackTrace();
	                		mFlowStatus = 66001;
	                		TeleCharge.setShowTele(settings.context, true);
	                		notifyExit(exception);
						}
					}else{
                		mFlowStatus = 66001;
                		TeleCharge.setShowTele(settings.context, true);
                		notifyExit(exception);
					}
				}
			}
		});
	}

	public FlowAssist.TelegramSender getTelegramSender(){
		return telegramSender;
	}

	public int getStartFlow(){
		return mStartFlow;
	}

    public void setStartFlow(int startFlow){
        this.mStartFlow = startFlow;
    }

	 public boolean isStartFlow(int flow){
		return mStartFlow == flow;
	 }

	/**
	 * @param code
	 * @param param
	 * @return
	 * @see com.drateto.loginflow.FlowSettings#getMessage(java.lang.String, java.lang.String)
	 */
	public String getMessage(String code, String param) {
		return settings.getMessage(code, param);
	}
	
	/**
	 * @param code
	 * @return
	 * @see com.drateto.loginflow.FlowSettings#getMessage(java.lang.String)
	 */
	public String getMessage(String code) {
		return settings.getMessage(code);
	}

	/**
	 * Three checks run in order, and the first positive returns true: test-keys in the build tags,
	 * a known su file path, and a "which su" command that prints anything. Exceptions are
	 * swallowed, so a failing check counts as not rooted.
	 */
	public static boolean isRooted(){
		String buildTags = Build.TAGS;
		if(buildTags!=null&&buildTags.contains("test-keys")) {
			return true;
		}
		String[]paths = new String[]{"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};
		try{
			for(String path : paths ){
				if(new File(path).exists()) return true;
			}

		}catch (Exception e){

		}
		String[]commands = new String[]{"/system/xbin/which su","/system/bin/which su", "which su"};
		for(String command : commands ){
			Process process = null;
			try{
				process = Runtime.getRuntime().exec(command);
				BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
				// which prints the path of a found binary, so any first output line counts as
				// found.
				if(in.readLine() != null){
					return true;
				}
			}catch (Throwable t){

			}finally{
				if(process != null) process.destroy();
			}
		}
		return false;
	}



	/**
	 * JavaScript bridge for the subscription WebView. It ignores every event unless the current
	 * page is on the same host as the subscription URL.
	 */
	private class FETAuth{
		private final String subscribeHost;
		/**
		 * Volatile because the WebViewClient writes it on the UI thread, while JavascriptInterface
		 * methods run on a WebView background thread.
		 */
		private volatile String pageUrl;
		
		FETAuth(String subscribeUrl){
			// A null subscription URL leaves the host null, so isSubscribePage is always false and
			// all events are ignored.
			subscribeHost = subscribeUrl == null ? null : Uri.parse(subscribeUrl).getHost();
		}
		
		void setPageUrl(String url){
			pageUrl = url;
		}
		
		private boolean isSubscribePage(){
			String current = pageUrl;
			if(subscribeHost == null || current == null){
				return false;
			}
			return subscribeHost.equalsIgnoreCase(Uri.parse(current).getHost());
		}
		
		/**
		 * The "subscribe" event opens str2 and exits. "wifiAuth" switches to the Wi-Fi login
		 * dialog, "try" restarts the flow at 66002 and "exit" ends it with a thank-you text.
		 * Unknown names do nothing.
		 */
		@JavascriptInterface
        public void onEvent(String arg, String str1, String str2) {
			if(arg == null || !isSubscribePage()){
				return;
			}
			if(arg.equals("subscribe")){
				settings.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str2)));
				notifyExit(null);
			}else if(arg.equals("wifiAuth")){
				handler.sendEmptyMessage(HANDLER_FET_DSP_WIFI_AUTH);
				serverSuscribeDialog.dismiss();
			}else if(arg.equals("try")){
				serverSuscribeDialog.dismiss();
				mFlowStatus = 66002;
			}else if(arg.equals("exit")){
				notifyExit("感謝您使用本系統。");
			}
        }
    }
	private Dialog serverSuscribeDialog;

	class MyFETDSPJavaScriptInterface {
	    private Context ctx;
	
	    MyFETDSPJavaScriptInterface(Context ctx) {
	        this.ctx = ctx;
	    }
	
	    /**
	     * Runs after each page load. It unescapes &lt; and &gt;, keeps the text from <result>
	     * onward without the closing page tags, and removes one endpoint string. It then passes
	     * the result as a "DSP" response on the FET channel.
	     */
	    @JavascriptInterface
	    public void showHTML(String html) {
	    	html = html.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
	    	if(html.contains("<result>") && html.contains("<subno>")){
	    		String fetResult = html.substring(html.indexOf("<result>")).replace("</pre></body></html>", "");
	    		fetResult = fetResult.replaceAll("https://svc.example/istyle/svc1/FETAuthWeb/auth1.asp", "");
	    		if(dspLoginDialog != null)
	    			dspLoginDialog.dismiss();
	    		receiveAuthInfo("FET",fetResult,null,"DSP");
	    	}
	    }
	}
	
	/**
	 * Stores serverIndex as the last good server for the channel, then parses the text, or the
	 * byte payload, by network type. On success it caches the raw response per charge, raises
	 * sameIpCount and saves ClientIP. It then sends action 68000, followed by 68001 for charge 0
	 * or device authorization for the other charges. Parse failure ends the flow.
	 */
	public void receiveAuthInfo(String channelType,String s,byte[]data,String netWorkType){
		int channelForStrings = 0;
		// An unmatched channel name keeps 0 and writes ChinaDomainIndex.
		if(channelType.equalsIgnoreCase("CHINA")){
			channelForStrings = 0;
		}else if(channelType.equalsIgnoreCase("INTERNET")){
			channelForStrings = 1;
		}else if(channelType.equalsIgnoreCase("QMA")){
			channelForStrings = 5;
		}else if(channelType.equalsIgnoreCase("CHT")){
			channelForStrings = 2;
		}else if(channelType.equalsIgnoreCase("FET")){
			channelForStrings = 3;
		}else if(channelType.equalsIgnoreCase("TCC")){
			channelForStrings = 6;
		}
		DBUtility.saveDataToSQLlite(settings.context, domainIndexNames[channelForStrings],DBUtility.readBytes(Integer.toString(serverIndex)));

        boolean binitial = false;
        if(true ==  netWorkType.equalsIgnoreCase("WEB") ){
			FlowAssist.Logger.debug("receiveAuthInfo wifi=="+s);
			binitial = mGetServerBackData.parseData(settings, s);
		}else if(true == netWorkType.equalsIgnoreCase("DSP")){
			FlowAssist.Logger.debug("receiveAuthInfo DSP =="+s);
			binitial = mGetServerBackData.parseData(settings, s.getBytes());
		}else{
			FlowAssist.Logger.debug("receiveAuthInfo 3G=="+DBUtility.readString(data));
			binitial = mGetServerBackData.parseData(settings, data);
		}

        if(binitial){
			SharePreferenceManager manager = new SharePreferenceManager(getContext());
			manager.loadPreference();
			if(true == netWorkType.equalsIgnoreCase("WEB")){
				manager.putString("getServerCache_"+TeleCharge.getCharge(),s);
			}else if(true == netWorkType.equalsIgnoreCase("DSP")){
				manager.putString("getServerCache_"+TeleCharge.getCharge(),s);
			}else{
				manager.putString("getServerCache_"+TeleCharge.getCharge(),DBUtility.readString(data));
			}
			// Pre-increment stores the new count, so the third success in a row stores 3, and the
			// next getServerDomains resets the rotation.
			manager.putInt("GS_SameIpCount", ++sameIpCount);
			manager.putString("ClientIP", mGetServerBackData.getClientIP());
			notifyStatusAction(new FlowState(68000));


            if(TeleCharge.getCharge() == 0){
                notifyStatusAction(new FlowState(68001));
            }else{
                setTeleAuthorizeInfo(mGetServerBackData.getBundle());
            }
        }else{
			TeleCharge.setShowTele(settings.context, true);
			notifyExit(settings.getMessage("CAN_NOT_GET_AUTH_INFO_ERROR"));
			mFlowStatus = 66001;
        }
	}
	

	/**
	 * Reads newline-separated key=value lines, and every line must contain "=" or substring
	 * throws. The priority is TRY=Y, then MITAKEWEB=Y, then CONFIRM=Y, and otherwise the flow
	 * exits with MSG_NOSUB. For example, "TRY=Y\nURL=x\nMSG_NOSUB=m" opens the try dialog with m
	 * and x.
	 */
	private void checkReturnMessage(String infoStr){
		TeleCharge.setShowTele(settings.context, true);
	
		// Each slot defaults to "N", so a missing key compares as not "Y", and a missing URL or
		// message is passed on as "N".
		String[] usingURI = new String[]{
			"N",//url
			"N",//msgNoSub
			"N",//confirm
			"N",//showTry
			"N",//chtWeb
			"N"
		};
		
		String[] showMsg = infoStr==null?null:infoStr.split("\n");
		
		
		if(showMsg!=null){
			for(int i=0;i<showMsg.length;i++){
				String[] key_value = new String[]{
					showMsg[i].substring(0,showMsg[i].indexOf("=")),
						showMsg[i].substring(showMsg[i].indexOf("=")+1),
				};
				if(true == key_value[0].equalsIgnoreCase("URL")){
					usingURI[0] = key_value[1];
				}else if(true == key_value[0].equalsIgnoreCase("MSG_NOSUB")){
					usingURI[1] = key_value[1];
				}else if(true == key_value[0].equalsIgnoreCase("CONFIRM")){
					usingURI[2] = key_value[1];
				}else if(true == key_value[0].equalsIgnoreCase("TRY")){
					usingURI[3] = key_value[1];
				}else if(true == key_value[0].equalsIgnoreCase("MITAKEWEB")){
					usingURI[4] = key_value[1];
				}
			}
		}
		
		if(true == usingURI[3].equalsIgnoreCase("Y")){
			usingURI[0] = FlowAssist.convertXMLPredefinedEntity(usingURI[0]);
			String[] tryVersionMessage = new String[]{
				usingURI[1],usingURI[0]
			};
			handler.sendMessage(handler.obtainMessage(HANDLER_TRY_VERSION_SUBSCRIBE, tryVersionMessage));
		}else if(usingURI[4].equalsIgnoreCase("Y")){
			String[] urls = new String[]{usingURI[1],usingURI[0]};
			handler.sendMessage(handler.obtainMessage(HANDLER_REDIRECT_SUBSCRIBE,urls));
		}else if(true == usingURI[2].equalsIgnoreCase("Y")){
			if(settings.prodID.equals("CHT")){
				usingURI[0] = FlowAssist.convertXMLPredefinedEntity(usingURI[0]);
				String[] info = new String[]{
					usingURI[1],usingURI[0]
				};
				handler.sendMessage(handler.obtainMessage(HANDLER_CHT_SUBSCRIBE, info));
			}else {
				String[] urls = new String[]{usingURI[1],usingURI[0]};
				handler.sendMessage(handler.obtainMessage(HANDLER_REDIRECT_SUBSCRIBE,urls));
			}
		}else{
			notifyExit(usingURI[1]);
			mFlowStatus = 66001;
		}
	}

	


    //設定裝置的所需資訊
	private boolean setTeleAuthorizeInfo(final Bundle bundle){
		if(true == bundle.containsKey("result")
				&&bundle.getString("result").equals("success")){
            if(true ==  bundle.containsKey("subno")){
            	final String prefixlID = (String)bundle.get("subno");
				TeleCharge.setTeleUnique(prefixlID);
				if(TeleCharge.getCharge()==1){
					TeleCharge.setTeleID("CHT"+prefixlID);
				}else if(TeleCharge.getCharge()==2){
					TeleCharge.setTeleID("FET"+prefixlID);
				}else if(TeleCharge.getCharge()==4){
					TeleCharge.setTeleID("QMA"+prefixlID);
				}else if(TeleCharge.getCharge()==5){
					TeleCharge.setTeleID("TCC"+prefixlID);
				}
            }else{
            	if(TeleCharge.getCharge() == 1){
            		handler.sendMessage(handler.obtainMessage(HANDLER_CHT_NOT_USER));
            		mFlowStatus = 66001;
            	}else{
            		checkReturnMessage(bundle.getString("info"));
            		mFlowStatus = 66001;
            	}
				
				return false;
			}
            
            String lID = TeleCharge.getTeleID();
			boolean wifiConnected = FlowAssist.checkNetworkInfoTypeIsWifi(settings.context);
			// For the CHT product with a tele ID that is marked with "*" or "#" or is empty, a
			// Recognize call is tried and its result read right after the call.
			if(settings.prodID.equals("CHT") && (
					lID.lastIndexOf('*') > -1 ||
					lID.lastIndexOf('#') > -1 ||
					lID.length() == 0
					) ){
				Recognize recBean = new Recognize();
				recBean.CHTRecognize(android.os.Build.VERSION.RELEASE, android.os.Build.DEVICE, getContext());

				ChtLiteApiObject recognizeBean = recBean.getRecognizeResult();
				if(recognizeBean != null && recognizeBean.isSuccess()){
					String subNo = recognizeBean.getsubNo();
					FlowAssist.Logger.debug("至尊LITE(HAMI) subno::"+subNo);

					boolean bSuccessRecognize = true;
					if(subNo.endsWith("*") || subNo.length() == 0){
						bSuccessRecognize = false;
					}

                    if(bSuccessRecognize){
                        FlowAssist.Logger.debug("至尊LITE(HAMI) 4G認證成功");
                        TeleCharge.setCHTLiteLogin(true);
                        boolean isMem = true;
                        TeleCharge.setCHTLiteMember(isMem);
                        //查自己無登錄到的次數
                        int RecognizedCount = ChtLiteUtility.getInstance().MemoryRecognize(settings.context);
                        FlowAssist.Logger.debug("至尊LITE(HAMI) 4G 需補登次數::"+RecognizedCount);
                        // Repeats the recognize call as many times as MemoryRecognize reports,
                        // then saves the subno as chtLiteUid and finishes with action 68001.
                        for(int k = 0 ;k < RecognizedCount;++k){
                            recBean.CHTRecognize(android.os.Build.VERSION.RELEASE, android.os.Build.DEVICE, getContext());
                        }

                        String cSubNo = recognizeBean.getsubNo();

                        FlowAssist.Logger.debug("中華LITE(HAMI) 4G登入完成" );

                        DBUtility.saveFile(settings.context, "chtLiteUid", DBUtility.readBytes(cSubNo));
                        notifyStatusAction(new FlowState(68001));
                        return true;
                    }else{
                        FlowAssist.Logger.debug("中華LITE(HAMI) 4G驗證成功，無HAMI服務所以不走lite");
                    }
                }else{

                    // When recognition fails, a remembered earlier recognition on Wi-Fi reuses the
                    // stored chtLiteUid as the tele ID and finishes login.
                    if(true == ChtLiteUtility.getInstance().checkIfRecognizeMemoried(settings.context) && wifiConnected){
                        boolean isMem = true;
						TeleCharge.setCHTLiteLogin(isMem);
                        FlowAssist.Logger.debug("中華LITE 非4G登入成功");
                        String cvIMEI = DBUtility.readString(DBUtility.loadFile(settings.context, "chtLiteUid"));
                        TeleCharge.setTeleUnique(cvIMEI);
                        TeleCharge.setTeleID("CHT"+cvIMEI);
                        notifyStatusAction(new FlowState(68001));
                        return true;
                    }

                    if(recognizeBean != null && recognizeBean.getMessage() != null && !recognizeBean.getMessage().equals("")){
                        FlowAssist.Logger.debug("中華LITE 錯誤訊息(3G)::"+parseErrorMsg(recognizeBean.getMessage()));
                    }
                }
            }else if(settings.prodID.equals("CHT") && false == wifiConnected){
            	// A CHT user with a plain ID on cellular only has the lite member flag updated
            	// here, and the normal finish below still runs.
            	Recognize recBean = new Recognize();
                recBean.CHTRecognize(android.os.Build.VERSION.RELEASE, android.os.Build.DEVICE, getContext());
                ChtLiteApiObject recognizeBean = recBean.getRecognizeResult();
                if(recognizeBean != null && recognizeBean.isSuccess()){
                    String subNo = recognizeBean.getsubNo();

                    boolean bSuccessRecognize = true;
                    if(subNo.endsWith("*") || subNo.length() == 0){
                        bSuccessRecognize = false;
                    }

                    if(bSuccessRecognize){
                    	boolean isMem = true;
                        TeleCharge.setCHTLiteMember(isMem);
					}
                }
            }

			// Set to 1 when an offer or expiry dialog takes over, which skips the normal finish
			// below.
			int chtEventProcess = 0;
			if((settings.prodID.equals("CHT") && lID.lastIndexOf('*') > -1)){
				if(bundle.containsKey("CHTUserEvent")){
					String CHTData = bundle.getString("CHTUserEvent","");
					// CHTUserEvent is split by ";", and its first field chooses the path. "A"
					// strips the "*". "E" shows the offer dialog when CONFIRM is Y. "S" strips the
					// "*" when there is no fifth field, else shows the expiry dialog. "O" shows
					// the expiry dialog and always marks the event as handled.
					chtFreeTrialData = CHTData.split(";");
					if(chtFreeTrialData != null && chtFreeTrialData.length > 0){
						if(chtFreeTrialData[0].equals("N")){
						}else if(chtFreeTrialData[0].equals("A")){
							lID = lID.substring(0,lID.length()-1);
							TeleCharge.setTeleID(lID);
						}else if(chtFreeTrialData[0].equals("E")){
							String info = bundle.getString("info");
							String[] chtInfo = parseChtInfo(info);
							if(chtInfo[2].equalsIgnoreCase("Y")){
								chtEventProcess = 1;
								handler.sendMessage(handler.obtainMessage(HANDLER_CHT_SUBSCRIBE_WITH_EVENT, chtInfo));
							}

						}else if(chtFreeTrialData[0].equals("S")){
							if(chtFreeTrialData.length <= 4 || chtFreeTrialData[4].length() <= 0){
								lID = lID.substring(0,lID.length()-1);
								TeleCharge.setTeleID(lID);
							}else{
								String info = bundle.getString("info");
								String[] chtInfo = parseChtInfo(info);
								if(chtInfo[2].equalsIgnoreCase("Y")){
									chtEventProcess = 1;
									handler.sendMessage(handler.obtainMessage(HANDLER_CHT_FREE_TRIAL_EXPIRE_MSG, chtInfo));
								}
							}
						}else if(chtFreeTrialData[0].equals("O")){
							String info = bundle.getString("info");

							String[] chtInfo = parseChtInfo(info);
							if(chtInfo[2].equalsIgnoreCase("Y")){
								handler.sendMessage(handler.obtainMessage(HANDLER_CHT_FREE_TRIAL_EXPIRE_MSG, chtInfo));
							}
							chtEventProcess = 1;
						}
					}
				}
			}

			// An ID still marked with "*" or "#" goes through checkReturnMessage. Otherwise, for
			// CHT, the credentials are saved or deleted per the checkboxes, the uid file is
			// removed and action 68001 finishes login.
			if(chtEventProcess == 0){
				if(lID.lastIndexOf('*') > -1 || lID.lastIndexOf('#') > -1){
					checkReturnMessage(bundle.getString("info"));
				}else{
					if(settings.prodID.equals("CHT")){
						if(chtCbKeepAccount != null && chtCbKeepAccount.isChecked()){
							IOUtility.saveFileWithEncrypt(getContext(),settings.prodID+"_loginac",DBUtility.readBytes(chtInputUID));
						}else{
							IOUtility.deleteFile(getContext(), settings.prodID+"_loginac", true);
						}
						if(chtCbKeepPassword != null && chtCbKeepPassword.isChecked()){
							// Keeping the password also writes the account file, so the next
							// dialog prefills both fields.
							IOUtility.saveFileWithEncrypt(getContext(),settings.prodID+"_loginac",DBUtility.readBytes(chtInputUID));
							IOUtility.saveFileWithEncrypt(getContext(),settings.prodID+"_loginpw",DBUtility.readBytes(chtInputPW));
						}else{
							IOUtility.deleteFile(getContext(), settings.prodID+"_loginpw", true);
						}
					}
					DBUtility.deleteFile(settings.context, "uid");
					notifyStatusAction(new FlowState(68001));
					return true;
				}
			}

		}else{
			// A result other than success gives charge 2 the FET redirect dialog, and the other
			// charges go through checkReturnMessage.
			if(TeleCharge.getCharge() == 2){
				handler.sendMessage(handler.obtainMessage(HANDLER_FET_ERROR_MESSAGE, bundle));
			}else{
				checkReturnMessage(bundle.getString("info"));
			}
		}
		return false;
	}

	/**
	 * Filled from CHTUserEvent in setTeleAuthorizeInfo and read later by the expiry dialog on the
	 * handler thread.
	 */
	private String[] chtFreeTrialData = null;

    public void setPersonalMessageFirst(boolean checkFirst){
        personalMessageFirst = checkFirst;
    }

    public boolean getPersonalMessageFirst(){
        return personalMessageFirst;
    }
	
	/**
	 * Same parsing as checkReturnMessage, limited to URL, MSG_NOSUB and CONFIRM. It returns them
	 * in that order with "N" defaults, and every line needs an "=".
	 */
	private String[] parseChtInfo(String msg){
		String[] showMsg = msg==null?null:msg.split("\n");
		
		String[] usingURI = new String[] {
				"N",//url
				"N",//msgNoSub
				"N"//confirm
			};
			
		if (showMsg != null) {
			for (int i = 0; i < showMsg.length; i++) {
				String[] key_value = new String[] {
						showMsg[i].substring(0, showMsg[i].indexOf("=")),
						showMsg[i].substring(showMsg[i].indexOf("=") + 1), };
				if (true == key_value[0]
						.equalsIgnoreCase("URL")) {
					usingURI[0] = key_value[1];
				} else if (true == key_value[0]
						.equalsIgnoreCase("MSG_NOSUB")) {
					usingURI[1] = key_value[1];
				} else if (true == key_value[0]
						.equalsIgnoreCase("CONFIRM")) {
					usingURI[2] = key_value[1];
				} 
			}
		}
		
		return usingURI;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in FlowManager(Parcel) exactly. The listener,
        // sender, server group and index counters are not written, so a restored instance needs
        // them set again.
        dest.writeParcelable(this.settings, flags);
        dest.writeInt(this.mStartFlow);
        dest.writeInt(this.mFlowStatus);
        dest.writeParcelable(this.mGetServerBackData, flags);
        dest.writeParcelable(this.mGetFilesData, flags);
        dest.writeStringArray(this.serverUrls);
        dest.writeString(this.trialSubscribeUrl);
        dest.writeByte(this.forceUpdate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.tryGetServerCache ? (byte) 1 : (byte) 0);
        dest.writeString(this.uerInfo);
        dest.writeByte(this.serverTimedOut ? (byte) 1 : (byte) 0);
        // The static isRDX flag travels with the instance and is overwritten process-wide on read.
        dest.writeByte(isRDX ? (byte) 1 : (byte) 0);
    }

    protected FlowManager(Parcel in) {
        this.settings = in.readParcelable(FlowSettings.class.getClassLoader());
        this.mStartFlow = in.readInt();
        this.mFlowStatus = in.readInt();
        this.mGetServerBackData = in.readParcelable(GetServerBackData.class.getClassLoader());
        this.mGetFilesData = in.readParcelable(GetFilesData.class.getClassLoader());
        this.serverUrls = in.createStringArray();
        this.trialSubscribeUrl = in.readString();
        this.forceUpdate = in.readByte() != 0;
        this.tryGetServerCache = in.readByte() != 0;
        this.uerInfo = in.readString();
        this.serverTimedOut = in.readByte() != 0;
        isRDX = in.readByte() != 0;
    }

    /**
     * Replaces the singleton only when given a FlowManager, and ignores any other value. It does
     * not restart the loop thread.
     */
    public static void restore(Parcelable savedInstanceState) {
        if(savedInstanceState != null && savedInstanceState instanceof FlowManager){
            instance = (FlowManager)savedInstanceState;
        }
    }

	public static final Creator<FlowManager> CREATOR = new Creator<FlowManager>() {
		@Override
		public FlowManager createFromParcel(Parcel source) {
			return new FlowManager(source);
		}

		@Override
		public FlowManager[] newArray(int size) {
			return new FlowManager[size];
		}
	};

	@Override
	public void run() {
		// Reads the status once per pass into a local, so the 66001, 66000 and onFlow checks all
		// see the same value. An interrupted sleep is printed and the loop keeps running.
		while (true) {
			int status = mFlowStatus;
			//66001 結束流程
			if (status == 66001) {
				return;
			}
			//66000 等待中，稍候再檢查狀態
			if (66000 == status) {
				try {
					TimeUnit.MILLISECONDS.sleep(200L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			this.onFlow();
		}
	}

}
