package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;

import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.vote.util.BrowseIssueData;
import com.drateto.securities.vote.util.DownloadDOC;
import com.drateto.securities.vote.util.HttpUtility;
import com.drateto.stubs.server.StandInServers;
import com.drateto.trade.vote.web.NewVoteWeb;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * E-vote from the menu, with the user's certificate on the device: the ElecVote event opens the vote
 * page the product's flags name (NewVoteWeb), which checks its version with the e-vote service, logs in
 * with the certificate's signature and loads the vote site with the session the service gave; a document
 * of the vote pages is downloaded from a host that answers in a fifth of a second and handed to a viewer app, and
 * the document page's dialog closes when a download ends.
 */
@RunWith(RobolectricTestRunner.class)
public class ElecVoteFlowTest {

    @Test
    public void voteLogsInWithTheCertificateAndOpensTheVoteSite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            String[] keySet = CertificateUtility.newKeySet("pw1");
            assertTrue(DB_Utility.saveCert(app, ACCInfo.getInstance().getTPProdID(), "A123456789", "A123456789", "pw1",
                    "20991231", keySet[1], keySet[0].getBytes(StandardCharsets.UTF_8), "TWCA"));

            // the vote service takes logins from 07:00 of the server's clock: the run is put at 10:00
            NetworkManager.serverDateTime = NetworkManager.serverDateTime.substring(0, 8) + "100000";
            NewVoteWeb vote = (NewVoteWeb) StartApp.open(activity, "ElecVote", new Bundle(), NewVoteWeb.class);
            WebView site = (WebView) vote.getView().findViewById(R.id.wv_vote);
            StartApp.runMainLooperUntil(() -> shadowOf(site).getLastLoadedUrl() != null, 20, null, null, null);
            assertEquals(servers.evote.getHost(), shadowOf(site).getLastLoadedUrl());
            // the page fills the screen (a WebView here measures nothing of its own)
            assertTrue("vote page height " + vote.getView().getHeight(), vote.getView().getHeight() > 0);
            assertEquals("A123456789", servers.evote.user(HttpUtility.getInstance().getSession()));

            // the session timed out (8000): the dialog's 確定 logs in again and the site gets the new session
            String first = HttpUtility.getInstance().getSession();
            vote.onRSLogout("8000\n連線逾時，請重新登入");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StartApp.runMainLooperUntil(() -> !first.equals(HttpUtility.getInstance().getSession()), 20, null, null, null);
            assertNotEquals(first, HttpUtility.getInstance().getSession());
            assertEquals("A123456789", servers.evote.user(HttpUtility.getInstance().getSession()));

            // a document link of the vote pages (DownloadDOC, as BrowseIssueData starts it): the host answers after 200 ms
            HttpServer docs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            docs.createContext("/agenda.doc", ex -> {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                ex.sendResponseHeaders(200, 3);
                ex.getResponseBody().write("doc".getBytes(StandardCharsets.UTF_8));
                ex.close();
            });
            docs.start();
            try {
                while (shadowOf(activity).getNextStartedActivity() != null) {
                    // the pages started before
                }
                File doc = new DownloadDOC(activity, activity, 0).execute("http://127.0.0.1:" + docs.getAddress().getPort() + "/agenda.doc")
                        .get(20, TimeUnit.SECONDS);
                assertTrue(String.valueOf(doc), doc != null && doc.length() == 3);
                // and a viewer app is asked to show it, through the app's file provider
                StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
                android.content.Intent view = shadowOf(activity).getNextStartedActivity();
                assertTrue(String.valueOf(view), view != null && view.getData().toString().startsWith("content://" + app.getPackageName() + ".fileprovider/"));

                // a PDF of the vote site that the host does not have: the document page's 資料傳送中 dialog, shown when
                // the download starts, closes when it ends, so the page does not stay blocked
                vote.openPdf("http://127.0.0.1:" + docs.getAddress().getPort() + "/2024-F05.pdf");
                BrowseIssueData browse = Robolectric.buildActivity(BrowseIssueData.class, shadowOf(activity).getNextStartedActivity()).setup().get();
                WebView pdf = (WebView) browse.findViewById(com.drateto.securities.R.id.wv_issue_data);
                StartApp.runMainLooperUntil(() -> shadowOf(pdf).getDownloadListener() != null, 5, null, null, null);
                shadowOf(pdf).getDownloadListener().onDownloadStart(shadowOf(pdf).getLastLoadedUrl(), "", null, "application/pdf", 0);
                android.app.Dialog sending = ShadowDialog.getLatestDialog();
                assertTrue(sending.isShowing());
                StartApp.runMainLooperUntil(() -> !sending.isShowing(), 20, null, null, null);
                assertFalse(sending.isShowing());
            } finally {
                docs.stop(0);
            }
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}
