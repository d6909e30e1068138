// Stand-in for the JuHe host's app-exit callback (the container calls nothing on it).
package com.gartavia.callback;

public interface OnAppExitCallBack {
}
