/*
 * Hosts three tab fragments in one container and switches between them by hiding all but the
 * selected one. initView adds the fragments once, reusing any that a recreated FragmentManager
 * already holds under their tags. select then shows one index and marks its tab as selected.
 * Activity results and permission results are forwarded to all three fragments.
 */
package com.yc.meetingrecord.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.ui.fragment.MeFragment;
import com.yc.meetingrecord.ui.fragment.OneFragment;
import com.yc.meetingrecord.ui.fragment.TwoFragment;

/**
 * 首页：记录 / 工具 / 我的 三个标签
 */
public class MainActivity extends BasisBaseActivity {
    /**
     * Index i holds the fragment of tab i and matches tabs[i], so both arrays must keep the same
     * order.
     */
    private Fragment[] fragments = new Fragment[3];
    private TextView[] tabs;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        tabs = new TextView[]{findViewById(R.id.tv_main_one), findViewById(R.id.tv_main_two), findViewById(R.id.tv_main_me)};
        Fragment[] created = {new OneFragment(), new TwoFragment(), new MeFragment()};
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < created.length; i++) {
            // After a recreate the manager already holds the old fragments; reuse them.
            Fragment f = fm.findFragmentByTag("tab" + i);
            if (f == null) {
                f = created[i];
                // The "tab"+i tag, for example tab1 for index 1, is what findFragmentByTag looks
                // up after a recreate.
                transaction.add(R.id.fl_main, f, "tab" + i);
            }
            fragments[i] = f;
        }
        transaction.commit();
    }

    @Override
    protected void initData() {
        select(0);
    }

    private void select(int index) {
        // Each call uses a new transaction and shows or hides every fragment explicitly, so
        // exactly one stays visible.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
            tabs[i].setSelected(i == index);
        }
        transaction.commit();
    }

    @Override
    public void baseClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_one:
                select(0);
                break;
            case R.id.tv_main_two:
                select(1);
                break;
            case R.id.tv_main_me:
                select(2);
                break;
        }
    }

    /**
     * TwoFragment asks permissions and starts the camera through this activity, so the results
     * arrive here and are handed on to every hosted fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment receives every result, so each one must ignore request codes it did not
        // issue.
        for (Fragment f : fragments) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment f : fragments) {
            f.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
