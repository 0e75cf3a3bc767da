/*
 * Inflates the subclass layout in onCreateView, runs initView and then initData before returning
 * the root, and passes clicks to baseClick; findViewById searches that stored root.
 */
package com.yc.basis.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：加载 setLayout() 的布局，然后 initView、initData；点击交给 baseClick。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private View basisRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        basisRootView = inflater.inflate(setLayout(), container, false);
        initView();
        initData();
        return basisRootView;
    }

    protected abstract int setLayout();

    protected abstract void initView();

    protected abstract void initData();

    public abstract void baseClick(View v);

    @Override
    public void onClick(View v) {
        baseClick(v);
    }

    /**
     * Works only after onCreateView has stored the root, which is why initView and initData can
     * use it; the cast is unchecked, so a wrong target type fails at the call site.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) basisRootView.findViewById(id);
    }
}
