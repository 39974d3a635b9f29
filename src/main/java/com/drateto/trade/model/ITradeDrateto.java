package com.drateto.trade.model;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.model.IUpLoadPicture;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.IChangePwd;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.trade.account.AccountEditor;
import com.drateto.trade.account.AccountManager;
import com.drateto.trade.account.ActiveBackNew;
import com.drateto.variable.object.STKItem;

import java.util.List;

/**
 * What the host activity (MyDrateto) offers the trade screens: plugins, custom login and
 * dialogs, the active-message back bar, and hooks that customise order views and menus.
 */
public interface ITradeDrateto {

    boolean checkPlugable(String pluginName);

    Bundle getPluginConfig(String fragmentName);

    boolean isCustomLogin();

    void doCheckCASuccessAction();

    boolean AddMultiAccountSuccess(AccountEditor accountEditor);

    boolean LoginMultiAccountSuccess(AccountManager accountManager, int selectFgQryItem);

    void CheckWatchAccountDoesNotMatchWithPhone(String account);

    boolean customizeTransactionView(View view, String[] columns, STKItem item, Object extraData, int position);

    void setUploadPicture(IUpLoadPicture upLoadPicture);

    List<String> getOrderDialogMenu();

    Dialog getCustomViewDialog();

    void uploadCustomStocks(String customName, String customData);

    int getMaxGroupNameLength(Activity act);

    ICAOrder.OnCaOrderStatus getCaOrderStatus();

    ICAOrder.OnCAOrderCallback getCaOrderCallback();

    TPLoginAction getTpLoginAction();

    Drawable getBackgroundDrawable(String backgroundName);

    IChangePwd createChangePwdDialog(ITPLoginHelper itpLoginHelper, TPLoginInfo tpLoginInfo, UserInfo userInfo, IFingerTouchHelper fingerTouchHelper);

    ActiveBackNew getActiveBack(Activity activity);

    boolean doIntentPage();

    boolean customOverrideUrlLoad(String url);

    boolean doSecuritiesAction(String action, String actionValue, Object extraData);

    boolean customizedNotSupportPrompt(String moduleID, String moduleName, ForwardId forwardId);

    boolean customizedNotSupportPrompt(String moduleID, String moduleName);

    TPLoginDialog getTPLoginDialog(ITPLoginHelper itlHelper, ITPView view, ITPNotification notify, TPLoginInfo tpLogininfo, IFingerTouchHelper fingerTouchHelper);

    void setActionbarBack(Object actionbarObj);

    void setTpView(ITPView view);
}
