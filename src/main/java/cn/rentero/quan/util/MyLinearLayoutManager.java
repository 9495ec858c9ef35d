/*
 * Behaves as a plain LinearLayoutManager: its only constructor passes the context through, so
 * lists lay out vertically.
 */
package cn.rentero.quan.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MyLinearLayoutManager extends LinearLayoutManager {
    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
