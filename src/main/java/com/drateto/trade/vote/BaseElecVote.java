package com.drateto.trade.vote;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.vote.connection.ConnectionManager;
import com.drateto.securities.vote.connection.ConnectionRSListener;
import com.drateto.securities.vote.requestdata.TDCC001;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.BrowseIssueData;
import com.drateto.securities.vote.util.HttpUtility;
import com.drateto.securities.vote.util.MakeReauestData;
import com.drateto.securities.vote.util.VoteItemUtility;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.IFunction;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

/**
 * Base of the e-vote (TDCC) screens: the logged-in user, the requests to the e-vote service
 * (ConnectionManager posts them to HttpUtility's service address, the answers come back as
 * ConnectionRSListener), the user's certificate signature for the login, the screen's title bar
 * (the host's action bar) and its messages.
 */
public class BaseElecVote extends BaseFragment implements ConnectionRSListener {

    protected View rootView, mainView;
    protected ActionBar titleBar;
    private boolean titleBarShown = false;
    protected DratetoDialog dialog, reLoginDialog;
    protected ProgressDialog progressDialog;
    protected ACCInfo accInfo;
    protected UserInfo userInfo, mobileStatus;
    protected UserGroup userGroup;
    protected TPParameters tpParameters;
    protected IFunction iFunction;
    protected MakeReauestData makeRequestData, requestBuilder;
    protected String requestVersion = "", version = "";
    protected VoteManager voteManager;
    protected VoteItemUtility voteItemUtility;
    protected boolean voteDebug = false;
    protected boolean hasArguments = true;
    protected boolean isAccountInputDisabled = false;
    protected String contactDataStatus = "";
    protected boolean idDuplicate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        HttpUtility.getInstance().setupUrl(activity, TPLibAdapter.getInstance(activity));
        accInfo = ACCInfo.getInstance();
        tpParameters = TPParameters.getInstance();
        userGroup = UserGroup.getInstance();
        userInfo = userGroup.getMapUserInfo();
        mobileStatus = userInfo;
        makeRequestData = MakeReauestData.getInstance();
        requestBuilder = makeRequestData;
        voteItemUtility = VoteItemUtility.getInstance();
        voteManager = new VoteManager();
        version = activity.getResources().getString(R.string.elec_vote_ver);
        requestVersion = accInfo.isVoteWeb ? activity.getResources().getString(R.string.elec_vote_rwd_ver) : version;
        voteDebug = activity.getResources().getString(R.string.elec_vote_debug).equals("Y");
        if (activity instanceof IFunction) {
            iFunction = (IFunction) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mainView != null) {
            rootView = mainView;
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopProgressDialog();
        // the host's title bar, hidden by a vote page, comes back for the next screen
        if (titleBarShown) {
            titleBar.show();
        }
    }

    /** posts the request (txId TDCC + code) to the e-vote service; the answer comes to onRS* */
    protected void sendRequest(String code, String requestData) {
        ConnectionManager connectionManager = new ConnectionManager();
        connectionManager.setUrl(HttpUtility.getInstance().getUrl() + "TDCC" + code);
        connectionManager.setConnListener(this);
        if (connectionManager.getUrl().startsWith("https")) {
            connectionManager.sendRQSsl(activity, requestData);
        } else {
            connectionManager.sendRQ(activity, requestData);
        }
    }

    /** the request of the telegram txId with its data, in the service's envelope */
    protected String packRequestData(String txId, String data) {
        makeRequestData.setRequestVersion(requestVersion);
        return makeRequestData.getAllRequestData(txId, data);
    }

    /** the login (TDCC001) with the user's certificate signature */
    protected void doLoginRequest() {
        String p7Data = getSignData();
        if (p7Data.equals("")) {
            showMessage(ACCInfo.getMessage("ELECVOTE_CA_NO_DATA_TEXT"));
            exitToLogin();
            return;
        }
        TDCC001 request = new TDCC001();
        request.setCA_TYPE("N");
        request.setSIGNATURE(p7Data);
        request.setID_NO(userInfo.getID());
        String requestData = packRequestData("TDCC001", makeRequestData.getTDCC001RequestData(request));
        showProgressDialog("登入系統中...");
        sendRequest("001", requestData);
    }

    /** the user's ID and the server time signed with the user's certificate; "" when it cannot sign */
    protected String getSignData() {
        String signData = CertificateUtility.signInVoteP7(activity, accInfo.getTPProdID(), userInfo.getID(),
                userInfo.getID() + NetworkManager.getInstance().getServerDateTime());
        return signData == null ? "" : signData;
    }

    protected void showMessage(String message) {
        DialogUtility.showSimpleAlertDialog(activity, message);
    }

    protected void showMessage(int type, String message, int gravity) {
        showMessage(message);
    }

    protected void showOverlapNotice(int type, String message, int lines) {
        showMessage(message);
    }

    protected void showProgressDialog(String text) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(activity, "", text);
        }
    }

    protected void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /** the host's title bar; the state it had comes back when the screen's view goes */
    protected void setupTitleBar(boolean showBack, boolean showMenu) {
        titleBar = getActionBarSafe();
        titleBarShown = titleBar != null && titleBar.isShowing();
    }

    protected void setTitleText(String text) {
        if (titleBar != null) {
            titleBar.setTitle(text);
        }
    }

    protected void setTitle(String text) {
        setupTitleBar(true, false);
        setTitleText(text);
    }

    protected void setupMenu(boolean show, View.OnClickListener listener) {
        if (iFunction != null) {
            iFunction.setBottomMenuEnable(show);
        }
    }

    protected ActionBar getTitleBar() {
        return titleBar;
    }

    protected void setupBackButton() {
    }

    protected void onBack() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    /** leaves the e-vote pages: their login has to be done again */
    protected void exitToLogin() {
        HttpUtility.getInstance().setSession("");
        makeRequestData.setSessionID("");
        onBack();
    }

    /** opens the document in the document page (with the session's cookie) */
    protected void openPdfFile(String url, String title, boolean isPdf, String cookie) {
        BrowseIssueData.setUrl(url);
        BrowseIssueData.setTitle(title);
        BrowseIssueData.setIsTWSEOrPdf(isPdf);
        BrowseIssueData.setCookie(cookie);
        BrowseIssueData.setDebug(voteDebug);
        activity.startActivity(new Intent(activity, BrowseIssueData.class));
    }

    /** yyyyMMdd as the ROC year date yyy/MM/dd */
    protected String transYears(String date) {
        if (date == null || date.length() != 8) {
            return date;
        }
        return (Integer.parseInt(date.substring(0, 4)) - 1911) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8);
    }

    @Override
    public void onRSFinish(BaseRSTel tel) {
        stopProgressDialog();
    }

    @Override
    public void onRSFail(String message) {
        stopProgressDialog();
        showMessage(message);
    }

    @Override
    public void onRSLogout(String message) {
        stopProgressDialog();
        showMessage(message);
        exitToLogin();
    }
}
