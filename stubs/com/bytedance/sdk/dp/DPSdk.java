// Stand-in for the ByteDance/Pangle content SDK's entry DPSdk (com.bytedance.sdk.dp, not served):
// factory().createDraw(params) and createNewsTabs(params) give widgets whose fragment is a plain
// labelled page (no videos or news, no network); the draw page reports a request start and success
// to its listener when its view is made.
package com.bytedance.sdk.dp;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Each factory call builds a new PageFragment that shows only a text label; createNewsTabs ignores
 * its params and always hides the close button, while the draw page reports a null request map and
 * an empty item list instead of loaded content.
 */
public final class DPSdk {
    private static final Factory FACTORY = new Factory();

    private DPSdk() {
    }

    public static Factory factory() {
        return FACTORY;
    }

    public static final class Factory {
        public IDPWidget createDraw(DPWidgetDrawParams params) {
            PageFragment fragment = PageFragment.of("视频");
            fragment.params = params;
            return () -> fragment;
        }

        public IDPWidget createNewsTabs(DPWidgetNewsParams params) {
            PageFragment fragment = PageFragment.of("资讯");
            fragment.params.hideClose = true;
            return () -> fragment;
        }
    }

    public static final class PageFragment extends Fragment {
        DPWidgetDrawParams params = new DPWidgetDrawParams();

        static PageFragment of(String label) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putString("label", label);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout root = new FrameLayout(inflater.getContext());
            root.setPadding(0, 0, 0, Math.round(params.adOffset * getResources().getDisplayMetrics().density));
            TextView label = new TextView(inflater.getContext());
            label.setText(requireArguments().getString("label"));
            label.setTextSize(20);
            root.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            if (!params.hideClose) {
                TextView close = new TextView(inflater.getContext());
                close.setText("关闭");
                close.setPadding(24, 24, 24, 24);
                close.setOnClickListener(v -> {
                    if (params.closeListener != null) params.closeListener.onClick(v);
                    if (params.listener != null) params.listener.onDPClose();
                });
                root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            return root;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            if (params.listener != null) {
                params.listener.onDPRequestStart(null);
                params.listener.onDPRequestSuccess(new ArrayList<>());
            }
        }
    }
}
