/*
 * Handles a tap on a fund name in the list held by the manager, showing a popup menu whose choices
 * depend on the manager's current page. On page 0 the first two options move to another page for
 * the tapped position, and the third asks for confirmation before deleting that entry. On other
 * pages the options delete either the tapped entry or all entries, each after a confirmation
 * dialog. The manager's list and page are read at several points, at tap time and again at click
 * time.
 */
package com.drateto.function.fondation;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.drateto.variable.utility.UICalculator;

import java.util.HashMap;

class NameTextViewClickListener implements FondationRealizedProfitCalculatorManager.FondationNameTextViewOnClickListener{

    /**
     * Supplies the live mNowShowList and mNowPage fields as well as the navigation, popup and
     * delete methods.
     */
    final FondationRealizedProfitCalculatorManager manager;

    NameTextViewClickListener(FondationRealizedProfitCalculatorManager manager) {
        this.manager = manager;
    }

    /**
     * 點選文字
     * @param position
     */
    @Override
    public void onClickTextView(final int position) {
        // The row is captured when the name is tapped; the page-0 delete later takes its idx from
        // this map, not from the list at click time.
        final HashMap<String, String> map = manager.mNowShowList.get(position);
        String fundName = map.get("fundName");
        // Page 0 offers three options; every other page offers the two delete options.
        if(manager.mNowPage == 0){//庫存頁
            manager.createPopupWindow("商品:" + fundName, new String[]{"庫存平倉", "調整內容","刪除庫存"}, new FondationRealizedProfitCalculatorManager.PopupWindowClickListener() {
                @Override
                public void onClick(int which) {

                    // which is the index into the option array above; options 0 and 1 pass the
                    // tapped position to nextPage with different page constants.
                    if (which == 0) {
                        manager.nextPage(manager.CALCULATOR_CLOSE_POSITON_FONDATION, position);
                    } else if (which == 1) {
                        manager.nextPage(manager.CALCULATOR_EDIT_FONDATION, position);
                    } else if (which == 2) {
                        // mNowPage is read again when the option is picked, so the dialog appears
                        // only if the page is still 0.
                        if(manager.mNowPage == 0){
                            final FondationUtil.FondationDialog dialog = new FondationUtil.FondationDialog(manager.getActivity());
                            // Touching outside does not close the dialog; only its two buttons do.
                            dialog.setCanceledOnTouchOutside(false);
                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.gravity = Gravity.TOP;
                            // The dialog sits at the top, pushed down by 27% of the screen height,
                            // e.g. 540 pixels on a 2000-pixel-high screen.
                            lp.y = (int) (UICalculator.getHeight(manager.getActivity()) * 0.27);
                            dialog.setMessage("您確定要刪除此筆基金?");
                            // Only the left (confirm) button gets the color; the right button just
                            // dismisses.
                            dialog.setButtonColor(1, Color.parseColor("#1C94C4"));
                            dialog.onClickLeftButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Deletes by the captured row's idx for the page current at
                                    // click time, then closes the dialog.
                                    manager.deleteUnrealizedProfitList(map.get("idx"), manager.mNowPage);
                                    dialog.dismiss();
                                }
                            });
                            dialog.onClickRightButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            });
        }else{//已實現
            manager.createPopupWindow("商品:" + manager.mNowShowList.get(position).get("fundName"), new String[]{"刪除商品", "全部刪除"}, new FondationRealizedProfitCalculatorManager.PopupWindowClickListener() {
                @Override
                public void onClick(final int which) {
                    // Option 0 gets the single-delete message, and any other index gets the
                    // delete-all message.
                    String msg = "";
                    if (which == 0) {
                        msg = "您確定要刪除此筆基金?";
                    } else {
                        msg = "您確定要刪除全部基金?";
                    }

                    final FondationUtil.FondationDialog dialog = new FondationUtil.FondationDialog(manager.getActivity());
                    dialog.setCanceledOnTouchOutside(false);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.gravity = Gravity.TOP;
                    // Same placement as the page-0 dialog, 27% of screen height down from the top.
                    lp.y =  (int)(UICalculator.getHeight(manager.getActivity()) * 0.27);
                    dialog.setMessage(msg);
                    dialog.setButtonColor(1, Color.parseColor("#1C94C4"));
                    dialog.onClickLeftButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (which == 0) {
                                // The list is read again on confirm, so position refers to the
                                // list as it is at click time.
                                manager.deleteRealizedProfitList(manager.mNowShowList.get(position).get("idx"), manager.mNowPage);
                            } else if (which == 1) {
                                // The second option passes null instead of an idx; the current
                                // page is still passed.
                                manager.deleteRealizedProfitList(null, manager.mNowPage);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.onClickRightButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }

    }
}
