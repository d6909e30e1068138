// Stand-in for the JuHe host's real-name (shiming) callback.
package com.gartavia.callback;

public interface OnShiMingCallBack {
    void onShiMingResult(String result);
}
