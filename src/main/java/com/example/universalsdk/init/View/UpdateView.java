/*
 * A version-update screen built from four string arguments: isForce, url, title and content.
 * onCreate copies them from the arguments bundle. onCreateView shows the title and content, opens
 * url in a viewing activity when Update is tapped, and either hides Cancel or lets it call
 * UniversalActivity.CancelUpdate.
 */
package com.example.universalsdk.init.View;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

/**
 * 版本更新界面，isForce为"1"时强制更新，不显示取消按钮
 */
public class UpdateView extends Fragment {
    private String isForce;
    private String url;
    private String title;
    private String content;

    public UpdateView() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all four fields stay null, which counts as not forced.
        if (getArguments() != null) {
            isForce = getArguments().getString("isForce");
            url = getArguments().getString("url");
            title = getArguments().getString("title");
            content = getArguments().getString("content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_update_view"), container, false);
        inflate.getLayoutParams().width = CommonStatus.getInstance().universalWidth;
        inflate.getLayoutParams().height = CommonStatus.getInstance().universalHeight;

        TextView titleText = inflate.findViewById(MResource.getIdByName(getContext(), "id", "updateView_title"));
        titleText.setText(title);
        TextView contentText = inflate.findViewById(MResource.getIdByName(getContext(), "id", "updateView_content"));
        contentText.setText(content);

        //打开更新地址
        Button updateButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "updateView_updateButton"));
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets the system pick an app that handles the URL, usually a browser,
                // and this screen stays in place behind it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

        //非强制更新可以取消
        Button cancelButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "updateView_cancelButton"));
        // Only the exact string "1" forces the update. "1".equals also accepts a null isForce, so
        // "0", "true" or a missing value all show Cancel.
        if ("1".equals(isForce)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            // The host activity must be a UniversalActivity, which decides what cancelling does.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((UniversalActivity) getActivity()).CancelUpdate();
                }
            });
        }
        return inflate;
    }
}
