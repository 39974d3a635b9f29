package com.drateto.securities.object;

/**
 * Feature switches of the trade side, one shared instance. DratetoApplication sets them at start;
 * screens read them.
 */
public class Properties {

    public static Properties instance = new Properties();

    public static Properties getInstance() {
        return instance;
    }

    /** 個股選擇權週合約 */
    public boolean supportStkOptionWeeklyContract = false;
    public boolean enableStkOptWeeklyContractOrder = false;
    /** market of the speed order screen (1-based), 0 = none chosen */
    public int speedOrderMarket = 0;
    /** ms between the speed order's report queries (WTMSGTimer counts in ms) */
    public int speedOrderQueryInterval = 5000;
    public boolean enableSpeedOrder = true;
    public boolean speedOrderShowAllDealVolume = false;
    public boolean enableFOAfterTimeTrading = true;
    public boolean enableOptionsContractExpiresOnFri = false;
    public boolean osfQCEnableListExchange = false;
    public String webUrlMode = "";
    public String WVURL = "";
    public boolean enableFOTradeStopMoveRange = false;
    public boolean preventOverlayAttacks = false;
    public boolean hasShowStockDogDeclaration = false;
    public boolean osfEnableClosePosition = false;
    public boolean osfEnableForwardOrder = false;
    public String OutLinkOrderChannel = "";
    public boolean checkPassWordStateAfterCertificate = false;
    public boolean connectTPFirst = false;
    public boolean enableAvgPriceLine = false;
    public boolean isStockOrderForwardQueryResult = false;
    public boolean loadBrokerAspWithLocalFile = false;
    public boolean openNewEVoteWeb = false;
    /** warn before a warrant order */
    public boolean showWarrantOrderAlert = false;
}
