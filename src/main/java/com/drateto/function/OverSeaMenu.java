/*
 * Shows overseas futures catalog menus in a two-tab pager, where tab 0 lists names from the ELIST
 * file and tab 1 from the PLIST file. Selecting a tab runs query, which either asks the server for
 * the file (sending the cached version) or reuses data already parsed into the shared
 * EOCatalogHelper singleton. The parsed names then go through handler to the matching ListView's
 * ItemAdapter. Tapping a row sets the helper's current file, may check quote permission, and
 * pushes "OverSeaSubMenu" with that entry's names, id codes and market types. Static flags on
 * EOCatalogHelper mark a file as loaded, and later queries for it skip the request.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EOCatalogEntry;
import com.drateto.variable.object.EOCatalogHelper;
import com.drateto.variable.object.IEOCatalogEntry;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Map;

public class OverSeaMenu extends BaseFragment
{
    /**
     * Appended to the file name both for the remote request and for the local copy, so "ELIST" is
     * stored as "ELIST.txt".
     */
    private static final String FILE_EXT =  ".txt";

    /**
     * Prefix of the remote partial name, with the product id appended after it.
     */
    private static final String GETFILE_PATH = "PCOMS\\";

    /**
     * The three constants below are compared against the "STATUS" byte that
     * ParserTelegram.parseFile returns for a file request.
     */
    private static final int FILE_NOT_FOUND = 2;

    private static final int NEW_FILE = 1;

    private static final int NO_CHANGE = 0;

    private View frame;

    private ViewPager viewPager;

    private PagerAdapter pagerAdapter;

    private ArrayList<View> views;

    private ArrayList<String> titles;

    private View actionbar, back, title, btnRight;

    /**
     * Tab index, where 0 means ELIST and 1 means PLIST; item clicks, isCodeAccessible and
     * openSubMenu read it.
     */
    protected int currentTab;

    public OverSeaMenu()
    {
    }

    /**
     * Built when the fragment is constructed, so messages sent from the network callback are
     * handled on that thread's looper. A "File" of "ELIST" fills list 0 and any other value fills
     * list 1.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message input)
        {
            Bundle data = input.getData();

            String file = data.getString("File");

            if (file.equals("ELIST"))
            {
                // The size checks matter because onDestroyView empties views, so a reply arriving
                // after that is dropped instead of indexing an empty list.
                if (!views.isEmpty())
                {
                    ListView view = (ListView) views.get(0);
                    ItemAdapter adapter = (ItemAdapter) view.getAdapter();
                    adapter.setItem(data.getStringArray("MenuName"));
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                if (views.size() > 1)
                {
                    ListView view = (ListView) views.get(1);
                    ItemAdapter adapter = (ItemAdapter) view.getAdapter();
                    adapter.setItem(data.getStringArray("MenuName"));
                    adapter.notifyDataSetChanged();
                }
            }

            return true;
        }
    });

    /**
     * Loads the named catalog file into EOCatalogHelper and posts its name list to handler. It
     * only goes to the network while that file's static downloaded flag is false.
     */
    private void query(final String fileName)
    {
        boolean isNeedGetEList, isNeedGetPList;

        isNeedGetEList = fileName.equals("ELIST") && !EOCatalogHelper.hasDownloadEList;
        isNeedGetPList = fileName.equals("PLIST") && !EOCatalogHelper.hasDawnloadPList;

        if (isNeedGetEList || isNeedGetPList)
        {
            host.showProgressDialog();

            // For example, a prodID of "A1" gives the partial name PCOMS\A1.
            String partialName = GETFILE_PATH + CommonInfo.prodID;
            // The cached version lets the server answer NO_CHANGE instead of resending the whole
            // file.
            String fileVersion = EOCatalogHelper.getInstance().getFileVersion(fileName);
            String request = FunctionTelegram.getInstance().getFile(fileName, fileVersion, partialName, FILE_EXT);

            int errorCode = PublishTelegram.getInstance().send("E", request, new ICallback()
            {

                @Override
                @SuppressWarnings("ConstantConditions")
                public void callback(TelegramData telegramData)
                {
                    // A nonzero value in either code counts as failure, and the server's message
                    // is shown.
                    if (telegramData.peterCode != 0 || telegramData.gatewayCode != 0)
                    {
                        ToastUtility.showMessage(activity, telegramData.message);
                        host.dismissProgressDialog();
                    }
                    else
                    {
                        // Parses a copy of the received bytes into a Bundle with STATUS, DATA and
                        // VERSION entries.
                        Bundle resultBundle = ParserTelegram.parseFile(CommonUtility.copyByteArray(telegramData.content));

                        String targetName = fileName + FILE_EXT;
                        EOCatalogHelper helper = EOCatalogHelper.getInstance();

                        byte statusCode = resultBundle.getByte("STATUS");

                        byte[] fileData = null;
                        boolean isReadFileError = false;

                        try
                        {
                            // For NO_CHANGE or FILE_NOT_FOUND the stored copy is used.
                            // isReadFileError marks that fileData came from storage, so it is not
                            // saved again and the version stays as it was.
                            if (statusCode == NO_CHANGE || statusCode == FILE_NOT_FOUND)
                            {
                                isReadFileError = true;

                                fileData = CommonUtility.loadFile(activity, targetName);
                            }
                            else if (statusCode == NEW_FILE)
                            {
                                // A NEW_FILE reply carries the content in DATA; if DATA is absent,
                                // the stored copy is used as with NO_CHANGE.
                                fileData = resultBundle.getByteArray("DATA");

                                if (fileData == null)
                                {
                                    isReadFileError = true;

                                    fileData = CommonUtility.loadFile(activity, targetName);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();

                            // the received data could not be read, fall back to the stored copy
                            if (!isReadFileError)
                            {
                                fileData = CommonUtility.loadFile(activity, targetName);
                            }
                        }

                        // Any status other than 0, 1 or 2 leaves fileData null and ends up here,
                        // with one last load attempt from storage.
                        try
                        {
                            if (fileData == null)
                            {
                                fileData = CommonUtility.loadFile(activity, targetName);

                                // No data from the server or from storage means the tab cannot be
                                // filled, so the method returns early; the finally block still
                                // dismisses the dialog.
                                if (fileData == null)
                                {
                                    ToastUtility.showMessage(activity, messageProperties.getProperty("NO_MATCH_PRODUCT"));

                                    host.dismissProgressDialog();

                                    return;
                                }
                            }

                            // Fills the helper with the catalog for fileName, and the name list
                            // built below is read from this data.
                            helper.parseResponse(CommonUtility.readString(fileData), fileName);

                            // Only fresh server data is written to storage, and its VERSION is
                            // recorded so the next request sends the new version.
                            if (statusCode == NEW_FILE && !isReadFileError)
                            {
                                CommonUtility.saveFile(activity, targetName, fileData);

                                byte[] newVersion = resultBundle.getByteArray("VERSION");
                                String versionStr = CommonUtility.readString(newVersion);
                                helper.setFileVersion(fileName, versionStr);
                            }

                            // Marking the file as downloaded makes later tab switches take the
                            // no-request branch of query.
                            if (fileName.equals("ELIST"))
                            {
                                EOCatalogHelper.hasDownloadEList = true;
                            }
                            else if (fileName.equals("PLIST"))
                            {
                                EOCatalogHelper.hasDawnloadPList = true;
                            }

                            helper.setCurrentEOFile(fileName);

                            Message msg = new Message();

                            Bundle data = new Bundle();
                            data.putString("File", fileName);
                            // The list is filtered by the same permission flags that openSubMenu
                            // uses, so row positions line up with entries there.
                            data.putStringArray("MenuName", helper.getCatalogNameList(CommonInfo.enableOsfQuotationPermission, CommonInfo.osfQuotationCheckIncludeSubAccount, hasRestrictedExchangeAccess()));

                            msg.setData(data);

                            handler.sendMessage(msg);
                        }
                        catch (Exception e)
                        {
                            ToastUtility.showMessage(activity, messageProperties.getProperty("NO_MATCH_PRODUCT"));

                            host.dismissProgressDialog();
                        }
                        finally
                        {
                            host.dismissProgressDialog();
                        }
                    }
                }

                @Override
                public void callbackTimeout()
                {
                    ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                    host.dismissProgressDialog();
                }
            });

            // A negative result means the send failed at once, so the dialog opened above is
            // closed here.
            if (errorCode < 0)
            {
                ToastUtility.showMessage(activity, getErrorMessage(errorCode));

                host.dismissProgressDialog();
            }
        }
        else
        {
            EOCatalogHelper helper = EOCatalogHelper.getInstance();

            helper.setCurrentEOFile(fileName);

            Message msg = new Message();

            Bundle data = new Bundle();

            data.putString("File", fileName);
            data.putStringArray("MenuName", helper.getCatalogNameList(CommonInfo.enableOsfQuotationPermission, CommonInfo.osfQuotationCheckIncludeSubAccount, hasRestrictedExchangeAccess()));

            msg.setData(data);

            handler.sendMessage(msg);
        }
    }

    /**
     * Positions other than 0 and 1 update currentTab but start no query.
     */
    private void switchTab(int position) {
        currentTab = position;
        switch (position) {
            case 0:
                query("ELIST");
                break;

            case 1:
                query("PLIST");
                break;
        }
    }

    /**
     * Returns false here, so the click goes on to the access check; returning true stops the click
     * before any sub menu opens.
     */
    protected boolean interceptItemClick(EOCatalogHelper helper, int position, boolean isElist) {
        return false;
    }

    /**
     * The PLIST tab and a disabled permission setting both allow any code. Otherwise the account
     * must hold quote permission for the code, with sub accounts counted when
     * osfQuotationCheckIncludeSubAccount is set.
     */
    protected boolean isCodeAccessible(String code) {
        return currentTab == 1 || !CommonInfo.enableOsfQuotationPermission || TradeImpl.account.hasOsfQuotePermission(code, CommonInfo.osfQuotationCheckIncludeSubAccount);
    }

    /**
     * Uses the same filtered entry list as the displayed names, so position picks the tapped row.
     * On the PLIST tab without restricted access, the entry is narrowed to items the account may
     * quote before its arrays are passed on.
     */
    protected void openSubMenu(EOCatalogHelper helper, int position) {
        IEOCatalogEntry mEntry = helper.getEOCatalogEntryList(CommonInfo.enableOsfQuotationPermission, CommonInfo.osfQuotationCheckIncludeSubAccount, hasRestrictedExchangeAccess()).get(position);
        if (currentTab == 1 && !hasRestrictedExchangeAccess()) {
            mEntry = filterEntryByPermission(helper, mEntry);
        }

        String[] nameList = mEntry.getNameList();
        String[] idList = mEntry.getCatalogEntryIdCodeList();
        String[] marketList = mEntry.getCatalogEntryMarketTypeList();

        Bundle data = new Bundle();
        data.putStringArray("Name", nameList);
        data.putStringArray("Value", idList);
        data.putStringArray("Market", marketList);
        data.putBoolean("isPList", currentTab == 1);
        String[] titles = helper.getCatalogNameList(CommonInfo.enableOsfQuotationPermission, CommonInfo.osfQuotationCheckIncludeSubAccount, hasRestrictedExchangeAccess());
        // The title is added only when the name list has a row at position; otherwise the bundle
        // goes without "TitleName".
        if (titles != null && titles.length > position) {
            String name = titles[position];
            data.putString("TitleName", name);
        }

        pushFragment("OverSeaSubMenu", data);
    }

    /**
     * True when the permission setting is off, or when it is on and the account setting asks to
     * show restricted exchanges.
     */
    protected boolean hasRestrictedExchangeAccess() {
        return !CommonInfo.enableOsfQuotationPermission
                || TradeImpl.other.osfQCShowRestrictedExchange();
    }

    /**
     * Builds a new entry with the same code and description and copies over only the items whose
     * exchange, found from the item's idCode, passes the quote permission check. The entry passed
     * in is not changed here.
     */
    protected IEOCatalogEntry filterEntryByPermission(EOCatalogHelper helper, IEOCatalogEntry mEntry) {
        IEOCatalogEntry filtered = new EOCatalogEntry(mEntry.getCode(), mEntry.getDescription());
        for (Map.Entry<String, EOCatalogEntry.EntryItem> entry : mEntry.getEntryMap().entrySet()) {
            EOCatalogEntry.EntryItem item = entry.getValue();
            String exchange = helper.findExchangeCode(item.idCode);
            if (TradeImpl.account.hasOsfQuotePermission(exchange, CommonInfo.osfQuotationCheckIncludeSubAccount)) {
                filtered.addEntry(item);
            }
        }
        return filtered;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // ViewPager does not call onPageSelected for the page shown first, so tab 0 is loaded here
        // directly.
        EOCatalogHelper.getInstance().setCurrentEOFile("ELIST");

        switchTab(0);
    }

    /**
     * Builds the action bar and the pager. The two lists are created before titles and adapter,
     * because handler and the pager adapter both index into views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        host.setBottomMenuEnable(true);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // In multi-window mode the left button opens the side menu, and otherwise it pops the back
        // stack.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
        {
            actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);

            back = actionbar.findViewById(R.id.left);

            back.setBackgroundResource(R.drawable.btn_menu);

            title = actionbar.findViewById(R.id.text);

            back.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    host.switchLeftMenu();
                }
            });

            ((TextView) title).setTextColor(Color.WHITE);

            ((TextView) title).setText(messageProperties.getProperty("OVERSEAS_FUTURES", ""));
        }
        else
        {
            actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);

            back = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);

            ((DratetoActionBarButton) back).setText(messageProperties.getProperty("BACK", ""));

            title = actionbar.findViewById(R.id.actionbar_title);

            back.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getFragmentManager().popBackStack();
                }
            });

            ((DratetoTextView) title).setText(messageProperties.getProperty("OVERSEAS_FUTURES", ""));

            ((DratetoTextView) title).setTextSize(UICalculator.getRatioWidth(activity, 20));

            ((DratetoTextView) title).setGravity(Gravity.CENTER);
        }

        // Shows only the custom view, so the platform's own title and home areas are hidden.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionbar);

        frame = inflater.inflate(R.layout.fragment_over_sea_frame, container, false);

        viewPager = (ViewPager) frame.findViewById(R.id.viewpager);

        views = new ArrayList<>();

        // One list per tab; index 0 is ELIST and index 1 is PLIST, matching what handler expects.
        for (int i = 0; i < 2; ++i)
        {
            ListView view = new ListView(activity);
            view.setCacheColorHint(Color.TRANSPARENT);
            view.setAdapter(new ItemAdapter());
            view.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    EOCatalogHelper helper = EOCatalogHelper.getInstance();
                    // The file is chosen from currentTab rather than from which list raised the
                    // click.
                    if (currentTab == 0) {
                        helper.setCurrentEOFile("ELIST");
                    } else {
                        helper.setCurrentEOFile("PLIST");
                    }

                    boolean hasRestrictedAccess = hasRestrictedExchangeAccess();
                    // Per-code checks run only when permissions are on and restricted exchanges
                    // are shown, because the filtered list may then still contain entries the
                    // account cannot quote.
                    if (CommonInfo.enableOsfQuotationPermission && hasRestrictedAccess) {
                        String code = helper.getCatalogEntryByIndex(position).getCode();
                        if (interceptItemClick(helper, position, currentTab == 0)) {
                            return;
                        }
                        if (!isCodeAccessible(code)) {
                            return;
                        }
                    }

                    openSubMenu(helper, position);
                }
            });

            views.add(view);
        }

        titles = new ArrayList<>();

        // A comma-separated property, so "A,B" gives two tab titles; the pager's page count
        // follows this count.
        String value = messageProperties.getProperty("OVER_SEA_TAB_BAR_TITLE");

        String[] values = value.split(",");

        for (int i = 0; i < values.length; i++)
        {
            titles.add(values[i]);
        }

        pagerAdapter = new ViewPagerAdapter(views, titles);

        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) frame.findViewById(R.id.tabs);

        pagerSlidingTabStrip.setViewPager(viewPager);

        pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Each page change reloads or refreshes that tab through query.
                switchTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        return frame;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Clearing the list makes handler skip any later results, because its size checks fail.
        if (views != null)
        {
            views.clear();
        }
    }

    /**
     * The pages are the same View objects that are returned as keys, so identity comparison is
     * enough for isViewFromObject.
     */
    private class ViewPagerAdapter extends PagerAdapter
    {
        private ArrayList<String> pageTitles;

        private ArrayList<View> pages;

        public ViewPagerAdapter(ArrayList<View> pages, ArrayList<String> pageTitles)
        {
            this.pages = pages;
            this.pageTitles = pageTitles;
        }

        @Override
        public int getCount()
        {
            // Returns 0 only when pages is null; otherwise the count comes from the titles, not
            // from pages.
            if (pages == null)
            {
                return 0;
            }

            return pageTitles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The page is added to the container and also returned as its own key; destroyItem
            // removes the same view by position.
            container.addView(pages.get(position), 0);

            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return pageTitles.get(position);
        }
    }


    /**
     * Holds the catalog names for one tab; a null array shows an empty list until setItem is
     * called.
     */
    private class ItemAdapter extends BaseAdapter
    {

        private String[] menuNames;

        @Override
        public int getCount()
        {
            return menuNames == null ? 0 : menuNames.length;
        }

        @Override
        public Object getItem(int position)
        {
            return menuNames[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup container)
        {
            // Reuses the recycled row when given one and inflates a new row only otherwise.
            if (view == null)
            {
                view = activity.getLayoutInflater().inflate(R.layout.item_menu_common, container, false);
            }

            DratetoTextView item = (DratetoTextView) view.findViewById(R.id.item);
            // Row height and text size scale with screen width through UICalculator, with a base
            // height of 36.
            item.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
            item.setTextColor(Color.BLACK);
            item.setBackgroundColor(Color.LTGRAY);
            item.setText(menuNames[position]);
            item.invalidate();

            return view;
        }

        /**
         * Only replaces the array, so callers must call notifyDataSetChanged afterwards, as
         * handler does.
         */
        public void setItem(String[] menuNames)
        {
            this.menuNames = menuNames;
        }
    }
}
