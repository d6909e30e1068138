/*
 * Hosts the sub-account screens as a parent fragment. It reads account, token and pid from its
 * arguments, sizes its root to the shared universal dimensions, and places the selection view in
 * one content container. Child views call back into it through getParentFragment() to add the
 * explanation or default-login view to that same container and to remove it again. Each of these
 * two views is held in a field until it is removed, and removal clears the field so that the next
 * add builds a fresh instance.
 */
package com.example.universalsdk.SubAccountSystem.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BaseSubAccountSystem#newInstance} factory method to
 * create an instance of this fragment.
 * 子账号系统基View
 */
public class BaseSubAccountSystem extends Fragment {

    private SubAccountExplainView subAccountExplainView;

    private DefaultLoginView defaultLoginView;

    private BaseSubAccountView baseSubAccountView;

    private String account;//当前选中的用户名
    /**
     * Login token and parent id from the arguments, handed unchanged to the selection view.
     */
    private String token;
    private String pid;

    /**
     * Leaves the argument Bundle empty, so account, token and pid stay null; a caller that needs
     * them sets a Bundle with keys "account", "token" and "pid", as insertBaseSubAccountView does
     * for its child.
     */
    public static BaseSubAccountSystem newInstance(String param1, String param2) {
        BaseSubAccountSystem fragment = new BaseSubAccountSystem();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields remain null and are forwarded as null to the
        // selection view.
        if (getArguments() != null) {
            account = getArguments().getString("account");
            token = getArguments().getString("token");
            pid = getArguments().getString("pid");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "universal_fragment_base_sub_account_system"), container, false);
        // Overrides the inflated size with the SDK-wide width and height in pixels, whatever size
        // the container would otherwise give.
        inflate.getLayoutParams().width = CommonStatus.getInstance().universalWidth;
        inflate.getLayoutParams().height = CommonStatus.getInstance().universalHeight;

        insertBaseSubAccountView();
        ((UniversalActivity) getActivity()).showAgeAppropriateView();
        return inflate;
    }

    /**
     * 插入子账号选择主视图
     */
    private void insertBaseSubAccountView() {
        // The selection view is built once per fragment instance, and its arguments copy the three
        // values read in onCreate; the fragment lifecycle runs onCreate before onCreateView, so
        // they are already set here.
        if (baseSubAccountView == null) {
            baseSubAccountView = new BaseSubAccountView();
            Bundle agrs = new Bundle();
            agrs.putString("pid",pid);
            agrs.putString("token",token);
            agrs.putString("account",account);
            baseSubAccountView.setArguments(agrs);
        }
        //获得FragmentTransaction 实例
        FragmentManager chileFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = chileFragmentManager.beginTransaction();
        // Uses the child fragment manager so the nested views follow this fragment's lifecycle;
        // commit() schedules the transaction rather than running it at once.
        fragmentTransaction.add(MResource.getIdByName(getContext(), "id", "baseSubAccountSystem_contentLayout"), baseSubAccountView);
        fragmentTransaction.commit();
    }

    /**
     * 添加子账号说明视图
     */
    public void addExplainSubAccountView() {
        if (subAccountExplainView == null) {
            subAccountExplainView = new SubAccountExplainView();
        }
        //获得FragmentTransaction 实例
        FragmentManager chileFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = chileFragmentManager.beginTransaction();
        // Added to the same container as the selection view, which is not removed, so both stay
        // attached while the explanation is shown.
        fragmentTransaction.add(MResource.getIdByName(getContext(), "id", "baseSubAccountSystem_contentLayout"), subAccountExplainView);
        fragmentTransaction.commit();
    }

    /**
     * 删除子账号说明视图
     */
    public void removeExplainSubAccountView() {
        if (subAccountExplainView != null) {
            FragmentManager chileFragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = chileFragmentManager.beginTransaction();
            fragmentTransaction.remove(subAccountExplainView);
            fragmentTransaction.commit();
            // Clearing the reference makes the next addExplainSubAccountView create a new fragment
            // instead of adding a removed one again.
            subAccountExplainView = null;
        }
    }

    public void addDefaultLoginView() {
        if (defaultLoginView == null) {
            defaultLoginView = new DefaultLoginView();
        }
        //获得FragmentTransaction 实例
        FragmentManager chileFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = chileFragmentManager.beginTransaction();
        // The default-login view shares the content container with the selection view in the same
        // way the explanation view does.
        fragmentTransaction.add(MResource.getIdByName(getContext(), "id", "baseSubAccountSystem_contentLayout"), defaultLoginView);
        fragmentTransaction.commit();
    }

    public void removeDefaultLoginView() {
        if (defaultLoginView != null) {
            FragmentManager chileFragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = chileFragmentManager.beginTransaction();
            fragmentTransaction.remove(defaultLoginView);
            fragmentTransaction.commit();
            // Reset for the same reason as in removeExplainSubAccountView.
            defaultLoginView = null;
        }
    }

}
