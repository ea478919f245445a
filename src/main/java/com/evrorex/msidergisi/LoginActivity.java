package com.evrorex.msidergisi;

import android.support.v7.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {
}
