package com.dci.evrorex.pdf;

import android.app.Activity;

public class VideoPlayer extends Activity {
}
