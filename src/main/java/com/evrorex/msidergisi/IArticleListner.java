/*
 * Callback contract for payment, load, progress, menu, child-position and share events.
 */
package com.evrorex.msidergisi;

public interface IArticleListner
{

    void onPaymentClicked();

    void onLoadCompleted();

    void onShowProgress(boolean status);

    void onMenuClicked();

    void childPoition(int authorpos,int childpos);

    void onShareTapped(int pos);
}
