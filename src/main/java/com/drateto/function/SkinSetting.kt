/*
 * Lets the user pick a skin from swipeable preview pages with tabs, and saves the choice to
 * preferences. onCreate reads the ordered list of enabled skin codes from config. onCreateView
 * builds one preview page per code, stores each code in its page's view id, and opens on the tab
 * whose code matches the saved preference. Selecting a tab writes that page's code back to
 * preferences. The action bar's left button either pops the back stack or, when the stored
 * "fromMode" flag is set, logs the choice and sends a Menu event.
 */
package com.drateto.function

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.google.android.material.tabs.TabLayout
import com.drateto.finance.sqlite.util.SharePreferenceManager
import com.drateto.function.util.BehaviorUtility
import com.drateto.variable.`object`.CommonInfo
import com.drateto.variable.`object`.SharePreferenceKey
import com.drateto.variable.skin.`object`.SkinKey
import com.drateto.variable.utility.CommonUtility
import com.drateto.variable.utility.SkinUtility
import com.drateto.variable.utility.UICalculator
import com.drateto.widget.DratetoTabLayoutV2
import com.drateto.widget.DratetoViewPager

import org.json.JSONException
import org.json.JSONObject


class SkinSetting : BaseFragment() {
    /**
     * Parallel to tabTitles and to enable: index i holds the preview page for enable[i].
     */
    private var views: ArrayList<View>? = null
    private var tabTitles: ArrayList<String>? = null
    /**
     * Tab position within enable, not a skin code.
     */
    private var tabIndex = 0
    private var viewPager: DratetoViewPager? = null
    private var tabs: DratetoTabLayoutV2? = null
    private var fromShowMode = false
    private var pagerAdapter: ViewPagerAdapter? = null
    private lateinit var layout: View
    /**
     * Skin codes as strings, in tab order; each must parse as an Int, or toInt throws in
     * onCreateView.
     */
    private lateinit var enable: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val properties = CommonUtility.getConfigProperties(hostActivity)
        // The default gives four tabs in the order 2, 1, 3, 0.
        val enableString = properties.getProperty("SKIN_SETTING_ENABLE", "2,1,3,0")
        enable = enableString.split(",").toTypedArray()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setupActionBar(inflater, container)
        eventHandler.setBottomMenuEnable(false)
        layout = inflater.inflate(R.layout.fragment_skin_setting, container, false)
        layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05))

        viewPager = layout.findViewById<View>(R.id.viewpager) as DratetoViewPager
        tabs = layout.findViewById<View>(R.id.tabs) as DratetoTabLayoutV2

        views = ArrayList()
        tabTitles = ArrayList()
        pagerAdapter = ViewPagerAdapter(views, tabTitles!!)
        viewPager!!.adapter = pagerAdapter
        if (tabs != null) {
            tabs!!.visibility = View.VISIBLE
            tabs!!.setupWithViewPager(viewPager, true)
            // Clears any tabs created from the empty adapter before the pages are built.
            tabs!!.removeAllTabs()
        }

        val prefs = SharePreferenceManager(hostActivity)
        prefs.loadPreference()
        // Stored skin code, default 0. With the default order, a stored 3 matches enable[2], so
        // tabIndex becomes 2; if no code matches, tabIndex stays 0.
        val tabChoose = prefs.getInt(SharePreferenceKey.SKIN_SETTING, 0)

        tabIndex = 0
        val skinCount = enable.size
        for (i in 0 until skinCount) {
            // If a code appears twice in enable, the last matching position wins.
            if (enable[i].toInt() == tabChoose) {
                tabIndex = i //設定現在的tabIndex
            }
            val tabView = LayoutInflater.from(hostActivity).inflate(R.layout.item_skin_setting_page, null)
            val pageImage: ImageView = tabView.findViewById(R.id.image)!!
            pageImage.scaleType = ImageView.ScaleType.FIT_XY
            when (enable[i]) {
                "0" -> pageImage.setImageResource(R.drawable.skin_original)
                "1" -> pageImage.setImageResource(R.drawable.skin_rich)
                "2" -> pageImage.setImageResource(R.drawable.skin_clear)
                "3" -> pageImage.setImageResource(R.drawable.skin_simple)
                else -> pageImage.setImageResource(android.R.drawable.ic_dialog_info)
            }

            // The view id carries the skin code, so the tab listener can read the code back from
            // the page.
            tabView.id = enable[i].toInt()

            // Titles come from config keys built from the code, e.g. "SKIN_SETTING_2".
            if (tabTitles != null) tabTitles!!.add(properties.getProperty("SKIN_SETTING_" + enable[i]))

            if (views != null) views!!.add(tabView)
        }

        // The adapter is rebuilt so the pager and tabs see the filled lists.
        pagerAdapter = ViewPagerAdapter(views, tabTitles!!)
        viewPager?.adapter = pagerAdapter

        val tabsLayout = layout.findViewById<View>(R.id.tabsLayout) as RelativeLayout
        // Tab strip height is 56 scaled by UICalculator's width ratio.
        tabsLayout.layoutParams.height = UICalculator.getRatioWidth(hostActivity, 56).toInt()

        if (tabs != null) {
            tabs!!.visibility = View.VISIBLE
            tabs!!.setupWithViewPager(viewPager, true)
            tabs!!.setTabTextSize(UICalculator.getRatioWidth(hostActivity, 14))
            tabs!!.setImageSize(UICalculator.getRatioWidth(hostActivity, 24).toInt(), UICalculator.getRatioWidth(hostActivity, 24).toInt())
            // Marks the tab at tabIndex with the checked icon and the others with the normal one.
            tabs!!.refreshTab(tabIndex, R.drawable.ic_rect_check_normal, R.drawable.ic_rect_check_pressed)
        }

        viewPager?.currentItem = tabIndex

        // Added only after the stored page is shown, so that initial selection does not pass
        // through the listener.
        tabs?.addOnTabSelectedListener(listener)

        return layout
    }

    private val listener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            val prefs = SharePreferenceManager(hostActivity)
            prefs.loadPreference()
            tabIndex = tab.position
            if (tabs != null) {
                (tabs)?.refreshTab(tabIndex, R.drawable.ic_rect_check_normal, R.drawable.ic_rect_check_pressed)
            }
            // Saves the skin code (the page's view id), not the position. With the default order,
            // selecting tab 0 stores 2.
            prefs.putInt(SharePreferenceKey.SKIN_SETTING, views!![tabIndex].id)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }

    /**
     * Logs the show mode and the theme. "theme" is the tab position, while the preference holds
     * the skin code.
     */
    private val finishClick = View.OnClickListener { v ->
        val pageData = JSONObject()
        try {
            //本次大小 CommonInfo.showMode 本次選用的skin TabIndex
            pageData.put("showMode", CommonInfo.showMode)
            pageData.put("theme", tabIndex)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        BehaviorUtility.getInstance().addToQueueWithInfo("First_ShowModeAndTheme", pageData)

        var data = Bundle()
        data.putString("FunctionType", "EventManager")
        data.putString("FunctionEvent", "Menu")
        // Sends a Menu event through eventHandler instead of popping this fragment.
        eventHandler.doFunctionEvent(data)
    }

    private fun setupActionBar(inflater: LayoutInflater, container: ViewGroup?) {
        val prefs = SharePreferenceManager(hostActivity)
        prefs.loadPreference()
        // This flag decides what the left button does.
        fromShowMode = prefs.getBoolean("fromMode", false)

        val v = inflater.inflate(R.layout.actionbar_normal, container, false)

        val actionBar = actionBar()
        actionBar.setDisplayShowCustomEnabled(true)
        actionBar.setDisplayShowHomeEnabled(false)
        actionBar.setBackgroundDrawable(null)
        actionBar.setCustomView(v)

        val leftButton = v.findViewWithTag<View>("BtnLeft") as Button
        leftButton.text = properties.getProperty("OK", "")
        if (fromShowMode) {
            leftButton.setOnClickListener(finishClick)
        } else {
            leftButton.setOnClickListener { parentFragmentManager.popBackStack() }
        }

        val actionbar_title = v.findViewWithTag<View>("Text") as TextView
        actionbar_title.setTextColor(Color.WHITE)
        actionbar_title.text = properties.getProperty("SKIN_SETTING_TITLE")

        val rightButton = v.findViewWithTag<View>("BtnRight") as Button
        rightButton.visibility = View.GONE
    }

    /**
     * Serves the prebuilt page views by position and never creates new ones.
     */
    private class ViewPagerAdapter(
        private val view: ArrayList<View>?,
        private val title: ArrayList<String>
    ) : PagerAdapter() {
        override fun getCount(): Int {
            // Returns the title count whenever the view list exists, and 0 otherwise. Both lists
            // are filled in the same loop, so their sizes match.
            return view?.size?.let { title.size } ?: 0
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view === o
        }

        override fun getPageTitle(position: Int): CharSequence {
            return title[position]
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The same view instance is returned as the page key, which is what isViewFromObject
            // compares.
            container.addView(view!![position], 0)
            return view[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the cached view without discarding it, so it can be added again when the
            // page returns.
            container.removeView(view!![position])
        }
    }

}
