package com.gartavia.container;

import com.example.universalsdk.SdkTestBase;
import com.example.universalsdk.UniversalActivity;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.utils.ChannelUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The JuHe host's part: create the container, init it, ask for login, and print what comes back. */
@RunWith(RobolectricTestRunner.class)
public class WanNengHostExample extends SdkTestBase {

    @Test
    public void hostInitsAndLogsIn() throws Exception {
        final List<String> said = new ArrayList<>();
        JuHeSdkContainer_WanNeng container = new JuHeSdkContainer_WanNeng();
        container.onCreate(game);
        container.doChannelInit(game, new OnInitCallBack() {
            public void onInitSuccess(Object data) {
                said.add("onInitSuccess");
            }

            public void onInitFailed(String code, String message, String extra) {
                said.add("onInitFailed " + code + " " + message);
            }
        });
        idleUntil(() -> !said.isEmpty());
        System.out.println("host: " + said.get(0));

        container.doChannelLogin(new OnChannelLoginCallback() {
            public void onLoginSuccess(ChannelUserInfo info) {
                System.out.println("host: onLoginSuccess " + info.getChannel_username() + " " + info.getChannel_userid());
            }

            public void onLoginFailed(String code, String message, String extra) {
                System.out.println("host: onLoginFailed " + message);
            }

            public void onLogoutSuccess(String message) {
                System.out.println("host: onLogoutSuccess " + message);
            }
        });
        UniversalActivity page = startedUniversalActivity();
        System.out.println("host: SDK page showing: " + page.getSupportFragmentManager().getFragments());
    }
}
