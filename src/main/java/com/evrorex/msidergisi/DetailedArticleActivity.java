package com.evrorex.msidergisi;

import android.support.v7.app.AppCompatActivity;

public class DetailedArticleActivity extends AppCompatActivity {
}
