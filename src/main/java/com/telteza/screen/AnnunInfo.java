/*
 * Plain holder for annunciator-area settings, filled in place by ScreenConfig.parseAnnun from the
 * wipi_annun_area config element.
 */
package com.telteza.screen;

import android.graphics.Color;
import android.graphics.Rect;

public class AnnunInfo {
    public int height = 0;
    public String img_path = null;
    public int bg = Color.BLACK;
    public boolean isShow = false;
    public Rect img_rc = null;

    public AnnunInfo() {
    }
}
