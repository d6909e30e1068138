// Stand-in for the JuHe host's logout callback.
package com.gartavia.callback;

public interface OnLogoutCallBack {
    void onLogoutSuccess(String msg);
}
