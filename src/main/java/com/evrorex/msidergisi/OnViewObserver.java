/*
 * Callback contract for advancing a page, clicking an image and sharing at a position.
 */
package com.evrorex.msidergisi;

public interface OnViewObserver {

    void goNextPage();


    void imageClick(int pos);

    void share(int pos);
}
