/*
 * Holds one widget's stock group: the ordered SID list, the parsed per-stock data, an optional
 * index entry, paging and trade-time state. setTotalStks records the SID list and drops the parsed
 * data when the list changes. The next parse then builds one WidgetSTKData per listed SID in list
 * order, and later parses update those entries in place. checkTradeTime checks the index and each
 * non-null stock to decide whether anything is trading; when nothing is, it stores the nearest
 * next trade time that getUpdateState and getNextTradeMinutes read. The static getStockList
 * methods load a group's stocks through GroupManager.
 */
package com.drateto.appwidget;

import android.content.Context;

import com.drateto.appwidget.sqlite.GroupManager;
import com.drateto.appwidget.sqlite.object.Group;
import com.drateto.appwidget.sqlite.object.STK;
import com.drateto.appwidget.utility.CustomStockList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetGroupData
{

    /**
     * Collects only SIDs: a null name list and an empty origin skip the name side of the
     * five-argument version.
     */
    public static void getStockList(String id, ArrayList<String> sIDList, Context context) {
        getStockList("", id, sIDList, null, context);
    }

    /**
     * Returns false only when the update time is usable, no entry is in trade time and nothing
     * throws; that case also stores the nearest next trade time. Every other path returns true,
     * and only the last one clears the stored wait. When closeMarket is given, it is cleared and
     * then filled with the SIDs of the stocks that are in trade time.
     */
    public boolean checkTradeTime(Context context, List<String> closeMarket)
    {
        try
        {
            // Nothing parsed yet, or an update stamp of five characters or fewer, counts as
            // trading.
            if(mStks == null)  return true;

            if(mUpdateTime == null || mUpdateTime.length() <= 5)
            {
                return true;
            }

            if(closeMarket != null)
            {
                closeMarket.clear();
            }

            // Without an index the market counts as closed until a stock is in trade time
            boolean isCloseMarket = true;
            // nextTime 0 means no candidate yet. The index's wait is taken first, and a stock
            // replaces it only with a smaller value.
            long nextTime = 0;
            String nextTimes = "";
            
            if(mIndex != null)
            {
                if(mIndex.checkTradeTime(context, mUpdateTime))
                {
                    isCloseMarket = false;
                }
                else
                {
                    isCloseMarket = true;
                    nextTime = mIndex.getNextTradeTime();
                    nextTimes = mIndex.getTradeTimeInfo(mUpdateTime);
                }
            }

            // One stock in trade time is enough to mark the market open. Stocks outside trade time
            // compete for the smallest next trade time: waits of 30 and 90 keep 30 together with
            // that stock's time info.
            for(WidgetSTKData data: mStks)
            {
                if(data == null)  continue;

                if(data.checkTradeTime(context, mUpdateTime))
                {
                    if(closeMarket != null)
                    {
                        closeMarket.add(data.getSID());
                    }
                    isCloseMarket = false;
                }
                else if(nextTime == 0 || data.getNextTradeTime() < nextTime)
                {
                    nextTime = data.getNextTradeTime();
                    nextTimes = data.getTradeTimeInfo(mUpdateTime);
                }
            }

            if(isCloseMarket)
            {
                mNextTradeTime = nextTime;
                mTradeTimeInfo = nextTimes;
                return false;
            }
        }
        catch(Exception ex)
        {
            // Any failure while checking counts as trading and leaves the stored wait and info
            // untouched.
            return true;
        }

        mNextTradeTime = 0;
        mTradeTimeInfo = "";

        return true;
    }

    /**
     * With the SID list dropped, the next setTotalStks reports a change whatever list it gets,
     * which resets the parsed data and paging.
     */
    public void clearStkList()
    {
        mStkList = null;
    }

    public WidgetSTKData get(int index)
    {
        return (mStks != null) ? mStks.get(index) : null;
    }

    public List<WidgetSTKData> getAllStkData() {
        return mStks;
    }

    public int getBackground()
    {
        return mBackground;
    }

    public int getCurrentPage()
    {
        return mCurrentPage;
    }

    public String getGroupName()
    {
        return mGroupName;
    }

    public WidgetSTKData getIndex()
    {
        return mIndex;
    }

    public JSONWrapper getJson(WidgetSTKData targetStkData)
    {
        JSONWrapper json = new JSONWrapper(new JSONObject());
        json.put("time", mUpdateTime);
        json.put("stk", targetStkData.getJson());
        return json;
    }

    /**
     * mNextTradeTime is divided as milliseconds: 5400000 gives 90 minutes, and integer division
     * drops partial minutes.
     */
    public long getNextTradeMinutes()
    {
        return mNextTradeTime / 1000 / 60;
    }

    public long getNextTradeTime()
    {
        return mNextTradeTime;
    }

    /**
     * @return 目前清單的 ID
     */
    public String getPosition()
    {
        return mGroupID;
    }

    /**
     * Index of the first stock on the current page; with 4 stocks per page, page 3 starts at (3 -
     * 1) * 4 = 8. A single-page list or page 1 gives 0.
     */
    public int getStart()
    {
        int start = 0;

        if(mStks != null && mTotalPage > 1 && mCurrentPage > 1)
        {
            start = (mCurrentPage - 1) * mStksInPage;
        }

        return start;
    }

    public int getTheme()
    {
        return mTheme;
    }

    /**
     * @return 清單總頁數
     */
    public int getTotalPage()
    {
        return mTotalPage;
    }

    public String getTradeTimeInfo()
    {
        return mTradeTimeInfo;
    }

    /**
     * The checks run in priority order: a timeout wins over manual refresh, which wins over a
     * pending wait for the next trade time; otherwise the state is reload.
     */
    public int getUpdateState()
    {
        if(mTimeout)
        {
            return WidgetHelper.Widget_State_Error;
        }

        if(Config.widgetManualRefresh)
        {
            return WidgetHelper.Widget_State_Stop;
        }

        if(mNextTradeTime > 0)
        {
            return WidgetHelper.Widget_State_Pause;
        }

        return WidgetHelper.Widget_State_Reload;
    }

    public String getUpdateTime()
    {
        return mUpdateTime == null ? "" : mUpdateTime;
    }

    public boolean isFirstTime()
    {
        return mFirstTime;
    }

    /**
     * Advances and wraps, so page 3 of 3 goes back to 1; with one page it returns false without
     * moving.
     */
    public boolean nextPage()
    {
        if(mTotalPage <= 1)  return false;

        if(++mCurrentPage > mTotalPage)
        {
            mCurrentPage = 1;
        }

        return true;
    }

    /**
     * With no parsed data yet, mStkList must already be set by setTotalStks, because the new list
     * is built in its order. An empty or missing stk array returns before anything changes, the
     * first-time and timeout flags included.
     */
    public void parse(JSONObject json, boolean useIndex)
    {
        mUpdateTime = JSONWrapper.getString(json, "time");

        JSONArray stks = JSONWrapper.getJSONArray(json, "stk");
        if(stks == null || stks.length() <= 0)
        {
            return;
        }

        int len;

        // Update path: JSON entries and existing entries are matched in order with two cursors, so
        // the response must list stocks in the same order as mStks. Any entry passed over without
        // a match is marked unchanged.
        if(mStks != null && mStks.size() > 0)
        {
            len = stks.length();
            int size = mStks.size();
            int i = 0;
            int j = 0;

            for(; i < len; i++)
            {
                try
                {
                    JSONWrapper stk = new JSONWrapper(stks, i);
                    String sid = stk.getString("sid");

                    // The index is checked only against the first JSON entry. When that entry is
                    // another stock, the index is marked unchanged and the entry goes on to stock
                    // matching.
                    if(useIndex && i == 0 && mIndex != null)
                    {
                        if(mIndex.getSID().equals(sid))
                        {
                            mIndex.parseStk(stk);
                            continue;
                        }
                        else
                        {
                            mIndex.setDataChanged(false);
                        }
                    }

                    // j is not reset for each JSON entry, so matching only moves forward. An SID
                    // missing from mStks runs j to the end, and every later entry then finds
                    // nothing.
                    for(; j < size; j++)
                    {
                        WidgetSTKData data = mStks.get(j);
                        if(data == null)  continue;

                        if(data.getSID().equals(sid))
                        {
                            data.parseStk(stk);
                            // Steps past the matched entry by hand because break skips the loop's
                            // own increment; without it the next JSON entry would start at the
                            // matched entry.
                            j++;
                            break;
                        }
                        else
                        {
                            data.setDataChanged(false);
                        }
                    }
                }
                catch(Exception ex)
                {
                }
            }

            // Entries left after the last match got no data in this response and are marked
            // unchanged.
            for(; j < size; j++)
            {
                WidgetSTKData data = mStks.get(j);
                if(data != null)
                {
                    data.setDataChanged(false);
                }
            }
        }
        else
        {
            // First-fill path: each JSON entry becomes a WidgetSTKData, or null when it fails to
            // parse. Positions in allData therefore still follow the JSON array, and position 0
            // can serve as the index.
            List<WidgetSTKData> allData = new ArrayList<WidgetSTKData>();
            mStks = new LinkedList<WidgetSTKData>();
            WidgetSTKData tmpData;

            for(int i = 0; i < stks.length(); i++)
            {
                tmpData = null;

                try
                {
                    JSONWrapper stk = new JSONWrapper(stks, i);
                    tmpData = new WidgetSTKData();
                    // Wraps this entry with the response's time and rc into an object of the form
                    // {"stk":...,"time":"...","rc":"..."}, which goes to parse before parseStk
                    // runs on the entry itself.
                    StringBuilder sb = new StringBuilder("{\"stk\":");
                    sb.append(stk).append(",\"time\":\"").append(json.optString("time"))
                            .append("\",\"rc\":\"").append(json.optString("rc")).append("\"}");

                    tmpData.parse(new JSONObject(sb.toString()));
                    tmpData.parseStk(stk);
                    tmpData.setTheme(mTheme, mBackground);
                }
                catch(Exception ex)
                {
                    tmpData = null;
                }

                allData.add(tmpData);

                if(useIndex && i == 0)
                {
                    mIndex = tmpData;
                }
            }

            boolean hasAdd;
            WidgetSTKData targetData;

            // Output order follows mStkList, not the response. Each listed SID takes the first
            // parsed entry whose SID matches ignoring case, and an SID absent from the response
            // gets an empty placeholder, so mStks ends with exactly one entry per listed SID.
            for(int i = 0; i < mStkList.size(); i++)
            {
                hasAdd = false;

                for(int j = 0; j < allData.size(); j++)
                {
                    if(allData.get(j) != null && mStkList.get(i).equalsIgnoreCase(allData.get(j).getSID()))
                    {
                        hasAdd = true;
                        mStks.add(allData.get(j));
                        break;
                    }
                }

                if(!hasAdd)
                {
                    targetData = new WidgetSTKData();
                    targetData.getEmptyStk(mStkList.get(i));
                    targetData.setTheme(mTheme, mBackground);

                    mStks.add(targetData);
                }
            }
        }

        // Reached only after a non-empty stk array, so a parse that gets data clears both the
        // first-time and timeout flags.
        mFirstTime = false;
        mTimeout = false;
    }

    public void parseWithIndex(JSONObject json)
    {
        parse(json, true);
    }

    public void setFirstTime(boolean isFirstTime)
    {
        mFirstTime = isFirstTime;
    }

    public void setGroupInfo(Context context, String id)
    {
        mGroupID = id;

        CustomStockList csl = new CustomStockList(context);
        mGroupName = csl.findGroupName(mGroupID);
    }

    public void setOpening()
    {
        mNextTradeTime = 0;
        mTradeTimeInfo = "";
        mFirstTime = true;
    }

    public void setStksInPage(int stksInPage)
    {
        mStksInPage = stksInPage;
    }

    public void setTheme(int textColor, int background)
    {
        mTheme = textColor;
        mBackground = background;
    }

    public void setTimeout(boolean isTimeout)
    {
        mTimeout = isTimeout;
    }

    /**
     * Compares the new list with the stored one element by element, case-sensitively. On any
     * difference it keeps the caller's list object, drops parsed data so the next parse rebuilds
     * it, returns to page 1 and clears the trade wait.
     */
    public boolean setTotalStks(List<String> stkList)
    {
        boolean isStksChanged = false;

        if(mStkList == null || mStkList.size() != stkList.size())
        {
            isStksChanged = true;
        }
        else
        {
            int len = mStkList.size();

            for(int i = 0; i < len; i++)
            {
                if(!mStkList.get(i).equals(stkList.get(i)))
                {
                    isStksChanged = true;
                    break;
                }
            }
        }

        if(isStksChanged)
        {
            mStkList = stkList;

            mStks = null;
            mCurrentPage = 1;
            if(mStksInPage > 0)
            {
                // With 10 SIDs at 4 per page this gives (10 - 1) / 4 + 1 = 3 pages; a page size of
                // 0 gives one page.
                mTotalPage = (stkList.size() - 1) / mStksInPage + 1;
            }
            else
            {
                mTotalPage = 1;
            }

            mFirstTime = true;
            mNextTradeTime = 0;
            mTradeTimeInfo = "";
        }

        return isStksChanged;
    }

    public int size()
    {
        return mStks != null ? mStks.size() : 0;
    }

    /**
     * @param origin Origin ID
     * @param id Group ID
     * @param sIDList Stock SID
     * @param sNameList Stock Name
     */
    public static void getStockList(String origin, String id, ArrayList<String> sIDList, ArrayList<String> sNameList, Context context)
    {
        String sID = "";
        String sName = "";

        try {
            // The group id is parsed as a long. A non-numeric id or any failure in the lookup ends
            // the method silently, keeping whatever was added so far.
            Group group = new Group();
            group.setId(Long.parseLong(id));

            ArrayList<STK> stks = GroupManager.getInstance(context).getStkByGroup(group);
            if (stks != null && stks.size() > 0){

                for(STK stk : stks){
                    sID = stk.getSid();
                    sName = stk.getName();

                    // SIDs already in sIDList are skipped together with their names, so the two
                    // lists stay aligned if they start aligned. A non-empty origin prefixes each
                    // name with two spaces.
                    if (!sIDList.contains(sID)) {
                        sIDList.add(sID);

                        if (sNameList != null) {
                            if (!origin.equals("")) {
                                sNameList.add(origin + "  " + sName);
                            } else {
                                sNameList.add(sName);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) { }
    }

    private int mBackground;
    /**
     * Entry taken from position 0 of the first response when parse runs with useIndex; later
     * updates match it before the stocks.
     */
    private WidgetSTKData mIndex;
    private int mTheme;

    private boolean mFirstTime = true;
    /**
     * Raw time string of the latest response; checkTradeTime needs more than five characters of
     * it.
     */
    private String mUpdateTime;
    private boolean mTimeout = false;
    /**
     * Wait until the next trade time, read as milliseconds by getNextTradeMinutes; any value above
     * 0 gives the pause state.
     */
    private long mNextTradeTime = 0;
    private String mTradeTimeInfo = "";

    /**
     * SIDs whose order fixes the order of mStks.
     */
    private List<String> mStkList;
    /**
     * Null until the first parse after setTotalStks.
     */
    private List<WidgetSTKData> mStks;
    /**
     * 0 means no paging, so the whole list is one page.
     */
    private int mStksInPage = 0;
    private int mCurrentPage = 1;
    private int mTotalPage = 1;
    private String mGroupID = "";
    private String mGroupName = "";
}
