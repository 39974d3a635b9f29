/*
 * Shows the video platform screen: it enables the bottom menu, loads the property sets and
 * installs a custom action bar whose centre text is the VIDEO_PLATFORM message and whose left
 * button pops the fragment back stack. The right button is hidden, and the fragment's body is the
 * inflated fragment_video_platform layout.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.variable.utility.CommonUtility;

public class VideoPlatform extends BaseFragment{

	private View title, layout;

	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
	{
		function.setBottomMenuEnable(true);
		configProperties = CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);
		
		title = inflater.inflate(R.layout.actionbar_normal , container , false);
		title.setBackgroundResource(R.drawable.btn_page_center);
		((TextView)title.findViewWithTag("Text")).setText(messageProperties.getProperty("VIDEO_PLATFORM",""));
		title.findViewWithTag("BtnLeft").setBackgroundResource(R.drawable.btn_back);
        title.findViewWithTag("BtnLeft").getLayoutParams().width = activity.getResources().getDimensionPixelSize(R.dimen.actionbar_button_width);
        
		title.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				// Returns to the previous fragment on the back stack.
				getFragmentManager().popBackStack();
			}
		});
		title.findViewWithTag("BtnRight").setVisibility(View.GONE);		
		// 0x10 is ActionBar.DISPLAY_SHOW_CUSTOM; as the only flag it leaves the custom view as the
		// bar's sole content.
		getActionBar().setDisplayOptions(0x10);
		getActionBar().setCustomView(title);

		layout = inflater.inflate(R.layout.fragment_video_platform , container , false);
		
		return layout;
	}
}
