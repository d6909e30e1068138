/*
 * Fragment that loads the age-tip detail page from its url argument in a WebView with JavaScript
 * enabled. A close button removes the fragment through its fragment manager. The layout and view
 * ids are looked up by name at runtime via MResource, so those named resources must exist in the
 * host app's package.
 */
package com.example.universalsdk.Juhe.View;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

/**
 * 适龄提示详情页，参数url
 */
public class JuHeAgeView extends Fragment {

    private String url;

    public JuHeAgeView() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // url stays null when no arguments bundle was set.
            url = getArguments().getString("url");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "universal_fragment_juhe_age_view"), container, false);

        WebView webView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "juheAgeView_webView"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        Button closeButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "juheAgeView_closeButton"));
        // The size comes from CommonStatus.getTextSize and is applied in dp units.
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭当前页面
                getFragmentManager().beginTransaction().remove(JuHeAgeView.this).commit();
            }
        });

        //防止穿透点击
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return inflate;
    }
}
