/*
 * Shows a row of tab buttons built from config properties and, under them, a one-column grid of
 * function items for the selected tab. onAttach must run first: it loads the properties and the
 * preference store that onCreateView reads from. onCreateView then restores the saved tab id,
 * builds the action bar and the tab buttons, and calls initContent. initContent depends on those
 * buttons existing, because changeTab highlights the chosen button and saves the tab id. Tapping a
 * grid item passes that item's code, name and item value to eventListener as a WebAfterViewV2
 * event.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class AfterMarketInfoFrame extends BaseFragment implements View.OnClickListener{
	private final String TAG = "AfterMarketInfoFrame";
	/**
	 * functionIDs, functionNames and functionItems are parallel arrays split from the selected
	 * tab's "_Code", "_Name" and "_Item" properties; a grid position indexes all three.
	 */
	private String[] functionIDs;
	private String[] functionNames;
	private String[] functionItems;
	private String tabID;
	private String[] tabIDs;
	private String[] tabNames;
	private GridView gridView;
	private View layout_2 = null;
    private LinearLayout tabLayout = null;
    private int sccreenWidth;
    private TextView title;
	
	private View actionbar = null;
	
	/**
	 * The screen width divided by the tab count, for example 1080 / 4 = 270 pixels per tab button.
	 */
	private int tabWidth = 0;
	
    private ItemAdapter mAdapter;
    
    private String mPropertyName = "";
    private String mPropertyCode = "";
    
    private SharePreferenceManager my;
    
    class ItemAdapter extends BaseAdapter {
    	@Override
	    public int getCount() {
	    	// Reports zero rows until initContent has loaded the arrays for a tab that matched.
	    	return functionNames == null ? 0 : functionNames.length;
	    }
	
	    @Override
	    public Object getItem(int position) {
	    	return functionNames[position];
	    }
	
	    @Override
	    public long getItemId(int position) {
	    	return position;
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	// Rows are inflated only when the grid has no recycled view; every call below resets
	    	// the styling and text, so reused rows show the current position.
	    	if(convertView == null)
	    		convertView = activity.getLayoutInflater().inflate(R.layout.item_menu_common, parent,false);
	    	
	    	DratetoTextView textItem = (DratetoTextView) convertView.findViewById(R.id.item);
	    	textItem.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 36);
	    	textItem.setTextColor(Color.BLACK);
	    	textItem.setBackgroundColor(Color.LTGRAY);
	    	textItem.setGravity(Gravity.CENTER);
	    	textItem.setTextSize(UICalculator.getRatioWidth(
					activity, getResources().getInteger(R.integer.list_font_size)));
	    	textItem.setText(functionNames[position]);
			// The tag joins the item value and the code with no separator, for example "A" + "101"
			// gives "A101".
			textItem.setTag(functionItems[position] + functionIDs[position]);
	    	textItem.invalidate();
	    	
	    	return convertView;
	    }
    }
    
    private void initContent(){
    	// Only the first four tab ids are checked. If tabID matches none of them, the arrays keep
    	// their previous contents, and on the first call they stay null.
    	if(tabID.equals(tabIDs[0])){
    		changeTab(0);
    		functionIDs = configProperties.getProperty(
    				tabIDs[0] + "_Code").split(",");
            functionNames = configProperties.getProperty(
            		tabIDs[0] + "_Name").split(",");
            functionItems = configProperties.getProperty(
            		tabIDs[0] + "_Item").split(",");
    	}
    	else if(tabIDs.length > 1 && tabID.equals(tabIDs[1])){
    		changeTab(1);
    		functionIDs = configProperties.getProperty(
    				tabIDs[1] + "_Code").split(",");
            functionNames = configProperties.getProperty(
            		tabIDs[1] + "_Name").split(",");
            functionItems = configProperties.getProperty(
            		tabIDs[1] + "_Item").split(",");
    	}
    	else if(tabIDs.length > 2 && tabID.equals(tabIDs[2])){
    		changeTab(2);
    		functionIDs = configProperties.getProperty(
    				tabIDs[2] + "_Code").split(",");
            functionNames = configProperties.getProperty(
            		tabIDs[2] + "_Name").split(",");
            functionItems = configProperties.getProperty(
            		tabIDs[2] + "_Item").split(",");
    	}
    	else if(tabIDs.length > 3 && tabID.equals(tabIDs[3])){
    		changeTab(3);
    		functionIDs = configProperties.getProperty(
    				tabIDs[3] + "_Code").split(",");
            functionNames = configProperties.getProperty(
            		tabIDs[3] + "_Name").split(",");
            functionItems = configProperties.getProperty(
            		tabIDs[3] + "_Item").split(",");
    	}
    	
    	// A new adapter is set on each call, so the grid is rebuilt from the arrays just loaded.
    	gridView = (GridView) layout_2.findViewById(R.id.content);    	
    	
        mAdapter = new ItemAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setCacheColorHint(0x000000);
        gridView.setNumColumns(1);
        // The listener reads the arrays when the tap happens, so it always uses the tab that is
        // selected at that moment.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "WebAfterViewV2");
                
                Bundle config = new Bundle();
                config.putString("functionItem", functionItems[position]);
                config.putString("functionID", functionIDs[position]);
                config.putString("functionName", functionNames[position]);
                config.putString("eventFrom", "AfterMarketInfoFrame");
                
                bundle.putBundle("Config", config);

                eventListener.doFunctionEvent(bundle);
            }
        });
    }

    protected void changeTab(int index) {
        // Indexes outside the buttons already added are ignored, which is why the tab buttons must
        // exist before this is called.
        if(index < 0 || index >= tabLayout.getChildCount())
            return;
        // Every button is first reset to the normal background, so only the chosen one keeps the
        // pressed look.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setBackgroundResource(
                    R.drawable.img_seg_standard_btn_n);
        }
        tabLayout.getChildAt(index).setBackgroundResource(
                R.drawable.img_seg_standard_btn_p);
        tabID = tabIDs[index];
        // The key is the class name plus "tabID", the same key onCreateView reads and onDetach
        // writes.
        my.putString(this.getClass().getName() + "tabID", tabID);
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
    	// The properties and the preference store are set up here because onCreateView reads them
    	// before building any view.
    	messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        
        sccreenWidth = (int) UICalculator.getWidth(activity);
        
        my = new SharePreferenceManager(activity);
        activity.getSharedPreferences(this.getClass().getName(), Activity.MODE_PRIVATE);  
        my.loadPreference(this.getClass().getName());
    }
    
    @Override
    public void onClick(View v) {
        // The tag is the tab id string that onCreateView put on each tab button.
        String eventFrom = (String)v.getTag();
        
        if(eventFrom.equals(tabIDs[0])){
			changeTab(0);
		}
		else if(eventFrom.equals(tabIDs[1])){
			changeTab(1);
		}
		else if(eventFrom.equals(tabIDs[2])){
			changeTab(2);
		}
		else if(eventFrom.equals(tabIDs[3])){
			changeTab(3);
		}
		
		// changeTab updates tabID first, and initContent then loads the items for that tab.
		initContent();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        eventListener.setBottomMenuEnable(true);
        // The menu keys depend on CommonInfo.isRDX(); both key names are later split on commas
        // into the tab ids and their labels.
        if(CommonInfo.isRDX()){
        	mPropertyName = "AFTER_HOUR_DATA_MENU_NAME";
    		mPropertyCode = "AFTER_HOUR_DATA_MENU_CODE";
    	}else{
    		mPropertyName = "MARKET_DETAIL_MENU_Name";
    		mPropertyCode = "MARKET_DETAIL_MENU_Code";
    	}
        // If getProperty returns null for either key, the same keys are read again through get and
        // cast to String.
        if(configProperties.getProperty(mPropertyCode) != null && 
        		configProperties.getProperty(mPropertyName) != null){
	        tabIDs = configProperties.getProperty(mPropertyCode).split(",");
	        tabNames = configProperties.getProperty(mPropertyName).split(",");
        }
        else{
        	tabIDs = ((String)configProperties.get(mPropertyCode)).split(",");
        	tabNames = ((String)configProperties.get(mPropertyName)).split(",");
        }
        
        // Restores the last selected tab and falls back to the first tab id when nothing has been
        // saved.
        tabID = my.getString(this.getClass().getName() + "tabID", tabIDs[0]);
        
    	// In multiple-window mode the left button opens the side menu; otherwise it is a BACK
    	// button that pops the fragment back stack.
    	if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
    		actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            
            Button back = (Button) actionbar.findViewById(R.id.left);
            back.setBackgroundResource(R.drawable.btn_menu);
            
            ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).leftMargin = (int)UICalculator.getRatioWidth(activity, 5);
            ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).width = (int)UICalculator.getRatioWidth(activity, 30);
            ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).height = (int)UICalculator.getRatioWidth(activity, 30);
            
            back.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
					eventListener.switchLeftMenu();
    			}
            });
            
            title = (TextView) actionbar.findViewById(R.id.text);
            title.setText(messageProperties.getProperty("MARKET_INFO_TITLE", ""));
        }
        else{
        	actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            DratetoActionBarButton abBackBtn = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
            abBackBtn.setText(messageProperties.getProperty("BACK", ""));
            abBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
    			public void onClick(View v) {
                    getFragmentManager().popBackStack();
    			}
            });
            DratetoTextView tvTitle = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
            tvTitle.setTextSize(UICalculator.getRatioWidth(activity, 20));
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setText(messageProperties.getProperty("MARKET_INFO_TITLE", ""));
        }
    	getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    	getActionBar().setCustomView(actionbar);
        
    	layout_2 = inflater.inflate(R.layout.fragment_menu_common, container,
				false);
    	
    	tabLayout = (LinearLayout) layout_2.findViewById(R.id.tabLayout);
        {
            // Each tab gets an equal share of the screen width, and the text is fitted to a
            // quarter of the width at a size of 24 ratio units.
            tabWidth = sccreenWidth / tabIDs.length;
            for (int i = 0; i < tabIDs.length; i++) {
                Button button = new Button(activity);
                button.setBackgroundResource(R.drawable.img_seg_standard_btn_n);
                button.setTextColor(Color.WHITE);
                UICalculator.setAutoText(button, tabNames[i],(int)(UICalculator.getWidth(activity) / 4f), UICalculator.getRatioWidth(activity, 24));
                // The tab id tag is what onClick compares against tabIDs to find the index.
                button.setTag(tabIDs[i]);
                button.setOnClickListener(this);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        tabWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                
                tabLayout.addView(button, param);
            }
        }
        
        // Must follow the tab loop, because changeTab needs the buttons to be children of
        // tabLayout.
        initContent();
        
        return layout_2;
    }
    
    public void onDetach() {
        super.onDetach();
        
        // Saves the current tab again so the selection survives until the next onCreateView.
        my.putString(this.getClass().getName() + "tabID", tabID);
    }
}
