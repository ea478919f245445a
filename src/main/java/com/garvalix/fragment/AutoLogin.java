package com.garvalix.fragment;

import android.support.v4.app.DialogFragment;

public class AutoLogin extends DialogFragment {

    public interface IAutoLogin {
        void onAutoRegisterTapped();
    }

    public static AutoLogin newInstance() {
        return new AutoLogin();
    }
}
