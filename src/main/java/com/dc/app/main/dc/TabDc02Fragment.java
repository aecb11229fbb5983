/*
 * Tab fragment with four entries, each of which reports its clicks to onClick. Settings and about
 * start activities. Introduction and book each pass a fixed page address to Small.openUri as the
 * url parameter of an h5/main route.
 */
package com.dc.app.main.dc;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dc.app.common.dr.medialist.fragments.BaseFragment;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.function.mine.AboutActivity;
import com.dc.heijian.m.main.app.main.function.mine.SettingActivity;
import com.dc.heijian.m.main.fake.Small;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class  TabDc02Fragment extends BaseFragment {

    public static BaseFragment newInstance() {
        return new TabDc02Fragment();
    }

    @Override
    public void onClick(View view) {
        // Settings is checked on its own and returns early; the other ids go through an if-else
        // chain, and any other id does nothing.
        if (view.getId() == R.id.appSettings) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
            return;
        }

        if (view.getId() == R.id.about) {
            startActivity(new Intent(mContext, AboutActivity.class));
        } else if (view.getId() == R.id.introduction) {
            try {
                String url = "http://brand-page.example/mp/homepage?hid=12";
                // The address is URL-encoded so that its own '?', '=' and ':' do not mix with the
                // outer route's query; for example '?hid=12' becomes '%3Fhid%3D12'.
                Small.openUri("h5/main?url=" + URLEncoder.encode(url, "utf-8"), mContext);
            } catch (UnsupportedEncodingException e) {
                // Every Java platform has to support UTF-8, so this catch is there only to satisfy
                // the checked exception.
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.book) {
            try {
                String url = "http://brand-page.example/mp/homepage?hid=11";
                Small.openUri("h5/main?url=" + URLEncoder.encode(url, "utf-8"), mContext);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.fragment_tab_dc_02, container, false);
        // All four entries use this fragment as their listener, which is how taps reach onClick.
        fragmentView.findViewById(R.id.appSettings).setOnClickListener(this);
        fragmentView.findViewById(R.id.introduction).setOnClickListener(this);
        fragmentView.findViewById(R.id.book).setOnClickListener(this);
        fragmentView.findViewById(R.id.about).setOnClickListener(this);
        return fragmentView;
    }

}
