package com.drateto.securities.vote.util;

import android.app.Activity;
import android.content.Context;

/**
 * Downloads a PDF of the e-vote pages and opens it (as DownloadDOC, as a PDF).
 */
public class DownloadPDF extends DownloadDOC {

    public DownloadPDF(Context context, Activity activity) {
        super(context, activity, 0);
    }

    @Override
    protected String mimeType(String fileName) {
        return "application/pdf";
    }
}
