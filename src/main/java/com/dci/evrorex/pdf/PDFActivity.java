package com.dci.evrorex.pdf;

import android.app.Activity;

public class PDFActivity extends Activity {

    public static boolean isImageDownload;
}
